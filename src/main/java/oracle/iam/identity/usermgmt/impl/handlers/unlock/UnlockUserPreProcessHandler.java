/*
 * Prepares unlock events before they run: both execute methods reject any operation other than
 * UNLOCK with a RuntimeException. Only when OIMEnv reports a database data provider do they add
 * unlock attributes through Utils.addUnlockAttributes. The single path adds them to the parameter
 * map returned by getParameters. The bulk path builds a fresh map, expands it to one entry per
 * target id and sets that array as the orchestration's bulk parameters. Both return an empty
 * result.
 */
package oracle.iam.identity.usermgmt.impl.handlers.unlock;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.OIMEnv;

public class UnlockUserPreProcessHandler implements PreProcessHandler{


	public UnlockUserPreProcessHandler() {
	}


	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		String operation = orchestration.getOperation();

		// The constant is compared against operation, so a null operation also ends in this
		// RuntimeException.
		if(!UserManagerConstants.Operations.UNLOCK.toString().equals(operation))
			throw new RuntimeException("Invalid Operation name : "+operation);

		HashMap<String, Serializable> contextParams = orchestration.getParameters();

		if(OIMEnv.isDBDataProvider())
			Utils.addUnlockAttributes(contextParams);

		EventResult result = new EventResult();


		return result;
	}

	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();
        String[] entityIds = target.getAllEntityId();
        BulkEventResult result = null;
        HashMap<String, Serializable> params = null;
        HashMap<String, Serializable>[] parameters = null;

        if(!UserManagerConstants.Operations.UNLOCK.toString().equals(operation))
			throw new RuntimeException("Invalid Operation name : "+operation);

        if(OIMEnv.isDBDataProvider()){

        	params = new HashMap<String, Serializable>();

            Utils.addUnlockAttributes(params);

            // Produces one parameter map per entity id; the bulk execute of
            // UnlockUserActionHandler reads these through getBulkParameters.
            parameters = getArrayOfHashMap(params, entityIds);
            orchestration.setBulkParameters(parameters);
        }

        result = new BulkEventResult();
		return result;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// Compensation only logs the operation, process id and event id; nothing is undone.
		Log.LOGGER.logp(Level.INFO,this.getClass().getName(), "compensate",
				"IAM-3050144", new Object[]{orchestration.getOperation(), processId, eventId});
	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// Cancelling is not supported: every call throws.
		throw new RuntimeException("method not implemented");
	}

	@Override
	public void initialize(HashMap<String, String> args) {
	}


	/**
	 * Builds one parameter map per user key; all entries share the same
	 * copy of args with context-aware values unwrapped.
	 */
	private HashMap<String, Serializable>[] getArrayOfHashMap(HashMap<String, Serializable> args,
			String[] userKeys)
	{
		// Stays null when args is null, so null is returned.
		HashMap<String, Serializable>[] parameters = null;

		if (args != null)
		{
			HashMap<String, Serializable> parameter = new HashMap<String, Serializable>();

			for (Map.Entry<String, Serializable> entry : args.entrySet())
			{
				String key = entry.getKey();
				Object val = entry.getValue();
				// Context-aware values are unwrapped to their plain objects, then cast back to
				// Serializable for storage.
				if (val instanceof ContextAware)
					val = ((ContextAware) val).getObjectValue();
				parameter.put(key, (Serializable) val);
			}

			// Uses a raw array because generic arrays cannot be created directly. For example,
			// three user keys give three slots that all refer to one map, so a change made through
			// one slot is seen in all three.
			parameters = new HashMap[userKeys.length];
			for (int i = 0; i < parameters.length; i++)
				parameters[i] = parameter;
		}
		return parameters;
	}
}

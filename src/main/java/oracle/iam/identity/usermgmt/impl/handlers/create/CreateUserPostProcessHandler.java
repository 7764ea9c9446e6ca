/*
 * Assigns roles to a newly created user. After a CREATE orchestration it reads the comma-separated
 * role keys passed as the "Roles" character array, together with the "usr_key" set by the action
 * handler, and returns one RoleUser CREATE orchestration per role as immediate changes on the
 * event result. The bulk execute returns an empty result, and cancel and compensate do nothing.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class CreateUserPostProcessHandler implements PostProcessHandler {

	/**
	 * Cancellation is never accepted.
	 */
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

	}

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		String operation = orchestration.getOperation();
		EventResult eventResult = new EventResult();
		
		// Any operation other than CREATE (compared ignoring case) gets an empty EventResult.
		if (operation.equalsIgnoreCase("CREATE")) {
			HashMap<String, Object> params = null;
			final HashMap<String, Serializable> contextParams = orchestration.getParameters();
			if (contextParams != null) {
				params = new HashMap<String, Object>();
				for (final String name : contextParams.keySet()) {
					Object value = contextParams.get(name);
					if (value instanceof ContextAware) {
						value = ((ContextAware) value).getObjectValue();
					}
					params.put(name, value);
				}
			}
			String roles = null;
            // The roles arrive as a char array and are turned into a String, so {'1','0',',','
            // ','2'} becomes "10, 2".
            if (params.get("Roles") != null) {
                char[] _roles = (char[])params.get("Roles");
                roles = new String(_roles);
            }
			String userKey = (String)params.get("usr_key");
            // The single user key goes into a set, which is then copied into a list parameter and
            // into the target user IDs of each role orchestration.
            Set<String> userKeys = new HashSet<String>();
            userKeys.add(userKey);
            String OPERATION = "CREATE";
            String ENTITY = "RoleUser";
            
            // The context is pushed before the orchestrations are built and popped after, so both
            // steps run for every CREATE, whether or not roles are present.
            ContextManager.pushContext(roles, ContextManager.ContextTypes.ADMIN, null);
            
			if (roles != null) {
				List<Orchestration> orchestrations = new ArrayList<Orchestration>();
				// The string is split on commas and each key is trimmed. "10, 20" yields keys "10"
				// and "20", so two RoleUser orchestrations are returned.
				String[] roleArray = roles.split(",");
				for (String roleKey : roleArray) {
					OrchestrationTarget orchTarget = new EntityOrchestration(ENTITY);
					Orchestration orch = new Orchestration(OPERATION, true, orchTarget);
					orch.addParameter("roleKey", roleKey.trim());
					orch.addParameter("userKeys", new ArrayList<String>(userKeys));
					orch.setTargetUserIds(userKeys.toArray(new String[0]));
					orchestrations.add(orch);
				}
				eventResult.setImmediateChanges(orchestrations);
			}
			ContextManager.popContext();
		}
		return eventResult;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		
	}

	/**
	 * Bulk orchestrations get an empty BulkEventResult with no role assignments.
	 */
	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration bulkOrchestration) {
		BulkEventResult result = new BulkEventResult();
		return result;
	}
	
}

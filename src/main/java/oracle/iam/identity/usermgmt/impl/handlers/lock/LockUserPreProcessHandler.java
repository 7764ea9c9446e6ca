/*
 * Runs ahead of the lock action. It checks that the event is a LOCK operation and, when the DB
 * data provider is in use, passes each parameter map to Utils.addLockAttributes. Both execute
 * methods throw a plain RuntimeException for any other operation name and otherwise return an
 * empty result.
 */
package oracle.iam.identity.usermgmt.impl.handlers.lock;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.OIMEnv;

public class LockUserPreProcessHandler implements PreProcessHandler {

	@Override
	public EventResult execute (long processId, long eventId, Orchestration orchestration)
	{	
		String operation = orchestration.getOperation();
		
		// Comparing from the constant's side means a null operation does not throw here; it fails
		// the check and gets the same RuntimeException.
		if (!UserManagerConstants.Operations.LOCK.toString().equals(operation))
		{
			throw new RuntimeException("Invalid Operation name : " + operation);
		}
		
		// lock attributes are only added for the DB data provider
        if(OIMEnv.isDBDataProvider())
        {
        	HashMap<String, Serializable> contextParams = orchestration.getParameters();  
        	// The orchestration's own parameter map is handed over, not a copy made here.
        	Utils.addLockAttributes(contextParams);
        }
        
		// A fresh result with nothing set is returned.
		EventResult result = new EventResult();
		return result;
	}
	
	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) 
	{	
    	orchestration.getTarget();	    				
    	String operation = orchestration.getOperation();
    	
		if (!UserManagerConstants.Operations.LOCK.toString().equals(operation))
		{
			throw new RuntimeException("Invalid Operation name : " + operation);
		}
			
		if(OIMEnv.isDBDataProvider())
		{
			// With the DB data provider, a null bulk parameter array throws NullPointerException
			// at the loop; maps are passed in index order.
			HashMap<String, Serializable>[] parameters = orchestration.getBulkParameters();
			
			for (int i = 0; i < parameters.length; i++) 
			{
				Utils.addLockAttributes(parameters[i]);
			}
		}
		
		BulkEventResult result = new BulkEventResult();
		return result;
	}
	
	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
        throw new RuntimeException("method not implemented");
	}
	
	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// Compensation only logs code IAM-3050144 with the operation, process id and event id;
		// nothing is undone.
		LockUserLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), "compensate", "IAM-3050144", 
                new Object[] { orchestration.getOperation(), processId, eventId });
		
	}

	@Override
	public void initialize(HashMap<String, String> hashmap) {
	}

}

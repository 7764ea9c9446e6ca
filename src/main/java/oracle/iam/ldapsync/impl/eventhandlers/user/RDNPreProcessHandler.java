/*
 * Pre-process handler that, for each user in an orchestration, asks
 * LDAPSyncUtil.generateAndValidateRDN to build and check that user's RDN from the entity id and
 * the user's parameter map. It runs only when the parent handler's check passes and the current
 * context is neither reconciliation nor request. Both execute forms return empty results,
 * compensation only logs, and cancel is not supported.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.eventhandlers.LDAPActionHandler;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RDNPreProcessHandler extends LDAPActionHandler implements PreProcessHandler, ConditionalEventHandler
{
	public boolean isApplicable(AbstractGenericOrchestration orch)
	{
		// The parent's applicability test is checked first and can rule the handler out on its
		// own.
		if (!super.isApplicable(orch)) {
			return false;
		}
		LDAPUserLogger.LOGGER.logp(Level.INFO,getClass().getName(), "isApplicable", "ContextType = " + ContextManager.getContextType());
		// A null context type counts as applicable.
		if ((ContextManager.getContextType()) != null &&
			((ContextManager.getContextType() == ContextManager.ContextTypes.RECON) 
			|| ContextManager.getContextType() == ContextManager.ContextTypes.REQUEST)) {
			return false;
		}
		return true;
   	}
	    
	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) 
    {
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		OrchestrationTarget target = orchestration.getTarget();
		orchestration.getOperation();
		target.getType();
    	String entityId = target.getEntityId();
    	
        LDAPSyncUtil.generateAndValidateRDN(entityId, orchestration, contextParams);
 		EventResult result = new EventResult();
 		
        return result;
	}

	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) 
	{
		OrchestrationTarget target = orchestration.getTarget();
		target.getType();
		String[] entityIds =  target.getAllEntityId();
    	
    	Map<String, Serializable>[] bulkParams = orchestration.getBulkParameters();

    	// Bulk parameters and entity ids are parallel arrays, so index i of one belongs to index i
    	// of the other. The id array must be at least as long as the parameter array.
    	for(int i = 0; i < bulkParams.length; i++) {
    		Map<String, Serializable> contextParams = bulkParams[i];
    		LDAPSyncUtil.generateAndValidateRDN(entityIds[i], orchestration, contextParams);
    	}
 		
		BulkEventResult result = new BulkEventResult();
		return result; 
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) 
	{
		final String METHOD_NAME = "compensate";
		// Logs the operation, process id and event id under message key IAM-3010089. Nothing is
		// undone.
		LDAPUserLogger.LOGGER.logp(Level.INFO,getClass().getName(), METHOD_NAME, "IAM-3010089", 
				new Object[] { 
						orchestration.getOperation(), Long.valueOf(processId), Long.valueOf(eventId)
				});  
	}

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
    	throw new RuntimeException("method not implemented");
    }

    public void initialize(HashMap<String, String> args)
    {
    }
}

/*
 * Validation handler that checks each user's generated RDN through
 * LDAPSyncUtil.generateAndValidateRDN before the operation goes ahead, for both single and bulk
 * orchestrations. It is skipped during reconciliation. Unlike the RDN pre-process handler, it
 * still runs in request contexts.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class UserCommonNameValidationHandler implements ValidationHandler
{

    public boolean isApplicable(AbstractGenericOrchestration orch)
    {
    	LDAPUserLogger.LOGGER.logp(Level.INFO,getClass().getName(), "isApplicable", "ContextType = " + ContextManager.getContextType());
		if ((ContextManager.getContextType()) != null && 
			(ContextManager.getContextType() == ContextManager.ContextTypes.RECON)) {
			return false;
		}
		return true;
    }

    
    public void validate(long processId, long eventId, Orchestration orchestration)
    {
    	HashMap<String, Serializable> contextParams = orchestration.getParameters();
		OrchestrationTarget target = orchestration.getTarget();
    	String entityId = target.getEntityId();
    	try {
    		// validate repeats the applicability test itself instead of relying on the caller to
    		// have done so.
    		if (isApplicable(orchestration))
    		{
    			LDAPSyncUtil.generateAndValidateRDN(entityId, orchestration, contextParams);
    		}
    	}
    	catch (ValidationFailedException vfex) {
    		throw vfex;
    	}
    	catch (Exception ex) {
    		throw new ValidationFailedException(ex.getMessage(), ex);
    	} 
    }

    @Override
	public void validate(long processId, long eventId, BulkOrchestration orchestration) {
   		OrchestrationTarget target = orchestration.getTarget();
		target.getType();
		String[] entityId =  target.getAllEntityId();
    	
    	Map<String, Serializable>[] bulkParams = orchestration.getBulkParameters();
		// Unlike the single form, failures here are not wrapped, and the first invalid user stops
		// the loop.
		if (isApplicable(orchestration))
		{
	    	for(int i = 0; i < bulkParams.length; i++) {
	    		Map<String, Serializable> contextParams = bulkParams[i];
	    		LDAPSyncUtil.generateAndValidateRDN(entityId[i], orchestration, contextParams);
	    	}
		}
    }
    
    public void initialize(HashMap<String, String> params)
    {
    	
    }
}

/*
 * Carries out the lock step for one user or for a batch of users. Each execute method first
 * rejects any operation other than LOCK. It then asks the platform EntityManager to modify the
 * target entity or entities with the orchestration's parameters. Finally it records the latest
 * identity in the orchestration's inter-event data. Failures surface as EventFailedException: ones
 * already of that type are logged and rethrown, and any other exception is wrapped with error code
 * IAM-3050042.
 */
package oracle.iam.identity.usermgmt.impl.handlers.lock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Extends UserActionHandler, whose execute is called in the single-user path before the entity is
 * modified.
 */
public class LockUserActionHandler extends UserActionHandler 
{
    /**
     * Lock the user
     * @param processId The process Id
     * @param eventId The event Id
     * @param orchestration The instance of Orchestration
     * @return An instance of ContextAware
     */
    @Override
	public ContextAware execute (long processId, long eventId, Orchestration orchestration) {  
		
        LockUserLogger.LOGGER.entering(this.getClass().getName(), "Inside Lock User execute", new Object [] {processId, eventId, orchestration});
        try {  
            ContextAware retObj = null; 
            
            // Parameters arrive as Serializable values, any of which may be wrapped in
            // ContextAware, while EntityManager is given a plain Object map built from them below.
            HashMap<String, Serializable> contextParams = orchestration.getParameters();            
            OrchestrationTarget target = orchestration.getTarget();
            String operation = orchestration.getOperation();
            String entityType = target.getType();
            String entityId = target.getEntityId();  
            LockUserLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", "entityType = "+entityType+"; operation = "+operation+"; entityid = "+entityId);
            HashMap<String, Object> params = null;
            Identity id = null;
            Entity retEntity = null;
            
            // When the orchestration has no parameters, params stays null and is passed to
            // modifyEntity as is.
            if (contextParams != null)
            {
            	params = new HashMap<String, Object>(); 
            	for(String key: contextParams.keySet())
            	{
            		Object value = contextParams.get(key);
            		// Wrapped values are replaced by their underlying object: a ContextAware entry
            		// stores its getObjectValue() result under the same key, while an ordinary
            		// String is copied unchanged.
            		if(value instanceof ContextAware)
            			value = ((ContextAware)value).getObjectValue();
            		
            		params.put(key, value);
            	}
            }
            
            //check if the operation is LOCK
            if (!operation.equals("LOCK")) {
                // The operation name becomes both the message argument and the error data, so
                // callers can read which operation was refused.
                EventFailedException e = new EventFailedException(LRB.DEFAULT.getString("IAM-0080015", new Object [] {operation}));
                e.setErrorCode("IAM-0080015");
                e.setErrorData(new Object[] { operation });
                throw e;
            }
            
            // The base handler runs with the same arguments before the entity change; if it
            // throws, modifyEntity is never reached.
            super.execute(processId, eventId, orchestration);
            
            //call modifyEntity of EntityManager API to lock user
            EntityManager entityMgr = Platform.getService(EntityManager.class);
            // The unwrapped map is passed as the attributes to modify on the entity named by the
            // target's type and id.
            retEntity = entityMgr.modifyEntity(entityType, entityId, params);
            
            //add Identity to context parameters
            id = UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
            
            // The result is the identity's entity id as a ContextAwareString; when no identity
            // comes back, the method returns null.
            if (id != null)
                retObj = new ContextAwareString(id.getEntityId());
            
            LockUserLogger.LOGGER.exiting(this.getClass().getName(), "Outside Lock User Action");
            return retObj;  
        } 
        catch (EventFailedException e) {
            // Failures already of this type, including the operation check above, keep their own
            // error code and are only logged before rethrowing.
            LockUserLogger.LOGGER.log(Level.INFO, "IAM-3050042", e);
            throw e;
        }
        catch (Exception e) {
            // Any other exception is logged and wrapped with the process id and code IAM-3050042,
            // keeping the original as cause. One example is a NullPointerException from a null
            // operation at the equals check.
            LockUserLogger.LOGGER.log(Level.INFO, "IAM-3050042", e);
            EventFailedException ex = new EventFailedException(processId, LRB.DEFAULT.getString("IAM-3050042"), e);
            ex.setErrorCode("IAM-3050042");
            throw ex;
        }
    } 
    
    /**
     * Lock the multiple users
     * @param processId The process Id
     * @param eventId The event Id
     * @param orchestration The instance of BulkOrchestration
     * @return An instance of BulkResult
     */
    public BulkResult execute (long processId, long eventId, BulkOrchestration orchestration) {  
        // One modifyBulkEntity call covers all target ids, and per-entity failures are reported
        // inside the returned BulkResult rather than thrown.
        try {  
        	
        	OrchestrationTarget target = orchestration.getTarget();
        	String operation = orchestration.getOperation();
        	String entityType = target.getType();
        	String[] entityIds = target.getAllEntityId();
        	// Holds one parameter map per entity; UserMgrUtil.getParamsList converts the array
        	// into the form the bulk call takes.
        	HashMap<String, ? extends Serializable>[] bulkParams = orchestration.getBulkParameters();
            BulkResult retObj = new BulkResult();
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
            oracle.iam.platform.entitymgr.vo.BulkResult result = null;
            LockUserLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", "entityType = "+entityType+"; operation = "+operation+"; entityid = "+entityIds);
            
            EntityManager entityMgr = Platform.getService(EntityManager.class);
            
            // Unlike the single path, a wrong operation here is reported with code IAM-3050043,
            // and the EntityManager lookup has already run by this point.
            if (!operation.equals("LOCK")) {
                EventFailedException e = new EventFailedException(LRB.DEFAULT.getString("IAM-3050043", new Object [] {operation}));
                e.setErrorCode("IAM-3050043");
                e.setErrorData(new Object [] {operation});
                throw e;
            }
            
            result = new oracle.iam.platform.entitymgr.vo.BulkResult();
            result = entityMgr.modifyBulkEntity(entityType,entityIds,UserMgrUtil.getParamsList(bulkParams));
        	
            UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
            
            // If the bulk result lists keys "1" and "3" as successful and holds one FailedResult,
            // the returned BulkResult carries ["1","3"] as its result and one FailedRecord built
            // against this orchestration.
            FailedResult [] fr = result.getFailed();
            
            String[] entities = result.getSuccessful();
            
            for(String id:entities)
            	ids.add(id);
            
            failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));
            
            // Failed records are attached only when at least one exists, so a fully successful
            // batch leaves them unset.
            if (!failedOrchs.isEmpty())
                retObj.setFailedRecord((FailedRecord [])failedOrchs.toArray(new FailedRecord[0]));
            
            if (ids != null)
                retObj.setResult(ids);
            
            return retObj;  
        }        
        catch (EventFailedException e) {
            LockUserLogger.LOGGER.log(Level.INFO, "IAM-3050042", e);
            throw e;
        }
        catch (Exception e) {
            // Same wrapping as the single path: unexpected exceptions become IAM-3050042 with the
            // process id and the original as cause.
            LockUserLogger.LOGGER.log(Level.INFO, "IAM-3050042", e);
            EventFailedException ex = new EventFailedException(processId, LRB.DEFAULT.getString("IAM-3050042"), e);
            ex.setErrorCode("IAM-3050042");
            throw ex;
        } 
    } 
}

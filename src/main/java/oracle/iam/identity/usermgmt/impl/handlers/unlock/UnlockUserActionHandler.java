/*
 * Unlocks users for a single or bulk orchestration by passing the orchestration's parameters to
 * the entity manager's modify call, then recording the latest identity in inter-event data. Both
 * execute methods accept only the UNLOCK operation. The bulk path sends all target ids in one
 * modifyBulkEntity call. It returns the successful ids as the result and turns per-user failures
 * into failed records instead of throwing. The single path unwraps context-aware parameter values,
 * runs the superclass execute, modifies the one entity and returns the identity's entity id. Each
 * failure surfaces as an EventFailedException.
 */
package oracle.iam.identity.usermgmt.impl.handlers.unlock;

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

public class UnlockUserActionHandler extends UserActionHandler {


	/**
	 * Bulk variant: the bulk parameter maps are converted by UserMgrUtil.getParamsList and applied
	 * to every target id in one modifyBulkEntity call, so one user's failure does not stop the
	 * others.
	 */
	public BulkResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {

		try {
			OrchestrationTarget target = orchestration.getTarget();
			String operation = orchestration.getOperation();
			String entityType = target.getType();
			String[] entityIds = target.getAllEntityId();
			HashMap<String, ? extends Serializable>[]  bulkParams = orchestration.getBulkParameters();
			BulkResult retObj = new BulkResult();
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
	        oracle.iam.platform.entitymgr.vo.BulkResult result = null;

	        Log.LOGGER.logp(Level.FINE,this.getClass().getName(), "validate", "entityType = " + entityType + "; operation = " + operation + "; entityid = " + entityIds);

	        // Fetching the Entity Manager
	        EntityManager entityMgr = Platform.getService(EntityManager.class);

			// Any operation other than UNLOCK raises IAM-3050043, which the first catch logs and
			// rethrows unchanged.
			if (operation.equals("UNLOCK"))
	        {
	            result = new oracle.iam.platform.entitymgr.vo.BulkResult();
	            result = entityMgr.modifyBulkEntity(entityType, entityIds, UserMgrUtil.getParamsList(bulkParams));
	            // Runs after modifyBulkEntity, so the identity data it records is read after the
	            // modification; its return value is not used on this path.
	            UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
				FailedResult[] fr = result.getFailed();
				String[] entities = result.getSuccessful();
				for (String id : entities) {
					ids.add(id);
				}
				// Entries of the entity manager's failed results are mapped back to FailedRecord
				// objects for this orchestration.
				failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));
	        }
	        else
	        {
	        	throw new EventFailedException(LRB.DEFAULT.getString("IAM-3050043", new Object[] {operation}));
	        }
			// The failed-record array is set only when at least one user failed, so a fully
			// successful batch leaves it unset.
			if (!failedOrchs.isEmpty()) {
				retObj.setFailedRecord(failedOrchs.toArray(new FailedRecord[0]));
			}
			if(ids!=null){
				retObj.setResult(ids);
			}
			return retObj;

		}catch(EventFailedException e){
			// An EventFailedException is logged and rethrown as is, so its own message reaches the
			// caller.
			Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
			throw e;
		}catch (Exception e) {
			// Any other exception is wrapped with the IAM-3050042 message and the process id.
			Log.LOGGER.log(Level.INFO, "IAM-3050042", e);
			throw new EventFailedException(processId, LRB.DEFAULT.getString("IAM-3050042"), e );
		}
	}

	/**
	 * This method performs the Unlock user operation
	 * @param processId
	 * @param eventId
	 * @param orchestration
	 * @return Context aware containing the entity id
	 * @throws EventFailedException
	 */
	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration)
	{
		Log.LOGGER.entering(this.getClass().getName(), "Inside Unlock User execute", new Object[] { processId, eventId });

		try
		{
			ContextAware retObj = null;
			HashMap<String, Serializable> contextParams = orchestration.getParameters();
	        OrchestrationTarget target = orchestration.getTarget();
	        String operation = orchestration.getOperation();
	        String entityType = target.getType();
	        String entityId = target.getEntityId();

	        Log.LOGGER.logp(Level.FINE,this.getClass().getName(), "validate", "entityType = " + entityType + "; operation = " + operation + "; entityid = " + entityId);
			HashMap<String, Object> params = null;
	        Identity id = null;
			Entity retEntity = null;

	        // Copying the context parameters, unwrapping context-aware values
			if (contextParams != null) {
				// Context-aware wrappers are replaced by their plain object values before the map
				// reaches modifyEntity. When the orchestration has no parameters, params stays
				// null and null is passed on.
				params = new HashMap<String, Object>();
				for (String key : contextParams.keySet()) {
					Object value = contextParams.get(key);
					if (value instanceof ContextAware)
						value = ((ContextAware) value).getObjectValue();
					params.put(key, value);
				}
			}
			if (operation.equals("UNLOCK"))
	        {
	        	// The superclass execute runs before the entity is modified, and its return value
	        	// is ignored.
	        	super.execute(processId, eventId, orchestration);
	            EntityManager entityMgr = Platform.getService(EntityManager.class);
	            retEntity = entityMgr.modifyEntity(entityType, entityId, params);
	            id = UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
				// retObj stays null when no identity is returned, so the caller can receive null.
				if(id != null)
					retObj = new ContextAwareString(id.getEntityId());
	        }
	        else
	        {
	        	// This message is rewrapped by the catch below, which keeps its text because it is
	        	// non-null.
	        	throw new EventFailedException(LRB.DEFAULT.getString("IAM-0080015", new Object[]{ operation }));
	        }
			Log.LOGGER.exiting(this.getClass().getName(), "Outside Unlock User Action");
            return retObj;
		}
        catch (Exception e)
        {
        	if(Log.LOGGER.isLoggable(Level.FINE)) Log.LOGGER.logp(Level.FINE, this.getClass().getName(), "execute", "Error while executing unlock user action handler", e);
        	// Every exception from the try, including the EventFailedException thrown above, is
        	// logged here and rewrapped.
        	Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "ActionHandler", "IAM-0080001", e.getMessage());
            // The original message is reused when present; otherwise the IAM-0080001 text is used.
            if(e.getMessage() == null) throw new EventFailedException(LRB.DEFAULT.getString("IAM-0080001"), e);
      		throw new EventFailedException(e.getMessage(), e);
        }
	}

}

package oracle.iam.identity.usermgmt.impl.handlers.lock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.UserSearch;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Validation handler for lock events
 */
public class LockUserValidationHandler implements ValidationHandler 
{
    /**
     * Validate the user before user locking
     * @param processid The process Id
     * @param eventid The event Id
     * @param orchestration The instance of Orchestration
     * @throws ValidationException
     * @throws ValidationFailedException
     */
    public void validate(long processid, long eventid, Orchestration orchestration) 
		            throws ValidationException, ValidationFailedException {
        LockUserLogger.LOGGER.entering(this.getClass().getName(), "validate", new Object[] {processid, eventid, orchestration});
        OrchestrationTarget target = orchestration.getTarget();
        String operation = orchestration.getOperation();
        String entityType = target.getType();
        String entityId = target.getEntityId();        
        
        //check if the operation is LOCK
        if (operation.equals("LOCK")) {
            LockUserLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", "entityType = "+entityType+"; operation = "+operation+"; entityid = "+entityId);
            try {
                validateLock( entityId);
            } 
            catch (UserManagerException e) {
                LockUserLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validate", 
                        "IAM-3050027",
                        e);
                // UserManagerException is turned into ValidationFailedException so the kernel
                // treats the event as a validation failure.
                ValidationFailedException vfe =  new ValidationFailedException(e.getMessage());
                vfe.setErrorCode("IAM-3050027");
                throw vfe;
            } 
        } 
        LockUserLogger.LOGGER.exiting(this.getClass().getName(), "validate");
    }
    
    /**
     * Check whether the user key exists or not,
     * then check the user account status
     * @param entityId identity key
     * @throws UserManagerException
     */
    private void validateLock(String entityId) throws UserManagerException {
        // The checks run in order: the user must exist, the user must not be the logged-in user,
        // and the user must not be deleted.
        LockUserLogger.LOGGER.entering(this.getClass().getName(), "validate", new Object[] {entityId});
        UserSearch search = new UserSearch();
        
        //check whether the user exists or not
        if (!search.isUserKeyExist(entityId)) {
            LockUserLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
                    "validateLock",  "IAM-3050006", new Object[] {entityId});
            UserManagerException ume = new UserManagerException(LRB.DEFAULT.getString("IAM-3050006", new Object[] {entityId}));
            ume.setErrorCode("IAM-3050006");
            ume.setParameters(new String [] {entityId});            
            throw ume;
        }
        
        //if logged in user is the same as the other user to be locked, throw an exception
        String loggedUser = (String) ContextManager.getOIMUser();
        // A self-lock is detected by comparing user keys, not login names; with no key in the
        // session this check is skipped.
        String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        if (loggedUserKey != null && loggedUserKey.equals(entityId)) {
            LockUserLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
                    "validateLock",  "IAM-3050138", new Object[] {loggedUser});
            // This ValidationFailedException is not a UserManagerException, so it is not caught by
            // the callers' UserManagerException handlers and stops bulk validation at once.
            throw UserManagerUtils.createValidationFailedException("IAM-3050138", new Object [] {loggedUser});
        }
        
        //get the user returned attributes, check the user status then
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        retAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
        retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
        
        Entity user = UserMgrUtil.findEntity(entityId, retAttrs);
        
        // String.valueOf turns a missing login into the text "null" instead of throwing, so the
        // message can still be built.
        String userId = String.valueOf(user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
        LockUserLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validateLock", "user = " + user);  

        //if the user status is DELETED, throw an exception (should not lock the user that has been deleted)
        if (user.getAttribute(UserManagerConstants.AttributeName.STATUS.getId()).toString().equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId())) {
            LockUserLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
                    "validateLock",  "IAM-3050099", new Object[] {userId});
            UserManagerException ume = new UserManagerException(LRB.DEFAULT.getString("IAM-3050099", new Object[] {userId}));
            ume.setErrorCode("IAM-3050099");
            ume.setParameters(new String [] {userId});            
            throw ume;            
        }
        LockUserLogger.LOGGER.exiting(this.getClass().getName(), "validateLock");
    } 
    
    /**
     * initialize method
     * @param args Map of String
     */
    public void initialize(HashMap<String,String> args){
        //No initialization is needed for this delivered
        //implementation.(applies for single or bulk versions)
    }

    /**
     * Validate users before user locking
     * @param processId The process Id
     * @param eventId The event Id
     * @param orchestration The instance of BulkOrchestration
     * @throws ValidationException
     * @throws ValidationFailedException
     */
    public void validate(long processId, long eventId,
        BulkOrchestration orchestration) throws ValidationException,
        ValidationFailedException {
        String operation = orchestration.getOperation();
        OrchestrationTarget target = orchestration.getTarget();
        String entityType = target.getType();
        String[] entityIds = target.getAllEntityId();
        
        //create an exception message to append the keys of failed records
        String message = LRB.DEFAULT.getString("IAM-3050048");
        // Every target is checked before failing, so a single exception lists all invalid keys.
        boolean flag = false;
        if (UserManagerConstants.Operations.LOCK.toString().equals(operation)) {
            for (int i = 0; i < entityIds.length; i++) {
	            	try {
	            		//check whether the user is valid or not
	            		validateLock(entityIds[i]);
	            	}
	            	catch (UserManagerException e) {
	            		// Failed keys are appended with a trailing comma, for example a message
	            		// followed by "12,15,".
	            		message = message + entityIds[i] + ",";
	                    flag = true;
	                } 
            } 
            if (flag) {
                ValidationFailedException e = new ValidationFailedException(message);
                e.setErrorCode("IAM-3050048");
                throw e;
            } 
        } 
    } 
}

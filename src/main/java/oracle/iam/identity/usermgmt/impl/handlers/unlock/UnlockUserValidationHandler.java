/*
 * Checks before an unlock that each target user exists and is not deleted. Single validation runs
 * validateUnlock only for UNLOCK and turns a UserManagerException into a ValidationFailedException
 * with the same message; other operations pass without checks. Bulk validation runs the same check
 * for every id and appends each failing id to the IAM-3050048 text. It throws once after the whole
 * loop. validateUnlock first asks UserSearch whether the key exists, then loads the user and
 * rejects a Deleted status.
 */
package oracle.iam.identity.usermgmt.impl.handlers.unlock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.UserSearch;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class UnlockUserValidationHandler implements ValidationHandler{

	@Override
	public void validate(long processid, long eventid,
			Orchestration orchestration) throws ValidationException,
			ValidationFailedException {
		Log.LOGGER.entering(this.getClass().getName(), "validate", new Object[] { processid, eventid, orchestration });
		String operation;
		OrchestrationTarget target = orchestration.getTarget();

        operation = orchestration.getOperation();
        String entityType = target.getType();
		String entityId = target.getEntityId();
		// Operations other than UNLOCK skip validation, and the method simply returns.
		if(operation.equals("UNLOCK")){
			Log.LOGGER.logp(Level.FINE,this.getClass().getName(), "validate", "entityType = " + entityType + "; operation = " + operation + "; entityid = " + entityId);
	        try{
				validateUnlock(entityId);
			}catch(UserManagerException e){
				Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validate",
						"IAM-3050027", e);
				throw new ValidationFailedException(e.getMessage(),e);
			}
		}
		Log.LOGGER.exiting(this.getClass().getName(), "validate");
	}


	/**
	 * Checks that the user exists and is not deleted.
	 *
	 * @throws UserManagerException
	 */
	private void validateUnlock(String entityId) throws UserManagerException {
		Log.LOGGER.entering(this.getClass().getName(), "validate",
				new Object[] { entityId });

		UserSearch search = new UserSearch();

		// Existence is checked first, so findEntity is only reached for keys UserSearch reports as
		// present; a missing key fails with IAM-3050006.
		if (!search.isUserKeyExist(entityId)) {
			Log.LOGGER.logp(
					Level.SEVERE,
					this.getClass().getName(),
					"validateLock",
					"IAM-3050006",
					new Object[] { entityId });
			UserManagerException ume = new UserManagerException(
					LRB.DEFAULT.getString("IAM-3050006",
							new Object[] { entityId }));
			ume.setErrorCode("IAM-3050006");
			ume.setParameters(new String[] { entityId });
			throw ume;
		}

		// Only these five attributes are fetched; only the login and the status are read below.
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		retAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
		retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
		retAttrs.add(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());

		Entity user = UserMgrUtil.findEntity(entityId, retAttrs);
		// Casting to Object makes String.valueOf produce the text "null" when the login attribute
		// is absent, rather than failing.
		String userId = String.valueOf((Object) user
				.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));

		Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
				"validateUnlock", "user = " + user);

		// The status is compared case-insensitively with the deleted value; a match fails with
		// IAM-3050100, naming the login.
		if (user.getAttribute(UserManagerConstants.AttributeName.STATUS.getId()).toString()
				.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId())) {
			Log.LOGGER.logp(
					Level.SEVERE,
					this.getClass().getName(),
					"validateUnlock",
					"IAM-3050100",
					new Object[] { userId });
			UserManagerException ume = new UserManagerException(
					LRB.DEFAULT.getString("IAM-3050100",
							new Object[] { userId }));

			ume.setErrorCode("IAM-3050100");
			ume.setParameters(new String[] { userId });
			throw ume;
		}
		Log.LOGGER.exiting(this.getClass().getName(), "validateLock");
	}

	@Override
	public void initialize(HashMap<String, String> args) {

	}

	@Override
	public void validate(long processId, long eventId, BulkOrchestration bulkOrchInstance)
			throws ValidationException, ValidationFailedException {

		String messageTemp= "";
        String operation = bulkOrchInstance.getOperation();
        OrchestrationTarget target = bulkOrchInstance.getTarget();
        String entityType = target.getType();
        String[] entityIds = target.getAllEntityId();
        boolean flag = false;
        messageTemp = LRB.DEFAULT.getString("IAM-3050048");

        if (UserManagerConstants.Operations.UNLOCK.toString().equals(operation))
        {
            // Every id is checked even after one fails, so the message lists all failing ids. For
            // example, if ids 5 and 9 fail, the message is the IAM-3050048 text followed by
            // "5,9,".
            for (int i = 0; i < entityIds.length; i++)
            {
            	try{
             		validateUnlock(entityIds[i]);
             	}catch(UserManagerException e){
             		messageTemp= messageTemp +entityIds[i] +",";
             		flag = true;
             	}
            }

            // The exception is thrown once, after the loop; if no id fails, the method returns
            // normally.
            if ( flag )
            {
                throw new ValidationFailedException(messageTemp);
            }
        }

	}
}

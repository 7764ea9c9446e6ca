/*
 * Vets a user before it is disabled. The target must exist, must not be the logged-in user, must
 * not sit at a protected data level, and must not be deleted or, outside reconciliation, already
 * disabled. The single-orchestration validate runs these checks only for the DISABLE operation.
 * The bulk validate runs them for every id and gathers all failing ids into one message instead of
 * stopping at the first. Utils.logOrchestration is called once the checks pass or are skipped.
 */
package oracle.iam.identity.usermgmt.impl.handlers.disable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.UserSearch;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class DisableUserValidationHandler implements ValidationHandler {
    /**
     * No configuration is read and the handler keeps no state.
     */
    public void initialize(HashMap<String, String> config) {
    }

    public void validate(long processid, long eventid, Orchestration orchestration) throws ValidationException,
                                                                                           ValidationFailedException {
        Log.LOGGER.entering(getClass().getName(), "validate", new Object[] { Long.valueOf(processid),
                                                                             Long.valueOf(eventid), orchestration });
        OrchestrationTarget target = orchestration.getTarget();
        String operation = orchestration.getOperation();
        String entityType = target.getType();
        String entityId = target.getEntityId();
        // Any other operation skips validation and goes straight to logging the orchestration.
        if (operation.equals("DISABLE")) {
            Log.LOGGER.logp(Level.FINE, getClass().getName(), "validate", "entityType = " + entityType + "; operation = "
                                                                          + operation + "; entityid = " + entityId);

            validateDisable(entityId);
        }
        Utils.logOrchestration(orchestration, "DisableUserValidationHandler");

        Log.LOGGER.exiting(getClass().getName(), "validate");
    }

    /**
     * The checks run in a fixed order: existence, self-disable, data level, then status. The first
     * failing check throws ValidationFailedException.
     */
    private void validateDisable(String entityId) throws ValidationFailedException {
        Log.LOGGER.entering(getClass().getName(), "validate", new Object[] { entityId });

        // Check if the target user exists
        UserSearch search = new UserSearch();
        try {
            if (!search.isUserKeyExist(entityId)) {
                Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "validateDisable", "IAM-3050007", new Object[] {
                        UserManagerConstants.AttributeName.USER_KEY.getId(), entityId });
                throw UserManagerUtils.createValidationFailedException("IAM-3050007", new Object[] {
                        UserManagerConstants.AttributeName.USER_KEY.getId(), entityId });
            }
        } catch (Exception e) {
            // Errors from the key lookup are reported as IAM-3050110, passing the underlying cause
            // when there is one.
            throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(),
                        "IAM-3050110");

        }

        // Users may not disable their own account. The target key is compared with the key stored
        // in the caller's context preferences, and a null context key skips this check.
        String loggedUser = ContextManager.getOIMUser();
        String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        if ((loggedUserKey != null) && (loggedUserKey.equals(entityId))) {
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "validateDisable", "IAM-3050137", new Object[] { loggedUser });

            throw UserManagerUtils.createValidationFailedException("IAM-3050137", new Object[] { loggedUser });
        }

        // Only the attributes read by the later checks are fetched.
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        retAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
        retAttrs.add(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
        retAttrs.add(UserManagerConstants.AttributeName.USR_DATA_LEVEL.getId());

        Entity user = null;
        try {
            user = UserMgrUtil.findEntity(entityId, retAttrs);
        } catch (Exception e) {
            throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(),
                        "IAM-3050110");

        }
        // String.valueOf turns a missing attribute into the text "null", so the data-level
        // comparison below fails quietly instead of throwing.
        String userId = String.valueOf(user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
        String userDataLevel = String.valueOf(user.getAttribute(UserManagerConstants.AttributeName.USR_DATA_LEVEL.getId()));
        Log.LOGGER.logp(Level.FINE, getClass().getName(), "validateEnable", "user = " + user);
        // A user at either protected data level cannot be disabled, and the error IAM-3050134
        // names the user's login.
        if ((UserManagerConstants.AttributeValues.DATA_LEVEL_DISALLOW_ROW_MODIFICATION.getId().equals(userDataLevel))
            || (UserManagerConstants.AttributeValues.DATA_LEVEL_ALLOW_ROW_DELETE.getId().equals(userDataLevel))) {
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "validateDisable", "IAM-3050134", new Object[] { userId });

            throw UserManagerUtils.createValidationFailedException("IAM-3050134", new Object[] { userId });
        }

        // Status is compared case-insensitively. A deleted user always fails, while an already
        // disabled user fails only outside a reconciliation context, so reconciliation can pass a
        // disabled user through.
        String status = user.getAttribute(UserManagerConstants.AttributeName.STATUS.getId()).toString();
        if (status.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId())) {
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "validateDisable", "IAM-3050090", new Object[] { userId });

            throw UserManagerUtils.createValidationFailedException("IAM-3050090", new Object[] { userId });
        } else if ((status.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId()))
                   && (!(ContextManager.ContextTypes.RECON.equals(ContextManager.getContextType())))) {
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "validateDisable", "IAM-3050141", new Object[] { userId });

            throw UserManagerUtils.createValidationFailedException("IAM-3050141", new Object[] { userId });
        }

        Log.LOGGER.exiting(getClass().getName(), "validateDisable");
    }

    // for bulk disable
    public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException,
                                                                                               ValidationFailedException {
        String operation = orchestration.getOperation();
        OrchestrationTarget target = orchestration.getTarget();
        target.getType();
        String[] entityIds = target.getAllEntityId();
        String message = LRB.DEFAULT.getString("IAM-3050048");
        boolean flag = false;
        if (UserManagerConstants.Operations.DISABLE.toString().equals(operation)) {
            // Every id is checked even after a failure, and each failing id is appended with a
            // trailing comma to the IAM-3050048 text. For example, if ids 7 and 9 fail, the
            // message text is followed by "7,9,". It is thrown once as a single
            // ValidationFailedException.
            for (int i = 0; i < entityIds.length; i++) {
                try {
                    validateDisable(entityIds[i]);
                } catch (Exception e) {
                    message = message + entityIds[i] + ",";
                    flag = true;
                }
            }
            if (flag) {
                throw new ValidationFailedException(message);
            }
        }
        Utils.logOrchestration(orchestration, "DisableUserValidationHandler");
    }
}

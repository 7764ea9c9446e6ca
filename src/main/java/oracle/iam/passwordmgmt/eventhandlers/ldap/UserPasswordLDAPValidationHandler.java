/*
 * Checks a password set during a user create, change or reset against the identity platform's
 * password policy, and rejects it by throwing ValidationFailedException. validate first skips
 * requests still in approval and refuses users whose data level blocks row changes. With no
 * password, it returns, except that a reset needs an email address on the supplied UserInfo.
 * Otherwise it works out the change type from the context initiator and the operation, fetches the
 * applicable policy, and calls the policy validation for a new or an existing user. A failed
 * policy check and any lookup error both end as a ValidationFailedException.
 */
package oracle.iam.passwordmgmt.eventhandlers.ldap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.passwordmgmt.eventhandlers.base.PasswordValidationHandler;
import oracle.iam.passwordmgmt.exception.InvalidPasswordException;
import oracle.iam.passwordmgmt.impl.PasswordMgmtLogger;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.vo.Constants;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.idm.common.ipf.api.IpfApi;
import oracle.idm.common.ipf.api.exception.PasswordManagementException;
import oracle.idm.common.ipf.api.vo.PasswordPolicy;
import oracle.idm.common.ipf.api.vo.PasswordValidationResult;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserStatus;

public class UserPasswordLDAPValidationHandler extends PasswordValidationHandler {
    public UserPasswordLDAPValidationHandler() {
        super();
    }

    @Override
    public void validate(long processId, long eventId, Orchestration orchestration) 
        throws ValidationException, ValidationFailedException {
        // Requests still waiting for approval are not checked here at all, so validation happens
        // only once the change is applied.
        if ((Utils.isRequestInApprovalStage())) {
            return;
        }
        HashMap<String, Serializable> orchParams =
            orchestration.getParameters();
        String operation = orchestration.getOperation();
        User user = getUser(orchestration);
        Object passwdOrchParam =
            orchParams.get(UserManagerConstants.AttributeName.PASSWORD.getId());

        // disallow password change for a user whose data level disallows row modification
        // or only allows row delete
        String entityId = user.getEntityId();
        // The data-level check runs before the password-presence check, so a user whose row is
        // locked is refused even when this orchestration carries no password.
        if (entityId != null)
            disallowPasswordChangeBasedOnDataLevel(entityId);

        // Without a password, only a reset is rejected, and only when the supplied UserInfo lacks
        // a usable email address; every other operation passes unchecked.
        if (isPasswordNotProvided(passwdOrchParam)) {
            UserInfo userInfo =
                (UserInfo)orchParams.get("userInfo");
            if (operation.equalsIgnoreCase(Constants.Operations.RESET_PASSWORD.toString()) &&
                !isValid(userInfo)) {
                ValidationFailedException vfe =
                    new ValidationFailedException("IAM-3030004:" + LRB.DEFAULT.getString("IAM-3030004"));
                vfe.setErrorCode("IAM-3030004");
                throw vfe;
            } else {
                return;
            }
        }
        char[] password = null;
        if (passwdOrchParam != null) {
            password = getDecryptedPasswordAsCharArray(passwdOrchParam);
        }
        try {
            IpfApi ipf =
                Platform.getBean(IpfApi.class);
            // The same appContext map goes to the policy fetch and then to the validation call, so
            // both calls share whatever entries are placed in it.
            Map<String, Object> appContext = new HashMap<String, Object>(5);
            String initiator =
                (String)ContextManager.getValue("passwordchangeinitiator");
            // For a create, the initiator comes from the create-user context value instead of the
            // password-change value, and getPasswordChangeType maps this pair to the change type
            // tested below.
            if (operation.equals(UserManagerConstants.Operations.CREATE.toString())) {
                initiator =
                        (String)ContextManager.getValue("createuserinitiator");
            }
            UserStatus.PasswordChangeType type =
                oracle.iam.passwordmgmt.utils.Utils.getPasswordChangeType(initiator, operation);
            PasswordValidationResult validationResult = null;
            Locale locale = ContextManager.getResolvedLocale();
            // For admin or self-registration creates the user has no entity ID yet, so an empty ID
            // is used and the first name, last name and login are copied from the orchestration's
            // User onto the platform UserInfo for the new-user validation call.
            if (type.equals(UserStatus.PasswordChangeType.ADMIN_CREATE) ||
                type.equals(UserStatus.PasswordChangeType.SELFREG_CREATE)) {
                UserId userId = UserManagerUtils.getUserId("", false);
                oracle.idm.common.ipf.api.vo.UserInfo userInfo =
                    new oracle.idm.common.ipf.api.vo.UserInfo(userId, 0);
                // populating single val details
                userInfo.setFirstName(user.getFirstName());
                userInfo.setLastName(user.getLastName());
                userInfo.setLoginId(user.getLogin());
                PasswordPolicy applicablePolicy =
                    UserManagerUtils.fetchPasswordPolicyFromIPForInterEventData("",
                                                                                false,
                                                                                orchestration,
                                                                                appContext);

                validationResult =
                        ipf.validatePasswordAgainstPolicyForNewUser(userInfo, type, password, applicablePolicy,
                                                                    locale, appContext);
            } else {
                // Existing users are identified by their entity ID, and the policy is looked up
                // for that ID.
                UserId userId =
                    UserManagerUtils.getUserId(user.getEntityId(), false);

                PasswordPolicy applicablePolicy =
                    UserManagerUtils.fetchPasswordPolicyFromIPForInterEventData(user.getEntityId(),
                                                                                false,
                                                                                orchestration,
                                                                                appContext);

                validationResult =
                        ipf.validatePasswordAgainstPolicy(userId, type, password, applicablePolicy, locale, appContext);
            }
            // On failure the policy description and its violations are converted to OIM value
            // objects and kept as the cause, while the message shown comes from the result's
            // display value under IAM-3030006.
            if (!validationResult.isValid()) {

                InvalidPasswordException invalidPasswordException =
                    new InvalidPasswordException(oracle.iam.passwordmgmt.utils.Utils.getOimPasswordPolicyDescriptionVO(validationResult.getPasswordPolicyDescription()),
                                                 oracle.iam.passwordmgmt.utils.Utils.getOimPasswordPolicyViolationsDescriptionVO(validationResult.getPasswordPolicyViolationsDescription()));

                //use the display value
                String message =
                    UserManagerUtils.getErrorMessage(validationResult.getDisplayValue(),
                                                     "IAM-3030006",
                                                     null);
                ValidationFailedException ve =
                    new ValidationFailedException(message,
                                                  invalidPasswordException);
                ve.setErrorCode("IAM-3030006");
                // Error data is cleared so that the caller gets only the error code and message.
                ve.setErrorData(null);
                PasswordMgmtLogger.LOGGER.log(Level.SEVERE,
                                         LRB.DEFAULT.getString("IAM-3053083",
                                                               new Object[] {
                                                                   validationResult.getDisplayValue() }), ve);
                throw ve;
            }
        } catch (PasswordManagementException | UserManagerException e) {
            PasswordMgmtLogger.LOGGER.log(Level.SEVERE,
                                     LRB.DEFAULT.getString("IAM-3053083",
                                                           new Object[] {
                                                               e.getMessage() }), e);
            throw UserManagerUtils.createValidationFailedException(e.getCause() ==
                                                                   null? new Exception(e.getMessage()) :
                                                                   new Exception(e.getCause().getMessage()),
                                                                   "IAM-3053083",
                                                                   LRB.DEFAULT);
        }

    }

    /**
     * Loads only the data level and login of the user; a failed lookup ends in IAM-3050008, and a
     * data level that disallows row modification or allows only row delete ends in IAM-3050011.
     */
    private void disallowPasswordChangeBasedOnDataLevel(String entityId) {

        EntityManager entityMgr =
        Platform.getService(EntityManager.class);
        Set<String> attrs = new HashSet<String>();
        attrs.add(UserManagerConstants.AttributeName.USR_DATA_LEVEL.getId());
        attrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());

        Entity usr = null;
        try {
            usr = entityMgr.findEntity("User", entityId, attrs);
        } catch (Exception e) {
            // This message with the entity ID is only logged at FINE level; the exception thrown
            // carries the generic IAM-3050008 text.
            String msg = oracle.iam.selfservice.self.resources.LRB.DEFAULT.getString("IAM-3050010", new Object[] {entityId});
            PasswordMgmtLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", msg);

            msg = oracle.iam.selfservice.self.resources.LRB.DEFAULT.getString("IAM-3050008");
            ValidationFailedException ex = new ValidationFailedException(msg);
            ex.setErrorCode("IAM-3050008");
            throw ex;

        }
        // String.valueOf turns a missing attribute into the text "null", which matches neither
        // data-level value, so a user with no data level passes.
        String userDataLevel = String.valueOf(usr.getAttribute(UserManagerConstants.AttributeName.USR_DATA_LEVEL.getId()));
        String userLogin = String.valueOf(usr.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));

        if (userDataLevel != null) {
            if (userDataLevel.equals(UserManagerConstants.AttributeValues.DATA_LEVEL_DISALLOW_ROW_MODIFICATION.getId()) ||
                userDataLevel.equals(UserManagerConstants.AttributeValues.DATA_LEVEL_ALLOW_ROW_DELETE.getId())) {
                // The user-facing message names the login, not the entity ID.
                String msg = oracle.iam.selfservice.self.resources.LRB.DEFAULT.getString("IAM-3050010", new Object[] {userLogin});
                PasswordMgmtLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", msg);

                ValidationFailedException ex = new ValidationFailedException(msg);
                ex.setErrorCode("IAM-3050011");
                throw ex;
            }
        }
    }
    /**
     * True only when the email is non-null and non-empty; for example an email of "" makes a reset
     * without a password fail with IAM-3030004.
     */
    private boolean isValid(UserInfo userInfo) {
        if ((userInfo.getUserEmailID() != null) &&
            (!userInfo.getUserEmailID().equals(""))) {

            return true;
        }
        return false;
    }
}

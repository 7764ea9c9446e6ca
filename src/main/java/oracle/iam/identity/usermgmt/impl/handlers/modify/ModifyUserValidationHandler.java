/*
 * Validation for user modify events, which rejects an event by throwing ValidationFailedException.
 * Single and bulk validate collect the operation, target type and ids and hand off to the
 * inherited validate routines. The class overrides protected hooks of UserValidationHandler: the
 * per-entity check delegates to performModifyUserCommonValidations, multi-valued attribute values
 * are refused, new logins are checked for uniqueness and reservation, and organization changes to
 * out-of-box users are rejected. The bulk path first restricts the attributes each entity may
 * change to the configured bulk-updatable set.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import com.thortech.xl.crypto.tcCryptoException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.UserSearch;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserValidationHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.IMultiValueDeltaData;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Class contains handler methods that stop the execution of operation of User
 * on failure
 *
 */
public class ModifyUserValidationHandler extends UserValidationHandler {
    private static final Constants.Entity  ENTITY_TYPE_USER            = Constants.Entity.USER;
    /**
     * System property name; a value of TRUE, in any case, lets a new login match the login of a
     * deleted user.
     */
    private final String REUSE_ID                 = "XL.UserIDReuse";

    public ModifyUserValidationHandler() {
    }

    @Override
    public void validate(long processid, long eventid, Orchestration orchestration) throws ValidationException, ValidationFailedException {
        __.LOGGER.entering(this.getClass().getName(),
                        "Inside Modify User Validatation", new Object[] { Long.valueOf(processid), Long.valueOf(eventid) });
       

        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        OrchestrationTarget target = orchestration.getTarget();
        String operation = orchestration.getOperation();
        String entityType = target.getType();
        String entityId = target.getEntityId();
        
        // Validation runs before the orchestration is logged, so an event rejected by validation
        // is not logged by this call.
        validate(operation, entityType, entityId, orchestration, contextParams);
        Utils.logOrchestration(orchestration, "ModifyUserValidationHandler");
        __.LOGGER.exiting(this.getClass().getName(), "Outside Modify User Validatation");
    }

    @Override
    public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
        __.LOGGER.entering(this.getClass().getName(), "Inside Bulk Modify User validation",
                new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });

        String operation = orchestration.getOperation();
        OrchestrationTarget target = orchestration.getTarget();
        String entityType = target.getType();
        HashMap<String, Serializable>[] bulkParams = orchestration.getBulkParameters();
        String[] entityIds = target.getAllEntityId();

        // Bulk checks apply only when the operation name equals MODIFY exactly; any other
        // operation passes with no validation.
        if (UserManagerConstants.Operations.MODIFY.toString().equals(operation)) {
            List<String> bulkUpdatableAttrNames = null;
            // A failed configuration lookup and an empty bulk-updatable list both reject the whole
            // batch with the same message.
            try {
                bulkUpdatableAttrNames = getBulkUpdatableAttrs();
            } catch (ConfigManagerException e) {
                throw new ValidationFailedException(LRB.DEFAULT.getString("IAM-3050053"));
            }
            if (bulkUpdatableAttrNames.size() == 0) {
                throw new ValidationFailedException(LRB.DEFAULT.getString("IAM-3050053"));
            }
            // bulkParams[i] holds the changes for entityIds[i], and every changed attribute must
            // be bulk-updatable; for example, allowed {Department, Manager} with changes
            // {Department, Email} rejects the batch, so one disallowed attribute on one entity
            // fails all of them.
            for (int i = 0; i < entityIds.length; i++) {
                if (!bulkUpdatableAttrNames.containsAll(bulkParams[i].keySet())) {
                    throw new ValidationFailedException(LRB.DEFAULT.getString("IAM-3050052"));
                }
            }
            // Per-entity validation runs only after every entity has passed the attribute check.
            validate(operation, entityType, entityIds, orchestration);
            __.LOGGER.exiting(this.getClass().getName(), "Outside Bulk Modify User validation");
        }
    }

    @Override
    protected Set<String> validate(String entityType, String entityId, HashMap<String, Serializable> contextParams, boolean isBulk)
            throws ValidationFailedException {
        // All modify-specific per-entity rules live in performModifyUserCommonValidations, and its
        // returned set is passed back unchanged.
        return performModifyUserCommonValidations(entityType, entityId, contextParams, isBulk);
    }

    @Override
    protected Object processMVAAttributes(Map<String, AttributeDefinition> allAttrDefs, Entity user, String name, Object value, boolean isBulk)
            throws tcCryptoException {
        // Multi-valued attributes cannot be changed through a modify: full or delta multi-value
        // data fails with the attribute name in the message, while single values are returned as
        // they are.
        if (value instanceof IMultiValueData || value instanceof IMultiValueDeltaData) {
            throw UserManagerUtils.createValidationFailedException("IAM-3056156", new Object[] { name });
        }
        return value;
    }

    @Override
    protected Set<String> getReturnUserAttributes() {
        // Fixed attribute set fetched for matching users in isNewUserLoginValid; the tenant name
        // is added only when Utils.isMTFriendly() is true.
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
        retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        retAttrs.add(UserManagerConstants.AttributeName.EMAIL.getId());
        retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
        retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
        retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId());
        retAttrs.add(UserManagerConstants.AttributeName.PROVISIONINGDATE.getId());
        retAttrs.add(UserManagerConstants.AttributeName.DEPROVISIONINGDATE.getId());
        retAttrs.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
        retAttrs.add(UserManagerConstants.AttributeName.COMMONNAME.getId());

        if (Utils.isMTFriendly()) {
            retAttrs.add(UserManagerConstants.AttributeName.TENANT_NAME.getId());
        }
        return retAttrs;
    }

    /**
     * Checks e-mail uniqueness within the tenant; dbEmailVal must be non-null because it is the
     * receiver of the first comparison.
     */
    private void validateEmail(Entity user, String dbEmailVal, String tenantName, HashMap<String, Object> params) {
        String emailId = (String) params.get(UserManagerConstants.AttributeName.EMAIL.getId());
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.EMAIL.getId());

        if (!dbEmailVal.equalsIgnoreCase(emailId) && Utils.validateEmail()) {
            if (!UserMgrUtil.checkUniqueAttrValue(tenantName, UserManagerConstants.AttributeName.EMAIL.getId(), emailId)) {
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050007",
                        new Object[] { UserManagerConstants.AttributeName.EMAIL.getId(), emailId });
                throw UserManagerUtils.createValidationFailedException("IAM-3050007", new Object[] { UserManagerConstants.AttributeName.EMAIL.getId(), emailId });
            }
        }

    }

    @Override
    protected void isNewUserLoginValid(String dbUserLoginVal, String userId, UserSearch search) throws ValidationFailedException, Exception {
        try {
            boolean userAlreadyExists = false;
            boolean reuseID = false;
            // Reuse is on only for the value TRUE in any case; null or any other value leaves it
            // off.
            String propertyValue = Utils.getSystemProperty(REUSE_ID);
            if (propertyValue != null && propertyValue.equalsIgnoreCase("TRUE")) {
                reuseID = true;
            }

            SearchCriteria crit1 = new SearchCriteria("User Login", userId, SearchCriteria.Operator.EQUAL);
            SearchCriteria crit2 = null;
            SearchCriteria filter = null;
            List<Entity> maUsers = null;

            // With reuse, users whose status is deleted are excluded, so a deleted user's login
            // can be taken; without it, any user holding the login, deleted or not, blocks the
            // change.
            if (reuseID) {
                crit2 = new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(),
                        UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId(), SearchCriteria.Operator.NOT_EQUAL);

                filter = new SearchCriteria(crit1, crit2, SearchCriteria.Operator.AND);
                maUsers = UserMgrUtil.findEntities(filter, getReturnUserAttributes());
            } else {
                maUsers = UserMgrUtil.findEntities(crit1, getReturnUserAttributes());
            }

            // One match is enough to reject the new login.
            if ((maUsers != null) && (maUsers.size() > 0)) {
                userAlreadyExists = true;
            }

            if (userAlreadyExists) {
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validatoion error", "IAM-3050007",
                        new Object[] { UserManagerConstants.AttributeName.USER_LOGIN.getId(), dbUserLoginVal });
                throw UserManagerUtils.createValidationFailedException("IAM-3050007", new Object[] { UserManagerConstants.AttributeName.USER_LOGIN.getId(), userId });

            }
        } catch (ValidationFailedException vfe) {
            // Validation failures pass through unchanged; other errors are wrapped, using their
            // cause when one exists.
            throw vfe;
        } catch (Exception e) {
            throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050110");
        }
        // Reservation is checked only after the uniqueness search has passed.
        validateUserLoginReservation(userId.toString());

    }

    @Override
    protected void validateOOTBUserModification(String entityId, String userId, HashMap<String, Object> params) {
        // The organization key comes from the request parameters; when isOutOfBoxUserOrgChange
        // reports a change for this user, the modify is rejected with the user id in the message.
        if (isOutOfBoxUserOrgChange(entityId, (Long) params.get(OrganizationManagerConstants.AttributeName.ID_FIELD.getId()))) {
            String message = LRB.DEFAULT.getString("IAM-3050066", new Object[] { userId });
            __.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", message);
            throw UserManagerUtils.createValidationFailedException("IAM-3050066", new Object[] { userId });
        }
    }
}

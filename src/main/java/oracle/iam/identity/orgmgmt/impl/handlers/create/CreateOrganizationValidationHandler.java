/*
 * Checks an organization-create request before it runs. The single-orchestration validate copies
 * the orchestration's parameters into a plain map, unwrapping context values. It then runs a fixed
 * sequence of checks on that map: required attributes, allowed attributes, dynamic-rule
 * attributes, the password-policy enforcement flag, name uniqueness, parent status, password
 * policy and certifier key. The checks written here throw a ValidationFailedException carrying an
 * error code and error data, so the first failing check ends validation. checkRequired and
 * isOrgExist look up the entity definition and existing organizations through the platform
 * EntityManager service, and the bulk variant is not supported.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.create;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.utils.OrganizationManagerUtils;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Holds no fields, so the handler keeps no state between validate calls.
 */
public class CreateOrganizationValidationHandler implements ValidationHandler {

    /**
     * The configuration map is ignored because the handler has nothing to configure.
     */
    public void initialize(HashMap<String, String> hashMap) {
    }

    public void validate(long processId, long eventId,
                         Orchestration orchestration) throws ValidationException, ValidationFailedException {
        LoggerHolder.LOGGER.log(Level.FINE, "Came inside Create Handler");
        Map<String, ContextAware> contextParams = orchestration.getParameters();
        OrchestrationTarget target = orchestration.getTarget();
        final String entityType = target.getType();
        String entityId = target.getEntityId();
        LoggerHolder.LOGGER.log(Level.FINER, "Organization name inside Handler", new Object[] { entityId });

        // Checking the required fields from the configuration
        Map<String, Object> params = new HashMap<String, Object>();
        // When the orchestration has no parameters, params stays empty, so checkRequired fails if
        // the entity definition lists any required attribute.
        if (contextParams != null) {
            for (String name : contextParams.keySet()) {
                Object value = contextParams.get(name);
                // Unwrap context aware values
                if (value instanceof ContextAware) {
                    // Wrapped values are replaced by their underlying objects so that the later
                    // String casts and equality checks see plain values.
                    value = ((ContextAware)value).getObjectValue();
                }
                params.put(name, value);
            }
        }
        checkRequired(params, entityType);
        Utils.checkAllowedAttributes(params, Constants.Entity.ORGANIZATION);
        // Any attribute recognised as a dynamic-rule attribute rejects the create with
        // IAM-3051326, whatever its value.
        for (String attributeName : params.keySet()) {
            if (OrganizationManagerUtils.isDynamicRuleAttribute(attributeName)) {
                String message = LRB.DEFAULT.getString("IAM-3051326");
                ValidationFailedException valEx = new ValidationFailedException(message);
                valEx.setErrorCode("IAM-3051326");
                throw valEx;
            }
        }

        // Validate the value of ORG_ENFORCE_NEW_PWD_POLICY
        if (params.containsKey(OrganizationManagerConstants.AttributeName.ORG_ENFORCE_NEW_PWD_POLICY.getId())) {
            String eporFlag = (String)params.get(OrganizationManagerConstants.AttributeName.ORG_ENFORCE_NEW_PWD_POLICY.getId());
            // The flag must match one of the three accepted values, ignoring case; a null flag
            // fails all three equalsIgnoreCase calls and is rejected with IAM-3051333.
            if (!OrganizationManagerConstants.AttributeValue.ORG_ENFORCE_PASSWORD_POLICY_YES.getId().equalsIgnoreCase(eporFlag) &&
                !OrganizationManagerConstants.AttributeValue.ORG_ENFORCE_PASSWORD_POLICY_NO.getId().equalsIgnoreCase(eporFlag) &&
                !OrganizationManagerConstants.AttributeValue.ORG_ENFORCE_PASSWORD_POLICY_INHERIT.getId().equalsIgnoreCase(eporFlag)) {
                String message = LRB.DEFAULT.getString("IAM-3051333", new Object[]{eporFlag});
                LoggerHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate", message);
                ValidationFailedException valEx = new ValidationFailedException(message);
                valEx.setErrorCode("IAM-3051333");
                valEx.setErrorData(new String[]{eporFlag});
                throw valEx;
            }
        }

        // check for uniqueness of Organization name
        String orgName = (String)params.get(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
        // The name is checked before the parent and policy checks, so a duplicate name is reported
        // first.
        if (isOrgExist(orgName)) {
            String message = OrgMgrUtil.buildExceptionMessage("IAM-3051020", new Object[] { orgName });
            LoggerHolder.LOGGER.logp(Level.FINE, getClass().getName(), "isOrgAlreadyExist", message);
            ValidationFailedException valEx = new ValidationFailedException(message);
            valEx.setErrorCode("IAM-3051020");
            valEx.setErrorData(new String[]{orgName});
            throw valEx;
        }

        // check for valid parent organization
        String parentOrgKey = (String)params.get(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
        // The parent check runs only when a parent key is supplied; with no parent key it is
        // skipped.
        if (parentOrgKey != null) {
            // Get the parent status and name from repository
            Set<String> retAttrs = new HashSet<String>();
            // Only the status and the name are fetched: the status decides the check and the name
            // goes into the error message.
            retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());
            retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());

            Entity parentOrg = null;
            try {
                parentOrg = OrgMgrUtil.findEntity(parentOrgKey, retAttrs);
            } catch (OrganizationManagerException e) {
                // Lookup failures are rethrown as validation failures, and copyErrorInfo keeps the
                // original error information for the caller.
                ValidationFailedException vfe = new ValidationFailedException(e.getMessage());
                vfe.copyErrorInfo(e);
                throw vfe;
            }

            String parentOrgStatus =
                (String)parentOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());
            // Only a parent that is deleted or disabled is rejected; a parent with any other
            // status is accepted.
            if (parentOrgStatus.equals(OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED.getId()) ||
                parentOrgStatus.equals(OrganizationManagerConstants.AttributeValue.ORG_STATUS_DISABLED.getId())) {
                String parentOrgName =
                    (String)parentOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
                String message = LRB.DEFAULT.getString("IAM-3051042", new Object[] { parentOrgName });
                LoggerHolder.LOGGER.logp(Level.FINE, getClass().getName(), "isOrgNotExist", message);
                ValidationFailedException valEx = new ValidationFailedException(message);
                valEx.setErrorCode("IAM-3051042");
                valEx.setErrorData(new String[]{parentOrgName});
                throw valEx;
            }
        }

        // Validate the password policy key
        OrganizationManagerUtils.validatePasswordPolicy((String)
                                                        params.get(OrganizationManagerConstants.AttributeName.ORG_PASSWORD_POLICY_KEY.getId()));

        // Validate the certifier user key if it is provided
        if (params.containsKey(OrganizationManagerConstants.AttributeName.ORG_CERTIFIER_USER_KEY.getId())) {
            String certifyUserKey =
                (String)params.get(OrganizationManagerConstants.AttributeName.ORG_CERTIFIER_USER_KEY.getId());
            // A certifier key that is present but null is skipped rather than validated.
            if (certifyUserKey != null) {
                OrganizationManagerUtils.validateCertifierUserKey(certifyUserKey);
            }
        }
    }

    /**
     * Bulk creates are unsupported; this always throws an unchecked RuntimeException instead of a
     * ValidationException.
     */
    @Override
    public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException,
                                                                                               ValidationFailedException {

        // Throw exception as this is not implemented
        throw new RuntimeException("method not implemented");
    }

    /**
     * Checks that all required attributes are present
     * @param attrs Map of attribute name/values
     * @param entityType Organization entity to check
     * @throws ValidationFailedException if a required attribute is missing
     */
    private void checkRequired(Map<String, Object> attrs,
                               String entityType) throws ValidationFailedException {
        // Get the required attributes from configuration
        EntityManager entityManager = Platform.getService(EntityManager.class);
        // The required attribute names come from the entity definition registered under the
        // orchestration target's type.
        EntityDefinition entityDefinition = null;
        try {
            // An unknown entity type becomes validation failure IAM-3051017, carrying the type as
            // error data.
            entityDefinition = entityManager.getEntityDefinition(entityType);
        } catch (NoSuchEntityException e) {
            // Throw exception if the entity definition with the given name is not found
            String message = LRB.DEFAULT.getString("IAM-3051017", new Object[] { entityType });
            LoggerHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate", message, e);
            ValidationFailedException valEx = new ValidationFailedException(message);
            valEx.setErrorCode("IAM-3051017");
            valEx.setErrorData(new String[]{entityType});
            throw valEx;
        }
        // The check has two phases: first every required name must be a key in attrs, then each
        // required value must be non-empty.
        if (!attrs.keySet().containsAll(entityDefinition.getRequiredAttributeNames())) {
            // Missing names are the required names minus the supplied keys; for example, required
            // {A, B, C} with supplied {A} leaves {B, C}, and the listing order follows HashSet
            // iteration.
            Set<String> names = new HashSet<String>(entityDefinition.getRequiredAttributeNames());
            names.removeAll(attrs.keySet());
            StringBuffer msgStr = new StringBuffer();
            for (String msgName : names) {
                msgStr.append(msgName);
                msgStr.append(", ");
            }
            if (msgStr.length() >= 2) {
                // Removes the trailing ", " so that {B, C} becomes "B, C" rather than "B, C, ".
                msgStr.delete(msgStr.length() - 2, msgStr.length());
            }
            String message = LRB.DEFAULT.getString("IAM-3051018", new Object[] { msgStr });
            LoggerHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate", message);
            ValidationFailedException valEx = new ValidationFailedException(message);
            valEx.setErrorCode("IAM-3051018");
            // The error data holds the entity type, while the missing names appear only in the
            // message text.
            valEx.setErrorData(new String[]{entityType});
            throw valEx;
        } else {
            for (String name : attrs.keySet()) {
                if (entityDefinition.getRequiredAttributeNames().contains(name)) {
                    // A required attribute that is null or exactly "" fails; a string of spaces
                    // passes because the value is not trimmed.
                    if (attrs.get(name) == null || attrs.get(name).equals("")) {
                        String message = LRB.DEFAULT.getString("IAM-3051019", new Object[] { name });
                        LoggerHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate", message);
                        ValidationFailedException valEx = new ValidationFailedException(message);
                        valEx.setErrorCode("IAM-3051019");
                        valEx.setErrorData(new String[]{entityType});
                        throw valEx;
                    }
                }
            }
        }
    }

    /**
     * Checks whether an organization with the given name already exists
     * @param orgName Case-insensitive organization name
     * @return true if an organization with the same name exists, otherwise false
     */
    private boolean isOrgExist(String orgName) {
        // The name is trimmed before searching, so leading or trailing spaces cannot make a
        // duplicate name look unique.
        String trimmedOrgName = orgName.trim();
        EntityManager em = Platform.getService(EntityManager.class);
        // The search targets the organization name attribute, and only that attribute is requested
        // back.
        SearchCriteria sc =
            new SearchCriteria("Organization Name", trimmedOrgName,
                               SearchCriteria.Operator.EQUAL);
        List<Entity> entities = null;
        String message = "";
        try {
            Set<String> attrs = new HashSet<String>();
            attrs.add("Organization Name");
            entities =
                    em.findEntities("Organization", sc, attrs, 1, -1, null, null);
            boolean matchFound = false;
            // An empty result means no organization with that name exists, so the method returns
            // false.
            if (!entities.isEmpty()) {
                for (Entity e : entities) {
                    String name = (String)e.getAttribute("Organization Name");
                    // Each result is compared again, ignoring case: "Sales" is reported as
                    // existing when "sales" is stored.
                    if (trimmedOrgName.equalsIgnoreCase(name)) {
                        matchFound = true;
                        break;
                    }
                }
            }
            return matchFound;
        } catch (Exception e) {
            message = LRB.DEFAULT.getString("IAM-3051023", new Object[] { trimmedOrgName });
            LoggerHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "isOrgExist", message, e);
            message = LRB.DEFAULT.getString("IAM-3051022");
            ValidationFailedException valEx = new ValidationFailedException(message);
            valEx.setErrorCode("IAM-3051022");
            valEx.setErrorData(new String[]{trimmedOrgName});
            throw valEx;
        }
    }
}

/*
 * Checks whether an organization may be disabled before the disable runs. The single-target
 * validate takes the target's id and parameters and passes them to the protected validate(orgKey,
 * controlParams). The bulk validate hands off to the superclass only for the DISABLE operation and
 * lets any other operation through with no checks. The protected check rejects the Top
 * organization and deleted organizations. Unless the system property
 * ORG.DisableDeleteActionEnabled is "TRUE", it also rejects organizations that still have
 * sub-organizations or static users.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.disable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.impl.handlers.OrganizationValidationHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * ValidationHandler that checks if a disable(Organization) request is valid.
 */
public class DisableOrganizationValidationHandler extends
        OrganizationValidationHandler {


    public void validate(final long processId, final long eventId,
            final Orchestration orchestration) throws ValidationException,
            ValidationFailedException {

        final HashMap<String, Serializable> params = orchestration
                .getParameters();
        final OrchestrationTarget target = orchestration.getTarget();
        final String orgKey = target.getEntityId();
        validate(orgKey, params);
    }

    /**
     * Validates a bulk orchestration; only the disable operation is validated.
     */
    @Override
    public void validate(final long processId, final long eventId,
            final BulkOrchestration orchestration)
            throws ValidationException, ValidationFailedException {
        final String operation = orchestration.getOperation();
        // Any other bulk operation returns here without validation, so this handler never blocks
        // it.
        if (operation.equals(OrganizationManagerConstants.Operations.DISABLE.toString())) {
            super.validate(processId, eventId, orchestration);
        }
    }

    /**
     * Intentional NO-OP because there are currently no customized parameters
     * to initialize.
     *
     * @param args Custom parameters to be validated.
     */
    public void initialize(final HashMap<String, String> args) {
        // no custom initialization implemented.
    }

    /**
     * Validate if the given request to disable an organization is valid.
     *
     * @param orgKey Organization's unique identifier.
     * @param controlParams control parameters provides additional information
     *                      needed to perform the operation.
     *
     * @throws ValidationException declared for the validation contract.
     * @throws ValidationFailedException if the organization is the Top
     *                                organization, is deleted, still has
     *                                sub-organizations or users, or on
     *                                unexpected error during validation.
     *
     */
    @Override
    protected void validate(final String orgKey,
            final Map<String, Serializable> controlParams)
            throws ValidationException, ValidationFailedException {
        try {


            // The lookup always asks for the status, and adds the membership rule only when the
            // data provider is LDAP.
            Set<String> attrs = new HashSet<String>();
            attrs.add(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());
            if (Utils.isLDAPDataProvider()) {
                attrs.add(OrganizationManagerConstants.AttributeName.ORG_MEMBERSHIP_RULE.getId());
            }

            final Entity currentOrg = OrgMgrUtil.findEntity(orgKey, attrs);

        	// If the name or status attribute is missing, toString throws a NullPointerException;
        	// the catch below turns it into the generic IAM-3051036 failure.
        	String orgName = currentOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId()).toString();
        	// The match ignores case, so "TOP" or "top" is rejected the same way as "Top".
        	if (orgName.equalsIgnoreCase("Top")) {
        		Logging.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate",
                        "IAM-3051331");
                throw UserManagerUtils.createValidationFailedException("IAM-3051331");
        	}

        	String status = currentOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId()).toString();
        	// Unlike the name check, the status comparison is case-sensitive.
        	if(status.equals(OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED.getId())){
        	    Logging.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate",
                        "IAM-3051032");
                throw UserManagerUtils.createValidationFailedException("IAM-3051032");
        	}

            SystemConfigurationService sysConf = Platform.getService(SystemConfigurationService.class);
            // A missing property makes getPtyValue throw, and that is reported as IAM-3051036. A
            // null value or anything other than "true" in any case keeps the occupancy checks
            // below.
            SystemProperty prop = sysConf.getSystemProperty("ORG.DisableDeleteActionEnabled");
            String value = prop.getPtyValue();
            // Sub-organizations and members are disabled along with the organization.
            if(value != null && value.equalsIgnoreCase("TRUE")) {
                // When this mode is on, the disable action handler also disables descendant
                // organizations and static members, so an occupied organization is allowed.
                return;
            }

            // Both checks run before any decision so that each combination gets its own message.
            // For example, an organization with two child organizations and no users fails with
            // IAM-3051033, and one with both children and users fails with IAM-3051035.
            final boolean hasSubOrgs = hasSubOrgs(orgKey);
            // Passing null as the second argument is how this check asks about static user
            // membership.
            final boolean hasUsers = hasStaticUsers(orgKey, null);
            if (hasSubOrgs && hasUsers) {
                Logging.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate",
                        "IAM-3051035");
                throw UserManagerUtils.createValidationFailedException(
                        "IAM-3051035");
            } else if (hasSubOrgs) {
                Logging.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate",
                        "IAM-3051033");
                throw UserManagerUtils.createValidationFailedException(
                        "IAM-3051033");
            } else if (hasUsers) {
                Logging.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate",
                        "IAM-3051034");
                throw UserManagerUtils.createValidationFailedException(
                        "IAM-3051034");
            }
        } catch (Exception e) {
            // ValidationFailedExceptions raised above are rethrown unchanged so that their
            // specific message codes are not replaced by the generic IAM-3051036.
            if (e instanceof ValidationFailedException)
                throw (ValidationFailedException) e;
            Logging.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate",
                    "IAM-3051036", e);
            // The original exception is kept as the cause, so the underlying lookup or
            // configuration error stays visible to callers.
            throw UserManagerUtils.createValidationFailedException(e,
                    "IAM-3051036");
        }
    }
}

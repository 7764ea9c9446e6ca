/*
 * Checks a request to set an organization's user membership rule before it runs. The orchestration
 * parameters are first unwrapped from their ContextAware holders. The target organization is then
 * looked up by key, and the request is refused with a single error code when its name is Top, in
 * any letter case, or when the lookup fails. If a rule is present, it must be a SearchRule and
 * must pass search-rule validation for the User entity. A request with no rule passes once the
 * organization check succeeds, and bulk orchestrations are rejected.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.setrule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class OrgUserRuleValidationHandler implements ValidationHandler {

    /**
     * Used for validation failures that are not already ValidationFailedException.
     */
    private static String genericValidationErrCode = "IAM-3051325";

    @Override
    public void initialize(HashMap<String, String> parameters) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void validate(long pid, long lid, Orchestration orchestration) throws ValidationException, ValidationFailedException {

        final String METHOD_NAME = "validate";

        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { pid, lid });

        HashMap<String, ContextAware> contextParams = orchestration.getParameters();
        Map<String, Object> params = new HashMap<String, Object>();

        // unwrap the ContextAware parameters into plain objects
        if (contextParams != null) {

            for (String name : contextParams.keySet()) {
                Object value = contextParams.get(name);
                // Values that are not ContextAware are copied as they are.
                if (value instanceof ContextAware)
                    value = ((ContextAware) value).getObjectValue();
                params.put(name, value);
            }
        }

        try {

            Set<String> retAttrs = new HashSet<String>();
            // Only the name is fetched, since the Top check needs nothing else.
            retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
            OrganizationManagerInternal omi = Platform.getService(OrganizationManagerInternal.class);
            String orgKey = orchestration.getTarget().getEntityId();
            Organization org = omi.getDetails(orgKey, retAttrs, false);

            // String.valueOf turns a missing name into "null", which does not match Top, so such
            // an organization passes this check.
            if ("Top".equalsIgnoreCase(String.valueOf(org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId())))) {

                String message = LRB.DEFAULT.getString("IAM-3051329");
                ValidationFailedException valEx = new ValidationFailedException(message);
                valEx.setErrorCode("IAM-3051329");

                throw valEx;
            }
        }
        catch (OrganizationManagerException ex) {
            // An organization that cannot be read is refused with the same message and code as
            // Top.
            String message = LRB.DEFAULT.getString("IAM-3051329");
            ValidationFailedException valEx = new ValidationFailedException(message);
            valEx.setErrorCode("IAM-3051329");

            throw valEx;
        }

        Constants.Entity entityType = Constants.Entity.USER;

        // validate the search rule
        Object rule = params.get(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE);

        // With no rule in the parameters, nothing remains to validate beyond the organization
        // check.
        if (rule == null)
            return;

        SearchRule searchRule = null;

        try {
            searchRule = (SearchRule) rule;
        }
        catch (ClassCastException ex) {

            String message = LRB.DEFAULT.getString("IAM-3051327");
            ValidationFailedException valEx = new ValidationFailedException(message);
            valEx.setErrorCode("IAM-3051327");
            throw valEx;
        }

        try {
            Utils.validateSearchRule(searchRule, entityType);
        }
        catch (ValidationFailedException ex) {
            // Rethrown unchanged so its own message and code reach the caller instead of being
            // wrapped below.
            throw ex;
        }
        catch (Exception ex) {
            // Any other failure is wrapped with the generic validation code.
            throw RoleManagerUtils.createValidationFailedException(ex, genericValidationErrCode);
        }

        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, new Object[] { pid, lid });
    }

    @Override
    public void validate(long pid, long lid, BulkOrchestration bo) throws ValidationException, ValidationFailedException, UnsupportedOperationException {
        throw new UnsupportedOperationException("Cannot set user membership rule for organizations in bulk");
    }
}

package oracle.iam.selfservice.utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.impl.HomeOrgSchema;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.internal.api.PolicyTypeManagerInternal;
import oracle.iam.policyengine.internal.api.RuleManagerInternal;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.ReturnValue;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.policyengine.vo.conditions.AbstractCondition;
import oracle.iam.selfservice.exception.UnauthenticatedSelfServiceException;

/**
 * The home organization policy of the policy engine: the policy whose rules, in order, test the
 * attributes of a user that has no organization, and whose first matching rule gives the key of
 * the user's home organization as its return value for the organization attribute.
 */
public class HomeOrganizationPolicyUtil {

    /** The name under which the policy engine keeps the home organization policy. */
    public static final String HOME_ORG_POLICY_NAME = "HomeOrganizationAssignmentPolicy";

    /** The policy type of the home organization policy and its rules, also its authorization type. */
    public static final String HOME_ORG_POLICY_TYPE = "HomeOrganization";

    /** The home organization policy, or null when none is kept. */
    public static Policy fetchHomeOrgPolicy() throws Exception {
        List<Policy> policies = Platform.getService(PolicyManagerInternal.class).search(
                new SearchCriteria("name", HOME_ORG_POLICY_NAME, SearchCriteria.Operator.EQUAL), null, null);
        // A null or empty search result gives null; with several matches the first is taken.
        return policies == null || policies.isEmpty() ? null : policies.get(0);
    }

    /**
     * Seeds the default home organization policy, of the home organization policy type (seeded
     * with it when missing): enabled, with no rule, so it determines no organization.
     */
    public static void seedDefaultHomeOrgPolicy() throws Exception {
        PolicyTypeManagerInternal types = Platform.getService(PolicyTypeManagerInternal.class);
        // The type is searched by its exact name and seeded only when that finds nothing.
        List<PolicyType> found = types.search(
                new SearchCriteria("name", HOME_ORG_POLICY_TYPE, SearchCriteria.Operator.EQUAL), null, null);
        String typeId;
        if (found == null || found.isEmpty()) {
            PolicyType type = new PolicyType();
            type.setName(HOME_ORG_POLICY_TYPE);
            // The authorization type takes the same value as the type name.
            type.setAttribute("authType", HOME_ORG_POLICY_TYPE);
            type.setAttribute("defaultSchemaClassPath", HomeOrgSchema.class.getName());
            typeId = types.create(type);
        } else {
            // An existing type is reused, so repeated seeding adds no second type.
            typeId = found.get(0).getEntityId();
        }
        Policy policy = new Policy();
        policy.setName(HOME_ORG_POLICY_NAME);
        policy.setTypeId(typeId);
        // The policy is enabled at once, but with no rule evaluation finds no organization.
        policy.setStatus("enabled");
        Platform.getService(PolicyManagerInternal.class).create(policy);
    }

    /**
     * Evaluates the rules of the policy (the kept one when null) on the parameters of a user, with
     * no user signed in; the key of the organization that the first matching enabled rule returns,
     * or null when none matches.
     */
    public static String evaluatePolicyForHomeOrgInUnauthMode(Map<String, Serializable> params, Policy policy)
            throws UnauthenticatedSelfServiceException {
        try {
            // A null argument is replaced by the kept policy. When none is kept, the method
            // answers null without evaluating anything.
            if (policy == null && (policy = fetchHomeOrgPolicy()) == null) {
                return null;
            }
            ValueObject values = new ValueObject();
            // A null params makes this copy throw, and that failure reaches the caller as
            // UnauthenticatedSelfServiceException.
            values.putAttributesNoPath(new HashMap<String, Object>(params));
            String orgAttrName = UserManagerConstants.AttributeName.USER_ORGANIZATION.getId();
            RuleManagerInternal rules = Platform.getService(RuleManagerInternal.class);
            // Rules are tried in the order the policy engine gives them; the first enabled rule
            // that matches decides.
            for (Rule rule : Platform.getService(PolicyManagerInternal.class).getRulesAssignedToPolicy(policy.getEntityId())) {
                // Disabled rules are skipped before their condition is even built.
                if (rule.isDisabled()
                        || !AbstractCondition.newCondition(rule.getCondition(), rule.getName()).isTrue(values, null, false, true)) {
                    continue;
                }
                // Only return values for the organization attribute count. A matching rule without
                // one falls through to the next rule.
                for (ReturnValue rv : rules.getReturnValues(rule.getEntityId(),
                        new SearchCriteria("attributeName", orgAttrName, SearchCriteria.Operator.EQUAL), null, null)) {
                    return rv.getAttributeValue();
                }
            }
            return null;
        } catch (Exception e) {
            // Every failure, runtime ones included, is wrapped with its message, so callers see
            // one exception type.
            throw new UnauthenticatedSelfServiceException(e.getMessage(), e);
        }
    }
}

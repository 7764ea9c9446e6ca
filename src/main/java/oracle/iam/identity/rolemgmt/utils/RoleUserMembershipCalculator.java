package oracle.iam.identity.rolemgmt.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.ruleengine.impl.RuleEngine;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Works out, through the rule engine, the rule-based role memberships of one user whose
 * organization memberships changed, and builds the role grant orchestrations that apply them.
 */
public class RoleUserMembershipCalculator {

    /**
     * Which of the computed membership changes the child orchestrations carry out.
     */
    public enum COMPUTATION_TYPE {
        ADD_MEMBERSHIPS
    }

    /**
     * Gives the roles whose membership rules the user now meets, and those whose rule-based grant
     * the user no longer meets, within the given organizations. The user's organization counts as
     * changed, so every role rule on it (or on its summary attributes) is evaluated, besides the
     * rules on the attributes named in params.
     */
    public static RelationshipChanges calculateRelationships(String userId, List<Organization> scopes,
            HashMap<String, Object> params) throws Exception {
        // Copies params, so the caller's map is never changed; params may be null.
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        if (params != null) {
            attributes.putAll(params);
        }
        // Each scope overwrites the same organization attribute, so with several scopes the user
        // is evaluated in the last one. Scopes must not be null. When scopes is empty, only an
        // organization that params holds is used.
        for (Organization scope : scopes) {
            attributes.put(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId(), scope.getEntityId());
        }
        return RuleEngine.getRuleEngine().getRelationshipChangesInScope("RoleUser", new User(userId, attributes),
                scopes, false);
    }

    /**
     * Builds the RoleUser orchestration that grants the user, as rule-based grants, the roles of
     * the changes that the computation type names; an empty list when there are none.
     */
    public static List<Orchestration> createRoleGrantChildOrchestrations(String userId, RelationshipChanges changes,
            COMPUTATION_TYPE computationType) {
        List<Orchestration> consequences = new ArrayList<Orchestration>();
        // Never null, since RelationshipChanges turns a null set into an empty one; changes itself
        // must not be null.
        Set<String> roleKeys = changes.getEntitiesToAdd();
        // Removals in changes give no orchestration here; any other type, or nothing to add, gives
        // an empty list.
        if (computationType == COMPUTATION_TYPE.ADD_MEMBERSHIPS && !roleKeys.isEmpty()) {
            // userKeys, roleKeys and the rule keys are parallel lists: one entry per role granted
            ArrayList<String> userKeys = new ArrayList<String>();
            ArrayList<Long> ruleKeys = new ArrayList<Long>();
            for (int i = 0; i < roleKeys.size(); i++) {
                userKeys.add(userId);
                ruleKeys.add(Long.valueOf(1));
            }
            Orchestration orch = new Orchestration("CREATE", true, new EntityOrchestration("RoleUser"));
            orch.setTargetUserIds(new String[] { userId });
            orch.addParameter("userKeys", userKeys);
            // Copied into a list so the keys line up by position with userKeys. Every userKeys
            // entry is the same user, so the set's order does not matter.
            orch.addParameter("roleKeys", new ArrayList<String>(roleKeys));
            orch.addParameter(RoleManagerConstants.ROLE_GRANT_RULE_KEY, ruleKeys);
            orch.addParameter("evaluate_policies", Boolean.TRUE);
            consequences.add(orch);
        }
        return consequences;
    }
}

package oracle.iam.identity.orgmgmt.utils;

import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.authopss.util.DynamicEvaluationChangelogHelper;

/**
 * Records the users added to an organization whose rule-based role memberships are evaluated
 * later, in the platform's changelog of dynamic evaluations.
 */
public class OrgUserChangelogHelper {

    /**
     * Writes one USER_ROLE changelog entry per user key; orgKey is only logged, not recorded. An
     * empty set records nothing, and a null set throws NullPointerException at the loop.
     */
    public static void createOrgUserChangelog(String orgKey, Set<String> userKeys) {
        __.LOGGER.logp(Level.FINE, OrgUserChangelogHelper.class.getName(), "createOrgUserChangelog",
                "Users added to organization " + orgKey + ": " + userKeys);
        for (String userKey : userKeys) {
            DynamicEvaluationChangelogHelper.createChangelogEntry(userKey,
                    DynamicEvaluationChangelogHelper.RelationType.USER_ROLE);
        }
    }
}

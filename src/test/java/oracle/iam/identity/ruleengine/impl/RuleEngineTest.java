package oracle.iam.identity.ruleengine.impl;

import static org.junit.Assert.fail;

import java.util.Collections;

import oracle.iam.identity.exception.RuleEngineException;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.utils.cache.Cache;

import org.junit.Test;

/**
 * The rule engine's collection of the membership rules that a user's change is evaluated against.
 */
public class RuleEngineTest {

    @Test
    public void aRuleThatCannotBeReadFailsTheCollection() throws Exception {
        Cache cache = Cache.getInstance();
        // a role listed as having a rule that is no longer there to be read
        cache.putInCache(RuleEngine.AUTO_ROLE_ASSIGNMENT_ROLES_WITH_RULES_CACHE_KEY,
            Collections.singletonList(new Role("999999")), "RuleDefinition");
        try {
            RuleEngine.getRuleEngine().getMembershipRules("RoleUser", null, null);
            fail();
        } catch (RuleEngineException e) {
            // the rules are not taken as none
        } finally {
            cache.flushEntry(RuleEngine.AUTO_ROLE_ASSIGNMENT_ROLES_WITH_RULES_CACHE_KEY);
        }
    }
}

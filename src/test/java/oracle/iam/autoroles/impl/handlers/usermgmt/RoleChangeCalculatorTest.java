/*
 * Tests the automatic role rules stored in the RUL, RUE and RUG tables. The first test inserts
 * rules, points the engine's cached field map at user attributes, and asks the engine directly
 * which roles to add and delete for one user. The second creates real roles and a user, grants
 * roles in three ways, and runs user MODIFY orchestrations to see which grants survive when the
 * user stops matching. Both tests flush the engine's rule cache after inserting rows, and remove
 * their rows and cache entries in finally.
 */
package oracle.iam.autoroles.impl.handlers.usermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.autoroles.impl.AutoRolesEngine;
import oracle.iam.autoroles.vo.RoleChanges;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.Test;

/**
 * The auto-role rules as a user modify runs them (its post-process RoleChangeCalculator): the modify
 * completes, and a user whose changed attribute matches a rule is granted the rule's role; the roles
 * to grant and revoke follow the rules' operators and nesting and the user's grants.
 */
public class RoleChangeCalculatorTest {

    /**
     * Saved when the test object is built, before any test replaces the authorization service, so
     * the after method can put it back.
     */
    private final String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    /**
     * Runs the statements in order on one connection from the non-XA data source and closes the
     * connection even when a statement fails.
     */
    private static void sql(String... statements) throws Exception {
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            for (String statement : statements) {
                con.createStatement().execute(statement);
            }
        } finally {
            con.close();
        }
    }

    @After
    public void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    @Test
    public void changesFollowTheOperatorsAndNestedRulesAndSpareManualGrants() throws Exception {
        // 911: title Auditor, or (912) a contractor who is no manager -> role 9101; 913: title Auditor -> 9102,
        // held from 913 before; 914: contractor -> 9103, held by hand
        sql("INSERT INTO RUL VALUES (911, 'r911', 'OR')", "INSERT INTO RUL VALUES (912, 'r912', 'and')",
            "INSERT INTO RUL VALUES (913, 'r913', 'AND')", "INSERT INTO RUL VALUES (914, 'r914', 'AND')",
            "INSERT INTO RUE VALUES (911, 911, 'usr_title', '0', 'Auditor', NULL)",
            "INSERT INTO RUE VALUES (912, 911, NULL, NULL, NULL, 912)",
            "INSERT INTO RUE VALUES (913, 912, 'usr_emp_type', '0', 'Contractor', NULL)",
            "INSERT INTO RUE VALUES (914, 912, 'usr_title', '1', 'Manager', NULL)",
            "INSERT INTO RUE VALUES (915, 913, 'usr_title', '0', 'Auditor', NULL)",
            "INSERT INTO RUE VALUES (916, 914, 'usr_emp_type', '0', 'Contractor', NULL)",
            "INSERT INTO RUG VALUES (911, 9101)", "INSERT INTO RUG VALUES (913, 9102)", "INSERT INTO RUG VALUES (914, 9103)",
            "INSERT INTO USG (USR_KEY, UGP_KEY, RUL_KEY) VALUES (9100, 9102, 913)", "INSERT INTO USG (USR_KEY, UGP_KEY, RUL_KEY) VALUES (9100, 9103, NULL)");
        // Maps the column names to the user attribute names that the engine reads from the User
        // passed below.
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("USR_TITLE", "Title");
        fields.put("USR_EMP_TYPE", "Role");
        Cache.getInstance().putInCache("$AutorolesEngine$.TargetFieldAttributeMap", fields, "RuleDefinition");
        // Drops any cached rule set so the engine reads the rows just inserted.
        Cache.getInstance().flushEntry("$AutorolesEngine$.AutoRoleAssignmentRules");
        try {
            HashMap<String, Object> attrs = new HashMap<String, Object>();
            attrs.put("Title", "Clerk");
            attrs.put("Role", "Contractor");
            // User 9100 has title Clerk and type Contractor. Rule 911 is an OR: its title test
            // fails, but nested rule 912 holds, because the user is a contractor and Clerk is not
            // Manager, so 911 matches. Rule 913 fails on the title, and rule 914 matches on
            // Contractor.
            RoleChanges changes = AutoRolesEngine.getFeatureEngine().determineRoleChanges(new User("9100", attrs));
            // Only role 9101 is added, tied to rule 911; role 9103 from rule 914 is left out,
            // since the user already holds it through a grant with no rule.
            assertEquals(Collections.singletonMap(9101L, Collections.singleton(911L)), changes.getRolesToAdd());
            // Role 9102 is revoked because rule 913, which granted it, no longer matches; the
            // manual grant of 9103 is not in the list.
            assertEquals(Collections.singletonMap(9102L, 913L), changes.getRolesToDelete());
        } finally {
            // Deletes every rule row above 910 and all grants of user 9100, then flushes both
            // cache entries so other tests see neither the map nor these rules.
            sql("DELETE FROM RUG WHERE RUL_KEY > 910", "DELETE FROM RUE WHERE RUL_KEY > 910",
                "DELETE FROM RUL WHERE RUL_KEY > 910", "DELETE FROM USG WHERE USR_KEY = 9100");
            Cache.getInstance().flushEntry("$AutorolesEngine$.TargetFieldAttributeMap");
            Cache.getInstance().flushEntry("$AutorolesEngine$.AutoRoleAssignmentRules");
        }
    }

    @Test
    public void modifyGrantsTheRoleOfTheMatchingRuleAndRevokesItOnlyWhenTheUserStopsMatching() throws Exception {
        // Installs the test authorization service; the after method restores the saved one.
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        EntityManager em = Platform.getService(EntityManager.class);
        String role = em.createEntity("Role", Collections.<String, Object>singletonMap(RoleManagerConstants.ROLE_NAME,
                                                                                      "Night Clerks")).getID();
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "NCLERK");
        attrs.put("Last Name", "Clerk");
        attrs.put("Status", "Active");
        String user = em.createEntity("User", attrs).getID();
        RoleManager roles = Platform.getService(RoleManager.class);
        String direct = em.createEntity("Role", Collections.<String, Object>singletonMap(RoleManagerConstants.ROLE_NAME,
                                                                                        "Night Guards")).getID();
        // A direct grant, which the rule must not take away.
        roles.grantRole(direct, Collections.singleton(user), false);
        String ruled = em.createEntity("Role", Collections.<String, Object>singletonMap(RoleManagerConstants.ROLE_NAME,
                                                                                       "Night Shift")).getID();
        // A membership rule that matches this user by login gives a second kind of grant.
        roles.setUserMembershipRule(ruled, new SearchRule("User Login", "NCLERK", SearchRule.Operator.EQUAL), false);
        sql("INSERT INTO RUL VALUES (901, 'Night clerks', 'AND')",
            "INSERT INTO RUE VALUES (901, 901, 'usr_title', '0', 'Night Clerk', NULL)",
            "INSERT INTO RUG VALUES (901, " + role + ")");
        Cache.getInstance().putInCache("$AutorolesEngine$.TargetFieldAttributeMap",
                                       new HashMap<String, String>(Collections.singletonMap("USR_TITLE", "Title")), "RuleDefinition");
        Cache.getInstance().flushEntry("$AutorolesEngine$.AutoRoleAssignmentRules");
        ContextManager.pushContext();
        // The first modify runs with user "1" logged in.
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            Orchestration modify = new Orchestration("MODIFY", true, new EntityOrchestration("User", user));
            modify.addParameter("Title", "Night Clerk");
            assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
                         Platform.getService(OrchestrationEngine.class).orchestrate(modify).getProcessStatus());
            // Setting the title to Night Clerk must complete the modify and grant the rule's role.
            assertTrue(roles.isRoleGranted(role, user, false));
            // a user who stops matching, modified with no one logged in (no membership rules run), loses the rule's
            // role, not the one granted directly or by a membership rule
            ContextManager.clearContext();
            modify = new Orchestration("MODIFY", true, new EntityOrchestration("User", user));
            modify.addParameter("Title", "Day Clerk");
            assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
                         Platform.getService(OrchestrationEngine.class).orchestrate(modify).getProcessStatus());
            ContextManager.pushContext();
            // A user context is set again before the grant checks read the roles.
            ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
            // Day Clerk no longer matches rule 901, so the role that rule granted must be gone.
            assertFalse(roles.isRoleGranted(role, user, false));
            assertTrue(roles.isRoleGranted(direct, user, false) && roles.isRoleGranted(ruled, user, false));
        } finally {
            ContextManager.clearContext();
            // Removes only rule 901's rows and flushes both cache entries, after the context is
            // cleared.
            sql("DELETE FROM RUG WHERE RUL_KEY = 901", "DELETE FROM RUE WHERE RUL_KEY = 901", "DELETE FROM RUL WHERE RUL_KEY = 901");
            Cache.getInstance().flushEntry("$AutorolesEngine$.TargetFieldAttributeMap");
            Cache.getInstance().flushEntry("$AutorolesEngine$.AutoRoleAssignmentRules");
        }
    }
}

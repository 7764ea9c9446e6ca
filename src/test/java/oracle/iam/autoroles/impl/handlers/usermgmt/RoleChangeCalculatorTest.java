package oracle.iam.autoroles.impl.handlers.usermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.Test;

/**
 * The auto-role rules as a user modify runs them (its post-process RoleChangeCalculator): the modify
 * completes, and a user whose changed attribute matches a rule is granted the rule's role.
 */
public class RoleChangeCalculatorTest {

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

    @Test
    public void modifyCompletesAndGrantsTheRoleOfTheMatchingRule() throws Exception {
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
        sql("INSERT INTO RUL VALUES (901, 'Night clerks', 'AND')",
            "INSERT INTO RUE VALUES (901, 901, 'usr_title', '0', 'Night Clerk', NULL)",
            "INSERT INTO RUG VALUES (901, " + role + ")");
        Cache.getInstance().putInCache("$AutorolesEngine$.TargetFieldAttributeMap",
                                       new HashMap<String, String>(Collections.singletonMap("USR_TITLE", "Title")), "RuleDefinition");
        Cache.getInstance().flushEntry("$AutorolesEngine$.AutoRoleAssignmentRules");
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            Orchestration modify = new Orchestration("MODIFY", true, new EntityOrchestration("User", user));
            modify.addParameter("Title", "Night Clerk");
            assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
                         Platform.getService(OrchestrationEngine.class).orchestrate(modify).getProcessStatus());
            assertTrue(Platform.getService(RoleManager.class).isRoleGranted(role, user, false));
        } finally {
            ContextManager.clearContext();
            sql("DELETE FROM RUG WHERE RUL_KEY = 901", "DELETE FROM RUE WHERE RUL_KEY = 901", "DELETE FROM RUL WHERE RUL_KEY = 901");
            Cache.getInstance().flushEntry("$AutorolesEngine$.TargetFieldAttributeMap");
            Cache.getInstance().flushEntry("$AutorolesEngine$.AutoRoleAssignmentRules");
        }
    }
}

/*
 * Drives the role post-process handler with orchestrations and direct service calls, each test
 * running under the test authorization class and user key "1", set before and undone after every
 * test. One test stores a membership rule on create. Another sets a rule on an existing role and
 * follows user modifies that gain and then lose the grant. The last two send the same parameter
 * twice, first as a plain list and then as a map keyed by ADD or DELETE. They check the net
 * result: publications in the publication service, and access policy links in the POG table.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.EntityPublicationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A role's user membership rule through the role post-process handler of the registry: set on a new
 * role (its members evaluated later), or evaluated at once, granting the role to the matching users;
 * a role's publications and access policies, given as a list to add or as lists by operation.
 */
public class RolePostProcessActionHandlerTest {

    /**
     * Captured per test instance, before login swaps it, for logOut to restore.
     */
    private final String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    @Before
    public void login() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
    }

    @After
    public void logOut() {
        // Clears the context pushed by login so the user key "1" does not carry into the next
        // test.
        ContextManager.clearContext();
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    @Test
    public void createKeepsTheMembershipRuleOfTheNewRole() throws Exception {
        EntityManager em = Platform.getService(EntityManager.class);
        // A new category of its own, passed as a Long key together with the rule to the CREATE.
        String category = em.createEntity("RoleCategory", Collections.<String, Object>singletonMap(
            RoleManagerConstants.ROLE_CATEGORY_NAME, "Ruled Roles")).getID();
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("Role"));
        create.addParameter(RoleManagerConstants.ROLE_NAME, "Ruled Clerks");
        create.addParameter(RoleManagerConstants.ROLE_CATEGORY_KEY, Long.valueOf(category));
        // The rule is user login EQUAL "RC*"; its second argument, read back from the role
        // service, must be "RC*" again.
        create.addParameter(RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE.getId(),
                            new SearchRule(UserManagerConstants.AttributeName.USER_LOGIN.getId(), "RC*", SearchRule.Operator.EQUAL));
        OrchestrationResult result = Platform.getService(OrchestrationEngine.class).orchestrate(create);
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, result.getProcessStatus());
        String key = (String) result.getResult();
        assertEquals("RC*", Platform.getService(RoleManager.class).getUserMembershipRule(key).getSecondArgument());
    }

    @Test
    public void aRuleEvaluatedAtOnceGrantsTheRoleToTheMatchingUsers() throws Exception {
        EntityManager em = Platform.getService(EntityManager.class);
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(UserManagerConstants.AttributeName.USER_LOGIN.getId(), "RXONE");
        attrs.put(UserManagerConstants.AttributeName.STATUS.getId(), "Active");
        String user = em.createEntity("User", attrs).getID();
        // Made through the entity manager, so the role exists before any rule is set on it.
        String role = em.createEntity("Role", Collections.<String, Object>singletonMap(RoleManagerConstants.ROLE_NAME,
                                                                                      "Rule X")).getID();
        RoleManager service = Platform.getService(RoleManager.class);
        // RXONE matches "RX*", so setting the rule grants the role to this user, who already
        // exists.
        service.setUserMembershipRule(role, new SearchRule(UserManagerConstants.AttributeName.USER_LOGIN.getId(), "RX*",
                                                           SearchRule.Operator.EQUAL), false);
        assertTrue(service.isRoleGranted(role, user, false));
        // a user modify reads the stored rule once the cached rules are dropped (as an organization rule change does)
        // and grants the role to a matching user made after the rule
        attrs.put(UserManagerConstants.AttributeName.USER_LOGIN.getId(), "RXTWO");
        // The attrs map is reused, so RXTWO is also Active; it exists only after the rule was set
        // on the role.
        String other = em.createEntity("User", attrs).getID();
        Cache.getInstance().flushCategory("RuleDefinition");
        Orchestration modify = new Orchestration("MODIFY", true, new EntityOrchestration("User", other));
        // Title is changed only to make a user modify run; the login still matches the rule.
        modify.addParameter("Title", "Clerk");
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
                     Platform.getService(OrchestrationEngine.class).orchestrate(modify).getProcessStatus());
        assertTrue(service.isRoleGranted(role, other, false));
        // and takes it back from a user who no longer matches the rule
        modify = new Orchestration("MODIFY", true, new EntityOrchestration("User", other));
        // RYTWO no longer matches "RX*", so this modify must take the role away again.
        modify.addParameter(UserManagerConstants.AttributeName.USER_LOGIN.getId(), "RYTWO");
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
                     Platform.getService(OrchestrationEngine.class).orchestrate(modify).getProcessStatus());
        assertFalse(service.isRoleGranted(role, other, false));
    }

    /** A role made through the kernel, as the role service makes it: with its catalog item, which a modify updates. */
    private static String role(String name) {
        // Placed in the OIM role category; the orchestration's status is not checked here, and
        // only its result is returned as the role key.
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("Role"));
        create.addParameter(RoleManagerConstants.ROLE_NAME, name);
        create.addParameter(RoleManagerConstants.ROLE_CATEGORY_KEY, Long.valueOf(RoleManagerUtils.getOIMRoleCategoryKey()));
        return (String) Platform.getService(OrchestrationEngine.class).orchestrate(create).getResult();
    }

    /**
     * A role publication scoped to the given organization, with its key parsed to Long.
     */
    private static EntityPublication to(String orgKey) {
        return new EntityPublication(null, PolicyConstants.Resources.ROLE, Long.valueOf(orgKey), false);
    }

    @Test
    public void publicationsAreAddedFromAListAndChangedByOperation() throws Exception {
        EntityManager em = Platform.getService(EntityManager.class);
        String role = role("Published Clerks");
        // Two organizations, Office 0 and Office 1, to publish the role to.
        String[] orgs = new String[2];
        for (int i = 0; i < 2; i++) {
            Map<String, Object> attrs = new HashMap<String, Object>();
            attrs.put("Organization Name", "Office " + i);
            attrs.put("Organization Status", "Active");
            orgs[i] = em.createEntity("Organization", attrs).getID();
        }
        HashMap<String, ArrayList<EntityPublication>> change = new HashMap<String, ArrayList<EntityPublication>>();
        change.put("ADD", new ArrayList<EntityPublication>(Collections.singletonList(to(orgs[1]))));
        change.put("DELETE", new ArrayList<EntityPublication>(Collections.singletonList(to(orgs[0]))));
        // The same parameter goes first as a plain list, adding Office 0, then as the map, adding
        // Office 1 and deleting Office 0: {0}, then {0, 1} minus {0}, leaves {1}.
        for (Serializable pubs : new Serializable[] { new ArrayList<EntityPublication>(Collections.singletonList(to(orgs[0]))), change }) {
            Orchestration modify = new Orchestration("MODIFY", true, new EntityOrchestration("Role", role));
            modify.addParameter("Organizations Published To", pubs);
            assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
                         Platform.getService(OrchestrationEngine.class).orchestrate(modify).getProcessStatus());
        }
        List<EntityPublication> found = Platform.getService(EntityPublicationService.class)
                                                .listEntityPublications(PolicyConstants.Resources.ROLE, role, null);
        // Exactly one publication must remain, scoped to Office 1, as traced above.
        assertEquals(1, found.size());
        assertEquals(orgs[1], found.get(0).getScopeId());
    }

    @Test
    public void accessPoliciesAreAddedFromAListAndTakenByOperationAndTheMembersAreFlagged() throws Exception {
        String role = role("Policied Clerks");
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(UserManagerConstants.AttributeName.USER_LOGIN.getId(), "PCLERK");
        attrs.put(UserManagerConstants.AttributeName.STATUS.getId(), "Active");
        String member = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
        Platform.getService(RoleManager.class).grantRole(role, Collections.singleton(member), true);
        // Inserts policy -6350 directly and resets the member's evaluation flag to '0', so a
        // pending flag read at the end comes from the policy changes that follow.
        ProvisioningTables.execute("INSERT INTO POL (POL_KEY, POL_NAME, POL_PRIORITY) VALUES (-6350, 'Clerk6350', 1)",
                                   "UPDATE USER_PROVISIONING_ATTRS SET POLICY_EVAL_NEEDED = '0' WHERE USR_KEY = " + member);
        HashMap<String, ArrayList<Long>> take = new HashMap<String, ArrayList<Long>>();
        take.put("DELETE", new ArrayList<Long>(Collections.singletonList(-6350L)));
        // Holds the count of POG rows linking policy -6350 to the role, taken after each pass: [1,
        // 0] when the list adds the link and the DELETE map removes it.
        List<Integer> held = new ArrayList<Integer>();
        try {
            for (Serializable policies : new Serializable[] { new ArrayList<Long>(Collections.singletonList(-6350L)), take }) {
                Orchestration modify = new Orchestration("MODIFY", true, new EntityOrchestration("Role", role));
                modify.addParameter("Access Policies", policies);
                assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
                             Platform.getService(OrchestrationEngine.class).orchestrate(modify).getProcessStatus());
                // Read through a non-XA connection, which is closed in finally after each count.
                Connection con = Platform.getNonXADataSource().getConnection();
                try {
                    ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM POG WHERE POL_KEY = -6350 AND UGP_KEY = " + role);
                    rs.next();
                    held.add(rs.getInt(1));
                } finally {
                    con.close();
                }
            }
        } finally {
            // Removes the policy and any links to it even when an assertion above fails, so a
            // rerun can insert -6350 again.
            ProvisioningTables.execute("DELETE FROM POG WHERE POL_KEY = -6350", "DELETE FROM POL WHERE POL_KEY = -6350");
        }
        assertEquals(Arrays.asList(1, 0), held);
        // the role's member is flagged for the evaluation of his access policies
        assertTrue(Platform.getService(AccessPolicyServiceInternal.class).isPolicyEvaluationPending(member));
    }
}

/*
 * Exercises the role service, the role category service, and two internal classes built by hand,
 * on the platform's entity manager and orchestration kernel. The class setup swaps in the
 * entitlement tests' authorization service, restoring the saved original afterwards. It also
 * creates an Internal Auditors role that several tests grant to their own freshly made users.
 * @Before pushes a context for user key 1 and @After clears it. The user and role helpers create
 * users through the entity manager and roles through the kernel's CREATE orchestration, and pog
 * counts a role's policy rows with plain SQL. Tests cover grants and their audit trail, role
 * hierarchy, bulk modify, access policies, pending grants, categories, failure reporting and
 * refusals.
 */
package oracle.iam.identity.rolemgmt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.RoleCreateException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleCategoryManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleCategory;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.request.impl.RequestServiceImplTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Roles read and granted through the role service, on the platform's entity manager and
 * orchestration kernel with the role grant handlers of the registry.
 */
public class RoleManagerImplTest {

    /**
     * Saved at class load so that restore can put back whatever authorization service was
     * registered before setUp.
     */
    private static final String AUTHORIZATION = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    /**
     * Grants of this role build up over the class and are never revoked; each test grants it to a
     * user with its own login, so each test's checks concern only its own grantee.
     */
    private static String auditors;

    @BeforeClass
    public static void setUp() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        auditors = Platform.getService(EntityManager.class).createEntity("Role",
            Collections.<String, Object>singletonMap(RoleManagerConstants.ROLE_NAME, "Internal Auditors")).getID();
    }

    @AfterClass
    public static void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), AUTHORIZATION);
    }

    private static String user(String login, String status) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(AttributeName.USER_LOGIN.getId(), login);
        attrs.put(AttributeName.STATUS.getId(), status);
        // The login is taken as given, so each call in the class passes a different one.
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    /** A role made by the kernel's role create, with its catalog item. */
    private static String role(String name) {
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("Role"));
        create.addParameter(RoleManagerConstants.ROLE_NAME, name);
        // The orchestration's result is the new role's key, as a String.
        return (String) Platform.getService(OrchestrationEngine.class).orchestrate(create).getResult();
    }

    @Before
    public void login() {
        Map<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        // No clear comes before this push; the denied-caller test calls this method again to log
        // back in.
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
    }

    @After
    public void logOut() {
        ContextManager.clearContext();
    }

    /**
     * A new test instance is made for each method, so the service is looked up for each test.
     */
    private final RoleManager service = Platform.getService(RoleManager.class);

    @Test
    public void grantRoleRunsTheGrantOrchestration() throws Exception {
        String jdoe = user("BSMITH", "Active");
        assertEquals("Internal Auditors", service.getDetails(auditors, null).getName());
        RoleManagerResult result = service.grantRole(auditors, Collections.singleton(jdoe), false);
        // An empty failure list means the one grantee was granted, and isRoleGranted confirms it.
        assertTrue(result.getFailedResults().isEmpty());
        assertTrue(service.isRoleGranted(auditors, jdoe, false));
    }

    @Test
    public void aGrantIsWrittenToTheLegacyAuditTrail() throws Exception {
        String grantee = user("AUDITED", "Active");
        final List<String> trail = new ArrayList<String>();
        // Collects the message of every record logged to Xellerate.Audit while the grant runs.
        Handler recorder = new Handler() {
            public void publish(LogRecord record) {
                trail.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("Xellerate.Audit").addHandler(recorder);
        try {
            service.grantRole(auditors, Collections.singleton(grantee), false);
        } finally {
            // Removed in finally so that the handler doesn't keep collecting during later tests.
            Logger.getLogger("Xellerate.Audit").removeHandler(recorder);
        }
        // The whole trail is searched as one string, e.g. grantee 12 and role 5 expect "USG
        // USR_KEY=12 UGP_KEY=5 INSERT"; the trail itself is the failure message.
        assertTrue(trail.toString(), trail.toString().contains("USG USR_KEY=" + grantee + " UGP_KEY=" + auditors + " INSERT"));
    }

    @Test
    public void aRoleHierarchyIsNotReadBackReversed() throws Exception {
        String desks = role("Desks");
        String deskLeads = role("Desk Leads");
        // Desks becomes the parent of Desk Leads, so only that direction reports a parent.
        service.addRoleRelationship(desks, deskLeads);
        assertTrue(service.isRoleParent(desks, deskLeads, false));
        assertFalse(service.isRoleParent(deskLeads, desks, false));
    }

    @Test
    public void bulkModifyChangesEveryRole() throws Exception {
        String clerks = role("Clerks");
        String keepers = role("Keepers");
        Map<String, Object> change = Collections.<String, Object>singletonMap(RoleManagerConstants.ROLE_DESCRIPTION, "payroll people");
        // One Role holding only the description is applied to both keys.
        service.modify(new HashSet<String>(Arrays.asList(clerks, keepers)), new Role(change));
        assertEquals("payroll people", service.getDetails(clerks, null).getAttribute(RoleManagerConstants.ROLE_DESCRIPTION));
        assertEquals("payroll people", service.getDetails(keepers, null).getAttribute(RoleManagerConstants.ROLE_DESCRIPTION));
    }

    @Test
    public void theRoleServiceSetsARolesAccessPoliciesAtItsCreateAndModify() throws Exception {
        // A policy row inserted directly under a negative key; it is removed in finally, its POG
        // rows first.
        ProvisioningTables.execute("INSERT INTO POL (POL_KEY, POL_NAME, POL_PRIORITY) VALUES (-6351, 'Staff6351', 1)");
        ContextManager.setOIMUser("OIMINTERNAL");
        try {
            // The cast picks the Role constructor that takes a key, here none, since a bare null
            // would fit the map constructor too.
            Role staff = new Role((String) null);
            staff.setAttribute(RoleManagerConstants.ROLE_NAME, "Policied Staff");
            // On create the attribute is a list of policy keys; on modify it is a map from an
            // action, here DELETE, to keys.
            staff.setAttribute("Access Policies", new ArrayList<Long>(Collections.singletonList(-6351L)));
            String role = service.create(staff).getEntityId();
            List<Integer> held = new ArrayList<Integer>(Collections.singletonList(pog(role)));
            HashMap<String, ArrayList<Long>> take = new HashMap<String, ArrayList<Long>>();
            take.put("DELETE", new ArrayList<Long>(Collections.singletonList(-6351L)));
            Role change = new Role(role);
            change.setAttribute("Access Policies", take);
            service.modify(change);
            held.add(pog(role));
            // One POG row after the create, and none after the modify removed the policy.
            assertEquals(Arrays.asList(1, 0), held);
        } finally {
            ProvisioningTables.execute("DELETE FROM POG WHERE POL_KEY = -6351", "DELETE FROM POL WHERE POL_KEY = -6351");
        }
    }

    /** The number of the role's access policies (POG). */
    private static int pog(String role) throws Exception {
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            // COUNT(*) without grouping always yields one row, so the result of next() is not
            // checked; the role key goes straight into the SQL as a number.
            ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM POG WHERE UGP_KEY = " + role);
            rs.next();
            return rs.getInt(1);
        } finally {
            con.close();
        }
    }

    @Test
    public void aDescriptionChangeIsAudited() throws Exception {
        String vault = role("Vault");
        ContextManager.setOIMUser("OIMINTERNAL");
        service.modify(new Role(vault, Collections.<String, Object>singletonMap(RoleManagerConstants.ROLE_DESCRIPTION, "vault")));
        // Finds audit events for this role whose action is MODIFY; exactly one is expected, for
        // the description change.
        SearchCriteria audited = new SearchCriteria(new SearchCriteria("entityId", vault, SearchCriteria.Operator.EQUAL),
            new SearchCriteria("eventAction", "MODIFY", SearchCriteria.Operator.EQUAL), SearchCriteria.Operator.AND);
        assertEquals(1, Platform.getService(EntityManager.class).findEntities("AuditEvent", audited, null, 1, -1, null, null).size());
    }

    /**
     * A grant and a revoke by request run the kernel's role grant, as the role service's own do: each is audited, and
     * the user is flagged for the evaluation of his access policies.
     */
    @Test
    public void aGrantAndARevokeByRequestAreAuditedAndFlagTheUserForPolicyEvaluation() throws Exception {
        // Launcher.boot() runs before the request calls, and the requester is signed in through
        // the request tests' helper.
        Launcher.boot();
        String porters = role("Porters");
        String porter = user("PORTER", "Active");
        RequestServiceImplTest.signIn("PORTREQUESTER", true);
        service.grantRoleRequest(porters, Collections.singleton(porter));
        // The request grant must leave the user flagged for access policy evaluation.
        assertTrue(Platform.getService(AccessPolicyServiceInternal.class).isPolicyEvaluationPending(porter));
        service.revokeRoleGrantRequest(porters, Collections.singleton(porter));
        List<String> actions = new ArrayList<String>();
        for (Entity event : Platform.getService(EntityManager.class).findEntities("AuditEvent",
                new SearchCriteria("entityId", porters, SearchCriteria.Operator.EQUAL), null, 1, -1, null, null)) {
            actions.add((String) event.getAttribute("eventAction"));
        }
        // beside the role's create and the two requests' own events
        actions.retainAll(Arrays.asList("ADD", "REMOVE"));
        // Sorting makes the check independent of the order in which the events are returned;
        // exactly one ADD and one REMOVE must remain.
        Collections.sort(actions);
        assertEquals("[ADD, REMOVE]", actions.toString());
    }

    @Test
    public void grantedRoleListsItsMemberAndTheUserItsRole() throws Exception {
        String treasury = Platform.getService(EntityManager.class).createEntity("Role",
            Collections.<String, Object>singletonMap(RoleManagerConstants.ROLE_NAME, "Treasury")).getID();
        String jdoe = user("DWHITE", "Active");
        service.grantRole(treasury, Collections.singleton(jdoe), false);
        // Both the role and the user are new, so the first entry of each list is the other one.
        assertEquals(jdoe, service.getRoleMembers(treasury, false).get(0).getId());
        assertEquals("Treasury", service.getUserMemberships(jdoe, false).get(0).getName());
    }

    @Test
    public void futureGrantStaysPendingUntilItsStartDate() throws Exception {
        String jdoe = user("EGREEN", "Active");
        // 365L makes the product a long: 365*24*3600*1000 is 31,536,000,000 ms, beyond the int
        // range of about 2.1 billion.
        Date nextYear = new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        service.grantRole(auditors, Collections.singleton(jdoe),
                          Collections.<String, Object>singletonMap("startDate", nextYear));
        // A start date a year ahead keeps the grant pending and not granted.
        assertTrue(service.isPendingRoleGrant(auditors, jdoe));
        assertFalse(service.isRoleGranted(auditors, jdoe, false));
        List<RoleGrant> pending = service.getPendingUserGrants(jdoe, null, null);
        assertEquals(1, pending.size());
        assertEquals(auditors, pending.get(0).getId1Entity().getEntityId());
        assertEquals(1, service.getPendingRoleGrants(auditors, null, null).size());
        // Moving the start date 1000 ms later and reading it back checks that pending grant
        // attributes are kept to the millisecond.
        service.setPendingRoleUserRelationshipAttributes(auditors, jdoe,
                Collections.<String, Object>singletonMap("startDate", new Date(nextYear.getTime() + 1000)));
        assertEquals(new Date(nextYear.getTime() + 1000), service.getPendingRoleUserRelationshipAttributes(auditors, jdoe, null)
                                                                  .getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE));
    }

    @Test
    public void roleCategoriesShipNamedAndNeedAName() throws Exception {
        RoleCategoryManager categories = Platform.getService(RoleCategoryManager.class);
        Set<String> names = new HashSet<String>();
        for (RoleCategory category : categories.browse(null, null)) {
            names.add(category.getName());
        }
        // containsAll lets other shipped categories exist beside these two.
        assertTrue(names.containsAll(Arrays.asList("OIM Roles", "Default")));
        try {
            // An empty name must fail validation with the code checked below.
            categories.create(new RoleCategory(null,
                Collections.<String, Object>singletonMap(RoleManagerConstants.ROLE_CATEGORY_NAME, "")));
            fail("a category without a name was created");
        } catch (ValidationFailedException e) {
            assertEquals("IAM-3056104", e.getErrorCode());
        }
    }

    /** A failed process whose failure reason has no nested cause is still a failure. */
    @Test
    public void aFailureWithoutANestedCauseIsReported() {
        RoleManagerImpl roles = new RoleManagerImpl();
        // Every call on this engine returns, not throws, an EventFailedException with no cause,
        // and the failed result below carries null as its third argument.
        roles.m_orchEngine = (OrchestrationEngine) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { OrchestrationEngine.class }, (proxy, method, args) -> new EventFailedException("no role"));
        OrchestrationResult failed = new OrchestrationResult(7, OrchestrationEngine.ProcessStatus.FAILED, null);
        // checkOrchResult must still yield an exception for the failed process.
        assertNotNull(roles.checkOrchResult(failed, "create", new RoleCreateException()));
    }

    @Test
    public void unknownKeysAndDeniedCallersAreRefused() throws Exception {
        try {
            // A key that names no role is refused with the role service's own error code.
            service.getDetails("999999", null);
            fail();
        } catch (NoSuchRoleException e) {
            assertEquals(RoleManagerConstants.ErrorCodes.NO_SUCH_ROLE_EXISTS.getId(), e.getErrorCode());
        }
        // An unknown user key in a grant is a validation failure, not a missing role.
        try {
            service.grantRole(auditors, Collections.singleton("999999"), false);
            fail();
        } catch (ValidationFailedException e) {
            assertEquals("IAM-3050021", e.getErrorCode());
        }
        String jroe = user("CJONES", "Active");
        // Replaces the details of the pushed context with the key "denied", which the swapped
        // authorization is expected to refuse.
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "denied"));
        try {
            service.grantRole(auditors, Collections.singleton(jroe), false);
            fail();
        } catch (AccessDeniedException e) {
            // Logging back in as user 1 lets the test check that the refused grant left nothing
            // behind.
            login();
            assertFalse(service.isRoleGranted(auditors, jroe, false));
        }
    }

    @Test
    public void aSearchTheProviderRefusesFailsRatherThanFindingNoRole() {
        RoleManagerSearch searcher = new RoleManagerSearch();
        // Every call on this entity manager throws an UnknownAttributeException naming the
        // attribute.
        searcher.m_entityMgr = (EntityManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { EntityManager.class }, (proxy, method, args) -> {
                throw new UnknownAttributeException("Role Colour");
            });
        try {
            // The search must pass the provider's exception on rather than return an empty result.
            searcher.search(new SearchCriteria("Role Colour", "Red", SearchCriteria.Operator.EQUAL), null, null);
            fail();
        } catch (UnknownAttributeException e) {
            assertEquals("Role Colour", e.getMessage());
        }
    }
}

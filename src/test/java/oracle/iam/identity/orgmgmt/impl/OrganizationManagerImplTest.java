/*
 * Drives the organization service and its internal interface through organizations and users made
 * with the platform's entity manager. The class setup swaps the registry's authorization service
 * for the one from the entitlement tests, saving the original in a static field that the class
 * teardown writes back. The setup also creates one Treasury organization under Top, which several
 * tests build on. Tests log in by clearing the context and pushing a new one that holds only a
 * user key, and the @After method clears it again. The cases follow an organization's status
 * through create, modify, disable, enable and delete, and cover membership rules and members, the
 * parent chain with a cascading disable, a bulk delete, and refusals.
 */
package oracle.iam.identity.orgmgmt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.OrganizationCreateException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants.AttributeName;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.OrgUserRelationship;
import oracle.iam.identity.orgmgmt.vo.OrganizationManagerBulkResult;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Organizations read through the organization service, on the platform's entity manager.
 */
public class OrganizationManagerImplTest {

    /**
     * Read when the class loads, before setUp replaces the property, so that restore can put the
     * original back for other test classes.
     */
    private static final String AUTHORIZATION = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    /**
     * Key of the Treasury organization; it lives for the whole class, so a change one test makes
     * to it, such as its parent, is seen by tests that run later.
     */
    private static String treasury;

    @BeforeClass
    public static void setUp() throws Exception {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(AttributeName.ORG_NAME.getId(), "Treasury");
        attrs.put(AttributeName.ORG_STATUS.getId(), "Active");
        // under Top, as every organization of an install
        attrs.put(AttributeName.ORG_PARENT_KEY.getId(), Long.valueOf(Utils.getEntityId("Organization", "Top", true)));
        // Made through the entity manager rather than through the service's create.
        treasury = Platform.getService(EntityManager.class).createEntity("Organization", attrs).getID();
    }

    @AfterClass
    public static void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), AUTHORIZATION);
    }

    /**
     * Clearing first drops any context a test left behind, so contexts don't pile up across calls.
     */
    private static void login(String userKey) {
        ContextManager.clearContext();
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), userKey));
    }

    @After
    public void logOut() {
        ContextManager.clearContext();
    }

    /**
     * JUnit makes a new instance for each test method, so the service is looked up again for each
     * test.
     */
    private final OrganizationManager service = Platform.getService(OrganizationManager.class);

    @Test
    public void getDetailsFindsTheOrganizationByName() throws Exception {
        login("1");
        // With true the first argument is a name; the other getDetails calls pass false with a
        // key.
        assertEquals(treasury, service.getDetails("Treasury", Collections.singleton(AttributeName.ORG_NAME.getId()), true)
                                     .getEntityId());
    }

    @Test
    public void organizationsAreCreatedActiveWithSubOrganizationsModifiedDisabledEnabledAndDeleted() throws Exception {
        login("1");
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(AttributeName.ORG_NAME.getId(), "Payroll");
        attrs.put(AttributeName.ORG_TYPE.getId(), "Department");
        // Neither a key nor a status is given, and the test expects the service to set the status
        // to Active.
        String payroll = service.create(new Organization(null, attrs));
        assertEquals("Active", service.getDetails(payroll, null, false).getAttribute(AttributeName.ORG_STATUS.getId()));
        // a sub-organization's create reads its parent's status
        attrs.put(AttributeName.ORG_NAME.getId(), "Payroll Taxes");
        attrs.put(AttributeName.ORG_PARENT_KEY.getId(), Long.valueOf(payroll));
        String taxes = service.create(new Organization(null, attrs));
        // a modify that names no parent keeps it, read as a number
        service.modify(new Organization(taxes, Collections.<String, Object>singletonMap(AttributeName.ORG_TYPE.getId(), "Company")));
        Organization found = service.getDetails(taxes, null, false);
        assertEquals("Company", found.getAttribute(AttributeName.ORG_TYPE.getId()));
        // The parent key reads back as a Long, equal to the Long that was set.
        assertEquals(Long.valueOf(payroll), found.getAttribute(AttributeName.ORG_PARENT_KEY.getId()));
        Map<String, Object> moved = new HashMap<String, Object>();
        // This parent is passed as a String and the read-back value is turned into a String to
        // compare, so a string key is accepted and read back as the same number, e.g. "3" in gives
        // 3 out.
        moved.put(AttributeName.ORG_PARENT_KEY.getId(), Utils.getEntityId("Organization", "Xellerate Users", true));
        service.modify(new Organization(treasury, moved));
        assertEquals(moved.get(AttributeName.ORG_PARENT_KEY.getId()),
                     String.valueOf(service.getDetails(treasury, null, false).getAttribute(AttributeName.ORG_PARENT_KEY.getId())));
        service.disable(taxes, false);
        assertEquals("Disabled", service.getDetails(taxes, null, false).getAttribute(AttributeName.ORG_STATUS.getId()));
        // Disable goes by key (false) and enable by name (true), over the same organization.
        service.enable("Payroll Taxes", true);
        assertEquals("Active", service.getDetails(taxes, null, false).getAttribute(AttributeName.ORG_STATUS.getId()));
        // After delete, getDetails still finds the organization, now with the status Deleted.
        service.delete(taxes, false);
        assertEquals("Deleted", service.getDetails(taxes, null, false).getAttribute(AttributeName.ORG_STATUS.getId()));
    }

    @Test
    public void membershipRuleIsKeptAndReadBack() throws Exception {
        login("1");
        SearchRule rule = new SearchRule(UserManagerConstants.AttributeName.USER_LOGIN.getId(), "J*", SearchRule.Operator.EQUAL);
        service.setUserMembershipRule(treasury, rule, true);
        // Only the rule's second argument, the login pattern, is checked on read-back.
        assertEquals("J*", service.getUserMembershipRule(treasury).getSecondArgument());
    }

    @Test
    public void aRuleEvaluatedAtOnceMakesTheMatchingUsersMembers() throws Exception {
        login("1");
        EntityManager em = Platform.getService(EntityManager.class);
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(UserManagerConstants.AttributeName.USER_LOGIN.getId(), "OMONE");
        attrs.put(UserManagerConstants.AttributeName.STATUS.getId(), "Active");
        // The user is made through the entity manager, with no organization given.
        String user = em.createEntity("User", attrs).getID();
        attrs = new HashMap<String, Object>();
        attrs.put(AttributeName.ORG_NAME.getId(), "Operations");
        attrs.put(AttributeName.ORG_STATUS.getId(), "Active");
        String ops = em.createEntity("Organization", attrs).getID();
        // The members are read right after the rule is set, so with false the rule must already
        // have taken effect when the call returns; the size check also needs OMONE to be the only
        // login that matches OM*.
        service.setUserMembershipRule(ops, new SearchRule(UserManagerConstants.AttributeName.USER_LOGIN.getId(), "OM*",
                                                          SearchRule.Operator.EQUAL), false);
        List<User> members = service.getOrganizationMembers(ops, null, null, null);
        assertEquals(1, members.size());
        assertEquals(user, members.get(0).getEntityId());
        // A member that came from the rule is related as DYNAMIC.
        assertEquals(OrgUserRelationship.RelationType.DYNAMIC, service.getOrganizationMembersRelations(ops,
                new HashSet<String>(Collections.singleton(UserManagerConstants.AttributeName.USER_LOGIN.getId())), null, null)
                .get(0).getRelationType());
    }

    @Test
    public void aUserWithoutMembershipsBecomesAStaticMemberOfHisHomeOrganization() throws Exception {
        login("1");
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(AttributeName.ORG_NAME.getId(), "Ledgers");
        attrs.put(AttributeName.ORG_TYPE.getId(), "Department");
        String ledgers = service.create(new Organization(null, attrs));
        attrs = new HashMap<String, Object>();
        attrs.put(UserManagerConstants.AttributeName.USER_LOGIN.getId(), "LEDGERCLERK");
        // The home organization is given as a Long key, and no rule is set for Ledgers.
        attrs.put(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId(), Long.valueOf(ledgers));
        String user = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
        assertEquals(ledgers, service.getUserMembershipRelations(user, null, null, null).get(0).getId1Entity().getEntityId());
        List<OrgUserRelationship> members = service.getOrganizationMembersRelations(ledgers,
                new HashSet<String>(Collections.singleton(UserManagerConstants.AttributeName.USER_LOGIN.getId())), null, null);
        assertEquals(1, members.size());
        assertEquals("LEDGERCLERK", members.get(0).getId2Entity().getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
        // Membership through the home organization is STATIC, unlike the rule-made membership in
        // the previous test.
        assertEquals(OrgUserRelationship.RelationType.STATIC, members.get(0).getRelationType());
        assertEquals(Collections.singletonList(user), service.getOrganizationMemberIds(ledgers));
    }

    @Test
    public void aSubOrganizationsChainLeadsUpToTopAndDisablingItsParentWithTheCascadeSetDisablesIt() throws Exception {
        login("1");
        String vaults = organization("Vaults", Utils.getEntityId("Organization", "Top", true));
        String keys = organization("Vault Keys", vaults);
        // The chain starts at the parent and climbs to Top, without the organization itself.
        assertEquals(Arrays.asList(vaults, Utils.getEntityId("Organization", "Top", true)),
                     Platform.getService(OrganizationManagerInternal.class).getOrganizationChainForOrg(keys));
        // The cascade depends on this system property; cascade() writes it to the store and to the
        // object read here, and the finally sets it back to FALSE even if disable throws.
        SystemProperty property = Platform.getService(SystemConfigurationService.class).getSystemProperty("ORG.DisableDeleteActionEnabled");
        cascade(property, "TRUE");
        try {
            service.disable(vaults, false);
        } finally {
            cascade(property, "FALSE");
        }
        // Only Vaults was disabled, so the child's status shows the cascade.
        assertEquals("Disabled", service.getDetails(keys, null, false).getAttribute(AttributeName.ORG_STATUS.getId()));
    }

    @Test
    public void aModifyByNameThatNamesNoParentKeepsIt() throws Exception {
        login("1");
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(AttributeName.ORG_NAME.getId(), "Bond Ledgers");
        attrs.put(AttributeName.ORG_PARENT_KEY.getId(), Long.valueOf(treasury));
        String ledgers = service.create(new Organization(null, attrs));
        attrs.remove(AttributeName.ORG_PARENT_KEY.getId());
        attrs.put(AttributeName.ORG_TYPE.getId(), "Company");
        // A null key makes the name the lookup; the parent was removed from the map, and the test
        // expects it to stay Treasury.
        service.modify(new Organization(null, attrs));
        assertEquals(Long.valueOf(treasury), service.getDetails(ledgers, null, false).getAttribute(AttributeName.ORG_PARENT_KEY.getId()));
    }

    @Test
    public void aModifyThatClearsTheTypeClearsIt() throws Exception {
        login("1");
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(AttributeName.ORG_NAME.getId(), "Coupons");
        attrs.put(AttributeName.ORG_TYPE.getId(), "Department");
        String coupons = service.create(new Organization(null, attrs));
        // A key mapped to null clears the value, unlike a key left out, which keeps its value as
        // the previous test shows.
        service.modify(new Organization(coupons, Collections.<String, Object>singletonMap(AttributeName.ORG_TYPE.getId(), null)));
        assertEquals(null, service.getDetails(coupons, null, false).getAttribute(AttributeName.ORG_TYPE.getId()));
    }

    @Test
    public void aUserIsAMemberOfHisHomeOrganizationAndOfItsParent() throws Exception {
        login("1");
        String coins = organization("Coins", treasury);
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(UserManagerConstants.AttributeName.USER_LOGIN.getId(), "COINCLERK");
        attrs.put(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId(), Long.valueOf(coins));
        String user = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
        OrganizationManagerInternal internal = Platform.getService(OrganizationManagerInternal.class);
        // Coins is the user's home and Treasury its parent; with the flag false only the home
        // organization counts, with true its parent counts as well, so the last two checks differ.
        assertTrue(internal.isUserMemberof(user, Collections.singletonList(coins), false));
        assertTrue(internal.isUserMemberof(user, Collections.singletonList(coins), true));
        assertTrue(internal.isUserMemberof(user, Collections.singletonList(treasury), true));
        assertFalse(internal.isUserMemberof(user, Collections.singletonList(treasury), false));
    }

    @Test
    public void aBulkDeleteThatIgnoresOrphanedPublicationsKeepsDoingSoForTheOrganizationsLeft() throws Exception {
        login("1");
        String gilts = organization("Gilts", treasury);
        // The publication ties a role to Gilts; the control parameters below name the
        // organizations by name and ask the delete to ignore such publications.
        Platform.getService(EntityPublicationServiceInternal.class).addEntityPublications(
                Collections.singletonList(new EntityPublication("72", PolicyConstants.Resources.ROLE, Long.valueOf(gilts), false)));
        Map<String, Object> controlParams = new HashMap<String, Object>();
        controlParams.put("isOrgName", true);
        controlParams.put("ignoreOrphanedPublishedEntities", true);
        // HashSet order is unspecified, so Top may be handled before or after Gilts; in either
        // order Gilts must succeed, and Top must not appear among the successes.
        OrganizationManagerBulkResult result = service.delete(new HashSet<String>(Arrays.asList("Gilts", "Top")), controlParams);
        assertEquals(Collections.singletonList(gilts), result.getSucceededResults());
        assertEquals("Deleted", service.getDetails(gilts, null, false).getAttribute(AttributeName.ORG_STATUS.getId()));
    }

    /** Sets the property in the store and in the cache that read it. */
    private static void cascade(SystemProperty property, String value) {
        Platform.getService(EntityManager.class).modifyEntity("PTY", property.getId(), Collections.<String, Object>singletonMap("value", value));
        property.setPtyValue(value);
    }

    /**
     * The parent key string is parsed with Long.valueOf, so it must be numeric; the status is
     * given explicitly.
     */
    private static String organization(String name, String parent) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(AttributeName.ORG_NAME.getId(), name);
        attrs.put(AttributeName.ORG_STATUS.getId(), "Active");
        attrs.put(AttributeName.ORG_PARENT_KEY.getId(), Long.valueOf(parent));
        return Platform.getService(EntityManager.class).createEntity("Organization", attrs).getID();
    }

    @Test
    public void createRefusesATakenOrMissingName() throws Exception {
        login("1");
        Map<String, Object> attrs = new HashMap<String, Object>();
        // Filling every required attribute keeps missing attributes out of the first create's
        // failure.
        for (String name : Platform.getService(EntityManager.class).getEntityDefinition("Organization").getRequiredAttributeNames()) {
            attrs.put(name, "Company");
        }
        // Treasury's name differing only in case and surrounding spaces; the create must be
        // refused with the code checked below.
        attrs.put(AttributeName.ORG_NAME.getId(), " treasury ");
        try {
            service.create(new Organization(null, attrs));
            fail();
        } catch (OrganizationCreateException e) {
            assertTrue(e.getMessage().startsWith("IAM-3051020"));
        }
        try {
            // This one has a type and no name at all.
            service.create(new Organization(null, Collections.singletonMap(AttributeName.ORG_TYPE.getId(), "Company")));
            fail();
        } catch (OrganizationCreateException e) {
            assertTrue(e.getMessage().startsWith("IAM-3051018"));
        }
    }

    @Test
    public void unknownOrganizationsAndDeniedCallersAreRefused() throws Exception {
        login("1");
        try {
            service.getDetails("Nowhere", null, true);
            fail();
        } catch (NoSuchOrganizationException e) {
            assertEquals("IAM-3051008", e.getErrorCode());
        }
        try {
            // The bulk disable, given names (true), refuses an unknown one with the same code as
            // getDetails.
            service.disable(Collections.singleton("Nowhere"), true);
            fail();
        } catch (NoSuchOrganizationException e) {
            assertEquals("IAM-3051008", e.getErrorCode());
        }
        // Under the swapped authorization the user key "denied" is expected to be refused, even
        // for an organization that exists.
        login("denied");
        try {
            service.getDetails(treasury, null, false);
            fail();
        } catch (AccessDeniedException e) {
            // refused
        }
    }
}

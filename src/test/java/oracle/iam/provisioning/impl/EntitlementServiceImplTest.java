/*
 * Drives the entitlement service object directly against the operational database. For the whole
 * class, the registry's authorization and entity publication services are replaced by the two
 * nested doubles and put back afterwards. Setup inserts one row each into SVR, OBJ, SDK, SDC and
 * LKV with keys 1 to 5, and the test entitlements reference them, except where an IT resource key
 * of 99 is used, for which no row exists. Each test starts logged in as user 1. After each test
 * every ENT_LIST row is deleted and the context is cleared, so a test sees only the entitlements
 * it adds.
 */
package oracle.iam.provisioning.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants.Actions;
import oracle.iam.platform.authopss.api.PolicyConstants.Resources;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.authopss.vo.EntityPublicationSearchCriteria;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;
import oracle.iam.platform.utils.entityresolver.IExternalEntity;
import oracle.iam.provisioning.entityresolver.EntitlementEntityResolver;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.exception.BulkException;
import oracle.iam.provisioning.exception.DuplicateEntitlementException;
import oracle.iam.provisioning.exception.ITResourceNotFoundException;
import oracle.iam.provisioning.vo.Entitlement;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Adding, finding, changing and deleting entitlements through the entitlement service, on the
 * operational database.
 */
public class EntitlementServiceImplTest {

    /** Allows everything, except to the user "denied". */
    public static class Authorization implements AuthorizationService {
        /**
         * Each check method returns this result: access is granted unless the subject id equals
         * "denied", and a null subject is granted as well.
         */
        private AuthorizationResult result(String subjectId) {
            return new AuthorizationResult(!"denied".equals(subjectId), null);
        }
        public AuthorizationResult hasAccess(String s, Resources r, Actions a) { return result(s); }
        public AuthorizationResult hasAccess(String s, Resources r, String e, Actions a) { return result(s); }
        public AuthorizationResult hasAccess(String s, Resources r, String e, Actions a, Map<String, Object> m) { return result(s); }
        public AuthorizationResult hasAccess(String s, Resources r, String e, OperationContext c) { return result(s); }
        public AuthorizationResult bulkHasAccess(String s, Resources r, List<String> e, Actions a) { return result(s); }
        public AuthorizationResult bulkHasAccess(String s, Resources r, List<String> e, Actions a, Map<String, Object> m) { return result(s); }
        public AuthorizationResult hasAccessRelationship(String s, Resources r1, String e1, Resources r2, String e2, Actions a) { return result(s); }
        public AuthorizationResult bulkHasAccessRelationship(String s, Resources r1, List<String> e1, Resources r2, List<String> e2, Actions a, boolean p) { return result(s); }
        /**
         * Returns an empty list for every subject, the denied one included.
         */
        public List<String> allowedActions(String s, Resources r) { return new ArrayList<String>(); }
    }

    /** Records what is published automatically; the rest is not used here. */
    public static class Publication implements EntityPublicationServiceInternal {
        /**
         * Static and never cleared, so entries from earlier tests remain; the tests check
         * membership, not size.
         */
        static final List<String> PUBLISHED = new ArrayList<String>();
        public void refreshObject(String entityId, Resources entityType) { }
        /**
         * Records one string per call, creator, id list and type joined by colons; user 1 adding
         * entitlement 42 gives 1:[42]:IT_RESOURCE_ENTITLEMENT.
         */
        public void autoPublish(String creator, List<String> entityIds, Resources entityType) {
            PUBLISHED.add(creator + ":" + entityIds + ":" + entityType);
        }
        /**
         * The remaining methods throw, so any service path that reaches one of them fails the test
         * with UnsupportedOperationException.
         */
        public List<EntityPublication> addEntityPublications(List<EntityPublication> p) { throw new UnsupportedOperationException(); }
        public List<EntityPublication> addEntityPublications(List<EntityPublication> p, boolean d) { throw new UnsupportedOperationException(); }
        public boolean removeEntityPublications(List<EntityPublication> p) { throw new UnsupportedOperationException(); }
        public boolean removeEntityPublications(List<EntityPublication> p, boolean d) { throw new UnsupportedOperationException(); }
        public boolean updateEntityPublications(List<EntityPublication> p) { throw new UnsupportedOperationException(); }
        public List<EntityPublication> listEntityPublications(Resources t, String e, Map<String, Object> m) { throw new UnsupportedOperationException(); }
        public List<EntityPublication> listEntityPublications(Resources t, String e, Map<String, Object> m, OperationContext c) { throw new UnsupportedOperationException(); }
        public List<EntityPublication> listEntityPublicationsInScope(Resources t, String s, Map<String, Object> m) { throw new UnsupportedOperationException(); }
        public List<EntityPublication> listEntityPublicationInScope(Resources t, String e, String s, boolean h, Map<String, Object> m) { throw new UnsupportedOperationException(); }
        public List<EntityPublication> search(EntityPublicationSearchCriteria c, Map<String, Object> m) { throw new UnsupportedOperationException(); }
    }

    /**
     * JUnit builds a new test object for each test method, so each test gets its own service
     * object.
     */
    private final EntitlementServiceImpl service = new EntitlementServiceImpl();

    /**
     * Maps each replaced service name to its earlier registry value, null when there was none, for
     * restoreRegistry to use.
     */
    private static final Map<String, String> REGISTERED = new HashMap<String, String>();

    /** Puts a test double in the registry in place of the service, until the class is done. */
    private static void replace(Class<?> service, Class<?> implementation) {
        REGISTERED.put(service.getName(), Platform.getServiceRegistry().getProperty(service.getName()));
        Platform.getServiceRegistry().setProperty(service.getName(), implementation.getName());
    }

    @AfterClass
    public static void restoreRegistry() {
        for (Map.Entry<String, String> entry : REGISTERED.entrySet()) {
            // A service with no earlier entry is removed rather than set to null.
            if (entry.getValue() == null) {
                Platform.getServiceRegistry().remove(entry.getKey());
            } else {
                Platform.getServiceRegistry().setProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    @BeforeClass
    public static void setUpDatabase() throws Exception {
        replace(AuthorizationService.class, Authorization.class);
        replace(EntityPublicationServiceInternal.class, Publication.class);
        // Only the key columns are filled; no SVR row has key 99, which makes the IT resource
        // lookup in referencesMustExist fail.
        ProvisioningTables.execute("INSERT INTO SVR (SVR_KEY) VALUES (1)", "INSERT INTO OBJ (OBJ_KEY) VALUES (2)",
                "INSERT INTO SDK (SDK_KEY) VALUES (3)", "INSERT INTO SDC (SDC_KEY) VALUES (4)", "INSERT INTO LKV (LKV_KEY) VALUES (5)");
    }

    @Before
    public void logIn() {
        login("1");
    }

    @After
    public void cleanUp() throws Exception {
        // Deletes every ENT_LIST row, not only the ones these tests added, so later tests can
        // reuse codes such as 1~clerk without hitting the duplicate rule.
        ProvisioningTables.execute("DELETE FROM ENT_LIST");
        ContextManager.clearContext();
    }

    /**
     * Clears any existing context before pushing a new one, so a mid-test switch, as in
     * changesNeedPermission, leaves only the new user's details.
     */
    private static void login(String userKey) {
        Map<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), userKey);
        ContextManager.clearContext();
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
    }

    /**
     * Each entitlement built here has the value " Payroll Clerk " with its spaces and the object,
     * form, field and lookup keys of the setup rows; only the code and the IT resource vary.
     */
    private static Entitlement entitlement(String code, long itResourceKey) {
        Entitlement entitlement = new Entitlement();
        entitlement.setEntitlementCode(code);
        entitlement.setEntitlementValue(" Payroll Clerk ");
        entitlement.setItResourceKey(itResourceKey);
        entitlement.setObjectKey(2);
        entitlement.setFormKey(3);
        entitlement.setFormFieldKey(4);
        entitlement.setLookupValueKey(5);
        return entitlement;
    }

    @Test
    public void addFindChangeAndDelete() throws Exception {
        long key = service.addEntitlement(entitlement("1~clerk", 1)).getEntitlementKey();
        Entitlement found = service.findEntitlement(key);
        assertEquals("1~clerk", found.getEntitlementCode());
        // The value was stored with surrounding spaces, and the display name comes back trimmed.
        assertEquals("Payroll Clerk", found.getDisplayName());
        assertTrue(found.isValid());
        // The creator is the logged-in user 1, and the list holds only the new key.
        assertTrue(Publication.PUBLISHED.contains("1:[" + key + "]:IT_RESOURCE_ENTITLEMENT"));

        found.setDisplayName("Clerk");
        service.updateEntitlement(found);
        assertEquals("Clerk", service.findEntitlement(key).getDisplayName());

        // Delete returns true only the first time; afterwards the entitlement is still found but
        // marked invalid, and a second delete returns false.
        assertTrue(service.deleteEntitlement(key));
        assertFalse(service.findEntitlement(key).isValid());
        assertFalse(service.deleteEntitlement(key));
    }

    @Test
    public void aCodeIsTakenOncePerITResourceAndField() throws Exception {
        service.addEntitlement(entitlement("1~clerk", 1));
        try {
            // Identical to the first in every field, so the second add hits the duplicate rule.
            service.addEntitlement(entitlement("1~clerk", 1));
            fail();
        } catch (DuplicateEntitlementException e) {
            assertEquals("IAM-4062071", e.getErrorCode());
        }
    }

    @Test
    public void referencesMustExist() throws Exception {
        try {
            service.addEntitlement(entitlement("1~clerk", 99));
            fail();
        } catch (ITResourceNotFoundException e) {
            assertEquals("IAM-4062072", e.getErrorCode());
        }
    }

    @Test
    public void bulkAddReportsEachFailure() throws Exception {
        try {
            // Only the middle entitlement references IT resource 99; the exception holds exactly
            // one error, so the other two are not reported as failures.
            service.addEntitlements(Arrays.asList(entitlement("1~a", 1), entitlement("1~b", 99), entitlement("1~c", 1)));
            fail();
        } catch (BulkException e) {
            assertEquals(1, e.getErrors().size());
            assertEquals("IAM-4062072", e.getErrors().get(0).getErrorCode());
        }
    }

    @Test
    public void changesNeedPermission() throws Exception {
        long key = service.addEntitlement(entitlement("1~clerk", 1)).getEntitlementKey();
        // Switches to the subject that the authorization double refuses.
        login("denied");
        try {
            service.deleteEntitlement(key);
            fail();
        } catch (AccessDeniedException e) {
            assertEquals("IAM-4067010", e.getErrorCode());
        }
        // Null criteria and a null configuration are accepted, and for the refused user the result
        // is an empty list rather than an exception.
        assertTrue(service.findEntitlements(null, null).isEmpty());
    }

    @Test
    public void resolverReportsDeletedEntitlements() throws Exception {
        long key = service.addEntitlement(entitlement("1~clerk", 1)).getEntitlementKey();
        EntitlementEntityResolver resolver = new EntitlementEntityResolver();
        // The resolver looks the entitlement up by its key as a string; the status reads ACTIVE
        // while the entitlement is valid and DELETED once deleteEntitlement has marked it invalid.
        IExternalEntity entity = resolver.getExternalEntity(String.valueOf(key));
        assertEquals("ACTIVE", entity.getStatus());
        assertEquals("Payroll Clerk", entity.resolve(IExternalEntity.Attribute.ENTITLEMENT_NAME));
        service.deleteEntitlement(key);
        assertEquals("DELETED", resolver.getExternalEntity(String.valueOf(key)).getStatus());
    }

    @Test
    public void searchCombinesConditions() throws Exception {
        long clerk = service.addEntitlement(entitlement("1~clerk", 1)).getEntitlementKey();
        long admin = service.addEntitlement(entitlement("1~admin", 1)).getEntitlementKey();
        service.addEntitlement(entitlement("1~auditor", 1));
        // With EQUAL, "*" matches every code and "1~a*" matches 1~admin and 1~auditor, which gives
        // 3 and 2 results.
        assertEquals(3, service.findEntitlements(new SearchCriteria("entitlementCode", "*", Operator.EQUAL), null).size());
        assertEquals(2, service.findEntitlements(new SearchCriteria("entitlementCode", "1~a*", Operator.EQUAL), null).size());
        // Two conditions joined by OR, the clerk's code or the admin's key; the results are
        // expected clerk first and admin second, the order in which they were added.
        SearchCriteria either = new SearchCriteria(new SearchCriteria("entitlementCode", "1~clerk", Operator.EQUAL),
                new SearchCriteria("entitlementKey", Long.valueOf(admin), Operator.EQUAL), Operator.OR);
        List<Entitlement> found = service.findEntitlements(either, null);
        assertEquals(Arrays.asList(clerk, admin), Arrays.asList(found.get(0).getEntitlementKey(), found.get(1).getEntitlementKey()));
        // IN takes a list of keys; with only the admin's key, one entitlement comes back.
        assertEquals(1, service.findEntitlements(new SearchCriteria("entitlementKey", Arrays.asList(Long.valueOf(admin)),
                Operator.IN), null).size());
    }
}

/*
 * Drives the application instance service against rows written straight into the provisioning
 * tables. Each test uses its own block of keys so that their rows do not collide. Before the class
 * runs, the authorization service property is pointed at the Authorization class nested in
 * EntitlementServiceImplTest, and it is restored afterwards. Tests that change data push a context
 * whose user key is 1 and clear it in finally. The tests cover parent lookup through the object
 * dependency table, the duplicate name and duplicate object/IT resource checks, soft deletion,
 * update by name, creation in overlapping transactions, and the artifacts a disconnected instance
 * gets.
 */
package oracle.iam.provisioning.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.DuplicateApplicationInstanceException;
import oracle.iam.provisioning.exception.DuplicateApplicationInstanceNameException;
import oracle.iam.provisioning.exception.ObjectNotFoundException;
import oracle.iam.provisioning.util.EntitlementUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.FormField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Application instances: the instances of the resource object that another object depends on,
 * the instances, connected or disconnected, that may not be added beside the ones there are, and deleting one.
 */
public class ApplicationInstanceServiceImplTest {

    /**
     * Read when the class loads, before allowAll replaces the property, so restore can put back
     * whatever value was configured.
     */
    private static final String AUTHORIZATION = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    /**
     * An instance field, so JUnit looks the service up again for each test method as it builds a
     * fresh test object.
     */
    private final ApplicationInstanceService service = Platform.getService(ApplicationInstanceService.class);

    @BeforeClass
    public static void allowAll() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
    }

    @AfterClass
    public static void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), AUTHORIZATION);
    }

    @Test
    public void parentInstancesAreThoseOfTheObjectThatTheObjectDependsOn() throws Exception {
        // OBD makes object 1491 the child of 1490, and the only instance, 1492, sits on object
        // 1490. The APP_INSTANCE prefix is completed by the parenthesised value list.
        ProvisioningTables.execute("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1490, 'Dir1490'), (1491, 'Mail1491')",
                "INSERT INTO OBD (OBD_PARENT_OBJ_KEY, OBD_CHILD_OBJ_KEY) VALUES (1490, 1491)",
                ProvisioningTables.APP_INSTANCE + "(1492, 'dir1492', 'Directory', NULL, 1490, 0, 0, '0', NULL)");
        // The child name Mail1491 leads to its parent object 1490 and so to instance dir1492.
        // Dir1490 has no parent row in OBD, which gives an empty list rather than an error. A name
        // with no OBJ row at all throws ObjectNotFoundException.
        assertEquals("dir1492", service.findParentApplicationInstance("Mail1491", null, null).get(0).getApplicationInstanceName());
        assertTrue(service.findParentApplicationInstance("Dir1490", null, null).isEmpty());
        try {
            service.findParentApplicationInstance("Nothing1493", null, null);
            fail();
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void anInstanceMayNotTakeAnotherOnesNameNorJoinTheSameObjectAndITResource() throws Exception {
        // Instance 1494 uses object 1495 and IT resource 1496. The third add below reuses that
        // same pair under a new name.
        ProvisioningTables.execute(ProvisioningTables.APP_INSTANCE + "(1494, 'files1494', 'Files', NULL, 1495, 1496, 0, '0', NULL)");
        try {
            // The name is the same but the object and IT resource keys differ, so only the name
            // check can reject this add.
            service.addApplicationInstance(new ApplicationInstance("files1494", "Files", null, 1497, 1498, null, null));
            fail();
        } catch (DuplicateApplicationInstanceNameException expected) {
        }
        // The name check also applies to the Disconnected type, whose object and IT resource keys
        // are both zero here.
        ApplicationInstance disconnected = new ApplicationInstance("files1494", "Files", null, 0, 0, null, null);
        disconnected.setType(ApplicationInstance.TYPE.Disconnected);
        try {
            service.addApplicationInstance(disconnected);
            fail();
        } catch (DuplicateApplicationInstanceNameException expected) {
        }
        try {
            // A fresh name on an object and IT resource pair already in use raises the other
            // exception, DuplicateApplicationInstanceException.
            service.addApplicationInstance(new ApplicationInstance("files1499", "Files", null, 1495, 1496, null, null));
            fail();
        } catch (DuplicateApplicationInstanceException expected) {
        }
    }

    @Test
    public void aDeletedInstanceAndItsEntitlementsAreMarkedDeletedAndItIsNotFoundAgain() throws Exception {
        // Entitlement 1578 sits on IT resource 1577 and object 1576, the same pair as instance
        // 1575, and starts valid with ENT_VALID '1'.
        ProvisioningTables.execute(ProvisioningTables.APP_INSTANCE + "(1575, 'docs1575', 'Docs', NULL, 1576, 1577, 0, '0', NULL)",
                "INSERT INTO ENT_LIST (ENT_LIST_KEY, ENT_CODE, SVR_KEY, OBJ_KEY, ENT_VALID) VALUES (1578, '1577~all', 1577, 1576, '1')");
        ContextManager.pushContext();
        // The context carries user key 1 for the service calls made inside the try. The same setup
        // is repeated by the later tests that change data.
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            service.deleteApplicationInstance(1575);
            // Deletion is soft: the instance stays findable by key with its soft-delete flag set,
            // and the entitlement on its pair becomes invalid.
            assertTrue(service.findApplicationInstanceByKey(1575).isSoftDelete());
            assertFalse(EntitlementUtil.getEntitlement(1578).isValid());
            // A second delete of the now soft-deleted key must throw
            // ApplicationInstanceNotFoundException. If it returns instead, fail() throws an
            // AssertionError that the catch does not take.
            service.deleteApplicationInstance(1575);
            fail();
        } catch (ApplicationInstanceNotFoundException expected) {
        } finally {
            ContextManager.clearContext();
        }
    }

    /** An instance given by its name alone, without its key, is updated and given back. */
    @Test
    public void anInstanceGivenByNameIsUpdated() throws Exception {
        ProvisioningTables.execute("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1586, 'Wiki1586')",
                "INSERT INTO SVR (SVR_KEY, SVR_NAME) VALUES (1587, 'wiki1587')",
                ProvisioningTables.APP_INSTANCE + "(1585, 'wiki1585', 'Wiki', NULL, 1586, 1587, 0, '0', NULL)",
                "INSERT INTO CATALOG (CATALOG_ID, ENTITY_TYPE, ENTITY_KEY, ENTITY_NAME, CERTIFIABLE) VALUES (1588, 'ApplicationInstance',"
                + " '1585', 'wiki1585', '1')");
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            // The instance passed in carries no key, so the service must resolve wiki1585 to 1585
            // itself. The result is checked as the key followed by the new display name, giving
            // '1585 Team Wiki'.
            ApplicationInstance updated = service.updateApplicationInstance(new ApplicationInstance("wiki1585", "Team Wiki", null,
                    1586, 1587, null, null));
            assertEquals("1585 Team Wiki", updated.getApplicationInstanceKey() + " " + updated.getDisplayName());
        } finally {
            ContextManager.clearContext();
        }
    }

    /** Two instances created at once, the first one's transaction still open, each get a key of their own. */
    @Test
    public void instancesCreatedAtOnceGetKeysOfTheirOwn() throws Exception {
        ProvisioningTables.execute("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1596, 'Fax1596')",
                "INSERT INTO SVR (SVR_KEY, SVR_NAME) VALUES (1597, 'fax1597'), (1598, 'fax1598')");
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            final long[] keys = new long[2];
            // The outer transaction adds fax1597 and, while that is still uncommitted, runs a
            // REQUIRES_NEW transaction that adds fax1598. Both use object 1596 but different IT
            // resources, 1597 and 1598, so neither add trips the duplicate pair check.
            Platform.getOIMTransactionManager().executeTransaction(new OIMTransactionCallback<Object>() {
                public Object process(TransactionStatus status) throws Throwable {
                    keys[0] = service.addApplicationInstance(new ApplicationInstance("fax1597", "Fax", null, 1596, 1597, null,
                            null)).getApplicationInstanceKey();
                    // The propagation is set on the manager returned by this second lookup, after
                    // the outer transaction has already begun.
                    OIMTransactionManager other = Platform.getOIMTransactionManager();
                    other.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
                    return other.executeTransaction(new OIMTransactionCallback<Object>() {
                        public Object process(TransactionStatus status) throws Throwable {
                            keys[1] = service.addApplicationInstance(new ApplicationInstance("fax1598", "Fax", null, 1596, 1598,
                                    null, null)).getApplicationInstanceKey();
                            return null;
                        }
                    });
                }
            });
            // Equal keys would mean the inner transaction was handed the same key the outer one
            // had taken but not yet committed.
            assertFalse(keys[0] == keys[1]);
        } finally {
            ContextManager.clearContext();
        }
    }

    /**
     * A disconnected instance gets its own resource, process, form and IT resource; the form's fields (login, password, IT
     * resource) take an account's data, and its password.
     */
    @Test
    public void aDisconnectedInstanceGetsItsOwnResourceProcessFormAndITResource() throws Exception {
        // Object and IT resource keys of 0 with the Disconnected type leave the service to create
        // both. The final query checks that it did.
        ApplicationInstance desk = new ApplicationInstance("Badge Desk 6370", "Badge Desk", null, 0, 0, null, null);
        desk.setType(ApplicationInstance.TYPE.Disconnected);
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            // The added instance is read back by key, and the test then uses that copy's form,
            // object key and IT resource key.
            desk = service.findApplicationInstanceByKey(service.addApplicationInstance(desk).getApplicationInstanceKey());
            List<String> fields = new ArrayList<String>();
            for (FormField field : desk.getAccountForm().getFormFields()) {
                fields.add(field.getName());
            }
            // The asserted order is login, password, IT resource field. The final query also
            // expects UD_BADGEDES as the form's SDK name.
            assertEquals(Arrays.asList("UD_BADGEDES_LOGIN", "UD_BADGEDES_PASSWORD", "UD_BADGEDES_SERVER"), fields);
            Map<String, Object> user = new HashMap<String, Object>();
            user.put("User Login", "jdoe6371");
            user.put("Last Name", "Doe");
            user.put("Status", "Active");
            ProvisioningService provisioning = Platform.getService(ProvisioningService.class);
            // A new active user is created and provisioned with only the login field set. The form
            // key passed is the one read back from the instance's account form, as text.
            long account = provisioning.provision(Platform.getService(EntityManager.class).createEntity("User", user).getID(), new Account(desk, new AccountData(String.valueOf(desk.getAccountForm()
                    .getFormKey()), null, Collections.<String, Object>singletonMap("UD_BADGEDES_LOGIN", "jdoe"))));
            // The password is set after provisioning. The account data read back must then hold
            // both the login and the plain password value under the password field.
            provisioning.changeAccountPassword(account, "S3cret!pass".toCharArray());
            Map<String, Object> data = provisioning.getAccountDetails(account).getAccountData().getData();
            assertEquals("jdoe S3cret!pass", data.get("UD_BADGEDES_LOGIN") + " " + data.get("UD_BADGEDES_PASSWORD"));
        } finally {
            ContextManager.clearContext();
        }
        // A separate non-XA connection checks the created rows directly. OBJ joined through PKG,
        // TOS and SDK ties the object to its form, and SVR is cross-joined and filtered by the
        // instance's IT resource key.
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery("SELECT OBJ_TYPE, SDK_NAME, SVR_NAME FROM OBJ JOIN PKG ON PKG.OBJ_KEY = "
                    + "OBJ.OBJ_KEY JOIN TOS ON TOS.PKG_KEY = PKG.PKG_KEY JOIN SDK ON SDK.SDK_KEY = TOS.SDK_KEY, SVR WHERE OBJ.OBJ_KEY = "
                    + desk.getObjectKey() + " AND SVR_KEY = " + desk.getItResourceKey());
            assertTrue(rs.next());
            assertEquals("Disconnected UD_BADGEDES Badge Desk 6370", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
        } finally {
            // Runs whatever the assertions did and removes the catalog row recorded for the new
            // instance's key.
            con.createStatement().execute("DELETE FROM CATALOG WHERE ENTITY_TYPE = 'ApplicationInstance' AND ENTITY_KEY = '"
                    + desk.getApplicationInstanceKey() + "'");
            con.close();
        }
    }
}

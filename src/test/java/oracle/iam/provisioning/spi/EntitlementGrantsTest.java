/*
 * Onboards one disconnected application, Shifts7, once for the whole class, then checks
 * entitlement grants on accounts of fresh users. onboard boots the platform and swaps the
 * authorization service class. It then creates the application with an account form and a child
 * form whose Group field is an entitlement drawn from a lookup, and keeps the instance plus one
 * row of form keys and names found by SQL. Each test logs in through @Before and clears the
 * context in @After. Tests build their data with the helpers user, account and entitlement, which
 * read the static fields filled by onboard.
 */
package oracle.iam.provisioning.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import Thor.API.Operations.tcLookupOperationsIntf;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.util.Constants;
import oracle.iam.application.vo.Action;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Attribute;
import oracle.iam.application.vo.Condition;
import oracle.iam.application.vo.DataType;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.ProvisioningConfig;
import oracle.iam.application.vo.ReconConfig;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.application.vo.SituationResponse;
import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.EntitlementService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.EntitlementAlreadyProvisionedException;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.TaskSupport;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Entitlement grants of an account of a disconnected application with a child form of entitlements: granted, listed and
 * revoked through the provisioning service, and revoked by the post-processing of deleted entitlements.
 */
public class EntitlementGrantsTest {

    /**
     * Holds the authorization class name configured before onboard replaced it, so restore can put
     * it back.
     */
    private static String authorization;
    private static ApplicationInstance instance;
    /**
     * Holds one row of onboard's query. PARENT and PARENT_NAME are the key and name of the account
     * form, CHILD and CHILD_NAME those of the child form, and SDC_KEY is a field key of the child
     * form, whose only attribute is Group.
     */
    private static Map<String, Object> forms;

    @BeforeClass
    public static void onboard() throws Exception {
        Launcher.boot();
        authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
        // onboard runs before any @Before method, so it logs in itself and clears the context in
        // finally.
        login();
        try {
            Form groups = new Form();
            groups.setName("Shifts7Grp");
            SchemaAttribute group = new SchemaAttribute("Group", "Group", DataType.String, false, false, null);
            group.setEntitlement(true);
            // Entitlement values are drawn from this lookup. The entitlement helper adds each
            // value to it before storing an entitlement.
            group.setListOfValues("Lookup.Shifts7.Groups");
            groups.setSchemaAttribute(new ArrayList<SchemaAttribute>(Collections.singletonList(group)));
            Form form = new Form();
            form.setName("Shifts7");
            form.setSchemaAttribute(new ArrayList<SchemaAttribute>(Collections.singletonList(
                    new SchemaAttribute("__NAME__", "Login", DataType.String, true, true, null))));
            form.setForm(Collections.singletonList(groups));
            SituationResponse response = new SituationResponse();
            // The first constants of Condition and Action are taken, so the single situation
            // response depends on the enums' order.
            response.setSituation(Condition.values()[0]);
            response.setResponse(Action.values()[0]);
            ReconConfig recon = new ReconConfig();
            recon.setSituationResponse(Collections.singletonList(response));
            ObjectClass account = new ObjectClass();
            account.setName("User");
            account.setForm(form);
            account.setReconConfig(recon);
            account.setProvisioningConfig(new ProvisioningConfig());
            Application app = new Application();
            app.setApplicationName("Shifts7");
            app.setStatus(Constants.Status.ACTIVE);
            app.setDisconnected(true);
            app.setCatalogAttribute(new ArrayList<Attribute>());
            app.setObjectClass(Collections.singletonList(account));
            Platform.getService(ApplicationManager.class).create(app);
            // The instance is looked up by the application's name, so creating the application
            // must also create an instance of that name.
            instance = Platform.getService(ApplicationInstanceService.class).findApplicationInstanceByName("Shifts7");
            // The joins go from the object's package through TOS to its account form, through SDH
            // to the child form, and through SDC to the child form's fields. row keeps only the
            // first row of the result.
            forms = row("SELECT P.SDK_KEY PARENT, P.SDK_NAME PARENT_NAME, C.SDK_KEY CHILD, C.SDK_NAME CHILD_NAME, SDC_KEY FROM PKG "
                    + "JOIN TOS ON TOS.PKG_KEY = PKG.PKG_KEY JOIN SDK P ON P.SDK_KEY = TOS.SDK_KEY JOIN SDH ON SDH_PARENT_KEY = P.SDK_KEY "
                    + "JOIN SDK C ON C.SDK_KEY = SDH_CHILD_KEY JOIN SDC ON SDC.SDK_KEY = C.SDK_KEY WHERE PKG.OBJ_KEY = ?",
                    instance.getObjectKey());
        } finally {
            ContextManager.clearContext();
        }
    }

    @AfterClass
    public static void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    @Before
    public void logIn() {
        login();
    }

    private static void login() {
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
    }

    @After
    public void logOut() {
        ContextManager.clearContext();
    }

    @Test
    public void aGrantIsListedOnceAndRevokedWithItsChildRow() throws Exception {
        ProvisioningService service = Platform.getService(ProvisioningService.class);
        String user = user("ann7");
        long account = account(user);
        Entitlement clerks = entitlement("clerks");
        service.grantEntitlement(account, clerks);
        try {
            // A second grant of the same entitlement to the same account must throw
            // EntitlementAlreadyProvisionedException. Otherwise fail() ends the test.
            service.grantEntitlement(account, clerks);
            fail("granted twice");
        } catch (EntitlementAlreadyProvisionedException expected) {
        }
        List<EntitlementInstance> grants = service.getEntitlementsForUser(user);
        assertEquals(1, grants.size());
        // The grant's child table key selects its row in the child form table. That row's Group
        // column, named CHILD_NAME plus _GROUP, must hold the encoded entitlement code.
        assertEquals(clerks.getEntitlementCode(), row("SELECT * FROM " + forms.get("CHILD_NAME") + " WHERE "
                + forms.get("CHILD_NAME") + "_KEY = ?", grants.get(0).getChildTablePrimaryKey()).get(forms.get("CHILD_NAME") + "_GROUP"));
        // Revoking must remove both the listed grant and its child form row. The count query
        // always returns one row, so row gives N = 0 once the row is gone.
        service.revokeEntitlement(grants.get(0));
        assertTrue(service.getEntitlementsForUser(user).isEmpty());
        assertEquals(0L, ((Number) row("SELECT COUNT(*) N FROM " + forms.get("CHILD_NAME") + " WHERE " + forms.get("CHILD_NAME")
                + "_KEY = ?", grants.get(0).getChildTablePrimaryKey()).get("N")).longValue());
    }

    /** A user's grants listed with criteria are those that the criteria name. */
    @Test
    public void aUsersGrantsListedWithCriteriaAreThoseItNames() throws Exception {
        ProvisioningService service = Platform.getService(ProvisioningService.class);
        String user = user("cay7");
        long account = account(user);
        Entitlement typists = entitlement("typists");
        // Two grants exist, so the criteria on entitlementCode must narrow the list to typists
        // alone.
        service.grantEntitlement(account, typists);
        service.grantEntitlement(account, entitlement("drivers"));
        List<EntitlementInstance> grants = service.getEntitlementsForUser(user, new SearchCriteria("entitlementCode",
                typists.getEntitlementCode(), SearchCriteria.Operator.EQUAL), null);
        assertEquals(1, grants.size());
        assertEquals(typists.getEntitlementKey(), grants.get(0).getEntitlement().getEntitlementKey());
    }

    /** The Revoke mode of the task revokes the grants of a deleted entitlement, which is then purged. */
    @Test
    public void theGrantsOfADeletedEntitlementAreRevokedByThePostDeleteProcessing() throws Exception {
        String user = user("bob7");
        Entitlement approvers = entitlement("approvers");
        Platform.getService(ProvisioningService.class).grantEntitlement(account(user), approvers);
        Platform.getService(EntitlementService.class).deleteEntitlement(approvers.getEntitlementKey());
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The task's class is found by the scheduled task's name and instantiated directly.
        // execute therefore runs in this thread, with Mode set to Revoke as its only parameter.
        params.put("Mode", "Revoke");
        ((TaskSupport) Class.forName(Platform.getService(SchedulerService.class).lookupScheduledTask(
                "Entitlement Post Delete Processing").getClassName()).newInstance()).execute(params);
        assertTrue(Platform.getService(ProvisioningService.class).getEntitlementsForUser(user).isEmpty());
        // After the task the user has no grants, and no ENT_LIST row is left for the entitlement's
        // key.
        assertEquals(0L, ((Number) row("SELECT COUNT(*) N FROM ENT_LIST WHERE ENT_LIST_KEY = ?",
                approvers.getEntitlementKey()).get("N")).longValue());
    }

    /**
     * Creates an active user whose login and last name are both the given text, and returns the
     * entity ID that provisioning and listing take.
     */
    private static String user(String login) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("Last Name", login);
        attrs.put("Status", "Active");
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    /**
     * Provisions an account on the onboarded instance. The form key is the account form's key as
     * text, and only the login field, the account form name plus _LOGIN, is set, to the user's ID
     * rather than the login.
     */
    private static long account(String user) throws Exception {
        return Platform.getService(ProvisioningService.class).provision(user, new Account(instance, new AccountData(
                String.valueOf(forms.get("PARENT")), null, Collections.<String, Object>singletonMap(forms.get("PARENT_NAME")
                + "_LOGIN", user))));
    }

    /** A stored entitlement of the lookup value of the code, on the child form's field. */
    private static Entitlement entitlement(String code) throws Exception {
        // The code is the instance's IT resource key, a tilde and the plain value. For an IT
        // resource key of 5 and the code clerks, this gives '5~clerks'.
        String encoded = instance.getItResourceKey() + "~" + code;
        Platform.getService(tcLookupOperationsIntf.class).addLookupValue("Lookup.Shifts7.Groups", encoded, code, "", "");
        Entitlement entitlement = new Entitlement();
        entitlement.setEntitlementCode(encoded);
        entitlement.setEntitlementValue(code);
        entitlement.setItResourceKey(instance.getItResourceKey());
        entitlement.setObjectKey(instance.getObjectKey());
        entitlement.setFormKey(((Number) forms.get("CHILD")).longValue());
        entitlement.setFormFieldKey(((Number) forms.get("SDC_KEY")).longValue());
        // The lookup value added just above is found by its encoded text. The entitlement is then
        // tied to the child form, its field and this lookup value.
        entitlement.setLookupValueKey(((Number) row("SELECT LKV_KEY FROM LKV WHERE LKV_ENCODED = ?", encoded).get("LKV_KEY")).longValue());
        return Platform.getService(EntitlementService.class).addEntitlement(entitlement);
    }

    /**
     * Runs one parameterised query on a non-XA connection that the try closes, binding values to
     * placeholders from index 1. It returns the first row keyed by column label, so aliases in the
     * callers' SQL, such as N or PARENT, become the keys.
     */
    private static Map<String, Object> row(String sql, Object... values) throws Exception {
        try (Connection con = Platform.getNonXADataSource().getConnection(); PreparedStatement query = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                query.setObject(i + 1, values[i]);
            }
            ResultSet rs = query.executeQuery();
            // Only the first row is read. When there are no rows, reading a column throws
            // SQLException instead of returning an empty map.
            rs.next();
            Map<String, Object> row = new HashMap<String, Object>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
            }
            return row;
        }
    }
}

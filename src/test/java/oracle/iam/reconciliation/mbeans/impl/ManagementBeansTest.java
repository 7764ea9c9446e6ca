/*
 * Boots the platform once, gives user key 8802 a System Administrator role membership and puts
 * that key in the thread's context. It then drives registered management beans only by object name
 * through the JVM's platform MBean server. One test imports a role reconciliation profile, creates
 * an event for it and reads the event's diagnosis before and after a bulk close, then validates
 * the profile. The other asks for a generated password and reads the virtual directory URL as
 * tabular data after seeding server rows.
 */
package oracle.iam.reconciliation.mbeans.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.HashMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.TabularData;

import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.AdminRole;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.reconciliation.api.EventAttributes;
import oracle.iam.reconciliation.api.EventMgmtService;
import oracle.iam.reconciliation.api.ReconConfigService;
import oracle.iam.reconciliation.api.ReconOperationsService;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The management beans that the platform registers in its MBean server at boot, each called through
 * that server as a JMX client calls it.
 */
public class ManagementBeansTest {

    /**
     * Every invoke and attribute read goes through this one JVM-wide server, so the boot must have
     * registered the beans there.
     */
    private static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();

    /**
     * Runs once for the class, because both tests need the booted platform and the administrator
     * context.
     */
    @BeforeClass
    public static void boot() {
        Launcher.boot();
        String admin = PolicyConstants.AdminRole.SYSTEM_ADMINISTRATOR.getAdminRoleName();
        // The admin role's name fills all four text fields of the role value. The membership goes
        // to user key 8802, the same key placed in the context below.
        Platform.getService(AdminRoleService.class).addAdminRoleMembership(
            new AdminRoleMembership(new AdminRole(admin, admin, admin, admin, false, false), "8802", null, false));
        // A context is pushed first, then given a details map whose only entry is the user key
        // '8802'.
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "8802"));
    }

    /**
     * Wraps one argument and its type name in one-element arrays for MBeanServer.invoke, and
     * passes null arrays when both are null, as the no-argument generatePassword call does. For
     * example, call(name, "validate", "BeanRoles", "java.lang.String") invokes validate with
     * params {"BeanRoles"} and signature {"java.lang.String"}.
     */
    private static Object call(String name, String operation, Object param, String type) throws Exception {
        return SERVER.invoke(new ObjectName(name), operation, param == null ? null : new Object[] { param },
                             type == null ? null : new String[] { type });
    }

    @Test
    public void reconciliationBeansDiagnoseAnEventAndValidateItsProfile() throws Exception {
        // The profile maps the single key attribute Name to staging column RA_NAME of
        // RA_BEANROLES, matches on UGP_NAME, and sets the multipleMatch action to none.
        Platform.getService(ReconConfigService.class).importProfile(
            "<profile xmlns='http://www.oracle.com/oracle/iam/reconciliation/config' name='BeanRoles' resourceType='Role'"
            + " changeType='REGULAR'><form name='BeanRoles' stagingTableName='RA_BEANROLES' oimTableName='UGP'>"
            + "<matchingRule>UGP.UGP_NAME = RA_BEANROLES.RA_NAME</matchingRule>"
            + "<targetAttribute name='Name' type='String' keyField='true' required='true'>"
            + "<stagingField name='RA_NAME' type='String' length='100'/></targetAttribute></form>"
            + "<actionRules><actionRule condition='multipleMatch' action='none'/></actionRules></profile>");
        // The event carries Name=Stewards, which the diagnosis must then show under the staging
        // field RA_NAME.
        long event = Platform.getService(ReconOperationsService.class).createReconciliationEvent("BeanRoles",
            Collections.<String, Object>singletonMap("Name", "Stewards"), new EventAttributes(false, null, null, null));
        // The signature names java.lang.Long, so the event key is boxed with Long.valueOf to match
        // it.
        String diagnosis = (String) call("oracle.iam:type=Reconciliation,name=EventDiagnostic", "diagnose",
                                         Long.valueOf(event), Long.class.getName());
        assertTrue(diagnosis, diagnosis.contains("Profile Name : BeanRoles") && diagnosis.contains("RA_NAME : Stewards"));
        // an event that the code changes by SQL is diagnosed as it now stands
        Platform.getService(EventMgmtService.class).performBulkAction("CloseEvent", new HashMap(),
                                                                      Collections.singletonList(Long.valueOf(event)), "Closed");
        // The same event is diagnosed again after the CloseEvent bulk action, with the same
        // argument and signature as the first call.
        diagnosis = (String) call("oracle.iam:type=Reconciliation,name=EventDiagnostic", "diagnose", Long.valueOf(event),
                                  Long.class.getName());
        assertTrue(diagnosis, diagnosis.contains("Event Status : Event Closed"));
        // The validator takes the profile name as its only String argument. Its text must begin
        // with the valid verdict for the profile imported above.
        String validation = (String) call("oracle.iam:type=Reconciliation,name=ProfileValidator", "validate", "BeanRoles",
                                          String.class.getName());
        assertTrue(validation, validation.startsWith("Profile :: BeanRoles is Valid"));
    }

    @Test
    public void platformBeansGenerateAPasswordAndDescribeTheVirtualDirectory() throws Exception {
        // The generator takes no arguments, so call passes null params and signature. The result
        // is cast to char[] and only its length is checked.
        char[] password = (char[]) call("oracle.iam:name=APPIDPasswordGenerator,type=IAMAppRuntimeMBean,Application=oim",
                                        "generatePassword", null, null);
        assertTrue(password.length > 0);
        // The rows chain by key: field definition 3171 belongs to server type 3170, server 3172 is
        // of that type, and value 3173 sets the Server URL field of server 3172.
        ProvisioningTables.execute("INSERT INTO SVD (SVD_KEY, SVD_SVR_TYPE) VALUES (3170, 'LDAP')",
            "INSERT INTO SPD (SPD_KEY, SVD_KEY, SPD_FIELD_NAME, SPD_FIELD_ENCRYPTED) VALUES (3171, 3170, 'Server URL', '0')",
            "INSERT INTO SVR (SVR_KEY, SVR_NAME, SVD_KEY) VALUES (3172, 'Directory Server', 3170)",
            "INSERT INTO SVP (SVP_KEY, SVR_KEY, SPD_KEY, SVP_FIELD_VALUE) VALUES (3173, 3172, 3171, 'ldap://ovd.example:6501')");
        // OVDInfo is read as an attribute, not invoked, and comes back as open-type TabularData.
        TabularData ovd = (TabularData) SERVER.getAttribute(
            new ObjectName("oracle.iam:name=OVDInfoProvider,type=IAMAppRuntimeMBean,Application=oim"), "OVDInfo");
        // The row is looked up by its single index value ovd_url, and the row's value item must
        // equal the Server URL seeded above.
        assertEquals("ldap://ovd.example:6501", ovd.get(new Object[] { "ovd_url" }).get("value"));
    }
}

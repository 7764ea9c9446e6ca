/*
 * Calls getAppInstanceForEntitlement directly on a new service object, against rows inserted once
 * for the class. Entitlement 112 belongs to IT resource 101, which only instance 110 uses, so that
 * instance comes back with its resource, its IT resource, its account form at the active version
 * and its child form. Entitlement 113 belongs to IT resource 111, which instances 114 and 115
 * share, and the lookup returns null for it.
 */
package oracle.iam.provisioning.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.FormField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Finding the application instance of an entitlement, with its account form and child forms.
 */
public class ApplicationInstanceInternalServiceImplTest {

    private final ApplicationInstanceInternalServiceImpl service = new ApplicationInstanceInternalServiceImpl();

    @BeforeClass
    public static void setUpDatabase() throws Exception {
        // The account form UD_LDAP_USR has active version 2 and two fields, UID at version 2 and
        // OLD at version 1. The SDH row ties the child form at version 1 to parent version 2, and
        // the SDP row gives field 107 the AccountName property.
        ProvisioningTables.execute(
                "INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (102, 'LDAP User')",
                "INSERT INTO SVR (SVR_KEY, SVR_NAME) VALUES (101, 'LDAP Server')",
                "INSERT INTO SVR (SVR_KEY, SVR_NAME) VALUES (111, 'Second Server')",
                "INSERT INTO PKG (PKG_KEY, OBJ_KEY) VALUES (104, 102)",
                "INSERT INTO TOS (TOS_KEY, PKG_KEY, SDK_KEY) VALUES (105, 104, 103)",
                "INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (103, 'UD_LDAP_USR', 2)",
                "INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (106, 'UD_LDAP_GRP', 1)",
                "INSERT INTO SDH (SDH_PARENT_KEY, SDH_CHILD_KEY, SDH_PARENT_VERSION, SDH_CHILD_VERSION) VALUES (103, 106, 2, 1)",
                "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME, SDC_LABEL, SDC_FIELD_TYPE, SDC_VARIANT_TYPE, SDC_VERSION, SDC_ORDER)"
                        + " VALUES (107, 103, 'UD_LDAP_USR_UID', 'User ID', 'TextField', 'String', 2, 1)",
                "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME, SDC_LABEL, SDC_FIELD_TYPE, SDC_VARIANT_TYPE, SDC_VERSION, SDC_ORDER)"
                        + " VALUES (108, 103, 'UD_LDAP_USR_OLD', 'Old', 'TextField', 'String', 1, 2)",
                "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME, SDC_LABEL, SDC_FIELD_TYPE, SDC_VARIANT_TYPE, SDC_VERSION, SDC_ORDER)"
                        + " VALUES (109, 106, 'UD_LDAP_GRP_NAME', 'Group', 'LookupField', 'String', 1, 1)",
                "INSERT INTO SDP (SDC_KEY, SDP_PROPERTY_NAME, SDP_PROPERTY_VALUE) VALUES (107, 'AccountName', 'true')",
                ProvisioningTables.APP_INSTANCE + "(110, 'LDAP', 'LDAP Directory', NULL, 102, 101, 0, '0', NULL)",
                "INSERT INTO ENT_LIST (ENT_LIST_KEY, ENT_CODE, ENT_VALUE, SVR_KEY, OBJ_KEY, SDK_KEY, SDC_KEY, ENT_VALID) "
                        + "VALUES (112, '101~admins', 'Admins', 101, 102, 106, 109, '1')",
                "INSERT INTO ENT_LIST (ENT_LIST_KEY, ENT_CODE, ENT_VALUE, SVR_KEY, OBJ_KEY, SDK_KEY, SDC_KEY, ENT_VALID) "
                        + "VALUES (113, '111~admins', 'Admins', 111, 102, 106, 109, '1')",
                ProvisioningTables.APP_INSTANCE + "(114, 'LDAP2', 'LDAP Copy', NULL, 102, 111, 0, '0', NULL)",
                ProvisioningTables.APP_INSTANCE + "(115, 'LDAP3', 'LDAP Other Copy', NULL, 102, 111, 0, '0', NULL)");
    }

    @Test
    public void entitlementLeadsToItsInstanceWithForms() throws Exception {
        ApplicationInstance instance = service.getAppInstanceForEntitlement(112);
        assertEquals("LDAP", instance.getApplicationInstanceName());
        assertEquals("LDAP User", instance.getObjectName());
        assertEquals("LDAP Server", instance.getItResourceName());
        // The instance row stores NULL as its type, and the test expects DOBBased for it.
        assertEquals(ApplicationInstance.TYPE.DOBBased, instance.getType());
        assertEquals(103, instance.getAccountForm().getFormKey());
        // One field, not two: UD_LDAP_USR_OLD is at version 1, while the form's active version is
        // 2.
        assertEquals(1, instance.getAccountForm().getFormFields().size());
        FormField uid = instance.getAccountForm().getFormFields().get(0);
        assertEquals("User ID", uid.getLabel());
        // The property value comes from the SDP row for field 107.
        assertEquals("true", uid.getProperties().get("AccountName"));
        assertEquals(1, instance.getChildForms().size());
        assertEquals("UD_LDAP_GRP", instance.getChildForms().get(0).getName());
    }

    @Test
    public void anEntitlementOfSeveralInstancesHasNone() throws Exception {
        // Instances 114 and 115 both use IT resource 111 and resource 102, so the entitlement maps
        // to no single instance.
        assertNull(service.getAppInstanceForEntitlement(113));
    }
}

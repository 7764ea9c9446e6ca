/*
 * Sets up, once for the class, a resource with the process form UD_HR_USR holding one text field,
 * a child form UD_HR_ROLE holding one lookup field, an application instance 1488 on them and a
 * French connector resource bundle. getSchema is asked for instance 1488 with Locale.FRANCE in its
 * configuration, first as user 1 and then as the user that the authorization double refuses. The
 * first call must return two attributes: a plain one for the account field with its form label,
 * and a complex one for the child form whose field takes its label from the bundle. The second
 * call must throw AccessDeniedException.
 */
package oracle.iam.provisioning.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.api.ApplicationConfigService;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.vo.BasicAttribute;
import oracle.iam.provisioning.vo.ComplexAttribute;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The schema of an application instance: its account form's fields, and each child form with
 * its fields, named in the caller's language by the connector's uploaded bundle.
 */
public class ApplicationConfigServiceImplTest {

    /**
     * Read when the class loads, before setUp swaps in the permissive double, so restore can put
     * back the value that was registered.
     */
    private static final String AUTHORIZATION = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    @BeforeClass
    public static void setUp() throws Exception {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
        // Each field's SDC_VERSION of 1 matches its form's SDK_ACTIVE_VERSION and the SDH
        // versions, and SDC_ORDER puts each field first in its form; the resource name ends in
        // fr_FR, the string form of Locale.FRANCE.
        ProvisioningTables.execute("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1480, 'Hr1480')",
                "INSERT INTO SVR (SVR_KEY, SVR_NAME) VALUES (1481, 'Hr Server')",
                "INSERT INTO PKG (PKG_KEY, OBJ_KEY) VALUES (1482, 1480)",
                "INSERT INTO TOS (TOS_KEY, PKG_KEY, SDK_KEY) VALUES (1483, 1482, 1484)",
                "INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (1484, 'UD_HR_USR', 1), (1485, 'UD_HR_ROLE', 1)",
                "INSERT INTO SDH (SDH_PARENT_KEY, SDH_CHILD_KEY, SDH_PARENT_VERSION, SDH_CHILD_VERSION) VALUES (1484, 1485, 1, 1)",
                "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME, SDC_LABEL, SDC_FIELD_TYPE, SDC_VARIANT_TYPE, SDC_VERSION, SDC_ORDER) "
                        + "VALUES (1486, 1484, 'UD_HR_USR_ID', 'Id', 'TextField', 'String', 1, 1), "
                        + "(1487, 1485, 'UD_HR_ROLE_NAME', 'Role', 'LookupField', 'String', 1, 1)",
                ProvisioningTables.APP_INSTANCE + "(1488, 'hr1488', 'HR', NULL, 1480, 1481, 0, '0', NULL)",
                // "global.udf.UD_HR_ROLE_NAME=Fonction"
                "INSERT INTO RESOURCES (RES_ID, RES_NAME, RES_TYPE, RES_RESOURCE) VALUES (1489, 'hr_fr_FR.properties', "
                        + "'connectorResources', X'676c6f62616c2e7564662e55445f48525f524f4c455f4e414d453d466f6e6374696f6e0a')");
    }

    @AfterClass
    public static void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), AUTHORIZATION);
    }

    /**
     * Needed because schemaAs pushes a context and never pops it, including on the call that
     * throws.
     */
    @After
    public void logOut() {
        ContextManager.clearContext();
    }

    /**
     * Pushes a context for the given user, asks for the schema of instance 1488 in French and maps
     * each returned attribute to its name and display name joined by an equals sign, as in
     * UD_HR_USR_ID=Id.
     */
    private static Map<BasicAttribute, String> schemaAs(String userKey) throws Exception {
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), userKey));
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("locale", Locale.FRANCE);
        Map<BasicAttribute, String> names = new HashMap<BasicAttribute, String>();
        for (BasicAttribute attribute : Platform.getService(ApplicationConfigService.class).getSchema(new SearchCriteria(
                ProvisioningConstants.AccountSearchAttribute.APPINST_ID.getId(), "1488", SearchCriteria.Operator.EQUAL), config)) {
            names.put(attribute, attribute.getName() + "=" + attribute.getDisplayName());
        }
        return names;
    }

    @Test
    public void schemaHoldsTheAccountFieldsAndEachChildFormWithItsLocalizedFieldsForAUserWhoMaySeeIt() throws Exception {
        Map<BasicAttribute, String> schema = schemaAs("1");
        // Two top-level attributes: the one account field and the one child form; the child form's
        // own field is not counted at this level.
        assertEquals(2, schema.size());
        for (BasicAttribute attribute : schema.keySet()) {
            if (attribute instanceof ComplexAttribute) {
                assertEquals("UD_HR_ROLE", attribute.getName());
                BasicAttribute field = ((ComplexAttribute) attribute).getChildAttrs().get(0);
                assertEquals("UD_HR_ROLE_NAME=Fonction", field.getName() + "=" + field.getDisplayName());
            } else {
                assertEquals("UD_HR_USR_ID=Id", schema.get(attribute));
            }
        }
        // Drops the user 1 context so the next call runs only as the refused user.
        ContextManager.clearContext();
        try {
            schemaAs("denied");
            fail();
        } catch (AccessDeniedException expected) {
        }
    }
}

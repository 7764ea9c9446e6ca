/*
 * Tests that attribute categories and attributes are added to an entity type through the
 * configuration service, and what that leaves in the database. Each test first calls login, which
 * swaps in the authorization class from EntitlementServiceImplTest and pushes a context holding
 * only a user key. The @After method clears the context and restores the registry entry captured
 * when the instance was made. The tests check the order of categories, refusals of duplicate or
 * empty names, the form field and audit row of a new attribute, a new column on the users table,
 * and a lookup built from given values.
 */
package oracle.iam.configservice.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.Test;

/**
 * Attribute categories and attributes of an entity type, created through the configuration service's orchestration.
 */
public class ConfigManagerImplTest {

    /**
     * Read when the instance is created, before login changes it, so logOut can restore it.
     */
    private final String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    private static void login(String userKey) {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        Map<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), userKey);
        // Cleared before the push so a context left from an earlier call does not stay stacked
        // beneath the new one.
        ContextManager.clearContext();
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
    }

    @After
    public void logOut() {
        ContextManager.clearContext();
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    @Test
    public void addedCategoryComesLastAndAnExistingOrUnnamedOneIsRefused() throws Exception {
        login("1");
        ConfigManager service = Platform.getService(ConfigManager.class);
        // Copies the current key order, since the new category is expected to come after every
        // existing one.
        List<String> expected = new ArrayList<String>(service.getCategories(Constants.Entity.ORGANIZATION).keySet());
        expected.add("Badges");

        service.addCategory(Constants.Entity.ORGANIZATION, new CategoryDefinition("Badges"));
        assertEquals(expected, new ArrayList<String>(service.getCategories(Constants.Entity.ORGANIZATION).keySet()));
        try {
            service.addCategory(Constants.Entity.ORGANIZATION, new CategoryDefinition("Badges"));
            fail("duplicate category added");
        } catch (ConfigManagerException e) {
            // A duplicate name is refused during orchestration, and the ValidationFailedException
            // is wrapped as the cause.
            assertTrue(e.getCause() instanceof ValidationFailedException);
        }
        try {
            service.addCategory(Constants.Entity.ORGANIZATION, new CategoryDefinition(""));
            fail("category without a name added");
        } catch (ConfigManagerException e) {
            // An empty name fails with its own error code rather than a wrapped validation
            // failure.
            assertEquals("IAM-3020034", e.getErrorCode());
        }
    }

    @Test
    public void createdAttributeIsWrittenToItsFormAuditedFoundAndDeleted() throws Exception {
        login("1");
        ConfigManager service = Platform.getService(ConfigManager.class);
        AttributeDefinition ad = new AttributeDefinition("Badge");
        ad.setBackendName("act_udf_badge");
        ad.setType("String");
        ad.setBackendType("string");
        ad.setDisplayType("TEXT");
        ad.setEncryption(Constants.Encryption.CLEAR);
        ad.setCustomAttribute(true);
        ad.setRequired(true);
        // Required, custom and stored in clear, as a String field of the organization form.
        service.addAttribute(Constants.Entity.ORGANIZATION, ad);

        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            // The inner finally deletes the attribute even when an assertion fails; the outer one
            // closes the connection.
            try {
                assertEquals("act_udf_badge", service.getAttribute(Constants.Entity.ORGANIZATION, "Badge").getBackendName());
                // filed under the category of custom attributes, which the entity type's metadata ships
                assertTrue(service.getCategory(Constants.Entity.ORGANIZATION, "Custom Attributes").getAttributes().contains("Badge"));
                // Joins form definition, field and field property for the ACT form's "Badge" field
                // and its Required property, and counts the CREATE_ATTRIBUTE audit rows whose XML
                // names the backend column.
                ResultSet rs = con.createStatement().executeQuery("SELECT SDC_NAME, SDC_SQL_LENGTH, SDP_PROPERTY_VALUE,"
                    + " (SELECT COUNT(*) FROM CONFIG_AUDIT WHERE REASON = 'CREATE_ATTRIBUTE' AND CFG_XML LIKE '%act_udf_badge%')"
                    + " FROM SDK JOIN SDC ON SDC.SDK_KEY = SDK.SDK_KEY JOIN SDP ON SDP.SDC_KEY = SDC.SDC_KEY"
                    + " WHERE SDK_NAME = 'ACT' AND SDC_LABEL = 'Badge' AND SDP_PROPERTY_NAME = 'Required'");
                assertTrue(rs.next());
                // The SQL length of 100 is not set by the test, so it comes from the service;
                // "true" is the Required flag, and 1 is exactly one audit row.
                assertEquals("act_udf_badge 100 true 1", rs.getString(1) + " " + rs.getLong(2) + " " + rs.getString(3) + " " + rs.getInt(4));
            } finally {
                service.deleteAttribute(Constants.Entity.ORGANIZATION, "Badge");
            }
            // After the delete, no form field labelled "Badge" is left.
            ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM SDC WHERE SDC_LABEL = 'Badge'");
            assertTrue(rs.next() && rs.getInt(1) == 0);
        } finally {
            con.close();
        }
    }

    @Test
    public void aUserAttributeGetsItsColumnOfTheUsersTableUntilItIsDeleted() throws Exception {
        login("1");
        ConfigManager service = Platform.getService(ConfigManager.class);
        AttributeDefinition ad = new AttributeDefinition("Shoe Size");
        ad.setBackendName("usr_udf_shoe_size");
        ad.setType("String");
        ad.setBackendType("string");
        ad.setDisplayType("TEXT");
        ad.setEncryption(Constants.Encryption.CLEAR);
        ad.setCustomAttribute(true);
        service.addAttribute(Constants.Entity.USER, ad);
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("User Login", "SHOD.ANN");
        user.put("Shoe Size", "38");
        // The user is created with the new attribute by its display name, "Shoe Size".
        String userKey = Platform.getService(EntityManager.class).createEntity("User", user).getID();
        String column = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'USR' AND COLUMN_NAME = 'USR_UDF_SHOE_SIZE'";
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            // The key comes from createEntity and is put directly into the SQL.
            ResultSet rs = con.createStatement().executeQuery("SELECT USR_UDF_SHOE_SIZE FROM USR WHERE USR_KEY = " + userKey);
            assertTrue(rs.next());
            assertEquals("38", rs.getString(1));
            service.deleteAttribute(Constants.Entity.USER, "Shoe Size");
            rs = con.createStatement().executeQuery(column);
            // Deleting the attribute drops its column from USR, so the column count becomes 0.
            assertTrue(rs.next() && rs.getInt(1) == 0);
        } finally {
            con.close();
        }
    }

    @Test
    public void anAttributesNewLookupIsMadeWithItsValuesAndReadBack() throws Exception {
        // Logs in with user key "2", where the other tests use "1".
        login("2");
        ConfigManager service = Platform.getService(ConfigManager.class);
        AttributeDefinition ad = new AttributeDefinition("Shade");
        ad.setBackendName("act_udf_shade");
        ad.setType("String");
        ad.setBackendType("string");
        ad.setDisplayType("LOV");
        ad.setEncryption(Constants.Encryption.CLEAR);
        Map<String, String> shades = new HashMap<String, String>();
        shades.put("R", "Red");
        shades.put("G", "Green");
        // Names the lookup to create and its code-to-value pairs, used by the LOV display type.
        ad.setPossibleValues("Lookup.Organization.Shade", shades);
        service.addAttribute(Constants.Entity.ORGANIZATION, ad);
        // Map equality ignores order, so both pairs must be read back unchanged and nothing added.
        assertEquals(shades, service.getAttribute(Constants.Entity.ORGANIZATION, "Shade").getPossibleValues());
    }
}

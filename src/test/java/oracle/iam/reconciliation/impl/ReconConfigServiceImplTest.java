/*
 * Tests of the reconciliation configuration service, taken from the platform in each test. A
 * profile is imported from XML and checked through its resource type, its export and the staging
 * column it creates in the operational database. Other tests check that a deleted profile can no
 * longer be read, that a profile can be built from legacy rule rows written straight into the
 * provisioning tables and then removed, and that an import that can't make its staging column
 * leaves the profile inactive. Other profile names are made from PROFILE by string replacement.
 */
package oracle.iam.reconciliation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;

import oracle.iam.platform.Platform;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.reconciliation.api.ReconConfigService;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.exception.ConfigException;
import oracle.iam.reconciliation.exception.ConfigNotFoundException;

import org.junit.Test;

/**
 * Reconciliation profiles kept by the configuration service: imported, configured and exported.
 */
public class ReconConfigServiceImplTest {

    /**
     * One key, required String attribute Name, staged in RA_NAME (length 100) of RA_TESTROLES,
     * matched by UGP_NAME = RA_NAME, with noMatch leading to createRole. replace("TestRoles", ...)
     * is case-sensitive, so variants get a new profile and form name but keep the staging table
     * RA_TESTROLES.
     */
    private static final String PROFILE =
        "<profile xmlns='http://www.oracle.com/oracle/iam/reconciliation/config' name='TestRoles' resourceType='Role'>"
        + "<matchingRule>UGP_NAME = RA_NAME</matchingRule>"
        + "<form name='TestRoles' stagingTableName='RA_TESTROLES' oimTableName='UGP'>"
        + "<targetAttribute name='Name' type='String' keyField='true' required='true'>"
        + "<stagingField name='RA_NAME' type='String' length='100'/></targetAttribute></form>"
        + "<actionRules><actionRule condition='noMatch' action='createRole'/></actionRules></profile>";

    @Test
    public void importedProfileGetsItsStagingTableAndIsExportedBack() throws Exception {
        ReconConfigService service = Platform.getService(ReconConfigService.class);
        // Importing is expected to create the staging table as well, which the metadata check
        // below relies on.
        service.importProfile(PROFILE);

        Profile profile = service.getProfile("TestRoles");
        assertEquals(ResourceType.Role, profile.getResourceType());
        assertTrue(service.exportProfile("TestRoles").contains("RA_TESTROLES"));
        Connection con = Platform.getOperationalDS().getConnection();
        try {
            // getColumns takes table and column name patterns; next() is true only if the RA_NAME
            // column exists. The connection is closed in finally even when the assertion fails.
            ResultSet rs = con.getMetaData().getColumns(null, null, "RA_TESTROLES", "RA_NAME");
            assertTrue(rs.next());
        } finally {
            con.close();
        }
    }

    @Test
    public void deletedProfileIsNoLongerGiven() throws Exception {
        ReconConfigService service = Platform.getService(ReconConfigService.class);
        service.importProfile(PROFILE.replace("TestRoles", "OldRoles"));
        // Reading the profile before deleting it shows it was imported, so the failure below can
        // only come from the delete.
        service.getProfile("OldRoles");
        service.deleteProfile("OldRoles");
        try {
            // Any ConfigException, subclasses included, passes. fail throws AssertionError, which
            // this catch does not take.
            service.getProfile("OldRoles");
            fail("deleted profile given");
        } catch (ConfigException e) {
            // not in the metadata store
        }
    }

    /** The legacy user resource's reconciliation fields, rule and action rules make its profile. */
    @Test
    public void userResourceProfileIsConfiguredFromItsLegacyRules() throws Exception {
        // Negative keys let the finally block delete exactly these rows. Object 1 gets a required
        // String field Login, mapped by PRF to the key column 'User Login'. It also gets an AND
        // rule whose one element compares that field with Equals, not case-sensitive ('0'), and a
        // noMatch action of createUser.
        ProvisioningTables.execute("INSERT INTO ORF (ORF_KEY, OBJ_KEY, ORF_FIELDNAME, ORF_FIELDTYPE, ORF_REQUIRED) VALUES"
                                   + " (-901, 1, 'Login', 'String', '1')",
                                   "INSERT INTO PRF (ORF_KEY, PRF_COLUMNNAME, PRF_ISKEY) VALUES (-901, 'User Login', '1')",
                                   "INSERT INTO RRL (RRL_KEY, OBJ_KEY, RRL_OPERATOR, RRL_VALID, RRL_ACTIVE) VALUES (-911, 1, 'AND', 1, 1)",
                                   "INSERT INTO RRE (RRE_KEY, RRL_KEY, ORF_KEY, RRE_FIELDNAME, RRE_OPERATOR, RRE_CASESENSITIVE) VALUES"
                                   + " (-921, -911, -901, 'User Login', 'Equals', '0')",
                                   "INSERT INTO ORR (OBJ_KEY, ORR_RULE, ORR_ACTION) VALUES (1, 'noMatch', 'createUser')");
        ReconConfigService service = Platform.getService(ReconConfigService.class);
        try {
            service.configureProfile("Xellerate User");
            Profile profile = service.getProfile("Xellerate User");
            // Expected "Login User Login 256 createUser": field name, mapped OIM attribute,
            // staging length, first action. No inserted row gives a length, so 256 must come from
            // the service itself.
            assertEquals("Login User Login 256 createUser", profile.getForm().getTargetAttributes()[0].getName() + " "
                         + profile.getForm().getTargetAttributes()[0].getOIMAttribute().getName() + " "
                         + profile.getForm().getTargetAttributes()[0].getStagingField().getLength() + " "
                         + profile.getActionRules().getActionRule()[0].getAction());
            // The rule element is not case-sensitive, and the built matching rule is expected to
            // upper-case the login column.
            assertTrue(profile.getForm().getMatchingRule().contains("UPPER(USR.USR_LOGIN)"));
        } finally {
            // Cleanup runs even when an assertion fails. The ORR delete removes every action rule
            // of object 1, not only the one inserted.
            service.deleteProfile("Xellerate User");
            ProvisioningTables.execute("DELETE FROM ORF WHERE ORF_KEY = -901", "DELETE FROM PRF WHERE ORF_KEY = -901",
                                       "DELETE FROM RRL WHERE RRL_KEY = -911", "DELETE FROM RRE WHERE RRE_KEY = -921",
                                       "DELETE FROM ORR WHERE OBJ_KEY = 1");
        }
    }

    @Test
    public void profileThatFailsToConfigureIsKeptInactive() throws Exception {
        ReconConfigService service = Platform.getService(ReconConfigService.class);
        try {
            // Dropping the length attribute leaves RA_NAME without a size. Any RuntimeException
            // counts, while the AssertionError from fail is not caught here.
            service.importProfile(PROFILE.replace("TestRoles", "BadRoles").replace(" length='100'", ""));
            fail("profile without column length configured");
        } catch (RuntimeException e) {
            // its staging column can't be made
        }
        try {
            // The lookup is expected to throw ConfigNotFoundException that still carries the
            // stored profile, so its inactive flag can be read.
            service.getProfile("BadRoles");
            fail("inactive profile given");
        } catch (ConfigNotFoundException e) {
            assertFalse(e.getInvalidProfile().isActive());
        }
    }
}

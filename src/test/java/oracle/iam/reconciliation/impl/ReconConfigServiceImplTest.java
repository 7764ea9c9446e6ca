package oracle.iam.reconciliation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;

import oracle.iam.platform.Platform;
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
        service.importProfile(PROFILE);

        Profile profile = service.getProfile("TestRoles");
        assertEquals(ResourceType.Role, profile.getResourceType());
        assertTrue(service.exportProfile("TestRoles").contains("RA_TESTROLES"));
        Connection con = Platform.getOperationalDS().getConnection();
        try {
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
        service.getProfile("OldRoles");
        service.deleteProfile("OldRoles");
        try {
            service.getProfile("OldRoles");
            fail("deleted profile given");
        } catch (ConfigException e) {
            // not in the metadata store
        }
    }

    @Test
    public void profileThatFailsToConfigureIsKeptInactive() throws Exception {
        ReconConfigService service = Platform.getService(ReconConfigService.class);
        try {
            service.importProfile(PROFILE.replace("TestRoles", "BadRoles").replace(" length='100'", ""));
            fail("profile without column length configured");
        } catch (RuntimeException e) {
            // its staging column can't be made
        }
        try {
            service.getProfile("BadRoles");
            fail("inactive profile given");
        } catch (ConfigNotFoundException e) {
            assertFalse(e.getInvalidProfile().isActive());
        }
    }
}

package oracle.iam.connectormgmt.impl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;

import oracle.iam.connectormgmt.api.ConnectorMgmtService;
import oracle.iam.connectormgmt.exception.ConnectorInstallException;
import oracle.iam.platform.Platform;

import org.junit.Test;

/**
 * Installing a connector through the registered connector management service: only a package of
 * the connector directory of the home directory is installed.
 */
public class ConnectorMgmtServiceImplTest {

    @Test
    public void aPackageOutsideTheConnectorDirectoryIsRefused() throws Exception {
        Path home = Files.createTempDirectory("xlhome");
        Files.createDirectories(home.resolve("ConnectorDefaultDirectory"));
        Files.createDirectories(home.resolve("elsewhere/configuration"));
        System.setProperty("XL.HomeDir", home.toString());
        try {
            Platform.getService(ConnectorMgmtService.class).installConnector("../elsewhere");
            fail();
        } catch (ConnectorInstallException e) {
            assertTrue(e.getMessage().contains("is not inside ConnectorDefaultDirectory"));
        } finally {
            System.clearProperty("XL.HomeDir");
        }
    }
}

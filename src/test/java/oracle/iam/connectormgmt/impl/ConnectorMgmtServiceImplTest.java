/*
 * Checks the connector management service's install call against connector packages built on disk
 * in a fresh temporary home directory, which the XL.HomeDir system property points to. The two
 * install tests push a context holding user details before calling the service, and their finally
 * blocks clear both the context and the property so neither reaches later tests; the refusal test
 * sets only the property. In the ledger package, the install XML in the configuration directory
 * lists its artifacts, each as a source subdirectory and a file in it, and those files are written
 * beside it.
 */
package oracle.iam.connectormgmt.impl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import oracle.iam.connectormgmt.api.ConnectorMgmtService;
import oracle.iam.connectormgmt.exception.ConnectorInstallException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;

import org.junit.Test;

/**
 * Installing a connector through the registered connector management service: only a package of
 * the connector directory of the home directory is installed.
 */
public class ConnectorMgmtServiceImplTest {

    /**
     * A package of the connector directory (its install XML, bundle jar, resource bundle and deployment XML) is installed,
     * recorded in the installation history, so it is not installed again.
     */
    @Test
    public void anInstalledPackageIsRecordedAndNotInstalledAgain() throws Exception {
        // A new directory per run, so nothing from an earlier run can be found in the connector
        // directory.
        Path home = Files.createTempDirectory("xlhome");
        Path pkg = home.resolve("ConnectorDefaultDirectory/ledger");
        // These four subdirectories are the places the install XML points to: configuration holds
        // the XML itself, and bundle, resources and xml are the source attributes of its three
        // artifacts.
        for (String dir : new String[] { "configuration", "bundle", "resources", "xml" }) {
            Files.createDirectories(pkg.resolve(dir));
        }
        // The install XML is named <package>-CI.xml under configuration; each Artifact's Element
        // names a file in the subdirectory given by its source attribute, and each of those three
        // files is written below.
        Files.write(pkg.resolve("configuration/ledger-CI.xml"), ("<ConnectorInstaller name='Ledger Connector' version='1.0'>"
                + "<Artifact type='ICFBundle' source='bundle'><Element>ledger.jar</Element></Artifact>"
                + "<Artifact type='ResourceBundle' source='resources'><Element>ledger.properties</Element></Artifact>"
                + "<Artifact type='DMXml' source='xml'><Element>ledger-target.xml</Element></Artifact>"
                + "</ConnectorInstaller>").getBytes("UTF-8"));
        // Closing the stream at once leaves a jar that holds only an empty manifest, which is
        // enough for the bundle file to exist.
        new JarOutputStream(Files.newOutputStream(pkg.resolve("bundle/ledger.jar")), new Manifest()).close();
        Files.write(pkg.resolve("resources/ledger.properties"), "global.ledger.label=Ledger\n".getBytes("UTF-8"));
        Files.write(pkg.resolve("xml/ledger-target.xml"), "<DisconnectedResource><ITResourceType name='Ledger Type'/></DisconnectedResource>"
                .getBytes("UTF-8"));
        // Both the property and the context set from here on are undone in finally, whatever the
        // install does.
        System.setProperty("XL.HomeDir", home.toString());
        ContextManager.pushContext();
        Map<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        ContextManager.setUserDetails(details);
        try {
            Platform.getService(ConnectorMgmtService.class).installConnector("ledger");
            try {
                // Installing the same name a second time must be refused; if installConnector
                // returns instead, fail() ends the test.
                Platform.getService(ConnectorMgmtService.class).installConnector("ledger");
                fail();
            } catch (ConnectorInstallException e) {
                assertTrue(e.getMessage().contains("is Already Installed"));
            }
        } finally {
            ContextManager.clearContext();
            System.clearProperty("XL.HomeDir");
        }
    }

    /** An install XML whose doctype names a DTD that the package doesn't ship is read without it. */
    @Test
    public void anInstallXmlNamingAnExternalDtdIsReadWithoutIt() throws Exception {
        Path home = Files.createTempDirectory("xlhome");
        Path config = Files.createDirectories(home.resolve("ConnectorDefaultDirectory/journal/configuration"));
        // The named DTD file is never written, so the test passes only if installConnector doesn't
        // throw while reading an XML that names it; this package lists no artifacts.
        Files.write(config.resolve("journal-CI.xml"), ("<!DOCTYPE ConnectorInstaller SYSTEM 'ConnectorInstaller.dtd'>"
                + "<ConnectorInstaller name='Journal Connector' version='1.0'/>").getBytes("UTF-8"));
        System.setProperty("XL.HomeDir", home.toString());
        ContextManager.pushContext();
        Map<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        ContextManager.setUserDetails(details);
        try {
            Platform.getService(ConnectorMgmtService.class).installConnector("journal");
        } finally {
            ContextManager.clearContext();
            System.clearProperty("XL.HomeDir");
        }
    }

    /**
     * "../elsewhere" resolves to a sibling of ConnectorDefaultDirectory that does exist and has a
     * configuration directory, so the refusal has to come from where the path lies, not from a
     * missing package; no user context is pushed here.
     */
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

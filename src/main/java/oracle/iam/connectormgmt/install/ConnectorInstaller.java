/*
 * Installs a connector package from XL.HomeDir/ConnectorDefaultDirectory: it resolves the package
 * folder, chooses its install XML, and parses that into a ConnectorPackageInfo listing jar,
 * resource bundle and DM xml artifacts. Order matters: a successful history entry for the same
 * connector name stops the install before anything is uploaded; then jars and resource bundles are
 * uploaded, and then DM xmls are imported through DMXmlImporter. A history row is written last,
 * marked successful and Active, or incomplete and Inactive when the import fails; an upload
 * failure writes no row. Both the package folder and a named install XML are checked against
 * escaping their base directory.
 */
package oracle.iam.connectormgmt.install;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Operations.ConnectorInstallationOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.ddm.exception.DDMException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.connectormgmt.exception.ConnectorInstallException;
import oracle.iam.connectormgmt.logging.ConnectorMgmtLogger;
import oracle.iam.platform.Platform;

public class ConnectorInstaller {

    private Logger logger = ConnectorMgmtLogger.getLOGGER();

    /**
     * Collaborators are created once per installer, and ConnectorMgmtServiceImpl makes a new
     * installer per call, so no install shares them with another.
     */
    private JarUploader jarUploader = new JarUploader();

    private ResourceBundleUploader resourceBundleUploader = new ResourceBundleUploader();

    private DMXmlImporter dmXmlImporter = new DMXmlImporter();

    /**
     * connectorPkgName is joined with ConnectorDefaultDirectory by Utils.getAbsolutePath;
     * connectorInstallXML, when non-empty, names a file inside the package's configuration folder.
     */
    public void install(String connectorPkgName, String connectorInstallXML)
            throws ConnectorInstallException {
        String methodName = "install";
        logger.entering(getClass().getName(), methodName);
        File ciXmlFile = null;

        // STEP1 : Get the path to connetor package
        String connectorPkgPath = getConnectorPackagePath(connectorPkgName);

        // STEP2 : Get the CI XML
        if ((connectorInstallXML == null) || (connectorInstallXML.equals(""))) {
            // Null and the empty string both fall back to the first xml file in the configuration
            // folder.
            ciXmlFile = getCIXmlFile(connectorPkgPath);
        } else {
            String CIXML = connectorPkgPath + File.separator + "configuration"
                    + File.separator + connectorInstallXML;
            ciXmlFile = new File(CIXML);
            // A name such as ../../other.xml canonicalizes outside the configuration folder and is
            // rejected before ConnectorPackageInfo ever reads the file.
            assertWithinDirectory(new File(connectorPkgPath, "configuration"),
                    ciXmlFile, "Connector install XML : " + connectorInstallXML
                            + " is not inside the configuration directory of : "
                            + connectorPkgPath);
        }
        // STEP3 : Initialize and Validate the Connector Package
        ConnectorPackageInfo connectorPackageInfo = new ConnectorPackageInfo(
                ciXmlFile, connectorPkgPath);

        // STEP4 : Check if connector is already installed
        boolean connectorAlreadyInstalled = isConnectorInstalled(connectorPackageInfo
                .getConnectorName());

        // The lookup matches only the name and a successful status, so an earlier incomplete
        // install does not block a retry, while any successful one blocks reinstalling whatever
        // its version.
        if (connectorAlreadyInstalled) {
            throw new ConnectorInstallException("Connector "
                    + connectorPackageInfo.getConnectorName()
                    + " is Already Installed");
        }

        logger.info("Installing Connector: "
                + connectorPackageInfo.getConnectorName()
                + connectorPackageInfo.getConnectorVersion());

        // STEP5 : Upload Jars
        jarUploader.upload(connectorPackageInfo.getJarArtifacts());

        // STEP6 : Upload Resource Bundles
        resourceBundleUploader.upload(connectorPackageInfo
                .getResouceBundleArtifacts());

        // STEP7 : Import Metadata
        try {
            // Only the import step is guarded, so an exception from the jar or bundle upload above
            // propagates with no history row written.
            dmXmlImporter.importDMXmls(connectorPackageInfo.getDmXmlArtifacts());
        } catch (DDMException ddme) {
            // The failed attempt is recorded before rethrowing; if writing that record itself
            // fails, its ConnectorInstallException propagates instead of the import error.
            updateConnectorInstallationHistory(connectorPackageInfo,
                    "incomplete", "Inactive");
            logger.log(Level.SEVERE, "Error importing DM xml", ddme);
            throw new ConnectorInstallException("Error while importing DM xml",
                    ddme);
        } catch (Exception e) {
            updateConnectorInstallationHistory(connectorPackageInfo,
                    "incomplete", "Inactive");
            logger.log(Level.SEVERE, "Error importing DM xml", e);
            throw new ConnectorInstallException("Error while importing DM xml", e);
        }

        // STEP8: Update Connector History
        updateConnectorInstallationHistory(connectorPackageInfo, "successful",
                "Active");

        logger.info("Finishted installing "
                + connectorPackageInfo.getConnectorName());

        logger.exiting(getClass().getName(), methodName);
    }

    /**
     * Takes the first entry, in listFiles order, whose name ends with "xml"; the suffix test has
     * no dot, so a name like configxml also matches, and since listFiles promises no order, which
     * file wins among several xml files is not fixed.
     */
    private File getCIXmlFile(String connectorPkgPath)
            throws ConnectorInstallException {
        String methodName = "getCIXmlFile";
        logger.entering(this.getClass().getName(), methodName);
        File ciXmlFile = null;

        // Get the Name of config folder
        String configFolderPath = connectorPkgPath + File.separator
                + "configuration";

        // Create File Object for config folder
        File connectorConfigFolder = new File(configFolderPath);

        // Check if config folder exists in the connector package
        Utils.assertDirectoryExists(connectorConfigFolder,
                "Invalid Connector Package. No config directory found in : "
                        + connectorPkgPath);

        File[] configFiles = connectorConfigFolder.listFiles();

        for (File configFile : configFiles) {
            if (configFile.getName().endsWith("xml")) {
                ciXmlFile = configFile;
                break;
            }
        }

        logger.finest("Using CI xml : " + ciXmlFile.getName());

        logger.exiting(getClass().getName(), methodName);

        return ciXmlFile;
    }

    /**
     * Checks if given connector package exists in the expected location
     * 
     * @param connectorPkgName
     *            connector package name
     * @throws ConnectorInstallException
     */
    private String getConnectorPackagePath(String connectorPkgName)
            throws ConnectorInstallException {
        String methodName = "getConnectorPackagePath";

        logger.entering(getClass().getName(), methodName);

        logger.finest("Connector Package Name: " + connectorPkgName);
        // STEP1: Build the ConnectorDefaultDirectory path under the XL home directory.
        String connectorDefaultDirLocation = System.getProperty("XL.HomeDir")
                + File.separator + "ConnectorDefaultDirectory";

        // STEP2: Construct path to connector Package
        String connectorPkgPath = Utils.getAbsolutePath(
                connectorDefaultDirLocation, connectorPkgName);
        // If XL.HomeDir is unset, System.getProperty returns null and the base becomes the text
        // null followed by the separator and ConnectorDefaultDirectory. This containment test runs
        // before the existence check, so a name like ../other is refused even when that folder
        // exists.
        assertWithinDirectory(new File(connectorDefaultDirLocation),
                new File(connectorPkgPath), "Connector Package : "
                        + connectorPkgName
                        + " is not inside ConnectorDefaultDirectory:"
                        + connectorDefaultDirLocation);

        // STEP3: Check if connector package exists in that folder
        File connectorPkg = new File(connectorPkgPath);
        Utils.assertDirectoryExists(connectorPkg,
                "Connector Package : " + connectorPkgName
                        + " doesn't exist in ConnectorDefaultDirectory:"
                        + connectorDefaultDirLocation);

        logger.exiting(getClass().getName(), methodName);
        // The joined path is returned as built, not in its canonical form.
        return connectorPkgPath;
    }

    /**
     * Canonical paths resolve . and .. segments and symbolic links, so real locations are
     * compared; an IOException during resolution is treated as being outside and reported with the
     * same message.
     */
    private void assertWithinDirectory(File baseDir, File file, String message)
            throws ConnectorInstallException {
        try {
            String basePath = baseDir.getCanonicalPath();
            // The trailing separator keeps sibling folders out: with base
            // /opt/xl/ConnectorDefaultDirectory, /opt/xl/ConnectorDefaultDirectoryX/pkg would pass
            // a bare prefix test but fails against /opt/xl/ConnectorDefaultDirectory/, and the
            // base itself also fails since its canonical path has no trailing separator.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new ConnectorInstallException(message);
            }
        } catch (IOException e) {
            throw new ConnectorInstallException(message, e);
        }
    }

    /**
     * Asks ConnectorInstallationOperationsIntf for history rows with this connector name and
     * status successful; one or more rows means installed, and every lookup failure is logged and
     * wrapped in ConnectorInstallException.
     */
    private boolean isConnectorInstalled(String connectorName)
            throws ConnectorInstallException {
        String methodName = "isConnectorInstalled";
        logger.entering(getClass().getName(), methodName);
        logger.finest("Connector Name: " + connectorName);
        boolean isConnectorInstalled = false;
        ConnectorInstallationOperationsIntf connectorInstallationOperationsIntf = Platform
                .getService(ConnectorInstallationOperationsIntf.class);

        Map conInstallHisMap = new HashMap();
        // These keys use the same column labels that updateConnectorInstallationHistory writes, so
        // a row it creates with status successful is what this query finds.
        conInstallHisMap.put("Connector History.Connector Name", connectorName);
        conInstallHisMap.put("Connector History.Connector Installation Status",
                "successful");

        try {
            tcResultSet connectorInstalled = connectorInstallationOperationsIntf
                    .getConnectorInstallationHistory(conInstallHisMap);
            if (connectorInstalled.getRowCount() > 0) {
                isConnectorInstalled = true;
            }
        } catch (tcAPIException apie) {
            logger.log(Level.SEVERE,
                    "Error while getting the connector installation history",
                    apie);
            throw new ConnectorInstallException(
                    "Error while getting the connector installation history",
                    apie);
        } catch (Exception e) {
            logger.log(Level.SEVERE,
                    "Error while getting the connector installation history", e);
            throw new ConnectorInstallException(
                    "Error while getting the connector installation history", e);
        }
        logger.exiting(getClass().getName(), methodName);
        return isConnectorInstalled;
    }

    /**
     * Creates one history row, writing status and active as given into the installation status and
     * Inactive columns, for example successful and Active after a full install, or incomplete and
     * Inactive after an import failure.
     */
    private void updateConnectorInstallationHistory(
            ConnectorPackageInfo connectorPackageInfo, String status,
            String active) throws ConnectorInstallException {
        String methodName = "updateConnectorInstallationHistory";

        logger.entering(getClass().getName(), methodName);
        try {
            ConnectorInstallationOperationsIntf connectorInstallationOperationsIntf = Platform
                    .getService(ConnectorInstallationOperationsIntf.class);
            Map<String, String> conInstallHisMap = new HashMap<String, String>();
            conInstallHisMap.put("Connector History.Connector Name",
                    connectorPackageInfo.getConnectorName());
            conInstallHisMap.put(
                    "Connector History.Connector Installation Status", status);
            conInstallHisMap.put("Connector History.Connector Version",
                    connectorPackageInfo.getConnectorVersion());
            // Reading the DM xml can throw IOException; the generic catch turns that into
            // ConnectorInstallException as well.
            conInstallHisMap.put("Connector History.Connector xml",
                    getConnectorXML(connectorPackageInfo.getDmXmlArtifacts()));
            conInstallHisMap.put("Connector History.Inactive", active);
            // Start and end dates come from two Utils.getDate calls made when this row is written,
            // after the install work, not when it began.
            conInstallHisMap.put(
                    "Connector History.Connector Installation Start Date",
                    Utils.getDate());
            conInstallHisMap.put(
                    "Connector History.Connector Installation End Date",
                    Utils.getDate());
            connectorInstallationOperationsIntf
                    .createConnectorInstallationHistory(conInstallHisMap);
        } catch (tcAPIException apie) {
            logger.log(Level.SEVERE,
                    "Error while getting the connector installation history",
                    apie);
            throw new ConnectorInstallException(
                    "Error while getting the connector installation history",
                    apie);
        } catch (Exception e) {
            logger.log(Level.SEVERE,
                    "Error while getting the connector installation history", e);
            throw new ConnectorInstallException(
                    "Error while getting the connector installation history", e);
        }

        logger.exiting(getClass().getName(), methodName);
    }

    /**
     * Returns the full contents of only the first listed DM xml, or an empty string when the list
     * is empty or that file is missing; later files are never read.
     */
    private String getConnectorXML(ConnectorArtifact dmXmlArtifacts)
            throws FileNotFoundException, IOException {

        String connectorXML = "";

        String sourceFolder = dmXmlArtifacts.getSourceFolder();

        List<String> dmFiles = dmXmlArtifacts.getArtifactElements();

        String fileName = null;
        if (dmFiles.size() > 0) {
            fileName = dmFiles.get(0);
        }

        if (fileName == null
                || !new File(sourceFolder + File.separator + fileName).exists()) {
            return connectorXML;
        }
        // Contents of the first DM xml are stored in the connector history
        connectorXML = Utils.getFileContents(sourceFolder + File.separator
                + fileName);

        return connectorXML;
    }
}

/*
 * Imports a connector's DM xml files through tcImportOperationsIntf, one file at a time in list
 * order. getImportIntf gets the service and takes the import lock before any file is read.
 * importDMXmls then, for each name, reads the file from the artifact's source folder, registers it
 * with addXMLFile and runs performImport on that file alone. Any failure, including a missing
 * file, is logged and rethrown as DDMException, and the interface is closed in the finally block.
 */
package oracle.iam.connectormgmt.install;

import Thor.API.Operations.tcImportOperationsIntf;

import com.thortech.xl.ddm.exception.DDMException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.connectormgmt.logging.ConnectorMgmtLogger;
import oracle.iam.platform.Platform;

public class DMXmlImporter {

    private Logger logger = ConnectorMgmtLogger.getLOGGER();

    public void importDMXmls(ConnectorArtifact dmXmlArtifacts) throws DDMException {

        String methodName = "importDMXmls";

        logger.entering(getClass().getName(), methodName);

        // STEP1 : Initialize tcImport
        tcImportOperationsIntf importIntf = getImportIntf();

        try {
            String sourceFolder = dmXmlArtifacts.getSourceFolder();

            List<String> dmFiles = dmXmlArtifacts.getArtifactElements();
            for (String dmFile : dmFiles) {
                logger.finest("Trying to import DM File " + dmFile);
                String dmXmlPath = Utils.getAbsolutePath(sourceFolder, dmFile);
                // A missing file stops the loop, but files earlier in the list have already gone
                // through performImport.
                if (new File(dmXmlPath).exists()) {
                    Collection xmlFileData = importIntf.addXMLFile(dmFile,
                            Utils.getFileContents(dmXmlPath));
                    importIntf.performImport(xmlFileData);
                    logger.finest("Successfully Imported DM xml " + dmFile);
                } else {
                    throw new FileNotFoundException(dmXmlPath);
                }
            }
            importIntf.close();
        } catch (DDMException ddme) {
            logger.log(Level.SEVERE, "Error importing DM xml", ddme);
            // The exception is wrapped again so callers get one fixed message, with the original
            // DDMException kept as the cause.
            throw new DDMException("Error while importing DM xml", ddme);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error importing DM xml", e);
            throw new DDMException("Error while importing DM xml", e);
        } finally {
            importIntf.close();
        }
        logger.exiting(getClass().getName(), methodName);
    }

    private tcImportOperationsIntf getImportIntf() throws DDMException {
        String methodName = "getImportIntf";
        logger.entering(getClass().getName(), methodName);

        tcImportOperationsIntf importIntf = null;
        try {
            importIntf = Platform
                    .getService(tcImportOperationsIntf.class);
            logger.finest("Obtained tcImport handle");
            /*
             * Acquire Import Lock
             */
            boolean isLockAcquired = importIntf.isLockAcquired();
            if (isLockAcquired) {
                importIntf.acquireLock(false);
            } else {
                importIntf.acquireLock(true);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error getting Import operations interface",
                    e);
            throw new DDMException("Error getting Import operations interface",
                    e);
        }
        return importIntf;
    }

}

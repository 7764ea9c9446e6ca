package oracle.iam.oimupgrade.standalone.utils;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.oimupgrade.exceptions.OIMUpgradeException;
import oracle.iam.platform.Platform;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MOReference;
import oracle.mds.core.SessionOptions;

/**
 * Helpers of the upgrade: imports the documents written under the import directory
 * ({@code importDir}/md2) into the metadata store, and reports failures.
 */
public class UpgradeUtil {

    private static final Logger LOGGER = Logger.getLogger(UpgradeUtil.class.getName());

    private final HashMap<String, String> params;

    private final Logger logger;

    public UpgradeUtil(HashMap<String, String> params, Logger logger) {
        this.params = params;
        this.logger = logger;
    }

    /** Stores the document of the path given (as in the metadata store) from the import directory. */
    public void importMDS(String documentPath) throws Exception {
        // Resolved under importDir/md2: documentPath "/db/x.xml" reads importDir/md2/db/x.xml,
        // since File resolves a child that starts with a slash against the parent.
        File file = new File(new File(params.get("importDir"), "md2"), documentPath);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace-aware, so the elements keep their namespaces in the store.
        factory.setNamespaceAware(true);
        MDSSession session = Platform.getMDSInstance().createSession(
                new SessionOptions(IsolationLevel.READ_COMMITTED, null, null), null);
        try {
            // A document already stored is deleted first, so the import replaces it;
            // MetadataNotFoundException means there is nothing to delete.
            session.getMetadataObject(documentPath);
            session.deleteMetadataObject(MOReference.create(documentPath));
        } catch (MetadataNotFoundException e) {
            // imported for the first time
        }
        session.createMetadataObject(documentPath, factory.newDocumentBuilder().parse(file));
        // Nothing is written to the store until the changes are flushed.
        session.flushChanges();
        logger.log(Level.INFO, "Imported " + file + " as " + documentPath);
    }

    /** Logs the failure with the message given and, where asked, stops the upgrade with it. */
    public static void customException(Level level, Exception failure, String message, boolean stop)
        throws OIMUpgradeException {
        // Logged through the class logger, not the logger of an instance.
        LOGGER.log(level, message, failure);
        if (stop)
            throw new OIMUpgradeException(message, failure);
    }
}

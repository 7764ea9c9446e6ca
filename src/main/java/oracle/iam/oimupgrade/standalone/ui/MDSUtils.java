/*
 * Opens one MDS session over a database-backed metadata store and lists the documents that carry
 * customizations in a given layer. getOrCreateMDSSession builds the session on its first call from
 * connection parameters and caches it in a static field, so later calls return that same session
 * whatever parameters they pass. getCustomizedDocuments runs a name query through a session, and
 * releaseMDSInstance frees the named instance the session was created from.
 */
package oracle.iam.oimupgrade.standalone.ui;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.iam.oimupgrade.exceptions.OIMUpgradeException;
import oracle.mds.config.MDSConfig;
import oracle.mds.config.NamespaceConfig;
import oracle.mds.config.PConfig;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.exception.MDSException;
import oracle.mds.naming.Namespace;
import oracle.mds.persistence.stores.db.DBMetadataStore;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.CustQuery;
import oracle.mds.query.CustResult;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;

public final class MDSUtils {
    private static final String UI_PARTITION_NAME = "oim-ui";
    private static final String MDS_INSTANCE_NAME = "UIUpgrade";
    /**
     * Shared cache, written only by createMDSSession while the class lock taken by
     * getOrCreateMDSSession is held.
     */
    private static MDSSession mdsSession;

    private MDSUtils() {
    }

    /**
     * Synchronized so that two threads arriving first do not each build a session; params are read
     * only while the cache is empty.
     */
    public static synchronized MDSSession getOrCreateMDSSession(Map<String, String> params)
            throws OIMUpgradeException {
        if (mdsSession == null) {
            createMDSSession(params);
        }
        return mdsSession;
    }

    private static void createMDSSession(Map<String, String> params) throws OIMUpgradeException {
        try {
            String userName = params.get("mdsUserName");
            String password = params.get("mdsPassword");
            String jdbcUrl = params.get("mdsConnection");
            // Credentials and JDBC URL come from the params keys mdsUserName, mdsPassword and
            // mdsConnection, and the store is bound to the "oim-ui" partition.
            DBMetadataStore store = new DBMetadataStore(userName, password, jdbcUrl, false,
                    false, UI_PARTITION_NAME);
            // Mapping the root namespace "/" to this store makes every document path resolve
            // against that one database partition.
            NamespaceConfig dbNamespaceConfig = new NamespaceConfig(Namespace.create("/"), store);
            PConfig pConfig = new PConfig(new NamespaceConfig[] { dbNamespaceConfig });
            MDSConfig mdsConfig = new MDSConfig(null, pConfig, null);
            // The instance is looked up by the fixed name "UIUpgrade", which is the name
            // releaseMDSInstance passes; any MDSException raised here is rethrown as
            // OIMUpgradeException.
            MDSInstance mdsInstace = MDSInstance.getOrCreateInstance(MDS_INSTANCE_NAME, mdsConfig, true);
            mdsSession = mdsInstace.createSession(null, null);
        } catch (MDSException e) {
            throw new OIMUpgradeException(e);
        }
    }

    public static void releaseMDSInstance() {
        MDSInstance.releaseInstance(MDS_INSTANCE_NAME);
    }

    @SuppressWarnings("deprecation")
    public static Set<String> getCustomizedDocuments(MDSSession mdsSession, String layerName, String layerValue) {
        Set<String> documents = new HashSet<String>();
        // The "%" pattern under "/" makes the query cover document names below the root rather
        // than a single path.
        NameCondition nameCond = ConditionFactory.createNameCondition("/", "%", true);
        CustQuery custQuery = QueryFactory.createCustQuery(mdsSession, nameCond);
        custQuery.setLayerName(layerName);
        custQuery.setLayerValue(layerValue);
        // Each result's absolute document name goes into a HashSet, so a document reported more
        // than once appears once; the query is closed after the iterator is drained.
        Iterator<CustResult> custResults = custQuery.execute();
        while (custResults.hasNext()) {
            CustResult cr = custResults.next();
            documents.add(cr.getMOName().getAbsoluteName());
        }
        custQuery.close();
        return documents;
    }
}

// Stand-in for oracle.mds.persistence.stores.db.DBMetadataStore, from the metadata store API (no registry serves it).
package oracle.mds.persistence.stores.db;

/**
 * The settings of a database-backed metadata store. The stand-in keeps the documents in memory,
 * so these settings are only held.
 */
public class DBMetadataStore {

    private final String user;

    private final String password;

    private final String url;

    private final String partition;

    public DBMetadataStore(String user, String password, String url, boolean autoCommit, boolean readOnly,
                           String partition) {
        this.user = user;
        this.password = password;
        this.url = url;
        this.partition = partition;
    }
}

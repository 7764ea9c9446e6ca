// Stand-in for oracle.mds.config.NamespaceConfig, from the metadata store API (no registry serves it).
package oracle.mds.config;

import oracle.mds.naming.Namespace;
import oracle.mds.persistence.stores.db.DBMetadataStore;

/** Maps a part of the metadata path tree to the store that holds it. */
public class NamespaceConfig {

    private final Namespace namespace;

    private final DBMetadataStore store;

    public NamespaceConfig(Namespace namespace, DBMetadataStore store) {
        this.namespace = namespace;
        this.store = store;
    }
}

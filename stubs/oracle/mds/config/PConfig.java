// Stand-in for oracle.mds.config.PConfig, from the metadata store API (no registry serves it).
package oracle.mds.config;

/** The persistence settings of a metadata store: where each part of the path tree is kept. */
public class PConfig {

    private final NamespaceConfig[] namespaces;

    public PConfig(NamespaceConfig[] namespaces) {
        this.namespaces = namespaces;
    }
}

// Stand-in for oracle.mds.config.MDSConfig, from the metadata store API (no registry serves it).
package oracle.mds.config;

/** The settings of a metadata store instance: type, persistence and customization settings. */
public class MDSConfig {

    private final PConfig persistence;

    public MDSConfig(Object typeConfig, PConfig persistence, Object customizationConfig) {
        this.persistence = persistence;
    }
}

// Stand-in for oracle.mds.core.SessionOptions, from the metadata store API (no registry serves it).
package oracle.mds.core;

/** The options of a metadata session: its isolation level, locale and customization context. */
public class SessionOptions {

    private final IsolationLevel isolationLevel;

    /**
     * Locale and customization context are dropped here, unlike MDS, where a session applies the
     * customizations its options name.
     */
    public SessionOptions(IsolationLevel isolationLevel, Object locale, Object customizationContext) {
        this.isolationLevel = isolationLevel;
    }
}

package oracle.iam.catalog.vo;

/**
 * The modes of the catalog harvest and synchronization.
 */
public enum Mode {
    Full, Incremental, Metadata, TechnicalGlossary, Recalculate_Tags;

    /**
     * Returns the constant name, so "Recalculate_Tags" keeps its underscore, and renaming a
     * constant changes the value.
     */
    public String getValue() {
        return name();
    }
}

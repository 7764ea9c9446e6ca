package oracle.iam.reconciliation.utils;

/**
 * Whether values of reconciled attributes are kept by locale.
 */
public final class MultiLangUtils {

    private MultiLangUtils() {
    }

    /** True when values may be given in more than one locale. */
    public static boolean isMLSEnabled() {
        // With one available locale or none, values are never kept by locale.
        return Sys.getAllAvailableLocales().size() > 1;
    }
}

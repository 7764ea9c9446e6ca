package oracle.iam.requestactions.approval.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for the catalog metadata that approvals show.
 */
public class CatalogMetaDataUtil {

    /**
     * The database columns of catalog metadata that approvals do not show; every catalog attribute
     * is shown, so none is left out.
     */
    public static Set<String> getCatalogMetaDetaExclusionSet() {
        // A new mutable set on each call, so a caller may add to it without affecting others.
        return new HashSet<String>();
    }
}

package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * The criteria of a catalog search, and the order its results are sorted in.
 */
public class CatalogSearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The order of a sort. */
    public enum SortCriteria {
        /**
         * Only two orders; the class holds no criteria fields of its own.
         */
        ASCENDING, DESCENDING
    }
}

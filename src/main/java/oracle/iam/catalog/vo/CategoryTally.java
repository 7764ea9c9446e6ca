package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * Value object: category tally.
 */
public class CategoryTally implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 0 until set, which is the same as a search that found nothing.
     */
    private int totalCount;

    /**
     * How many catalog items the search found, over all categories.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}

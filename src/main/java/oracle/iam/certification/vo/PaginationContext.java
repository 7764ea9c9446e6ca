/*
 * Carries the paging and sorting options of a query: how many rows to skip, how many to fetch,
 * which attribute to sort by, and in which order. Every field is a boxed value that stays null
 * until it is set, so a reader must handle null before unboxing. No setter checks a range.
 */
package oracle.iam.certification.vo;

import java.io.Serializable;

/**
 * PaginationContext.
 */
public class PaginationContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer rowsToFetch;

    private Integer rowsToSkip;

    private Integer sortOrder;

    private String sortAttribute;

    public Integer getRowsToFetch() {
        return rowsToFetch;
    }

    public void setRowsToFetch(Integer rowsToFetch) {
        this.rowsToFetch = rowsToFetch;
    }

    public Integer getRowsToSkip() {
        return rowsToSkip;
    }

    public void setRowsToSkip(Integer rowsToSkip) {
        this.rowsToSkip = rowsToSkip;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortAttribute() {
        return sortAttribute;
    }

    public void setSortAttribute(String sortAttribute) {
        this.sortAttribute = sortAttribute;
    }
}

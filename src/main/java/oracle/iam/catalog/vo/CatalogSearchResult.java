/*
 * Holds one search outcome: the catalog items returned, a total count kept apart from the size of
 * that list, a status flag, a message and any exception.
 */
package oracle.iam.catalog.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The page of catalog items that a search found, with the total count and the outcome.
 */
public class CatalogSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Catalog> catalogs;
    /**
     * Set independently of catalogs, so it can exceed catalogs.size() when the list holds one
     * page; for example, 120 matches shown 20 at a time give a total of 120 with 20 items.
     */
    private int totalResulCount;
    private boolean statusFlag;
    private String message;
    private Exception exception;

    public List<Catalog> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(List<Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    public int getTotalResulCount() {
        return totalResulCount;
    }

    public void setTotalResulCount(int totalResulCount) {
        this.totalResulCount = totalResulCount;
    }

    public boolean isStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(boolean statusFlag) {
        this.statusFlag = statusFlag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}

/*
 * Reports one catalog operation: a status flag, a message, a long key and the Throwable that ended
 * it, each set separately with no check that they agree.
 */
package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * The outcome of a catalog operation: whether it succeeded, a message and the exception that ended it.
 */
public class Result implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean statusFlag;
    private String message;
    /**
     * Primitive, so it reads 0 when never set; unlike CatalogSearchResult, the exception field
     * below is a Throwable, so an Error can be held too.
     */
    private long key;
    private Throwable exception;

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

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}

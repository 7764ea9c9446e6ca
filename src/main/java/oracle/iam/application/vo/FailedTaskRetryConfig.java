/*
 * Holds the retry count and retry interval for a failed capability task; both are plain ints that
 * read 0 until set.
 */
package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * How a failed provisioning task of a capability is retried.
 */
public class FailedTaskRetryConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int retryCount;
    private int retryIntervalInMinutes;

    /**
     * Boxes the int field, so this never returns null; a count that was never set comes back as 0.
     */
    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public Integer getRetryIntervalInMinutes() {
        return retryIntervalInMinutes;
    }

    public void setRetryIntervalInMinutes(int retryIntervalInMinutes) {
        this.retryIntervalInMinutes = retryIntervalInMinutes;
    }
}

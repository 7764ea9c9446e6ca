/*
 * Serializable holder of one call-back invocation's outcome: the request and correlation IDs, a
 * status and an error message, each stored and returned as set and null until set.
 */
package oracle.iam.callbacks.vo;

import java.io.Serializable;

/**
 * The result of one invocation of a call-back for a request.
 */
public class CallbackInvocationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String requestId;

    private String correlationId;

    /**
     * Free text; no set of values is checked here.
     */
    private String status;

    /**
     * Null until set.
     */
    private String errorMessage;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

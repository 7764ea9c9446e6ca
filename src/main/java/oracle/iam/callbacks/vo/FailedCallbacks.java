/*
 * Serializable record of one undelivered call-back, as CallbacksDAO keeps it: it links a
 * correlation ID and a destination to the stored payload to send again.
 */
package oracle.iam.callbacks.vo;

import java.io.Serializable;

/**
 * A call-back that could not be delivered: its correlation ID, its destination and the payload to send again.
 */
public class FailedCallbacks implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * CallbacksDAO keys its map by this ID, so a second failure with the same ID replaces the
     * first.
     */
    private String correlationId;

    private long callbackDestinationId;

    /**
     * The ID of the CallbackPayload that getCallbackPayload returns for this call-back.
     */
    private long callbackPayloadId;

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public long getCallbackDestinationId() {
        return callbackDestinationId;
    }

    public void setCallbackDestinationId(long callbackDestinationId) {
        this.callbackDestinationId = callbackDestinationId;
    }

    public long getCallbackPayloadId() {
        return callbackPayloadId;
    }

    public void setCallbackPayloadId(long callbackPayloadId) {
        this.callbackPayloadId = callbackPayloadId;
    }
}

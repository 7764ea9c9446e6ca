/*
 * Serializable holder of one stored call-back payload, created by CallbacksDAO.addFailedCallback
 * and looked up by its ID with getCallbackPayload.
 */
package oracle.iam.callbacks.vo;

import java.io.Serializable;

/**
 * The payload of a call-back: what is sent to its destination.
 */
public class CallbackPayload implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by addFailedCallback as the first unused number, counting up from the number of
     * stored payloads plus one.
     */
    private long callbackPayloadId;

    private long callbackDestinationId;

    /**
     * The text exactly as given to addFailedCallback.
     */
    private String payload;

    public long getCallbackPayloadId() {
        return callbackPayloadId;
    }

    public void setCallbackPayloadId(long callbackPayloadId) {
        this.callbackPayloadId = callbackPayloadId;
    }

    public long getCallbackDestinationId() {
        return callbackDestinationId;
    }

    public void setCallbackDestinationId(long callbackDestinationId) {
        this.callbackDestinationId = callbackDestinationId;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}

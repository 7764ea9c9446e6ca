/*
 * Serializable holder of one call-back destination, filled by CallbacksDAO.getCallbackDestinations
 * from a row of CALLBACK_DESTINATIONS.
 */
package oracle.iam.callbacks.vo;

import java.io.Serializable;

/**
 * A destination that call-backs are sent to: its ID and URL.
 */
public class CallbackDestinations implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set from column 1 of that query, which is also its sort order.
     */
    private long callbackDestinationId;

    /**
     * Set from column 2, the text as stored.
     */
    private String callbackDestinationUrl;

    public long getCallbackDestinationId() {
        return callbackDestinationId;
    }

    public void setCallbackDestinationId(long callbackDestinationId) {
        this.callbackDestinationId = callbackDestinationId;
    }

    public String getCallbackDestinationUrl() {
        return callbackDestinationUrl;
    }

    public void setCallbackDestinationUrl(String callbackDestinationUrl) {
        this.callbackDestinationUrl = callbackDestinationUrl;
    }
}

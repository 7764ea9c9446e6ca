package oracle.iam.request.plugins;

/**
 * Plug-in that acts when a request reaches the status that its plug-in metadata names.
 */
public interface StatusChangeEvent {

    /**
     * Receives only the request ID, so any other data has to be looked up from it.
     */
    void followUpActions(String requestId);
}

// Stand-in for oracle.security.am.common.nap.obauthservicelib.ObAAAStatus, from the access manager client API (no registry serves it).
package oracle.security.am.common.nap.obauthservicelib;

/** The outcome of a call to the access server. */
public class ObAAAStatus {

    private boolean successful;

    private String message;

    /** Records the outcome. */
    public void set(boolean successful, String message) {
        this.successful = successful;
        this.message = message;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getMessage() {
        return message;
    }
}

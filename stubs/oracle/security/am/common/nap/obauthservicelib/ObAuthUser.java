// Stand-in for oracle.security.am.common.nap.obauthservicelib.ObAuthUser, from the access manager client API (no registry serves it).
package oracle.security.am.common.nap.obauthservicelib;

/** A user that the access server authenticated, with the session token it issued. */
public class ObAuthUser {

    private String ip;

    private String sessionToken;

    public void setIp(String ip) {
        this.ip = ip;
    }

    /** The token that the access server issued; null until it authenticates the user. */
    public String getSessionToken() {
        return sessionToken;
    }
}

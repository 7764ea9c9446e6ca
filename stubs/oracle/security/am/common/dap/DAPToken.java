// Stand-in for oracle.security.am.common.dap.DAPToken, from the access manager client API (no registry serves it).
package oracle.security.am.common.dap;

import oracle.security.am.common.dap.exceptions.InvalidDAPFormatException;

/** The data of a token that signs a user in at a web gate: user, resource, partner, time. */
public class DAPToken {

    private final String user;

    private final String resource;

    private String version;

    private String partnerId;

    private String siteTime;

    public DAPToken(String sessionId, String authenticationLevel, String user, byte[] sessionData, String ip,
                    String resource) throws InvalidDAPFormatException {
        if (user == null || resource == null) {
            throw new InvalidDAPFormatException("A token needs a user and a resource");
        }
        this.user = user;
        this.resource = resource;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setSiteTime(String siteTime) {
        this.siteTime = siteTime;
    }

    /** The token's fields as text, one name=value per line. */
    public String toString() {
        return "version=" + version + "\npartner=" + partnerId + "\ntime=" + siteTime + "\nuser=" + user
            + "\nresource=" + resource;
    }
}

// Stand-in for oracle.security.am.common.nap.obauthservicelib.ObUserCreds, from the access manager client API (no registry serves it).
package oracle.security.am.common.nap.obauthservicelib;

import oracle.security.am.common.nap.util.ObKeyValMap;

/** A user's credentials for the access server. */
public class ObUserCreds {

    public String ip;

    private final ObKeyValMap credentials;

    public ObUserCreds(ObKeyValMap credentials) {
        this.credentials = credentials;
    }
}

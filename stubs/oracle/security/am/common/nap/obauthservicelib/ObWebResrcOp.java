// Stand-in for oracle.security.am.common.nap.obauthservicelib.ObWebResrcOp, from the access manager client API (no registry serves it).
package oracle.security.am.common.nap.obauthservicelib;

/** An operation on a web resource: its URL on a host and port. */
public class ObWebResrcOp {

    private final String url;

    private final String hostPort;

    public ObWebResrcOp(String url, String hostPort) {
        this.url = url;
        this.hostPort = hostPort;
    }
}

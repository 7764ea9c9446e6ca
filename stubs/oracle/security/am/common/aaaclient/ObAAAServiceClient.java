// Stand-in for oracle.security.am.common.aaaclient.ObAAAServiceClient, from the access manager client API (no registry serves it).
package oracle.security.am.common.aaaclient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.security.am.common.nap.obauthservicelib.ObAAAEvent;
import oracle.security.am.common.nap.obauthservicelib.ObAAAStatus;
import oracle.security.am.common.nap.obauthservicelib.ObAuthUser;
import oracle.security.am.common.nap.obauthservicelib.ObSyncInfo;
import oracle.security.am.common.nap.obauthservicelib.ObUserCreds;
import oracle.security.am.common.nap.obauthservicelib.ObWebResrcOp;
import oracle.security.am.common.nap.util.ObKeyValMap;
import oracle.security.am.common.nap.util.ValNameList;

/**
 * The client of the access server, a sign-in service that is not part of this program and can't
 * be had: the stand-in reaches no server, so no resource is protected, no user is authenticated
 * and no change is delivered; each call says so in its status.
 */
public class ObAAAServiceClient {

    private static final String NO_SERVER = "No access server is available";

    /**
     * Both constructors ignore every argument, unlike the real client, which uses them to open its
     * connections to the access server.
     */
    public ObAAAServiceClient(String agentId, String agentPassword, int mode, String truststore, String keystore,
                              String keystorePassword, String passphrase, boolean debug, int connectionTimeout,
                              int readTimeout, int idleTimeout, int maxConnections,
                              List<Map<String, String>> connections, List<Map<String, String>> secondaryConnections) {
    }

    public ObAAAServiceClient(int port, String host, String agentId, char[] agentPassword, int mode,
                              String truststore, String keystore, char[] keystorePassword, char[] passphrase,
                              boolean debug, int minConnections, int maxConnections, int timeout,
                              HashMap<String, String> parameters) {
    }

    public boolean isResourceProtected(ObWebResrcOp resource, ObKeyValMap retainer, ObAAAStatus status,
                                       ValNameList postData, Integer version) {
        status.set(false, NO_SERVER);
        return false;
    }

    public void AuthenticateWAudit(ObKeyValMap retainer, ObUserCreds credentials, ObAuthUser user,
                                   ValNameList authenticationInfo, ObKeyValMap actions, ObAAAEvent event,
                                   ObWebResrcOp resource, ObKeyValMap additionalInfo, ObAAAStatus eventStatus,
                                   ObAAAStatus status) {
        eventStatus.set(false, NO_SERVER);
        status.set(false, NO_SERVER);
    }

    public boolean syncInfo(ObSyncInfo change, ObAAAStatus status) {
        status.set(false, NO_SERVER);
        return false;
    }
}

/*
 * Fetches the proxy list for the login found under "pxyOrigUserLogin" in the orchestration
 * parameters. It builds a BPELUtils for that login and asks it for the list. Any failure is
 * rethrown as an EventFailedException keyed IAM-3050158, passing the underlying cause when there
 * is one.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.get;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyActionHandler;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.platform.kernel.vo.Orchestration;

public class GetAllProxiesActionHandler extends ProxyActionHandler {
    /**
     * Keeps no state; all inputs come from the orchestration passed to execute.
     */
    public GetAllProxiesActionHandler() {
    }


    @Override
    public ArrayList<Proxy> execute(long processId, long eventId, Orchestration orchestration) {
        final String METHOD_NAME="execute";
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        // If the parameter is absent, null is passed to both the BPELUtils constructor and
        // getProxyList.
        final String userLogin = (String)contextParams.get("pxyOrigUserLogin");
        ArrayList<Proxy> proxies = new ArrayList<Proxy>();
        try {
            BPELUtils bpelUtility = new BPELUtils(userLogin);
            // Replaces the empty list made above, so the method returns whatever getProxyList
            // returns.
            proxies = bpelUtility.getProxyList(userLogin);


        } catch (Exception e) {
              // Unwraps one level of cause so the event exception carries the underlying failure
              // instead of its wrapper.
              throw UserManagerUtils.createEventFailedException(e.getCause()==null?e:e.getCause(), 
                                                                METHOD_NAME, 
                                                                "IAM-3050158");
        }
        return proxies;
    }
}

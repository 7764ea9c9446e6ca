// Stand-in for oracle.idm.common.ipf.api.IpfApiMgr, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api;

import java.util.logging.Logger;

import oracle.idm.common.ipf.api.exception.PasswordManagementException;
import oracle.idm.common.ipf.dpi.IdentityStoreDpi;
import oracle.idm.common.ipf.dpi.PasswordPolicyDpi;

/**
 * Hands out the identity and password framework. The framework is outside code that can't be
 * had, so the stand-in has none to hand out and says so.
 */
public class IpfApiMgr {

    /**
     * Every call throws in this stub, unlike the framework's manager, which hands out an IpfApi.
     */
    public static IpfApi getIpfApi(Logger logger, IpfApi.Mode mode, IdentityStoreDpi identityStore,
                                   PasswordPolicyDpi policies, Object configuration) throws PasswordManagementException {
        throw new PasswordManagementException("The identity and password framework is not available");
    }
}

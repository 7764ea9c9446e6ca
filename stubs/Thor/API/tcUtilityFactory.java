// Stand-in for Thor.API.tcUtilityFactory, from the legacy operations API (no registry serves it).
package Thor.API;

import oracle.iam.platform.Platform;

/** Hands out the legacy operations interfaces by name; the platform's service registry holds them. */
public class tcUtilityFactory {

    public Object getUtility(String interfaceName) throws ClassNotFoundException {
        return Platform.getService(Class.forName(interfaceName));
    }
}

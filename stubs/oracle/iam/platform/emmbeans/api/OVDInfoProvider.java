// Stand-in for the host platform's virtual directory information (oracle.iam.platform.emmbeans.api.OVDInfoProvider).
package oracle.iam.platform.emmbeans.api;

import java.util.Map;

/**
 * What the management console shows of the virtual directory that the platform uses.
 */
public interface OVDInfoProvider {

    Map<String, String> getOVDInfo();

    Map<String, String> getOVDCompleteInfo();
}

// Stand-in for the host platform's directory configuration tool (oracle.iam.platform.utils.ldapconfig.LDAPConfigAutomationTool).
package oracle.iam.platform.utils.ldapconfig;

import java.util.Map;

import oracle.iam.platform.utils.ldapconfig.exception.ExecutionFailedException;
import oracle.iam.platform.utils.ldapconfig.util.Utils;

/**
 * Configures the directory server for the platform. The stand-in has no directory server to
 * command, so it refuses.
 */
public class LDAPConfigAutomationTool {

    /** Would update the administrator's entry in the directory with the parameters. */
    public void updateXelsysadm(Map<String, Object> params) throws ExecutionFailedException {
        Utils.log("No directory server to update the administrator in");
        throw new ExecutionFailedException("No directory server to update the administrator in");
    }
}

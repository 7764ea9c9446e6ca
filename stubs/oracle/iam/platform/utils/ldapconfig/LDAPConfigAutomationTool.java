// Stand-in for the host platform's directory configuration tool (oracle.iam.platform.utils.ldapconfig.LDAPConfigAutomationTool).
package oracle.iam.platform.utils.ldapconfig;

import java.util.Map;

import oracle.iam.platform.utils.ldapconfig.exception.ExecutionFailedException;
import oracle.iam.platform.utils.ldapconfig.util.Utils;

/**
 * Configures the directory server for the platform. The stand-in commands no directory server: it
 * says what it would do and leaves the directory as it is.
 */
public class LDAPConfigAutomationTool {

    /** Would update the administrator's entry in the directory that the parameters name. */
    public void updateXelsysadm(Map<String, Object> params) throws ExecutionFailedException {
        Utils.log("The administrator's entry in " + params.get("IDSTORE_HOST") + ":" + params.get("IDSTORE_PORT")
            + " is left as it is: the stand-in commands no directory server");
    }
}

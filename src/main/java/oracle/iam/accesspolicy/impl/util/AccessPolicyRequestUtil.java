package oracle.iam.accesspolicy.impl.util;

import Thor.API.tcResultSet;
import Thor.API.Operations.tcObjectOperationsIntf;

import oracle.iam.platform.Platform;

/**
 * Access policy request util: what the provisioning of a policy's account reads of its resource object.
 */
public class AccessPolicyRequestUtil {

    /**
     * The key of the process form of the object's default provisioning process, -1 when the
     * object has none.
     */
    public static long getFormKeyForDefaultProcessesForObject(long objKey) throws Exception {
        tcResultSet processes = Platform.getService(tcObjectOperationsIntf.class).getProcessesForObject(objKey);
        for (int i = 0; i < processes.getRowCount(); i++) {
            processes.goToRow(i);
            if ("1".equals(processes.getStringValue("Process Definition.Default Process"))
                    && "Provisioning".equalsIgnoreCase(processes.getStringValue("Process Definition.Type"))) {
                return processes.getLongValue("Structure Utility.Key");
            }
        }
        return -1;
    }
}

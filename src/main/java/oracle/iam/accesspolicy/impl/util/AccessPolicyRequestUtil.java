package oracle.iam.accesspolicy.impl.util;

import oracle.iam.ida.internal.impl.IDAUtil;

/**
 * Access policy request util: what the provisioning of a policy's account reads of its resource object.
 */
public class AccessPolicyRequestUtil {

    /** The key of the process form of the object's default provisioning process (the IDA lookup), -1 when none. */
    public static long getFormKeyForDefaultProcessesForObject(long objKey) throws Exception {
        // Any failure of the lookup reaches the caller as the declared Exception.
        return IDAUtil.getFormKeyForDefaultProcessesForObject(objKey);
    }
}

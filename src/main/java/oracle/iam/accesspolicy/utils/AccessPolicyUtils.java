package oracle.iam.accesspolicy.utils;

import oracle.iam.identity.utils.Utils;

/**
 * Access policy utils: the settings of the policy evaluation.
 */
public class AccessPolicyUtils {

    /**
     * Whether policies may provision several accounts of one resource object to a user, one for
     * each account that their discriminator data names (system property
     * XL.AllowAPBasedMultipleAccountProvisioning).
     */
    public boolean isMultipleAccountProvisioningSupported() {
        // An unset property, or any value but "true" in any case, reads as false, so support is
        // off by default.
        return Boolean.parseBoolean(Utils.getSystemProperty("XL.AllowAPBasedMultipleAccountProvisioning"));
    }
}

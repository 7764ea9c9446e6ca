package oracle.iam.provisioning.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Constants of the provisioning handlers.
 */
public class Constants {

    /** The fields of an account that a segregation-of-duties check fills. */
    public static final Set<String> sodFieldSet = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            "SoDCheckStatus", "SoDCheckTrackingID", "SoDCheckResult", "SoDCheckTimestamp", "SoDCheckEntitlementViolation")));
}

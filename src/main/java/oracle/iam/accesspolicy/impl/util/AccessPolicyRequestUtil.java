package oracle.iam.accesspolicy.impl.util;

/**
 * Access policy request util.
 */
public class AccessPolicyRequestUtil {
}

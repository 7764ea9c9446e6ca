package oracle.iam.accesspolicy.utils;

/**
 * Access policy utils.
 */
public class AccessPolicyUtils {
}

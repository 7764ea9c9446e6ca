package oracle.iam.accesspolicy.impl.util;

/**
 * Authorization util.
 */
public class AuthorizationUtil {
}

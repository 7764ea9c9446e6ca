package oracle.iam.provisioning.util;

/**
 * Application instance util.
 */
public class ApplicationInstanceUtil {
}

package oracle.iam.provisioning.util;

/**
 * Application instance context helper.
 */
public class ApplicationInstanceContextHelper {
}

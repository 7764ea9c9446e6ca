package oracle.iam.provisioning.util;

/**
 * Application config util.
 */
public class ApplicationConfigUtil {
}

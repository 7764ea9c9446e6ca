package oracle.iam.provisioning.util;

/**
 * Constants.
 */
public class Constants {
}

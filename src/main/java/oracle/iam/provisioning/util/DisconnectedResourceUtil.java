package oracle.iam.provisioning.util;

/**
 * Disconnected resource util.
 */
public class DisconnectedResourceUtil {
}

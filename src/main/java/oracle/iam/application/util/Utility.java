package oracle.iam.application.util;

/**
 * Utility.
 */
public class Utility {
}

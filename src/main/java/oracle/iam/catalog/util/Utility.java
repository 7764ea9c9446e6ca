package oracle.iam.catalog.util;

/**
 * Utility.
 */
public class Utility {
}

package oracle.iam.accesspolicy.utils;

/**
 * Constants.
 */
public class Constants {
}

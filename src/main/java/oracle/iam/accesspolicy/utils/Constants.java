package oracle.iam.accesspolicy.utils;

/**
 * Constants of the access policy evaluation.
 */
public class Constants {

    /** The number of roles whose members are flagged for evaluation by one statement. */
    public static final int BATCH_SIZE = 1000;
}

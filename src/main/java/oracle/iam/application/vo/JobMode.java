package oracle.iam.application.vo;

/**
 * The job mode values.
 */
public enum JobMode {
}

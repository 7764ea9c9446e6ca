package oracle.iam.scheduler.vo;

/**
 * How a result line of a job run ended.
 */
public enum ErrorLevel {
    /**
     * Only these two levels exist; code that checks a result must handle both.
     */
    SUCCESS, FATAL
}

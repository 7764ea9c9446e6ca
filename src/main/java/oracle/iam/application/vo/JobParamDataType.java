package oracle.iam.application.vo;

/**
 * The job param data type values.
 */
public enum JobParamDataType {
}

package oracle.iam.application.vo;

/**
 * The rule operator values.
 */
public enum RuleOperator {
}

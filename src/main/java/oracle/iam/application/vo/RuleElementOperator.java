package oracle.iam.application.vo;

/**
 * The rule element operator values.
 */
public enum RuleElementOperator {
}

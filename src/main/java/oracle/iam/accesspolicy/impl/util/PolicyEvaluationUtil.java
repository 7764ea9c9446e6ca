package oracle.iam.accesspolicy.impl.util;

/**
 * Policy evaluation util.
 */
public class PolicyEvaluationUtil {
}

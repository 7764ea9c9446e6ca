package oracle.iam.accesspolicy.impl.util;

/**
 * Multiple account policy evaluation util.
 */
public class MultipleAccountPolicyEvaluationUtil {
}

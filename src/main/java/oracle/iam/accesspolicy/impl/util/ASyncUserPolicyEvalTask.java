package oracle.iam.accesspolicy.impl.util;

/**
 * A sync user policy eval task.
 */
public class ASyncUserPolicyEvalTask {
}

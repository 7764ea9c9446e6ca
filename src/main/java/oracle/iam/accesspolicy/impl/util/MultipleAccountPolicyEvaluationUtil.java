package oracle.iam.accesspolicy.impl.util;

import oracle.iam.accesspolicy.vo.TargetIdentifier;

/**
 * Policy evaluation of a user with several accounts a resource object: each policy gives the
 * account that its default discriminator data names, so policies naming other accounts of one
 * object provision one account each.
 */
public class MultipleAccountPolicyEvaluationUtil extends PolicyEvaluationUtil {

    @Override
    protected Object getTarget(String policyKey, String objectKey) throws Exception {
        // The target serves as a key in the parent's map and set, so whether accounts match
        // depends on TargetIdentifier's equality.
        return new TargetIdentifier(objectKey, AccessPolicyUtil.getDiscriminatorDataFromPolicyDefinition(policyKey, objectKey));
    }
}

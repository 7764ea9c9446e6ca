package oracle.iam.accesspolicy.impl.util;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationException;
import oracle.iam.accesspolicy.vo.AccountProfileChanges;

/**
 * Policy evaluation of a user with one account a resource object: the objects of the user's
 * policies (through the user's roles), each from the policy of highest priority, against the
 * user's accounts.
 */
public class PolicyEvaluationUtil {

    /**
     * The accounts to provision (an object that a policy gives and the user has no account of)
     * and to revoke (an account provisioned by a policy that no longer gives its object, when the
     * account is revoked once inapplicable).
     */
    public AccountProfileChanges determineAccountProfileChanges(String userKey) throws AccessPolicyEvaluationException {
        AccountProfileChanges changes = new AccountProfileChanges();
        try {
            // The first row for a target wins, so the query's row order decides which policy gives
            // it; the LinkedHashMap keeps that order for provisioning.
            Map<Object, String[]> given = new LinkedHashMap<Object, String[]>();
            for (Map<String, String> row : AccessPolicyUtil.rows("GET_POLICY_OBJECTS_FOR_USER", userKey)) {
                Object target = getTarget(row.get("POL_KEY"), row.get("OBJ_KEY"));
                if (!given.containsKey(target)) {
                    // The order policy key, object key, revoke flag is read at the provisioning
                    // step below and by AccessPolicyUtil.
                    given.put(target, new String[] { row.get("POL_KEY"), row.get("OBJ_KEY"), row.get("POP_REVOKE_OBJECT") });
                }
            }
            Set<Object> held = new HashSet<Object>();
            for (Map<String, String> account : AccessPolicyUtil.rows("GET_ACCOUNTS_OF_USER", userKey)) {
                String policyKey = account.get("POL_KEY");
                // An account provisioned without a policy counts by its object key alone.
                Object target = policyKey == null ? account.get("OBJ_KEY") : getTarget(policyKey, account.get("OBJ_KEY"));
                held.add(target);
                // Only accounts from a policy whose revoke flag is "1" are revoked; accounts
                // provisioned without a policy are never revoked.
                if (policyKey != null && !given.containsKey(target) && "1".equals(account.get("OIU_POLICY_REVOKE"))) {
                    changes.addAccountToRevoke(account.get("OIU_KEY"));
                }
            }
            for (Map.Entry<Object, String[]> target : given.entrySet()) {
                // An object is provisioned only when the user holds no account of it, whether or
                // not that account came from a policy.
                if (!held.contains(target.getKey())) {
                    changes.addAccountToProvision(target.getValue()[0], target.getValue()[1], target.getValue()[2]);
                }
            }
        } catch (Exception e) {
            // Any failure ends the evaluation with no changes returned.
            throw new AccessPolicyEvaluationException(e);
        }
        return changes;
    }

    /** The account that the policy gives on the object: with one account an object, the object. */
    protected Object getTarget(String policyKey, String objectKey) throws Exception {
        return objectKey;
    }
}

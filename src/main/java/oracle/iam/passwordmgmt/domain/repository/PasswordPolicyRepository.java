package oracle.iam.passwordmgmt.domain.repository;

import java.util.Map;
import java.util.Vector;

import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Stores the password policies.
 */
public interface PasswordPolicyRepository {

    PasswordPolicyInfo save(PasswordPolicyInfo policy);

    void update(PasswordPolicyInfo policy);

    void delete(PasswordPolicyInfo policy);

    /** The policy of the name given, or null. */
    PasswordPolicyInfo getDetails(String policyName);

    /** The policy of the key given, or null. */
    PasswordPolicyInfo getPolicy(String policyKey);

    /**
     * An unknown name throws a runtime exception in the factory's repository.
     */
    String getPolicyKey(String policyName);

    Vector<PasswordPolicyInfo> search(SearchCriteria criteria);

    /**
     * The factory's repository ignores the control parameters.
     */
    Vector<PasswordPolicyInfo> search(SearchCriteria criteria, Map<String, Object> controlParams);
}

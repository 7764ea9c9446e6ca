/*
 * Adapts PasswordPolicyDAO to PasswordPolicyRepository. Each call to getPasswordPolicyDAO creates
 * a new DAO and a new anonymous repository over it. Reads map the DAO's PasswordPolicy objects to
 * PasswordPolicyInfo through Utils. A lookup by key resolves the key to a name, then the name to
 * the policy details.
 */
package oracle.iam.passwordmgmt.domain.repository;

import java.util.Map;
import java.util.Vector;

import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.exception.NoSuchPasswordPolicyException;
import oracle.iam.passwordmgmt.impl.PasswordPolicyDAO;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Gives the store of password policies: the policy table, through {@link PasswordPolicyDAO}.
 */
public class PasswordPolicyDAOFactory {

    public static PasswordPolicyRepository getPasswordPolicyDAO() {
        final PasswordPolicyDAO dao = new PasswordPolicyDAO();
        return new PasswordPolicyRepository() {

            public PasswordPolicyInfo save(PasswordPolicyInfo policy) {
                return dao.save(policy);
            }

            public void update(PasswordPolicyInfo policy) {
                dao.update(policy);
            }

            public void delete(PasswordPolicyInfo policy) {
                // The DAO deletes its own object, so the policy is first re-read by name; nothing
                // else in the given info is used.
                dao.delete(dao.getDetails(policy.getName()));
            }

            public PasswordPolicyInfo getDetails(String policyName) {
                PasswordPolicy policy = dao.getDetails(policyName);
                // An unknown name gives null rather than an exception.
                return policy == null ? null : Utils.mapPasswordPolicyDAOtoVO(policy);
            }

            public PasswordPolicyInfo getPolicy(String policyKey) {
                String name = PasswordPolicyDAO.getPolicyName(policyKey);
                // A null at either step gives null, which PasswordPolicyDeterminer passes on when
                // building its policy.
                return name == null ? null : getDetails(name);
            }

            public String getPolicyKey(String policyName) {
                try {
                    return PasswordPolicyDAO.getPolicyKey(policyName);
                } catch (NoSuchPasswordPolicyException e) {
                    // The exception is rewrapped as SuperRuntimeException, keeping its error code,
                    // message and error data.
                    throw new SuperRuntimeException(e.getErrorCode(), e.getMessage(), e.getErrorData(), e);
                }
            }

            public Vector<PasswordPolicyInfo> search(SearchCriteria criteria) {
                Vector<PasswordPolicyInfo> policies = new Vector<PasswordPolicyInfo>();
                for (PasswordPolicy policy : dao.search(criteria))
                    policies.add(Utils.mapPasswordPolicyDAOtoVO(policy));
                return policies;
            }

            public Vector<PasswordPolicyInfo> search(SearchCriteria criteria, Map<String, Object> controlParams) {
                // The control parameters are ignored, so the result is the same as searching with
                // the criteria alone.
                return search(criteria);
            }
        };
    }
}

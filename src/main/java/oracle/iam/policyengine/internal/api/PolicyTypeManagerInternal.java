/*
 * Extends the policy type manager contract, registered as a local service, with creating a policy
 * type, which returns a String, and loading the policy types cache.
 */
package oracle.iam.policyengine.internal.api;

import oracle.iam.platform.annotations.Service;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.policyengine.api.PolicyTypeManager;
import oracle.iam.policyengine.vo.PolicyType;

@Service(local = true)
public interface PolicyTypeManagerInternal extends PolicyTypeManager {

	/**
	 * Declares a bare Exception, so callers must catch or rethrow any checked exception.
	 */
	public String create(PolicyType policyType) throws Exception;
	public void loadPolicyTypesCache() throws ValidationFailedException, EntitySearchException, NoSuchEntityException, AccessDeniedException;
}

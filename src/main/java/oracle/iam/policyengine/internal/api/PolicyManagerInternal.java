/*
 * Extends the public policy manager contract, registered as a local service. It adds searching
 * policies with chosen return attributes and controls, fetching policies by an id set, and
 * evaluating a policy against a value object.
 */
package oracle.iam.policyengine.internal.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.annotations.Service;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.policyengine.api.PolicyManager;
import oracle.iam.policyengine.exception.PolicyManagerException;
import oracle.iam.policyengine.exception.RuleManagerException;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.ValueObject;

@Service(local = true)
public interface PolicyManagerInternal extends PolicyManager {
	public List<Policy> search(SearchCriteria searchCriteria, Set<String> returnAttributes,  Map<String, Object> controls)
            throws EntitySearchException, AccessDeniedException,NoSuchEntityException, ValidationFailedException;
	
	/**
	 * Takes a requested set of return attribute names and returns a set of names, which can be
	 * passed on as returnAttributes to search.
	 */
	public Set<String> verifyReturnAttributes(Set<String> returnAttributes);
	public List<Policy> getPoliciesByIds(Set<String> ids, Set<String> returnFieldIds) throws SuperException;
	/**
	 * Two overloads let callers evaluate either a loaded Policy or one named by policyName; both
	 * return a ValueObject and declare the same checked exceptions.
	 */
	public ValueObject evaluate(Policy policy, ValueObject valueObject)
            throws NoSuchEntityException, PolicyManagerException, AccessDeniedException, RuleManagerException, ValidationFailedException, EntitySearchException;
	
	public ValueObject evaluate(String policyName, ValueObject valueObject)
            throws NoSuchEntityException, PolicyManagerException, AccessDeniedException, RuleManagerException, ValidationFailedException, EntitySearchException;
	
	/**
	 * Two diagnostic hooks, one for the current thread and one for all; neither takes arguments or
	 * returns a value.
	 */
	public void printThreadStopWatches();
	public void printAllStopWatches();
}

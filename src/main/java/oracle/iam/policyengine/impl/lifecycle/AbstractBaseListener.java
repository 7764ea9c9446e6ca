/*
 * Looks up policy types and policies by exact name for lifecycle listeners that seed policy data,
 * and declares the initialize hook they implement. The two lookups differ on purpose: a policy
 * type must match exactly once, but a policy may be missing.
 */
package oracle.iam.policyengine.impl.lifecycle;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyType;

public abstract class AbstractBaseListener {
	
	private static String CLASSNAME = AbstractBaseListener.class.getName();
	
	
	protected static Logger logger = 
		Logger.getLogger(CLASSNAME);

	/**
	 * Returns the policy type with the given name.
	 * Throws ValidationFailedException unless exactly
	 * one policy type has that name.
	 */
	protected final PolicyType getPolicyType(String typeName) 
		throws ValidationFailedException, EntitySearchException, NoSuchEntityException, AccessDeniedException {
		SearchCriteria sc = new SearchCriteria("name", typeName, SearchCriteria.Operator.EQUAL);
		List<PolicyType> entList = 
			Utils.getPolicyTypeManagerInternal().search(sc, Collections.emptySet(), Collections.emptyMap());		
		// Zero matches and several matches both throw the same exception, so a caller cannot tell
		// a missing type from a duplicated name.
		if(entList.size() != 1){
			throw new ValidationFailedException();
		}
		return entList.get(0);

	}
	
	/**
	 * Returns policy for the given name.
	 * Returns null if one is not found with
	 * given name
	 */
	protected static Policy getPolicy(String name) throws Exception{
		SearchCriteria sc = new SearchCriteria("name", name, SearchCriteria.Operator.EQUAL);
		PolicyManagerInternal pmi = 
			Platform.getService(PolicyManagerInternal.class);
		// Unlike getPolicyType, this passes null rather than empty collections for the last two
		// search arguments.
		List<Policy> policyList = pmi.search(sc, null, null);
		// If several policies share the name, the first one in the search result is returned and
		// the rest are ignored.
		if (policyList.size() > 0) {
			return policyList.get(0);
		}
		return null;
	}
	
	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract void initialize() throws Exception;
	

}

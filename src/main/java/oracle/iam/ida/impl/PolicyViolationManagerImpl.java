/*
 * Wraps the policy violation operations over a PolicyViolationManagerInternal service that is
 * fetched lazily from Platform and cached per instance. Every method follows the same pattern. It
 * logs entry, passes its arguments straight to the service method of the same name, logs exit and
 * returns the service's result unchanged. Any exception the service throws is converted by
 * IDAUtil.logAndConstructServerException into an IDAEngineException, logged as thrown and
 * rethrown, so callers see that one exception type for every failure.
 */
package oracle.iam.ida.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.ida.api.PolicyViolationManager;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.internal.api.PolicyViolationManagerInternal;
import oracle.iam.ida.internal.impl.IDAUtil;
import oracle.iam.ida.vo.ActionHistory;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.Remediator;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Implementation to handle {@link PolicyViolation} backed API.
 */
public final class PolicyViolationManagerImpl implements PolicyViolationManager {

	// ~ Static Fields/Initializers
	// ---------------------------------------------------------------------------------------

	private static final String CLASSNAME = PolicyViolationManagerImpl.class.getName();

	// ~ Instance Fields
	// ----------------------------------------------------------------------------------------------

	private Logger logger = SuperLogger.getLogger();

	/**
	 * Cached service reference; null until the first getter call, then reused for the life of this
	 * instance.
	 */
	private PolicyViolationManagerInternal policyViolationManagerInternal;

	// ~ Methods
	// ------------------------------------------------------------------------------------------------------

	private PolicyViolationManagerInternal getPolicyViolationManagerInternal() {
		// The lookup happens on first use rather than at construction, so creating the manager
		// does not call Platform at all.
		if (null == policyViolationManagerInternal) {
			policyViolationManagerInternal = Platform
					.getService(PolicyViolationManagerInternal.class);
		}
		return policyViolationManagerInternal;

	}

	@Override
	public PolicyViolation getDetails(String policyViolationId, Set<String> retAttrs)
			throws IDAEngineException {

		final String METHODNAME = "getDetails";

		PolicyViolation policyViolation = null;

		logger.entering(CLASSNAME, "getDetails");

		try {

			policyViolation = getPolicyViolationManagerInternal().getDetails(policyViolationId,
					retAttrs);

		} catch (Exception e) {

			// Callers receive only the constructed IDAEngineException, never the service's own
			// exception type; on this path the exiting log entry is not written.
			IDAEngineException ex = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);

			logger.throwing(CLASSNAME, METHODNAME, ex);

			throw ex;
		}

		logger.exiting(CLASSNAME, "getDetails");

		return policyViolation;
	}

	@Override
	public List<PolicyViolation> search(SearchCriteria searchCriteria, Set<String> retAttrs,
			Map<String, Object> configParams) throws IDAEngineException {

		final String METHODNAME = "search";

		List<PolicyViolation> policyViolations = Collections.emptyList();

		logger.entering(CLASSNAME, "search");

		try {

			// The service's list is returned exactly as given, including null or an empty list,
			// with no filtering or copying in this method.
			policyViolations = getPolicyViolationManagerInternal().search(searchCriteria, retAttrs,
					configParams);

		} catch (Exception e) {

			IDAEngineException ex = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);

			logger.throwing(CLASSNAME, METHODNAME, ex);

			throw ex;
		}

		logger.exiting(CLASSNAME, "search");

		return policyViolations;
	}

	@Override
	public List<ActionHistory> getActionHistory(String policyViolationId,
			Map<String, Object> configParams) throws IDAEngineException {

		final String METHODNAME = "getActionHistory";

		List<ActionHistory> actionHistory = new ArrayList<>();

		logger.entering(CLASSNAME, "getActionHistory");

		try {

			// As with search, the service's result replaces the local list outright and is
			// returned without changes.
			actionHistory = getPolicyViolationManagerInternal().getActionHistory(policyViolationId,
					configParams);

		} catch (Exception e) {

			IDAEngineException ex = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);

			logger.throwing(CLASSNAME, METHODNAME, ex);

			throw ex;
		}

		logger.exiting(CLASSNAME, "getActionHistory");

		return actionHistory;
	}

	@Override
	public void completePolicyViolation(String policyViolationId) throws IDAEngineException {

		final String METHODNAME = "completePolicyViolation";

		logger.entering(CLASSNAME, "completePolicyViolation");

		try {

			// Completing and closing (below) differ only in the service call and the comment
			// passed along. Both return nothing, so success is signalled only by the absence of an
			// exception.
			getPolicyViolationManagerInternal().completePolicyViolation(policyViolationId);

		} catch (Exception e) {

			IDAEngineException ex = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);

			logger.throwing(CLASSNAME, METHODNAME, ex);

			throw ex;
		}

		logger.exiting(CLASSNAME, "completePolicyViolation");
	}

	@Override
	public void closePolicyViolation(String policyViolationId, String comment)
			throws IDAEngineException {

		final String METHODNAME = "closePolicyViolation";

		logger.entering(CLASSNAME, "closePolicyViolation");

		try {

			getPolicyViolationManagerInternal().closePolicyViolation(policyViolationId, comment);

		} catch (Exception e) {

			IDAEngineException ex = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);

			logger.throwing(CLASSNAME, METHODNAME, ex);

			throw ex;
		}

		logger.exiting(CLASSNAME, "closePolicyViolation");
	}

	@Override
	public List<PolicyViolation> findPolicyViolationsForEntity(String userId, String entityType,
			String entityId, String parentEntityId) throws IDAEngineException {

		final String METHODNAME = "findPolicyViolationsForEntity";

		List<PolicyViolation> policyViolations = Collections.emptyList();

		logger.entering(CLASSNAME, "findPolicyViolationsForEntity");

		try {

			// The four identifiers are forwarded positionally; since all are Strings, swapping
			// entityId and parentEntityId here would still compile but send the wrong values.
			policyViolations = getPolicyViolationManagerInternal().findPolicyViolationsForEntity(
					userId, entityType, entityId, parentEntityId);

		} catch (Exception e) {

			IDAEngineException ex = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);

			logger.throwing(CLASSNAME, METHODNAME, ex);

			throw ex;
		}

		logger.exiting(CLASSNAME, "findPolicyViolationsForEntity");

		return policyViolations;
	}

	@Override
	public void assignPolicyViolations(List<String> policyViolationIds, String remediator, Remediator.RemediatorType remediatorType)
			throws IDAEngineException {

		// The label used for logging and for the constructed exception is
		// assignOpenPolicyViolations, not this method's own name, so log searches for this call
		// must use that string.
		final String METHODNAME = "assignOpenPolicyViolations";

		logger.entering(CLASSNAME, "assignOpenPolicyViolations");

		try {

			// The whole id list goes to the service in one call. Any exception fails the call as a
			// whole here, and no per-id outcome is reported back to the caller.
			getPolicyViolationManagerInternal().assignPolicyViolations(policyViolationIds, remediator,remediatorType);

		} catch (Exception e) {

			IDAEngineException ex = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);

			logger.throwing(CLASSNAME, METHODNAME, ex);

			throw ex;
		}

		logger.exiting(CLASSNAME, "assignOpenPolicyViolations");
	}
}

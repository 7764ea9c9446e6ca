/*
 * Exposes policy violation cause lookups, searches and remediator actions as thin wrappers over a
 * PolicyViolationCauseManagerInternal service fetched lazily from Platform. Each public method
 * logs entry, passes its arguments unchanged to the matching service method, logs exit and returns
 * the service's result as is. Any exception from the service is turned into an IDAEngineException
 * by IDAUtil.logAndConstructServerException, logged as thrown and rethrown.
 * submitRemediatorActions is the one method that lets two validation exceptions pass through
 * without wrapping.
 */
package oracle.iam.ida.impl;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.ida.api.PolicyViolationCauseManager;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.exception.InvalidRiskAcceptedExpirationDateException;
import oracle.iam.ida.internal.api.PolicyViolationCauseManagerInternal;
import oracle.iam.ida.internal.impl.IDAUtil;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Implementation to handle {@link PolicyViolationCause} backed API.
 */
public final class PolicyViolationCauseManagerImpl implements PolicyViolationCauseManager {

	// ~ Static Fields/Initializers
	// ---------------------------------------------------------------------------------------

	private static final String CLASSNAME = PolicyViolationCauseManagerImpl.class.getName();

	// ~ Instance Fields
	// ----------------------------------------------------------------------------------------------

	private Logger logger = SuperLogger.getLogger();

	/**
	 * Cached service reference, null until the getter first runs; every public method reaches the
	 * service only through getPolicyViolationCauseManagerInternal.
	 */
	private PolicyViolationCauseManagerInternal policyViolationCauseManagerInternal;

	// ~ Methods
	// ------------------------------------------------------------------------------------------------------

	private PolicyViolationCauseManagerInternal getPolicyViolationCauseManagerInternal() {
		// The service is looked up from Platform on first use and stored, so later calls on this
		// instance reuse it and constructing the manager does no lookup.
		if (null == policyViolationCauseManagerInternal) {
			policyViolationCauseManagerInternal = Platform
					.getService(PolicyViolationCauseManagerInternal.class);
		}
		return policyViolationCauseManagerInternal;

	}

	@Override
	public PolicyViolationCause getDetails(String policyViolationCauseId, Set<String> retAttrs)
			{

		final String METHODNAME = "getDetails";

		PolicyViolationCause policyViolationCause = null;

		logger.entering(CLASSNAME, "getDetails");

		try {

			policyViolationCause = getPolicyViolationCauseManagerInternal().getDetails(
					policyViolationCauseId, retAttrs);
		} catch (Exception e) {

			// Every failure, including an id the service rejects, reaches the caller as this
			// constructed IDAEngineException rather than the service's own exception, and the
			// exiting log below is skipped on this path.
			IDAEngineException ex = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);

			logger.throwing(CLASSNAME, METHODNAME, ex);

			throw ex;
		}

		logger.exiting(CLASSNAME, "getDetails");

		return policyViolationCause;
	}

	@Override
	public List<PolicyViolationCause> search(SearchCriteria searchCriteria, Set<String> retAttrs, Map<String, Object> configParams)
			{

		final String METHODNAME = "search";

		List<PolicyViolationCause> policyViolationCauses = Collections.emptyList();

		logger.entering(CLASSNAME, "search");

		try {

			// Whatever the service returns, including null, is handed back unchanged, with no
			// filtering or copying here.
			policyViolationCauses = getPolicyViolationCauseManagerInternal().search(searchCriteria,
					retAttrs, configParams);
		} catch (Exception e) {

			IDAEngineException ex = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);

			logger.throwing(CLASSNAME, METHODNAME, ex);

			throw ex;
		}

		logger.exiting(CLASSNAME, "search");

		return policyViolationCauses;
	}

	@Override
	public void submitRemediatorActions(List<String> policyViolationCauseIds, PolicyViolationCause.Action action,
			String comment, Date riskAcceptedExpirationDate) throws InvalidRiskAcceptedExpirationDateException {

		final String METHODNAME = "submitRemediatorActions";

		logger.entering(CLASSNAME, "submitRemediatorActions");

		try {

			getPolicyViolationCauseManagerInternal().submitRemediatorActions(policyViolationCauseIds,
					action, comment, riskAcceptedExpirationDate);

		} catch (InvalidArgumentException ex) {

			// InvalidArgumentException and InvalidRiskAcceptedExpirationDateException are rethrown
			// as they are, without the throwing log, so callers can tell bad input from server
			// errors. These catch clauses must stay ahead of catch (Exception), which would
			// otherwise wrap them like any other failure.
			throw ex;
			
		} catch (InvalidRiskAcceptedExpirationDateException ex) {	
			
			throw ex;
			
		} catch (Exception e) {
			
			IDAEngineException ex = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);

			logger.throwing(CLASSNAME, METHODNAME, ex);

			throw ex;
		}

		logger.exiting(CLASSNAME, "submitRemediatorActions");
	}
}

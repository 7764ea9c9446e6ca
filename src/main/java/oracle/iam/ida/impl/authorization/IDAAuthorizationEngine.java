package oracle.iam.ida.impl.authorization;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.FINER;
import static java.util.logging.Level.WARNING;
import static oracle.iam.ida.impl.authorization.IDAAuthorizationUtil.createSearchCriteriaFromObligationData;
import static oracle.iam.ida.impl.authorization.IDAAuthorizationUtil.getLoggedInUserKey;
import static oracle.iam.ida.impl.authorization.IDAAuthorizationUtil.getUserLoginIdFromKey;
import static oracle.iam.ida.impl.authorization.IDAAuthorizationUtil.logAndConstructAccessDeniedException;
import static oracle.iam.ida.impl.authorization.IDAAuthorizationUtil.logger;
import static oracle.iam.ida.internal.impl.IDAUtil.getLoggedInUser;
import static oracle.iam.ida.vo.PolicyViolation.Attribute.ENTITY_ID;
import static oracle.iam.ida.vo.PolicyViolation.Attribute.TARGET_USER_ID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.ida.exception.AccessDeniedException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.internal.api.PolicyViolationCauseManagerInternal;
import oracle.iam.ida.internal.api.PolicyViolationManagerInternal;
import oracle.iam.ida.internal.api.RemediatorManagerInternal;
import oracle.iam.ida.internal.api.ScanRunManagerInternal;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.ida.vo.PolicyViolationCause.SearchPseudoAttribute;
import oracle.iam.ida.vo.ScanRun;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.api.PolicyConstants.IdentityAuditScanRunActions;
import oracle.iam.platform.authopss.api.PolicyConstants.Resources;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestData;

/**
 * A class to make decisions for authorization of IDA operations.
 */
public final class IDAAuthorizationEngine {

	private static final String CLASSNAME = IDAAuthorizationEngine.class.getName();

	private PlatformGetServiceWrapper platformGetServiceWrapper;
	private PolicyViolationCauseManagerInternal policyViolationCauseManagerInternal;
	private RemediatorManagerInternal remediatorManagerInternal;
	private ScanRunManagerInternal scanRunManagerInternal;

	IDAAuthorizationEngine() {}

	// ----------------------------------------
	// Evaluate based on PolicyConstants values
	// ----------------------------------------

	/**
	 * Evaluate if the logged-in user has access to perform an authorization action on a target entity.
	 * 
	 * @param targetEntityType
	 *        A value enumerated by {@code PolicyConstants.Resources}.
	 * @param entityId
	 *        An entity ID.
	 * @param action
	 *        A value enumerated by {@code PolicyConstants.Actions}.
	 * @throws AccessDeniedException
	 *         If any critical errors occur preventing the evaluation, or the
	 *         logged-in user does not have access.
	 */
	void loginUserHasAccess(PolicyConstants.Resources targetEntityType, String entityId, PolicyConstants.Actions action)
			throws AccessDeniedException {
		final String METHODNAME = "loginUserHasAccess";
		final String subjectId = getLoggedInUserKey();
		logger.entering(CLASSNAME, METHODNAME, new Object[] { subjectId, targetEntityType, entityId, action });

		IDAAuthorizationResult result;
		try {
			final AuthorizationService authOpss = platformGetServiceWrapper.getAuthorizationService();
			final AuthorizationResult authOpssResult = authOpss.hasAccess(
					subjectId.toString(), targetEntityType, entityId, action);
			result = IDAAuthorizationResult.fromAuthorizationResult(
					authOpssResult, subjectId, action, targetEntityType, entityId);
		} catch (Exception ex) {
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140011", ex);
			// Any failure to reach or query the authorization service is treated as a denial, so
			// an exception here never lets the caller through. The entity ID is left null in this
			// fallback result.
			result = new AccessDeniedResult(subjectId, action, targetEntityType, null);
		}

		// Only a denied result throws; any other result returns normally, so the method has no
		// return value and success is signalled by not throwing.
		if (result instanceof AccessDeniedResult) {
			AccessDeniedResult denyResult = (AccessDeniedResult) result;
			// The reason is logged at FINE before the exception is built, so the detail appears
			// only when fine logging is enabled.
			if (denyResult.hasReason()) {
				logger.logp(FINE, CLASSNAME, METHODNAME,
						denyResult.getReason(), denyResult.getReasonArgs());
			}
			AccessDeniedException ex = logAndConstructAccessDeniedException(CLASSNAME, METHODNAME,
					denyResult.getActorId(), denyResult.getDeniedAction(),
					denyResult.getTargetEntityType(), denyResult.getTargetEntityId());
			logger.throwing(CLASSNAME, METHODNAME, ex);
			throw ex;
		}

		logger.exiting(CLASSNAME, METHODNAME);
	}

	// ----------------------------------------------------
	// Evaluate through internal calls to platform services
	// ----------------------------------------------------

	/**
	 * Evaluate if the logged-in user is authorized to submit a request.
	 * 
	 * @param requestData
	 *        Data for a prospective request.
	 * @throws AccessDeniedException
	 *         If the logged-in user is not authorized.
	 */
	void loginUserCanSubmitRequest(final RequestData requestData) {
		final String METHODNAME = "loginUserCanSubmitRequest";
		logger.entering(CLASSNAME, METHODNAME);

		boolean isAuthorized;
		try {
			final RequestInternalService requestInternalService = platformGetServiceWrapper.getRequestInternalService();
			// A failure in the request service is mapped to false below, so this method fails
			// closed just like loginUserHasAccess.
			isAuthorized = requestInternalService.isLoginUserAuthorizedToSubmitRequest(requestData);
		} catch (Exception ex) {
			final Object[] params = new Object[] {
					requestData.getBeneficiaries(),
					requestData.getTargetEntities() };
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140014", params);
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140011", ex);
			isAuthorized = false;
		}

		if (!isAuthorized) {
			// The denial is always reported as a CREATE on IDENTITY_AUDIT_SCAN_RUN with no entity
			// ID, whatever the request data targets.
			final AccessDeniedException ex = logAndConstructAccessDeniedException(
					CLASSNAME, METHODNAME, getLoggedInUserKey(),
					IdentityAuditScanRunActions.CREATE,
					Resources.IDENTITY_AUDIT_SCAN_RUN, null);
			logger.throwing(CLASSNAME, METHODNAME, ex);
			throw ex;
		}

		logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Evaluate if the logged-in user is authorized to access a role request.
	 * 
	 * @param requestId
	 *        The request ID.
	 * @throws AccessDeniedException
	 *         If the logged-in user is not authorized.
	 */
	void loginUserHasRoleRequestAccess(String requestId, Role role) {
		final String METHODNAME = "loginUserCanSubmitRequest";
		logger.entering(CLASSNAME, METHODNAME);

		boolean isAuthorized;
		try {
			final RequestInternalService requestInternalService = platformGetServiceWrapper.getRequestInternalService();
			final Request request = requestInternalService.getCompleteRequestData(requestId);
			// Authorization here rests only on whether the complete request data comes back
			// non-null. The role argument is used only in the failure log.
			isAuthorized = null != request;
		} catch (Exception ex) {
			// If role is null, this line throws inside the catch block, and that exception
			// propagates in place of the access-denied exception.
			final Object[] params = new Object[] { requestId, role.getEntityId() };
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140033", params);
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140011", ex);
			isAuthorized = false;
		}

		if (!isAuthorized) {
			final AccessDeniedException ex = logAndConstructAccessDeniedException(
					CLASSNAME, METHODNAME, getLoggedInUserKey(),
					IdentityAuditScanRunActions.CREATE,
					Resources.IDENTITY_AUDIT_SCAN_RUN, null);
			logger.throwing(CLASSNAME, METHODNAME, ex);
			throw ex;
		}

		logger.exiting(CLASSNAME, METHODNAME);
	}

	// ----------------------------------------------------
	// Evaluate on PolicyViolation with obligation for auth
	// ----------------------------------------------------

	/**
	 * Create obligation data for authorizing access to Policy Violation entities
	 * indirectly associated with a ScanRun by its associated token.
	 * <p/>
	 * The operation will trap and log any exceptions encountered attempting to
	 * retrieve and constructing obligation data to  
	 * restrict access to no policy violations.
	 * 
	 * @param scanToken
	 *        The token of the associated Scan.
	 * @return The obligation data for the authorization.
	 */
	Map<String, List<String>> createPolicyViolationObligationDataByScanToken(String scanToken) {
		final String METHODNAME = "createPolicyViolationObligationDataByScanToken";
		logger.entering(CLASSNAME, METHODNAME, new Object[] { scanToken });

		Map<String, List<String>> obligationData;

		try {
			// This throws InvalidArgumentException for an unknown token, and the catch below turns
			// that into an empty obligation instead of propagating it.
			final String scanRunEntityId = getScanRunEntityIdByToken(scanToken);
			// Access to the scan run is checked before any IDs are collected. A denial throws and
			// falls into the catch, so the caller gets an empty ID list, not an exception.
			loginUserHasAccess(Resources.IDENTITY_AUDIT_SCAN_RUN, scanRunEntityId,
					IdentityAuditScanRunActions.VIEW_SEARCH);

			final List<String> policyViolationIds = findPolicyViolationIdsByScanRunId(scanRunEntityId);

			obligationData = new HashMap<>();
			obligationData.put(ENTITY_ID.attributeName, policyViolationIds);
		} catch (Exception ex) {
			final Object[] params = new Object[] { getLoggedInUser(), scanToken };
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140016", params);
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140011", ex);

			// The fallback obligation maps ENTITY_ID to an empty list, so callers that match on
			// IDs grant access to no policy violations.
			obligationData = new HashMap<>();
			obligationData.put(ENTITY_ID.attributeName, Collections.<String> emptyList());
		}

		logger.exiting(CLASSNAME, METHODNAME, obligationData);
		return obligationData;
	}

	/**
	 * Create obligation data for authorizing access to Policy Violation entities
	 * indirectly associated with a request by its request entity ID.
	 * <p/>
	 * The operation will trap and log any exceptions encountered attempting to
	 * retrieve and constructing obligation data to restrict access to no Policy
	 * Violation entities.
	 * 
	 * @param requestId
	 *        Request entity ID of the associated Request.
	 * @return The obligation data for authorization.
	 */
	Map<String, List<String>> createPolicyViolationObligationDataByRequestId(String requestId) {
		final String METHODNAME = "createPolicyViolationObligationDataByRequestId";
		logger.entering(CLASSNAME, METHODNAME, new Object[] { requestId });

		Map<String, List<String>> obligationData;

		try {
			final RequestInternalService requestInternalService = platformGetServiceWrapper.getRequestInternalService();
			// The preventive scan ID returned for the request is used as a scan token. A null or
			// unknown token makes the next call throw, which ends in the empty-obligation
			// fallback.
			final String scanToken = requestInternalService.getRequestPreventiveScanId(requestId);
			final String scanRunEntityId = getScanRunEntityIdByToken(scanToken);

			logger.logp(FINER, CLASSNAME, METHODNAME,
					"Request ID {0} is associated with ScanRun ID {1}.",
					new Object[] { requestId, scanRunEntityId });

			// This null check never fires, because getScanRunEntityIdByToken throws instead of
			// returning null.
			final List<String> policyViolationIds = null == scanRunEntityId
					? Collections.<String> emptyList()
					: findPolicyViolationIdsByScanRunId(scanRunEntityId);
			final List<String> targetUserIds = requestInternalService
					.getLoginUserAuthorizedRequestBeneficiaryIds(requestId);

			obligationData = new HashMap<>();
			obligationData.put(ENTITY_ID.attributeName, policyViolationIds);
			// A null beneficiary list adds no target-user restriction. An empty list replaces the
			// entity IDs with an empty list, denying everything. A non-empty list adds
			// TARGET_USER_ID next to ENTITY_ID, which makes the map size 2.
			if (null != targetUserIds) {
				if (targetUserIds.isEmpty())
					obligationData.put(ENTITY_ID.attributeName, Collections.<String> emptyList());
				else
					obligationData.put(TARGET_USER_ID.attributeName, targetUserIds);
			}

		} catch (Exception ex) {
			final Object[] params = new Object[] { getLoggedInUser(), requestId };
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140018", params);
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140011", ex);

			obligationData = new HashMap<>();
			obligationData.put(ENTITY_ID.attributeName, Collections.<String> emptyList());
		}

		logger.exiting(CLASSNAME, METHODNAME, obligationData);
		return obligationData;
	}

	// ---------------------------------------
	// Evaluate on PolicyViolation with search
	// ---------------------------------------

	/**
	 * Return a list of Policy Violation entity IDs indirectly associated to
	 * a search attribute, that can be accessed by the logged-in user.
	 * <p/>
	 * The operation take the attribute and its value. It will then create an
	 * PolicyViolation
	 * obligation based on it, and then use it to perform a search for associated
	 * PolicyViolations. The Entity IDs resulting from the second search are
	 * qualified as the Authorized Policy Violation Ids. Note that the two searches
	 * are independent and separate, and qualification occurs due to implicit
	 * authorization conditions on the search method.
	 * <p/>
	 * If the list of Obligation attributes contains more than just the Entity ID
	 * (see {@code createPolicyViolationObligationDataByXXX(...)} methods), the
	 * obligation will be used to construct a new search where criteria is
	 * constructed based on the obligation data; e.g. the Target User IDs list in
	 * the obligation data will result in a search criteria in clause.
	 * <p/>
	 * The operation will trap and log any exceptions encountered attempting to
	 * retrieve and constructing obligation data to  
	 * restrict access to no policy violations.
	 * 
	 * @param attributeName
	 *        A Policy Violation search attribute. Only supported search pseudo
	 *        attributes are expected.
	 * @param attributeValue
	 *        The attribute value.
	 * @return The list of Authorized Policy Violation IDs.
	 */
	List<String> findAuthorizedPolicyViolationIdsBySearchAttribute(
			SearchPseudoAttribute attributeName, final String attributeValue) {

		final String METHODNAME = "findAuthorizedPolicyViolationIdsBySearchAttribute";
		logger.entering(CLASSNAME, METHODNAME, new Object[] { attributeName, attributeValue });

		List<String> authorizedPVIds;
		try {
			final Map<String, List<String>> pvObligationData;
			// Any attribute other than SCAN_TOKEN is treated as a request ID.
			switch (attributeName) {
			case SCAN_TOKEN:
				pvObligationData = createPolicyViolationObligationDataByScanToken(attributeValue);
				break;
			default:
				pvObligationData = createPolicyViolationObligationDataByRequestId(attributeValue);
				break;
			}

			final String pvEntityIdAttrName = ENTITY_ID.attributeName;
			// The second search runs only when the obligation carries more than the entity IDs,
			// which means a target-user restriction, and there are some IDs to narrow. For
			// example, 3 IDs plus 2 beneficiaries gives a search built from both lists, and only
			// the IDs it returns are kept.
			if (1 < pvObligationData.size() && !pvObligationData.get(pvEntityIdAttrName).isEmpty()) {
				final SearchCriteria pvObligation = createSearchCriteriaFromObligationData(pvObligationData);

				final Set<String> retAttrs = new HashSet<>();
				retAttrs.add(pvEntityIdAttrName);
				final PolicyViolationManagerInternal policyViolationManagerInternal = platformGetServiceWrapper.getPolicyViolationManagerInternal();
				// The search is expected to apply the caller's implicit authorization, so its
				// results become the authorized IDs without any further filtering here.
				final List<PolicyViolation> pvs = policyViolationManagerInternal.search(pvObligation, retAttrs, null);

				final List<String> pvIds = new ArrayList<>();
				for (PolicyViolation pv : pvs)
					pvIds.add(pv.getEntityId());

				// The map is cleared and refilled with the narrowed IDs, so the line below reads
				// one path for both branches. This relies on the map being mutable; both creators
				// build a HashMap.
				pvObligationData.clear();
				pvObligationData.put(pvEntityIdAttrName, pvIds);
			}

			// The returned list may be a shared immutable Collections.emptyList(), so callers
			// should not modify it.
			authorizedPVIds = pvObligationData.get(pvEntityIdAttrName);
		} catch (Exception ex) {
			// If attributeName is null, the switch above throws NullPointerException, and this
			// line throws again inside the catch.
			final Object[] params = new Object[] { getLoggedInUser(), attributeName.attributeName, attributeValue };
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140030", params);
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140011", ex);
			authorizedPVIds = Collections.<String> emptyList();
		}

		logger.exiting(CLASSNAME, METHODNAME, authorizedPVIds);
		return authorizedPVIds;
	}

	// ------------------------------------------
	// Evaluate on ScanRun and associated entities
	// ------------------------------------------

	/**
	 * Get the entity ID of a {@code ScanRun} by its token.
	 * 
	 * @param scanToken
	 *        The token of the ScanRun.
	 * @return The ID of the ScanRun.
	 */
	String getScanRunEntityIdByToken(String scanToken) {
		final String METHODNAME = "getScanRunEntityIdByToken";

		String scanRunEntityId;
		try {
			scanRunEntityId = scanRunManagerInternal.getScanRunEntityIdByToken(scanToken);
		} catch (Exception ex) {
			final Object[] params = new Object[] { getLoggedInUser(), scanToken };
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140016", params);
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140011", ex);
			// The service failure is logged and then reported the same way as an unknown token,
			// through the InvalidArgumentException below.
			scanRunEntityId = null;
		}

		// Unlike most methods in this class, this one throws rather than returning a fallback
		// value. The obligation builders depend on that to reach their empty-result path.
		if (null == scanRunEntityId) {
			final String[] params = new String[] { scanToken, getLoggedInUser() };
			final InvalidArgumentException ex = new InvalidArgumentException("IAM-8140032", params);
			logger.throwing(CLASSNAME, METHODNAME, ex);
			throw ex;
		}

		logger.exiting(CLASSNAME, METHODNAME, scanRunEntityId);
		return scanRunEntityId;
	}

	private List<String> findPolicyViolationIdsByScanRunId(String scanRunId) {
		final String METHODNAME = "findPolicyViolationIdsByScanRunId";
		logger.entering(CLASSNAME, METHODNAME, scanRunId);

		List<String> policyViolationIds;
		try {
			// Failures here yield an empty list, so the scan run contributes no violation IDs
			// rather than breaking the caller.
			policyViolationIds = scanRunManagerInternal
					.getPolicyViolationsByScanRun(scanRunId, null, null);
		} catch (Exception ex) {
			final Object[] params = new Object[] { scanRunId };
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140015", params);
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140011", ex);
			policyViolationIds = Collections.<String> emptyList();
		}

		logger.exiting(CLASSNAME, METHODNAME, policyViolationIds);
		return policyViolationIds;
	}

	/**
	 * Evaluate if a specific {@code ScanRun} was created by a user, based on the
	 * user key.
	 * 
	 * @param userKey
	 *        The key of the user.
	 * @param scanRunId
	 *        The entity ID of the {@code ScanRun}.
	 * @return {@code true} if the user was the creator.
	 */
	boolean isScanRunOwner(String userKey, String scanRunId) {
		final String METHODNAME = "isScanRunOwner";
		logger.entering(CLASSNAME, METHODNAME);

		boolean isOwner;
		try {
			final Set<String> retAttrs = new HashSet<>();
			// Only the creator attribute is requested. The comparison below uses exact string
			// equality against the user key.
			retAttrs.add("createById");

			final ScanRun scanRun = scanRunManagerInternal.getDetails(scanRunId, retAttrs);
			final String scanRunCreatorId = scanRun.getCreateById();

			// A missing creator ID makes this line throw NullPointerException, which the catch
			// below turns into false.
			isOwner = scanRunCreatorId.equals(userKey);
		} catch (Exception ex) {
			Object[] params = new Object[] { scanRunId,	getUserLoginIdFromKey(userKey) };
			logger.logp(WARNING, CLASSNAME, METHODNAME,	"IAM-8140017", params);
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140011", ex);
			isOwner = false;
		}

		logger.exiting(CLASSNAME, METHODNAME, isOwner);
		return isOwner;
		
	}

	// ---------------------------------------------
	// Evaluate on PolicyViolation associated entites
	// ---------------------------------------------

	/**
	 * Evaluate if the user is a remediator of a Policy Violation.
	 * 
	 * @param userKey
	 *        The key of the user.
	 * @param policyViolationId
	 *        The entity ID of a Policy Violation.
	 * @return {@code true} if the user is a remediator.
	 */
	boolean isPolicyViolationRemediator(String userKey, String policyViolationId) {
		final String METHODNAME = "isPolicyViolationRemediator";
		logger.entering(CLASSNAME, METHODNAME);

		boolean isRemediator;
		try {
			isRemediator = remediatorManagerInternal.isActiveRemediator(userKey, policyViolationId);
		} catch (Exception ex) {
			final Serializable[] params = new Serializable[] { userKey, policyViolationId };
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140012", params);
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140011", ex);
			isRemediator = false;
		}

		logger.exiting(CLASSNAME, METHODNAME, isRemediator);
		return isRemediator;
	}

	/**
	 * Evaluate if the user is a remediator of a Policy Violation Cause.
	 * 
	 * @param userKey
	 *        The key of the user.
	 * @param policyViolationCauseId
	 *        The entity ID of a Policy Violation Cause.
	 * @return {@code true} if the user is a remediator.
	 */
	boolean isPolicyViolationCauseRemediator(
			String userKey, String policyViolationCauseId) {
		final String METHODNAME = "isPolicyViolationCauseRemediator";
		logger.entering(CLASSNAME, METHODNAME);

		final Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(PolicyViolationCause.Attribute.POLICY_VIOLATION_ID.attributeName);

		boolean isRemediator;
		try {
			// The remediator is resolved through the cause's parent policy violation, so the check
			// is made at violation level, not per cause.
			final PolicyViolationCause pvc = policyViolationCauseManagerInternal
					.getDetails(policyViolationCauseId, retAttrs);
			final String policyViolationId = pvc.getPolicyViolationId();

			isRemediator = remediatorManagerInternal.isActiveRemediator(
					userKey, policyViolationId);
		} catch (Exception ex) {
			final Serializable[] params = new Serializable[] { userKey, policyViolationCauseId };
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140013", params);
			logger.logp(WARNING, CLASSNAME, METHODNAME, "IAM-8140011", ex);
			isRemediator = false;
		}

		logger.exiting(CLASSNAME, METHODNAME, isRemediator);
		return isRemediator;
	}

	// ----------------
	// Service wrappers
	// ----------------

	public void setPlatformGetServiceWrapper(PlatformGetServiceWrapper serviceWrapper) {
		this.platformGetServiceWrapper = serviceWrapper;
	}

	public void setPolicyViolationCauseManagerInternal(PolicyViolationCauseManagerInternal policyViolationCauseManagerInternal) {
		this.policyViolationCauseManagerInternal = policyViolationCauseManagerInternal;
	}

	public void setRemediatorManagerInternal(
			RemediatorManagerInternal remediatorManagerInternal) {
		this.remediatorManagerInternal = remediatorManagerInternal;
	}

	public void setScanRunManagerInternal(
			ScanRunManagerInternal scanRunManagerInternal) {
		this.scanRunManagerInternal = scanRunManagerInternal;
	}

}

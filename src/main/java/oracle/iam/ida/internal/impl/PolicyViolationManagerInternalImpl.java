/*
 * Records policy violations found by scans, reconciles each violation's causes against rule-engine
 * output, and drives remediation work for them. submitViolationAndCauses is the scan entry point:
 * it looks up the live violation for a policy and target, then hands off to
 * createViolationAndCauses or updateViolationAndCauses, and these turn open-SoD flags on role
 * grants, accounts and entitlement assignments on or off. Every create or modify runs
 * prepareEntityStore to turn status and action enums into stored keys, and every fetch runs
 * prepareEntityFetch to turn them back and fill foreign attributes. Collaborating services are
 * resolved once in the constructor and held in fields for the life of the object.
 * assignPolicyViolations opens workflow tasks for open violations and reassigns the tasks of
 * violations that are already assigned.
 */
package oracle.iam.ida.internal.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;

import oracle.iam.ida.exception.RemediationException;
import oracle.iam.ida.internal.api.PolicyViolationCauseManagerInternal;
import oracle.iam.ida.internal.api.PolicyViolationManagerInternal;
import oracle.iam.ida.internal.api.RemediatorManagerInternal;
import oracle.iam.ida.internal.api.ScanRunManagerInternal;
import oracle.iam.ida.internal.api.TaskPolicyViolationManagerInternal;
import oracle.iam.ida.resources.LRB;
import oracle.iam.ida.soa.IDAWorkflowService;
import oracle.iam.ida.soa.payload.IdentityAuditRemediationTaskPayload;
import oracle.iam.ida.vo.ActionHistory;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.ida.vo.PolicyViolationCauseDetails;
import oracle.iam.ida.vo.PolicyViolationManagerResult;
import oracle.iam.ida.vo.Remediator;
import oracle.iam.ida.vo.TaskPolicyViolation;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.platform.Platform;
import oracle.iam.platform.UUID;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SpringBeanFactory;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.internal.api.RuleManagerInternal;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestStage;

/**
 * PolicyViolationManager implementation.
 * 
 */
public final class PolicyViolationManagerInternalImpl implements
		PolicyViolationManagerInternal {
	/** This classname for use with logging. */
	private static final String CLASSNAME = PolicyViolationManagerInternal.class
			.getName();
	private static final LRB lrb = new LRB();
	private static final String REQUEST_ID = "requestId";
	/**
	 * Key in the attrs map of submitRemediatorActions; its value is cast to Date and becomes the
	 * cause's risk acceptance expiration.
	 */
	private static final String RISK_EXPIRY_DATE = "riskExpiryDate";
	private IDAWorkflowService idaWorkflowService;
	private RemediatorManagerInternal remediatorManagerInternal;
	private TaskPolicyViolationManagerInternal taskPolicyViolationManagerInternal;
	private PolicyViolationCauseManagerInternal policyViolationCauseManagerInternal;
	private ScanRunManagerInternal scanRunManagerInternal;
	private UserManagerInternal userManagerInternal;
	private RequestInternalService requestInternalService;
	private RoleService roleService;
	private AccountService acctService;
	private PolicyManagerInternal policyManagerInternal;
	/**
	 * Outcome passed to completeViolationTask; only this outcome makes that method check the
	 * violation's status first.
	 */
	private static final String COMPLETE_TASK = "COMPLETE";
	/**
	 * Outcome used by closePolicyViolation, which has already marked the violation CLOSED, so the
	 * status check is skipped for it.
	 */
	private static final String CLOSE_TASK = "CLOSE";
	private static final String USR_LOGIN = "User Login";
	/**
	 * Compared with TaskPolicyViolation.getTaskStatus; completeViolationTask completes only tasks
	 * whose status equals this value.
	 */
	private static final Integer TASK_ASSIGNED_STATUS = 1;
	/**
	 * Key in the attrs map of submitRemediatorActions whose String value is copied onto every
	 * cause being acted on.
	 */
	private static final String COMMENT = "comment";
	/**
	 * Batch size and thread count are passed unchanged to
	 * IDAWorkflowService.createViolationRemediationTasks.
	 */
	private static final Integer batchSize = 50;
	private static final Integer noOfThreads = 10;
	private static final String POLICY_VIOLATION_NAME = "policyViolationName";
	/**
	 * Compared with Remediator.RemediatorType.toString() to choose the assignee type for
	 * reassignment; the user value is also sent as the violating entity type in new task payloads.
	 */
	private static final String USER_REMEDIATOR_TYPE = "User";
	private static final String ROLE_REMEDIATOR_TYPE = "Group";
	/**
	 * Assignee types sent to reassignViolationRemediationTasks, one per remediator type above.
	 */
	private static final String USER_ASSIGNEE_TYPE = "user";
	private static final String ROLE_ASSIGNEE_TYPE = "group";

	/**
	 * Resolves every collaborator once, some by bean name through SpringBeanFactory and others
	 * through Platform.getService, and keeps them in fields that the other methods use without
	 * further lookups.
	 */
	public PolicyViolationManagerInternalImpl() {
		this.idaWorkflowService = (IDAWorkflowService) SpringBeanFactory
				.getBean("idaWorkflowService");
		this.remediatorManagerInternal = Platform
				.getService(RemediatorManagerInternal.class);
		this.taskPolicyViolationManagerInternal = (TaskPolicyViolationManagerInternal) SpringBeanFactory
				.getBean("oracle.iam.ida.internal.api.TaskPolicyViolationManagerInternalDelegate");
		this.policyViolationCauseManagerInternal = Platform
				.getService(PolicyViolationCauseManagerInternal.class);
		this.scanRunManagerInternal = (ScanRunManagerInternal) SpringBeanFactory
				.getBean("oracle.iam.ida.internal.api.ScanRunManagerInternalDelegate");
		this.userManagerInternal = Platform
				.getService(UserManagerInternal.class);
		this.requestInternalService = Platform
				.getService(RequestInternalService.class);
		this.roleService = (RoleService) SpringBeanFactory
				.getBean("roleService");
		this.acctService = (AccountService) SpringBeanFactory
				.getBean("oracle.iam.oimcommon.api.AccountService");
		this.policyManagerInternal = (PolicyManagerInternal) SpringBeanFactory
				.getBean("oracle.iam.policyengine.internal.api.PolicyManagerInternalDelegate");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PolicyViolationManagerResult create(PolicyViolation entity)
			throws ValidationFailedException, EntityAlreadyExistsException,
			EntityLockedException, EntityCreateException {
		// Accepts only a violation with exactly one target and either no action or CREATE, sets
		// its initial detection state, and stores it under an admin context.
		final String METHODNAME = "create";
		IDAUtil.logger.entering(CLASSNAME, METHODNAME);

		final boolean isUserTarget = null != entity.getTargetUserId();
		final boolean isRoleTarget = null != entity.getTargetRoleId();

		// Both a user and a role target, or neither, is rejected; for example a violation with
		// target user 42 and target role 7 throws ValidationFailedException.
		if ((isUserTarget && isRoleTarget) || (!(isUserTarget || isRoleTarget)))
			throw new ValidationFailedException(
					"exactly one target must be specified");
		if ((null != entity.getAction())
				&& (PolicyViolation.Action.CREATE != entity.getAction()))
			throw new ValidationFailedException("invalid action for create");

		// The detection count starts at 1. A PREVIEW status is kept so preview scans stay separate
		// from live violations, and every other incoming status, null included, is replaced by
		// OPEN.
		entity.setDetectionCount(1); // we start with 1 and add each time this
										// violation is re-detected
		if (!PolicyViolation.Status.PREVIEW.equals(entity.getStatus()))
			entity.setStatus(PolicyViolation.Status.OPEN);
		entity.setAction(PolicyViolation.Action.CREATE);

		// Must run before createEntity: the store holds status and action as resource-bundle keys
		// and the target as a Long, and foreign attributes are stripped so they are not written.
		prepareEntityStore(entity);
		try {
			// The admin context is popped in finally so the context stack is restored even when
			// createEntity throws.
			ContextManager.pushContext(null, ContextManager.ContextTypes.ADMIN,
					null);
			entity = (PolicyViolation) EntityTypeManagerHelper
					.createEntity(entity);
		} finally {
			ContextManager.popContext();
		}
		// The result carries the generated entity id with a "COMPLETED" outcome; callers such as
		// createViolationAndCauses read that id to link causes.
		final PolicyViolationManagerResult result = new PolicyViolationManagerResult(
				entity.getEntityId(), "COMPLETED");

		IDAUtil.logger.exiting(CLASSNAME, METHODNAME,
				result.toLogString(IDAUtil.logger.isLoggable(Level.FINER)));

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PolicyViolationManagerResult modify(PolicyViolation entity)
			throws NoSuchEntityException, AccessDeniedException,
			ValidationFailedException, EntitySearchException,
			EntityModifyException, EntityLockedException {
		// No action or target validation happens here, but prepareEntityStore parses the target
		// role id, or the target user id when there is no role, with Long.valueOf, so the entity
		// must carry a numeric one.
		prepareEntityStore(entity);
		final PolicyViolation pv = (PolicyViolation) EntityTypeManagerHelper
				.modifyEntity(entity);

		final PolicyViolationManagerResult result = new PolicyViolationManagerResult(
				pv.getEntityId(), "COMPLETED");
		return result;
	}

	@Override
	public PolicyViolationManagerResult modify(Set<String> entityIds,
			PolicyViolation entity) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PolicyViolationManagerResult delete(String entityId) {
		return null;
	}

	@Override
	public PolicyViolationManagerResult delete(String entityId,
			boolean forceUnlink) {
		return null;
	}

	@Override
	public PolicyViolationManagerResult delete(Set<String> entityIds,
			boolean forceUnlink) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PolicyViolation getDetails(String entityId, Set<String> retAttrs)
			throws NoSuchEntityException, AccessDeniedException,
			ValidationFailedException, EntitySearchException {
		final String METHODNAME = "getDetails";
		IDAUtil.logger.entering(CLASSNAME, METHODNAME, entityId);

		// A null or empty set becomes {"includeForeignAttributes"}, which makes both detail checks
		// below return true, so a default fetch also loads target-user and remediator details.
		retAttrs = verifyReturnAttributes(retAttrs);

		final PolicyViolation entity = (PolicyViolation) EntityTypeManagerHelper
				.getEntity("PolicyViolation", entityId,
						retAttrs);

		// Converts stored keys back to enums and adds foreign attributes; these lookups add
		// service calls to every fetch.
		prepareEntityFetch(entity,
				checkTargetUserDetailsRequired(retAttrs),
				checkForeignAttrDetailsRequired(retAttrs, "remediator"));

		IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
		return entity;
	}

	@Override
	public PolicyViolationManagerResult lock(String entityId) {
		return null;
	}

	public PolicyViolationManagerResult unlock(String entityId) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PolicyViolation> search(SearchCriteria sc,
			Set<String> retAttrs, Map<String, Object> config)
			throws EntitySearchException, NoSuchEntityException,
			ValidationFailedException {
		final String METHODNAME = "search";
		IDAUtil.logger.entering(CLASSNAME, METHODNAME);
		retAttrs = verifyReturnAttributes(retAttrs);

		// A remediator display name is not a stored violation attribute, so a criterion on it is
		// pulled out of the tree and replaced by an id filter built from remediator records.
		SearchCriteria criteriaWORem = null;
		SearchCriteria criteriaWRem = null;
		Boolean isRemediatorName = false;
		Map params = new HashMap();

		// With null criteria nothing is rewritten and getEntities receives null.
		if (sc != null) {

			params.put("criteriaWORem", criteriaWORem);
			params.put("criteriaWRem", criteriaWRem);
			params.put("isRemediatorName", isRemediatorName);
			params.put("searchCriteria", sc);
			// Walks the criteria tree, recording a remediatorUserDisplayName leaf as criteriaWRem
			// and ANDing every other leaf into criteriaWORem.
			params = isRemediatorNameInCriteria(params);
			if ((Boolean) params.get("isRemediatorName")) {
				// Replaces searchCriteria with "id IN" the violation ids whose remediator user or
				// role display name matches; for example (status = OPEN AND
				// remediatorUserDisplayName = X) becomes (id IN matched ids) AND (status = OPEN).
				params = createSearchCriteriaForRemediator(params);
				criteriaWORem = (SearchCriteria) params.get("criteriaWORem");
				sc = (SearchCriteria) params.get("searchCriteria");
				// The other leaves are always joined back with AND, whatever operators joined them
				// in the caller's tree.
				if (criteriaWORem != null)
					sc = new SearchCriteria(sc, criteriaWORem, SearchCriteria.Operator.AND);

			}

		}

		final List<PolicyViolation> pvs = EntityTypeManagerHelper.getEntities(
				"PolicyViolation", sc, retAttrs, config);

		// The detail flags are worked out once from retAttrs and then applied to each result, so
		// every returned violation gets the same foreign-attribute treatment.
		final boolean targetUserDetailsRequired = checkTargetUserDetailsRequired(retAttrs);
		final boolean remediatorDetailsRequired = checkForeignAttrDetailsRequired(
				retAttrs, "remediator");
		// prepareEntityFetch can make several service calls for each violation, so the cost grows
		// with the size of the result.
		for (final PolicyViolation pv : pvs) {
			prepareEntityFetch(pv, targetUserDetailsRequired,
					remediatorDetailsRequired);
		}
		IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
		return pvs;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toXml(PolicyViolation entity) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PolicyViolation fromXML(String entityXml) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String submitViolationAndCauses(String policyId, ValueObject peInput,
			Map<String, Map<String, Object>> peOutput, String scanType)
			throws EntitySearchException, NoSuchEntityException,
			ValidationFailedException, EntityAlreadyExistsException,
			EntityLockedException, EntityCreateException, AccessDeniedException,
			EntityModifyException, GenericProvisioningException, Exception {
		final String METHODNAME = "submitViolationAndCauses";
		IDAUtil.logger.entering(CLASSNAME, METHODNAME, policyId);

		// A violation counts as detected when IDAUtil reports the rule-engine output map as not
		// empty.
		final boolean pvDetected = (false == IDAUtil
				.ruleOutputMapIsEmpty(peOutput));
		final boolean roleScan = ScanRunConstants.ScanRunType.isRoleScan(scanType);
		final boolean previewScan = ScanRunConstants.ScanRunType.isPreviewScan(scanType);
		String pvID = null;
		String userEntityId = null;
		String roleEntityId = null;

		// Role scans take the target role from the "Role Key" of the first element in the input's
		// "role" list; when it is missing the role id falls back to "-1".
		if (roleScan) {
			final Object roleVO = peInput.get("role");
			if (null != roleVO) {
				final ValueObject rVo = (ValueObject) ((List) roleVO).get(0);
				final String rId = rVo.getString("Role Key");
				if (null != rId) {
					roleEntityId = rId;
				}
			}
			if (null == roleEntityId)
				roleEntityId = "-1";
		} else // Must be user scan
		{
			// User scans target the user key from the input; roleEntityId stays null, and
			// userEntityId stays null for role scans, which makes updateOpenSodForPVC return early
			// there.
			userEntityId = peInput.getString("user.usr_key");
		}

		// Preview scans keep this empty list and skip the lookup, so each detected preview result
		// creates a new PREVIEW violation.
		List<PolicyViolation> pvs = Collections.emptyList();

		if (!previewScan) {
			// Looks up the existing live violation for this policy and user. Closed, expired and
			// preview ones are excluded, so a re-scan updates the live violation instead of
			// reopening history. For role scans the target role is matched instead of the user.
			SearchCriteria sc = new SearchCriteria(new SearchCriteria(
					PolicyViolation.Attribute.POLICY_ID.attributeName,
					policyId, SearchCriteria.Operator.EQUAL), new SearchCriteria(
					(roleScan ? PolicyViolation.Attribute.TARGET_ROLE_ID
							: PolicyViolation.Attribute.TARGET_USER_ID).attributeName,
					roleScan ? roleEntityId : userEntityId, SearchCriteria.Operator.EQUAL),
					SearchCriteria.Operator.AND);
			sc = new SearchCriteria(new SearchCriteria(
					PolicyViolation.Attribute.STATUS.attributeName,
					PolicyViolation.Status.CLOSED.resourceBundleKey,
					SearchCriteria.Operator.NOT_EQUAL), sc, SearchCriteria.Operator.AND);
			sc = new SearchCriteria(
					new SearchCriteria(
							PolicyViolation.Attribute.STATUS
									.attributeName,
							PolicyViolation.Status.EXPIRED
									.resourceBundleKey, SearchCriteria.Operator.NOT_EQUAL), sc,
					SearchCriteria.Operator.AND);
			sc = new SearchCriteria(
					new SearchCriteria(
							PolicyViolation.Attribute.STATUS
									.attributeName,
							PolicyViolation.Status.PREVIEW
									.resourceBundleKey, SearchCriteria.Operator.NOT_EQUAL), sc,
					SearchCriteria.Operator.AND);

			// Null return attributes mean the matches come back with foreign attributes loaded.
			pvs = search(sc, null, null);
		}
		// No live violation plus a detection creates one. Exactly one live violation is updated
		// even when nothing was detected, and in that case it gets closed. Any other combination,
		// such as two live matches, changes nothing and returns null.
		if ((0 == pvs.size()) && pvDetected) {
			final PolicyViolationManagerResult pvmr = createViolationAndCauses(
					policyId, userEntityId, roleEntityId, peInput, peOutput,
					scanType);

			pvID = pvmr.getEntityId();

		} else if (1 == pvs.size()) {
			updateViolationAndCauses(pvs.get(0), peInput, peOutput, pvDetected,
					userEntityId, scanType);

			// Returns the id of the created or updated violation, or null when neither branch ran.
			pvID = pvs.get(0).getEntityId();
		}

		IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
		return pvID;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void submitRemediatorActions(String pvId, List<String> pvcIds,
			PolicyViolationCause.Action action, Map<String, Object> attrs)
			throws EntitySearchException, NoSuchEntityException,
			ValidationFailedException, EntityAlreadyExistsException,
			EntityLockedException, EntityCreateException, AccessDeniedException,
			EntityModifyException, RemediationException {
		// Causes to persist are collected first and written only after every requested cause has
		// passed the status check below.
		final Set<PolicyViolationCause> pvcsToUpdate = new HashSet<PolicyViolationCause>();
		String entityType = null;
		PolicyViolationManagerResult result = null;

		// Null return attributes, so the fetch also loads target-user and remediator details.
		PolicyViolation pv = getDetails(pvId, null);

		boolean remediationRequested = false;

		// Check PV status
		if ((pv != null)
				&& (PolicyViolation.Status.ASSIGNED.equals(pv.getStatus())
						|| PolicyViolation.Status.REMEDIATION_IN_PROGRESS
								.equals(pv.getStatus()) || PolicyViolation.Status.REMEDIATION_UNDER_REVIEW
							.equals(pv.getStatus()))) {
			String comment = null;
			if ((attrs != null) && attrs.containsKey(COMMENT))
				comment = (String) attrs.get(COMMENT);

			// A single cause that is missing, RESOLVED or REMEDIATION_REQUESTED aborts the call
			// with IllegalStateException before any cause is modified, although revocations
			// already made for earlier causes in this loop have run.
			for (final String pvcId : pvcIds) {
				final PolicyViolationCause pvc = policyViolationCauseManagerInternal
						.getDetails(pvcId, null);
				if ((pvc == null)
						|| (PolicyViolationCause.Status.RESOLVED
								.equals(pvc.getStatus()) || PolicyViolationCause.Status.REMEDIATION_REQUESTED
									.equals(pvc.getStatus())))
					throw new IllegalStateException(
							"Invalid Policy Violation Cause Status. No further action(s) allowed on "
									+ " the Policy Violation Cause(s) ");

				if (entityType == null)
					entityType = pvc.getEntityType();

				// The comment is set on every listed cause, even when the action branch below does
				// not match and the cause is not persisted here.
				pvc.setComment(comment);
				if (PolicyViolationCause.Action.FIXED_MANUALLY
						.equals(action)) {
					pvc.setAction(PolicyViolationCause.Action.FIXED_MANUALLY);
					pvc.setStatus(PolicyViolationCause.Status.MANUALLY_FIXED);
					// Only FIXED_MANUALLY and ACCEPT_RISK causes are added to pvcsToUpdate and
					// modified below; REQUEST_REMEDIATION causes are not passed to modify by this
					// method.
					pvcsToUpdate.add(pvc);
				} else if (PolicyViolationCause.Action.REQUEST_REMEDIATION
						.equals(action)) {
					pvc.setAction(PolicyViolationCause.Action.REQUEST_REMEDIATION);
					pvc.setStatus(PolicyViolationCause.Status.REMEDIATION_REQUESTED);
					remediationRequested = true;
					// Revocation is started per cause while the loop runs, not after it.
					RemediationHelper.revokeViolatingEntities(pv, pvc); // requesting
																		// a
																		// request
																		// for
																		// remediation,
																		// remove
																		// access
																		// to
																		// entities

				} else if ((PolicyViolationCause.Action.ACCEPT_RISK
						.equals(action)) && (attrs != null)
						&& attrs.containsKey(RISK_EXPIRY_DATE)) {
					// ACCEPT_RISK applies only when attrs holds RISK_EXPIRY_DATE; without it the
					// cause is left in its current state.
					pvc.setAction(PolicyViolationCause.Action.ACCEPT_RISK);
					pvc.setStatus(PolicyViolationCause.Status.RISK_ACCEPTED);
					Date expiryDate = (Date) attrs.get(RISK_EXPIRY_DATE);
					pvc.setRiskAcceptedExpiration(expiryDate);
					pvcsToUpdate.add(pvc);
				}
			}

			if (pvcsToUpdate.size() > 0)
				for (final PolicyViolationCause cause : pvcsToUpdate) {
					policyViolationCauseManagerInternal.modify(cause);
				}

			// Only an ASSIGNED violation moves to REMEDIATION_IN_PROGRESS; one already in progress
			// or under review keeps its status.
			if (((pvcsToUpdate.size() > 0) || remediationRequested)
					&& PolicyViolation.Status.ASSIGNED.equals(pv.getStatus())) {
				pv.setAction(PolicyViolation.Action.CAUSE_ACTION);
				pv.setStatus(PolicyViolation.Status.REMEDIATION_IN_PROGRESS);
				result = modify(pv);
			}

		} else {
			// Violations in any other status, or a missing one, reject every remediator action.
			throw new IllegalStateException(
					"Invalid Policy Violation Status. No further action(s) allowed on "
							+ " the Policy Violation Cause(s) ");
		}
	}

	@Override
	public void completePolicyViolation(String policyViolationId)
			throws Exception {
		// Completes the assigned workflow tasks of a violation with the COMPLETE outcome after
		// checking its status.
		completeViolationTask(policyViolationId, COMPLETE_TASK);
	}

	/**
	 * Completes assigned workflow tasks for a violation, using the login of its first remediator's
	 * user as the acting assignee.
	 */
	private void completeViolationTask(String policyViolationId, String outcome)
			throws Exception {
		// Get PV details and Check PV status
		if (COMPLETE_TASK.equals(outcome)) {
			// COMPLETE is refused for OPEN, REMEDIATION_COMPLETED and CLOSED violations. The check
			// is skipped for CLOSE because closePolicyViolation has already stored CLOSED, which
			// would fail it.
			PolicyViolation pv = getDetails(policyViolationId, null);
			if ((pv == null)
					|| (PolicyViolation.Status.OPEN.equals(pv.getStatus())
							|| PolicyViolation.Status.REMEDIATION_COMPLETED
									.equals(pv.getStatus()) || PolicyViolation.Status.CLOSED
								.equals(pv.getStatus())))
				throw new IllegalStateException(
						"Invalid Policy Violation Status ");
		}

		// Search all tasks for policy violation and complete them
		SearchCriteria sc = new SearchCriteria(
				TaskPolicyViolation.ATTRIBUTE.POLICY_VIOLATION_ID.getId(),
				policyViolationId, SearchCriteria.Operator.EQUAL);
		List<TaskPolicyViolation> pvTasks = taskPolicyViolationManagerInternal
				.search(sc, null, null);
		if ((pvTasks != null) && (pvTasks.size() > 0)) {
			// Get the assignee from remediator record

			SearchCriteria pvRemediatorSC = new SearchCriteria(
					Remediator.Attribute.POLICY_VIOLATION_ID.attributeName,
					policyViolationId, SearchCriteria.Operator.EQUAL);

			List<Remediator> remediators = remediatorManagerInternal.search(
					pvRemediatorSC, null, null);

			if ((remediators != null) && (remediators.size() > 0)) {

				// Only the first remediator found is used. A remediator with no user key, such as
				// a role-only one, leaves assignee null and no task is completed.
				Remediator remediator = remediators.get(0);
				String assignee = null;

				if (remediator != null
						&& remediator.getRemediatorUserKey() != null) {
					// Make a call to user manager internal get details
					String userKey = remediator.getRemediatorUserKey();
					Set<String> retAttrs = new HashSet<String>();
					retAttrs.add(USR_LOGIN);

					// Only the login attribute is requested, since the login is all that is passed
					// to the workflow service.
					User remediatorUser = userManagerInternal.getDetails(userKey, retAttrs, false);
					assignee = remediatorUser.getLogin();

				}

				if (assignee != null) {

					for (TaskPolicyViolation taskPV : pvTasks) {

						// Check if the task is assigned or claimed, based on
						// that complete the task
						if (TASK_ASSIGNED_STATUS.equals(taskPV.getTaskStatus())) {
							idaWorkflowService.completeViolationRemediationTask(
									taskPV.getTaskId(), assignee, outcome);
						}
					}
				}
			}
		}
	}

	@Override
	public void closePolicyViolation(String policyViolationId, String comment)
			throws Exception {
		// Get PV details and Check PV status
		PolicyViolation pv = getDetails(policyViolationId, null);
		// Any status except CLOSED can be closed; an already closed or missing violation throws
		// IllegalStateException.
		if ((pv != null)
				&& (!PolicyViolation.Status.CLOSED.equals(pv.getStatus()))) {

			pv.setAction(PolicyViolation.Action.CLOSE);
			pv.setStatus(PolicyViolation.Status.CLOSED);
			if (comment != null)
				pv.setComment(comment);

			// The violation is saved as CLOSED before its tasks are completed, so a failure in
			// task completion still leaves it closed.
			modify(pv);

			completeViolationTask(policyViolationId, CLOSE_TASK);

		} else
			throw new IllegalStateException(
					"Invalid Policy Violation Status ");
	}

	/**
	 * Creates a violation and one cause per entry of each rule's output map, copying the policy's
	 * severity, and turns on the open-SoD flag for each cause outside preview scans.
	 */
	private PolicyViolationManagerResult createViolationAndCauses(
			String policyId, String targetUserId, String targetRoleId,
			ValueObject peInput, Map<String, Map<String, Object>> peOutput,
			String scanType) throws EntityAlreadyExistsException,
			ValidationFailedException, EntityLockedException,
			EntityCreateException, EntitySearchException,
			NoSuchEntityException, AccessDeniedException,
			GenericProvisioningException {
		final String METHODNAME = "createViolationAndCauses";
		IDAUtil.logger.entering(CLASSNAME, METHODNAME);

		final PolicyViolation pv = new PolicyViolation();
		// A new random UUID string is used as the name of each violation and each cause.
		final String pvName = new UUID().getString();
		pv.setPolicyId(policyId);
		pv.setName(pvName);
		if (null != targetUserId)
			pv.setTargetUserId(targetUserId);
		if (null != targetRoleId)
			pv.setTargetRoleId(targetRoleId);
		// create keeps a PREVIEW status and turns anything else into OPEN.
		if (ScanRunConstants.ScanRunType.isPreviewScan(scanType))
			pv.setStatus(PolicyViolation.Status.PREVIEW);

		// The policy is fetched with an empty attribute set just to copy its severity onto the
		// violation.
		final Policy policy = (Policy) EntityTypeManagerHelper.getEntity(
				Policy.class.getSimpleName(), policyId, Collections
						.<String> emptySet());
		pv.setSeverity(policy.getSeverity());

		final PolicyViolationManagerResult pvmr = create(pv);

		// Rule names are resolved to rule ids through findRuleId and remembered by name.
		final Map<String, String> ruleNameToIdMap = new HashMap<String, String>();

		final String pvId = pvmr.getEntityId();
		for (final String ruleName : peOutput.keySet()) {
			final Map<String, Object> causeMap = peOutput.get(ruleName);

			// Rules with a null or empty cause map produce no causes.
			if ((causeMap == null) || (causeMap.size() == 0))
				continue;

			String ruleId = ruleNameToIdMap.get(ruleName);
			if (ruleId == null) {
				ruleId = findRuleId(ruleName);
				ruleNameToIdMap.put(ruleName, ruleId);
			}

			for (final String causeKey : causeMap.keySet()) {
				// Each cause value must be a String, or the cast throws ClassCastException.
				final String causeValue = (String) causeMap.get(causeKey);

				final PolicyViolationCause pvc = new PolicyViolationCause();
				final String pvcName = new UUID().getString();
				pvc.setPolicyViolationId(pvId);
				pvc.setName(pvcName);
				pvc.setRuleId(ruleId);
				pvc.setCause(IDAUtil.convertToCauseDetails(causeKey, causeValue,
						peInput));
				// Remediation entity details are worked out before create so they are stored with
				// the cause and can later be matched by checkForUnresolvedCause and
				// findPolicyViolationsForEntity.
				setRemediationDetailsInPVC(pvc, peInput);

				policyViolationCauseManagerInternal.create(pvc);

				// Preview violations never set open-SoD flags, so previews do not mark live grants
				// or accounts.
				if (!ScanRunConstants.ScanRunType.isPreviewScan(scanType)) {
					updateOpenSodForPVC(pvc, peInput, targetUserId, true);
				}

			}
		}

		IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
		return pvmr;
	}

	/**
	 * Derives which entity would remediate a cause from the cause's position in the rule-engine
	 * input, then records its type, id and, for entitlements, the parent account id.
	 */
	private void setRemediationDetailsInPVC(PolicyViolationCause cause,
			ValueObject peInput) {

		// Null input, a cause with no type or a cause with no complete cause leaves the
		// remediation fields unset.
		if ((cause == null) || (peInput == null))
			return;

		PolicyViolationCauseDetails.CauseType causeType = cause.getCause().getType();

		if (causeType == null)
			return;

		String completeCause = cause.getCause().getCompleteCause();

		if (completeCause == null)
			return;

		// Splits on the short cause, matched as literal text.
		// splitCause[0] is the prefix before the first match, e.g. "acct1.attr.x" with short cause
		// "x" gives "acct1.attr.", which is then suffixed to form peInput keys.
		String splitCause[] = completeCause.split(Pattern.quote(cause.getCause()
				.getShortCause()));

		// Cause type can be : Account / Attribute / Role

		if (PolicyViolationCauseDetails.CauseType.Account.equals(causeType)) {
			// Account causes read the account id from the prefix plus "id", for example
			// "acct1.id".
			String key = splitCause[0] + "id";
			if (peInput.get(key) != null) {
				String accountId = (String) peInput.get(key);
				IDAUtil.logger
						.fine("remediationLookupKey(Account) ---> " + key
								+ " : remediationKey " + accountId);
				cause.setRemediationEntityType("Account");
				cause.setRemediationEntityId(accountId);
			}
		} else if (PolicyViolationCauseDetails.CauseType.Attribute.equals(causeType)) {
			// Attribute causes read the entitlement key as a Long from the prefix plus "entKey";
			// any other value type throws ClassCastException.
			String entKey = splitCause[0] + "entKey";

			if (peInput.get(entKey) != null) {
				Long value = (Long) peInput.get(entKey);
				String entId = value.toString();
				IDAUtil.logger.fine("remediationLookupKey(Attribute) ---> "
						+ entKey + " : remediationKey " + entId);

				// Derives the owning account's id key from the prefix, for example "acct1.attr."
				// drops its last character to give "acct1.attr", is cut after its last dot to give
				// "acct1.", and then becomes "acct1.id".
				String accountIdentifier = splitCause[0].substring(0,
						splitCause[0].length() - 1);
				accountIdentifier = accountIdentifier.substring(0,
						accountIdentifier.lastIndexOf(".") + 1);
				accountIdentifier = accountIdentifier + "id";

				String accountId = (String) peInput.get(accountIdentifier);
				IDAUtil.logger
						.fine("remediationLookupKey(Account) ---> "
								+ accountIdentifier + " : remediationKey "
								+ accountId);

				// An entitlement is stored with the entitlement key as its id and the account id
				// as its parent, the pair that checkForUnresolvedCause and
				// findPolicyViolationsForEntity search on.
				cause.setRemediationEntityType("Entitlement");
				cause.setRemediationEntityId(entId);
				cause.setRemediationEntityParentId(accountId);
			}
		} else if (PolicyViolationCauseDetails.CauseType.Role.equals(causeType)) {

			// Role causes read the role key from the prefix plus "Role Key".
			String roleKey = splitCause[0] + "Role Key";

			if (peInput.get(roleKey) != null) {
				String roleKeyValue = (String) peInput.get(roleKey);

				IDAUtil.logger.fine("remediationLookupKey(Role) ---> "
						+ roleKey + " : remediationKey " + roleKeyValue);

				cause.setRemediationEntityType("Role");
				cause.setRemediationEntityId(roleKeyValue);
			}
		}

	}

	/**
	 * Returns the id of the first rule whose name matches exactly, or null when none does.
	 */
	String findRuleId(String ruleName) throws EntitySearchException,
			NoSuchEntityException, ValidationFailedException,
			AccessDeniedException {
		String ruleId = null;

		final RuleManagerInternal ruleManager = Platform
				.getService(RuleManagerInternal.class);
		final SearchCriteria ruleNameSearchCriteria = new SearchCriteria(
				"name", ruleName, SearchCriteria.Operator.EQUAL);
		final List<Rule> rules = ruleManager.search(ruleNameSearchCriteria,
				null, null);
		if ((rules != null) && (false == rules.isEmpty())) {
			final AbstractEntity rule = rules.get(0);
			ruleId = rule.getEntityId();
		}

		return ruleId;
	}

	/**
	 * Reconciles a live violation with a new scan: causes found in both are kept or reactivated,
	 * stored causes not found again are resolved, new causes are created, and then the violation
	 * is reopened, counted or closed.
	 */
	private void updateViolationAndCauses(PolicyViolation existingPV,
			ValueObject peInput, Map<String, Map<String, Object>> peOutput,
			boolean pvDetected, String targetUserId, String scanType)
			throws NoSuchEntityException, AccessDeniedException,
			ValidationFailedException, EntitySearchException,
			EntityModifyException, EntityAlreadyExistsException,
			EntityCreateException, EntityLockedException,
			GenericProvisioningException, Exception {
		final String METHODNAME = "updateViolationAndCauses";
		IDAUtil.logger.entering(CLASSNAME, METHODNAME);

		final Map<String, String> ruleNameToIdMap = new HashMap<String, String>();

		final List<PolicyViolationCause> newPVCs = new ArrayList<PolicyViolationCause>();

		// The same criteria are reused after the writes below to read the causes back with their
		// new statuses.
		SearchCriteria sc = new SearchCriteria(
				PolicyViolationCause.Attribute.POLICY_VIOLATION_ID
						.attributeName, existingPV.getEntityId(), SearchCriteria.Operator.EQUAL);
		final List<PolicyViolationCause> existingPVCs = policyViolationCauseManagerInternal
				.search(sc, null, null);

		final boolean isMaintenanceScan = ScanRunConstants.ScanRunType
				.isMaintenanceScan(scanType);

		// Detected causes are built only in memory here; they are persisted further down, and only
		// when no stored cause matches them.
		if (pvDetected) {
			for (final String ruleName : peOutput.keySet()) {
				final Map<String, Object> causeMap = peOutput.get(ruleName);
				if ((causeMap == null) || (causeMap.size() == 0))
					continue;

				String ruleId = ruleNameToIdMap.get(ruleName);
				if (ruleId == null) {
					ruleId = findRuleId(ruleName);
					ruleNameToIdMap.put(ruleName, ruleId);
				}

				for (final String causeKey : causeMap.keySet()) {
					final String causeValue = (String) causeMap.get(causeKey);

					final PolicyViolationCause pvc = new PolicyViolationCause();
					pvc.setPolicyViolationId(existingPV.getEntityId());
					final String pvcName = new UUID().getString();
					pvc.setName(pvcName);
					pvc.setRuleId(ruleId);

					pvc.setCause(IDAUtil.convertToCauseDetails(causeKey,
							causeValue, peInput));
					newPVCs.add(pvc);
				}
			}
		}

		// When nothing was detected newPVCs is empty, so every stored cause takes the resolve
		// branch.
		for (PolicyViolationCause existingPVC : existingPVCs) {
			boolean exists = checkIfCauseExists(newPVCs, existingPVC);

			// update cause only if it exists in both place ie causes detected
			// current run and exist in previous run of PV for the user
			if (true == exists) {
				// Only causes that are REMEDIATION_REQUESTED with a finished request,
				// MANUALLY_FIXED, or RISK_ACCEPTED past expiry are reactivated; any other status,
				// ACTIVE included, is left as it is.
				boolean updateStatus = checkPVCStatusToUpdate(existingPVC);

				if (true == updateStatus) {
					// Reactivation clears risk expiry, comment and request id so stale remediation
					// data does not carry over to the renewed cause.
					existingPVC.setAction(PolicyViolationCause.Action.ACTIVATE);
					existingPVC.setStatus(PolicyViolationCause.Status.ACTIVE);
					existingPVC.setRiskAcceptedExpiration(null);
					existingPVC.setComment(null);
					existingPVC.setRemediationRequestId(null);

					policyViolationCauseManagerInternal.modify(existingPVC);
				}
			} else {
				// update status of cause to resolved, if cause not present in
				// current scan result but present in PV
				existingPVC.setAction(PolicyViolationCause.Action.RESOLVE);
				// The cause is saved as RESOLVED before the open-SoD update so
				// checkForUnresolvedCause no longer counts it when deciding whether to clear the
				// flag.
				existingPVC.setStatus(PolicyViolationCause.Status.RESOLVED);

				policyViolationCauseManagerInternal.modify(existingPVC);

				if (!ScanRunConstants.ScanRunType.isPreviewScan(scanType))
					updateOpenSodForPVC(existingPVC, peInput, targetUserId,
							false);
			}

		}

		for (PolicyViolationCause newPVC : newPVCs) {

			// A detected cause matching any stored cause, whatever that cause's status, is not
			// created again.
			boolean exists = checkIfCauseExists(existingPVCs, newPVC);

			if (false == exists) {
				setRemediationDetailsInPVC(newPVC, peInput);
				policyViolationCauseManagerInternal.create(newPVC);

				if (!ScanRunConstants.ScanRunType.isPreviewScan(scanType))
					updateOpenSodForPVC(newPVC, peInput, targetUserId, true);

			}
		}

		boolean pvStateChangeRequired = false;

		if (pvDetected) {
			// Causes are read back after the writes so the check sees the statuses just stored.
			List<PolicyViolationCause> updatedPVCs = policyViolationCauseManagerInternal
					.search(sc, null, null);

			if ((updatedPVCs != null) && (updatedPVCs.size() > 0))
				for (final PolicyViolationCause updatedCause : updatedPVCs) {
					if (PolicyViolationCause.Status.ACTIVE
							.equals(updatedCause.getStatus())) {
						pvStateChangeRequired = true;
						break;
					}
				}

			// A REMEDIATION_COMPLETED violation with at least one ACTIVE cause is reopened.
			if (existingPV.getStatus().equals(
					PolicyViolation.Status.REMEDIATION_COMPLETED)
					&& (pvStateChangeRequired)) {
				existingPV.setAction(PolicyViolation.Action.OPEN);
				existingPV.setStatus(PolicyViolation.Status.OPEN);
				// Maintenance scans never raise the detection count; any other scan adds 1, for
				// example 3 becomes 4.
				if (!isMaintenanceScan)
					existingPV.setDetectionCount(existingPV
							.getDetectionCount() + 1);
				modify(existingPV);
			} else {
				// When nothing changes and the scan is a maintenance scan, the violation is not
				// modified at all.
				if (!isMaintenanceScan) {
					existingPV.setDetectionCount(existingPV
							.getDetectionCount() + 1);
					modify(existingPV);
				}
			}
		} else {
			// A live violation that is no longer detected is closed by the system, which also
			// completes its assigned tasks with the CLOSE outcome.
			closePolicyViolation(existingPV.getEntityId(), "Closed by System");
		}

		IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Sets or clears the open-SoD flag on the target user's role grant, account or entitlement
	 * assignment named by a cause, locating the entity from the rule-engine input as
	 * setRemediationDetailsInPVC does.
	 */
	private void updateOpenSodForPVC(PolicyViolationCause cause,
			ValueObject peInput, String targetUserId, boolean hasOpenSod)
			throws EntitySearchException, NoSuchEntityException,
			ValidationFailedException, AccessDeniedException,
			GenericProvisioningException {
		final String METHODNAME = "updateOpenSodForPVC";
		IDAUtil.logger.entering(CLASSNAME, METHODNAME);

		// Without a target user, as in role scans where the user id is null, there is nothing to
		// flag.
		if ((cause == null) || (peInput == null) || (targetUserId == null)
				|| (targetUserId.isEmpty())) {
			IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
			return;
		}

		final PolicyViolationCauseDetails.CauseType causeType = cause.getCause().getType();
		final String completeCause = cause.getCause().getCompleteCause();
		final String shortCause = cause.getCause().getShortCause();

		IDAUtil.logger
				.fine("updateOpenSodForPVC" + "hasOpenSod: " + hasOpenSod
						+ " TargetUserId: " + targetUserId + " CauseType: "
						+ causeType + " CompleteCause: " + completeCause
						+ " ShortCause: " + shortCause);
		if ((causeType == null) || (completeCause == null)
				|| (shortCause == null)) {
			IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
			return;
		}

		// The prefix before the short cause is the base of the input keys, for example "acct1."
		// for account and role causes.
		final String splitCause[] = completeCause.split(Pattern.quote(shortCause));

		String entIdKey = splitCause[0];
		IDAUtil.logger.fine("updateOpenSodForPVC " + "EntIdKey0: " + entIdKey);
		// An empty prefix, which happens when the complete cause starts with the short cause,
		// gives no key to look up, so the method returns.
		if ((entIdKey == null) || (entIdKey.isEmpty())) {
			IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
			return;
		}

		if (causeType.equals(PolicyViolationCauseDetails.CauseType.Role)) {
			entIdKey = entIdKey + "Role Key";
			String entIdValue = (String) peInput.get(entIdKey);
			IDAUtil.logger.fine("updateOpenSodForPVC " + "RoleGrant EntIdKey: "
					+ entIdKey + " EntIdValue: " + entIdValue);
			if ((entIdValue == null) || (entIdValue.isEmpty())) {
				IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
				return;
			}

			IDAUtil.logger
					.fine("updateOpenSodForPVC " + "Update OPEN_SOD for RoleGrant");

			// Both ids are parsed as long; a non-numeric value throws NumberFormatException.
			final long userId = Long.valueOf(targetUserId);
			final long roleId = Long.valueOf(entIdValue);

			// When clearing, the flag stays set if another unresolved cause on a live violation
			// still names this role; the check passes -1 so no parent is filtered.
			if (!hasOpenSod && true == checkForUnresolvedCause(roleId, -1, "Role")) {
				IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
				return;
			}
			
			roleService.updateRoleGrantOpenSod(userId, roleId, hasOpenSod);

			IDAUtil.logger.fine("updateOpenSodForPVC "
					+ "Updated OPEN_SOD for RoleGrant. UserId: " + userId
					+ " RoleId: " + roleId);
		} else if (causeType.equals(PolicyViolationCauseDetails.CauseType.Account)) {
			entIdKey = entIdKey + "id";
			String entIdValue = (String) peInput.get(entIdKey);
			IDAUtil.logger.fine("updateOpenSodForPVC " + "Account EntIdKey: "
					+ entIdKey + " EntIdValue: " + entIdValue);
			if ((entIdValue == null) || (entIdValue.isEmpty())) {
				IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
				return;
			}

			final long userId = Long.valueOf(targetUserId);
			final long acctId = Long.valueOf(entIdValue);
			IDAUtil.logger
					.fine("updateOpenSodForPVC " + "Update OPEN_SOD for Account");
			if (!hasOpenSod && true == checkForUnresolvedCause(acctId, -1, "Account")) {
				IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
				return;
			}
			
			acctService.updateAccountOpenSod(userId, acctId, hasOpenSod);

			IDAUtil.logger
					.fine("updateOpenSodForPVC " + "Updated OPEN_SOD for Account. UserId: "
							+ userId + " AcctId: " + acctId);

		} else if (causeType.equals(PolicyViolationCauseDetails.CauseType.Attribute)) {
			entIdKey = entIdKey + "entKey";
			Long entIdValueL = (Long) peInput.get(entIdKey);
			IDAUtil.logger.fine("updateOpenSodForPVC "
					+ "EntitlementAssignment EntIdKey: " + entIdKey
					+ " EntIdValueL: " + entIdValueL);
			if (entIdValueL == null) {
				IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
				return;
			}

			final long entListId = entIdValueL;

			String acctIdKey = splitCause[0].substring(0,
					splitCause[0].length() - 1);
			acctIdKey = acctIdKey.substring(0,
					acctIdKey.lastIndexOf(".") + 1);
			acctIdKey = acctIdKey + "id";
			String acctIdValue = (String) peInput.get(acctIdKey);
			IDAUtil.logger.fine("updateOpenSodForPVC "
					+ "EntitlementAssignment AcctIdKey: " + acctIdKey
					+ " AcctIdValue: " + acctIdValue);
			if ((acctIdValue == null) || (acctIdValue.isEmpty())) {
				IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
				return;
			}

			final long acctId = Long.valueOf(acctIdValue);
			long entAsgnId = -1;
			// Looks up the assignment key for the account and entitlement; a value of 0 or less
			// means there is no assignment to flag.
			entAsgnId = ProvisioningUtil.getEntitlementInstanceKey(acctId,
					entListId);
			IDAUtil.logger.fine("updateOpenSodForPVC "
					+ "EntitlementAssignment entAsgnId: " + entAsgnId);
			if (entAsgnId <= 0) {
				IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
				return;
			}

			final long userId = Long.valueOf(targetUserId);

			IDAUtil.logger.fine("updateOpenSodForPVC "
					+ "Update OPEN_SOD for EntitlementAssignment");
			// The entitlement key and account id are checked as entity and parent, the same pair
			// setRemediationDetailsInPVC stores for entitlement causes.
			if (!hasOpenSod && true == checkForUnresolvedCause(entListId, acctId, "Entitlement")) {
				IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
				return;
			}
			
			acctService.updateEntAsgnOpenSod(userId, acctId, entAsgnId,
					hasOpenSod);

			IDAUtil.logger.fine("updateOpenSodForPVC "
					+ "Updated OPEN_SOD for EntitlementAssignment. UserId: "
					+ userId + " AcctId: " + acctId + " EntAsgnId: "
					+ entAsgnId);

		}

		IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Reports whether any cause that is not RESOLVED and names the given remediation entity
	 * belongs to a violation that is neither CLOSED nor PREVIEW. A positive parent id also filters
	 * by parent; an id of 0 or less, or an empty type, returns false at once.
	 */
	private boolean checkForUnresolvedCause(long entityId, long parentEntityId, String entityTypeStr) throws EntitySearchException, NoSuchEntityException, ValidationFailedException, AccessDeniedException {

		final String METHODNAME = "checkForUnresolvedCause";
		IDAUtil.logger.entering(CLASSNAME, METHODNAME);

		boolean retValue = false;
		IDAUtil.logger.fine(METHODNAME + " entityId: " + entityId + " parentEntityId: " + parentEntityId + " EntityTypeStr: " +entityTypeStr);
		if (entityId <= 0 || (null ==  entityTypeStr) || entityTypeStr.isEmpty()) {
			IDAUtil.logger.exiting(CLASSNAME, METHODNAME, Boolean.valueOf(retValue));
			return  retValue;
		}

		List<PolicyViolationCause> unresolvedPVCs =  Collections.emptyList();


		String entityIdStr = String.valueOf(entityId);		
		SearchCriteria sc = new SearchCriteria(new SearchCriteria(
				PolicyViolationCause.Attribute.REMEDIATION_ENTITY_ID
						.attributeName, entityIdStr, SearchCriteria.Operator.EQUAL), new SearchCriteria(
								PolicyViolationCause.Attribute.STATUS.attributeName,
								PolicyViolationCause.Status.RESOLVED, SearchCriteria.Operator.NOT_EQUAL),
				SearchCriteria.Operator.AND);

		
		sc = new SearchCriteria(new SearchCriteria(
				PolicyViolationCause.Attribute.REMEDIATION_ENTITY_TYPE
						.attributeName, entityTypeStr , SearchCriteria.Operator.EQUAL), sc,
				SearchCriteria.Operator.AND);

		if (parentEntityId > 0) {
			String parentEntityIdStr = String.valueOf(parentEntityId);		

			sc = new SearchCriteria(new SearchCriteria(
					PolicyViolationCause.Attribute.REMEDIATION_ENTITY_PARENT_ID
							.attributeName, parentEntityIdStr , SearchCriteria.Operator.EQUAL), sc,
					SearchCriteria.Operator.AND);
		}

		Set<String> retAttrs = new HashSet<String>();
		// Only the violation id of each cause is needed to check its violation's status.
		retAttrs.add(PolicyViolationCause.Attribute.POLICY_VIOLATION_ID.attributeName);
		
		unresolvedPVCs =  policyViolationCauseManagerInternal.search(sc, retAttrs, null);
		
		if ((unresolvedPVCs == null) || unresolvedPVCs.isEmpty()) {
			IDAUtil.logger.exiting(CLASSNAME, METHODNAME, Boolean.valueOf(retValue));
			return  retValue;
		}
		
		retAttrs = new HashSet<String>();
		retAttrs.add(PolicyViolation.Attribute.STATUS.attributeName);

		for (PolicyViolationCause pvc: unresolvedPVCs) {
			// Only STATUS is requested, so neither detail check passes and no user or remediator
			// lookup runs, though prepareEntityFetch still looks up the last detected date.
			PolicyViolation pv = getDetails(pvc.getPolicyViolationId(), retAttrs);
			
			PolicyViolation.Status pvStatus  = pv.getStatus();

			// The first cause whose violation is live settles the answer; for example a cause on
			// an OPEN violation returns true even if others sit on CLOSED ones.
			if ((pvStatus != PolicyViolation.Status.CLOSED) && (pvStatus != PolicyViolation.Status.PREVIEW)) {
				retValue = true;
				break;
			}
		}

		IDAUtil.logger.exiting(CLASSNAME, METHODNAME, Boolean.valueOf(retValue));
		return retValue;
	}

	/**
	 * Two causes match when they share a rule id and an equal complete cause; a cause without a
	 * complete cause never matches anything.
	 */
	private boolean checkIfCauseExists(List<PolicyViolationCause> causes,
			PolicyViolationCause cause) {
		boolean exists = false;

		if ((cause == null) || (cause.getCause() == null)
				|| (cause.getCause().getCompleteCause() == null))
			return exists;

		for (PolicyViolationCause pvc : causes) {
			if (pvc.getRuleId().equals(cause.getRuleId())) {
				if ((pvc.getCause() != null)
						&& (pvc.getCause().getCompleteCause() != null)) {
					if (pvc.getCause()
							.getCompleteCause()
							.equals(cause.getCause().getCompleteCause())) {
						exists = true;
						break;
					}
				}
			}
		}
		return exists;
	}

	/**
	 * Decides whether a re-detected cause should go back to ACTIVE: a finished remediation
	 * request, a manual fix, or an expired risk acceptance.
	 */
	private boolean checkPVCStatusToUpdate(PolicyViolationCause existingPVC) {
		boolean statusChangeRequired = false;

		if (existingPVC.getStatus().equals(
				PolicyViolationCause.Status.REMEDIATION_REQUESTED)) {
			statusChangeRequired = checkRequestHasFinished(existingPVC
					.getRemediationRequestId());
		} else if (existingPVC.getStatus().equals(
				PolicyViolationCause.Status.MANUALLY_FIXED)) {
			statusChangeRequired = true;
		} else if (existingPVC.getStatus().equals(
				PolicyViolationCause.Status.RISK_ACCEPTED)) {
			statusChangeRequired = checkRiskStatus(existingPVC);
		}

		return statusChangeRequired;
	}

	/**
	 * A null request id counts as not finished; otherwise the request's status must be one that
	 * RequestStage.RequestClosedStatusEnum treats as an end status.
	 */
	private boolean checkRequestHasFinished(String requestId) {

		boolean finished = false;

		if (requestId != null) {
			String currentStatus = getRequestStatus(requestId);

			if (currentStatus != null
					&& RequestStage.RequestClosedStatusEnum.isRequstEndStatus(currentStatus))
				finished = true;
		}
		return finished;
	}

	/**
	 * Loads a request by its numeric id and returns its status, or null when the request is
	 * missing or the service throws RequestServiceException, which is logged.
	 */
	private String getRequestStatus(String requestId) {
		final String METHODNAME = "getRequestState";

		String status = null;

		try {
			final Request request = requestInternalService.getRequest(Long
					.parseLong(requestId));
			if (request != null)
				status = request.getRequestStatus();
		} catch (RequestServiceException e) {
			IDAUtil.logger.throwing(CLASSNAME, METHODNAME, e);
		}
		return status;
	}

	/**
	 * Returns true only once the current time is past the stored expiration; for example
	 * acceptance expiring yesterday returns true, and acceptance expiring tomorrow returns false.
	 */
	private boolean checkRiskStatus(PolicyViolationCause existingPVC) {

		boolean statusChangeRequired = false;
		if (existingPVC.getStatus().equals(
				PolicyViolationCause.Status.RISK_ACCEPTED)) {
			Date currentDate = new Date();

			if (currentDate.after(existingPVC.getRiskAcceptedExpiration())) {
				statusChangeRequired = true;
			}
		}
		return statusChangeRequired;
	}

	/**
	 * Converts the typed fields into stored attribute values: status and action as resource-bundle
	 * keys, and the target as a Long id, with the role id taking precedence over the user id.
	 */
	private void prepareEntityStore(PolicyViolation entity) {
		PolicyViolation.Status status = entity.getStatus();
		if (null != status)
			entity.setAttribute(
					PolicyViolation.Attribute.STATUS.attributeName,
					status.resourceBundleKey);

		PolicyViolation.Action action = entity.getAction();
		if (null != action)
			entity.setAttribute(
					PolicyViolation.Attribute.ACTION.attributeName,
					action.resourceBundleKey);

		if (null != entity.getTargetRoleId())
			entity.setAttribute(
					PolicyViolation.Attribute.TARGET_ROLE_ID.attributeName,
					Long.valueOf(entity.getTargetRoleId()));
		else
			entity.setAttribute(
					PolicyViolation.Attribute.TARGET_USER_ID.attributeName,
					Long.valueOf(entity.getTargetUserId()));

		// Foreign attributes are computed on fetch, so they are removed to keep them out of the
		// store.
		for (final PolicyViolation.ForeignAttribute fa : PolicyViolation.ForeignAttribute
				.values())
			entity.getAttributes().remove(fa.attributeName);
	}

	/**
	 * Reverses prepareEntityStore by turning stored keys back into enums, then adds foreign
	 * attributes as requested. The last detected date is always looked up, whatever the flags say.
	 */
	private void prepareEntityFetch(PolicyViolation entity,
			boolean loadTargetUserDetails, boolean loadRemediatorDetails) {
		final String statusKey = (String) entity
				.getAttribute(PolicyViolation.Attribute.STATUS
						.attributeName);
		if (null != statusKey) {
			entity.setStatus(PolicyViolation.Status
					.resourceBundleKeyToInstance(statusKey));
		}

		final String action = (String) entity
				.getAttribute(PolicyViolation.Attribute.ACTION
						.attributeName);
		if (null != action) {
			entity.setAction(PolicyViolation.Action
					.resourceBundleKeyToInstance(action));
		}
		// Load target user details for this violation
		if (loadTargetUserDetails && entity.getTargetUserId() != null)

			try {
				// Target user details, including the manager's display name when a manager key is
				// set, are copied as foreign attributes; user lookup failures are logged and the
				// fetch goes on without them.
				final User targetUser = userManagerInternal.getDetails(entity.getTargetUserId(), null, false);
				entity.setAttribute(
						PolicyViolation.ForeignAttribute.TARGET_USER_DISPLAY_NAME
								.attributeName,
						targetUser.getDisplayName());
				entity.setAttribute(
						PolicyViolation.ForeignAttribute.TARGET_USER_LOGIN
								.attributeName, targetUser.getLogin());
				entity.setAttribute(
						PolicyViolation.ForeignAttribute.TARGET_USER_EMAIL
								.attributeName,
						targetUser.getEmail());
				entity.setAttribute(
						PolicyViolation.ForeignAttribute.TARGET_USER_TITLE
								.attributeName, 
								targetUser.getAttribute(UserManagerConstants.AttributeName.TITLE.name()));
				entity.setAttribute(
						PolicyViolation.ForeignAttribute.TARGET_USER_EMPLOYEE_NUMBER
								.attributeName, 
								targetUser.getAttribute(UserManagerConstants.AttributeName.EMPLOYEE_NUMBER.name()));
				entity.setAttribute(
						PolicyViolation.ForeignAttribute.TARGET_USER_ORGANIZATION_NAME
								.attributeName, 
								targetUser.getAttribute("Organization Name"));

				String managerId = targetUser.getManagerKey();
				if (managerId != null)	{
					User manager = userManagerInternal.getDetails(managerId.toString(), null, false);
					entity.setAttribute(
							PolicyViolation.ForeignAttribute.TARGET_USER_MANAGER_NAME
									.attributeName, 
									manager.getDisplayName());
				}

			} catch (final NoSuchUserException e) {
				IDAUtil.logger
						.log(Level.WARNING,
								"Failed to load target user details for policy violation id:"
										+ entity.getEntityId(), e);
			} catch (final UserLookupException e) {
				IDAUtil.logger
						.log(Level.WARNING,
								"Failed to load target user details for policy violation id:"
										+ entity.getEntityId(), e);
			}

		// Load remediator details for this violation
		List<Remediator> remediators = new ArrayList<Remediator>();
		if (loadRemediatorDetails) {
			try {
								
				SearchCriteria criteria = new SearchCriteria(
						Remediator.Attribute.POLICY_VIOLATION_ID
						.attributeName, entity.getEntityId(),
						SearchCriteria.Operator.EQUAL);
				
				// STARTROW and ENDROW of -1 are passed in the search config for the remediator
				// lookup.
				Map <String, Object> configParams = new HashMap<String, Object>();
				configParams.put("STARTROW",  Long.valueOf(-1) );
				configParams.put("ENDROW",  Long.valueOf(-1));
				Set<String> retAttrs = null;
				
				remediators = remediatorManagerInternal.search(criteria, retAttrs, configParams);

			} catch (Exception e) {
				// Any failure is logged and the fetch goes on with the remediators found so far.
				IDAUtil.logger
				.log(Level.WARNING,
						"Failed to load remediator details for policy violation id:"
								+ entity.getEntityId(), e);
			}
			if (remediators != null && (!remediators.isEmpty())) {

				// Only the first remediator's user and role details are copied onto the violation.
				Remediator remediator = remediators.get(0);

				entity.setAttribute(PolicyViolation.ForeignAttribute.REMEDIATOR_ASSIGN_DATE.attributeName, 
						remediator.getAttribute(Remediator.Attribute.CREATE_DATE.attributeName));

				entity.setAttribute(
						PolicyViolation.ForeignAttribute.REMEDIATOR_USER_ID
								.attributeName,
								remediator.getRemediatorUserKey());

				entity.setAttribute(
						PolicyViolation.ForeignAttribute.REMEDIATOR_USER_DISPLAY_NAME
								.attributeName,
								remediator.getRemediatorUserDisplayName());
				entity.setAttribute(
						PolicyViolation.ForeignAttribute.REMEDIATOR_ROLE_ID
								.attributeName,
								remediator.getRemediatorRoleKey());
				entity.setAttribute(
						PolicyViolation.ForeignAttribute.REMEDIATOR_ROLE_DISPLAY_NAME
								.attributeName,
								remediator.getRemediatorRoleDisplayName());

			}
		}
		//Load last detected date for PV
		try
		{
			Date lastDetectedDate  = scanRunManagerInternal.findPolicyViolationLastDetectedDate(entity.getEntityId());
			if (lastDetectedDate  != null)
				entity.setAttribute(PolicyViolation.ForeignAttribute.LAST_DETECTED_DATE.attributeName, lastDetectedDate);

		}
		catch (Exception e) {
			// A failed lookup is logged and leaves the attribute unset instead of failing the
			// fetch.
			IDAUtil.logger
			.log(Level.WARNING,
					"Failed to load last detected date for policy Violation id:"
							+ entity.getEntityId(), e);

		}

	}

	/**
	 * Determines whether details of target user are requested in the result.
	 * 
	 * @param returnAttributes
	 *            the search return (or fetch) attributes as passed by the
	 *            caller.
	 * 
	 * @return the results for the test.
	 */
	private boolean checkTargetUserDetailsRequired(
			Set<String> returnAttributes
			) {

		// Returns true for the includeForeignAttributes marker; otherwise at least two attributes
		// must start with "targetUser". For example {"targetUserLogin"} gives false and
		// {"targetUserLogin", "targetUserEmail"} gives true.
		final String targetUserAttrPrefix = "targetUser";
		/* we use prefix of target user instead of an existing foreign attr */

		if (returnAttributes == null || returnAttributes.isEmpty())
			return false;

		if (returnAttributes.contains("includeForeignAttributes"))
			return true;

		int targetUserAttributeCount = 0;

		for (String attribute : returnAttributes) {
			if (attribute.startsWith(targetUserAttrPrefix))
				targetUserAttributeCount++;
		}

		return targetUserAttributeCount > 1;

	}

	private boolean checkForeignAttrDetailsRequired(Set<String> retAttrs,
			String attributePrefix) {

		// Same rule as the target-user check for any prefix: the includeForeignAttributes marker,
		// or more than one attribute with the prefix, such as two starting with "remediator".
		if (retAttrs == null || retAttrs.isEmpty())
			return false;

		if (retAttrs
				.contains("includeForeignAttributes"))
			return true;

		int attributeCount = 0;

		for (String attribute : retAttrs) {
			if (attribute.startsWith(attributePrefix))
				attributeCount++;
		}

		return attributeCount > 1;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ActionHistory> getActionHistory(String policyViolationId,
			Map<String, Object> configParams) throws AccessDeniedException,
			EntitySearchException, NoSuchEntityException,
			ValidationFailedException {
		// Delegates to a new ActionHistoryHelper on every call; the list built on the line above
		// is replaced by its result.
		List<ActionHistory> actionHistory = new ArrayList<ActionHistory>();
		ActionHistoryHelper actionHistoryHelper = new ActionHistoryHelper();
		actionHistory = actionHistoryHelper.getActionHistory(policyViolationId,
				configParams);
		return actionHistory;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<PolicyViolation> findPolicyViolationsForEntity(String userId,
			String entityType, String entityId, String parentEntityId)
			throws EntitySearchException, NoSuchEntityException,
			ValidationFailedException, AccessDeniedException {
		List<PolicyViolation> policyViolations = Collections.emptyList();
		// For an Entitlement with parent "-1" the given id is an entitlement instance key; it is
		// turned into the entitlement key and the account key so it matches how entitlement causes
		// are stored.
		if ("Entitlement".equals(entityType)
				&& String.valueOf(-1).equals(parentEntityId)) {
			EntitlementInstance entitlementInstance = ElevatedPrivilegeUtil
					.provServiceGetEntitlementInst(entityId);
			if (entitlementInstance == null) {
				// no entitlement instance found, nothing to match
				return policyViolations;
			}
			entityId = String.valueOf(entitlementInstance.getEntitlement()
					.getEntitlementKey());
			parentEntityId = String.valueOf(entitlementInstance.getAccountKey());
		}
		final PolicyViolationCauseManagerInternal policyViolationCauseManager = Platform
				.getService(PolicyViolationCauseManagerInternal.class);
		SearchCriteria entityTypeCriteria = new SearchCriteria(
				PolicyViolationCause.Attribute.REMEDIATION_ENTITY_TYPE
						.attributeName, entityType,
				SearchCriteria.Operator.EQUAL);
		SearchCriteria entityIdCriteria = new SearchCriteria(
				PolicyViolationCause.Attribute.REMEDIATION_ENTITY_ID
						.attributeName, entityId,
				SearchCriteria.Operator.EQUAL);
		SearchCriteria parentEntityIdCriteria = new SearchCriteria(
				PolicyViolationCause.Attribute.REMEDIATION_ENTITY_PARENT_ID
						.attributeName, parentEntityId,
				SearchCriteria.Operator.EQUAL);
		SearchCriteria causeStatusCriteria = new SearchCriteria(
				PolicyViolationCause.Attribute.STATUS.attributeName,
				PolicyViolationCause.Status.RESOLVED,
				SearchCriteria.Operator.NOT_EQUAL);

		// Causes must match type, id and parent exactly and must not be RESOLVED.
		SearchCriteria pvcCriteria = new SearchCriteria(entityTypeCriteria,
				entityIdCriteria, SearchCriteria.Operator.AND);
		pvcCriteria = new SearchCriteria(pvcCriteria, parentEntityIdCriteria,
				SearchCriteria.Operator.AND);
		pvcCriteria = new SearchCriteria(pvcCriteria, causeStatusCriteria,
				SearchCriteria.Operator.AND);

		List<PolicyViolationCause> causes = policyViolationCauseManager.search(
				pvcCriteria, null, null);

		if ((causes != null) && (false == causes.isEmpty())) {
			// Collecting the violation ids in a set removes duplicates when a violation has
			// several matching causes.
			Set<String> pvIds = new HashSet<String>();

			for (PolicyViolationCause cause : causes) {
				pvIds.add(cause.getPolicyViolationId());
			}
			// let's process results
			SearchCriteria pvStatusCriteria = new SearchCriteria(
					PolicyViolation.Attribute.STATUS.attributeName,
					PolicyViolation.Status.CLOSED.resourceBundleKey,
					SearchCriteria.Operator.NOT_EQUAL);
			pvStatusCriteria = new SearchCriteria(
					pvStatusCriteria,
					new SearchCriteria(
							PolicyViolation.Attribute.STATUS
									.attributeName,
							PolicyViolation.Status.PREVIEW
									.resourceBundleKey,
							SearchCriteria.Operator.NOT_EQUAL),
					SearchCriteria.Operator.AND);

			SearchCriteria pvIdCriteria = new SearchCriteria(
					PolicyViolation.Attribute.ENTITY_ID.attributeName,
					pvIds, SearchCriteria.Operator.IN);

			SearchCriteria pvUserIdCriteria = new SearchCriteria(PolicyViolation.Attribute.TARGET_USER_ID.attributeName, userId, SearchCriteria.Operator.EQUAL);
			SearchCriteria violationCriteria = new SearchCriteria(pvStatusCriteria,
					pvIdCriteria, SearchCriteria.Operator.AND);
			violationCriteria = new SearchCriteria(violationCriteria, pvUserIdCriteria, SearchCriteria.Operator.AND);
			
			Set<String> pvReturnAttributes = new HashSet<String>();
			// Requests all attributes, foreign ones included, for each returned violation.
			pvReturnAttributes.addAll(prepareAllReturnAttributesForPV());
			policyViolations = search(violationCriteria, pvReturnAttributes,
					null);
		}
		return policyViolations;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void assignPolicyViolations(List<String> policyViolationIds,
			String remediator, Remediator.RemediatorType remediatorType)
			throws SuperException {
		// Open violations get new workflow tasks, while assigned, in-progress and under-review
		// ones have their existing tasks reassigned; violations in any other status are only
		// logged.
		if (remediatorType == null)
			throw new IllegalArgumentException("Remediator Type can't be null");

		SearchCriteria pvIdsCriteria = new SearchCriteria(
				PolicyViolation.Attribute.ENTITY_ID.attributeName,
				policyViolationIds, SearchCriteria.Operator.IN);
		// Null return attributes load foreign attributes, including the target user login that
		// each task payload uses.
		List<PolicyViolation> policyViolations = search(pvIdsCriteria, null,
				null);

		Map<String, Policy> policyIDPolicyMap = new HashMap<String, Policy>();
		List<IdentityAuditRemediationTaskPayload> violationPayloads = new ArrayList<IdentityAuditRemediationTaskPayload>();
		List<PolicyViolation> openPolicyViolations = new ArrayList<PolicyViolation>();
		List<String> assignedPVIds = new ArrayList<String>();

		// Check PV status for Open, Assigned, Remediation In Progress,
		// Remediation under review
		if ((policyViolations != null) && (policyViolations.size() > 0)) {
			for (PolicyViolation pv : policyViolations) {
				if (PolicyViolation.Status.ASSIGNED.equals(pv.getStatus())
						|| PolicyViolation.Status.REMEDIATION_IN_PROGRESS
								.equals(pv.getStatus())
						|| PolicyViolation.Status.REMEDIATION_UNDER_REVIEW
								.equals(pv.getStatus())) {
					assignedPVIds.add(pv.getEntityId());
				} else if (PolicyViolation.Status.OPEN.equals(pv.getStatus()))
					openPolicyViolations.add(pv);
				else
					IDAUtil.logger.log(Level.INFO,
							"Policy violation cannot be assigned / reassigned : "
									+ pv.getEntityId() + " : already in state : " + pv.getStatus().toString());

			}
		}

		// If there are valid PV ids that are not in assigned state
		if ((openPolicyViolations != null) && (openPolicyViolations.size() > 0)) {

			// Get policy from ids

			Set<String> policyIds = new HashSet<String>();
			for (PolicyViolation openPV : openPolicyViolations) {
				policyIds.add(openPV.getPolicyId());
			}

			if ((policyIds != null) && (policyIds.size() > 0)) {
				// The distinct policies are fetched in one call and indexed by their "id"
				// attribute for building payloads.
				List<Policy> policies = policyManagerInternal
						.getPoliciesByIds(policyIds, null);

				if ((policies != null) && (policies.size() > 0)) {
					for (Policy pol : policies) {
						policyIDPolicyMap.put(
								(String) pol.getAttribute("id"), pol);
					}
				}
			}

			String policyName = null;
			Policy policy = null;
			for (PolicyViolation pv : openPolicyViolations) {

				IdentityAuditRemediationTaskPayload violationPayload = new IdentityAuditRemediationTaskPayload();

				violationPayload.setPolicyId(pv.getPolicyId());
				violationPayload.setPolicyViolationId(pv.getEntityId());

				policy = policyIDPolicyMap.get(pv.getPolicyId());
				// A violation whose policy was not found gets no payload and no task.
				if (policy == null)
					continue;
				policyName = (String) policy.getAttribute("name");

				violationPayload.setPolicyName(policyName);
				violationPayload.setViolatingEntity(pv.getTargetUserLogin());
				violationPayload.setViolatingEntityType(USER_REMEDIATOR_TYPE);
				violationPayload.setRemediator(remediator);
				violationPayload.setRemediatorType(remediatorType.toString());
				String policyCompositeName = policyIDPolicyMap.get(
						pv.getPolicyId()).getWorkflowName();
				// Without a workflow name on the policy, the default composite name is used.
				if (policyCompositeName != null) {
					violationPayload.setCompositeName(policyCompositeName);
				} else {
					violationPayload
							.setCompositeName("default/IdentityAuditRemediation!1.0");
				}
				// A violation without severity is sent as "LOW".
				if (pv.getSeverity() != null)
					violationPayload.setSeverity(pv.getSeverity().toString());
				else
					violationPayload.setSeverity("LOW");

				Map<String, Object> customAttributesMap = new HashMap<String, Object>();
				customAttributesMap.put(POLICY_VIOLATION_NAME, pv.getName());
				violationPayload.setCustomAttributeMap(customAttributesMap);
				// The payloads are created together in batches by the workflow service once the
				// loop ends.
				violationPayloads.add(violationPayload);

			}
			// Create BPS Task for these violations
			idaWorkflowService.createViolationRemediationTasks(violationPayloads, noOfThreads,
				batchSize);

		}

		// Violations that are already assigned are not given new tasks; their existing tasks are
		// moved to the new remediator.
		if ((assignedPVIds != null) && (assignedPVIds.size() > 0)) {
			// Get pv tasks for assignedPVIds

			SearchCriteria sc = new SearchCriteria(
					TaskPolicyViolation.ATTRIBUTE.POLICY_VIOLATION_ID.getId(),
					assignedPVIds, SearchCriteria.Operator.IN);
			List<TaskPolicyViolation> pvTasks = taskPolicyViolationManagerInternal
					.search(sc, null, null);

			if ((pvTasks != null) && (pvTasks.size() > 0)) {
				List<String> pvTaskIds = new ArrayList<String>();
				for (TaskPolicyViolation tpv : pvTasks) {
					pvTaskIds.add(tpv.getTaskId());
				}
				// Reassign
				String assigneeType = "";
				// Remediator types that are neither "User" nor "Group" leave the assignee type
				// empty.
				if (USER_REMEDIATOR_TYPE.equals(remediatorType.toString()))
					assigneeType = USER_ASSIGNEE_TYPE;
				else if (ROLE_REMEDIATOR_TYPE.equals(remediatorType.toString()))
					assigneeType = ROLE_ASSIGNEE_TYPE;
				idaWorkflowService.reassignViolationRemediationTasks(pvTaskIds,
						remediator, assigneeType);

			}

		}

	}

	/**
	 * 
	 * @return a set requesting all attributes, including the foreign ones
	 */
	private Set<String> prepareAllReturnAttributesForPV() {
		// The includeForeignAttributes marker requests every attribute, foreign ones included, and
		// makes both detail checks return true.
		final Set<String> returnAttributes = new HashSet<String>();

		returnAttributes.add("includeForeignAttributes");
		return returnAttributes;
	}

	/**
	 * Null or empty return attributes become the all-attributes marker, so callers never pass an
	 * empty set on to the entity store.
	 */
	private Set<String> verifyReturnAttributes(Set<String> returnAttributes) {

		if ((returnAttributes == null) || returnAttributes.isEmpty()) {
			returnAttributes = prepareAllReturnAttributesForPV();
		}
		return returnAttributes;
	}

	/**
	 * Public entry point that only forwards to checkForRemediatorNameCriteria.
	 */
	public Map isRemediatorNameInCriteria(Map params) {

		params = checkForRemediatorNameCriteria(params);

		return params;
	}

	/**
	 * Walks a criteria tree recursively, using the params map both as the current node slot
	 * ("searchCriteria") and as the accumulator for the remediator-name leaf ("criteriaWRem",
	 * "isRemediatorName") and the other leaves ("criteriaWORem").
	 */
	public Map checkForRemediatorNameCriteria(Map params) {
		SearchCriteria searchCriteria = (SearchCriteria) params
				.get("searchCriteria");

		// A null node is stored back as null, and the caller treats that as no criterion.
		if (searchCriteria == null) {

			params.put("searchCriteria", null);

			return params;
		}
		// For a composite node each child is placed in the slot, walked, and read back from the
		// slot, and the node is rebuilt from the two results with its own operator.
		if (searchCriteria.getFirstArgument() instanceof SearchCriteria) {
			params.put("searchCriteria", searchCriteria.getFirstArgument());

			SearchCriteria first = (SearchCriteria) checkForRemediatorNameCriteria(
					params).get("searchCriteria");
			if (searchCriteria.getSecondArgument() instanceof SearchCriteria) {
				params.put("searchCriteria", searchCriteria.getSecondArgument());

				SearchCriteria second = (SearchCriteria) checkForRemediatorNameCriteria(
						params).get("searchCriteria");

				// When either child comes back null the params map is returned with whatever the
				// second walk left in the slot.
				if (first == null)
					return params;
				else if (second == null)
					return params;
				else {
					SearchCriteria finalSC = new SearchCriteria(first, second,
							searchCriteria.getOperator());
					params.put("searchCriteria", finalSC);

					return params;
				}
			} else {
				// A composite whose first argument is a criteria object but whose second is not is
				// logged and returned unchanged.
				IDAUtil.logger
						.log(Level.SEVERE,
								"First is SearchCriteria, second is "
										+ (searchCriteria.getSecondArgument() != null ? searchCriteria
												.getSecondArgument().getClass()
												.toString() : null));
				return params;
			}
		}
		// For a leaf the first argument is the attribute name, compared after trimming.
		String attr = (String) searchCriteria.getFirstArgument();

		if (attr != null
				&& attr.trim().equals("remediatorUserDisplayName")) {
			// Only one remediator-name leaf is kept; a later one replaces an earlier one.
			params.put("isRemediatorName", Boolean.valueOf(true));
			params.put("criteriaWRem", searchCriteria);
		} else {

			// Other leaves are chained with AND in the order they are met, for example a then b
			// gives (a AND b).
			SearchCriteria criteriaWORem = (SearchCriteria) params
					.get("criteriaWORem");
			if (criteriaWORem == null) {
				params.put("criteriaWORem", searchCriteria);
			} else {
				criteriaWORem = new SearchCriteria(criteriaWORem,
						searchCriteria, SearchCriteria.Operator.AND);
				params.put("criteriaWORem", criteriaWORem);
			}
		}
		return params;
	}

	/**
	 * Turns the remediator-name criterion into an "id IN" filter on violation ids by searching
	 * remediators on both their user display name and their role display name with the same value
	 * and operator.
	 */
	private Map createSearchCriteriaForRemediator(Map params) {
		final String METHODNAME = "createSearchCriteriaForRemediator";
		final RemediatorManagerInternal remediatorManager = Platform
				.getService(RemediatorManagerInternal.class);
		List<Remediator> userRemediators = new ArrayList<Remediator>();
		List<Remediator> roleRemediators = new ArrayList<Remediator>();
		List<String> policyViolations = new ArrayList<String>();
		SearchCriteria criteriaWRem = (SearchCriteria) params
				.get("criteriaWRem");
		SearchCriteria searchCriteria = null;
		try {
			// The user display-name search is built only when the leaf names
			// remediatorUserDisplayName; otherwise searchCriteria stays null for that search.
			if (((String) criteriaWRem.getFirstArgument()).trim().equals(
					"remediatorUserDisplayName")) {
				searchCriteria = new SearchCriteria(
						Remediator.ForeignAttribute.REMEDIATOR_USER_DISPLAY_NAME
								.attributeName,
						criteriaWRem.getSecondArgument(),
						criteriaWRem.getOperator());
			}

			Map<String, Object> configParams = new HashMap<String, Object>();
			configParams.put("STARTROW", Long.valueOf(-1));
			configParams.put("ENDROW", Long.valueOf(-1));
			Set<String> retAttrs = null;

			userRemediators = remediatorManager.search(searchCriteria,
					retAttrs, configParams);

			SearchCriteria searchCriteria1 = new SearchCriteria(
					Remediator.ForeignAttribute.REMEDIATOR_ROLE_DISPLAY_NAME
							.attributeName, criteriaWRem
							.getSecondArgument(), criteriaWRem.getOperator());
			roleRemediators = remediatorManager.search(searchCriteria1,
					retAttrs, configParams);

		} catch (Exception e) {
			// A failed search is logged; lists that were already filled are still used below.
			IDAUtil.logger.throwing(CLASSNAME, METHODNAME, e);
		}
		if ((userRemediators != null) && (userRemediators.size() > 0)) {
			// Ids from user and role matches are merged, so a violation matches when either its
			// user or its role remediator matches.
			for (Remediator r : userRemediators) {
				policyViolations.add(r.getPolicyViolationId());
			}
		}
		if ((roleRemediators != null) && (roleRemediators.size() > 0)) {
			for (Remediator r : roleRemediators)
				policyViolations.add(r.getPolicyViolationId());
		} else // If no roles are found matching the criteria. Set an invalid
				// policy violation key
			policyViolations.add("XXXXXXXXX");

		SearchCriteria finalCriteria = null;
		if ((policyViolations != null) && (policyViolations.size() > 0)) {
			// The final filter is an IN list on violation ids, which replaces the caller's
			// searchCriteria in the params map.
			finalCriteria = new SearchCriteria("id", policyViolations, SearchCriteria.Operator.IN);
		}

		params.put("searchCriteria", finalCriteria);

		return params;
	}
}

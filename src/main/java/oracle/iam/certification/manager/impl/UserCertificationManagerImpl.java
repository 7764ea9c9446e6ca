package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.certification.dao.CertificationStatsDao;
import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class UserCertificationManagerImpl extends
		AbstractCertificationManager implements UserCertificationManager {
	private static String CLASSNAME = UserCertificationManagerImpl.class
			.getName(); 
	private Logger logger = SuperLogger.getLogger();
	private ConfigManager configManager;

	private UserCertificationDao userCertificationDao; 
	private MetaDataDefinitionManager metaDataDefinitionManager;
	
	private IDCManager idcManager;
	private CertificationStatsDao certificationStatsDao;
	private CertificationUtil certificationUtil;
	
	private Map<String, String> userKeyNamemap = null;

	@Override
	public List<IDCUser> getIDCUsersByBatch(Long certificationId,
			String taskUid, PaginationContext context,
			Map<String, Object> filters, boolean excludeReassignedLineItems) {
		// Otherwise the caller's map is modified: paging keys are added and certifiable attribute
		// keys are taken out by convertUDF.
		if (filters == null) {
			filters = new HashMap<String, Object>();
		}
		filters.put("certificationId", certificationId);
		if (context != null) {
			filters.put("sortAttribute", context.getSortAttribute());
			filters.put("sortOrder", context.getSortOrder());
		}

		if (taskUid != null) {
			filters.put("taskUid", taskUid);
		}
		Map<String, Object> udfMap = convertUDF(filters);
		List<IDCUser> list = null;
		// The UDF-aware query is used only when at least one certifiable attribute filter is
		// present.
		if (!udfMap.isEmpty()) {
			list = this.udfUserDao.getIDCUsersByBatchWithUDF(filters, context,
					udfMap, excludeReassignedLineItems);
		} else {
			list = this.userCertificationDao.getIDCUsersByBatch(filters,
					context, excludeReassignedLineItems);
		}

		// UDF values are set on the list returned by cloneIDCUserList, with one getUDFMap lookup
		// per user.
		if (list != null && !list.isEmpty()) {
			list = DaoUtils.cloneIDCUserList(list);
			for (IDCUser u : list) {
				u.setUDFData(this.udfUserDao.getUDFMap(u.getId(), udfMap));
			}
		}

		return list;
	}

	// Moves certifiable user attribute filters out of the given filters into the returned map
	private Map<String, Object> convertUDF(Map<String, Object> filters) {
		Map<String, Object> udfMap = new HashMap<String, Object>();
		try {
			Map<String, AttributeDefinition> attrMap = getConfigManager()
					.getAttributes(Constants.Entity.USER);
			// iterate over a copy of the keys since matching ones are removed
			for (String filterKey : new ArrayList<String>(filters.keySet())) {
				if (attrMap.containsKey(filterKey)) {
					AttributeDefinition attrDef = (AttributeDefinition) attrMap
							.get(filterKey);
					if (attrDef.isCertifiable()) {
						udfMap.put(filterKey, filters.get(filterKey));
						filters.remove(filterKey);
					}
				}
			}
		} catch (Exception e) {
			this.logger.info("Error:" + e.getMessage());
		}
		return udfMap;
	}

	@Override
	public List<Long> getUserEntityIdsByFilter(Long certificationId,
			String taskUid, SearchCriteria sc) {
		// Only the UDF attribute names found in the criteria are passed on; their values stay in
		// the criteria.
		Map<String, Object> userUDFs = getUserUDFNames(sc);
		List<String> udfNames = new ArrayList(userUDFs.keySet());

		return this.userCertificationDao.getUserEntityIdsByFilter(
				certificationId, taskUid, sc, true, udfNames);
	}

	@Override
	public Map<CertificationConstants.EntityType, Set<Long>> getUserEntitlementEntityTypeMapByCriteria(
			Long certificationId, String taskUid, Long userEntityId,
			SearchCriteria sc) {
		Map<String, Object> filters = CertificationUtil
				.convertSearchCriteria(sc);
		Map<String, Object> udfMap = filterCatalogUDF(filters);
		// The entity id is resolved to this certification's user line item id, which the query
		// expects.
		IDCUser user = this.userCertificationDao
				.getIDCertUserByEntityId(userEntityId);
		return this.userCertificationDao
				.getUserEntitlementEntityTypeMapByCriteria(certificationId,
						user.getId(), taskUid, sc, null, udfMap);
	}

	@Override
	public List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(
			Long certificationId, Long userId, String taskUid,
			PaginationContext context, Map<String, Object> params) {
		Map<String, Object> udfMap = filterCatalogUDF(params);

		return this.userCertificationDao
				.getIDCAccountAttributesFlatByCertificationAndUser(
						certificationId, userId, taskUid, context, params,
						udfMap);
	}

	protected List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(
			Long certificationId, Set<Long> iamUserIds, String taskId) {
		return this.userCertificationDao
				.getIDCAccountAttributesAllFlatByCertificationAndUserBatchLite(
						certificationId, iamUserIds, taskId);
	}

	@Override
	public List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(
			Long certificationId, String taskUid, PaginationContext context,
			SearchCriteria sc) {
		Map<String, Object> udfMap = filterCatalogUDF(sc,
				CertificationConstants.EntityType.ALL);
		return this.userCertificationDao.getUserCertPh2Pg1ItemList(
				certificationId, taskUid, context, sc, udfMap);
	}

	@Override
	public Set<Long> getUserCertEntityIdsByRotatedItemIds(Long certificationId,
			String taskUid, Set<Long> itemIds,
			CertificationConstants.EntityType itemEntityType,
			boolean onlyNonCertifiedEntities) {
		Set<Long> itemEntityIds = this.userCertificationDao
				.getUserCertEntityIdsByRotatedItemIds(certificationId, taskUid,
						itemIds, itemEntityType, onlyNonCertifiedEntities);
		return itemEntityIds;
	}

	@Override
	public void certifyUsers(Long certId, String taskUid,
			List<Long> userEntityIds, Integer certified, String comments) { 
		for (Long entityId : userEntityIds) {
			certifyUser(certId, taskUid, entityId, certified, comments);
		}
	}

	// Certifies one user line item and pushes the same decision down to its roles, accounts and
	// account attributes. A delegated item is left alone only when a task is given, while a
	// reassigned item is always left alone. Either case returns before any write, with only a log
	// line.
	private void certifyUser(Long certId, String taskUid, Long entityId,
			Integer certified, String comments) {
		IDCUser currentUser = getIDCertUserByEntityId(entityId, certId, taskUid);
		IDCUser user = new IDCUser();
		user.setId(currentUser.getId());
		user.setEntityId(entityId);
		user.setCertificationId(certId);
		user.setWorksForMe(certified);
		user.setLastAction(certified);
		user.setCertificationComments(comments);
		user.setCertificationDate(new Date());
		user.setCertifiedBy(this.whoami());

		Long userId = currentUser.getId();
		Integer currentStatus = currentUser.getLastAction();
		if ((taskUid != null) && (currentStatus != null)
				&& (currentStatus
						.equals(LINE_ITEM_DELEGATED))) {
			this.logger.info(" user id:" + userId
					+ " is delegated in task:" + taskUid
					+ " cannot be certified again, certification id:"
					+ certId);
			return;
		}
		if ((currentStatus != null)
				&& (currentStatus
						.equals(LINE_ITEM_REASSIGNED))) {
			this.logger.info(" user id:" + userId
					+ " is already reassigned in certification id:"
					+ certId);
			return;
		}

		// This must be set before createUserAction, which takes the action's task uid from this
		// field.
		user.setLastReviewerTaskUid(findLatestTaskUid(taskUid, currentUser,
				CertificationConstants.EntityType.USER, certId));
		this.userCertificationDao.certifyUser(user);

		CertificationTaskAction action = createUserAction(user);
		this.certificationTaskDao
				.updateTaskActionJDBC(action.getTaskUid(),
						action.getEntityId(), action.getEntityType(),
						action.getAction(), action.getActionComments(),
						action.getRecipientId(), action.getActionDate(),
						null);
		List<Long> lineItemEIds = new ArrayList();
		lineItemEIds.add(entityId);
		if ((certified != null)
				&& (certified
						.equals(LINE_ITEM_REVOKED))) {
			// A revoked user revokes every child with STATUS_REVOKED, not with the line item code.
			// Any other certified value with an unchanged status leaves the children as they are.
			this.identityCertificationDao.certifyUserRoles(user,
					STATUS_REVOKED);
			this.identityCertificationDao.certifyUserAccounts(user,
					STATUS_REVOKED,
					null);
			this.identityCertificationDao.certifyUserAccountAttributes(
					user, STATUS_REVOKED,
					null);
			updateChildEntityActions(user, false);
		} else if ((certified != null)
				&& (certified
						.equals(LINE_ITEM_ABSTAINED))) {
			this.identityCertificationDao.certifyUserRoles(user,
					LINE_ITEM_ABSTAINED);
			this.identityCertificationDao.certifyUserAccounts(user,
					LINE_ITEM_ABSTAINED,
					null);
			this.identityCertificationDao.certifyUserAccountAttributes(
					user,
					LINE_ITEM_ABSTAINED,
					null);
			updateChildEntityActions(user, false);
		} else if (hasUserStatusChanged(currentStatus, certified)) {
			// These fields are cleared after the user row is already written, so they affect only
			// the child resets below. The children go back to undecided rather than inheriting a
			// decision that no longer applies.
			user.setCertified(null);
			user.setLastAction(null);
			user.setCertificationDate(null);
			user.setCertifiedBy(null);
			user.setCertificationComments(null);

			this.identityCertificationDao.certifyUserRoles(user, null);
			this.identityCertificationDao.certifyUserAccounts(user, null,
					null);
			this.identityCertificationDao.certifyUserAccountAttributes(
					user, null, null);
			updateChildEntityActions(user, false);
		}
	}

	private boolean hasUserStatusChanged(Integer currentStatus,
			Integer certified) {
		return hasStatusChanged(currentStatus, certified);
	}

	private CertificationTaskAction createUserAction(IDCUser user) {
		CertificationTaskAction action = new CertificationTaskAction();
		action.setAction(user.getWorksForMe());
		action.setActionComments(user.getCertificationComments());
		action.setActionDate(new Date());
		action.setEntityId(user.getEntityId());
		action.setEntityType(CertificationConstants.EntityType.USER);
		action.setTaskUid(user.getLastReviewerTaskUid());
		action.setReviewerId(user.getLastReviewerId());
		action.setRecipientId(user.getReportsToUserId());
		return action;
	}

	// The task is created first because its uid is needed to stamp the users' task information
	// before they are initialized.
	public String initializeCertificationTask(IdentityCertification idc) {
		String taskUid = this.certificationTaskManager.createTask(null, null,
				idc.getCertifier(), idc);
		this.userCertificationDao.updateCertUserTaskInformation(idc.getId(),
				taskUid, idc.getCertifier().getId());
		this.userCertificationDao.initializeUserCertTask(idc.getId());
		return taskUid;
	}

	// Starts a phase one task with status 1 for a subset of users. The given IAM user ids are
	// first mapped to this certification's line item ids, and the task row is inserted before
	// those users are linked to it.
	public void initializeCertificationTask(Long certificationId,
			String taskUid, Long reviewerId, Set<Long> iamUserIds) {
		IdentityCertification idc = this.idcManager
				.getCertification(certificationId);
		String taskName = idc.getName();
		User reviewer = this.userService.getUser(reviewerId);
		String reviewerDisplayName = reviewer.getDisplayName();

		CertificationTaskInfo taskInfo = new CertificationTaskInfo();
		taskInfo.setUid(taskUid);
		taskInfo.setTaskName(taskName);
		taskInfo.setStatus(1);
		taskInfo.setStartDate(new Date());
		taskInfo.setCertificationId(certificationId);
		taskInfo.setReviewerId(reviewerId);
		taskInfo.setReviewerDisplayName(reviewerDisplayName);
		taskInfo.setCertificationState(CertificationConstants.STATE_PHASE_1);

		this.certificationTaskDao.insertTaskInfo(taskInfo);
		List<Long> idcUserIds = this.userCertificationDao
				.getIDCUserIdsByIAMUserIds(certificationId, iamUserIds);
		this.userCertificationDao.updateCertUserTaskInformation(
				certificationId, taskUid, reviewerId, idcUserIds);
		this.userCertificationDao.initializeUserCertTask(certificationId,
				idcUserIds);
	}

	// Claims every undecided item of each user. The action history for all ids, including ones
	// skipped below, is built first and inserted once after the loop. If a lookup throws, none of
	// it is stored.
	public void certifyRemainingUserContent(Long certId, String taskUid,
			List<Long> userEntityIds, String comments) {
		List<IDCActionHistory> actionHistoryList = new ArrayList();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList();
		this.actionHistoryHelper.createCompleteEventForRemainingUserContent(
				certId, new Date(), taskUid,
				userEntityIds, comments,
				actionHistoryList,
				actionHistoryScopeList);
		for (Long entityId : userEntityIds) {
			IDCUser currentUser = getIDCertUserByEntityId(entityId, certId,
					taskUid);
			IDCUser user = new IDCUser();
			user.setEntityId(entityId);
			user.setId(currentUser.getId());
			user.setCertificationId(certId);
			user.setWorksForMe(LINE_ITEM_CLAIMED);
			user.setLastAction(LINE_ITEM_CLAIMED);
			user.setCertificationComments(comments);
			user.setCertificationDate(new Date());
			user.setCertifiedBy(this.whoami());
			Integer currentStatus = currentUser.getLastAction();
			if ((taskUid != null)
					&& (currentStatus != null)
					&& (currentStatus
							.equals(LINE_ITEM_DELEGATED))) {
				this.logger.info(" user entity id:" + entityId
						+ " is delegated in task:" + taskUid
						+ " cannot be certified again, certification id:"
						+ certId);
			} else if ((currentStatus != null)
					&& (currentStatus
							.equals(LINE_ITEM_REASSIGNED))) {
				this.logger.info(" user entity id:" + entityId
						+ " is already reassigned in certification id:"
						+ certId);
			} else {
				user.setLastReviewerTaskUid(findLatestTaskUid(taskUid,
						currentUser, CertificationConstants.EntityType.USER,
						certId));
				user.getId();
				// The user row and its task action are written only for a user with no decision
				// yet. A user already decided keeps its own status, and only the remaining
				// children are certified.
				if (currentStatus == null) {
					this.userCertificationDao.certifyUserJDBC(user);
					CertificationTaskAction action = createUserAction(user);
					this.certificationTaskDao.updateTaskActionJDBC(
							action.getTaskUid(),
							action.getEntityId(),
							action.getEntityType(),
							action.getAction(),
							action.getActionComments(),
							action.getRecipientId(),
							action.getActionDate(),
							null);
					this.userCertificationDao
							.certifyRemainingUserRolesJDBC(user);
					this.userCertificationDao
							.certifyRemainingUserAccountsJDBC(user);
					this.userCertificationDao
							.certifyRemainingUserAccountAttributesJDBC(user);
				} else if (currentStatus.intValue() != USER_DOES_NOT_WORK_FOR_ME) {
					this.userCertificationDao
							.certifyRemainingUserRolesJDBC(user);
					this.userCertificationDao
							.certifyRemainingUserAccountsJDBC(user);
					this.userCertificationDao
							.certifyRemainingUserAccountAttributesJDBC(user);
				}
				this.updateChildEntityActions(user, true);
			}
		}
		this.actionHistoryManager.insertActionHistory(actionHistoryList,
				actionHistoryScopeList);
	}

	// A task uid restricts the lookup to that task's line item. If no item is found, this throws
	// with the certification name, or with a localized fallback when the certification itself is
	// missing. In certifyUsers that ends the loop, so later ids are not processed.
	private IDCUser getIDCertUserByEntityId(Long entityId,
			Long certificationId, String taskUid) {
		IDCUser user = null;

		user = null == taskUid ? this.userCertificationDao
				.getIDCertUserByEntityId(entityId) : this.userCertificationDao
				.getIDCertUserByEntityIdAndTaskId(entityId, taskUid);
		if (null == user) {
			IdentityCertification cert = this.idcManager
					.getCertification(certificationId);
			String certName = null == cert ? LRB.getLocalizedStringByContextLocale(
					"IAM-8010036", null) : cert.getName();
			throw new InvalidArgumentException(IDCUser.class, entityId,
					certName, certificationId, taskUid);
		}

		return user;
	}

	private void updateChildEntityActions(IDCUser user,
			boolean certifyRemainingItems) {
		this.userCertificationDao.updateUserRoleTaskActionJDBC(user,
				certifyRemainingItems);
		this.userCertificationDao.updateUserAccountTaskActionJDBC(user,
				certifyRemainingItems);
		this.userCertificationDao.updateUserAccountAttributeTaskActionJDBC(
				user, certifyRemainingItems);
	}

	// The task uid is not passed on; comments are updated by certification and entity ids alone.
	public void updateUserCertificationComments(Long certId, String taskUid,
			List<Long> userEntityIds, String comments) {
		this.userCertificationDao.updateUserCertificationComments(certId,
				userEntityIds, comments);
	}

	public List<Long> activeLineItemFilterPhaseOne(
			Collection<Long> lineItemEntityIds, String currentTaskUid) {
		List<Long> activeEntityIds = activeLineItemFilter(lineItemEntityIds,
				currentTaskUid, STATE_PHASE_1,
				CertificationConstants.EntityType.USER);
		return activeEntityIds;
	}

	public List<Long> undelegationFilterPhaseOne(
			Collection<Long> lineItemEntityIds, String currentTaskUid) {
		List<Long> delegatedEntityIds = undelegationLineItemFilter(
				lineItemEntityIds, currentTaskUid,
				STATE_PHASE_1,
				CertificationConstants.EntityType.USER);
		return delegatedEntityIds;
	}

	// One filter call per entity type; the result has exactly the input's keys.
	public Map<CertificationConstants.EntityType, Set<Long>> activeLineItemDetailFilterPhaseTwo(
			Map<CertificationConstants.EntityType, ? extends Collection<Long>> details,
			String currentTaskUid) {
		Map<CertificationConstants.EntityType, Set<Long>> activeDetails = new HashMap();
		for (Map.Entry<CertificationConstants.EntityType, ? extends Collection<Long>> entry : details
				.entrySet()) {
			Set<Long> activeEntityIds = new HashSet(activeLineItemFilter(
					(Collection) entry.getValue(), currentTaskUid,
					STATE_PHASE_2,
					(CertificationConstants.EntityType) entry.getKey()));
			activeDetails.put((CertificationConstants.EntityType) entry
					.getKey(), activeEntityIds);
		}
		return activeDetails;
	}

	public Map<CertificationConstants.EntityType, List<Long>> undelegationFilterPhaseTwo(
			Map<CertificationConstants.EntityType, ? extends Collection<Long>> details,
			String currentTaskUid) {
		Map<CertificationConstants.EntityType, List<Long>> delegatedDetails = new HashMap();
		for (Map.Entry<CertificationConstants.EntityType, ? extends Collection<Long>> entry : details
				.entrySet()) {
			List<Long> delegatedEntityIds = undelegationLineItemFilter(entry
					.getValue(), currentTaskUid,
					STATE_PHASE_2,
					entry.getKey());
			delegatedDetails.put(entry.getKey(), delegatedEntityIds);
		}
		return delegatedDetails;
	}

	// Null or empty id collections are skipped, so their entity types are absent from the result.
	// Roles map to USER_ROLE, application instances to ACCOUNT and entitlement definitions to
	// ACCOUNT_ATTRIBUTE_VALUE. Already certified entities are included.
	public Map<CertificationConstants.EntityType, Set<Long>> counterRotatePhaseTwoItems(
			Long certificationId, String taskUid,
			Collection<Long> roleEntityIds,
			Collection<Long> appInstanceEntityIds,
			Collection<Long> entitlementDefinitionEntityIds) {
		Map<CertificationConstants.EntityType, Collection<Long>> rotatedItems = new HashMap();
		if ((null != roleEntityIds) && (!roleEntityIds.isEmpty())) {
			rotatedItems.put(CertificationConstants.EntityType.USER_ROLE,
					roleEntityIds);
		}
		if ((null != appInstanceEntityIds)
				&& (!appInstanceEntityIds.isEmpty())) {
			rotatedItems.put(CertificationConstants.EntityType.ACCOUNT,
					appInstanceEntityIds);
		}
		if ((null != entitlementDefinitionEntityIds)
				&& (!entitlementDefinitionEntityIds.isEmpty())) {
			rotatedItems.put(
					CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE,
					entitlementDefinitionEntityIds);
		}
		Map<CertificationConstants.EntityType, Set<Long>> details = new HashMap();
		for (Map.Entry<CertificationConstants.EntityType, Collection<Long>> entry : rotatedItems
				.entrySet()) {
			Set<Long> entityIds = getUserCertEntityIdsByRotatedItemIds(
					certificationId, taskUid,
					new HashSet((Collection) entry.getValue()),
					(CertificationConstants.EntityType) entry.getKey(), false);
			details.put((CertificationConstants.EntityType) entry.getKey(),
					entityIds);
		}
		return details;
	}

	// Delegates users to another reviewer in phase one. The self-certification check runs before
	// any write, so a rejected recipient leaves nothing delegated.
	public String delegateItemsPhaseOne(IdentityCertification idc,
			String currentTaskUid, Long lastReviewerId, Long recipientId,
			List<Long> entityIds, String comments)
			throws SelfCertificationException {
		String METHODNAME = "delegateItemsPhaseOne";
		User delegatedReviewer = this.userService.getUser(recipientId);
		Date actionDate = new Date();

		IDCConfiguration config = this.idcManager
				.getCertificationConfiguration(idc.getId());
		boolean result = isSelfCertificationProblem(config,
				delegatedReviewer.getId(),
				new HashSet(entityIds));
		if (result) {
			String[] errorData = { delegatedReviewer.getUserName() };
			SelfCertificationException exceptionToThrow = new SelfCertificationException(
					"IAM-8010009", errorData);

			this.logger.throwing(CLASSNAME, "delegateItemsPhaseOne",
					exceptionToThrow);
			throw exceptionToThrow;
		}

		// The configuration already fetched is attached only when the certification carries none,
		// before delegateEntities uses it.
		if (idc.getConfiguration() == null) {
			idc.setConfiguration(config);
		}

		String delegatedTaskUid = this.certificationTaskManager
				.delegateEntities(
						idc,
						lastReviewerId,
						entityIds,
						CertificationConstants.EntityType.USER,
						delegatedReviewer, comments, actionDate,
						currentTaskUid);

		// The users and then their three child entity types are marked delegated with the same
		// comments and action date.
		this.userCertificationDao.updateTaskInfoForUsers(
				LINE_ITEM_DELEGATED, comments, actionDate,
				entityIds);

		CertificationConstants.EntityType[] childEntityTypes = { CertificationConstants.EntityType.USER_ROLE,
				CertificationConstants.EntityType.ACCOUNT,
				CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE };
		for (CertificationConstants.EntityType entityType : childEntityTypes) {
			this.userCertificationDao.updateTaskInfoForUserChildrenEntities(
					LINE_ITEM_DELEGATED, comments, actionDate,
					entityIds, entityType);
		}

		return delegatedTaskUid;
	}

}

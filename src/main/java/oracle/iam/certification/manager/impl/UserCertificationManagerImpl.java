/*
 * Manages user certifications, where each line item is a user and its details are that user's
 * roles, accounts and account attribute values. Reads go through userCertificationDao and, when
 * the criteria carry certifiable user-defined fields, are enriched with user UDF data from
 * udfUserDao. Single-item decision and comment methods each load the stored row, throw
 * InvalidArgumentException when it is missing, save a freshly built value object and write a task
 * action under the uid that findLatestTaskUid resolves. Delegation, reassignment and phase-two
 * task creation move items between reviewers by creating tasks through certificationTaskManager
 * and stamping the reviewer and task uid onto decision rows, while persistUsersBatch writes the
 * snapshots when a certification is created.
 */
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

import java.util.Collections;
import java.util.logging.Level;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationCreationContext.ReviewerWrapper;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import oracle.iam.certification.vo.IDCUserAccount;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.CertificationWorkflowException;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.certification.impl.CertificationUtil.CertificationDecision;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.certification.dao.domain.UserCertificationUserEntityStats;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.platform.Platform;

/**
 * Builds and updates user certifications: delegation and undelegation of line items, and batch
 * persistence of user, role, account and attribute snapshots with their decision rows.
 * <p>
 * Applies reviewer decisions and comment edits to a user's roles, accounts and account attributes
 * in a certification. Each write saves the line-item row first and then the matching task action
 * row, under the task uid returned by findLatestTaskUid.
 * <p>
 * Phase-two: list methods load items through the DAO, then add reviewer login names, request ids
 * and user-defined field data before returning them. Its calculateFRD writes each line item's and
 * line item detail's final decision back to storage and records the matching action history.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class UserCertificationManagerImpl extends
		AbstractCertificationManager implements UserCertificationManager {
	// Source class name passed to logger.throwing when delegateItemsPhaseOne rejects a
	// self-certification.
	private static String CLASSNAME = UserCertificationManagerImpl.class
			.getName(); 
	private Logger logger = SuperLogger.getLogger();
	// Stays null until setConfigManager runs or getConfigManager is first called, which then
	// fetches the service from Platform; code in this class reads it only through
	// getConfigManager.
	private ConfigManager configManager;

	// Injected through setUserCertificationDao and, unlike the config and metadata managers, it
	// has no lazy fallback, so it must be set before any method of this class runs.
	private UserCertificationDao userCertificationDao; 
	// Filled by the setter, or lazily from Platform on the first getMetaDataDefinitionManager
	// call; getCatalogUDFAttributes reads it only through that getter.
	private MetaDataDefinitionManager metaDataDefinitionManager;
	
	// Supplies certifications and their configurations, and in every not-found branch it is used
	// to put the certification name into the InvalidArgumentException.
	private IDCManager idcManager;
	// Source of the progress counts for the phase-two progress methods and of the per-user
	// statistics attached in the SearchCriteria overload of getIDCUsersByBatch.
	private CertificationStatsDao certificationStatsDao;
	// Resolves per-phase decisions, certifiers by reviewer type, alternate reviewers for
	// self-certification cases and user records for reviewer names.
	private CertificationUtil certificationUtil;
	
	// Instance-level map from user keys to user names; the SearchCriteria overload of
	// getIDCUsersByBatch replaces it at the start of each call and reads it only within that call
	// to swap create and update user keys for names.
	private Map<String, String> userKeyNamemap = null;

	// Adds certificationId, the sort settings and taskUid into the given filters map, creating one
	// when null, so a caller's map is changed by this call. convertUDF then moves certifiable user
	// attribute filters out; when any were found the UDF-aware DAO query runs, otherwise the plain
	// one. For example filters {"department":"D1"} with department certifiable lead to
	// getIDCUsersByBatchWithUDF with udfMap {"department":"D1"}, while filters keeps only the keys
	// added here.
	@Override
	public List<IDCUser> getIDCUsersByBatch(Long certificationId,
			String taskUid, PaginationContext context,
			Map<String, Object> filters, boolean excludeReassignedLineItems) {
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
		// The fixed keys were put in before this call, so they stay in filters unless a
		// certifiable user attribute happens to have the same name.
		Map<String, Object> udfMap = convertUDF(filters);
		List<IDCUser> list = null;
		if (!udfMap.isEmpty()) {
			list = this.udfUserDao.getIDCUsersByBatchWithUDF(filters, context,
					udfMap, excludeReassignedLineItems);
		} else {
			list = this.userCertificationDao.getIDCUsersByBatch(filters,
					context, excludeReassignedLineItems);
		}

		// UDF values are looked up per user id and set on the list returned by
		// DaoUtils.cloneIDCUserList, not on the DAO result; an empty udfMap is still passed on,
		// and a null or empty DAO result is returned as it came.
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
		// Only keys that name a user attribute whose definition is certifiable move; unknown keys
		// and non-certifiable attributes stay in filters. For example
		// {"department":"D1","sortOrder":"asc"} with department certifiable returns
		// {"department":"D1"} and leaves {"sortOrder":"asc"} in filters.
		Map<String, Object> udfMap = new HashMap<String, Object>();
		try {
			Map<String, AttributeDefinition> attrMap = getConfigManager()
					.getAttributes(Constants.Entity.USER);
			// iterate over a copy of the keys since matching ones are removed
			for (String filterKey : new ArrayList<String>(filters.keySet())) {
				// Removing from filters while looping over its live key set would throw
				// ConcurrentModificationException, which is why the loop runs over the copied key
				// list.
				if (attrMap.containsKey(filterKey)) {
					AttributeDefinition attrDef = attrMap
							.get(filterKey);
					if (attrDef.isCertifiable()) {
						udfMap.put(filterKey, filters.get(filterKey));
						filters.remove(filterKey);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as the configuration lookup throwing, is logged at info level and
			// the keys moved so far are returned, already removed from filters; a failure before
			// the loop gives an empty map, and callers then take their non-UDF path.
			this.logger.info("Error:" + e.getMessage());
		}
		return udfMap;
	}

	// Only the names of the user UDFs found in the criteria reach the DAO; their values stay
	// inside sc and are read from there.
	@Override
	public List<Long> getUserEntityIdsByFilter(Long certificationId,
			String taskUid, SearchCriteria sc) {
		Map<String, Object> userUDFs = getUserUDFNames(sc);
		List<String> udfNames = new ArrayList(userUDFs.keySet());

		return this.userCertificationDao.getUserEntityIdsByFilter(
				certificationId, taskUid, sc, true, udfNames);
	}

	@Override
	public Map<CertificationConstants.EntityType, Set<Long>> getUserEntitlementEntityTypeMapByCriteria(
			Long certificationId, String taskUid, Long userEntityId,
			SearchCriteria sc) {
		// The criteria are flattened into a filter map only to extract catalog UDF filters, and
		// the DAO still receives the original sc. The line item entity id is first resolved to the
		// stored IDC user, because the DAO query is keyed by that user's id.
		Map<String, Object> filters = CertificationUtil
				.convertSearchCriteria(sc);
		Map<String, Object> udfMap = filterCatalogUDF(filters);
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
		// Catalog UDF filters are derived from params and handed to the DAO together with params
		// and the paging context.
		Map<String, Object> udfMap = filterCatalogUDF(params);

		return this.userCertificationDao
				.getIDCAccountAttributesFlatByCertificationAndUser(
						certificationId, userId, taskUid, context, params,
						udfMap);
	}

	// Lightweight batch loader that calculateFRD uses for the IDC user ids of one page, passing a
	// null task id.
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
		// EntityType.ALL is passed, so catalog UDF filters of every item kind are extracted before
		// the first-page query.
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
		// Pass-through to the DAO; counterRotatePhaseTwoItems calls it with
		// onlyNonCertifiedEntities false.
		Set<Long> itemEntityIds = this.userCertificationDao
				.getUserCertEntityIdsByRotatedItemIds(certificationId, taskUid,
						itemIds, itemEntityType, onlyNonCertifiedEntities);
		return itemEntityIds;
	}

	@Override
	public void certifyUsers(Long certId, String taskUid,
			List<Long> userEntityIds, Integer certified, String comments) { 
		// Users are certified one at a time in list order; if an entity id is not found, the
		// InvalidArgumentException stops the loop with the earlier users already written.
		for (Long entityId : userEntityIds) {
			certifyUser(certId, taskUid, entityId, certified, comments);
		}
	}

	// Applies one user-level decision and cascades it to the user's roles, accounts and attribute
	// values. The stored row supplies the id and the current status, a new IDCUser carries only
	// the fields to write, and the decision chooses between skipping, pushing a revoke or abstain
	// down to the children, or resetting them.
	private void certifyUser(Long certId, String taskUid, Long entityId,
			Integer certified, String comments) {
		// Throws InvalidArgumentException when no row matches, so everything below can rely on
		// currentUser being present.
		IDCUser currentUser = getIDCertUserByEntityId(entityId, certId, taskUid);
		// A fresh object is used so that only the fields set here are sent to the DAO; the
		// decision goes into both worksForMe and lastAction, stamped with the current time and the
		// calling user.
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
		// A delegated user is skipped only when the call comes from a task; with a null taskUid
		// the decision is written even over a delegation.
		if ((taskUid != null) && (currentStatus != null)
				&& (currentStatus
						.equals(LINE_ITEM_DELEGATED))) {
			this.logger.info(" user id:" + userId
					+ " is delegated in task:" + taskUid
					+ " cannot be certified again, certification id:"
					+ certId);
			return;
		}
		// Reassigned users are skipped whatever the taskUid, with only an info log and no
		// exception.
		if ((currentStatus != null)
				&& (currentStatus
						.equals(LINE_ITEM_REASSIGNED))) {
			this.logger.info(" user id:" + userId
					+ " is already reassigned in certification id:"
					+ certId);
			return;
		}

		// The latest task uid is resolved from the stored row before saving, so the user row and
		// the task action written below carry the same uid.
		user.setLastReviewerTaskUid(findLatestTaskUid(taskUid, currentUser,
				CertificationConstants.EntityType.USER, certId));
		this.userCertificationDao.certifyUser(user);

		CertificationTaskAction action = createUserAction(user);
		// The last argument is the status end date, which user line items do not carry, so null is
		// passed.
		this.certificationTaskDao
				.updateTaskActionJDBC(action.getTaskUid(),
						action.getEntityId(), action.getEntityType(),
						action.getAction(), action.getActionComments(),
						action.getRecipientId(), action.getActionDate(),
						null);
		List<Long> lineItemEIds = new ArrayList();
		lineItemEIds.add(entityId);
		// A line-item revoke becomes STATUS_REVOKED on every role, account and attribute value of
		// the user, and the child task actions are then refreshed with certifyRemainingItems
		// false.
		if ((certified != null)
				&& (certified
						.equals(LINE_ITEM_REVOKED))) {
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
			// These fields are cleared after the user row and its task action were saved, so the
			// reset object only drives the child updates below, which receive null decisions.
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

	// User-specific name for the inherited hasStatusChanged check; it adds no rule of its own.
	private boolean hasUserStatusChanged(Integer currentStatus,
			Integer certified) {
		return hasStatusChanged(currentStatus, certified);
	}

	// Builds the task action for a user row: the action comes from worksForMe, the entity type is
	// USER, the task uid comes from lastReviewerTaskUid, the reviewer from lastReviewerId and the
	// recipient from reportsToUserId, dated now.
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

	// Creates a task for the certification's certifier, then passes the certification id, the new
	// uid and the certifier id to updateCertUserTaskInformation before initializeUserCertTask;
	// returns the uid. populateUserCertificationWithItems calls this after its line items are
	// copied.
	public String initializeCertificationTask(IdentityCertification idc) {
		String taskUid = this.certificationTaskManager.createTask(null, null,
				idc.getCertifier(), idc);
		this.userCertificationDao.updateCertUserTaskInformation(idc.getId(),
				taskUid, idc.getCertifier().getId());
		this.userCertificationDao.initializeUserCertTask(idc.getId());
		return taskUid;
	}

	// Registers an existing task uid as a phase-one task of the reviewer, named after the
	// certification and showing the reviewer's display name, then assigns only the users given in
	// iamUserIds.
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
		// The IAM user ids are mapped to the IDC user ids of this certification, and only those
		// ids are updated and initialised for the task.
		List<Long> idcUserIds = this.userCertificationDao
				.getIDCUserIdsByIAMUserIds(certificationId, iamUserIds);
		this.userCertificationDao.updateCertUserTaskInformation(
				certificationId, taskUid, reviewerId, idcUserIds);
		this.userCertificationDao.initializeUserCertTask(certificationId,
				idcUserIds);
	}

	// Claims every still-undecided user in the list and sets its remaining children, recording one
	// batch of action history. The helper builds the history events from the full id list before
	// the loop runs, and they are inserted in one call at the end.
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
			// Same skip rules as certifyUser: delegated users only when a task uid is given,
			// reassigned users always; both cases just log and move to the next id.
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
				// An undecided user is first marked claimed with its own task action, then its
				// remaining roles, accounts and attribute values are set through the JDBC DAO
				// calls.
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
				// Child task actions are refreshed for every user that passed the skip checks,
				// with certifyRemainingItems true.
				this.updateChildEntityActions(user, true);
			}
		}
		// One insert for the whole list of users, after all of them were processed.
		this.actionHistoryManager.insertActionHistory(actionHistoryList,
				actionHistoryScopeList);
	}

	// Reads the user line item by entity id, scoped to the task when taskUid is given. It never
	// returns null: a missing row raises InvalidArgumentException carrying the certification name,
	// or a localized placeholder string when the certification itself cannot be read.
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

	// Refreshes the task actions of the user's roles, accounts and attribute values in that order,
	// passing certifyRemainingItems through to all three DAO calls.
	private void updateChildEntityActions(IDCUser user,
			boolean certifyRemainingItems) {
		this.userCertificationDao.updateUserRoleTaskActionJDBC(user,
				certifyRemainingItems);
		this.userCertificationDao.updateUserAccountTaskActionJDBC(user,
				certifyRemainingItems);
		this.userCertificationDao.updateUserAccountAttributeTaskActionJDBC(
				user, certifyRemainingItems);
	}

	public void updateUserCertificationComments(Long certId, String taskUid,
			List<Long> userEntityIds, String comments) {
		// Writes the comment to every listed user row in one DAO call; no task action is written
		// and decisions and children stay untouched.
		this.userCertificationDao.updateUserCertificationComments(certId,
				userEntityIds, comments);
	}

	public List<Long> activeLineItemFilterPhaseOne(
			Collection<Long> lineItemEntityIds, String currentTaskUid) {
		// Keeps the user line items still active in the given task during phase one, using the
		// inherited filter with entity type USER.
		List<Long> activeEntityIds = activeLineItemFilter(lineItemEntityIds,
				currentTaskUid, STATE_PHASE_1,
				CertificationConstants.EntityType.USER);
		return activeEntityIds;
	}

	public List<Long> undelegationFilterPhaseOne(
			Collection<Long> lineItemEntityIds, String currentTaskUid) {
		// Returns the user line items that can be undelegated from the current task in phase one,
		// through the inherited filter.
		List<Long> delegatedEntityIds = undelegationLineItemFilter(
				lineItemEntityIds, currentTaskUid,
				STATE_PHASE_1,
				CertificationConstants.EntityType.USER);
		return delegatedEntityIds;
	}

	public Map<CertificationConstants.EntityType, Set<Long>> activeLineItemDetailFilterPhaseTwo(
			Map<CertificationConstants.EntityType, ? extends Collection<Long>> details,
			String currentTaskUid) {
		// The phase-two active filter runs per detail type and yields a set per type; every input
		// key appears in the result, and an empty input gives an empty map.
		Map<CertificationConstants.EntityType, Set<Long>> activeDetails = new HashMap();
		for (Map.Entry<CertificationConstants.EntityType, ? extends Collection<Long>> entry : details
				.entrySet()) {
			Set<Long> activeEntityIds = new HashSet(activeLineItemFilter(
					(Collection) entry.getValue(), currentTaskUid,
					STATE_PHASE_2,
					entry.getKey()));
			activeDetails.put(entry
					.getKey(), activeEntityIds);
		}
		return activeDetails;
	}

	public Map<CertificationConstants.EntityType, List<Long>> undelegationFilterPhaseTwo(
			Map<CertificationConstants.EntityType, ? extends Collection<Long>> details,
			String currentTaskUid) {
		// Same per-type pattern for undelegation, keeping each filter's list; the result has the
		// shape that unDelegateItemsPhaseTwo takes as delegatedDetails.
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

	public Map<CertificationConstants.EntityType, Set<Long>> counterRotatePhaseTwoItems(
			Long certificationId, String taskUid,
			Collection<Long> roleEntityIds,
			Collection<Long> appInstanceEntityIds,
			Collection<Long> entitlementDefinitionEntityIds) {
		// Translates phase-two catalog selections into detail entity ids of this certification:
		// role ids map to USER_ROLE, application instance ids to ACCOUNT and entitlement
		// definition ids to ACCOUNT_ATTRIBUTE_VALUE. Null or empty inputs are left out, so their
		// type is absent from the result; for example roles [5] with the other two null gives a
		// map holding only USER_ROLE.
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
			// onlyNonCertifiedEntities is false, so details that already carry a decision are
			// included as well.
			Set<Long> entityIds = getUserCertEntityIdsByRotatedItemIds(
					certificationId, taskUid,
					new HashSet((Collection) entry.getValue()),
					entry.getKey(), false);
			details.put(entry.getKey(),
					entityIds);
		}
		return details;
	}

	// Delegates user line items to another reviewer in phase one. The self-certification check
	// runs before anything is written; after it passes, the task manager creates the delegated
	// task and the users and their children are marked LINE_ITEM_DELEGATED with the same comments
	// and timestamp.
	public String delegateItemsPhaseOne(IdentityCertification idc,
			String currentTaskUid, Long lastReviewerId, Long recipientId,
			List<Long> entityIds, String comments)
			throws SelfCertificationException {
		String METHODNAME = "delegateItemsPhaseOne";
		User delegatedReviewer = this.userService.getUser(recipientId);
		Date actionDate = new Date();

		// The configuration is always fetched here, even when idc already carries one, and this
		// fetched copy is what the self-certification check uses.
		IDCConfiguration config = this.idcManager
				.getCertificationConfiguration(idc.getId());
		// Fails when self-certification is disallowed and the delegate is among the users being
		// delegated; the exception carries the delegate's user name and is logged through
		// logger.throwing before being thrown.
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

		// Only a missing configuration is filled in, so one already on the caller's idc object is
		// what delegateEntities sees.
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

		// Marks the user rows first, then the three child kinds in the loop below, all with the
		// timestamp taken at the start of the call.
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



	// Delegates phase-two details chosen by catalog item ids: roles, accounts and attribute
	// values. Entities already delegated are dropped per type, the rest go to the task manager in
	// a single call, and each type's decision rows then get the delegate and the new task uid.
	// Returns null when nothing is left to delegate, so callers must expect a null uid.
	@Override
	public String delegateItemsPhaseTwo(IdentityCertification idc, String currentTaskUid,
			Long lastReviewerId, Long recipientId, List<Long> roleEntityIds,
			List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds,
			String comments)throws SelfCertificationException {
		
		User delegatedReviewer = userService.getUser(recipientId);
		Date actionDate = new Date();
		
		// The configuration is fetched only when idc lacks one; otherwise the caller's copy is
		// used as it is.
		if (idc.getConfiguration() == null) {
			IDCConfiguration config =
				this.idcManager.getCertificationConfiguration(idc.getId());
			idc.setConfiguration(config);
		}
		
		List<CertificationEntity> entitiesToDelegate = new ArrayList<>();
		
		/* 
		 * Passing roleEntityIds, appInstanceEntityIds & entitlementDefinitionEntityIds
		 * to cert services API to account for roles, accounts & entitlements 
		 * delegated TOGETHER.
		 */
		List<Long> userRoleEntityIds = null;
		if (null != roleEntityIds && !roleEntityIds.isEmpty()) {
			// The filtered memberships supply both the entities to delegate and, through
			// getEntityId, the detail ids whose decision rows are updated after delegation.
			List<CertificationEntity> memberships = getEntitiesToDelegate(idc.getId(), 
					EntityType.USER_ROLE, roleEntityIds);
			entitiesToDelegate.addAll(memberships);
			userRoleEntityIds = new ArrayList<>();
			for (CertificationEntity e : memberships) {
				userRoleEntityIds.add(e.getEntityId());
			}
		}
		
		List<Long> accountEntityIds = null;
		if (null != appInstanceEntityIds && !appInstanceEntityIds.isEmpty()) {
			List<CertificationEntity> memberships = getEntitiesToDelegate(idc.getId(), 
					EntityType.ACCOUNT, appInstanceEntityIds);
			entitiesToDelegate.addAll(memberships);
			accountEntityIds = new ArrayList<>();
			for (CertificationEntity e : memberships) {
				accountEntityIds.add(e.getEntityId());
			}
		}
		
		List<Long> accountAttributeValueEntityIds = null;
		if (null != entitlementDefinitionEntityIds && !entitlementDefinitionEntityIds.isEmpty()) {
			List<CertificationEntity> memberships = getEntitiesToDelegate(idc.getId(), 
					EntityType.ACCOUNT_ATTRIBUTE_VALUE, entitlementDefinitionEntityIds);
			entitiesToDelegate.addAll(memberships);
			accountAttributeValueEntityIds = new ArrayList<>();
			for (CertificationEntity e : memberships) {
				accountAttributeValueEntityIds.add(e.getEntityId());
			}
		}
		
		/* 
		 * Make sure entitiesToDelegate is not empty before making API call to cert-services.
		 */
		if (entitiesToDelegate.isEmpty()) {
			logger.info(" nothing to delegate in task:" + currentTaskUid + " certification name:" + idc.getName());
			return null;
		}
		
		// delegateEntities receives the filtered CertificationEntity list rather than the raw ids,
		// so entities whose last action is already a delegation are not delegated again.
		String delegatedTaskUid = certificationTaskManager.delegateEntities(
				idc, lastReviewerId, entitiesToDelegate, delegatedReviewer, 
				comments, actionDate, currentTaskUid);

		
		// A null list means that kind was not requested and its decision table is skipped; a
		// requested kind whose entities were all filtered out still reaches the DAO with an empty
		// list. The action argument is null and the reviewer is the delegate.
		if (null != userRoleEntityIds) {
			this.userCertificationDao.updateEntityDecisionTables(userRoleEntityIds, 
					EntityType.USER_ROLE, null, delegatedReviewer.getId(), delegatedTaskUid);
		}
		if (null != accountEntityIds) {
			this.userCertificationDao.updateEntityDecisionTables(accountEntityIds, 
					EntityType.ACCOUNT, null, delegatedReviewer.getId(), delegatedTaskUid);
		}
		if (null != accountAttributeValueEntityIds) {
			this.userCertificationDao.updateEntityDecisionTables(accountAttributeValueEntityIds, 
					EntityType.ACCOUNT_ATTRIBUTE_VALUE, null, delegatedReviewer.getId(), delegatedTaskUid);
		}
		return delegatedTaskUid;
	}
	
	
	
	private List<CertificationEntity> getEntitiesToDelegate(Long certId, EntityType entityType,
			List<Long> entityIds) {
		// Loads this certification's phase-two entities of one type for the given ids and drops
		// those whose last action is LINE_ITEM_DELEGATED; comparing with the constant first keeps
		// a null last action from throwing.
		List<CertificationEntity> entitiesToDelegate = 
				this.userCertificationDao.getCertificationEntitiesByType(certId, STATE_PHASE_2, 
						entityIds, entityType);
		
		// remove already delegated entities 
		List<CertificationEntity> delegatedMemberships = new ArrayList<>();
		for (CertificationEntity e : entitiesToDelegate) {
			logger.finest(" entityId: " + e.getEntityId() + " current action:" + e.getLastAction());
			if (LINE_ITEM_DELEGATED.equals(e.getLastAction())) {
				delegatedMemberships.add(e);
			}
		}
		// Matches are collected first and removed afterwards, since removing inside the for-each
		// over the same list would throw ConcurrentModificationException.
		entitiesToDelegate.removeAll(delegatedMemberships);
		
		return entitiesToDelegate;
	}


	@Override
	public void unDelegateItemsPhaseOne(IdentityCertification idc, String currentTaskUid,
			Long lastReviewerId, List<Long> entityIds, String comments) {
		
		// Undelegates phase-one user line items: the task manager reverses the delegation with its
		// last flag true, then the users and their three child kinds get a null action with the
		// comments and one shared timestamp, replacing the delegated marker written during
		// delegation.
		Date actionDate = new Date();
		this.certificationTaskManager.unDelegateItems(STATE_PHASE_1, lastReviewerId, entityIds, 
				EntityType.USER, comments, actionDate, true);
		
		this.userCertificationDao.updateTaskInfoForUsers(null, comments, actionDate, entityIds);
		
		EntityType[] entityTypes = new EntityType[] {EntityType.USER_ROLE, 
				EntityType.ACCOUNT, EntityType.ACCOUNT_ATTRIBUTE_VALUE};
		for (EntityType entityType : entityTypes) {
			this.userCertificationDao.updateTaskInfoForUserChildrenEntities(null, comments, 
					actionDate, entityIds, entityType);
		}
	}



	@Override
	public void unDelegateItemsPhaseTwo(IdentityCertification idc, Long lastReviewerId,
			Map<EntityType, List<Long>> delegatedDetails, String comments) {
		// Phase-two undelegation calls the task manager once per detail type with its last flag
		// false, all with one timestamp; unlike phase one, no decision rows are updated in this
		// method.
		Date actionDate = new Date();
		for (Map.Entry<EntityType, List<Long>> entry : delegatedDetails.entrySet()) {
			this.certificationTaskManager.unDelegateItems(STATE_PHASE_2, lastReviewerId, 
					entry.getValue(), entry.getKey(), comments, actionDate, false);
		}
	}


	
	// Persists one batch of users when a certification is created and returns how many user
	// decision rows were inserted. Stored snapshots of users and roles are reused unless missing
	// or updated, accounts always get new snapshots, entity ids are drawn only when needed,
	// incremental certifications are narrowed against the earlier certifications in
	// _certifications, and every table is written in bulk at the end. ctx collects IDC user ids
	// per reviewer. A null or empty batch returns 0 without touching the database.
	@Override
	public int persistUsersBatch(IdentityCertification idc, List<IDCUser> batchOfUsers, 
			List<IdentityCertification> _certifications, CertificationCreationContext ctx) {
		
		if (batchOfUsers == null || batchOfUsers.isEmpty()) { return 0; }
		
		
		// Two stopwatch contexts are kept: one for the batch phases and one for the per-user
		// account work, both logged at fine level.
		UserManagerContext batchStopWatchCtx = new UserManagerContext(
				"Stats for persistUsersBatch batch size: " + batchOfUsers.size() + " users");
		
		logger.log(Level.FINE, "Persisting "+batchOfUsers.size()+" IDCUsers");
		
		// Usernames and role names of the whole batch are gathered first so existing snapshots can
		// be read with one query each instead of per user.
		List<String> usernames = new ArrayList<String>();
		Set<String> roleNames = new HashSet<>();

		// to look for attribute updates on existing users
		
		for (IDCUser bUser : batchOfUsers) {
			usernames.add(bUser.getUserName());
			List<IDCUserRole> roles = bUser.getRoles();
			if (roles != null)
				for (IDCUserRole role : roles) {
					roleNames.add(role.getRoleName());
				}
		}
	
		SRMStopWatch sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("User read/check [read]", "users");
		sw.start();
		Map<String,IDCUser> existingUsers = new HashMap<>();
		Map<String,IDCRole> existingRoles = new HashMap<>();


			// The returned snapshots are keyed by user name below, so if two rows share a name the
			// later one in the result is kept.
			List<IDCUser> allUsersByUsernames = identityCertificationDao.getLatestIDCUserSnapshotsJDBC(usernames);
			logger.fine("User read by usernames in SQL [read] NEW : Objects read : "+(allUsersByUsernames != null ? allUsersByUsernames.size() : 0));

			for (IDCUser dUser : allUsersByUsernames) {
				existingUsers.put(dUser.getUserName(), dUser);
			}
			sw.suspend(usernames.size());


			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Role read/check[read]", "role");
			sw.start();
		
			// Role snapshots are keyed by role name the same way; a user's roles are later matched
			// on name only.
			for (IDCRole dRole : identityCertificationDao.getLatestIDCRoleSnapshotsJDBC(
				new ArrayList<String>(roleNames))) {
			
				existingRoles.put(dRole.getRoleName(), dRole);
			}
		sw.suspend(roleNames.size());

		// Filled by the loop and written in bulk after it: newUsers and newRoles are snapshot
		// rows, while certUsers, userRoles, allAccounts and accountAttributes are this
		// certification's rows.
		List<IDCUser> newUsers = new ArrayList<>();
		List<IDCUser> certUsers = new ArrayList<>();
		List<IDCRole> newRoles = new ArrayList<>();
		List<IDCUserRole> userRoles = new ArrayList<>();
		List<IDCAccount> allAccounts = new ArrayList<>();

		List<IDCAccountAttribute> accountAttributes = new ArrayList<>();

		// Built lazily by the first user that needs previous status and reused for the rest of the
		// batch.
		Map<String, IDCUser> existingCertUsers = null;
		IDCConfiguration config = idc.getConfiguration();

		sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Stats for loop batch all user processing", "user");
		sw.start();
		UserManagerContext userProcessingStopWatchCtx =  new UserManagerContext(
				"Stats individual user processing accounts/entitlements for " + batchOfUsers.size() + " users");
		
		for (IDCUser bUser : batchOfUsers) {
			
			logger.log(Level.FINE, "IDCUser:"+bUser.getUserName());
			boolean oldIncrementalUser = false;

			IDCUser eUser = existingUsers.get(bUser.getUserName());

			// A user gets a new snapshot id when none is stored or when isUserUpdated or
			// isUserUpdatedSRM report a change; otherwise the stored snapshot's id is reused.
			// Putting the new snapshot into existingUsers makes a duplicate username later in the
			// same batch reuse it instead of drawing another id.
			if (eUser == null || isUserUpdated(bUser, eUser) || isUserUpdatedSRM(bUser)) {
				bUser.setId(this.findNextSequenceId("CERTS_USER_SEQ"));
				existingUsers.put(bUser.getUserName(), bUser);
				eUser = bUser;
				newUsers.add(eUser);
			}

			IDCUser certUser = new IDCUser();
			certUser.setId(eUser.getId());
			// -1 means no entity id yet; one is drawn from CERTD_USER_SEQ only when the user's
			// first role or account is processed, so a user with neither keeps -1.
			certUser.setEntityId(-1l);
			certUser.setUserName(bUser.getUserName());
			certUser.setCertificationId(idc.getId());
			// The incoming worksForMe is the initial decision and also the initial last action.
			certUser.setWorksForMe(bUser.getWorksForMe());
			certUser.setLastAction(bUser.getWorksForMe());
			certUser.setCertificationDate(bUser.getCertificationDate());
			certUser.setCertifiedBy(bUser.getCertifiedBy());	
			// Records the IDC user id against the reviewer wrapper of the user's IAM id, when ctx
			// has one for it.
			ReviewerWrapper reviewerWrapper = ctx.getWrapperByUserId(bUser.getIamUserId());
			if (reviewerWrapper != null) {
				reviewerWrapper.addIDCUserId(certUser.getId());
			}
			certUsers.add(certUser);

			List<IDCUserRole> _userRoles = new ArrayList<>();
			
			// Users without a role list add nothing to userRoles and skip the incremental role
			// comparison.
			if (bUser.getRoles() != null) {
				List<IDCUserRole> roles = bUser.getRoles();
				for (IDCUserRole uRole : roles) {
					IDCRole tmpRole = existingRoles.get(uRole.getRoleName());
					// A role snapshot is reused unless it is missing, or both update dates are set
					// and the stored one is earlier than the incoming one; if either date is null
					// the stored snapshot is kept. A newly created snapshot goes into
					// existingRoles so later users in the batch share it.
					if (tmpRole == null 
						|| ((uRole.getUpdateDate() != null) && (tmpRole.getUpdateDate() != null)
								&& tmpRole.getUpdateDate().before(uRole.getUpdateDate()))) {
						
						uRole.setId(this.findNextSequenceId("CERTS_ROLE_SEQ"));
						existingRoles.put(uRole.getRoleName(), uRole);
						tmpRole = uRole;
						newRoles.add(tmpRole);
					}
					
					// The decision row takes its id, name and IAM id from the chosen snapshot, but
					// the risk, SoD, provisioning and request details from this user's incoming
					// role.
					IDCUserRole userRole = new IDCUserRole();
					userRole.setId(tmpRole.getId());
					userRole.setRoleName(tmpRole.getRoleName());
					userRole.setUserId(eUser.getId());
					userRole.setCertificationId(idc.getId());
					userRole.setIAMRoleId(tmpRole.getIAMRoleId());
					userRole.setSummaryRisk(uRole.getSummaryRisk());
					userRole.setUserRoleItemRisk(uRole.getUserRoleItemRisk());
					userRole.setOpenSodViolations(uRole.getOpenSodViolations());
					userRole.setSodRisk(uRole.getSodRisk());
					userRole.setLastCertificationDecision(uRole.getLastCertificationDecision());
					userRole.setProvisioningMethod(uRole.getProvisioningMethod());
					userRole.setProvisionedBy(uRole.getProvisionedBy());
					userRole.setRequestDate(uRole.getRequestDate());
					userRole.setRequesterLogin(uRole.getRequesterLogin());
					userRole.setRequestKey(uRole.getRequestKey());
					userRole.setLastCertRisk(uRole.getLastCertRisk());
					userRole.setProvMechRisk(uRole.getProvMechRisk());
					if (certUser.getEntityId() == -1l) {
						certUser.setEntityId(this.findNextSequenceId("CERTD_USER_SEQ"));
					}
					userRole.setParentEntityId(certUser.getEntityId());
					_userRoles.add(userRole);
				}
				
				// Incremental runs compare these roles with the cumulative roles from
				// _certifications. Finding any earlier role sets oldIncrementalUser, and
				// _userRoles is replaced by whatever getIncrementalUserRoles returns, which may be
				// empty; without a certifications list the roles stay as built.
				if (idc.isIncremental() && _certifications != null) {					
					List<IDCUserRole> _roles = loadCumulativeUserRolesFromCertifications(eUser.getIamUserId(), _certifications);
					if (_roles != null) {
						if (_roles.size() > 0) {
							oldIncrementalUser = true;
						}
						List<IDCUserRole> updatedRoles = getIncrementalUserRoles(_userRoles, _roles, idc.isIncrementalWithPreviousStatus());
						if (updatedRoles != null && updatedRoles.size() > 0) {
							_userRoles.clear();
							_userRoles.addAll(updatedRoles);
						} else {
							_userRoles.clear();
						}
					}
				}

				userRoles.addAll(_userRoles);
			}


			// Per-user lists kept apart from the batch lists, so the incremental step below can
			// replace them before they are merged.
			List<IDCAccount> _userAccounts = new ArrayList<>();
			List<IDCAccountAttribute> _accountAttributes = new ArrayList<>();
			
			
			
			if (bUser.getAccounts() != null) {
				
				// The current time in milliseconds is appended to make the stopwatch name distinct
				// for each user processed.
				String tmStr = Long.toString(System.currentTimeMillis());
				SRMStopWatch sw1 = userProcessingStopWatchCtx.getMTSRMStopWatches().getStopWatch(
						bUser.getUserName() + tmStr + ": build both accounts & entitlements ", 
						"account+entitlement"
				);	
				sw1.start();
					
				for (IDCAccount account : bUser.getAccounts()) {
					// Unlike users and roles, every account gets a new snapshot id and starts in
					// STATE_NEW; no stored account snapshot is looked up.
					account.setId(this.findNextSequenceId("CERTS_ACCOUNT_SEQ"));
					account.setUserId(eUser.getId());
					account.setCertificationId(idc.getId());
					if (certUser.getEntityId() == -1l) {
						certUser.setEntityId(this.findNextSequenceId("CERTD_USER_SEQ"));
					}
					account.setParentEntityId(certUser.getEntityId());
					account.setState(STATE_NEW);

					// Attribute rows are built right away from the account's nested attributes; an
					// account with no attributes object is still kept, only logged.
					if (account.getIDCAttributes() != null) {
						_accountAttributes.addAll(createAccountAttributes(account, batchStopWatchCtx));
					} else {
						logger.log(Level.FINE, "account "+account.getName()+" has no attributes");
					}
					_userAccounts.add(account);
				}

				
				// Incremental runs keep only the accounts returned by getIncrementalIDCAccounts
				// and rebuild the attribute rows from those accounts. An account survives only
				// when its attributes object is present and either it has attributes or the
				// configuration allows certifying accounts with none. When nothing is returned,
				// both per-user lists are emptied.
				if (idc.isIncremental() && _certifications != null) {					
					List<IDCAccount> _accounts = loadCumulativeAccountsFromCertificationsByIamUserId(
							bUser.getIamUserId(), _certifications, idc.isIncrementalWithPreviousStatus());
					if (_accounts != null) {
						if (_accounts.size() > 0) {
							oldIncrementalUser = true;
						}						
						List<IDCAccount> updatedAccounts = getIncrementalIDCAccounts(_userAccounts, _accounts,
								idc.isIncrementalWithPreviousStatus());

						if (updatedAccounts != null && updatedAccounts.size() > 0) {
							logger.log(Level.FINE, "--> "+updatedAccounts.size()+" accounts have been updated");
							_userAccounts.clear();					
							_accountAttributes.clear();					
							for (IDCAccount updatedAccount : updatedAccounts) {
								if (updatedAccount.getIDCAttributes() != null && 
									(idc.getConfiguration().isCertifyAccountsWithNoAttributes() 
										|| updatedAccount.getIDCAttributes().size() > 0)) {
									_userAccounts.add(updatedAccount);
									_accountAttributes.addAll(createAccountAttributes(updatedAccount, batchStopWatchCtx));
								}
							}
						} else {
							logger.log(Level.FINE, "--> No accounts have been updated, ");
							_userAccounts.clear();					
							_accountAttributes.clear();					
						}						
					}
				}
				// What survived is merged into the batch lists; the stopwatch counts accounts plus
				// attribute rows.
				allAccounts.addAll(_userAccounts);
				accountAttributes.addAll(_accountAttributes);
				sw1.suspend(_userAccounts.size()+_accountAttributes.size());
			}
			
			// Incremental post-processing: copy earlier decisions onto the user row when previous
			// status is wanted, then drop users left with nothing to review.
			if ( idc.isIncremental() ) {
				if ( idc.isIncrementalWithPreviousStatus() ) {
					// put the "Comment", "Decision" and "Lineitem date"
					// from the previous incremental (if any)
					// into the newly certified item
					if ( existingCertUsers == null ) {
						// The list is reversed so the first certification in _certifications is
						// read last and its user rows win for duplicate user names, the same
						// certification that wins in the cumulative role and account loaders. For
						// example [C2, C1] is read as C1 then C2, so C2's row is kept.
						existingCertUsers = new HashMap<String, IDCUser>();
						if ( _certifications != null ) {
							Collections.reverse( _certifications);
							for ( IdentityCertification cert : _certifications ) {
								List<IDCUser> existingCertUserList = 
									identityCertificationDao.getIDCUsersByCertification(cert.getId());
								if ( existingCertUserList == null )
									continue;
								for ( IDCUser existingCertUser : existingCertUserList ){
									String userName = existingCertUser.getUserName();
									existingCertUsers.put(userName, existingCertUser);
								}
							}
							// Restoring the order matters because the same list is read again by
							// the role and account loaders for the following users and belongs to
							// the caller.
							Collections.reverse( _certifications);
						}
					}
					// Decision, comments, date, certifier and manager come from the earlier row
					// with the same user name; lastAction keeps the incoming worksForMe set above.
					String certUserName = certUser.getUserName();
					if ( existingCertUsers != null && existingCertUsers.containsKey(certUserName)){
						IDCUser existingCertUser = existingCertUsers.get(certUserName);
						certUser.setWorksForMe(existingCertUser.getWorksForMe());
						certUser.setCertificationComments(existingCertUser.getCertificationComments());
						certUser.setCertificationDate(existingCertUser.getCertificationDate());
						certUser.setCertifiedBy(existingCertUser.getCertifiedBy());
						certUser.setReportsToUserId(existingCertUser.getReportsToUserId());
					}
				}
				// The user row is removed when no roles and no accounts are left, unless the user
				// is not from an earlier certification and the configuration certifies users with
				// no accounts. For example a returning user whose roles and accounts are unchanged
				// is dropped, while a first-time user with nothing assigned stays only when that
				// flag is set. A snapshot already in newUsers is still written.
				if ( (_userRoles == null || _userRoles.size() <= 0) && 
						(_userAccounts == null || _userAccounts.size() <= 0) &&
						(!oldIncrementalUser && config.isCertifyUsersWithNoAccounts()) == false) {
					certUsers.remove(certUser);
				}
			}
		}
		// The per-user stopwatch summary is logged at fine level here and again after the writes.
		sw.suspend(batchOfUsers.size());
		logger.fine(userProcessingStopWatchCtx.getMTSRMStopWatches().preetyPrintAllThreadsStopWatches());
		// Snapshots and UDF values of new users are written before the decision rows that point at
		// their ids.
		if (newUsers.size() > 0) {
			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert user snapshot table[write]", "user");
			sw.start();	
			identityCertificationDao.insertIDCUsersJDBC(newUsers);
			udfUserDao.insertUserUDFList(newUsers);
			sw.suspend(newUsers.size());
		}


		if (certUsers.size() > 0) {
			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert user decision table[write]", "user");
			sw.start();	
			userCertificationDao.insertIDCCertUsersJDBC(certUsers);
			sw.suspend(certUsers.size());
		}

		// Role snapshots are written with their catalog UDF values, stored under the role snapshot
		// id only for roles that carry any.
		if (newRoles.size() > 0) {
			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert role snapshot table[write]", "roles");
			sw.start();
			idcRoleDao.insertIDCRolesJDBC(newRoles);
			for (IDCRole newRole : newRoles) {
				if (newRole.getUdfMap() != null && newRole.getUdfMap().size() > 0) {
					idcCatalogUDFDao.insertCatalogUDFs(
							newRole.getId(), EntityType.ROLE, newRole.getUdfMap());
				}
			}
			sw.suspend(newRoles.size());
		}

		if (userRoles.size() > 0) {
			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert role decision table[write]", "roles");

			sw.start();
			userCertificationDao.insertIDCUserRolesJDBC(userRoles);
			sw.suspend(userRoles.size());
		}

		// Each account is written twice from the same objects: once as a snapshot and once as a
		// decision row.
		if (allAccounts.size() > 0) {
			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert accounts snapshot table[write]", "accounts");
			sw.start();	
			identityCertificationDao.insertIDCAccountsJDBC(allAccounts);
			sw.suspend(allAccounts.size());

			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert accounts decision table[write]", "accounts");
			sw.start();	
			userCertificationDao.insertIDCUserAccountsJDBC(allAccounts);
			sw.suspend(allAccounts.size());
		}


		// Attribute rows are split by id: rows without an id that are certifiable go to the
		// combined insert, rows without an id that are not certifiable get an id from
		// CERTS_ACCT_ENT_ASGN_SEQ, and rows that already hold one, given in
		// createAccountAttributes when they have children or UDF values, take the id-based path.
		// The combined path uses a HashSet, so rows equal under IDCAccountAttribute.equals are
		// written once.
		if (accountAttributes.size() > 0) {			
			List<IDCAccountAttribute> accountAttributesID = new ArrayList<>();
			Set<IDCAccountAttribute> acctAttrIDCert = new HashSet<>();
			for(IDCAccountAttribute av : accountAttributes){
				if(av.getId() == null){
					if(av.isCertifiable()){
						acctAttrIDCert.add(av);
					}else{
						Long id = this.findNextSequenceId("CERTS_ACCT_ENT_ASGN_SEQ");
						av.setId(id);
						accountAttributesID.add(av);
					}
					
					
				}else
					accountAttributesID.add(av);
			}
			if(!accountAttributesID.isEmpty())
				insertAccountAttrWithID(accountAttributesID);
			
			if(!acctAttrIDCert.isEmpty())
				userCertificationDao.insertIDCUserAccountAttributesCombinedJDBC(acctAttrIDCert);
				
		}
		
		logger.fine(userProcessingStopWatchCtx.getMTSRMStopWatches().preetyPrintAllThreadsStopWatches());

		// The count covers decision rows inserted after the incremental removals, not the
		// snapshots.
		return certUsers.size();
	}

  //~ Methods ---------------------------------------------------------------------------------------------------------

  private void insertAccountAttrWithID(List<IDCAccountAttribute> accountAttributes) {
    // Certifiable rows are picked before the inserts; every row becomes a snapshot, rows with UDF
    // values get catalog UDFs under their own id, and only the certifiable rows get decision rows.
    List<IDCAccountAttribute> certifiableAccountAttributes = getCertifiableAttributes(accountAttributes);
    identityCertificationDao.insertIDCAccountAttributesJDBC(accountAttributes);
    for (IDCAccountAttribute aa : accountAttributes) {
      if ((aa.getUdfMap() != null) && (aa.getUdfMap().size() > 0))
        idcCatalogUDFDao.insertCatalogUDFs(aa.getId(), CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE,
          aa.getUdfMap());
    }
    userCertificationDao.insertIDCUserAccountAttributesJDBC(certifiableAccountAttributes);
  }

  private List<IDCUserRole> loadCumulativeUserRolesFromCertifications(Long iamUserId, List<IdentityCertification> certifications) {
    // Merges the user's roles from earlier certifications into one list keyed by IAM role id; the
    // first certification in the list that holds a role wins and later occurrences are ignored.
    // The result follows HashMap order, so it has no defined sequence.
    Map<Long, IDCUserRole> cumulativeRoles = new HashMap<Long, IDCUserRole>();
    for (IdentityCertification idc : certifications) {
      IDCUser certUser = identityCertificationDao.getIDCUserByCertificationAndIAMUserId(idc.getId(), iamUserId);
      // Certifications in which the IAM user has no row are skipped.
      if (certUser != null) {
        List<IDCUserRole> roles = identityCertificationDao.getIDCUserRolesByUser(idc.getId(), certUser.getId());
        if (roles != null) {
          for (IDCUserRole role : roles) {
            IDCUserRole _role = cumulativeRoles.get(role.getIAMRoleId());
            if (_role == null) {
              IDCUserRole r = new IDCUserRole();
              // Each kept role is a new IDCUserRole filled by Spring's BeanUtils.copyProperties,
              // so setting fields on it later does not change the loaded role object.
              BeanUtils.copyProperties(role, r);
              cumulativeRoles.put(role.getIAMRoleId(), r);
            }
          }
        }
      }
    }
    return new ArrayList<IDCUserRole>(cumulativeRoles.values());
  }

  private List<IDCUserRole> getIncrementalUserRoles(List<IDCUserRole> currentRoles, List<IDCUserRole> previousRoles,
                                                    boolean incrementalWithPreviousStatus) {
    // Decides which current roles stay in an incremental certification. Roles absent from
    // previousRoles always stay; roles seen before stay only when incrementalWithPreviousStatus is
    // true, and then carry the earlier decision, comments, date, certifier and status end date.
    // For example current {R1, R2} and previous {R2} give [R1] when the flag is false and [R1, R2
    // with its earlier decision] when true. Null entries in either list are skipped.
    List<IDCUserRole> roles = new ArrayList<IDCUserRole>();
    Map<Long, IDCUserRole> rolesMap = new HashMap<Long, IDCUserRole>();
    if (previousRoles != null) {
      for (IDCUserRole previousRole : previousRoles) {
        if (previousRole != null)
          rolesMap.put(previousRole.getIAMRoleId(), previousRole);
      }
    }
    if (currentRoles != null) {
      for (IDCUserRole currentRole : currentRoles) {
        if (currentRole != null) {
          IDCUserRole _role = rolesMap.get(currentRole.getIAMRoleId());
          if (_role == null)
            roles.add(currentRole);
          else if (incrementalWithPreviousStatus) {
            currentRole.setCertified(_role.getCertified());
            currentRole.setCertificationComments(_role.getCertificationComments());
            currentRole.setCertificationDate(_role.getCertificationDate());
            currentRole.setCertifiedBy(_role.getCertifiedBy());
            currentRole.setStatusEndDate(_role.getStatusEndDate());
            roles.add(currentRole);
          }
        }
      }
    }
    return roles;
  }

  private List<IDCAccountAttribute> createAccountAttributes(IDCAccount account, UserManagerContext ctx) {
    // Flattens an account's nested attributes into rows, starting at parent id 0 and using the
    // account's certification, user, id and parent entity id.
    List<IDCAccountAttribute> idcAcctAttrs = new ArrayList<>();
    createAccountAttributes(account.getCertificationId(), account.getUserId(), account.getId(), 0L, account.getIDCAttributes(),
      account.getParentEntityId(), ctx, idcAcctAttrs);
    return idcAcctAttrs;
  }

  private void createAccountAttributes(Long certId, Long userId, Long accountId, Long parentId, IDCAttributes attributes,
                                       Long parentEntityId, UserManagerContext ctx, List<IDCAccountAttribute> idcAcctAttrs) {
    // A null parent id is treated as the root, 0; an absent or empty attribute set produces no
    // rows.
    if (parentId == null)
      parentId = 0L;

    if ((attributes == null) || (attributes.size() == 0))
      return;
    // Walks the tree depth first, emitting each value before its children. A value gets an id from
    // CERTS_ACCT_ENT_ASGN_SEQ only when it has child attributes or UDF values, and its children
    // then use that id as parentId. For example value "A" with child values "r" and "w" yields A
    // with a new id and parentId 0, then r and w with parentId equal to A's id and no id of their
    // own unless they carry UDF values.
    for (IDCAttribute ida : attributes.getAll()) {
      for (IDCAttributeValue attributeValue : ida.getIDCAttributeValues()) {
        IDCAccountAttribute accountAttribute = new IDCAccountAttribute();
        copyIDCAttributeValueToIDCAccountAttribute(attributeValue, accountAttribute);
        Long aaId = null;
        IDCAttributes aavAttrs = attributeValue.getAttributes();
        if (((aavAttrs != null) && (aavAttrs.size() != 0))
            || ((attributeValue.getUdfMap() != null) && (attributeValue.getUdfMap().size() > 0))) {
          aaId = findNextSequenceId("CERTS_ACCT_ENT_ASGN_SEQ");
        }
        accountAttribute.setId(aaId);
        accountAttribute.setCertificationId(certId);
        accountAttribute.setUserId(userId);
        accountAttribute.setAccountId(accountId);
        accountAttribute.setParentId(parentId);
        accountAttribute.setParentEntityId(parentEntityId);
        accountAttribute.setAttributeId(ida.getAttributeId());
        accountAttribute.setAttributeLabel(ida.getLabel());
        accountAttribute.setAttributeName(ida.getName());
        // New rows are always flagged as changed since the last certification and dated now.
        accountAttribute.setChangedSinceLast(true);
        accountAttribute.setUpdateDate(new Date());
        idcAcctAttrs.add(accountAttribute);
        if ((aavAttrs != null) && (aavAttrs.size() != 0))
          createAccountAttributes(certId, userId, accountId, aaId, aavAttrs, parentEntityId, ctx, idcAcctAttrs);
      }
    }
  }

  private void copyIDCAttributeValueToIDCAccountAttribute(IDCAttributeValue fromAV, IDCAccountAttribute toAA) {
    // Copies decision, remediation, risk, provenance, request and task data from the incoming
    // value onto the row; attribute id, name, label and the owning ids are set by the caller.
    toAA.setAttributeValue(fromAV.getValue());
    toAA.setGlossaryDefinition(fromAV.getGlossaryDefinition());
    toAA.setGlossaryShortDescription(fromAV.getGlossaryShortDescription());
    toAA.setCertified(fromAV.getCertified());
    toAA.setCertificationComments(fromAV.getCertificationComments());
    toAA.setCertificationDate(fromAV.getCertificationDate());
    toAA.setCertifiedBy(fromAV.getCertifiedBy());
    toAA.setStatusEndDate(fromAV.getStatusEndDate());
    toAA.setRemediationComments(fromAV.getRemediationComments());
    toAA.setRemediationDate(fromAV.getRemediationDate());
    toAA.setRemediationStatus(fromAV.getRemediationStatus());
    toAA.setIamAttributeValueId(fromAV.getIamAttributeValueId());
    toAA.setProvisioningMethod(fromAV.getProvisioningMethod());
    toAA.setProvisionedBy(fromAV.getProvisionedBy());
    toAA.setSummaryRisk(fromAV.getSummaryRisk());
    toAA.setItemRisk(fromAV.getItemRisk());
    toAA.setLastCertRisk(fromAV.getLastCertRisk());
    toAA.setProvMechRisk(fromAV.getProvMechRisk());
    toAA.setOpenSodViolations(fromAV.getOpenSodViolations());
    toAA.setSodRisk(fromAV.getSodRisk());
    toAA.setLastCertificationDecision(fromAV.getLastCertificationDecision());
    toAA.setAccessPolicyName(fromAV.getAccessPolicyName());
    toAA.setRequesterLogin(fromAV.getRequesterLogin());
    toAA.setRequestKey(fromAV.getRequestKey());
    toAA.setRequestDate(fromAV.getRequestDate());
    toAA.setAuditObjective(fromAV.getAuditObjective());
    toAA.setEntityType(fromAV.getEntityType());
    toAA.setCategory(fromAV.getCategory());
    toAA.setDataOwner(fromAV.getDataOwner());
    toAA.setDataOwnerRole(fromAV.getDataOwnerRole());
    toAA.setEntitlementDefinitionId(fromAV.getEntitlementDefinitionId());
    toAA.setCertifiable(fromAV.isCertifiable());
    toAA.setSrmCreateDate(fromAV.getSrmCreateDate());
    toAA.setSrmUpdateDate(fromAV.getSrmUpdateDate());
    toAA.setLastAction(fromAV.getLastAction());
    toAA.setLastReviewerId(fromAV.getLastReviewerId());
    toAA.setLastReviewerTaskUid(fromAV.getLastReviewerTaskUid());
    toAA.setEntityId(fromAV.getEntityId());
    toAA.setRecipientId(fromAV.getRecipientId());
    toAA.setUdfMap(fromAV.getUdfMap());
    toAA.setTaskActions(fromAV.getTaskActions());
  }

  public List<IDCAccount> loadCumulativeAccountsFromCertificationsByIamUserId(Long iamUserId,
                                                                              List<IdentityCertification> certifications,
                                                                              boolean incrementalWithPreviousStatus) {
    // Builds the user's accounts across earlier certifications, keyed by IAM account id. The first
    // certification in the list that holds an account provides a bean copy of it; each later
    // occurrence only adds attribute values, under attributes matched by name.
    logger.log(Level.FINE, "--> loading cumulative accounts from existing certification for iamUserId: " + iamUserId);
    Map<Long, IDCAccount> cumulativeAccounts = new HashMap<Long, IDCAccount>();
    for (IdentityCertification idc : certifications) {
      logger.log(Level.FINE, " Checking Certification " + idc.getName() + " for iamUser " + iamUserId);
      List<IDCAccount> accounts = identityCertificationDao.getIDCAccountsByIamUser(idc.getId(), iamUserId);
      if (accounts != null) {
        logger.log(Level.FINE, "----> user had " + accounts.size() + " accounts in '" + idc.getName() + "' certification");
        for (IDCAccount account : accounts) {
          logger.log(Level.FINE, "-----> account : " + account.getName());
          // Each account's attribute hierarchy is loaded into the account object itself before
          // merging, without glossary data.
          loadAccountDetailsComplete(account, false);
          IDCAccount _account = cumulativeAccounts.get(account.getIamAccountId());
          if (_account == null) {
            _account = new IDCAccount();
            // The kept account is a new IDCAccount filled by Spring's BeanUtils.copyProperties
            // from the loaded one.
            BeanUtils.copyProperties(account, _account);
            cumulativeAccounts.put(account.getIamAccountId(), _account);
          } else {
            IDCAttributes _attributes = _account.getIDCAttributes();
            if (_attributes == null) {
              _attributes = new IDCAttributes();
              _account.setIDCAttributes(_attributes);
            }
            IDCAttributes attributes = account.getIDCAttributes();
            if (attributes != null) {
              for (IDCAttribute attribute : attributes.getAll()) {
                if (attribute != null) {
                  logger.log(Level.FINE, "------> attribute : " + attribute.getName());
                  IDCAttribute _attribute = _attributes.get(attribute.getName());
                  if (_attribute == null) {
                    _attribute = new IDCAttribute(attribute.getName());
                    _attribute.setLabel(attribute.getLabel());
                    _attribute.setIDCAttributeValues(attribute.getIDCAttributeValues());
                    _attributes.add(_attribute);
                  }
                  List<IDCAttributeValue> _attributeValues = _attribute.getIDCAttributeValues();
                  if (_attributeValues == null) {
                    _attributeValues = new ArrayList<IDCAttributeValue>();
                    _attribute.setIDCAttributeValues(_attributeValues);
                  }
                  List<IDCAttributeValue> attributeValues = attribute.getIDCAttributeValues();
                  if (attributeValues != null) {
                    List<IDCAttributeValue> valuesToAdd = new ArrayList<IDCAttributeValue>();
                    for (IDCAttributeValue attributeValue : attributeValues) {
                      // found starts true and is recomputed only against accumulated values, so a
                      // value is queued only when at least one accumulated value exists and none
                      // equals it ignoring case; blank values are never queued.
                      boolean found = true;
                      String value = attributeValue.getValue();
                      if (StringUtils.isEmpty(value))
                        continue;
                      for (IDCAttributeValue _attributeValue : _attributeValues) {
                        if (_attributeValue == null)
                          continue;
                        String _value = _attributeValue.getValue();
                        found = StringUtils.equalsIgnoreCase(value, _value);
                        if (found) {
                          // The value is accumulated already, with or without previous status,
                          // so it is not queued again.
                          break;
                        }
                      }
                      if (!found)
                        valuesToAdd.add(attributeValue);
                    }
                    // Values are appended after the scan rather than during it, so the list being
                    // scanned is not modified mid-iteration.
                    _attributeValues.addAll(valuesToAdd);
                    logger.log(Level.FINE, "------> values : " + _attributeValues);
                  }
                }
              }
            }
          }
        }
      }
    }
    return new ArrayList<IDCAccount>(cumulativeAccounts.values());
  }

  /**
   * Provides a complete hierarchy of reference attributes for the account provided
   */
  public void loadAccountDetailsComplete(IDCAccount account, boolean loadGlossary) {
    // Reads every attribute row of the account by passing loadHierarchicalAttributeValues as true.
    loadAccountDetailsComplete(account, loadGlossary, true);
  }

  /**
   * Provides a complete hierarchy of reference attributes for the account provided
   * @param account Account
   * @param loadHierarchicalAttributeValues If TRUE, loads a hierarchy of reference attributes
   */
  public void loadAccountDetailsComplete(IDCAccount account, boolean loadGlossary, boolean loadHierarchicalAttributeValues) {
    // A null account is ignored. The hierarchical read fetches all attribute rows of the account,
    // the other one only rows under parent 0; either way the rows become the account's
    // IDCAttributes with createHierarchy true.
    if (account != null) {
      List<IDCUserAccountAttribute> accountAttributes;
      if (loadHierarchicalAttributeValues) {
        accountAttributes = identityCertificationDao.getIDCAccountAttributesByCertificationIncr(account.getCertificationId(), account.getId());
      } else {
        accountAttributes = identityCertificationDao.getIDCAccountAttributesByCertificationAndParentAttributesIncr(account.getCertificationId(),
                                                                                                                   account.getId(), 0L, null);
      }
      constructIDCAttributesFromAccountAttributes(account, accountAttributes, loadGlossary, true);
    }
  }

  /**
   * Constructs IDCAttributes object from accountAttributes
   */
  private IDCAttributes constructIDCAttributesFromAccountAttributes(IDCAccount account,
                                                                    List<? extends IDCAccountAttribute> accountAttributes,
                                                                    boolean loadGlossary, boolean createHierarchy) {
    // Turns flat attribute rows into the account's IDCAttributes tree, adding to any attributes
    // the account already holds; null is returned when no rows are given.
    IDCAttributes attributes = null;
    Map<String, List<String>> attributeValueMap = new HashMap<String, List<String>>();
    // attributeValueMap lists the raw values per attribute name, is filled only when glossary
    // loading is asked for, and is passed down to nested levels.
    if (accountAttributes != null && loadGlossary) {
      for (IDCAccountAttribute aa : accountAttributes) {
        List<String> attributeValues = null;
        if (attributeValueMap.get(aa.getAttributeName()) != null) {
          attributeValues = attributeValueMap.get(aa.getAttributeName());
        } else {
          attributeValues = new ArrayList<String>();
        }
        attributeValues.add(aa.getAttributeValue());
        attributeValueMap.put(aa.getAttributeName(), attributeValues);
      }
    }
    if (createHierarchy) {
      // After this call accountAttributes holds only root rows with their children attached, and
      // the input list has lost every row it placed.
      accountAttributes = constructAccountAttributeHierarchy(accountAttributes, null);
    }
    if (accountAttributes != null) {
      for (IDCAccountAttribute aa : accountAttributes) {
        attributes = account.getIDCAttributes();
        if (attributes == null) {
          attributes = new IDCAttributes();
          account.setIDCAttributes(attributes);
        }
        // Rows of the same attribute name collect under one IDCAttribute, and put registers it
        // again after each value is added.
        IDCAttribute attribute = attributes.get(aa.getAttributeName());
        if (attribute == null) {
          attribute = new IDCAttribute(aa.getAttributeName());
          attribute.setAttributeId(aa.getAttributeId());
          attribute.setIDCAttributeValues(new ArrayList<IDCAttributeValue>());
          attribute.setAttributeId(aa.getAttributeId());
          attribute.setLabel(aa.getAttributeLabel());
        }
        IDCAttributeValue attributeValue = new IDCAttributeValue();
        attributeValue.setId(aa.getId());
        attributeValue.setValue(aa.getAttributeValue());
        attributeValue.setGlossaryDefinition(aa.getGlossaryDefinition());
        attributeValue.setGlossaryShortDescription(aa.getGlossaryShortDescription());
        attributeValue.setIamAttributeValueId(aa.getIamAttributeValueId());
        attributeValue.setCertified(aa.getCertified());
        attributeValue.setHighPrivileged(aa.getHighPrivileged());
        attributeValue.setCertificationComments(aa.getCertificationComments());
        attributeValue.setCertificationDate(aa.getCertificationDate());
        attributeValue.setCertifiedBy(aa.getCertifiedBy());
        attributeValue.setStatusEndDate(aa.getStatusEndDate());
        attributeValue.setRemediationComments(aa.getRemediationComments());
        attributeValue.setRemediationStatus(aa.getRemediationStatus());
        attributeValue.setRemediationDate(aa.getRemediationDate());
        attributeValue.setProvisioningMethod(aa.getProvisioningMethod());
        attributeValue.setProvisionedBy(aa.getProvisionedBy());
        attributeValue.setLastCertRisk(aa.getLastCertRisk());
        attributeValue.setProvMechRisk(aa.getProvMechRisk());
        attributeValue.setItemRisk(aa.getItemRisk());
        attributeValue.setSummaryRisk(aa.getSummaryRisk());
        attributeValue.setOpenSodViolations(aa.getOpenSodViolations());
        attributeValue.setLastCertificationDecision(aa.getLastCertificationDecision());
        // Every value built from stored rows is marked certifiable.
        attributeValue.setCertifiable(true);
        attribute.getIDCAttributeValues().add(attributeValue);
        // Child rows become a nested IDCAttributes under this value, built by createIDCAttributes.
        if (aa.getAccountAttributes() != null && aa.getAccountAttributes().size() > 0) {
          attributeValue.setAttributes(createIDCAttributes(aa.getAccountAttributes(), attributeValueMap, loadGlossary));
        }
        attributes.put(attribute);
      }
    }
    return attributes;
  }

  /**
   * Arrange account reference attributes in a hierarchical structure
   */
  private List<IDCAccountAttribute> constructAccountAttributeHierarchy(List<? extends IDCAccountAttribute> accountAttributes,
                                                                       IDCAccountAttribute parent) {
    // Recursively groups rows by parentId, starting with parent 0 at the root. Rows placed at a
    // level are removed from the shared list before descending, so each row is placed once and
    // deeper calls scan fewer rows. For example A (id 5, parent 0) and B (id 6, parent 5) give [A]
    // with A's children [B].
    Long parentId = (parent == null) ? 0L : parent.getId().longValue();
    List<IDCAccountAttribute> _hierarchy = new ArrayList<IDCAccountAttribute>();
    for (IDCAccountAttribute aa : accountAttributes) {
      if (aa.getParentId().equals(parentId)) {
        _hierarchy.add(aa);
      }
    }
    accountAttributes.removeAll(_hierarchy);
    for (IDCAccountAttribute aa : _hierarchy) {
      // A row whose parent never appears in the list is not placed and stays in the input list.
      aa.setAccountAttributes(constructAccountAttributeHierarchy(accountAttributes, aa));
    }
    return _hierarchy;
  }

  private IDCAttributes createIDCAttributes(List<IDCAccountAttribute> accountAttributes,
                                            Map<String, List<String>> attributeValueMap, boolean loadGlossary) {
    // Nested counterpart of the tree builder: per value it copies decision, glossary and
    // remediation fields but no risk, provisioning or certifier data, and recurses into children
    // the same way.
    IDCAttributes attributes = new IDCAttributes();
    for (IDCAccountAttribute aa : accountAttributes) {
      IDCAttribute attribute = attributes.get(aa.getAttributeName());
      if (attribute == null) {
        attribute = new IDCAttribute(aa.getAttributeName());
        attribute.setAttributeId(aa.getAttributeId());
        attribute.setIDCAttributeValues(new ArrayList<IDCAttributeValue>());
      }
      IDCAttributeValue attributeValue = new IDCAttributeValue();
      attributeValue.setId(aa.getId());
      attributeValue.setValue(aa.getAttributeValue());
      attributeValue.setGlossaryDefinition(aa.getGlossaryDefinition());
      attributeValue.setGlossaryShortDescription(aa.getGlossaryShortDescription());
      attributeValue.setIamAttributeValueId(aa.getIamAttributeValueId());
      attributeValue.setCertified(aa.getCertified());
      attributeValue.setHighPrivileged(aa.getHighPrivileged());
      attributeValue.setCertificationComments(aa.getCertificationComments());
      attributeValue.setCertificationDate(aa.getCertificationDate());
      attributeValue.setRemediationComments(aa.getRemediationComments());
      attributeValue.setRemediationStatus(aa.getRemediationStatus());
      attributeValue.setRemediationDate(aa.getRemediationDate());
      attribute.getIDCAttributeValues().add(attributeValue);
      if (aa.getAccountAttributes() != null && aa.getAccountAttributes().size() > 0) {
        attributeValue.setAttributes(createIDCAttributes(aa.getAccountAttributes(), attributeValueMap, loadGlossary));
      }
      attributes.put(attribute);
    }
    return attributes;
  }

  @Override
  public void certifyUserRoles(Long certId, String taskUid, Long userEntityId, List<Long> roleEntityIds,
                               Integer certified, Date statusEndDate, String comments,
                               List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList) {

    // Certifies the roles one by one; when history lists are given, all roles are scoped in one
    // entry under the first event of actionHistoryList, so that list must then hold at least one
    // event.
    boolean addToActionHistory = actionHistoryList != null;
    for (Long roleEntityId : roleEntityIds) {
      certifyUserRole(certId, taskUid, roleEntityId, certified, statusEndDate, comments);
    }
    if (addToActionHistory)
      actionHistoryHelper.addEventScopeForLineItemDetails(certId, userEntityId, actionHistoryList.get(0).getEventId(), roleEntityIds,
                                                          CertificationConstants.EntityType.USER_ROLE, actionHistoryScopeList);
  }

  /**
   * Certifies the current user role.
   * @param certId The certification id this object belongs to.
   * @param taskUid The task uid associated with this item.
   * @param roleEntityId The entity id for the {@code IDCRole} in the lineitem tables.
   * @param certified The certification decision.
   * @param statusEndDate The end date for exception sign-off (if applicable).
   * @param comments Optional comments to provide.
   */
  private void certifyUserRole(
      Long certId, String taskUid, Long roleEntityId, Integer certified, Date statusEndDate,
      String comments) {
    // The stored row is looked up by its entity id; a missing one raises InvalidArgumentException
    // with the certification name, or a localized placeholder when the certification cannot be
    // read.
    IDCUserRole currentUserRole =
        userCertificationDao.getUserRoleByEntityId(roleEntityId);
      
    if (currentUserRole == null) {
      IdentityCertification cert = idcManager.getCertification(certId);
      String certName =
          null == cert
          ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
          : cert.getName();
          
      throw new InvalidArgumentException(
          IDCUserRole.class, roleEntityId, certName, certId, taskUid);
    }
    
    // The new row keeps the stored reviewer and task uid but takes the new decision, end date and
    // comments, the current time and the calling user as certifier, with lastAction equal to the
    // decision.
    IDCUserRole role = new IDCUserRole();
    role.setCertificationId(certId);
    role.setUserId(currentUserRole.getUserId());
    role.setId(currentUserRole.getId());
    role.setEntityId(currentUserRole.getEntityId());
    role.setCertified(certified);
    role.setStatusEndDate(statusEndDate);
    role.setCertificationComments(comments);
    role.setCertificationDate(new Date());
    role.setCertifiedBy(whoami());
    
    role.setLastAction(certified);
    role.setLastReviewerId(currentUserRole.getLastReviewerId());
    role.setLastReviewerTaskUid(currentUserRole.getLastReviewerTaskUid());
    
    Integer currentStatus = currentUserRole.getCertified();
    userCertificationDao.certifyUserRole(role);
    
    // The task uid is resolved after the row is saved, from the stored row, and the task action
    // goes to that task with no recipient and the given end date.
    taskUid = findLatestTaskUid(taskUid, currentUserRole, EntityType.USER_ROLE, certId);
    
    certificationTaskDao.updateTaskActionJDBC(
        taskUid,
        role.getEntityId(),
        EntityType.USER_ROLE,
        role.getCertified(),
        role.getCertificationComments(),
        null,
        new Date(),
        statusEndDate);
    
    if (isStatusSimilar(currentStatus, certified)) {
      return;
    }
    
  }
  
  /**
   * Applies the phase one decision to each user role.  If a role does not exist, an
   * {@code InvalidArgumentException} is thrown.
   * @param certId The certification id this object belongs to.
   * @param taskUid The task uid associated with this item.
   * @param roleEntityIds The entity ids for the {@code IDCRole}s in the lineitem tables.
   * @param userEntityId The user entity id this role belongs to.
   */
  @Override
  public void approveUserRoles(final Long certId, String taskUid, List<Long> roleEntityIds, Date statusEndDate, Long userEntityId) {
    // Re-applies each role's phase-one decision with its stored comments through certifyUserRole,
    // then inserts one decision event per role. A missing role aborts with
    // InvalidArgumentException, with earlier roles already approved.
    for (Long roleEntityId : roleEntityIds) {
      IDCUserRole currentUserRole =
          userCertificationDao.getUserRoleByEntityId(roleEntityId);
      
      if (currentUserRole == null) {
        IdentityCertification cert = idcManager.getCertification(certId);
        String certName =
            null == cert
            ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
            : cert.getName();
            
        throw new InvalidArgumentException(
            IDCUserRole.class, roleEntityId, certName, certId, taskUid);
      }
      
      // The same phase-one decision goes into the role row, its task action and the history event.
      Integer p1Decision = userCertificationDao.getPhaseOneDecision(roleEntityId, EntityType.USER_ROLE, certId);
      String comments = currentUserRole.getCertificationComments();
      certifyUserRole(
          certId, taskUid, roleEntityId, p1Decision, statusEndDate, comments);
  
      List<Long> roleEntityIdList = new ArrayList<Long>();
      roleEntityIdList.add(roleEntityId);
      // The role sits in the roles slot of the event; the account and attribute slots are empty
      // lists.
      actionHistoryHelper.insertUserEntitlementsDecisionEvent(
          certId,
          new Date(),
          p1Decision,
          taskUid,
          userEntityId,
          roleEntityIdList,
          new ArrayList<Long>(),
          new ArrayList<Long>(),
          comments);
    }
  }
  
  /**
   * Applies the phase one decision to a user account attribute.  If the attribute does not exist, an
   * {@code InvalidArgumentException} is thrown.
   * @param certId The certification id this object belongs to.
   * @param taskUid The task uid associated with this item.
   * @param accountAttributeEntityId The entity id for the {@code IDCAccountAttribute} in the lineitem 
   * tables.
   * @param userEntityId The user entity id this account-attribute belongs to.
   */
  @Override
  public void approveUserAccountAttribute(
      Long certId, String taskUid, Long accountAttributeEntityId, Date statusEndDate, Long userEntityId) {
    // Same approval flow for one attribute value: its phase-one decision and stored comments are
    // re-applied and one decision event is inserted.
    IDCUserAccountAttribute currentAccountAttribute =
        userCertificationDao.getUserAccountAttributeByEntityId(accountAttributeEntityId);
    
    if (currentAccountAttribute == null) {
      IdentityCertification cert = idcManager.getCertification(certId);
      String certName =
          null == cert
          ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
          : cert.getName();
          
      throw new InvalidArgumentException(
          IDCUserAccountAttribute.class,
          accountAttributeEntityId,
          certName,
          certId,
          taskUid);
    }
    
    Integer p1Decision = userCertificationDao.getPhaseOneDecision(accountAttributeEntityId, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certId);
    String comment = currentAccountAttribute.getCertificationComments();
    // STATE_PHASE_2 keeps certifyUserAccountAttribute from changing the parent account, and the
    // null history lists mean it adds no scope of its own.
    certifyUserAccountAttribute(
        certId,
        CertificationConstants.STATE_PHASE_2,
        taskUid,
        null,
        accountAttributeEntityId,
        p1Decision,
        statusEndDate,
        comment,
        null,
        null);
    
    List<Long> actAttrList = new ArrayList<Long>();
    actAttrList.add(accountAttributeEntityId);
    // The attribute sits in the third slot of the event, after roles and accounts.
    actionHistoryHelper.insertUserEntitlementsDecisionEvent(
        certId,
        new Date(),
        p1Decision,
        taskUid,
        userEntityId,
        new ArrayList<Long>(),
        new ArrayList<Long>(),
        actAttrList,
        comment);
  }
  
  /**
   * Applies the phase one decision to a user account.  If the account does not exist, an
   * {@code InvalidArgumentException} is thrown.
   * @param certId The certification id this object belongs to.
   * @param taskUid The task uid associated with this item.
   * @param accountAttributeEntityId The entity id for the {@code IDCAccount} in the lineitem
   * tables.
   * @param userEntityId The user entity id this account belongs to.
   */
  @Override
  public void approveUserAccount(
      Long certId, String taskUid, Long accountAttributeEntityId, Date statusEndDate, Long userEntityId) {
    // Same approval flow for an account; the id parameter is looked up as an account entity id.
    IDCUserAccount currentUserAccount =
        userCertificationDao.getUserAccountByEntityId(accountAttributeEntityId);
    
    if (currentUserAccount == null) {
      IdentityCertification cert = idcManager.getCertification(certId);
      String certName =
          null == cert
          ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
          : cert.getName();
          
      throw new InvalidArgumentException(
          IDCUserAccount.class, accountAttributeEntityId, certName, certId, taskUid);
    }
    
    Integer p1Decision = userCertificationDao.getPhaseOneDecision(accountAttributeEntityId, EntityType.ACCOUNT, certId);
    String comment = currentUserAccount.getCertificationComments();
    // With STATE_PHASE_2 the decision is written to the account without reaching its attributes.
    certifyUserAccount(
        certId,
        CertificationConstants.STATE_PHASE_2,
        taskUid,
        userEntityId,
        accountAttributeEntityId,
        p1Decision,
        statusEndDate,
        comment,
        null,
        null);
    
    List<Long> actAttrList = new ArrayList<Long>();
    actAttrList.add(accountAttributeEntityId);
    // The account sits in the second slot of the event, between roles and attributes.
    actionHistoryHelper.insertUserEntitlementsDecisionEvent(
        certId,
        new Date(),
        p1Decision,
        taskUid,
        userEntityId,
        new ArrayList<Long>(),
        actAttrList,
        new ArrayList<Long>(),
        comment);
  }
  
  /**
   * Certifies the current user account and sets the status of the account.  If the
   * account exists, it updates the certification tables to indicate that it is certified.
   * @param certificationId The certification id this object belongs to.
   * @param certificationState The certification state.  This is used to determine what kind of update
   * to do.
   * @param taskUid The task uid associated with this item.
   * @param userEntityId Optional.  The user entity id this account belongs to.
   * @param accountEntityId The entity id for the {@code IDCAccount} in the lineitem
   * tables.
   * @param certified The certification decision.
   * @param statusEndDate The end date for the exception sign off (if applicable).
   * @param comments Optional comments to provide.
   * @param actionHistoryList Action history list (if being used).
   * @param actionHistoryScopeList Action history scope list (if being used).
   */
  @Override
  public void certifyUserAccount(
      final Long certificationId,
      Integer certificationState,
      String taskUid,
      final Long userEntityId,
      Long accountEntityId,
      Integer certified,
      Date statusEndDate,
      String comments,
      List<IDCActionHistory> actionHistoryList,
      List<IDCActionHistoryScope> actionHistoryScopeList) {
    // The account's scope is added to the first event before any lookup; the lists are passed on
    // so a cascade can add a second event.
    boolean addToActionHistory = (actionHistoryList != null);

    if (addToActionHistory) {
      List<Long> accountEntityIds = new ArrayList<Long>();
      accountEntityIds.add(accountEntityId);
      actionHistoryHelper.addEventScopeForLineItemDetails(
          certificationId,
          userEntityId,
          actionHistoryList.get(0).getEventId(),
          accountEntityIds,
          EntityType.ACCOUNT,
          actionHistoryScopeList);
    }
    
    // Cascading to the attributes happens only when the decision is not STATUS_CERTIFIED and the
    // state is none of the phase-two states. For example a phase-one revoke cascades, a phase-one
    // certify does not, and no phase-two decision does.
    if ((certified != null && certified.equals(STATUS_CERTIFIED))
        || (CertificationConstants.STATE_PHASE_2.equals(certificationState))
        || (CertificationConstants.STATE_PHASE_2_D.equals(certificationState))
        || (CertificationConstants.STATE_PHASE_2_V.equals(certificationState))) {
      // the decision is not cascaded to the account attributes here
      certifyUserAccount(
          certificationId,
          taskUid,
          userEntityId,
          accountEntityId,
          certified,
          statusEndDate,
          comments,
          false,
          actionHistoryList,
          actionHistoryScopeList);
    } else {
      certifyUserAccount(
          certificationId,
          taskUid,
          userEntityId,
          accountEntityId,
          certified,
          statusEndDate,
          comments,
          true,
          actionHistoryList,
          actionHistoryScopeList);
    }
  }
  
  /**
   * Private method to certify the current user account. If the account exists, it updates the certification
   * tables to indicate that it is certified.
   * @param certId The certification id this object belongs to.
   * @param taskUid The task uid associated with this item.
   * @param userEntityId The user entity id this account belongs to.
   * @param accountEntityId The entity id for the {@code IDCAccount} in the lineitem
   * tables.
   * @param certified The certification decision.
   * @param statusEndDate The end date for the exception sign off (if applicable).
   * @param comments Optional comments to provide.
   * @param certifyAccountAttributes True to cascade decision to account attributes.
   * @param actionHistoryList Action history list (if being used).
   * @param actionHistoryScopeList Action history scope list (if being used).
   */
  private void certifyUserAccount(
      Long certId,
      String taskUid,
      Long userEntityId,
      Long accountEntityId,
      Integer certified,
      Date statusEndDate,
      String comments,
      boolean certifyAccountAttributes,
      List<IDCActionHistory> actionHistoryList,
      List<IDCActionHistoryScope> actionHistoryScopeList) {
    boolean addToActionHistory = (actionHistoryList != null);
    
    IDCUserAccount currentUserAccount = userCertificationDao
        .getUserAccountByEntityId(accountEntityId);
    if (currentUserAccount == null) {
      IdentityCertification cert = idcManager.getCertification(certId);
      String certName = null == cert
          ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
          : cert.getName();
      
      throw new InvalidArgumentException(IDCUserAccount.class,
          accountEntityId, certName, certId, taskUid);
    }

    Long userId = currentUserAccount.getUserId();
    Long accountId = currentUserAccount.getId();

    // The row carries the new decision, end date, comments and time with the calling user as
    // certifier, and the stored reviewer, task uid and entity id.
    IDCAccount account = new IDCAccount();
    account.setCertificationId(certId);
    account.setUserId(userId);
    account.setId(accountId);
    account.setCertified(certified);
    account.setCertificationComments(comments);
    account.setCertificationDate(new Date());
    account.setStatusEndDate(statusEndDate);

    account.setCertifiedBy(whoami());
    
    account.setLastAction(certified);
    account.setLastReviewerId(currentUserAccount.getLastReviewerId());
    account.setLastReviewerTaskUid(
        currentUserAccount.getLastReviewerTaskUid());
    
    account.setEntityId(currentUserAccount.getEntityId());
    // State rules: a cascading decision makes the account STATE_COMPLETE, a non-cascading one
    // takes the state from how many attributes are still unverified, and a null decision resets it
    // to STATE_NEW.
    if (certified != null) {
      if (certifyAccountAttributes) {
        // if certified, you cannot claim partial credit for entitlements.
        account.setState(STATE_COMPLETE);
      } else {
        account.setState(findAccountStateFromAttributes(certId, userId,
            accountId));
      }
    } else {
      account.setState(STATE_NEW);
    }

    currentUserAccount.getCertified();
    identityCertificationDao
        .getNonVerifiedAccountAttributesByAccount(certId,
            userId, accountId);

    userCertificationDao.certifyUserAccount(account);
    
    // Resolved after the account row is saved; the same uid is used for the attribute task actions
    // below.
    taskUid = findLatestTaskUid(taskUid, currentUserAccount, EntityType.ACCOUNT, certId);
    
    certificationTaskDao.updateTaskActionJDBC(
        taskUid,
        account.getEntityId(),
        EntityType.ACCOUNT,
        account.getCertified(),
        account.getCertificationComments(),
        null,
        new Date(),
        statusEndDate);
    
    // The cascade runs only when the account has attribute rows; a null decision also clears the
    // certification date and certifier on the object before it is applied to them.
    if (certifyAccountAttributes) {
      List<Long> accountAttributeEntityIds = userCertificationDao
          .getUserAccountAttributeEntityIds(account);
      if ((accountAttributeEntityIds != null)
          && (accountAttributeEntityIds.size() > 0)) {
        if (certified == null) {
          // updating account tables do not change account attribute values,
          // but in case of an update, no certification date is good
          account.setCertificationDate(null);
          account.setCertifiedBy(null);
        }
        // The attribute rows receive the account's decision, then their task actions are pointed
        // at the resolved task uid set on the account just before.
        userCertificationDao.certifyUserAccountAttributes(account);
        account.setLastReviewerTaskUid(taskUid);
        userCertificationDao.updateUserAccountAttributeTaskAction(account);
        
        // A separate event, created by the calling user, records the cascade, and the attributes
        // are scoped under that newest event rather than the first one.
        if (addToActionHistory) {
          actionHistoryHelper.addEventData(actionHistoryHelper
              .getAction(account.getCertified()), certId,
              userService.getUserByUsername(whoami()).getId(),
              taskUid, null, null, comments, new Date(), null,
              actionHistoryList);
          actionHistoryHelper.addEventScopeForLineItemDetails(
              certId, userEntityId, actionHistoryList.get(
                  actionHistoryList.size() - 1).getEventId(),
              accountAttributeEntityIds,
              EntityType.ACCOUNT_ATTRIBUTE_VALUE,
              actionHistoryScopeList);
        }
      }
    }
  }
  
  /**
   * Finds the current account state based on the state of the attributes.
   * @param certId The certification id this account is for.
   * @param userId The user id this account belongs to.
   * @param accountId The account id this account is.
   * @return The entity state based on the attributes.
   */
  private Integer findAccountStateFromAttributes(Long certId,
      Long userId, Long accountId) {
    // Derives an account state from the number of attribute values still unverified; for example 0
    // gives STATE_COMPLETE and 3 gives STATE_IN_PROGRESS.
    Long incompleteAttributes = identityCertificationDao
        .getNonVerifiedAccountAttributesByAccount(certId, userId,
            accountId);
    if (incompleteAttributes <= 0) { // everything is completed
      return STATE_COMPLETE;
    } else { // what is in progress
      return STATE_IN_PROGRESS;
    }
  }
  
  /**
   * Certifies the current user account attribute. If the attribute exists, it updates the certification
   * tables to indicate that it is certified.
   * @param certId The certification id this object belongs to.
   * @param certificationState The certification state.
   * @param taskUid The task uid associated with this item.
   * @param userEntityId The user entity id this attribute belongs to.
   * @param accountAttributeEntityId The entity id for the {@code IDCAccountAttribute} in the lineitem 
   * tables.
   * @param certified The certification decision.
   * @param statusEndDate The end date for the exception sign off (if applicable).
   * @param comments Optional comments to provide.
   * @param actionHistoryList Action history list (if being used).
   * @param actionHistoryListScope Action history scope list (if being used).
   */
  @Override
  public void certifyUserAccountAttribute(Long certId, Integer certificationState, String taskUid,
      Long userEntityId, Long accountAttributeEntityId, Integer certified, Date statusEndDate, String comments,
      List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryListScope) {
    // The attribute's scope is added to the first event before the lookup, then the row is
    // rewritten with the new decision.
    boolean addToActionHistory = (actionHistoryList != null);
    List<Long> accountAttributeEntityIds = new ArrayList<Long>();
    accountAttributeEntityIds.add(accountAttributeEntityId);
    if (addToActionHistory) {
      actionHistoryHelper.addEventScopeForLineItemDetails(
          certId,
          userEntityId,
          actionHistoryList.get(0).getEventId(),
          accountAttributeEntityIds,
          EntityType.ACCOUNT_ATTRIBUTE_VALUE,
          actionHistoryListScope);
    }
    
    IDCUserAccountAttribute currentAccountAttribute =
        userCertificationDao.getUserAccountAttributeByEntityId(accountAttributeEntityId);
      
    if (currentAccountAttribute == null) {
      IdentityCertification cert = idcManager.getCertification(certId);
      String certName =
          null == cert
          ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
          : cert.getName();
          
      throw new InvalidArgumentException(
          IDCUserAccountAttribute.class,
          accountAttributeEntityId,
          certName,
          certId,
          taskUid);
    }
    
    Long accountAttributeId = currentAccountAttribute.getId();
    Long accountId = currentAccountAttribute.getAccountId();
    Long userId = currentAccountAttribute.getUserId();

    // Like the account path, the row keeps the stored reviewer, task uid and entity id while
    // taking the new decision, comments, end date, time and certifier.
    IDCAccountAttribute aa = new IDCAccountAttribute();
    aa.setId(accountAttributeId);
    aa.setAccountId(accountId);
    aa.setCertificationId(certId);
    aa.setUserId(userId);
    aa.setCertified(certified);
    aa.setCertificationComments(comments);
    aa.setCertificationDate(new Date());
    aa.setStatusEndDate(statusEndDate);
    aa.setLastAction(certified);
    aa.setLastReviewerId(currentAccountAttribute.getLastReviewerId());
    aa.setLastReviewerTaskUid(currentAccountAttribute.getLastReviewerTaskUid());
    aa.setEntityId(currentAccountAttribute.getEntityId());
    
    currentAccountAttribute.getCertified();
    String certifier = whoami();
    aa.setCertifiedBy(certifier);
    
    userCertificationDao.certifyUserAccountAttribute(aa);

    // The task action goes to the resolved task uid, carrying the attribute's end date.
    taskUid = findLatestTaskUid(taskUid, currentAccountAttribute, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certId);
    
    certificationTaskDao.updateTaskActionJDBC(
        taskUid,
        aa.getEntityId(),
        EntityType.ACCOUNT_ATTRIBUTE_VALUE,
        aa.getCertified(),
        aa.getCertificationComments(),
        null,
        new Date(), 
        statusEndDate);
    
    if (!(CertificationConstants.STATE_PHASE_2.equals(certificationState))
        && !(CertificationConstants.STATE_PHASE_2_D.equals(certificationState))
        && !(CertificationConstants.STATE_PHASE_2_V.equals(certificationState))) {
      // Outside phase 2 the parent account is updated as well.

      IDCAccount accountTmp = identityCertificationDao.getIDCAccountByUser(
          certId, userId, accountId);
      
      // The parent account is wrapped with its state recomputed from its attributes, which already
      // include the decision just saved.
      IDCUserAccount account = new IDCUserAccount();
      account.setIDCAccount(accountTmp);
      account.setEntityId(accountTmp.getEntityId());
      account.setParentEntityId(accountTmp.getParentEntityId());
      account.setState(findAccountStateFromAttributes(certId, userId, accountId));
      
      // update the parent account if it is not certified and
      // attribute is being certified.
      if ((account.getCertified() == null && certified != null)
          || (!(STATUS_CERTIFIED.equals(account.getCertified())) 
              && !(STATUS_EXCEPTION_ALLOWED.equals(account.getCertified()))
              && certified != null && !(certified
                  .equals(account.getCertified())))) {
        
        // Reached when the account has no decision and the attribute gets one, or when the account
        // is neither STATUS_CERTIFIED nor STATUS_EXCEPTION_ALLOWED and the attribute's decision
        // differs from it. For example a revoked account with a certified attribute becomes
        // STATUS_CERTIFIED with empty comments, while a revoked account with a revoked attribute
        // stays revoked.
        logger.log(Level.FINE, "account is either null, or it is rejected with a certified attribute.");
        logger.log(Level.FINE, "certifying the account:" + account.getName());
        logger.log(Level.FINE, "setting the comments, certifier, and update date: " +
            comments + "; " + certifier + "; " + new Date());
        
        account.setCertified(STATUS_CERTIFIED);
        account.setCertificationComments("");
        account.setCertificationDate(new Date());
        account.setCertifiedBy(certifier);
        
        // The account's reviewer and task uid are copied from the attribute row.
        account.setLastAction(account.getCertified());
        account.setLastReviewerId(currentAccountAttribute.getLastReviewerId());
        account.setLastReviewerTaskUid(currentAccountAttribute.getLastReviewerTaskUid());
       
        // A separate event records the account change under the attribute's task with the
        // account's empty comments, and the account is scoped under that newest event.
        if (addToActionHistory) {
          actionHistoryHelper.addEventData(
              actionHistoryHelper.getAction(account.getCertified()),
              certId,
              userService.getUserByUsername(certifier).getId(),
              taskUid,
              null,
              null,
              account.getCertificationComments(),
              new Date(),
              null,
              actionHistoryList);
          
          List<Long> accountEntityIds = new ArrayList<Long>();
          accountEntityIds.add(account.getEntityId());
          actionHistoryHelper.addEventScopeForLineItemDetails(
              certId,
              userEntityId,
              actionHistoryList.get(actionHistoryList.size() - 1).getEventId(),
              accountEntityIds,
              EntityType.ACCOUNT,
              actionHistoryListScope);
        }
      }
      
      // The account row is written whether or not its decision changed, so the recomputed state is
      // always stored; its task action reuses the attribute's task uid and end date.
      userCertificationDao.certifyUserAccount(account);
      
      certificationTaskDao.updateTaskActionJDBC(
          taskUid,
          account.getEntityId(),
          EntityType.ACCOUNT,
          account.getCertified(),
          account.getCertificationComments(),
          null,
          new Date(),
          statusEndDate);
    }
  }

  /**
   * Updates the user role with the provided comments.
   * @param certId The certification id this role is associated with.
   * @param taskUid The task uid.
   * @param roleEntityIds The entity id of the role in the lineitem tables.
   * @param comments The comments to add.
   */
  @Override
  public void updateUserRoleComments(Long certId, String taskUid, List<Long> roleEntityIds, 
      String comments) {
    // Updates comments role by role; a missing role stops the loop with earlier roles already
    // updated.
    for (Long roleEntityId : roleEntityIds) {
      updateUserRoleComments(certId, taskUid, roleEntityId, comments);
    }
  }
  
  /**
   * Updates the user role with the provided comments.
   * @param certId The certification id this role is associated with.
   * @param taskUid The task uid.
   * @param roleEntityId The entity id of the role in the lineitem tables.
   * @param comments The comments to add.
   */
  @Override
  public void updateUserRoleComments(Long certId, String taskUid, Long roleEntityId, 
      String comments) {
    IDCUserRole currentUserRole =
        userCertificationDao.getUserRoleByEntityId(roleEntityId);
      
    if (currentUserRole == null) {
      IdentityCertification cert = idcManager.getCertification(certId);
      String certName =
          null == cert
          ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
          : cert.getName();
        
      throw new InvalidArgumentException(
          IDCUserRole.class, roleEntityId, certName, certId, taskUid);
    }
      
    // Only the comments change: decision, last action, reviewer, task uid, end date and
    // certification date are carried over from the stored row.
    IDCRole idcRole = new IDCRole();
    idcRole.setCertificationId(certId);
    idcRole.setUserId(currentUserRole.getUserId());
    idcRole.setId(currentUserRole.getId());
    idcRole.setEntityId(roleEntityId);
    idcRole.setCertificationComments(comments);
    idcRole.setCertificationDate(currentUserRole.getCertificationDate());
    
    idcRole.setCertified(currentUserRole.getCertified());
    idcRole.setLastAction(currentUserRole.getLastAction());
    idcRole.setLastReviewerId(currentUserRole.getLastReviewerId());
    idcRole.setLastReviewerTaskUid(currentUserRole.getLastReviewerTaskUid());
    idcRole.setStatusEndDate(currentUserRole.getStatusEndDate());
 
    userCertificationDao.updateUserRoleComments(idcRole);

    taskUid = findLatestTaskUid(taskUid, idcRole, EntityType.USER_ROLE, certId);
    
    // The task action reuses the stored certification date rather than the current time.
    certificationTaskDao.updateTaskActionJDBC(
        taskUid, 
        idcRole.getEntityId(), 
        EntityType.USER_ROLE, 
        idcRole.getCertified(), 
        idcRole.getCertificationComments(), 
        null, 
        idcRole.getCertificationDate(), 
        idcRole.getStatusEndDate());
  }  
  
  /**
   * Updates the user account with the provided comments.
   * @param certId The certification id this account is associated with.
   * @param taskUid The task uid.
   * @param accountEntityId The entity id of the account in the lineitem tables.
   * @param comments The comments to add.
   */
  @Override
  public void updateUserAccountComments(Long certId, String taskUid, Long accountEntityId,
      String comments) {
      IDCAccount currentUserAccount = userCertificationDao
          .getUserAccountByEntityId(accountEntityId);
      if (currentUserAccount == null) {
        IdentityCertification cert = idcManager.getCertification(certId);
        String certName = null == cert
            ? LRB.getLocalizedStringByContextLocale("IAM-8010036", (Object[]) null)
            : cert.getName();
        
        throw new InvalidArgumentException(IDCAccount.class,
            accountEntityId, certName, certId, taskUid);
      }
  
      Long userId = currentUserAccount.getUserId();
      Long accountId = currentUserAccount.getId();
  
      // Same comment-only update for an account, except that the certification date is set to now.
      IDCAccount account = new IDCAccount();
      account.setCertificationId(certId);
      account.setUserId(userId);
      account.setId(accountId);
      account.setCertified(currentUserAccount.getCertified());
      account.setCertificationComments(comments);
      account.setCertificationDate(new Date());
      
      account.setLastAction(currentUserAccount.getLastAction());
      account.setLastReviewerId(currentUserAccount.getLastReviewerId());
      account.setLastReviewerTaskUid(currentUserAccount.getLastReviewerTaskUid());
      
      account.setEntityId(currentUserAccount.getEntityId());
      account.setStatusEndDate(currentUserAccount.getStatusEndDate());
      
      userCertificationDao.updateUserAccountComments(account);

      taskUid = findLatestTaskUid(taskUid, account, EntityType.ACCOUNT, certId);
      
      // That new date also goes into the account's task action, unlike the role and attribute
      // comment updates.
      certificationTaskDao.updateTaskActionJDBC(
          taskUid, 
          account.getEntityId(), 
          EntityType.ACCOUNT, 
          account.getCertified(), 
          account.getCertificationComments(), 
          null, 
          account.getCertificationDate(), 
          account.getStatusEndDate());
  }

	@Override
	public void updateUserAccountAttributeComments(Long certId,
			String taskUid, Long accountAttributeEntityId, String comments) {

		IDCAccountAttribute currentAccountAttribute = userCertificationDao
				.getUserAccountAttributeByEntityId(accountAttributeEntityId);

		if (currentAccountAttribute == null) {
			IdentityCertification cert = idcManager.getCertification(certId);
			String certName = (null == cert) ? LRB
					.getLocalizedStringByContextLocale("IAM-8010036", null)
					: cert.getName();

			throw new InvalidArgumentException(IDCAccountAttribute.class,
					accountAttributeEntityId, certName, certId, taskUid);
		}

		final Long accountAttributeId = currentAccountAttribute.getId();
		final Long accountId = currentAccountAttribute.getAccountId();
		final Long userId = currentAccountAttribute.getUserId();

		// input is account attribute value so it must be updated accordingly
		IDCAccountAttribute aa = new IDCAccountAttribute();
		aa.setId(accountAttributeId);
		aa.setAccountId(accountId);
		aa.setCertificationId(certId);
		aa.setUserId(userId);
		aa.setCertified(currentAccountAttribute.getCertified());
		aa.setCertificationComments(comments);
		aa.setCertificationDate(currentAccountAttribute.getCertificationDate());
		aa.setLastAction(currentAccountAttribute.getLastAction());
		aa.setLastReviewerId(currentAccountAttribute.getLastReviewerId());
		aa.setLastReviewerTaskUid(currentAccountAttribute
				.getLastReviewerTaskUid());
		aa.setEntityId(currentAccountAttribute.getEntityId());
		aa.setStatusEndDate(currentAccountAttribute.getStatusEndDate());
		userCertificationDao.updateUserAccountAttributeComments(aa);

		taskUid = findLatestTaskUid(taskUid, aa,
				CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE,
				certId);
		certificationTaskDao.updateTaskActionJDBC(taskUid, aa.getEntityId(),
				CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE,
				aa.getCertified(), aa.getCertificationComments(), null,
				aa.getCertificationDate(), aa.getStatusEndDate());
	}

	@Override
	public List<IDCRoleUser> getUserPh2Pg2UserItems(Long certificationId,
			String taskUid, Long roleId, PaginationContext context,
			SearchCriteria sc) {
		// Loads the user assignments of one role for phase two, fills reviewer names and request
		// ids on each row, and adds user UDF data on a cloned list.
		Map<String, Object> udfMap = filterCatalogUDF(sc,
				CertificationConstants.EntityType.USER);
		List<IDCRoleUser> userList = userCertificationDao
				.getUserPh2Pg2UserItems(certificationId, taskUid, roleId, sc,
						context, udfMap);

		// Fill reviewer information on actions
		Map<Long, User> rMap = new HashMap<Long, User>();
		// rMap is shared across rows, so each reviewer is fetched from the user service at most
		// once per call.
		for (IDCRoleUser u : userList) {
			List<CertificationTaskAction> actions = u.getTaskActions();
			fillCertTaskActions(actions, certificationId, taskUid, rMap);

			// Request ids are looked up only for items provisioned by request, using provisionedBy
			// as the request key.
			if (u.getProvisioningMethod() != null
					&& u.getProvisioningMethod().equals(
							RiskConstants.PROVISIONING_METHOD_REQUEST)) {
				u.setRequestId(getRequestIdByRequestKey(u.getProvisionedBy()));
			}
		}
		// If cloning fails the original list is returned with reviewer and request data but
		// without UDF data, and the error is logged at fine level.
		List<IDCRoleUser> clonedUserList = new ArrayList<IDCRoleUser>();
		try {
			clonedUserList = DaoUtils
					.cloneIDCObjects(userList, IDCRoleUser.class);

			for (IDCRoleUser user : clonedUserList)
				user.setUDFData(udfUserDao.getUDFMap(user.getId(), udfMap));
			return clonedUserList;
		} catch (Exception e) {
			logger.fine("Error cloning idc role users for populating udf data"
					+ e.getMessage());
		}
		return userList;
	}

	@Override
	public Long getUserCertPh2Pg2UserItemCount(Long certificationId,
			String taskUid, Long roleId, SearchCriteria sc) {
		// Count counterpart of the role assignment list; catalog UDF filters are extracted for
		// USER_ROLE.
		Map<String, Object> udfMap = filterCatalogUDF(sc,
				CertificationConstants.EntityType.USER_ROLE);
		return userCertificationDao.getUserCertPh2Pg2UserItemCount(
				certificationId, taskUid, roleId, sc, udfMap);
	}

	@Override
	public List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(
			Long certificationId, String taskUid, Long appInstanceId,
			PaginationContext context, SearchCriteria sc) {
		// Loads the accounts of one application instance and attaches to each its owning IDC user
		// with user UDF data.
		Map<String, Object> udfMap = filterCatalogUDF(sc,
				CertificationConstants.EntityType.USER);
		List<IDCAccount> accts = userCertificationDao
				.getUserCertPh2Pg2AppInstanceAccountItemList(certificationId,
						taskUid, appInstanceId, sc, context, udfMap);

		Map<String, Object> userUDFs = getUserUDFNames(sc);

		// Fill reviewer information on actions
		Map<Long, User> rMap = new HashMap<Long, User>();
		for (IDCAccount a : accts) {
			List<CertificationTaskAction> actions = a.getTaskActions();
			fillCertTaskActions(actions, certificationId, taskUid, rMap);

			if (a.getProvisioningMethod() != null
					&& a.getProvisioningMethod().equals(
							RiskConstants.PROVISIONING_METHOD_REQUEST)) {
				a.setRequestId(getRequestIdByRequestKey(a.getProvisionedBy()));
			}
			// One user read per account; that user object receives UDF data and is set on the
			// account.
			IDCUser accountUser = identityCertificationDao.getIDCUserById(a
					.getUserId());
			accountUser.setUDFData(udfUserDao.getUDFMap(accountUser.getId(),
					userUDFs));
			a.setUser(accountUser);
		}
		return accts;
	}

	@Override
	public Long getUserCertPh2Pg2AppInstanceAccountItemCount(
			Long certificationId, String taskUid, Long appInstanceId,
			SearchCriteria sc) {
		// Count counterpart of the application instance account list, with catalog UDF filters for
		// ACCOUNT.
		Map<String, Object> udfMap = filterCatalogUDF(sc,
				CertificationConstants.EntityType.ACCOUNT);
		return userCertificationDao.getUserCertPh2Pg2AppInstanceAccountItemCount(
				certificationId, taskUid, appInstanceId, sc, udfMap);
	}

	@Override
	public List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(
			Long certificationId, String taskUid, Long entDefinitionId,
			PaginationContext context, SearchCriteria sc) {
		// Loads entitlement assignments of one definition and enriches them the same way as the
		// role assignment list.
		Map<String, Object> udfMap = filterCatalogUDF(sc,
				CertificationConstants.EntityType.USER);
		List<IDCEndPointUser> epUsers = userCertificationDao
				.getUserCertPh2Pg2EntDefinitionEntAssignItemList(
						certificationId, taskUid, entDefinitionId, context, sc,
						udfMap);

		// Fill reviewer information on actions
		Map<Long, User> rMap = new HashMap<Long, User>();
		for (IDCEndPointUser u : epUsers) {
			List<CertificationTaskAction> actions = u.getTaskActions();
			fillCertTaskActions(actions, certificationId, taskUid, rMap);

			if (u.getProvisioningMethod() != null
					&& u.getProvisioningMethod().equals(
							RiskConstants.PROVISIONING_METHOD_REQUEST)) {
				u.setRequestId(getRequestIdByRequestKey(u.getProvisionedBy()));
			}
		}
		List<IDCEndPointUser> clonedUserList = new ArrayList<IDCEndPointUser>();
		try {
			clonedUserList = DaoUtils
					.cloneIDCObjects(epUsers, IDCEndPointUser.class);

			for (IDCEndPointUser user : clonedUserList)
				user.setUDFData(udfUserDao.getUDFMap(user.getId(), udfMap));
			return clonedUserList;
		} catch (Exception e) {
			logger.fine("Error cloning idc endpoint users for populating udf data"
					+ e.getMessage());
		}
		return epUsers;
	}

	@Override
	public Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(
			Long certificationId, String taskUid, Long entDefinitionId,
			SearchCriteria sc) {
		// Count counterpart with catalog UDF filters for ENTITLEMENT_DEFINITION.
		Map<String, Object> udfMap = filterCatalogUDF(sc,
				CertificationConstants.EntityType.ENTITLEMENT_DEFINITION);
		return userCertificationDao.getUserCertPh2Pg2EntDefinitionEntAssignItemCount(
				certificationId, taskUid, entDefinitionId, sc, udfMap);
	}

	// Fills each action's phase-two data through the task manager, then its reviewer login name.
	// Reviewer ids not yet in rMap are fetched in one getUsers call and kept in rMap for later
	// rows that share it; an action whose reviewer is still unknown gets "User not found".
	private void fillCertTaskActions(List<CertificationTaskAction> actions,
			Long certificationId, String taskUid, Map<Long, User> rMap) {
		// Fill reviewer and certification phase information on actions
		certificationTaskManager.fillCertTaskActions(actions, STATE_PHASE_2);

		// Fill reviewer information on actions
		Map<Long, User> lMap = new HashMap<Long, User>();

		for (CertificationTaskAction act : actions) {
			if (!rMap.containsKey(act.getReviewerId())) {
				lMap.put(act.getReviewerId(), null);
			}
		}

		if (!lMap.isEmpty()) {
			// get the user objects
			List<User> reviewers = userService.getUsers(new ArrayList<Long>(
					lMap.keySet()));

			for (User u : reviewers) {
				rMap.put(u.getId(), u);
			}
		}

		// Fill each action user object
		for (CertificationTaskAction act : actions) {
			if (rMap.containsKey(act.getReviewerId())) {
				User reviewer = rMap.get(act.getReviewerId());
				act.setReviewerLoginName(reviewer.getUserName());
			} else {
				act.setReviewerLoginName("User not found");
			}
		}
	}

	// Builds phase-two primary reviewer tasks for role assignments, accounts and attribute values
	// in that order. Details with no reviewer may be auto-certified instead; those are collected
	// and recorded in one skip-phase-two event after all three passes.
	@Override
	public void createP2PrimaryReviewerTasks(IdentityCertification certification) {
		// Created for informing about task items that were to be used for phase
		// two history event generation
		List<CertificationEntity> skipPhase2HistoryUpdateEntities = new ArrayList<CertificationEntity>();
		// Have to do it for all the entity types
		createP2PRTaskForEntityType(CertificationConstants.EntityType.USER_ROLE, certification,
				skipPhase2HistoryUpdateEntities);
		createP2PRTaskForEntityType(CertificationConstants.EntityType.ACCOUNT, certification,
				skipPhase2HistoryUpdateEntities);
		createP2PRTaskForEntityType(CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE,
				certification, skipPhase2HistoryUpdateEntities);

		if (skipPhase2HistoryUpdateEntities != null
				&& skipPhase2HistoryUpdateEntities.size() > 0) {
			actionHistoryHelper.insertSkipPhase2Event(certification,
					skipPhase2HistoryUpdateEntities);
		}
	}

	// Chooses the reviewer source for one detail type from the phase-two reviewer type. With ROLE
	// reviewers each role certifier gets a task first and the default certifiers receive what is
	// left; otherwise user certifiers are assigned directly.
	private void createP2PRTaskForEntityType(CertificationConstants.EntityType entityType,
			IdentityCertification certification,
			List<CertificationEntity> skipPhase2HistoryUpdateEntities) {
		Integer phaseTwoReviewerType = certification.getConfiguration()
				.getPhaseTwoReviewerType();
		logger.info("Phase 2 Reviewer Type : " + phaseTwoReviewerType
				+ " for certification : " + certification.getId());
		// Detail ids already placed in a task during this pass, used by later assignments to skip
		// them.
		List<Long> assignedEntityIds = new ArrayList<Long>();

		if (phaseTwoReviewerType != null
				&& phaseTwoReviewerType
						.equals(CertificationConstants.ReviewerType.ROLE.getKey())) {
			// For ROLE CERTIFIER, it is possible that a certifier may not have
			// assigned to any task items, check and take those users (User
			// Default Certifier) into account of having the tasks
			List<Long> roleCertifierIds = userCertificationDao
					.getCertifierIdsByCertification(certification.getId(),
							entityType,
							CertificationConstants.ReviewerType.ROLE.getKey());

			if (roleCertifierIds != null && !roleCertifierIds.isEmpty()) {
				logger.info("Role Reviewer Ids  : " + roleCertifierIds
						+ " for certification : " + certification.getId());
				for (Long id : roleCertifierIds) {
					// A role certifier that cannot be resolved aborts the whole pass with
					// InvalidArgumentException.
					AbstractEntity certifier = certificationUtil.getCertifier(
							id,
							CertificationConstants.ReviewerType.ROLE.getKey());
					if (certifier == null)
						throw new InvalidArgumentException(Role.class, id,
								certification.getName(), certification.getId());

					List<CertificationEntity> entities = userCertificationDao
							.getPhase2EntitiesByCertifier(
									certification.getId(),
									id,
									entityType,
									STATE_PHASE_1,
									CertificationConstants.ReviewerType.ROLE
											.getKey());
					if (entities != null && !entities.isEmpty()) {
						List<Long> iamUserIds = new ArrayList<Long>();
						// Items already in assignedEntityIds are skipped; a task is created only
						// if something remains, and its ids are added to assignedEntityIds before
						// the decision rows get the certifier and task uid.
						List<CertificationTaskAction> p2prItems = createP2PRTaskItems(
								entities, certifier, iamUserIds,
								assignedEntityIds);
						// If there are no task items for creating, skip
						if (!p2prItems.isEmpty()) {
							String taskUid = certificationTaskManager
									.createTask(p2prItems, entityType,
											certifier, certification);
							List<Long> entityIds = new ArrayList<Long>();
							for (CertificationTaskAction cta : p2prItems) {
								entityIds.add(cta.getEntityId());
							}
							assignedEntityIds.addAll(entityIds);
							userCertificationDao.updateEntityDecisionTables(
									entityIds, entityType, null,
									certifier.getId(), taskUid);
						}
					} else {
						logger.info("no entities for certifier:"
								+ certifier.getName() + " certification:"
								+ certification.getName());
					}
				}
			}

			// Get the User Default Certifiers and assign
			List<Long> userCertifierIds = userCertificationDao
					.getDefaultCertifierIdsByCertification(
							certification.getId(), entityType);
			logger.info("Default certifier ids ( role reviewer is null )  "
					+ userCertifierIds + " for certification : "
					+ certification.getId());

			// Default certifiers see assignedEntityIds, so details taken by a role certifier above
			// are not assigned twice.
			createP2PRTask(entityType, userCertifierIds, certification,
					skipPhase2HistoryUpdateEntities, assignedEntityIds);

		} else {
			// Get the User Certifiers and assign
			List<Long> certifierIds = userCertificationDao
					.getCertifierIdsByCertification(certification.getId(),
							entityType,
							CertificationConstants.ReviewerType.USER.getKey());
			logger.info("User certifier ids ( role reviewer is null )  "
					+ certifierIds + " for certification : "
					+ certification.getId());

			createP2PRTask(entityType, certifierIds, certification,
					skipPhase2HistoryUpdateEntities, assignedEntityIds);

		}
	}

    // Assigns one detail type to user certifiers, moving self-certification items to an alternate
    // reviewer, then handles details that have no reviewer: roles and accounts are auto-certified,
    // while attribute values are first offered to application instance certifiers.
    private void createP2PRTask(EntityType entityType, List<Long> certifierIds, IdentityCertification certification,
            List<CertificationEntity> skipPhase2HistoryUpdateEntities,
            List<Long> assignedEntityIds) {
        Integer phaseTwoReviewerType = certification.getConfiguration().getPhaseTwoReviewerType();

        logger.info("Phase 2 Reviewer Type " +  phaseTwoReviewerType + " for certification : " + certification.getId());
        
        if (certifierIds != null && !certifierIds.isEmpty()) {
            for (Long id : certifierIds) {
                // A certifier id with no user aborts with InvalidArgumentException.
                User certifier = userService.getUser(id);
                if (certifier == null) {
                    throw new InvalidArgumentException(User.class, id, certification.getName(), certification.getId());
                }

                List<CertificationEntity> entities = userCertificationDao.getPhase2EntitiesByCertifier(certification.getId(), id, entityType, STATE_PHASE_1, CertificationConstants.ReviewerType.USER.getKey());
                if (entities != null && !entities.isEmpty()) {
                    List<Long> iamUserIds = new ArrayList<>();
                    // iamUserIds is filled in step with p2prItems, so index i gives the IAM user
                    // that item belongs to.
                    List<CertificationTaskAction> p2prItems = createP2PRTaskItems(entities, certifier, iamUserIds, assignedEntityIds);
                    List<Long> entityIds = new ArrayList<>();

                    Set<Integer> itemsToRemove = new HashSet<>();

                    for (int i = 0; i < p2prItems.size(); i++) {
                        CertificationTaskAction a = p2prItems.get(i);
                        // When self-certification is disallowed and the certifier is the user
                        // under review, that item alone goes into a new task for the alternate
                        // reviewer and its index is remembered. For example items for users [7, 9]
                        // with certifier 7 send item 0 to the alternate and keep item 1.
                        if (certification.getConfiguration().isDisallowSelfCertification() && id.equals(iamUserIds.get(i))) {
                            User alternateCertifier = certificationUtil.findAlternateReviewerToAvoidSelfCertification(certifier, certification.getConfiguration(), certification.getName());
                            logger.log(Level.FINE, "self-certification detected: certifier = " + id + "; alternate certifier = " + alternateCertifier.getId());                            
                            List<CertificationTaskAction> alternateP2prItems = new ArrayList<>();
                            alternateP2prItems.add(a);                            
                            String alternateTaskUid = certificationTaskManager.createTask(alternateP2prItems, entityType, alternateCertifier, certification);
                            List<Long> alternateEntityIds = new ArrayList<>();
                            alternateEntityIds.add(a.getEntityId());
                            userCertificationDao.updateEntityDecisionTables(alternateEntityIds, entityType, null, alternateCertifier.getId(), alternateTaskUid);
                            itemsToRemove.add(i);
                        } else {
                            entityIds.add(a.getEntityId());
                        }
                    }

                    // The remembered indexes are filtered out in a second pass so the indexes stay
                    // aligned while the first loop runs.
                    List<CertificationTaskAction> tmpItems = new ArrayList<>();
                    logger.log(Level.FINE, "removing tasks assigned to alternative users: " + itemsToRemove);
                    for (int i = 0; i < p2prItems.size(); i++) {
                        if (!itemsToRemove.contains(i)) {
                            tmpItems.add(p2prItems.get(i));
                        }
                    }
                    p2prItems = tmpItems;

                    // entityIds holds only the kept items, so the certifier's decision rows match
                    // its task.
                    if (!p2prItems.isEmpty()) {
                        String taskUid = certificationTaskManager.createTask(p2prItems, entityType, certifier, certification);
                        userCertificationDao.updateEntityDecisionTables(entityIds, entityType, null, certifier.getId(), taskUid);
                    }
                } else {
                    logger.info("no entities for certifier:"+certifier.getName() + " certification:"+ certification.getName());
                }
            }
        }

        List<CertificationEntity> certEntity = null;
        if( EntityType.USER_ROLE.equals(entityType) ) {
            // Orphan roles are auto-certified and remembered for the skip-phase-two event; no task
            // is created for them.
            certEntity = userCertificationDao.getOrphanRoles(certification.getId(), STATE_PHASE_1, phaseTwoReviewerType);
            if( certEntity != null && !certEntity.isEmpty() ) {
                List<CertificationTaskAction> items = new ArrayList<>();
                for( CertificationEntity e : certEntity ) {
                    CertificationTaskAction a = new CertificationTaskAction();
                    a.setEntityId( e.getEntityId() );
                    a.setParentEntityId(e.getParentEntityId());
                    a.setEntityType(e.getEntityType());
                    items.add(a);
                }

                List<Long> entityIds = new ArrayList<>();
                for( CertificationTaskAction a : items ){
                    entityIds.add(a.getEntityId());
                }

                logger.info("Orphan Role Entity Ids to be auto certified " + entityIds + " for certification " + certification.getId());
                userCertificationDao.certifyOrphanRoles(entityIds, certification.getId());
                skipPhase2HistoryUpdateEntities.addAll(certEntity);
            }
        } else if( EntityType.ACCOUNT.equals(entityType) ){
            // Orphan accounts follow the same auto-certify path.
            certEntity = userCertificationDao.getOrphanAccounts(certification.getId(), STATE_PHASE_1, phaseTwoReviewerType);
            
            if( certEntity != null && !certEntity.isEmpty() ) {
                List<CertificationTaskAction> items = new ArrayList<>();
                for( CertificationEntity e : certEntity ) {
                    CertificationTaskAction a = new CertificationTaskAction();
                    a.setEntityId( e.getEntityId() );
                    a.setParentEntityId(e.getParentEntityId());
                    a.setEntityType(e.getEntityType());
                    items.add(a);
                }

                List<Long> entityIds = new ArrayList<>();
                for( CertificationTaskAction a : items ){
                    entityIds.add(a.getEntityId());
                }

                logger.info("Orphan Account Entity Ids to be auto certified " + entityIds + " for certification " + certification.getId());
                userCertificationDao.certifyOrphanAccounts(entityIds, certification.getId());
                skipPhase2HistoryUpdateEntities.addAll(certEntity);
            }
        } else if( EntityType.ACCOUNT_ATTRIBUTE_VALUE.equals(entityType) ){
            // Orphan attribute values are first assigned to application instance certifiers, and
            // only those left without one are auto-certified at the end.
            List<Long> appInstanceCertifiers = userCertificationDao.getAppInstanceCertifiersForOrphanEntitlements(certification.getId(), phaseTwoReviewerType);

            logger.info("Application Instance Certifiers to handle orphan entitlements " + appInstanceCertifiers + " form certification " + certification.getId());

            // A fresh list replaces the parameter, so entitlement assignment starts with no
            // skipped ids and the caller's list is unchanged.
            assignedEntityIds = new ArrayList<>();

            // With ROLE reviewers the application instance certifiers are resolved by reviewer
            // type, falling back to the default application instance certifiers when there are
            // none; with user reviewers the certifiers go straight to the default assignment.
            if (phaseTwoReviewerType != null && phaseTwoReviewerType.equals(CertificationConstants.ReviewerType.ROLE.getKey())) {
                if( appInstanceCertifiers != null && !appInstanceCertifiers.isEmpty() ) {
                    for (Long id : appInstanceCertifiers) {
                        List<CertificationEntity> entitlementIds = userCertificationDao.getOrphanEntitlementsByCertifier(certification.getId(), id, STATE_PHASE_1, phaseTwoReviewerType, false);
                        logger.info("Orphan entitlement ids  " + entitlementIds + " for App Instance certifier " + id);
                        if( entitlementIds != null && !entitlementIds.isEmpty() ) {
                            // A certifier that cannot be resolved for the reviewer type aborts
                            // with InvalidArgumentException.
                            AbstractEntity certifier = certificationUtil.getCertifier(id, phaseTwoReviewerType);

                            if (certifier == null) {
                                throw new InvalidArgumentException(Role.class, id, certification.getName(), certification.getId());
                            }

                            List<Long> iamUserIds = new ArrayList<>();
                            List<CertificationTaskAction> p2prItems = createP2PRTaskItems(entitlementIds, certifier, iamUserIds, assignedEntityIds);
                            List<Long> entityIds = new ArrayList<>();
                            if (!p2prItems.isEmpty()) {
                                for (CertificationTaskAction a : p2prItems) {
                                    entityIds.add(a.getEntityId());
                                }
                                // Ids are marked assigned before the task is created, so a later
                                // certifier in this loop skips them.
                                assignedEntityIds.addAll(entityIds);

                                String taskUid = certificationTaskManager.createTask(p2prItems, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certifier, certification);
                                logger.fine(" task uid for orphan entitlements :" + taskUid + " certificatio name:" + certification.getName());

                                userCertificationDao.updateEntityDecisionTables(entityIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, null, certifier.getId(), taskUid);
                            }
                        }
                    }
                } else {

                    List<Long> defaultAppInstanceCertifiers = userCertificationDao.getDefaultAppInstanceCertifiersForOrphanEntitlements(certification.getId());
                    logger.info("Default Application Instance Certifier Ids : " + defaultAppInstanceCertifiers + " for certification " + certification.getId());

                    if (defaultAppInstanceCertifiers != null && defaultAppInstanceCertifiers.size() > 0) {
                        assignOrphanEntitlementsToDefaultAppInstanceCertifier(certification, defaultAppInstanceCertifiers, phaseTwoReviewerType, assignedEntityIds);
                    }
                }
            } else {
                assignOrphanEntitlementsToDefaultAppInstanceCertifier(certification, appInstanceCertifiers, phaseTwoReviewerType, assignedEntityIds);
            }

            // Attribute values that still have no application instance certifier are
            // auto-certified and added to the skip list.
            List<CertificationEntity> entitlementIds = userCertificationDao.getOrphanEntitlementsForNoCertifierForAppInstance(certification.getId(), STATE_PHASE_1, phaseTwoReviewerType);

            if( entitlementIds != null && !entitlementIds.isEmpty() ) {
                List<CertificationTaskAction> items = new ArrayList<>();
                for( CertificationEntity e : entitlementIds ) {
                    CertificationTaskAction a = new CertificationTaskAction();
                    a.setEntityId( e.getEntityId() );
                    a.setParentEntityId(e.getParentEntityId());
                    a.setEntityType(e.getEntityType());
                    items.add(a);
                }

                List<Long> entityIds = new ArrayList<>();
                for( CertificationTaskAction a : items ){
                    entityIds.add(a.getEntityId());
                }

                logger.info("Orphan Entitlement Entity Ids to be auto certified " + entityIds + " for certification " + certification.getId());
                userCertificationDao.certifyOrphanEntitlements(entityIds, certification.getId());
                skipPhase2HistoryUpdateEntities.addAll(entitlementIds);
            }
        }
    }

    // Assigns orphan attribute values to each certifier in the list as a user, with the same
    // self-certification handling as createP2PRTask; an unknown user id aborts with
    // InvalidArgumentException.
    private void assignOrphanEntitlementsToDefaultAppInstanceCertifier(IdentityCertification certification,
            List<Long> appInstanceCertifiers, Integer phaseTwoReviewerType, List<Long> assignedEntityIds) {

        logger.info("Default Application Instance certifier ids " + appInstanceCertifiers + " for certification " + certification.getId());
        if( appInstanceCertifiers != null && !appInstanceCertifiers.isEmpty() ) {
            for (Long id : appInstanceCertifiers) {
                List<CertificationEntity> entitlementIds = userCertificationDao.getOrphanEntitlementsByCertifier(certification.getId(), id, STATE_PHASE_1, phaseTwoReviewerType, true);
                logger.info("Orphan entitlement ids " + entitlementIds + " for default app instance certifier " + id);
                if( entitlementIds != null && !entitlementIds.isEmpty() ) {
                    User certifier = userService.getUser(id);
                    if (certifier == null) {
                        throw new InvalidArgumentException(User.class, id, certification.getName(), certification.getId());
                    }

                    List<Long> iamUserIds = new ArrayList<>();
                    // Items listed in assignedEntityIds are not offered to this certifier.
                    List<CertificationTaskAction> p2prItems = createP2PRTaskItems(entitlementIds, certifier, iamUserIds, assignedEntityIds);
                    List<Long> entityIds = new ArrayList<>();
                    
                    Set<Integer> itemsToRemove = new HashSet<>();
                    
                    for (int i = 0; i < p2prItems.size(); i++) {
                        CertificationTaskAction a = p2prItems.get(i);
                        if (certification.getConfiguration().isDisallowSelfCertification() && id.equals(iamUserIds.get(i))) {
                            User alternateCertifier = certificationUtil.findAlternateReviewerToAvoidSelfCertification(certifier, certification.getConfiguration(), certification.getName());                            
                            logger.log(Level.FINE, "self-certification detected: certifier = " + id + "; alternate certifier = " + alternateCertifier.getId());
                            List<CertificationTaskAction> alternateP2prItems = new ArrayList<>();
                            alternateP2prItems.add(a);
                            String alternateTaskUid = certificationTaskManager.createTask(alternateP2prItems, EntityType.ACCOUNT_ATTRIBUTE_VALUE, alternateCertifier, certification);
                            List<Long> alternateEntityIds = new ArrayList<>();                            
                            alternateEntityIds.add(a.getEntityId());                            
                            userCertificationDao.updateEntityDecisionTables(alternateEntityIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, null, alternateCertifier.getId(), alternateTaskUid);
                            itemsToRemove.add(i);
                        } else {
                            entityIds.add(a.getEntityId());
                        }
                    }

                    List<CertificationTaskAction> tmpItems = new ArrayList<>();
                    logger.log(Level.FINE, "removing tasks assigned to alternative users: " + itemsToRemove);
                    for (int i = 0; i < p2prItems.size(); i++) {
                        if (!itemsToRemove.contains(i)) {
                            tmpItems.add(p2prItems.get(i));
                        }
                    }
                    p2prItems = tmpItems;

                    if (!p2prItems.isEmpty()) {
                        String taskUid = certificationTaskManager.createTask(p2prItems, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certifier, certification);

                        logger.fine(" task uid for orphan entitlements :" + taskUid + " certificatio name:" + certification.getName());

                        userCertificationDao.updateEntityDecisionTables(entityIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, null, certifier.getId(), taskUid);
                    }
                } else {
                    logger.fine(" no orphan entitlements for certifier id:"+ id + " certification name: "+ certification.getName());
                }

            }
        } else {
            logger.fine(" no orphan entitlements for certification :" + certification.getName());
        }
    }

    // Turns entities into phase-two task items for one certifier, skipping ids in ignoreEntityIds.
    // Every item gets reviewer type 1 and phase STATE_PHASE_2, and its IAM user id is appended to
    // iamUserIds in the same order.
    private List<CertificationTaskAction> createP2PRTaskItems(List<CertificationEntity> entities,
            AbstractEntity certifier,
            List<Long> iamUserIds,
            List<Long> ignoreEntityIds) {
        List<CertificationTaskAction> items = new ArrayList<>();
        for( CertificationEntity e : entities ) {
            // entities already assigned elsewhere are skipped
            if( !ignoreEntityIds.contains(e.getEntityId())) {
                CertificationTaskAction a = new CertificationTaskAction();
                a.setEntityId(e.getEntityId());
                a.setEntityType(e.getEntityType());
                a.setParentEntityId(e.getParentEntityId());
                a.setParentEntityType(e.getParentEntityType());
                a.setReviewerId(certifier.getId());
                a.setReviewerType(1);
                a.setPhase(STATE_PHASE_2);
                iamUserIds.add(e.getIamUserId());
                items.add(a);
            }
        }

        return items;
    }


    @Override
    public void createP2VerificationTasks(IdentityCertification certification) {
        // Creates one phase-two verification task per phase-two task that still holds delegated
        // items, for that task's reviewer; throws CertificationIllegalStateException when no such
        // task exists.
        List<CertificationTaskInfo> p2prTasksWithDelegatdItems = certificationTaskManager.getTasksWithItemStatus(certification.getId(), STATE_PHASE_2, LINE_ITEM_DELEGATED);

        if (p2prTasksWithDelegatdItems == null || p2prTasksWithDelegatdItems.isEmpty()) {
            throw new CertificationIllegalStateException("IAM-8010031", new String[] {certification.getName(), String.valueOf(certification.getId())});
        }     
        
        for (CertificationTaskInfo task : p2prTasksWithDelegatdItems) {
            
            AbstractEntity reviewer = certificationUtil.getCertifier(task.getReviewerId(), task.getReviewerType());
            
            // A reviewer that no longer resolves is logged and its task skipped; the other tasks
            // still get verification tasks.
            if (reviewer == null) {
                logger.severe(" user/role entity not found,  id:"+task.getReviewerId()+" for task:"+ task.getUid());
                continue;
            }

            List<CertificationTaskAction> delegatedTaskActions = certificationTaskManager.getTaskActions(task.getUid(), LINE_ITEM_DELEGATED);
            Set<Long> delegatedEntityIds = new HashSet<>();

            for( CertificationTaskAction delegatedLineItem : delegatedTaskActions ){
                delegatedEntityIds.add(delegatedLineItem.getEntityId());
            }

            List<CertificationTaskAction> taskActions = new ArrayList<>();

            // The verification task covers the actions recorded on the delegated entities in
            // STATE_PHASE_2_D plus the task's own verifiable actions; the entity type is taken
            // from the first delegated action.
            taskActions.addAll( certificationTaskManager.getTaskActions(delegatedEntityIds, delegatedTaskActions.get(0).getEntityType(), STATE_PHASE_2_D, 2) );
            taskActions.addAll( certificationTaskManager.getVerifiableTaskActionsByTaskUid(task.getUid()) );
            
            if (taskActions != null && !taskActions.isEmpty()) {
                String taskName = certification.getName();
                
                // The workflow task title is preferred; if the workflow call fails, the
                // certification name is kept.
                try {
                    taskName = certificationTaskService.getTaskTitle(task.getUid());
                } catch (CertificationWorkflowException ex) {}
                
                Set<CertificationEntity> taksEntitiesToUpdate = new HashSet<>();

                // Items are copies of the collected actions with recipient and task uid cleared
                // and phase STATE_PHASE_2_V.
                List<CertificationTaskAction> p2vTaskItems = createP2vTaskItems(taskActions);
                //create task
                String p2vTaskUid = certificationTaskManager.createTask(p2vTaskItems, taskName, null, reviewer, certification);
                
                // Each item's decision row records its action, the reviewer and the new task uid,
                // all written in one call.
                for (CertificationTaskAction a : p2vTaskItems) {
                    CertificationEntity ce = new CertificationEntity();
                    ce.setEntityId(a.getEntityId());
                    ce.setEntityType(a.getEntityType());
                    ce.setLastAction(a.getAction());
                    ce.setLastReviewerId(reviewer.getId());
                    ce.setLastReviewerTaskUid(p2vTaskUid);
                    taksEntitiesToUpdate.add(ce);
                }

                userCertificationDao.updateDecisionTables(taksEntitiesToUpdate);

                logger.fine(" created p2v task with uid:"+p2vTaskUid+" for certification :"+ certification.getName());
            } else {
                logger.warning(" no delegated item found within task :"+ task.getUid()+" certification name:"+ certification.getName());
            }

        }
    }

    @Override
    public void insertUserCertAppInstUDFs(List<IDCEndPoint> endpoints) {
        // Stores catalog UDF values for each application instance that has any, keyed by the
        // endpoint id.
        for (IDCEndPoint endpoint : endpoints) {
            if ((endpoint.getUdfMap() != null) && (endpoint.getUdfMap().size() > 0))
                idcCatalogUDFDao.insertCatalogUDFs(endpoint.getId(), EntityType.APPLICATION_INSTANCE,endpoint.getUdfMap());
        }
    }

    // Groups the actions by entity type and writes each group's decision rows once with the same
    // action, reviewer and task uid. For example actions USER 1, USER_ROLE 5, USER 2 give two
    // calls: USER [1, 2] and USER_ROLE [5].
    private void updateEntityDecisionTables(List<CertificationTaskAction> actions, Integer action, Long reviewerId, String taskUid) {
        Map<EntityType, List<Long>> entityTypeMap = new HashMap<>();
        
        for (CertificationTaskAction a : actions) {
            List<Long> entityIds = entityTypeMap.get(a.getEntityType());

            if( entityIds == null ){
                entityIds = new ArrayList<>();
                entityTypeMap.put(a.getEntityType(), entityIds);
            }

            entityIds.add(a.getEntityId());
        }

        for( Map.Entry<EntityType, List<Long>> e : entityTypeMap.entrySet() ){
            userCertificationDao.updateEntityDecisionTables(e.getValue(), e.getKey(), action, reviewerId, taskUid);
        }
    }

	/**
	 * Per entity level, go through the decision map, then use that decision to update phase
	 * decisions of the entities
	 */
	@Override
	public void calculatePhaseBoundaryDecision(final Long certificationId, final Integer currentPhase) {

		// Only role, account and attribute value decisions are copied here; for each type present
		// in the certification, the decisions taken in the phase are read from the task actions
		// and written as that phase's decisions.
		Map<EntityType, List<Long>> idListMap = userCertificationDao.getEntityTypeIdMapByCert(certificationId);

		if (idListMap.containsKey(EntityType.USER_ROLE)) {
			List<Long> ids = idListMap.get(EntityType.USER_ROLE);
			Map<Long, Integer> decMap = certificationTaskDao.getEntityActionMapJDBC(ids, EntityType.USER_ROLE, currentPhase);
			userCertificationDao.updatePhaseDecisionsJDBC(decMap, EntityType.USER_ROLE, certificationId, currentPhase);

		}

		if (idListMap.containsKey(EntityType.ACCOUNT)) {
			List<Long> ids = idListMap.get(EntityType.ACCOUNT);
			Map<Long, Integer> decMap = certificationTaskDao.getEntityActionMapJDBC(ids, EntityType.ACCOUNT, currentPhase);
			userCertificationDao.updatePhaseDecisionsJDBC(decMap, EntityType.ACCOUNT, certificationId, currentPhase);
		}

		if (idListMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
			List<Long> ids = idListMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE);
			Map<Long, Integer> decMap = certificationTaskDao.getEntityActionMapJDBC(ids, EntityType.ACCOUNT_ATTRIBUTE_VALUE, currentPhase);
			userCertificationDao.updatePhaseDecisionsJDBC(decMap, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certificationId, currentPhase);
		}

		// After the final review phase the users' phase-conflict flags are updated as well.
		if (currentPhase == CertificationConstants.STATE_FINAL_REVIEW) {
			userCertificationDao.updatePhaseConflictFlagOnUsers(certificationId);
		}

	}

	private List<CertificationTaskAction> createP2vTaskItems(final List<CertificationTaskAction> delegatedItems) {

		// Copies each delegated action into a verification item with recipient and task uid
		// cleared and phase STATE_PHASE_2_V.
		List<CertificationTaskAction> p2vTaskItems = new ArrayList<CertificationTaskAction>();
		for (CertificationTaskAction da : delegatedItems) {
			CertificationTaskAction va = new CertificationTaskAction();
			BeanUtils.copyProperties(da, va);
			va.setRecipientId(null);
			va.setTaskUid(null);
			va.setPhase(STATE_PHASE_2_V);
			p2vTaskItems.add(va);
		}
		return p2vTaskItems;
	}

	@Override
	public Set<MetaDataDefinition> getCatalogUDFAttributes() {
		// Returns the catalog metadata definitions that are both user-defined and certifiable; an
		// empty set when none match, and null when reading the metadata throws, so callers must
		// tell null from empty.
		Set<MetaDataDefinition> catalogUDFSet = new HashSet<MetaDataDefinition>();
		try {
			List<MetaDataDefinition> defList = getMetaDataDefinitionManager().getMetadataForCatalogItem();
			if (defList != null && defList.size() > 0) {
				for (MetaDataDefinition def : defList) {
					if (def.isUdf() && def.isCertifiable()) {
						catalogUDFSet.add(def);
					}
				}
			}

		} catch (Exception e) {
			logger.fine("ERROR: Error finding catalog metadata info: " + e.getMessage());
			return null;
		}
		return catalogUDFSet;
	}

	@Override
	public List<String> createP1VerificationTask(final IdentityCertification idc, final Date date) {
		Set<CertificationEntity> entitiesToUpdate = new HashSet<CertificationEntity>();
		// The task manager fills entitiesToUpdate while creating the phase-one verification tasks,
		// and those decision rows are then written in one call.
		List<String> p1vTaskUids = certificationTaskManager.createP1VerificationTask(idc, date, entitiesToUpdate);
		// update decision fields of entities
		userCertificationDao.updateDecisionTables(entitiesToUpdate);
		return p1vTaskUids;
	}

	@Override
	public String populateUserCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert,
			User newReviewer, Set<Long> userEntityIds, String comments) {

		// Copies the chosen user line items from origCert into newCert, then creates newCert's
		// first task; copying first means the new rows exist when initializeCertificationTask
		// updates the certification's users.
		createUserLineItemsAndDetails(userEntityIds, origCert, newCert, comments);
		String newTaskUid = this.initializeCertificationTask(newCert);

		return newTaskUid;
	}

	@Override
	public String populateUserCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert,
			User newReviewer, Set<Long> userEntityIds) {
		// Overload without comments; passes null to the full version.
		return populateUserCertificationWithItems(origCert, newCert, newReviewer, userEntityIds, null);
	}

	private void createUserLineItemsAndDetails(Set<Long> userEntityIds, IdentityCertification origCert,
			IdentityCertification newCert, String comments) {

		// Each user line item with all its roles, accounts and attribute rows is copied into the
		// new certification under a fresh entity id from CERTD_USER_SEQ.
		for (Long origUserEid : userEntityIds) {
			IDCUser idcUser1 = userCertificationDao.getIDCertUserByEntityId(origUserEid);
			Long newUserEid = findNextSequenceId("CERTD_USER_SEQ");
			Integer worksForMe = null;
			Integer lastAction = null;
			
			// line items are claimed up front only when auto-claim is allowed
			if (!newCert.getConfiguration().isAllowAutoClaim()) {
				worksForMe = null;
				lastAction = null;
			} else {
				// With auto-claim allowed the copy starts claimed; otherwise it starts with no
				// decision.
				worksForMe = IdentityCertification.LINE_ITEM_CLAIMED;
				lastAction = IdentityCertification.LINE_ITEM_CLAIMED;
			}

			// The snapshot user id of the original line item links the copied rows to the same
			// user and child snapshots.
			userCertificationDao.copyIDCUser(origCert.getId(), newCert.getId(), origUserEid, newUserEid, worksForMe,
					lastAction, idcUser1.getId(), comments);
			userCertificationDao.copyIDCUserRoles(origCert.getId(), newCert.getId(), idcUser1.getId(), newUserEid);
			userCertificationDao.copyIDCUserAccounts(origCert.getId(), newCert.getId(), idcUser1.getId(), newUserEid);
			userCertificationDao.copyIDCUserAccountAttributes(origCert.getId(), newCert.getId(), idcUser1.getId(), newUserEid);
		}
	}

	@Override
	public void markItemsReassigned(String origTaskUid, Set<Long> userEntityIds, EntityType entityType,
			Long origReviewerId, Long newReviewerId, String comments, Date actionDate) {

		// update line item level
		certificationTaskManager.markItemsReassigned(origTaskUid, userEntityIds, EntityType.USER, origReviewerId,
				newReviewerId, comments);

		// update children decision fields
		List<Long> userEidList = new ArrayList<Long>(userEntityIds);
		// After the task manager records the reassignment of the user line items, the users and
		// their three child kinds get LINE_ITEM_REASSIGNED with the comments and actionDate;
		// certifyUser and calculateFRD skip such users afterwards.
		userCertificationDao.updateTaskInfoForUsers(LINE_ITEM_REASSIGNED, comments, actionDate,
				userEidList);
		userCertificationDao.updateTaskInfoForUserChildrenEntities(LINE_ITEM_REASSIGNED, comments,
				actionDate, userEidList, EntityType.USER_ROLE);
		userCertificationDao.updateTaskInfoForUserChildrenEntities(LINE_ITEM_REASSIGNED, comments,
				actionDate, userEidList, EntityType.ACCOUNT);
		userCertificationDao.updateTaskInfoForUserChildrenEntities(LINE_ITEM_REASSIGNED, comments,
				actionDate, userEidList, EntityType.ACCOUNT_ATTRIBUTE_VALUE);

	}

	// update the appropriate user and its children entities to the new reviewer info
	@Override
	public void updateReviewerInfoByEntities(IdentityCertification origCert, User newReviewer, String newTaskUid,
			Set<Long> userEntityIds) {
		// update reviewer info for the details and update reviewer and taskuid info
		if (userEntityIds != null && !userEntityIds.isEmpty()) {
			// Users are matched on their own entity ids and roles, accounts and attribute values
			// on their parent entity id, so every child of those users moves to the new reviewer
			// and task; a null or empty set changes nothing.
			userCertificationDao.updateReviewerInfoByEntities(EntityType.USER, userEntityIds, newReviewer.getId(), newTaskUid);
			userCertificationDao.updateReviewerInfoByParentEntities(EntityType.USER_ROLE, userEntityIds, newReviewer.getId(), newTaskUid);
			userCertificationDao.updateReviewerInfoByParentEntities(EntityType.ACCOUNT, userEntityIds, newReviewer.getId(), newTaskUid);
			userCertificationDao.updateReviewerInfoByParentEntities(EntityType.ACCOUNT_ATTRIBUTE_VALUE, userEntityIds, newReviewer.getId(), newTaskUid);

		}
	}
	
	@Override
	public void updateReviewerInfoByEntities(IdentityCertification idc, User recipientUser, String newTaskUid,
			Map<EntityType, Set<Long>> entitiesMap) {
		// update reviewer info for the details and update reviewer and taskuid info
		if (entitiesMap != null && !entitiesMap.isEmpty()) {
			// Each type's ids are updated directly by entity id, without following children; a
			// null or empty map does nothing.
			for (EntityType entityType : entitiesMap.keySet()) {
				userCertificationDao.updateReviewerInfoByEntities(entityType, entitiesMap.get(entityType), recipientUser.getId(), newTaskUid);
			}
		}
	}

	@Override
	public void fixUnrevokedEntitlementsOfRevokedAccounts(Long certificationId) {

		// Revokes every attribute value under an account revoked in this certification, using the
		// account's status end date, then records one event with a scope per user. Returns early
		// when the certification has no users.
		Map<Long, Long> userIdToEntityId = userCertificationDao.getIDCUserIdToEntityIdMap(certificationId);

		if (userIdToEntityId == null || userIdToEntityId.entrySet().size() <= 0) {
			return;
		}

		// Fixed comment stored on each revoked attribute and on the history event.
		String comment = "AUTOMATICALLY REVOKED BECAUSE ACCOUNT REVOKED";

		Set<Long> userIds = new HashSet<>(userIdToEntityId.keySet());
		MTSRMStopWatches stopWatches = new MTSRMStopWatches("P2 account/entitlement post-fix stop-watches");
		SRMStopWatch fetchRevokedAccounts = stopWatches.getStopWatch("01-Fetch revoked user accounts for " + userIds.size() + " users");
		SRMStopWatch fetchAccountAttributes = stopWatches.getStopWatch("02-Fetch attributes for revoked user accounts");
		Map<Long, Set<Long>> userEntityIdToAttrEntityId = new HashMap<Long, Set<Long>>();
		Map<Long, Date> attrEntityIdToAcctStatusEndDate = new HashMap<Long, Date>();
		for (Long userId : userIds) {
			fetchRevokedAccounts.resume();
			// Accounts are read per user, and only those whose decision is STATUS_REVOKED
			// contribute attributes.
			List<IDCAccount> accounts = identityCertificationDao.getIDCAccountsByUserWithRevokes(certificationId, userId);
			fetchRevokedAccounts.suspend(accounts == null ? 0 : accounts.size());
			if (accounts != null) {
				for (IDCAccount account : accounts) {
					if (!CertificationConstants.STATUS_REVOKED.equals(account.getCertified())) {
						continue;
					}
					fetchAccountAttributes.resume();
					List<IDCAccountAttribute> attributes = identityCertificationDao.getIDCAccountAttributesByAccount(account.getId());
					fetchAccountAttributes.suspend(attributes == null ? 0 : attributes.size());
					if (attributes != null && attributes.size() > 0) {
						for (IDCAccountAttribute attr : attributes) {
							// Attribute entity ids are grouped under the user's line item entity
							// id for the history scope, and each remembers its account's end date;
							// an attribute seen under two accounts keeps the last one.
							Set<Long> attrEntityIds = userEntityIdToAttrEntityId.get(userIdToEntityId.get(userId));
							if (attrEntityIds == null) {
								attrEntityIds = new HashSet<Long>();
								userEntityIdToAttrEntityId.put(userIdToEntityId.get(userId), attrEntityIds);
							}
							attrEntityIds.add(attr.getEntityId());
							attrEntityIdToAcctStatusEndDate.put(attr.getEntityId(), account.getStatusEndDate());
						}
					}
				}
			}
		}
		if (attrEntityIdToAcctStatusEndDate.entrySet().size() > 0) {
			List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
			List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
			SRMStopWatch updateAccountAttributes = stopWatches.getStopWatch("03-Revoke attributes for revoked user accounts");
			updateAccountAttributes.resume();
			for (Long attrId : attrEntityIdToAcctStatusEndDate.keySet()) {
				// STATE_PHASE_2 keeps the parent accounts unchanged, and the null history lists
				// add no scope here because the event is built separately below.
				certifyUserAccountAttribute(certificationId, CertificationConstants.STATE_PHASE_2, null, null, attrId,
						CertificationConstants.STATUS_REVOKED, attrEntityIdToAcctStatusEndDate.get(attrId), comment, null, null);
			}
			updateAccountAttributes.suspend(attrEntityIdToAcctStatusEndDate == null ? 0 : attrEntityIdToAcctStatusEndDate.keySet().size());
			// One event with action value 9, created under the certification server id, carrying
			// the fixed comment.
			actionHistoryHelper.addEventData(Integer.valueOf(9), certificationId, CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID,
					null, null, null, comment, new Date(), null, actionHistoryList);
			Long eventId = actionHistoryList.get(actionHistoryList.size() - 1).getEventId();

			// One scope entry per user, all under that single event.
			for (Long userEntityId : userEntityIdToAttrEntityId.keySet()) {
				if (userEntityIdToAttrEntityId.get(userEntityId) != null && userEntityIdToAttrEntityId.get(userEntityId).size() > 0) {
					actionHistoryHelper.addEventScopeForLineItemDetails(certificationId, userEntityId, eventId, new ArrayList<Long>(
							userEntityIdToAttrEntityId.get(userEntityId)), EntityType.ACCOUNT_ATTRIBUTE_VALUE, actionHistoryScopeList);
				}
			}
			actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		}
	}


	private void mergeReviewerIdsToNameMap(Map<Long, String> reviewerIdsToNameMap, Map<Long, Map<Integer, CertificationDecision>> decisions) {

		// Adds names for certifier ids found in the decisions that are not cached yet, fetched in
		// one lookup; ids with no user stay unmapped, so their certifiedBy later resolves to null.
		Set<Long> ids = new HashSet<Long>();

		for (Map<Integer, CertificationDecision> phaseToDecision : decisions.values()) {
			for (CertificationDecision decision : phaseToDecision.values()) {
				if (decision.getCertifiedById() != null && !reviewerIdsToNameMap.containsKey(decision.getCertifiedById())) {
					ids.add(decision.getCertifiedById());
				}
			}
		}

		if (!ids.isEmpty()) {
			List<Long> idsLst = new ArrayList<Long>(ids);
			List<User> users = certificationUtil.getUsers(idsLst);

			for (User u : users) {
				reviewerIdsToNameMap.put(u.getId(), u.getUserName());
			}
		}
	}

	private void mergeActionToLIToLIDetails(
			Map<Integer, Map<Long, Map<EntityType, Set<Long>>>> actionToLIToLIDetails, Long lineItemEntityId,
			Long detailEntityId, EntityType detailType, CertificationDecision frd) {

		// Files a final decision under decision value, line item, detail type and ids. The line
		// item itself is stored under the key USER with a null set, while details add their id
		// under their own type. Decisions without a value, a missing line item id, or a detail id
		// without a type are ignored. For example a revoke on user 10 and on its role 55 gives
		// {revoked: {10: {USER: null, USER_ROLE: [55]}}}.
		if (frd.getCertified() == null || lineItemEntityId == null || (detailEntityId != null && detailType == null)) {
			return;
		}

		Map<Long, Map<EntityType, Set<Long>>> lineItemsAndDetailsPerAction = actionToLIToLIDetails
				.get(frd.getCertified());
		if (lineItemsAndDetailsPerAction == null) {
			lineItemsAndDetailsPerAction = new HashMap<Long, Map<EntityType, Set<Long>>>();
			actionToLIToLIDetails.put(frd.getCertified(), lineItemsAndDetailsPerAction);
		}

		Map<EntityType, Set<Long>> details = lineItemsAndDetailsPerAction.get(lineItemEntityId);
		if (details == null) {
			details = new HashMap<EntityType, Set<Long>>();
			lineItemsAndDetailsPerAction.put(lineItemEntityId, details);
		}

		if (detailEntityId == null) {
			details.put(EntityType.USER, null);
		} else {
			if (detailType != null) {
				Set<Long> detailsByType = details.get(detailType);
				if (detailsByType == null) {
					detailsByType = new HashSet<Long>();
					details.put(detailType, detailsByType);
				}
				detailsByType.add(detailEntityId);
			}
		}
	}

	@Override
	public void calculateFRD(IdentityCertification certification) {

		// Computes the final decision of every user line item and detail from their per-phase
		// decisions and writes only rows that differ. Users are read in pages of this size and
		// paging stops on an empty page or one shorter than it; for example 2500 users are read as
		// 1000, 1000 and 500, while exactly 2000 needs a third, empty read.
		int rowsToFetch = 1000;
		List<IDCUser> usersToUpdate = new ArrayList<IDCUser>();
		List<IDCAccountAttributeAndRoleWrapper> userEntitlementsToUpdate = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
		Map<Long, String> reviewerIdsToNameMap = new HashMap<Long, String>();
		// Integer -> Action Key
		// Long -> LineItem Entity Id
		// EntityType -> USER for the line item itself, or the line item detail type (role, account, entitlement)
		// Set<Long> -> ids for the EntityType.
		Map<Integer, Map<Long, Map<EntityType, Set<Long>>>> actionToLIToLIDetails = new HashMap<Integer, Map<Long, Map<EntityType, Set<Long>>>>();

		MTSRMStopWatches stopWatches = new MTSRMStopWatches("FRD calculation stop-watches");
		SRMStopWatch fetchUsersStopWatch = stopWatches.getStopWatch("01-Fetch User Line Items (batch)");
		SRMStopWatch getUserDecisionsStopWatch = stopWatches.getStopWatch("02-Retrieve Line Item Decisions (batch)");
		SRMStopWatch fetchEntitlementsStopWatch = stopWatches.getStopWatch("03-Fetch Entitlement Line Item Details (batch)");
		SRMStopWatch getEntitlementDecisionsStopWatch = stopWatches
				.getStopWatch("04-Retrieve Line Item detail Decisions (batch)");
		SRMStopWatch updateUsersStopWatch = stopWatches.getStopWatch("05-Update User Line Items");
		SRMStopWatch updateEntitlementsStopWatch = stopWatches.getStopWatch("06-Update Entitlement Line Item Details");
		SRMStopWatch updateActionHistoryStopWatch = stopWatches.getStopWatch("07-Update History Details");

		// First, we get all users, entitlements, etc.
		PaginationContext context = new PaginationContext();
		context.setRowsToSkip(0);
		context.setRowsToFetch(rowsToFetch);

		List<IDCUser> userBatch = null;

		do {
			fetchUsersStopWatch.resume();
			List<IDCUser> list = userCertificationDao.getIDCUsersByBatchLite(certification.getId(), context);
			if (list != null && !list.isEmpty()) {
				// The comparisons and queued copies below work on the list returned by
				// DaoUtils.cloneIDCUserList.
				userBatch = DaoUtils.cloneIDCUserList(list);
			} else {
				// An empty page ends paging before any work is done for it.
				break;
			}
			fetchUsersStopWatch.suspend(userBatch == null ? 0 : userBatch.size());

			Set<Long> userIds = new HashSet<Long>();
			Set<Long> userEntityIds = new HashSet<Long>();
			Map<Long, Long> userIdsToUserEntityIds = new HashMap<Long, Long>();

			if (userBatch != null && userBatch.size() > 0) {
				// Collect the ids of the line items whose decisions are needed.
				for (IDCUser u : userBatch) {
					// Skip line items that were reassigned
					if (u.getWorksForMe() == CertificationConstants.LINE_ITEM_REASSIGNED
							|| u.getCertified() == CertificationConstants.LINE_ITEM_REASSIGNED) {
						// Reassigned line items are left out of the decision lookup, the
						// comparison and the detail load.
						continue;
					}
					userEntityIds.add(u.getEntityId());
					userIds.add(u.getId());
					// Maps each IDC user id to its line item entity id so each detail's decision
					// can later be filed under its owning line item.
					userIdsToUserEntityIds.put(u.getId(), u.getEntityId());
				}

				getUserDecisionsStopWatch.resume();
				// One batch call returns, per entity id, the decisions keyed by phase.
				Map<Long, Map<Integer, CertificationDecision>> userDecisions = certificationUtil.getDecisions(certification,
						EntityType.USER, userEntityIds);
				getUserDecisionsStopWatch.suspend(userDecisions == null ? 0 : userDecisions.values().size());
				mergeReviewerIdsToNameMap(reviewerIdsToNameMap, userDecisions);

				for (IDCUser u : userBatch) {
					// Skip line items that were reassigned
					if (u.getWorksForMe() == CertificationConstants.LINE_ITEM_REASSIGNED
							|| u.getCertified() == CertificationConstants.LINE_ITEM_REASSIGNED) {
						continue;
					}
					Long userEntityId = u.getEntityId();
					Map<Integer, CertificationDecision> decisions = userDecisions.get(userEntityId);
					// CertificationUtil.getFinalDecision reduces the per-phase map to one
					// decision; a line item with no decisions or no final decision aborts the
					// whole calculation with CertificationIllegalStateException.
					CertificationDecision frd = null;
					if (decisions != null) {
						frd = CertificationUtil.getFinalDecision(decisions);
					}

					if (frd == null) {
						throw new CertificationIllegalStateException("IAM-8010032",
								new String[] { certification.getName(), String.valueOf(certification.getId()),
										String.valueOf(userEntityId) });
					}

					// Reviewer name from the cache; null when the certifier id is unknown.
					String certifiedBy = reviewerIdsToNameMap.get(frd.getCertifiedById());

					// Update the line item only when one of its stored values differs from the final decision.
					if ((u.getWorksForMe() == null && frd.getCertified() != null)
							|| (u.getWorksForMe() != null && frd.getCertified() == null)
							|| (u.getWorksForMe() != null && !u.getWorksForMe().equals(frd.getCertified()))
							|| (u.getCertified() == null && frd.getCertified() != null)
							|| (u.getCertified() != null && frd.getCertified() == null)
							|| (u.getCertified() != null && !u.getCertified().equals(frd.getCertified()))
							|| (u.getLastAction() == null && frd.getCertified() != null)
							|| (u.getLastAction() != null && frd.getCertified() == null)
							|| (u.getLastAction() != null && !u.getLastAction().equals(frd.getCertified()))
							|| (u.getCertificationComments() == null && frd.getCertificationComments() != null)
							|| (u.getCertificationComments() != null && frd.getCertificationComments() == null)
							|| (u.getCertificationComments() != null
									&& !u.getCertificationComments().equals(frd.getCertificationComments()))
							|| (u.getCertificationDate() == null && frd.getCertificationDate() != null)
							|| (u.getCertificationDate() != null && frd.getCertificationDate() == null)
							|| (u.getCertificationDate() != null
									&& !u.getCertificationDate().equals(frd.getCertificationDate()))
							|| (u.getCertifiedBy() == null && certifiedBy != null)
							|| (u.getCertifiedBy() != null && certifiedBy == null)
							|| (u.getCertifiedBy() != null && !u.getCertifiedBy().equalsIgnoreCase(certifiedBy))) {

						// The queued copy keeps every other property and takes the decision in
						// worksForMe, certified and lastAction, a null comment as an empty string,
						// the reviewer name and the decision date.
						IDCUser clone = new IDCUser();
						BeanUtils.copyProperties(u, clone);
						clone.setWorksForMe(frd.getCertified());
						clone.setCertified(frd.getCertified());
						clone.setLastAction(frd.getCertified());
						clone.setCertificationComments(frd.getCertificationComments() != null
								? frd.getCertificationComments() : "");
						clone.setCertifiedBy(certifiedBy);
						clone.setCertificationDate(frd.getCertificationDate());
						usersToUpdate.add(clone);
					}

					// Every counted line item goes into the history map, whether or not its row
					// changed.
					mergeActionToLIToLIDetails(actionToLIToLIDetails, u.getEntityId(), null, EntityType.USER, frd);
				}

				// Now get the roles, accounts, and entitlements of the batch.
				List<IDCAccountAttributeAndRoleWrapper> entitlements = null;

				fetchEntitlementsStopWatch.resume();
				// Details are loaded only for this page's counted users.
				entitlements = loadBatchUserEntitlements(certification.getId(), userIds, null);
				fetchEntitlementsStopWatch.suspend(entitlements == null ? 0 : entitlements.size());

				Set<Long> roleEntityIds = new HashSet<Long>();
				List<IDCAccountAttributeAndRoleWrapper> roleWrapper = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
				Set<Long> accountEntityIds = new HashSet<Long>();
				List<IDCAccountAttributeAndRoleWrapper> accountWrapper = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
				Set<Long> entitlementEntityIds = new HashSet<Long>();
				List<IDCAccountAttributeAndRoleWrapper> entitlementWrapper = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
				// Details are split by kind into ids for the decision lookup and wrappers for the
				// comparison; other kinds are dropped.
				if (entitlements != null && entitlements.size() > 0) {
					for (IDCAccountAttributeAndRoleWrapper ent : entitlements) {
						if (ent.getEntityType().equals(EntityType.USER_ROLE)) {
							roleEntityIds.add(ent.getEntityId());
							roleWrapper.add(ent);
						} else if (ent.getEntityType().equals(EntityType.ACCOUNT)) {
							accountEntityIds.add(ent.getEntityId());
							accountWrapper.add(ent);
						} else if (ent.getEntityType().equals(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
							entitlementEntityIds.add(ent.getEntityId());
							entitlementWrapper.add(ent);
						}
					}
				}

				// OIMType values other than Role, ApplicationInstance and Entitlement leave
				// entityIds null and are skipped.
				for (OIMType type : OIMType.values()) {
					Set<Long> entityIds = null;
					List<IDCAccountAttributeAndRoleWrapper> entityWrapper = null;
					EntityType entityType = EntityType.NONE;
					if (type.equals(OIMType.Role)) {
						entityIds = roleEntityIds;
						entityType = EntityType.USER_ROLE;
						entityWrapper = roleWrapper;
					} else if (type.equals(OIMType.ApplicationInstance)) {
						entityIds = accountEntityIds;
						entityType = EntityType.ACCOUNT;
						entityWrapper = accountWrapper;
					} else if (type.equals(OIMType.Entitlement)) {
						entityIds = entitlementEntityIds;
						entityType = EntityType.ACCOUNT_ATTRIBUTE_VALUE;
						entityWrapper = entitlementWrapper;
					}
					if (entityIds != null && entityIds.size() > 0) {

						// Get all the decisions in a batch
						getEntitlementDecisionsStopWatch.resume();
						Map<Long, Map<Integer, CertificationDecision>> entDecisions = certificationUtil
								.getDecisions(certification, entityType, entityIds);
						getEntitlementDecisionsStopWatch.suspend(entDecisions == null ? 0 : entDecisions.size());
						mergeReviewerIdsToNameMap(reviewerIdsToNameMap, entDecisions);

						// Now go through all the entitlement decisions to populate the above lists.
						for (IDCAccountAttributeAndRoleWrapper ent : entityWrapper) {
							Map<Integer, CertificationDecision> decisions = entDecisions.get(ent.getEntityId());
							CertificationDecision frd = null;
							if (decisions != null) {
								frd = CertificationUtil.getFinalDecision(decisions);
							}

							// A detail without a final decision aborts the calculation with
							// CertificationIllegalStateException.
							if (frd == null) {
								throw new CertificationIllegalStateException("IAM-8010033",
										new String[] { certification.getName(), String.valueOf(certification.getId()),
												String.valueOf(ent.getEntityId()) });
							}

							String certifiedBy = reviewerIdsToNameMap.get(frd.getCertifiedById());

							// Update the detail only when one of its stored values differs from the final decision.
							if ((ent.getCertified() == null && frd.getCertified() != null)
									|| (ent.getCertified() != null && frd.getCertified() == null)
									|| (ent.getCertified() != null && !ent.getCertified().equals(frd.getCertified()))
									|| (ent.getLastAction() == null && frd.getCertified() != null)
									|| (ent.getLastAction() != null && frd.getCertified() == null)
									|| (ent.getLastAction() != null && !ent.getLastAction().equals(frd.getCertified()))
									|| (ent.getComments() == null && frd.getCertificationComments() != null)
									|| (ent.getComments() != null && frd.getCertificationComments() == null)
									|| (ent.getComments() != null
											&& !ent.getComments().equals(frd.getCertificationComments()))
									|| (ent.getCertificationDate() == null && frd.getCertificationDate() != null)
									|| (ent.getCertificationDate() != null && frd.getCertificationDate() == null)
									|| (ent.getCertificationDate() != null
											&& !ent.getCertificationDate().equals(frd.getCertificationDate()))
									|| (ent.getStatusEndDate() == null && frd.getStatusEndDate() != null)
									|| (ent.getStatusEndDate() != null && frd.getStatusEndDate() == null)
									|| (ent.getStatusEndDate() != null
											&& !ent.getStatusEndDate().equals(frd.getStatusEndDate()))
									|| (ent.getCertifiedBy() == null && certifiedBy != null)
									|| (ent.getCertifiedBy() != null && certifiedBy == null)
									|| (ent.getCertifiedBy() != null && !ent.getCertifiedBy().equalsIgnoreCase(certifiedBy))) {
								// Unlike line items, the detail comparison also covers the status
								// end date; the queued copy carries decision, reviewer name, dates
								// and comments, with null comments stored as empty strings.
								IDCAccountAttributeAndRoleWrapper clone = new IDCAccountAttributeAndRoleWrapper();
								BeanUtils.copyProperties(ent, clone);
								clone.setCertified(frd.getCertified());
								clone.setLastAction(frd.getCertified());
								clone.setComments(frd.getCertificationComments() != null ? frd
										.getCertificationComments() : "");
								clone.setCertifiedBy(certifiedBy);
								clone.setCertificationDate(frd.getCertificationDate());
								clone.setStatusEndDate(frd.getStatusEndDate());
								userEntitlementsToUpdate.add(clone);
							}

							// The owning line item entity id is taken from this page's map by the
							// detail's IDC user id.
							mergeActionToLIToLIDetails(actionToLIToLIDetails,
									userIdsToUserEntityIds.get(ent.getUserId()), ent.getEntityId(), entityType, frd);
						}
					}
				}
			}

			// Advances to the next page by the fixed page size.
			context.setRowsToSkip(context.getRowsToSkip() + rowsToFetch);
		} while (userBatch != null && userBatch.size() == rowsToFetch);

		// Now do the updates.
		if (usersToUpdate.size() > 0) {
			updateUsersStopWatch.resume();
			// All changed line items of every page are written in one batch after paging ends.
			userCertificationDao.certifyUsersJDBC(usersToUpdate);
			updateUsersStopWatch.suspend(usersToUpdate.size());
		}

		if (userEntitlementsToUpdate.size() > 0) {
			List<IDCUserRole> roles = new ArrayList<IDCUserRole>();
			List<IDCAccount> accounts = new ArrayList<IDCAccount>();
			List<IDCAccountAttribute> acctAttributes = new ArrayList<IDCAccountAttribute>();
			updateEntitlementsStopWatch.resume();
			// Queued details are turned into role, account and attribute objects that carry only
			// the decision fields and the entity id, then each kind is written in one batch.
			for (IDCAccountAttributeAndRoleWrapper w : userEntitlementsToUpdate) {
				if (w.getEntityType().equals(EntityType.USER_ROLE)) {
					IDCUserRole role = new IDCUserRole();
					role.setCertified(w.getCertified());
					role.setStatusEndDate(w.getStatusEndDate());
					role.setCertificationComments(w.getComments());
					role.setCertificationDate(w.getCertificationDate());
					role.setCertifiedBy(w.getCertifiedBy());
					role.setLastAction(w.getLastAction());
					role.setEntityId(w.getEntityId());
					roles.add(role);
				} else if (w.getEntityType().equals(EntityType.ACCOUNT)) {
					IDCAccount acct = new IDCAccount();
					acct.setCertified(w.getCertified());
					acct.setCertificationComments(w.getComments());
					acct.setCertificationDate(w.getCertificationDate());
					acct.setCertifiedBy(w.getCertifiedBy());
					acct.setStatusEndDate(w.getStatusEndDate());
					acct.setLastAction(w.getLastAction());
					acct.setEntityId(w.getEntityId());
					accounts.add(acct);
				} else if (w.getEntityType().equals(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
					IDCAccountAttribute aa = new IDCAccountAttribute();
					aa.setCertified(w.getCertified());
					aa.setCertificationComments(w.getComments());
					aa.setCertificationDate(w.getCertificationDate());
					aa.setCertifiedBy(w.getCertifiedBy());
					aa.setStatusEndDate(w.getStatusEndDate());
					aa.setLastAction(w.getLastAction());
					aa.setEntityId(w.getEntityId());
					acctAttributes.add(aa);
				}
			}
			updateEntitlementsStopWatch.suspend();
			
			if (!roles.isEmpty()) {
				updateEntitlementsStopWatch.resume();
				userCertificationDao.certifyUserRolesJdbc(roles);
				updateEntitlementsStopWatch.suspend(roles.size());
			}
			if (!accounts.isEmpty()) {
				updateEntitlementsStopWatch.resume();
				userCertificationDao.certifyUserAccountsJdbc(accounts);
				updateEntitlementsStopWatch.suspend(accounts.size());
			}
			if (!acctAttributes.isEmpty()) {
				updateEntitlementsStopWatch.resume();
				userCertificationDao.certifyUserAccountAttributesJdbc(acctAttributes);
				updateEntitlementsStopWatch.suspend(acctAttributes.size());
			}
		}

		// Fix the decisions of users revoked at phase 1.
		userCertificationDao.fixDecisionsForPhase1RevokedUsers(certification.getId());

		// START Update Action History.
		// ===========================
		// Calculate FRD
		Date eventTimestamp = new Date();
		// All events of this run share one timestamp and the CALC_FRD creator id.
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		updateActionHistoryStopWatch.resume();
		for (Integer action : actionToLIToLIDetails.keySet()) {
			Map<Long, Map<EntityType, Set<Long>>> liToLIDetails = actionToLIToLIDetails.get(action);
			if (liToLIDetails != null) {
				// Decision values the helper cannot map to a history action get no event.
				Integer ahAction = actionHistoryHelper.getAction(action);
				if (ahAction == null) {
					continue;
				}
				// Calculate FRD
				actionHistoryHelper.addEventData(ahAction, certification.getId(),
						CertificationConstants.ACTION_HISTORY_CALC_FRD_ID, null, null, null, null, eventTimestamp,
						null, actionHistoryList);

				Long eventId = actionHistoryList.get(actionHistoryList.size() - 1).getEventId();

				// Each decision value gets one event; its line items go into a single scope call,
				// and their details into one scope call per line item and type.
				List<Long> lineItemEntityIds = new ArrayList<Long>();
				for (Long lineItemEntityId : liToLIDetails.keySet()) {
					Map<EntityType, Set<Long>> typesToIds = liToLIDetails.get(lineItemEntityId);
					if (typesToIds == null) {
						continue;
					}
					for (EntityType type : typesToIds.keySet()) {
						switch (type) {
						case USER:
							lineItemEntityIds.add(lineItemEntityId);
							break;
						default:
							Set<Long> lineItemDetailEIds = typesToIds.get(type);
							if (lineItemDetailEIds != null) {
								actionHistoryHelper.addEventScopeForLineItemDetails(certification.getId(),
										lineItemEntityId, eventId, new ArrayList<Long>(lineItemDetailEIds), type,
										actionHistoryScopeList);
							}
							break;
						}
					}
				}
				actionHistoryHelper.addEventScopeForLineItems(certification.getId(), lineItemEntityIds, eventId, null,
						EntityType.NONE, actionHistoryScopeList);
			}
		}
		// Events and scopes are inserted together, and the stopwatch counts both.
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		
		int cnt = (null != actionHistoryList ? actionHistoryList.size() : 0) + (null != actionHistoryScopeList ? actionHistoryScopeList.size() : 0);
		updateActionHistoryStopWatch.suspend(cnt);
		// =================================
		// END Update Action History.
		
		logger.fine(stopWatches.preetyPrintAllThreadsStopWatches());
	}

	/* (non-Javadoc)
	 * @see oracle.iam.certification.manager.UserCertificationManager#getUserCertPhase2Progress(long, java.lang.String, oracle.iam.certification.vo.CertificationConstants.EntityType, long)
	 */
	@Override
	public double getUserCertPhase2Progress(long certId, String taskUid, EntityType entityType, long lineItemId) {
		// Percent of one catalog item's assignments completed in the task, rounded to a whole
		// number. For example 3 of 8 gives 300 / 8 = 37.5, rounded to 38, and 0 of 0 gives 100.
		// Entity types other than ROLE, ACCOUNT and ACCOUNT_ATTRIBUTE_VALUE leave both counts 0
		// and so report 100 as well.
		double percentComplete = 0;

		long totalCount = 0;
		long totalComplete = 0;

		switch (entityType) {
		case ROLE:
			totalCount = certificationStatsDao.getTotalRoleAsgnByRoleId(certId, lineItemId);
			totalComplete = certificationStatsDao.getCompleteRoleAsgnByRoleId(certId, lineItemId, taskUid);
			break;
		case ACCOUNT:
			totalCount = certificationStatsDao.getTotalAccountByAppInstId(certId, lineItemId);
			totalComplete = certificationStatsDao.getCompleteAccountByAppInstId(certId, lineItemId, taskUid);
			break;
		case ACCOUNT_ATTRIBUTE_VALUE:
			totalCount = certificationStatsDao.getTotalEntAsgnByEntDefnId(certId, lineItemId);
			totalComplete = certificationStatsDao.getCompleteEntAsgnByEntDefnId(certId, lineItemId, taskUid);
			break;
		default:
			break;
		}

		if (totalCount > 0) {
			percentComplete = Math.round(((double) (totalComplete) * 100) / totalCount);
		} else if (totalCount == 0 && totalComplete == 0) {
			percentComplete = 100;
		}

		return percentComplete;
	}
    	

    	@Override
    	public void getUserCertPhase2Progress(final long certId, final String taskUid, List<CatalogItemWrapper> catalogItemWrappers) {
    		String ROLE = "Role";
    		String ENTITLEMENT = "Entitlement";
    		String APP_INSTANCE = "ApplicationInstance";
    		// Groups the wrappers by their entityType string into roles, application instances and
    		// entitlements keyed by entity id, and hands each non-empty group to the matching
    		// stats DAO call. A repeated entity id within a kind replaces the earlier wrapper, and
    		// a null list does nothing.
    		Map<Long, CatalogItemWrapper> _r = new HashMap<Long, CatalogItemWrapper>(); 
    		Map<Long, CatalogItemWrapper> _a = new HashMap<Long, CatalogItemWrapper>();
    		Map<Long, CatalogItemWrapper> _e = new HashMap<Long, CatalogItemWrapper>();

    		if(catalogItemWrappers != null){
    			for(CatalogItemWrapper item: catalogItemWrappers){
    				if(APP_INSTANCE.equals(item.getEntityType()))
    					_a.put(item.getEntityId(), item);
    				if(ENTITLEMENT.equals(item.getEntityType()))
    					_e.put(item.getEntityId(), item);
    				if(ROLE.equals(item.getEntityType()))
    					_r.put(item.getEntityId(), item);
    			}
    			if(!_r.isEmpty())
    				certificationStatsDao.getRolePct(certId, taskUid, _r);
    			if(!_a.isEmpty())
    				certificationStatsDao.getAppInstPct(certId, taskUid, _a);
    			if(!_e.isEmpty())
    				certificationStatsDao.getEntAsgnPct(certId, taskUid, _e);
    		}
  	}


    @Override
    public List<String> createFinalReviewTask(IdentityCertification idc, Date actionDate) {
        // Builds one final review task per phase-one task whose reviewer still resolves. Each
        // copies the old task's actions with the current decision of every entity, is named after
        // the certification followed by " Final Review ", and its decision rows get the reviewer
        // and new uid.
        Map<Long,Integer> userDecisions = userCertificationDao.getEntityIdDecisionMap(idc.getId(), CertificationConstants.EntityType.USER);
        Map<Long,Integer> roleDecisions = userCertificationDao.getEntityIdDecisionMap(idc.getId(), CertificationConstants.EntityType.USER_ROLE);
        Map<Long,Integer> accountDecisions = userCertificationDao.getEntityIdDecisionMap(idc.getId(), CertificationConstants.EntityType.ACCOUNT);
        Map<Long,Integer> entitlementDecisions = userCertificationDao.getEntityIdDecisionMap(
            idc.getId(), CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE);
        
        List<CertificationTaskInfo> infoList = certificationTaskDao.getTaskInfoListByCertIdPhase(
            idc.getId(), STATE_PHASE_1);
        
        List<String> finalReviewTaskUids = new ArrayList<String>();
        for (CertificationTaskInfo certTaskInfo : infoList) {
            AbstractEntity reviewer = 
                certificationUtil.getCertifier(certTaskInfo.getReviewerId(), 
                                               certTaskInfo.getReviewerType());
            // Tasks whose reviewer cannot be resolved get no final review task, without any log.
            if(reviewer == null){
            	continue;
            }
            List<CertificationTaskAction> oldActions = 
                certificationTaskDao.getTaskActionByTaskUid(certTaskInfo.getUid());
            if (oldActions != null && oldActions.size() > 0) {
                List<CertificationTaskAction> frTaskItems = 
                    createFRTaskItems(oldActions, 
                                      userDecisions, 
                                      roleDecisions, 
                                      accountDecisions, 
                                      entitlementDecisions);
                String finalReviewTaskName = 
                    idc.getName() + " Final Review ";
                String frTaskUid = 
                    certificationTaskManager.createTask(frTaskItems, 
                                                        reviewer,  
                                                        idc, 
                                                        finalReviewTaskName);
                // Decision rows receive the reviewer and task uid with a null action.
                updateEntityDecisionTables(frTaskItems, null, reviewer.getId(), frTaskUid);
                finalReviewTaskUids.add(frTaskUid);
            }
        }

        return finalReviewTaskUids;
    }
    
    private List<CertificationTaskAction> createFRTaskItems(List<CertificationTaskAction> oldActions, 
                                                            Map<Long, Integer> userDecisions, 
                                                            Map<Long, Integer> roleDecisions, 
                                                            Map<Long, Integer> accountDecisions, 
                                                            Map<Long, Integer> entitlementDecisions) {
        // Copies each old action into a final review item with recipient and task uid cleared and
        // phase STATE_FINAL_REVIEW, replacing its action with the entity's current decision. Line
        // item rows that were reassigned are left out, but rows of their details are still copied.
        List<CertificationTaskAction> frTaskItems = new ArrayList<CertificationTaskAction>();
        for (CertificationTaskAction oa : oldActions) {
            // Don't copy base user row for line items reassigned
            if(isBaseEntityAction(oa) && 
                isEqualAction(CertificationConstants.LINE_ITEM_REASSIGNED, oa)){
                continue;
            }
            CertificationTaskAction fra = new CertificationTaskAction();
            BeanUtils.copyProperties(oa, fra);
            fra.setRecipientId(null);
            fra.setTaskUid(null);
            fra.setPhase(STATE_FINAL_REVIEW);

            // USER, ACCOUNT, ACCOUNT_ATTRIBUTE_VALUE and USER_ROLE look up their decision maps,
            // and an entity missing from its map gets a null action; other types keep the copied
            // action.
            switch (fra.getEntityType()) {
            case USER:
                fra.setAction(userDecisions.get(fra.getEntityId()));
                break;
            case ACCOUNT:
                fra.setAction(accountDecisions.get(fra.getEntityId()));
                break;
            case ACCOUNT_ATTRIBUTE_VALUE:
                fra.setAction(entitlementDecisions.get(fra.getEntityId()));
                break;
            case USER_ROLE:
                fra.setAction(roleDecisions.get(fra.getEntityId()));
                break;
            default:
                break;
            }

            frTaskItems.add(fra);
        }
        return frTaskItems;
    }
    
    private boolean isBaseEntityAction(CertificationTaskAction action){
        // A row without a parent entity id is a line item rather than a detail.
        boolean baseEntityAction = action.getParentEntityId() == null;
        return baseEntityAction;
    }
    
    private boolean isEqualAction(Integer actionToCompare, CertificationTaskAction action){
        
        // Null-tolerant comparison: an action with no value never matches.
        if(action.getAction() != null 
           && action.getAction().equals(actionToCompare)){
            return true;
        }
        
        return false;
    }

    @Override
    public void updateTaskInfoForUserChildrenEntities(Integer action, String comments,
                                                      Date actionDate,
                                                      List<Long> userEntityIds,
                                                      CertificationConstants.EntityType entityType) {

        userCertificationDao.updateTaskInfoForUserChildrenEntities(action, comments,
                                                                   actionDate,
                                                                   userEntityIds,
                                                                   entityType);
    }

    @Override
    public Long getUserCertEntAsgnKeyByEntDefKey(Long certId, Long entDefKey) {

        Long entAsgnKey = userCertificationDao.getUserCertEntAsgnKeyByEntDefKey(certId, entDefKey);

        return entAsgnKey;
    }
	@Override
	public List<IDCUser> getIDCUsersByCertification(Long certificationId, Integer worksForMe) {
		return identityCertificationDao.getIDCUsersByCertification(certificationId, worksForMe);
	}
    
    @Override
    public long getIndexForIDCUser(Long certificationId, String taskUid, long userId, SearchCriteria sc, PaginationContext context) {

        long userIdx = -1;

        // Only the names of the user UDFs in the criteria reach the DAO, which computes the
        // position of the user in the filtered, paged result.
        Map<String, Object> userUDFs = getUserUDFNames(sc);
        List<String> udfNames = new ArrayList<String>(userUDFs.keySet());

        userIdx =
                        userCertificationDao.getIndexForIDCUser(certificationId, taskUid, userId, sc,
                                        udfNames, context);

        return userIdx;
    }

    
    @Override
    public Long countIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc) {
        // Counts with the same UDF name list and flag as getUserEntityIdsByFilter.
        Map<String, Object> userUDFs = getUserUDFNames(sc);
        List<String> udfNames = new ArrayList<String>(userUDFs.keySet());
        return userCertificationDao.countIDCUsersByBatch(certificationId, taskUid, sc, true, udfNames, null);
    }
    
        
    @Override
    public List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems, PaginationContext context) {
        // Loads a page of users and enriches it: create and update user keys become names from one
        // lookup, user UDF data is added, and per-user certification statistics are attached
        // unless disabled. userKeyNamemap is reset at the start of each call.
        userKeyNamemap = new HashMap<String, String>();
        Map<String, Object> userUDFs = getUserUDFNames(sc);
        List<String> udfNames = new ArrayList<String>(userUDFs.keySet());

        List<IDCUser> list = userCertificationDao.getIDCUsersByBatch(certificationId, taskUid, sc, excludeReassignedLineItems, udfNames, context);

        // Keys of both creators and updaters are deduplicated before the single name lookup.
        HashSet<String> userKeysSet = new HashSet<String>();
        for(IDCUser u:list){
            if(u.getUpdateUser() != null) {
                userKeysSet.add(u.getUpdateUser());
            }
            if(u.getCreateUser() != null) {
                userKeysSet.add(u.getCreateUser());
            }
        }
        List<String> usersKeysList = new ArrayList<String>(userKeysSet);
        if(usersKeysList != null && !usersKeysList.isEmpty()) {
            userKeyNamemap = userCertificationDao.getUserKeyNameMap(usersKeysList);
        }
        List<Long> userEntityIds = new ArrayList<Long>();

        String userName = null;
        String updatedUserKey = null;
        String createdUserKey = null;
        if (list != null && !list.isEmpty()) {

            list = DaoUtils.cloneIDCUserList(list);

            for (IDCUser u : list) {
                updatedUserKey = u.getUpdateUser();
                // A key with no known name is left in place as the key.
                if(updatedUserKey != null){
                    userName = userKeyNamemap.get(updatedUserKey);
                    if(userName != null) {
                        u.setUpdateUser(userName);
                    }
                    
                }
                createdUserKey = u.getCreateUser();
                if(createdUserKey != null){
                    userName = userKeyNamemap.get(createdUserKey);
                    if(userName != null) {
                        u.setCreateUser(userName);
                    }
                    
                }
                u.setUDFData(udfUserDao.getUDFMap(u.getId(), userUDFs));
                userEntityIds.add(u.getEntityId());
            }
        }
        // Statistics are on unless the system property useCertificationStats is set to text other
        // than "true" ignoring case, since Boolean parsing treats any other text as false.
        boolean useCertificationStats = new Boolean(System.getProperty("useCertificationStats", "true"));
        if(useCertificationStats){
            IdentityCertification idc = identityCertificationDao.read(certificationId);
            // Statistics need the certification itself for the phase counts; a missing
            // certification or an empty page skips them.
            if (idc != null && !userEntityIds.isEmpty()) {
                Map<Long, UserCertificationUserEntityStats> userStats = 
                        certificationStatsDao.getUserCertificationUserStats(certificationId,
                                                                            userEntityIds, taskUid);
                if (list != null && !list.isEmpty()) {
                    for (IDCUser u : list) {
                        UserCertificationUserEntityStats s = userStats.get(u.getEntityId());
                        // Users without a statistics row get an empty one holding only their
                        // entity id, so every returned user carries statistics.
                        if (s == null) {
                            s = new UserCertificationUserEntityStats();
                            s.setUserEntityId(u.getEntityId());
                        }
                        UserCertificationStats us =
                            convertStats(s, idc, taskUid);
                        u.setCertificationStats(us);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public List<IDCUser> getIDCUsersForLastCertDecision(long certId) {

        List<IDCUser> idcUserList = userCertificationDao.getIDCUsersForLastCertDecisionJDBC(certId);
        return idcUserList;
    }


    private UserCertificationStats convertStats( UserCertificationUserEntityStats s, 
                                                 final IdentityCertification idc, 
                                                 final String taskUid ) {
        // Wraps one user's statistics row with the certification's phase count and current phase
        // number; each per-user map holds a single entry keyed by this user's entity id.
        UserCertificationStats stats =
            new UserCertificationStats( idc.getId().longValue(),
                                        taskUid,
                                        CertificationUtil.findPhaseCount( idc.getTotalPhases() ),
                                        CertificationUtil.findPhaseNumber(idc.getCertificationState().intValue())
                                        );
        // populate one time variables
        stats.setAccountComplete(s.getAccountComplete());
        stats.setAccountTotal(s.getAccountTotal());
        stats.setEntitlementAsgnComplete(s.getEntitlementAsgnComplete());
        stats.setEntitlementAsgnTotal(s.getEntitlementAsgnTotal());
        stats.setRoleAsgnComplete(s.getRoleAsgnComplete());
        stats.setRoleAsgnTotal(s.getRoleAsgnTotal());
        
            Map<Long,Long> userAcctTotalMap = new HashMap<Long, Long>();
            Map<Long,Long> userRoleTotalMap = new HashMap<Long, Long>();
            Map<Long,Long> userEntitlementTotalMap = new HashMap<Long, Long>();
            Map<Long,Double> userPercentCompleteMap = new HashMap<Long, Double>();
            userAcctTotalMap.put(s.getUserEntityId(), s.getAccountTotal());
            userRoleTotalMap.put(s.getUserEntityId(), s.getRoleAsgnTotal());
            userEntitlementTotalMap.put(s.getUserEntityId(), s.getEntitlementAsgnTotal());
            // computeUserPercentComplete combines the role, account and entitlement totals and
            // completions into one percentage for this user.
            Double percentComplete = stats.computeUserPercentComplete(s.getRoleAsgnTotal(), s.getRoleAsgnComplete(), s.getAccountTotal(), 
                                                                     s.getAccountComplete(), s.getEntitlementAsgnTotal(), s.getEntitlementAsgnComplete());
            userPercentCompleteMap.put(s.getUserEntityId(), percentComplete);
            stats.setUserPercentCompleteMap(userPercentCompleteMap);
            stats.setUserRoleTotalMap(userRoleTotalMap);
            stats.setUserAcctTotalMap(userAcctTotalMap);
            stats.setUserEntitlementTotalMap(userEntitlementTotalMap);
            
        return stats;
    }
    
    private Map<String,Object>  getUserUDFNames(SearchCriteria sc){
        // User-defined user attribute filters in the criteria, as extracted by filterCatalogUDF
        // for USER.
        return filterCatalogUDF(sc, CertificationConstants.EntityType.USER);
    }

    @Override
    public List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId, String taskUid, Long userId, SearchCriteria searchCriteria,
                    PaginationContext context) {
        // The criteria are flattened only to extract catalog UDF filters; request ids are then
        // filled for items provisioned by request.
        Map<String, Object> filters = CertificationUtil.convertSearchCriteria(searchCriteria);
        Map<String, Object> udfMap = filterCatalogUDF(filters);

        List<IDCAccountAttributeAndRoleWrapper> wrappers =
                        userCertificationDao.getIDCAccountAttributesFlatByCertificationAndUser(certificationId, userId, taskUid, searchCriteria, context,
                                        udfMap);
        if(wrappers != null && !wrappers.isEmpty()){
            for (IDCAccountAttributeAndRoleWrapper w : wrappers) {
                if(w.getProvisioningMethod() != null && w.getProvisioningMethod().equals(RiskConstants.PROVISIONING_METHOD_REQUEST)) {
                    w.setRequestId(getRequestIdByRequestKey(w.getProvisionedBy()));
                }
                
            }
        }
        return wrappers;
    }
    @Override
    public boolean isSelfCertificationProblem(IDCConfiguration config, Long reviewerId, Set<Long> userEntityIds) {
        // True only when the configuration disallows self-certification and the reviewer is among
        // the users behind the given entity ids; a null configuration counts as allowed.
        boolean result = false;
        if (config != null && config.isDisallowSelfCertification()) {
            logger.fine("self certification is disabled, checking if reviewer is being self certified.");
            result = userCertificationDao.isUserWithinUsers(reviewerId, userEntityIds);
        } else {
            logger.fine(" self certification is enabled. ");
        }
        return result;
    }

    @Override
    public List<IDCEndPointUser> populateUDFData(List<IDCEndPointUser> users, SearchCriteria sc) {
        // Adds user UDF data to a cloned list; if cloning throws, the given list is returned
        // unchanged and the error is logged at severe level.
        List<IDCEndPointUser> clonedUsers = null;
        try {
            clonedUsers = DaoUtils.cloneIDCObjects(users, IDCEndPointUser.class);
            if (clonedUsers != null && clonedUsers.size() > 0) {
                Map<String, Object> udfMap = getUserUDFNames(sc);
                for (IDCEndPointUser user : clonedUsers) {
                    user.setUDFData(udfUserDao.getUDFMap(user.getId(), udfMap));
                }
            }
        } catch (Exception e) {
            logger.severe(" Error cloning idcendpointusers:" + e.getMessage());
            clonedUsers = users;
        }

        return clonedUsers;
    }

    @Override
    public Map<Long, Long> getIDCEntityAssignIdsByEntityDefnIds(Long certificationId,
                                                                Set<Long> entitlementEntityIds) {

        return userCertificationDao.getIDCEntityAssignIdsByEntityDefnIds(certificationId, entitlementEntityIds);
    }
    @Override
    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public ConfigManager getConfigManager() {
        // Fetched lazily from Platform on first use; a value set through the setter is kept.
        if (configManager == null) {
            configManager = Platform.getService(ConfigManager.class);
        }
        return configManager;
    }

    // Setter injection for the DAO, which has no lookup fallback.
    public void setUserCertificationDao(UserCertificationDao userCertificationDao) {
        this.userCertificationDao = userCertificationDao;
    }

    public void setIdcManager(IDCManager idcMgr) {
        idcManager = idcMgr;
    }
   
    @Override
    public void setMetaDataDefinitionManager(MetaDataDefinitionManager metaDataDefinitionManager) {
        this.metaDataDefinitionManager = metaDataDefinitionManager;
    }

    @Override
    public MetaDataDefinitionManager getMetaDataDefinitionManager() {
        // Fetched lazily from Platform on first use, like the config manager.
        if(metaDataDefinitionManager == null){
            metaDataDefinitionManager = Platform.getService(MetaDataDefinitionManager.class);
        }
        return this.metaDataDefinitionManager;
    }

  
    // Setter injection; getCertificationUtil returns whatever was set, with no lookup fallback.
    public void setCertificationUtil(CertificationUtil certificationUtil) {
        this.certificationUtil = certificationUtil;
    }

    public CertificationUtil getCertificationUtil() {
        return certificationUtil;
    }
    public void setCertificationStatsDao(CertificationStatsDao certStatsDao) {
        this.certificationStatsDao = certStatsDao;
    }

}

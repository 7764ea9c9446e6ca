package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Phase-two manager for user certifications. List methods load items through the DAO, then add
 * reviewer login names, request ids and user-defined field data before returning them.
 */
public class UserCertificationManagerImpl extends AbstractCertificationManager
		implements UserCertificationManager {
	private Logger logger = SuperLogger.getLogger();
	private UserCertificationDao userCertificationDao;
	private IDCManager idcManager;
	private CertificationUtil certificationUtil;

	@Override
	public void updateUserAccountAttributeComments(Long certId,
			String taskUid, Long accountAttributeEntityId, String comments) {

		IDCAccountAttribute currentAccountAttribute = userCertificationDao
				.getUserAccountAttributeByEntityId(accountAttributeEntityId);

		// An unknown entity id is rejected. When the certification is also missing, a localized
		// name is used in the message instead.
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

		// The task action is written under the uid returned here, which may differ from the one
		// the caller passed.
		taskUid = findLatestTaskUid(taskUid, aa,
				CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE,
				certId);
		// Certified flag, date and status end date are passed back unchanged from the stored
		// record, so only the comment changes.
		certificationTaskDao.updateTaskActionJDBC(taskUid, aa.getEntityId(),
				CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE,
				aa.getCertified(), aa.getCertificationComments(), null,
				aa.getCertificationDate(), aa.getStatusEndDate());
	}

	@Override
	public List<IDCRoleUser> getUserPh2Pg2UserItems(Long certificationId,
			String taskUid, Long roleId, PaginationContext context,
			SearchCriteria sc) {
		Map<String, Object> udfMap = filterCatalogUDF(sc,
				CertificationConstants.EntityType.USER);
		List<IDCRoleUser> userList = userCertificationDao
				.getUserPh2Pg2UserItems(certificationId, taskUid, roleId, sc,
						context, udfMap);

		// Fill reviewer information on actions
		Map<Long, User> rMap = new HashMap<Long, User>();
		for (IDCRoleUser u : userList) {
			List<CertificationTaskAction> actions = u.getTaskActions();
			fillCertTaskActions(actions, certificationId, taskUid, rMap);

			if (u.getProvisioningMethod() != null
					&& u.getProvisioningMethod().equals(
							RiskConstants.PROVISIONING_METHOD_REQUEST)) {
				u.setRequestId(getRequestIdByRequestKey(u.getProvisionedBy()));
			}
		}
		// Reviewer names and request ids are set before cloning. If cloning or UDF loading throws,
		// the original list is returned with those fields but without UDF data, and the error is
		// logged only at fine level.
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
		Map<String, Object> udfMap = filterCatalogUDF(sc,
				CertificationConstants.EntityType.USER_ROLE);
		return userCertificationDao.getUserCertPh2Pg2UserItemCount(
				certificationId, taskUid, roleId, sc, udfMap);
	}

	@Override
	public List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(
			Long certificationId, String taskUid, Long appInstanceId,
			PaginationContext context, SearchCriteria sc) {
		Map<String, Object> udfMap = filterCatalogUDF(sc,
				CertificationConstants.EntityType.USER);
		List<IDCAccount> accts = userCertificationDao
				.getUserCertPh2Pg2AppInstanceAccountItemList(certificationId,
						taskUid, appInstanceId, sc, context, udfMap);

		// Account items carry user UDF data, so the names come from the user side of the criteria,
		// not from udfMap.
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
			// One user lookup per account row. Unlike reviewers, these users are not cached across
			// rows.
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
		Map<String, Object> udfMap = filterCatalogUDF(sc,
				CertificationConstants.EntityType.ACCOUNT);
		return userCertificationDao.getUserCertPh2Pg2AppInstanceAccountItemCount(
				certificationId, taskUid, appInstanceId, sc, udfMap);
	}

	@Override
	public List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(
			Long certificationId, String taskUid, Long entDefinitionId,
			PaginationContext context, SearchCriteria sc) {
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
		// Same fallback as for role users. If cloning or UDF loading fails, the unenriched
		// endpoint users are returned.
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
		Map<String, Object> udfMap = filterCatalogUDF(sc,
				CertificationConstants.EntityType.ENTITLEMENT_DEFINITION);
		return userCertificationDao.getUserCertPh2Pg2EntDefinitionEntAssignItemCount(
				certificationId, taskUid, entDefinitionId, sc, udfMap);
	}

	/**
	 * Sets reviewer login names on the given actions. rMap is shared across all items of one page,
	 * so each reviewer is fetched at most once per page. lMap is only used as a set of reviewer
	 * ids not yet in rMap, so duplicate ids go into a single batched getUsers call.
	 */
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

		// When every reviewer is already in rMap, no service call is made.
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
				// Ids that getUsers did not return never enter rMap. Those actions get this fixed
				// text, and the id is requested again for the next item.
				act.setReviewerLoginName("User not found");
			}
		}
	}

	/**
	 * The entity types run in this fixed order and share one list. At most one skip-phase-two
	 * history event is inserted, and only when some entity was added.
	 */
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

	/**
	 * Builds phase-two primary reviewer tasks for one entity type. assignedEntityIds collects the
	 * entity ids placed in a task during this call. It is handed to both the role pass and the
	 * default-certifier pass.
	 */
	private void createP2PRTaskForEntityType(CertificationConstants.EntityType entityType,
			IdentityCertification certification,
			List<CertificationEntity> skipPhase2HistoryUpdateEntities) {
		Integer phaseTwoReviewerType = certification.getConfiguration()
				.getPhaseTwoReviewerType();
		logger.info("Phase 2 Reviewer Type : " + phaseTwoReviewerType
				+ " for certification : " + certification.getId());
		List<Long> assignedEntityIds = new ArrayList<Long>();

		// A null reviewer type takes the user-certifier branch, the same as any type other than
		// ROLE.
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
					AbstractEntity certifier = certificationUtil.getCertifier(
							id,
							CertificationConstants.ReviewerType.ROLE.getKey());
					// A role that cannot be resolved throws out of createP2PrimaryReviewerTasks.
					// Remaining certifiers and entity types are then not processed. Tasks already
					// created earlier in the run are not undone here.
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
						List<CertificationTaskAction> p2prItems = createP2PRTaskItems(
								entities, certifier, iamUserIds,
								assignedEntityIds);
						// If there are no task items for creating, skip
						if (!p2prItems.isEmpty()) {
							// The task has to be created first. Its uid is written into the
							// decision tables below.
							String taskUid = certificationTaskManager
									.createTask(p2prItems, entityType,
											certifier, certification);
							List<Long> entityIds = new ArrayList<Long>();
							for (CertificationTaskAction cta : p2prItems) {
								entityIds.add(cta.getEntityId());
							}
							// This records the ids before the default-certifier pass runs, so that
							// pass gets the full set.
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

			// This runs after all role certifiers, with assignedEntityIds already holding what
			// they took.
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

}

package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.CertificationUtil.CertificationDecision;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;
import org.springframework.beans.BeanUtils;

public class UserCertificationManagerImpl extends AbstractCertificationManager implements UserCertificationManager {

	private Logger logger = SuperLogger.getLogger();

	private UserCertificationDao userCertificationDao;

	private CertificationUtil certificationUtil;

	/**
	 * Per entity level, go through the decision map, then use that decision to update phase
	 * decisions of the entities
	 */
	@Override
	public void calculatePhaseBoundaryDecision(final Long certificationId, final Integer currentPhase) {

		Map<EntityType, List<Long>> idListMap = userCertificationDao.getEntityTypeIdMapByCert(certificationId);

		// Only entity types that occur in this certification are read and updated. A missing type
		// costs no query.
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

		// The user conflict flag is set only in final review, after all three child types have
		// their phase decisions stored.
		if (currentPhase == CertificationConstants.STATE_FINAL_REVIEW) {
			userCertificationDao.updatePhaseConflictFlagOnUsers(certificationId);
		}

	}

	private List<CertificationTaskAction> createP2vTaskItems(final List<CertificationTaskAction> delegatedItems) {

		List<CertificationTaskAction> p2vTaskItems = new ArrayList<CertificationTaskAction>();
		for (CertificationTaskAction da : delegatedItems) {
			CertificationTaskAction va = new CertificationTaskAction();
			// The copy is shallow. Recipient and task uid are then cleared, so the new phase 2
			// verification item is not tied to the delegate's task.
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
		Set<MetaDataDefinition> catalogUDFSet = new HashSet<MetaDataDefinition>();
		try {
			List<MetaDataDefinition> defList = getMetaDataDefinitionManager().getMetadataForCatalogItem();
			if (defList != null && defList.size() > 0) {
				for (MetaDataDefinition def : defList) {
					// Only catalog attributes that are both user defined and certifiable are kept.
					if (def.isUdf() && def.isCertifiable()) {
						catalogUDFSet.add(def);
					}
				}
			}

		} catch (Exception e) {
			logger.fine("ERROR: Error finding catalog metadata info: " + e.getMessage());
			// Any lookup failure returns null, not an empty set. Callers must tell null (error)
			// apart from empty (no certifiable UDFs).
			return null;
		}
		return catalogUDFSet;
	}

	@Override
	public List<String> createP1VerificationTask(final IdentityCertification idc, final Date date) {
		Set<CertificationEntity> entitiesToUpdate = new HashSet<CertificationEntity>();
		// The task manager fills entitiesToUpdate, so the decision tables can only be updated
		// after the task exists.
		List<String> p1vTaskUids = certificationTaskManager.createP1VerificationTask(idc, date, entitiesToUpdate);
		// update decision fields of entities
		userCertificationDao.updateDecisionTables(entitiesToUpdate);
		return p1vTaskUids;
	}

	@Override
	public String populateUserCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert,
			User newReviewer, Set<Long> userEntityIds, String comments) {

		createUserLineItemsAndDetails(userEntityIds, origCert, newCert, comments);
		String newTaskUid = this.initializeCertificationTask(newCert);

		return newTaskUid;
	}

	@Override
	public String populateUserCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert,
			User newReviewer, Set<Long> userEntityIds) {
		return populateUserCertificationWithItems(origCert, newCert, newReviewer, userEntityIds, null);
	}

	private void createUserLineItemsAndDetails(Set<Long> userEntityIds, IdentityCertification origCert,
			IdentityCertification newCert, String comments) {

		for (Long origUserEid : userEntityIds) {
			IDCUser idcUser1 = userCertificationDao.getIDCertUserByEntityId(origUserEid);
			// Each copied user gets a fresh entity id. Roles, accounts and attributes are copied
			// after the user row, under that new id.
			Long newUserEid = findNextSequenceId("CERTD_USER_SEQ");
			Integer worksForMe = null;
			Integer lastAction = null;
			
			// line items are claimed up front only when auto-claim is allowed
			if (!newCert.getConfiguration().isAllowAutoClaim()) {
				worksForMe = null;
				lastAction = null;
			} else {
				worksForMe = IdentityCertification.LINE_ITEM_CLAIMED;
				lastAction = IdentityCertification.LINE_ITEM_CLAIMED;
			}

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
		// The user rows and each child type get the same reassigned action, comment and date.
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
			// Child rows are matched through their parent user entity ids. A null or empty id set
			// changes nothing.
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
			for (EntityType entityType : entitiesMap.keySet()) {
				// Each entity type is updated only with its own ids from the map.
				userCertificationDao.updateReviewerInfoByEntities(entityType, entitiesMap.get(entityType), recipientUser.getId(), newTaskUid);
			}
		}
	}

	@Override
	public void fixUnrevokedEntitlementsOfRevokedAccounts(Long certificationId) {

		Map<Long, Long> userIdToEntityId = userCertificationDao.getIDCUserIdToEntityIdMap(certificationId);

		// A null or empty user map means there is nothing to fix, so no stopwatch is started and
		// no history is written.
		if (userIdToEntityId == null || userIdToEntityId.entrySet().size() <= 0) {
			return;
		}

		String comment = "AUTOMATICALLY REVOKED BECAUSE ACCOUNT REVOKED";

		Set<Long> userIds = new HashSet<>(userIdToEntityId.keySet());
		MTSRMStopWatches stopWatches = new MTSRMStopWatches("P2 account/entitlement post-fix stop-watches");
		SRMStopWatch fetchRevokedAccounts = stopWatches.getStopWatch("01-Fetch revoked user accounts for " + userIds.size() + " users");
		SRMStopWatch fetchAccountAttributes = stopWatches.getStopWatch("02-Fetch attributes for revoked user accounts");
		Map<Long, Set<Long>> userEntityIdToAttrEntityId = new HashMap<Long, Set<Long>>();
		Map<Long, Date> attrEntityIdToAcctStatusEndDate = new HashMap<Long, Date>();
		for (Long userId : userIds) {
			fetchRevokedAccounts.resume();
			List<IDCAccount> accounts = identityCertificationDao.getIDCAccountsByUserWithRevokes(certificationId, userId);
			// Each suspend records how many rows the fetch returned. A null result counts as 0.
			fetchRevokedAccounts.suspend(accounts == null ? 0 : accounts.size());
			if (accounts != null) {
				for (IDCAccount account : accounts) {
					// Only accounts already revoked have their attributes revoked. Other accounts
					// returned by the query are passed over.
					if (!CertificationConstants.STATUS_REVOKED.equals(account.getCertified())) {
						continue;
					}
					fetchAccountAttributes.resume();
					List<IDCAccountAttribute> attributes = identityCertificationDao.getIDCAccountAttributesByAccount(account.getId());
					fetchAccountAttributes.suspend(attributes == null ? 0 : attributes.size());
					if (attributes != null && attributes.size() > 0) {
						for (IDCAccountAttribute attr : attributes) {
							// Attribute ids are grouped under the user's entity id, not the IDC
							// user id, because the action history scope is recorded per line item.
							Set<Long> attrEntityIds = userEntityIdToAttrEntityId.get(userIdToEntityId.get(userId));
							if (attrEntityIds == null) {
								attrEntityIds = new HashSet<Long>();
								userEntityIdToAttrEntityId.put(userIdToEntityId.get(userId), attrEntityIds);
							}
							attrEntityIds.add(attr.getEntityId());
							// Each attribute is revoked with its own account's status end date. If
							// an attribute comes back under two revoked accounts, the later
							// account's date wins.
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
				// Attributes are revoked in phase 2 under a single fixed comment, and no reviewer
				// is given.
				certifyUserAccountAttribute(certificationId, CertificationConstants.STATE_PHASE_2, null, null, attrId,
						CertificationConstants.STATUS_REVOKED, attrEntityIdToAcctStatusEndDate.get(attrId), comment, null, null);
			}
			updateAccountAttributes.suspend(attrEntityIdToAcctStatusEndDate == null ? 0 : attrEntityIdToAcctStatusEndDate.keySet().size());
			actionHistoryHelper.addEventData(Integer.valueOf(9), certificationId, CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID,
					null, null, null, comment, new Date(), null, actionHistoryList);
			// The event just added by addEventData is read from the end of the list, so its id can
			// tie the scope rows below to that one event.
			Long eventId = actionHistoryList.get(actionHistoryList.size() - 1).getEventId();

			for (Long userEntityId : userEntityIdToAttrEntityId.keySet()) {
				if (userEntityIdToAttrEntityId.get(userEntityId) != null && userEntityIdToAttrEntityId.get(userEntityId).size() > 0) {
					actionHistoryHelper.addEventScopeForLineItemDetails(certificationId, userEntityId, eventId, new ArrayList<Long>(
							userEntityIdToAttrEntityId.get(userEntityId)), EntityType.ACCOUNT_ATTRIBUTE_VALUE, actionHistoryScopeList);
				}
			}
			// History events and scopes are written in one call, and only after every attribute
			// has been revoked.
			actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		}
	}


	private void mergeReviewerIdsToNameMap(Map<Long, String> reviewerIdsToNameMap, Map<Long, Map<Integer, CertificationDecision>> decisions) {

		Set<Long> ids = new HashSet<Long>();

		for (Map<Integer, CertificationDecision> phaseToDecision : decisions.values()) {
			for (CertificationDecision decision : phaseToDecision.values()) {
				// Reviewer ids already in the map or null are not looked up again, so there is one
				// batch fetch for new ids only.
				if (decision.getCertifiedById() != null && !reviewerIdsToNameMap.containsKey(decision.getCertifiedById())) {
					ids.add(decision.getCertifiedById());
				}
			}
		}

		if (!ids.isEmpty()) {
			List<Long> idsLst = new ArrayList<Long>(ids);
			List<User> users = certificationUtil.getUsers(idsLst);

			// Ids with no user returned stay absent from the map.
			for (User u : users) {
				reviewerIdsToNameMap.put(u.getId(), u.getUserName());
			}
		}
	}

	/**
	 * Builds a map of decision code, then line item entity id, then detail type, then detail
	 * entity ids, updated in place. For example, certified 2, line item 10 and ACCOUNT detail 55
	 * give {2: {10: {ACCOUNT: [55]}}}.
	 */
	private void mergeActionToLIToLIDetails(
			Map<Integer, Map<Long, Map<EntityType, Set<Long>>>> actionToLIToLIDetails, Long lineItemEntityId,
			Long detailEntityId, EntityType detailType, CertificationDecision frd) {

		// Skips decisions with no certified value, calls with no line item, and detail ids that
		// have no type.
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
			// A null detail id stands for the line item itself and is stored as a USER key with a
			// null set, so readers must allow a null value.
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


}

package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.EntitlementCertificationStats;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Service facade over the certification managers. Each method that changes decisions or comments
 * ends with updateCertProgress, and decision methods also write action history.
 */
public class CertificationServiceImpl extends ApplicationObjectSupport implements CertificationService,
		CertificationConstants {
	private static final String ROLE = "Role";

	private Logger logger = __.LOGGER;

	private IDCManager idcManager;
	private ActionHistoryManager actionHistoryManager;
	private UserCertificationManager userCertificationManager;
	private EntitlementCertificationManager entitlementCertificationManager;

	private ActionHistoryHelper actionHistoryHelper;

	private UserService userService;

	/**
	 * Groups the line items of one role, application instance or entitlement definition by the
	 * user that holds them. Keys are parent entity ids and values are the item entity ids;
	 * duplicate item ids collapse in the set. Example: items (user 7, item 21), (user 7, item 22),
	 * (user 9, item 30) give {7=[21,22], 9=[30]}.
	 */
	private Map<Long, Set<Long>> prepareUserEntityIdAccessMap(Long certificationId, String taskUid, Long entityId,
			EntityType entityType, SearchCriteria criteria) throws CertificationServiceException {
		Map<Long, Set<Long>> userEntityIdAccessMap = new HashMap<Long, Set<Long>>();
		List<AbstractDomainObject> rotatedViewAccess = new ArrayList<AbstractDomainObject>();
		// Any other entity type matches no case, so the list stays empty and an empty map is
		// returned.
		switch (entityType) {
		case ROLE:
			// Passing null where the callers below pass a pagination context, so the list is
			// fetched without one.
			List<IDCRoleUser> roleMembers = getUserCertPh2Pg2UserItemList(certificationId, taskUid, entityId, null,
					criteria);
			rotatedViewAccess.addAll(roleMembers);
			break;
		case APPLICATION_INSTANCE:
			List<IDCAccount> userAccounts = getUserCertPh2Pg2AppInstanceAccountItemList(certificationId, taskUid,
					entityId, null, criteria);
			rotatedViewAccess.addAll(userAccounts);
			break;
		case ENTITLEMENT_DEFINITION:
			List<IDCEndPointUser> entitlementAssignments = getUserCertPh2Pg2EntDefinitionEntAssignItemList(
					certificationId, taskUid, entityId, null, criteria);
			rotatedViewAccess.addAll(entitlementAssignments);
			break;
		}
		if (CertificationUtil.isValidEntitySet(rotatedViewAccess)) {
			for (AbstractDomainObject userAccess : rotatedViewAccess) {
				// The parent entity id is the user line item this access belongs to.
				Long userEntityId = userAccess.getParentEntityId();
				if (userEntityIdAccessMap.get(userEntityId) == null)
					userEntityIdAccessMap.put(userEntityId, new HashSet<Long>());
				userEntityIdAccessMap.get(userEntityId).add(userAccess.getEntityId());
			}
		}
		return userEntityIdAccessMap;
	}

	@Override
	public long getIndexForIDCUser(Long certificationId, String taskUid, long userId, PaginationContext context,
			SearchCriteria searchCriteria) throws CertificationServiceException {
		// The manager takes the search criteria before the pagination context, the reverse of this
		// method's parameter order.
		return this.userCertificationManager.getIndexForIDCUser(certificationId, taskUid, userId, searchCriteria,
				context);
	}

	@Override
	public List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, PaginationContext context,
			SearchCriteria searchCriteria) throws CertificationServiceException {
		return this.userCertificationManager.getIDCUsersByBatch(certificationId, taskUid, searchCriteria, true,
				context);
	}

	@Override
	public Long getFilteredUserCountByCertification(Long certificationId, String taskUid, SearchCriteria searchCriteria)
			throws CertificationServiceException {
		return this.userCertificationManager.countIDCUsersByBatch(certificationId, taskUid, searchCriteria);
	}

	@Override
	public void certifyUsers(Long certificationId, String taskUid, List<Long> userEntityIds, Integer certified,
			String certificationComments) throws CertificationServiceException {
		this.logger.fine("Certify/Revoke users : " + userEntityIds + " for certification:" + certificationId
				+ " and taskUid:" + taskUid);
		this.userCertificationManager.certifyUsers(certificationId, taskUid, userEntityIds, certified,
				certificationComments);
		// A null certified value is logged as a revoke; any non-null value is logged as a certify.
		this.logger.fine((certified == null ? "Revoked Users:" : "Certified Users:") + userEntityIds);
		// History is written only after the manager call returns, so a failed decision records no
		// event.
		this.actionHistoryHelper.insertLineItemDecisionEvent(certificationId, new Date(), certified, taskUid,
				userEntityIds, EntityType.USER, certificationComments);
		// Comment-only updates pass false as the second flag and approval by entity passes false
		// as the first; decisions pass true for both.
		updateCertProgress(certificationId, true, true);
	}

	@Override
	public void certifyRemainingUserContent(Long certificationId, String taskUid, List<Long> userEntityIds,
			String certificationComments) throws CertificationServiceException {
		this.userCertificationManager.certifyRemainingUserContent(certificationId, taskUid, userEntityIds,
				certificationComments);
		updateCertProgress(certificationId, true, true);
	}

	@Override
	public void certifyUsers(Long certificationId, String taskUid, SearchCriteria sc, Integer certified,
			String comments) throws CertificationServiceException {
		List<Long> userEntityIds = this.userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid, sc);
		// A filter that matches no users does nothing, and the progress update is skipped as well.
		if (userEntityIds != null && !userEntityIds.isEmpty())
			certifyUsers(certificationId, taskUid, userEntityIds, certified, comments);
	}

	@Override
	public void certifyRemainingUserContent(Long certificationId, String taskUid, SearchCriteria sc, String comments)
			throws CertificationServiceException {
		List<Long> userEntityIds = this.userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid, sc);
		if (userEntityIds != null && !userEntityIds.isEmpty())
			certifyRemainingUserContent(certificationId, taskUid, userEntityIds, comments);
	}

	@Override
	public void updateUserCertificationComments(Long certificationId, String taskUid, List<Long> userEntityIds,
			String comments) throws CertificationServiceException {
		this.userCertificationManager.updateUserCertificationComments(certificationId, taskUid, userEntityIds,
				comments);
		updateCertProgress(certificationId, true, false);

	}

	@Override
	public void updateUserCertificationComments(Long certificationId, String taskUid, SearchCriteria searchCriteria,
			String comments) throws CertificationServiceException {
		// The return value is not used, so the conversion acts on searchCriteria itself before it
		// reaches the filter query.
		CertificationUtil.convertSearchCriteria(searchCriteria);
		List<Long> userEntityIds = this.userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid,
				searchCriteria);
		if (userEntityIds != null && !userEntityIds.isEmpty()) {
			updateUserCertificationComments(certificationId, taskUid, userEntityIds, comments);
		}
	}

	@Override
	public void certifyUserEntitlements(Long certId, String taskUid, Long userEntityId, SearchCriteria criteria,
			Integer certified, Date statusEndDate, String comments) throws CertificationServiceException {
		Map<EntityType, Set<Long>> entMap = this.userCertificationManager.getUserEntitlementEntityTypeMapByCriteria(
				certId, taskUid, userEntityId, criteria);
		// The state is passed only to the account and account attribute calls. It is read only
		// when those types are present, and stays STATE_NEW when the certification is not found.
		Integer certificationState = STATE_NEW;
		if (entMap.containsKey(EntityType.ACCOUNT) || entMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
			IdentityCertification certification = this.idcManager.getCertification(certId);
			if (certification != null)
				certificationState = certification.getCertificationState();
		}
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		// One event is created up front. Every per-item call below appends to the same two lists,
		// and they are written in a single insert after all items are processed.
		this.actionHistoryHelper.addEventData(this.actionHistoryHelper.getAction(certified), certId,
				this.userService.getUserByUsername(this.idcManager.whoami()).getId(), taskUid, null, null, comments,
				new Date(), null, actionHistoryList);

		// Items are processed in a fixed order: roles, then account attribute values, then
		// accounts.
		if (entMap.containsKey(EntityType.USER_ROLE)
				&& CertificationUtil.isValidEntitySet(entMap.get(EntityType.USER_ROLE)))
			this.userCertificationManager.certifyUserRoles(certId, taskUid, userEntityId, new ArrayList<Long>(entMap
					.get(EntityType.USER_ROLE)), certified, statusEndDate, comments, actionHistoryList,
					actionHistoryScopeList);

		if (entMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE)
				&& CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE))) {
			for (Long accountAttributeEntityId : entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE))
				this.userCertificationManager.certifyUserAccountAttribute(certId, certificationState, taskUid,
						userEntityId, accountAttributeEntityId, certified, statusEndDate, comments, actionHistoryList,
						actionHistoryScopeList);
		}
		if (entMap.containsKey(EntityType.ACCOUNT) && CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT))) {
			for (Long accountEntityId : entMap.get(EntityType.ACCOUNT))
				this.userCertificationManager.certifyUserAccount(certId, certificationState, taskUid, userEntityId,
						accountEntityId, certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
		}

		this.actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		updateCertProgress(certId, true, true);
	}

	@Override
	public void certifyUserEntitlements(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds,
			Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, Integer certified, Date statusEndDate,
			String comments) throws CertificationServiceException {
		Integer certificationState = STATE_NEW;
		// Unlike the criteria variant, the state is read whenever either set is non-null, even if
		// it is empty.
		if (accountEntityIds != null || accountAttributeEntityIds != null) {
			IdentityCertification certification = this.idcManager.getCertification(certId);
			if (certification != null)
				certificationState = certification.getCertificationState();
		}
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		this.actionHistoryHelper.addEventData(this.actionHistoryHelper.getAction(certified), certId,
				this.userService.getUserByUsername(this.idcManager.whoami()).getId(), taskUid, null, null, comments,
				new Date(), null, actionHistoryList);
		// Null or invalid sets are skipped, so any combination of the three sets may be given.
		if (CertificationUtil.isValidEntitySet(roleEntityIds)) {
			this.logger.fine("Certify/Revoke roles : " + roleEntityIds + " for user:" + userEntityId
					+ " and certification:" + certId + " and taskUid:" + taskUid);
			this.userCertificationManager.certifyUserRoles(certId, taskUid, userEntityId, new ArrayList<Long>(
					roleEntityIds), certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
		}
		if (CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			this.logger.fine("Certify/Revoke account attributes : "
					+ accountAttributeEntityIds
					+ " for user:" + userEntityId + " and certification:" + certId + " and taskUid:" + taskUid);
			for (Long accountAttributeEntityId : accountAttributeEntityIds)
				this.userCertificationManager.certifyUserAccountAttribute(certId, certificationState, taskUid,
						userEntityId, accountAttributeEntityId, certified, statusEndDate, comments, actionHistoryList,
						actionHistoryScopeList);
		}
		if (CertificationUtil.isValidEntitySet(accountEntityIds)) {
			this.logger.fine("Certify/Revoke accounts: " + accountEntityIds + " for user:" + userEntityId
					+ " and certification:" + certId + " and taskUid:" + taskUid);
			for (Long accountEntityId : accountEntityIds)
				this.userCertificationManager.certifyUserAccount(certId, certificationState, taskUid, userEntityId,
						accountEntityId, certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
		}
		this.actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		updateCertProgress(certId, true, true);
	}

	@Override
	public void approveUserEntitlements(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds,
			Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, Date statusEndDate)
			throws CertificationServiceException {
		// Approval writes no action history; only the line items and progress are updated.
		if (CertificationUtil.isValidEntitySet(roleEntityIds)) {
			this.userCertificationManager.approveUserRoles(certId, taskUid,
					new ArrayList<Long>(roleEntityIds), statusEndDate, userEntityId);
		}
		if (CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for (Long accountAttributeEntityId : accountAttributeEntityIds)
				this.userCertificationManager.approveUserAccountAttribute(certId, taskUid, accountAttributeEntityId,
						statusEndDate, userEntityId);
		}
		if (CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for (Long accountEntityId : accountEntityIds)
				this.userCertificationManager.approveUserAccount(certId, taskUid, accountEntityId, statusEndDate,
						userEntityId);
		}
		updateCertProgress(certId, true, true);
	}

	@Override
	public void approveUserEntitlements(Long certificationId, String taskUid, Long entityId, EntityType entityType,
			SearchCriteria criteria, Date statusEndDate) throws CertificationServiceException {
		// A missing entity id or type returns before any lookup or progress update.
		if (entityId == null || entityType == null)
			return;
		Map<Long, Set<Long>> userEntityIdAccessMap = prepareUserEntityIdAccessMap(certificationId, taskUid, entityId,
				entityType, criteria);
		// Each user's item set is passed in the slot that matches the entity type: role ids,
		// account ids or account attribute value ids. Each inner call updates progress itself, so
		// three users give three updates plus the final one below.
		switch (entityType) {
		case ROLE:
			for (Long userEntityId : userEntityIdAccessMap.keySet())
				approveUserEntitlements(certificationId, taskUid, userEntityId,
						userEntityIdAccessMap.get(userEntityId), null, null, statusEndDate);
			break;
		case APPLICATION_INSTANCE:
			for (Long userEntityId : userEntityIdAccessMap.keySet())
				approveUserEntitlements(certificationId, taskUid, userEntityId, null, userEntityIdAccessMap
						.get(userEntityId), null, statusEndDate);
			break;
		case ENTITLEMENT_DEFINITION:
			for (Long userEntityId : userEntityIdAccessMap.keySet()) {
				approveUserEntitlements(certificationId, taskUid, userEntityId, null, null, userEntityIdAccessMap
						.get(userEntityId), statusEndDate);
			}
			break;
		}
		updateCertProgress(certificationId, false, true);
	}

	@Override
	public void updateUserEntitlementComments(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds,
			Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, String comments)
			throws CertificationServiceException {
		if (CertificationUtil.isValidEntitySet(roleEntityIds)) {
			// Copied into a list because the manager takes the role ids as a list.
			this.userCertificationManager.updateUserRoleComments(certId, taskUid, new ArrayList(roleEntityIds), comments);
		}
		if (CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for (Long accountAttributeEntityId : accountAttributeEntityIds)
				this.userCertificationManager.updateUserAccountAttributeComments(certId, taskUid,
						accountAttributeEntityId, comments);
		}
		if (CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for (Long accountEntityId : accountEntityIds)
				this.userCertificationManager.updateUserAccountComments(certId, taskUid, accountEntityId, comments);
		}
		updateCertProgress(certId, true, false);
	}

	@Override
	public void updateUserEntitlementComments(Long certId, String taskUid, Long userEntityId, SearchCriteria criteria,
			String comments) throws CertificationServiceException {
		Map<EntityType, Set<Long>> entMap = this.userCertificationManager.getUserEntitlementEntityTypeMapByCriteria(
				certId, taskUid, userEntityId, criteria);

		if (entMap.containsKey(EntityType.USER_ROLE)
				&& CertificationUtil.isValidEntitySet(entMap.get(EntityType.USER_ROLE))) {
			this.userCertificationManager.updateUserRoleComments(certId, taskUid, new ArrayList(entMap
					.get(EntityType.USER_ROLE)), comments);
		}
		if (entMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE)
				&& CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE))) {
			for (Long accountAttributeEntityId : entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE))
				this.userCertificationManager.updateUserAccountAttributeComments(certId, taskUid,
						accountAttributeEntityId, comments);
		}
		if (entMap.containsKey(EntityType.ACCOUNT) && CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT))) {
			for (Long accountEntityId : entMap.get(EntityType.ACCOUNT))
				this.userCertificationManager.updateUserAccountComments(certId, taskUid, accountEntityId, comments);
		}
		updateCertProgress(certId, true, false);
	}

	@Override
	public EntitlementCertificationStats getEntitlementCertificationStats(Long certId, String taskUid)
			throws CertificationServiceException {
		return this.idcManager.getEntitlementCertificationStats(certId, taskUid);
	}

	@Override
	public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(Long certificationId, String taskUid,
			PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException {
		CertificationUtil.convertSearchCriteria(searchCriteria);
		// Insertion order follows valueList, so the hierarchy fill sees entitlements in page
		// order. The map value is each entitlement's catalog entity key.
		LinkedHashMap<IDCEndPointAttributeValue, Long> hierarchicalRelationMap = new LinkedHashMap<IDCEndPointAttributeValue, Long>();
		List<IDCEndPointAttributeValue> valueList = this.entitlementCertificationManager.getIDCEntitlementsByBatch(
				certificationId.longValue(), taskUid, context, searchCriteria, true);
		if (valueList != null && !valueList.isEmpty()) {
			Map<Long, Map<String, Object>> entUdfMap = null;
			Set<Long> entEntityKeys = new HashSet<Long>();
			for (IDCEndPointAttributeValue v : valueList) {
				entEntityKeys.add(v.getId());
				hierarchicalRelationMap.put(v, v.getCatalogEntityKey());
			}
			if (entEntityKeys != null && !entEntityKeys.isEmpty())
				entUdfMap = getEntityUDFMapByEntityDefnKeys(EntityType.ENTITLEMENT_DEFINITION, entEntityKeys);

			// Entitlements with no UDF entry get a null UDF map.
			if (entUdfMap != null && !entUdfMap.isEmpty()) {
				for (IDCEndPointAttributeValue v : valueList) {
					// A failure on one entitlement is logged, and the loop goes on with the rest.
					try {
						v.setUdfMap(entUdfMap.get(v.getId()));
					} catch (Exception e) {
						this.logger.log(Level.SEVERE,
								"exception while retrieving entitlements, certid : " + certificationId, e);
					}
				}
			}
			// Fills the hierarchy data for the entitlements in the page.
			if (!hierarchicalRelationMap.isEmpty())
				fillHierarhicalEntitlements(hierarchicalRelationMap, OIMType.Entitlement);
			return valueList;
		}
		// A null or empty result is returned as is, with no UDF or hierarchy lookups.
		return valueList;
	}

	@Override
	public long getIndexForIDCEntitlement(Long certificationId, String taskUid, long entDefnEntityId,
			PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException {
		return this.entitlementCertificationManager.getIndexForIDCEntitlement(certificationId, taskUid,
				entDefnEntityId, context, searchCriteria);
	}

	@Override
	public Long getEntitlementCount(Long certificationId, String taskUid, SearchCriteria searchCriteria) {
		return this.entitlementCertificationManager.getEntitlementCount(certificationId.longValue(), taskUid,
				searchCriteria, true);
	}

	@Override
	public void certifyEntitlements(Long certificationId, String taskUid, Integer belongsToMe, Set<Long> entityIds,
			String comments) throws CertificationServiceException {
		this.entitlementCertificationManager.certifyEntitlements(certificationId, taskUid, belongsToMe, entityIds,
				comments);

		// entityIds must not be null, since it is copied into a list. By this point the manager
		// call has already been made.
		this.actionHistoryHelper.insertLineItemDecisionEvent(certificationId, new Date(), belongsToMe, taskUid,
				new ArrayList<Long>(entityIds), EntityType.ENTITLEMENT_DEFINITION, comments);
		updateCertProgress(certificationId, true, true);
	}

	@Override
	public void certifyEntitlements(Long certificationId, String taskUid, Integer belongsToMe,
			SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
		// No pagination context is passed. The criteria are converted inside
		// getIDCEntitlementsByBatch, and only the entity ids of the result are used.
		List<IDCEndPointAttributeValue> entitlements = getIDCEntitlementsByBatch(certificationId, taskUid, null,
				searchCriteria);

		Set<Long> entityIds = CertificationUtil.getEntityIds(entitlements);

		certifyEntitlements(certificationId, taskUid, belongsToMe, entityIds, comments);
	}

}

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
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Service layer for user certification phase 2. It hands work to the managers and DAO, fills in
 * UDF maps and hierarchy data on page 1 items, and refreshes certification progress after each
 * decision.
 */
public class CertificationServiceImpl extends ApplicationObjectSupport
        implements CertificationService, CertificationConstants {
    private static final String ROLE = "Role";

    /* Services and DAOs */
    private IDCManager idcManager;
    private UserCertificationManager userCertificationManager;
    private IdentityCertificationDao identityCertificationDao;
    private ActionHistoryHelper actionHistoryHelper;

    @Override
    public List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(Long certificationId, String taskUid,
                                                              PaginationContext context, SearchCriteria criteria)
            throws CertificationServiceException {

        __.LOGGER.log(Level.FINEST, "CertificationServiceImpl.getUserCertPh2Pg1ItemList starts.");
        List<CatalogItemWrapper> catalogItemWrappers =
          userCertificationManager.getUserCertPh2Pg1ItemList(certificationId, taskUid, context, criteria);
        __.LOGGER.log(Level.FINEST, "userCertificationManager.getUserCertPh2Pg1ItemList call done.");
        /* Prepare UDF map for enriching Catalog Items */
        if(catalogItemWrappers != null) {
            // LinkedHashMap keeps the wrappers in page order. The value is the catalog entity key
            // used for the hierarchy fill below.
            LinkedHashMap<CatalogItemWrapper, Long> hierEntRelationMap = new LinkedHashMap<>();
            LinkedHashMap<CatalogItemWrapper, Long> hierRoleRelationMap = new LinkedHashMap<>();
            LinkedHashMap<CatalogItemWrapper, Long> hierAccountRelationMap = new LinkedHashMap<>();
            Map<Long, Long> assignIdKeyMap = null;
            Map<Long, Map<String, Object>> appUdfMap = null;
            Map<Long, Map<String, Object>> entUdfMap = null;
            Map<Long, Map<String, Object>> roleUdfMap = null;
            Set<Long> appEntityKeys = new HashSet<>();
            Set<Long> entEntityKeys = new HashSet<>();
            Set<Long> roleEntityKeys = new HashSet<>();
            for (CatalogItemWrapper catalogItemWrapper : catalogItemWrappers) {
                // Application instances are collected by snapshot id, not entity id. The second
                // loop must read the same getter so the UDF lookup keys match.
                if ("ApplicationInstance".equals(catalogItemWrapper.getEntityType()))
                    appEntityKeys.add(catalogItemWrapper.getAppInstanceSnapshotId());
                if ("Entitlement".equals(catalogItemWrapper.getEntityType()))
                    entEntityKeys.add(catalogItemWrapper.getEntityId());
                if (ROLE.equals(catalogItemWrapper.getEntityType()))
                    roleEntityKeys.add(catalogItemWrapper.getEntityId());
            }
            if(entEntityKeys != null && !entEntityKeys.isEmpty())
                assignIdKeyMap = userCertificationManager.getIDCEntityAssignIdsByEntityDefnIds(certificationId, entEntityKeys);
            if(appEntityKeys != null && !appEntityKeys.isEmpty())
                appUdfMap = getEntityUDFMapByEntityDefnKeys(EntityType.APPLICATION_INSTANCE, appEntityKeys);
            // Must run after the assignIdKeyMap lookup above, which is made under the same
            // condition. Entitlement UDFs are keyed by assignment id (the map's values), not by
            // the definition id on the wrapper.
            if(entEntityKeys != null && !entEntityKeys.isEmpty())
                entUdfMap = getEntityUDFMapByEntityDefnKeys(EntityType.ACCOUNT_ATTRIBUTE_VALUE, new HashSet<>(assignIdKeyMap.values()));
            if(roleEntityKeys != null && !roleEntityKeys.isEmpty())
                roleUdfMap = getEntityUDFMapByEntityDefnKeys(EntityType.ROLE, roleEntityKeys);

            for (CatalogItemWrapper catalogItemWrapper : catalogItemWrappers) {
                Long entityKey = null;
                if ("ApplicationInstance".equals(catalogItemWrapper.getEntityType())) {
                    // Same snapshot-id key as the collection loop. Any other id would miss
                    // appUdfMap.
                    entityKey = catalogItemWrapper.getAppInstanceSnapshotId();
                    // Only set when UDFs were found. An item whose key is absent from a non-empty
                    // map gets null from get().
                    if(appUdfMap != null && !appUdfMap.isEmpty())
                        catalogItemWrapper.setUdfMap(appUdfMap.get(entityKey));
                    hierAccountRelationMap.put(catalogItemWrapper, catalogItemWrapper.getCatalogEntityKey());
                }

                // Entitlements are looked up through assignIdKeyMap (definition id to assignment
                // id), the same key used to build entUdfMap. The null check covers a list with no
                // entitlements, where the map was never loaded.
                if ("Entitlement".equals(catalogItemWrapper.getEntityType()) && assignIdKeyMap != null) {
                    entityKey = assignIdKeyMap.get(catalogItemWrapper.getEntityId());
                    if(entUdfMap != null && !entUdfMap.isEmpty())
                        catalogItemWrapper.setUdfMap(entUdfMap.get(entityKey));
                    hierEntRelationMap.put(catalogItemWrapper, catalogItemWrapper.getCatalogEntityKey());
                }

                if (ROLE.equals(catalogItemWrapper.getEntityType())) {
                    entityKey = catalogItemWrapper.getEntityId();
                    if(roleUdfMap != null && !roleUdfMap.isEmpty())
                        catalogItemWrapper.setUdfMap(roleUdfMap.get(entityKey));
                    hierRoleRelationMap.put(catalogItemWrapper, catalogItemWrapper.getCatalogEntityKey());
                }
            }

            // Receives the same wrapper list after UDFs are set and before the hierarchy fill. The
            // return value is not used.
            userCertificationManager.getUserCertPhase2Progress(certificationId, taskUid, catalogItemWrappers);

            if(!hierEntRelationMap.isEmpty()) {
                fillHierarhicalEntitlements(hierEntRelationMap, OIMType.Entitlement);
            }
            if(!hierAccountRelationMap.isEmpty()) {
                fillHierarhicalEntitlements(hierAccountRelationMap, OIMType.ApplicationInstance);
            }
            if(!hierRoleRelationMap.isEmpty()) {
                fillHierarhicalEntitlements(hierRoleRelationMap, OIMType.Role);
            }
        }
        __.LOGGER.log(Level.FINEST, "CertificationServiceImpl.getUserCertPh2Pg1ItemList end.");
        return catalogItemWrappers;
    }

    /**
     * Thin pass-through to idcManager. The key set's meaning depends on entityType.
     */
    private Map<Long, Map<String, Object>> getEntityUDFMapByEntityDefnKeys(CertificationConstants.EntityType entityType,
            Set<Long> catalogEntityKeys) {
		return idcManager.getEntityUDFMapByEntityDefnKeys(entityType, catalogEntityKeys);
	}

	@Override
    public Long getUserCertPh2Pg1ItemCount(Long certificationId, String taskUid, SearchCriteria criteria)
            throws CertificationServiceException {

        // No pagination context is passed, so the whole filtered list is loaded just to count it.
        // A null list counts as 0.
        List<CatalogItemWrapper> list =
                userCertificationManager.getUserCertPh2Pg1ItemList(certificationId, taskUid, null, criteria);
        if (list != null) {
            return new Long(list.size());
        }

        return 0l;
    }

    @Override
    public void certifyUserCertPh2Pg1Items(Long certificationId, String taskUid, Set<Long> roleIds,
            Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds, Integer certified, Date statusEndDate,
            String comments) throws CertificationServiceException {
        // get entity ids
        Set<Long> roleEntityIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId,
                taskUid, roleIds, EntityType.USER_ROLE, false);

        Set<Long> accountEntityIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId,
                taskUid, appInstanceIds, EntityType.ACCOUNT, false);

        Set<Long> accountAttributeEntityIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId,
                taskUid, entitlementDefinitionIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, false);

        // Roles are certified in one batched call, while account attributes and accounts are
        // certified one id at a time.
        if (CertificationUtil.isValidEntitySet(roleEntityIds)) {
            userCertificationManager.certifyUserRoles(certificationId, taskUid, 0L, new ArrayList<Long>(roleEntityIds),
                    certified, statusEndDate, comments, null, null);
        }

        if (CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
            for (Long accountAttributeEntityId : accountAttributeEntityIds) {
                userCertificationManager.certifyUserAccountAttribute(certificationId, STATE_PHASE_2, taskUid, 0L,
                        accountAttributeEntityId, certified, statusEndDate, comments, null, null);
            }
        }

        if (CertificationUtil.isValidEntitySet(accountEntityIds)) {
            for (Long accountEntityId : accountEntityIds) {
                userCertificationManager.certifyUserAccount(certificationId, STATE_PHASE_2, taskUid, 0L,
                        accountEntityId, certified, statusEndDate, comments, null, null);
            }
        }

        // History is written once, after every decision, and records the resolved entity ids
        // rather than the ids passed in. Progress is refreshed last.
        actionHistoryHelper.insertUserCertificationPhase2LineItemDecisionEvent(certificationId, new Date(), certified, taskUid,
                roleEntityIds, accountEntityIds, accountAttributeEntityIds, comments);
        updateCertProgress(certificationId, false, true);
    }

    @Override
    public void certifyUserCertPh2Pg1Items(Long certificationId, String taskUid, SearchCriteria criteria, Integer certified,
            Date statusEndDate, String comments) throws CertificationServiceException {
        // Empty sets that the converter fills from the items matching the criteria.
        Set<Long> roleIds = new HashSet<>();
        Set<Long> appInstanceIds = new HashSet<>();
        Set<Long> entitlementDefinitionIds = new HashSet<>();

        convertSearchCriteriaToPhase2Page1EntityIds(certificationId, taskUid, criteria, roleIds, appInstanceIds,
                entitlementDefinitionIds);
        certifyUserCertPh2Pg1Items(certificationId, taskUid, roleIds, appInstanceIds, entitlementDefinitionIds, certified,
                statusEndDate, comments);

    }

    @Override
    public void certifyRemainingUserCertPh2Pg1ItemContent(Long certificationId, String taskUid, Set<Long> roleIds,
            Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds, Integer certified, Date statusEndDate,
            String comments) throws CertificationServiceException {
        // get entity ids
        Set<Long> roleEntityIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId,
                taskUid, roleIds, EntityType.USER_ROLE, true);

        Set<Long> accountEntityIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId,
                taskUid, appInstanceIds, EntityType.ACCOUNT, true);

        Set<Long> accountAttributeEntityIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId,
                taskUid, entitlementDefinitionIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, true);

        if (CertificationUtil.isValidEntitySet(roleEntityIds)) {
            userCertificationManager.certifyUserRoles(certificationId, taskUid, 0L, new ArrayList<Long>(roleEntityIds),
                    certified, statusEndDate, comments, null, null);
        }

        if (CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
            for (Long accountAttributeEntityId : accountAttributeEntityIds) {
                userCertificationManager.certifyUserAccountAttribute(certificationId, STATE_PHASE_2, taskUid, 0L,
                        accountAttributeEntityId, certified, statusEndDate, comments, null, null);
            }
        }

        if (CertificationUtil.isValidEntitySet(accountEntityIds)) {
            for (Long accountEntityId : accountEntityIds) {
                userCertificationManager.certifyUserAccount(certificationId, STATE_PHASE_2, taskUid, 0L,
                        accountEntityId, certified, statusEndDate, comments, null, null);
            }
        }

        // The "remaining" variant records a completion event instead of a line-item decision
        // event.
        actionHistoryHelper.insertUserCertificationPhase2CompleteEvent(certificationId, new Date(), certified, taskUid,
                roleEntityIds, accountEntityIds, accountAttributeEntityIds, comments);
        updateCertProgress(certificationId, false, true);
    }

    @Override
    public void certifyRemainingUserCertPh2Pg1ItemContent(Long certificationId, String taskUid, SearchCriteria criteria,
            Integer certified, Date statusEndDate, String comments) throws CertificationServiceException {

        Set<Long> roleIds = new HashSet<>();
        Set<Long> appInstanceIds = new HashSet<>();
        Set<Long> entitlementDefinitionIds = new HashSet<>();

        convertSearchCriteriaToPhase2Page1EntityIds(certificationId, taskUid, criteria, roleIds, appInstanceIds,
                entitlementDefinitionIds);
        certifyRemainingUserCertPh2Pg1ItemContent(certificationId, taskUid, roleIds, appInstanceIds, entitlementDefinitionIds,
                certified, statusEndDate, comments);
    }

    /**
     * Fills the three caller-supplied sets in place. When the manager returns null the sets stay
     * empty and nothing is certified.
     */
    private void convertSearchCriteriaToPhase2Page1EntityIds(Long certificationId, String taskUid, SearchCriteria criteria,
            Set<Long> roleIds, Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds) {

        List<CatalogItemWrapper> catalogItemWrappers =
                userCertificationManager.getUserCertPh2Pg1ItemList(certificationId, taskUid, null, criteria);

        if (catalogItemWrappers != null) {
            for (CatalogItemWrapper catalogItemWrapper : catalogItemWrappers) {
                // Unlike the UDF enrichment, application instances are added here by entity id.
                // These sets become the input ids for the certify overloads.
                if ("ApplicationInstance".equals(catalogItemWrapper.getEntityType()))
                    appInstanceIds.add(catalogItemWrapper.getEntityId());
                if ("Entitlement".equals(catalogItemWrapper.getEntityType()))
                    entitlementDefinitionIds.add(catalogItemWrapper.getEntityId());
                if (ROLE.equals(catalogItemWrapper.getEntityType()))
                    roleIds.add(catalogItemWrapper.getEntityId());
            }
        }
    }

    @Override
    public Map<String, Map<Integer, Integer>> getUserRiskSummary(Long certificationId, String taskUid, Long userId) {
        // The returned map is changed in place below, so it must be non-null and mutable.
        Map<String, Map<Integer, Integer>> userRiskSummary = identityCertificationDao.getRiskCountMap(certificationId,
                userId);
        String[] categories = new String[] {
                "roleRiskCount",
                "accountRiskCount",
                "entitlementRiskCount"
        };
        Integer[] riskLevels = new Integer[] {
                RiskConstants.RISK_LEVEL_LOW,
                RiskConstants.RISK_LEVEL_MEDIUM,
                RiskConstants.RISK_LEVEL_HIGH
        };
        // Pads every category with 0 for low, medium and high. Callers then always see all three
        // categories and levels, even when the DAO returned none.
        for (String category : categories) {
            Map<Integer, Integer> riskCountMap = userRiskSummary.get(category);
            if (riskCountMap == null) {
                riskCountMap = new HashMap<>();
                userRiskSummary.put(category, riskCountMap);
            }
            for (Integer riskLevel : riskLevels) {
                Integer count = riskCountMap.get(riskLevel);
                if (count == null) {
                    riskCountMap.put(riskLevel, 0);
                }
            }
        }

        Map<Integer, Integer> userRiskSummaryTotals = new HashMap<>();
        userRiskSummaryTotals.put(RiskConstants.RISK_LEVEL_LOW, 0);
        userRiskSummaryTotals.put(RiskConstants.RISK_LEVEL_MEDIUM, 0);
        userRiskSummaryTotals.put(RiskConstants.RISK_LEVEL_HIGH, 0);
        // Sums each level across every category, including any extra categories or levels the DAO
        // returned. Example: role {L:2,M:0,H:1}, account {L:1,M:0,H:0}, entitlement {L:0,M:0,H:3}
        // gives totals {L:3,M:0,H:4}.
        for (Map.Entry<String, Map<Integer, Integer>> objectEntry : userRiskSummary.entrySet()) {
            for (Map.Entry<Integer, Integer> riskCountEntry : objectEntry.getValue().entrySet()) {
                Integer count = userRiskSummaryTotals.get(riskCountEntry.getKey());
                // Only reached for a level outside the three seeded ones.
                if (count == null) {
                    userRiskSummaryTotals.put(riskCountEntry.getKey(), riskCountEntry.getValue());
                } else {
                    userRiskSummaryTotals.put(riskCountEntry.getKey(), riskCountEntry.getValue() + count);
                }
            }
        }
        // Added after the loop so the totals are not summed into themselves.
        userRiskSummary.put("totalRiskCount", userRiskSummaryTotals);
        return userRiskSummary;
    }

    @Override
    public List<IDCRoleUser> getUserCertPh2Pg2UserItemList(Long certificationId, String taskUid, Long roleId,
            PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
        // Decode the criteria values first.
        CertificationUtil.decodeCertificationSearchCriteria(criteria);
        return userCertificationManager.getUserPh2Pg2UserItems(certificationId, taskUid, roleId, context, criteria);
    }

    @Override
    public Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid, Long roleId, SearchCriteria criteria)
            throws CertificationServiceException {
        // Decode the criteria values first.
        CertificationUtil.decodeCertificationSearchCriteria(criteria);
        return userCertificationManager.getUserCertPh2Pg2UserItemCount(certificationId, taskUid, roleId, criteria);
    }

    @Override
    public List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long certificationId, String taskUid,
            Long appInstanceId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
        // Decode the criteria values first.
        CertificationUtil.decodeCertificationSearchCriteria(criteria);
        return userCertificationManager.getUserCertPh2Pg2AppInstanceAccountItemList(certificationId, taskUid, appInstanceId,
                context, criteria);
    }

    @Override
    public Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId,
            SearchCriteria criteria) throws CertificationServiceException {
        // Decode the criteria values first.
        CertificationUtil.decodeCertificationSearchCriteria(criteria);
        return userCertificationManager.getUserCertPh2Pg2AppInstanceAccountItemCount(certificationId, taskUid, appInstanceId,
                criteria);
    }

    @Override
    public List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long certificationId, String taskUid,
            Long entDefinitionId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
        // Decode the criteria values first.
        CertificationUtil.decodeCertificationSearchCriteria(criteria);
        List<IDCEndPointUser> users = userCertificationManager.getUserCertPh2Pg2EntDefinitionEntAssignItemList(certificationId,
                taskUid, entDefinitionId, context, criteria);
        // One DAO lookup per user to attach the account. The manager's list is iterated without a
        // null check.
        for (IDCEndPointUser user : users) {
            user.setAccount(identityCertificationDao.getIDCAccount(user.getAccountId()));
        }
        return users;

    }

    @Override
    public Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long certificationId, String taskUid, Long entDefinitionId,
            SearchCriteria criteria) throws CertificationServiceException {
        // Decode the criteria values first.
        CertificationUtil.decodeCertificationSearchCriteria(criteria);
        return userCertificationManager.getUserCertPh2Pg2EntDefinitionEntAssignItemCount(certificationId, taskUid, entDefinitionId,
                criteria);
    }

    @Override
    public void certifyUserCertPh2Pg2Items(Long certificationId, String taskUid, Long entityId, EntityType entityType,
            SearchCriteria criteria, Integer certified, Date statusEndDate, String comments)
                    throws CertificationServiceException {
        // With a null id or type nothing is certified and progress is not refreshed.
        if (entityId != null && entityType != null) {
            Map<Long, Set<Long>> userEntityIdAccessMap =
                    prepareUserEntityIdAccessMap(certificationId, taskUid, entityId, entityType, criteria);
            // Each user's id set goes into the role, account or entitlement argument of
            // certifyUserEntitlements, depending on the type. The other two arguments stay null.
            switch (entityType) {
            case ROLE: {
                for (Long userEntityId : userEntityIdAccessMap.keySet()) {
                    certifyUserEntitlements(certificationId, taskUid, userEntityId, userEntityIdAccessMap.get(userEntityId),
                            null, null, certified, statusEndDate, comments);
                }
                break;
            }

            case APPLICATION_INSTANCE: {
                for (Long userEntityId : userEntityIdAccessMap.keySet()) {
                    certifyUserEntitlements(certificationId, taskUid, userEntityId, null,
                            userEntityIdAccessMap.get(userEntityId), null, certified, statusEndDate, comments);
                }
                break;
            }

            case ENTITLEMENT_DEFINITION: {
                for (Long userEntityId : userEntityIdAccessMap.keySet()) {
                    certifyUserEntitlements(certificationId, taskUid, userEntityId, null, null,
                            userEntityIdAccessMap.get(userEntityId), certified, statusEndDate, comments);
                }
                break;
            }
            // Any other type certifies nothing, but still reaches the progress refresh below.
            default: {
                break;
            }
            }

            updateCertProgress(certificationId, false, true);
        }
    }

}

package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUserAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import org.springframework.context.support.ApplicationObjectSupport;

public class CertificationServiceImpl extends ApplicationObjectSupport
    implements CertificationService, CertificationConstants {

    private static String CLASSNAME = CertificationServiceImpl.class.getName();
    private Logger logger = __.LOGGER;

    private IDCManager idcManager;
    private ActionHistoryManager actionHistoryManager;
    private RoleCertificationManager roleCertificationManager;
    private UserCertificationManager userCertificationManager;
    private CertificationUtil idcUtil;

    private ActionHistoryHelper actionHistoryHelper;
    private CertificationTaskManager certificationTaskManager;

    @Override
    public void updateRolePolicyCommentsWithFilter(Long certificationId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
        // No pagination context is passed, and the rows matching the criteria decide which ids are
        // updated.
        List<IDCPolicyAttributeWrapper> wrappers = getRolePolicyEntitlementsByBatch(certificationId, taskUid, roleEntityId, null, searchCriteria);
        List<Long> policyEntityIds = new ArrayList();
        List<Long> valueEntityIds = new ArrayList();
        if (wrappers != null && !wrappers.isEmpty()) {
            Iterator iterator = wrappers.iterator();

            while(iterator.hasNext()) {
                IDCPolicyAttributeWrapper w = (IDCPolicyAttributeWrapper)iterator.next();
                // Rows without an attribute name are treated as policy rows; rows with one are
                // attribute values.
                if (w.getAttributeName() == null) {
                    policyEntityIds.add(w.getEntityId());
                } else {
                    valueEntityIds.add(w.getEntityId());
                }
            }
        }

        // The HashSet copies drop duplicate ids. With no matching rows, both sets are empty and
        // the update is still called.
        this.updateSelectedRolePolicyComments(certificationId, taskUid, roleEntityId, new HashSet(policyEntityIds), new HashSet(valueEntityIds), comments);
    }

    @Override
    public void updateSelectedRolePolicyStatus(Long certificationId, String taskUid, Long roleEntityId, Set<Long> policyEntityIds, Set<Long> attributeValueEntityIds, Integer status, Date endDate, String comments) throws CertificationServiceException {
        // Each set is copied into a list, so a null set throws NullPointerException before
        // anything is written. The status update runs first, then the certify event, then
        // progress, so a failing update skips both later steps.
        this.roleCertificationManager.updateSelectedRolePolicyStatus(certificationId, taskUid, roleEntityId, new ArrayList(policyEntityIds), new ArrayList(attributeValueEntityIds), status, endDate, comments);
        this.actionHistoryHelper.insertRoleCertificationCertifyEvent(certificationId, new Date(), status, taskUid, roleEntityId, null, new ArrayList(policyEntityIds), new ArrayList(attributeValueEntityIds), comments);
        // Decision changes pass true as the second progress flag, while comment-only changes pass
        // false.
        updateCertProgress(certificationId, true, true);
    }

    @Override
    public void updateSelectedRolePolicyComments(Long certificationId, String taskUid, Long roleEntityId, Set<Long> policyEntityIds, Set<Long> attributeValueEntityIds, String comments) throws CertificationServiceException {
        this.roleCertificationManager.updateSelectedRolePolicyComments(certificationId, taskUid, roleEntityId, new ArrayList(policyEntityIds), new ArrayList(attributeValueEntityIds), comments);
        // Comment-only change, so the second progress flag is false.
        updateCertProgress(certificationId, true, false);
    }

    @Override
    public List<IDCRole> getIDCRolesByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
        return this.roleCertificationManager.getIDCRolesByBatch(certificationId, taskUid, context, criteria, true);
    }

    @Override
    public long getIndexForIDCRole(Long certificationId, String taskUid, long roleEntityId, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException {
        return this.roleCertificationManager.getIndexForIDCRole(certificationId, taskUid, roleEntityId, context, searchCriteria);
    }

    @Override
    public Long getFilteredRoleCountByCertification(Long certificationId, String taskUid, SearchCriteria criteria) {
        return this.roleCertificationManager.getFilteredRoleCountByCertification(certificationId, taskUid, criteria, true);
    }

    @Override
    public void certifyRoles(Long certificationId, String taskUid, List<Long> roleEntityIds, Integer certified, String comments) throws CertificationServiceException {
        this.roleCertificationManager.certifyRoles(certificationId, taskUid, roleEntityIds, certified, comments);
        // The event is recorded only after the manager call returns, dated with the current time.
        this.actionHistoryHelper.insertLineItemDecisionEvent(certificationId, new Date(), certified, taskUid, roleEntityIds, EntityType.ROLE, comments);
        updateCertProgress(certificationId, true, true);
    }

    @Override
    public void certifyRoles(Long certificationId, String taskUid, SearchCriteria criteria, Integer certified, String comments) throws CertificationServiceException {
        // Criteria are resolved to ids once and the id overload does the work. History and
        // progress are therefore updated once for the whole set.
        List<Long> roleEntityIds = this.roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskUid, criteria);
        this.certifyRoles(certificationId, taskUid, roleEntityIds, certified, comments);
    }

    @Override
    public void certifyRemainingRoleContent(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) throws CertificationServiceException {
        List<IDCActionHistory> actionHistoryList = new ArrayList();
        List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList();
        // History events are collected into the two lists before the remaining content is
        // certified. They are written only after that call returns, so a failing certify leaves no
        // history rows behind.
        this.actionHistoryHelper.createCompleteEventForRemainingRoleContent(certificationId, new Date(), taskUid, roleEntityIds, comments, actionHistoryList, actionHistoryScopeList);
        this.roleCertificationManager.certifyRemainingRoleContent(certificationId, taskUid, roleEntityIds, comments);
        this.actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
        // Progress is updated only after the history rows are stored.
        updateCertProgress(certificationId, true, true);
    }

    @Override
    public void certifyRemainingRoleContent(Long certificationId, String taskUid, SearchCriteria criteria, String comments) throws CertificationServiceException {
        // Same pattern: ids are resolved once, then the id overload records history and progress a
        // single time.
        List<Long> roleEntityIds = this.roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskUid, criteria);
        this.certifyRemainingRoleContent(certificationId, taskUid, roleEntityIds, comments);
    }

    @Override
    public void updateRoleCertificationComments(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) throws CertificationServiceException {
        this.roleCertificationManager.updateRoleCertificationComments(certificationId, taskUid, roleEntityIds, comments);
        // Comment-only change, so the second progress flag is false.
        updateCertProgress(certificationId, true, false);
    }

    @Override
    public void updateRoleCertificationComments(Long certificationId, String taskUid, SearchCriteria criteria, String comments) throws CertificationServiceException {
        // Same pattern: ids are resolved once, then the id overload updates comments and progress
        // a single time.
        List<Long> roleEntityIds = this.roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskUid, criteria);
        this.updateRoleCertificationComments(certificationId, taskUid, roleEntityIds, comments);
    }

    @Override
    public List<CertificationHistory> findCertificationHistoryForRole(String roleKey, SearchCriteria searchCriteria) {
        String METHODNAME = "findCertificationHistoryForRole";
        // The argument array is built only when FINER is enabled.
        if (this.logger.isLoggable(Level.FINER)) {
            Object[] arguments = new Object[]{roleKey, searchCriteria};
            this.logger.entering(CLASSNAME, "findCertificationHistoryForRole", arguments);
        }

        List certHistoryForRoleList;
        try {
            certHistoryForRoleList = this.idcManager.getCertificationHistoryForRole(roleKey, searchCriteria);
        } catch (Exception e) {
            CertificationUtil idcUtil = this.idcUtil;
            // Any failure from the lookup is wrapped, logged through throwing and rethrown. The
            // method declares no checked exception, so CertificationEngineException has to stay
            // unchecked for this to compile.
            CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME, "findCertificationHistoryForRole", e);
            this.logger.throwing(CLASSNAME, "findCertificationHistoryForRole", exceptionToThrow);
            throw exceptionToThrow;
        }

        // Logs the row count, or null when the manager returned null. The list is returned as is,
        // null included.
        this.logger.exiting(CLASSNAME, "findCertificationHistoryForRole", certHistoryForRoleList != null ? certHistoryForRoleList.size() + " history items returning" : null);
        return certHistoryForRoleList;
    }

    @Override
    public double getUserCertPhase2Progress(Long certId, String taskUid, String entityType, long lineItemId) throws CertificationServiceException {
        double retValue = 0.0D;
        EntityType t = null;
        // Matching is exact and case-sensitive. With the constant first, a null entityType simply
        // fails each test. "Entitlement" maps to ACCOUNT_ATTRIBUTE_VALUE and "ApplicationInstance"
        // to ACCOUNT. Any other value leaves t null, and null is passed on.
        if ("Role".equals(entityType)) {
            t = EntityType.ROLE;
        } else if ("Entitlement".equals(entityType)) {
            t = EntityType.ACCOUNT_ATTRIBUTE_VALUE;
        } else if ("ApplicationInstance".equals(entityType)) {
            t = EntityType.ACCOUNT;
        }

        // certId is unboxed here, so a null id throws NullPointerException.
        retValue = this.userCertificationManager.getUserCertPhase2Progress(certId.longValue(), taskUid, t, lineItemId);
        return retValue;
    }

    @Override
    public UserCertificationStats getUserCertificationStats(Long certId, String taskUid) throws CertificationServiceException {
        return this.idcManager.getUserCertificationStats(certId, taskUid);
    }

    @Override
    public Long getUserEntitlementCount(Long certificationId, String taskUid, Long userId, SearchCriteria searchCriteria) {
        Map<String, Object> filters = CertificationUtil.convertSearchCriteria(searchCriteria);
        // The criteria are converted to a filter map, so both overloads count through the same
        // path.
        return getUserEntitlementCount(certificationId, taskUid, userId, filters);
    }

    @Override
    public Long getUserEntitlementCount(Long certificationId, String taskUid, Long userId, Map<String, Object> filters) {
        // Counting loads every matching row with no pagination context and takes the list size; a
        // null result counts as 0. The manager's argument order here is certificationId, userId,
        // taskUid.
        List<IDCAccountAttributeAndRoleWrapper> resultList = this.userCertificationManager.loadBatchUserEntitlements(certificationId, userId, taskUid, null, filters);
        if (resultList != null) {
            return new Long(resultList.size());
        } else {
            return 0L;
        }
    }

    @Override
    public List<IDCUserAccountAttributeAndRoleWrapper> loadBatchUserEntitlementForXls(Long certificationId, String taskUid) throws CertificationServiceException {
        List<IDCUserAccountAttributeAndRoleWrapper> listOfUsersWithEntitlements = new ArrayList();
        IdentityCertification cert = this.idcManager.getCertification(certificationId);
        // This relies on the numeric order of the state constants. Any state from phase 2 through
        // final review, both ends included, uses the phase-2 export; every other state uses the
        // default one.
        if (cert.getCertificationState() >= CertificationConstants.STATE_PHASE_2 && cert.getCertificationState() <= CertificationConstants.STATE_FINAL_REVIEW) {
            listOfUsersWithEntitlements = this.loadUserCertDataForXlsInPhase2(certificationId, taskUid);
        } else {
            listOfUsersWithEntitlements = this.loadUserCertDataForXls(certificationId, taskUid);
        }

        return listOfUsersWithEntitlements;
    }

    @Override
    public List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId, String taskUid, Long userId, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException {
        // Two passes over the rows. The first gathers distinct keys per type, so each UDF lookup
        // runs once per type for the whole batch instead of once per row. The second attaches the
        // results.
        List<IDCAccountAttributeAndRoleWrapper> entityList = this.userCertificationManager.loadBatchUserEntitlements(certificationId, taskUid, userId, searchCriteria, context);
        // Insertion-ordered maps keep rows in list order for the hierarchical fill, each row
        // mapped to its catalog entity key. They are keyed by the wrapper itself, so rows that
        // compare equal share one entry.
        LinkedHashMap<IDCAccountAttributeAndRoleWrapper, Long> hierEntRelationMap = new LinkedHashMap();
        LinkedHashMap<IDCAccountAttributeAndRoleWrapper, Long> hierRoleRelationMap = new LinkedHashMap();
        LinkedHashMap<IDCAccountAttributeAndRoleWrapper, Long> hierAccountRelationMap = new LinkedHashMap();
        // The certification is read once per batch, and only its state is used below.
        IdentityCertification cert = this.idcManager.getCertification(certificationId);
        if (entityList != null) {
            Map<Long, Map<String, Object>> appUdfMap = null;
            Map<Long, Map<String, Object>> entUdfMap = null;
            Map<Long, Map<String, Object>> roleUdfMap = null;
            Set<Long> appEntityKeys = new HashSet();
            Set<Long> entEntityKeys = new HashSet();
            Set<Long> roleEntityKeys = new HashSet();
            Iterator iterator = entityList.iterator();

            EntityType entityType;
            Long id;
            while (iterator.hasNext()) {
                IDCAccountAttributeAndRoleWrapper idcEntity = (IDCAccountAttributeAndRoleWrapper) iterator.next();
                entityType = idcEntity.getEntityType();
                id = null;
                // A row with a null entity type makes this switch throw NullPointerException.
                // Types other than the three cases add no key and receive no UDF map.
                switch (entityType) {
                    case USER_ROLE:
                        roleEntityKeys.add(idcEntity.getRoleId());
                        break;
                    case ACCOUNT:
                        appEntityKeys.add(idcEntity.getAppInstanceSnapshotId());
                        break;
                    case ACCOUNT_ATTRIBUTE_VALUE:
                        entEntityKeys.add(idcEntity.getAttributeValueId());
                }
            }

            // Account rows are keyed by their app instance snapshot id and looked up as
            // APPLICATION_INSTANCE. USER_ROLE rows are keyed by role id and looked up as ROLE.
            if (appEntityKeys != null && !appEntityKeys.isEmpty()) {
                appUdfMap = this.getEntityUDFMapByEntityDefnKeys(EntityType.APPLICATION_INSTANCE, appEntityKeys);
            }

            if (entEntityKeys != null && !entEntityKeys.isEmpty()) {
                entUdfMap = this.getEntityUDFMapByEntityDefnKeys(EntityType.ACCOUNT_ATTRIBUTE_VALUE, entEntityKeys);
            }

            if (roleEntityKeys != null && !roleEntityKeys.isEmpty()) {
                roleUdfMap = this.getEntityUDFMapByEntityDefnKeys(EntityType.ROLE, roleEntityKeys);
            }

            iterator = entityList.iterator();

            // Control leaves this nest only through the return below, once the iterator is
            // exhausted. Each row is visited exactly once, and the enclosing loops never repeat.
            while (true) {
                while (true) {
                    while (true) {
                        while (iterator.hasNext()) {
                            IDCAccountAttributeAndRoleWrapper idcEntity = (IDCAccountAttributeAndRoleWrapper) iterator.next();
                            entityType = idcEntity.getEntityType();
                            switch (entityType) {
                                case USER_ROLE:
                                    if (roleUdfMap != null && !roleUdfMap.isEmpty()) {
                                        // A row whose key is missing from the returned map gets a
                                        // null UDF map. When the whole map is null or empty,
                                        // setUdfMap is not called and the row keeps whatever it
                                        // had.
                                        idcEntity.setUdfMap(roleUdfMap.get(idcEntity.getRoleId()));
                                    }

                                    hierRoleRelationMap.put(idcEntity, idcEntity.getCatalogEntityKey());
                                    break;
                                case ACCOUNT:
                                    if (appUdfMap != null && !appUdfMap.isEmpty()) {
                                        idcEntity.setUdfMap(appUdfMap.get(idcEntity.getAppInstanceSnapshotId()));
                                    }

                                    hierAccountRelationMap.put(idcEntity, idcEntity.getCatalogEntityKey());
                                    break;
                                case ACCOUNT_ATTRIBUTE_VALUE:
                                    if (entUdfMap != null && !entUdfMap.isEmpty()) {
                                        idcEntity.setUdfMap(entUdfMap.get(idcEntity.getAttributeValueId()));
                                    }

                                    hierEntRelationMap.put(idcEntity, idcEntity.getCatalogEntityKey());
                            }

                            // In final review every row gets three actions in a fixed order: phase
                            // 1, phase 2, final. Only the final one is seeded from the row's own
                            // decision, reviewer, date and comments. The first two carry just the
                            // entity id and type when handed to fillCertTaskActions.
                            if (cert.getCertificationState() == CertificationConstants.STATE_FINAL_REVIEW) {
                                List<CertificationTaskAction> certTaskActList = new LinkedList();
                                CertificationTaskAction p1Decision = new CertificationTaskAction();
                                p1Decision.setEntityId(idcEntity.getEntityId());
                                p1Decision.setEntityType(entityType);
                                certTaskActList.add(p1Decision);
                                CertificationTaskAction p2Decision = new CertificationTaskAction();
                                p2Decision.setEntityId(idcEntity.getEntityId());
                                p2Decision.setEntityType(entityType);
                                certTaskActList.add(p2Decision);
                                CertificationTaskAction finalDecision = new CertificationTaskAction();
                                finalDecision.setEntityId(idcEntity.getEntityId());
                                finalDecision.setEntityType(entityType);
                                certTaskActList.add(finalDecision);
                                finalDecision.setAction(idcEntity.getCertified());
                                finalDecision.setReviewerLoginName(idcEntity.getCertifiedBy());
                                finalDecision.setActionDate(idcEntity.getCertificationDate());
                                finalDecision.setActionComments(idcEntity.getComments());
                                // The list is handed over in phase 1, phase 2, final order before
                                // being attached to the row.
                                this.certificationTaskManager.fillCertTaskActions(certTaskActList, CertificationConstants.STATE_FINAL_REVIEW);
                                idcEntity.setTaskActions(certTaskActList);
                            }
                        }

                        // Hierarchical data is filled only after every row has its UDFs and
                        // actions, with one call per type that had rows.
                        if (!hierEntRelationMap.isEmpty()) {
                            this.fillHierarhicalEntitlements(hierEntRelationMap, OIMType.Entitlement);
                        }

                        if (!hierRoleRelationMap.isEmpty()) {
                            this.fillHierarhicalEntitlements(hierRoleRelationMap, OIMType.Role);
                        }

                        if (!hierAccountRelationMap.isEmpty()) {
                            this.fillHierarhicalEntitlements(hierAccountRelationMap, OIMType.ApplicationInstance);
                        }

                        return entityList;
                    }
                }
            }
        } else {
            // A null list from the manager is returned unchanged.
            return entityList;
        }
    }

    @Override
    public List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId, String taskUid, Long userId, PaginationContext context, Map<String, Object> params) throws CertificationServiceException {
        // This overload attaches UDFs and final-review actions like the SearchCriteria one, but
        // never fills hierarchical entitlements.
        List<IDCAccountAttributeAndRoleWrapper> entityList = this.userCertificationManager.loadBatchUserEntitlements(certificationId, userId, taskUid, context, params);
        IdentityCertification cert = this.idcManager.getCertification(certificationId);
        if (entityList != null) {
            Map<Long, Map<String, Object>> appUdfMap = null;
            Map<Long, Map<String, Object>> entUdfMap = null;
            Map<Long, Map<String, Object>> roleUdfMap = null;
            Set<Long> appEntityKeys = new HashSet();
            Set<Long> entEntityKeys = new HashSet();
            Set<Long> roleEntityKeys = new HashSet();
            Iterator iterator = entityList.iterator();

            while (iterator.hasNext()) {
                IDCAccountAttributeAndRoleWrapper idcEntity = (IDCAccountAttributeAndRoleWrapper) iterator.next();
                EntityType entityType = idcEntity.getEntityType();
                switch (entityType) {
                    case USER_ROLE:
                        roleEntityKeys.add(idcEntity.getRoleId());
                        break;
                    case ACCOUNT:
                        appEntityKeys.add(idcEntity.getAppInstanceSnapshotId());
                        break;
                    case ACCOUNT_ATTRIBUTE_VALUE:
                        entEntityKeys.add(idcEntity.getAttributeValueId());
                }
            }

            if (appEntityKeys != null && !appEntityKeys.isEmpty()) {
                appUdfMap = this.getEntityUDFMapByEntityDefnKeys(EntityType.APPLICATION_INSTANCE, appEntityKeys);
            }

            if (entEntityKeys != null && !entEntityKeys.isEmpty()) {
                entUdfMap = this.getEntityUDFMapByEntityDefnKeys(EntityType.ACCOUNT_ATTRIBUTE_VALUE, entEntityKeys);
            }

            if (roleEntityKeys != null && !roleEntityKeys.isEmpty()) {
                roleUdfMap = this.getEntityUDFMapByEntityDefnKeys(EntityType.ROLE, roleEntityKeys);
            }

            iterator = entityList.iterator();

            while (iterator.hasNext()) {
                IDCAccountAttributeAndRoleWrapper idcEntity = (IDCAccountAttributeAndRoleWrapper) iterator.next();
                EntityType entityType = null;
                switch (idcEntity.getEntityType()) {
                    case USER_ROLE:
                        if (roleUdfMap != null && !roleUdfMap.isEmpty()) {
                            idcEntity.setUdfMap(roleUdfMap.get(idcEntity.getRoleId()));
                        }
                        break;
                    case ACCOUNT:
                        if (appUdfMap != null && !appUdfMap.isEmpty()) {
                            idcEntity.setUdfMap(appUdfMap.get(idcEntity.getAppInstanceSnapshotId()));
                        }
                        break;
                    case ACCOUNT_ATTRIBUTE_VALUE:
                        if (entUdfMap != null && !entUdfMap.isEmpty()) {
                            idcEntity.setUdfMap(entUdfMap.get(idcEntity.getAttributeValueId()));
                        }
                }

                if (cert.getCertificationState() == CertificationConstants.STATE_FINAL_REVIEW) {
                    List<CertificationTaskAction> certTaskActList = new LinkedList();
                    CertificationTaskAction p1Decision = new CertificationTaskAction();
                    p1Decision.setEntityId(idcEntity.getEntityId());
                    p1Decision.setEntityType(idcEntity.getEntityType());
                    certTaskActList.add(p1Decision);
                    CertificationTaskAction p2Decision = new CertificationTaskAction();
                    p2Decision.setEntityId(idcEntity.getEntityId());
                    p2Decision.setEntityType(idcEntity.getEntityType());
                    certTaskActList.add(p2Decision);
                    CertificationTaskAction finalDecision = new CertificationTaskAction();
                    finalDecision.setEntityId(idcEntity.getEntityId());
                    finalDecision.setEntityType(idcEntity.getEntityType());
                    certTaskActList.add(finalDecision);
                    finalDecision.setAction(idcEntity.getCertified());
                    finalDecision.setReviewerLoginName(idcEntity.getCertifiedBy());
                    finalDecision.setActionDate(idcEntity.getCertificationDate());
                    finalDecision.setActionComments(idcEntity.getComments());
                    // The list is handed over in phase 1, phase 2, final order before being
                    // attached to the row.
                    this.certificationTaskManager.fillCertTaskActions(certTaskActList, CertificationConstants.STATE_FINAL_REVIEW);
                    idcEntity.setTaskActions(certTaskActList);
                }
            }
        }

        // A null list from the manager is returned unchanged, without UDF or action processing.
        return entityList;
    }

}

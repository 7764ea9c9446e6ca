/*
 * Serves the application-instance view of an identity certification. It builds the certification's
 * snapshot and line-item rows, pages through line items with their catalog UDFs, records certify,
 * revoke and abstain decisions, and marks items as delegated, undelegated or reassigned. Reads and
 * counts mostly pass through to ApplicationInstanceCertificationDao; decisions on accounts and
 * entitlement assignments go through UserCertificationManager, one item at a time. At creation,
 * persistApplicationInstanceBatch must run before persistApplicationInstanceEntitlementUsersBatch,
 * because the map it returns (IAM application instance id to line-item entity id) supplies the
 * parent entity ids of every account and attribute row. The collaborators are set through setters,
 * and several more (the UDF, task and history DAOs and managers) come from
 * AbstractCertificationManager.
 */
package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.certification.dao.ApplicationInstanceCertificationDao;
import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.base.BaseCatalog;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Holds no per-call state; every field is a collaborator, and the inherited ones
 * (idcCatalogUDFDao, identityCertificationDao, certificationTaskManager, actionHistoryHelper and
 * others) come from AbstractCertificationManager.
 */
public class ApplicationInstanceCertificationManagerImpl extends AbstractCertificationManager 
                                                         implements ApplicationInstanceCertificationManager {

    private Logger logger = SuperLogger.getLogger();

    /**
     * Starts null and is set only by its setter; nearly every public method dereferences it, so
     * wiring must finish before any call.
     */
    private ApplicationInstanceCertificationDao applicationInstanceCertificationDao = null;
    /**
     * Applies decisions and comments to single accounts and entitlement assignments, and carries
     * delegation or reassignment status down to account and attribute rows by parent entity id.
     */
    private UserCertificationManager userCertificationManager = null;
    /**
     * Used only when users are persisted, to insert the certification-scoped user, account and
     * attribute rows.
     */
    private UserCertificationDao userCertificationDao = null;
    /**
     * Used to look up a certification's name for error messages and to load cumulative accounts
     * from earlier certifications for incremental runs.
     */
    private IDCManager idcManager = null;
    
    @Override
    public List<Long> getApplicationInstanceEntityIdsByFilter(Long certificationId, String taskUid, Map<String, Object> filters) {
        // Pure pass-through; the filter keys that are understood are decided by the DAO.
        return applicationInstanceCertificationDao.getApplicationInstanceEntityIdsByFilter(certificationId, taskUid, filters);
    }        
        
    @Override
    @Deprecated
    public List<IDCApplicationInstance> getBatchIDCApplicationInstancesByCertification(Long certificationId, String taskUid, PaginationContext context, Map<String, Object> filters, boolean excludeReassignedLineItems) {        
        // The UDF filter is computed from the same map it is then stored into, so the entry is
        // visible to the DAO under "_catalog_udf_map". The entry stays in the caller's map after
        // the call returns.
        filters.put("_catalog_udf_map", filterCatalogUDF(filters));
        List<IDCApplicationInstance> appInstList = applicationInstanceCertificationDao.getIDCApplicationInstancesByCertification(certificationId,
                                                                                                                                  taskUid,
                                                                                                                                  context,
                                                                                                                                  filters,
                                                                                                                                  excludeReassignedLineItems);
        // An empty page is returned as is, skipping the clone and the UDF lookups.
        if (!appInstList.isEmpty()) {
            // UDF data is set on the list returned by the clone helper, not on the list the DAO
            // returned.
            appInstList = DaoUtils.cloneIDCApplicationInstanceList(appInstList);
            for (IDCApplicationInstance applicationInstance: appInstList) {
                // One UDF query per instance, keyed by the snapshot id from getId() rather than
                // the line-item entity id; a page of 25 instances costs 25 extra queries.
                Map<String, Object> udfData = idcCatalogUDFDao.getEntityUDFMap(applicationInstance.getId(), EntityType.APPLICATION_INSTANCE);
                applicationInstance.setUDFData(udfData);
            }
        }
        return appInstList;
    }


    @Override
    public List<IDCApplicationInstance> getBatchIDCApplicationInstancesByCertification(Long certificationId, String taskUid, 
                                                                                       PaginationContext context, SearchCriteria searchCriteria, 
                                                                                       boolean excludeReassignedLineItems) {
        // UDF conditions for the application instance type are pulled out of the criteria and
        // passed as a separate argument, instead of being written into a shared filter map as the
        // deprecated overload does.
        Map<String, Object> udfMap = filterCatalogUDF(searchCriteria, EntityType.APPLICATION_INSTANCE); 
        List<IDCApplicationInstance> appInstList = applicationInstanceCertificationDao.getIDCApplicationInstancesByCertification(certificationId,
                                                                                                                                  taskUid,
                                                                                                                                  context,
                                                                                                                                  searchCriteria,
                                                                                                                                  udfMap,
                                                                                                                                  excludeReassignedLineItems);
        // Same post-processing as the deprecated overload: clone, then attach one UDF map per
        // instance.
        if (!appInstList.isEmpty()) {
            appInstList = DaoUtils.cloneIDCApplicationInstanceList(appInstList);
            for (IDCApplicationInstance applicationInstance: appInstList) {
                Map<String, Object> udfData = idcCatalogUDFDao.getEntityUDFMap(applicationInstance.getId(), EntityType.APPLICATION_INSTANCE);
                applicationInstance.setUDFData(udfData);
            }
        }
        return appInstList;
    }    

    @Override
    public long getIndexForIDCApplicationInstance(Long certificationId, String taskUid, long appInstEntityId, PaginationContext context, SearchCriteria sc) {
        // The -1 start value is always replaced by the DAO result, so the value returned for an
        // entity that is not found is whatever the DAO returns.
        long appInstIdx = -1;
        Map<String, Object> udfMap = filterCatalogUDF(sc, EntityType.APPLICATION_INSTANCE);
        // The UDF map is derived from the same criteria as the paged list, so the position is
        // computed under the same filtering as getBatchIDCApplicationInstancesByCertification with
        // the same criteria and context.
        appInstIdx = applicationInstanceCertificationDao.getIndexForIDCApplicationInstance(certificationId, taskUid, appInstEntityId, context, sc, udfMap);
        return appInstIdx;
    }

    @Override
    @Deprecated
    public Long getFilteredApplicationInstanceCountByCertification(Long certificationId, String taskUid, Map<String, Object> filters, boolean excludeReassignedLineItems) {
        // Count counterpart of the deprecated list method; unlike that method, it does not add
        // "_catalog_udf_map" to the filters.
        return applicationInstanceCertificationDao.getFilteredApplicationInstanceCountByCertification(certificationId,
                                                                                                      taskUid,
                                                                                                      filters,
                                                                                                      excludeReassignedLineItems);      
    }

    @Override
    public Long getFilteredApplicationInstanceCountByCertification(Long certificationId, String taskUid, SearchCriteria searchCriteria, boolean excludeReassignedLineItems) {
        // The count uses the criteria without a separate UDF map, unlike the list and index
        // methods.
        return applicationInstanceCertificationDao.getFilteredApplicationInstanceCountByCertification(certificationId, taskUid, searchCriteria, excludeReassignedLineItems);
    }

    @Override
    public List<Long> getFilteredApplicationInstanceEntityIdsByCertification(Long certificationId, String taskUid, SearchCriteria searchCriteria, boolean excludeReassignedLineItems) {
        // Returns entity ids rather than objects, for callers that apply a bulk action to every
        // match.
        return applicationInstanceCertificationDao.getFilteredApplicationInstanceEntityIdsByCertification(certificationId, taskUid, searchCriteria, excludeReassignedLineItems);
    }

    /**
     * Deprecated filter-map variant. It writes the catalog UDF filter into the caller's map under
     * "_catalog_udf_map", so the map must be mutable. Attribute value rows take
     * entitlement-definition UDFs, and all others take application instance
     * UDFs.
     */
    @Override
    @Deprecated
    public List<IDCAccountAttributeWrapper> loadBatchApplicationInstanceAccounts(Long certificationId, String taskUid, 
                                                                                 Long applicationInstanceEntityId, 
                                                                                 PaginationContext context, Map<String, Object> filters) {
        filters.put("_catalog_udf_map", filterCatalogUDF(filters));
        List<IDCAccountAttributeWrapper> wrapperList = applicationInstanceCertificationDao.getIDCAccountAttributesFlatByCertificationAndEndPoint(certificationId,
                                                                                                                                                    taskUid,
                                                                                                                                                    applicationInstanceEntityId,
                                                                                                                                                    0l, 
                                                                                                                                                    context,
                                                                                                                                                    filters);
        if (!wrapperList.isEmpty()) {
            wrapperList = DaoUtils.cloneIDCAccountAttributeWrapper(wrapperList);
            for (IDCAccountAttributeWrapper w: wrapperList) {
                 if (w.getEntityType() == EntityType.ACCOUNT_ATTRIBUTE_VALUE) {
                     // For attribute value rows the UDF key is the attribute value id, not the
                     // row's own id.
                     Long acctAsngId = w.getAttributeValueId();
                     Map<String, Object> udfData = idcCatalogUDFDao.getEntityUDFMap(acctAsngId, EntityType.ENTITLEMENT_DEFINITION);
                     w.setUDFData(udfData);
                 }
                 else {
                     // Account rows carry only an endpoint id, so the application instance
                     // snapshot id is looked up first, with one extra query per row.
                     Long id = applicationInstanceCertificationDao.getAppInstIdByEndPointId(certificationId, w.getEndPointId());
                     Map<String, Object> udfData = idcCatalogUDFDao.getEntityUDFMap(id, EntityType.APPLICATION_INSTANCE);
                     w.setUDFData(udfData);
                 }
            }
        }
        return wrapperList;
    }

    @Override
    public List<IDCAccountAttributeWrapper> loadBatchApplicationInstanceAccounts(Long certificationId, String taskUid, 
                                                                                 Long applicationInstanceEntityId, 
                                                                                 PaginationContext context,
                                                                                 SearchCriteria searchCriteria) {
        // Here the UDF conditions are taken for the USER entity type, because the rows are
        // filtered by the account owner's user UDFs; getUserUDFNames repeats this call to decide
        // which user UDFs to load per row.
        Map<String, Object> udfMap = filterCatalogUDF(searchCriteria, EntityType.USER);
        List<IDCAccountAttributeWrapper> wrapperList = applicationInstanceCertificationDao.getIDCAccountAttributesFlatByCertificationAndEndPoint(certificationId,
                                                                                                                                                    taskUid,
                                                                                                                                                    applicationInstanceEntityId,
                                                                                                                                                    0l,
                                                                                                                                                    context,
                                                                                                                                                    searchCriteria,
                                                                                                                                                    udfMap);
        // Row-to-catalog-key maps that feed one batched hierarchy lookup per entity type instead
        // of one lookup per row.
        LinkedHashMap <IDCAccountAttributeWrapper, Long> hierEntRelationMap = new LinkedHashMap<IDCAccountAttributeWrapper, Long>();
        LinkedHashMap <IDCAccountAttributeWrapper, Long> hierAccountRelationMap = new LinkedHashMap<IDCAccountAttributeWrapper, Long>();
        
        if (!wrapperList.isEmpty()) {
            // The loop below sets user, UDF, hierarchy and request data on the cloned rows only.
            wrapperList = DaoUtils.cloneIDCAccountAttributeWrapper(wrapperList);
            Map<String, Object> userUDFs = getUserUDFNames(searchCriteria);
            for (IDCAccountAttributeWrapper w: wrapperList) {
                // Each row triggers its own user lookup and user UDF query, even when several rows
                // belong to the same user.
                IDCUser accountUser = identityCertificationDao.getIDCUserById(w.getUserId());
                // Only the user UDFs named in the map from getUserUDFNames are loaded onto the
                // user.
                accountUser.setUDFData(udfUserDao.getUDFMap(accountUser.getId(), userUDFs));
                w.setUser(accountUser);
                // Attribute value rows take entitlement-definition UDFs and are checked for
                // hierarchy as entitlements. All other rows take the UDFs of their endpoint's
                // application instance and are checked as application instance entries. Each map
                // is keyed by the row object, in insertion order.
                if (w.getEntityType() == EntityType.ACCOUNT_ATTRIBUTE_VALUE) {
                    Long acctAsngId = w.getAttributeValueId();
                    Map<String, Object> udfData = idcCatalogUDFDao.getEntityUDFMap(acctAsngId, EntityType.ENTITLEMENT_DEFINITION);
                    w.setUDFData(udfData);
                    hierEntRelationMap.put(w, w.getCatalogEntityKey());
                }
                else {
                     Long id = applicationInstanceCertificationDao.getAppInstIdByEndPointId(certificationId, w.getEndPointId());
                     Map<String, Object> udfData = idcCatalogUDFDao.getEntityUDFMap(id, EntityType.APPLICATION_INSTANCE);
                     w.setUDFData(udfData);
                     hierAccountRelationMap.put(w, w.getCatalogEntityKey());
                }
                // The provisioning method is null-checked first. Only rows provisioned by request
                // get a request id, which is resolved from the request key held in provisionedBy.
                if(null != w.getProvisioningMethod() && 
                    w.getProvisioningMethod().equals(RiskConstants.PROVISIONING_METHOD_REQUEST)) {
                    w.setRequestId(getRequestIdByRequestKey(w.getProvisionedBy()));
                }
            }
            // Each hierarchy lookup runs only when at least one row of its kind was seen, so an
            // all-account page never queries entitlement hierarchy.
            if(!hierEntRelationMap.isEmpty()) {
                fillHierarhicalEntitlements(hierEntRelationMap, OIMType.Entitlement);
            }
            if(!hierAccountRelationMap.isEmpty()) {
                // Account rows are looked up under OIMType.ApplicationInstance, so their
                // hierarchical flag reflects the application instance catalog entry.
                fillHierarhicalEntitlements(hierAccountRelationMap, OIMType.ApplicationInstance);
            }
        }
        return wrapperList;
    }

    /**
     * Thin alias for the USER-type UDF extraction, so the name set used to load user UDFs matches
     * the filter conditions.
     */
    private Map<String, Object> getUserUDFNames(SearchCriteria sc) {
        return filterCatalogUDF(sc, EntityType.USER);
    }

    @Override
    public Long getFilteredAccountAttributeValueCountByCertification(Long certificationId, String taskUid, 
                                                                     Long applicationInstanceEntityId, 
                                                                     SearchCriteria searchCriteria) {
        // Accounts and attribute values are counted with two queries under the same criteria,
        // matching the flat list that loadBatchApplicationInstanceAccounts returns, where both
        // kinds of row appear together.
        Long accountCount = applicationInstanceCertificationDao.getApplicationInstanceAccountCount(certificationId,
                                                                                                   taskUid,
                                                                                                   applicationInstanceEntityId,
                                                                                                   0l,
                                                                                                   searchCriteria);
        Long accountAttributeValueCount = applicationInstanceCertificationDao.getApplicationInstanceAccountAttributeValueCount(certificationId,
                                                                                                                                taskUid,
                                                                                                                                applicationInstanceEntityId,
                                                                                                                                0l,
                                                                                                                                searchCriteria);
        // Both Long results are unboxed for the sum, so each DAO call must return a non-null
        // count; for example, 3 accounts and 5 attribute values give 8.
        return accountCount + accountAttributeValueCount;
    }

    @Override
    public void updateApplicationInstanceCertificationComments(Long certificationId, String taskUid, Set<Long> applicationEntityIds, String comments) {
        // Comments are written for the given line-item entity ids within the certification.
        applicationInstanceCertificationDao.updateApplicationInstanceCertificationComments(certificationId, applicationEntityIds, comments);
    }

    /**
     * For each listed instance, certifies whatever is still undecided beneath it and records one
     * completion event. A null or empty set does nothing. The current line item is loaded first,
     * so an unknown entity id throws InvalidArgumentException before any skip check runs.
     */
    @Override
    public void certifyRemainingApplicationInstanceContent(Long certificationId, String taskUid, Set<Long> applicationEntityIds, String comments) {

        if (applicationEntityIds != null && applicationEntityIds.size() > 0) {
            for (Long entityId : applicationEntityIds) {
               IDCApplicationInstance currentApplicationInstance = getIDCertApplicationInstanceByEntityId(entityId, certificationId, taskUid);

               // A fresh object carries only the fields the DAO updates write, so values from the
               // loaded row are not written back by accident.
               IDCApplicationInstance applicationInstance = new IDCApplicationInstance();
               applicationInstance.setEntityId(entityId);
               applicationInstance.setId(currentApplicationInstance.getId());
               applicationInstance.setCertificationId(certificationId);
               applicationInstance.setCertified(CertificationConstants.STATUS_CERTIFIED);
               // Certified and last action both become STATUS_CERTIFIED, so the row reads as a
               // direct certification.
               applicationInstance.setLastAction(CertificationConstants.STATUS_CERTIFIED); 
               applicationInstance.setCertificationComments(comments);
               applicationInstance.setCertificationDate(new Date());
               applicationInstance.setCertifiedBy(whoami());
               Integer currentStatus = currentApplicationInstance.getLastAction();
               // The delegated skip applies only when a task uid is given; a call with a null
               // taskUid goes on and certifies a delegated item.
               if ((taskUid != null) && (currentStatus != null) && currentStatus.equals(LINE_ITEM_DELEGATED)) {
                   logger.info(" application instance entity id:" + entityId + 
                               " is delegated in task:" + taskUid + 
                               " cannot be certified again, certification id:" + certificationId);
                   continue;
               }
               // Reassigned items are skipped with or without a task uid, since another reviewer
               // now owns them.
               if ((currentStatus != null) && currentStatus.equals(LINE_ITEM_REASSIGNED)) {
                   logger.info(" application instance entity id:" + entityId + 
                               " is already reassigned in certification id:" + certificationId);
                   continue;
               }

                // findLatestTaskUid, from the base class, chooses which task the decision is
                // credited to; that uid also becomes the task of the task action written below.
                applicationInstance.setLastReviewerTaskUid(findLatestTaskUid(taskUid,
                                                                             currentApplicationInstance,
                                                                             EntityType.APPLICATION_INSTANCE,
                                                                             certificationId));

                List<Long> lineItemEids = new ArrayList<Long>();
                lineItemEids.add(applicationInstance.getEntityId());
                List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
                List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
                // The helper appends the completion event and its scope rows to these local lists;
                // nothing is saved until insertActionHistory runs at the end of the iteration.
                actionHistoryHelper.createCompleteEventForRemainingApplicationInstanceContent(certificationId,
                                                                                              new Date(),
                                                                                              taskUid,
                                                                                              new HashSet<Long>(lineItemEids),
                                                                                              comments,
                                                                                              actionHistoryList,
                                                                                              actionHistoryScopeList);
                // A null last action means the instance itself is undecided, so the instance is
                // certified along with its remaining accounts and attributes. Its event id is read
                // from the last entry the helper appended, so that list must not be empty.
                if (currentStatus == null){
                    applicationInstanceCertificationDao.certifyApplicationInstance(applicationInstance);
                    actionHistoryHelper.addEventScopeForLineItems(certificationId, 
                                                                  lineItemEids,
                                                                  actionHistoryList.get(actionHistoryList.size()-1).getEventId(),
                                                                  CertificationConstants.ACTION_HISTORY_ID_TYPE_NONE,
                                                                  EntityType.APPLICATION_INSTANCE,
                                                                  actionHistoryScopeList);
                    applicationInstanceCertificationDao.certifyRemainingApplicationInstanceAccounts(applicationInstance);
                    applicationInstanceCertificationDao.certifyRemainingApplicationInstanceAccountAttributes(applicationInstance);
                }
                else{
                    // An instance that already has a decision keeps it; only its undecided
                    // children are certified, unless the instance's status is revoked, in which
                    // case its children are left as they are.
                    if (currentStatus != CertificationConstants.STATUS_REVOKED){  
                        applicationInstanceCertificationDao.certifyRemainingApplicationInstanceAccounts(applicationInstance);
                        applicationInstanceCertificationDao.certifyRemainingApplicationInstanceAccountAttributes(applicationInstance);
                    }
                }

               // The task action is updated only when the instance itself was certified in this
               // call, mirroring the branch above.
               if (currentStatus == null){
                    CertificationTaskAction action = createApplicationInstanceAction(applicationInstance);
                    certificationTaskDao.updateTaskActionJDBC(action.getTaskUid(), action.getEntityId(), 
                                                              action.getEntityType(), action.getAction(), 
                                                              action.getActionComments(), action.getRecipientId(), 
                                                              action.getActionDate(), null);
                }
                // Task actions for the children are refreshed for every instance that was not
                // skipped, including a revoked one whose children were left alone.
                updateChildEntityActions(applicationInstance, true);
                // History is saved per instance, after all decision-table updates for that
                // instance.
                actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
            }
        }
    }
    
    @Override
    public void certifyApplicationInstances(Long certificationId, String taskUid, Set<Long> applicationEntityIds, Integer status, String comments) {
        // The set is not null-checked here, unlike the account and entitlement variants, so the
        // caller must pass a set; each id is handled by certifyApplicationInstance on its own.
        for (Long entityId: applicationEntityIds) {
            certifyApplicationInstance(certificationId, taskUid, entityId, status, comments);
        }
    }   
    
    @Override
    public void certifyEntitlementAssignment(Long certificationId, 
                                             String taskUid, 
                                             Long applicationInstanceId, 
                                             Set<Long> entAsgnEntityIds, 
                                             Integer decision, 
                                             Date endDate, 
                                             String comments, 
                                             List<IDCActionHistory> actionHistoryList, 
                                             List<IDCActionHistoryScope> actionHistoryScopeList) {
        // A null or empty set returns before anything is written, leaving the history lists
        // untouched.
        if (entAsgnEntityIds == null || entAsgnEntityIds.isEmpty()) {
            return;
        }            
        for (Long entAsgnEntityId: entAsgnEntityIds) {
            // Each assignment is decided separately through the user certification manager with a
            // null second argument; the shared history lists collect the events of every call in
            // order.
            userCertificationManager.certifyUserAccountAttribute(certificationId, 
                                                                 null,
                                                                 taskUid, 
                                                                 applicationInstanceId, 
                                                                 entAsgnEntityId, 
                                                                 decision, 
                                                                 endDate, 
                                                                 comments,
                                                                 actionHistoryList,
                                                                 actionHistoryScopeList);
        }
    }

    @Override
    public void certifyEntitlementAssignment(Long certificationId, 
                                             String taskUid, 
                                             Long applicationInstanceId, 
                                             SearchCriteria searchCriteria, 
                                             Integer decision, Date endDate, 
                                             String comments, 
                                             List<IDCActionHistory> actionHistoryList, 
                                             List<IDCActionHistoryScope> actionHistoryScopeList) {
        // Matching ids are resolved from the search first, then decided through the set overload,
        // so a search-driven bulk action and an explicit selection follow the same path.
        List<Long> entityIds = applicationInstanceCertificationDao.getApplicationInstanceAccountAttributeValueEntityIds(certificationId,
                                                                                                                        taskUid,
                                                                                                                        applicationInstanceId,
                                                                                                                        0l,
                                                                                                                        searchCriteria);
        certifyEntitlementAssignment(certificationId, 
                                     taskUid, 
                                     applicationInstanceId, 
                                     new HashSet(entityIds), 
                                     decision, 
                                     endDate, 
                                     comments, 
                                     actionHistoryList, 
                                     actionHistoryScopeList);
    }

    @Override
    public void certifyAccounts(Long certificationId, 
                                String taskUid, 
                                Long applicationInstanceId, 
                                Set<Long> accountEntityIds, 
                                Integer decision, 
                                Date endDate, 
                                String comments, 
                                List<IDCActionHistory> actionHistoryList,
                                List<IDCActionHistoryScope> actionHistoryScopeList) {
        // A null or empty set returns at once; certifyApplicationInstance relies on this when an
        // instance has no accounts.
        if (accountEntityIds == null || accountEntityIds.isEmpty()) {
            return;
        }            
        for (Long acctEntityId: accountEntityIds) {
            // Each account is decided through the user certification manager; any effect on the
            // account's own attribute rows is left to that manager.
            userCertificationManager.certifyUserAccount(certificationId, 
                                                        null,
                                                        taskUid, 
                                                        applicationInstanceId, 
                                                        acctEntityId, 
                                                        decision, 
                                                        endDate, 
                                                        comments,
                                                        actionHistoryList,
                                                        actionHistoryScopeList);
        }
    }
    
    @Override
    public void certifyAccounts(Long certificationId, 
                                String taskUid, 
                                Long applicationInstanceId, 
                                SearchCriteria searchCriteria, 
                                Integer decision, 
                                Date endDate, 
                                String comments, 
                                List<IDCActionHistory> actionHistoryList, 
                                List<IDCActionHistoryScope> actionHistoryScopeList) {
        // Account entity ids matching the criteria under the given application instance are
        // gathered, then passed to the set overload.
        List<Long> entityIds = applicationInstanceCertificationDao.getApplicationInstanceAccountEntityIds(certificationId,
                                                                                                          taskUid,
                                                                                                          applicationInstanceId,
                                                                                                          0l,
                                                                                                          searchCriteria);
        certifyAccounts(certificationId, 
                        taskUid, 
                        applicationInstanceId, 
                        new HashSet(entityIds), 
                        decision, 
                        endDate, 
                        comments, 
                        actionHistoryList, 
                        actionHistoryScopeList);
    }

    @Override
    public void updateEntitlementAssignmentComments(Long certificationId, String taskUid, Set<Long> entAsgnEntityIds, String comments) {
        // A null or empty set returns without any DAO call.
        if (entAsgnEntityIds == null || entAsgnEntityIds.isEmpty()) {
            return;
        }            
        for (Long entAsgnEntityId: entAsgnEntityIds) {
            // Comments are written one assignment at a time; nothing here batches them.
            userCertificationManager.updateUserAccountAttributeComments(certificationId, taskUid, entAsgnEntityId, comments);
        }
    }

    @Override
    public void updateEntitlementAssignmentComments(Long certificationId, String taskUid, Long applicationInstanceId, SearchCriteria searchCriteria, String comments) {
        // Search-driven form: the matching assignment ids are resolved first, then reuse the
        // per-id comment path.
        List<Long> entityIds = applicationInstanceCertificationDao.getApplicationInstanceAccountAttributeValueEntityIds(certificationId,
                                                                                                                        taskUid,
                                                                                                                        applicationInstanceId,
                                                                                                                        0l,
                                                                                                                        searchCriteria);
        updateEntitlementAssignmentComments(certificationId, 
                                            taskUid, 
                                            new HashSet(entityIds), 
                                            comments);
    }

    @Override
    public void updateAccountComments(Long certificationId, String taskUid, Set<Long> accountEntityIds, String comments) {
        // A null or empty set is a no-op.
        if (accountEntityIds == null || accountEntityIds.isEmpty()) {
            return;
        }            
        for (Long acctEntityId: accountEntityIds) {
            userCertificationManager.updateUserAccountComments(certificationId, taskUid, acctEntityId, comments);
        }
    }

    @Override
    public void updateAccountComments(Long certificationId, String taskUid, Long applicationInstanceId, SearchCriteria searchCriteria, String comments) {
        // Resolves account entity ids matching the criteria, then delegates to the set overload.
        List<Long> entityIds = applicationInstanceCertificationDao.getApplicationInstanceAccountEntityIds(certificationId,
                                                                                                          taskUid,
                                                                                                          applicationInstanceId,
                                                                                                          0l,
                                                                                                          searchCriteria);
        updateAccountComments(certificationId, 
                              taskUid, 
                              new HashSet(entityIds), 
                              comments);
    }
    
    @Override
    public String initializeCertificationTask(IdentityCertification idc) {
        // The task is created first because its uid, together with the certifier id, is written
        // onto the certification's application instance rows before
        // initializeApplicationInstanceCertTask runs.
        String taskUid = certificationTaskManager.createTask(null, null, idc.getCertifier(), idc);
        applicationInstanceCertificationDao.updateCertApplicationInstanceTaskInformation(idc.getId(), taskUid, idc.getCertifier().getId());
        applicationInstanceCertificationDao.initializeApplicationInstanceCertTask(idc.getId());
        return taskUid;
    }

    @Override
    public Map<Long, Long> persistApplicationInstanceBatch(IdentityCertification idc, List<IDCApplicationInstance> applicationInstances) {

        // maps IAM application instance ids to the entity ids of their certification line items
        Map<Long, Long> applicationInstanceIdsToEntityIds = new HashMap<Long, Long>();
        // Names are collected only from non-null inputs and used just to fetch candidate
        // snapshots; matching below is by IAM id and snapshot equivalence, not by name.
        List<String> applicationInstanceNames = new ArrayList<String>();
        if(applicationInstances !=  null){
            for (IDCApplicationInstance applicationInstance : applicationInstances) {
                if (applicationInstance != null) {
                    applicationInstanceNames.add(applicationInstance.getName());
                }
            }
             // retrieve any existing application instances
             Map<Long, List<IDCApplicationInstance>> existingApplicationInstances = new HashMap<Long, List<IDCApplicationInstance>>();
            // Existing snapshots are grouped by IAM application instance id, so each input is
            // compared only with snapshots of the same instance.
            for (IDCApplicationInstance applicationInstance :
                 applicationInstanceCertificationDao.getIDCApplicationInstances(new ArrayList<String>(applicationInstanceNames))) {
                List<IDCApplicationInstance> existingApplicationInstancesForIamId =
                    existingApplicationInstances.get(applicationInstance.getIamApplicationInstanceId());
                if (existingApplicationInstancesForIamId == null) {
                    existingApplicationInstancesForIamId = new ArrayList<IDCApplicationInstance>();
                    existingApplicationInstances.put(applicationInstance.getIamApplicationInstanceId(), existingApplicationInstancesForIamId);
                }
                existingApplicationInstancesForIamId.add(applicationInstance);
            }

            List<IDCApplicationInstance> newApplicationInstances = new ArrayList<IDCApplicationInstance>();
            List<IDCApplicationInstance> certApplicationInstances = new ArrayList<IDCApplicationInstance>();
            // Each input yields exactly one certification row, whether its snapshot is reused or
            // created new.
            for (IDCApplicationInstance inputApplicationInstance : applicationInstances) {
                IDCApplicationInstance applicationInstanceWeSave = null;
                List<IDCApplicationInstance> existingApplicationInstancesForIamId =
                    existingApplicationInstances.get(inputApplicationInstance.getIamApplicationInstanceId());
                boolean found = false;
                if (existingApplicationInstancesForIamId != null) {
                    for (IDCApplicationInstance applicationInstance : existingApplicationInstancesForIamId) {
                        // Reuse needs snapshot equivalence, not just the same IAM id. If two
                        // inputs in one batch share an IAM id and are equivalent, the first gets a
                        // new snapshot and the second reuses it, so only one snapshot row is
                        // inserted.
                        if (applicationInstance != null && applicationInstance.isSnapshotEquivalent(inputApplicationInstance)) {
                            applicationInstanceWeSave = applicationInstance;
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    // A new snapshot takes its id from CERTS_APP_INST_SEQ and is added to its IAM
                    // id group at once, so later inputs in this batch can match it.
                    inputApplicationInstance.setId(this.findNextSequenceId("CERTS_APP_INST_SEQ"));
                    if (existingApplicationInstancesForIamId == null) {
                        existingApplicationInstancesForIamId = new ArrayList<IDCApplicationInstance>();
                        existingApplicationInstances.put(inputApplicationInstance.getIamApplicationInstanceId(), existingApplicationInstancesForIamId);
                    }
                    existingApplicationInstancesForIamId.add(inputApplicationInstance);
                    applicationInstanceWeSave = inputApplicationInstance;
                    newApplicationInstances.add(inputApplicationInstance);
                }
                else {
                    logger.fine("found existing value," + applicationInstanceWeSave);
                }

                // The certification row points at the saved snapshot id and gets a fresh entity id
                // from CERTD_APP_INST_SEQ. Its certified and last-action values come from the
                // input, while the certification date and certifier come from the saved snapshot.
                IDCApplicationInstance certApplicationInstance = new IDCApplicationInstance();
                certApplicationInstance.setId(applicationInstanceWeSave.getId());
                certApplicationInstance.setName(applicationInstanceWeSave.getName());
                certApplicationInstance.setCertificationId(idc.getId());
                certApplicationInstance.setCertificationDate(applicationInstanceWeSave.getCertificationDate());
                certApplicationInstance.setCertifiedBy(applicationInstanceWeSave.getCertifiedBy());
                certApplicationInstance.setCertified(inputApplicationInstance.getCertified());
                certApplicationInstance.setLastAction(inputApplicationInstance.getCertified());
                certApplicationInstance.setEntityId(this.findNextSequenceId("CERTD_APP_INST_SEQ"));
                certApplicationInstances.add(certApplicationInstance);
                // Keyed by IAM id, so if two inputs share an IAM id the later entity id replaces
                // the earlier one; inputs 7 then 7 map 7 to the second row's entity id.
                applicationInstanceIdsToEntityIds.put(applicationInstanceWeSave.getIamApplicationInstanceId(), certApplicationInstance.getEntityId());
            }

            if (newApplicationInstances.size() > 0) {
                // Snapshot rows are inserted before their UDF rows and before the certification
                // rows that point at them. UDFs are written only for newly created snapshots,
                // keyed by snapshot id.
                applicationInstanceCertificationDao.insertIDCApplicationInstancesJDBC(newApplicationInstances);
                for (IDCApplicationInstance inst : newApplicationInstances) {
                    if (inst.getUDFData() != null && inst.getUDFData().size() > 0) {
                        idcCatalogUDFDao.insertCatalogUDFs(inst.getId(), EntityType.APPLICATION_INSTANCE, inst.getUDFData());
                    }
                }
            }
            if (certApplicationInstances.size() > 0) {
                applicationInstanceCertificationDao.insertIDCCertApplicationInstancesJDBC(certApplicationInstances);
            }
        }
        // Empty when the input list is null; this map supplies the parent entity ids in
        // persistApplicationInstanceEntitlementUsersBatch.
        return applicationInstanceIdsToEntityIds;
    }
    
    /**
     * Persists user, account and account-attribute rows for one batch of users under the
     * certification. User snapshots are reused when equivalent, but account and attribute
     * snapshots are always new. Returns the number of account line items written, or 0 for a null
     * or empty list.
     */
    @Override
    public int persistApplicationInstanceEntitlementUsersBatch(IdentityCertification idc, 
                                                               List<IDCUser> users, 
                                                               List<IdentityCertification> prevCertifications,
                                                               Map<Long, Long> applicationInstanceIdsToEntityIds) {
        // The stopwatches only time the phases for the fine-level log line at the end; they do not
        // change what is persisted.
        MTSRMStopWatches stopWatches = new MTSRMStopWatches("Persist Users and Account Entitlements ");
        SRMStopWatch getIDCUsersSW = stopWatches.getStopWatch("identityCertificationDao.getIDCUsers");
        SRMStopWatch idcUserSnapshotCalc = stopWatches.getStopWatch("snapshotCalcSW");
        SRMStopWatch persistUsersJDBCSW = stopWatches.getStopWatch("insert idcusers");
        SRMStopWatch persistAcctandAttributes = stopWatches.getStopWatch("insert acct and attributes");
        
        if (users != null && !users.isEmpty()) {
            // user names used to look up the latest identity snapshots
            List<String> usernames = new ArrayList<String>();
            // maps certification decision table's account ids to application instance entity ids
            Map<Long, Long> accountIdToApplicationInstanceEntityId = new HashMap<Long, Long>();
    
            for (IDCUser user : users) {
                usernames.add(user.getUserName());
            }
            
            // retrieve any existing users
            Map<Long, List<IDCUser>> existingUsers = new HashMap<Long, List<IDCUser>>();
            getIDCUsersSW.resume();
            // The latest user snapshots for these names are grouped by IAM user id; the suspend
            // count is the number of names looked up.
            for (IDCUser user : identityCertificationDao.getLatestIDCUserSnapshotsJDBC(new ArrayList<String>(usernames))) {
                List<IDCUser> existingUsersForIamId = existingUsers.get(user.getIamUserId());
                if (existingUsersForIamId == null) {
                    existingUsersForIamId = new ArrayList<IDCUser>();
                    existingUsers.put(user.getIamUserId(), existingUsersForIamId);
                }
                existingUsersForIamId.add(user);
            }
            getIDCUsersSW.suspend(usernames.size());
            
            List<IDCUser> newUsers = new ArrayList<IDCUser>();
            List<IDCUser> certUsers = new ArrayList<IDCUser>();
            List<IDCAccount> newAccounts = new ArrayList<IDCAccount>();
            List<IDCAccount> userAccounts = new ArrayList<IDCAccount>();
            List<IDCAccountAttribute> accountAttributes = new ArrayList<IDCAccountAttribute>();
            List<IDCAccountAttribute> userAccountAttributes = new ArrayList<IDCAccountAttribute>();            
            
            
            for (IDCUser inputUser : users) {
                List<IDCUser> existingUsersForIamId = existingUsers.get(inputUser.getIamUserId());
                IDCUser userWeSave = null;
                boolean foundUser = false;
                if (existingUsersForIamId != null) {
                      idcUserSnapshotCalc.resume();
                      for (IDCUser existingUser : existingUsersForIamId) {
                          // The first equivalent snapshot wins and the scan stops, as with
                          // application instances.
                          if (existingUser.isSnapshotEquivalent(inputUser)) {
                              userWeSave = existingUser;
                              foundUser = true;
                              break;
                          }
                      }
                      idcUserSnapshotCalc.suspend(existingUsersForIamId.size());
                }
                else {
                    // An empty group is registered up front, so a new snapshot added below can be
                    // matched by later inputs for the same IAM user.
                    existingUsersForIamId = new ArrayList<IDCUser>();
                    existingUsers.put(inputUser.getIamUserId(), existingUsersForIamId);
                }
                
                if (! foundUser) {
                    // A new user snapshot takes an id from CERTS_USER_SEQ and joins its group, so
                    // a repeated user in the batch reuses it.
                    inputUser.setId(findNextSequenceId("CERTS_USER_SEQ"));
                    userWeSave = inputUser;
                    existingUsersForIamId.add(userWeSave);
                    newUsers.add(userWeSave);
                }
                else {
                    logger.fine("found existing user, " + userWeSave);
                }
                
                // Each certification user row is created claimed, with last action equal to that
                // claimed value and no parent, and a fresh entity id from CERTD_USER_SEQ.
                IDCUser certUser = new IDCUser();
                certUser.setId(userWeSave.getId());
                certUser.setEntityId(findNextSequenceId("CERTD_USER_SEQ"));
                certUser.setUserName(userWeSave.getUserName());
                certUser.setCertificationId(idc.getId());
                certUser.setWorksForMe(LINE_ITEM_CLAIMED);
                certUser.setLastAction(certUser.getWorksForMe());
                certUser.setParentEntityId(null);
                certUsers.add(certUser);
                
                List<IDCAccount> userAccountsForUser = new ArrayList<IDCAccount>();
                List<IDCAccountAttribute> userAccountAttributesForUser = new ArrayList<IDCAccountAttribute>();
                if (inputUser.getAccounts() != null) {
                    List<IDCAccount> accounts = inputUser.getAccounts();
                    for (IDCAccount inputAccount: accounts) {
                        IDCAccount accountWeSave = null;

                        List<IDCAccountAttribute> accountAttributesForAccount = new ArrayList<IDCAccountAttribute>();
                        // Accounts are not matched against earlier snapshots; every input account
                        // gets a new id from CERTS_ACCOUNT_SEQ and is always added to newAccounts.
                        inputAccount.setId(findNextSequenceId("CERTS_ACCOUNT_SEQ"));
                        accountWeSave = inputAccount;
                        newAccounts.add(accountWeSave);
                        accountWeSave.setCertificationId(idc.getId());
                        accountWeSave.setUserId(userWeSave.getId());
                        accountWeSave.setAppInstanceId(inputAccount.getAppInstanceId());
                        accountWeSave.setAppInstanceName(inputAccount.getAppInstanceDisplayName());
                        accountWeSave.setAppInstanceName(inputAccount.getAppInstanceName());                        
                        // Attribute rows are built here, before the account's parent entity id is
                        // assigned; their parent entity ids are set again from
                        // accountIdToApplicationInstanceEntityId just before the decision-table
                        // insert.
                        List<IDCAccountAttribute> currentAttributes = createAccountAttributes(accountWeSave);
                        accountAttributes.addAll(currentAttributes);
                        accountAttributesForAccount.addAll(currentAttributes);
                        accountWeSave.setState(STATE_NEW);
                        // The parent is the line-item entity id of the account's application
                        // instance from the earlier batch; an instance absent from that map gives
                        // a null parent.
                        accountWeSave.setParentEntityId(applicationInstanceIdsToEntityIds.get(accountWeSave.getAppInstanceId()));
                        // map account id to application entity id for eventual use by IDCAccountAttributes
                        accountIdToApplicationInstanceEntityId.put(accountWeSave.getId(),
                                                                   applicationInstanceIdsToEntityIds.get(accountWeSave.getAppInstanceId()));
                        
                        userAccountsForUser.add(accountWeSave);   
                        userAccountAttributesForUser.addAll(accountAttributesForAccount);
                    }
                    // Incremental runs compare this user's accounts with the cumulative accounts
                    // from earlier certifications, optionally with their earlier status, and keep
                    // only what getIncrementalIDCAccounts returns.
                    if (idc.isIncremental() && prevCertifications != null) {                    
                        List<IDCAccount> prevAccounts = idcManager.loadCumulativeAccountsFromCertificationsByIamUserId(userWeSave.getIamUserId(), 
                                                                                                                       prevCertifications, 
                                                                                                                       idc.isIncrementalWithPreviousStatus());
                        // When earlier certifications hold no accounts for this user, every
                        // current account is kept.
                        if (prevAccounts.size() > 0) {
                            // perform comparison
                            List<IDCAccount> updatedAccounts = getIncrementalIDCAccounts(userAccountsForUser, prevAccounts, idc.isIncrementalWithPreviousStatus());
                            if (updatedAccounts.size() > 0) {
                                logger.fine("--> " + updatedAccounts.size() + " accounts have been updated");
                                // Only the per-certification lists are rebuilt; newAccounts is not
                                // changed, so account snapshot rows are still inserted for every
                                // input account.
                                userAccountsForUser.clear();
                                // This user's attribute rows are taken out of the shared list
                                // before the replacements are added, so removed accounts leave no
                                // attribute rows behind.
                                accountAttributes.removeAll(userAccountAttributesForUser);
                                userAccountAttributesForUser.clear();
                                // keep accounts with attributes, or all accounts when accounts without attributes are certified
                                for (IDCAccount updatedAccount : updatedAccounts) {
                                    // An updated account with null attributes is always dropped.
                                    // One with an empty attribute collection is kept only when the
                                    // configuration certifies accounts without attributes; with
                                    // that setting off, an account with 0 attributes is dropped
                                    // and one with 2 is kept.
                                    if (updatedAccount.getIDCAttributes() != null &&
                                        (idc.getConfiguration().isCertifyAccountsWithNoAttributes() ||
                                         updatedAccount.getIDCAttributes().size() > 0)) {
                                        userAccountsForUser.add(updatedAccount);                                
                                        // Attribute rows for updated accounts are built again with
                                        // new ids, so earlier ids are not reused.
                                        List<IDCAccountAttribute> updatedAccountAttributes = createAccountAttributes(updatedAccount);
                                        userAccountAttributesForUser.addAll(updatedAccountAttributes);
                                        accountAttributes.addAll(updatedAccountAttributes);
                                    }
                                }
                            }
                            else {
                                logger.fine("--> No accounts have been updated, ");
                                // Nothing changed, so this user contributes no accounts or
                                // attributes to this certification.
                                userAccountsForUser.clear();
                                accountAttributes.removeAll(userAccountAttributesForUser);
                                userAccountAttributesForUser.clear();
                            }
                        }
                    }
                    userAccounts.addAll(userAccountsForUser);
                    userAccountAttributes.addAll(userAccountAttributesForUser);
                }                
                // In an incremental run a user with no remaining accounts loses the certification
                // row, though a newly created user snapshot is still inserted.
                if (idc.isIncremental() && (userAccountsForUser == null || userAccountsForUser.isEmpty())) {
                    certUsers.remove(certUser);
                }
            }
    
            persistUsersJDBCSW.resume();
            // New user snapshots and their UDFs are written before the certification user rows
            // that refer to them.
            if (newUsers.size() > 0) {
                identityCertificationDao.insertIDCUsersJDBC(newUsers);
                udfUserDao.insertUserUDFList(newUsers);
            }
            if (certUsers.size() > 0) {
                userCertificationDao.insertIDCCertUsersJDBC(certUsers);
            }
            persistUsersJDBCSW.suspend(newUsers.size() + certUsers.size());
            
            persistAcctandAttributes.resume();
            // Account snapshot rows go in before the certification account rows that refer to
            // them.
            if (newAccounts.size() > 0) {
                identityCertificationDao.insertIDCAccountsJDBC(newAccounts);
            }
            if (userAccounts.size() > 0) {
                userCertificationDao.insertIDCUserAccountsJDBC(userAccounts);
            }
            if (accountAttributes.size() > 0) {
                // Attribute snapshots are inserted first; the same objects then get their parent
                // entity id and UDFs and are inserted again as decision-table rows.
                identityCertificationDao.insertIDCAccountAttributesJDBC(accountAttributes);

                List<IDCAccountAttribute> certifiableAccountAttributes = new ArrayList<IDCAccountAttribute>();
                for (IDCAccountAttribute aa : accountAttributes) {
                    // An attribute's parent is the application instance line item, reached through
                    // its account; an account whose instance was absent gives a null parent.
                    aa.setParentEntityId(accountIdToApplicationInstanceEntityId.get(aa.getAccountId()));
                    certifiableAccountAttributes.add(aa);         
                   if (aa.getUdfMap() != null && aa.getUdfMap().size() > 0) {
                       idcCatalogUDFDao.insertCatalogUDFs(aa.getId(), EntityType.ACCOUNT_ATTRIBUTE_VALUE, aa.getUdfMap());
                   }
                }
                userCertificationDao.insertIDCUserAccountAttributesJDBC(certifiableAccountAttributes);
            }
            persistAcctandAttributes.suspend(newAccounts.size() +
                                             userAccounts.size() +
                                             accountAttributes.size() +
                                             accountAttributes.size());
            logger.fine(stopWatches.preetyPrintAllThreadsStopWatches());
            // Counts certification account rows after incremental filtering, not attribute rows or
            // account snapshots.
            return userAccounts.size();
        }
        return 0;
    }

    @Override
    public List<Long> activeLineItemFilterPhaseOne(Collection<Long> lineItemEntityIds, String currentTaskUid) {
        // Phase-one active filtering from the base class, applied to application instance line
        // items.
        List<Long> activeEntityIds = activeLineItemFilter(lineItemEntityIds, currentTaskUid, STATE_PHASE_1, EntityType.APPLICATION_INSTANCE);
        return activeEntityIds;
    }

    @Override
    public List<Long> undelegationFilterPhaseOne(Collection<Long> lineItemEntityIds, String currentTaskUid) {
        // Returns the subset of the given ids that the base-class phase-one filter treats as
        // delegated in this task and eligible to be undelegated.
        List<Long> delegatedEntityIds = undelegationLineItemFilter(lineItemEntityIds, currentTaskUid, STATE_PHASE_1, EntityType.APPLICATION_INSTANCE);
        return delegatedEntityIds;
    }

    @Override
    public String delegateItems(IdentityCertification idc, String currentTaskUid, Long lastReviewerId, Long recipientId,
                                List<Long> entityIds, String comments) {
        // The recipient is loaded as a full user so the delegated task can be assigned to them.
        User delegatedReviewer = userService.getUser(recipientId);
       
        Date actionDate = new Date();
        // One action date is shared by the new task and every row update below, so the task and
        // the decision rows carry the same timestamp.
        String delegatedTaskUid = certificationTaskManager.delegateEntities(idc, lastReviewerId, 
                                                                            entityIds, EntityType.APPLICATION_INSTANCE, 
                                                                            delegatedReviewer, comments, actionDate, currentTaskUid);
        // delegate application instances
        applicationInstanceCertificationDao.updateApplicationInstanceTaskInfoForEntities(LINE_ITEM_DELEGATED, comments, actionDate, entityIds);

        // delegate application instances' accounts and attributes
        for (EntityType entityType : new EntityType[] {EntityType.ACCOUNT, EntityType.ACCOUNT_ATTRIBUTE_VALUE}) {
            // Accounts and attribute values under the delegated instances get the same marker,
            // comments and date.
            userCertificationManager.updateTaskInfoForUserChildrenEntities(LINE_ITEM_DELEGATED, comments, actionDate, entityIds, entityType);
        }
 
        return delegatedTaskUid;
    }
    

    @Override
    public void unDelegateItems(IdentityCertification idc, String currentTaskUid, 
                                   Long lastReviewerId, List<Long> entityIds,
                                   String comments) {
        Date actionDate = new Date();
        // The task side is undone first, for phase 1 and the application instance type; the final
        // true flag is passed through to the task manager unchanged.
        certificationTaskManager.unDelegateItems(STATE_PHASE_1, lastReviewerId, entityIds, 
                                                 EntityType.APPLICATION_INSTANCE, comments, 
                                                 actionDate, true);
        // Un-Delegate application instances
        applicationInstanceCertificationDao.updateApplicationInstanceTaskInfoForEntities(null, comments, actionDate, entityIds);

        // Un-Delegate application instances accounts and attributes
        for (EntityType entityType : new EntityType[] {EntityType.ACCOUNT, EntityType.ACCOUNT_ATTRIBUTE_VALUE}) {
            userCertificationManager.updateTaskInfoForUserChildrenEntities(null, comments, actionDate, entityIds, entityType);
        }
    }
    

    private IDCApplicationInstance getIDCertApplicationInstanceByEntityId(Long entityId, Long certificationId, String taskUid) {
        // Looked up by entity id and task uid; a miss throws InvalidArgumentException naming the
        // certification, or a localized fallback when the certification itself is not found.
        IDCApplicationInstance applicationInstance = applicationInstanceCertificationDao.getIDCertApplicationInstance(entityId, taskUid);
        if (applicationInstance == null) {
            IdentityCertification cert = idcManager.getCertification(certificationId);
            String certName = (null == cert) ? LRB.getLocalizedStringByContextLocale("IAM-8010036", null) : cert.getName();
            throw new InvalidArgumentException(IDCApplicationInstance.class, entityId, certName, certificationId, taskUid);
        }
        return applicationInstance;
    }
    
    /**
     * Builds the task action from the decision just written: the action is the certified value,
     * the entity is the line item, and the task is the last reviewer task uid.
     */
    private CertificationTaskAction createApplicationInstanceAction(IDCApplicationInstance applicationInstance) {
        CertificationTaskAction action = new CertificationTaskAction();
        action.setAction(applicationInstance.getCertified());
        action.setActionComments(applicationInstance.getCertificationComments());
        action.setActionDate(new Date());
        action.setEntityId(applicationInstance.getEntityId());
        action.setEntityType(EntityType.APPLICATION_INSTANCE);
        action.setTaskUid(applicationInstance.getLastReviewerTaskUid());
        action.setReviewerId(applicationInstance.getLastReviewerId());
        return action;
    }

    /**
     * Refreshes task actions for both accounts and attribute values under the instance; the flag
     * tells the DAO whether this is a certify-remaining pass.
     */
    private void updateChildEntityActions(IDCApplicationInstance applicationInstance,
                                          boolean certifyRemainingItems) {
        applicationInstanceCertificationDao.updateApplicationInstanceAccountTaskAction(applicationInstance, certifyRemainingItems);
        applicationInstanceCertificationDao.updateApplicationInstanceAccountAttributeTaskAction(applicationInstance, certifyRemainingItems);
    }
    
    /**
     * Applies one reviewer decision to an application instance and carries it to its children.
     * Delegated (with a task uid) and reassigned items are skipped after logging. Otherwise the
     * instance row and task action are written first, then revoke and abstain go down to every
     * account and assignment, and any other value clears the children only when hasStatusChanged
     * reports a change.
     */
    private void certifyApplicationInstance(Long certificationId, String taskUid, Long entityId, Integer certified, String comments) {
        IDCApplicationInstance currentApplicationInstance = getIDCertApplicationInstanceByEntityId(entityId, certificationId, taskUid);

        IDCApplicationInstance applicationInstance = new IDCApplicationInstance();
        applicationInstance.setId(currentApplicationInstance.getId());
        applicationInstance.setEntityId(entityId);
        applicationInstance.setCertificationId(certificationId);
        applicationInstance.setCertified(certified);
        applicationInstance.setLastAction(certified); 
        applicationInstance.setCertificationComments(comments);
        applicationInstance.setCertificationDate(new Date());
        applicationInstance.setCertifiedBy(whoami());
        // The snapshot id is kept only for the log messages below.
        Long applicationInstanceId = currentApplicationInstance.getId();
        Integer currentStatus = currentApplicationInstance.getLastAction();

        if ((taskUid != null) && (currentStatus != null) && currentStatus.equals(LINE_ITEM_DELEGATED)) {
            logger.info(" application instance id:" + applicationInstanceId + 
                        " is delegated in task:" + taskUid + 
                        " cannot be certified again, certification id:" + certificationId);
            return;
        }
        if ((currentStatus != null) && currentStatus.equals(LINE_ITEM_REASSIGNED)) {
            logger.info(" application instance id:" + applicationInstanceId + 
                        " is already reassigned in certification id:" + certificationId);
            return;
        }

        applicationInstance.setLastReviewerTaskUid(findLatestTaskUid(taskUid, 
                                                                     currentApplicationInstance,
                                                                     EntityType.APPLICATION_INSTANCE,
                                                                     certificationId));

        // The instance row is written with the caller's value before any child is touched, so the
        // parent's row and task action exist even if a child update later throws.
        applicationInstanceCertificationDao.certifyApplicationInstance(applicationInstance);
        CertificationTaskAction action = createApplicationInstanceAction(applicationInstance);
        certificationTaskDao.updateTaskActionJDBC(action.getTaskUid(), action.getEntityId(), 
                                                  action.getEntityType(), action.getAction(), 
                                                  action.getActionComments(), action.getRecipientId(), 
                                                  action.getActionDate(), null);

        // Child ids are read under the given task, so only children visible in that task are
        // cascaded.
        Set<Long> accountEntityIds = applicationInstanceCertificationDao.getAccountEntityIdsByParent(certificationId, taskUid, entityId);
        Set<Long> entAsgnEntityIds = applicationInstanceCertificationDao.getAccountAttributeEntityIdsByParent(certificationId, taskUid, entityId);
        if (certified != null && certified.equals(LINE_ITEM_REVOKED)) {
            // The instance row already holds the LINE_ITEM_REVOKED value; only the object passed
            // to updateChildEntityActions is switched to STATUS_REVOKED.
            applicationInstance.setCertified(STATUS_REVOKED);
            applicationInstance.setLastAction(STATUS_REVOKED);
            // Null history lists are passed, so these child decisions add no action-history events
            // here.
            certifyAccounts(certificationId, taskUid, entityId, accountEntityIds, STATUS_REVOKED, null, comments, null, null);
            certifyEntitlementAssignment(certificationId, taskUid, entityId, entAsgnEntityIds, STATUS_REVOKED, null, comments, null, null);
            updateChildEntityActions(applicationInstance, false);
            
        } else if (certified != null && certified.equals(LINE_ITEM_ABSTAINED)) {
            // Abstain is carried down as STATUS_ABSTAIN, and the instance object keeps the
            // caller's value for the child task actions.
            certifyAccounts(certificationId, taskUid, entityId, accountEntityIds, STATUS_ABSTAIN, null, comments, null, null);
            certifyEntitlementAssignment(certificationId, taskUid, entityId, entAsgnEntityIds, STATUS_ABSTAIN, null, comments, null, null);
            updateChildEntityActions(applicationInstance, false);     
            
        } else if (hasStatusChanged(currentStatus, certified)) {
            // Clearing these fields keeps the child task-action refresh from carrying the old
            // decision.
            applicationInstance.setCertified(null);
            applicationInstance.setLastAction(null);
            applicationInstance.setCertificationDate(null);
            applicationInstance.setCertifiedBy(null);
            applicationInstance.setCertificationComments(null);
            certifyAccounts(certificationId, taskUid, entityId, accountEntityIds, null, null, null, null, null);
            certifyEntitlementAssignment(certificationId, taskUid, entityId, entAsgnEntityIds, null, null, null, null, null);
            updateChildEntityActions(applicationInstance, false);
        }
    }        
    
    /**
     * Top-level attributes get parent id 0L, and nested values point at their parent row's id.
     */
    private List<IDCAccountAttribute> createAccountAttributes(IDCAccount account) {
        return createAccountAttributes(account.getCertificationId(), 
                                       account.getUserId(), 
                                       account.getId(), 
                                       0L, 
                                       account.getIDCAttributes(), 
                                       account.getParentEntityId());
    }
    
    /**
     * Flattens an attribute tree into rows, depth first: each value becomes a row, and its nested
     * attributes follow it with parentId set to that row's id. For example, one attribute with two
     * values, the first holding one nested value, gives three rows in the order first, nested,
     * second. A null parentId is treated as 0L.
     */
    private List<IDCAccountAttribute> createAccountAttributes(Long certId, 
                                                              Long userId, 
                                                              Long accountId, 
                                                              Long parentId, 
                                                              IDCAttributes attributes,
                                                              Long parentEntityId) {
        List<IDCAccountAttribute> accountAttributes = new ArrayList<IDCAccountAttribute>();
        if (parentId == null) {
            parentId = 0L;
        }
        
        if (attributes != null) {            
            for (IDCAttribute ida : attributes.getAll()) {
                for (IDCAttributeValue attributeValue : ida.getIDCAttributeValues()) {                        
                        // These properties are set explicitly below, so leaving them out of the
                        // bean copy keeps the source value's own fields from overwriting them.
                        List<String> excludeProperties = new ArrayList<String>();
                        excludeProperties.add("attributeValue");
                        excludeProperties.add("id");
                        excludeProperties.add("accountId");
                        excludeProperties.add("certificationId");
                        excludeProperties.add("userId");
                        excludeProperties.add("parentId");
                        excludeProperties.add("attributeId");
                        excludeProperties.add("certifiable");
                        excludeProperties.add("highPrivileged");
                        IDCAccountAttribute accountAttribute = new IDCAccountAttribute();
                        BeanWrapper bw = new BeanWrapperImpl(accountAttribute);
                        // The true flag is Spring's ignoreUnknown, so source properties with no
                        // matching setter on IDCAccountAttribute are skipped instead of raising an
                        // error.
                        bw.setPropertyValues(CertificationUtil.getPropertyValues(attributeValue, excludeProperties), true);
                        // Every row, nested or not, gets its own id from CERTS_ACCT_ENT_ASGN_SEQ
                        // before recursion, so children can point at it.
                        accountAttribute.setId(this.findNextSequenceId("CERTS_ACCT_ENT_ASGN_SEQ"));
                        accountAttribute.setCertificationId(certId);
                        accountAttribute.setUserId(userId);
                        accountAttribute.setAccountId(accountId);
                        accountAttribute.setParentId(parentId);
                        accountAttribute.setParentEntityId(parentEntityId);
                        String value = attributeValue.getValue();
                        accountAttribute.setAttributeValue(value);
                        accountAttribute.setAttributeId(ida.getAttributeId());
                        accountAttribute.setAttributeLabel(ida.getLabel());
                        accountAttribute.setAttributeName(ida.getName());
                        accountAttribute.setEntitlementDefinitionId(attributeValue.getEntitlementDefinitionId());
                        // Every freshly built row is flagged as changed and stamped with the
                        // current time.
                        accountAttribute.setChangedSinceLast(true);
                        accountAttribute.setUpdateDate(new Date());
                        accountAttributes.add(accountAttribute);
                        if (attributeValue.getAttributes() != null) {
                            // Recursion keeps the certification, user, account and parent entity
                            // id, and uses this row's id as the children's parentId.
                            accountAttributes.addAll(createAccountAttributes(certId, userId, accountId, accountAttribute.getId(), 
                                                                             attributeValue.getAttributes(), parentEntityId));
                        }
                }
            }
        }
        return accountAttributes;
    }

    @Override
    public String populateApplicationCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert, 
                                                    User newReviewer, Set<Long> entityIds) {
        // Items are copied into the new certification before its task is initialized, so the task
        // initialization covers the copied rows.
        createLineItemsAndDetails(entityIds, origCert, newCert);
        String newTaskUid = initializeCertificationTask(newCert);
        
        return newTaskUid;
    }

    @Override
    public void markItemsReassigned(String origTaskUid, Set<Long> entityIds, 
                                    EntityType entityType,
                                    Long origReviewerId, Long newReviewerId, String comments, Date actionDate) {
        // The task-side reassignment is recorded first; then the instances and their children are
        // marked with the reassigned status, which later certify calls skip.
        certificationTaskManager.markItemsReassigned(origTaskUid, entityIds, entityType,
                                                     origReviewerId, newReviewerId, comments);
        
        List<Long> eidList = new ArrayList<Long>(entityIds);
        // Copied into a list because the DAO update takes a List; iteration order follows the set.
        applicationInstanceCertificationDao.updateApplicationInstanceTaskInfoForEntities(LINE_ITEM_REASSIGNED, comments, actionDate, eidList);

        userCertificationManager.updateTaskInfoForUserChildrenEntities(LINE_ITEM_REASSIGNED, comments, actionDate, eidList, EntityType.ACCOUNT);
        userCertificationManager.updateTaskInfoForUserChildrenEntities(LINE_ITEM_REASSIGNED, comments, actionDate, eidList, EntityType.ACCOUNT_ATTRIBUTE_VALUE);
    }    

    /**
     * Copies each original line item, with its accounts and attributes, into the new certification
     * under a fresh entity id from CERTD_APP_INST_SEQ. The snapshot id is reused, so the new row
     * points at the same snapshot.
     */
    private void createLineItemsAndDetails(Set<Long> entityIds, IdentityCertification origCert, IdentityCertification newCert) {
        for (Long origEntityId : entityIds) {
            Long origCertId = origCert.getId();
            Long newCertId = newCert.getId();
            IDCApplicationInstance appInst = applicationInstanceCertificationDao.getIDCCertApplicationInstanceByEntityId(origEntityId);
            Long appInstId = appInst.getId();
            Long origAppInstEID = appInst.getEntityId();
            Long newAppInstEID = findNextSequenceId("CERTD_APP_INST_SEQ");
            // The copied instance row gets STATUS_CERTIFIED as both certified value and last
            // action, whatever the original row held.
            Integer certified = IdentityCertification.STATUS_CERTIFIED;
            Integer lastAction = IdentityCertification.STATUS_CERTIFIED;
            
            applicationInstanceCertificationDao.copyIDCApplicationInstance(origCertId, newCertId, origAppInstEID, 
                                                                           newAppInstEID, certified, 
                                                                           lastAction, appInstId);
            // Accounts, then attributes, are copied with the new entity id as their parent.
            applicationInstanceCertificationDao.copyIDCApplicationInstanceAccount(origCertId, newCertId, origAppInstEID, newAppInstEID);
            applicationInstanceCertificationDao.copyIDCApplicationInstanceAccountAttr(origCertId, newCertId, origAppInstEID, newAppInstEID);
        }
    }
    
    private void fillHierarhicalEntitlements (Map<? extends BaseCatalog, Long> relationMap, OIMType oimType) {
        // One lookup covers every catalog key in the map; the result is keyed by catalog entity
        // key.
        Map<Long, Boolean> hierBooleanMap = identityCertificationDao.getEntitlementHierarchicalList(relationMap.values(), oimType);
        for (BaseCatalog obj: relationMap.keySet()) {
         // Each object gets the flag stored under its own catalog key; a key missing from the
         // result sets null.
         obj.setHierarchical(hierBooleanMap.get(obj.getCatalogEntityKey())) ;
        }
    }    
    
    @Override
    public String createP1VerificationTask(IdentityCertification idc, Date date) {
        Set<CertificationEntity> entitiesToUpdate = new HashSet <CertificationEntity>();
        // The task manager fills entitiesToUpdate as a side effect, and those entities are written
        // to the decision tables before the uid is returned.
        List<String> p1vTaskUids = this.certificationTaskManager.createP1VerificationTask(idc, date, entitiesToUpdate);
        applicationInstanceCertificationDao.updateDecisionTables(entitiesToUpdate);
        // Only the first created task uid is returned; a null list gives null.
        return p1vTaskUids!=null ? p1vTaskUids.get(0) : null;
    }
    
    /**
     * Setter injection; these setters must be called before any method above, since the fields
     * start null.
     */
    public void setApplicationInstanceCertificationDao(ApplicationInstanceCertificationDao applicationInstanceCertificationDao) {
        this.applicationInstanceCertificationDao = applicationInstanceCertificationDao;        
    }

    public void setUserCertificationManager(UserCertificationManager mgr) {
        this.userCertificationManager = mgr;
    }
    
    public void setIdcManager(IDCManager idcManager) {
        this.idcManager = idcManager;
    }

    public void setUserCertificationDao(UserCertificationDao userCertificationDao) {
        this.userCertificationDao = userCertificationDao;
    }
}

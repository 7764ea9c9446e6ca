/*
 * Declares the work on application-instance certification items. Paged reads (batches, counts,
 * ids, index) are keyed by certification id and task UID and filtered by a deprecated Map or by a
 * SearchCriteria. Decisions and comments on application instances, accounts and entitlement
 * assignments are taken by explicit id set or by filter, with action history and scope lists of
 * the same types that ActionHistoryManager.insertActionHistory accepts. The interface also covers
 * delegation, undelegation and reassignment, and batch persistence during creation: the Map that
 * persistApplicationInstanceBatch returns is the appInstancesIdMapper input of
 * persistApplicationInstanceEntitlementUsersBatch, so the first must run before the second.
 */
package oracle.iam.certification.manager;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Every method identifies the certification by a Long id, and most also identify the review task
 * by its String UID.
 */
public interface ApplicationInstanceCertificationManager {

    /**
     * Gets ApplicationInstanceEntity ids from certification's items
     */
    public List<Long> getApplicationInstanceEntityIdsByFilter(Long certificationId, String taskUid, Map<String, Object> filterData);

    /**
     * The deprecated Map-filtered form. The overload below takes the same other arguments with a
     * SearchCriteria in place of the Map.
     */
    @Deprecated
    public List<IDCApplicationInstance> getBatchIDCApplicationInstancesByCertification(Long certificationId, String taskUid, PaginationContext paginationContext,
                                                                                   Map<String, Object> filterData,
                                                                                   boolean retrieveDetails);

    /**
     * retrieveDetails selects whether each returned IDCApplicationInstance carries its details,
     * with paging state held in the PaginationContext.
     */
    public List<IDCApplicationInstance> getBatchIDCApplicationInstancesByCertification(Long certificationId, String taskUid, PaginationContext paginationContext,
                                                                                   SearchCriteria criteria,
                                                                                   boolean retrieveDetails);


    /**
     * Returns a primitive long, so absence cannot be signalled with null. It takes the same
     * PaginationContext and SearchCriteria as the batch getter.
     */
    public long getIndexForIDCApplicationInstance(Long certificationId, String taskUid, long idcApplicationInstanceId, 
                                                    PaginationContext paginationContext, SearchCriteria filterData);
    
    /**
     * Gets filtered ApplicationInstance records count
     */
    @Deprecated
    public Long getFilteredApplicationInstanceCountByCertification(Long certificationId, String taskUid, Map<String, Object> filterData, boolean includeRevoked);

    /**
     * The includeRevoked flag is shared with the id getter below, so a count and an id list can be
     * taken under one filter.
     */
    public Long getFilteredApplicationInstanceCountByCertification(Long certificationId, String taskUid, SearchCriteria criteria, boolean includeRevoked);


   /**
    * Returns entity ids under the same SearchCriteria and includeRevoked flag as the count above.
    */
   public List<Long> getFilteredApplicationInstanceEntityIdsByCertification(Long certificationId, String taskUid, SearchCriteria criteria, boolean includeRevoked);


    /**
     * Returns list of accounts belonging to use.  Support pagination.
     * @param certificationId Certification ID
     * @param taskUid Task UID read from URL.
     * @param applicationInstanceId Id of the application instance for which the accounts need to be retrieved
     * @param paginationContext Pagination context to maintain overall state of pagination
     * @param filterData
     * @return a list of account attribute wrappers.
     */
    @Deprecated
    public List<IDCAccountAttributeWrapper> loadBatchApplicationInstanceAccounts(Long certificationId, String taskUid, Long applicationInstanceId,
                                                                                    PaginationContext paginationContext,
                                                                                    Map<String, Object> filterData);

    /**
     * Reads one application instance's accounts one page at a time.
     */
    public List<IDCAccountAttributeWrapper> loadBatchApplicationInstanceAccounts(Long certificationId, String taskUid, Long applicationInstanceId,
                                                                                    PaginationContext paginationContext,
                                                                                    SearchCriteria criteria);

    /**
     * Counts under the same application instance and criteria as the account batch loader above,
     * so it can size that loader's paging.
     */
    public Long getFilteredAccountAttributeValueCountByCertification(Long certificationId, String taskUid, Long applicationInstanceId, SearchCriteria criteria);

    /**
     * Updates user comments in bulk.
     * @param certificationId certification key
     * @param taskUid task id
     * @param entityIds List of item keys.
     * @param comments User entered comments.
     */
    public void updateApplicationInstanceCertificationComments(Long certificationId,
                                                               String taskUid, Set<Long> entityIds,
                                                               String comments);

    /**
     * Takes an exclusion set rather than an inclusion set, plus one comment string for all
     * affected items.
     */
    public void certifyRemainingApplicationInstanceContent(Long certificationId, String taskUid, Set<Long> excludeEntityKeys, String comments);
    
    /**
     * Action an application instance item
     * @param certificationId  Certification ID
     */
    public void certifyApplicationInstances(Long certificationId,
                                          String taskUid,
                                          Set<Long> entityIds, Integer actionKey, String comments);

    /**
     * The id-set form of entitlement decisions. It carries an action key, an action date,
     * comments, and the history and scope lists.
     */
    public void certifyEntitlementAssignment(Long certificationId, String taskUid, Long applicationInstanceId,
                                             Set<Long> entityIds, Integer actionKey, Date actionDate, String comments,
                                             List<IDCActionHistory> actionHistories, List<IDCActionHistoryScope> scopes);

    /**
     * The filter form picks assignments by SearchCriteria within one application instance instead
     * of by explicit ids. The remaining arguments match the id-set form.
     */
    public void certifyEntitlementAssignment(Long certificationId, String taskUid, Long applicationInstanceId,
            SearchCriteria filterData, 
            Integer actionKey, Date actionDate, String comments,
            List<IDCActionHistory> actionHistories,
            List<IDCActionHistoryScope> scopes);

    /**
     * The same id-set pattern as entitlement decisions, applied to accounts.
     */
    public void certifyAccounts(Long certificationId, String taskUid, Long applicationInstanceId, Set<Long> entityIds,
                                Integer actionKey, Date actionDate, String comments,
                                List<IDCActionHistory> actionHistories, List<IDCActionHistoryScope> scopes);

    /**
     * The filter form for accounts, scoped to one application instance like its entitlement
     * counterpart.
     */
    public void certifyAccounts(Long certificationId, String taskUid, Long applicationInstanceId,
            SearchCriteria filterData, 
            Integer actionKey, Date actionDate, String comments,
            List<IDCActionHistory> actionHistories,
            List<IDCActionHistoryScope> scopes);

    /**
     * The id-set form needs no application instance id, whereas the filter form below requires
     * one.
     */
    public void updateEntitlementAssignmentComments(Long certificationId, String taskUid, Set<Long> entityIds, String comments);

    /**
     * Selects the assignments to comment on by SearchCriteria within the given application
     * instance.
     */
    public void updateEntitlementAssignmentComments(Long certificationId, String taskUid, Long applicationInstanceId,
            SearchCriteria filterData, 
            String comments);

    /**
     * The account comment counterpart of the entitlement id-set form.
     */
    public void updateAccountComments(Long certificationId, String taskUid, Set<Long> entityIds, String comments);

    /**
     * Filter form for account comments, scoped to one application instance.
     */
    public void updateAccountComments(Long certificationId, String taskUid, Long applicationInstanceId,
            SearchCriteria filterData, 
            String comments);

    /**
     * Takes any Collection of ids and returns a List.
     */
    public List<Long> activeLineItemFilterPhaseOne(Collection<Long> entityIds, final String taskUid);

    /**
     * Copies items identified by entityIds from a source certification into a target one for the
     * given reviewer, and returns a String.
     */
    public String populateApplicationCertificationWithItems(IdentityCertification targetCert, IdentityCertification sourceCert, User reviewerUser, Set<Long> entityIds);

    /**
     * Undelegates Items by moving them from sub tasks back to parent tasks.
     */
    public void unDelegateItems(IdentityCertification iCert, String taskUid, Long reviewerKey,
            List<Long> entityIds, String comments);

    /**
     * Returns a List of Long ids, the type that unDelegateItems takes for its entity ids.
     */
    public List<Long> undelegationFilterPhaseOne(Collection<Long> entityIds, final String taskUid);

    /**
     * Delegates Items.
     */
    public String delegateItems(IdentityCertification iCert, String parentTaskId, Long delegateeReviewerId, Long fromUserId,
            List<Long> entityIDs, String comments);

    /**
     * Mark the provided entities and their requesting details as reassigned.
     * @param taskUid the current task
     * @param entityIds the detail items to reassign
     * @param entityType the entity type
     * @param fromUserId the current reviewer
     * @param toUserId the new reviewer
     * @param comments
     * @param actionDate
     */
    public void markItemsReassigned(final String taskUid, final Set<Long> entityIds,
                                                 final CertificationConstants.EntityType entityType,
                                                 Long fromUserId, Long toUserId, String comments, Date actionDate);


    /**
     * The returned Long-to-Long map is passed on as appInstancesIdMapper when entitlement users
     * are persisted.
     */
    public Map<Long, Long> persistApplicationInstanceBatch(IdentityCertification certification, List<IDCApplicationInstance> idcApplicationInstances);

    /**
     * Returns an int and takes a second list of certifications besides the primary one.
     */
    public int persistApplicationInstanceEntitlementUsersBatch(IdentityCertification certification, List<IDCUser> idcUsers, List<IdentityCertification> certification2, Map<Long, Long> appInstancesIdMapper);


    /**
     * Returns a String for the given certification.
     */
    public String initializeCertificationTask(IdentityCertification iCert);


    /**
     * CREATE PHASE 1 (PRIMARY REVIEW) FOR VERIFICATION
     */
    public String createP1VerificationTask(IdentityCertification iCert, Date dueDate);


}

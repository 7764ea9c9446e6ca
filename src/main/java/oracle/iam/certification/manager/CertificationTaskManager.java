/*
 * Declares task-level operations of a certification review, with tasks identified by String UIDs.
 * Creation methods (createTask overloads, P1 verification, phase 1 and phase 2 reassignment,
 * delegation) return UIDs, which the lookup, status, reviewer and sign-off methods then accept.
 * Work inside a task is represented as CertificationTaskAction records read by task UID, by entity
 * ids and type, or by state.
 */
package oracle.iam.certification.manager;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Entity ids are always paired with a CertificationConstants.EntityType unless CertificationEntity
 * objects are passed instead.
 */
public interface CertificationTaskManager {

    /**
     * One of two delegateEntities overloads. This one takes Long ids plus an explicit EntityType,
     * while the other takes CertificationEntity objects with no separate type. Both return a
     * String.
     */
    public String delegateEntities(IdentityCertification certification,
                                    Long taskReviewerKey, 
                                    List<Long> entityKeys, 
                                    CertificationConstants.EntityType entityType, 
                                    User requestedUser, 
                                    String comments, 
                                    Date dueDate, 
                                    String taskUid);

    /**
     * Keyed by the parent task's UID; the count is a boxed Long.
     */
    public Long getDelegatedCount(String parentTaskUid);

    /**
     * The sign-off date is supplied by the caller.
     */
    public void signOffTask(String taskUid, Date signOffDate);

    /**
     * Builds a String-keyed map from the given certification.
     */
    public Map<String, Object> getCustomAttributeMap(IdentityCertification certification);
    
    /**
     * Undelegates Items by moving them from sub tasks back to parent tasks.
     * @param certKey
     * @param primaryReviewerKey
     * @param itemKeys
     * @param isUndelegateSubReviewerHistory
     */
    public void unDelegateItems(Integer certKey, Long primaryReviewerKey, List<Long> itemKeys, CertificationConstants.EntityType entityType, 
                                String comments, Date date, boolean isUndelegateSubReviewerHistory);

    /**
     * Returns true is task can be completed successfully without break any business rules.
     * @param taskUid
     * @return
     */
    public boolean canBeCompleted(String taskUid);

    /**
     * Unlike the active variant below, this one declares only InvalidArgumentException.
     */
    public CertificationTaskInfo getTaskInfo(String subTaskUid) throws InvalidArgumentException;

    /**
     * Additionally declares CertificationIllegalStateException on top of InvalidArgumentException.
     */
    public CertificationTaskInfo getActiveTaskInfo(String subTaskUid) throws InvalidArgumentException,
                                                                             CertificationIllegalStateException;

    /**
     * Takes the same String UID that the task info getters accept.
     */
    public boolean isTaskActive(String taskUid);

    /**
     * Looks up a single String task UID for one entity and entity type under the given parent.
     */
    public String findDelegatedTaskUid(Long entity, CertificationConstants.EntityType entityType, Long paretTaskUid);

    /**
     * Create Reassignment task for users
     * @param certification
     * @param reqUser
     * @return
     */
    public String createPhase1ReassignmentTask(IdentityCertification certification, User reqUser);

    /**
     * create reassignment task for user/roles/orgs
     * @param certification
     * @param reqUser
     * @return
     */
    public String createPhase2ReassignmentTask(IdentityCertification certification, User reqUser);

    /**
     * Returns a List of task UIDs, whereas the application-instance manager's method of the same
     * name returns a single String.
     */
    public List<String> createP1VerificationTask(IdentityCertification certification, Date dueDate, Set<CertificationEntity> allCertEntities);

    /**
     * Returns one String UID per certification key.
     */
    public String getPhase1PrimaryReviewerTaskUid(Long certificationKey);

    /**
     * Reads only the actions that the given task UID can verify.
     */
    public List<CertificationTaskAction> getVerifiableTaskActionsByTaskUid(final String taskUid);

    /**
     * Shares its name with the String-keyed getter above, but this overload returns a list
     * filtered by certification id and state.
     */
    public List<CertificationTaskInfo> getTaskInfo(Long certificationId, Integer state);

    /**
     * Filters by both certification key and certification type key.
     */
    public Long getInCompleteTaskCount(Long certificationKey, Integer certificationTypeKey);

    /**
     * Mark the provided entities reassigned.
     * @param taskUid
     * @param entityIds
     * @param entityType
     * @param fromUserId
     * @param toUserId
     */
    public void markItemsReassigned(final String taskUid, final Set<Long> entityIds,
                                                    final CertificationConstants.EntityType entityType,
                                                    final Long fromUserId, final Long toUserId, String comments);

    /**
     * Phase 1 takes one flat set of entity ids.
     */
    public void reassignEntitiesForPhase1(IdentityCertification certification, User reqUser, String comments, Set<Long> certificationEntities);

    /**
     * Phase 2 takes a map from EntityType to id sets, so several entity types can be reassigned in
     * one call.
     */
    public void reassignEntitiesForPhase2(IdentityCertification certification, User reqUser, String comments,
                                          Map<CertificationConstants.EntityType, Set<Long>> entityIDsMap);

    /**
     * The first of four createTask overloads. Only this one takes raw entity ids with an Integer
     * operation instead of CertificationTaskAction records.
     */
    public String createTask(List<Long> identityEntities, CertificationConstants.EntityType entityType, Integer operation, final AbstractEntity abstractEntity, final IdentityCertification iCert);

    /**
     * Narrows tasks by certification key, task state and item status.
     */
    public List<CertificationTaskInfo> getTasksWithItemStatus(Long certificationKey, Integer state, Integer itemStatus);

    /**
     * Takes prepared task actions and an EntityType, without a task name.
     */
    public String createTask(List<CertificationTaskAction> taskActions, CertificationConstants.EntityType entityType, final AbstractEntity abstractEntity, final IdentityCertification iCert);

    /**
     * Reads actions by task UID filtered by an Integer state.
     */
    public List<CertificationTaskAction> getTaskActions(final String taskUid, final Integer state);


    /**
     * Takes the task name second, before the EntityType, whereas the last createTask overload
     * takes the name last and has no EntityType parameter.
     */
    public String createTask(List<CertificationTaskAction> taskActions, String taskName, CertificationConstants.EntityType entityType, AbstractEntity abstractEntity,
                                IdentityCertification iCert);


    /**
     * Reads delegated actions for a set of entities of one type under one delegatee.
     */
    public List<CertificationTaskAction> getDelegatedTaskActions(List<Long> entityIds, CertificationConstants.EntityType entityType, Long delegateeId);

    /**
     * The CertificationEntity overload of delegateEntities, with no separate EntityType argument.
     */
    public String delegateEntities(IdentityCertification iCert,
                                    Long taskReviewerKey,
                                    List<CertificationEntity> entityKeys,
                                    User requestedUser,
                                    String comments,
                                    Date dueDate,
                                    String taskUid);

    /**
     * Maps each entity id to an Integer, for one entity type and item status.
     */
    public Map<Long, Integer> getEntityActionMap(List<Long> entityIDs, CertificationConstants.EntityType entityType, Integer itemStatus);

    /**
     * Returns UIDs for a certification key and state.
     */
    public List<String> getEmptyTaskUids( Long certificationKey, Integer state);

    /**
     * Both the task states and the item states are given as lists of Integer keys.
     */
    public List<CertificationTaskInfo> getTaskInfosByCertificationIdAndState(Long certId, List<Integer> stateList, List<Integer> itemStateList);

    /**
     * Retrieves task actions based on one of below search criteria.
     * empty search criteria not allowed.
     * @param taskUids Task UIDs
     * @param entityIds Entity Ids
     * @param entityTypes Entity Types
     * @return List<CertificationTaskAction>
     */
    public List<CertificationTaskAction> getTaskActions(Set<String> taskUids, Set<Long> entityIds, Set<CertificationConstants.EntityType> entityTypes);


    /**
     * Retrieves Detail Information UI data. (Application Instance Items
     * and/or Entitlement Assignment Items)
     * taskUids combines with applicationInstanceIds.
     * @param taskUids
     * @param applicationInstanceIds
     * @return
     */
    public List<CertificationTaskAction> getDetailTaskActions(Set<String> taskUids, Set<Long> applicationInstanceIds);

    /**
     * Retrieves Detail Information UI data. (Application Instance Items
     * and/or Entitlement Assignment Items)
     */
    public List<CertificationTaskAction> getDetailTaskActions(Set<Long> entityIDs, CertificationConstants.EntityType entityType, Integer itemStatus, Integer certType);

    /**
     * Fills UI Action Specific Informations for passed List of TaskActions
     * @param taskActions
     * @param certType 
     */
    void fillCertTaskActions(List<CertificationTaskAction> taskActions, Integer certType);

    /**
     * Retrieves task actions based on task UID.
     * @param taskUid Task UID
     * @return List<CertificationTaskAction>
     */
    List<CertificationTaskAction> getTaskActionByTaskUid(String taskUid);

    /**
     * Retrieves task actions based on task UID
     * @param taskUid
     * @return
     */
    public List<CertificationTaskAction> getTaskActions(String taskUid);

    /**
     * The getTaskActions overloads select actions by task UID and state, by sets of UIDs, ids and
     * types, by task UID alone, or by entity ids with type, status and certification type as here.
     */
    public List<CertificationTaskAction> getTaskActions(Set<Long> entityIDs, CertificationConstants.EntityType entityType, Integer status, Integer certType);

    /**
     * Also sets the primary login name and the task status alongside the reviewer's user id.
     */
    public void updateTaskReviewer(final String taskUid, final Long userId, final String primaryLoginName, final Integer taskStatus);
    
    /**
     * Changes the reviewer on the task's actions only, given the task UID and user id.
     */
    public void updateTaskActionReviewer(final String taskUid, final Long userId); 
    
    /**
     * The new status is passed as an Integer key.
     */
    public void updateTaskStatus(String taskUid, Integer key);

    /**
     * Writes back the fields of a CertificationTaskInfo.
     */
    public void updateTaskInfo(CertificationTaskInfo taskInfo);

    /**
     * The unpaged form; the overload below adds a PaginationContext and SearchCriteria.
     */
    public List<CertificationTaskInfo> getTaskInfoListByCert(Long applicationKey);

    /**
     * Pages through the same task info list with SearchCriteria filtering applied.
     */
    public List<CertificationTaskInfo> getTaskInfoListByCert(Long appCertId, PaginationContext paginationContext, SearchCriteria searchCriteria);

    /**
     * Selects tasks by an Integer task state key.
     */
    public List<CertificationTaskInfo> getTaskInfoListByTaskState(Long applicationCertificationId, Integer taskStateKey);

    /**
     * The fourth createTask overload, with the task name last and no EntityType parameter.
     */
    public String createTask(List<CertificationTaskAction> taskActions, final AbstractEntity abstractEntity,
                             final IdentityCertification iCert, String taskName);

    /**
     * newStatus is a primitive int, so it cannot be null.
     */
    public void restoreLastReviewerInfoForUndelegatedItems(List<CertificationTaskAction> taskActions, final int newStatus);

    /**
     * Returns a Set, so a task UID shared by several entities appears once.
     */
    public Set<String> getTaskUidsByEntities(final List<Long> entityIds, final CertificationConstants.EntityType entityType,
                                             final Integer itemStatusKey, final int newStatus);

    /**
     * Takes a set of phase-one primary reviewer task UIDs and returns a set of UIDs.
     */
    public Set<String> findCompletelyDelegatedPRTasks(Set<String> phaseOnePrimaryReviewerTaskUids);
}

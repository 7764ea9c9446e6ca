/*
 * Declares the data-access contract for certification tasks (CertificationTaskInfo) and their
 * per-entity actions (CertificationTaskAction). Callers insert, update, look up, count and delete
 * these records by task uid, entity id, EntityType, certification id and phase. As an interface it
 * fixes only names, argument and result types. Three operations come in pairs whose second name
 * ends in JDBC and whose parameter list is identical, so a call can switch between them without
 * touching its arguments. DataAccessException is Spring's unchecked exception, so methods with no
 * throws clause can still raise it.
 */
package oracle.iam.certification.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.dao.DataAccessException;

public interface CertificationTaskDao {

    public void insertTaskAction(CertificationTaskAction taskAction) throws DataAccessException;
    /**
     * Takes a whole list, whereas insertTaskAction takes a single action. The names differ, so
     * this is not an overload.
     */
    public void insertTaskActionsJDBC(List<CertificationTaskAction> taskActions) throws DataAccessException;
    public void updateTaskAction(CertificationTaskAction taskAction) throws DataAccessException;
    /**
     * This overload of updateTaskAction takes the same uid, entity id and type triple as
     * getTaskAction rather than a CertificationTaskAction. The status, reviewer login and id, and
     * separate date and time values follow as loose arguments.
     */
    public void updateTaskAction(String taskUid, Long entityId, EntityType entityType, Integer ActionStatus,
                                 String reviewerLogin, Long reviewerId, Date actionDate, Date actionTime) throws DataAccessException;
    /**
     * Has exactly the parameter list of the updateTaskAction overload above, so a caller can swap
     * one for the other with no argument changes.
     */
    public void updateTaskActionJDBC(String taskUid, Long entityId, EntityType entityType, Integer ActionStatus,
                                 String reviewerLogin, Long reviewerId, Date actionDate, Date actionTime) throws DataAccessException;
    /**
     * Returns one action for a single uid, id and type triple. getTaskActions takes a set of each
     * instead and returns a list.
     */
    public CertificationTaskAction getTaskAction(String taskUid, Long entityId, EntityType entityType)
            throws DataAccessException;
    /**
     * Declares no throws clause, unlike most methods here. Because DataAccessException is
     * unchecked, this makes no difference to how callers must handle it at compile time.
     */
    public List<CertificationTaskAction> getTaskActions(Set<String> taskUids, Set<Long> entityIds
                                                                , Set<EntityType> entityTypes);
    public List<CertificationTaskAction> getDetailTaskActions(Set<String> taskUIds, Set<Long> entityIds)
            throws DataAccessException;
    /**
     * Java selects this getDetailTaskActions overload from its argument types: a set of parent ids
     * with one EntityType, a cert state and one excluded task status, rather than sets of task
     * uids and entity ids.
     */
    public List<CertificationTaskAction> getDetailTaskActions(Set<Long> parentIds
          , EntityType entityType, Integer certState, Integer excludedTaskStatus) throws DataAccessException;
    public List<CertificationTaskAction> getTaskActionByTaskUid(String taskUid) throws DataAccessException;
    /**
     * Excludes a list of statuses, whereas the getDetailTaskActions overload above takes a single
     * excluded status.
     */
    public List<CertificationTaskAction> getTaskActionsByTaskUidExcludingStatus(String taskUid, List<Integer> excludedStatuses) throws DataAccessException;
    public void insertTaskInfo(CertificationTaskInfo taskInfo) throws DataAccessException;
    public void updateTaskInfo(CertificationTaskInfo taskInfo) throws DataAccessException;
    public void updateTaskStatus(String taskUid, Integer taskStatus) throws DataAccessException;
    public void updateTaskReviewer(String taskUid, Long reviewerId, String reviewerLogin, Integer reviewerType) throws DataAccessException;
    /**
     * Takes only a task uid and an account type id, with none of the reviewer values that
     * updateTaskReviewer takes.
     */
    public void updateTaskActionReviewer(String taskUid, Long accountTypeId) throws DataAccessException;
    public CertificationTaskInfo getTaskInfo(String taskUid) throws DataAccessException;
    public List<CertificationTaskInfo> getTaskInfoListByCertIdPhase(Long certId, Integer phase) throws DataAccessException;
    public List<CertificationTaskInfo> getTaskInfoListByCert(Long certId) throws DataAccessException;
    /**
     * The PaginationContext and SearchCriteria are the only difference from the single-argument
     * getTaskInfoListByCert.
     */
    public List<CertificationTaskInfo> getTaskInfoListByCert(Long certId,
                                        PaginationContext paginationContext, SearchCriteria searchCriteria) throws DataAccessException;

    public List<CertificationTaskInfo> getTaskInfoListByTaskState(Long certId, Integer phase) throws DataAccessException;
    public Integer getTaskStatus(String taskUid) throws DataAccessException;
    public void updateTaskActionByReviewerType(CertificationTaskAction taskAction) throws DataAccessException;
    public void updateChildTaskActions(CertificationTaskAction taskAction, List<Long> entityIdsToExclude)
            throws DataAccessException;
    /**
     * Unlike most updates here, it returns an int rather than void. The phase 1 and phase 2
     * variants share an identical parameter list and differ only in name.
     */
    public int updatePhase1TaskActionReviewerInfoByEntities(Long certId, int reviewerType,
                                                       int actionStatus, EntityType entityType, Set<Long> items,
                                                       Long reviewerId, String reviewerLogin) throws DataAccessException;

    public int updatePhase2TaskActionReviewerInfoByEntities(Long certId, int reviewerType,
                                                       int actionStatus, EntityType entityType, Set<Long> items,
                                                       Long reviewerId, String reviewerLogin) throws DataAccessException;
    /**
     * Takes the same two arguments as updateChildTaskActions, a task action and a list of entity
     * ids to exclude.
     */
    public void insertChildTaskActions(CertificationTaskAction taskAction, List<Long> entityIdsToExclude)
            throws DataAccessException;
    public void deleteTaskItemsByEntityIdsAndCertState(List<Long> immutableList, EntityType entityType
            , Integer certState) throws DataAccessException;
    /**
     * The EntityType parameter is named manager, but the signature accepts any EntityType value.
     */
    public void deleteTaskItemsByParentIdsAndCertState(List<Long> entityIds, EntityType manager
            , Integer certState) throws DataAccessException;
    public Long getNotCompletedCount(String taskUid) throws DataAccessException;
    public Long getDelegatedCount(String taskUid) throws DataAccessException;
    public String findTaskUid(Long certificationId, EntityType entityType, Integer phase, Integer taskState)
            throws DataAccessException;
    public List<Long> getRemainingContentIds(Long parentId, EntityType parentType, EntityType childType, String taskUid)
            throws DataAccessException;

    public List<Long> getRemainingContentIdsJDBC(Long parentId, EntityType parentType, EntityType childType, String taskUid)
            throws DataAccessException;

    /**
     * This overload of getTaskInfo is chosen by argument types. A certification id with a task
     * state returns a list, while the String form returns a single CertificationTaskInfo.
     */
    public List<CertificationTaskInfo> getTaskInfo(Long certificationId,Integer taskState);
    /**
     * This count and getTaskInfosByCertificationIdAndState below take the same three arguments,
     * one returning a Long count and the other the task list.
     */
    public Long getTaskCountByCertificationIdAndState(Long certificationId, List<Integer> taskStatuses
            , List<Integer> taskActionStatuses);
    public List<CertificationTaskInfo> getTaskInfosByCertificationIdAndState(Long certificationId,
                                                                             List<Integer> taskStatuses
            , List<Integer> taskActionStatuses);
    public List<CertificationTaskInfo> getTasksWithItemStatus(
            Long certId, Integer taskStatus, Integer taskActionStatus)
            throws DataAccessException;
    public List<CertificationTaskAction> getTaskActionsByItemStatus(String taskUid,
                                                                    Integer taskActionStatus) throws DataAccessException;

    public List<CertificationTaskAction> getTaskActionsByReviewerType(
            List<Long> entityIdList, EntityType entityType, Integer reviewerType, Integer taskActionStatus)
            throws DataAccessException;
    public List<CertificationTaskAction> getTaskActionsByReviewerTypeJDBC(
            List<Long> entityIdList, EntityType entityType, Integer reviewerType, Integer taskActionStatus)
            throws DataAccessException;

    /**
     * The result is a Map keyed by Long, so it holds at most one Integer per entity id. If the
     * input list repeats an id, say [7, 7], the map can still carry only one entry for 7.
     */
    public Map<Long, Integer> getEntityActionMapJDBC(List<Long> entityIdList, EntityType entityType,
                                                     Integer reviewerType) throws DataAccessException;
    public List<String> getEmptyTaskUids(Long certId, Integer taskStatus) throws DataAccessException;
    public void fillCertTaskActions(List<CertificationTaskAction> actionsList, Integer certState) throws DataAccessException;
    /**
     * Takes the removed actions as a list of CertificationTaskAction together with a primitive int
     * reviewer type, so a null reviewer type cannot be passed.
     */
    public void restoreLastReviewerInfoForUndelegatedItems(List<CertificationTaskAction> entityIdsRemoved
            , int reviewerType) throws DataAccessException;
    public Set<String> findCompletelyDelegatedPRTasks(Set<String> taskUids)
            throws DataAccessException;
}

package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.beans.BeanUtils;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Certification service implementation covering entitlement certification actions,
 * user filtering and the task lifecycle callbacks (complete, reset, proxy, reassign,
 * expire and acquire).
 */
public class CertificationServiceImpl extends ApplicationObjectSupport implements CertificationService, CertificationConstants {
    private static String CLASSNAME = CertificationServiceImpl.class.getName();
    private Logger logger = __.LOGGER;

    private IDCManager idcManager;
    private ActionHistoryManager actionHistoryManager;
    private UserCertificationManager userCertificationManager;
    private EntitlementCertificationManager entitlementCertificationManager;
    private CertificationUtil idcUtil;
    private ActionHistoryHelper actionHistoryHelper;
    private UserService userService;
    private CertificationTaskService certificationTaskService;
    private CertificationTaskManager certificationTaskManager;

    /**
     * Certify remaining entitlement content.
     */
    @Override
    public void certifyRemainingEntitlementContent(Long certificationId, String taskUid, Set<Long> entityIds, String comments) throws CertificationServiceException {

        final List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
        final List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();

        // The history records are built before the certify call but inserted only after it. If
        // certification throws, no history is written. entityIds must be non-null because it is
        // copied into a list.
        this.actionHistoryHelper.createCompleteEventForRemainingEntitlementContent(certificationId, new Date(), taskUid, new ArrayList<Long>(entityIds), comments, actionHistoryList,
                actionHistoryScopeList);

        this.entitlementCertificationManager.certifyRemainingEntitlementContent(certificationId, taskUid, entityIds, comments);

        this.actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);

        // Certify paths pass true for both flags. Comment-only updates pass false for the second.
        updateCertProgress(certificationId, true, true);
    }

    /**
     * Batch version
     */
    @Override
    public void certifyRemainingEntitlementContent(Long certificationId, String taskUid, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
        // The whole filtered result is reduced to entity ids and handed to the set-based overload,
        // so both overloads write the same history and progress.
        List<IDCEndPointAttributeValue> entitlements = getIDCEntitlementsByBatch(certificationId, taskUid, null, searchCriteria);
        Set<Long> entityIds = CertificationUtil.getEntityIds(entitlements);
        certifyRemainingEntitlementContent(certificationId, taskUid, entityIds, comments);
    }

    /**
     * Update entitlement certification comments.
     */
    @Override
    public void updateEntitlementCertificationComments(Long certificationId, String taskUid, Set<Long> entityIds, String comments) throws CertificationServiceException {

        this.entitlementCertificationManager.updateEntitlementCertificationComments(certificationId, taskUid, entityIds, comments);

        updateCertProgress(certificationId, true, false);
    }

    /**
     * Batch version
     */
    @Override
    public void updateEntitlementCertificationComments(Long certificationId, String taskUid, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
        // The filtered entitlements are reduced to entity ids, and the set-based overload applies
        // the comment.
        List<IDCEndPointAttributeValue> entitlements = getIDCEntitlementsByBatch(certificationId, taskUid, null, searchCriteria);
        Set<Long> entityIds = CertificationUtil.getEntityIds(entitlements);
        updateEntitlementCertificationComments(certificationId, taskUid, entityIds, comments);
    }

    /**
     * Obtain entitlement users belonging to an attribute value.
     *
     * @param certificationId           the certification id
     * @param taskUid                   the task uid or null for all tasks
     * @param attributeValueEntityId    the attribute value id
     * @param paginationContext         the pagination context or null to return all values
     * @param filters                   the search filters
     * @return the entitlement users
     * @throws CertificationServiceException If a failure occurs.
     */
    @Deprecated
    @Override
    public List<IDCEndPointUser> getIDCEndPointUsersByBatch(Long certificationId, String taskUid, Long attributeValueEntityId, PaginationContext paginationContext, Map<String, Object> filters) throws CertificationServiceException {
        return this.entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, taskUid, attributeValueEntityId, paginationContext, filters);
    }

    /**
     * Obtain entitlement users belonging to an attribute value.
     *
     * @param certificationId        		the certification id
     * @param taskUid                		the task uid or null for all tasks
     * @param attributeValueEntityId 		the attribute value id
     * @param paginationContext      		the pagination context or null to return all values
     * @param searchCriteria         		the search criteria
     * @return the entitlement users
     * @throws CertificationServiceException If a failure occurs.
     */
    @Override
    public List<IDCEndPointUser> getIDCEndPointUsersByBatch(Long certificationId, String taskUid, Long attributeValueEntityId, PaginationContext paginationContext, SearchCriteria searchCriteria) throws CertificationServiceException {
        List<IDCEndPointUser> users = this.entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, taskUid, attributeValueEntityId, paginationContext, searchCriteria);
        // UDF data is added only in this overload, not in the Map-filter version above.
        return this.userCertificationManager.populateUDFData(users, searchCriteria);
    }

    /**
     * Obtain count of entitlement users belonging to an attribute value.
     *
     * @param certificationId        the certification
     * @param taskUid                the task uid or null for all tasks
     * @param attributeValueEntityId the attribute value
     * @param filters                the search filters
     * @return the user count
     * @throws CertificationServiceException If a failure occurs.
     */
    @Override
    public Long getAttributeValueUsersCountWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, Map<String, Object> filters) throws CertificationServiceException {
        List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, taskUid, attributeValueEntityId, null, filters);
        // The count is the size of the full unpaginated user list. A null list counts as 0.
        if (users != null)
            return new Long(users.size());

        return 0L;
    }

    /**
     * Obtain count of entitlement users belonging to an attribute value.
     *
     * @param certificationId        the certification
     * @param taskUid                the task uid or null for all tasks
     * @param attributeValueEntityId the attribute value
     * @param searchCriteria         the search criteria
     * @return the user count
     * @throws CertificationServiceException If a failure occurs.
     */
    @Override
    public Long getAttributeValueUsersCountWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, SearchCriteria searchCriteria) throws CertificationServiceException {
        // This goes through getIDCEndPointUsersByBatch, so UDF data is populated for every user
        // just to count them. A null list counts as 0.
        List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, taskUid, attributeValueEntityId, null, searchCriteria);
        if (users != null)
            return new Long(users.size());

        return 0L;
    }

    /**
     * Certify entitlement users using a filter.
     */
    @Override
    public void certifyEntitlementUsersWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, Map<String, Object> filters, Integer status, Date endDate, String comments)
            throws CertificationServiceException {

        // A null pagination context loads every matching user before certification.
        List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, taskUid, attributeValueEntityId, null, filters);
        Set<Long> entitlementUserAccountEntityIds = CertificationUtil.getEntityIdSet(users);
        certifySelectedEntitlementUsers(certificationId, taskUid, attributeValueEntityId, entitlementUserAccountEntityIds, status, endDate, comments);
    }

    /**
     * Update entitlement user comments using a filter.
     */
    @Override
    public void updateEntitlementUserCommentsWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, Map<String, Object> filters, String comments)
            throws CertificationServiceException {
        // A null pagination context loads every matching user before their comments are updated.
        List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, taskUid, attributeValueEntityId, null, filters);
        Set<Long> entitlementUserAccountEntityIds = CertificationUtil.getEntityIdSet(users);
        updateSelectedEntitlementUserComments(certificationId, taskUid, attributeValueEntityId, entitlementUserAccountEntityIds, comments);
    }

    /**
     * Certify selected users.
     */
    @Override
    public void certifySelectedEntitlementUsers(Long certificationId, String taskUid, Long attributeValueEntityId, Set<Long> entitlementUserAccountEntityIds, Integer status, Date endDate, String comments)
            throws CertificationServiceException {

        // Users are certified before the history event is inserted, so a failed certify call
        // leaves no history entry. The id set must be non-null because it is copied into a list.
        this.entitlementCertificationManager.certifyEndPointUsers(certificationId, taskUid, attributeValueEntityId, entitlementUserAccountEntityIds, status, endDate, comments);

        this.actionHistoryHelper.insertEntitlementCertificationCertifyEvent(certificationId, new Date(), status, taskUid, attributeValueEntityId, new ArrayList<Long>(entitlementUserAccountEntityIds),
                comments);

        updateCertProgress(certificationId, true, true);
    }

    /**
     * Certify selected entitlement users using a filter.
     */
    @Override
    public void certifySelectedEntitlementUsers(Long certificationId, String taskUid, Long attributeValueEntityId, SearchCriteria searchCriteria, Integer status, Date endDate, String comments)
            throws CertificationServiceException {

        // This calls the manager directly, without populateUDFData, because only the entity ids
        // are needed.
        List<IDCEndPointUser> users = this.entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, taskUid, attributeValueEntityId, null, searchCriteria);

        List<Long> userIds = new ArrayList<Long>();
        for (IDCEndPointUser user : users) {
            userIds.add(user.getEntityId());
        }
        // The HashSet removes duplicate entity ids before certification.
        certifySelectedEntitlementUsers(certificationId, taskUid, attributeValueEntityId, new HashSet(userIds), status, endDate, comments);
    }

    /**
     * Update selected users.
     */
    @Override
    public void updateSelectedEntitlementUserComments(Long certificationId, String taskUid, Long attributeValueEntityId, Set<Long> entitlementUserAccountEntityIds, String comments)
            throws CertificationServiceException {

        // A null set does nothing, not even a progress update. An empty set still triggers the
        // progress update.
        if (entitlementUserAccountEntityIds != null) {

            Iterator<Long> iterator = entitlementUserAccountEntityIds.iterator();

            while (iterator.hasNext()) {
                Long entitlementUserAccountEntityId = iterator.next();
                // Comments are written one user at a time, with one manager call per id.
                this.entitlementCertificationManager.updateEndPointUserComments(certificationId, taskUid, attributeValueEntityId, entitlementUserAccountEntityId, comments);
            }
            updateCertProgress(certificationId, true, false);
        }
    }

    /**
     * Update selected entitlement users using a filter.
     */
    @Override
    public void updateSelectedEntitlementUserComments(Long certificationId, String taskUid, Long attributeValueEntityId, SearchCriteria searchCriteria, String comments)
            throws CertificationServiceException {

        // This calls the manager directly, without populateUDFData, because only the entity ids
        // are needed.
        List<IDCEndPointUser> users = this.entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, taskUid, attributeValueEntityId, null, searchCriteria);

        List<Long> userIds = new ArrayList<Long>();
        for (IDCEndPointUser user : users) {
            userIds.add(user.getEntityId());
        }
        // The HashSet removes duplicate entity ids before the comments are applied.
        updateSelectedEntitlementUserComments(certificationId, taskUid, attributeValueEntityId, new HashSet(userIds), comments);
    }


    @Override
    public List<IDCActionHistory> getLineItemActionHistory(Long certificationId, String taskUid, Long lineItemEId) {
        return this.actionHistoryManager.getLineItemActionHistory(certificationId, taskUid, lineItemEId);
    }

    @Deprecated
    @Override
    public List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId, String taskUid, Long lineItemEId, Long lineItemDetailEId, int lineItemDetailType) {
        // An unknown detail type returns null rather than an empty list.
        final EntityType entityType = EntityType.findByKey(lineItemDetailType);
        if (entityType == null)
            return null;

        return getLineItemDetailActionHistory(certificationId, taskUid, lineItemEId, lineItemDetailEId, entityType);
    }

    @Override
    public List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId, String taskUid, Long lineItemEId, Long lineItemDetailEId, EntityType lineItemDetailType) {
        return this.actionHistoryManager.getLineItemDetailActionHistory(certificationId, taskUid, lineItemEId, lineItemDetailEId, lineItemDetailType);
    }

    /**
     * Handles the completion of a task and changes the certification state if required.
     *
     * @param certificationId Long value representing the certification id
     * @param taskUid The string value representing task uid
     * @throws CertificationServiceException Throws in case of any error.
     */
    @Override
    public void taskComplete(Long certificationId, String taskUid) throws CertificationServiceException {

        // Task callbacks of one certification are serialized on the certification lock.
        synchronized (getCertificationLock(certificationId)) {
            final String METHODNAME = "taskComplete";
            logger.fine("Complete event :  complete task " + taskUid + " Certification Id : " + certificationId);
            // This runs inside the lock and before the certification is loaded, so the state check
            // works on data read after it returns.
            waitForCertificationCompletionUpdate(certificationId, taskUid);

            final IdentityCertification cert = this.idcManager.getCertification(certificationId);
            // The state check works on a copy, so changes it makes land on the copy and not on the
            // object returned by getCertification.
            IdentityCertification certification = new IdentityCertification();
            BeanUtils.copyProperties(cert, certification);
            // The certifier is assigned explicitly after the property copy so the copy carries the
            // loaded certification's certifier.
            certification.setCertifier(cert.getCertifier());

            // The configuration is loaded separately and attached to the copy. It must be
            // non-null, because its composite name is read for logging before the state check.
            IDCConfiguration config = idcManager.getCertificationConfiguration(certificationId);
            certification.setConfiguration(config);

            logger.fine("---> Using SOA composite: " + config.getCompositeName());
            logger.fine( "---> Checking certification state change from SOA callback.");
            changeCertificationStateIfRequired(certification);
            logger.fine( "---> Finished checking certification state change from SOA callback.");

            logger.exiting(CLASSNAME, "taskComplete");
        }
    }

    /**
     * This API is used when OIG Reset Task action is performed on the task.
     *
     * @param   certificationId   The certification Id associated with this task uid
     * @param   taskUid            The task uid of the task.
     * @param   newReviewer        The new reviewer's name
     * @throws  CertificationServiceException    thrown in case of any failure.
     */
    @Override
    public void taskReset(Long certificationId, String taskUid, String newReviewer) throws CertificationServiceException {

        // Task callbacks of one certification are serialized on the certification lock.
        synchronized (getCertificationLock(certificationId)) {
            logger.fine("reset event :  Assign task " + taskUid + " to  " + newReviewer);
            updateReviewerInfo(taskUid, newReviewer);
            // The reviewer and task status are updated before the reviewer lookup below, so they
            // are already changed if that lookup fails.
            this.certificationTaskManager.updateTaskStatus(taskUid, 1);

            List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
            // A null taskUid leaves the action list empty, and the history entry is still written
            // with it.
            if (taskUid != null)
                listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);

            Long reviewerId = null;

            // newReviewer must name an existing user, because the result is used without a null
            // check.
            User proxy = this.userService.getUserByUsername(newReviewer);
            reviewerId = proxy.getId();

            final IdentityCertification certification = this.idcManager.getCertification(certificationId);
            final Integer certState = certification.getCertificationState();


            logger.fine(" update action history for reset event :  Assign task " + taskUid + " to  " + newReviewer);
            this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 25, ACTION_HISTORY_CERT_SERVER_ID, null, reviewerId, taskUid, listOfCertTaskActions, certState);

            logger.fine("Finished reset event  :  Assign task " + taskUid + " to  " + newReviewer);
        }
    }

    /**
     * This API is used when OIG Proxy Task action is performed on the task.
     *
     * @param	certificationId		The certification Id associated with this task uid
     * @param   taskUid            The task uid of the task.
     * @param	reviewer			The reviewer's name to be proxied to
     * @param	originalReviewer	The reviewer's name which is to be proxied
     *
     * @throws  CertificationServiceException    thrown in case of any failure.
     */
    @Override
    public void taskProxy(Long certificationId, String taskUid, String reviewer, String originalReviewer, String taskStatus)
            throws CertificationServiceException {

        // Task callbacks of one certification are serialized on the certification lock.
        synchronized (getCertificationLock(certificationId)) {

            logger.fine("Proxy event :  Assign task " + taskUid + "   from   " + originalReviewer + "  to  " + reviewer);
            updateReviewerInfo(taskUid, reviewer);
            Long reviewerId = null;

            // reviewer must name an existing user, because its id is read directly.
            // originalReviewer is used only in log messages.
            User proxy = this.userService.getUserByUsername(reviewer);
            reviewerId = proxy.getId();

            List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
            if (taskUid != null)
                listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);

            final IdentityCertification certification = this.idcManager.getCertification(certificationId);
            final Integer certState = certification.getCertificationState();

            this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 29, ACTION_HISTORY_CERT_SERVER_ID, null, reviewerId, taskUid, listOfCertTaskActions, certState);

            logger.fine("Proxy event: completed setting reviewer to " + reviewer + " for certificationId " + certificationId + " and  taskUid " + taskUid);
        }
    }

    /**
     * This API is called when the task is reassigned to another reviewer.
     *
     * @param	certificationId		The certification Id associated with this task uid
     * @param   taskUid            The task uid of the task.
     * @param	reviewer			The reviewer to whom the task is reassigned.
     *
     * @throws  CertificationServiceException    thrown in case of any failure.
     */
    @Override
    public void taskReassign(Long certificationId, String taskUid, String reviewer) throws CertificationServiceException {

        // Task callbacks of one certification are serialized on the certification lock.
        synchronized (getCertificationLock(certificationId)) {

            logger.fine("Reassign Task " + taskUid + "  to " + reviewer);
            updateReviewerInfo(taskUid, reviewer);

            Long reviewerId = null;
            // reviewer must name an existing user, because its id is read directly.
            User proxy = this.userService.getUserByUsername(reviewer);
            reviewerId = proxy.getId();

            List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
            if (taskUid != null)
                listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);

            final IdentityCertification certification = this.idcManager.getCertification(certificationId);
            final Integer certState = certification.getCertificationState();

            this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 23, ACTION_HISTORY_CERT_SERVER_ID, null, reviewerId, taskUid, listOfCertTaskActions, certState);

            logger.fine("Reassign Task " + taskUid + "  to " + reviewer + " completed");
        }
    }

    /**
     * Satisfy the SOA request to expire a task.
     *
     * @param   certificationId    The certification Id associated with this task uid
     * @param   taskUid            The task uid of the task.
     *
     * @throws  CertificationServiceException    thrown in case of any failure.
     */
    @Override
    public void taskExpire(Long certificationId, String taskUid) throws CertificationServiceException {

        // Task callbacks of one certification are serialized on the certification lock.
        synchronized (getCertificationLock(certificationId)) {
            // Runs inside the certification lock like the other task callbacks. The task's own
            // phase, not the certification's, decides below whether only this task expires or the
            // whole certification does.
            logger.fine("Expire Task " + taskUid + " for certificationId " + certificationId);
            final CertificationTaskInfo taskInfo = this.certificationTaskManager.getTaskInfo(taskUid);
            final Integer certPhase = taskInfo.getCertificationState();

            boolean singleInstanceCert = false;
            boolean isPhaseTransitionRequired = false;

            // This uses loadCertification rather than getCertification, and its result may be
            // null, which the check below handles.
            final IdentityCertification certification = this.idcManager.loadCertification(certificationId);

            // If certification is not found in the database or already in complete state, simply log and return.
            if (certification == null || certification.getState().equals(STATE_COMPLETE)) {
                logger.fine("Returning without processing: the certification is either null(doesn't exist) " +
                        "or taskExpire() is called for an already completed certification, taskUid: " + taskUid + " certificationId: " + certificationId + " phase: " + certPhase);
                return;
            }

            // Single instance cert: allowMultipleP1PrimaryReviewers is checked and the certification type is 3.
            if (certification.getConfiguration() != null && certification.getConfiguration().isAllowMultipleP1PrimaryReviewers() && certification.getType() == 3) {
                singleInstanceCert = true;
            }

            // In the delegated phases or for a single instance certification only this task expires;
            // otherwise all tasks are closed and the whole certification moves to the expired state.
            if (STATE_PHASE_1_D.equals(certPhase) || STATE_PHASE_2_D.equals(certPhase) || singleInstanceCert) {
                // The task is closed only when its certification state is present and differs from
                // 3. Otherwise isPhaseTransitionRequired stays false and no state change is
                // attempted, though the history entry below is still written.
                if (taskInfo != null && taskInfo.getCertificationState() != null && !taskInfo.getCertificationState().equals(3)) {
                    // Update the status of this task.
                    taskInfo.setStatus(3);
                    taskInfo.setEndDate(new Date());
                    this.certificationTaskManager.updateTaskInfo(taskInfo);

                    // Set the certifier to the reviewer role of the task or to the current certifier user.
                    AbstractEntity certifier = null;
                    // A role reviewer makes the role itself the certifier. Otherwise the current
                    // certifier is reloaded by id through the user service.
                    if (taskInfo.getReviewerType() != null && taskInfo.getReviewerType().equals(ReviewerType.ROLE.getKey()))
                        certifier = this.idcUtil.getRole(taskInfo.getReviewerId());
                    else
                        certifier = this.userService.getUser(certification.getCertifier().getId());
                    certification.setCertifier(certifier);

                    isPhaseTransitionRequired = true;
                }
            } else {
                logger.fine( " task belongs to primary reviewer in phase:" + certPhase + " certification will " + "expire.");
                // Tasks are looked up by the certification id stored on the task, not by the
                // certificationId argument.
                final List<CertificationTaskInfo> certificationTasks = this.certificationTaskManager.getTaskInfoListByCert(taskInfo.getCertificationId());
                // With no tasks for the certification, neither the tasks nor the certification
                // state change, but the action history entry below is still inserted.
                if (certificationTasks != null && certificationTasks.size() > 0) {
                    for (CertificationTaskInfo certificationTaskInfo : certificationTasks) {
                        // Only open tasks with status 1 other than the expiring one are closed in
                        // SOA. Every task of the certification, including the expiring one, still
                        // gets status 3 and an end date.
                        if (certificationTaskInfo.getStatus() != null && certificationTaskInfo.getStatus().equals(1) && !taskUid.equals(certificationTaskInfo.getUid())) {
                            // close this task in SOA.
                            this.certificationTaskService.closeTask(certificationTaskInfo.getUid());
                        }
                        // Update the status of this task.
                        certificationTaskInfo.setStatus(3);
                        certificationTaskInfo.setEndDate(new Date());
                        this.certificationTaskManager.updateTaskInfo(certificationTaskInfo);
                    }
                    // The certification is marked expired and persisted only after every task has
                    // been updated.
                    certification.setState(STATE_EXPIRED);
                    updateCertification(certification);
                }
            }

            // The history entry names the task's reviewer, not the certifier set above.
            final Long reviewerId = taskInfo.getReviewerId();

            List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
            if (taskUid != null)
                listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);

            // This is read after the else branch may have set STATE_EXPIRED on the in-memory
            // certification, so the history entry carries the expired state. In the delegated or
            // single-instance branch it is read before any state transition.
            final Integer certState = certification.getCertificationState();
            this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 24, ACTION_HISTORY_CERT_SERVER_ID, null, reviewerId, taskUid, listOfCertTaskActions, certState);

            // The transition runs only after the action history entry is written, so the expiry
            // event is recorded before any resulting phase change.
            if (isPhaseTransitionRequired) {
                changeCertificationStateIfRequired(certification);
            }

            logger.fine("Expire Task " + taskUid + " for certificationId " + certificationId + " completed");
        }
    }

    /**
     * Record the acquired by for a task .
     * This API is called when the task is acquired by someone.
     *
     * @param	certificationId		The certification Id associated with this task uid
     * @param   taskUid            The task uid of the task.
     * @param   acquiredBy         The name of the user who has acquired this task uid.
     * @throws                     CertificationServiceException thrown in case of any failure.
     */
    @Override
    public void taskAcquire(Long certificationId, String taskUid, String acquiredBy) throws CertificationServiceException {
        // This is serialized on the same certification lock as the other task callbacks.
        synchronized (getCertificationLock(certificationId)) {
            logger.fine("Task " + taskUid + "  acquired by " + acquiredBy + " Cert ID : " + certificationId);
            Long reviewerId = null;
            // acquiredBy must name an existing user, because its id and name are used directly.
            User reviewer = this.userService.getUserByUsername(acquiredBy);
            reviewerId = reviewer.getId();
            final IdentityCertification certification = this.idcManager.getCertification(certificationId);
            logger.fine("Fetched Certification " + certification.getId() + " certification state " + certification.getState());
            // The acquiring user becomes the certifier and is persisted before the task, decision
            // tables and task actions are updated.
            certification.setCertifier(reviewer);
            this.idcManager.updateCertification(certification);

            //Update reviewer information in task
            updateReviewerInfo(taskUid, reviewer.getUserName());
            //Update reviewer in decision tables
            this.idcManager.updateReviewerInDecisionTables(certificationId, certification.getType(), taskUid, reviewerId);
            //Update In Certification Task Action table
            this.certificationTaskManager.updateTaskActionReviewer(taskUid, reviewerId);
            //Create Action History Entry
            List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
            if (taskUid != null)
                listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);

            final Integer certState = certification.getCertificationState();

            // Unlike reset, proxy and reassign, the acquiring user is passed where those pass
            // ACTION_HISTORY_CERT_SERVER_ID, and the later reviewer slot is null.
            this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 27, reviewerId, null, null, taskUid, listOfCertTaskActions, certState);
            logger.fine("Finished (Task Acquire action ) Task " + taskUid + "  acquired by " + acquiredBy);
        }
    }
}

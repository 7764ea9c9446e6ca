package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.impl.support.ApplicationCertificationHelper;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.impl.support.RoleCertificationHelper;
import oracle.iam.certification.impl.support.UserCertificationHelper;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import org.springframework.context.support.ApplicationObjectSupport;

public class CertificationServiceImpl extends ApplicationObjectSupport implements CertificationService, CertificationConstants {

    private static String CLASSNAME = CertificationServiceImpl.class.getName();
    private Logger logger = __.LOGGER;

    private IDCManager idcManager;
    private RoleCertificationManager roleCertificationManager;
    private UserCertificationManager userCertificationManager;
    private ApplicationInstanceCertificationManager applicationInstanceCertificationManager;
    private EntitlementCertificationManager entitlementCertificationManager;

    private UserCertificationHelper userCertificationHelper;
    private RoleCertificationHelper roleCertificationHelper;
    private ApplicationCertificationHelper applicationCertificationHelper;
    private DataOwnerCertificationHelper dataOwnerCertificationHelper;

    private CertificationUtil idcUtil;
    private ActionHistoryHelper actionHistoryHelper;
    private UserService userService;
    private CertificationTaskService certificationTaskService;
    private CertificationTaskManager certificationTaskManager;
    /**
     * Un-delegates the given items for the caller's task. It loads the active certification and
     * the task's base phase, then does the work in the private overload. InvalidArgumentException
     * and CertificationIllegalStateException pass through unchanged; any other failure is wrapped
     * in a CertificationEngineException.
     */
    @Override
    public void unDelegateItems(Long certificationId, String currentTaskUid, List<Long> userEntityIds,
            List<Long> roleEntityIds, List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds,
            String comments) throws InvalidArgumentException, CertificationIllegalStateException,
            CertificationEngineException {

        String METHODNAME = "unDelegateItems";
        if (logger.isLoggable(Level.FINER)) {
            String[] arguments = { String.valueOf(certificationId), currentTaskUid };
            this.logger.entering(CLASSNAME, METHODNAME, arguments);
        }

        try {
            IdentityCertification idc = this.idcManager.getActiveCertification(certificationId);
            Integer certificationBasePhase = findCertificationBasePhase(currentTaskUid, idc);

            unDelegateItems(idc, currentTaskUid, certificationBasePhase, userEntityIds, roleEntityIds,
                    appInstanceEntityIds, entitlementDefinitionEntityIds, comments);
        } catch (InvalidArgumentException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (CertificationIllegalStateException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (Exception e) {
            CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
                    METHODNAME, e);
            this.logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
            throw exceptionToThrow;
        }

        this.logger.exiting(CLASSNAME, METHODNAME);

    }

    /**
     * Only the id list that matches the certification type is used. Phase one of type 3 uses
     * userEntityIds; its later phases use the role, application instance and entitlement ids. If
     * filtering leaves nothing to un-delegate, this returns early with no sign-off, no state
     * change and no history event.
     */
    private void unDelegateItems(IdentityCertification idc, String currentTaskUid, Integer certificationBasePhase,
            List<Long> userEntityIds, List<Long> roleEntityIds, List<Long> appInstanceEntityIds,
            List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException,
            CertificationIllegalStateException, CertificationEngineException {

        String METHODNAME = "unDelegateItems";
        if (logger.isLoggable(Level.FINER)) {
            String[] arguments = { String.valueOf(idc.getId()), currentTaskUid };
            this.logger.entering(CLASSNAME, METHODNAME, arguments);
        }

        // The configuration is attached to idc before any manager receives idc. signOffEmptyTasks
        // also reads it to choose the sign-off state.
        IDCConfiguration config = this.idcManager.getCertificationConfiguration(idc.getId());
        idc.setConfiguration(config);

        String userLogin = this.idcManager.whoami();

        User currentUser = userService.getUserByUsername(userLogin);
        Long currentUserId = currentUser.getId();

        List<CertificationTaskAction> listOfUndelegatedTaskActions;

        switch (idc.getType()) {
        case 3:

            // The task actions are read before the items are un-delegated. The same list later
            // feeds the reviewer restore and the history event.
            listOfUndelegatedTaskActions = this.actionHistoryHelper.getUserCertificationUndelegatedTaskActions(
                    idc.getId(), currentTaskUid, userEntityIds, roleEntityIds, appInstanceEntityIds,
                    entitlementDefinitionEntityIds);

            // In phase one, items are un-delegated by user entity id only.
            if (STATE_PHASE_1.equals(certificationBasePhase)) {
                userEntityIds = this.userCertificationManager.undelegationFilterPhaseOne(userEntityIds, currentTaskUid);
                if (userEntityIds.isEmpty()) {
                    return;
                }
                this.userCertificationManager.unDelegateItemsPhaseOne(idc, currentTaskUid, currentUserId, userEntityIds,
                        comments);
            } else {
                // After phase one, role, application instance and entitlement ids are grouped by
                // entity type. userEntityIds is not used on this path.
                Map<EntityType, Set<Long>> details = this.userCertificationManager.counterRotatePhaseTwoItems(
                        idc.getId(), currentTaskUid, roleEntityIds, appInstanceEntityIds, entitlementDefinitionEntityIds);
                Map<EntityType, List<Long>> delegatedDetails = this.userCertificationManager.undelegationFilterPhaseTwo(
                        details, currentTaskUid);
                if (delegatedDetails.isEmpty()) {
                    return;
                }
                this.userCertificationManager.unDelegateItemsPhaseTwo(idc, currentUserId, delegatedDetails, comments);
            }
            break;

        case 12:

            // For types 12, 16 and 32 only the id list of the matching entity type is read. The
            // other lists are ignored.
            listOfUndelegatedTaskActions = this.certificationTaskManager.getDelegatedTaskActions(roleEntityIds,
                    EntityType.ROLE, idc.getId());
            roleEntityIds = this.roleCertificationManager.undelegationFilterPhaseOne(roleEntityIds, currentTaskUid);
            if (roleEntityIds.isEmpty()) {
                return;
            }
            this.roleCertificationManager.unDelegateItems(idc, currentTaskUid, currentUserId, roleEntityIds, comments);
            break;

        case 16:

            listOfUndelegatedTaskActions = this.certificationTaskManager.getDelegatedTaskActions(appInstanceEntityIds,
                    EntityType.APPLICATION_INSTANCE, idc.getId());
            appInstanceEntityIds = this.applicationInstanceCertificationManager.undelegationFilterPhaseOne(
                    appInstanceEntityIds, currentTaskUid);
            if (appInstanceEntityIds.isEmpty()) {
                return;
            }
            this.applicationInstanceCertificationManager.unDelegateItems(idc, currentTaskUid, currentUserId,
                    appInstanceEntityIds, comments);
            break;

        case 32:

            listOfUndelegatedTaskActions = this.certificationTaskManager.getDelegatedTaskActions(
                    entitlementDefinitionEntityIds, EntityType.ENTITLEMENT_DEFINITION, idc.getId());
            entitlementDefinitionEntityIds = this.entitlementCertificationManager.undelegationFilterPhaseOne(
                    entitlementDefinitionEntityIds, currentTaskUid);
            if (entitlementDefinitionEntityIds.isEmpty()) {
                return;
            }
            this.entitlementCertificationManager.unDelegateItems(idc, currentTaskUid, currentUserId,
                    entitlementDefinitionEntityIds, comments);
            break;

        default:
            throw new CertificationIllegalStateException("IAM-8010045", new String[] { idc.getName(),
                    String.valueOf(idc.getId()), String.valueOf(idc.getType()) });
        }

        // Previous reviewer details are restored only while the certification is in
        // STATE_PHASE_2_D.
        if (CertificationConstants.STATE_PHASE_2_D.equals(idc.getCertificationState())) {
           certificationTaskManager.restoreLastReviewerInfoForUndelegatedItems(listOfUndelegatedTaskActions,
                    certificationBasePhase);
        }

        /* Sign off tasks left empty by the un-delegation */
        List<String> emptyTasks = certificationTaskManager.getEmptyTaskUids(idc.getId(), idc.getCertificationState());
        // Un-delegating can leave tasks with no items. Those tasks are signed off here so they are
        // not left open.
        if (emptyTasks != null && !emptyTasks.isEmpty()) {
            logger.info(" found " + emptyTasks.size() + " empty tasks.");
            signOffEmptyTasks(config, emptyTasks);
            // Task info is fetched after the sign-off, using the certification's current state.
            List<CertificationTaskInfo> delegatedTasks = certificationTaskManager.getTaskInfo(idc.getId(),
                    idc.getCertificationState());
            if (delegatedTasks != null && !delegatedTasks.isEmpty()) {
                logger.fine("found " + delegatedTasks.size() + " delegated tasks, certId : " + idc.getId());
                // If the number of empty tasks equals the number of tasks found, every task was
                // empty. The certification then goes back to its base phase. Example: 3 empty
                // tasks out of 3 reverts the state, but 2 out of 3 does not.
                if (emptyTasks.size() == delegatedTasks.size()) {
                    logger.fine("all delegated tasks are empty, updating certification state to its base state , certId : "
                            + idc.getId());
                    idc.setCertificationState(certificationBasePhase);
                    idc.setUpdateDate(new Date());
                    this.idcManager.updateCertification(idc);
                }
            }
        }
        // The un-delegate event is recorded whether or not any task was signed off. It uses the
        // action list captured before the change.
        this.actionHistoryHelper.insertUnDelegateEvent(idc.getId(), new Date(), currentUserId, currentTaskUid,
                listOfUndelegatedTaskActions, comments);

        this.logger.exiting(CLASSNAME, METHODNAME);
    }

    /**
     * Signs off each task in emptyTasks, then pushes the sign-off to the task service under the
     * task's reviewer. A task is signed off in the task manager even when no assignee can be
     * resolved. In that case only the task service update is skipped.
     */
    private void signOffEmptyTasks(IDCConfiguration config, List<String> emptyTasks) {
        for (String uid : emptyTasks) {
            // Reset for every task so the previous task's assignee is never reused.
            String taskAssignee = null;
            Date signOffTimestamp = new Date();
            certificationTaskManager.signOffTask(uid, signOffTimestamp);
            CertificationTaskInfo emptyTaskInfo = certificationTaskManager.getTaskInfo(uid);
            if (emptyTaskInfo != null && emptyTaskInfo.getReviewerId() != null) {
                // Role-type reviewers always get the fixed assignee "oiminternal". Any other
                // reviewer gets the user name of the reviewer id, if that user is found.
                if (emptyTaskInfo.getReviewerType() != null
                        && emptyTaskInfo.getReviewerType().equals(ReviewerType.ROLE.getKey())) {
                    taskAssignee = "oiminternal";
                } else {
                    User user = userService.getUser(emptyTaskInfo.getReviewerId());
                    if (user != null) {
                        taskAssignee = user.getUserName();
                    }
                }
                if (taskAssignee != null) {
                    // Legacy composites always get "Sign Off". Other composites take their state
                    // from the task's certification state.
                    String signOffState = "Sign Off";
                    if (!IDCConfiguration.isLegacyComposite(config.getCompositeName())) {
                        signOffState = getSignOffState(emptyTaskInfo.getCertificationState(), uid);
                    }
                    certificationTaskService.updateCertificationSignOff(uid, taskAssignee, signOffState);
                }
            }
        }

    }
    /**
     * Reassigns the phase-one items that match criteria in the given task. Only types 3 and 12
     * resolve items from the criteria; for other types all four sets stay empty. A null lookup
     * result also leaves the set empty.
     */
    @Override
    public IdentityCertification reassignItemsPhase1(Long certificationId, String taskId, Long recipientId,
            SearchCriteria criteria, String comments) throws InvalidArgumentException,
            CertificationIllegalStateException, CertificationEngineException {
        String METHODNAME = "reassignItemsPhae1-with-criteria";

        IdentityCertification newCert = null;
        try {
            Set<Long> userEntityIds = new HashSet<>();
            Set<Long> roleEntityIds = new HashSet<>();
            Set<Long> appInstanceEntityIds = new HashSet<>();
            Set<Long> entitlementDefinitionEntityIds = new HashSet<>();

            IdentityCertification idc = this.idcManager.getActiveCertification(certificationId);

            List<Long> userEIds;
            List<Long> roleEIds;

            switch (idc.getType()) {
            case 3:
                userEIds = this.userCertificationManager.getUserEntityIdsByFilter(certificationId, taskId, criteria);
                if (userEIds != null) {
                    userEntityIds = new HashSet<>(userEIds);
                }
                break;

            case 12:
                roleEIds = roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskId, criteria);
                if (roleEIds != null) {
                    roleEntityIds = new HashSet<>(roleEIds);
                }
                break;
            default:
                break;
            }

            newCert = reassignItemsPhase1(certificationId, taskId, recipientId, userEntityIds, roleEntityIds,
                    appInstanceEntityIds, entitlementDefinitionEntityIds, comments);

        } catch (InvalidArgumentException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (CertificationIllegalStateException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (Exception e) {
            CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
                    METHODNAME, e);
            this.logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
            throw exceptionToThrow;
        }
        this.logger.exiting(CLASSNAME, METHODNAME, newCert);
        return newCert;
    }
    /**
     * Reassigns phase-one items to recipientId. Preconditions: the configuration allows
     * reassignment, the recipient exists, and the base phase is STATE_PHASE_1. The base phase
     * comes from the task when a task uid is given, otherwise from the certification. Returns null
     * when no items remain after filtering, and also when multiple phase-one primary reviewers are
     * allowed.
     */
    @Override
    public IdentityCertification reassignItemsPhase1(Long certificationId, String currentTaskUid, Long recipientId,
            Set<Long> userEntityIds, Set<Long> roleEntityIds, Set<Long> appInstEntityIds, Set<Long> entDefnEntityIds,
            String comments) throws InvalidArgumentException, CertificationIllegalStateException,
            CertificationEngineException, SelfCertificationException {
        String METHODNAME = "reassignItemsPhase1";
        if (logger.isLoggable(Level.FINER)) {
            String[] arguments = { String.valueOf(certificationId), currentTaskUid, String.valueOf(recipientId) };
            this.logger.entering(CLASSNAME, METHODNAME, arguments);
        }
        IdentityCertification newCert = null;
        try {

            IdentityCertification origCert = this.idcManager.getActiveCertification(certificationId);
            IDCConfiguration config = this.idcManager.getCertificationConfiguration(origCert.getId());
            if (!config.isAllowReassignment()) {
                throw new InvalidArgumentException("IAM-8010050",
                        new String[] { origCert.getName(), String.valueOf(origCert.getId()) });
            }

            User newReviewer = this.userService.getUser(recipientId);
            if (null == newReviewer) {
                throw new InvalidArgumentException("IAM-8010051", new String[] { String.valueOf(recipientId) });
            }

            Integer certificationBasePhase;

            if (null != currentTaskUid) {
                Integer taskPhase = checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(currentTaskUid,
                        false);
                certificationBasePhase = taskPhase;
            } else {
                Integer certificationPhase = checkCertificationPhaseCompatibleWithDelegationAndReassignment(origCert,
                        false);
                certificationBasePhase = certificationPhase;
            }

            if (!STATE_PHASE_1.equals(certificationBasePhase)) {
                throw new CertificationIllegalStateException("IAM-8010054",
                        new String[] { String.valueOf(certificationBasePhase) });
            }

            String userLogin = this.idcManager.whoami();
            User origReviewer = this.userService.getUserByUsername(userLogin);
            origCert.setConfiguration(config);
            // A single timestamp is shared by the item marking and the history event so the two
            // records agree.
            Date actionDate = new Date();
            String reassignmentTaskUid = null;

            Set<Long> reassignedEntityIds;
            switch (origCert.getType()) {

            case 3:
                // Only active phase-one line items are reassigned. The result is copied into a new
                // set, so the caller's set is not what gets stored. An empty result returns null
                // with no event recorded and no progress update.
                userEntityIds = new HashSet<Long>(this.userCertificationManager.activeLineItemFilterPhaseOne(
                        userEntityIds, currentTaskUid));
                if (userEntityIds.isEmpty()) {
                    return null;
                }
                // With multiple primary reviewers, the items move to a new phase-one task inside
                // the same certification, and no new certification is created. newCert therefore
                // stays null.
                if (config.isAllowMultipleP1PrimaryReviewers()) {
                    reassignmentTaskUid = certificationTaskManager.createPhase1ReassignmentTask(origCert, newReviewer);
                    certificationTaskManager.reassignEntitiesForPhase1(origCert, newReviewer, reassignmentTaskUid,
                            userEntityIds);
                    this.userCertificationManager.updateReviewerInfoByEntities(origCert, newReviewer,
                            reassignmentTaskUid, userEntityIds);
                    reassignedEntityIds = userEntityIds;
                    /* Sign off tasks left empty by the reassignment */
                    List<String> emptyTasks = certificationTaskManager.getEmptyTaskUids(origCert.getId(),
                            origCert.getCertificationState());
                    if (emptyTasks != null && !emptyTasks.isEmpty()) {
                        signOffEmptyTasks(config, emptyTasks);
                    }
                } else {
                    // Otherwise the items are moved into a new certification owned by the new
                    // reviewer. They are then marked as reassigned in the source task.
                    newCert = this.userCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer,
                            userEntityIds, comments);
                    // With no task uid, the phase-one primary reviewer's task is taken as the
                    // source task. It is used both for marking and for the history event.
                    if (currentTaskUid == null) {
                        currentTaskUid = certificationTaskManager
                                .getPhase1PrimaryReviewerTaskUid(certificationId);
                    }
                    this.userCertificationManager.markItemsReassigned(currentTaskUid, userEntityIds,
                            EntityType.USER, origReviewer.getId(), newReviewer.getId(), comments, actionDate);
                    reassignedEntityIds = userEntityIds;
                }
                break;

            case 12:
                roleEntityIds = new HashSet<Long>(this.roleCertificationManager.activeLineItemFilterPhaseOne(
                        roleEntityIds, currentTaskUid));
                if (roleEntityIds.isEmpty()) {
                    return null;
                }
                newCert = this.roleCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer,
                        roleEntityIds, comments);
                if (currentTaskUid == null) {
                    currentTaskUid = certificationTaskManager.getPhase1PrimaryReviewerTaskUid(certificationId);
                }
                this.roleCertificationManager.markItemsReassigned(currentTaskUid, roleEntityIds, EntityType.ROLE,
                        origReviewer.getId(), newReviewer.getId(), comments, actionDate);
                reassignedEntityIds = roleEntityIds;
                break;

            case 16:
                appInstEntityIds = new HashSet<Long>(this.applicationInstanceCertificationManager.activeLineItemFilterPhaseOne(
                        appInstEntityIds, currentTaskUid));
                if (appInstEntityIds.isEmpty()) {
                    return null;
                }
                newCert = this.applicationCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer,
                        appInstEntityIds, comments);
                if (currentTaskUid == null) {
                    currentTaskUid = certificationTaskManager.getPhase1PrimaryReviewerTaskUid(certificationId);
                }
                this.applicationInstanceCertificationManager.markItemsReassigned(currentTaskUid, appInstEntityIds,
                        EntityType.APPLICATION_INSTANCE, origReviewer.getId(), newReviewer.getId(), comments, actionDate);
                reassignedEntityIds = appInstEntityIds;
                break;

            case 32:
                entDefnEntityIds = new HashSet<Long>(this.entitlementCertificationManager.activeLineItemFilterPhaseOne(
                        entDefnEntityIds, currentTaskUid));
                if (entDefnEntityIds.isEmpty()) {
                    return null;
                }
                newCert = this.dataOwnerCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer,
                        entDefnEntityIds, comments);
                if (currentTaskUid == null) {
                    currentTaskUid = certificationTaskManager.getPhase1PrimaryReviewerTaskUid(certificationId);
                }
                this.entitlementCertificationManager.markItemsReassigned(currentTaskUid, entDefnEntityIds,
                        EntityType.ENTITLEMENT_DEFINITION, origReviewer.getId(), newReviewer.getId(), comments,
                        actionDate);
                reassignedEntityIds = entDefnEntityIds;
                break;

            default:
                throw new CertificationIllegalStateException("IAM-8010045",
                        new String[] { origCert.getName(), String.valueOf(origCert.getId()),
                                String.valueOf(origCert.getType()) });
            }

            // The event's target mirrors the branch taken above. It is the new task in the same
            // certification, or the first task of the new certification together with that
            // certification's id.
            if (config.isAllowMultipleP1PrimaryReviewers()) {
                this.actionHistoryHelper.insertReassignEvent(certificationId, actionDate, origReviewer.getId(),
                        currentTaskUid, newReviewer.getId(), reassignmentTaskUid, comments, null,
                        new ArrayList<>(reassignedEntityIds));
            } else {
                List<CertificationTaskInfo> listOfNewCertTaskInfo = certificationTaskManager.getTaskInfo(
                        newCert.getId(), newCert.getCertificationState());
                // The first task of the new certification is taken as the new reviewer's task.
                String newReviewerTaskUid = listOfNewCertTaskInfo.get(0).getUid();

                this.actionHistoryHelper.insertReassignEvent(certificationId, actionDate, origReviewer.getId(),
                        currentTaskUid, newReviewer.getId(), newReviewerTaskUid, comments, newCert.getId(),
                        new ArrayList<>(reassignedEntityIds));
            }

            // Progress is recalculated only after a reassignment was recorded. Early null returns
            // skip it.
            this.updateCertProgress(certificationId, true, true);

        } catch (InvalidArgumentException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (CertificationIllegalStateException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (SelfCertificationException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (Exception e) {
            CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
                    METHODNAME, e);
            this.logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
            throw exceptionToThrow;
        }
        // newCert is null in multi-reviewer mode, so a fixed message is logged instead of a name.
        this.logger.exiting(CLASSNAME, METHODNAME, newCert != null ? newCert.getName() : "Phase 1 reassign complete.");
        return newCert;
    }

}

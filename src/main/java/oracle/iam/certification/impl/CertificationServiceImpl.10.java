package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.impl.support.ApplicationCertificationHelper;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.impl.support.RoleCertificationHelper;
import oracle.iam.certification.impl.support.UserCertificationHelper;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RemediationManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.base.BaseCatalog;
import oracle.iam.oimcommon.api.ApplicationInstanceService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.vo.OIMType;
import org.springframework.context.support.ApplicationObjectSupport;

public class CertificationServiceImpl extends ApplicationObjectSupport implements CertificationService, CertificationConstants
{

	private Logger logger = __.LOGGER;
	
	private final ConcurrentHashMap<Long, Object> certificationLockMap = new ConcurrentHashMap<Long, Object>();
	
	private IDCManager idcManager;
	
	private ActionHistoryManager actionHistoryManager;
	
	private RoleCertificationManager roleCertificationManager;
	
	private UserCertificationManager userCertificationManager;
	
	private ApplicationInstanceCertificationManager applicationInstanceCertificationManager;
	
	private EntitlementCertificationManager entitlementCertificationManager;
		
	private IdentityCertificationDao identityCertificationDao;
	
	private UserCertificationHelper userCertificationHelper;
	
	private RoleCertificationHelper roleCertificationHelper;
	
	private ApplicationCertificationHelper applicationCertificationHelper;
	
	private DataOwnerCertificationHelper dataOwnerCertificationHelper;
	
	private CertificationUtil idcUtil;
	
	private ActionHistoryHelper actionHistoryHelper;
	
	private UserService userService;

	private CertificationTaskService certificationTaskService;
	
	private RemediationManager remediationManager;
	
	private ApplicationInstanceService applicationInstanceService;
	
	private CertificationTaskManager certificationTaskManager;
	
	private CertificationAdministrationServiceInternal certificationAdministrationServiceInternal;
	
	private void changeCertificationStateIfRequired(IdentityCertification certification) {
		// If no tasks of the current phase remain incomplete, go to the next phase.
		// What the next phase is depends on the multi-phase certification configuration.
		logger.fine("checking for phase transition, current phase : "+certification.getCertificationState() +" certification name:"+certification.getName() + "  certification id: "+certification.getId());
		boolean checkForForceClose = false;
		IDCConfiguration config = certification.getConfiguration();
		Long incompleteTaskCount = certificationTaskManager.getInCompleteTaskCount(certification.getId(),certification.getCertificationState());
		logger.fine("incomplete task count :"+incompleteTaskCount +" certification name:"+certification.getName());
		List<String> recipientTaskUids = null;
		// Nothing changes unless no tasks of the current state remain open.
		if (incompleteTaskCount == 0) {
			if (config.isAllowMultiPhase() && config.isAllowPhaseTwo())
			{
				if (certification.getCertificationState().equals(STATE_PHASE_1)
						|| certification.getCertificationState().equals(STATE_PHASE_1_V))
				{
					// When no users are left for phase two, phase one closes the certification
					// directly. It passes false here, where the other completion paths pass true.
					if (identityCertificationDao.getNonreassignedUserCount(certification.getId()) == 0) {
						completeCertificationInternal(certification,false);
					} else {
						// The phase-two boundary decision is calculated before the state is saved
						// and before the phase-two reviewer tasks are created.
						calculatePhaseBoundaryDecision(certification,STATE_PHASE_2);
						certification.setCertificationState(STATE_PHASE_2);
						updateCertification(certification);
						logger.info("IAM-8010062");
						createP2PrimaryReviewerTasks(certification);
						// re-verify if any tasks have been completed yet(they
						// might have).
						checkForForceClose = true;
						actionHistoryHelper.insertEnterPhase2Event(certification, new Date());
					}
				}
				else if (certification.getCertificationState().equals(STATE_PHASE_1_D))
				{
					// This call has already set and saved STATE_PHASE_1_V. The next check after
					// these tasks finish therefore takes the phase-one branch.
					recipientTaskUids = createP1VerificationTask(certification);
					if (recipientTaskUids != null && recipientTaskUids.size() > 0)
					{
						// One task gets a certification-level event, and several tasks get one
						// line-item-scoped event each. An empty or null list records no event, but
						// the state stays STATE_PHASE_1_V.
						if (recipientTaskUids.size() == 1)
						{
							actionHistoryHelper.insertEnterPhase1VerificationEvent(certification,
									new Date(), recipientTaskUids.get(0));
						}
						else
						{
							for (String recipientTaskUid : recipientTaskUids)
							{
								actionHistoryHelper.insertEnterPhase1VerificationEventWithLineItemScope(
										certification, new Date(), recipientTaskUid);
							}
						}
					}
				}
				else if (certification.getCertificationState().equals(STATE_PHASE_2)
						|| certification.getCertificationState().equals(STATE_PHASE_2_V))
				{
					// The post-fix and the initial final review decision run before
					// isAllowFinalReview is read. They apply whether the certification goes to
					// final review or closes right away.
					phase2PostFix(certification);
					calculatePhaseBoundaryDecision(certification, STATE_FINAL_REVIEW);
					populateInitialFinalReviewDecision(certification);
					if (config.isAllowFinalReview())
					{
						certification.setCertificationState(STATE_FINAL_REVIEW);
						// Update certificatoin to reflect the new status
						updateCertification(certification);
						// Tasks are created only after the new state is saved. For types other
						// than 3 this returns null and no event is written.
						List<String> finalReviewTaskUids = createFinalReviewTask(certification);
						if (finalReviewTaskUids != null && finalReviewTaskUids.size() > 0)
						{
							if (finalReviewTaskUids.size() == 1)
							{
								actionHistoryHelper.insertEnterFinalReviewEvent(certification,
										new Date(), finalReviewTaskUids.get(0));
							}
							else
							{
								for (String finalReviewTaskUid : finalReviewTaskUids)
								{
									actionHistoryHelper.insertEnterFinalReviewEventWithLineItemScope(
											certification, new Date(), finalReviewTaskUid);
								}
							}
						}
					}
					else
					{
						completeCertificationInternal(certification,true);
					}
					
				}
				else if (certification.getCertificationState().equals(STATE_PHASE_2_D))
				{
					// The state is saved as STATE_PHASE_2_V before the verification tasks are
					// created.
					certification.setCertificationState(STATE_PHASE_2_V);
					updateCertification(certification);
					createP2VerificationTasks(certification);
					actionHistoryHelper.insertEnterPhase2VerificationEvent(certification, new Date());
				}
				else if (certification.getCertificationState().equals(STATE_FINAL_REVIEW))
				{
					// Final review is done; close the certification
					completeCertificationInternal(certification, true);
				}
			} else {
				// Without phase two, only the phase-one states are handled. Any other state leaves
				// the certification as it is.
				logger.info("certification is not multi-phased, certification name:"+certification.getName()+" certification state "+certification.getState() );
				if (certification.getCertificationState().equals(STATE_PHASE_1)
						|| certification.getCertificationState().equals(STATE_PHASE_1_V))
				{
					completeCertificationInternal(certification,true);
				}
				else if (certification.getCertificationState().equals(STATE_PHASE_1_D))
				{
					recipientTaskUids = createP1VerificationTask(certification);
					if (recipientTaskUids != null && recipientTaskUids.size() > 0)
					{
						if (recipientTaskUids.size() == 1)
						{
							actionHistoryHelper.insertEnterPhase1VerificationEvent(certification,
									new Date(), recipientTaskUids.get(0));
						}
						else
						{
							for (String recipientTaskUid : recipientTaskUids)
							{
								actionHistoryHelper.insertEnterPhase1VerificationEventWithLineItemScope(
										certification, new Date(), recipientTaskUid);
							}
						}
					}
				}
			}
			// Check again once the certification has entered phase two in
			// this method
			if (checkForForceClose)
			{
				// The nested call also runs updateCertProgress, so progress is updated again when
				// control returns here.
				changeCertificationStateIfRequired(certification);
				checkForForceClose = false;
			}

			/*
			 * Update progress of the Certification. We pass updateStats as true
			 * - this will make sure the counts are updated.
			 */
			updateCertProgress(certification.getId(), false, true);
		}
	}
	
	private void calculatePhaseBoundaryDecision(IdentityCertification certification, Integer phaseState)
	{
		// Only type 3 has a boundary decision. Every other type passes through unchanged.
		switch (certification.getType())
		{
		case 3:
			userCertificationManager.calculatePhaseBoundaryDecision(certification.getId(), phaseState);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every save through this method stamps the current date and the calling user first.
	 */
	private void updateCertification(IdentityCertification certification) {
		certification.setUpdateDate(new Date());
		certification.setUpdateUser(idcManager.whoami());
		idcManager.updateCertification(certification);
	}
	
	private void createP2PrimaryReviewerTasks(IdentityCertification certification) {
		switch (certification.getType()) {
		case 3:
			userCertificationManager.createP2PrimaryReviewerTasks(certification);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Callers must treat null as no final review tasks. Null is returned for every type except 3.
	 */
	private List<String> createFinalReviewTask(IdentityCertification certification){
		List<String> finalReviewTaskUids = null;
		switch (certification.getType()) {
		case 3:
			finalReviewTaskUids = userCertificationManager.createFinalReviewTask(certification, new Date());
			return finalReviewTaskUids;
		default:
			break;
		}
		return null;
	}

	private void createP2VerificationTasks(IdentityCertification certification) {
		logger.fine("creating p2 verification task, certification name:"+certification.getName());
		switch (certification.getType()) {
		case 3:
			userCertificationManager.createP2VerificationTasks(certification);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Types 1, 2 and 3 all use the user certification manager here. Other types skip the
	 * calculation.
	 */
	private void populateInitialFinalReviewDecision(IdentityCertification certification) {
		switch (certification.getType()) {
		case 1:
		case 2:
		case 3:
			userCertificationManager.calculateFRD(certification);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Applies to types 1, 2 and 3 only. It runs before the final review decision is calculated.
	 */
	private void phase2PostFix(IdentityCertification certification) {
		switch (certification.getType()) {
		case 1:
		case 2:
		case 3:
			userCertificationManager.fixUnrevokedEntitlementsOfRevokedAccounts(certification.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * The state is set to STATE_PHASE_1_V and saved before the type switch. That happens for every
	 * type, including ones that create no task.
	 */
	private List<String> createP1VerificationTask(IdentityCertification idc)
	{
		idc.setCertificationState(STATE_PHASE_1_V);
		updateCertification(idc);
		List<String> recepientTaskUids = new ArrayList<String>();
		switch (idc.getType())
		{
		// Type 3 returns the manager's list as is. Types 12, 16 and 32 each add one uid, and any
		// other type returns an empty list.
		case 3:
			return userCertificationManager.createP1VerificationTask(idc, new Date());

		case 12:
			recepientTaskUids.add(
					roleCertificationManager.createP1VerificationTask(idc, new Date()));
			break;
		case 16:
			recepientTaskUids.add(
					applicationInstanceCertificationManager.createP1VerificationTask(idc, new Date()));
			break;
		case 32:
			recepientTaskUids.add(
					entitlementCertificationManager.createP1VerfificationTask(idc, new Date()));
			break;
		default:
			break;
		}
		return recepientTaskUids;
	}
	
	//below method is used to dynamically get reviewer info
	private void updateReviewerInfo(String taskUid, String reviewer) throws CertificationServiceException{
		Long reviewerId = null;
		String reviewerDisplayName = null;
		// When no user matches the name, the task reviewer is updated with a null id and a null
		// display name.
		User user = userService.getUserByUsername(reviewer);
		if(user != null){
			reviewerId = user.getId();
			reviewerDisplayName = user.getDisplayName();
		}
		certificationTaskManager.updateTaskReviewer(taskUid, reviewerId, reviewerDisplayName,ReviewerType.USER.getKey());
	}
	
	/**
	 * populate boolean hierarchical attribute in catalog values.
	 * @param relationMap mapping between catalog object and catalog key
	 * @param oimType type of the catalog entities
	 */
	private void fillHierarhicalEntitlements(Map<? extends BaseCatalog, Long> relationMap, OIMType oimType){
		// The map values are the catalog keys that are looked up. A catalog entity whose key is
		// missing from the result is given null.
		Map<Long, Boolean> hierBooleanMap  = identityCertificationDao.getEntitlementHierarchicalList(relationMap.values(), oimType);
		for(BaseCatalog obj : relationMap.keySet()){
			obj.setHierarchical(hierBooleanMap.get(obj.getCatalogEntityKey()));
		}
	}

	/**
	 * Returns one shared lock object per certification id. putIfAbsent returns null only when this
	 * call inserted the new object, so the map is read again to hand back that same object. Any
	 * later call with the same id gets it too.
	 */
	private synchronized Object getCertificationLock(Long certificationId){
		// Check if such a certification lock already exists. If not, create one
		Object lock = certificationLockMap.putIfAbsent(certificationId,new Object());
		// If lock was returned as null, then a new lock was created
		if (lock == null)
		{
			return (certificationLockMap.get(certificationId));
		}
		return lock;
	}

	/**
     * Polls the task status a limited number of times until it shows completion.
     */
    private void waitForCertificationCompletionUpdate(Long certificationId, String taskUid)
            throws CertificationServiceException
    {
        logger.fine("Waiting for the certification engine sign off to complete ");

        // The loop starts only when the first lookup returns a task that has a status.
        CertificationTaskInfo certificationTaskInfo = getTaskInfo(certificationId, taskUid);
        if (certificationTaskInfo != null && certificationTaskInfo.getStatus() != null)
        {
            Integer taskStatus = certificationTaskInfo.getStatus();

            int noOfRetries = 10;
            int retries = 0;
            int delay = 5000;

            // Stops when the status equals 2 or becomes null, or after 10 retries. At 5000 ms each
            // that is at most about 50 seconds of sleeping. The method returns the same way
            // whether or not the status ever reached 2, so callers get no signal that the wait ran
            // out.
            while (taskStatus != null && !taskStatus.equals(2) && (retries < noOfRetries))
            {
                try
                {
                    logger.fine("Certification Task Update is not complete. Retry after a sleep");
                    Thread.sleep(delay);
                    retries++;
                    logger.info("Retry attempt : " + retries);
                    certificationTaskInfo = getTaskInfo(certificationId, taskUid);
                    taskStatus = certificationTaskInfo.getStatus();
                }
                catch (InterruptedException e)
                {
                    logger.fine("Error delaying fetching certification task details " + certificationId);
                }
            }
            logger.fine("Task Status after delay " + taskStatus);
        }
    }
    

	/** ---------------------------------------
	  * Setters
	  * ---------------------------------------
	  */
	
	
	
    public void setIdentityCertificationDao(IdentityCertificationDao identityCertificationDao) {
		this.identityCertificationDao = identityCertificationDao;
	}



	public void setIdcManager(IDCManager idcManager) {
		this.idcManager = idcManager;
	}



	public void setActionHistoryManager(ActionHistoryManager actionHistoryManager) {
		this.actionHistoryManager = actionHistoryManager;
	}



	public void setUserService(UserService userService) {
		this.userService = userService;
	}


	public void setUserCertificationHelper(UserCertificationHelper userCertificationHelper) {
		this.userCertificationHelper = userCertificationHelper;
	}
	
	
	
	public void setIdcUtil(CertificationUtil idcUtil) {
		this.idcUtil = idcUtil;
	}
	

	
	public void setCertificationTaskService(CertificationTaskService certificationTaskService) {
		this.certificationTaskService = certificationTaskService;
	}



	public void setRoleCertificationHelper(RoleCertificationHelper roleCertificationHelper) {
		this.roleCertificationHelper = roleCertificationHelper;
	}



	public void setApplicationCertificationHelper(
			ApplicationCertificationHelper applicationCertificationHelper) {
		this.applicationCertificationHelper = applicationCertificationHelper;
	}
	
	
	
	public void setDataOwnerCertificationHelper(DataOwnerCertificationHelper dataOwnerCertificationHelper) {
		this.dataOwnerCertificationHelper = dataOwnerCertificationHelper;
	}



	public void setRoleCertificationManager(RoleCertificationManager roleCertificationManager) {
		this.roleCertificationManager = roleCertificationManager;
	}



	public void setRemediationManager(RemediationManager remediationManager) {
		this.remediationManager = remediationManager;
	}



	public void setApplicationInstanceService(
			ApplicationInstanceService applicationInstanceService) {
		this.applicationInstanceService = applicationInstanceService;
	}



	public void setUserCertificationManager(
			UserCertificationManager userCertificationManager) {
		this.userCertificationManager = userCertificationManager;
	}



	public void setCertificationTaskManager(
			CertificationTaskManager certificationTaskManager) {
		this.certificationTaskManager = certificationTaskManager;
	}



	public void setActionHistoryHelper(ActionHistoryHelper actionHistoryHelper) {
		this.actionHistoryHelper = actionHistoryHelper;
	}


	public void setApplicationInstanceCertificationManager(
			ApplicationInstanceCertificationManager applicationInstanceCertificationManager) {
		this.applicationInstanceCertificationManager = applicationInstanceCertificationManager;
	}
	
	
	
	public void setEntitlementCertificationManager(EntitlementCertificationManager entitlementCertificationManager) {
		this.entitlementCertificationManager = entitlementCertificationManager;
	}


	
	public void setCertificationAdministrationServiceInternal(
			CertificationAdministrationServiceInternal certificationAdminsitrationServiceInternal) {
		this.certificationAdministrationServiceInternal = certificationAdminsitrationServiceInternal;
	}



}

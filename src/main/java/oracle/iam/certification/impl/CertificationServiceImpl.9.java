package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.util.CertificationCompletionUpdateRunnable;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.beans.BeanUtils;
import org.springframework.context.support.ApplicationObjectSupport;

public class CertificationServiceImpl extends ApplicationObjectSupport implements CertificationService, CertificationConstants {
	/**************************************************************************
	 * Constants
	 ***************************************************************************/
	private static String CLASSNAME = CertificationServiceImpl.class.getName();

	/**************************************************************************
	 * Class Variables
	 **************************************************************************/
	private Logger logger = __.LOGGER;
	private IDCManager idcManager;
	private CertificationUtil idcUtil;
	private ActionHistoryHelper actionHistoryHelper;
	private UserService userService;
	private CertificationTaskService certificationTaskService;
	private CertificationTaskManager certificationTaskManager;

	/**************************************************************************
	 * Implementation of CertificationService methods
	 **************************************************************************/
	/* (non-Javadoc)
	 * @see oracle.iam.certification.api.CertificationService#taskRelease(java.lang.Long, java.lang.String, java.lang.String)
	 */
	@Override
	public void taskRelease(Long certificationId, String taskUid, String releasedTo) throws CertificationServiceException {
		// The whole release runs inside a block synchronized on the object returned for this
		// certification id. Reading the certifier, replacing it and inserting the audit entry
		// therefore do not interleave with other blocks that hold that same lock.
		synchronized (getCertificationLock(certificationId)) {
			logger.fine("Trying to process certification task release callback : " + taskUid + "  released to group/role " + releasedTo);

			//	Retrieve the role
			Role role = this.idcUtil.getRole(releasedTo);

			Long reviewerId = null;

			// An unknown group or role changes nothing and raises no exception. There is no
			// certification update, no task update and no audit entry, only the two log lines.
			if(role != null) {
				reviewerId = role.getId();
				IdentityCertification certification = idcManager.getCertification(certificationId);

				// This must be read before setCertifier below replaces the certifier. The audit
				// entry records this previous reviewer alongside the new role id.
				Long currentReviewerId = certification.getCertifier().getId();	// used into the audit

				certification.setCertifier(role);				
				idcManager.updateCertification(certification);
				
				
				this.certificationTaskManager.updateTaskReviewer(taskUid, reviewerId, this.idcUtil.getCertifierDisplayName(role), ReviewerType.ROLE.getKey());				
				Integer certState = certification.getCertificationState();
				List <CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
				
				// With a null task uid the audit entry gets an empty action list and no lookup is
				// made.
				if(taskUid != null){
					listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);
				}
				// 30 is the action history event type recorded for the release
				this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 30, currentReviewerId, null, reviewerId, taskUid, listOfCertTaskActions, certState);
			}			

			logger.fine("Certification task release callback completed " + taskUid + "  released to group/role " + releasedTo);

		}
	}



	/**************************************************************************
	 * Utility methods
	 ***************************************************************************/

	private Integer checkCertificationPhaseCompatibleWithDelegationAndReassignment(IdentityCertification idc, boolean isDelegation) {

		Integer certificationPhase = idc.getCertificationState();
		// Verify and final-review phases are rejected. Delegated phases are mapped back to their
		// base phase, so callers see phase 1 or phase 2, and any other state is returned
		// unchanged. The isDelegation flag only chooses the message code.
		if(STATE_PHASE_1_V.equals(certificationPhase) ||
				STATE_PHASE_2_V.equals(certificationPhase) ||
				STATE_FINAL_REVIEW.equals(certificationPhase)) {
			//verify & verify entitlement can not be delegated
			throw new CertificationIllegalStateException(isDelegation ? "IAM-8010043" : "IAM-8010053", null);
		} else if(STATE_PHASE_2_D.equals(certificationPhase)) {
			certificationPhase = STATE_PHASE_2;			
		} else if(STATE_PHASE_1_D.equals(certificationPhase)) {
			certificationPhase = STATE_PHASE_1;
		}
		return certificationPhase;
	}


	/**
	 * Similar check to above. The difference though is that we need to check the phase compatability at the task level
	 * The phase of the current reviewer's active task is checked; delegated and verify phases throw an exception
	 * 
	 * @param currentTaskUid task id
	 * @param isDelegation true if delegation else false
	 * @return the integer value of certificationTaskPhase if delegation is allowed else throws exception
	 */
	private Integer checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(String currentTaskUid, boolean isDelegation) {
		CertificationTaskInfo taskInfo = this.certificationTaskManager.getActiveTaskInfo(currentTaskUid);
		Integer taskPhase = taskInfo.getCertificationState();

		// Unlike the certification-level check, delegated phases are rejected here at task level,
		// with their own codes. A successful return is the task phase unchanged.
		if(STATE_PHASE_1_D.equals(taskPhase) || STATE_PHASE_2_D.equals(taskPhase) ) {
			throw new CertificationIllegalStateException(isDelegation ? "IAM-8010042" : "IAM-8010052", null);
		} else if(STATE_PHASE_1_V.equals(taskPhase) ||
				STATE_PHASE_2_V.equals(taskPhase) ||
				STATE_FINAL_REVIEW.equals(taskPhase)) {
			//verify & verify entitlement can not be delegated
			throw new CertificationIllegalStateException(isDelegation ? "IAM-8010043" : "IAM-8010053", null);
		}

		return taskPhase;
	}

	/**
	 * The steps run in this order: the configuration is attached, the certification is completed,
	 * the close event is written, then the optional publish.
	 */
	private void completeCertificationInternal(IdentityCertification certification, boolean publish) {
		final String METHODNAME = "completeCertification";

		logger.entering(CLASSNAME, METHODNAME);

		logger.fine("certification state, entering completeCertificationInternal ---> " + certification.getState() + "  certification id : " + certification.getId());

		//	initialize the certification with the configuration
		certification.setConfiguration(this.idcManager.getCertificationConfiguration(certification.getId()));

		//	update the certification and make status as completed
		IdentityCertification completedCertification = this.idcManager.completeCertification(certification.getId());

		logger.fine(" \n Completed Certification " + completedCertification.getId() + " certification state " + certification.getState());

		// update the certification close event in action history
		this.actionHistoryHelper.insertCloseEvent(certification.getId(), new Date());

		// publish the change if required
		if(publish) {
			CertificationCompletionUpdateRunnable runnable = new CertificationCompletionUpdateRunnable(certification.getId());

			// run the completion update on its own thread
			Executor executor = new Executor() {
				// Each publish starts a new thread and returns at once. The caller does not wait
				// for the completion update, and a failure inside the runnable never reaches the
				// caller.
				public void execute(Runnable r) {
					new Thread(r).start();
				}
			};
			executor.execute(runnable);
		}

		logger.fine("certification state, exiting completeCertificationInternal ---> " + certification.getState());
		logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * @param taskUid
	 * @return either Sign Off or OK, depending upon the phase and the delegated count
	 * Phase1                   --> (Sign Off or OK)
	 * Phase2                   --> (Sign Off or OK)
	 * Verify/VerifyEntitlement --> Sign Off
	 * Final Verification       --> Sign Off
	 */
	private String getSignOffState(Integer certState, String taskUid) {
		String signOffState = "Sign Off";

		// "OK" is returned only for phase 1 or phase 2 with at least one delegated item. The
		// delegated count is queried only when the phase matches, and every other phase gets "Sign
		// Off".
		if(certState == CertificationConstants.STATE_PHASE_1 && this.certificationTaskManager.getDelegatedCount(taskUid) > 0) {
			signOffState = "OK";
		}
		else if(certState == CertificationConstants.STATE_PHASE_2 && this.certificationTaskManager.getDelegatedCount(taskUid) > 0) {
			signOffState = "OK";
		}
		return signOffState;
	}

	private void completeCertificationTask(IdentityCertification certification, String taskUid) {
		final String METHODNAME = "[private]completeCertificationTask";

		if(logger.isLoggable(Level.FINER)) {
			Object arguments[] = {certification.getId(), taskUid};
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}

		//	sign off the task in the cert tables
		Date signOffTimestamp = new Date();
		logger.fine("---> Signing off certification task in cert tables: " + signOffTimestamp);
		// Sign-off in the cert tables happens first, and the same timestamp is reused for the
		// action history entry, so both records carry identical times. Task actions are read only
		// after this call, so they reflect the signed-off task.
		this.certificationTaskManager.signOffTask(taskUid, signOffTimestamp);
		logger.fine("---> Finished signing off certification task in cert tables.");

		String taskAssignee = null;	//	could be role or user
		CertificationTaskInfo certificationTaskInfo = this.certificationTaskManager.getTaskInfo(taskUid);

		logger.fine("\n ********** Certification Task Details ********** \n");	
		logger.fine(new StringBuilder(" Task UID : ").append(certificationTaskInfo.getUid()).append(" \n ")
		.append(" Task Name : ").append(certificationTaskInfo.getTaskName()).append(" \n Task Status  : ").append(certificationTaskInfo.getStatus()).toString());
		logger.fine(" Reviewer Type " + certificationTaskInfo.getReviewerType() + " \n  Reviewer Id " + certificationTaskInfo.getReviewerId());
		logger.fine("\n ***************************\n");

		// Role-reviewed tasks are updated in SOA under the fixed internal account name. A null
		// reviewer type falls to the user branch, which looks the reviewer up by id.
		if(certificationTaskInfo.getReviewerType() != null && certificationTaskInfo.getReviewerType().equals(ReviewerType.ROLE.getKey()))
			taskAssignee = "oiminternal";
		else {
			User user = this.userService.getUser(certificationTaskInfo.getReviewerId());
			taskAssignee = user.getUserName();
		}

		String signOffState = "Sign Off";	//	default value

		// The certification's configuration must already be set, since the composite name is read
		// from it here and below.
		logger.fine("---> Composite from cert config: " + certification.getConfiguration().getCompositeName());
		// Legacy composites always send "Sign Off". Other composites may send "OK" for phase 1 or
		// phase 2 tasks with delegated items.
		if(!IDCConfiguration.isLegacyComposite(certification.getConfiguration().getCompositeName())) {
			logger.fine("This is not a legacy composite: " + certification.getConfiguration().getCompositeName());

			// get the state to send to the SOA task
			// OK for phase 1 and phase 2 tasks with delegated items; otherwise sign off
			signOffState = getSignOffState(certificationTaskInfo.getCertificationState(), taskUid);
		}

		logger.fine("----> Sign-off state is: " + signOffState);

		long then = System.currentTimeMillis();
		logger.fine("---> Fetching signOff Task Actions...");
		List <CertificationTaskAction> listOfSignedOffTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);
		logger.fine("---> Finished fetching signOff Task Actions, it took: " + (System.currentTimeMillis()-then) + " millis");
		
		// The actor recorded in history is the current caller from whoami, not the task's
		// reviewer.
		Long actorId = this.userService.getUserByUsername(this.idcManager.whoami()).getId();

		// store in action history; 13 is the sign-off event type
		then = System.currentTimeMillis();
		logger.fine("---> Inserting action history...");
		this.actionHistoryHelper.insertReviewTaskEvent(certification.getId(), signOffTimestamp, 13, actorId, taskUid, null, null, listOfSignedOffTaskActions, certification.getCertificationState());
		logger.fine("---> Finished inserting action hisotry, it took " + (System.currentTimeMillis()-then) + " millis");

		// update SOA task
		logger.fine("---> Updating SOA task with signOffState: " + signOffState);
		this.certificationTaskService.updateCertificationSignOff(taskUid, taskAssignee, signOffState);
		logger.fine("---> Finished updating SOA task with signOffState: " + signOffState);

		// For legacy composites this method itself checks whether the certification state must
		// change, and only after the SOA task has been updated.
		if(IDCConfiguration.isLegacyComposite(certification.getConfiguration().getCompositeName())){
			logger.fine("--> Checking for cert state change in CertificationServiceImpl(no SOA callback).");
			changeCertificationStateIfRequired(certification);
			logger.fine("--> Finished checking for cert state change in CertificationServiceImpl(no SOA callback).");
		}
		
		logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * 
	 * @param entityType
	 * @param entityKey
	 * @param certType
	 * @return Map<String, Object>
	 * @throws CertificationServiceException
	 */
	private Map<String, Object> getEntityUDFData(EntityType entityType, Long entityKey, Integer certType) throws CertificationServiceException {
		return idcManager.getEntityUDFData(entityKey, entityType);
	}



	/**
	 * Updates certification's update stats. Optionally, the certification
	 * status can be changed to 'In Progress'.
	 * 
	 * @param certId
	 *            certification id
	 * @param setInProgress
	 *            true to update certification status to 'In Progress';
	 *            otherwise false
	 * @param updateStats
	 *            true if to update certification's statistics; otherwise false
	 */
	private void updateCertProgress(Long certId, boolean setInProgress, boolean updateStats) {

		IdentityCertification idc = this.idcManager.getCertification(certId);

		// An unknown certification id is ignored silently.
		if(idc == null)
			return;

		// These values are stamped on the loaded object only. With both flags false, no manager
		// call follows.
		idc.setUpdateDate(new Date());
		idc.setUpdateUser(this.idcManager.whoami());

		// update certification in-progress
		if(setInProgress && idc.getState().equals(CertificationConstants.STATE_NEW)) {
			idc.setState(CertificationConstants.STATE_IN_PROGRESS);
			this.idcManager.updateCertification(idc);
		}
		
		if(updateStats) {
			this.idcManager.updateCertificationUpdateStats(idc);
		}

	}    

	/**
	 * @param certificationId
	 * @param taskUid
	 * @return List<IDCUserAccountAttributeAndRoleWrapper>
	 * @throws CertificationServiceException
	 */
	
	private List<IDCUserAccountAttributeAndRoleWrapper> loadUserCertDataForXls(Long certificationId, String taskUid) throws CertificationServiceException {

		
		List<IDCUserAccountAttributeAndRoleWrapper> listOfUsersWithEntitlements = new ArrayList<IDCUserAccountAttributeAndRoleWrapper>();
		
		//	Step 1	- get all the user/entitlements for the taskUid 
		Long userId = null;
		//	no pagination: all rows are loaded
		PaginationContext context = null;
		
		SearchCriteria searchCriteria = null;
		// A null user id, context and criteria load every entitlement of the task in one batch.
		List<IDCAccountAttributeAndRoleWrapper> listOfEntitlements = this.loadBatchUserEntitlements(certificationId, taskUid, userId, context, searchCriteria);

		//	Step 2	-	get the users
		List<IDCUser> listOfUsers = this.getIDCUsersByBatch(certificationId, taskUid, context, searchCriteria);

		Map<Long, Object> userMap = new HashMap<Long, Object>();

		// Users marked abstained, reassigned, delegated or revoked are left out, while a null
		// status keeps the user. Keys are user ids, so a repeated id keeps the last user seen.
		for(IDCUser individualUser : listOfUsers){
			
			Integer worksForMe = individualUser.getWorksForMe();
			
			if ( worksForMe != null ){
			
			if( ( !worksForMe.equals(LINE_ITEM_ABSTAINED) ) && ( !worksForMe.equals(LINE_ITEM_REASSIGNED) )
					&& ( !worksForMe.equals(LINE_ITEM_DELEGATED) ) && ( !worksForMe.equals(LINE_ITEM_REVOKED) ) ){
				userMap.put(individualUser.getId(), individualUser);
			}
			}else{
				userMap.put(individualUser.getId(), individualUser);
			}
		}
		
		// Output follows the entitlement order. Entitlements of excluded or unknown users are
		// dropped, and users with no entitlement never appear.
		for (IDCAccountAttributeAndRoleWrapper individualEntitlement : listOfEntitlements ){
			
			Long currentUserId = individualEntitlement.getUserId();
			
			if ( userMap.containsKey(currentUserId) ){
				
				IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
				userEntitlementRecord.setIdcUser( (IDCUser )userMap.get(currentUserId) );
				userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(individualEntitlement);
				
				listOfUsersWithEntitlements.add(userEntitlementRecord);
				
			}
		}
		
		return listOfUsersWithEntitlements;
	
	}  


	
	/**
	 * @param certificationId
	 * @param taskUid
	 * @return List<IDCUserAccountAttributeAndRoleWrapper>
	 * @throws CertificationServiceException
	 */
	
	private List<IDCUserAccountAttributeAndRoleWrapper> loadUserCertDataForXlsInPhase2(Long certificationId, String taskUid) throws CertificationServiceException {

		
		List<IDCUserAccountAttributeAndRoleWrapper> listOfUsersWithEntitlements = new ArrayList<IDCUserAccountAttributeAndRoleWrapper>();
		
		//	no pagination: all rows are loaded
		PaginationContext context = null;
		SearchCriteria criteria = null;
				
		List<CatalogItemWrapper> listOfItemsInPage1 = this.getUserCertPh2Pg1ItemList(certificationId, taskUid, context, criteria);
		
		for(CatalogItemWrapper individualCatalogItem : listOfItemsInPage1){
			
			// Items handed to a delegated reviewer produce no rows.
			if ( individualCatalogItem.getDelegatedReviewerId() != null ){
				continue;
			}else{
				
			
					// Entity types match case-insensitively, and any type other than the three
					// below adds no rows.
					if ( individualCatalogItem.getEntityType().equalsIgnoreCase("Role") ){
						
						Long roleId = individualCatalogItem.getEntityId() ;
						
						List<IDCRoleUser> listOfIdcUsers = this.getUserCertPh2Pg2UserItemList(certificationId, taskUid, roleId, context, criteria);
					
						for ( IDCRoleUser idcUser : listOfIdcUsers){
							
							IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
							// The role user object is stored as is. The other two branches build a
							// separate copy.
							userEntitlementRecord.setIdcUser(idcUser);
							
							IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper = new IDCAccountAttributeAndRoleWrapper();
							
							idcAccountAttributeAndRoleWrapper.setEntityId(idcUser.getEntityId());
							// Role rows carry no account id or attribute value id.
							idcAccountAttributeAndRoleWrapper.setEntityType(EntityType.USER_ROLE);
							idcAccountAttributeAndRoleWrapper.setAccountId(null);
							idcAccountAttributeAndRoleWrapper.setAttributeValueId(null);
							idcAccountAttributeAndRoleWrapper.setDefinition(individualCatalogItem.getDescription());
							idcAccountAttributeAndRoleWrapper.setCertificationDate(idcUser.getCertificationDate());
							idcAccountAttributeAndRoleWrapper.setItemRisk(individualCatalogItem.getItemRisk());
							idcAccountAttributeAndRoleWrapper.setName(individualCatalogItem.getEntityDisplayName());
							idcAccountAttributeAndRoleWrapper.setRoleId(roleId);
							idcAccountAttributeAndRoleWrapper.setSummaryRisk(idcUser.getSummaryRisk());
							// Every row built from one catalog item is given the same udf map
							// object.
							idcAccountAttributeAndRoleWrapper.setUdfMap(individualCatalogItem.getUdfMap());
							idcAccountAttributeAndRoleWrapper.setTaskActions(idcUser.getTaskActions());
							// Only role rows carry comments and a status end date.
							idcAccountAttributeAndRoleWrapper.setComments(idcUser.getCertificationComments());
							idcAccountAttributeAndRoleWrapper.setStatusEndDate(idcUser.getStatusEndDate());
							
							userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(idcAccountAttributeAndRoleWrapper);
							
							listOfUsersWithEntitlements.add(userEntitlementRecord);
						}
						
					}else if ( individualCatalogItem.getEntityType().equalsIgnoreCase("ApplicationInstance") ){
						
						Long appInstanceId = individualCatalogItem.getEntityId() ;
						
						List<IDCAccount> listOfIdcAccounts = this.getUserCertPh2Pg2AppInstanceAccountItemList(certificationId, taskUid, appInstanceId, context, criteria);
						
						for( IDCAccount idcAccount : listOfIdcAccounts ) {
							
							IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
							
							IDCUser idcUserResult = this.idcManager.getIDCUserByCertification(certificationId, idcAccount.getUserId());
							IDCUser idcUser = new IDCUser();
							// Copying into a new IDCUser keeps the record's user separate from the
							// object the manager returned. A null lookup result makes Spring's
							// copyProperties throw. One user lookup is made per account.
							BeanUtils.copyProperties(idcUserResult, idcUser);
							userEntitlementRecord.setIdcUser(idcUser);
							
							IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper = new IDCAccountAttributeAndRoleWrapper();
														
							idcAccountAttributeAndRoleWrapper.setEntityId(idcAccount.getEntityId());
							idcAccountAttributeAndRoleWrapper.setEntityType(EntityType.ACCOUNT);
							idcAccountAttributeAndRoleWrapper.setAccountId(idcAccount.getId());
							idcAccountAttributeAndRoleWrapper.setAttributeValueId(null);
							idcAccountAttributeAndRoleWrapper.setDefinition(idcAccount.getDescription());
							idcAccountAttributeAndRoleWrapper.setCertificationDate(idcAccount.getCertificationDate());
							idcAccountAttributeAndRoleWrapper.setItemRisk(idcAccount.getItemRisk());
							idcAccountAttributeAndRoleWrapper.setName(idcAccount.getName());
							idcAccountAttributeAndRoleWrapper.setRoleId(null);
							idcAccountAttributeAndRoleWrapper.setSummaryRisk(idcAccount.getSummaryRisk());
							idcAccountAttributeAndRoleWrapper.setUdfMap(individualCatalogItem.getUdfMap());
							idcAccountAttributeAndRoleWrapper.setTaskActions(idcAccount.getTaskActions());
							
							userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(idcAccountAttributeAndRoleWrapper);

							listOfUsersWithEntitlements.add(userEntitlementRecord);
						
						}
						
					}else if ( individualCatalogItem.getEntityType().equalsIgnoreCase("Entitlement") ){
						
						Long entDefinitionId = individualCatalogItem.getEntityId() ;
						
						List<IDCEndPointUser> listOfIdcEndPointUsers = this.getUserCertPh2Pg2EntDefinitionEntAssignItemList(certificationId, taskUid, entDefinitionId, context, criteria);
						
						for( IDCEndPointUser idcEndPointUser : listOfIdcEndPointUsers ){
							
							IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();

							// Entitlement rows look the user up by the endpoint user's own id,
							// whereas account rows use the account's user id.
							IDCUser idcUserResult = this.idcManager.getIDCUserByCertification(certificationId, idcEndPointUser.getId() );
							IDCUser idcUser = new IDCUser();
							BeanUtils.copyProperties(idcUserResult, idcUser);
							userEntitlementRecord.setIdcUser(idcUser);
							
							IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper = new IDCAccountAttributeAndRoleWrapper();
														
							idcAccountAttributeAndRoleWrapper.setEntityId(idcEndPointUser.getEntityId());
							// Entitlement rows carry both the account id and the attribute value
							// id. The name comes from the catalog item and the definition from the
							// endpoint user.
							idcAccountAttributeAndRoleWrapper.setEntityType(EntityType.ACCOUNT_ATTRIBUTE_VALUE);
							idcAccountAttributeAndRoleWrapper.setAccountId(idcEndPointUser.getAccountId());
							idcAccountAttributeAndRoleWrapper.setAttributeValueId(idcEndPointUser.getAttributeValueId());
							idcAccountAttributeAndRoleWrapper.setDefinition(idcEndPointUser.getDescription());
							idcAccountAttributeAndRoleWrapper.setCertificationDate(idcEndPointUser.getCertificationDate());
							idcAccountAttributeAndRoleWrapper.setItemRisk(idcEndPointUser.getItemRisk());
							idcAccountAttributeAndRoleWrapper.setName(individualCatalogItem.getEntityDisplayName());
							idcAccountAttributeAndRoleWrapper.setRoleId(null);
							idcAccountAttributeAndRoleWrapper.setSummaryRisk(idcEndPointUser.getSummaryRisk());
							idcAccountAttributeAndRoleWrapper.setUdfMap(individualCatalogItem.getUdfMap());
							idcAccountAttributeAndRoleWrapper.setTaskActions(idcEndPointUser.getTaskActions());
							
							userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(idcAccountAttributeAndRoleWrapper);

							listOfUsersWithEntitlements.add(userEntitlementRecord);
						}
					}
			}
		}
		return listOfUsersWithEntitlements;
	}

}

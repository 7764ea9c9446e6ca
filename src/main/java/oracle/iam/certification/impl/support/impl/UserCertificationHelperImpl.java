/*
 * Creates user-access certifications by splitting the selected user ids into batches and
 * processing them in parallel on the WorkManager held by a shared CertificationCreationContext.
 * createUserCertification fills the context with the configuration, the certification, previous
 * certifications and lookup maps. It schedules BatchWorker items, waits for them, then schedules
 * one more item that creates the review tasks and action history, or a rollback item if the
 * context's rollback flag is set. batchPersistUserSets builds and persists the certification users
 * for a list of batches and adds its persisted count to a per-certifier, per-organization
 * AtomicInteger in the context. createUserCertification reads that counter to decide whether the
 * certification has any users. createCertFromItems builds a reassigned certification from a subset
 * of an existing one's users.
 */
package oracle.iam.certification.impl.support.impl;

import commonj.work.WorkException;
import commonj.work.WorkManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.naming.NamingException;

import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.support.AbstractCertificationHelper;
import oracle.iam.certification.impl.support.CustomAccessReviewerHelper;
import oracle.iam.certification.impl.support.UserCertificationHelper;
import oracle.iam.certification.impl.support.concurrent.BatchWorker;
import oracle.iam.certification.manager.CertificationWorkManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.UserRoleAssignment;
import oracle.iam.oimcommon.vo.base.AbstractEntity;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.util.StopWatch;

/**
 * 
 *  Helper class to create user type certifications
 */
public class UserCertificationHelperImpl extends AbstractCertificationHelper implements UserCertificationHelper 
{
	/**
	 * Passed to certificationTaskService.assignCertification as the certification type label when
	 * one task is assigned per primary reviewer.
	 */
	public static final String CERT_TYPE = "User";
	/**
	 * Injected through setUserCertificationManager. It initializes review tasks, persists user
	 * batches, fills in organization and manager data and copies users when a certification is
	 * reassigned.
	 */
	private UserCertificationManager userCertificationManager;
	private final String CLASSNAME = "UserCertificationHelperImpl";
	/**
	 * Injected through setCustomAccessReviewerHelper. It is only used in batchPersistUserSets, and
	 * only when the context names a custom access reviewer map.
	 */
	private CustomAccessReviewerHelper customAccessReviewerHelper;
	
	/**
	 * Delegates with a null orgKey. The persisted-user counter is therefore filed under
	 * organization key -1, and neither initialize nor the open-certification check receives an
	 * organization.
	 */
	@Override
	public IdentityCertification createUserCertification(String certName, 
			AbstractEntity certifier, 
			boolean certType, Date baseDate,
			boolean diff, Date period, 
			Date endDate, Set<Long> userIds, 
			IDCConfiguration configuration,
			String creatorUserid, CertificationCreationContext context)
			throws InvalidArgumentException, AlreadyExistsException,
			NamingException, WorkException
	{
		return createUserCertification(certName,certifier,certType,baseDate,diff,null,period,endDate,userIds,configuration,creatorUserid,context);
	}
	
	/**
	 * Returns the created certification. Returns null when a single certifier is invalid, when the
	 * batch workers persisted no users, or when the context's rollback flag is set by the time the
	 * finally block runs. The context must have a WorkManager and must be able to take the
	 * counters and maps used below.
	 */
	@Override
	public IdentityCertification createUserCertification(String certName, 
			AbstractEntity certifier, 
			boolean certType, Date baseDate,
			boolean diff, Long orgKey, 
			Date period, Date endDate, Set<Long> userIds, 
			IDCConfiguration configuration,
			String creatorUserid, CertificationCreationContext context)
					throws InvalidArgumentException, AlreadyExistsException,
					NamingException, WorkException
	{
		final String METHODNAME = "createUserCertification";
		logger.entering(CLASSNAME, METHODNAME);
		// Counts every work item this call schedules: user batches, the task-creation item and any
		// rollback item. The count is pushed into the context before each item is scheduled.
		int batchesProcessed = 0;
		int userIdCount = 0;
		Long start = System.currentTimeMillis();
		IdentityCertification idc = null;
		// Makes sure an inner map exists for this certifier. A null certifier is filed under key
		// -1 by getCertifierIdForPersistedUserCountMap.
		if (context.getReviewerToPersistedUserCountMap().get(getCertifierIdForPersistedUserCountMap(certifier)) == null)
		{
			//noinspection unchecked
			context.getReviewerToPersistedUserCountMap().put(getCertifierIdForPersistedUserCountMap(certifier), new ConcurrentHashMap());
		}
		//noinspection unchecked
		context.getReviewerToPersistedUserCountMap().get(getCertifierIdForPersistedUserCountMap(certifier)).put(getOrganizationIdForPersistedUserCountMap(orgKey), new AtomicInteger());
				
		try
		{
			// In single-reviewer mode an invalid certifier stops the call before a certification
			// is initialized. The finally block below still runs on this early return.
			if (!CertificationUtil.isAllowMultipleP1PRTasks(configuration) && !CertificationUtil.isValidCertifier(certifier))
			{			    
				logger.warning("---> Invalid certifier selection for certification "+certName);
				logger.warning("---> Certifier is not valid(may be inactive user). Skipping certification "+certName+" for this certifier: "+ (certifier != null ? CertificationUtil.getCertifierDisplayName(certifier):""));
				return null;	
			}				
			else if (CertificationUtil.isAllowMultipleP1PRTasks(configuration)) 
			{
				// In multi-reviewer mode the certifier argument is not validated. Invalid
				// reviewers are removed from the reviewer-to-users map instead, before that map
				// supplies the user ids further down.
				CertificationUtil.removeInvalidCertifiers(context.getReviewerToUsersMap());
			} 
			// The configuration is stored in the context because the batch workers read it from
			// there. When nothing is passed and nothing can be loaded, a default IDCConfiguration
			// is used.
			if (configuration == null)
			{
				configuration = loadConfiguration();
				// check if no configuration and create an empty one
				if (configuration == null)
				{
					configuration = new IDCConfiguration();
				}
			}
			context.setIDCConfiguration(configuration);
			context.setCertificationName(certName);
			if (certifier != null && !CertificationUtil.isAllowMultipleP1PRTasks(configuration))
			{
				// The limit on open certifications is checked only for a non-null certifier in
				// single-reviewer mode. The same 3 is passed to initialize below.
				checkMultipleOpenCertifications(3, certifier.getId(), orgKey, configuration);
			}
			StopWatch sw = new StopWatch();
			sw.start("createCertification");
			
			logger.log(Level.FINE, "---> creating " + (certType ? "incremental" : "full") + 
					" type 'user access'" +
					" certification '" + certName + "'");

			logger.log(Level.FINE,"------> Initialzing the certification ");
			idc = initialize(certName, 3, certifier, certType, baseDate, 
					diff, orgKey, period, endDate, configuration, creatorUserid);
			
			// The certification, certifier and previous certifications go into the context before
			// any work is scheduled. batchPersistUserSets reads all three from the context on
			// worker threads.
			idcManager.checkSetCertId(idc);
			context.setIdentityCertification(idc);
			context.setCertifier(certifier);						
			logger.log(Level.FINE,"------> Finding previous certifications if required ");
			List<IdentityCertification> previousCertifications 	= getPreviousCertifications (idc);
			context.setPreviousCertifications(previousCertifications);
			List<Long> certifiableResourceTypeIds = new ArrayList<Long>();
			logger.log(Level.FINE,"------> Finding certifiable resource types");
			if (configuration.iscertifyOnlyAccountsFromCertifiableResourceTypes()) {
			    context.setCertifiableResourceTypeIds(certifiableResourceTypeIds);
			}
			logger.log(Level.FINE,"------> Finding app instance resource type map");
			Map<Long,String> appIdResourceNameMap = idcManager.getAppInstanceResourceTypeMap();
			// A null map from the manager becomes an empty map, so the putAll into the context
			// below still works.
			if (appIdResourceNameMap == null)
			{
				logger.log(Level.FINE,"----------> app instance resource type map is null, creating a new one");
				appIdResourceNameMap = new HashMap<Long,String>();
			}
			// collects the user ids of all reviewers
			Set<Long> allUserIds = new HashSet<Long>();
			// In multi-reviewer mode the userIds argument is replaced by the union of every
			// reviewer's users. Ids shared between reviewers collapse in the HashSet, so reviewer
			// A {1,2} and reviewer B {2,3} give {1,2,3}.
			if (CertificationUtil.isAllowMultipleP1PRTasks(configuration) && context.getReviewerToUsersMap() != null && !context.getReviewerToUsersMap().isEmpty()){
				// get list of users for this reviewer.
				for (User reviewer : context.getReviewerToUsersMap().keySet()){			
					allUserIds.addAll(context.getReviewerToUsersMap().get(reviewer));
				}
				userIds = allUserIds;
			}
			logger.log(Level.FINE,"------> Setting app instance resource type map in cert creation context");			
			// Merges into the context's existing map rather than replacing it.
			context.getAppIdResourceNameMap().putAll(appIdResourceNameMap);
			logger.log(Level.FINE,"------> Finished setting app instance resource type map in cert creation context");
			logger.log(Level.FINE,"------> Setting role catalog map in cert creation context");
			Map<Long,String> catMap = roleService.getRoleCatMap();
			context.setCatMap(catMap);
			logger.log(Level.FINE,"------> Finished setting role catalog map in cert creation context");
			// Splits the ids into lists of usersBatchSize, which must be positive. With a size of
			// 100 and 250 ids, a list is flushed just before the 101st and 201st ids are added,
			// giving batches of 100, 100 and 50.
			List<List<Long>> userIdBatchList = new ArrayList<List<Long>>();
			List<Long> currentList = new ArrayList<Long>();
			userIdCount = userIds.size();
			// extract the userids into the sublists for passing to thread
			for (Long item : userIds)
			{
				if (currentList.size() >= usersBatchSize)	
				{
					userIdBatchList.add(currentList);
					currentList = new ArrayList<Long>();
				}
				currentList.add(item);
			}
			// add the final chunk to the batch
			if (!currentList.isEmpty())
			{
				userIdBatchList.add(currentList);
			}
			// create the tasks for processing the user batches
			int batchCount = 0;
			List<List<Long>> thrBatchList = new ArrayList<List<Long>>();
			BatchWorker bw = null;
			logger.log(Level.FINE,"------> Scheduling work for WorkManager.");		    
			WorkManager wm = context.getWorkManager();
			long startTime;
			for (List<Long> batch : userIdBatchList)
			{
				if (batchCount < threadBatchSize)
				{
					thrBatchList.add(batch);
					batchCount++;
				}
				else
				{
					logger.log(Level.FINE,"----------> Acquiring semaphore....");
					// A permit is taken before each work item is scheduled, as the surrounding log
					// lines note. waitForAll with SemaphoreType.BATCH then waits for the whole
					// batch group.
					acquire(context);
					logger.log(Level.FINE,"----------> Finished acquiring semaphore.");
					batchesProcessed++;
					context.setBatchesProcessed(batchesProcessed);
					bw = new BatchWorker(thrBatchList, context);
					logger.log(Level.FINE,"---------------> Adding batches to work manager....");
					// The WorkItem returned by schedule is kept in the context so waitForAll can
					// track it. The worker is passed both as the Work and as its listener.
					context.getBatchWorkerWorkItems().add(wm.schedule(bw, bw));
					logger.log(Level.FINE,"---------------> Finished adding batches to work manager.");
					thrBatchList = new ArrayList<List<Long>>();
					thrBatchList.add(batch);
					batchCount = 1;
				}
			}
			// if batches leftover then start a final thread to process them
			if (!thrBatchList.isEmpty())
			{
				// This runs whenever there was at least one batch. With no user ids nothing is
				// scheduled, the counter stays at zero and the method returns null below.
				acquire(context);
				batchesProcessed++;
				context.setBatchesProcessed(batchesProcessed);
				bw = new BatchWorker(thrBatchList, context);
				context.getBatchWorkerWorkItems().add(wm.schedule(bw, bw));
			}
			startTime = System.currentTimeMillis();
			logger.log(Level.FINE,"------> Finished scheduling work for WorkManager.");
			logger.log(Level.FINE,"------> Waiting for WorkManager to finish processing.");
			// Blocks until every scheduled user-batch worker has finished. Only this wait is
			// timed.
			CertificationWorkManager.waitForAll(context,CertificationCreationContext.SemaphoreType.BATCH);
			long batchTimeSecs = (System.currentTimeMillis() - startTime) / 1000;
			logger.log(Level.FINE,"------> Finished waiting for WorkManager to finish processing, waited :"+batchTimeSecs);
			System.out.println("secs waited: "+batchTimeSecs);
			// Reads the counter registered at the top of the method. If the workers persisted
			// nobody (zero or less), a localized message is added to the context and null is
			// returned.
			if (((AtomicInteger)((Map)(context.getReviewerToPersistedUserCountMap().get(getCertifierIdForPersistedUserCountMap(certifier)))).get(getOrganizationIdForPersistedUserCountMap(orgKey))).get() <= 0) {
				//no users to certify.
				String messageId = certType ? "IAM-8030020" : "IAM-8030024";
				context.addMessage(LRB.getLocalizedStringByServerLocale(messageId, new String[]{certName}));
				logger.fine("Certification '" + idc.getName() + "' has no users to certify");
				return null;
			}
			// Runs only if no worker set the rollback flag. The old work items are cleared first,
			// so the next waitForAll tracks only the task-creation item.
			if (!context.isRollbackRequired()) {
                // creation successful, now go create the tasks and the action history entries for the tasks
                context.clearBatchWorkerWorkItems();
                acquire(context);
                batchesProcessed++;
                context.setBatchesProcessed(batchesProcessed);
                logger.log(Level.FINE, "------> Scheduling batch for creating SOA tasks and action history.");
                // The context-only BatchWorker form is used for the phase that, per its log lines,
                // creates the review tasks and action history. Notifications are sent only after
                // that phase has finished.
                bw = new BatchWorker(context);
                context.getBatchWorkerWorkItems().add(wm.schedule(bw, bw));
                logger.log(Level.FINE, "------> Finished scheduling batch for creating SOA tasks and action history.");
                logger.log(Level.FINE, "------> Waiting for creating SOA tasks and action history.");
                CertificationWorkManager.waitForAll(context, CertificationCreationContext.SemaphoreType.BATCH);
                logger.log(Level.FINE, "------> Finished waiting for creating SOA tasks and action history.");
                // send event to CT
                idcUtil.sendNotifications(idc);
                sw.stop();
                logCertification("certification created, took " + sw, idc);
            }
		}
		finally
		{
		    // Runs after normal completion, after the early returns and when an exception is
		    // thrown. When rollback is flagged, it schedules a context-only BatchWorker (per the
		    // comment, to roll back created data) and waits for it. It then nulls idc, so a normal
		    // fall-through returns null.
		    if (context.isRollbackRequired()) {
                 // something went wrong, rollback any created data
                logger.warning("Certification " + idc.getName() + " will be rolled back.");
                WorkManager wm = context.getWorkManager();
                //clear the original work item
                context.clearBatchWorkerWorkItems();
                acquire(context);
                batchesProcessed++;
                context.setBatchesProcessed(batchesProcessed);
                BatchWorker bw = new BatchWorker(context);
                context.getBatchWorkerWorkItems().add(wm.schedule(bw, bw));
                CertificationWorkManager.waitForAll(context, CertificationCreationContext.SemaphoreType.BATCH);
                // set idc to null
                idc = null;
            }
		}
		logger.exiting(CLASSNAME, METHODNAME);
		return idc;
	}

	
	/**
	 * Initializes the certification tasks and the action history entries of the created certification.
	 * @param context
	 */
	@Override
	public void batchPersistUserClean(CertificationCreationContext context)
	{
			final String METHODNAME = "batchPersistUserClean";
			logger.log(Level.INFO, METHODNAME + " Start UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId());
			IdentityCertification idc 		= context.getIdentityCertification();
			IDCConfiguration configuration 	= context.getIDCConfiguration();
			StopWatch sw = new StopWatch();
			sw.start("batchPersistUserClean");			    	
			logger.log(Level.FINE,"------> Storing certification configuration ");
			idcManager.initializeCertification(idc);
			logger.log(Level.INFO, METHODNAME + " UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId()+", idcManager.initializeCertification "+":" +idc);
			// Reviewers left without any certification users are collected in a separate set first
			// and removed after the loop. Removing them inside the keySet iteration would break
			// it, and removing them at all means no task is created for a reviewer with nobody to
			// review.
			if (configuration.isAllowMultipleP1PrimaryReviewers() && context.getReviewerToUsersMap() != null && !context.getReviewerToUsersMap().isEmpty()){
				Set<User> reviewersWithoutIDCUsers = new HashSet<User>();
				for (User reviewer : context.getReviewerToUsersMap().keySet()){
					logger.log(Level.INFO, METHODNAME + " UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId()+", "+ "reviewer "+":" +reviewer);
					if (context.getIDCUserIdsByReviewerUser(reviewer).isEmpty())
						reviewersWithoutIDCUsers.add(reviewer);
				}
				// Removing through keySet removes the entries from the context's map itself, so
				// anything that reads the map later sees the reduced reviewer set.
				context.getReviewerToUsersMap().keySet().removeAll(reviewersWithoutIDCUsers);
				List<User> reviewers = new ArrayList<User>(context.getReviewerToUsersMap().keySet());
				logger.log(Level.INFO, METHODNAME + " UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId()+", calling certificationTaskService.assignCertification");
				// assignCertification returns a map from reviewer id to task uid. Each reviewer's
				// task is then initialized with that reviewer's users, followed by a
				// generate-scheduled action and an enter-P1 event scoped to those actions.
				Map<Long, String>  p1ReviewerIdTaskUidMap = certificationTaskService.assignCertification(reviewers, idc, CERT_TYPE);
				logger.log(Level.INFO, METHODNAME + " UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId()+", Finished certificationTaskService.assignCertification");
				for (User p1Reviewer : reviewers){
				    logger.log(Level.INFO, METHODNAME + " UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId()+", "+"p1Reviewer "+":" + p1Reviewer);
				    Long p1ReviewerId = p1Reviewer.getId();
					userCertificationManager.initializeCertificationTask(idc.getId(), p1ReviewerIdTaskUidMap.get(p1ReviewerId), p1ReviewerId, context.getReviewerToUsersMap().get(p1Reviewer));			
					logger.log(Level.INFO, METHODNAME + " UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId()+", "+"finished initializeCertificationTask "+":" + p1Reviewer);	
					// Insert a Generate Scheduled rec in the Action History table
					List<CertificationTaskAction> actions = insertGenerateScheduledEventRetActions(idc,p1ReviewerIdTaskUidMap.get(p1ReviewerId),p1ReviewerId);
					logger.log(Level.INFO, METHODNAME + " UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId()+", finished insertGenerateScheduledEventRetActions "+":" +p1ReviewerId);
					actionHistoryHelper.insertEnterP1EventWithLineItemScope(idc, idc.getCreateDate(), p1ReviewerIdTaskUidMap.get(p1ReviewerId), p1ReviewerId, actions);				
					logger.log(Level.INFO, METHODNAME + " UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId()+", "+"finished insertEnterP1EventWithLineItemScope " +":" +idc);
				}
			} else {
				// In single-task mode one task covers the whole certification. The enter-P1 event
				// is tagged as reviewers-in-role only when the certifier is a Role; otherwise the
				// tag is null.
				String taskUid = userCertificationManager.initializeCertificationTask(idc);
				logger.log(Level.INFO,METHODNAME + " UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId()+", finished initializeCertificationTask "+"taskUid"+":" +taskUid+", idc"+":" +idc);
				insertGenerateScheduledEvent(idc, taskUid);
				logger.log(Level.INFO,METHODNAME + " UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId()+", finished insertGenerateScheduledEvent "+"taskUid"+":" +taskUid+", idc"+":" +idc);
				actionHistoryHelper.insertEnterP1Event(idc, idc.getCreateDate(), taskUid,
				    (idc.getCertifier() instanceof Role ? CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE : null));
				logger.log(Level.INFO,METHODNAME + " UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId()+", finished insertEnterP1Event "+"taskUid"+":" +taskUid+", idc"+":" +idc);
			}
			// Written in either mode. This matches batchPersistUserSets, which marks every line
			// item claimed by System when auto-claim is on.
			if(configuration.isAllowAutoClaim()) {
    			insertClaimAutomaticallyEvent(idc);
    			logger.log(Level.INFO,METHODNAME + " UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId()+", finished insertClaimAutomaticallyEvent " +":" +idc);
			}
			sw.stop();
			logger.log(Level.WARNING, "initialized tasks and action history, took " + sw);
            logger.log(Level.INFO, METHODNAME + " End UserCertificationHelperImpl.batchPersistUserClean in tid:"+Thread.currentThread().getId());
	}
	
	/**
	 * 
	 * batchPersistUserSets
	 * 
	 * Creates and persists the certification users for the given batches of user ids.
	 * @param userIdBatchList
	 * @param context
	 */
	@Override
	public void batchPersistUserSets(List<List<Long>> userIdBatchList, CertificationCreationContext context)
	{
		final String METHODNAME = "batchPersistUserSets";
		logger.log(Level.INFO, METHODNAME + " Start UserCertificationHelperImpl.batchPersistUserSets in tid:"+Thread.currentThread().getId());
		IDCConfiguration configuration 												= context.getIDCConfiguration();
		String certificationName 													= context.getCertificationName();
		IdentityCertification idc 													= context.getIdentityCertification();
		List<IdentityCertification> previousCertifications 							= context.getPreviousCertifications();
		List<Long> certifiableResourceTypeIds 										= context.getCertifiableResourceTypeIds();
		Map<Long,String> appIdResourceNameMap 										= context.getAppIdResourceNameMap();
		Map<Long,String> catMap                                                     = context.getCatMap();
		Map<Long,Role> roleMap                                                      = context.getRoleMap();
		Map<Long,String> organizationIdNameMap                                      = context.getOrganizationIdNameMap();
		Map<Long,String> managerIdUsernameMap                                       = context.getManagerIdUsernameMap();
		logger.log(Level.FINE,"------> Starting processing users by batch ");
		MTSRMStopWatches stopWatches = new MTSRMStopWatches("User Entitlement Certification " + certificationName);
        // Filtering time is added up across all users by resuming and suspending this watch around
        // each filterUserAccess call.
        SRMStopWatch filterUsersSW =  stopWatches.getStopWatch("Filter All Users");
        int completedBatchCount = 0;
		for (List<Long> userIdList : userIdBatchList)
		{
		    logger.log(Level.INFO, METHODNAME + " Start UserCertificationHelperImpl.batchPersistUserSets in tid:" + Thread.currentThread().getId()+", userIdList :"+userIdList.size());
		    long batchTime = System.currentTimeMillis();
		    completedBatchCount++;
	        logger.info(METHODNAME + ": Starting batch " + (completedBatchCount) + " of " + userIdBatchList.size() + " for certification " + certificationName + " tid: " + Thread.currentThread().getId());
	        // Stop requests are checked at the start of each batch. Batches already persisted stay
	        // persisted. If a stop arrives before the third of five batches, the message gets "3"
	        // and "5", because the counter is incremented before the check.
	        if (context.getCertificationCreationTask() != null) {
	            if (context.getCertificationCreationTask().isStop()) {
	                logger.logp(Level.WARNING, getClass().getName(), METHODNAME, LRB.getLocalizedStringByServerLocale("IAM-8030135", new String[]{"" + (completedBatchCount), "" + (userIdBatchList.size()), certificationName}));
                    return;
	            }
            }
	        Set<Long> organizationIdsForBatch = new HashSet<Long>();
	        Set<Long> managerIdsForBatch = new HashSet<Long>();
			List<User> users = idcUtil.getUsers(userIdList);
	    	StopWatch sw1 = new StopWatch();
			sw1.start("createIDCUsers");
			logger.log(Level.FINE, "creating IDC Users...");
			List<IDCUser> idcUsers = new ArrayList<IDCUser>();
			StopWatch sw2 = new StopWatch();
			sw2.start("loadData");
			logger.log(Level.FINE, "loading Accounts, Roles and Policies for " + users.size() + " users");
			// Starts empty. If the resource-type option is off and certifyResourceOption is not 0,
			// 1 or 3, the map stays empty and no user's accounts are replaced.
			Map<Long, List<Account>> globalUserAccountsMap = new HashMap<Long, List<Account>>();
			int certifyResourceOption = configuration.getCertifyApplicationInstanceOptions();
			logger.log(Level.INFO, METHODNAME + " Start UserCertificationHelperImpl.batchPersistUserSets in tid:" + Thread.currentThread().getId()+", certifyResourceOption :"+certifyResourceOption);
			logger.log(Level.FINE,"------> Finding required account status from configuration ");
			int requiredAccountStatus = getRequiredAccountStatus(configuration);
			// The certifiable-resource-type option takes precedence over certifyResourceOption.
			if (configuration.iscertifyOnlyAccountsFromCertifiableResourceTypes()) {
			    logger.log(Level.FINE, "loading Accounts from certifiable resource types");
			    globalUserAccountsMap = accountService.getUserAccountsByResourceTypes(userIdList,
			    certifiableResourceTypeIds, 64, false);
			} else if(certifyResourceOption == 0) {
				// All
				logger.log(Level.FINE, "loading Accounts from all resource types");
				globalUserAccountsMap = accountService.getUserAccountsMap(userIdList, 64, false, context, requiredAccountStatus);
			} else if(certifyResourceOption == 3) {
				// Selected
				logger.log(Level.FINE, "loading Accounts from selected app instances");
				globalUserAccountsMap = accountService.getUserAccountsMapByAppInstanceIds(userIdList,	configuration.getSelectedAppInstanceIds(),64, false, context, requiredAccountStatus);				
			} else if(certifyResourceOption == 1) {
				// High Risk
				logger.log(Level.FINE, "loading Accounts from high risk app instances");
				// The high-risk instances are filtered out of all application instances. If the
				// filter throws a NullPointerException, the list stays null and is passed to the
				// account service as null.
				Set<Long> allAppInstanceIds = getAllApplicationInstanceIds();
				Set<Long> highRiskAppInstanceIdsSet = null;
				List<Long> highRiskAppInstanceIdsList = null;
				try {
					highRiskAppInstanceIdsSet = applicationInstanceService.filterHighItemRiskEndpointIds(allAppInstanceIds);
					highRiskAppInstanceIdsList = new ArrayList<Long>(highRiskAppInstanceIdsSet);
				} catch (NullPointerException e) {
					logger.log(Level.WARNING, "Null pointer exception during filtering set of high risk app instances " + e.getMessage());
				}
				globalUserAccountsMap = accountService.getUserAccountsMapByAppInstanceIds(userIdList, highRiskAppInstanceIdsList, 64, false, context, requiredAccountStatus);
			}
			// Holds every assignment of each user, keyed by role id, including expired or
			// non-certifiable ones. It is used later to find the assignment's risk data for each
			// certified role.
			Map<Long,Map<Long,UserRoleAssignment>> userRoleAssociationMap = new HashMap<Long,Map<Long,UserRoleAssignment>>();
			logger.log(Level.FINE, "------> Processing user roles and accounts for batch");
			for (User user : users) {
			    Map<Long,UserRoleAssignment> guRoleMap = new HashMap<Long,UserRoleAssignment>();
			    userRoleAssociationMap.put(user.getId(), guRoleMap);
			    // Users with no entry in the map keep the accounts they were loaded with.
			    if (globalUserAccountsMap != null) {
		            List<Account> accounts = globalUserAccountsMap.get(user.getId());
					if (accounts != null) {
						user.setAccounts(accounts);
					}
			    }
                List<Role> roles = new ArrayList<Role>();
                List<UserRoleAssignment> globalUserRoles = userService.getUserRoleAssignments(user);
                logger.log(Level.FINE, "--->Processing user role assignments");
		    	for (UserRoleAssignment gur : globalUserRoles) {
	                guRoleMap.put(gur.getRoleId(), gur);
		    	    // only add role if not expired
		    		if (gur.getEndAssociationDate() == null || gur.getEndAssociationDate().after(new Date()))
		    		{
			    		Role role = idcUtil.getRoleWithPolicies(gur.getRoleId(), roleMap, configuration, context);
			    		if (role != null)
			    		{
				    		if (role.getCatalog() != null && role.getCatalog().isCertifiable())
				    		{
				    			roles.add(role);
				    		}
				    		else
				    		{
				    			logger.warning("role :"+role.getName()+" is not certifiable or "
				    					+"does not appear in the catalog, wont be included in certification");
				    		}
			    		}
		    		}
		    	}
	    		user.setRoles(roles);
			}
			sw2.stop();
			// With a custom reviewer map, each user's roles and accounts are trimmed for the
			// context's certifier. A user is kept if any role or account remains, or if users
			// without accounts are certified anyway.
			String mapName = context.getCustomAccessReviewerMapName();
			if (mapName != null)
			{
			    logger.fine("----> Filtering user access using custom access reviewer mapping : "+mapName);
			    List<User> usersWithValidAccess = new ArrayList<User>();
				for (User user : users)
				{
					filterUsersSW.resume();
					logger.fine("----> Filtering access for Reviewer: ["+context.getCertifier().getName() + "] :: User :["+user.getUserName()+"]");
					long then = System.currentTimeMillis();
					customAccessReviewerHelper.filterUserAccess(user, context.getCertifier().getId(), context);
					long elapsedTime = System.currentTimeMillis() - then;
					logger.fine("----> Finished filtering access for user :"+user.getUserName()+" took "+elapsedTime +" millis.");
					filterUsersSW.suspend(1);
					if ((user.getRoles() != null && !user.getRoles().isEmpty()) || (user.getAccounts() != null && !user.getAccounts().isEmpty()) || configuration.isCertifyUsersWithNoAccounts())
					{
						usersWithValidAccess.add(user);
					}
					else {
						logger.fine("--------> User :"+user.getUserName() +" does not have any roles/accounts/entitlements "
								+ "left after CAR filtering, will NOT be part of certification " + certificationName);					
					}
				}
				users = usersWithValidAccess;
			}
			for (User gu : users) {
			    logger.log(Level.FINE, " --> user: " + gu.getUserName());
			    // Inactive users are skipped only when the configuration limits the certification
			    // to active users.
			    if (!gu.getStatus().equals(User.UserStatus.Active) && idcUtil.includeActiveUsersOnly(configuration)) {
			        continue;
			    }
			    IDCUser idcUser = idcUtil.createIDCUserFromUser(gu);
				// With auto-claim, each user line item is created already claimed by System with
				// the current date.
				if(configuration.isAllowAutoClaim()) {
				    logger.log(Level.INFO, METHODNAME + " Start UserCertificationHelperImpl.batchPersistUserSets in tid:" + Thread.currentThread().getId()+", configuration.isAllowAutoClaim() :"+configuration.isAllowAutoClaim());
					idcUser.setWorksForMe(CertificationConstants.LINE_ITEM_CLAIMED);
					idcUser.setCertificationDate(new Date());
					idcUser.setCertifiedBy("System");
				}
				// -1 leaves the IDCUser's roles untouched. 0 takes every role, 1 only assignments
				// with high summary risk and 2 only selected role ids. Any other value sets an
				// empty role list.
				if (configuration.getCertifyUserRoles() != -1) {
				    logger.log(Level.INFO, METHODNAME + " Start UserCertificationHelperImpl.batchPersistUserSets in tid:" + Thread.currentThread().getId()+", configuration.getCertifyUserRoles() :"+configuration.getCertifyUserRoles());
				    List<IDCUserRole> idcRoles = new ArrayList<IDCUserRole>();
				    for (Object roleObj : gu.getRoles()) {
						Role role = (Role)roleObj;
			            UserRoleAssignment gur = userRoleAssociationMap.get(gu.getId()).get(role.getId());
			            if (configuration.getCertifyUserRoles() == 0) {
			                IDCUserRole idcRole = createNewIDCUserRole(role, gur,catMap);
			                idcRoles.add(idcRole);
			            } else if (configuration.getCertifyUserRoles() == 1) {
			            	if (gur != null && RiskConstants.RISK_LEVEL_HIGH.equals(gur.getSummaryRisk())) {
			            		IDCUserRole idcRole = createNewIDCUserRole(role, gur,catMap);
			                    idcRoles.add(idcRole);
			            	}
			            } else if (configuration.getCertifyUserRoles() == 2) {
			            	List<Long> selectedRoleIds = configuration.getSelectedRoleIds();
			            	logger.log(Level.FINE, "looking for selected role ids:" + selectedRoleIds);
			            	if (selectedRoleIds.contains(role.getId())) {
			            		IDCUserRole idcRole = createNewIDCUserRole(role, gur,catMap);
			                    idcRoles.add(idcRole);
			            	} else {
			            		logger.log(Level.FINE, "role " + role.getName() + " not included in list, skipping" + selectedRoleIds);
			            	}
			            }
					}
				    idcUser.setRoles(idcRoles);
				}
				List<IDCAccount> idcAccounts = new ArrayList<IDCAccount>();
				// Each option from -1 to 5 picks a different way to build the accounts. Any other
				// value leaves the empty list created above.
				boolean includeActiveAccountsOnly = isIncludeActiveAccountsOnly(configuration);
                switch (configuration.getEntitlementOption()) {
                    case -1:
						logger.log(Level.FINE, "---> looking for  only Accounts");
						
						idcAccounts = CertificationUtil.createOnlyIDCAccounts(gu, configuration
								.isCertifyAccountsWithNoAttributes(), includeActiveAccountsOnly);
						logger.log(Level.FINE, "---> found "+(idcAccounts !=null ? idcAccounts.size() : 0)+
								" accounts ");	
						break;
					case 0:
					    logger.log(Level.INFO, METHODNAME + " Start UserCertificationHelperImpl.batchPersistUserSets in tid:" + Thread.currentThread().getId()+", IDCConfiguration.CERTIFY_ENTITLEMENT_ALL");
			            idcAccounts = CertificationUtil.createAllIDCAccounts(gu,
			            		   configuration.isCertifyAccountsWithNoAttributes(), includeActiveAccountsOnly);
						break;
					case 1:
						logger.log(Level.FINE, "---> looking for accounts with entitlements outside role");
						idcAccounts = idcUtil.createIDCAccountsOutsideRoles(gu, includeActiveAccountsOnly,
								configuration.isCertifyAccountsWithNoAttributes());
						logger.log(Level.FINE, "---> found "+(idcAccounts !=null ? idcAccounts.size() : 0)
								+" account(s) outside role");							
						break;
					case 2:
					    logger.log(Level.INFO, METHODNAME + " Start UserCertificationHelperImpl.batchPersistUserSets in tid:" + Thread.currentThread().getId()+", IDCConfiguration.CERTIFY_ENTITLEMENT_HIGH_RISK");
						idcAccounts = idcUtil.createHighRiskIDCAccounts(gu, configuration
										.isCertifyAccountsWithNoAttributes(), includeActiveAccountsOnly);
						logger.log(Level.FINE, "---> found "+(idcAccounts !=null ? idcAccounts.size() : 0)
								+" High Risk accounts");							
						break;
					case 3:
						logger.log(Level.FINE, "---> looking for accounts and only High Risk Entitlements");
						idcAccounts = idcUtil.createOnlyHighRiskIDCAccounts(gu, includeActiveAccountsOnly,
								configuration.isCertifyAccountsWithNoAttributes());
						logger.log(Level.FINE, "---> found "+(idcAccounts !=null ? idcAccounts.size() : 0)
								+" High Risk accounts");							
						break;
                    case 4:
						logger.log(Level.FINE, "---> looking for  only selected Entitlements");
						idcAccounts = idcUtil.createIDCAccountsForSelectedEntitlements(gu,
									configuration.getSelectedEntitlementIds(),
									includeActiveAccountsOnly, 
									configuration.isCertifyAccountsWithNoAttributes()); 
						logger.log(Level.FINE, "---> found "+(idcAccounts !=null ? idcAccounts.size() : 0)
								+" accounts for selected entitlements");
                        break;
					case 5:
						logger.log(Level.FINE, "---> looking for  only high risk entitlements outside of roles");
						idcAccounts = idcUtil.createOnlyHighRiskIDCAccountsOutsideRoles(gu, includeActiveAccountsOnly,
								configuration.isCertifyAccountsWithNoAttributes()); 
						break;
                }
				idcUser.setAccounts(idcAccounts);
				// Users without accounts are skipped unless they are certified anyway. They are
				// also kept when roles are certified and at least one IDC role was built, so
				// certifyUserRoles 0 with no accounts and one certifiable role keeps the user.
				if (!configuration.isCertifyUsersWithNoAccounts() && (idcAccounts == null || idcAccounts.size() <= 0)) {
				    logger.log(Level.FINE, "---> user " + idcUser.getFullName() + " has no accounts");
				    if (configuration.getCertifyUserRoles() == -1) {
				        logger.log(Level.FINE, "---> roles are not to be certified");
				        logger.log(Level.FINE, "---> user " + idcUser.getFullName() + " will not be included in certification");
				        // skip user
				        continue;
				    } else {
				        if (idcUser.getRoles() == null || idcUser.getRoles().size() <= 0) {
				            logger.log(Level.FINE, "---> user " + idcUser.getFullName() + " has no roles");
				            logger.log(Level.FINE, "---> user " + idcUser.getFullName() + " will not be included in certification");
				            // skip user
				            continue;
				        }
				    }
                }
				// Organization and manager ids are collected only for users that are kept, and
				// null manager ids are left out. populateOrgAndManagerInfoForUsers therefore
				// resolves only what this batch needs.
				organizationIdsForBatch.add(gu.getOrganizationId());
				if (gu.getManagerId() != null) { 
				    managerIdsForBatch.add(gu.getManagerId());
				}
				idcUsers.add(idcUser);
			}
			logger.log(Level.FINE, "created "+idcUsers.size()+" IDC Users , took " + sw1);			
			// Distinct application instance ids across the kept users' accounts; accounts of
			// skipped users are not counted.
			Set<Long> uniqueAppIds = new HashSet<Long>();
			for (IDCUser user  : idcUsers) {
			    if (user.getAccounts() != null) {
			        for (IDCAccount acct : user.getAccounts()) {
			            uniqueAppIds.add(acct.getAppInstanceId());
			        }
			    }
			}
            // Only endpoints picked by findAppInstancesToSnapshot are inserted, together with
            // their UDF data. The lookup map is keyed by IAM endpoint id and takes existing
            // endpoints that already have an id.
            List<IDCEndPoint> idcEndPoints = getIDCEndpoints(uniqueAppIds, appIdResourceNameMap);
			List<IDCEndPoint> idcEndPointstoSnapshot = findAppInstancesToSnapshot(idcEndPoints);
			Map<Long, IDCEndPoint> appInstanceMap = new HashMap<Long,IDCEndPoint>();
			if (idcEndPointstoSnapshot != null && idcEndPointstoSnapshot.size() > 0) {
			    idcManager.insertIDCEndPoints(idcEndPointstoSnapshot);
                userCertificationManager.insertUserCertAppInstUDFs(idcEndPointstoSnapshot);
			}
			for (IDCEndPoint ep : idcEndPoints) {
			    if (ep.getId() !=  null) {
			        appInstanceMap.put(ep.getIamEndPointId(), ep);
			    }
			}
			// Snapshot entries are put last, so they replace an existing endpoint entry with the
			// same IAM id.
			for (IDCEndPoint snapshotEndPoint : idcEndPointstoSnapshot) {
			    appInstanceMap.put(snapshotEndPoint.getIamEndPointId(), snapshotEndPoint);
			}
			for (IDCUser user : idcUsers) {
			    if (user.getAccounts() != null) {
			        for (IDCAccount account : user.getAccounts()) {
			            // Accounts whose application instance has no endpoint in the map keep
			            // their own snapshot id and metadata.
			            IDCEndPoint ep = appInstanceMap.get(account.getAppInstanceId());
			            if (ep != null) {
			                account.setAppInstanceSnapshotId(ep.getId());
			                //set update date
			                if (account.getUpdateDate() != null && account.getUpdateDate().before(ep.getUpdateDate())) {
			                    account.setUpdateDate(ep.getUpdateDate());
			                }
		                    account.setDescription(ep.getEntityDescription());
		                    account.setAuditObjective(ep.getAuditObjective());
		                    account.setCategory(ep.getCategory());
		                    account.setDataOwner(ep.getDataOwner());
		                    account.setDataOwnerRole(ep.getDataOwnerRole());
		                    account.setEntityDisplayName(ep.getEntityDisplayName());
		                    account.setEntityType(ep.getEntityType());
			            }
			        }
			    }
			}

			logger.log(Level.INFO, METHODNAME + " Start UserCertificationHelperImpl.batchPersistUserSets in tid:" + Thread.currentThread().getId()+", calling populateOrgAndManagerInfoForUsers");			
			userCertificationManager.populateOrgAndManagerInfoForUsers(idcUsers, organizationIdsForBatch, organizationIdNameMap, managerIdsForBatch, managerIdUsernameMap);
			logger.log(Level.INFO, METHODNAME + " Start UserCertificationHelperImpl.batchPersistUserSets in tid:" + Thread.currentThread().getId()+", Finished populateOrgAndManagerInfoForUsers");
			// A second stop check just before persisting discards everything built for this batch.
			// Endpoint snapshots inserted above for this batch remain.
			if (context.getCertificationCreationTask() != null) {
                if (context.getCertificationCreationTask().isStop()) {
                    logger.logp(Level.WARNING, getClass().getName(), METHODNAME, LRB.getLocalizedStringByServerLocale("IAM-8030135", new String[]{"" + (completedBatchCount), "" + (userIdBatchList.size()), certificationName}));
                    logger.log(Level.INFO, METHODNAME + " End UserCertificationHelperImpl.batchPersistUserSets in tid:" + Thread.currentThread().getId());
                    return;
                }
            }
			logger.log(Level.INFO, METHODNAME + " Start UserCertificationHelperImpl.batchPersistUserSets in tid:" + Thread.currentThread().getId()+", calling persistUsersBatch");
			// The persisted count is added to the context's total and to the per-certifier,
			// per-organization counter. That lookup finds a counter only when the certification's
			// certifier id and business unit id match the certifier and orgKey that
			// createUserCertification registered.
			int persistedUserCount = userCertificationManager.persistUsersBatch(idc, idcUsers, previousCertifications, context);
			logger.log(Level.INFO, METHODNAME + " Start UserCertificationHelperImpl.batchPersistUserSets in tid:" + Thread.currentThread().getId()+", Finished persistUsersBatch :"+persistedUserCount);
			context.addToTotalIDCCount(persistedUserCount);
			((AtomicInteger)((Map)(context.getReviewerToPersistedUserCountMap().get(getCertifierIdForPersistedUserCountMap(idc.getCertifier())))).get(getOrganizationIdForPersistedUserCountMap(idc.getBusinessUnitId()))).addAndGet(persistedUserCount);
			long batchTimeSecs = (System.currentTimeMillis() - batchTime) / 1000;
	        logger.info(METHODNAME + ": Finished batch " + (completedBatchCount) + " of " + userIdBatchList.size() + " for certification " + certificationName + ". Time taken: " + batchTimeSecs + " (secs)");
		}	

		logger.log(Level.INFO, METHODNAME + " End UserCertificationHelperImpl.batchPersistUserSets in tid:" + Thread.currentThread().getId());
	}
	
	/**
	 * Builds a certification role from a Role and its assignment. Bean properties are copied
	 * first, then name, description and role id are set explicitly and overridden again from the
	 * catalog when one exists.
	 */
	private IDCUserRole createNewIDCUserRole(Role role, UserRoleAssignment gur, Map<Long,String> catMap) {
	    final String METHODNAME = "createNewIDCUserRole";
	    logger.entering(CLASSNAME, METHODNAME);
	    List<String> excludeProperties = new ArrayList<String>();
	    excludeProperties.add("class");
	    excludeProperties.add("new");
	    excludeProperties.add("id");
	    excludeProperties.add("accounts");
	    excludeProperties.add("roles");
	    excludeProperties.add("policies");

        IDCUserRole idcRole = new IDCUserRole();
        BeanWrapper rbw = new BeanWrapperImpl(idcRole);
        // With ignoreUnknown set to true, Spring skips Role properties that IDCUserRole lacks. The
        // excluded names keep the role's id and collections from being copied, and the role id is
        // stored separately as IAMRoleId.
        rbw.setPropertyValues(CertificationUtil.getPropertyValues(role, excludeProperties), true);
        idcRole.setRoleName(role.getName());
        idcRole.setRoleDescription(role.getDescription());
        idcRole.setIAMRoleId(role.getId());
	    // risk data of the role assignment
        idcRole.setSummaryRisk(gur.getSummaryRisk());
        idcRole.setUserRoleItemRisk(gur.getItemRisk());
        idcRole.setOpenSodViolations(gur.getOpenSod());
        idcRole.setSodRisk(gur.getSODRisk());
        idcRole.setLastCertificationDecision(gur.getLastCertificationDecision());
        idcRole.setProvisioningMethod(gur.getProvisioningMethod());
        idcRole.setLastCertRisk(gur.getLastCertRisk());
        idcRole.setProvMechRisk(gur.getProvMechRisk());
        idcRole.setProvisionedBy(gur.getProvisionedBy());
        
        // Catalog values replace the role name and description set above. Certifier user and role
        // strings must be numeric, or Long.parseLong throws NumberFormatException.
        if (role.getCatalog() != null) {
            idcRole.setAuditObjective(role.getCatalog().getAuditObjectives());
            idcRole.setEntityDisplayName(role.getCatalog().getEntityDisplayName());
            idcRole.setEntityType(role.getCatalog().getEntityType().toString());
            idcRole.setCategory(role.getCatalog().getCategoryName());
            idcRole.setRoleName(role.getCatalog().getEntityName());
            idcRole.setRoleDescription(role.getCatalog().getEntityDescription());
            if (role.getCatalog().getCertifierUser() != null) {
            	idcRole.setDataOwner(Long.parseLong(role.getCatalog().getCertifierUser()));
            }
            if (role.getCatalog().getCertfierRole() != null) {
            	idcRole.setDataOwnerRole(Long.parseLong(role.getCatalog().getCertfierRole()));
            }
        }
        // propagate udf data into the role
        if (role.getUdfAttributeMap() != null && role.getUdfAttributeMap().size() > 0) {
        	idcRole.setUdfMap(role.getUdfAttributeMap());
        }

        //For fetching roleCategoryName
        idcRole.setRoleCategoryName(catMap.get(idcRole.getRoleCategoryId()));
	    logger.exiting(CLASSNAME, METHODNAME);
        return idcRole;
	}

/**
 * creates a new certification by assigning it to a different user and adds only the specified users to it
 */
	@Override
	public IdentityCertification createCertFromItems(
			IdentityCertification origCert, User origReviewer,
			User newReviewer, Set<Long> userEntityIds, String comments)
			throws InvalidArgumentException, SelfCertificationException
	{
		final String METHODNAME = "createCertFromItems";
		logger.fine("Creating new certification from user item list based on certification: " + origCert.getName());
		logger.fine("==> Original Certifier Id: "+origReviewer.getId());
		logger.fine("==> New Certifier Id: "+newReviewer.getId());
		if (userEntityIds != null && !userEntityIds.isEmpty())
		{
			IdentityCertification newCert;
			
			logger.fine("==> Number of user items: "+userEntityIds.size());
			
			boolean result = userCertificationManager.isSelfCertificationProblem(origCert.getConfiguration(),
					newReviewer.getId(), userEntityIds);
			if (result){
				String[] errorData = {newReviewer.getUserName()};
				SelfCertificationException exceptionToThrow = new SelfCertificationException("IAM-8010057",errorData);	 	
			 	logger.throwing("UserCertificationHelperImpl", METHODNAME, exceptionToThrow);		 	
			 	throw exceptionToThrow;
			}
			
			// The certification must exist before items are copied into it.
			// populateUserCertificationWithItems returns the new task's uid, which the events
			// below are written against.
			newCert = initializeNewCertForReassign(origCert,origReviewer,newReviewer);
			idcManager.initializeCertification(newCert);
			String newTaskUid = userCertificationManager.populateUserCertificationWithItems(origCert,newCert,newReviewer,userEntityIds,comments);			
			// Line-item statistics are inserted after the items are copied, so they cover the
			// reassigned users.
			certStatsDao.insertLineItemStatsForCert(newCert.getId(), newCert.getType());
			idcManager.updateCertificationUpdateStats(newCert);
			insertGenerateReassignedEvent(newCert, newTaskUid, origCert);
			actionHistoryHelper.insertEnterP1Event(newCert, newCert.getCreateDate(), newTaskUid,
			    (newCert.getCertifier() instanceof Role ? CertificationConstants.CERTIFIER_TYPE_REVIEWERS_IN_ROLE : null));
			if (newCert.getConfiguration().isAllowAutoClaim()) {
				insertClaimAutomaticallyEvent(newCert);				
			}
            idcUtil.sendNotifications(newCert);
			logger.fine("Created new certification from user item list based on certification: " + origCert.getName());
			return newCert;
		}
		else
		{
			logger.fine("==> Empty or null list of users. No items to reassign.");
			return null;
		}
	}
	 
	/**
	 * setter for IoC
	 * @param userCertManager
	 */	
	public void setUserCertificationManager(UserCertificationManager userCertManager)
	{
		this.userCertificationManager = userCertManager;
	}
	
	/**
	 * Returns an empty set when the service returns null, so the high-risk filter always gets a
	 * set.
	 */
	private Set<Long> getAllApplicationInstanceIds() {		
		Set<Long> appInstanceIds = new HashSet<Long>();
		List<ApplicationInstance> oimAppInstances = getApplicationInstanceService().findAllApplicationInstances();
		if (oimAppInstances != null) {
			for (ApplicationInstance appInstance : oimAppInstances) {
				appInstanceIds.add(appInstance.getId());
			}
		}
		return appInstanceIds;
	}
	
	
    /**
     * Simple function to prevent the initial null pointer when accessing the reviewerToPersistedUserCountMap in getting reviewer count from persisted users. 
     */
	private Long getCertifierIdForPersistedUserCountMap(AbstractEntity certifier)
	{
		// A null certifier maps to the key -1, so the counter map can still be keyed. The same
		// mapping must be used when the counter is registered and when it is looked up.
		return certifier == null ? -1 : (certifier.getId());
	}
	
    /**
     * Simple function to prevent the initial null pointer when accessing the reviewerToPersistedUserCountMap in getting reviewer count from persisted users. 
     */
	private Long getOrganizationIdForPersistedUserCountMap(Long organizationId)
	{
		// A null organization maps to -1. The first createUserCertification overload always lands
		// here with its null orgKey.
		return organizationId == null ? -1 : (organizationId);
	}
	
	/**
	 * Setter used for injection. It is needed only when a context names a custom access reviewer
	 * map.
	 */
	public void setCustomAccessReviewerHelper(CustomAccessReviewerHelper customAccessReviewerHelper) {
		this.customAccessReviewerHelper = customAccessReviewerHelper;
	}
}

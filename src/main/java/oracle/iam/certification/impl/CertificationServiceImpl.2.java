package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.PrimaryReviewerDelegationException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Implementing CertificationConstants lets the state constants such as STATE_PHASE_1 be used
 * unqualified.
 */
public class CertificationServiceImpl extends ApplicationObjectSupport
implements CertificationService, CertificationConstants
{
	/** The name of this class. */
	private static String CLASSNAME = CertificationServiceImpl.class.getName();

	/** The Java util logger used by this class for logging. */
	private Logger logger = __.LOGGER;

	private IDCManager idcManager;

	/**
	 * There is one manager per certification type, and the switches below pick one by
	 * idc.getType().
	 */
	private RoleCertificationManager roleCertificationManager;
	private UserCertificationManager userCertificationManager;
	private ApplicationInstanceCertificationManager applicationInstanceCertificationManager;
	private EntitlementCertificationManager entitlementCertificationManager;

	private CertificationUtil idcUtil;

	private ActionHistoryHelper actionHistoryHelper;

	private UserService userService;

	/**
	 * Used to find primary reviewer tasks for delegated entities, to read the delegated task's
	 * actions and to find completely delegated tasks.
	 */
	private CertificationTaskManager certificationTaskManager;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String delegateItems(Long certificationId,
			                    String taskUid,
			                    Long recipientId,
			                    SearchCriteria criteria,
			                    String comments)
			                    throws CertificationServiceException
	{
		final String METHODNAME = "delegateItems-with-criteria";

		// Call the helper method to delegate items to the IdentityCertification service implementation.
		String delegatedTaskUid;
        // The base phase must be known before filtering, since phase 1 and phase 2 user
        // certifications filter different item types.
        try {
        	// Obtain the active certification.
        	IdentityCertification idc =
        		this.idcManager.getActiveCertification(certificationId);

        	// Compute the certification base phase, from the current task in which this
    		// certification is on.
    		Integer certificationBasePhase = findCertificationBasePhase(taskUid, idc);

            // Compute the filtered Id lists by the criteria.
            Set<Long> userEntityIds = new HashSet<Long>();
            // Every set starts empty so the types not filled below are passed on as empty lists.
            // The sets also drop duplicate ids returned by the managers.
            Set<Long> roleEntityIds = new HashSet<Long>();
            Set<Long> appInstanceEntityIds = new HashSet<Long>();
            Set<Long> entitlementDefinitionEntityIds = new HashSet<Long>();

    		// Based on the type of certification selected, obtain the filtered entity Ids.
    		switch (idc.getType())
    		{
    			// This switch has no default, so an unknown type leaves all four lists empty. The
    			// private delegateItems then rejects it with CertificationIllegalStateException.
    			case 3: // user certification
    				// A phase 1 user certification delegates user line items. Phase 2 delegates
    				// role, application instance and entitlement definition items instead, and the
    				// three sets are passed to the converter for it to add into. For any other
    				// base phase all lists stay empty.
    				if (STATE_PHASE_1.equals(certificationBasePhase)) {
        				// For a user-based certification in phase 1, obtain the List of filtered
        				// entity Ids from the user certification manager.
        				List<Long> userEIds = this.userCertificationManager.getUserEntityIdsByFilter(certificationId,
                                									  											     taskUid,
                              									  											     criteria);
        				// A null result from the manager leaves the set empty rather than failing.
        				if (null != userEIds) {
        					userEntityIds = new HashSet<Long>(userEIds);
        				}
    				}
    				else if (STATE_PHASE_2.equals(certificationBasePhase)) {
    					// Convert the search criteria to phase 2 page1 entity Ids.
    					convertSearchCriteriaToPhase2Page1EntityIds(certificationId,
    								                                taskUid,
    								                                criteria,
    								                                roleEntityIds,
    								                                appInstanceEntityIds,
    								                                entitlementDefinitionEntityIds);
    				}
    				break;

    			case 12: // role certification
    				// Obtain the List of filtered entity Ids from the role certification manager.
    				List<Long> roleEIds = this.roleCertificationManager.getRoleEntityIdsByCertification(certificationId,
            									  															    taskUid,
            									  															    criteria);
    				if (null != roleEIds) {
    					roleEntityIds = new HashSet<Long>(roleEIds);
    				}

    				break;

                case 16: // application instance certification
                	// Get the list of application instance entity Ids filtered by the search
                	// criteria via the application instance certification manager.
                	List<Long> applicationEIds =
                		this.applicationInstanceCertificationManager.getFilteredApplicationInstanceEntityIdsByCertification(certificationId,
                				                                                                                            taskUid,
                				                                                                                            criteria,
                				                                                                                            true);
                	if (null != applicationEIds) {
                		appInstanceEntityIds = new HashSet<Long>(applicationEIds);
                	}

                    break;

                case 32: // entitlement certification
                	// Obtain the List of filtered entitlement definition entity Ids from the entitlement
                	// certification manager.
                	List<Long> entitlementEIds = this.entitlementCertificationManager.getEntitlementEntityIdsByFilter(certificationId,
    					                                                  											  taskUid,
    					                                                  											  criteria);
                	if (null != entitlementEIds) {
                		entitlementDefinitionEntityIds = new HashSet<Long>(entitlementEIds);
                	}
                	break;
    		}

            // Copying the sets gives the private method lists in no particular order.
            delegatedTaskUid = delegateItems(idc,
            		                         taskUid,
            		                         certificationBasePhase,
            		                         recipientId,
            		                         new ArrayList<Long>(userEntityIds),
            		                         new ArrayList<Long>(roleEntityIds),
            		                         new ArrayList<Long>(appInstanceEntityIds),
                                             new ArrayList<Long>(entitlementDefinitionEntityIds),
                                             comments);
        }
        catch (InvalidArgumentException e) {
            // The four declared exception types are logged and rethrown unchanged. These clauses
            // must stay before the Exception clause.
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (CertificationIllegalStateException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (SelfCertificationException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (PrimaryReviewerDelegationException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (Exception e) {
        	// Anything else, including runtime exceptions such as NullPointerException, is logged
        	// and wrapped in a CertificationEngineException.
        	CertificationEngineException exceptionToThrow =
        		CertificationUtil.logAndConstructServerException(CLASSNAME,
        				                                         METHODNAME,
        				                                         e);

            logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);

            throw exceptionToThrow;
        }

        // Exit is logged only on success; failures are logged through throwing above.
        logger.exiting(CLASSNAME, METHODNAME, delegatedTaskUid);

        return delegatedTaskUid;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String delegateItems(Long certificationId,
			                   String currentTaskUid,
			                   Long recipientId,
			                   List<Long> userEntityIds,
			                   List<Long> roleEntityIds,
			                   List<Long> appInstanceEntityIds,
			                   List<Long> entitlementDefinitionEntityIds,
			                   String comments)
			                   throws InvalidArgumentException,
			                          CertificationIllegalStateException,
			                          SelfCertificationException,
			                          PrimaryReviewerDelegationException,
			                          CertificationEngineException
	{
		final String METHODNAME = "delegateItems";

		// The argument array is built only when FINER is enabled, so the string conversions are
		// skipped otherwise.
		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = {String.valueOf(certificationId),
					              currentTaskUid,
					              String.valueOf(recipientId)
					  };

			logger.entering(CLASSNAME, METHODNAME, arguments);
		}

		// Call the helper method to delegate items to the IdentityCertification service implementation.
		String delegatedTaskUid;
        // The lists are passed on as given, with no null check or duplicate removal.
        try {
        	// Obtain the active certification.
        	IdentityCertification idc =
        		this.idcManager.getActiveCertification(certificationId);

    		// Compute the certification base phase, from the current task in which this
    		// certification is on.
    		Integer certificationBasePhase = findCertificationBasePhase(currentTaskUid, idc);

            // Pass the certification instance and IDs to the private method with all the
            // arguments added.
            delegatedTaskUid = delegateItems(idc,
            		                         currentTaskUid,
            		                         certificationBasePhase,
            		                         recipientId,
            		                         userEntityIds,
            		                         roleEntityIds,
            		                         appInstanceEntityIds,
                                             entitlementDefinitionEntityIds,
                                             comments);
        }
        catch (InvalidArgumentException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (CertificationIllegalStateException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (SelfCertificationException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (PrimaryReviewerDelegationException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (Exception e) {
        	CertificationEngineException exceptionToThrow =
        		CertificationUtil.logAndConstructServerException(CLASSNAME,
        				                                         METHODNAME,
        				                                         e);

            logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);

            throw exceptionToThrow;
        }

        logger.exiting(CLASSNAME, METHODNAME, delegatedTaskUid);

        return delegatedTaskUid;
	}

	/**
	 * Helper method to delegate the specified line item entities to the specified recipient user.
	 *
	 * The remaining arguments are as described for the delegateItems(Long certificationId,
	 * String currentTaskUid, Long recipientId, List<Long> userEntityIds, List<Long> roleEntityIds,
	 * List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds,
	 * String comments) method.
	 *
	 * @param idc {@link IdentityCertification}
	 * @param currentTaskUid the task the items are delegated from, or null when delegating from the dashboard
	 * @param certificationBasePhase the phase the certification or task is in
	 * @param recipientId
	 * @param userEntityIds
	 * @param roleEntityIds
	 * @param appInstanceEntityIds
	 * @param entitlementDefinitionEntityIds
	 * @param comments
	 *
	 * @return A String representing the primary key of the task to which the items were
	 *         delegated, or null if no active line items remain to delegate.
	 * 
	 * @throws InvalidArgumentException
	 *         - If the configuration doesn't allow delegation, or the recipient user doesn't exist.
	 * @throws CertificationIllegalStateException - If the certification type is not supported.
	 * @throws SelfCertificationException
	 * @throws PrimaryReviewerDelegationException - If the recipient is a primary reviewer for the phase,
	 *                                              or, when multiple phase 1 primary reviewers are allowed,
	 *                                              the recipient is the current user.
	 * @throws CertificationEngineException
	 */
	private String delegateItems(IdentityCertification idc,
			                     String currentTaskUid,
			                     Integer certificationBasePhase,
			                     Long recipientId,
			                     List<Long> userEntityIds,
			                     List<Long> roleEntityIds,
			                     List<Long> appInstanceEntityIds,
			                     List<Long> entitlementDefinitionEntityIds,
			                     String comments)
			                    throws InvalidArgumentException,
			                           CertificationIllegalStateException,
			                           SelfCertificationException,
			                           PrimaryReviewerDelegationException,
			                           CertificationEngineException
	{
		final String METHODNAME = "delegateItems-private";

		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = {String.valueOf(idc.getId()),
					              currentTaskUid,
					              String.valueOf(recipientId)
					  };

			logger.entering(CLASSNAME, METHODNAME, arguments);
		}

		// Fetch configuration.
        IDCConfiguration config =
        	this.idcManager.getCertificationConfiguration(idc.getId());
        // The configuration is attached to the certification before it is handed to the type
        // managers and saved below.
        idc.setConfiguration(config);

		// This is checked before the recipient lookup, so a certification that disallows
		// delegation fails with IAM-8010040 whatever the recipient.
		if (!config.isAllowDelegation()) {
			throw new InvalidArgumentException("IAM-8010040",
					                           new String[] {idc.getName(),
					                                         String.valueOf(idc.getId())});
		}

		// Look up the recipient user.
        User delegateUser = this.userService.getUser(recipientId);
        // An unknown recipient id fails with IAM-8010041 before the primary reviewer checks.
        if (null == delegateUser) {
	    	throw new InvalidArgumentException("IAM-8010041",
						                           							   new String[] {String.valueOf(recipientId)});
        }

        // Obtain the user Id of the currently logged in user.
        String userLogin = this.idcManager.whoami();
        // The logged-in user is recorded as the delegator. If no user is found, the
        // NullPointerException thrown here is wrapped by the public methods as a
        // CertificationEngineException.
        User user = this.userService.getUserByUsername(userLogin);
        Long currentUserId = user.getId();

        // Check if the recipient is a primary reviewer for the current phase in this certification, if its
        // configuration doesn't allow this to be possible.
    	boolean isPrimaryReviewer = this.idcManager.isPrimaryReviewerForPhase(recipientId,
    	                                                                      idc.getId(),
    	                                                                      certificationBasePhase);

    	// When several phase 1 primary reviewers are allowed, the recipient's primary reviewer
    	// status is not checked, and only delegating to oneself is refused. Otherwise the
    	// recipient is refused only when it is a primary reviewer for the base phase, whether or
    	// not it is the current user.
    	if (config.isAllowMultipleP1PrimaryReviewers()) {
    		// Test to see if the delegate user is the current user.
    		if (currentUserId.equals(recipientId)) {
    			throw new PrimaryReviewerDelegationException(delegateUser.getDisplayName());
    		}
    	}
    	else if (isPrimaryReviewer) {
			throw new PrimaryReviewerDelegationException(delegateUser.getDisplayName());
        }

        // For a phase 2 user certification delegatedEntityIds stays null and the history records
        // the delegated task's actions instead. Every other type records entity ids and leaves the
        // action list null.
        List<Long> delegatedEntityIds = null;
        List<CertificationTaskAction> listOfDelegatedTaskActions = null;

        // This is a set, so a primary reviewer task shared by several delegated entities is
        // collected and signed off only once.
        Set<String> prTasksForDelegatedEntities = new HashSet<String>();
        // A null task uid means the call comes from the dashboard. Only then are primary reviewer
        // tasks collected and later signed off.
        boolean isDelegationFromDashboard = (currentTaskUid == null) ? true : false;

        // Delegate items based on the certification type.
        idc.setConfiguration(config);
        // Every case assigns this, returns null or throws, so it is always set once the switch
        // completes.
        String delegatedTaskUid;
        switch (idc.getType())
        {
            case 3: // user certification
            	if (STATE_PHASE_1.equals(certificationBasePhase)) {
            		userEntityIds = this.userCertificationManager.activeLineItemFilterPhaseOne(userEntityIds, currentTaskUid);
            		// Only line items still active for this task are delegated. If none remain,
            		// the method returns null before anything is written, so there is no action
            		// history, no state change, no save and no sign-off.
            		if (userEntityIds.isEmpty()) {
            			return null;
            		}
            		delegatedTaskUid = this.userCertificationManager.delegateItemsPhaseOne(idc,
                                                                                       currentTaskUid,
                                                                                       currentUserId,
                                                                                       recipientId,
                                                                                       userEntityIds,
                                                                                       comments);
            		delegatedEntityIds = userEntityIds;
            		// The lookup uses the filtered ids, so inactive items add no primary reviewer
            		// tasks.
            		if (isDelegationFromDashboard)
            			prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(userEntityIds, EntityType.USER, certificationBasePhase, 1));
                }
            	else {
            		delegatedTaskUid = this.userCertificationManager.delegateItemsPhaseTwo(idc,
                            currentTaskUid,
                            currentUserId,
                            recipientId,
                            roleEntityIds,
                            appInstanceEntityIds,
                            entitlementDefinitionEntityIds,
                            comments);
            		// In phase 2 the given ids are rotated item ids, so they are mapped back to
            		// user certification entity ids per entity type before primary reviewer tasks
            		// are looked up. Inside this branch currentTaskUid is always null.
            		if (isDelegationFromDashboard)
            		{
	                    //Get Actual (not rotated) RoleCert, AICert, AttrCert EntityIds.
	                    Set<Long> realRoleEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(idc.getId(), currentTaskUid, new HashSet<Long>(roleEntityIds), EntityType.USER_ROLE, false);
	                    Set<Long> realAccountEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(idc.getId(), currentTaskUid, new HashSet<Long>(appInstanceEntityIds), EntityType.ACCOUNT, false);
	                    Set<Long> realAccountAttributeEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(idc.getId(), currentTaskUid, new HashSet<Long>(entitlementDefinitionEntityIds), EntityType.ACCOUNT_ATTRIBUTE_VALUE, false);
                		prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(new ArrayList<Long>(realRoleEntityIds), EntityType.USER_ROLE, certificationBasePhase, 1));
                		prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(new ArrayList<Long>(realAccountEntityIds), EntityType.ACCOUNT, certificationBasePhase, 1));
                		prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(new ArrayList<Long>(realAccountAttributeEntityIds), EntityType.ACCOUNT_ATTRIBUTE_VALUE, certificationBasePhase, 1));
            		}
            		// This is read after the delegation so the history holds the actions of the
            		// newly created delegated task.
            		listOfDelegatedTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(delegatedTaskUid);
            	}

                break;

            case 12: // role certification
            	// Role, application instance and entitlement certifications filter with the phase
            	// one method whatever the base phase, and return null the same way when nothing
            	// active remains.
            	roleEntityIds = this.roleCertificationManager.activeLineItemFilterPhaseOne(roleEntityIds, currentTaskUid);
            	if (roleEntityIds.isEmpty()) {
            		return null;
            	}
                delegatedTaskUid = this.roleCertificationManager.delegateItems(idc,
                                                                               currentTaskUid,
                                                                               currentUserId,
                                                                               recipientId,
                                                                               roleEntityIds,
                                                                               comments);
                // These ids are recorded in the action history as the delegated items.
                delegatedEntityIds = roleEntityIds;
                if (isDelegationFromDashboard) {
                	prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(roleEntityIds, EntityType.ROLE, certificationBasePhase, 1));
                }
                break;

            case 16: // application instance certification
            	appInstanceEntityIds = this.applicationInstanceCertificationManager.activeLineItemFilterPhaseOne(appInstanceEntityIds, currentTaskUid);
            	if (appInstanceEntityIds.isEmpty()) {
            		return null;
            	}
                delegatedTaskUid = this.applicationInstanceCertificationManager.delegateItems(idc,
                                                                                              currentTaskUid,
                                                                                              currentUserId,
                                                                                              recipientId,
                                                                                              appInstanceEntityIds,
                                                                                              comments);
                delegatedEntityIds = appInstanceEntityIds;
                if (isDelegationFromDashboard) {
                	prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(appInstanceEntityIds, EntityType.APPLICATION_INSTANCE, certificationBasePhase, 1));
                }
                break;

            case 32: // entitlement certification
            	entitlementDefinitionEntityIds = this.entitlementCertificationManager.activeLineItemFilterPhaseOne(entitlementDefinitionEntityIds, currentTaskUid);
            	if (entitlementDefinitionEntityIds.isEmpty()) {
            		return null;
            	}
                delegatedTaskUid = this.entitlementCertificationManager.delegateItems(idc,
                                                                                      currentTaskUid,
                                                                                      currentUserId,
                                                                                      recipientId,
                                                                                      entitlementDefinitionEntityIds,
                                                                                      comments);
                delegatedEntityIds = entitlementDefinitionEntityIds;
                if (isDelegationFromDashboard) {
                	prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(entitlementDefinitionEntityIds, EntityType.ENTITLEMENT_DEFINITION, certificationBasePhase, 1));
                }
                break;

            default:
            	// Types other than the four handled fail with IAM-8010045, which names the
            	// certification and its type.
            	throw new CertificationIllegalStateException("IAM-8010045",
            			                                     new String[] {idc.getName(),
            			                                                   String.valueOf(idc.getId()),
            			                                                   String.valueOf(idc.getType())
            			                                     });
        }

        // Log the delegation action into the action history.
        this.actionHistoryHelper.insertDelegateEvent(idc.getId(),
        		                                     new Date(),
        		                                     currentUserId,
        		                                     currentTaskUid,
        		                                     recipientId,
        		                                     delegatedTaskUid,
        		                                     comments,
        		                                     delegatedEntityIds,
        		                                     listOfDelegatedTaskActions);

        // Move the certification into its delegated state.
        if (idc.getCertificationState() != null){
        	// The new state follows the certification's own state, not the base phase taken from
        	// the task. PHASE_1 becomes PHASE_1_D and PHASE_2 becomes PHASE_2_D. Any other state,
        	// or null, is left as is, but the certification is still saved below.
        	if (idc.getCertificationState().equals(STATE_PHASE_1)){
        		idc.setCertificationState(STATE_PHASE_1_D);
        		idc.setUpdateDate(new Date());
        	}
        	else if (idc.getCertificationState().equals(STATE_PHASE_2)){
        		idc.setCertificationState(STATE_PHASE_2_D);
        		idc.setUpdateDate(new Date());
        	}
        }

        // Save the certification.
        this.idcManager.updateCertification(idc);

        // Sign-off any primary reviewer task that is now completely delegated, if this method was
        // called from the dashboard.
        if (isDelegationFromDashboard) {
        	logger.fine("--> Delegation from dashboard for certification Id:" +
        			    idc.getId());

        	if (prTasksForDelegatedEntities == null ||
        			prTasksForDelegatedEntities.isEmpty()) {
        		// No primary reviewer tasks found, do nothing.
        	}
        	else {
        		logger.fine("----> Found " + prTasksForDelegatedEntities.size() +
                			" primary reviewer tasks for delegated entities in certification Id:" +
                			idc.getId());

        		// Of the primary reviewer tasks touched by this delegation, only those the task
        		// manager reports as completely delegated are signed off. This runs only after the
        		// certification has been saved.
        		Set<String> completelyDelegatedPRTaskUids =
        			this.certificationTaskManager.findCompletelyDelegatedPRTasks(prTasksForDelegatedEntities);
        		if (completelyDelegatedPRTaskUids == null ||
        			completelyDelegatedPRTaskUids.isEmpty()) {
            		// No completely delegated primary reviewer tasks found, do nothing.
        		}
        		else {
	            	logger.fine("----> Found " + completelyDelegatedPRTaskUids.size() +
	            			" primary reviewer tasks for certification Id:" +
	            			idc.getId());

	            	// Each task is completed on its own. An exception from one stops the loop, and
	            	// the delegation, history entry and save are already done by then.
	            	for (String completelyDelegatedTaskUid : completelyDelegatedPRTaskUids) {
		           		logger.fine("-----> Signing-off completely delegated primary reviewer task with Uid:" +
    		                		completelyDelegatedTaskUid);

	           			// Complete the task.
	           			this.completeCertificationTask(idc,
		           			                           completelyDelegatedTaskUid);
	            	}
        		}
        	}
        }

        logger.exiting(CLASSNAME, METHODNAME, delegatedTaskUid);

        return delegatedTaskUid;
	}

	/**
	 * Finds the certification's base phase: the phase of the current task when a task is
	 * given, otherwise the phase of the certification itself. Either check also verifies
	 * that the phase is compatible with delegation.
	 * 
	 * @param currentTaskUid
	 * @param idc {@link IdentityCertification}
	 * 
	 * @return An Integer representing the appropriate certification phase.
	 */
	private Integer findCertificationBasePhase(String currentTaskUid, IdentityCertification idc) {
		// The task's phase takes precedence. The certification's own phase is used only when no
		// task uid is given, as when delegating from the dashboard.
		Integer certificationBasePhase;

		// Test if the task, in which this method was called, is non-null.
		if (null != currentTaskUid) {
			// Obtain the task's phase.
			Integer taskPhase = checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(currentTaskUid, true);

			certificationBasePhase = taskPhase;
		}
		else {
			// Obtain the certification's phase.
			Integer certificationPhase = checkCertificationPhaseCompatibleWithDelegationAndReassignment(idc, true);

			certificationBasePhase = certificationPhase;
		}

		return certificationBasePhase;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void unDelegateItems(Long certificationId,
			                    String currentTaskUid,
			                    SearchCriteria criteria,
			                    String comments)
			                    throws InvalidArgumentException,
			                           CertificationIllegalStateException, CertificationEngineException
	{
		final String METHODNAME = "unDelegateItems-with-criteria";

		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = { String.valueOf(certificationId),
									currentTaskUid
								 };

			logger.entering(CLASSNAME, METHODNAME, arguments);
		}

        // Filtering works as in delegateItems with criteria. The four sets start empty, and an
        // unknown type falls through with all lists empty.
        try {
        	// Obtain the active certification.
        	IdentityCertification idc =
        		this.idcManager.getActiveCertification(certificationId);

    		// Compute the certification base phase, from the current task in which this
    		// certification is on.
    		Integer certificationBasePhase = findCertificationBasePhase(currentTaskUid, idc);

            // Compute the filtered Id lists by the criteria.
            Set<Long> userEntityIds = new HashSet<Long>();
            Set<Long> roleEntityIds = new HashSet<Long>();
            Set<Long> appInstanceEntityIds = new HashSet<Long>();
            Set<Long> entitlementDefinitionEntityIds = new HashSet<Long>();

    		// Based on the type of certification selected, obtain the filtered entity Ids.
    		switch (idc.getType())
    		{
    			case 3: // user certification
    				// A phase 1 user certification filters user items. Phase 2 fills the role,
    				// application instance and entitlement definition sets instead.
    				if (STATE_PHASE_1.equals(certificationBasePhase)) {
        				// For a user-based certification in phase 1, obtain the List of filtered
        				// entity Ids from the user certification manager.
        				List<Long> userEIds = this.userCertificationManager.getUserEntityIdsByFilter(certificationId,
                                									  											     currentTaskUid,
                              									  											     criteria);
        				// A null result leaves the set empty.
        				if (null != userEIds) {
        					userEntityIds = new HashSet<Long>(userEIds);
        				}
    				}
    				else if (STATE_PHASE_2.equals(certificationBasePhase)) {
    					// Convert the search criteria to phase 2 page1 entity Ids.
    					convertSearchCriteriaToPhase2Page1EntityIds(certificationId,
    								                                currentTaskUid,
    								                                criteria,
    								                                roleEntityIds,
    								                                appInstanceEntityIds,
    								                                entitlementDefinitionEntityIds);
    				}
    				break;

    			case 12: // role certification
    				// Obtain the List of filtered entity Ids from the role certification manager.
    				List<Long> roleEIds = this.roleCertificationManager.getRoleEntityIdsByCertification(certificationId,
            									  															    currentTaskUid,
            									  															    criteria);
    				if (null != roleEIds) {
    					roleEntityIds = new HashSet<Long>(roleEIds);
    				}

    				break;

                case 16: // application instance certification
                	// Get the list of application instance entity Ids filtered by the search
                	// criteria via the application instance certification manager.
                	List<Long> applicationEIds =
                		this.applicationInstanceCertificationManager.getFilteredApplicationInstanceEntityIdsByCertification(certificationId,
                				                                                                                            currentTaskUid,
                				                                                                                            criteria,
                				                                                                                            true);
                	if (null != applicationEIds) {
                		appInstanceEntityIds = new HashSet<Long>(applicationEIds);
                	}

                    break;

                case 32: // entitlement certification
                	// Obtain the List of filtered entitlement definition entity Ids from the entitlement
                	// certification manager.
                	List<Long> entitlementEIds = this.entitlementCertificationManager.getEntitlementEntityIdsByFilter(certificationId,
    					                                                  											  currentTaskUid,
    					                                                  											  criteria);
                	if (null != entitlementEIds) {
                		entitlementDefinitionEntityIds = new HashSet<Long>(entitlementEIds);
                	}
                	break;
    		}

            // Pass the certification instance and IDs to the private method with all the
            // arguments added.
    		unDelegateItems(idc,
                            currentTaskUid,
                            certificationBasePhase,
            		        new ArrayList<Long>(userEntityIds),
            		        new ArrayList<Long>(roleEntityIds),
            		        new ArrayList<Long>(appInstanceEntityIds),
                            new ArrayList<Long>(entitlementDefinitionEntityIds),
                            comments);
        }
        catch (InvalidArgumentException e) {
            // Only InvalidArgumentException and CertificationIllegalStateException are rethrown
            // unchanged. These clauses must stay before the Exception clause.
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (CertificationIllegalStateException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (Exception e) {
        	// Every other exception, including runtime ones, is wrapped as a
        	// CertificationEngineException.
        	CertificationEngineException exceptionToThrow =
        		CertificationUtil.logAndConstructServerException(CLASSNAME,
        				                                         METHODNAME,
        				                                         e);

            logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);

            throw exceptionToThrow;
        }

        // Exit is logged only on success.
        logger.exiting(CLASSNAME, METHODNAME);
	}
}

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
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.AppInstCertificationStats;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.RoleCertificationStats;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * 	  Certification service implementation.
 */
public class CertificationServiceImpl 
	extends ApplicationObjectSupport
		implements CertificationService, CertificationConstants {
	
	private static String CLASSNAME = CertificationServiceImpl.class.getName();
	/**********************************************************************************************************
	 * CertificationServiceImpl FIELDS                                                                        *
	 **********************************************************************************************************/
	
	
	/**
	 * Logger for the certification implementation classes
	 */
	private Logger logger = __.LOGGER;
	
	private IDCManager idcManager;
	private ActionHistoryManager actionHistoryManager;
	private RoleCertificationManager roleCertificationManager;
	private UserCertificationManager userCertificationManager;
	private ApplicationInstanceCertificationManager applicationInstanceCertificationManager;
	private CertificationUtil idcUtil;
	private ActionHistoryHelper actionHistoryHelper;
	private UserService userService;
	private CertificationTaskManager certificationTaskManager;
	/**********************************************************************************************************
	 * CertificationServiceImpl METHODS                                                                        *
	 **********************************************************************************************************/
	
		
	
	@Override
    public String reassignItemsPhase2(Long certificationId, String processId, Long assigneeID,
            Set<Long> userGroupCertEntityIds, Set<Long> roleIds, Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds,
            String comments) throws InvalidArgumentException, CertificationIllegalStateException, CertificationEngineException {
        final String METHODNAME = "reassignItemsPhase2";

        // The argument array is built only when FINER logging is on.
        if (logger.isLoggable(Level.FINER)){
            String[] arguments = {String.valueOf(certificationId), processId, String.valueOf(assigneeID)};
            logger.entering(CLASSNAME, METHODNAME, arguments);
        }

        // Stays null if the user branch returns early. Otherwise it holds the UID of the new
        // reassignee task.
        String phase2ReassigneeTaskUid = null;
        try {
            //verify certification itself
            final IdentityCertification idc = this.idcManager.getActiveCertification(certificationId);
            final IDCConfiguration config = this.idcManager.getCertificationConfiguration(idc.getId());
            // The configuration is attached to the certification so that the same object, handed
            // to the task manager below, carries it.
            idc.setConfiguration(config);

            //verify certification allows reassignment
            if (!config.isAllowReassignment()) {
                // Reassignment is refused when the configuration disables it, before the assignee
                // is looked up.
                throw new InvalidArgumentException("IAM-8010050",
                        new String[] { idc.getName(), String.valueOf(idc.getId()) });
            }

            final User assigneeUser = this.userService.getUser(assigneeID);

            // An unknown assignee id is reported as an argument error, not a state error.
            if (null == assigneeUser) {
                throw new InvalidArgumentException("IAM-8010051", new String[] { String.valueOf(assigneeID) });
            }

            final Integer phaseState;
            //verify consistent state of the certification process level or certification itself
            if (null != processId) {
                // With a process id, the phase is taken from that task; without one, it is taken
                // from the certification as a whole.
                phaseState = checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(processId, false);
            } else {
                phaseState = checkCertificationPhaseCompatibleWithDelegationAndReassignment(idc, false);
            }

            // A null phase state also fails this check, since equals on the constant returns false
            // for null.
            if (!STATE_PHASE_2.equals(phaseState)) {
                throw new CertificationIllegalStateException("IAM-8010054",
                        new String[] { String.valueOf(phaseState) });
            }

            Map<EntityType, Set<Long>> counterRotatingEntities;
            // Only user certifications (type 3) support phase two reassignment. Every other type
            // falls through to the default branch and is rejected as an illegal state.
            switch (idc.getType()) {
                //user certification
                case 3:
                    // The steps below must keep this order: counter-rotate the items, keep only
                    // the active ones, create the new task, move the items into it, update
                    // reviewer info, sign off tasks that were emptied, record history, then
                    // refresh stats. Each later step uses the task UID or the item map from an
                    // earlier one.
                    counterRotatingEntities = userCertificationManager.counterRotatePhaseTwoItems(certificationId, processId,
                            roleIds, appInstanceIds, entitlementDefinitionIds);

                    final Map<EntityType, Set<Long>> activeEntitiesDetails =
                            userCertificationManager.activeLineItemDetailFilterPhaseTwo(counterRotatingEntities, processId);

                    // When none of the counter-rotated items is still active, the method returns
                    // null before any task is created. No reassignee task, history entry or stats
                    // update happens, and this early return also skips the exit log.
                    if (activeEntitiesDetails.isEmpty()) {
                        return null;
                    }

                    //create phase2 reassignee task
                    phase2ReassigneeTaskUid = this.certificationTaskManager.createPhase2ReassignmentTask(idc, assigneeUser);
                    
                    //reassign counterrotated entities between two task uid
                    this.certificationTaskManager.reassignEntitiesForPhase2(idc, assigneeUser, phase2ReassigneeTaskUid
                            , activeEntitiesDetails);
                    
                    //update target reviewer info
                    this.userCertificationManager.updateReviewerInfoByEntities(idc, assigneeUser, phase2ReassigneeTaskUid, activeEntitiesDetails);

                    //sign off tasks that no longer hold any entities
                    final List<String> emptyTaskUids = this.certificationTaskManager.getEmptyTaskUids(idc.getId(), idc.getCertificationState());
                    // Empty tasks are looked up only after the items were moved, because the move
                    // is what can leave a source task empty. A null or empty list means there is
                    // nothing to sign off.
                    if(emptyTaskUids != null && !emptyTaskUids.isEmpty()) {
                        signOffEmptyTasks(config, emptyTaskUids);
                    }
                    
                    //action history record insertion
                    this.actionHistoryHelper.insertUserCertificationPhase2ReassignEvent(certificationId, new Date(), processId,
                            assigneeID, phase2ReassigneeTaskUid, activeEntitiesDetails, comments);
                    
                    //update certification stats without setting in-progress
                    updateCertProgress(certificationId, false, true);
                    break;

                default:
                    throw new CertificationIllegalStateException("IAM-8010045",
                            new String[] {idc.getName(), String.valueOf(idc.getId()), String.valueOf(idc.getType())});
            }
        } catch (InvalidArgumentException e) {
            // Argument and state errors are rethrown unchanged. These handlers must stay ahead of
            // the generic Exception handler, or those errors would be wrapped too.
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (CertificationIllegalStateException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (Exception e) {
            // Any other failure, including one from the managers or the user service, is logged
            // and wrapped in a CertificationEngineException.
            final CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
                    METHODNAME, e);
            logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
            throw exceptionToThrow;
        }

        // Reached only when the user branch completes.
        logger.exiting(CLASSNAME, METHODNAME, phase2ReassigneeTaskUid);
        return phase2ReassigneeTaskUid;
    }
	
	/**
     * {@inheritDoc}
     */
	@Override
    public String reassignItemsPhase2(Long certificationId, String processId, Long assigneeID, SearchCriteria searchCriteria,
            String comments) throws InvalidArgumentException, CertificationIllegalStateException,
            CertificationEngineException {
        final Set<Long> roleIds = new HashSet<>();
        final Set<Long> appInstanceIds = new HashSet<>();
        final Set<Long> entitlementDefinitionIds = new HashSet<>();
        
        // The three sets are filled in place by the conversion call and then passed to the
        // explicit-id overload. Validation, history and stats all happen there.
        convertSearchCriteriaToPhase2Page1EntityIds(certificationId, processId, searchCriteria, roleIds, appInstanceIds, entitlementDefinitionIds);
        
        // No user or group ids are derived from the criteria, so that argument is always null on
        // this path.
        return reassignItemsPhase2(certificationId, processId, assigneeID, null, roleIds, appInstanceIds, entitlementDefinitionIds,
                comments);
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public Integer getPhase(Long idcId, String processId) {
		// Zero is returned when no task or certification is found. A non-null processId takes
		// precedence, and idcId is then not consulted.
		Integer retState = new Integer( 0 );
		if(processId != null){			
			final CertificationTaskInfo tInfo = certificationTaskManager.getTaskInfo(processId); 
			if(tInfo != null) {
			    retState = tInfo.getCertificationState();
			}
		} else {
		    final IdentityCertification certification = this.idcManager.getCertification(idcId); 
		    if(certification != null) {
		        retState = certification.getCertificationState();
		    }
		}	
		
		return retState;
	}
	
	/**
     * {@inheritDoc}
     */
	@Override
	public List<CertificationHistory> getCertificationHistory(Long certificationID, String processId, EntityType entityType, Long userID, Long accountID) throws CertificationServiceException{
	    return this.idcManager.getCertificationHistory(certificationID, entityType, userID, accountID );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AppInstCertificationStats getAppInstCertificationStats(Long certificationID, String processId) throws CertificationServiceException {	    	   	
	    return this.idcManager.getAppInstCertificationStats(certificationID, processId);
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IDCApplicationInstance> getIDCApplicationInstancesByBatch(Long certificationID, String processId, PaginationContext context, SearchCriteria filter) throws CertificationServiceException {
		
		return this.applicationInstanceCertificationManager.getBatchIDCApplicationInstancesByCertification(certificationID, processId, context, filter, true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getIndexForIDCApplicationInstance(Long certificationID, String processId, long entityId, PaginationContext context, SearchCriteria filter) throws CertificationServiceException {
		
		return this.applicationInstanceCertificationManager.getIndexForIDCApplicationInstance(certificationID, processId, entityId, context, filter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IDCAccountAttributeWrapper> loadBatchApplicationInstanceAccounts(Long certificationID, String processId, Long applicationInstanceID, PaginationContext context, SearchCriteria filter) throws CertificationServiceException {
		
		return applicationInstanceCertificationManager.loadBatchApplicationInstanceAccounts(certificationID, processId, applicationInstanceID, context, filter);
	}
	
	@Override
	public Long getFilteredAccountAttributeValueCountByCertification(
			Long certificationID, String processId, Long applicationInstanceID, SearchCriteria filter)	throws CertificationServiceException {
		
		return applicationInstanceCertificationManager.getFilteredAccountAttributeValueCountByCertification(certificationID, processId, applicationInstanceID, filter);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateApplicationInstanceCertificationComments(Long certificationID, String processId, Set<Long> applicationInstanceIds, String comments) throws CertificationServiceException {
		
	    applicationInstanceCertificationManager.updateApplicationInstanceCertificationComments(certificationID, processId, applicationInstanceIds, comments);
	    //update process and certification level stats
	    updateCertProgress(certificationID, true, false);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateApplicationInstanceCertificationComments(Long certificationID, String processId, SearchCriteria filter, String comments) throws CertificationServiceException
	{
		Set<Long> filteredAPKeySet = new HashSet<Long>(
					applicationInstanceCertificationManager.getApplicationInstanceEntityIdsByFilter(
							certificationID,
							processId,
							CertificationUtil.convertSearchCriteria( filter )
					)
			);

		// Stats are refreshed after this block even when the filter matched no instance.
		if( filteredAPKeySet != null && filteredAPKeySet.size() > 0 ) {
			
			applicationInstanceCertificationManager.updateApplicationInstanceCertificationComments(certificationID, processId, filteredAPKeySet, comments);
		}
		
	    //update process and certification level stats
		updateCertProgress(certificationID, true, false);
	}	


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void certifyRemainingApplicationInstanceContent(Long certificationID, String processId, Set<Long> applicationInstanceIds, String comments) throws CertificationServiceException  {

	    applicationInstanceCertificationManager.certifyRemainingApplicationInstanceContent(certificationID, processId, applicationInstanceIds, comments);
	    
        // Decisions pass true for both stats flags. Comment-only changes pass false as the second.
        updateCertProgress(certificationID, true, true);
	}	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void certifyRemainingApplicationInstanceContent(Long certificationID, String processId, SearchCriteria filter, String comments) throws CertificationServiceException {

		Set<Long> filteredAPKeySet = new HashSet<Long>(
					applicationInstanceCertificationManager.getApplicationInstanceEntityIdsByFilter(
							certificationID,
							processId,
							CertificationUtil.convertSearchCriteria( filter )
					)
			);

		// Unlike the comment overload, nothing is certified and stats are left alone when the
		// filter matches no instance.
		if( filteredAPKeySet != null && filteredAPKeySet.size() > 0 ) {
			
			applicationInstanceCertificationManager.certifyRemainingApplicationInstanceContent(certificationID, processId, filteredAPKeySet, comments);

            updateCertProgress(certificationID, true, true);
		}
	}		
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void certifyApplicationInstances(Long certificationID, String processId, Integer status, SearchCriteria filter, String comments) throws CertificationServiceException {
		
		Set<Long> filteredAPKeySet = new HashSet<Long>(
				applicationInstanceCertificationManager.getApplicationInstanceEntityIdsByFilter(
						certificationID,
						processId,
						CertificationUtil.convertSearchCriteria( filter )
				)
			);
		
		// An empty filter result skips the delegate entirely, so no decision, history event or
		// stats update happens.
		if( filteredAPKeySet != null && filteredAPKeySet.size() > 0 ) {
			
			certifyApplicationInstances(certificationID, processId, status, filteredAPKeySet, comments);
		}
	}
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void certifyApplicationInstances( Long certificationID, String processId, Integer status, Set<Long> applicationInstanceIds, String comments ) throws CertificationServiceException {
		
		applicationInstanceCertificationManager.certifyApplicationInstances(certificationID, processId, applicationInstanceIds, status, comments);
		
		// The history event is written after the decision is applied, as one entry covering every
		// selected instance.
		actionHistoryHelper.insertLineItemDecisionEvent(certificationID, new Date(), status, processId, new ArrayList<Long>( applicationInstanceIds ), EntityType.APPLICATION_INSTANCE, comments);
		
		updateCertProgress(certificationID, true, true);
	}

	@Override
	public void certifyApplicationInstanceEntitlements(Long certificationId, String processId, Long appInstEntityId, Set<Long> accountEntityIds, Set<Long> entAsgnEntityIds, Integer code,
			Date endDate, String comment) throws CertificationServiceException {
		
		final List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		final List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
	     
	    // The event is built first, attributed to the id of the current user, and added to the
	    // list that both manager calls below receive.
	    actionHistoryHelper.addEventData(
	    		actionHistoryHelper.getAction(code), certificationId, userService.getUserByUsername( idcManager.whoami() ).getId(),
				processId, null, null, comment, new Date(), null, actionHistoryList );
		
		// Entitlement assignments are processed before accounts. Both calls share the same history
		// and scope lists, which are persisted only after both have run.
		applicationInstanceCertificationManager.certifyEntitlementAssignment(certificationId, processId, appInstEntityId, entAsgnEntityIds, code, endDate, comment, actionHistoryList, actionHistoryScopeList);		    
		applicationInstanceCertificationManager.certifyAccounts(certificationId, processId, appInstEntityId, accountEntityIds, code, endDate, comment, actionHistoryList, actionHistoryScopeList);
			    
		//update action history and action history scope
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
			    
		// Stats are refreshed after the history is written.
		this.updateCertProgress(certificationId, true, true);		    
	}
	
	@Override
    public void certifyApplicationInstanceEntitlements(Long certificationId, String processId, Long appInstEntityId, SearchCriteria searchCriteria,
            Integer code, Date endDate, String comment) throws CertificationServiceException {
		final List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		final List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
	     
	    actionHistoryHelper.addEventData(
	    		actionHistoryHelper.getAction(code), certificationId, userService.getUserByUsername( idcManager.whoami() ).getId(),
				processId, null, null, comment, new Date(), null, actionHistoryList );
		
		// Same sequence as the id-based overload, with the items chosen by the search criteria.
		applicationInstanceCertificationManager.certifyEntitlementAssignment(certificationId, processId, appInstEntityId, searchCriteria, code, endDate, comment, actionHistoryList, actionHistoryScopeList);		    
		applicationInstanceCertificationManager.certifyAccounts(certificationId, processId, appInstEntityId, searchCriteria, code, endDate, comment, actionHistoryList, actionHistoryScopeList);
			    
		//update action history and action history scope
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
			    
		this.updateCertProgress(certificationId, true, true);
	}

    @Override
    public void updateApplicationInstanceEntitlementComments(Long certificationId, String processId, Long applicationInstEntityId,
            Set<Long> accountEntityIds, Set<Long> entAsgnEntityIds, String comment) throws CertificationServiceException {
        // Comments go to entitlement assignments first, then accounts. The false flag marks this
        // as a comment change, not a decision.
        applicationInstanceCertificationManager.updateEntitlementAssignmentComments(certificationId, processId, entAsgnEntityIds, comment);
        applicationInstanceCertificationManager.updateAccountComments(certificationId, processId, accountEntityIds, comment);
        updateCertProgress(certificationId, true, false);
    }

    @Override
    public void updateApplicationInstanceEntitlementComments(Long certificationId, String processId, Long applicationInstEntityId,
            SearchCriteria searchCriteria, String comment) throws CertificationServiceException {
        // Same as the id-based overload, with the items chosen by the search criteria.
        applicationInstanceCertificationManager.updateEntitlementAssignmentComments(certificationId, processId, applicationInstEntityId, searchCriteria, comment);
        applicationInstanceCertificationManager.updateAccountComments(certificationId, processId, applicationInstEntityId, searchCriteria, comment);
        updateCertProgress(certificationId, true, false);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Long getFilteredApplicationInstanceCountByCertification(Long certificationID, String processId, SearchCriteria filter) throws CertificationServiceException { 

		return this.applicationInstanceCertificationManager.getFilteredApplicationInstanceCountByCertification(certificationID, processId, filter, true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public RoleCertificationStats getRoleCertificationStats(Long certificationID, String processId) throws CertificationServiceException {
		
	    return this.idcManager.getRoleCertificationStats(certificationID, processId);
	}

	/**
	 * @deprecated not implemented; always throws UnsupportedOperationException
	 */
	@Deprecated
	public Long getRolePolicyEntitlementCount( Long certificationID, Map<String, Object> params ) throws CertificationServiceException
	{
		throw new UnsupportedOperationException("method not implemented");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IDCRoleUser> getRoleMembersByBatch(Long certificationID, String processId, Long roleEntityID, PaginationContext context, SearchCriteria filter) throws CertificationServiceException {
		return this.roleCertificationManager.getRoleMembersByBatch(certificationID, processId, roleEntityID, context, filter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch( Long certificationID, String processId, Long roleEntityID, PaginationContext context, SearchCriteria filter ) throws CertificationServiceException {
		final List<IDCPolicyAttributeWrapper> idcPolicyAttributeWrappers = this.roleCertificationManager.getRolePolicyEntitlementsByBatch(certificationID, processId, roleEntityID, context, filter);
		
		return idcPolicyAttributeWrappers;
	}

    @Override
    public Long getRoleMemberCount(Long certificationId, String processId, Long roleEntityId, SearchCriteria searchCriteria)
            throws CertificationServiceException {
        return this.roleCertificationManager.getRoleMemberCount(certificationId, processId, roleEntityId, searchCriteria);
    }

    @Override
    public Long getRolePolicyEntitlementCount(Long certificationId, String processId, Long roleEntityId, SearchCriteria searchCriteria)
            throws CertificationServiceException {
        return this.roleCertificationManager.getRolePolicyEntitlementCount(certificationId, processId, roleEntityId, searchCriteria);
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateRoleMemberStatusWithFilter(Long certificationID, String processId, Long roleEntityID, SearchCriteria filter, Integer status, Date decisionDate, String comments) throws CertificationServiceException {

		// Member ids are resolved from the filter and collapsed into a set before delegating, so
		// history and stats are handled by the selected-ids method.
		List<Long> userIds = this.roleCertificationManager.getRoleMemberIdsByFilter(certificationID, processId, roleEntityID, filter);

		updateSelectedRoleMemberStatus(certificationID, processId, roleEntityID, new HashSet<Long>(userIds), status, decisionDate, comments);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateRoleMemberCommentsWithFilter(Long certificationID, String processId, Long roleEntityID, SearchCriteria filter, String comments) throws CertificationServiceException {

	    // Same as the status variant: ids are resolved from the filter and deduplicated, and the
	    // stats refresh is done by the delegate.
	    List<Long> userIds = this.roleCertificationManager.getRoleMemberIdsByFilter(certificationID, processId, roleEntityID, filter);
	    
	    updateSelectedRoleMemberComments(certificationID, processId, roleEntityID, new HashSet<Long>(userIds), comments);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateSelectedRoleMemberStatus(Long certificationID, String processId, Long roleEntityID, Set<Long> userEntityIDs, Integer status, Date decisionDate, String comments) throws CertificationServiceException {
		
		// The same member ids go to the manager and then to the history record, each time as a new
		// list.
		this.roleCertificationManager.updateSelectedRoleMemberStatus( certificationID, processId, roleEntityID, new ArrayList<Long>( userEntityIDs ), status, decisionDate, comments );
		
		//insert action history
		actionHistoryHelper.insertRoleCertificationCertifyEvent(certificationID, new Date(), status, processId, roleEntityID, new ArrayList<Long>( userEntityIDs ), null, null, comments);
		
		updateCertProgress(certificationID, true, true);	
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateSelectedRoleMemberComments(Long certificationID, String processId, Long roleEntityID, Set<Long> userEntityIDs, String comments) throws CertificationServiceException {
		
	    this.roleCertificationManager.updateSelectedRoleMemberComments( certificationID, processId, roleEntityID, new ArrayList<Long>( userEntityIDs ), comments );
	    
	    updateCertProgress(certificationID, true, false);    
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateRolePolicyStatusWithFilter(Long certificationID, String processId, Long roleEntityID, SearchCriteria filter, Integer status, Date decisionDate, String comments) throws CertificationServiceException {
		
		// No pagination context is passed. The returned wrappers are split into policy ids and
		// attribute value ids.
		List<IDCPolicyAttributeWrapper> wrappers = getRolePolicyEntitlementsByBatch( certificationID, processId, roleEntityID, null, filter );
		List<Long> policyEntityIDs = new ArrayList<Long>();
		List<Long> attributeValueEntityIDs = new ArrayList<Long>();
		List<Long> valueContainerEntityIDs = new ArrayList<Long>();
		
		if (null != wrappers && !wrappers.isEmpty()) {
			for(IDCPolicyAttributeWrapper w : wrappers) { 
				// A wrapper without an attribute name stands for a policy, and one with a name
				// stands for an attribute value.
				if (null == w.getAttributeName()) {
					policyEntityIDs.add( w.getEntityId() );
				} else {
					attributeValueEntityIDs.add( w.getEntityId() );
				}
			}
		}
		
		// Both id lists become sets here, so duplicate wrappers collapse to one id.
		updateSelectedRolePolicyStatus(certificationID, processId, roleEntityID, new HashSet<Long>(policyEntityIDs), new HashSet<Long>(attributeValueEntityIDs), status, decisionDate, comments);	
	}
	
}

package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationCreationContext.ReviewerWrapper;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Builds and updates user certifications: delegation and undelegation of line items, and batch
 * persistence of user, role, account and attribute snapshots with their decision rows.
 */
public class UserCertificationManagerImpl extends AbstractCertificationManager implements
		UserCertificationManager {

	private Logger logger = SuperLogger.getLogger();
	private UserCertificationDao userCertificationDao;
	private IDCManager idcManager;



	@Override
	public String delegateItemsPhaseTwo(IdentityCertification idc, String currentTaskUid,
			Long lastReviewerId, Long recipientId, List<Long> roleEntityIds,
			List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds,
			String comments)throws SelfCertificationException {
		
		User delegatedReviewer = userService.getUser(recipientId);
		Date actionDate = new Date();
		
		// The configuration is loaded once and cached on the certification object.
		if (idc.getConfiguration() == null) {
			IDCConfiguration config =
				this.idcManager.getCertificationConfiguration(idc.getId());
			idc.setConfiguration(config);
		}
		
		List<CertificationEntity> entitiesToDelegate = new ArrayList<>();
		
		/* 
		 * Passing roleEntityIds, appInstanceEntityIds & entitlementDefinitionEntityIds
		 * to cert services API to account for roles, accounts & entitlements 
		 * delegated TOGETHER.
		 */
		List<Long> userRoleEntityIds = null;
		// A type whose id list is null or empty is not fetched, and its id list stays null so its
		// decision-table update below is skipped.
		if (null != roleEntityIds && !roleEntityIds.isEmpty()) {
			List<CertificationEntity> memberships = getEntitiesToDelegate(idc.getId(), 
					EntityType.USER_ROLE, roleEntityIds);
			entitiesToDelegate.addAll(memberships);
			// Ids come from the filtered entities, so items that were already delegated are not
			// moved to the new reviewer again.
			userRoleEntityIds = new ArrayList<>();
			for (CertificationEntity e : memberships) {
				userRoleEntityIds.add(e.getEntityId());
			}
		}
		
		List<Long> accountEntityIds = null;
		if (null != appInstanceEntityIds && !appInstanceEntityIds.isEmpty()) {
			List<CertificationEntity> memberships = getEntitiesToDelegate(idc.getId(), 
					EntityType.ACCOUNT, appInstanceEntityIds);
			entitiesToDelegate.addAll(memberships);
			accountEntityIds = new ArrayList<>();
			for (CertificationEntity e : memberships) {
				accountEntityIds.add(e.getEntityId());
			}
		}
		
		List<Long> accountAttributeValueEntityIds = null;
		if (null != entitlementDefinitionEntityIds && !entitlementDefinitionEntityIds.isEmpty()) {
			List<CertificationEntity> memberships = getEntitiesToDelegate(idc.getId(), 
					EntityType.ACCOUNT_ATTRIBUTE_VALUE, entitlementDefinitionEntityIds);
			entitiesToDelegate.addAll(memberships);
			accountAttributeValueEntityIds = new ArrayList<>();
			for (CertificationEntity e : memberships) {
				accountAttributeValueEntityIds.add(e.getEntityId());
			}
		}
		
		/* 
		 * Make sure entitiesToDelegate is not empty before making API call to cert-services.
		 */
		if (entitiesToDelegate.isEmpty()) {
			logger.info(" nothing to delegate in task:" + currentTaskUid + " certification name:" + idc.getName());
			return null;
		}
		
		// Roles, accounts and entitlements go in one call so they land in the same delegated task.
		String delegatedTaskUid = certificationTaskManager.delegateEntities(
				idc, lastReviewerId, entitiesToDelegate, delegatedReviewer, 
				comments, actionDate, currentTaskUid);

		
		// The decision rows can only be updated after the call, because the new task uid comes
		// from it.
		if (null != userRoleEntityIds) {
			this.userCertificationDao.updateEntityDecisionTables(userRoleEntityIds, 
					EntityType.USER_ROLE, null, delegatedReviewer.getId(), delegatedTaskUid);
		}
		if (null != accountEntityIds) {
			this.userCertificationDao.updateEntityDecisionTables(accountEntityIds, 
					EntityType.ACCOUNT, null, delegatedReviewer.getId(), delegatedTaskUid);
		}
		if (null != accountAttributeValueEntityIds) {
			this.userCertificationDao.updateEntityDecisionTables(accountAttributeValueEntityIds, 
					EntityType.ACCOUNT_ATTRIBUTE_VALUE, null, delegatedReviewer.getId(), delegatedTaskUid);
		}
		return delegatedTaskUid;
	}
	
	
	
	/**
	 * Only phase-2 entities are considered, and those whose last action is a delegation are
	 * dropped.
	 */
	private List<CertificationEntity> getEntitiesToDelegate(Long certId, EntityType entityType,
			List<Long> entityIds) {
		List<CertificationEntity> entitiesToDelegate = 
				this.userCertificationDao.getCertificationEntitiesByType(certId, STATE_PHASE_2, 
						entityIds, entityType);
		
		// remove already delegated entities 
		List<CertificationEntity> delegatedMemberships = new ArrayList<>();
		for (CertificationEntity e : entitiesToDelegate) {
			logger.finest(" entityId: " + e.getEntityId() + " current action:" + e.getLastAction());
			if (LINE_ITEM_DELEGATED.equals(e.getLastAction())) {
				delegatedMemberships.add(e);
			}
		}
		// removeAll matches by equals, so this relies on CertificationEntity equality.
		entitiesToDelegate.removeAll(delegatedMemberships);
		
		return entitiesToDelegate;
	}


	@Override
	public void unDelegateItemsPhaseOne(IdentityCertification idc, String currentTaskUid,
			Long lastReviewerId, List<Long> entityIds, String comments) {
		
		Date actionDate = new Date();
		// Phase one undelegates whole users. The user rows and then each child type are updated
		// with the same comments and timestamp, so children stay in step with their users.
		this.certificationTaskManager.unDelegateItems(STATE_PHASE_1, lastReviewerId, entityIds, 
				EntityType.USER, comments, actionDate, true);
		
		this.userCertificationDao.updateTaskInfoForUsers(null, comments, actionDate, entityIds);
		
		EntityType[] entityTypes = new EntityType[] {EntityType.USER_ROLE, 
				EntityType.ACCOUNT, EntityType.ACCOUNT_ATTRIBUTE_VALUE};
		for (EntityType entityType : entityTypes) {
			this.userCertificationDao.updateTaskInfoForUserChildrenEntities(null, comments, 
					actionDate, entityIds, entityType);
		}
	}



	@Override
	public void unDelegateItemsPhaseTwo(IdentityCertification idc, Long lastReviewerId,
			Map<EntityType, List<Long>> delegatedDetails, String comments) {
		Date actionDate = new Date();
		// One undelegation call is made per entity type, all sharing one timestamp. An empty map
		// does nothing.
		for (Map.Entry<EntityType, List<Long>> entry : delegatedDetails.entrySet()) {
			this.certificationTaskManager.unDelegateItems(STATE_PHASE_2, lastReviewerId, 
					entry.getValue(), entry.getKey(), comments, actionDate, false);
		}
	}


	
	@Override
	public int persistUsersBatch(IdentityCertification idc, List<IDCUser> batchOfUsers, 
			List<IdentityCertification> _certifications, CertificationCreationContext ctx) {
		
		// A null or empty batch writes nothing and reports 0.
		if (batchOfUsers == null || batchOfUsers.isEmpty()) { return 0; }
		
		
		UserManagerContext batchStopWatchCtx = new UserManagerContext(
				"Stats for persistUsersBatch batch size: " + batchOfUsers.size() + " users");
		
		logger.log(Level.FINE, "Persisting "+batchOfUsers.size()+" IDCUsers");
		
		List<String> usernames = new ArrayList<String>();
		Set<String> roleNames = new HashSet<>();

		// to look for attribute updates on existing users
		
		for (IDCUser bUser : batchOfUsers) {
			usernames.add(bUser.getUserName());
			List<IDCUserRole> roles = bUser.getRoles();
			if (roles != null)
				for (IDCUserRole role : roles) {
					roleNames.add(role.getRoleName());
				}
		}
	
		SRMStopWatch sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("User read/check [read]", "users");
		sw.start();
		Map<String,IDCUser> existingUsers = new HashMap<>();
		Map<String,IDCRole> existingRoles = new HashMap<>();


			List<IDCUser> allUsersByUsernames = identityCertificationDao.getLatestIDCUserSnapshotsJDBC(usernames);
			logger.fine("User read by usernames in SQL [read] NEW : Objects read : "+(allUsersByUsernames != null ? allUsersByUsernames.size() : 0));

			for (IDCUser dUser : allUsersByUsernames) {
				existingUsers.put(dUser.getUserName(), dUser);
			}
			sw.suspend(usernames.size());


			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Role read/check[read]", "role");
			sw.start();
		
			for (IDCRole dRole : identityCertificationDao.getLatestIDCRoleSnapshotsJDBC(
				new ArrayList<String>(roleNames))) {
			
				existingRoles.put(dRole.getRoleName(), dRole);
			}
		sw.suspend(roleNames.size());

		List<IDCUser> newUsers = new ArrayList<>();
		List<IDCUser> certUsers = new ArrayList<>();
		List<IDCRole> newRoles = new ArrayList<>();
		List<IDCUserRole> userRoles = new ArrayList<>();
		List<IDCAccount> allAccounts = new ArrayList<>();

		List<IDCAccountAttribute> accountAttributes = new ArrayList<>();

		Map<String, IDCUser> existingCertUsers = null;
		IDCConfiguration config = idc.getConfiguration();

		sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Stats for loop batch all user processing", "user");
		sw.start();
		UserManagerContext userProcessingStopWatchCtx =  new UserManagerContext(
				"Stats individual user processing accounts/entitlements for " + batchOfUsers.size() + " users");
		
		for (IDCUser bUser : batchOfUsers) {
			
			logger.log(Level.FINE, "IDCUser:"+bUser.getUserName());
			boolean oldIncrementalUser = false;

			IDCUser eUser = existingUsers.get(bUser.getUserName());

			// A new snapshot row is made when the user is unknown, has changed, or is flagged by
			// isUserUpdatedSRM. Putting it into existingUsers means a later entry with the same
			// user name in this batch compares against this snapshot.
			if (eUser == null || isUserUpdated(bUser, eUser) || isUserUpdatedSRM(bUser)) {
				bUser.setId(this.findNextSequenceId("CERTS_USER_SEQ"));
				existingUsers.put(bUser.getUserName(), bUser);
				eUser = bUser;
				newUsers.add(eUser);
			}

			IDCUser certUser = new IDCUser();
			certUser.setId(eUser.getId());
			certUser.setEntityId(-1l);
			certUser.setUserName(bUser.getUserName());
			certUser.setCertificationId(idc.getId());
			certUser.setWorksForMe(bUser.getWorksForMe());
			certUser.setLastAction(bUser.getWorksForMe());
			certUser.setCertificationDate(bUser.getCertificationDate());
			certUser.setCertifiedBy(bUser.getCertifiedBy());	
			ReviewerWrapper reviewerWrapper = ctx.getWrapperByUserId(bUser.getIamUserId());
			if (reviewerWrapper != null) {
				reviewerWrapper.addIDCUserId(certUser.getId());
			}
			certUsers.add(certUser);

			List<IDCUserRole> _userRoles = new ArrayList<>();
			
			if (bUser.getRoles() != null) {
				List<IDCUserRole> roles = bUser.getRoles();
				for (IDCUserRole uRole : roles) {
					IDCRole tmpRole = existingRoles.get(uRole.getRoleName());
					// An existing role snapshot is replaced only if it is strictly older than the
					// incoming update date. If either date is null, the existing snapshot is
					// reused.
					if (tmpRole == null 
						|| ((uRole.getUpdateDate() != null) && (tmpRole.getUpdateDate() != null)
								&& tmpRole.getUpdateDate().before(uRole.getUpdateDate()))) {
						
						uRole.setId(this.findNextSequenceId("CERTS_ROLE_SEQ"));
						// Other users in this batch who hold the same role reuse this id, so the
						// role is inserted once.
						existingRoles.put(uRole.getRoleName(), uRole);
						tmpRole = uRole;
						newRoles.add(tmpRole);
					}
					
					IDCUserRole userRole = new IDCUserRole();
					userRole.setId(tmpRole.getId());
					userRole.setRoleName(tmpRole.getRoleName());
					userRole.setUserId(eUser.getId());
					userRole.setCertificationId(idc.getId());
					userRole.setIAMRoleId(tmpRole.getIAMRoleId());
					userRole.setSummaryRisk(uRole.getSummaryRisk());
					userRole.setUserRoleItemRisk(uRole.getUserRoleItemRisk());
					userRole.setOpenSodViolations(uRole.getOpenSodViolations());
					userRole.setSodRisk(uRole.getSodRisk());
					userRole.setLastCertificationDecision(uRole.getLastCertificationDecision());
					userRole.setProvisioningMethod(uRole.getProvisioningMethod());
					userRole.setProvisionedBy(uRole.getProvisionedBy());
					userRole.setRequestDate(uRole.getRequestDate());
					userRole.setRequesterLogin(uRole.getRequesterLogin());
					userRole.setRequestKey(uRole.getRequestKey());
					userRole.setLastCertRisk(uRole.getLastCertRisk());
					userRole.setProvMechRisk(uRole.getProvMechRisk());
					// -1 marks a user with no entity id yet. The id is drawn at most once, on the
					// first role or account, so all children share one parent entity id. A user
					// with neither keeps -1.
					if (certUser.getEntityId() == -1l) {
						certUser.setEntityId(this.findNextSequenceId("CERTD_USER_SEQ"));
					}
					userRole.setParentEntityId(certUser.getEntityId());
					_userRoles.add(userRole);
				}
				
				// A null result from the loader keeps the full role list. A non-null result
				// replaces the list with the incremental difference, and an empty difference
				// leaves the user with no roles. Any earlier roles mark the user as seen in a
				// previous increment.
				if (idc.isIncremental() && _certifications != null) {					
					List<IDCUserRole> _roles = loadCumulativeUserRolesFromCertifications(eUser.getIamUserId(), _certifications);
					if (_roles != null) {
						if (_roles.size() > 0) {
							oldIncrementalUser = true;
						}
						List<IDCUserRole> updatedRoles = getIncrementalUserRoles(_userRoles, _roles, idc.isIncrementalWithPreviousStatus());
						if (updatedRoles != null && updatedRoles.size() > 0) {
							_userRoles.clear();
							_userRoles.addAll(updatedRoles);
						} else {
							_userRoles.clear();
						}
					}
				}

				userRoles.addAll(_userRoles);
			}


			List<IDCAccount> _userAccounts = new ArrayList<>();
			List<IDCAccountAttribute> _accountAttributes = new ArrayList<>();
			
			
			
			if (bUser.getAccounts() != null) {
				
				// The timestamp makes the stopwatch name distinct per call, even for repeated user
				// names.
				String tmStr = Long.toString(System.currentTimeMillis());
				SRMStopWatch sw1 = userProcessingStopWatchCtx.getMTSRMStopWatches().getStopWatch(
						bUser.getUserName() + tmStr + ": build both accounts & entitlements ", 
						"account+entitlement"
				);	
				sw1.start();
					
				for (IDCAccount account : bUser.getAccounts()) {
					// Unlike users and roles, every account gets a fresh snapshot id on every run.
					account.setId(this.findNextSequenceId("CERTS_ACCOUNT_SEQ"));
					account.setUserId(eUser.getId());
					account.setCertificationId(idc.getId());
					if (certUser.getEntityId() == -1l) {
						certUser.setEntityId(this.findNextSequenceId("CERTD_USER_SEQ"));
					}
					account.setParentEntityId(certUser.getEntityId());
					account.setState(STATE_NEW);

					if (account.getIDCAttributes() != null) {
						_accountAttributes.addAll(createAccountAttributes(account, batchStopWatchCtx));
					} else {
						logger.log(Level.FINE, "account "+account.getName()+" has no attributes");
					}
					_userAccounts.add(account);
				}

				
				// Attributes are rebuilt only from the accounts that survive the incremental
				// comparison. An updated account survives only if its attribute list is non-null
				// and either has entries or the configuration certifies accounts with no
				// attributes.
				if (idc.isIncremental() && _certifications != null) {					
					List<IDCAccount> _accounts = loadCumulativeAccountsFromCertificationsByIamUserId(
							bUser.getIamUserId(), _certifications, idc.isIncrementalWithPreviousStatus());
					if (_accounts != null) {
						if (_accounts.size() > 0) {
							oldIncrementalUser = true;
						}						
						List<IDCAccount> updatedAccounts = getIncrementalIDCAccounts(_userAccounts, _accounts,
								idc.isIncrementalWithPreviousStatus());

						if (updatedAccounts != null && updatedAccounts.size() > 0) {
							logger.log(Level.FINE, "--> "+updatedAccounts.size()+" accounts have been updated");
							_userAccounts.clear();					
							_accountAttributes.clear();					
							for (IDCAccount updatedAccount : updatedAccounts) {
								if (updatedAccount.getIDCAttributes() != null && 
									(idc.getConfiguration().isCertifyAccountsWithNoAttributes() 
										|| updatedAccount.getIDCAttributes().size() > 0)) {
									_userAccounts.add(updatedAccount);
									_accountAttributes.addAll(createAccountAttributes(updatedAccount, batchStopWatchCtx));
								}
							}
						} else {
							logger.log(Level.FINE, "--> No accounts have been updated, ");
							_userAccounts.clear();					
							_accountAttributes.clear();					
						}						
					}
				}
				allAccounts.addAll(_userAccounts);
				accountAttributes.addAll(_accountAttributes);
				sw1.suspend(_userAccounts.size()+_accountAttributes.size());
			}
			
			if ( idc.isIncremental() ) {
				if ( idc.isIncrementalWithPreviousStatus() ) {
					// put the "Comment", "Decision" and "Lineitem date"
					// from the previous incremental (if any)
					// into the newly certified item
					if ( existingCertUsers == null ) {
						// The map is built once, on the first user that needs it, and reused for
						// the rest of the batch.
						existingCertUsers = new HashMap<String, IDCUser>();
						if ( _certifications != null ) {
							// Reversing the list makes entries from the first certifications in
							// the list overwrite those from later ones in the map. The list is
							// reversed back afterwards because the same list is passed to the
							// loaders for every later user in the batch.
							Collections.reverse( _certifications);
							for ( IdentityCertification cert : _certifications ) {
								List<IDCUser> existingCertUserList = 
									identityCertificationDao.getIDCUsersByCertification(cert.getId());
								if ( existingCertUserList == null )
									continue;
								for ( IDCUser existingCertUser : existingCertUserList ){
									String userName = existingCertUser.getUserName();
									existingCertUsers.put(userName, existingCertUser);
								}
							}
							Collections.reverse( _certifications);
						}
					}
					String certUserName = certUser.getUserName();
					if ( existingCertUsers != null && existingCertUsers.containsKey(certUserName)){
						IDCUser existingCertUser = existingCertUsers.get(certUserName);
						certUser.setWorksForMe(existingCertUser.getWorksForMe());
						certUser.setCertificationComments(existingCertUser.getCertificationComments());
						certUser.setCertificationDate(existingCertUser.getCertificationDate());
						certUser.setCertifiedBy(existingCertUser.getCertifiedBy());
						certUser.setReportsToUserId(existingCertUser.getReportsToUserId());
					}
				}
				if ( (_userRoles == null || _userRoles.size() <= 0) && 
						(_userAccounts == null || _userAccounts.size() <= 0) &&
						(!oldIncrementalUser && config.isCertifyUsersWithNoAccounts()) == false) {
					certUsers.remove(certUser);
				}
			}
		}
		sw.suspend(batchOfUsers.size());
		logger.fine(userProcessingStopWatchCtx.getMTSRMStopWatches().preetyPrintAllThreadsStopWatches());
		// Snapshot rows are written before the decision rows that carry their ids: users before
		// cert users, roles before user roles, account snapshots before account decisions.
		if (newUsers.size() > 0) {
			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert user snapshot table[write]", "user");
			sw.start();	
			identityCertificationDao.insertIDCUsersJDBC(newUsers);
			udfUserDao.insertUserUDFList(newUsers);
			sw.suspend(newUsers.size());
		}


		if (certUsers.size() > 0) {
			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert user decision table[write]", "user");
			sw.start();	
			userCertificationDao.insertIDCCertUsersJDBC(certUsers);
			sw.suspend(certUsers.size());
		}

		if (newRoles.size() > 0) {
			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert role snapshot table[write]", "roles");
			sw.start();
			idcRoleDao.insertIDCRolesJDBC(newRoles);
			for (IDCRole newRole : newRoles) {
				if (newRole.getUdfMap() != null && newRole.getUdfMap().size() > 0) {
					idcCatalogUDFDao.insertCatalogUDFs(
							newRole.getId(), EntityType.ROLE, newRole.getUdfMap());
				}
			}
			sw.suspend(newRoles.size());
		}

		if (userRoles.size() > 0) {
			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert role decision table[write]", "roles");

			sw.start();
			userCertificationDao.insertIDCUserRolesJDBC(userRoles);
			sw.suspend(userRoles.size());
		}

		if (allAccounts.size() > 0) {
			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert accounts snapshot table[write]", "accounts");
			sw.start();	
			identityCertificationDao.insertIDCAccountsJDBC(allAccounts);
			sw.suspend(allAccounts.size());

			sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert accounts decision table[write]", "accounts");
			sw.start();	
			userCertificationDao.insertIDCUserAccountsJDBC(allAccounts);
			sw.suspend(allAccounts.size());
		}


		if (accountAttributes.size() > 0) {			
			List<IDCAccountAttribute> accountAttributesID = new ArrayList<>();
			Set<IDCAccountAttribute> acctAttrIDCert = new HashSet<>();
			// Attributes without an id are split. Non-certifiable ones take an id from
			// CERTS_ACCT_ENT_ASGN_SEQ here. Certifiable ones go to the combined insert, and the
			// set collapses entries that are equal.
			for(IDCAccountAttribute av : accountAttributes){
				if(av.getId() == null){
					if(av.isCertifiable()){
						acctAttrIDCert.add(av);
					}else{
						Long id = this.findNextSequenceId("CERTS_ACCT_ENT_ASGN_SEQ");
						av.setId(id);
						accountAttributesID.add(av);
					}
					
					
				}else
					accountAttributesID.add(av);
			}
			if(!accountAttributesID.isEmpty())
				insertAccountAttrWithID(accountAttributesID);
			
			if(!acctAttrIDCert.isEmpty())
				userCertificationDao.insertIDCUserAccountAttributesCombinedJDBC(acctAttrIDCert);
				
		}
		
		logger.fine(userProcessingStopWatchCtx.getMTSRMStopWatches().preetyPrintAllThreadsStopWatches());

		// This counts decision users after incremental removals, so it can be smaller than the
		// batch size.
		return certUsers.size();
	}

}

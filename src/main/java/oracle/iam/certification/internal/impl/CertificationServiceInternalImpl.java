/*
 * Turns the revoke decisions recorded in a certification into remediation requests, and passes
 * lookups of last decisions and role certification history straight to IDCManager. The public
 * processCertificationRevokes(Long) loads the certification and picks its own configuration, else
 * the administration-wide one, else a default object. Only when automatic deprovisioning is
 * enabled does it call the private overload. That overload opens a legacy-auth client, lets the
 * certification's type code choose which revoke helpers run, marks the certification for requested
 * remediation if any helper reports a sent request, and then ends legacy auth. Collaborators
 * arrive through setters and must be set before processing; usrMap caches requester ids across
 * calls.
 */
package oracle.iam.certification.internal.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.impl.CertificationServiceImpl;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.internal.api.CertificationServiceInternal;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RemediationManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.certification.vo.RemediationRequestData;
import oracle.iam.oimcommon.api.ApplicationInstanceService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.provisioning.util.CommonUtil;

public class CertificationServiceInternalImpl extends CertificationServiceImpl implements CertificationServiceInternal {
    private static String CLASSNAME = CertificationServiceInternalImpl.class.getName();
    private Logger logger = SuperLogger.getLogger();

    private IDCManager idcManager;
    private CertificationAdministrationServiceInternal certificationAdministrationServiceInternal;
    private RemediationManager remediationManager;
    private UserCertificationManager userCertificationManager;
    private RoleCertificationManager roleCertificationManager;
    private ApplicationInstanceService applicationInstanceService;
    private UserService userService;

    /**
     * Maps a certifier user name to that user's id and is filled by createRemediationRequestData.
     * Nothing in this class removes entries, so ids persist for the life of this instance and are
     * shared by all certifications it processes.
     */
    public HashMap<String,Long> usrMap= new HashMap();

	public CertificationServiceInternalImpl() {
		super();
	}


    /**
     * Load all changes for list of users.
     *
     * @return list with certification changes.
     */
    @Override
    public List<LastCertDecision> findLastCertificationDecisionsForUsers(List<Long> userIds){
        // Passes the id list unchanged to IDCManager and returns its result as is, with no
        // filtering or merging here.
        return idcManager.findLastCertificationDecisionsForUsers(userIds);
    }

	@Override
    public void processCertificationRevokes(Long certificationId) throws RemediationException, CertificationEngineException {
        logger.fine(this.getClass().getName() + " : processCertificationRevokes(certid) : begin for certification Id : " + certificationId);
        // A null result skips all revoke work, so an unknown id only produces the begin and end
        // log lines.
        IdentityCertification certification = idcManager.loadCertification(certificationId);
        if( certification != null ) {
            logger.fine(certification.getName() + " completed...");
            IDCConfiguration config;
            // A configuration attached to the certification takes precedence over the
            // administration-wide configuration, which is loaded only when the certification has
            // none.
            if(certification.getConfiguration()!=null){
              config = certification.getConfiguration();
            }else{
              config = certificationAdministrationServiceInternal.loadCertificationConfiguration();
            }
            // A default-constructed configuration leaves the deprovisioning decision to
            // IDCConfiguration's own defaults rather than failing on a null config.
            if(config == null) {
                logger.fine(this.getClass().getName() + " : processCertificationRevokes(certid) :  Creating new config object");
                config = new IDCConfiguration();
            }
            logger.fine(this.getClass().getName() + " : processCertificationRevokes(certid) : Entitlement Flow Automatic Deprovisioning is Enabled : "+ config.isAutomaticDeprovisioningEnabled());
            // When automatic deprovisioning is off, no legacy-auth session is opened and no
            // remediation is sent.
            if( config.isAutomaticDeprovisioningEnabled() ) {
                processCertificationRevokes(certification, config);
            }
        }
        logger.fine(this.getClass().getName() + " : processCertificationRevokes(certid) : Completed processing revokes for certication id  : " +certificationId);
	}

	/**
	 * Sends remediation requests for the revoked items of the certification, depending on its type.
	 */
	private void processCertificationRevokes(IdentityCertification certification, IDCConfiguration config) throws RemediationException {
		logger.fine(this.getClass().getName() + " : processCertificationRevokes : begin for certification Id : "  + ( certification == null ? "null" : certification.getId() ) + " Certification Name : " +  ( certification == null ? "null" : certification.getName() ) + " Certification State : " +  ( certification == null ? "null" : certification.getState() ) +  " Certification Type : " +  ( certification == null ? "null" : certification.getType() ) + " Config: " + config);
		// Set by whichever branch ran and read after the switch to decide whether the
		// certification is marked as having requested remediation.
		boolean remediationRequestSent = false;
		OIMInternalClient oimClientLocal = null;
		
		try {
			// The client from beginLegacyAuth is passed to every helper so all remediation
			// requests go through the same session; if it cannot be obtained, a
			// RemediationException is thrown before any revoke work starts.
			oimClientLocal = CommonUtil.beginLegacyAuth();
		} catch (Exception e) {
            logger.log(Level.SEVERE, this.getClass().getName() + " : processCertificationRevokes : Error when getting OIM Internal Client : " , e);
            throw new RemediationException(e);
		}
		
		//EntitlementFlow
		switch (certification.getType()) {
		case 3:
			// Removing users from roles is skipped only when getCertifyUserRoles returns -1; any
			// other value lets it run.
			if(config.getCertifyUserRoles()!=-1){
              if(removeUsersFromRoles(certification, oimClientLocal)){
            	  remediationRequestSent = true;
              }
			}
			// Entitlement revokes are processed regardless of the role setting.
			if(revokeUserEntitlements(certification,oimClientLocal)){
              remediationRequestSent = true;
			}
			// disableUsers returns nothing, so user disable requests never by themselves cause the
			// certification to be marked for requested remediation.
			disableUsers(certification, oimClientLocal);
			break;

        case 12:
              // Two separate flags let the policy and member helpers each run on their own
              // settings; for example, revoked policies with no member removals give true ||
              // false, which is true.
              boolean reqSent1 = false;
              boolean reqSent2 = false;
              if(config.isCertifyRolePolicies()){
                reqSent1 = revokeRoleEntitlements(certification, oimClientLocal);
              }
              if(config.isCertifyRoleMembers()){
                reqSent2 = removeUsersFromRoles(certification, oimClientLocal);
              }
              remediationRequestSent = (reqSent1 || reqSent2);
              break;

        case 16:
            if( revokeUserEntitlements(certification,oimClientLocal) ) {
                remediationRequestSent = true;
            }
            break;

        case 32:
            remediationRequestSent = revokeAttributeValueEntitlements(certification, oimClientLocal);
            break;

        default:
            logger.fine("Unknown certification type ---> " + certification.getType());
        }

      // The mark is set once per call, and only after every helper for this type has run.
      if( remediationRequestSent ) {
          remediationManager.setCertificationForRequestedRemediation(certification);
      }

      try {
          // Legacy auth is ended for the user in the current context. A failure here is only
          // logged, so the method still returns normally after the remediation work.
          String loggedInUser = ContextManager.getOIMUser();
          CommonUtil.endLegacyAuth(oimClientLocal,loggedInUser);
   	 	  oimClientLocal = null;
      }catch(Exception e) {
   		 logger.log(Level.SEVERE, "Error when ending legacy auth - ",e );
   	  }

      logger.fine("certification state, exiting processCertificationRevokes ---> " + certification.getState());
	}


    /**
     * Builds one remediation request for a user and target entity. The requester key comes from
     * the certifier's user name, looked up first in usrMap and then through userService. For
     * example, the first request certified by a name whose user id is 42 calls userService and
     * caches 42, and later requests reuse it without a lookup. A name with no matching user, or
     * one whose user has no id, gives the default key 0 and is not cached, so it is looked up
     * again next time.
     */
    private RemediationRequestData createRemediationRequestData(Long userId, Long entityId, String entityType,
                                                                IdentityCertification idc,
                                                                String appInstanceName,String certifiedBy, String comment) {
        RemediationRequestData requestData = new RemediationRequestData();
        Long requesterKey = new Long("0");

        if(usrMap.get(certifiedBy)!=null){
          requesterKey = usrMap.get(certifiedBy);
        }else{
          User requesterUser = userService.getUserByUsername(certifiedBy);
          if (requesterUser != null) {
              if (requesterUser.getId() != null) {
                  requesterKey = requesterUser.getId();
                  usrMap.put(certifiedBy, requesterKey);
              }
          }        
        }
        // userId is the person affected, while entityId and entityType name what is revoked: the
        // user itself, an account, a role or an entitlement, depending on the caller.
        requestData.setUserId(userId);
        requestData.setEntityKey(entityId);
        requestData.setEntityType(entityType);
        requestData.setCertificationName(idc.getName());
        requestData.setCertificationId(idc.getId());
        requestData.setAppInstanceName(appInstanceName);
        if (requesterKey != null) {
            requestData.setRequesterKey(requesterKey.toString());
        }
        requestData.setComments(comment);
        return requestData;
    }

    /**
     * Sends one "User" request per revoked line item, with the user's own IAM id as both the
     * affected user and the entity key.
     */
    private void disableUsers(IdentityCertification certification, OIMInternalClient oimClientLocal) {
        List<IDCUser> idcUsers = userCertificationManager.getIDCUsersByCertification(certification.getId(), LINE_ITEM_REVOKED);

        if(idcUsers != null && idcUsers.size() > 0) {
            for(IDCUser idcUser : idcUsers) {
                // The status is checked again on each returned user, so only entries whose
                // getWorksForMe equals LINE_ITEM_REVOKED get a request.
                if(LINE_ITEM_REVOKED.equals(idcUser.getWorksForMe())) {

                    RemediationRequestData requestData = createRemediationRequestData(idcUser.getIamUserId(),
                                                                                      idcUser.getIamUserId(),
                                                                                      "User",
                                                                                      certification, null,idcUser.getCertifiedBy(),
                                                                                      idcUser.getCertificationComments());
                    // A failure for one user is logged and the loop goes on to the remaining
                    // users. No request id is recorded for user disables.
                    try {
                        remediationManager.processRevokeRequest(requestData, oimClientLocal);
                    } catch (RemediationException re) {
                        logger.log(Level.SEVERE, " Error disabling user  - : " + idcUser.getUserName(), re);
                    }
                }
            }
        }
    }

    /**
     * For each role in the certification, removes all revoked policies in one call, then revokes
     * single policy attributes whose policy was not itself revoked. Returns true when the sum of
     * successful policy removals and attribute removals is above zero.
     */
    private boolean revokeRoleEntitlements(IdentityCertification certification, OIMInternalClient oimClientLocal) {
        long noOfRolePolicyRevokesRequested = 0, noOfAttributeRevokesRequested = 0;
        List<IDCRole> roles = roleCertificationManager.getIDCRolesByBatch(certification.getId(), null, null, (SearchCriteria)null, false);
        if(roles != null && roles.size() > 0) {
            for (IDCRole role : roles) {
                // A new list is built for each role, so the exclusion list given to
                // revokePolicyAttribute holds only the revoked policies of this role.
                List<Long> policyIds = new ArrayList<Long>();
                policyIds.clear();
                List<IDCPolicy> policies = roleCertificationManager.getPolicies(certification.getId(), role.getId());
                if(policies != null && policies.size() > 0) {
                    for (IDCPolicy policy : policies) {
                        // The null check comes before equals, so policies with no decision are
                        // skipped rather than failing.
                        if(policy.getCertified() != null && (policy.getCertified().equals(STATUS_REVOKED))) {
                            policyIds.add(policy.getIamPolicyId());
                        }
                    }
                }

                if (policyIds.size() > 0) {
                    try {
                        // The count grows only when the removal call succeeds. policyIds is still
                        // passed to the attribute step either way, so attributes of these policies
                        // are skipped even if this call failed.
                        remediationManager.removePoliciesFromRole(role.getIAMRoleId(), policyIds);
                        noOfRolePolicyRevokesRequested =  noOfRolePolicyRevokesRequested + policyIds.size();
                    } catch (RemediationException re) {
                        logger.log(Level.SEVERE, "Error remediating policies - ", re);
                    }
                }

                // check for Revoked Attributes
                List<IDCPolicyAttributeWrapper> revokedPolicyAttributes =
                    roleCertificationManager.getRevokedPolicyAttributes(certification.getId(), role.getId());
                if(revokedPolicyAttributes != null && revokedPolicyAttributes.size() > 0) {
                    // Example: a role with revoked policy P1 and revoked attributes on P1 and P2
                    // gives one policy counted plus one attribute removal (P2), a total of 2, so
                    // the method returns true.
                    noOfAttributeRevokesRequested = noOfAttributeRevokesRequested +
                    revokePolicyAttribute(revokedPolicyAttributes, policyIds);
                }

            }
        }

        logger.fine("No of policies requested for remediation" + noOfRolePolicyRevokesRequested);
        logger.fine("No of policy attributes requested for remediation" + noOfAttributeRevokesRequested);

        return noOfRolePolicyRevokesRequested + noOfAttributeRevokesRequested > 0;
    }

    /**
     * Issues one removePolicyAttributes call per wrapper and counts the calls that succeed. A null
     * exclusion list is replaced with an empty one so the contains check below still works.
     */
    private long revokePolicyAttribute(List<IDCPolicyAttributeWrapper> idcPolicyAttrWrappers, List<Long> revokedPolicyIds) {
        long noOfRevokesRequested = 0;
        if (revokedPolicyIds == null) {
            revokedPolicyIds = new ArrayList<Long>();
        }
        for (IDCPolicyAttributeWrapper idcPolicyAttrWrapper : idcPolicyAttrWrappers) {
            String attributeName = idcPolicyAttrWrapper.getAttributeName();
            String attributeValue = idcPolicyAttrWrapper.getAttributeValue();
            Long resourceObjectId = idcPolicyAttrWrapper.getResourceObjectId();
            Long iamPolicyId = idcPolicyAttrWrapper.getPolicyId();
            // An attribute whose policy is already being removed as a whole is skipped, so no
            // separate request is sent for it; contains compares the Long values with equals.
            if (revokedPolicyIds.contains(iamPolicyId)) {
                continue;
            }
            try {
                remediationManager.removePolicyAttributes(iamPolicyId, resourceObjectId, attributeName, attributeValue);
                noOfRevokesRequested = noOfRevokesRequested + 1;
            } catch (RemediationException re) {
                // A failed removal is logged and not counted, so it cannot by itself make
                // revokeRoleEntitlements return true.
                logger.log(Level.SEVERE, " Error removing policy attribute - ", re);
            }
        }
        return noOfRevokesRequested;
    }

    /**
     * Finds every endpoint attribute value with revokes in the certification. For each user marked
     * revoked on that value, it looks up the entitlement assignment, sends an "Entitlement"
     * request keyed by that assignment, and records the returned request id against the endpoint
     * user and account. Returns true if at least one request went through both calls.
     */
    private boolean revokeAttributeValueEntitlements(IdentityCertification certification, OIMInternalClient oimClientLocal) {
        logger.fine(this.getClass().getName() + " : revokeAttributeValueEntitlements : begin for certification Id : "  + ( certification == null ? "null" : certification.getId() )  + "and oimClientLocal :" + oimClientLocal );
        boolean remediationRequestSent = false;
        boolean remediationFailed = false;
        // get all the attribute values with revokes.
        List<Long> attributeValuesWithRevokes = idcManager.getEndpointAttrValueIdsByCertifiedStatus(certification.getId(), STATUS_REVOKED);
        logger.fine(this.getClass().getName() + " : revokeAttributeValueEntitlements : Attribute Values with Revokes " + "" + attributeValuesWithRevokes);

        if (attributeValuesWithRevokes != null) {
        // get all the users for whom entitlement Id should be removed.
            for (Long attributeValueId : attributeValuesWithRevokes) {
                IDCEndPointAttributeValue value = idcManager.loadAttributeValueWithRevokedUsers(certification.getId(), attributeValueId);
                logger.fine(this.getClass().getName() + " : revokeAttributeValueEntitlements : Attribute Value : " + (value == null ? "null" : value.getUsers() ) + " with user count :" +  (value == null || value.getUsers() == null ? "null " : value.getUsers().size() ));
                // A value that fails to load is skipped; otherwise its user list is walked
                // directly.
                if(value != null) {
                    for(IDCEndPointUser user : value.getUsers()) {
                        String remediationRequestId = null;

                        if (user.getCertified() != null && (user.getCertified().equals(STATUS_REVOKED))) {
                            try {
                                // The assignment is found by attribute value, user and the
                                // account's IAM id. A null key means the user no longer holds this
                                // entitlement.
                                Long entAssignKey = idcManager.getEntitlementAssignmentKey(value.getIamAttributeValueId(), user.getIamUserId(), user.getAccount().getIamAccountId());
                                if( entAssignKey == null ) {
                                    logger.fine( this.getClass().getName() + " : revokeAttributeValueEntitlements : " + " The Entitlement in question is either removed or revoked. Skipping for certification Id : " + ( certification == null ? "null" : certification.getId() )  + " and oimClientLocal :" + oimClientLocal + " with entAssignKey: " + entAssignKey
                                                    +" for User : " +
                                                    user.getIamUserDisplayName() + " (user iam login :" + user.getIamUserLogin() + ") " +
                                                    "with Entitlement Attribute Value as : " + 
                                                    value.getIamAttributeValueId() + " and Account ID:  " + 
                                                    user.getAccount().getIamAccountId());
                                    // continue leaves only this user, and nothing is sent or
                                    // recorded for them.
                                    continue;
                                }
                                RemediationRequestData requestData =
                                    createRemediationRequestData(user.getIamUserId(), entAssignKey, "Entitlement",
                                                                                                                                                                                                                                                                                                                                               certification, null, user.getCertifiedBy(),user.getCertificationComments());
                                logger.fine( this.getClass().getName() + " : revokeAttributeValueEntitlements :-----> " + " Begin revoking entitlement " + entAssignKey +
                                             "  " + " for user with id " + user.getIamUserId());
                                remediationRequestId = remediationManager.processRevokeRequest(requestData,
                                                                                               oimClientLocal);
                                // The request id is stored per endpoint user and account, which
                                // connects the certification row to the remediation request.
                                remediationManager.updateEndPointUserRemediationRequest(remediationRequestId,
                                                                                        certification.getId(),
                                                                                        attributeValueId, user.getId(),
                                                                                        user.getAccount().getId());
                                remediationRequestSent = true;
                            } catch (Exception re) {
                                logger.log(Level.SEVERE, this.getClass().getName() + " : revokeAttributeValueEntitlements : " + " Exception for certification Id : " + ( certification == null ? "null" : certification.getId() )  + " and oimClientLocal :" + oimClientLocal + " with remediationFailed: " + remediationFailed  + " for User : " +
                                             user.getIamUserDisplayName() + " (user iam login :" + user.getIamUserLogin() + ") " +
                                             "with Entitlement Attribute Value as : " + 
                                             value.getIamAttributeValueId() + " and Account ID:  " + 
                                             user.getAccount().getIamAccountId() + " , due to: " , re);
                                remediationFailed = true;

                            }
                        } else {
                            logger.fine( this.getClass().getName() + " : revokeAttributeValueEntitlements : " + " Skipping for certification Id : " + ( certification == null ? "null" : certification.getId() ) + " due to user.getCertified: " + user.getCertified());    
                        }
                    }
                }
              }
        }

        logger.fine( this.getClass().getName() + " : revokeAttributeValueEntitlements : end for certification Id : "  + ( "" ) + ( certification == null ? "null" : certification.getId() )  + " and oimClientLocal :" + oimClientLocal + " with remediationRequestSent: " + remediationRequestSent);
        return remediationRequestSent;
    }


    /**
     * Works in two phases. First it groups each user's revoked role decisions by role; then it
     * sends one "Role" request per (role, user) pair and records each returned request id. Returns
     * true if any request id came back.
     */
    private boolean removeUsersFromRoles(IdentityCertification identityCertification,
                                         OIMInternalClient oimClientLocal) {
        boolean remediationRequestSent = false;
        List<IDCUser> listOfIdcUsers = idcManager.getIDCUsersByUserRoleStatus(identityCertification.getId(), STATUS_REVOKED);
        if( listOfIdcUsers != null) { 
          if(listOfIdcUsers.size() > 0) {

              logger.log(Level.FINE,"----> No of IDCUsers with Revokes " + listOfIdcUsers.size());
              // Keys are the IDCUserRole objects returned for each user and are stored under
              // IDCRole, so IDCUserRole is assignable to IDCRole. Whether two users share a list
              // depends on how those objects compare as map keys.
              Map<IDCRole, List<IDCUser>> usersToRemoveMap = new HashMap<IDCRole, List<IDCUser>>();
              for(IDCUser idcUser : listOfIdcUsers) {
                  List<IDCUserRole> userRoles = fetchRevokedRolesForUser(identityCertification.getId(), idcUser.getId());
                  if(userRoles != null && userRoles.size() > 0) {
                      for(IDCUserRole idcRole : userRoles) {
                          // A role row with no decision is skipped before equals, which would
                          // otherwise fail on null.
                          if( idcRole.getCertified() == null ) {
                              continue;
                          }
                          // The lookup already filters on STATUS_REVOKED; this check keeps only
                          // revoked rows even if other statuses are returned.
                          if(idcRole.getCertified().equals(STATUS_REVOKED)) {
                              List<IDCUser> usersToRemove = usersToRemoveMap.get(idcRole);
                              if(usersToRemove == null) {
                                  usersToRemove  = new ArrayList<IDCUser>();
                                  usersToRemoveMap.put(idcRole,usersToRemove);
                              }

                              usersToRemove.add(idcUser);

                          }
                      }
                  }
              }

              Set<Map.Entry<IDCRole, List<IDCUser>>> entrySet = usersToRemoveMap.entrySet();
              for(Map.Entry<IDCRole, List<IDCUser>> entry : entrySet) {
                  List<IDCUser> usersToRemove = entry.getValue();
                  IDCRole role = entry.getKey();

                  for(IDCUser idcUser : usersToRemove) {
                      String requestId = null;
                      // The certifier and comments come from the user-role decision held as the
                      // map key, so the requester is whoever made that decision.
                      RemediationRequestData requestData =
                          createRemediationRequestData(idcUser.getIamUserId(), role.getIAMRoleId(), "Role",
                                                                                                                         identityCertification, null, role.getCertifiedBy(), role.getCertificationComments());
                      logger.fine("removing user:" + idcUser.getIamUserId() + " from role:" + role.getIAMRoleId());
                      try {
                          requestId = remediationManager.processRevokeRequest(requestData, oimClientLocal);
                          // A null request id means nothing is recorded and the pair does not
                          // count as sent.
                          if( requestId != null ) {
                              remediationManager.updateRemediatonRequestForCertUserRole(identityCertification.getId(), role.getId(), idcUser.getId(), requestId);
                              remediationRequestSent = true;
                          }
                      } catch (RemediationException e) {
                          // Failures are logged at FINE and the loop moves on to the next pair.
                          logger.log(Level.FINE, " Error revoking user roles - ", e);
                      }
                  }
              }
          } 
        }
        return remediationRequestSent;
    }

    /**
     * Loads one user's role rows in a certification with the certified filter fixed to
     * STATUS_REVOKED. The parameter names must match those expected by loadBatchUserRoles.
     */
    private List<IDCUserRole> fetchRevokedRolesForUser(Long certificationId, Long userId) {
        Integer certified = STATUS_REVOKED;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("certificationId", certificationId);
        params.put("userId", userId);
        params.put("certified", certified);

        return idcManager.loadBatchUserRoles(null, params);
    }
    /**
     * For each user reported with account revokes, loads that user's revoked accounts and passes
     * them to revokeAccountEntitlements. Returns true if any user's accounts produced a sent
     * request.
     */
    private boolean revokeUserEntitlements(IdentityCertification certification, OIMInternalClient oimClientLocal) throws RemediationException {
		boolean remediationRequestSent = false; 
        List<IDCUser> listOfUsers = idcManager.getIDCUsersWithAccountRevokes(certification.getId());
        if(listOfUsers != null && listOfUsers.size() > 0) {
            logger.log(Level.FINE, "----> No of IDCUsers with Revokes " + listOfUsers.size());
            for (IDCUser user : listOfUsers) {
                List<IDCAccount> listOfAccounts = idcManager.loadUserAccountsWithRevokes(certification.getId(), user.getId());
                // A null account list is skipped. An empty list is still passed on and simply
                // produces no requests.
                if(listOfAccounts != null) {
                    logger.log(Level.FINE,"----> No of IDCUser Accounts with Revokes " + listOfAccounts.size());
                    if (revokeAccountEntitlements(certification, user, listOfAccounts, oimClientLocal)) {
                        remediationRequestSent = true;
                    }
                }
            }
        }
		return remediationRequestSent;
	}

	/**
	 * For each account, a whole-account revoke sends one "Account" request. Otherwise only the
	 * revoked attribute values send "Entitlement" requests. Returned request ids are recorded
	 * against the account or attribute value. Returns true if any request id came back.
	 */
	private boolean revokeAccountEntitlements(IdentityCertification certification, IDCUser user,
			List<IDCAccount> listOfAccounts, OIMInternalClient oimClientLocal) throws RemediationException {
		String appInstanceName = null;
		boolean remediationRequestSent = false;
		String accountRemediationRequestId = null;
		String acctAttrRemediationRequestId = null;
		// Caches application instance names for this call only. For example, three revoked
		// accounts on the same instance need one service lookup, not three.
		Map<Long, String> appInstanceIdNameMap = new HashMap<Long, String>();
        for(IDCAccount account : listOfAccounts) {
        	// Null accounts and accounts with no decision are skipped so the equals checks below
        	// cannot fail.
        	if(account == null || account.getCertified() == null) {
        		continue;
        	}
        	
            if ((account.getCertified().equals(STATUS_REVOKED) || account.hasRevokedAttributes())) {
            	
            	// A whole-account revoke takes precedence, so revoked attribute values on that
            	// account get no separate requests.
            	if(account.getCertified().equals(STATUS_REVOKED)) {
                    // The name is read again from the cache for each account, so no value carries
                    // over from an earlier account. If the service returns no instance, the name
                    // stays null and is not cached, so the next account on that instance looks it
                    // up again.
                    appInstanceName = appInstanceIdNameMap.get(account.getAppInstanceId());
                    if( appInstanceName == null ){ 
                            List<Long>appInstanceIds = new ArrayList<Long>(); 
                            appInstanceIds.add(account.getAppInstanceId());
                            List<ApplicationInstance> appInstances = applicationInstanceService.getApplicationInstancesByIds(appInstanceIds,false);
                            if(appInstances != null) {
                            	logger.log(Level.FINE,"----> returning from applicationInstanceService.getApplicationInstancesByIds(appInstanceIds) " + appInstances.size());
                            }
                            if(appInstances != null && appInstances.size() > 0)  {
                                appInstanceName = appInstances.get(0).getName();
                                logger.log(Level.FINE,"----> App Instance Name "+appInstanceName);
                                appInstanceIdNameMap.put(account.getAppInstanceId(), appInstanceName);
                            }
                    }
                    accountRemediationRequestId = null;
                    RemediationRequestData requestData =   createRemediationRequestData(user.getIamUserId(),
                            account.getIamAccountId(), "Account",
                            certification,
                             appInstanceName,account.getCertifiedBy(),account.getCertificationComments());
            		try {
            			accountRemediationRequestId = remediationManager.processRevokeRequest(requestData,  oimClientLocal);
            			// Only a non-null request id is recorded against the certification,
            			// account and user, and only then does the account count as sent.
            			if( accountRemediationRequestId != null ) {
            				remediationManager.updateRemediatonRequestForCertUserAccount(certification.getId(), account.getId(), user.getId(), accountRemediationRequestId);
            				remediationRequestSent = true;
            			}
            		}catch(RemediationException re) {
            			logger.log(Level.FINE, "Error revoking entitlements", re);
            		}
                } else {
                    // Reached only for accounts that are not themselves revoked but report revoked
                    // attributes.
                    for (IDCAttribute idcAttribute : account.getIDCAttributes().getAll()) {

                        // Attributes with no revoked value are skipped without walking their
                        // values.
                        if(idcAttribute.hasAnyRevokedValue()){ 

                            for (IDCAttributeValue idcAttributeValue :
                                 idcAttribute.getIDCAttributeValues()) {
                                if (idcAttributeValue.getCertified() != null &&
                                    idcAttributeValue.getCertified().equals(STATUS_REVOKED)) {
                                    acctAttrRemediationRequestId = null;
                                    RemediationRequestData requestData =
                                    createRemediationRequestData(user.getIamUserId(), idcAttributeValue.getIamAttributeValueId(), "Entitlement",
                                                                                                                               certification, null, idcAttributeValue.getCertifiedBy(), idcAttributeValue.getCertificationComments());
                                    try {
                                        acctAttrRemediationRequestId = remediationManager.processRevokeRequest(requestData, oimClientLocal);
                                        if( acctAttrRemediationRequestId != null ) {
                                            // The request id is stored per attribute value,
                                            // account and user, so each revoked value can be
                                            // traced to its own request.
                                            remediationManager.updateRemediatonRequestForCertUserAcctAttr(certification.getId(), account.getId(), idcAttributeValue.getId(), user.getId(), acctAttrRemediationRequestId);
                                            remediationRequestSent = true;
                                        }
                                    }catch(RemediationException re) {
                                        logger.log(Level.FINE, "Error revoking entitlements", re);
                                    }
                                }
                            }
                        }
                    }
            	}
            }
        }
    return remediationRequestSent;
	}

	
	/**
	 * Collaborators are only assigned here and never checked for null, so processing before they
	 * are set fails with a NullPointerException at the first use.
	 */
	@Override
	public void setIdcManager(IDCManager idcManager) {
		this.idcManager = idcManager;
	}


	@Override
	public void setCertificationAdministrationServiceInternal(
			CertificationAdministrationServiceInternal certificationAdministrationServiceInternal) {
		this.certificationAdministrationServiceInternal = certificationAdministrationServiceInternal;
		
	}


	@Override
	public void setRemediationManager(RemediationManager remediationManager) {
		this.remediationManager = remediationManager;
	}


	@Override
	public void setUserCertificationManager(UserCertificationManager userCertificationManager) {
		this.userCertificationManager = userCertificationManager;
	}


	@Override
	public void setRoleCertificationManager(RoleCertificationManager roleCertificationManager) {
		this.roleCertificationManager = roleCertificationManager;
	}


	@Override
	public void setApplicationInstanceService(ApplicationInstanceService applicationInstanceService) {
		this.applicationInstanceService = applicationInstanceService;
		
	}
    /**
     * Returns the certification history of a role.
     *
     * @param roleKey
     * @param sc
     * @return List<CertificationHistory>
     */
    @Override
    public List<CertificationHistory> getCertificationHistoryForRole(String roleKey, SearchCriteria sc) {
        // Passes the role key and search criteria unchanged to IDCManager and returns its result.
        return idcManager.getCertificationHistoryForRole(roleKey, sc);
    }
    /**
     * Sets the user service.
     *
     * @param userService
     *
     */
    @Override
    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    /**
     * This getter method for User Service
     * @return userService
     */
    public UserService getUserService() {
        return userService;
    }
}

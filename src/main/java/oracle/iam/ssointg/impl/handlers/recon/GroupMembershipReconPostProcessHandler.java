/*
 * Reconciles a user's role memberships in OIM against the group membership rows stored in process
 * form tables, for each user in a bulk reconciliation batch. It runs as a post-process handler
 * only during recon in a connector-based OAM integration. The bulk execute first resolves the GUID
 * attribute name into an instance field, and processGroupMembership then reads that field for each
 * event. For each event it finds the user's form row and child-form group rows by SQL, maps group
 * DNs to role keys, and diffs them against current OIM memberships. Grant and revoke sets gathered
 * across the whole batch are applied in one call per role, then verified by reading role members
 * back. Per-event failures are collected in a map keyed by recon event key, logged, and marked on
 * the recon events, and any failure makes execute throw an event-failed exception.
 */
package oracle.iam.ssointg.impl.handlers.recon;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.ssointg.api.SSOIntegrationConstants;
import oracle.iam.ssointg.impl.handlers.role.RoleHandlerUtil;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

public class GroupMembershipReconPostProcessHandler implements PostProcessHandler, ConditionalEventHandler{
	/**
	 * Attribute name of the user's LDAP GUID within each event's parameter map. It stays null
	 * until the bulk execute assigns it from RoleHandlerUtil, so processGroupMembership must only
	 * run after that assignment; otherwise every GUID lookup would use a null key.
	 */
	private String RECON_DATA_LDAP_GUID = null;
	private final String RECON_DATA_CONTAINER_DN = "Container DN";
	private final String CURR_RECON_ACTION = "Group";
	/**
	 * Used both as a parameter name in each event map and as the column name in the child-form
	 * membership query.
	 */
	private final String ORC_KEY = "ORC_KEY";
	/**
	 * Keys the recon orchestration places in each event map: the parent form table name, the
	 * number of child forms, and the prefix of CHILD_TABLE_NAME_0, CHILD_TABLE_NAME_1 and so on.
	 */
	private final String ORCH_PARAM_PARENT_TABLE_NAME = "TABLE_NAME";
	private final String ORCH_PARAM_CHILD_TABLE_COUNT = "CHILD_TABLE_COUNT";
	private final String ORCH_PARAM_CHILD_TABLE_NAME_PREFIX = "CHILD_TABLE_NAME";	
	/**
	 * Substring that marks a child form as the user-group membership table when the process form
	 * has more than one child form.
	 */
	private final String USERGROUP_CHILD_TABLE_NAME_SUBSTR = "_USERGR";
	
	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		// The single-event form returns null and does nothing; all work happens in the bulk form
		// below.
		return null;
	}
	
	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {		
		final String METHOD_NAME = "execute {bulk}";
		boolean isSuccess = true;		
		String targetType = null;
		String operation = null;
		String targetEntityId = null;
		BulkEventResult result = new BulkEventResult();
		
		//Get information about the operation from the bulk orchestration object
		OrchestrationTarget target = orchestration.getTarget();
		targetType = target.getType();
		operation = orchestration.getOperation();
		targetEntityId = target.getEntityId();
		
		// Resolved before processing because processGroupMembership reads every event's GUID
		// through this field.
		RECON_DATA_LDAP_GUID = RoleHandlerUtil.getGuidAttributeNameForRoleRecon();
		
		try {				
			// Any exception escaping processing is wrapped into an event-failed exception with the
			// exception message as its parameter. This includes the ALL USERS role lookup, which
			// is not caught per user.
			isSuccess = processGroupMembership(processId, eventId, orchestration);
		} catch(Exception e) {				
			Object[] errParams = {e.getMessage()};
			throw SSOIntegrationUtil.createEventFailedException("IAM-70700014", "IAM-70700113", getClass().getName(),
					e, errParams);
		}		
		
		// A false result means some grant, revoke, validation or per-event step failed. Those
		// details were already recorded on the orchestration and recon events, so only the generic
		// error code is raised here.
		if (! isSuccess) {
			throw SSOIntegrationUtil.createEventFailedException("IAM-70700014", null, getClass().getName(), null, null);
		}
		
		// Returned empty on success; failures never reach this line because they are thrown above.
		return result;
	}
	

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		// Returns false without undoing any grant or revoke already made.
		return false;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		
	}
	
	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}
	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		// Role recon post process should execute only if 
		//(1) Integration type is connector based OAM
		//(2) Current context is RECON
		return SSOIntegrationUtil.isConnectorBasedOAMIntegration() && ContextManager.getContextType().equals(ContextManager.ContextTypes.RECON);
	
		
	}
	
	//Process group membership updates to all users in the current recon batch
	private boolean processGroupMembership(long processId, long eventId, BulkOrchestration orchestration) throws Exception {
		final String METHOD_NAME = "processGroupMembership";
		ReconLogger.LOGGER.entering(getClass().getName(), METHOD_NAME);
		boolean isProcessGroupMembershipSuccess = true;
		String targetType = null;
		String operation = null;
		String targetEntityId = null;
				
		//Get information about the operation from the bulk orchestration object
		OrchestrationTarget target = orchestration.getTarget();
		targetType = target.getType();
		operation = orchestration.getOperation();
		targetEntityId = target.getEntityId();
		
		// One parameter map per recon event in the batch. Each map is handled on its own, and a
		// failure in one only skips that event.
		HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);
	
		RoleManagerInternal roleMgr = Platform.getService(RoleManagerInternal.class);
		UserManagerInternal userMgr = Platform.getService(UserManagerInternal.class);
													
		//Map of role key -> Set of user keys. These users will be granted/removed membership to/from this role key
		Map<String, Set<String>> rolesToGrant = new HashMap<String, Set<String>>();
		Map<String, Set<String>> rolesToRevoke = new HashMap<String, Set<String>>();
		String m_parentTableName = null;		
		String m_userGroupFormTableName = null;
						
		//Map of failed recon events and corresponding error strings
		Map<Long, String> failedRoleMemOperations = new HashMap<Long, String>();
		
		// Each pass records at most one failure for its event and then continues. Only events that
		// pass every lookup add to the batch-wide grant and revoke maps.
		for (HashMap<String, Object> params: paramsList) {	
			Long reconEventKey = (Long)params.get(SSOIntegrationConstants.RECON_EVENT_KEY);
			ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Recon Event Key:" + reconEventKey);
			ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Orchestration Params = " + params);
			String parentTableName = (String)params.get(ORCH_PARAM_PARENT_TABLE_NAME);
			if(m_parentTableName == null){
				m_parentTableName = parentTableName;
			}
			// Column names are derived from the parent table name. For example, table T gives key
			// column T_KEY and a GUID column of T plus the suffix from RoleHandlerUtil.
			String parentTableUsrKeyFieldName = parentTableName + "_KEY";			
			String parentTableOrclguidFieldName = parentTableName + RoleHandlerUtil.getGuidFieldNameSuffixForRoleForm();
			String parentUserGuid = (String)params.get(RECON_DATA_LDAP_GUID);
			// Unboxed directly, so each event map must carry ORC_KEY as a Long.
			long orcKey = (Long)params.get(ORC_KEY);		
						
			//Identify user based on GUID from recon data parameters
			//Single quotes in the GUID are doubled so it stays inside the SQL literal
			String parentKeyFromUdQuery = "select " + parentTableUsrKeyFieldName + " from " + parentTableName + " where "
					+ parentTableOrclguidFieldName + "=" + "'" + String.valueOf(parentUserGuid).replace("'", "''") +"'"; 
			tcDataSet dataSet =  null;
			long parentKeyFromUd = 0L;
			try {
				dataSet = SSOIntegrationUtil.executeQuery(parentKeyFromUdQuery);
			} catch(tcDataSetException e) {
				failedRoleMemOperations.put(reconEventKey, e.getMessage());
				//Continue processing other users in current recon run
				continue;
			}
			
			// Exactly one matching form row is required. Zero rows and several rows both record
			// the same not-found message for this event.
			if (dataSet == null || dataSet.isEmpty() || (dataSet.getRowCount() != 1)) {
				failedRoleMemOperations.put(reconEventKey, "No user found in " + parentTableName + " table with GUID = " + parentUserGuid);
				continue;
			} else {			
				dataSet.goToRow(0);
				// The single column selected is the parent form key, which ties the child rows to
				// this user.
				parentKeyFromUd = dataSet.getLong(0);
				ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Recon parent key from UD table:" + parentKeyFromUd);
			}			
			//Get granted roles through child form corresponding to current user
			String userGroupFormTableName = getUserGroupChildTableName(params);
			if(m_userGroupFormTableName == null){
				m_userGroupFormTableName = userGroupFormTableName;
			}
			// Group name column of the child form; for example, child table C yields C_GROUP_NAME.
			String userGroupFormGroupNameField = userGroupFormTableName + "_GROUP_NAME";
						
			// Rows are restricted to both the process instance and the parent form row, so
			// memberships held by other accounts are not picked up.
			String roleMemberQuery = "select " + userGroupFormGroupNameField + " from " + userGroupFormTableName + " where " + 
				ORC_KEY + "=" + orcKey + " and " + parentTableUsrKeyFieldName + "=" + parentKeyFromUd;			
			try {
				dataSet = SSOIntegrationUtil.executeQuery(roleMemberQuery);
			} catch(tcDataSetException e) {
				failedRoleMemOperations.put(reconEventKey, "Failed to find membership details from " + userGroupFormTableName 
						+ " table for user " 
						+ parentTableUsrKeyFieldName +  " = " + parentKeyFromUd);
				//Continue processing other users in current recon run
				continue;
			}
								
			//List of role DNs granted to user in UD table(s)
			List<String> grantedRoleDnInUD = new ArrayList<String>();
			
			// An empty child form is not an error. It leaves the form role list empty, so every
			// current OIM role except ALL USERS becomes a revoke for this user.
			if (dataSet == null || dataSet.isEmpty()) {
				ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "No records found in child form for parent form key = " + parentKeyFromUd);
			} else {
				for (int i = 0; i < dataSet.getRowCount(); i++) {
					dataSet.goToRow(i); 	
					// Each stored value is passed through getDNWithoutITResourceKey so it can be
					// matched against a role's LDAP DN below.
					grantedRoleDnInUD.add(SSOIntegrationUtil.getDNWithoutITResourceKey(dataSet.getString(0)));
				}
			}
			
			ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Roles granted for user {" + parentKeyFromUd
					+ "} are:" + grantedRoleDnInUD);
			
			User user = null;
			try {
				// The OIM user is found by the same GUID used for the form lookup; its entity id
				// is the key the grant and revoke calls take.
				user = userMgr.getDetails(UserManagerConstants.AttributeName.LDAP_GUID.getId(), parentUserGuid, null);
			} catch(NoSuchUserException e) {
				failedRoleMemOperations.put(reconEventKey, e.getMessage());
				continue;
			}
			String usrKey = user.getEntityId();
			ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "User Key = " + usrKey);
			List<String> roleGrantsInUD = new ArrayList<String>();
			
			//Convert the role DNs in IT Resource to corresponding role keys in OIM
			Role role = null;
			boolean isNoSuchRoleErr = false;
			for (String roleDN : grantedRoleDnInUD) {
				role = null;
				ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Invoking RoleManager.getDetails");
				try {
					role = roleMgr.getDetails(RoleManagerConstants.ROLE_LDAP_DN, roleDN, null);
				} catch(NoSuchRoleException e) {
					failedRoleMemOperations.put(reconEventKey, e.getMessage());
					isNoSuchRoleErr = true;
					break; //don't process further roles
				}
				// Roles returned without an entity id are dropped without failing the event.
				if ((role != null) && (role.getEntityId() != null)) {
					roleGrantsInUD.add(role.getEntityId());
				}
			}
			// The loop above stops at the first DN without a role, so later DNs are never
			// converted. Diffing against that partial list would revoke roles the form still
			// grants, so the whole user is skipped instead.
			if (isNoSuchRoleErr) {
				continue; //continue processing next user
			}
							
			ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "For user " + usrKey + ", granted role keys are = " + roleGrantsInUD);
			
			List<String> roleGranKeysForUserInUD = roleGrantsInUD;
			
			List<String> roleGrantKeysForUserInOIM;
			List<Role> currRoleGrantsForUserInOIM = null;
			try {
				// Any failure reading current memberships records the message and skips the user
				// before a diff is made.
				currRoleGrantsForUserInOIM  = roleMgr.getUserMemberships(usrKey, false);
			} catch(Exception e){
				failedRoleMemOperations.put(reconEventKey, e.getMessage()); 
				continue; //continue processing other users
			}
						
			
			ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Roles granted currently to user = " + currRoleGrantsForUserInOIM);
			
			roleGrantKeysForUserInOIM = currRoleGrantsForUserInOIM.stream()
					.map(r -> r.getEntityId()).collect(Collectors.toList());
		
			//Remove 'ALL USERS' from set of roles granted in OIM
			Role allUsersRole = roleMgr.getDetails(RoleManagerConstants.ROLE_NAME, "ALL USERS", null);					
			roleGrantKeysForUserInOIM.remove(allUsersRole.getEntityId());				
					
			ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Granted roles in OIM = " + roleGrantKeysForUserInOIM);
				
			// Both sets are list differences. With form roles [R1, R2] and OIM roles [R2, R3]
			// after removing ALL USERS, R3 is revoked, R1 is granted and R2 is left alone.
			Set<String> rolesToRevokeForUser = roleGrantKeysForUserInOIM.stream()
					.filter(s -> !roleGranKeysForUserInUD.contains(s)).collect(Collectors.toSet());
			
			Set<String> rolesToGrantForUser = roleGranKeysForUserInUD.stream()
					.filter(s -> !roleGrantKeysForUserInOIM.contains(s)).collect(Collectors.toSet());
					
			ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "rolesToRevokeForUser = " + rolesToRevokeForUser);
			
			
			ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "rolesToGrantForUser = " + rolesToGrantForUser);			
			
			// Per-user results are folded into role-keyed maps. If users U1 and U2 both need R1,
			// the map holds R1 -> {U1, U2} and R1 is granted in one call.
			for (String roleKey : rolesToGrantForUser) {
				if (rolesToGrant.containsKey(roleKey)) {
					rolesToGrant.get(roleKey).add(usrKey);
				} else {
					rolesToGrant.put(roleKey, new HashSet<String>(Arrays.asList(usrKey)));
				}					
			}
			
			for (String roleKey : rolesToRevokeForUser) {
				if (rolesToRevoke.containsKey(roleKey)) {
					rolesToRevoke.get(roleKey).add(usrKey);
				} else {
					rolesToRevoke.put(roleKey, new HashSet<String>(Arrays.asList(usrKey)));
				}					
			}
		}
		
		
		//Grant roles
		ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Master Roles to Grant List: " + rolesToGrant);			
		RoleManagerResult result = null;
		
		// Grants run for every role before any revoke. A failure on one role is recorded and the
		// loop moves on to the next role.
		for (Map.Entry<String, Set<String>> entry: rolesToGrant.entrySet()) {						
			// ORIGINAL_CONTEXT is set to RECON around each grant call and reset in finally, so the
			// RECON value does not stay set after the call, even when the call throws.
			ContextManager.setValue("ORIGINAL_CONTEXT", new ContextAwareString(ContextManager.ContextTypes.RECON.toString()), true);
			try {
				RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "Granting role {" + entry.getKey() + "} to users " + entry.getValue());
				result = roleMgr.grantRole(entry.getKey(), entry.getValue());
				// A FAILURE status is reported like an exception, but with a message added to the
				// inter-event data instead of the exception.
				if (result.getStatus().equals(DataProviderResult.Status.FAILURE)) {
					isProcessGroupMembershipSuccess = false;
					String message = "ROLE GRANT FAILED. Role {" + entry.getKey()
					+ "} failed to be granted to users " + entry.getValue();
					SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, message, null);
					ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, message);
				}
				else {
					//Role grant was successful
					ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "ROLE GRANT SUCCESS. Role {" + entry.getKey() + "} successfully granted to users " + entry.getValue());
				}
			} catch(Exception e) {
				isProcessGroupMembershipSuccess = false;
				SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, null, e);
				ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "ROLE GRANT FAILED. Role {" + entry.getKey()
				+ "} failed to be granted to users " + entry.getValue() + ". Exception: " + e.getMessage());
			}
			finally {
				ContextManager.setValue("ORIGINAL_CONTEXT", new ContextAwareString(""), true);
			}
		}
		
		ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "Master Roles to Revoke List: " + rolesToRevoke);
		
		
		//Revoke roles
		for (Map.Entry<String, Set<String>> entry: rolesToRevoke.entrySet()) {
			// Same context handling as the grant loop: RECON is set for the call and reset in
			// finally.
			ContextManager.setValue("ORIGINAL_CONTEXT", new ContextAwareString(ContextManager.ContextTypes.RECON.toString()), true);
			try {
				RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "Revoking role {" + entry.getKey() + "} to users " + entry.getValue());				
				result = roleMgr.revokeRoleGrant(entry.getKey(), entry.getValue());
				// A FAILURE status clears the success flag and records a message, just as for
				// grants.
				if (result.getStatus().equals(DataProviderResult.Status.FAILURE)) {
					isProcessGroupMembershipSuccess = false;
					String message = "ROLE REVOKE FAILED. Role {" + entry.getKey()
					+ "} failed to be revoked to users " + entry.getValue();
					SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, message, null);
					ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, message);
				} else {
					//Role revocation was successful
					ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "ROLE REVOKE SUCCESS. Role {" + entry.getKey() + "} successfully revoked from users " + entry.getValue());
				}			
			} catch(Exception e) {
				isProcessGroupMembershipSuccess = false;
				SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, null, e);
				ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "ROLE REVOKE FAILED. Role {" + entry.getKey()
				+ "} failed to be revoked for users " + entry.getValue() + ". Exception: " + e.getMessage());				
			}
			finally {
				ContextManager.setValue("ORIGINAL_CONTEXT", new ContextAwareString(""), true);
			}
		}
		
		//Validate membership
		List<User> currMembers = null;
		Set<String> currMemberKeys = null;
		
		// Validation reads members back after both the grant and revoke loops. Each granted role
		// must now contain every user it was granted to.
		for (Map.Entry<String, Set<String>> entry: rolesToGrant.entrySet()) {
			try {
				currMembers = roleMgr.getRoleMembers(entry.getKey(), false);				
				currMemberKeys = currMembers.stream()
				.map(User::getEntityId)
				.collect(Collectors.toSet());
				// For example, if R1 was granted to {U1, U2} but only U1 is a member, one failure
				// is recorded naming the whole set.
				if (! currMemberKeys.containsAll(entry.getValue())) {
					isProcessGroupMembershipSuccess = false;
					String message = "Role key " + entry.getKey() + " does not have member(s) " + entry.getValue();
					SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, message, null);
					ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, message);
				}
			} catch (Exception e) {
				isProcessGroupMembershipSuccess = false;
				String message =  "Post-recon grant validation for role key " + entry.getKey() + " failed";				
				SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, message, e);
				ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, message + "Error: " + e.getMessage());
			}
		}
		
		for (Map.Entry<String, Set<String>> entry: rolesToRevoke.entrySet()) {
			try {
				currMembers = roleMgr.getRoleMembers(entry.getKey(), false);
				currMemberKeys = currMembers.stream()
				.map(User::getEntityId)
				.collect(Collectors.toSet());
				// Unlike grants, revokes are checked user by user, so each user still holding the
				// role produces its own failure entry.
				for (String revokedUsrKey : entry.getValue()) {
					if (currMemberKeys.contains(revokedUsrKey)) {	
						isProcessGroupMembershipSuccess = false;
						String message = "Role key " + entry.getKey() + " failed to be revoked for user key " + revokedUsrKey;
						SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, message, null);
						ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, message);
					}						
				}
			} catch (Exception e) {
				// A failure reading members counts as a failed validation for the role as a whole.
				isProcessGroupMembershipSuccess = false;
				String message = "Post-recon revoke validation for role key " + entry.getKey() + " failed"; 
				SSOIntegrationUtil.addFailedOIMOperationToOrchInterEventData(orchestration, message, e);
				ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, message + "Error: " + e.getMessage());
			}
		}
		
		// Per-event failures make the whole run fail even when every role operation succeeded.
		// They are logged, marked on the recon events, and added to the orchestration's
		// inter-event data.
		if (! failedRoleMemOperations.isEmpty()) {		
			isProcessGroupMembershipSuccess = false;			
			//Report failed operations to the log
			reportFailedOperations(failedRoleMemOperations);
					
			//Update recon event to failed
			SSOIntegrationUtil.updateFailedReconEvents(orchestration, failedRoleMemOperations, processId, eventId, true, true);				
							
			//Add failed recon events to OrchInterEventData
			SSOIntegrationUtil.addFailedReconToOrchInterEventData(orchestration, failedRoleMemOperations);
		} else {
			ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), "processGroupMembership", "No failed recon event in post process orchestration for Orch Process Id: " + processId);
		}
		
		ReconLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
		// False here makes the bulk execute throw an event-failed exception.
		return isProcessGroupMembershipSuccess;
	}
	
	//Finds and returns the membership group child table name from list of child forms
	private String getUserGroupChildTableName(Map<String, Object> orchParams) {
		final String METHOD_NAME = "getUserGroupChildTableName";		
		String userGroupChildTableName = null;
		// The count may arrive as an Integer or a String; any other type fails the String cast
		// below.
		int childTableCount  = -1;
		//ChildTableCount is accepted either as Integer or String Object(as java.lang.String)
		if((orchParams.get(ORCH_PARAM_CHILD_TABLE_COUNT)) instanceof Integer){
			childTableCount = (Integer)orchParams.get(ORCH_PARAM_CHILD_TABLE_COUNT);
		}else {
			childTableCount = Integer.valueOf((String)orchParams.get(ORCH_PARAM_CHILD_TABLE_COUNT));
		}
		// With several child tables, the first one whose name contains _USERGR is used. Parameter
		// names are CHILD_TABLE_NAME_0, CHILD_TABLE_NAME_1 and so on. If none matches, the last name
		// checked is returned. A count of zero or less returns null.
		if(childTableCount != 1){
			// For example, a count of "3" with names A_ROLE, A_USERGROUP and A_X returns
			// A_USERGROUP at i=1, and index 2 is never read.
			for(int i=0; i< childTableCount;i++){
				String childTableNameParam = ORCH_PARAM_CHILD_TABLE_NAME_PREFIX + "_" + String.valueOf(i); 
				userGroupChildTableName = (String)orchParams.get(childTableNameParam);
				if(userGroupChildTableName.contains(USERGROUP_CHILD_TABLE_NAME_SUBSTR)){
					return userGroupChildTableName;
				}
			}

		}else{
			// With one child form, its name is not checked for _USERGR.
			String childTableNameParam = ORCH_PARAM_CHILD_TABLE_NAME_PREFIX + "_0"; 
			//With a single child table, its name is read from CHILD_TABLE_NAME_0
			userGroupChildTableName = (String)orchParams.get(childTableNameParam);
			return userGroupChildTableName;
			}
		
		return userGroupChildTableName;
	}
	
	//Report failed role operations
	private void reportFailedOperations(Map<Long, String> failedRoleMemOperations) {
		final String METHOD_NAME = "reportFailedRoleOperations";
		// Builds one log record so all of the batch's failures appear together.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("\n**********BEGIN ROLE MEMBERSHIP RECONCILIATION ERROR LOG*********\n" + 
			"Role membership reconciliation failed for following entities\n");
		
		int i = 0;
		// Entries are numbered from 1 in the map's iteration order, which for a HashMap does not
		// follow insertion order; two failures give lines starting "1. " and "2. ".
		for (Map.Entry<Long, String> ent: failedRoleMemOperations.entrySet()) {
			strBuf.append(++i + ". ");
			strBuf.append("Recon Event Key:" + ent.getKey().toString() + ". Error = " + ent.getValue() + "\n");
		}
		strBuf.append("**********END ROLE MEMBERSHIP RECONILIATION ERROR LOG*********\n");
		
		// Logged once at SEVERE, whatever the number of failed events.
		ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, strBuf.toString());
	}
}

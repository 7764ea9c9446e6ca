/*
 * When an orchestration carries a user organization, this handler asks the user to change password
 * at next logon if OrgMgrUtil.isEnforcePasswordPolicy holds for the new organization. The
 * single-orchestration execute compares the policy id of the old organization with the policy id
 * of the new one. The old organization is read from the CURRENT_USER inter-event data, and the
 * flag is set only when both ids exist and differ. The bulk execute decides from the new
 * organization alone and uses only the first parameter map. In both paths, a database data
 * provider also gets an enforce-new-policy marker in the orchestration's inter-event data, and
 * cancel always answers false.
 */
package oracle.iam.passwordmgmt.eventhandlers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.utils.Utils;
import oracle.iam.passwordmgmt.domain.determination.PasswordPolicyDeterminer;
import oracle.iam.passwordmgmt.impl.PasswordMgmtLogger;
import oracle.iam.passwordmgmt.vo.OimPasswordPolicy;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class UserModifyPasswordPolicyPreProcessHandler implements
		PreProcessHandler {

	public UserModifyPasswordPolicyPreProcessHandler() {
		super();
	}

	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {

		// Only the organization attribute is requested from the inter-event data stored under
		// CURRENT_USER, so the list is sized for one entry.
		List<String> names = new ArrayList<String>(1);
		names.add(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
		HashMap<String, Object> attrValue = UserMgrUtil.getAttributeValuesFromInterEventData(
				orchestration, names, "CURRENT_USER");
		// A missing old organization stays null instead of becoming the text "null" that
		// String.valueOf would give, while a numeric key such as 5 becomes "5", the same string
		// form used for the new key.
		String oldOrgKey = attrValue.get(UserManagerConstants.AttributeName.USER_ORGANIZATION
				.getId()) == null ? null : String.valueOf(attrValue
				.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()));
		String newOrgKey = null;
		// Without an organization parameter nothing is checked, and the empty result at the end is
		// returned.
		if (orchestration.getParameters().get(
				UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()) != null) {
			newOrgKey = String.valueOf((Object) orchestration.getParameters().get(
					UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()));

			try {
				// check for enforce password policy at org level, if set to true
				// then change password on next logon
				// flag must be set to true.
				if (OrgMgrUtil.isEnforcePasswordPolicy(newOrgKey)) {
					//check if old org policy is different from new org policy
					PasswordPolicyDeterminer passwordPolicyDeterminer = new PasswordPolicyDeterminer();
					OimPasswordPolicy oldPasswordPolicy = null;
					String oldOrgPolicyKey = null;
					// An empty or absent old key leaves oldOrgPolicyKey null, which later blocks
					// the flag, so a user with no recorded organization is not flagged by this
					// path.
					if (oldOrgKey != null && !"".equals(oldOrgKey)) {
						oldPasswordPolicy = passwordPolicyDeterminer
								.evaluateOrgBasedPolicy(oldOrgKey);
						oldOrgPolicyKey = oldPasswordPolicy.getId();
					}
					OimPasswordPolicy newPasswordPolicy = passwordPolicyDeterminer
							.evaluateOrgBasedPolicy(newOrgKey);
					// This id is compared below with the old one ignoring case, so old "P1" and
					// new "p1" count as the same policy and nothing is set. A null id on either
					// side also skips the flag.
					String newOrgPolicyKey = newPasswordPolicy.getId();
					//if org policy is different, set change at next logon to '1'
					if (oldOrgPolicyKey != null && newOrgPolicyKey != null
							&& !oldOrgPolicyKey
									.equalsIgnoreCase(newOrgPolicyKey)) {
						orchestration
								.addParameter(
										UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON
												.getId(), "1");
						// if user store is db, flag the enforcement of the new
						// org password policy in inter event data
						if (Utils.isDBDataProvider()) {
							HashMap<String, Serializable> interEventData = orchestration
									.getInterEventData();
							// A new map is registered with the orchestration before the marker is
							// put into it, so the marker lands in the map the orchestration holds.
							if (interEventData == null) {
								interEventData = new HashMap<String, Serializable>();
								orchestration
										.setInterEventData(interEventData);
							}
							interEventData
									.put(
											OrganizationManagerConstants.AttributeName.ORG_ENFORCE_NEW_PWD_POLICY
													.getId(), true);
						}
					}
				}
			} catch (Exception e) {
				// A failure in the policy lookups is logged and returned as the failure reason,
				// with this orchestration listed as an immediate change.
				PasswordMgmtLogger.LOGGER.log(Level.SEVERE,"Change password at next login could not be set", e);
				List<Orchestration> orchList = new ArrayList<Orchestration>();
				orchList.add(orchestration);
				EventResult eventResult = new EventResult();
				eventResult.setImmediateChanges(orchList);
				eventResult.setFailureReason(e);
				return eventResult;
			} 
		}
		// Reached when no organization parameter is present or the check finished without error,
		// so the result carries no change and no failure.
		EventResult eventResult = new EventResult();		
		return eventResult;
	}

	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		BulkEventResult bulkEventResult=new BulkEventResult();
		String newOrgKey = null;
		HashMap<String, Serializable>[] params = orchestration.getBulkParameters(); 
		boolean isModifyPasswordPolicy = false;
		// Only the first parameter map of the bulk is read and changed, so later entries get no
		// flag from this handler.
		if (params[0].get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()) != null) {
			newOrgKey = String.valueOf(params[0].get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()));

			try {
				// check for enforce password policy at org level, if set to true
				// then change password on next logon
				// flag must be set to true. 
				if (OrgMgrUtil.isEnforcePasswordPolicy(newOrgKey)) { 
					// Unlike the single path, no old policy is looked up, so any new organization
					// that enforces its policy sets the flag.
					isModifyPasswordPolicy = true;
					params[0].put(UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId(),  "1"); 
				}	
				if (isModifyPasswordPolicy) {
					// if user store is db, flag the enforcement of the new
					// org password policy in inter event data
					if (Utils.isDBDataProvider()) {
						HashMap<String, Serializable> interEventData = orchestration
								.getInterEventData();
						if (interEventData == null) {
							interEventData = new HashMap<String, Serializable>();
							orchestration
									.setInterEventData(interEventData);
						}
						interEventData
								.put(
										OrganizationManagerConstants.AttributeName.ORG_ENFORCE_NEW_PWD_POLICY
												.getId(), true);
					}
				}
			} catch (Exception e) {
				// The failure is recorded on the result and execution falls through to the normal
				// return, so the caller sees it only through the failure reason.
				PasswordMgmtLogger.LOGGER.log(Level.SEVERE,"Change password at next login could not be set", e); 
				bulkEventResult.setFailureReason(e);
			}
		}
		return bulkEventResult;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {

	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {		
		// Reports for every call that nothing was cancelled.
		return false;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}
}

/*
 * Post-process handler that works out, after a user operation, which roles each affected user
 * should gain or lose, and queues those changes as follow-up RoleUser orchestrations. Both execute
 * variants do nothing unless the DB data provider is in use. Each reads the new user state from
 * inter-event data and skips inactive users. For each remaining user it asks AutoRolesEngine for
 * RoleChanges and turns additions into a CREATE and removals into a DELETE orchestration, returned
 * as immediate changes. The single path takes the user key from the target, or for CREATE from the
 * process action result. The bulk path pairs target keys with states by index. Missing state or a
 * UserManagerException yields null instead of a result.
 */
package oracle.iam.autoroles.impl.handlers.usermgmt;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.autoroles.impl.AutoRolesEngine;
import oracle.iam.autoroles.vo.RoleChanges;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleChangeCalculator implements PostProcessHandler {

	public RoleChangeCalculator() {
	}

	public void initialize(HashMap<String, String> parameters) {

	}

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

	}

	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		EventResult result = new EventResult();

		// With any other data provider the empty result is returned and no role changes are
		// computed.
		if (!Utils.isDBDataProvider())
			return result;

		// Determine which user is impacted
		String userKey = null;
		// For CREATE the key is not read from the target but from the action result the
		// orchestration engine holds for this process id.
		if (!orchestration.getOperation().equals("CREATE")) {
			userKey = orchestration.getTarget().getEntityId();
		} else
			userKey = getUserKeyForCreateUser(processId);

		Identity newUserState = (Identity) getNewUserStates(orchestration);
		ArrayList<Orchestration> consequences = new ArrayList<Orchestration>();
		
		
		if( newUserState == null ) {

			__.LOGGER.log(Level.SEVERE, "IAM-4020103");
			// With no new user state the handler logs and returns null rather than an empty
			// result.
			return null;
		}
		// For an active user, determine its role changes
		if (isUserActive(Utils.getNonMLSIdentity(newUserState)) == true) {

			// Reached only for active users; an inactive user gets back the empty result with no
			// immediate changes.
			RoleChanges roleChanges = null;

			try {
				roleChanges = AutoRolesEngine.getFeatureEngine().determineRoleChanges(Utils.getNonMLSIdentity(newUserState));
		
			} catch (UserManagerException e) {
				__.LOGGER.log(Level.SEVERE, "IAM-4020100", getStackTrace(e));
				// A failed evaluation is logged and null is returned, so no role grants or
				// revocations are queued.
				return null;
			}

			// Now put together all the changes to make and add them all to a
			// Orchestration parameter
			if (!roleChanges.getRolesToAdd().isEmpty()) {
				// The three lists run in parallel, so index i names one grant as user, role and
				// rule. For rolesToAdd {10→{3}, 20→{4}} they become [u, u], ["10", "20"] and [3,
				// 4].
				ArrayList<String> user = new ArrayList<String>();
				ArrayList<String> roles = new ArrayList<String>();
				ArrayList<Long> rules = new ArrayList<Long>();
				for (Long role : roleChanges.getRolesToAdd().keySet()) {
					user.add(userKey);
					roles.add(role.toString());
					// Each role maps to a set of rule keys, but only the first element of the
					// set's array is recorded, so one rule per role is passed on.
					rules.add(((Long[]) ((Set) roleChanges.getRolesToAdd().get(role)).toArray(new Long[0]))[0]);
				}

				// The POLICY context is pushed before the orchestration is built and popped right
				// after, so the two calls must stay paired.
				ContextManager.pushContext(null, ContextManager.ContextTypes.POLICY, "Auto Role Management");

				OrchestrationTarget target = new EntityOrchestration("RoleUser");
				Orchestration addRoleAction = new Orchestration("CREATE", true, target);
				addRoleAction.addParameter("userKeys", user);
				addRoleAction.addParameter("roleKeys", roles);
				addRoleAction.addParameter(RoleManagerConstants.ROLE_GRANT_RULE_KEY, rules);
								
				consequences.add(addRoleAction);
				ContextManager.popContext();				
			}

			if (!roleChanges.getRolesToDelete().isEmpty()) {
				ArrayList<String> user = new ArrayList<String>();
				ArrayList<String> roles = new ArrayList<String>();
				ArrayList<Long> rules = new ArrayList<Long>();
				for (Long role : roleChanges.getRolesToDelete().keySet()) {
					user.add(userKey);
					roles.add(role.toString());
					// Removals map each role straight to one rule key, so no set has to be
					// unwrapped here.
					rules.add(roleChanges.getRolesToDelete().get(role));
				}

				ContextManager.pushContext(null, ContextManager.ContextTypes.POLICY, "Auto Role Management");

				OrchestrationTarget target = new EntityOrchestration("RoleUser");
				Orchestration deleteRoleAction = new Orchestration("DELETE", true, target);
				deleteRoleAction.addParameter("userKeys", user);
				deleteRoleAction.addParameter("roleKeys", roles);
				deleteRoleAction.addParameter(RoleManagerConstants.ROLE_GRANT_RULE_KEY, rules);
				
				consequences.add(deleteRoleAction);
				ContextManager.popContext();
			}
				
			// Set even when both change maps are empty, in which case the list of changes is
			// empty.
			result.setImmediateChanges(consequences);
		}
		
		return result;
	}

	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		BulkEventResult result = new BulkEventResult();

		if (!Utils.isDBDataProvider()) {
			return result;
		}

		// Determine which user(s) are impacted
		String[] userKeys = null;
		
		// Keys and new states are matched by index, so newUserStates must hold an entry for each
		// index of userKeys.
		userKeys = orchestration.getTarget().getAllEntityId();
		

		Identity[] newUserStates = (Identity[]) getNewUserStates(orchestration);
		ArrayList<Orchestration> consequences = new ArrayList<Orchestration>();

		if( newUserStates == null ) {

			__.LOGGER.log(Level.SEVERE, "IAM-4020103");
			return null;
		}
		// For each impacted user, determine its role changes
		for (int i = 0; i < userKeys.length; i++) {
			String userKey = userKeys[i];
			Identity newUserState = newUserStates != null ? newUserStates[i] : null;
			
			// Users without a new state, or with an inactive status, are skipped and get no
			// orchestrations.
			if((newUserState == null) || (!isUserActive(Utils.getNonMLSIdentity(newUserState))))
					continue;
			
			RoleChanges roleChanges = null;
			
			try {
				roleChanges = AutoRolesEngine.getFeatureEngine().determineRoleChanges(Utils.getNonMLSIdentity(newUserState));				
			} catch (UserManagerException e) {
				__.LOGGER.log(Level.WARNING, "IAM-4020100", getStackTrace(e));
				// A failure for any user ends the whole batch with null, so changes gathered for
				// earlier users are not returned.
				return null;
			}

			// Now put together all the changes to make and add them all to a
			// Orchestration parameter
			
			if (!roleChanges.getRolesToAdd().isEmpty()) {
				// Each user gets its own CREATE and DELETE orchestrations, so a batch of n users
				// yields at most 2n immediate changes.
				ArrayList<String> user = new ArrayList<String>();
				ArrayList<String> roles = new ArrayList<String>();
				ArrayList<Long> rules = new ArrayList<Long>();
				for (Long role : roleChanges.getRolesToAdd().keySet()) {
					user.add(userKey);
					roles.add(role.toString());
					rules.add(((Long[]) ((Set) roleChanges.getRolesToAdd().get(role)).toArray(new Long[0]))[0]);
				}

				// Here the context id is the comma-separated rule keys of these grants, for
				// example "3, 4".
				ContextManager.pushContext(getApplicableRulesAsCSV(rules), ContextManager.ContextTypes.POLICY, "Auto Role Management");

				OrchestrationTarget target = new EntityOrchestration("RoleUser");
				Orchestration addRoleAction = new Orchestration("CREATE", true, target);
				addRoleAction.addParameter("userKeys", user);
				addRoleAction.addParameter("roleKeys", roles);
				addRoleAction.addParameter(RoleManagerConstants.ROLE_GRANT_RULE_KEY, rules);

				consequences.add(addRoleAction);
				ContextManager.popContext();
			}

			if (!roleChanges.getRolesToDelete().isEmpty()) {
				ArrayList<String> user = new ArrayList<String>();
				ArrayList<String> roles = new ArrayList<String>();
				ArrayList<Long> rules = new ArrayList<Long>();
				for (Long role : roleChanges.getRolesToDelete().keySet()) {
					user.add(userKey);
					roles.add(role.toString());
					rules.add(roleChanges.getRolesToDelete().get(role));
				}

				// The rule keys of these removals reach the DELETE only through the pushed context
				// id.
				ContextManager.pushContext(getApplicableRulesAsCSV(rules), ContextManager.ContextTypes.POLICY, "Auto Role Management");

				OrchestrationTarget target = new EntityOrchestration("RoleUser");
				Orchestration deleteRoleAction = new Orchestration("DELETE", true, target);
				deleteRoleAction.addParameter("userKeys", user);
				deleteRoleAction.addParameter("roleKeys", roles);

				consequences.add(deleteRoleAction);
				ContextManager.popContext();
			}
		}

		// Immediate changes are set only when at least one user produced an orchestration.
		if (consequences.size() > 0) {
			result.setImmediateChanges(consequences);
		}

		return result;
	}
	
	/**
	 * Any status other than the four listed, or none (a state that carries no status change),
	 * counts as active.
	 */
	private boolean isUserActive(Identity newUserState) {
		// Comparing from the constant side keeps a null status from throwing, so it falls through
		// to active.
		String status = (String) newUserState.getAttribute("Status");
		
		return !("Deleted".equals(status)  ||
				"Disabled".equals(status)  ||
				"Disabled Until Start Date".equals(status) ||
				"Rejected".equals(status)); 
	}

	private Object getNewUserStates(AbstractGenericOrchestration orchestration) {
		Object newUserStates = null;
		// Null when there is no inter-event data or no NEW_USER_STATE entry; the single path
		// expects an Identity there and the bulk path an Identity[].
		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
		if (interEventData != null)
			newUserStates = interEventData.get("NEW_USER_STATE");
		return newUserStates;
	}

	private String getUserKeyForCreateUser(long wfid) {
		// Get the user key from the workflow id
		OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
		// The action result recorded for the given process id is cast to String and used as the
		// user key.
		return (String) orchEngine.getActionResult(wfid);
	}

	private String getApplicableRulesAsCSV(ArrayList<Long> rules)
	{
		// Each key is appended with ", " and the trailing separator is cut off afterwards: [5, 12]
		// builds "5, 12, " of length 7, which is trimmed to "5, 12".
		String commaSeparatedRuleKeys = "";
		for(Long ruleKey : rules)
			commaSeparatedRuleKeys += (ruleKey.toString() + ", ");
		
		int length = commaSeparatedRuleKeys.length();		

		// With no rules nothing is trimmed, so the result stays empty.
		if(length > 0)
			commaSeparatedRuleKeys = commaSeparatedRuleKeys.substring(0, length-2);		
		
		return commaSeparatedRuleKeys;
		
	}
	
	/**
	 * Renders the exception's stack trace into a string so it can be passed as a log parameter.
	 */
	private String getStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		String stackTrace = sw.toString();
		return stackTrace;

	}

}

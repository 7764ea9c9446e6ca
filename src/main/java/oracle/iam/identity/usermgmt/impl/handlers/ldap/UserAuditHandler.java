/*
 * Writes audit records for user lifecycle operations, skipping only SELFSETCHALLENGE. Both audit
 * entry points read the user state before and after the operation from the orchestration's
 * inter-event data. Each state is reduced to a non-MLS Identity and its attribute map, and both
 * maps go with the user key to auditWithCAF. That method picks the acting user's DN, maps the
 * operation to an event type and builds the audit map, with the full state for CREATE and the
 * login plus changed attributes for most other operations, masking passwords. It then logs the map
 * through CAFAuditUtil; errors are logged and not thrown.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.audit.CAFAuditUtil;

public class UserAuditHandler implements AuditHandler {
	/**
	 * Inter-event data keys: a single orchestration stores one Identity under each, while a bulk
	 * one stores an Identity array whose index matches the target entity IDs.
	 */
	private static final String CURRENT_USER_STATE = "CURRENT_USER";
	private static final String NEW_USER_STATE = "NEW_USER_STATE";
	/**
	 * Written in place of the real password so that the audit record never carries the submitted
	 * value.
	 */
	private static final String NEW_PASSWORD_VAL = "*********"; 
	
	
    @Override
    public void initialize(HashMap<String, String> hashMap) {

    }

	@Override
    public void audit(long processId, long eventId, Orchestration orchestration) {
		Identity oldUserState = null;
		Identity newUserState = null;
		String operation = orchestration.getOperation();
		Map<String, Object> oldUserStateMap = new HashMap();
		Map<String, Object> newUserStateMap = new HashMap();
		try {
			if ( isAuditedOperation(operation) ) {
				String userKey = orchestration.getTarget().getEntityId();
				// When the target carries no entity ID, the user key is taken from the
				// orchestration engine's action result for this process.
				if(userKey == null){
					OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
					userKey = (String) orchEngine.getActionResult(processId);
				}
				// The old state is skipped for CREATE and the new state for DELETE, so in those
				// cases the corresponding map stays empty.
				if ( ! orchestration.getOperation().equals("CREATE") ){
					oldUserState = Utils.getNonMLSIdentity((Identity) getOldUserStates(orchestration));
					oldUserStateMap = oldUserState.getAttributes();
				}
				if ( ! orchestration.getOperation().equals("DELETE") ){
					newUserState = Utils.getNonMLSIdentity((Identity) getNewUserStates(orchestration));
					newUserStateMap = newUserState.getAttributes();
				}
				
				auditWithCAF(operation, userKey, oldUserStateMap, newUserStateMap);
			}
        } catch (Exception e) {
			// Failures are logged at INFO and swallowed, so auditing problems do not propagate to
			// the caller.
			RoleManagerUtils.logger(Level.INFO, this.getClass().getName(), "audit", e);
        }
    }

    @Override
    public void audit(long processId, long eventId, BulkOrchestration orchestration) {
		String operation = orchestration.getOperation();
		Map<String, Object> oldUserStateMap = null;
		Map<String, Object> newUserStateMap = null;
		try {
			if ( isAuditedOperation(operation)){
				String[] userKeys  = null;
				Identity[] oldUserStates  = null;
				Identity[] newUserStates  = null;
				userKeys = orchestration.getTarget().getAllEntityId();			

				oldUserStates = (Identity[]) getOldUserStates(orchestration);
				newUserStates = (Identity[]) getNewUserStates(orchestration);

				// User key i pairs with old and new state i; when a state array is absent, that
				// side's map stays empty rather than null.
				for (int i = 0; i < userKeys.length; i++) {
					String userKey = userKeys[i];
					Identity oldUserState = null;
					Identity newUserState = null;
					oldUserStateMap = null;
					oldUserStateMap = new HashMap<>();
					newUserStateMap = null;
					newUserStateMap = new HashMap<>();
					
					oldUserState = oldUserStates != null ? Utils.getNonMLSIdentity(oldUserStates[i]): null;
					if(oldUserState != null) {
						oldUserStateMap = oldUserState.getAttributes();
					}
					newUserState = newUserStates != null ? Utils.getNonMLSIdentity(newUserStates[i]) : null;
					if(newUserState != null) {
						newUserStateMap = newUserState.getAttributes();
					}
					auditWithCAF(operation, userKey, oldUserStateMap, newUserStateMap);    		    	
		    	}
			}
        } catch (Exception e) {
			RoleManagerUtils.logger(Level.INFO, this.getClass().getName(), "audit", e);
        }
    	
    }	
    private Object getOldUserStates(AbstractGenericOrchestration orchestration) {
    	Object oldUserStates = null;
    	HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        // Returns null when the orchestration has no inter-event data or no entry under the key.
        if (interEventData != null) {
        	oldUserStates = interEventData.get(CURRENT_USER_STATE);
        }
		return oldUserStates;
	}

	private Object getNewUserStates(AbstractGenericOrchestration orchestration) {
    	Object newUserStates = null;
    	HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if (interEventData != null) {
        	newUserStates = interEventData.get(NEW_USER_STATE);
        }
		return newUserStates;
	}
	
	/**
	 * Returns true if the specified operation is one that will be audited
	 */
	private boolean isAuditedOperation(String operation) {
		return (! operation.equals("SELFSETCHALLENGE") ); 
	}

	private void auditWithCAF(String operation, String userKey, Map<String, Object> oldUserStateMap,
			Map<String, Object> newUserStateMap) {
		String eventType = null;
		HashMap<String, Object> auditMap = new HashMap<>();

		try {
			// get the logged in user DN
			String loggedUserDN = null;
			// For CREATE the acting user is the create-by attribute of the new state, and for
			// other operations it is the update-by attribute as a string, with null kept when the
			// attribute is missing; for example, MODIFY with no update-by value falls back to the
			// logged-in user DN.
			if(newUserStateMap != null) {
				if(operation.equals("CREATE")) {
					loggedUserDN = (String)newUserStateMap.get(UserManagerConstants.AttributeName.USER_CREATEBY.getId());
				} else {
					loggedUserDN = Objects.toString(newUserStateMap.get(UserManagerConstants.AttributeName.USER_UPDATEBY.getId()), null);
				}
			}
			if(loggedUserDN == null) {
				loggedUserDN = Utils.getLoggedUserDN();
			}
			
			// The new-state attributes are copied first and then the password and create-by
			// entries are overwritten, so the mask replaces any copied password value.
			if (operation.equals("CREATE")) {
				eventType = "CreateUser";
			    auditMap.put("usr_key", userKey);
			    Iterator keys = newUserStateMap.keySet().iterator();
			    while(keys.hasNext()) {
			    	Object key = (String)keys.next();
			    	auditMap.put((String)key, newUserStateMap.get(key));
			    }
			    // don't post the actual password in the audit so overwrite it with a dummy one
			    auditMap.put("usr_password", NEW_PASSWORD_VAL);
			    auditMap.put(UserManagerConstants.AttributeName.USER_CREATEBY.getId(), loggedUserDN);
			    
			} else if (operation.equals("MODIFY")) {
				eventType = "ModifyUser";
				// keep the user logon always so that it would be helpful in tracing the user name
				auditMap.put("User Login", newUserStateMap.get("User Login"));

				// Adds only what CAFAuditUtil reports as differing between the old and new
				// attribute maps.
				auditMap.putAll(CAFAuditUtil.getModifiedAtrributes(oldUserStateMap, newUserStateMap));
			} else if (operation.equals("DELETE")) {
				// DELETE reads the login from the old state because the new-state map is empty for
				// this operation.
				eventType = "DeleteUser";
				// keep the user logon always so that it would be helpful in tracing the user name
				auditMap.put("User Login", oldUserStateMap.get("User Login"));
			} else if (operation.equals("DISABLE")) {
				eventType = "DisableUser";
				// keep the user logon always so that it would be helpful in tracing the user name
				auditMap.put("User Login", newUserStateMap.get("User Login"));
				auditMap.putAll(CAFAuditUtil.getModifiedAtrributes(oldUserStateMap, newUserStateMap));
			} else if (operation.equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString())) {
				// The login comes from the old state, and the password field is masked rather than
				// diffed.
				eventType = "ResetPassword";
				auditMap.put("User Login", oldUserStateMap.get("User Login"));
				// don't post the actual password in the audit so overwrite it with a dummy one
				auditMap.put("usr_password", NEW_PASSWORD_VAL);
			} else if (operation.equals("ENABLE")) {
				eventType = "EnableUser";
				// keep the user logon always so that it would be helpful in tracing the user name
				auditMap.put("User Login", newUserStateMap.get("User Login"));
				auditMap.putAll(CAFAuditUtil.getModifiedAtrributes(oldUserStateMap, newUserStateMap));
			} else if (operation.equals("LOCK")) {
				eventType = "LockAccount";
				// keep the user logon always so that it would be helpful in tracing the user name
				auditMap.put("User Login", newUserStateMap.get("User Login"));
				auditMap.putAll(CAFAuditUtil.getModifiedAtrributes(oldUserStateMap, newUserStateMap));
			} else if (operation.equals("UNLOCK")) {
				eventType = "UnlockAccount";
				// keep the user logon always so that it would be helpful in tracing the user name
				auditMap.put("User Login", newUserStateMap.get("User Login"));
				auditMap.putAll(CAFAuditUtil.getModifiedAtrributes(oldUserStateMap, newUserStateMap));
			}
			
			// Set for every operation, this overrides any update-by value copied from the new
			// state during CREATE.
			auditMap.put(UserManagerConstants.AttributeName.USER_UPDATEBY.getId(), loggedUserDN);
			CAFAuditUtil.logAuditMsg("User", eventType, "User " + operation + " operation completed successfully", auditMap);
		} catch (Exception e) {
			// Errors while building or logging the record are logged at WARNING and not rethrown.
			RoleManagerUtils.logger(Level.WARNING, getClass().getName(), "auditWithCAF", e);
		}
	}
}

/*
 * Revokes, after a role-revocation event, the single entitlement that backs each revoked role from
 * the user's LDAP account. The single-event execute first asks isApplicable whether the current
 * context type calls for LDAP handling, then loads parallel user and role key lists from the
 * orchestration and pairs each user with the role at the same index. For each pair it resolves the
 * role name, the role's one entitlement, the user's LDAP account and the entitlement instance on
 * that account, then revokes that instance. A failed lookup, or an empty or ambiguous result,
 * stops the event with an event-failed exception carrying a step-specific message code.
 */
package oracle.iam.ssointg.impl.handlers.role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.AccountNotFoundException;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementNotProvisionedException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.ssointg.exception.EntitlementNotFoundException;
import oracle.iam.ssointg.exception.SSOAccountNotFoundException;
import oracle.iam.ssointg.util.SSOIntegrationUtil;
import oracle.iam.ssointg.util.__;

public class RoleRevokeLDAPPostProcessHandler implements 
                                                PostProcessHandler,
                                                ConditionalEventHandler {
	/**
	 * Returns an empty EventResult whether or not the handler applies; failures are reported only
	 * by throwing, never through the result.
	 */
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		
		String entityId = "";
		
		EventResult eventResult = new EventResult();
		
		if(isApplicable(orchestration)){
			OrchestrationTarget target = orchestration.getTarget();
			entityId = target.getEntityId();

			// loadKeys fills both lists in place, so they start empty here and stay empty if the
			// orchestration carries no keys.
			List<String> userKeys = new ArrayList<String>();
			List<String> roleKeys = new ArrayList<String>();

			/**
			 * Get the Parameters from orchestration
			 */
			RoleManagerUtils.loadKeys(userKeys, roleKeys,
					this.getClass().getName(), METHOD_NAME, orchestration);  
			
			// params carries the target entity id into every failure message, while
			// additionalParams is rebuilt at each step with the keys relevant to that step.
			Object params [] = new Object[]{entityId};
			Object additionalParams [] = new Object[]{processId, eventId};
			
			// With no user keys there is nothing to revoke, so the event fails with IAM-70700100
			// instead of returning quietly.
			if(userKeys.size() == 0){
				throw SSOIntegrationUtil.createEventFailedException("IAM-70700004", 
                        "IAM-70700100", this.getClass().getName(),
                        null, params, additionalParams);  
			}

			// userIndex pairs users with roles by position: the first user goes with
			// roleKeys.get(0), the second with roleKeys.get(1), and so on; it advances only after
			// a successful revoke.
			int userIndex = 0;
			for(String userKey:userKeys){
				userKey = userKeys.get(userIndex);
				
				additionalParams = new Object[]{processId, eventId, userKey};
				// Checked inside the loop because a user key cannot be paired when there are no
				// role keys at all; this fails with IAM-70700102.
				if(roleKeys.size() == 0){
			        throw SSOIntegrationUtil.createEventFailedException("IAM-70700004", 
			        		"IAM-70700102", this.getClass().getName(),
			        		null, params, additionalParams);  
				}
				
				String roleKey = roleKeys.get(userIndex);

				// 2. Get the role name
				//
				// Set the attributes that must be returned
				Set<String> retAttrs = new HashSet<String>();
				// Only the key and name are requested, because the name is what the entitlement
				// lookup below needs.
				retAttrs.add(RoleManagerConstants.ROLE_KEY);
				retAttrs.add(RoleManagerConstants.ROLE_NAME);

				String roleName = "";
				// Look up the role based on attributes
				RoleManager roleManager = Platform
						.getService(RoleManager.class);
				// A role that is missing or cannot be read fails the event with IAM-70700104,
				// reporting the role key and user key.
				try {
					Role role = roleManager.getDetails(
							String.valueOf(roleKey), retAttrs);
					roleName = role.getName();
				} catch (NoSuchRoleException|RoleLookupException e) {
					__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, e.getMessage());
					e.printStackTrace();
					
					params = new Object[]{entityId};
					additionalParams =  new Object[]{roleKey, userKey};
					
					throw SSOIntegrationUtil.createEventFailedException("IAM-70700004", 
							"IAM-70700104", this.getClass().getName(), e, 
		                    params, additionalParams); 
				}

				// 3.Get the entitlements for the role
				//
				List<Entitlement> entitlements = new ArrayList<Entitlement>();

				// The role is resolved to its entitlements by name, not by key.
				try{
					entitlements = SSOIntegrationUtil
							.getEntitlementForRole(roleName);
				}catch(EntitlementNotFoundException | ApplicationInstanceNotFoundException | 
						GenericAppInstanceServiceException | GenericProvisioningException e){
					params = new Object[]{entityId};
					additionalParams =  new Object[]{roleName, userKey};
					
					throw SSOIntegrationUtil.createEventFailedException("IAM-70700004", 
							"IAM-70700105", this.getClass().getName(), e, 
		                    params, additionalParams); 
				}
				// Exactly one entitlement must back the role: none fails with IAM-70700105, the
				// same code as a lookup error, and more than one fails with IAM-70700109, so
				// entitlements.get(0) below is always the only entry.
				if(entitlements.size() == 0){
					params = new Object[]{entityId};
					additionalParams =  new Object[]{roleName, userKey};
					
					throw SSOIntegrationUtil.createEventFailedException("IAM-70700004", 
							"IAM-70700105", this.getClass().getName(), null, 
		                    params, additionalParams); 
				}
				else if(entitlements.size() > 1){
					params = new Object[]{entityId};
					additionalParams =  new Object[]{roleName, userKey};
					
					throw SSOIntegrationUtil.createEventFailedException("IAM-70700004", 
							"IAM-70700109", this.getClass().getName(), null, 
		                    params, additionalParams); 
				}

				// 4. Get the LDAP account provisioned to the user
				//
				Account targetAccount = null;

				// Finds the user's account on the target LDAP application; any failure, including
				// a user with no such account, fails with IAM-70700106 and reports the entitlement
				// key.
				try{
					targetAccount = SSOIntegrationUtil
							.getTargetLDAPAccountProvisionedToUser(userKey);
					
				}catch(ApplicationInstanceNotFoundException | GenericAppInstanceServiceException 
						| GenericProvisioningException | UserNotFoundException 
						| SSOAccountNotFoundException e){
					
					__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, e.getMessage());
					e.printStackTrace();
					
					params = new Object[]{entityId};
					additionalParams =  new Object[]{entitlements.get(0).getEntitlementKey(), roleName, userKey};
					
					throw SSOIntegrationUtil.createEventFailedException("IAM-70700004", 
							"IAM-70700106", this.getClass().getName(), e, 
		                    params, additionalParams); 
					
				}


				// The account id is parsed into the numeric account key that the provisioning
				// service expects; a non-numeric id would raise NumberFormatException.
				long accountKey = Long.parseLong(targetAccount
						.getAccountID());

				ProvisioningService provisioningService = Platform
						.getService(ProvisioningService.class);

				// 5. Get the entitlement instance
				//
				EntitlementInstance entitlementInstance = null;
				
				// The instance links the entitlement key to this account key, and
				// revokeEntitlement takes that instance rather than the two keys.
				try{
					entitlementInstance = provisioningService.getEntitlementInstance(accountKey,
								entitlements.get(0).getEntitlementKey());
				} catch (EntitlementInstanceNotFoundException | GenericProvisioningException e) {
					__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, e.getMessage());
					e.printStackTrace();
					
					params = new Object[]{entityId};
					long entitlementInstanceKey = 0;
					
					if(entitlementInstance != null){
						entitlementInstanceKey = entitlementInstance.getEntitlementInstanceKey();
					}
						
					additionalParams =  new Object[]{entitlementInstanceKey, roleName, userKey};
					
					throw SSOIntegrationUtil.createEventFailedException("IAM-70700004", 
							"IAM-70700110", this.getClass().getName(), e, 
		                    params, additionalParams); 
					
				}
				
				// Revoking removes the entitlement from the LDAP account; a failure reports the
				// instance key, account key, role name and user key under IAM-70700111.
				try{
					// 6. Revoke the entitlement from the user
					//
							
					provisioningService.revokeEntitlement(entitlementInstance);
					userIndex++;
				} catch (AccountNotFoundException | EntitlementNotProvisionedException | GenericProvisioningException e) {
					__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, e.getMessage());
					e.printStackTrace();
					
					params = new Object[]{entityId};
					long entitlementInstanceKey = 0;
					
					if(entitlementInstance != null){
						entitlementInstanceKey = entitlementInstance.getEntitlementInstanceKey();
					}
						
					additionalParams =  new Object[]{entitlementInstanceKey, accountKey, roleName, userKey};
					
					throw SSOIntegrationUtil.createEventFailedException("IAM-70700004", 
							"IAM-70700111", this.getClass().getName(), e, 
		                    params, additionalParams); 
				}
			}
		}
		
		return eventResult;
	}

	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	public void initialize(HashMap<String, String> parameters) {
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	/**
	 * The orchestration argument is ignored, and applicability is decided only from the current
	 * context type, so the same event is handled or skipped depending on the calling context.
	 */
	@Override
	public boolean isApplicable(AbstractGenericOrchestration orchestration) {
		ContextManager.ContextTypes ctxType = ContextManager.getContextType();
		
		return SSOIntegrationUtil.isLDAPHandlerApplicable(ctxType);
	}


}

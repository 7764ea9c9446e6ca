/*
 * A Runnable that, for one entitlement assignment key, loads the entitlement instance and revokes
 * it unless a revoke task for it already exists. The internal client logs in in the constructor
 * and logs out in run's finally block, so each object serves one run.
 */
package oracle.iam.provisioning.scheduletasks;

import java.io.Serializable;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.EntitlementInstance;

public class EntitlementSunsetThread implements Runnable {

	private static final String CLASS_NAME = "oracle.iam.provisioning.scheduledtasks.EntitlementSunsetThread";
	private long entAssignKey = 0;
	private OIMInternalClient oimClient = new OIMInternalClient();
	
	/**
	 * A login failure is only logged, so run may still execute with the client as it is.
	 */
	public EntitlementSunsetThread(long eaKey){
		this.entAssignKey = eaKey;
		
		try {
			oimClient.loginAsOIMInternal();
		} catch (LoginException le) {
			__.LOGGER.log(
					Level.SEVERE,
					LRB.DEFAULT.getString("IAM-4068000"),
					new Object[] { "EntitlementSunriseThread",
							le.getMessage() });
		}
	}
	
	@Override
	public void run() {
		
		final String METHOD_NAME = "run";
		
		ProvisioningService provSvc = oimClient.getService(ProvisioningService.class);
		Serializable params[] = null;
		System.out.println("Revoke  ent_assign_key:"+entAssignKey);
		try{
			EntitlementInstance entInstance=provSvc.getEntitlementInstance(entAssignKey);
			// If a revoke task is already present, the entitlement is only logged and skipped, so
			// a second revoke is not started for the same assignment.
			boolean revokeEntDup = ProvisioningUtil.isRevokeEntTaskPresent(entInstance);
			if(revokeEntDup){
				params = new Serializable[2];
				params[0] = entInstance;
				params[1] = ""+entInstance.getUsrKey();
				__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-4064012", params);
				__.LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME,"Revoke entitlment request alreay exists, so skipping entitlement "+ entAssignKey);
			}else {
				provSvc.revokeEntitlement(entInstance);
			}			
		} catch (Exception gpe) {
			params = new Serializable[2];
			params[0] = CLASS_NAME + "/" + METHOD_NAME;
			params[1] = entAssignKey;
			
			 __.LOGGER.logp(Level.SEVERE, getClass().getName(), "run", "IAM-4068005", params);			
		} finally{
			oimClient.logout();
		}
	}
	
	
}

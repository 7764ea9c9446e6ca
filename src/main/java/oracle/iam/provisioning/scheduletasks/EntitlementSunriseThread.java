/*
 * A Runnable that, for one entitlement assignment key, loads the entitlement instance and asks the
 * internal provisioning service to propagate it to the target. The internal client logs in when
 * the object is built and logs out when run ends, so each instance is meant for a single run.
 */
package oracle.iam.provisioning.scheduletasks;

import java.io.Serializable;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.api.ProvisioningServiceInternal;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.vo.EntitlementInstance;

public class EntitlementSunriseThread implements Runnable {
	
	private static final String CLASS_NAME = "oracle.iam.provisioning.scheduledtasks.EntitlementSunriseThread";
	private long entAssignKey = 0;
	private OIMInternalClient oimClient = new OIMInternalClient();
	
	/**
	 * A login failure is only logged; the object is still built and run will still try to use the
	 * client.
	 */
	public EntitlementSunriseThread(long eaKey){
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
		ProvisioningServiceInternal provSvcInt = oimClient.getService(ProvisioningServiceInternal.class);
		
		System.out.println("Grant ent_status to  ent_assign_key:" + entAssignKey);
		try{
			EntitlementInstance entInstance = provSvc.getEntitlementInstance(entAssignKey);
			provSvcInt.propagateEntitlementToTarget(entInstance);
		} catch (Exception gpe) {
			Serializable[] params = new Serializable[2];
			params[0] = CLASS_NAME + "/" + METHOD_NAME;
			params[1] = entAssignKey;
			
			 __.LOGGER.logp(Level.SEVERE, getClass().getName(), "run", "IAM-4068005", params);			
		} finally{
			// Logout is in finally so the session ends on success and on failure.
			oimClient.logout();
		}
}}

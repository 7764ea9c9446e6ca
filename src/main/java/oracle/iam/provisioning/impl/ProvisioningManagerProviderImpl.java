/*
 * Answers the platform authorization layer's questions about what a user holds. The entitlement
 * and application instance checks delegate to DOBProvisioningUtil and log the inputs and result.
 * Any failure is rethrown as SuperRuntimeException rather than reported as false. Both ownership
 * queries return false whatever their arguments.
 */
package oracle.iam.provisioning.impl;

import java.io.Serializable;
import java.util.logging.Level;

import oracle.iam.platform.authopss.spi.ProvisioningManagerProvider;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.provisioning.spi.DOBProvisioningMechanism;
import oracle.iam.provisioning.spi.DOBProvisioningUtil;
import oracle.iam.provisioning.spi.ProvisioningMechanismFactory;
import oracle.iam.provisioning.vo.Entitlement;

public class ProvisioningManagerProviderImpl implements Serializable, ProvisioningManagerProvider {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns false for every entity and user, so no user counts as owner of an application
	 * instance.
	 */
	public boolean isUserOwnerOfAppInstance(String entityId, String userKey) {
		return false;
	}

	/**
	 * entitlementKey arrives as a string and is parsed with Long.parseLong. A non-numeric value
	 * raises NumberFormatException, which the catch turns into a SuperRuntimeException.
	 */
	public boolean isEntitlementGrantedToUser(String userId, String entitlementKey) {

		
		final String METHOD_NAME = "isEntitlementGrantedToUser";

		boolean isEntitlementAssignedToUser = false;

		ProvisioningLog.LOGGER.entering(this.getClass().getName(),	METHOD_NAME);
		ProvisioningLog.LOGGER.logp(Level.INFO, this.getClass().getName(),	METHOD_NAME, "userId: " + userId + " entitlement: "+ entitlementKey);
		
		try {
			DOBProvisioningMechanism objProvisioningMechanism;
			objProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory
			.getInstance().getDefaultProvisioningMechanism();
			// Only the key is set on this new Entitlement, so the assignment check has only the
			// key to identify it.
			Entitlement entitlement = new Entitlement();
			entitlement.setEntitlementKey(Long.parseLong(entitlementKey));
			isEntitlementAssignedToUser = DOBProvisioningUtil.isEntitlementAssignedToUser(userId, entitlement);
			ProvisioningLog.LOGGER.logp(Level.INFO, this.getClass().getName(),	METHOD_NAME, "userId: " + userId + " entitlement: "+ entitlementKey + " isEntitlementAssignedToUser: " + isEntitlementAssignedToUser);
			
		} catch (Exception e) {
			ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, e.getMessage(), e);
			// A failure ends the call with an exception, and the exiting log entry is skipped.
			throw new SuperRuntimeException(e);
		}

		ProvisioningLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		
		return isEntitlementAssignedToUser;
	}

	public boolean isAppInstanceGrantedToUser(String userId, String appInstanceKey) {
		final String METHOD_NAME = "isAppInstanceGrantedToUser";

		ProvisioningLog.LOGGER.entering(this.getClass().getName(),	METHOD_NAME);
		ProvisioningLog.LOGGER.logp(Level.INFO, this.getClass().getName(),	METHOD_NAME, "userId: " + userId + " appInstanceKey: "+ appInstanceKey);
		
		boolean isAppInstanceAssignedToUser = false;
		
		try {
			// appInstanceKey is passed on as a string without parsing.
			isAppInstanceAssignedToUser = DOBProvisioningUtil.isApplicationInstanceAssignedToUser(userId, appInstanceKey);
			ProvisioningLog.LOGGER.logp(Level.INFO, this.getClass().getName(),	METHOD_NAME, "userId: " + userId + " appInstanceKey: "+ appInstanceKey + " isAppInstanceAssignedToUser: " + isAppInstanceAssignedToUser);
		} catch (Exception e) {
			ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, e.getMessage(), e);
			throw new SuperRuntimeException(e);
		}

		ProvisioningLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

		return isAppInstanceAssignedToUser;
	}

	/**
	 * Returns false for every entity and user, so no user counts as owner of an entitlement.
	 */
	public boolean isUserOwnerOfEntitlement(String entityId, String userKey) {
		return false;
	}

}

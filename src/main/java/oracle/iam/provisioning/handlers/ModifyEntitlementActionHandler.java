/*
 * Applies a modification to one existing entitlement instance during an orchestration event. The
 * instance key, beneficiary key and child-form data are read from the orchestration parameters,
 * and the instance is loaded through the provisioning service. The child data is applied to the
 * instance, and its validity start and end dates are set when the data carries them. The current
 * process is then saved and the instance is passed to the service's update call. Any exception
 * becomes an event-failed exception with code IAM-40600010, and the bulk, compensate and cancel
 * entry points do no work.
 */
package oracle.iam.provisioning.handlers;

import com.thortech.xl.dataobj.APIUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.kernel.CurrentProcess;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.spi.__;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;

public class ModifyEntitlementActionHandler implements ActionHandler {
	/**
	 * No Custom Initialization needed
	 */
	public void initialize(HashMap<String, String> parameters) {
	}

	/**
	 * Updates entitlement data
	 */
	@Override
	public ContextAware execute(long processId, long eventId,
			Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		__.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] {
				Long.valueOf(processId), Long.valueOf(eventId), orchestration });
		Object[] params = null;
		String userId = "";
		String appInstanceKey = "";
		String entitlementInstanceKey = "";
		Entitlement entitlement = null;
		ProvisioningService provisioningService = Platform
				.getService(ProvisioningService.class);
		EntitlementInstance entitlementInstance = null;
		HashMap orchParameters = orchestration.getParameters();

		try {
			// The encrypted user key stays in the thread context until the finally block clears
			// it, which happens on both success and failure.
			APIUtils.setEncryptedUserKeyInContext();
			// The key must be a numeric string: a null or non-numeric value makes Long.valueOf
			// throw, which the catch block turns into an event failure.
			entitlementInstanceKey = (String) orchParameters.get("EntitlementInstanceKey");
			
			__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,"entitlementInstanceKey: "+entitlementInstanceKey);
			userId = (String) orchParameters.get("BeneficiaryKey");
			entitlementInstance = provisioningService.getEntitlementInstance(Long.valueOf(entitlementInstanceKey).longValue());
			entitlement = entitlementInstance.getEntitlement();
			// Child data may be absent, so every later use of it is guarded by a null check.
			HashMap<String, Object> childData = (HashMap) orchParameters.get("ChildData");
			
			__.LOGGER.logp(Level.INFO, getClass().getName(),"modify accoubt for user ", "userId: "+userId+" entitlementInstanceKey: "+entitlementInstanceKey);
			
			// The entitlement and the raw child data go to ProvisioningUtil.updateChildData before
			// the same map is stored as the instance's child form values.
			ProvisioningUtil.updateChildData(entitlementInstance.getEntitlement(), childData);
			entitlementInstance.setChildFormValues(childData);

			// The start date is taken from the orchestration parameters through CommonUtil, not
			// from the map value directly, and it is set only when the key is present.
			if (childData != null	&& childData.containsKey("startDate")) {
				Date sunriseDate = CommonUtil.getDateParamFromOrchParameters(orchParameters,"ChildData","startDate");
				entitlementInstance.setValidFromDate(sunriseDate);
				__.LOGGER.logp(Level.INFO, getClass().getName(), "sunrise date:", sunriseDate+ " for entitlement: "+entitlementInstanceKey);
			}
			// The end date is handled the same way as the start date; when neither key is present,
			// the instance keeps its existing validity dates.
			if (childData != null	&& childData.containsKey("endDate")) {
				Date sunsetDate = CommonUtil.getDateParamFromOrchParameters(orchParameters,"ChildData","endDate");
				entitlementInstance.setValidToDate(sunsetDate);
				__.LOGGER.logp(Level.INFO, getClass().getName(), "sunset date:", sunsetDate+ " for entitlement: "+entitlementInstanceKey);
			}
			// The current process is saved before the update is sent to the provisioning service.
			CurrentProcess.save();
			__.LOGGER.logp(Level.INFO,getClass().getName(), METHOD_NAME,"Calling provisioningService/grantEntitlement() ");
			provisioningService.updateEntitlement(entitlementInstance);
			
			// This runs only after a successful update, so a failed update never reaches the
			// request-status step.
			APIUtils.updateOrchestrationParamForRequestStatus(processId,orchestration);
		} catch (Exception e) {
			// The entitlement key is null when the failure came before or during the instance
			// lookup.
			params = new Object[] { getClass().getName(),
					entitlement != null ? entitlement.getEntitlementKey() : null,
					userId, appInstanceKey, e.getMessage() };
			__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
					"IAM-40600010", params);
			throw ProvisioningUtil.createEventFailedException("IAM-40600010",
					null, getClass().getName(), e, params);
		} finally {
			APIUtils.clearEncryptedUserKeyFromContext();
		}
		__.LOGGER.exiting(getClass().getName(), METHOD_NAME, new Object[] {
				Long.valueOf(processId), Long.valueOf(eventId), orchestration });
		// The instance key that was read from the parameters is returned wrapped as a numeric
		// context value.
		return new ContextAwareNumber(entitlementInstanceKey);
	}

	/**
	 * This Handler does not support Bulk Orchestration , so this method's
	 * implementation is not needed
	 */
	public BulkResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		// Bulk orchestration is not handled, so this returns null.
		return null;
	}

	/**
	 * No Compensation operation needed for this Handler,so empty
	 * method
	 */
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
	}

	/**
	 * No Cancel operation needed for this Handler,so empty method
	 */
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// Returning false reports that no cancellation was performed.
		return false;
	}
}

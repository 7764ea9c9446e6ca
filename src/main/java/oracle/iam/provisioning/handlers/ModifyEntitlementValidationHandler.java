/*
 * Validates a modify-entitlement request for one entitlement instance before the change is
 * applied. The instance is loaded by its key from the orchestration parameters. Unless its status
 * is Future_Grant or In Progress, the beneficiary must already hold the entitlement, and in all
 * cases the submitted child data must pass ProvisioningUtil's form check. Failures from these two
 * checks keep their own error codes (IAM-4060044, IAM-4060045). Any other exception becomes a
 * validation failure with IAM-4060046. The encrypted user key is set in context for the call and
 * cleared in a finally block, and bulk validation is rejected every time.
 */
package oracle.iam.provisioning.handlers;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.EntitlementNotFoundException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.spi.__;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;

public class ModifyEntitlementValidationHandler implements ValidationHandler {
	/**
	 * No Custom Initialization needed
	 */
	public void initialize(HashMap<String, String> parameters) {
		// No Custom Initialization needed
	}

	/**
	 * Validates that the user has the entitlement (unless the grant is in the
	 * future or in progress) and validates the child data
	 */
	public void validate(long processId, long eventId,
			Orchestration orchestration) throws ValidationException,
			ValidationFailedException {
		final String METHOD_NAME = "validate";
		__.LOGGER.entering(getClass().getName(), METHOD_NAME,
				new Object[] { processId, eventId, orchestration });

		String userId = "";
		EntitlementInstance entitlementInstance = null;

		ProvisioningService provisioningService = Platform
				.getService(ProvisioningService.class);
		HashMap orchParameters = orchestration.getParameters();
		
		try {
			APIUtils.setEncryptedUserKeyInContext();

			String entitlementInstanceKey = (String) orchParameters.get("EntitlementInstanceKey");
			__.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
					"entitlementInstanceKey: "+entitlementInstanceKey);

			userId = (String) orchParameters.get("BeneficiaryKey");
			HashMap<String, Object> childData = (HashMap) orchParameters.get("ChildData");

			// A null or non-numeric key makes Long.valueOf throw, which the generic catch reports
			// as IAM-4060046.
			entitlementInstance = provisioningService.getEntitlementInstance(Long.valueOf(entitlementInstanceKey).longValue());
			
			// Status matching ignores case, so a status of "future_grant" or "IN PROGRESS" also
			// skips the ownership check, while any other status such as "Provisioned" runs it.
			if(!"Future_Grant".equalsIgnoreCase(entitlementInstance.getStatus()) && !"In Progress".equalsIgnoreCase(entitlementInstance.getStatus())){
				validateIfUserHasEntitlement(processId, userId,entitlementInstance.getEntitlement());
			}

			// The child data check runs whatever the instance status is.
			validateChildData(processId, entitlementInstance.getEntitlement(),	childData);
		} catch (ValidationFailedException e) {
			throw e;
		} catch (Exception e) {
			String errorCode = "IAM-4060046";

			// The entitlement value object is included when the instance was loaded, or null when
			// the failure happened before that.
			Serializable[] params = { getClass().getName() + "/" + METHOD_NAME,
					entitlementInstance != null ? entitlementInstance.getEntitlement() : null, userId };

			__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,	errorCode, params);

			throw ProvisioningUtil.createValidationFailedException(errorCode, null, processId, e, params);
		} finally {
			APIUtils.clearEncryptedUserKeyFromContext();
		}
	}

	/**
	 * Verifies if user has entitlement
	 * 
	 * @param processId
	 *            Process Id
	 * @param userId
	 *            UserId
	 * @param entitlement
	 *            Entitlement VO
	 * @throws AccessDeniedException
	 *             exception
	 * @throws UserNotFoundException
	 *             exception
	 * @throws EntitlementNotFoundException
	 *             exception
	 * @throws GenericProvisioningException
	 *             exception
	 */
	private void validateIfUserHasEntitlement(long processId, String userId,
			Entitlement entitlement) throws AccessDeniedException,
			UserNotFoundException, EntitlementNotFoundException,
			GenericProvisioningException {
		final String METHOD_NAME = "validateEntitlementInstance";

		ProvisioningService provisioningService = Platform
				.getService(ProvisioningService.class);

		// Ownership is decided by the provisioning service for the given beneficiary key and
		// entitlement.
		boolean isEntitlementProvisionedToUser = provisioningService.isEntitlementProvisionedToUser(userId, entitlement);

		if (!isEntitlementProvisionedToUser) {
			String errorCode = "IAM-4060044";
			// The error message receives the entitlement value and the beneficiary key.
			Serializable[] params = { entitlement.getEntitlementValue(), userId				};
			__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,errorCode, params);
			throw ProvisioningUtil.createValidationFailedException(errorCode, null, processId,null, params);
		}
	}

	/**
	 * Verifies if Data submitted for the entitlement refers to valid
	 * values of the child-form fields
	 * 
	 * @param processId
	 *            Process Id
	 * @param entitlement
	 *            Entitlement VO
	 * @param childData
	 *            ChildData Map
	 * @throws GenericProvisioningException
	 *             exception
	 */
	private void validateChildData(long processId, Entitlement entitlement,
			HashMap<String, Object> childData) throws GenericProvisioningException {
		final String METHOD_NAME = "validateChildData";

		// ProvisioningUtil decides whether the child data is valid for the entitlement's form.
		if (!ProvisioningUtil.isEntitlementFormDataValid(entitlement, childData)) {
			String errorCode = "IAM-4060045";
			// The second parameter is the submitted value stored under the entitlement's form
			// field label, and String.valueOf turns a missing value into the text "null".
			Serializable[] params = {entitlement.getEntitlementValue(),
					String.valueOf(childData.get(ProvisioningUtil.getEntitlementFormFieldLabel(entitlement))) };

			__.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,	errorCode, params);
			throw ProvisioningUtil.createValidationFailedException(errorCode, null, processId,null, params);
		}
	}

	/**
	 * This Handler does not support Bulk Orchestration
	 */
	public void validate(long processId, long eventId,
			BulkOrchestration orchestration) throws ValidationException,
			ValidationFailedException {
		// Every bulk request fails validation with IAM-4060047 and an empty parameter list.
		String errorCode = "IAM-4060047";
		Serializable[] params = new Serializable[0];
		__.LOGGER.logp(Level.SEVERE, getClass().getName(), "validate",errorCode, params);
		throw ProvisioningUtil.createValidationFailedException(errorCode, null, processId,null, params);
	}
}

/*
 * Rejects a single-request orchestration whose BeneficiaryKey does not name an existing user.
 * validate sets the encrypted user key context, calls checkUserExists, and clears the context in
 * finally. ValidationFailedExceptions from checkUserExists pass through, and anything else is
 * wrapped under IAM-4060049. Bulk validation and initialize do no work.
 */
package oracle.iam.provisioning.handlers;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.spi.DOBProvisioningUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;

public class ProvisionEntitlementCheckUserValidationHandler implements ValidationHandler

{
	
	
	List<String>  status;
	
	
	public void initialize(HashMap<String, String> parameters) {

	}
	
	public void validate(long processId, long eventId,
			Orchestration orchestration) throws ValidationException,
			ValidationFailedException {

		final String METHOD_NAME = "validate";

		Serializable[] params = null;

		oracle.iam.provisioning.spi.__.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
				new Object[] { new Long(processId), new Long(eventId),
						orchestration });
		try{
			

			APIUtils.setEncryptedUserKeyInContext(); // set the context

			checkUserExists(processId, eventId, orchestration);
			
			
		} catch (ValidationFailedException vfe){
			// Keeps the message key chosen in checkUserExists instead of replacing it with
			// IAM-4060049.
			throw vfe;
		}
		catch (Exception e) {

			params = new Serializable[] { this.getClass().getName(), processId,
					eventId, e.getMessage() };
			oracle.iam.provisioning.spi.__.LOGGER.logp(
					Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, "IAM-4060049", params);
			throw ProvisioningUtil.createValidationFailedException(
					"IAM-4060049", null, processId, e,
					params);

		} finally { // clear the context once it no longer need it

			APIUtils.clearEncryptedUserKeyFromContext();
		}
		
		

		
		
		oracle.iam.provisioning.spi.__.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
				new Object[] { new Long(processId), new Long(eventId),
						orchestration });
		
		
		return;
		
		

	}

	public void validate(long processId, long eventId,
			BulkOrchestration bulkOrchestration) throws ValidationException,
			ValidationFailedException {

		return;

	}

	
	
	/**
	 * Does not set the encrypted user key context itself, so it relies on being called from
	 * validate after setEncryptedUserKeyInContext.
	 */
	private void checkUserExists(long processId, long eventId, Orchestration orchestration) {


		final String METHOD_NAME = "checkUserExists";
		
		oracle.iam.provisioning.spi.__.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
				new Object[] { new Long(processId), new Long(eventId),
						orchestration });
		Serializable[] params = null;
		String userId = "";
		HashMap orchParameters = orchestration.getParameters();

		try {

			// A value that is not a String raises ClassCastException, reported as IAM-4060000. A
			// missing key leaves userId null for the existence check.
			userId = (String) orchParameters.get("BeneficiaryKey");
			oracle.iam.provisioning.spi.__.LOGGER.logp(
					Level.INFO, this.getClass().getName(),
					METHOD_NAME, "userId: " + userId);

		} catch (Exception e) {

			params = new Serializable[] { this.getClass().getName(), userId,
					e.getMessage() };
			oracle.iam.provisioning.spi.__.LOGGER.logp(
					Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, "IAM-4060000", params);

			throw ProvisioningUtil
					.createValidationFailedException(
							"IAM-4060000", null, processId,
							e, params);

		}

		try {
			boolean isUserExist = DOBProvisioningUtil.checkUserExists(
					userId, true);

			if (!isUserExist) {

				// The login is used as is, so if none is found the message parameter is null.
				String userName = ProvisioningUtil.getUserLoginFromUserKey(userId);
				params = new Serializable[] {
						this.getClass().getName() + "/" + METHOD_NAME,
						userName };					

				oracle.iam.provisioning.spi.__.LOGGER.logp(
						Level.SEVERE, this.getClass().getName(),
						METHOD_NAME, "IAM-4060025", params);

				String errorMessage = LRB.DEFAULT.getString("IAM-4060025", params);
				// This exception is caught by the catch block just below. A missing user is
				// therefore reported as IAM-4060024 with it as the cause, not as IAM-4060025.
				throw new UserNotFoundException("IAM_4060025", errorMessage, params);


			}
		} catch (Exception e) {

			params = new Serializable[] {
					this.getClass().getName() + "/" + METHOD_NAME,
					userId, e.getMessage() };				

			oracle.iam.provisioning.spi.__.LOGGER.logp(
					Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, "IAM-4060024", params);

			throw ProvisioningUtil
					.createValidationFailedException(
							"IAM-4060024", null, processId,
							e, params);

		}
		
		oracle.iam.provisioning.spi.__.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
				new Object[] { new Long(processId), new Long(eventId),
						orchestration });
		return;

	}
	
	
}

/*
 * Rejects a single-request provisioning orchestration before it runs if its BeneficiaryKey names
 * no existing user, or if any child-form data it carries fails the configuration check for the
 * target application instance. validate sets the encrypted user key context and calls
 * checkUserExists. It lets ValidationFailedExceptions raised there pass through unchanged and
 * wraps any other exception as a ValidationFailedException under IAM-4060049. The orchestration
 * parameters read are BeneficiaryKey, AppInstanceKey and ChildData, and bulk orchestrations pass
 * without any check.
 */
package oracle.iam.provisioning.handlers;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.spi.DOBProvisioningUtil;
import oracle.iam.provisioning.util.ApplicationInstanceUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.ChildTableRecord;
import oracle.iam.provisioning.vo.FormInfo;

public class ProvisionAppInstanceValidationHandler implements ValidationHandler

{
	
	
	/**
	 * Returns normally when the request is valid. The context set below is cleared in the finally
	 * block on every path, including after a failure.
	 */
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
			// Rethrown as is so that the specific message key chosen in checkUserExists, such as
			// IAM-4060025 or IAM-4062080, is not replaced by the generic key below.
			throw vfe;
		}
		catch (Exception e) {

			// Any other exception, such as a NullPointerException from a null orchestration, is
			// logged and reported with the class name, both ids and its message.
			params = new Serializable[] { this.getClass().getName(), processId,
					eventId, e.getMessage() };
			oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE,
					this.getClass().getName(), METHOD_NAME,
					"IAM-4060049", params);
			throw ProvisioningUtil.createValidationFailedException(
					"IAM-4060049", null, processId, e,
					params);

		}finally { // clear the context once it no longer need it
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

		// Bulk orchestrations are accepted here without any check.
		return;

	}

	public void initialize(HashMap<String, String> parameters) {

		return;

	}

	/**
	 * Reports each failure as a ValidationFailedException: IAM-4060000 if the beneficiary key
	 * cannot be read, IAM-4060025 for a missing user, IAM-4062080 for an invalid child-form
	 * configuration, and IAM-4060024 for any other error.
	 */
	private void checkUserExists(long processId, long eventId, Orchestration orchestration) {


		final String METHOD_NAME = "checkUserExists";
		
		oracle.iam.provisioning.spi.__.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
				new Object[] { new Long(processId), new Long(eventId),
						orchestration });
		// Starts as an empty string so the error parameters below still have a value if the lookup
		// fails.
		String userId = "";
		Serializable[] params = null;
		HashMap orchParameters = orchestration.getParameters();


		try {

			// A BeneficiaryKey that is not a String raises ClassCastException, and a null
			// parameter map raises NullPointerException. Both are reported as IAM-4060000.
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
			
			APIUtils.setEncryptedUserKeyInContext(); // set the context
			boolean isUserExist = DOBProvisioningUtil.checkUserExists(
					userId, true);

			if (!isUserExist) {

				// For the message, the user's login is preferred over the raw key, and the key is
				// used when no login is found for it.
				String userName = ProvisioningUtil.getUserLoginFromUserKey(userId);
				if (userName != null){
					params = new Serializable[] {
							this.getClass().getName() + "/" + METHOD_NAME,
							userName };					
				}else {
					params = new Serializable[] {
							this.getClass().getName() + "/" + METHOD_NAME,
							userId };
				}

				oracle.iam.provisioning.spi.__.LOGGER.logp(
						Level.SEVERE, this.getClass().getName(),
						METHOD_NAME, "IAM-4060025", params);

				// No cause is attached, because the failure comes from the lookup result and not
				// from an exception.
				throw ProvisioningUtil
						.createValidationFailedException(
								"IAM-4060025", null, processId,
								null, params);

			}
						
			// A missing or non-numeric AppInstanceKey makes parseLong throw NumberFormatException,
			// which the generic catch reports as IAM-4060024.
			String appInstanceId = (String) orchParameters.get("AppInstanceKey");
			long appInstanceKey = Long.parseLong(appInstanceId);
			SearchCriteria crit = new SearchCriteria("appInstanceKey",
					new Long(appInstanceKey), SearchCriteria.Operator.EQUAL);
			
        	// The same key is supplied twice, once as an EQUAL search criterion and once as a
        	// string config parameter.
        	HashMap<String, Object> configParams = new HashMap<String,Object>();
            configParams.put("appInstanceKey", String.valueOf(appInstanceKey));
            List<ApplicationInstance> appInstList = ApplicationInstanceUtil.findAppInstances(crit, configParams);
            // Only the first match is used. An empty result throws IndexOutOfBoundsException,
            // which is reported as IAM-4060024.
            ApplicationInstance appInst = appInstList.get(0);
            ApplicationInstance.TYPE appInstanceType = appInst.getType();
            
            // check if child data eligibility for application instance can be properly validated
            
            // get all child data in orchestration
            List<FormInfo> childFormInfo = appInst.getChildForms();
            // A request without ChildData has no child forms to check, so the loop is skipped.
            HashMap<String, ArrayList<ChildTableRecord>> orchChildData = 
                (HashMap<String, ArrayList<ChildTableRecord>>)orchParameters.get("ChildData");
            
            // iterate through child data from orchestration 
            if (orchChildData != null)
            for (String childFormName : orchChildData.keySet()){
            	// A fresh map is built for each requested form, so a FORM_KEY found for an earlier
            	// form never carries over. For example, if the request holds forms A and B but the
            	// instance defines only A, B's map holds only APPINST_TYPE when it is checked.
            	HashMap<String, Object> configCheckMap = new HashMap<String,Object>();
            	configCheckMap.put("APPINST_TYPE", appInstanceType);
	            
	            // get an appropriate form info for each child data form 
	            for (FormInfo childForm : childFormInfo){
	            	// Names match case-insensitively and the first match wins, so "Groups" in the
	            	// request matches a form named "GROUPS".
	            	if (childForm.getName().equalsIgnoreCase(childFormName)){
		            	configCheckMap.put("FORM_KEY", childForm.getFormKey());
		            	break;
	            	}
	            }
	            
	            // check configuration for each child data form and fail if it is not valid
	            if (!ProvisioningUtil.isConfigurationValid(configCheckMap)){
	                // Only the failing form's name goes into the message, and the first invalid
	                // form ends the whole check.
	                params = new Serializable[] {childFormName};
	                oracle.iam.provisioning.spi.__.LOGGER.logp(
	                    Level.SEVERE, this.getClass().getName(),
	                    METHOD_NAME, "IAM-4062080", params);
	                throw ProvisioningUtil.createValidationFailedException(
	                    "IAM-4062080", null, processId,
	                    null, params);
	            	
	            }

            
            }



		} catch (ValidationFailedException vfe){
			// Lets the IAM-4060025 and IAM-4062080 failures thrown above through, so the generic
			// handler below does not rewrap them as IAM-4060024.
			throw vfe;
		} catch (Exception e) {

			// Uses the same login-or-key choice as above, with the caught exception's message
			// added.
			String userName = ProvisioningUtil.getUserLoginFromUserKey(userId);
			if (userName != null){
				params = new Serializable[] {
						this.getClass().getName() + "/" + METHOD_NAME,
						userName, e.getMessage() };				
			} else {
				params = new Serializable[] {
						this.getClass().getName() + "/" + METHOD_NAME,
						userId, e.getMessage() };				
			}
			oracle.iam.provisioning.spi.__.LOGGER.logp(
					Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, "IAM-4060024", params);

			throw ProvisioningUtil
					.createValidationFailedException(
							"IAM-4060024", null, processId,
							e, params);

		}finally { // clear the context once it no longer need it
			APIUtils.clearEncryptedUserKeyFromContext();
		}
		
		
		oracle.iam.provisioning.spi.__.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
				new Object[] { new Long(processId), new Long(eventId),
						orchestration });
		return;

	}

}

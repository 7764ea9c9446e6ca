/*
 * Checks a password supplied in a user orchestration against the applicable password policy and
 * rejects the orchestration when the policy is violated. It skips the check while a request is in
 * its approval stage or when no password parameter exists. Otherwise it decrypts the password
 * through the base class and chooses the policy by operation. A failed check becomes a
 * ValidationFailedException carrying the violated rule descriptions. A passed check stores the
 * policy information in the inter-event data.
 */
package oracle.iam.passwordmgmt.eventhandlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.eventhandlers.base.PasswordValidationHandler;
import oracle.iam.passwordmgmt.exception.InvalidPasswordException;
import oracle.iam.passwordmgmt.impl.PasswordMgmtLogger;
import oracle.iam.passwordmgmt.vo.ValidationResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;

public class UserPasswordValidationHandler extends PasswordValidationHandler {

	@Override
	public void validate(long processId, long eventId, Orchestration orchestration)
			throws ValidationException, ValidationFailedException 
	{
		PasswordMgmtLogger.LOGGER.entering(this.getClass().getName(), "validate", new Object[]{Long.valueOf(processId), 
				Long.valueOf(eventId), orchestration});
		PasswordMgmtLogger.LOGGER.logp(Level.FINEST, this.getClass().getName(), "validate"," isRequestInApprovalStage : " + Utils.isRequestInApprovalStage());
		
		// skip the password validation while the request is in approval stage
		if (Utils.isRequestInApprovalStage()) {
			return;
		}
		
		HashMap<String, Serializable> orchParams = orchestration.getParameters();
		String operation = orchestration.getOperation();
		// getUser gives a User holding only the target id when one exists, or one filled from
		// every parameter when there is none.
		User user = getUser(orchestration);
		Object passwdOrchParam = orchParams.get(UserManagerConstants.AttributeName.PASSWORD.getId());
		
		if (isPasswordNotProvided(passwdOrchParam))
			return; //no password to validate
		
		// decrypt the password
		char[] password = null;
		if(passwdOrchParam != null)
			password = getDecryptedPasswordAsCharArray(passwdOrchParam);
		
		ValidationResult validationResult = null;
		PasswordMgmtService passwordMgmtService = Platform.getService(PasswordMgmtService.class);
		
		PasswordMgmtLogger.LOGGER.logp(Level.FINEST, this.getClass().getName(), "validate"," Operation :" + operation);
		// For CREATE the policy comes from the organization parameter, or the default policy when
		// that is absent. Every other operation passes only the user, so the service chooses the
		// policy from it.
		if (operation.equals("CREATE"))
		{
			Object orgKey = orchParams.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
			if (orgKey != null) {
				validationResult = passwordMgmtService.validatePasswordAgainstPolicyForOrg(orgKey.toString(), 
						user, password, ContextManager.getResolvedLocale());
			} else {
				validationResult = passwordMgmtService.validatePasswordAgainstDefaultPolicy(password, user, 
						ContextManager.getResolvedLocale());
			}
		}
		else
			validationResult = passwordMgmtService.validatePasswordAgainstPolicy(password, user, ContextManager.getResolvedLocale());

		if(!validationResult.isPasswordValid())
		{
			InvalidPasswordException invalidPasswordException = new InvalidPasswordException(validationResult.getPasswordPolicyDescription(), 
					validationResult.getPolicyViolationsDescription());
			// The message joins the overall violation text with each violated rule. The same code
			// IAM-3030006 is used to look up the message and is set on the exception.
			String message = getValidationErrorMessage(validationResult.getPolicyViolationsDescription());
			ValidationFailedException ex = new ValidationFailedException(UserManagerUtils.getErrorMessage(message,"IAM-3030006",null),
					invalidPasswordException);

			ex.setErrorCode("IAM-3030006");
			ex.setErrorData(null);
			throw ex;
		}
		
		//Store the password policy information in inter-event data
		oracle.iam.passwordmgmt.utils.Utils.addInterEventDataForPasswordLifecycleAttributes(orchestration, validationResult.getPasswordPolicyInfo());		

		// Reached only for a valid password; the early returns above leave without this exit log
		// entry.
		PasswordMgmtLogger.LOGGER.exiting(this.getClass().getName(), "validate");
	} 
}

/*
 * Checks, before a password change runs, that the account is valid and that the new password meets
 * the password policy for the user and application instance. validate performs the same account
 * check and decryption as the change-password action. It then asks PasswordMgmtService to judge
 * the decrypted password in the caller's resolved locale. A failed policy check becomes a
 * ValidationFailedException whose message lists each violated rule, and the bulk validate does
 * nothing.
 */
package oracle.iam.provisioning.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.exception.InvalidPasswordException;
import oracle.iam.passwordmgmt.vo.ValidationResult;
import oracle.iam.passwordmgmt.vo.rules.PasswordRuleDescription;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.spi.DOBProvisioningUtil;
import oracle.iam.provisioning.spi.__;
import oracle.iam.provisioning.util.ProvisioningUtil;

public class ChangeAccountPasswordValidationHandler implements ValidationHandler {
   
    public ChangeAccountPasswordValidationHandler() {
		super();
	}
    /* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.ValidationHandler#initialize(java.util.HashMap)
	 */
    public void initialize(HashMap<String, String> parameters) {}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.ValidationHandler#validate(long, long, oracle.iam.platform.kernel.vo.Orchestration)
	 */
	public void validate(long processId, long eventId, Orchestration orchestration) throws ValidationException, ValidationFailedException {
		final String METHOD_NAME = "validate";
				
		HashMap orchParameters = orchestration.getParameters();
		final String usrKey = (String) orchParameters.get("usr_key");
        // AppInstanceName is used only by the policy check below, where it is passed along with
        // the user.
        final String appInstName = (String) orchParameters.get("AppInstanceName");
		final String accountId = (String)orchParameters.get("AccountKey");
		final String encryptedPwd = (String)orchParameters.get("AccountPassword");
        //check for valid accountId
        try {
            if(!DOBProvisioningUtil.isAccountValid(Long.valueOf(accountId))) {
                String errorCode = "IAM-4065033";
                Serializable[] params = {accountId};
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
                // Validation failures carry the process id, unlike the action handler's event
                // failures, which carry the class name.
                throw ProvisioningUtil.createValidationFailedException(errorCode, null, processId, null, params);
            }
        } catch (GenericProvisioningException e) {
            String errorCode = "IAM-4065014";
            Serializable[] params = {this.getClass()+"/"+METHOD_NAME, accountId, e.getMessage()};
            __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
            throw ProvisioningUtil.createValidationFailedException(errorCode, null, processId, e, params);
        }
 
        char[] newPassword = null;
        // decrypt the password
        try{
            // A CryptoException is only logged, so the policy check below may receive a null
            // password.
            newPassword = CryptoUtil.getDecryptedPassword(encryptedPwd, null);
        }catch(CryptoException e){
            __.LOGGER.log(Level.WARNING, "IAM-4065014",
                        new Serializable[]{this.getClass().getName()+"/"+METHOD_NAME, accountId, e.getMessage()});
        }
        //construct a user
        User user = new User(usrKey);

        PasswordMgmtService pwdMgmtSvc = Platform.getService(PasswordMgmtService.class);
        
        Locale locale = ContextManager.getResolvedLocale();
        ValidationResult validationResult = pwdMgmtSvc.validatePasswordAgainstPolicy(newPassword,
                                                                                user, appInstName, locale);
        
		// A null result counts as a pass; only an explicit invalid result raises an error.
		if (validationResult != null && !validationResult.isPasswordValid()) {
            InvalidPasswordException invalidPasswordException = new InvalidPasswordException(
                                                            validationResult.getPasswordPolicyDescription(),
                                                            validationResult.getPolicyViolationsDescription());
            
            validationResult.getValidationErrorMessage();

            // The message starts with the violation header, and each rule text is appended
            // followed by a newline, with no separator after the header; for header "Errors:" and
            // rules "Too short" and "No digit" it becomes "Errors:Too short\nNo digit\n".
            String violationStr = 
                validationResult.getPolicyViolationsDescription().getHeaderDisplayValue();

            List<PasswordRuleDescription> rules =
            validationResult.getPolicyViolationsDescription().getPasswordRulesDescription();
            for (int i=0; i < rules.size(); i++) {
                violationStr += rules.get(i).getDisplayValue() +  "\n";
            } 
            
            // The violation text serves as both the exception message and a log parameter, and the
            // InvalidPasswordException holding the policy and violation descriptions becomes the
            // cause.
            Serializable[] params = {this.getClass()+"/"+METHOD_NAME, accountId, violationStr};
			throw ProvisioningUtil.createValidationFailedException("IAM-4065014", 
                                                violationStr, processId, 
                                                invalidPasswordException, params);
		}
	}

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.spi.ValidationHandler#validate(long, long, oracle.iam.platform.kernel.vo.BulkOrchestration)
	 */
	public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
	}

}

/*
 * Handles reset password and create operations that arrive without a password. It generates a
 * random password meeting the applicable policy, stores it encrypted under "usr_password", and
 * sets the change-at-next-logon flag to "1", where ResetPasswordActionHandler later reads the
 * password. The policy is looked up by organization when the parameters carry one, otherwise by
 * the target entity. Password lifecycle attributes from that policy are also added to the
 * inter-event data. If a password was supplied, the orchestration is left untouched.
 */
package oracle.iam.passwordmgmt.eventhandlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.impl.PasswordMgmtLogger;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.passwordmgmt.vo.Constants;
import oracle.iam.passwordmgmt.vo.OimPasswordPolicy;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.idm.common.ipf.api.password.RandomPasswordGenerator;
import oracle.idm.common.ipf.api.password.RandomPasswordGeneratorImpl;

public class ResetPasswordPreProcessHandler implements PreProcessHandler {

	/**
	 * Value written to "usr_change_pwd_at_next_logon" whenever a password is generated.
	 */
	private static final String CHANGE_PASSWORD_AT_NEXT_LOGIN_TRUE = "1";

	public ResetPasswordPreProcessHandler() {
		
	}
		
	/**
	 * For reset password and create operations without a password, generates
	 * a random password from the applicable password policy, puts it encrypted
	 * into the orchestration parameters and flags a password change at next
	 * logon.
	 * 
	 * @return an empty event result
	 */
	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		
		String operation = orchestration.getOperation();
		HashMap<String, Serializable> orchParams = orchestration.getParameters();
		OrchestrationTarget target = orchestration.getTarget();
		String entityId = target.getEntityId();
		// Any non-null value counts as a supplied password, even an empty one, because
		// isPasswordProvided tests only for null.
		Object passwdOrchParam = orchParams.get(UserManagerConstants.AttributeName.PASSWORD.getId());

		// do nothing if operation is not reset password or password is provided
		// by the caller
		if (!isPasswordProvided(passwdOrchParam) && (operation
				.equalsIgnoreCase(Constants.Operations.RESET_PASSWORD.toString())
				|| operation.equalsIgnoreCase(UserManagerConstants.Operations.CREATE.toString()))) {
			
			PasswordPolicyInfo passwordPolicyInfo = null;
			// An organization in the parameters takes precedence over the target entity id when
			// choosing the policy.
			Object orgKey = orchestration.getParameters().get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
			if(orgKey!=null){
				passwordPolicyInfo =  Platform.getService(PasswordMgmtService.class)
																.getApplicablePasswordPolicyForOrg(orgKey.toString());
			}
			else {
				passwordPolicyInfo = Platform.getService(PasswordMgmtService.class)
						.getApplicablePasswordPolicy(entityId, false);
			}
			
			RandomPasswordGenerator randomPasswordGenerator = new RandomPasswordGeneratorImpl();
			// The policy is converted to the form the generator expects, and its id and name are
			// copied onto the wrapper.
			OimPasswordPolicy policy = new OimPasswordPolicy(Utils.getIpfPasswordPolicyInfoVO(passwordPolicyInfo));
			policy.setId(passwordPolicyInfo.getId());
			policy.setName(passwordPolicyInfo.getName());
			            
			// This runs before generation and encryption, so the inter-event data is set even if
			// encryption later fails.
			Utils.addInterEventDataForPasswordLifecycleAttributes(orchestration,passwordPolicyInfo); 
			char[] generatedPassword = randomPasswordGenerator.generatePassword(policy, null);
		   
			 
		    try 
		    {
		    		// If encryption fails, the failure is only logged. The parameters then carry
		    		// neither the password nor the flag, and an empty result is still returned.
		    		String encryptedPassword = CryptoUtil.getEncryptedPassword(generatedPassword,null);
		    		orchParams.put("usr_password", encryptedPassword);
		    		orchParams.put("usr_change_pwd_at_next_logon",
						CHANGE_PASSWORD_AT_NEXT_LOGIN_TRUE);
		    }
		    catch(CryptoException e){
		    		PasswordMgmtLogger.LOGGER.log(Level.WARNING, "Encryption of password is not Successful");	
		    }
		}
		  return new EventResult();
		}



	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		// Bulk orchestrations get no generated passwords.
		BulkEventResult result = new BulkEventResult();
		return result;
	}



	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
	}



	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// cancel throws instead of returning a value.
		throw new RuntimeException("method not implemented");
	}



	@Override
	public void initialize(HashMap<String, String> args) {
	
	}

	
	/**
	 * A subclass can override this to change what counts as a supplied password.
	 */
	protected boolean isPasswordProvided(Object passwdOrchParam){
		return (passwdOrchParam!=null);
	}
}

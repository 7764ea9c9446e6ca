/*
 * Validates a reset password request before it runs, checking the notification recipients and
 * rejecting protected users. "SendNotification" arrives as a char array and defaults to true. When
 * "SendNotificationTo" is given, each comma-separated address must pass email validation. Without
 * it, the user must have an email, or, if a system property allows notifying others, the manager
 * must have one. A user that the inherited isProtected accepts fails with error code IAM-3050011.
 * Bulk validation accepts everything.
 */
package oracle.iam.passwordmgmt.eventhandlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.impl.handlers.ValidationHandlerUtils;
import oracle.iam.passwordmgmt.eventhandlers.base.PasswordValidationHandler;
import oracle.iam.passwordmgmt.impl.PasswordMgmtLogger;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.selfservice.self.resources.LRB;

public class ResetPasswordValidationHandler extends PasswordValidationHandler {

	@Override
	public void validate(long processId, long eventId,
			Orchestration orchestration) throws ValidationException,
			ValidationFailedException {
		HashMap<String, Serializable> orchParams = orchestration.getParameters();
		UserInfo userInfo = (UserInfo) orchParams.get("userInfo");
		Object sendNotificationObj = orchParams.get("SendNotification");
		Object sendNotificationToObj = orchParams.get("SendNotificationTo");

		// With no flag given, notifications count as enabled and recipients are checked.
		boolean sendNotification = true;
		if(sendNotificationObj != null){
			sendNotification = Boolean.parseBoolean(new String((char[]) sendNotificationObj));
		}
		
		String sendNotificationTo = null;
		if(sendNotification && sendNotificationToObj != null ){
			sendNotificationTo = new String((char[]) sendNotificationToObj);
			// StringTokenizer skips empty tokens, so ",a,,b" yields "a" and "b". Tokens are not
			// trimmed, so " b" is validated with its space.
			StringTokenizer tokens = new StringTokenizer(sendNotificationTo, ",");
			while(tokens.hasMoreElements()){
				String emailId = tokens.nextToken();
				if(emailId != null && !emailId.isEmpty())
					try {
						ValidationHandlerUtils.validateEmail(emailId, true);
					} catch (UserManagerException e) {
						// The first invalid address stops validation and fails it.
						throw new ValidationFailedException(e);
					}
			}
		}else if(sendNotification){
			// Without an explicit list, the mail goes to the user or manager, so their email is
			// checked.
			validateEmailProvided(userInfo);
		}
		// This check runs even when notifications are off, and only after the email checks, so an
		// email error is reported first.
		if (isProtected(userInfo)){
			String msg = LRB.DEFAULT.getString("IAM-3050010", new Object[]{userInfo.getLoginID()});
			PasswordMgmtLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", msg);
			ValidationFailedException  ex =  new ValidationFailedException(msg); 
			// The error code differs from the message key used for the text.
			ex.setErrorCode("IAM-3050011");
			throw ex;
		}
	}

	

	/**
	 * Bulk orchestrations are accepted without any checks.
	 */
	@Override
	public void validate(long processId, long eventId,
			BulkOrchestration orchestration) throws ValidationException,
			ValidationFailedException {

	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}
	
	private void  validateEmailProvided(UserInfo userInfo)throws ValidationFailedException{
		// Checks run only when the user's email is null or empty; a user with an email passes at
		// once.
		if (userInfo.getUserEmailID() == null || userInfo.getUserEmailID().equals("")) {
			boolean notifyToOther = false;

			try {
				SystemConfigurationService sysConfig = Platform
						.getService(SystemConfigurationService.class);
				SystemProperty property = sysConfig.getSystemProperty("XL.NotifyPasswordGenerationToOther");

				// Only "true", in any case, enables notifying others. Any failure while reading
				// the property, including a missing property, is logged and leaves the setting
				// false.
				notifyToOther = ((property.getPtyValue() == null) ? false
						: property.getPtyValue().equalsIgnoreCase("true"));

			} catch (Exception ex) {
				PasswordMgmtLogger.LOGGER.log(Level.WARNING,
						"IAM-3030008:"
								+ oracle.iam.passwordmgmt.resources.LRB.DEFAULT.getString("IAM-3030008"),
						ex);
			}

			// Neither the user nor anyone else may receive the mail, so validation fails with
			// IAM-3030004.
			if (!notifyToOther) {
				throw new ValidationFailedException("IAM-3030004:"
						+ oracle.iam.passwordmgmt.resources.LRB.DEFAULT.getString("IAM-3030004"));
			}

			// Notifying others is allowed, but the manager also has no email, so validation fails
			// with IAM-3030007.
			if (userInfo.getManagerEmailID() == null || userInfo.getManagerEmailID().equals("")) {
				throw new ValidationFailedException("IAM-3030007:"
						+ oracle.iam.passwordmgmt.resources.LRB.DEFAULT.getString("IAM-3030007"));
			}
		}
	}
		    
}

/*
 * A base validation handler with helpers for password validation subclasses. The helpers detect an
 * absent password parameter, decrypt it, build a User from an orchestration, join policy violation
 * texts into one message and test a user's data level. Both validate methods and initialize do
 * nothing here, so a subclass overrides the single-orchestration validate to put the helpers to
 * use.
 */
package oracle.iam.passwordmgmt.eventhandlers.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.impl.PasswordMgmtLogger;
import oracle.iam.passwordmgmt.utils.MLSUtils;
import oracle.iam.passwordmgmt.vo.PasswordPolicyViolationsDescription;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.passwordmgmt.vo.rules.PasswordRuleDescription;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;

public class PasswordValidationHandler
  implements ValidationHandler
{
  protected static final int PASSWORD_WARN_AFTER_NOT_SET = -1;
  protected static final int PASSWORD_EXPIRY_AFTER_NOT_SET = -1;

  public void validate(long processId, long eventId, Orchestration orchestration)
    throws ValidationException, ValidationFailedException
  {
  }

  /**
   * Only null counts as not provided; an empty value is treated as a password to validate.
   */
  protected boolean isPasswordNotProvided(Object passwdOrchParam)
  {
    if (passwdOrchParam == null)
    {
      return true;
    }
    return false;
  }

  /**
   * The overall text comes first with no separator, then each rule text followed by a newline. For
   * example, "Invalid:" with rules "A" and "B" gives "Invalid:A\nB\n".
   */
  protected String getValidationErrorMessage(PasswordPolicyViolationsDescription policyViolationsDescription)
  {
    StringBuffer validationErrorMessage = new StringBuffer();
    validationErrorMessage.append(policyViolationsDescription.getDisplayValue());

    List<PasswordRuleDescription> violatedRulesDescription = policyViolationsDescription.getPasswordRulesDescription();

    for (PasswordRuleDescription violatedRuleDescription : violatedRulesDescription) { 
    	validationErrorMessage.append(violatedRuleDescription.getDisplayValue());
      	validationErrorMessage.append("\n");
    }
    return validationErrorMessage.toString();
  }

  /**
   * A ContextAware value is unwrapped to its inner value before conversion to text, and any other
   * object uses its own toString. A CryptoException is logged rather than thrown, so callers
   * receive null for a value that cannot be decrypted.
   */
  protected char[] getDecryptedPasswordAsCharArray(Object passwdOrchParam)
  {
    String password = null;
    char[] decryptPassword = null;
    if ((passwdOrchParam instanceof ContextAware))
    	password = ((ContextAware)passwdOrchParam).getObjectValue().toString();
    else
    	password = passwdOrchParam.toString();
    try {
    	decryptPassword = CryptoUtil.getDecryptedPassword(password, null);
    } catch (CryptoException e) {
    	PasswordMgmtLogger.LOGGER.log(Level.WARNING, "Encryption of password is not Successful");
    }
    return decryptPassword;
  }

  protected User getUser(Orchestration orchestration)
  {
    // With a target entity id, the User carries only that id and none of the parameters.
    if ((orchestration.getTarget() != null) && (orchestration.getTarget().getEntityId() != null)) {
    	return new User(orchestration.getTarget().getEntityId());
    }
    HashMap<String, Serializable> orchParams = orchestration.getParameters();
    // Without a target id, a User with a null id takes every orchestration parameter as an
    // attribute, and MLSUtils then sets the string values of its MLS attributes.
    User user = new User(null);

    Set<String> orchParamNames = orchParams.keySet();
    for (String orchParamName : orchParamNames) { 
		user.setAttribute(orchParamName, orchParams.get(orchParamName));
	}
    MLSUtils.setStringValuesForMLSAttributes(user);
    return user;
  }

  /**
   * Bulk validation does nothing in this base class.
   */
  public void validate(long process, long eventId, BulkOrchestration bulkOrchestration)
    throws ValidationException, ValidationFailedException
  {
  }

  public void initialize(HashMap<String, String> initParams)
  {
  }

  /**
   * Returns true only when the data level equals one of the two listed values. A missing attribute
   * becomes the text "null" through String.valueOf, so no exception is thrown here.
   */
  protected boolean isProtected(UserInfo userInfo) {
    boolean _returnValue = false;
    String userDataLevel = String.valueOf(userInfo.getAttribute(UserManagerConstants.AttributeName.USR_DATA_LEVEL.getId()));
    if ((UserManagerConstants.AttributeValues.DATA_LEVEL_DISALLOW_ROW_MODIFICATION.getId().equals(userDataLevel)) || 
      (UserManagerConstants.AttributeValues.DATA_LEVEL_ALLOW_ROW_DELETE.getId().equals(userDataLevel)))
    {
      _returnValue = true;
    }
    return _returnValue;
  }
}

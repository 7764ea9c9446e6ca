/*
 * Supplies the password for the base reset handler by taking the password entry out of the mapped
 * parameters and decrypting it. Because the entry is removed, the data provider receives the
 * password only through the reset call's own argument, not among the other attributes.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd.ldap;

import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd.base.ChangePasswordActionHandler;

public class ChangePasswordLDAPActionHandler extends ChangePasswordActionHandler
{
  @Override
  protected String retrievePasswordFromParams(Map<String, Object> params)
  {
    // remove returns null when no password was mapped, and getDecryptedPassword then returns null
    // as well.
    Object passwordOrch = params.remove(UserManagerConstants.AttributeName.PASSWORD.getId());
    return getDecryptedPassword(passwordOrch);
  }

  protected String getDecryptedPassword(Object passwdOrchParam)
  {
    String password = null;
    char[] decryptPassword = null;
    if (passwdOrchParam == null)
      return null;

    if ((passwdOrchParam instanceof ContextAware))
      password = ((ContextAware)passwdOrchParam).getObjectValue().toString();
    else {
      password = passwdOrchParam.toString();
    }
    try
    {
      // A CryptoException is logged as a warning and rethrown as IllegalArgumentException, which
      // the base execute reports as IAM-3042208.
      decryptPassword = CryptoUtil.getDecryptedPassword(password, null);
    }
    catch (CryptoException e)
    {
      __.LOGGER.log(Level.WARNING, "Decryption of password is not Successful", e);
      throw new IllegalArgumentException("Decryption of password is not Successful", e);
    }

    // If decryption failed, the exception above has already been thrown with its cause.
    return new String(decryptPassword);
  }
}

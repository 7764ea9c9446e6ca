/*
 * Resets a user's password as an orchestration action and keeps the password history trimmed to
 * the policy's limit. execute copies the orchestration parameters that the entity manager can map
 * into a parameter map, asks retrievePasswordFromParams for the plain password, and calls the
 * entity type's ResetPasswordable capability synchronously. If the reset did not report FAILURE
 * and the policy data sets a positive disallowed-previous-password count, the encrypted password
 * parameter is decrypted and hashed into the history. Any exception, or a FAILURE result, becomes
 * a logged and thrown EventFailedException with code IAM-3042208. Subclasses supply the password
 * by overriding retrievePasswordFromParams, which yields null here.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd.base;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.passwordmgmt.domain.PasswordHasher;
import oracle.iam.passwordmgmt.domain.history.PasswordHistoryEntry;
import oracle.iam.passwordmgmt.domain.repository.PasswordHistoryRepository;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.self.resources.LRB;

public class ChangePasswordActionHandler
  implements ActionHandler
{
  public ChangePasswordActionHandler()
  {
  }

  public ContextAware execute(long processId, long eventId, Orchestration orchestration)
  {
      DataProviderResetPasswordResult result = null;

    try {
      OrchestrationTarget target = orchestration.getTarget();
      String entityType = target.getType();
      String usrKey = target.getEntityId();
      EntityManager entityMgr = Platform.getService(EntityManager.class);

      Map<String, Object> params = new HashMap<>();
      HashMap<String, Serializable> contextParams = orchestration.getParameters();

      if (contextParams != null)
      {
        // Parameters with no entry in attrMap are dropped below, so only attributes the entity
        // type can map reach the data provider.
        Map<String, String> attrMap = entityMgr.mapEntityAttributes(entityType, contextParams.keySet());

        String lockedValue = "0";
       boolean lockedParamPresent = false;
        for (String name : contextParams.keySet())
        {
          Object value = contextParams.get(name);

          // A usr_locked value must be a String, or this cast throws ClassCastException, which the
          // catch below reports as IAM-3042208.
          if (name.equals("usr_locked")) {
            lockedParamPresent = true;
            lockedValue = (String)value;
          }
          // ContextAware wrappers are unwrapped so the provider receives the plain value.
          if ((value instanceof ContextAware)) {
            value = ((ContextAware)value).getObjectValue();
          }
          if (attrMap.get(name) != null)
          {
            // With the DB data provider every attribute except the password is keyed by its mapped name
            if ((OIMEnv.isDBDataProvider()) && (!name.equals(UserManagerConstants.AttributeName.PASSWORD.getId())))
              params.put(attrMap.get(name), value);
            else
              params.put(name, value);
          }
        }
      }

      // Must run after params is built: the LDAP subclass removes the password entry from params
      // here, so the provider then gets it only as the separate argument.
      String password = retrievePasswordFromParams(params);
      ResetPasswordable resetPassword = (ResetPasswordable)entityMgr.getEntityCapability(entityType, ResetPasswordable.class);

      // A null result is treated as success by both status checks below.
      result = resetPassword.resetPassword(usrKey, password, DataProvider.OperationMode.SYNCHRONUS, (HashMap)params);

      UserManagerUtils.addLatestIdentityToInterEventData(orchestration);

      HashMap pwdData = Utils.retrievePasswordPolicyData(orchestration);
    // History is written only when the policy sets the count and the reset did not report FAILURE.
    // Example: a count of "3" parses to 3 and allows the update, "0" skips it, and a non-numeric
    // string throws NumberFormatException that is reported as IAM-3042208.
    if (pwdData != null && pwdData.containsKey("numPreviousPasswordDisallowedCount") && (result == null || !result.getStatus().equals(DataProviderResult.Status.FAILURE))){
        Integer numEntriesRequiredInHistory = Integer.parseInt((String)pwdData.get("numPreviousPasswordDisallowedCount"));
      if ((numEntriesRequiredInHistory != null) && (numEntriesRequiredInHistory.intValue() > 0)) {
        // The history reads the original parameter from contextParams rather than params, because
        // a subclass may already have removed it from params.
        Object encryptedPassword = contextParams.get(UserManagerConstants.AttributeName.PASSWORD.getId());
        String decryptedPassword = getDecryptedPassword(encryptedPassword, usrKey);
        if (decryptedPassword != null) {
          // The history entry is stamped with the current time.
          Timestamp createDate = new Timestamp(System.currentTimeMillis());
          updatePasswordHistory(usrKey, decryptedPassword, numEntriesRequiredInHistory, createDate);
        }
      }
    }

      
      UserManagerUtils.addLatestIdentityToInterEventData(orchestration);}
    catch (Exception e)
    {
      // Covers failures anywhere above, including the reset call, the policy lookup and the
      // history update; the original exception is kept as the cause.
      String message = LRB.DEFAULT.getString(
        "IAM-3042208", new Object[] {
        e.getMessage()
      });
      EventFailedException ee = oracle.iam.identity.utils.Utils.createEventFailedException(LRB.DEFAULT, e, "CHANGE_PASSWORD", "IAM-3042208", new Object[] { e.getMessage() });

      __.LOGGER.log(Level.SEVERE, message, ee); throw ee;
    }
    // The FAILURE status is checked outside the try, so this exception is not rewrapped by the
    // catch above; it carries the provider's error text and no cause.
    if ((result != null) && (result.getStatus().equals(DataProviderResult.Status.FAILURE)))
    {
      String message = LRB.DEFAULT.getString(
        "IAM-3042208", new Object[] {
        result.getError()
      });
      EventFailedException ee = oracle.iam.identity.utils.Utils.createEventFailedException(LRB.DEFAULT, null, "CHANGE_PASSWORD", "IAM-3042208", new Object[] { result.getError() });

      __.LOGGER.log(Level.SEVERE, message, ee); throw ee;
    }

    return null;
  }

  /**
   * Bulk orchestrations are not processed; an empty BulkResult is returned.
   */
  public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    BulkResult result = new BulkResult();

    return result;
  }

  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
  }

  /**
   * Always returns false.
   */
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }

  public void initialize(HashMap<String, String> args)
  {
  }

  /**
   * Returns null when no password parameter was given; on a decryption failure the warning is
   * logged and an IllegalArgumentException with its cause is thrown.
   */
  private String getDecryptedPassword(Object passwdOrchParam, String entityId)
  {
    String password = null;
      char[] decryptPassword = null;
    if (passwdOrchParam != null) {
      if ((passwdOrchParam instanceof ContextAware))
        password = ((ContextAware)passwdOrchParam).getObjectValue().toString();
      else {
        password = passwdOrchParam.toString();
      }

      try
      {
        decryptPassword = CryptoUtil.getDecryptedPassword(password, null);
      }
      catch (CryptoException e)
      {
        // The logged and thrown message names the entity id; the CryptoException is kept only as
        // the cause.
        String message = LRB.DEFAULT.getString(
          "IAM-3042208", new Object[] {
          entityId
        });
        __.LOGGER.log(Level.WARNING, getClass().getName(), message);
        throw new IllegalArgumentException(message, e);
      }
      // The decrypted characters become the String that updatePasswordHistory hashes.
      return new String(decryptPassword);
    }
      
      
    return null;
  }

  /**
   * Hook for subclasses to take the password from the mapped parameters; returning null here means
   * the reset is called with a null password unless a subclass overrides it.
   */
  protected String retrievePasswordFromParams(Map<String, Object> params)
  {
    return null;
  }

  /**
   * Adds the new entry, then trims the oldest entries so at most numEntriesRequiredInHistory
   * remain. Example: limit 3 with 4 entries read back after the add deletes the oldest one.
   */
  protected void updatePasswordHistory(String userKey, String newPassword, Integer numEntriesRequiredInHistory, Timestamp createDate)
  {
    // The stored value is the PasswordHasher hash of the plain password together with the user
    // key, recorded with the logged-in user's key.
    PasswordHistoryRepository passwordHistoryRepository = Platform.getBean(PasswordHistoryRepository.class);
    String loggedInUser = oracle.iam.identity.utils.Utils.getLoggedUserKey();
    PasswordHistoryEntry phe = new PasswordHistoryEntry(userKey, new PasswordHasher().hash(newPassword, userKey), createDate, loggedInUser);
    passwordHistoryRepository.add(phe);

    // The entries read back include the new one.
    List<PasswordHistoryEntry> passwordHistoryEntries = passwordHistoryRepository.getPasswordHistoryEntriesForUser(userKey);

    if (passwordHistoryEntries.size() > numEntriesRequiredInHistory.intValue())
      passwordHistoryRepository.deleteOldestPasswordHistoryEntries(userKey, passwordHistoryEntries.size() - numEntriesRequiredInHistory.intValue());
  }
}

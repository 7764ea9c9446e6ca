/*
 * Pushes a user's password reset into LDAP as a pre-process step, and undoes it on rollback.
 * execute turns the orchestration parameters that have an LDAP mapping into a controls map, takes
 * out the new password, and passes both to LDAPUserHandlerUtil.resetPassword. A thrown exception
 * or a FAILURE result stops the event with EventFailedException. compensate re-sends the password,
 * change-at-next-logon flag and expiry date stored on the User entity, and only logs failures.
 * Users for which isOOTBUser is true are left alone in both paths.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.diagnostics.LDAPSyncDiagnostics;
import oracle.iam.ldapsync.impl.eventhandlers.LDAPActionHandler;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class UserResetPasswordLDAPHandler extends LDAPActionHandler implements PreProcessHandler, ConditionalEventHandler
{
  @Override
  public boolean isApplicable(AbstractGenericOrchestration orchestration)
  {
    // Applicability rests entirely on the LDAPActionHandler check; no reset-specific condition is
    // added.
    if (!super.isApplicable(orchestration))
    {
      return false;
    }
    
    return true;
  }
  
  @Override
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }
  
  @Override
  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    final String METHOD_NAME = "compensate";
    
    LDAPUserLogger.LOGGER.entering(getClass().getName(), "Inside reset password User LDAP compensate", 
                                   new Object[]
                                   {
                                     Long.valueOf(processId), Long.valueOf(eventId), orchestration });
    
    LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), METHOD_NAME, " processId : " + processId + ", eventId : " + eventId + ", orchestration : " + orchestration);
    
    // The user is re-read from the entity manager, so the values restored are the ones stored at
    // compensation time, not the ones from the orchestration.
    EntityManager mgr = Platform.getService(EntityManager.class);
    OrchestrationTarget target = orchestration.getTarget();
    String entityId = target.getEntityId();
    LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), METHOD_NAME, " target :  " + target + ", entityId : " + entityId);
    DataProviderResetPasswordResult result = null;
    try
    {
      Entity userEntity = mgr.findEntity("User", entityId);
      // When findEntity returns null, nothing is sent to LDAP.
      if (userEntity != null)
      {
        // Matching users are skipped here just as in execute, so nothing was changed for them.
        if (LDAPUserHandlerUtil.isOOTBUser(entityId)) {
          return;
        }
        
        // Restore the password stored in OIM together with its policy controls
        HashMap<String, Object> controls = new HashMap();
        controls.put("orclpwdchangerequired", userEntity.getAttribute("usr_change_pwd_at_next_logon"));
        controls.put("orclPwdExpirationDate", userEntity.getAttribute("usr_pwd_expire_date"));
        
        // The stored password attribute is passed in its string form, unchanged by this method.
        String encpassword = userEntity.getAttribute("usr_password").toString();
        result = LDAPUserHandlerUtil.resetPassword(entityId, encpassword, controls);
        LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), METHOD_NAME, " User password compensated in LDAP with User Key : " + entityId);
      }
    }
    catch (EventFailedException e)
    {
      // Both catch blocks only log under IAM-3010022; compensate never rethrows, so a failed
      // restore does not stop the rollback.
      LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010022", e);
    }
    catch (Exception ex)
    {
      LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010022", ex);
    }
    LDAPUserLogger.LOGGER.exiting(getClass().getName(), "Outside reset password LDAP User compensate");
  }
  
  @Override
  public EventResult execute(long processId, long eventId, Orchestration orchestration)
  {
    final String METHOD_NAME = "execute";
    
    LDAPUserLogger.LOGGER.entering(getClass().getName(), "Inside reset password User LDAP  execute", 
                                   new Object[]
                                   {
                                     Long.valueOf(processId), Long.valueOf(eventId), orchestration });
    
    // Only resetPassword sets result; the status check after the try treats a null result as
    // success.
    DataProviderResetPasswordResult result = null;
    String entityId = "";
    try
    {
      OrchestrationTarget target = orchestration.getTarget();
      entityId = target.getEntityId();
      EntityManager entityMgr = Platform.getService(EntityManager.class);
      
      HashMap<String, Object> controls = new HashMap();
      HashMap<String, Serializable> orchParams = orchestration.getParameters();
      if (orchParams != null)
      {
        // Only parameter names that the entity manager maps for the LDAPUser entity are copied;
        // the mapped name becomes the key in controls, so unmapped parameters never reach LDAP.
        Map<String, String> attrMap = entityMgr.mapEntityAttributes("LDAPUser", orchParams.keySet());
        
        LDAPUserLogger.LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, "User Key : " + entityId + "; User Attribute Map = " + attrMap);
        // The per-attribute dump is built only at FINE level, and it leaves out usr_password so
        // the password never appears in this log.
        if (LDAPUserLogger.LOGGER.isLoggable(Level.FINE)) {
          for (String name : orchParams.keySet()) {
            if (!name.equals("usr_password")) {
              LDAPUserLogger.LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, "User Key : " + entityId + "; Password Reset Attribute: " + name + " = " + 
                                         orchParams.get(name));
            }
          }
        }
        // The expiration date is passed even when empty; other attributes only when set
        for (String name : attrMap.keySet())
        {
          Object value = orchParams.get(name);
          // ContextAware wrappers are unwrapped so that controls hold plain values.
          if ((value instanceof ContextAware)) {
            value = ((ContextAware)value).getObjectValue();
          }
          // Example: parameters holding usr_password, a null expiry date and another null
          // attribute, all three mapped, yield controls with only the expiry key set to null; the
          // password goes separately as newPassword.
          if (name.equals(UserManagerConstants.AttributeName.PWD_EXPIRE_DATE.getId()))
          {
            controls.put(attrMap.get(name), value);
          }
          else if ((value != null) && (!name.equals("usr_password"))) {
            controls.put(attrMap.get(name), value);
          }
        }
      }
      String newPassword = "";
      // The check comes after controls are built but before the password is read; matching users
      // get an empty result without any LDAP call.
      if (LDAPUserHandlerUtil.isOOTBUser(entityId))
      {
        return new EventResult();
      }
      // A wrapped password is expected to be a ContextAwareString; a plain value is cast to String
      // directly, and a missing one is passed on as null.
      if ((orchParams.get("usr_password") instanceof ContextAware)) {
        newPassword = (String)((ContextAwareString)orchParams.get("usr_password")).getObjectValue();
      } else {
        newPassword = (String)orchParams.get("usr_password");
      }
      result = LDAPUserHandlerUtil.resetPassword(entityId, newPassword, controls);
    }
    catch (EventFailedException e)
    {
      // An EventFailedException passes through unchanged instead of being rewrapped by the generic
      // catch.
      throw e;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      // The message code depends on whether the target has an id: IAM-3010030 with the id as
      // argument, otherwise the generic IAM-3010003.
      String entId = orchestration.getTarget().getEntityId();
      if (entId != null) {
        throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010030", new Object[] { entId });
      }
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
    // A FAILURE status from the provider becomes an EventFailedException carrying the provider's
    // error, after an optional diagnostic run.
    if ((result != null) && (result.getStatus().equals(DataProviderResult.Status.FAILURE)))
    {
      LDAPUserLogger.LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, "User Key : " + entityId + "; Error updating LDAP password: " + result.getError());
      
      String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
      // Diagnostics run only when OIM.DiagnosticEnabled equals TRUE, ignoring case; a missing or
      // empty property skips them.
      if ((value != null) && (!value.equals("")) && (value.equalsIgnoreCase("TRUE"))) {
        new LDAPSyncDiagnostics().objectClassValidation(orchestration.getTarget().getEntityId());
      }
      throw new EventFailedException(result.getError());
    }
    LDAPUserLogger.LOGGER.exiting(getClass().getName(), "Outside reset password LDAP User execute");
    
    return new EventResult();
  }
  
  @Override
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    // This handler does not process bulk reset orchestrations; it returns null.
    return null;
  }
  
  @Override
  public void initialize(HashMap<String, String> parameters) {}
}

/*
 * Copies passwords generated during LDAP reconciliation back into LDAP as a post-process step.
 * isApplicable lets the handler run only when the context is a reconciliation with profileName
 * LDAPUser and the Recon.SyncGeneratedPasswordToLdap property is TRUE. The single execute does
 * nothing. The bulk execute pairs each bulk parameter map with the new user state from inter-event
 * data and resets that user's LDAP password, stopping the whole batch at the first failure.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.ldapsync.impl.diagnostics.LDAPSyncDiagnostics;
import oracle.iam.ldapsync.impl.eventhandlers.LDAPActionHandler;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.reconciliation.utils.Sys;

public class UserSyncPasswordLDAPHandler
  extends LDAPActionHandler
  implements PostProcessHandler, ConditionalEventHandler
{
  @Override
  public boolean isApplicable(AbstractGenericOrchestration orchestration)
  {
    if (!super.isApplicable(orchestration)) {
      return false;
    }
    if (!isLdapSyncRecon()) {
      return false;
    }
    // TRUE in any case enables the sync; a missing or different value disables it.
    String value = Sys.getProperty("Recon.SyncGeneratedPasswordToLdap");
    if ((value != null) && (value.equalsIgnoreCase("TRUE"))) {
      return true;
    }
    return false;
  }
  
  @Override
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }
  
  @Override
  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {}
  
  @Override
  public EventResult execute(long processId, long eventId, Orchestration orchestration)
  {
    // Single-user events are accepted but do no work.
    return new EventResult();
  }
  
  @Override
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    String METHOD_NAME = "execute";
    BulkEventResult result = new BulkEventResult();
    
    HashMap<String, Serializable>[] params = orchestration.getBulkParameters();
    HashMap<String, Serializable> ieData = orchestration.getInterEventData();
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    Identity[] identities = null;
    // Without inter-event data, or without NEW_USER_STATE in it, nothing is synced and an empty
    // BulkEventResult is returned.
    if (null != ieData) {
      try
      {
        identities = (Identity[])ieData.get("NEW_USER_STATE");
        if (identities != null) {
          // identities[i] is taken as the state of the user whose parameters are params[i], so
          // both arrays must be in the same order and identities must be at least as long as
          // params.
          for (int i = 0; i < params.length; i++)
          {
            // No controls are sent here, so only the password itself is reset.
            HashMap<String, Object> controls = new HashMap();
            HashMap<String, Serializable> orchParams = params[i];
            Identity identity = identities[i];
            
            String entityId = identity.getEntityId();
            if (!LDAPUserHandlerUtil.isOOTBUser(entityId)) {
              // A null parameter map skips that user; otherwise a missing usr_password is passed
              // on as null.
              if (orchParams != null)
              {
                String newPassword = "";
                if ((orchParams.get("usr_password") instanceof ContextAware)) {
                  newPassword = (String)((ContextAwareString)orchParams.get("usr_password")).getObjectValue();
                } else {
                  newPassword = (String)orchParams.get("usr_password");
                }
                DataProviderResetPasswordResult dprpr = LDAPUserHandlerUtil.resetPassword(entityId, newPassword, controls);
                if ((dprpr != null) && (dprpr.getStatus().equals(DataProviderResult.Status.FAILURE)))
                {
                  String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
                  if ((value != null) && (!value.equals("")) && (value.equalsIgnoreCase("TRUE"))) {
                    new LDAPSyncDiagnostics().objectClassValidation(orchestration.getTarget().getEntityId());
                  }
                  // The first FAILURE ends the loop, so the users after it are not processed, and
                  // the catch below rewraps the exception.
                  throw new EventFailedException(dprpr.getError());
                }
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        LDAPUserLogger.LOGGER.severe("UserSyncPasswordLDAPHandler.isApplicable(): Error occurred: " + e.getMessage());
        // Every exception in the loop, including the one thrown above for a provider failure,
        // surfaces as an EventFailedException with code IAM-3010003.
        throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
      }
    }
    return result;
  }
  
  @Override
  public void initialize(HashMap<String, String> parameters) {}
  
  // True only while reconciling with the LDAP user profile
  private boolean isLdapSyncRecon()
  {
    boolean result = false;
    // A null context type means no reconciliation, so the result stays false.
    if ((ContextManager.getContextType() != null) && 
      (ContextManager.getContextType() == ContextManager.ContextTypes.RECON))
    {
      String profileName = (String)ContextManager.getValue("profileName");
      if ((profileName != null) && (profileName.equals("LDAPUser"))) {
        result = true;
      }
    }
    return result;
  }
}

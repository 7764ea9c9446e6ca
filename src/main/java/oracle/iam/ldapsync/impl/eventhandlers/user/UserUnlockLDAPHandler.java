/*
 * Mirrors a user unlock into LDAP and relocks the user on rollback. Both execute methods call
 * LDAPUserHandlerUtil.unlockUser for each target user for which isOOTBUser is false. The single
 * form throws EventFailedException on an exception or a FAILURE status. The bulk form records
 * per-user failures in a result map and narrows the target to the users it unlocked. compensate
 * calls lockUser for the same users and only logs errors, and subclasses decide when the handler
 * applies.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.eventhandlers.LDAPActionHandler;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderAccountLockResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class UserUnlockLDAPHandler
  extends LDAPActionHandler
{
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }
  
  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    String METHOD_NAME = "compensate";
    
    LDAPUserLogger.LOGGER.entering(getClass().getName(), "Inside unlock User LDAP compensate", 
                                   new Object[]
                                   {
                                     Long.valueOf(processId), Long.valueOf(eventId), orchestration });
    
    
    DataProviderAccountLockResult singleResult = null;
    try
    {
      // Single and bulk orchestrations are tested separately; for a single one, an id matching
      // isOOTBUser returns at once and skips the exit log.
      if ((orchestration instanceof Orchestration))
      {
        OrchestrationTarget target = ((Orchestration)orchestration).getTarget();
        String entityId = target.getEntityId();
        if (LDAPUserHandlerUtil.isOOTBUser(entityId)) {
          return;
        }
        singleResult = LDAPUserHandlerUtil.lockUser(entityId);
      }
      // For a bulk orchestration each id is relocked unless isOOTBUser matches; the id is read
      // again from the target array at the same index.
      if ((orchestration instanceof BulkOrchestration))
      {
        BulkOrchestration bulkOrch = (BulkOrchestration)orchestration;
        String[] entityIds = orchestration.getTarget().getAllEntityId();
        for (int i = 0; i < entityIds.length; i++) {
          if (!LDAPUserHandlerUtil.isOOTBUser(entityIds[i])) {
            LDAPUserHandlerUtil.lockUser(bulkOrch.getTarget().getAllEntityId()[i]);
          }
        }
      }
    }
    catch (EventFailedException e)
    {
      // Errors are logged under IAM-3010022 and swallowed, so a failed relock never fails the
      // rollback; in the bulk loop an exception also stops the remaining relocks.
      LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010022", e);
    }
    catch (Exception ex)
    {
      LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010022", ex);
    }
    LDAPUserLogger.LOGGER.exiting(getClass().getName(), "Outside unlock LDAP User compensate");
  }
  
  public EventResult execute(long processId, long eventId, Orchestration orchestration)
  {
    String METHOD_NAME = "execute";
    
    LDAPUserLogger.LOGGER.entering(getClass().getName(), "Inside unlock User LDAP event handler execute", 
                                   new Object[]
                                   {
                                     Long.valueOf(processId), Long.valueOf(eventId), orchestration });
    
    
    DataProviderAccountLockResult result = null;
    try
    {
      OrchestrationTarget target = orchestration.getTarget();
      String entityId = target.getEntityId();
      // Matching users get an empty result without any LDAP call.
      if (LDAPUserHandlerUtil.isOOTBUser(entityId)) {
        return new EventResult();
      }
      result = LDAPUserHandlerUtil.unlockUser(entityId);
    }
    catch (EventFailedException e)
    {
      // An EventFailedException passes through as is; other exceptions are logged and wrapped with
      // IAM-3010036 and the user id, or with IAM-3010003 when there is no id.
      throw e;
    }
    catch (Exception e)
    {
      LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      String entityId = orchestration.getTarget().getEntityId();
      if (entityId != null) {
        throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010036", new Object[] { entityId });
      }
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
    // A null result counts as success; a FAILURE status becomes an EventFailedException with the
    // provider's error.
    if ((result != null) && (result.getStatus().equals(DataProviderResult.Status.FAILURE))) {
      throw new EventFailedException(result.getError());
    }
    LDAPUserLogger.LOGGER.exiting(getClass().getName(), "Outside unlock LDAP User Event Handler execute");
    
    return new EventResult();
  }
  
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    String METHOD_NAME = "execute (bulk)";
    
    LDAPUserLogger.LOGGER.entering(getClass().getName(), "Inside lock User LDAP bulk execute", 
                                   new Object[]
                                   {
                                     Long.valueOf(processId), Long.valueOf(eventId), orchestration });
    
    
    // Keys are single-user orchestrations built for the failed ids, and values carry the failure
    // reason; successful users get no entry.
    HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap();
    try
    {
      String[] entityIds = orchestration.getTarget().getAllEntityId();
      
      ArrayList<String> eIDs = new ArrayList();
      for (int i = 0; i < entityIds.length; i++) {
        // Example: with ids [a, b, c], where a matches isOOTBUser and b fails, a is skipped, b
        // gets a resultMap entry, and only c is kept for the target.
        if (!LDAPUserHandlerUtil.isOOTBUser(entityIds[i]))
        {
          DataProviderAccountLockResult result = LDAPUserHandlerUtil.unlockUser(entityIds[i]);
          
          // Failures are reported per user; only successfully unlocked users stay in the target
          if (result.getStatus() == DataProviderResult.Status.FAILURE)
          {
            EventResult eResult = new EventResult();
            // The provider's error and cause are wrapped in a ProviderException as the failure
            // reason.
            eResult.setFailureReason(new ProviderException(result.getError(), result.getCause()));
            
            OrchestrationTarget target = orchestration.getTarget();
            // A one-user target of the same type lets the failure be reported for that id alone,
            // with the parent's operation and sync flag.
            target = new EntityOrchestration(target.getType(), entityIds[i]);
            
            resultMap.put(new Orchestration(((AbstractGenericOrchestration)orchestration).getOperation(), ((AbstractGenericOrchestration)orchestration).isSync(), target), eResult);
          }
          else
          {
            eIDs.add(entityIds[i]);
          }
        }
      }
      ((AbstractGenericOrchestration)orchestration).getTarget().setAllEntityId(eIDs.toArray(new String[0]));
    }
    catch (EventFailedException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
      // The id list is rendered as text such as [a, b, c] for the IAM-3010036 message.
      String entityIds = Arrays.toString(((AbstractGenericOrchestration)orchestration).getTarget().getAllEntityId());
      if (entityIds != null) {
        throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010036", new Object[] { entityIds });
      }
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
    }
    LDAPUserLogger.LOGGER.exiting(getClass().getName(), "Outside lock LDAP User bulk Event Handler");
    
    // The result map is returned even when it is empty.
    BulkEventResult ber = new BulkEventResult();
    ber.setResultMap(resultMap);
    return ber;
  }
  
  public void initialize(HashMap<String, String> parameters) {}
}

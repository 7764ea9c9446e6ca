/*
 * Pushes newly created roles into LDAP in bulk and removes the LDAP role again on compensation.
 * isApplicable turns the handler off in a reconciliation context and otherwise defers to the
 * parent's check. Bulk execute calls the inherited create for each entity id and records the
 * returned GUID and DN in the orchestration parameters and in that entry's own bulk parameter map.
 * It also narrows the target to the ids that succeeded. compensate reads those stored GUIDs back
 * and deletes an LDAP role only when looking up an OIM role by that GUID fails.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleCreateLDAPPreProcessHandler extends RoleCreateLDAPHandler
  implements PreProcessHandler, ConditionalEventHandler
{
  /**
   * Returns false for a RECON context without consulting the parent. Any exception from the parent
   * check is logged and rethrown as an EventFailedException with code IAM-3010003.
   */
  public boolean isApplicable(AbstractGenericOrchestration orchestration)
  {
    String METHOD_NAME = "isApplicable";
    if ((ContextManager.getContextType() != null) && 
      (ContextManager.getContextType() == ContextManager.ContextTypes.RECON)) {
      return false;
    }

    try
    {
      if (super.isApplicable(orchestration)) {
        return true;
      }
    } catch (Exception ex) {
      RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, 
        "IAM-3010003", ex);
      throw LDAPSyncUtil.createEventFailedException(ex, METHOD_NAME, 
        "IAM-3010003");
    }

    return false;
  }

  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    String METHOD_NAME = "compensate";

    RoleHandlerLog.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] { 
      Long.valueOf(processId), Long.valueOf(eventId), orchestration });

    EntityManager mgr = Platform.getService(EntityManager.class);
    try
    {
      HashMap contextParams = null;
      // In the bulk path, entries whose parameter map is null are skipped. A non-null map without
      // "LDAP GUID" aborts the whole compensation with IAM-3010017, so entries after it are not
      // examined.
      if (orchestration instanceof BulkOrchestration) {
        HashMap[] orchParamArray = ((BulkOrchestration)orchestration).getBulkParameters();
        RoleHandlerLog.LOGGER.logp(Level.FINE, getClass().getName(), "bulk compensate", "No. of orchestrations in bulk = " + orchParamArray.length);

        for (int i = 0; i < orchParamArray.length; i++) {
          contextParams = orchParamArray[i];
          if (contextParams != null)
          {
            Object guid = contextParams.get("LDAP GUID");
            String roleGUID = null;
            if (guid != null) {
              roleGUID = guid.toString();
            }
            if (roleGUID == null) {
              RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, 
                "IAM-3010017");

              throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, 
                "IAM-3010017");
            }

            // The LDAP role is removed only when no OIM role carries its GUID
            RoleManagerInternal roleMgrInternal = Platform.getService(RoleManagerInternal.class);
            // The returned details are discarded, because the call serves only as an existence
            // probe. Only NoSuchRoleException leads to deletion here; any other lookup failure
            // reaches the outer catch and becomes IAM-3010003.
            try {
              roleMgrInternal.getDetails("LDAP GUID", roleGUID, null);
            }
            catch (NoSuchRoleException e) {
              RoleHandlerLog.LOGGER.fine("Deleting role in LDAP with GUID " + roleGUID);
              mgr.deleteEntity("LDAPRole", roleGUID, true);
              RoleHandlerLog.LOGGER.fine("Deleted role in LDAP with GUID " + roleGUID);
            }
          }
        }
      } else {
        // A null parameter map in the single path means the method exits without deleting
        // anything.
        contextParams = orchestration.getParameters();
        if (contextParams != null) {
          Object guid = contextParams.get("LDAP GUID");
          String roleGUID = guid != null ? guid.toString() : null;
          if (roleGUID == null) {
            RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, 
              "IAM-3010017");

            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, 
              "IAM-3010017");
          }

          RoleManagerInternal roleMgrInternal = Platform.getService(RoleManagerInternal.class);
          // In this path any exception from the lookup, not only NoSuchRoleException, leads to the
          // LDAP role being deleted.
          try {
            roleMgrInternal.getDetails("LDAP GUID", roleGUID, null);
          }
          catch (Exception e) {
            RoleHandlerLog.LOGGER.fine("Deleting role in LDAP with GUID " + roleGUID);
            mgr.deleteEntity("LDAPRole", roleGUID, true);
            RoleHandlerLog.LOGGER.fine("Deleted role in LDAP with GUID " + roleGUID);
          }
        }

      }

    }
    catch (EventFailedException e)
    {
      // EventFailedException, including the IAM-3010017 raised above, passes through unchanged so
      // it is not wrapped a second time. Every other exception is wrapped with IAM-3010003.
      throw e;
    } catch (Exception e) {
      RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, 
        "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, 
        "IAM-3010003");
    }

    RoleHandlerLog.LOGGER.exiting(getClass().getName(), METHOD_NAME);
  }

  /**
   * Entity ids and bulk parameter maps are read by the same index, so position i of
   * getAllEntityId() must describe the same role as position i of getBulkParameters(). The loop is
   * bounded by the parameter array's length.
   */
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    String METHOD_NAME = "execute (bulk)";

    RoleHandlerLog.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] { 
      Long.valueOf(processId), Long.valueOf(eventId), orchestration });

    HashMap[] orchParamArray = orchestration.getBulkParameters();

    BulkEventResult ber = new BulkEventResult();
    HashMap resultMap = new HashMap();

    ArrayList eIDs = new ArrayList();

    RoleHandlerLog.LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, 
      "No. of orchestrations in bulk = " + orchParamArray.length);

    for (int i = 0; i < orchParamArray.length; i++) {
      try {
        Entity result = create(orchestration.getTarget().getAllEntityId()[i], orchParamArray[i]);

        RoleHandlerLog.LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, 
          "Created role in LDAP with GUID: " + result.getID() + " and dn: " + result.getAttribute("LDAP DN").toString());

        // The GUID and DN go into the orchestration's shared parameter map and also into this
        // entry's own bulk parameter map, which bulk compensation reads.
        updateRoleGUIDandDN(orchestration, orchestration.getTarget().getAllEntityId()[i], result.getID(), result.getAttribute("LDAP DN").toString());
        // An entry whose bulk map is null gets no GUID here, and compensate later skips such
        // entries.
        if (orchParamArray[i] != null) {
          orchParamArray[i].put("LDAP GUID", result.getID());
          orchParamArray[i].put("LDAP DN", result.getAttribute("LDAP DN").toString());
        }

        RoleHandlerLog.LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, 
          "Updated the guid and dn in OIM");

        // Only ids whose LDAP create succeeded are collected; they become the new target at the
        // end.
        eIDs.add(orchestration.getTarget().getAllEntityId()[i]);
      }
      catch (ProviderException pe) {
        // A ProviderException is recorded as a per-entity failure and the loop continues. The key
        // is a single-entity Orchestration built with the batch's operation and sync flag. Any
        // other exception aborts the remaining entries with IAM-3010003.
        EventResult eResult = new EventResult();
        eResult.setFailureReason(pe);
        OrchestrationTarget target = orchestration.getTarget();
        target = new EntityOrchestration(target.getType(), orchestration.getTarget().getAllEntityId()[i]);
        resultMap.put(new Orchestration(
          orchestration.getOperation(), orchestration.isSync(), target), 
          eResult);
      }
      catch (Exception e) {
        RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, 
          "IAM-3010003", e);
        throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, 
          "IAM-3010003");
      }

    }

    // For example, with ids [A, B, C] where B hits a ProviderException, the target becomes [A, C]
    // and the result map holds one failure, keyed by B.
    orchestration.getTarget().setAllEntityId((String[])eIDs.toArray(new String[0]));

    RoleHandlerLog.LOGGER.exiting(getClass().getName(), METHOD_NAME);

    ber.setResultMap(resultMap);
    return ber;
  }

  /**
   * Writes into the orchestration's single shared parameter map. In a bulk run each call
   * overwrites the previous pair, so the map ends with the values of the last successful entry.
   * Returns a fresh, empty EventResult.
   */
  public EventResult updateRoleGUIDandDN(AbstractGenericOrchestration orch, String entityId, String guid, String dn) {
    String METHOD_NAME = "updateRoleGUIDandDN";
    RoleHandlerLog.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] { guid, dn });

    HashMap orchParams = orch.getParameters();
    orchParams.put("LDAP GUID", guid);
    orchParams.put("LDAP DN", dn);

    RoleHandlerLog.LOGGER.exiting(getClass().getName(), METHOD_NAME);
    return new EventResult();
  }
}

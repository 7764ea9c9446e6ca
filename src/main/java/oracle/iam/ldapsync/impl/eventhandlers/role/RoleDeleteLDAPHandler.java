/*
 * Deletes a role's LDAP counterpart when the OIM role is deleted, and recreates it on
 * compensation. Both execute variants skip roles flagged by LDAPRoleHandlerUtil.isOOTBRole. For
 * the rest they call delete, which reads the GUID stored on the role, removes the LDAP entry if it
 * still exists, and returns the GUID, which is then added to the orchestration parameters.
 * compensate calls create, which copies the role's attributes into a new LDAP role and writes the
 * resulting GUID and DN back onto the OIM role.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.directory.AttributeInUseException;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.ldapsync.impl.eventhandlers.LDAPActionHandler;
import oracle.iam.ldapsync.impl.eventhandlers.role.util.LDAPRoleHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleDeleteLDAPHandler extends LDAPActionHandler
{
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }

  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    String METHOD_NAME = "compensate";
    RoleHandlerLog.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] { 
      Long.valueOf(processId), Long.valueOf(eventId), orchestration });

    try
    {
      String entityId;
      // The Orchestration and BulkOrchestration checks are independent if-blocks: a single
      // orchestration recreates its one target and a bulk one recreates each listed id.
      if ((orchestration instanceof Orchestration)) {
        OrchestrationTarget target = orchestration.getTarget();
        entityId = target.getEntityId();

        if (LDAPRoleHandlerUtil.isOOTBRole(entityId)) {
          return;
        }
        // The recreated entry gets whatever GUID and DN the LDAP create returns, and these replace
        // the values stored on the OIM role.
        create(entityId);
      }
      if ((orchestration instanceof BulkOrchestration)) {
        String[] entityIds = orchestration.getTarget().getAllEntityId();

        // An exception on one id leaves the loop at once, so later ids in the list are not
        // recreated.
        for (int i = 0; i < entityIds.length; i++) {
          if (LDAPRoleHandlerUtil.isOOTBRole(entityIds[i]))
            continue;
          create(entityIds[i]);
        }

      }

    }
    catch (Exception e)
    {
      // When the type is known, IAM-3010027 carries the affected ids: the single id, or for bulk
      // the Arrays.toString form such as "[r1, r2]". IAM-3010003 is used only when neither type
      // matched.
      RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, 
        "IAM-3010022", e);
      String entityIds = null;

      if ((orchestration instanceof Orchestration)) {
        entityIds = ((Orchestration)orchestration).getTarget().getEntityId();
      }

      if ((orchestration instanceof BulkOrchestration)) {
        entityIds = Arrays.toString(((BulkOrchestration)orchestration).getTarget().getAllEntityId());
      }

      if (entityIds != null) {
        throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, 
          "IAM-3010027", new Object[] { entityIds });
      }
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, 
        "IAM-3010003");
    }

    RoleHandlerLog.LOGGER.exiting(getClass().getName(), METHOD_NAME);
  }

  public EventResult execute(long processId, long eventId, Orchestration orchestration) {
    String METHOD_NAME = "execute";
    RoleHandlerLog.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] { 
      Long.valueOf(processId), Long.valueOf(eventId), orchestration });

    OrchestrationTarget target = orchestration.getTarget();
    String entityId = target.getEntityId();
    try
    {
      if (LDAPRoleHandlerUtil.isOOTBRole(entityId)) {
        return new EventResult();
      }

      String orclGuid = null;
      try {
        // A ProviderException caused by AttributeInUseException is logged at INFO and tolerated.
        // In that case orclGuid stays null and a null "LDAP GUID" parameter is added below. Other
        // provider errors are rethrown and wrapped by the generic catch.
        orclGuid = delete(entityId);
      } catch (ProviderException e) {
        Throwable exceptionCause = e.getCause();
        if (!(exceptionCause instanceof AttributeInUseException)) {
          throw e;
        }
        RoleHandlerLog.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, 
          "IAM-3011204", e);
      }
      orchestration.addParameter("LDAP GUID", orclGuid);
    } catch (EventFailedException e) {
      // EventFailedException, such as IAM-3010066 from delete for a role without a GUID, is logged
      // and rethrown as is.
      RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, 
        "IAM-3010003", e);
      throw e;
    } catch (Exception e) {
      RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, 
        "IAM-3010003", e);
      throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, 
        "IAM-3010003");
    }

    RoleHandlerLog.LOGGER.exiting(getClass().getName(), METHOD_NAME);

    return new EventResult();
  }

  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
    String METHOD_NAME = "execute (bulk)";
    RoleHandlerLog.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] { 
      Long.valueOf(processId), Long.valueOf(eventId), orchestration });

    HashMap resultMap = new HashMap();
    BulkEventResult ber = null;
    HashMap[] orchParamArray = orchestration.getBulkParameters();
    String[] entityIds = orchestration.getTarget().getAllEntityId();

    ArrayList eIDs = new ArrayList();

    RoleHandlerLog.LOGGER.logp(Level.FINE, getClass().getName(), METHOD_NAME, 
      "No. of orchestrations in bulk = " + orchParamArray.length);

    for (int i = 0; i < entityIds.length; i++) {
      try {
        // Skipped roles are not added to eIDs, so they drop out of the narrowed target.
        if (LDAPRoleHandlerUtil.isOOTBRole(entityIds[i]))
        {
          continue;
        }

        String orclGuid = delete(entityIds[i]);
        // Every iteration writes the same key, so after the loop the parameter holds the GUID of
        // the last role deleted.
        orchestration.addParameter("LDAP GUID", orclGuid);

        eIDs.add(entityIds[i]);
      }
      catch (ProviderException pe) {
        // Unlike the single execute, a ProviderException caused by AttributeInUseException is not
        // tolerated here. It is recorded as that id's failure, and the id is left out of the
        // target.
        EventResult eResult = new EventResult();
        eResult.setFailureReason(pe);
        OrchestrationTarget target = orchestration.getTarget();
        target = new EntityOrchestration(target.getType(), entityIds[i]);
        resultMap.put(new Orchestration(orchestration.getOperation(), orchestration.isSync(), target), eResult);
      }
      catch (EventFailedException e) {
        // Rethrown unchanged, so one role without a GUID aborts the whole batch.
        throw e;
      } catch (Exception e) {
        RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, 
          "IAM-3010003", e);
        throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, 
          "IAM-3010003");
      }
    }

    orchestration.getTarget().setAllEntityId(
      (String[])eIDs.toArray(new String[0]));

    RoleHandlerLog.LOGGER.exiting(getClass().getName(), METHOD_NAME);

    ber = new BulkEventResult();
    ber.setResultMap(resultMap);
    return ber;
  }

  public void initialize(HashMap<String, String> parameters) {
  }

  /**
   * When doesRoleExistInLDAP reports the entry is gone, nothing is deleted but the GUID is still
   * returned, so a missing LDAP entry is not an error. A role with no stored GUID fails with
   * IAM-3010066, which names the role.
   */
  private String delete(String entityId) throws Exception {
    String METHOD_NAME = "delete";
    RoleHandlerLog.LOGGER.entering(getClass().getName(), METHOD_NAME);

    EntityManager mgr = Platform.getService(EntityManager.class);

    Entity roleEntity = mgr.findEntity("Role", entityId);
    if (roleEntity.getAttribute("LDAP GUID") != null) {
      String orclguid = roleEntity.getAttribute("LDAP GUID").toString();
      RoleHandlerLog.LOGGER.fine("Deleting role in LDAP with GUID " + orclguid);

      if (LDAPRoleHandlerUtil.doesRoleExistInLDAP(orclguid)) {
        mgr.deleteEntity("LDAPRole", orclguid, true);
      }

      RoleHandlerLog.LOGGER.fine("Deleted role in LDAP with GUID " + orclguid);
      RoleHandlerLog.LOGGER.exiting(getClass().getName(), METHOD_NAME);
      return orclguid;
    }
    String roleName = 
      (String)roleEntity.getAttribute(RoleManagerConstants.ROLE_NAME);

    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, 
      "IAM-3010066", new Object[] { roleName });
  }

  /**
   * Copies every non-null role attribute whose name appears in the LDAPRole definition. GUID and
   * DN are left out because the LDAP create supplies them. The category key is replaced by the
   * category's name: a role whose category key is 3 sends the name of RoleCategory 3 instead of 3.
   */
  private void create(String entityId)
    throws Exception
  {
    String METHOD_NAME = "create";

    EntityManager mgr = Platform.getService(EntityManager.class);

    HashMap attrs = new HashMap();
    HashMap params = new HashMap();
    try {
      Entity roleEntity = null;

      // A null id is logged as IAM-3010017 but thrown as IAM-3010003.
      if (entityId == null) {
        RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, 
          "IAM-3010017");
        throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, 
          "IAM-3010003");
      }

      EntityDefinition entity = mgr.getEntityDefinition("LDAPRole");
      Set entAttrs = entity.getAttributeNames();

      RoleHandlerLog.LOGGER.log(Level.FINE, "Looking for role with key " + entityId);
      roleEntity = mgr.findEntity("Role", entityId);

      if (roleEntity != null)
      {
        Iterator j = entAttrs.iterator();
        while (j.hasNext()) {
          String entAttr = (String)j.next();

          Object entAttrValue = roleEntity.getAttribute(entAttr);

          if (entAttrValue != null)
          {
            if ((entAttr.equalsIgnoreCase("LDAP GUID")) || 
              (entAttr.equalsIgnoreCase("LDAP DN")))
            {
              continue;
            }

            if (entAttr.equalsIgnoreCase(RoleManagerConstants.ROLE_CATEGORY_KEY))
            {
              Entity roleCategory = mgr.findEntity("RoleCategory", 
                entAttrValue.toString());
              attrs.put(entAttr, roleCategory
                .getAttribute(RoleManagerConstants.ROLE_CATEGORY_NAME));
              continue;
            }

            attrs.put(entAttr, entAttrValue);
          }

        }

        // The ROLE container is stored in attrs under "container" next to the copied attributes,
        // and the whole map is passed to the LDAP create.
        LDAPContainer container = new LDAPContainer(
          LDAPContainer.Type.ROLE, attrs);
        attrs.put("container", container);
        Entity result = mgr.createEntity("LDAPRole", attrs);
        params.put("LDAP GUID", result.getID());

        String roleDN = 
          result.getAttribute("LDAP DN").toString();
        params.put("LDAP DN", roleDN);

        RoleHandlerLog.LOGGER.fine("Created role in LDAP with GUID " + result.getID());

        RoleHandlerLog.LOGGER.fine("Created role in LDAP with dn " + roleDN);

        RoleHandlerLog.LOGGER.fine("Modifying role in OIM with new GUID and DN");
        // Only the new GUID and DN are written back to the OIM role.
        mgr.modifyEntity("Role", entityId, params);
      }
      else {
        RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, 
          "IAM-3010017");
        throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, 
          "IAM-3010003");
      }
    }
    catch (Exception e) {
      // Every failure is logged here and rethrown unchanged, so callers see the original exception
      // type.
      RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, 
        "IAM-3010003", e);
      throw e;
    }
  }
}

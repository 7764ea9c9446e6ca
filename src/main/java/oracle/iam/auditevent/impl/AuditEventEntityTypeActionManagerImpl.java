/*
 * Manages audit event entity-type action records through the platform entity layer. Reads go
 * through EntityTypeManagerHelper, and create and modify go through EntityManager. Each write
 * first flushes the AuditConfiguration cache category so later reads rebuild it. Results carry the
 * entity ID and a SUCCESS or FAILURE status. Delete refuses records at data level 1 and unlinks
 * the action from audit event groups before removing it.
 */
package oracle.iam.auditevent.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.auditevent.api.AuditEventEntityTypeActionManager;
import oracle.iam.auditevent.api.AuditEventGroupManager;
import oracle.iam.auditevent.resources.LRB;
import oracle.iam.auditevent.vo.AuditEventEntityTypeAction;
import oracle.iam.auditevent.vo.AuditEventEntityTypeActionManagerResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.StaleEntityException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityDeleteException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.cache.Cache;

public class AuditEventEntityTypeActionManagerImpl
  implements AuditEventEntityTypeActionManager
{
   public AuditEventEntityTypeAction getDetails(String entityId, Set<String> retAttrs) throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntitySearchException {
     // Loads the entity by the fixed type name and casts the helper's result to the action type.
     AuditEventEntityTypeAction auditEventEntityTypeAction = (AuditEventEntityTypeAction)EntityTypeManagerHelper.getEntity("AuditEventEntityTypeAction", entityId, 
       retAttrs);

     return auditEventEntityTypeAction;
  }

   public List<AuditEventEntityTypeAction> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) throws EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException {
     // The helper's typed list is returned as is; no filtering happens here.
     List<AuditEventEntityTypeAction> actions = EntityTypeManagerHelper.getEntities("AuditEventEntityTypeAction", criteria, retAttrs, configParams);
     return actions;
  }

   public AuditEventEntityTypeActionManagerResult create(AuditEventEntityTypeAction auditEventEntityTypeAction) throws ValidationFailedException, EntityAlreadyExistsException, EntityCreateException, AccessDeniedException
   {
     // The cache is flushed before the create, so it is cleared even when the create then fails.
     flushCache();

     EntityManager em = Platform.getService(EntityManager.class);
     Entity entity =null;
     try
    {
      entity = em.createEntity(auditEventEntityTypeAction.getEntityType(), auditEventEntityTypeAction.getAttributes());
    }
    catch (Exception e) {
      // Any failure, checked or unchecked, is wrapped as EntityCreateException, so callers lose
      // the specific cause type.
      throw new EntityCreateException(e);
    }
    return new AuditEventEntityTypeActionManagerResult(entity.getID(), "SUCCESS");
 }

   public AuditEventEntityTypeActionManagerResult modify(AuditEventEntityTypeAction auditEventEntityTypeAction) throws ValidationFailedException, EntityModifyException, NoSuchEntityException, AccessDeniedException, EntityLockedException, InvalidDataTypeException, StaleEntityException, InvalidDataFormatException, oracle.iam.platform.entitymgr.UnsupportedOperationException, UnknownAttributeException, ProviderException
   {
     flushCache();
     EntityManager em = Platform.getService(EntityManager.class);
     // Unlike create, exceptions from modifyEntity propagate unwrapped as the declared types.
     em.modifyEntity(auditEventEntityTypeAction.getEntityType(), auditEventEntityTypeAction.getEntityId(), auditEventEntityTypeAction.getAttributes());

     // Returns the caller-supplied entity ID, not one read back from storage.
     return new AuditEventEntityTypeActionManagerResult(auditEventEntityTypeAction.getEntityId(), "SUCCESS");
  }

   public AuditEventEntityTypeActionManagerResult delete(String actionId) throws EntityDeleteException, NoSuchEntityException, AccessDeniedException, ValidationFailedException, EntityLockedException
   {
     try
    {
      Set<String> retAttrs = new HashSet<>();
      // Fetched only to check its data level, with an empty attribute set passed.
      AuditEventEntityTypeAction aeeta = getDetails(actionId, retAttrs);

      Long dataLevel = aeeta.getDataLevel();

      // Example: a data level of 1L throws ValidationFailedException IAM-8110005, while null or 0L
      // goes on to the delete.
      if ((dataLevel != null) && (dataLevel.longValue() == 1L)) {
        String msg = LRB.DEFAULT.getString("IAM-8110005");
        throw new ValidationFailedException(msg, "IAM-8110005");
      }
    }
    catch (EntitySearchException ex)
    {
      // A search failure during the lookup is reported as a missing entity.
      throw new NoSuchEntityException(ex.getMessage());
    }

     flushCache();
     try
    {
      AuditEventGroupManager aegm = Platform.getService(AuditEventGroupManager.class);
      // Group links are removed before the action itself; if the later delete fails, the removed
      // links are not restored.
      aegm.removeEntityTypeActionByAction(actionId);

      EntityTypeManagerHelper.deleteEntity("AuditEventEntityTypeAction", actionId);
    } catch (Exception ex) {
      // Failures after validation return a FAILURE result instead of an exception, so callers must
      // check the status.
      return new AuditEventEntityTypeActionManagerResult(actionId, "FAILURE");
    }
    return new AuditEventEntityTypeActionManagerResult(actionId, "SUCCESS");
 }

   private void flushCache()
  {
     // Clears the whole AuditConfiguration category of the cache instance, not just entries for
     // one action.
     Cache cache = Cache.getInstance();
     cache.flushCategory("AuditConfiguration");
  }
}

/*
 * Creates, modifies or deletes "PendingRoleUser" relations between roles and users through the
 * entity manager, for pending role grant events. Both public execute methods stop early on an
 * unsupported operation. Otherwise they delegate to the shared execute(String, ...), which loads
 * the user and role keys and switches to hash keys when the LDAP data provider is active. It then
 * calls the entity manager and rewrites hash keys in the results as GUIDs. The single-event
 * execute turns the BulkRelationResult into a status string or a list of relation keys, and the
 * bulk one hands it to RoleManagerUtils.getBulkResult. Both log any exception and rethrow it as an
 * event-failed exception.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareArrayList;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.RelationResult;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class PendingRoleGrantActionHandler
    implements ActionHandler {

  /**
   * Message code that either public execute logs and passes to createEventFailedException when it
   * catches an exception.
   */
  private static String errCode = "IAM-3056164";

  /**
   * The check against this set uses Set.contains and is case-sensitive, while the shared execute
   * compares with equalsIgnoreCase. So only these exact upper-case spellings ever reach the
   * relation calls.
   */
  private static Set<String> operationSuppored = new HashSet<String>();

  static {
    operationSuppored.add("CREATE");
    operationSuppored.add("MODIFY");
    operationSuppored.add("DELETE");
  }

  public PendingRoleGrantActionHandler() {
  }

  public void initialize(HashMap<String, String> params) {
  }

  public boolean cancel(long orchid, long l, AbstractGenericOrchestration entity) {
    return false;
  }

  public void compensate(long orchid, long eventid, AbstractGenericOrchestration entity) {
  }

  /**
   * Returns "FAILURE" for an unsupported operation without touching any relation. Otherwise the
   * result depends on how many pairs the shared execute reported back.
   */
  public ContextAware execute(long orchid, long eventid,
                              Orchestration orchestration) {
    String METHOD_NAME = "execute";
    RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { orchid, eventid });

    try {
      String operation = orchestration.getOperation();
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);
      if (!operationSuppored.contains(operation))
        return new ContextAwareString("FAILURE");

      // Both lists start empty and RoleManagerUtils.loadKeys fills them inside the shared execute.
      // The same index in both lists forms one user-role pair.
      List<String> userKeys = new ArrayList<String>();
      List<String> roleKeys = new ArrayList<String>();

      BulkRelationResult result = execute(METHOD_NAME, userKeys, roleKeys, orchestration);
      ContextAware aware = null;
      // Exactly one pair was processed: a failure is rethrown with its reason, and a success or a
      // lone pending result returns "SUCCESS".
      if ((result.getFailed().size() + result.getSuccessful().size() + result.getPending().size()) == 1) {
        if (result.getFailed().size() == 1) {
          RelationResult relRes = result.getFailed().get(0);
          throw new ProviderException(relRes.getReason().getMessage(), relRes.getReason());
        } else
          aware = new ContextAwareString("SUCCESS");
      } else if (operation.equalsIgnoreCase("MODIFY"))
        aware = new ContextAwareString("SUCCESS");
      else {
        // For CREATE or DELETE with zero or several pairs, failures are not thrown. Only the keys
        // of successful relations, built by RoleManagerUtils.getRelationResult, are returned.
        // Example: three pairs with one failure give a list of two keys.
        ArrayList<String> keys = new ArrayList<String>();
        List<RelationResult> successes = result.getSuccessful();
        for (RelationResult success : successes)
          keys.add(RoleManagerUtils.getRelationResult(success));
        aware = new ContextAwareArrayList(keys);
      }
      // aware is set on every path that reaches this line.
      RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, aware.getObjectValue());
      return aware;
    } catch (Exception e) {
      RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode);
      throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
    }
  }

  public BulkResult execute(long orchid, long eventid,
                            BulkOrchestration bulkOrch) {
    String METHOD_NAME = "execute (bulk)";
    RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { orchid, eventid });
    BulkResult bulkResult = new BulkResult();
    try {
      String operation = bulkOrch.getOperation();
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);
      // An unsupported bulk operation returns an empty BulkResult instead of "FAILURE".
      if (!operationSuppored.contains(operation))
        return bulkResult;

      List<String> userKeys = new ArrayList<String>();
      List<String> roleKeys = new ArrayList<String>();

      BulkRelationResult result = execute(METHOD_NAME, userKeys, roleKeys, bulkOrch);
      // RoleManagerUtils.getBulkResult maps the per-pair results onto the bulk orchestration.
      bulkResult = RoleManagerUtils.getBulkResult(result, bulkOrch);
    } catch (Exception e) {
      RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode);
      throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
    }
    RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, bulkResult);
    return bulkResult;
  }

  /**
   * Fills the caller's empty key lists in place and performs the relation change for the
   * orchestration's operation. It returns the entity manager's BulkRelationResult, in which
   * successful and failed entries carry GUIDs even under LDAP. Exceptions propagate so that the
   * public callers can wrap them.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public BulkRelationResult execute(String METHOD_NAME, List<String> userKeys, List<String> roleKeys,
                                    AbstractGenericOrchestration orchestration) throws Exception {
    String operation = orchestration.getOperation();
    List<String> roleHashKeys = new ArrayList<String>();
    List<String> userHashKeys = new ArrayList<String>();
    String relationType = "PendingRoleUser";
    RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "relation type = " + relationType);

    RoleManagerUtils.loadKeys(userKeys, roleKeys, getClass().getName(), METHOD_NAME, orchestration);

    int size = userKeys.size();

    RoleManagerInternal roleMgrInternal = Platform.getService(RoleManagerInternal.class);

    List<Integer> invalidKeys = new ArrayList<Integer>();
    // With the LDAP provider, relations are addressed by hash keys. A role without a hash key is
    // left out of roleHashKeys and its index is recorded, so that the paired user hash key can be
    // removed and both hash lists stay aligned. Example: roles r0, r1, r2 where r1 has no hash
    // give roleHashKeys [h0, h2], invalidKeys [1], and only the user hashes of pairs 0 and 2
    // remain.
    if (Utils.isLDAPDataProvider()) {
      int i = 0;
      for (String roleKey : roleKeys) {
        String hash = Utils.getRoleHashKey(roleKey);
        if (hash != null)
          roleHashKeys.add(hash);
        else
          invalidKeys.add(i);
        i++;
      }

      // User hash keys are added even when getUserHashKey returns null; pairs are pruned only on
      // the role side.
      for (String userKey : userKeys) {
        String hash = Utils.getUserHashKey(userKey);
        userHashKeys.add(hash);
      }
      i = 0;
      // Drop user hash keys paired with roles that had no hash key
      for (Iterator<String> iter = userHashKeys.iterator(); iter.hasNext();) {
        String hash = iter.next();
        if (invalidKeys.contains(i)) {
          iter.remove();
        }
        i++;
      }
    }

    EntityManager entityMgr = Platform.getService(EntityManager.class);

    BulkRelationResult result = new BulkRelationResult();
    // CREATE is handed entirely to RoleManagerUtils, with both the raw and the hashed key lists.
    if (operation.equalsIgnoreCase("CREATE"))
      result =
          RoleManagerUtils.pendingRoleGrantCreateActionExecute(METHOD_NAME, userKeys, roleKeys, userHashKeys, roleHashKeys,
                                                               orchestration);
    else if (operation.equalsIgnoreCase("MODIFY")) {
      // Only a single-event orchestration is modified. A bulk MODIFY leaves result as the empty
      // BulkRelationResult created above.
      if (orchestration instanceof Orchestration) {
        HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
        params.remove("roleKey");
        params.remove("userKey");
        
        //Remove params that are not attributes in relationship
        params.remove("userKeys");
        params.remove("roleKeys");
        
        // startDate and endDate are renamed to the pending-grant attribute names, so the remaining
        // parameters can be passed to modifyRelation as relation attributes.
        if (params.containsKey("startDate")) {
          params.put(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE, params.remove("startDate"));
        }
        if (params.containsKey("endDate")) {
          params.put(RoleManagerConstants.PENDING_ROLE_GRANT_END_DATE, params.remove("endDate"));
        }
        RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "params = " + params);

        // Only the first pair is used, so MODIFY works on one user and one role. An empty key list
        // throws IndexOutOfBoundsException, which the public callers wrap.
        String roleKey = roleKeys.get(0);
        String userKey = userKeys.get(0);

        HashMap<String, Entity> participants = new HashMap();
        
        Entity roleEntity = RoleManagerUtils.getRoleEntity(roleKey);
        Entity userEntity = RoleManagerUtils.getUserEntity(userKey);
        
        // Under LDAP the participant entities are rebuilt around hash keys; the entity type and
        // child flag come from the entities just looked up.
        if (Utils.isLDAPDataProvider()) {
        roleEntity = new Entity(roleEntity.getEntityType(), Utils.getRoleHashKey(roleKey),
                                roleEntity.isChildEntity(), null);
          userEntity = new Entity(userEntity.getEntityType(), Utils.getUserHashKey(userKey),
                                  userEntity.isChildEntity(), null);
        }
        
        participants.put("rolep", roleEntity);
        participants.put("userp", userEntity);
        
        // The stored attributes are read to decide between adding a new relation and modifying the
        // existing one.
        Relationship r = roleMgrInternal.getPendingRoleUserRelationshipAttributes(roleKey, userKey, new HashSet<String>() );

        // If neither a start nor an end date is stored, the pair is added as a relation with
        // attributes from processPendingRoleGrantOrchParams. Otherwise the existing relation is
        // modified in place.
        if (r.getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_END_DATE) == null && r.getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE) == null) {
        List<HashMap<String, Object>> attrList =
          RoleManagerUtils.processPendingRoleGrantOrchParams(orchestration, userKeys.size());

        String requestId = null;
        if (attrList.size() > 0)
          requestId = (String)attrList.get(0).get(RoleManagerConstants.PENDING_ROLE_GRANT_REQUEST_ID);

        if (Utils.isLDAPDataProvider())
          result = entityMgr.addRelations(relationType, roleHashKeys, userHashKeys, attrList);
        else
          result = entityMgr.addRelations(relationType, roleKeys, userKeys, attrList);
        } else {
          // If the stored relation has no start date, an incoming start date is dropped, so only
          // the end date and the other parameters change.
          if (r.getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE) == null) {
            params.remove(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE);
          }
          entityMgr.modifyRelation(relationType, participants, params);
        }
      }

    } else if (operation.equalsIgnoreCase("DELETE")) {
      // An empty timestamps list is passed; size only sets its initial capacity.
      List<Date> timestamps = new ArrayList<Date>(size);

      if (Utils.isLDAPDataProvider())
        result = entityMgr.deleteRelations(relationType, roleHashKeys, userHashKeys, timestamps);
      else
        result = entityMgr.deleteRelations(relationType, roleKeys, userKeys, timestamps);
    }

    // Transform role and user keys from hash to GUID after LDAP operation
    if (Utils.isLDAPDataProvider()) {
      // The successful and failed lists are cleared and refilled in place, keeping attributes and
      // reason, so the same BulkRelationResult object is returned. Pending entries are not
      // rewritten.
      List<RelationResult> success = result.getSuccessful();
      List<RelationResult> newSuccess = new ArrayList<RelationResult>();
      for (RelationResult rel : success) {
        String entityId1 = Utils.getRoleGUIDFromHashKey(rel.getEntity1ID());
        String entityId2 = Utils.getUserGUIDFromHashKey(rel.getEntity2ID());

        RelationResult relRes =
          new RelationResult(entityId1, entityId2, rel.getAttrs(),
                             rel.getReason());
        newSuccess.add(relRes);
      }
      success.clear();
      success.addAll(newSuccess);

      List<RelationResult> failed = result.getFailed();
      List<RelationResult> newFailed = new ArrayList<RelationResult>();
      for (RelationResult rel : failed) {
        String entityId1 = Utils.getRoleGUIDFromHashKey(rel.getEntity1ID());
        String entityId2 = Utils.getUserGUIDFromHashKey(rel.getEntity2ID());

        RelationResult relRes =
          new RelationResult(entityId1, entityId2, rel.getAttrs(),
                             rel.getReason());
        newFailed.add(relRes);
      }
      failed.clear();
      failed.addAll(newFailed);
    }
    RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "result = " + result);
    return result;
  }

}

/*
 * Carries out role CREATE, MODIFY, MODIFY_RULE and DELETE steps inside an orchestration, for one
 * role or for a bulk target. For create and modify, the single-role execute strips attributes that
 * are not stored on the role from the parameters, such as publications, rules, catalog,
 * memberships and parents, and passes the rest to the EntityManager. It then puts memberships and
 * parents back into the orchestration and records the role name and catalog data for later use.
 * Rule changes and deletions keep two shared Cache entries in step: the rule stored per role and
 * the list of roles that have rules. Deleted role ids are left in inter-event data under
 * "deletedRoles".
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.cache.Cache;

/**
 * No state is kept per call, since the only fields are errCode and static values. initialize and
 * compensate do nothing, and cancel always refuses, so this class never undoes a completed create
 * or delete.
 */
public class RoleActionHandler
  extends RoleHandler
  implements ActionHandler
{
  /**
   * Error code that is logged and put into each EventFailedException this class builds. It is
   * protected so that a subclass can set its own code.
   */
  protected String errCode = "IAM-3056100";
  private static boolean USE_EM_FOR_ADD_ROLE_RELATIONSHIP = false;
  
  /**
   * Same text as the per-role rule key prefix used as a literal in execute, which appends the role
   * id to it.
   */
  static final String AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY = "$AutorolesEngine$.AutoRoleAssignmentRules";
  /**
   * Same text as the literal key of the single cached list of roles that have a membership rule.
   */
  static final String AUTO_ROLE_ASSIGNMENT_ROLES_WITH_RULES_CACHE_KEY = "$AutorolesEngine$.RolesWithRules";
  /**
   * Operations handled here, matched with exact case by contains. For example "modify" is rejected
   * before the case-insensitive branches are reached.
   */
  private static Set<String> operationsSupported = new HashSet();
  
  static
  {
    operationsSupported.add("CREATE");
    operationsSupported.add("MODIFY");
    operationsSupported.add("MODIFY_RULE");
    operationsSupported.add("DELETE");
  }
  
  /**
   * Parameters are ignored, and no configuration is read.
   */
  public void initialize(HashMap<String, String> parameters) {}
  
  /**
   * Cancellation is never accepted.
   */
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }
  
  /**
   * No compensation: a role created, changed or deleted by execute stays that way if a later step
   * fails.
   */
  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {}
  
  /**
   * Hook called before create or modify with the cleaned attributes and an empty controls map.
   * Only createEntity receives the controls, because modifyEntity is given params alone.
   */
  protected void addContainer(HashMap<String, Object> params, HashMap<String, Object> control)
    throws Exception
  {}
  
  /**
   * Returns the role id as a ContextAwareString, or "FAILURE" for an operation outside the
   * supported set.
   */
  @Override
  public ContextAware execute(long processId, long eventId, Orchestration orchestration)
  {
    String METHOD_NAME = "execute";
    RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });
    ContextAware retObj = null;
    try
    {
      OrchestrationTarget target = orchestration.getTarget();
      String entityType = target.getType();
      String operation = orchestration.getOperation();
      String entityId = target.getEntityId();
      HashSet<String> delRoles = new HashSet();
      Serializable accessPolicies = null;
      Serializable entityPubs = null;
      SearchRule userMembershipRule = null;
      Catalog catalogAttributes = null;
      Boolean evaluateRule = Boolean.valueOf(true);
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entity type = " + entityType);
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entityId = " + entityId);
      // Unsupported operations return at once without touching any entity or cache.
      if (!operationsSupported.contains(operation)) {
        return new ContextAwareString("FAILURE");
      }
      EntityManager entityMgr = Platform.getService(EntityManager.class);
      // CREATE and MODIFY share the parameter cleanup, so that the entity manager receives only
      // fields it can store.
      if ((operation.equalsIgnoreCase("CREATE")) || (operation.equalsIgnoreCase("MODIFY")))
      {
        HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
        accessPolicies = (Serializable)params.remove("Access Policies");
        // Kept aside because it decides below whether a newly created role is auto-published.
        entityPubs = (Serializable)params.remove("Organizations Published To");
        userMembershipRule = (SearchRule)params.remove(RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE.getId());
        // A supplied rule drops the cached roles-with-rules list, so that it no longer reflects
        // the old rule set.
        if (userMembershipRule != null) {
          flushRolesWithRulesCacheEntry();
        }
        Object evaluate = params.remove("Evaluate Rule");
        // Only a Boolean is taken. A missing or non-Boolean value sets the flag to false, not to
        // the true it started with.
        if ((evaluate != null) && ((evaluate instanceof Boolean))) {
          evaluateRule = (Boolean)evaluate;
        } else {
          evaluateRule = Boolean.valueOf(false);
        }
        catalogAttributes = (Catalog)params.remove("Catalog Attributes");
        // Memberships and parents are removed before the entity call and re-added to the
        // orchestration afterwards, so they never reach the entity manager.
        Serializable members = (Serializable)params.remove("Role Memberships");
        Serializable parents = (Serializable)params.remove("Role Parents");
        Object roleOwnerKey = params.remove(RoleManagerConstants.ROLE_OWNER_KEY);
        // The owner key is stored as a String for an LDAP provider and as a Long otherwise. For
        // example "17" becomes 17L, while a non-numeric value throws NumberFormatException, which
        // the outer catch wraps.
        if (roleOwnerKey != null) {
          if (Utils.isLDAPDataProvider()) {
            params.put(RoleManagerConstants.ROLE_OWNER_KEY, roleOwnerKey.toString());
          } else {
            params.put(RoleManagerConstants.ROLE_OWNER_KEY, Long.valueOf(roleOwnerKey.toString()));
          }
        }
        HashMap<String, Object> controls = new HashMap(1);
        addContainer(params, controls);
        RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "params = " + params);
        RoleManagerUtils.getRoleParentKey(params);
        RoleManagerUtils.getRoleParentKeyOperation(params);
        Entity entity = null;
        if (operation.equalsIgnoreCase("CREATE"))
        {
          // A request id from the context is stored on the new role only when it is neither null
          // nor empty.
          String requestId = RoleManagerUtils.fetchRequestIdFromContext();
          if ((requestId != null) && (!"".equals(requestId))) {
            params.put(RoleManagerConstants.ROLE_REQUEST_ID, requestId);
          }
          entity = entityMgr.createEntity(entityType, params, controls);
          // The generated id is written back to the target, so the orchestration now names the new
          // role.
          target.setEntityId(entity.getID());
          // Auto-publish runs only when no publications were given, meaning null or an empty List.
          // A non-empty List, or any value that is not a List, skips it.
          if ((entityPubs == null) || (((entityPubs instanceof List)) && (((List)entityPubs).size() == 0)))
          {
            EntityPublicationServiceInternal publicationSercive = Platform.getService(EntityPublicationServiceInternal.class);
            List<String> roleids = new ArrayList(1);
            roleids.add(entity.getID());
            publicationSercive.autoPublish(Utils.getSubjectKey(), roleids, PolicyConstants.Resources.ROLE);
          }
        }
        else if (operation.equalsIgnoreCase("MODIFY"))
        {
          entity = entityMgr.modifyEntity(entityType, entityId, params);
          try
          {
            // Publication data is refreshed only when the name, display name, description or a
            // category field is in the changes. A refresh failure is logged as a warning and does
            // not fail the modify.
            if ((params.containsKey(RoleManagerConstants.ROLE_NAME)) || (params.containsKey(RoleManagerConstants.ROLE_DISPLAY_NAME)) || (params.containsKey(RoleManagerConstants.ROLE_DESCRIPTION)) || (params.containsKey(RoleManagerConstants.ROLE_CATEGORY_NAME)) || (params.containsKey(RoleManagerConstants.ROLE_CATEGORY_KEY)))
            {
              EntityPublicationServiceInternal publicationSercive = Platform.getService(EntityPublicationServiceInternal.class);
              publicationSercive.refreshObject(entityId, PolicyConstants.Resources.ROLE);
            }
          }
          catch (Exception e)
          {
            RoleManagerUtils.logger(Level.WARNING, getClass().getName(), METHOD_NAME, "entity-publication cache refresh failed for roleID: " + entityId + " modification");
          }
        }
        // Restored after the entity call so that later consumers of the orchestration still see
        // the relationship data.
        orchestration.addParameter("Role Parents", parents);
        orchestration.addParameter("Role Memberships", members);
        
        // Only these four attributes are loaded, which is enough for the role name and the catalog
        // item.
        Set<String> retAttrs = new HashSet();
        retAttrs.add(RoleManagerConstants.RoleAttributeName.DESCRIPTION.getId());
        retAttrs.add(RoleManagerConstants.RoleAttributeName.DISPLAY_NAME.getId());
        retAttrs.add(RoleManagerConstants.RoleAttributeName.NAME.getId());
        retAttrs.add(RoleManagerConstants.RoleAttributeName.OWNER_KEY.getId());
        Role role = RoleManagerUtils.getRole(entity.getID(), entity, retAttrs);
        // Inter-event data is created when absent, so that the role name can be stored for later
        // events.
        HashMap<String, Serializable> ied = orchestration.getInterEventData();
        if (ied == null)
        {
          ied = new HashMap();
          orchestration.setInterEventData(ied);
        }
        ied.put("Role Name", (String)role.getAttribute(RoleManagerConstants.RoleAttributeName.NAME.getId()));
        // Catalog data is filled only for providers other than LDAP, by merging any supplied
        // catalog attributes with the loaded role.
        if (!Utils.isLDAPDataProvider())
        {
          catalogAttributes = RoleManagerUtils.populateCatalogItem(catalogAttributes, role);
          Map<String, Object> m = new HashMap();
          m.put("Catalog Attributes", catalogAttributes);
          RoleManagerUtils.addParameters(orchestration, m);
        }
        // Returns here, so the shared logging at the end of the method serves only DELETE.
        retObj = new ContextAwareString(entity.getID());
        RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, retObj.getObjectValue());
        return retObj;
      }
      // MODIFY_RULE writes the rule to the role as a string, then refreshes the cached rule and
      // the roles-with-rules list.
      if (operation.equalsIgnoreCase("MODIFY_RULE"))
      {
        HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
        Object userMermbershipRule = params.get(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
        RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "userMermbershipRule = " + userMermbershipRule);
        
        // The rule is serialized against the User entity, and this string replaces the SearchRule
        // object in params before the write.
        String userMembershipRuleStr = SearchRuleUtils.getSearchRuleString((SearchRule)userMermbershipRule, "User");
        RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "userMembershipRuleStr = " + userMembershipRuleStr);
        params.put(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE, userMembershipRuleStr);
        
        // Removed so that this flag is not passed to modifyEntity.
        params.remove("evaluateRoleUserRuleLater");
        entityMgr.modifyEntity(entityType, entityId, params);
        
        Cache cache = Cache.getInstance();
        // With a rule, this role is added to the cached roles-with-rules list. Without one, the
        // whole list is flushed.
        if (userMermbershipRule != null)
        {
          userMermbershipRule = 
            SearchRuleUtils.convertRuleForEntityAttrs((SearchRule)userMermbershipRule, "User");
          
          addRoleToCache(new Role(entityId));
        }
        else
        {
          flushRolesWithRulesCacheEntry();
        }
        // Cached under the prefix plus the role id, so role "42" gives a key ending in
        // "AutoRoleAssignmentRules42". When the rule is removed, the value stored is null.
        cache.putInCache("$AutorolesEngine$.AutoRoleAssignmentRules" + entityId, userMermbershipRule, "RuleDefinition");
        
        retObj = new ContextAwareString(entityId);
        RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, retObj.getObjectValue());
        return retObj;
      }
      if (operation.equalsIgnoreCase("DELETE"))
      {
        // The list is flushed before the delete, so it cannot keep listing this role.
        flushRolesWithRulesCacheEntry();
        boolean useBulk = false;
        if (useBulk)
        {
          String[] keys = { entityId };
          BulkResult result = entityMgr.deleteBulkEntity(entityType, keys, true, null);
          if (result.getFailed().length > 0)
          {
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, this.errCode);
            throw RoleManagerUtils.createEventFailedException(METHOD_NAME, this.errCode);
          }
        }
        else
        {
          entityMgr.deleteEntity(entityType, entityId, true);
        }
        retObj = new ContextAwareString(entityId);
        
        // The deleted id is recorded in inter-event data under "deletedRoles" for later events.
        delRoles.add(entityId);
        addDelRolesToInterEventData(delRoles, orchestration);
      }
    }
    catch (EventFailedException e)
    {
      // Failures that were already built are passed on unchanged instead of being wrapped a second
      // time.
      throw e;
    }
    catch (Exception e)
    {
      // Any other exception is logged with errCode and wrapped in an EventFailedException.
      RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, this.errCode, e);
      throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, this.errCode);
    }
    // Only DELETE reaches this point, because every other supported branch returns earlier.
    RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, retObj);
    return retObj;
  }
  
  /**
   * Bulk variant that acts on MODIFY and DELETE. For CREATE, MODIFY_RULE or an unsupported
   * operation, it returns the newly constructed BulkResult without running any operation.
   */
  public oracle.iam.platform.kernel.vo.BulkResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    String METHOD_NAME = "execute (bulk)";
    RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });
    oracle.iam.platform.kernel.vo.BulkResult bulkResult = new oracle.iam.platform.kernel.vo.BulkResult();
    BulkResult result = null;
    HashSet<String> delRoles = new HashSet();
    try
    {
      OrchestrationTarget target = orchestration.getTarget();
      String entityType = target.getType();
      String operation = orchestration.getOperation();
      String[] entityIds = target.getAllEntityId();
      Map<String, Catalog> catalogAttributesMap = new HashMap();
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entity type = " + entityType);
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entityIds = " + Arrays.asList(entityIds));
      if (!operationsSupported.contains(operation)) {
        return bulkResult;
      }
      EntityManager entityMgr = Platform.getService(EntityManager.class);
      if ((!operation.equalsIgnoreCase("CREATE")) && (!operation.equalsIgnoreCase("MODIFY_RULE")))
      {
        if (operation.equalsIgnoreCase("MODIFY"))
        {
          String roleParentKey = null;
          String roleParentKeyOperation = null;
          // Parameter maps match entityIds by index, so paramsList[i] holds the changes for
          // entityIds[i].
          HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);
          for (int i = 0; i < paramsList.length; i++)
          {
            HashMap<String, Object> params = paramsList[i];
            Object roleOwnerKey = params.remove(RoleManagerConstants.ROLE_OWNER_KEY);
            // Catalog attributes are removed from the stored fields and kept per role id for
            // filling catalog data after the modify.
            Object catalog = params.remove("Catalog Attributes");
            Catalog catalogAttributes = (Catalog)catalog;
            if (catalogAttributes != null) {
              catalogAttributesMap.put(entityIds[i], catalogAttributes);
            }
            if (roleOwnerKey != null) {
              if (Utils.isLDAPDataProvider()) {
                params.put(RoleManagerConstants.ROLE_OWNER_KEY, roleOwnerKey.toString());
              } else {
                params.put(RoleManagerConstants.ROLE_OWNER_KEY, Long.valueOf(roleOwnerKey.toString()));
              }
            }
            RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entityIds[" + i + "] = " + entityIds[i]);
            RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "params = " + params);
            roleParentKey = RoleManagerUtils.getRoleParentKey(params);
            roleParentKeyOperation = RoleManagerUtils.getRoleParentKeyOperation(params);
            paramsList[i] = params;
          }
          // All roles are changed in one bulk call, and the outcome is then converted into the
          // orchestration's result type.
          result = entityMgr.modifyBulkEntity(entityType, entityIds, paramsList);
          bulkResult = RoleManagerUtils.getBulkResult(result, orchestration);
          if (!Utils.isLDAPDataProvider())
          {
            List<String> roleKeys = Arrays.asList(entityIds);
            Set<String> retAttrs = new HashSet();
            retAttrs.add(RoleManagerConstants.RoleAttributeName.DESCRIPTION.getId());
            retAttrs.add(RoleManagerConstants.RoleAttributeName.DISPLAY_NAME.getId());
            retAttrs.add(RoleManagerConstants.RoleAttributeName.NAME.getId());
            retAttrs.add(RoleManagerConstants.RoleAttributeName.OWNER_KEY.getId());
            // The four attributes are loaded for every modified role in one lookup, keyed by role
            // id.
            Map<String, Entity> roleEntities = Utils.getEntities("Role", new HashSet(roleKeys), retAttrs, null);
            Map<String, Identity> roles = Utils.convertEntityToIdentity(roleEntities, retAttrs);
            HashMap<String, Serializable>[] bulkParams = orchestration.getBulkParameters();
            // The catalog for role i goes into bulk parameter map i, which relies on the same
            // index order as entityIds. A role without supplied catalog attributes passes null to
            // populateCatalogItem.
            for (int i = 0; i < roleKeys.size(); i++)
            {
              Catalog catalogAttributes = 
                RoleManagerUtils.populateCatalogItem((Catalog)catalogAttributesMap.get(roleKeys.get(i)), (Role)roles.get(roleKeys.get(i)));
              HashMap<String, Serializable> params = bulkParams[i];
              params.put("Catalog Attributes", catalogAttributes);
            }
          }
        }
        else if (operation.equalsIgnoreCase("DELETE"))
        {
          // The cached roles-with-rules list is flushed before the bulk delete, as in the
          // single-role path.
          flushRolesWithRulesCacheEntry();
          result = entityMgr.deleteBulkEntity("Role", entityIds, true, null);
          bulkResult = RoleManagerUtils.getBulkResult(result, orchestration, entityIds);
          for (String id : entityIds) {
            delRoles.add(id);
          }
          // Every target id is recorded as deleted, whatever the per-entity outcome in the bulk
          // result.
          addDelRolesToInterEventData(delRoles, orchestration);
        }
      }
    }
    catch (Exception e)
    {
      // Unlike the single-role execute, any exception here, an EventFailedException included, is
      // logged and wrapped again.
      RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, this.errCode, e);
      throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, this.errCode);
    }
    RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, bulkResult);
    return bulkResult;
  }
  
  /**
   * Links each listed role as child of parentRole through a "RoleRole" relation. It does nothing
   * unless both roleParentKey and parentRole are non-null.
   */
  public void addRoleRelationshipEM(String operation, String[] entityIds, String entityType, String roleParentKey, Entity parentRole, EntityManager entityMgr)
    throws Exception
  {
    String METHOD_NAME = "addRoleRelationshipEM";
    RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, roleParentKey);
    if ((roleParentKey != null) && (parentRole != null))
    {
      RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "roleParentKey = " + roleParentKey);
      HashMap<String, Object> relParams = new HashMap();
      Entity entity = null;
      for (int i = 0; i < entityIds.length; i++)
      {
        String entityId = entityIds[i];
        try
        {
          entity = entityMgr.findEntity(entityType, entityId);
        }
        catch (Exception e)
        {
          // A role that cannot be found is skipped without logging, and the loop moves on to the
          // next id.
          continue;
        }
        HashMap<String, Entity> participants = new HashMap();
        participants.put("parent", parentRole);
        participants.put("child", entity);
        try
        {
          // The same empty relation parameter map is passed for every child.
          entityMgr.addRelation("RoleRole", participants, relParams);
        }
        catch (Exception e)
        {
          boolean ignoreException = true;
          if (!ignoreException)
          {
            if (operation.equalsIgnoreCase("CREATE")) {
              entityMgr.deleteEntity(entityType, entityId, true);
            } else if (operation.equalsIgnoreCase("MODIFY")) {}
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, this.errCode);
            throw RoleManagerUtils.createEventFailedException(METHOD_NAME, this.errCode);
          }
          // A relation failure is logged at SEVERE and the loop goes on with the next id, so
          // earlier links stay in place.
          RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, this.errCode, e);
        }
      }
    }
    RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, roleParentKey);
  }
  
  /**
   * Replaces any earlier "deletedRoles" entry, and creates the inter-event data map when the
   * orchestration has none.
   */
  private void addDelRolesToInterEventData(HashSet<String> delRoles, AbstractGenericOrchestration orchestration)
  {
    HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
    if (interEventData == null)
    {
      interEventData = new HashMap();
      orchestration.setInterEventData(interEventData);
    }
    interEventData.put("deletedRoles", delRoles);
  }
  
  /**
   * Drops the whole roles-with-rules list instead of removing one role from it.
   */
  private void flushRolesWithRulesCacheEntry()
    throws Exception
  {
    Cache cache = Cache.getInstance();
    cache.flushEntry("$AutorolesEngine$.RolesWithRules");
  }
  
  /**
   * Adds r to the cached roles-with-rules list unless it is already there, and starts a new list
   * when none is cached. For example, cached ids [1, 2] with role 2 leave the cache unchanged,
   * while role 3 stores [1, 2, 3].
   */
  private void addRoleToCache(Role r)
    throws Exception
  {
    Cache cache = Cache.getInstance();
    List<Role> roles = (List)cache.getFromCache("$AutorolesEngine$.RolesWithRules");
    if (roles == null) {
      roles = new ArrayList();
    }
    // Roles are matched by entity id, not by object identity.
    boolean alreadyInCache = roles.parallelStream().anyMatch(role -> role.getEntityId().equals(r.getEntityId()));
    if (!alreadyInCache)
    {
      roles.add(r);
      // The list is written back only when a role was added.
      cache.putInCache("$AutorolesEngine$.RolesWithRules", roles, "RuleDefinition");
    }
  }
}

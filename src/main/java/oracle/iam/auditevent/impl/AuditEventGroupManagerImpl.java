/*
 * Manages audit event groups and their links to entity-type actions through the platform entity
 * manager, and decides whether a given audit event should be recorded. Reads and writes go to
 * EntityTypeManagerHelper or EntityManager. Every method that changes a group or a relation first
 * flushes the "AuditConfiguration" cache category, so cached audit decisions are rebuilt from
 * current data. isAuditEnabled keeps each action's flags and linked group ids in that cache,
 * filling it on a miss, and falls back to isAuditEnabledNoCaching when the category is disabled.
 * Both apply one rule: any linked group, and then the action itself, can veto auditing.
 */
package oracle.iam.auditevent.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.auditevent.api.AuditEventEntityTypeActionManager;
import oracle.iam.auditevent.api.AuditEventGroupManager;
import oracle.iam.auditevent.resources.LRB;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.auditevent.vo.AuditEventEntityTypeAction;
import oracle.iam.auditevent.vo.AuditEventGroup;
import oracle.iam.auditevent.vo.AuditEventGroupEntityTypeAction;
import oracle.iam.auditevent.vo.AuditEventGroupManagerBulkRelationResult;
import oracle.iam.auditevent.vo.AuditEventGroupManagerResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.NoSuchRelationException;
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
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.cache.Cache;

/**
 * Default AuditEventGroupManager implementation. This implementation is OIM
 * specific. It leverages the OIM platform/entity manager, and calls OIM entity
 * manager functions to complete the task.
 */
public class AuditEventGroupManagerImpl implements AuditEventGroupManager,
                                                   Serializable {
    /**
     * Prefix of the cache key for one group's flags; the group id is appended directly, so group
     * "G1" is stored under this prefix followed by "G1".
     */
    static final String AUDIT_EVENT_GROUP_CACHE_KEY =
        "$AuditEventConfig$.AuditEventGroups";
    /**
     * Prefix of the cache key for one action entry; the entity type name and the action name are
     * appended with no separator, for example this prefix followed by "User" and then "Create".
     */
    static final String AUDIT_EVENT_ENTITY_TYPE_ACTION_CACHE_KEY =
        "$AuditEventConfig$.AuditEventEntityTypeActions";
    /**
     * Static, so it is shared by every instance; it is resolved from Platform on first use by the
     * getter below.
     */
    private static AuditEventEntityTypeActionManager aeetaManager = null;

    private
    static AuditEventEntityTypeActionManager getAuditEventEntityTypeActionManager() {
        // Looks the service up only while the field is still null; later calls reuse the stored
        // reference.
        if (aeetaManager == null) {
            aeetaManager =
                Platform.getService(AuditEventEntityTypeActionManager.class);
        }
        return aeetaManager;
    }

    /**
     * okay to call this method
     */
    @Override
    public AuditEventGroup getDetails(String groupId, Set<String> retAttrs) throws ValidationFailedException,
                                                                          NoSuchEntityException,
                                                                          AccessDeniedException,
                                                                          EntitySearchException {
        // Fetches the entity of type "AuditEventGroup" with the requested attributes; delete calls
        // this with an empty set only to read the group's data level.
        AuditEventGroup auditEventGroup =
            (AuditEventGroup)EntityTypeManagerHelper.getEntity("AuditEventGroup", groupId, retAttrs);
        return auditEventGroup;
    }

    /**
     * okay to call this method
     */
    @Override
    public List<AuditEventGroup>
    search(SearchCriteria criteria, Set<String> retAttrs,
           Map<String, Object> configParams) throws EntitySearchException,
                                                    AccessDeniedException,
                                                    NoSuchEntityException,
                                                    ValidationFailedException {
        // Delegates the whole search, including criteria and config parameters, to the helper for
        // entity type "AuditEventGroup".
        List<AuditEventGroup> groups =
            EntityTypeManagerHelper.getEntities("AuditEventGroup", criteria, retAttrs, configParams);
        return groups;
    }

    /**
     * It is okay to call this method
     */
    @Override
    public AuditEventGroupManagerResult create(AuditEventGroup auditEventGroup) throws ValidationFailedException,
                                                                                    EntityAlreadyExistsException,
                                                                                    EntityCreateException,
                                                                                    AccessDeniedException {
        // The cache is flushed before the create is attempted, so it is emptied even when creation
        // then fails.
        flushCache();
        EntityManager em = Platform.getService(EntityManager.class);
        Entity entity;
        try {
            // Any exception from the entity manager, checked or runtime, is wrapped in
            // EntityCreateException, so callers never see the underlying type directly.
            entity = em.createEntity(auditEventGroup.getEntityType(), auditEventGroup.getAttributes());
        } catch (Exception e) {
            throw new EntityCreateException(e);
        }
        // The result carries the id the entity manager assigned to the new entity.
        return new AuditEventGroupManagerResult(entity.getID(), "SUCCESS");
    }

    /**
     * okay to call this method
     */
    @Override
    public AuditEventGroupManagerResult modify(AuditEventGroup auditEventGroup) throws ValidationFailedException,
                                                                                   EntityModifyException,
                                                                                   NoSuchEntityException,
                                                                                   AccessDeniedException,
                                                                                   EntityLockedException,
                                                                                   InvalidDataTypeException,
                                                                                   StaleEntityException,
                                                                                   InvalidDataFormatException,
                                                                                   oracle.iam.platform.entitymgr.UnsupportedOperationException,
                                                                                   UnknownAttributeException,
                                                                                   ProviderException {
        // Flushed before the modify call, as in create; unlike create, exceptions from
        // modifyEntity reach the caller unwrapped.
        flushCache();
        EntityManager em = Platform.getService(EntityManager.class);
        // The target entity is identified by the id held in the value object, so it must be set
        // before calling.
        em.modifyEntity(auditEventGroup.getEntityType(), auditEventGroup.getEntityId(),
                        auditEventGroup.getAttributes());

        return new AuditEventGroupManagerResult(auditEventGroup.getEntityId(), "SUCCESS");
    }

    /**
     * okay to call this method
     */
    @Override
    public AuditEventGroupManagerResult delete(String groupId) throws EntityDeleteException,
                                                               NoSuchEntityException,
                                                               AccessDeniedException,
                                                               ValidationFailedException {
        try {
            Set<String> retAttrs = new HashSet<String>();
            // The group is loaded first so that groups with data level 1 can be refused before
            // anything is deleted.
            AuditEventGroup group = getDetails(groupId, retAttrs);
            Long dataLevel = group.getDataLevel();
            // Only a non-null level equal to 1 blocks deletion; for example a level of 0 or null
            // lets the delete go ahead.
            if (dataLevel != null && dataLevel.longValue() == 1) {
                String msg = LRB.DEFAULT.getString("IAM-8110006");
                throw new ValidationFailedException(msg, "IAM-8110006");
            }
        } catch (EntitySearchException ex) {
            // A search failure while loading the group is reported as NoSuchEntityException
            // carrying the same message.
            throw new NoSuchEntityException(ex.getMessage());
        }

        // The flush happens only after the data-level check has passed, so a refused delete leaves
        // the cache intact.
        flushCache();
        try {
            // Relations are removed before the group itself. Any exception from either step is
            // turned into a "FAILURE" result instead of being thrown, and relations removed in the
            // first step stay removed.
            removeEntityTypeActionByGroup(groupId);
            EntityTypeManagerHelper.deleteEntity("AuditEventGroup", groupId);
        } catch (Exception ex) {
            return new AuditEventGroupManagerResult(groupId, "FAILURE");
        }

        return new AuditEventGroupManagerResult(groupId, "SUCCESS");
    }

    /**
     * okay to call this method
     */
    @Override
    public AuditEventGroupManagerResult addEntityTypeAction(String groupId, String entityTypeActionId,
                                                            HashMap<String, Object> relationAttrs) throws ValidationFailedException,
                                                                                                    EntityModifyException,
                                                                                                    NoSuchEntityException,
                                                                                                    AccessDeniedException,
                                                                                                    EntityLockedException {
        flushCache();
        // Creates one relation of type "AuditEventGroupEntityTypeAction" from the group to the
        // entity-type action, storing the given relation attributes on it.
        EntityTypeManagerHelper.addEntityRelation("AuditEventGroupEntityTypeAction",
                                                  "AuditEventGroup", groupId,
                                                  "AuditEventEntityTypeAction", entityTypeActionId,
                                                  relationAttrs);

        // The result carries only the status, with no entity id.
        return new AuditEventGroupManagerResult("SUCCESS");
    }

    /**
     * okay to call this method
     */
    @Override
    public List<AuditEventGroupEntityTypeAction>
    getAuditEventGroupEntityTypeActions(SearchCriteria filter,
                                        Set<String> attrs,
                                        Map<String, Object> configParams) throws
                                                                          ValidationFailedException,
                                                                          NoSuchEntityException,
                                                                          AccessDeniedException,
                                                                          EntitySearchException {

        // With null attrs, every attribute name from the relation definition is requested, so each
        // result gets all relation attributes copied onto it.
        if (attrs == null) {
            attrs = new HashSet<String>();
            EntityManager em = Platform.getService(EntityManager.class);
            try {
                RelationDefinition rd =
                    em.getRelationDefinition("AuditEventGroupEntityTypeAction");
                attrs.addAll(rd.getAttributeNames());
            } catch (NoSuchRelationException ex) {
                // If the relation definition is missing, the problem is only logged and attrs
                // stays empty, so each result then carries just the group and action ids.
                Log.LOGGER.logp(Level.SEVERE,
                               getClass().getName(),
                               "searchAuditEventGroupEntityTypeActions", "IAM-3056006",
                               new Object[] { "AuditEventGroupEntityTypeAction" });
            }
        }
        // Finds all relations of this type that match the filter, returning the requested
        // attributes.
        List<Relation> relations =
            EntityTypeManagerHelper.findRelations("AuditEventGroupEntityTypeAction", filter, attrs,
                                                  configParams);

        List<AuditEventGroupEntityTypeAction> results = new ArrayList<AuditEventGroupEntityTypeAction>();
        // A null or empty relation list gives an empty result list, never null.
        if (relations != null && relations.size() > 0) {
            for (Relation relation : relations) {
                Map<String, Entity> participants = relation.getParticipants();
                // The participant keys "auditEventGroup" and "auditEventEntityTypeAction" give the
                // ids of the two linked entities.
                Entity entity = participants.get("auditEventGroup");
                String groupId = entity.getID();
                entity = participants.get("auditEventEntityTypeAction");
                String actionId = entity.getID();
                AuditEventGroupEntityTypeAction auditEventGroupEntityTypeAction =
                    new AuditEventGroupEntityTypeAction(groupId, actionId);
                // Copies each name in attrs from the relation onto the result object under the
                // same name.
                for (String attr : attrs) {
                    auditEventGroupEntityTypeAction.setAttribute(attr, relation.getAttribute(attr));
                }
                results.add(auditEventGroupEntityTypeAction);
            }
        }
        return results;
    }

    /**
     * okay to call this method
     */
    @Override
    public AuditEventGroupManagerBulkRelationResult removeEntityTypeActionByGroup(String groupId) throws ValidationFailedException,
                                                                                                      EntityModifyException,
                                                                                                      NoSuchEntityException,
                                                                                                      AccessDeniedException {
        // Flushing here and again in removeEntityTypeActions is a repeat with no further effect.
        flushCache();
        // Matches relations whose "groupId" equals the given id, so every action link of that
        // group is removed.
        SearchCriteria filter =
            new SearchCriteria("groupId", groupId,
                               SearchCriteria.Operator.EQUAL);
        return removeEntityTypeActions(filter);
    }

    /**
     * okay to call this method
     */
    @Override
    public AuditEventGroupManagerBulkRelationResult removeEntityTypeActionByAction(String actionId) throws ValidationFailedException,
                                                                                                       EntityModifyException,
                                                                                                       NoSuchEntityException,
                                                                                                       AccessDeniedException {
        flushCache();
        // Matches relations whose "entityTypeActionId" equals the given id, so the action is
        // unlinked from every group.
        SearchCriteria filter =
            new SearchCriteria("entityTypeActionId", actionId,
                               SearchCriteria.Operator.EQUAL);
        return removeEntityTypeActions(filter);
    }

    /**
     * okay to call this method
     */
    @Override
    public AuditEventGroupManagerBulkRelationResult
    removeEntityTypeActions(SearchCriteria filter) throws ValidationFailedException,
                                                          EntityModifyException,
                                                          NoSuchEntityException,
                                                          AccessDeniedException {
        flushCache();
        // Deletes every relation of this type that matches the filter, and wraps the bulk result
        // for the caller.
        BulkRelationResult brr =
            EntityTypeManagerHelper.deleteEntityRelations("AuditEventGroupEntityTypeAction", filter);
        AuditEventGroupManagerBulkRelationResult aegmbrr =
            new AuditEventGroupManagerBulkRelationResult(brr);
        return aegmbrr;
    }

    /**
     * This implementation does not use caching
     */
    public Boolean isAuditEnabledNoCaching(AuditEvent auditEvent) throws EntitySearchException,
                                                                         AccessDeniedException,
                                                                         NoSuchEntityException,
                                                                         ValidationFailedException {
        // Defaults to TRUE, so an event whose entity type and action name match no configured
        // action is always audited.
        Boolean result = Boolean.TRUE;
        AuditEventEntityTypeActionManager actionMgr = getAuditEventEntityTypeActionManager();

        String entityType = auditEvent.getContainedEntityType();
        String eventAction = auditEvent.getEventAction();
        String eventStatus = auditEvent.getEventStatus();
        SearchCriteria sc =
            new SearchCriteria("entityTypeName", entityType, SearchCriteria.Operator.EQUAL);
        SearchCriteria sc1 =
            new SearchCriteria("entityTypeActionName", eventAction,
                               SearchCriteria.Operator.EQUAL);
        // Both names must match; the two equality criteria are combined with AND.
        sc = new SearchCriteria(sc, sc1, SearchCriteria.Operator.AND);

        List<AuditEventEntityTypeAction> actions = actionMgr.search(sc, null, null);
        // Only the first matching action is used when the search returns more than one.
        if (actions.size() > 0) {
            AuditEventEntityTypeAction action = actions.get(0);
            String actionId = action.getEntityId();
            sc =
                new SearchCriteria("entityTypeActionId", actionId,
                                   SearchCriteria.Operator.EQUAL);
            // Null attrs makes the relation search return all relation attributes; only the group
            // id is read here.
            List<AuditEventGroupEntityTypeAction> relations =
                getAuditEventGroupEntityTypeActions(sc, null, null);
            // Each linked group can veto. A disabled flag of exactly "true" vetoes whatever the
            // status. Otherwise status "S" checks auditSuccess and "F" checks auditFailures, and
            // only the exact string "false" vetoes. Any other status is vetoed only by the
            // disabled flag.
            for (AuditEventGroupEntityTypeAction relation : relations) {
                String groupId = relation.getGroupId();
                AuditEventGroup group = getDetails(groupId, null);
                String auditDisabled = group.getAuditDisabled();
                // Worked example: status "F", a group with auditDisabled "false" and auditFailures
                // "false" sets FALSE and stops the loop, so the action's own flags are never read.
                if (auditDisabled != null && "true".equals(auditDisabled)) {
                    result = Boolean.FALSE;
                    break;
                } else if (eventStatus != null && "S".equals(eventStatus)) {
                    String auditSuccess = group.getAuditSuccess();
                    if (auditSuccess != null && "false".equals(auditSuccess)) {
                        result = Boolean.FALSE;
                        break;
                    }
                } else if (eventStatus != null && "F".equals(eventStatus)) {
                    String auditFailures = group.getAuditFailures();
                    if (auditFailures != null && "false".equals(auditFailures)) {
                        result = Boolean.FALSE;
                        break;
                    }
                }
            }
            // The action's own flags are consulted only when no group vetoed, using the same rules
            // as for groups.
            if (result == Boolean.TRUE) {
                String auditDisabled = action.getAuditDisabled();
                if (auditDisabled != null && "true".equals(auditDisabled)) {
                    result = Boolean.FALSE;
                } else if (eventStatus != null && "S".equals(eventStatus)) {
                    String auditSuccess = action.getAuditSuccess();
                    if (auditSuccess != null && "false".equals(auditSuccess)) {
                        result = Boolean.FALSE;
                    }
                } else if (eventStatus != null && "F".equals(eventStatus)) {
                    String auditFailures = action.getAuditFailures();
                    if (auditFailures != null && "false".equals(auditFailures)) {
                        result = Boolean.FALSE;
                    }
                }
            }
        }
        return result;
    }

    /**
     * This implementation uses caching
     */
    @Override
    public Boolean isAuditEnabled(AuditEvent auditEvent) throws EntitySearchException,
                                                               AccessDeniedException,
                                                               NoSuchEntityException,
                                                               ValidationFailedException {
        // Uses the shared cache; whether caching is on is read from the settings of the
        // "AuditConfiguration" category.
        Cache cache = Cache.getInstance();
        Cache.CacheInfo cacheInfo = cache.getCacheInfo("AuditConfiguration");
        if (cacheInfo.cacheEnabled == false) {
            // With caching disabled, the uncached path gives the decision under the same rules.
            return isAuditEnabledNoCaching(auditEvent);
        }
        Boolean result = Boolean.TRUE;
        AuditEventEntityTypeActionManager actionMgr = getAuditEventEntityTypeActionManager();
        String entityType = auditEvent.getContainedEntityType();
        String eventAction = auditEvent.getEventAction();
        String eventStatus = auditEvent.getEventStatus();
        // This local class, like Group, copies just the three flag strings, so a cached entry does
        // not hold the full value objects. Both implement Serializable so that instances can be
        // stored in the cache.
        class EntityTypeAction implements Serializable {
            String auditDisabled;
            String auditFailures;
            String auditSuccess;
            List<String> groupIds;
        }
        // The entry key combines the prefix, entity type and action name, so one entry serves
        // every event with that pair, whatever its status.
        EntityTypeAction cachedAction =
            (EntityTypeAction)cache.getFromCache(AUDIT_EVENT_ENTITY_TYPE_ACTION_CACHE_KEY + entityType +
                                                 eventAction);

        // On a miss the action is searched for; if none matches, nothing is cached, so each later
        // call for the same pair repeats the search and returns TRUE.
        if (cachedAction == null) // not found in cache
        {
            // not cached, go thru the whole lookup process
            SearchCriteria sc =
                new SearchCriteria("entityTypeName", entityType, SearchCriteria.Operator.EQUAL);
            SearchCriteria sc1 =
                new SearchCriteria("entityTypeActionName", eventAction,
                                   SearchCriteria.Operator.EQUAL);
            sc = new SearchCriteria(sc, sc1, SearchCriteria.Operator.AND);
            List<AuditEventEntityTypeAction> actions = actionMgr.search(sc, null, null);
            if (actions.size() > 0) {
                List<String> groupIds = new ArrayList<String>();
                AuditEventEntityTypeAction action = actions.get(0);
                // Only the three flag strings and the linked group ids are kept in the cache
                // entry.
                cachedAction = new EntityTypeAction();
                cachedAction.auditDisabled = action.getAuditDisabled();
                cachedAction.auditFailures = action.getAuditFailures();
                cachedAction.auditSuccess = action.getAuditSuccess();
                String actionId = action.getEntityId();
                sc =
                        new SearchCriteria("entityTypeActionId",
                                           actionId, SearchCriteria.Operator.EQUAL);
                List<AuditEventGroupEntityTypeAction> relations =
                    getAuditEventGroupEntityTypeActions(sc, null, null);
                // Each linked group is loaded into the group cache now, and its id is recorded in
                // the order the relations were returned.
                for (AuditEventGroupEntityTypeAction relation : relations) {
                    String groupId = relation.getGroupId();
                    groupIds.add(groupId);
                    getCachedGroup(cache, groupId);
                }
                cachedAction.groupIds = groupIds;
                // Stored under category "AuditConfiguration", so flushCache drops this entry
                // together with all group entries.
                cache.putInCache(AUDIT_EVENT_ENTITY_TYPE_ACTION_CACHE_KEY + entityType + eventAction,
                                 cachedAction, "AuditConfiguration");
            }
        }
        // Null here means no action matched, and the default TRUE is returned.
        if (cachedAction != null) // at least found in cache. Use it
        {
            List<String> groupIds = cachedAction.groupIds;
            // Applies the same group veto rules as the uncached method, reading flags from the
            // cached group entries.
            for (String groupId : groupIds) {
                // The group entry is read back from the cache, not from the lookup above. If it
                // has been evicted or flushed since the action entry was cached, the group is
                // looked up again and cached.
                Group cachedGroup = getCachedGroup(cache, groupId);
                String auditDisabled = cachedGroup.auditDisabled;
                if (auditDisabled != null && "true".equals(auditDisabled)) {
                    result = Boolean.FALSE;
                    break;
                } else if (eventStatus != null && "S".equals(eventStatus)) {
                    String auditSuccess = cachedGroup.auditSuccess;
                    if (auditSuccess != null && "false".equals(auditSuccess)) {
                        result = Boolean.FALSE;
                        break;
                    }
                } else if (eventStatus != null && "F".equals(eventStatus)) {
                    String auditFailures = cachedGroup.auditFailures;
                    if (auditFailures != null && "false".equals(auditFailures)) {
                        result = Boolean.FALSE;
                        break;
                    }
                }
            }
            // As in the uncached method, the action's flags matter only when no group vetoed.
            if (result == Boolean.TRUE) {
                String auditDisabled = cachedAction.auditDisabled;
                if (auditDisabled != null && "true".equals(auditDisabled)) {
                    result = Boolean.FALSE;
                } else if (eventStatus != null && "S".equals(eventStatus)) {
                    String auditSuccess = cachedAction.auditSuccess;
                    if (auditSuccess != null && "false".equals(auditSuccess)) {
                        result = Boolean.FALSE;
                    }
                } else if (eventStatus != null && "F".equals(eventStatus)) {
                    String auditFailures = cachedAction.auditFailures;
                    if (auditFailures != null && "false".equals(auditFailures)) {
                        result = Boolean.FALSE;
                    }
                }
            }
        }
        return result;
    }


    /** The three flags of an audit event group, as cached under its id. */
    private static class Group implements Serializable {
        String auditDisabled;
        String auditFailures;
        String auditSuccess;
    }

    /**
     * The group's cached flags; where the group is not (or no longer) in the cache, it is looked
     * up and cached.
     */
    private Group getCachedGroup(Cache cache, String groupId) throws ValidationFailedException,
                                                                     NoSuchEntityException,
                                                                     AccessDeniedException,
                                                                     EntitySearchException {
        // The key is the group prefix plus the group id, the same key used when the entry is
        // stored below.
        Group cachedGroup = (Group)cache.getFromCache(AUDIT_EVENT_GROUP_CACHE_KEY + groupId);
        if (cachedGroup == null) {
            cachedGroup = new Group();
            // A group id kept in a cached action entry whose group no longer exists makes this
            // lookup fail, and that exception reaches the isAuditEnabled caller.
            AuditEventGroup group = getDetails(groupId, null);
            cachedGroup.auditDisabled = group.getAuditDisabled();
            cachedGroup.auditFailures = group.getAuditFailures();
            cachedGroup.auditSuccess = group.getAuditSuccess();
            // Cached in category "AuditConfiguration", so any group or relation change flushes it.
            cache.putInCache(AUDIT_EVENT_GROUP_CACHE_KEY + groupId, cachedGroup,
                             "AuditConfiguration");
        }
        return cachedGroup;
    }

    /**
     * Drops every entry in the category, both group and action entries, not only those of the
     * changed group.
     */
    private void flushCache() {
        Cache cache = Cache.getInstance();
        cache.flushCategory("AuditConfiguration");
    }
}

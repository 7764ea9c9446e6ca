// Stand-in for the host platform's EntityTypeManagerHelper: reads and writes entities of the project's fixed entity types through the entity manager.
package oracle.iam.platform.entitymgr.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.impl.EntityManagerImpl;
import oracle.iam.platform.entitymgr.spi.relation.RelationSearchable;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The helper through which the project reads and writes entities of its own fixed entity types
 * (rules, policies, templates, ...) through the entity manager. An entity read back is an instance
 * of its type's value class in the build (else of the class that the entities of its type were written as), made through
 * its {@code (String entityId, boolean childEntity)} constructor, or its {@code (String entityId)} one; child entities are entities of the
 * child type tied to their parent.
 */
public class EntityTypeManagerHelper {

    private static final Map<String, Class<? extends AbstractEntity>> TYPES =
            new HashMap<String, Class<? extends AbstractEntity>>();
    private static final Set<String> LOCKED = new HashSet<String>();

    static {
        // the value classes of the build's fixed entity types, as the host knows them before any is written
        ClassPathScanningCandidateComponentProvider scan = new ClassPathScanningCandidateComponentProvider(false);
        scan.addIncludeFilter(new AssignableTypeFilter(AbstractEntity.class));
        for (BeanDefinition found : scan.findCandidateComponents("oracle.iam")) {
            try {
                Class.forName(found.getBeanClassName()).getConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                // a class with no value constructor is learnt when one of its values is made
            }
        }
    }

    private static EntityManager entityManager() {
        return Platform.getService(EntityManager.class);
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractEntity> T createEntity(T entity) {
        remember(entity.getEntityType(), entity);
        Entity created = entityManager().createEntity(entity.getEntityType(), entity.getAttributes());
        return (T) toFixed(entity.getEntityType(), created);
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractEntity> T modifyEntity(T entity) {
        remember(entity.getEntityType(), entity);
        Entity modified = entityManager().modifyEntity(entity.getEntityType(), entity.getEntityId(),
                entity.getAttributes());
        return (T) toFixed(entity.getEntityType(), modified);
    }

    @SuppressWarnings("unchecked")
    public static BulkResult modifyBulkEntities(String entityType, Collection<? extends AbstractEntity> entities) {
        String[] ids = new String[entities.size()];
        HashMap<String, Object>[] attributes = new HashMap[entities.size()];
        int i = 0;
        for (AbstractEntity entity : entities) {
            remember(entityType, entity);
            ids[i] = entity.getEntityId();
            attributes[i++] = entity.getAttributes();
        }
        return entityManager().modifyBulkEntity(entityType, ids, attributes);
    }

    public static void deleteEntity(String entityType, String entityId) {
        entityManager().deleteEntity(entityType, entityId, true);
    }

    public static void deleteEntity(String entityType, String entityId, String entityName) {
        deleteEntity(entityType, entityId);
    }

    public static BulkResult deleteBulkEntities(String entityType, Set<String> entityIds) {
        return entityManager().deleteBulkEntity(entityType, entityIds.toArray(new String[entityIds.size()]), true,
                null);
    }

    public static BulkResult deleteBulkEntities(String entityType, SearchCriteria criteria) {
        return deleteBulkEntities(entityType, criteria, null);
    }

    public static BulkResult deleteBulkEntities(String entityType, SearchCriteria criteria,
            Map<String, Object> options) {
        Set<String> ids = new HashSet<String>();
        for (Entity entity : entityManager().findEntities(entityType, criteria, null, 0, -1, null, null)) {
            ids.add(entity.getID());
        }
        return deleteBulkEntities(entityType, ids);
    }

    public static AbstractEntity getEntity(String entityType, String entityId, Set<?> attributes) {
        return toFixed(entityType, entityManager().findEntity(entityType, entityId, names(attributes)));
    }

    @SuppressWarnings("rawtypes")
    public static List getEntities(String entityType, SearchCriteria criteria, Set<String> attributes,
            Map<String, Object> options) {
        return toFixed(entityType,
                entityManager().findEntities(entityType, criteria, attributes, 0, -1, null, null, options));
    }

    public static Long countEntities(String entityType, SearchCriteria criteria) {
        return Long.valueOf(entityManager().findEntities(entityType, criteria, null, 0, -1, null, null).size());
    }

    public static synchronized void lockEntity(String entityType, String entityId) {
        entityManager().findEntity(entityType, entityId);
        if (!LOCKED.add(entityType + "/" + entityId)) {
            throw new EntityLockedException(entityType + " " + entityId + " is locked");
        }
    }

    public static synchronized void unlockEntity(String entityType, String entityId) {
        LOCKED.remove(entityType + "/" + entityId);
    }

    public static AbstractEntity getChildEntity(String entityType, String entityId, String childType,
            String childId, Set<String> attributes) {
        return toFixed(childType, entityManager().findEntity(childType, childId, attributes));
    }

    @SuppressWarnings("rawtypes")
    public static List getChildEntities(String entityType, String entityId, String childType,
            SearchCriteria criteria, Set<String> attributes, Map<String, Object> options) {
        return toFixed(childType,
                entityManager().findChildEntities(entityType, entityId, childType, criteria, attributes, 0, -1, null,
                        null));
    }

    public static void addChildEntity(String entityType, String entityId, String childType, AbstractEntity child) {
        remember(childType, child);
        Map<String, Object> values = new HashMap<String, Object>(child.getAttributes());
        values.put(EntityManagerImpl.PARENT_TYPE, entityType);
        values.put(EntityManagerImpl.PARENT_ID, entityId);
        entityManager().createEntity(childType, values);
    }

    public static void addChildEntities(String entityType, String entityId, String childType,
            Collection<? extends AbstractEntity> children) {
        for (AbstractEntity child : children) {
            addChildEntity(entityType, entityId, childType, child);
        }
    }

    public static void modifyChildEntity(String entityType, String entityId, String childType, AbstractEntity child) {
        entityManager().modifyEntity(childType, child.getEntityId(), child.getAttributes());
    }

    public static void modifyChildEntities(String entityType, String entityId, String childType,
            Collection<? extends AbstractEntity> children) {
        for (AbstractEntity child : children) {
            modifyChildEntity(entityType, entityId, childType, child);
        }
    }

    public static void deleteChildEntity(String entityType, String entityId, String childType, String childId) {
        entityManager().deleteEntity(childType, childId, true);
    }

    public static void deleteChildEntities(String entityType, String entityId, String childType,
            List<String> childIds) {
        for (String childId : childIds) {
            deleteChildEntity(entityType, entityId, childType, childId);
        }
    }

    public static void addEntityRelation(String relationType, String entity1Type, String entity1Id,
            String entity2Type, String entity2Id, HashMap<String, Object> attributes) {
        entityManager().addRelation(relationType, participants(entity1Type, entity1Id, entity2Type, entity2Id),
                attributes);
    }

    public static void addEntityRelation(String relationType, String entity1Type, String entity1Id,
            String entity1Name, String entity2Type, String entity2Id, String entity2Name,
            HashMap<String, Object> attributes) {
        addEntityRelation(relationType, entity1Type, entity1Id, entity2Type, entity2Id, attributes);
    }

    public static BulkRelationResult addEntityRelations(String relationType, List<String> entity1Ids,
            List<String> entity2Ids, List<HashMap<String, Object>> attributes) {
        return entityManager().addRelations(relationType, entity1Ids, entity2Ids, attributes);
    }

    public static void modifyEntityRelation(String relationType, String entity1Type, String entity1Id,
            String entity1Name, String entity2Type, String entity2Id, String entity2Name,
            HashMap<String, Object> attributes) {
        entityManager().modifyRelation(relationType, participants(entity1Type, entity1Id, entity2Type, entity2Id),
                attributes);
    }

    public static void deleteEntityRelation(String relationType, String entity1Type, String entity1Id,
            String entity2Type, String entity2Id, Date timestamp) {
        entityManager().deleteRelation(relationType, participants(entity1Type, entity1Id, entity2Type, entity2Id),
                null);
    }

    public static void deleteEntityRelation(String relationType, String entity1Type, String entity1Id,
            String entity1Name, String entity2Type, String entity2Id, String entity2Name, Date timestamp) {
        deleteEntityRelation(relationType, entity1Type, entity1Id, entity2Type, entity2Id, timestamp);
    }

    public static BulkRelationResult deleteEntityRelations(String relationType, SearchCriteria criteria) {
        BulkRelationResult result = new BulkRelationResult();
        for (Relation relation : findRelations(relationType, criteria, null, null)) {
            List<String> ids = new ArrayList<String>();
            for (Entity participant : relation.getParticipants().values()) {
                ids.add(participant.getID());
            }
            try {
                entityManager().deleteRelation(relationType, relation.getParticipants(), null);
                result.addSuccess(ids.get(0), ids.get(ids.size() - 1), relation.getAttributes());
            } catch (RuntimeException e) {
                result.addFailed(ids.get(0), ids.get(ids.size() - 1), relation.getAttributes(), e);
            }
        }
        return result;
    }

    public static List<Relation> getEntityRelations(String entityType, String entityId, String relationName,
            Set<String> attributes, Map<String, Object> options) {
        return entityManager().findRelation(new Entity(entityType, entityId, false, null), relationName, attributes,
                0, -1, null, null);
    }

    public static List<Relation> findRelations(String relationType, SearchCriteria criteria, Set<String> attributes,
            Map<String, Object> options) {
        return entityManager().findRelations(relationType, criteria, attributes, 0, -1, null,
                (RelationSearchable.SortOrder) null, options);
    }

    private static synchronized void remember(String entityType, AbstractEntity entity) {
        if (!(entity instanceof Entity)) {
            TYPES.put(entityType, entity.getClass());
        }
    }

    /**
     * Learns the class of a fixed entity type from a new value of it, as such values are also written
     * through the entity manager itself (the audit events): the first class seen for a type stays.
     */
    public static synchronized void learn(AbstractEntity entity) {
        String entityType = entity instanceof Entity ? null : entity.getEntityType();
        if (entityType != null && !TYPES.containsKey(entityType)) {
            TYPES.put(entityType, entity.getClass());
        }
    }

    private static List<AbstractEntity> toFixed(String entityType, List<Entity> entities) {
        List<AbstractEntity> result = new ArrayList<AbstractEntity>();
        for (Entity entity : entities) {
            result.add(toFixed(entityType, entity));
        }
        return result;
    }

    private static synchronized AbstractEntity toFixed(String entityType, Entity entity) {
        Class<? extends AbstractEntity> type = TYPES.get(entityType);
        if (type == null) {
            return entity;
        }
        try {
            AbstractEntity fixed;
            try {
                fixed = type.getConstructor(String.class, boolean.class).newInstance(entity.getID(),
                        entity.isChildEntity());
            } catch (NoSuchMethodException e) {
                // a value made by its key alone (the audit events)
                fixed = type.getConstructor(String.class).newInstance(entity.getID());
            }
            for (Map.Entry<String, Object> value : entity.getAttributes().entrySet()) {
                if (!EntityManagerImpl.PARENT_TYPE.equals(value.getKey())
                        && !EntityManagerImpl.PARENT_ID.equals(value.getKey())) {
                    fixed.setAttribute(value.getKey(), value.getValue());
                }
            }
            if (!"User".equals(entityType) && !"Role".equals(entityType) && fixed.getAttribute("id") == null) {
                // read by its key too, the entity carries the key as its attribute id, as a search reads it
                fixed.setAttribute("id", entity.getID());
            }
            return fixed;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + type.getName() + " of " + entityType, e);
        }
    }

    private static Set<String> names(Set<?> attributes) {
        if (attributes == null) {
            return null;
        }
        Set<String> names = new HashSet<String>();
        for (Object attribute : attributes) {
            names.add(String.valueOf(attribute));
        }
        return names;
    }

    /** The two entities of a relation, each under its type's name in lower camel case ({@code auditEventGroup}). */
    private static Map<String, Entity> participants(String entity1Type, String entity1Id, String entity2Type,
            String entity2Id) {
        Map<String, Entity> participants = new HashMap<String, Entity>();
        participants.put(Character.toLowerCase(entity1Type.charAt(0)) + entity1Type.substring(1),
                new Entity(entity1Type, entity1Id, false, null));
        participants.put(Character.toLowerCase(entity2Type.charAt(0)) + entity2Type.substring(1),
                new Entity(entity2Type, entity2Id, false, null));
        return participants;
    }
}

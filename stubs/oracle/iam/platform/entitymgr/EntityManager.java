// Stand-in for the host platform's EntityManager: the store of entities by entity type and key: find, search, create, modify and delete.
package oracle.iam.platform.entitymgr;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable.SortOrder;
import oracle.iam.platform.entitymgr.spi.relation.RelationSearchable;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;
import oracle.iam.platform.entitymgr.vo.RelationMetadata;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The store of entities by entity type and key, and of the relations between them: find, search,
 * create, modify and delete, and the definitions and capabilities of each type.
 */
public interface EntityManager {

    Entity findEntity(String entityType, String entityId);

    Entity findEntity(String entityType, String entityId, Set<String> attributes);

    List<Entity> findEntities(String entityType, SearchCriteria criteria, Set<String> attributes, long start,
            long end, String sortAttribute, SortOrder order);

    List<Entity> findEntities(String entityType, SearchCriteria criteria, Set<String> attributes, long start,
            long end, String sortAttribute, SortOrder order, Map<String, Object> options);

    List<Entity> findChildEntities(String entityType, String entityId, String childEntityType,
            SearchCriteria criteria, Set<String> attributes, long start, long end, String sortAttribute,
            SortOrder order);

    Entity createEntity(String entityType, Map<String, Object> attributes);

    Entity createEntity(String entityType, Map<String, Object> attributes, Map<String, Object> options);

    Entity modifyEntity(String entityType, String entityId, Map<String, Object> attributes);

    Entity modifyEntity(String entityType, String entityId, Map<String, Object> attributes,
            Map<String, Object> options);

    BulkResult createBulkEntity(String entityType, HashMap<String, Object>[] attributes);

    BulkResult modifyBulkEntity(String entityType, String[] entityIds, HashMap<String, Object>[] attributes);

    void deleteEntity(String entityType, String entityId, boolean force);

    void deleteEntity(String entityType, String entityId, boolean force, Map<String, Object> options);

    BulkResult deleteBulkEntity(String entityType, String[] entityIds, boolean force,
            HashMap<String, Object>[] options);

    void addRelation(String relationType, Map<String, Entity> participants, Map<?, ?> attributes);

    BulkRelationResult addRelations(String relationType, List<String> entity1Ids, List<String> entity2Ids,
            List<HashMap<String, Object>> attributes);

    void modifyRelation(String relationType, Map<String, Entity> participants, Map<String, Object> attributes);

    void deleteRelation(String relationType, Map<String, Entity> participants, Map<String, Object> options);

    BulkRelationResult deleteRelations(String relationType, List<String> entity1Ids, List<String> entity2Ids,
            List<Date> timestamps);

    List<Relation> findRelation(Entity entity, String relationName, Set<String> attributes, long start, long end,
            String sortAttribute, SortOrder order);

    List<Relation> findRelations(String relationType, SearchCriteria criteria, Set<String> attributes, long start,
            long end, String sortAttribute, RelationSearchable.SortOrder order, Map<String, Object> options);

    EntityDefinition getEntityDefinition(String entityType);

    EntityMetadata getEntityMetadata(String entityType);

    RelationDefinition getRelationDefinition(String relationType);

    RelationMetadata getRelationMetadata(String relationType);

    Set<String> getTargetFields(String entityType, Set<String> attributes);

    Map<String, String> mapEntityAttributes(String entityType, Set<String> attributes);

    Map<String, String> mapEntityTargetFields(String entityType, Set<String> targetFields);

    <T> T getEntityCapability(String entityType, Class<T> capability);

    <T> T getRelationCapability(String relationType, Class<T> capability);

    Repository getRepository(String repositoryName);

    void reloadConfig();
}

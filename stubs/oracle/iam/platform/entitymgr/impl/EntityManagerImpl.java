// Stand-in for the host platform's entity manager service: keeps the entities of each type, their child entities and the relations between them in memory.
package oracle.iam.platform.entitymgr.impl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.MembersLookupable;
import oracle.iam.identity.rolemgmt.utils.RuleBasedLookupable;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.NoSuchRelationException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPDataProvider;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPRelationshipProvider;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Removable;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.Searchable.SortOrder;
import oracle.iam.platform.entitymgr.spi.relation.RelationSearchable;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.RelationDefinition;
import oracle.iam.platform.entitymgr.vo.RelationMetadata;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The entity manager of the stand-in platform. It keeps the attribute values of each entity by
 * entity type and key, child entities under their parent, and relations by relation type, all in
 * memory; searches evaluate the criteria on the values kept. The metadata of a type is read from
 * the metadata store document {@code /db/<type>.xml} when there is one and grows with the
 * attributes its entities are given; a type's first entities are those that {@code db/entities.xml}
 * ships for it. The data provider behind a type, whose capabilities
 * {@link #getEntityCapability} hands out, is the object that the service registry names under
 * {@code entitymgr.provider.<entity type>} ({@code entitymgr.relation.<relation type>} for a
 * relation type, {@code entitymgr.repository.<name>} for a repository); a provider is initialized
 * on first use with the repository {@code OperationalDB} and the provider parameters of the type's
 * metadata, a relation provider also with the data providers of the entity types that they name
 * ({@code entity1}, {@code entity2}, see {@link #entityProvider}). With no provider registered for a type, the store itself answers the role member
 * lookups ({@link MembersLookupable}, {@link RuleBasedLookupable}) from the role grants and role hierarchy it keeps;
 * like a provider, these lookups name an entity's values by the fields that its metadata maps them to.
 * An entity whose
 * provider removes entities ({@link Removable}, or only in bulk, {@link BulkRemovable}) is deleted through it. The entities of a type whose metadata
 * names a table also have a row there, which reads and searches read through ({@link #store}, {@link #load}).
 */
public class EntityManagerImpl implements EntityManager {

    /** The attributes that tie a child entity to its parent. */
    public static final String PARENT_TYPE = "parentEntityType";
    public static final String PARENT_ID = "parentEntityId";

    /** The entities that the program ships, by entity type. */
    private static final String ENTITIES = "db/entities.xml";

    /** The repository that database providers are initialized with. */
    private static final String OPERATIONAL_DB = "OperationalDB";

    private final AtomicLong keys = new AtomicLong();
    private final Map<String, Map<String, HashMap<String, Object>>> entities =
            new HashMap<String, Map<String, HashMap<String, Object>>>();
    private final Map<String, List<Relation>> relations = new HashMap<String, List<Relation>>();
    private final Map<String, EntityMetadata> metadata = new HashMap<String, EntityMetadata>();
    private final Set<Object> initialized = new HashSet<Object>();
    /** The provider of each registry name. */
    private final Map<String, Object> providers = new HashMap<String, Object>();
    /** The rows of the entities kept in tables as last written or read, by type and key, to tell what SQL changed since. */
    private final Map<String, Map<String, Object>> rows = new HashMap<String, Map<String, Object>>();
    /** Whether the entities that the program ships are being created. */
    private boolean seeding;

    /**
     * The member lookups of roles: a role's members are the users granted it (RoleUser, role
     * first), or granted its descendant roles (RoleRole, parent to child) for indirect membership;
     * a user's memberships are the roles granted, or their ancestors; unassigned asks for the others.
     */
    private final MembersLookupable members = new MembersLookupable() {
        public DataProviderSearchResult searchMembers(String roleKey, SearchCriteria criteria,
                Set<String> userRetAttrs, long start, long end, String sortAttrName, SortOrder order,
                Map<String, AttributeDefinition> userAttrDef, MemberShipType memberShip, boolean isUnassigned) {
            synchronized (EntityManagerImpl.this) {
                Set<String> roles = hierarchy("parent", "child", Collections.singleton(roleKey), memberShip);
                return lookup("User", UserManagerConstants.AttributeName.USER_KEY.getId(),
                        ends("RoleUser", "entity1", "entity2", roles), criteria, userRetAttrs, start, end,
                        sortAttrName, order == SortOrder.DESCENDING, isUnassigned);
            }
        }

        public DataProviderSearchResult searchUserMemberships(String userKey, SearchCriteria criteria,
                Set<String> roleRetAttrs, long start, long end, String sortAttrName, SortOrder order,
                MemberShipType memberShip, boolean isUnassigned) {
            synchronized (EntityManagerImpl.this) {
                Set<String> granted = ends("RoleUser", "entity2", "entity1", Collections.singleton(userKey));
                return lookup("Role", RoleManagerConstants.ROLE_KEY, hierarchy("child", "parent", granted, memberShip),
                        criteria, roleRetAttrs, start, end, sortAttrName, order == SortOrder.DESCENDING, isUnassigned);
            }
        }
    };

    /**
     * The members of a role granted it directly, or by a rule (their grants name the rule).
     */
    private final RuleBasedLookupable ruleMembers = new RuleBasedLookupable() {
        public DataProviderSearchResult searchDirectRoleMembers(String roleKey, SearchCriteria criteria,
                Set<String> attrs, long start, long end, String sortAttrName, SortOrder order,
                Map<String, AttributeDefinition> userAttrDef) {
            return granted(roleKey, false, criteria, attrs, start, end, sortAttrName, order == SortOrder.DESCENDING);
        }

        public DataProviderSearchResult searchDynamicMembers(String roleKey, SearchCriteria criteria,
                Set<String> attrs, long start, long end, String sortAttrName, SortOrder order,
                Map<String, AttributeDefinition> userAttrDef) {
            return granted(roleKey, true, criteria, attrs, start, end, sortAttrName, order == SortOrder.DESCENDING);
        }
    };

    private synchronized DataProviderSearchResult granted(String roleKey, boolean byRule, SearchCriteria criteria,
            Set<String> attrs, long start, long end, String sortAttrName, boolean descending) {
        Set<String> users = new LinkedHashSet<String>();
        for (Relation relation : relationsOf("RoleUser")) {
            Entity role = relation.getParticipants().get("entity1");
            if (role != null && roleKey.equals(role.getID())
                    && (relation.getAttributes().get(RoleManagerConstants.ROLE_GRANT_RULE_KEY) != null) == byRule) {
                users.add(relation.getParticipants().get("entity2").getID());
            }
        }
        return lookup("User", UserManagerConstants.AttributeName.USER_KEY.getId(), users, criteria, attrs, start, end,
                sortAttrName, descending, false);
    }

    /**
     * The entities of a type that a directory data provider keeps (its registered provider is one);
     * null for the others.
     */
    private DirectoryEntities directory(String entityType) {
        Searchable provider = entityType == null ? null : registered("entitymgr.provider." + entityType, Searchable.class);
        return provider instanceof LDAPDataProvider
            ? new DirectoryEntities(entityType, getEntityMetadata(entityType), (LDAPDataProvider) provider) : null;
    }

    /** The directory relationship provider of a relation type (the directory sync mode's LDAPRoleUser, LDAPRoleRole); null for others. */
    private LDAPRelationshipProvider directoryRelation(String relationType) {
        oracle.iam.platform.entitymgr.spi.relation.Creatable provider = registered("entitymgr.relation." + relationType, oracle.iam.platform.entitymgr.spi.relation.Creatable.class);
        return provider instanceof LDAPRelationshipProvider ? (LDAPRelationshipProvider) provider : null;
    }

    /**
     * Adds or removes a relation that a directory keeps: the entry of the participant that the relation's parameter
     * {@code containing} names lists (or no longer lists) the DN of the one {@code contained} names.
     */
    private void relate(String relationType, Map<String, Entity> participants, boolean add) {
        LDAPRelationshipProvider provider = directoryRelation(relationType);
        HashMap<String, Object> parameters = parameters(relationType);
        Entity containing = participants.get(String.valueOf(parameters.get("containing")));
        Entity contained = participants.get(String.valueOf(parameters.get("contained")));
        String containingDN = String.valueOf(findEntity(containing.getEntityType(), containing.getID()).getAttribute("LDAP DN"));
        String containedDN = String.valueOf(findEntity(contained.getEntityType(), contained.getID()).getAttribute("LDAP DN"));
        ProviderResult result = add ? provider.create(containingDN, containedDN, new HashMap<String, Object>())
            : provider.remove(containingDN, containedDN, new Date());
        if (result.getStatus() == ProviderResult.Status.FAILURE) {
            throw new ProviderException(result.getError(), result.getReason());
        }
    }

    /** The data provider of an entity type that a relation relates: the registered one that searches. */
    private DataProvider entityProvider(String entityType) {
        return entityType == null ? null : registered("entitymgr.provider." + entityType, Searchable.class);
    }

    public synchronized Entity findEntity(String entityType, String entityId) {
        return findEntity(entityType, entityId, null);
    }

    public synchronized Entity findEntity(String entityType, String entityId, Set<String> attributes) {
        if (directory(entityType) != null) {
            return directory(entityType).find(entityId, attributes);
        }
        load(entityType, entityId);
        HashMap<String, Object> values = table(entityType).get(entityId);
        if (values == null) {
            throw new NoSuchEntityException("No " + entityType + " with key " + entityId);
        }
        if (attributes != null && !attributes.isEmpty()) {
            // the type's required attributes, such as an organization's name, come back with those asked for
            attributes = new HashSet<String>(attributes);
            attributes.addAll(getEntityDefinition(entityType).getRequiredAttributeNames());
        }
        if ("User".equals(entityType)) {
            // a user read carries its key as its attribute usr_key, as a search finds it
            values = new HashMap<String, Object>(values);
            values.put(UserManagerConstants.AttributeName.USER_KEY.getId(), entityId);
        }
        return toEntity(entityType, entityId, values, attributes);
    }

    public List<Entity> findEntities(String entityType, SearchCriteria criteria, Set<String> attributes, long start,
            long end, String sortAttribute, SortOrder order) {
        return findEntities(entityType, criteria, attributes, start, end, sortAttribute, order, null);
    }

    public synchronized List<Entity> findEntities(String entityType, SearchCriteria criteria, Set<String> attributes,
            long start, long end, String sortAttribute, SortOrder order, Map<String, Object> options) {
        if (directory(entityType) != null) {
            return directory(entityType).find(criteria, attributes, start, end, sortAttribute, order);
        }
        load(entityType, null);
        List<Entity> found = new ArrayList<Entity>();
        for (Map.Entry<String, HashMap<String, Object>> entry : table(entityType).entrySet()) {
            HashMap<String, Object> values = entry.getValue();
            if ("User".equals(entityType)) {
                // a user's key is searched as its attribute usr_key
                values = new HashMap<String, Object>(values);
                values.put(UserManagerConstants.AttributeName.USER_KEY.getId(), entry.getKey());
            } else if (!values.containsKey("id")) {
                // the key of an entity of another type is searched and read as its attribute id, a role's as Role Key,
                // an organization's also as act_key
                values = new HashMap<String, Object>(values);
                values.put("Role".equals(entityType) ? RoleManagerConstants.ROLE_KEY : "id", entry.getKey());
                if ("Organization".equals(entityType)) {
                    values.put(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(), entry.getKey());
                }
            }
            if (SearchCriteriaEvaluator.matches(criteria, values)) {
                // found with the key attribute it was searched by
                found.add(toEntity(entityType, entry.getKey(), values, null));
            }
        }
        found = page(sort(found, sortAttribute, order == SortOrder.DESCENDING), start, end);
        List<Entity> result = new ArrayList<Entity>();
        for (Entity entity : found) {
            result.add(toEntity(entityType, entity.getID(), entity.getAttributes(), attributes));
        }
        return result;
    }

    public synchronized List<Entity> findChildEntities(String entityType, String entityId, String childEntityType,
            SearchCriteria criteria, Set<String> attributes, long start, long end, String sortAttribute,
            SortOrder order) {
        SearchCriteria ofParent = new SearchCriteria(new SearchCriteria(PARENT_TYPE, entityType,
                SearchCriteria.Operator.EQUAL), new SearchCriteria(PARENT_ID, entityId, SearchCriteria.Operator.EQUAL),
                SearchCriteria.Operator.AND);
        if (criteria != null) {
            ofParent = new SearchCriteria(ofParent, criteria, SearchCriteria.Operator.AND);
        }
        return findEntities(childEntityType, ofParent, attributes, start, end, sortAttribute, order, null);
    }

    public Entity createEntity(String entityType, Map<String, Object> attributes) {
        return createEntity(entityType, attributes, null);
    }

    public synchronized Entity createEntity(String entityType, Map<String, Object> attributes,
            Map<String, Object> options) {
        if (directory(entityType) != null) {
            return directory(entityType).create(attributes, options);
        }
        String entityId = String.valueOf(keys.incrementAndGet());
        final HashMap<String, Object> values = new HashMap<String, Object>(attributes);
        table(entityType).put(entityId, values);
        undo(() -> {
            table(entityType).remove(entityId);
            store(entityType, entityId, null, null);
        });
        define(entityType, values.keySet());
        store(entityType, entityId, values, values.keySet());
        return toEntity(entityType, entityId, values, null);
    }

    public Entity modifyEntity(String entityType, String entityId, Map<String, Object> attributes) {
        return modifyEntity(entityType, entityId, attributes, null);
    }

    public synchronized Entity modifyEntity(String entityType, String entityId, Map<String, Object> attributes,
            Map<String, Object> options) {
        if (directory(entityType) != null) {
            return directory(entityType).modify(entityId, attributes);
        }
        load(entityType, entityId);
        HashMap<String, Object> values = table(entityType).get(entityId);
        if (values == null) {
            throw new NoSuchEntityException("No " + entityType + " with key " + entityId);
        }
        final HashMap<String, Object> was = new HashMap<String, Object>(values);
        // the undo writes back every attribute the modify wrote: one that had no value gets its column cleared
        final HashMap<String, Object> old = new HashMap<String, Object>(was);
        for (String name : attributes.keySet()) {
            old.putIfAbsent(name, null);
        }
        undo(() -> {
            values.clear();
            values.putAll(was);
            store(entityType, entityId, old, old.keySet());
        });
        values.putAll(attributes);
        define(entityType, attributes.keySet());
        store(entityType, entityId, values, attributes.keySet());
        return toEntity(entityType, entityId, values, null);
    }

    public synchronized BulkResult createBulkEntity(String entityType, HashMap<String, Object>[] attributes) {
        BulkResult result = new BulkResult();
        for (HashMap<String, Object> values : attributes) {
            try {
                result.addSuccess(createEntity(entityType, values).getID());
            } catch (RuntimeException e) {
                result.addFailed(null, values, e);
            }
        }
        return result;
    }

    public synchronized BulkResult modifyBulkEntity(String entityType, String[] entityIds,
            HashMap<String, Object>[] attributes) {
        BulkResult result = new BulkResult();
        for (int i = 0; i < entityIds.length; i++) {
            HashMap<String, Object> values = attributes.length == 1 ? attributes[0] : attributes[i];
            try {
                modifyEntity(entityType, entityIds[i], values);
                result.addSuccess(entityIds[i]);
            } catch (RuntimeException e) {
                result.addFailed(entityIds[i], values, e);
            }
        }
        return result;
    }

    public void deleteEntity(String entityType, String entityId, boolean force) {
        deleteEntity(entityType, entityId, force, null);
    }

    public synchronized void deleteEntity(String entityType, String entityId, boolean force,
            Map<String, Object> options) {
        if (directory(entityType) != null) {
            directory(entityType).delete(entityId, options);
            return;
        }
        Removable provider = getEntityCapability(entityType, Removable.class);
        if (provider != null) {
            // the type's data provider removes it the way it keeps it (an organization is marked Deleted)
            DataProviderRemoveResult result = provider.remove(entityId, new Date(), DataProvider.OperationMode.SYNCHRONUS,
                    options == null ? null : new HashMap<String, Object>(options));
            if (result.getStatus() == DataProviderResult.Status.FAILURE) {
                throw new ProviderException(result.getError(), result.getCause());
            }
            return;
        }
        BulkRemovable bulk = getEntityCapability(entityType, BulkRemovable.class);
        if (bulk != null) {
            // a provider that removes in bulk only removes the one entity so
            DataProviderBulkResult result = bulk.remove(new String[] { entityId }, new Date[] { new Date() },
                    DataProvider.OperationMode.SYNCHRONUS);
            DataProviderResult one = result.getResult().length == 0 ? result : result.getResult()[0];
            if (result.getStatus() == DataProviderResult.Status.FAILURE || one.getStatus() == DataProviderResult.Status.FAILURE) {
                throw new ProviderException(one.getError(), one.getCause());
            }
            return;
        }
        final HashMap<String, Object> values = table(entityType).remove(entityId);
        if (values == null) {
            throw new NoSuchEntityException("No " + entityType + " with key " + entityId);
        }
        undo(() -> {
            table(entityType).put(entityId, values);
            store(entityType, entityId, values, values.keySet());
        });
        store(entityType, entityId, null, null);
        for (List<Relation> ofType : relations.values()) {
            for (Iterator<Relation> it = ofType.iterator(); it.hasNext();) {
                final Relation relation = it.next();
                if (participates(relation, entityType, entityId)) {
                    it.remove();
                    unstore(relation);
                    undo(() -> addRelation(relation.getRelationType(), relation.getParticipants(), relation.getAttributes()));
                }
            }
        }
    }

    public synchronized BulkResult deleteBulkEntity(String entityType, String[] entityIds, boolean force,
            HashMap<String, Object>[] options) {
        BulkResult result = new BulkResult();
        for (String entityId : entityIds) {
            try {
                deleteEntity(entityType, entityId, force);
                result.addSuccess(entityId);
            } catch (RuntimeException e) {
                result.addFailed(entityId, null, e);
            }
        }
        return result;
    }

    public synchronized void addRelation(String relationType, Map<String, Entity> participants, Map<?, ?> attributes) {
        if (directoryRelation(relationType) != null) {
            relate(relationType, participants, true);
            return;
        }
        HashMap<String, Object> values = new HashMap<String, Object>();
        if (attributes != null) {
            for (Map.Entry<?, ?> entry : attributes.entrySet()) {
                values.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        // the host's role grant store marks a grant made by a membership rule (one with a rule key) as rule based
        if ("RoleUser".equals(relationType) && values.get(RoleManagerConstants.ROLE_GRANT_RULE_KEY) != null) {
            values.put(RoleManagerConstants.ROLE_GRANT_RULE_BASED, "1");
        }
        if ("RoleUser".equals(relationType)) {
            // and keeps the grant (role, user) in its table USG, which the SQL of role members reads, with its rule key
            new JdbcTemplate(Platform.getOperationalDS()).update("INSERT INTO USG (UGP_KEY, USR_KEY, RUL_KEY, USG_RULE_BASED, USG_CREATE) "
                    + "VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)", participants.get("entity1").getID(), participants.get("entity2").getID(),
                    values.get(RoleManagerConstants.ROLE_GRANT_RULE_KEY), values.get(RoleManagerConstants.ROLE_GRANT_RULE_BASED));
        }
        if ("OrganizationUser".equals(relationType)) {
            // an organization's user membership (organization, user) in ORG_USER_MEMBERSHIPS, with its rule flag as text
            Object ruleBased = values.get("oum_rule_based");
            new JdbcTemplate(Platform.getOperationalDS()).update("INSERT INTO ORG_USER_MEMBERSHIPS (ACT_KEY, USR_KEY, OUM_RULE_BASED) "
                    + "VALUES (?, ?, ?)", participants.get("entity1").getID(), participants.get("entity2").getID(),
                    ruleBased == null ? null : String.valueOf(ruleBased));
        }
        final Relation relation = new Relation(relationType, new HashMap<String, Entity>(participants), values);
        relationsOf(relationType).add(relation);
        undo(() -> {
            relationsOf(relationType).remove(relation);
            unstore(relation);
        });
    }

    public synchronized BulkRelationResult addRelations(String relationType, List<String> entity1Ids,
            List<String> entity2Ids, List<HashMap<String, Object>> attributes) {
        BulkRelationResult result = new BulkRelationResult();
        // the lists pair by index: the i-th of the one with the i-th of the other
        for (int i = 0; i < entity1Ids.size(); i++) {
            HashMap<String, Object> values = attributes == null || attributes.isEmpty() ? null
                    : attributes.get(Math.min(i, attributes.size() - 1));
            addRelation(relationType, pair(entity1Ids.get(i), entity2Ids.get(i)), values);
            result.addSuccess(entity1Ids.get(i), entity2Ids.get(i), values);
        }
        return result;
    }

    public synchronized void modifyRelation(String relationType, Map<String, Entity> participants,
            Map<String, Object> attributes) {
        Relation relation = find(relationType, participants);
        if (relation == null) {
            throw new NoSuchRelationException("No " + relationType + " relation between " + keysOf(participants));
        }
        relationsOf(relationType).remove(relation);
        Map<String, Object> values = new HashMap<String, Object>(relation.getAttributes());
        values.putAll(attributes);
        final Relation modified = new Relation(relationType, relation.getParticipants(), values);
        relationsOf(relationType).add(modified);
        undo(() -> {
            relationsOf(relationType).remove(modified);
            relationsOf(relationType).add(relation);
        });
    }

    public synchronized void deleteRelation(String relationType, Map<String, Entity> participants,
            Map<String, Object> options) {
        if (directoryRelation(relationType) != null) {
            relate(relationType, participants, false);
            return;
        }
        Relation relation = find(relationType, participants);
        if (relation == null) {
            throw new NoSuchRelationException("No " + relationType + " relation between " + keysOf(participants));
        }
        // every relation of the two goes, as their rows do
        for (Relation r = relation; r != null; r = find(relationType, participants)) {
            final Relation removed = r;
            relationsOf(relationType).remove(removed);
            undo(() -> addRelation(relationType, removed.getParticipants(), removed.getAttributes()));
        }
        unstore(relation);
    }

    /**
     * Keeps the undo of a write made in the scope of the running transaction (or orchestration): the undos
     * run, newest first, when it rolls back, as the persistence session's unit of work is then dropped.
     * The entities that the program ships are no write of a scope.
     */
    @SuppressWarnings("unchecked")
    private void undo(Runnable undo) {
        if (seeding || !TransactionSynchronizationManager.isSynchronizationActive()) {
            return;
        }
        List<Runnable> undos = (List<Runnable>) TransactionSynchronizationManager.getResource(this);
        if (undos == null) {
            final List<Runnable> scope = new ArrayList<Runnable>();
            TransactionSynchronizationManager.bindResource(this, undos = scope);
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCompletion(int status) {
                    TransactionSynchronizationManager.unbindResourceIfPossible(EntityManagerImpl.this);
                    synchronized (EntityManagerImpl.this) {
                        for (int i = scope.size() - 1; i >= 0 && status == STATUS_ROLLED_BACK; i--) {
                            scope.get(i).run();
                        }
                    }
                }
            });
        }
        undos.add(undo);
    }

    /** A role grant's row in USG goes with the grant, a membership's in ORG_USER_MEMBERSHIPS with the membership. */
    private static void unstore(Relation relation) {
        if ("RoleUser".equals(relation.getRelationType())) {
            new JdbcTemplate(Platform.getOperationalDS()).update("DELETE FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?",
                    relation.getParticipants().get("entity1").getID(), relation.getParticipants().get("entity2").getID());
        }
        if ("OrganizationUser".equals(relation.getRelationType())) {
            new JdbcTemplate(Platform.getOperationalDS()).update("DELETE FROM ORG_USER_MEMBERSHIPS WHERE ACT_KEY = ? AND USR_KEY = ?",
                    relation.getParticipants().get("entity1").getID(), relation.getParticipants().get("entity2").getID());
        }
    }

    public synchronized BulkRelationResult deleteRelations(String relationType, List<String> entity1Ids,
            List<String> entity2Ids, List<Date> timestamps) {
        BulkRelationResult result = new BulkRelationResult();
        for (int i = 0; i < entity1Ids.size(); i++) {
            String id1 = entity1Ids.get(i);
            String id2 = entity2Ids.get(entity2Ids.size() == entity1Ids.size() ? i : 0);
            try {
                deleteRelation(relationType, pair(id1, id2), null);
                result.addSuccess(id1, id2, null);
            } catch (RuntimeException e) {
                result.addFailed(id1, id2, null, e);
            }
        }
        return result;
    }

    /**
     * The relations of the entity that the relation name names: the relations of that type, or
     * those whose other participant's type ends with the relation name in the singular
     * ({@code rules} names the relations of a policy to its rules). In each relation found, the
     * other participant also answers to the relation name, plural or singular ({@code policies},
     * {@code policy}).
     */
    public synchronized List<Relation> findRelation(Entity entity, String relationName, Set<String> attributes,
            long start, long end, String sortAttribute, SortOrder order) {
        final String singular = singular(relationName);
        List<Relation> found = new ArrayList<Relation>();
        for (Map.Entry<String, List<Relation>> ofType : relations.entrySet()) {
            for (Relation relation : ofType.getValue()) {
                if (!participates(relation, entity.getEntityType(), entity.getID())) {
                    continue;
                }
                boolean named = ofType.getKey().equalsIgnoreCase(relationName);
                Entity other = null;
                for (Entity participant : relation.getParticipants().values()) {
                    String type = participant.getEntityType();
                    if (!participant.getID().equals(entity.getID())) {
                        other = participant;
                        named |= type == null ? ofType.getKey().toLowerCase().contains(singular)
                                : type.toLowerCase().endsWith(singular);
                    }
                }
                if (named) {
                    final Entity byName = other;
                    found.add(new Relation(ofType.getKey(), new HashMap<String, Entity>(relation.getParticipants()) {
                        public Entity get(Object name) {
                            return containsKey(name) || !singular(String.valueOf(name)).equals(singular)
                                    ? super.get(name) : byName;
                        }
                    }, relation.getAttributes()));
                }
            }
        }
        return page(found, start, end);
    }

    /** A relation or participant name in the singular, lower case ({@code policies}: {@code policy}). */
    private static String singular(String name) {
        return name.toLowerCase().replaceAll("ies$", "y").replaceAll("s$", "");
    }

    public synchronized List<Relation> findRelations(String relationType, SearchCriteria criteria,
            Set<String> attributes, long start, long end, String sortAttribute, RelationSearchable.SortOrder order,
            Map<String, Object> options) {
        List<Relation> found = new ArrayList<Relation>();
        for (Relation relation : relationsOf(relationType)) {
            Map<String, Object> values = new HashMap<String, Object>(relation.getAttributes());
            for (Map.Entry<String, Entity> participant : relation.getParticipants().entrySet()) {
                values.put(participant.getKey(), participant.getValue().getID());
                // and under the column that the relation's metadata names for its key (entity1_id_column, ...)
                List<String> column = getEntityMetadata(relationType).getProviderParameters().get(participant.getKey() + "_id_column");
                if (column != null) {
                    values.put(column.get(0), participant.getValue().getID());
                }
            }
            if (SearchCriteriaEvaluator.matches(criteria, values)) {
                found.add(relation);
            }
        }
        return page(found, start, end);
    }

    public synchronized EntityDefinition getEntityDefinition(String entityType) {
        EntityMetadata metadata = getEntityMetadata(entityType);
        EntityDefinition definition = new EntityDefinition(entityType,
                new HashMap<String, AttributeDefinition>(metadata.getAttributes()));
        definition.setAttachedMetadata(metadata.getAttachedMetadata());
        return definition;
    }

    public synchronized EntityMetadata getEntityMetadata(String entityType) {
        EntityMetadata entityMetadata = metadata.get(entityType);
        if (entityMetadata == null) {
            entityMetadata = new EntityMetadata(entityType, false);
            try {
                // the definition that the configuration service keeps in the metadata store
                entityMetadata.generateObject(Platform.getMDSInstance().createSession(null, null)
                        .getMetadataObject("/db/" + entityType + ".xml").getDocument());
            } catch (Exception e) {
                // no definition stored: the metadata grows with the entities written
            }
            metadata.put(entityType, entityMetadata);
        }
        return entityMetadata;
    }

    public synchronized RelationDefinition getRelationDefinition(String relationType) {
        Set<String> names = new HashSet<String>();
        for (Relation relation : relationsOf(relationType)) {
            names.addAll(relation.getAttributes().keySet());
        }
        return new RelationDefinition(names);
    }

    public RelationMetadata getRelationMetadata(String relationType) {
        return new RelationMetadata(relationType);
    }

    public synchronized Set<String> getTargetFields(String entityType, Set<String> attributes) {
        return new HashSet<String>(mapEntityAttributes(entityType, attributes).values());
    }

    /**
     * The field that holds each attribute; an attribute that no field is mapped to is its own field.
     */
    public synchronized Map<String, String> mapEntityAttributes(String entityType, Set<String> attributes) {
        Map<String, String> mapping = getEntityMetadata(entityType).getAttributeMap();
        Map<String, String> result = new HashMap<String, String>();
        for (String attribute : attributes) {
            // a name that is no attribute of the type maps to no field
            if (getEntityMetadata(entityType).getAttribute(attribute) != null) {
                result.put(attribute, mapping.containsKey(attribute) ? mapping.get(attribute) : attribute);
            }
        }
        return result;
    }

    public synchronized Map<String, String> mapEntityTargetFields(String entityType, Set<String> targetFields) {
        Map<String, String> mapping = getEntityMetadata(entityType).getFieldMap();
        Map<String, String> result = new HashMap<String, String>();
        for (String field : targetFields) {
            result.put(field, mapping.containsKey(field) ? mapping.get(field) : field);
        }
        return result;
    }

    public <T> T getEntityCapability(String entityType, Class<T> capability) {
        String name = "entitymgr.provider." + entityType;
        if (capability == MembersLookupable.class && Platform.getServiceRegistry().getProperty(name) == null) {
            return capability.cast(members);
        }
        if (capability == RuleBasedLookupable.class && Platform.getServiceRegistry().getProperty(name) == null) {
            return capability.cast(ruleMembers);
        }
        return registered(name, capability);
    }

    public <T> T getRelationCapability(String relationType, Class<T> capability) {
        return registered("entitymgr.relation." + relationType, capability);
    }

    public Repository getRepository(String repositoryName) {
        return registered("entitymgr.repository." + repositoryName, Repository.class);
    }

    /**
     * Forgets the metadata gathered so far; it grows again from the entities written after.
     */
    public synchronized void reloadConfig() {
        metadata.clear();
    }

    /**
     * The provider the registry names, initialized on first use with the operational database
     * and the provider parameters of the type's metadata, if it offers the capability.
     */
    private <T> T registered(String name, Class<T> capability) {
        if (Platform.getServiceRegistry().getProperty(name) == null) {
            return null;
        }
        Object provider;
        synchronized (this) {
            provider = providers.get(name);
            if (provider == null) {
                provider = Platform.lookup(name);
                if (providers.containsValue(provider)) {
                    // a class that serves two types (the directory's users and roles) serves each with an instance of its own
                    try {
                        provider = provider.getClass().newInstance();
                    } catch (Exception e) {
                        throw new IllegalStateException("Cannot create " + provider.getClass().getName() + " for " + name, e);
                    }
                }
                providers.put(name, provider);
            }
        }
        Object capable = provider;
        if (provider instanceof DataProvider) {
            synchronized (this) {
                if (initialized.add(provider)) {
                    ((DataProvider) provider).initialize(repository(name.substring(name.lastIndexOf('.') + 1)),
                            parameters(name.substring(name.lastIndexOf('.') + 1)),
                            entityParameters(name.substring(name.lastIndexOf('.') + 1)),
                            new HashMap<String, DataProvider>());
                }
            }
            capable = ((DataProvider) provider).getCapability(capability);
        } else if (provider instanceof RelationshipProvider) {
            synchronized (this) {
                if (initialized.add(provider)) {
                    // with the data providers of the entity types that its metadata relates (parameters entity1, entity2)
                    HashMap<String, Object> parameters = parameters(name.substring(name.lastIndexOf('.') + 1));
                    ((RelationshipProvider) provider).initialize(repository(name.substring(name.lastIndexOf('.') + 1)),
                            entityProvider((String) parameters.get("entity1")),
                            entityProvider((String) parameters.get("entity2")), parameters);
                }
            }
            capable = ((RelationshipProvider) provider).getCapability(capability);
        }
        return capability.isInstance(capable) ? capability.cast(capable) : null;
    }

    /**
     * The repository that the provider of the type keeps its entities in: the one its metadata names
     * (initialized once with the provider parameters of the type), else the operational database.
     */
    private Repository repository(String type) {
        String name = getEntityMetadata(type).getRepositoryInstance();
        if (name == null) {
            return getRepository(OPERATIONAL_DB);
        }
        Repository repository = getRepository(name);
        if (initialized.add(repository)) {
            repository.initialize(parameters(type));
        }
        return repository;
    }

    /** The keys on the {@code to} side of the relations whose {@code from} side is one of the keys. */
    private Set<String> ends(String relationType, String from, String to, Set<String> keys) {
        Set<String> found = new LinkedHashSet<String>();
        for (Relation relation : relationsOf(relationType)) {
            Entity source = relation.getParticipants().get(from);
            if (source != null && keys.contains(source.getID())) {
                found.add(relation.getParticipants().get(to).getID());
            }
        }
        return found;
    }

    /** The roles, the roles they reach through the role hierarchy, or both, as the membership asks. */
    private Set<String> hierarchy(String from, String to, Set<String> roles, MembersLookupable.MemberShipType memberShip) {
        if (memberShip == MembersLookupable.MemberShipType.DIRECT) {
            return roles;
        }
        Set<String> reached = new LinkedHashSet<String>();
        Set<String> next = ends("RoleRole", from, to, roles);
        while (reached.addAll(next)) {
            next = ends("RoleRole", from, to, next);
        }
        if (memberShip == MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT) {
            reached.addAll(roles);
        }
        return reached;
    }

    /**
     * The entities of the type whose keys are among the keys (or not, for the others) and that
     * match the criteria, their key under the key attribute, sorted and paged, with the attributes asked for.
     */
    private DataProviderSearchResult lookup(String entityType, String keyAttribute, Set<String> keys,
            SearchCriteria criteria, Set<String> attributes, long start, long end, String sortAttribute,
            boolean descending, boolean others) {
        load(entityType, null);
        List<Entity> found = new ArrayList<Entity>();
        for (Map.Entry<String, HashMap<String, Object>> entry : table(entityType).entrySet()) {
            HashMap<String, Object> values = new HashMap<String, Object>(entry.getValue());
            values.put(keyAttribute, entry.getKey());
            values = fields(entityType, values);
            if (keys.contains(entry.getKey()) != others && SearchCriteriaEvaluator.matches(criteria, values)) {
                found.add(new Entity(entityType, entry.getKey(), false, values));
            }
        }
        List<DataProviderResult> results = new ArrayList<DataProviderResult>();
        for (Entity entity : page(sort(found, sortAttribute, descending), start, end)) {
            results.add(new DataProviderLookupResult(DataProviderResult.Status.SUCCESS, entity.getID(),
                    toEntity(entityType, entity.getID(), entity.getAttributes(), attributes).getAttributes(), null));
        }
        return new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, results);
    }

    /** The values of an entity under the fields that hold them, as its provider gives them; an unmapped attribute is its own field. */
    private HashMap<String, Object> fields(String entityType, Map<String, Object> values) {
        Map<String, String> mapping = getEntityMetadata(entityType).getAttributeMap();
        HashMap<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            String field = mapping.get(value.getKey());
            result.put(field == null ? value.getKey() : field, value.getValue());
        }
        return result;
    }

    private HashMap<String, Object> parameters(String type) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        for (Map.Entry<String, List<String>> parameter : getEntityMetadata(type).getProviderParameters().entrySet()) {
            List<String> values = parameter.getValue();
            parameters.put(parameter.getKey(), values != null && values.size() == 1 ? values.get(0) : values);
        }
        return parameters;
    }

    /**
     * The entity parameters that a data provider is initialized with: the fields of the type's attributes
     * with values per locale ({@code MLS_ATTR_NAMES}) or in several representations ({@code MR_ATTR_NAMES}),
     * and the default language ({@code DEFAULT_LOCALE}).
     */
    private HashMap<String, Object> entityParameters(String type) {
        EntityMetadata entityMetadata = getEntityMetadata(type);
        Set<String> mls = new HashSet<String>();
        Set<String> represented = new HashSet<String>();
        for (AttributeDefinition attribute : entityMetadata.getAttributes().values()) {
            String field = entityMetadata.getAttributeMap().get(attribute.getName());
            field = field == null ? attribute.getName() : field;
            if (attribute.isMLS()) {
                mls.add(field);
            }
            if (attribute.isMultiRepresented()) {
                represented.add(field);
            }
        }
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("MLS_ATTR_NAMES", mls);
        parameters.put("MR_ATTR_NAMES", represented);
        parameters.put("DEFAULT_LOCALE", new HashMap<String, String>(
                Collections.singletonMap("DEFAULT_LANGUAGE", Locale.getDefault().getLanguage())));
        return parameters;
    }

    private Map<String, HashMap<String, Object>> table(String entityType) {
        Map<String, HashMap<String, Object>> table = entities.get(entityType);
        if (table == null) {
            table = new LinkedHashMap<String, HashMap<String, Object>>();
            entities.put(entityType, table);
            seeding = true;
            try {
                seed(entityType);
            } finally {
                seeding = false;
            }
        }
        return table;
    }

    /**
     * Gives a new table the entities that the program ships for its type: the elements of
     * {@value #ENTITIES} named after the type, each attribute of one, and each of its {@code attribute}
     * elements (a name that is no XML name: {@code name}, {@code value}), an attribute of the entity.
     */
    private void seed(String entityType) {
        InputStream in = EntityManagerImpl.class.getClassLoader().getResourceAsStream(ENTITIES);
        if (in == null) {
            return;
        }
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName(entityType);
            in.close();
            for (int i = 0; i < nodes.getLength(); i++) {
                NamedNodeMap attributes = nodes.item(i).getAttributes();
                Map<String, Object> values = new HashMap<String, Object>();
                for (int j = 0; j < attributes.getLength(); j++) {
                    values.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                }
                NodeList named = ((Element) nodes.item(i)).getElementsByTagName("attribute");
                for (int j = 0; j < named.getLength(); j++) {
                    values.put(((Element) named.item(j)).getAttribute("name"), ((Element) named.item(j)).getAttribute("value"));
                }
                createEntity(entityType, values);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + ENTITIES, e);
        }
    }

    private List<Relation> relationsOf(String relationType) {
        List<Relation> list = relations.get(relationType);
        if (list == null) {
            list = new ArrayList<Relation>();
            relations.put(relationType, list);
        }
        return list;
    }

    /**
     * Keeps an entity's row in the table that its type's metadata names with the field of the entity
     * key (provider parameters {@code table} and {@code key}), as the host keeps such a type, so that
     * SQL on that table sees it: the fields mapped to the changed attributes are updated (the others,
     * which other code may set by SQL, stay), or the row is inserted with all the values where there is
     * none; the base value of a value per locale; with no values the row goes.
     */
    private void store(String entityType, String entityId, Map<String, Object> values, Set<String> changed) {
        EntityMetadata metadata = getEntityMetadata(entityType);
        List<String> table = metadata.getProviderParameters().get("table");
        List<String> key = metadata.getProviderParameters().get("key");
        if (table == null || key == null) {
            return;
        }
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        rows.remove(entityType + "/" + entityId);
        if (values == null) {
            db.update("DELETE FROM " + table.get(0) + " WHERE " + key.get(0) + " = ?", entityId);
            return;
        }
        // the key set to itself: the update counts the entity's row even with no field changed
        StringBuilder sets = new StringBuilder(key.get(0) + " = " + key.get(0));
        StringBuilder columns = new StringBuilder(key.get(0));
        StringBuilder marks = new StringBuilder("?");
        List<Object> update = new ArrayList<Object>();
        List<Object> insert = new ArrayList<Object>(Collections.singletonList(entityId));
        for (Map.Entry<String, String> mapping : metadata.getAttributeMap().entrySet()) {
            Object value = values.get(mapping.getKey());
            value = value instanceof Map ? ((Map<?, ?>) value).get("base") : value;
            if (values.containsKey(mapping.getKey()) && !mapping.getValue().equalsIgnoreCase(key.get(0))) {
                columns.append(", ").append(mapping.getValue());
                marks.append(", ?");
                insert.add(value);
                if (changed.contains(mapping.getKey())) {
                    sets.append(", ").append(mapping.getValue()).append(" = ?");
                    update.add(value);
                }
            }
        }
        update.add(entityId);
        if (db.update("UPDATE " + table.get(0) + " SET " + sets + " WHERE " + key.get(0) + " = ?", update.toArray()) == 0) {
            db.update("INSERT INTO " + table.get(0) + " (" + columns + ") VALUES (" + marks + ")", insert.toArray());
        }
        load(entityType, entityId);
    }

    /**
     * Reads the rows of the entities of a type kept in a table (the entity's, or all with no key):
     * a mapped field whose value changed since the row was last written or read (by the SQL of other
     * code) gives its attribute that value (the base value of a value per locale).
     */
    private void load(String entityType, String entityId) {
        EntityMetadata metadata = getEntityMetadata(entityType);
        List<String> table = metadata.getProviderParameters().get("table");
        List<String> key = metadata.getProviderParameters().get("key");
        if (table == null || key == null) {
            return;
        }
        String sql = "SELECT * FROM " + table.get(0) + (entityId == null ? "" : " WHERE " + key.get(0) + " = ?");
        for (Map<String, Object> row : new JdbcTemplate(Platform.getOperationalDS()).queryForList(sql,
                entityId == null ? new Object[0] : new Object[] { entityId })) {
            String id = String.valueOf(row.get(key.get(0)));
            Map<String, Object> was = rows.put(entityType + "/" + id, row);
            HashMap<String, Object> values = table(entityType).get(id);
            for (Map.Entry<String, String> mapping : metadata.getAttributeMap().entrySet()) {
                Object value = row.get(mapping.getValue());
                if (values != null && was != null && !mapping.getValue().equalsIgnoreCase(key.get(0))
                    && !Objects.equals(value, was.get(mapping.getValue()))) {
                    Object old = values.get(mapping.getKey());
                    if (old instanceof Map) {
                        HashMap<Object, Object> locales = new HashMap<Object, Object>((Map<?, ?>) old);
                        locales.put("base", value);
                        value = locales;
                    }
                    values.put(mapping.getKey(), value);
                }
            }
        }
    }

    private void define(String entityType, Set<String> names) {
        EntityMetadata entityMetadata = getEntityMetadata(entityType);
        for (String name : names) {
            if (entityMetadata.getAttribute(name) == null && !PARENT_TYPE.equals(name) && !PARENT_ID.equals(name)) {
                entityMetadata.addAttribute(new AttributeDefinition(name));
            }
        }
    }

    /**
     * The entity with the attributes asked for, each in the type that the entity's definition names, as the host's
     * providers read their columns: a number given as text is a {@code Long}.
     */
    private Entity toEntity(String entityType, String entityId, Map<String, Object> values,
            Set<String> attributes) {
        HashMap<String, Object> copy = new HashMap<String, Object>();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            // "includeForeignAttributes" asks for all the attributes
            if (attributes == null || attributes.isEmpty() || attributes.contains(value.getKey())
                    || attributes.contains("includeForeignAttributes")) {
                AttributeDefinition definition = getEntityMetadata(entityType).getAttribute(value.getKey());
                Object given = value.getValue();
                if (definition != null && "number".equals(definition.getType()) && given instanceof String
                        && ((String) given).matches("-?\\d+")) {
                    given = Long.valueOf((String) given);
                }
                copy.put(value.getKey(), given);
            }
        }
        return new Entity(entityType, entityId, values.containsKey(PARENT_ID), copy);
    }

    private static <E> List<E> page(List<E> list, long start, long end) {
        int from = (int) Math.max(0, Math.min(list.size(), start - 1));
        int to = end < 0 ? list.size() : (int) Math.max(from, Math.min(list.size(), end));
        return new ArrayList<E>(list.subList(from, to));
    }

    private static List<Entity> sort(List<Entity> list, final String sortAttribute, final boolean descending) {
        if (sortAttribute != null) {
            Collections.sort(list, new Comparator<Entity>() {
                public int compare(Entity a, Entity b) {
                    String x = String.valueOf(a.getAttribute(sortAttribute));
                    String y = String.valueOf(b.getAttribute(sortAttribute));
                    return descending ? y.compareToIgnoreCase(x) : x.compareToIgnoreCase(y);
                }
            });
        }
        return list;
    }

    private static boolean participates(Relation relation, String entityType, String entityId) {
        for (Entity participant : relation.getParticipants().values()) {
            if (participant.getID().equals(entityId)
                    && (participant.getEntityType() == null || participant.getEntityType().equals(entityType))) {
                return true;
            }
        }
        return false;
    }

    private Relation find(String relationType, Map<String, Entity> participants) {
        for (Relation relation : relationsOf(relationType)) {
            if (keysOf(relation.getParticipants()).equals(keysOf(participants))) {
                return relation;
            }
        }
        return null;
    }

    private static Set<String> keysOf(Map<String, Entity> participants) {
        Set<String> keys = new HashSet<String>();
        for (Entity participant : participants.values()) {
            keys.add(participant.getID());
        }
        return keys;
    }

    private static Map<String, Entity> pair(String entity1Id, String entity2Id) {
        Map<String, Entity> participants = new HashMap<String, Entity>();
        participants.put("entity1", new Entity(null, entity1Id, false, null));
        participants.put("entity2", new Entity(null, entity2Id, false, null));
        return participants;
    }
}

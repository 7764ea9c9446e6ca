// Stand-in for the host platform's entity manager (its directory-kept entity types): part of the platform, not of this project.
package oracle.iam.platform.entitymgr.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPDataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The entities of a type that its directory data provider keeps (the directory sync mode's LDAPUser
 * and LDAPRole): written, read, searched and removed through the provider, each attribute under the
 * directory attribute that the type's metadata maps it to ({@code container}, the DN of the entry's
 * parent, as it is); an entity's key is the provider's id of its entry.
 */
final class DirectoryEntities {

    private final String entityType;
    private final EntityMetadata metadata;
    private final LDAPDataProvider provider;

    DirectoryEntities(String entityType, EntityMetadata metadata, LDAPDataProvider provider) {
        this.entityType = entityType;
        this.metadata = metadata;
        this.provider = provider;
    }

    Entity create(Map<String, Object> attributes, Map<String, Object> options) {
        DataProviderResult created = provider.create(fields(attributes), DataProvider.OperationMode.SYNCHRONUS,
            options == null ? null : new HashMap<String, Object>(options));
        return find(check(created).getId(), null);
    }

    Entity find(String id, Set<String> attributes) {
        DataProviderLookupResult found = provider.lookup(id, returned(), null);
        if (found.getStatus() == DataProviderResult.Status.FAILURE) {
            throw new NoSuchEntityException("No " + entityType + " with key " + id + ": " + found.getError());
        }
        return entity(id, found.getResult(), attributes);
    }

    List<Entity> find(SearchCriteria criteria, Set<String> attributes, long start, long end, String sortAttribute,
            Searchable.SortOrder order) {
        String sortField = sortAttribute == null ? null : field(sortAttribute);
        DataProviderSearchResult found = provider.search(criteria(criteria), returned(), start, end, sortField, order, null);
        check(found);
        List<Entity> entities = new ArrayList<Entity>();
        for (DataProviderResult each : found.getResultSet()) {
            entities.add(entity(each.getId(), ((DataProviderLookupResult) each).getResult(), attributes));
        }
        return entities;
    }

    Entity modify(String id, Map<String, Object> attributes) {
        // a renamed entry whose DN is its id has a new one
        DataProviderResult modified = check(provider.modify(id, fields(attributes), new Date(),
            DataProvider.OperationMode.SYNCHRONUS, null));
        return find(modified.getId() == null ? id : modified.getId(), null);
    }

    void delete(String id, Map<String, Object> options) {
        check(provider.remove(id, new Date(), DataProvider.OperationMode.SYNCHRONUS,
            options == null ? null : new HashMap<String, Object>(options)));
    }

    private static <R extends DataProviderResult> R check(R result) {
        if (result.getStatus() == DataProviderResult.Status.FAILURE) {
            throw new ProviderException(result.getError(), result.getCause());
        }
        return result;
    }

    /** The directory attribute of an entity attribute; an attribute mapped to none is its own. */
    private String field(String attribute) {
        String field = metadata.getAttributeMap().get(attribute);
        return field == null ? attribute : field;
    }

    /**
     * The values given under their directory attributes, as text (dates, several values, values of each language and
     * the container as they are).
     */
    private HashMap<String, Object> fields(Map<String, Object> attributes) {
        HashMap<String, Object> fields = new HashMap<String, Object>();
        for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
            Object value = attribute.getValue();
            if (value != null && !(value instanceof Date) && !(value instanceof Collection) && !(value instanceof Map)
                && !value.getClass().isArray()) {
                value = String.valueOf(value);
            }
            fields.put("container".equals(attribute.getKey()) ? "container" : field(attribute.getKey()), value);
        }
        return fields;
    }

    /** The directory attributes an entity is read with: those its attributes are mapped to. */
    private Set<String> returned() {
        return new HashSet<String>(metadata.getAttributeMap().values());
    }

    private SearchCriteria criteria(SearchCriteria criteria) {
        if (criteria == null) {
            return null;
        }
        Object first = criteria.getFirstArgument();
        Object second = criteria.getSecondArgument();
        return new SearchCriteria(first instanceof SearchCriteria ? criteria((SearchCriteria) first)
            : first instanceof String ? field((String) first) : first,
            second instanceof SearchCriteria ? criteria((SearchCriteria) second) : second, criteria.getOperator());
    }

    /** The entity of the directory's values: each under the attribute mapped to its directory attribute. */
    private Entity entity(String id, Map<String, Object> values, Set<String> attributes) {
        HashMap<String, Object> entity = new HashMap<String, Object>();
        for (Map.Entry<String, String> mapping : metadata.getAttributeMap().entrySet()) {
            for (Map.Entry<String, Object> value : values.entrySet()) {
                if (value.getKey().equalsIgnoreCase(mapping.getValue()) && (attributes == null || attributes.isEmpty()
                    || attributes.contains(mapping.getKey()))) {
                    entity.put(mapping.getKey(), value.getValue());
                }
            }
        }
        return new Entity(entityType, id, false, entity);
    }
}

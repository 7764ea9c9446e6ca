/*
 * Keeps an entity key and a mutable attribute map keyed by name. After construction the map is
 * never null, because only the constructors assign it. The accessors read and write that one map
 * directly, so callers share its state. getAttributes returns the live map, and getAttributeNames
 * returns its key-set view.
 */
package oracle.iam.identity.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * An identity (user, role, organization, relationship): its entity key and its attributes by
 * name. It travels in orchestrations and inter-event data, so it is serializable.
 */
public class Identity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;

    private HashMap<String, Object> attributes;

    public Identity(String entityId) {
        this(entityId, new HashMap<String, Object>());
    }

    public Identity(String entityId, HashMap<String, Object> attributes) {
        this.entityId = entityId;
        // A null map becomes an empty one, so getAttribute and setAttribute never run against a
        // null map.
        this.attributes = attributes != null ? attributes : new HashMap<String, Object>();
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }

    public Set<String> getAttributeNames() {
        return attributes.keySet();
    }

    @Override
    public String toString() {
        // For example, key 42 with attribute name=x prints "Identity[42] {name=x}". A subclass
        // prints its own simple name instead.
        return getClass().getSimpleName() + "[" + entityId + "] " + attributes;
    }
}

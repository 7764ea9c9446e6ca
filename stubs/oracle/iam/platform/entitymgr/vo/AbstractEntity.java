// Stand-in for the host platform's AbstractEntity: the base of an entity value: its type, key and attributes.
package oracle.iam.platform.entitymgr.vo;

import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The base of an entity value: its key, whether it was read as a child entity, and its attribute
 * values by name. Subclasses name the entity type.
 */
public abstract class AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;
    private boolean childEntity;
    private HashMap<String, Object> attributes = new HashMap<String, Object>();

    /** A new value of a fixed entity type: the entity type helper reads the type's entities back as this class. */
    public AbstractEntity() {
        EntityTypeManagerHelper.learn(this);
    }

    public AbstractEntity(String entityId, boolean childEntity) {
        this.entityId = entityId;
        this.childEntity = childEntity;
    }

    public abstract String getEntityType();

    public String getEntityId() {
        return entityId;
    }

    public boolean isChildEntity() {
        return childEntity;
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

    /** The key of the user who created the entity, held as its "createBy" attribute. */
    public String getCreateById() {
        return (String) getAttribute("createBy");
    }

    /** The key of the user who last changed the entity, held as its "updateBy" attribute. */
    public String getUpdateById() {
        return (String) getAttribute("updateBy");
    }
}

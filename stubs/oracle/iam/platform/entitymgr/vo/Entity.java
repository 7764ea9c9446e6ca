// Stand-in for the host platform's Entity: an entity: its type, key and attribute values.
package oracle.iam.platform.entitymgr.vo;

import java.util.Date;
import java.util.Map;

/**
 * An entity of any type, as the entity manager hands it out: its type, key and attribute values.
 */
public class Entity extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    private String entityType;
    private Date timestamp;

    public Entity(String entityType, String entityId, boolean childEntity, Map<String, Object> attributes) {
        this(entityType, entityId, childEntity, attributes, null);
    }

    public Entity(String entityType, String entityId, boolean childEntity, Map<String, Object> attributes,
            Date timestamp) {
        super(entityId, childEntity);
        this.entityType = entityType;
        this.timestamp = timestamp;
        if (attributes != null) {
            getAttributes().putAll(attributes);
        }
    }

    @Override
    public String getEntityType() {
        return entityType;
    }

    public String getID() {
        return getEntityId();
    }

}

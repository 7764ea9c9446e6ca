// Stand-in for the host platform's EntityDefinition: the definition of an entity type: its attribute definitions by name.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The definition of an entity type: its attribute definitions by name.
 */
public class EntityDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityType;
    private Map<String, AttributeDefinition> attributeDefinitions;
    private Map<String, Map<String, String>> attachedMetadata = new java.util.HashMap<String, Map<String, String>>();

    public EntityDefinition(String entityType, Map<String, AttributeDefinition> attributeDefinitions) {
        this.entityType = entityType;
        this.attributeDefinitions = attributeDefinitions;
    }

    public String getEntityType() {
        return entityType;
    }

    public Map<String, AttributeDefinition> getAttributeDefinitions() {
        return attributeDefinitions;
    }

    public AttributeDefinition getAttributeDefinition(String name) {
        return attributeDefinitions.get(name);
    }

    public Set<String> getAttributeNames() {
        return new HashSet<String>(attributeDefinitions.keySet());
    }

    public Set<String> getRequiredAttributeNames() {
        Set<String> names = new HashSet<String>();
        for (AttributeDefinition definition : attributeDefinitions.values()) {
            if (definition.isRequired()) {
                names.add(definition.getName());
            }
        }
        return names;
    }

    public Set<String> getMLSAttributeNames() {
        Set<String> names = new HashSet<String>();
        for (AttributeDefinition definition : attributeDefinitions.values()) {
            if (definition.isMLS()) {
                names.add(definition.getName());
            }
        }
        return names;
    }

    /** The metadata attached to the entity type under the category given; null when there is none. */
    public Map<String, String> getAttachedMetadata(String category) {
        return attachedMetadata.get(category);
    }

    public void setAttachedMetadata(Map<String, Map<String, String>> attachedMetadata) {
        this.attachedMetadata = attachedMetadata;
    }
}

// Stand-in for the host platform's AttributeDefinition: the definition of an entity attribute: name, type, flags, default value, group and attached metadata.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The definition of an entity attribute: name, type, flags, default value, group and attached metadata.
 */
public class AttributeDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private String description;
    private boolean required;
    private boolean searchable;
    private boolean multiValued;
    private boolean mls;
    private Object defaultValue;
    private String group;
    private Map<String, Map<String, String>> attachedMetadata;
    private boolean multiRepresented;

    public AttributeDefinition(String name) {
        this(name, null, null, false, true, false, false, null, null, null, false);
    }

    public AttributeDefinition(String name, String type, String description, boolean required, boolean searchable,
            boolean multiValued, Object defaultValue, String group, Map<String, Map<String, String>> attachedMetadata) {
        this(name, type, description, required, searchable, multiValued, false, defaultValue, group, attachedMetadata,
                false);
    }

    public AttributeDefinition(String name, String type, String description, boolean required, boolean searchable,
            boolean multiValued, boolean mls, Object defaultValue, String group,
            Map<String, Map<String, String>> attachedMetadata, boolean multiRepresented) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.required = required;
        this.searchable = searchable;
        this.multiValued = multiValued;
        this.mls = mls;
        this.defaultValue = defaultValue;
        this.group = group;
        this.attachedMetadata = attachedMetadata == null ? new HashMap<String, Map<String, String>>() : attachedMetadata;
        this.multiRepresented = multiRepresented;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public boolean isMLS() {
        return mls;
    }

    public boolean isMultiRepresented() {
        return multiRepresented;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String getGroup() {
        return group;
    }

    public Map<String, Map<String, String>> getAttachedMetadata() {
        return attachedMetadata;
    }

    public Map<String, String> getAttachedMetadata(String category) {
        return attachedMetadata.get(category);
    }
}

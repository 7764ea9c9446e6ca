/*
 * Holds one schema attribute's name, display name, description and type, all as strings set only
 * through setters; ComplexAttribute extends it with a list of child attributes.
 */
package oracle.iam.provisioning.vo;

import java.io.Serializable;

/**
 * An attribute of an application instance's form schema, with its display name and description.
 */
public class BasicAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    private String description;
    /**
     * Free text, with no check against any set of types; null until set.
     */
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

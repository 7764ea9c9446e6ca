// Stand-in for the host platform's FieldDefinition: the definition of a field (column) of an entity type in its store.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;

/**
 * The definition of a field (column) of an entity type in its store.
 */
public class FieldDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private boolean required;

    public FieldDefinition(String name, String type, boolean required) {
        this.name = name;
        this.type = type;
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }
}

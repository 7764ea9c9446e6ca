/*
 * Holds one attribute's id, name and label as a serializable bean with no checks, so all three
 * start as null.
 */
package oracle.iam.oimcommon.vo;

import java.io.Serializable;

/**
 * AttributeDefinition.
 */
public class AttributeDefinition implements Serializable {

    /**
     * Kept fixed so Java serialization still accepts older compatible instances.
     */
    private static final long serialVersionUID = 1L;

    private String label;

    private String name;

    private Long id;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

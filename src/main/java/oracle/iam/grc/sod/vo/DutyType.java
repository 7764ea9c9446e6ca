package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * The type of a duty, by name, with the attributes that describe it.
 */
public class DutyType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Kept by reference. The getter returns the same array, so changes to its elements show
     * through.
     */
    private Attribute[] attributes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Attribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }
}

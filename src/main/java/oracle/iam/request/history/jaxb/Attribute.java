package oracle.iam.request.history.jaxb;

import java.io.Serializable;

/**
 * An attribute of an entity that a request changed, with its new value.
 */
public class Attribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Holds only the value after the change; no old value is kept here.
     */
    private String newValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }
}

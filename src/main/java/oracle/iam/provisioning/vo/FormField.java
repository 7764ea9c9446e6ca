/*
 * Holds one form field as plain serializable state filled in through its setters; every field
 * stays null until its setter is called, and nothing checks or converts the values passed in.
 */
package oracle.iam.provisioning.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A field of a process form: its name, label, field type, variant (data) type and properties.
 */
public class FormField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String label;
    private String type;
    private String variantType;
    /**
     * Keyed by property name; the setter keeps the map it is given and the getter returns that
     * same map, so a change made through either is seen here.
     */
    private HashMap<String, Object> properties;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVariantType() {
        return variantType;
    }

    public void setVariantType(String variantType) {
        this.variantType = variantType;
    }

    public HashMap<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(HashMap<String, Object> properties) {
        this.properties = properties;
    }
}

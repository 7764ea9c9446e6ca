/*
 * Holds one name-value configuration entry, with an optional type, help text and two flags, as a
 * mutable serializable bean; BasicAttribute extends it with a display name and category.
 */
package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * A named configuration value of an application, with its type, help text and flags.
 */
public class Attribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;
    private String dataType;
    private String helpText;
    /**
     * Both flags default to false; the two-argument constructor leaves them false and leaves
     * dataType and helpText null.
     */
    private boolean required;
    private boolean encrypted;

    /**
     * JAXB, through which Utility reads Application and its attribute lists, needs a no-argument
     * constructor for each class it builds.
     */
    public Attribute() {
    }

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
}

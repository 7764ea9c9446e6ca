/*
 * Holds one named transform parameter as a string name and value, both null after the no-argument
 * constructor; a correlation rule element keeps a list of these beside its transform name.
 */
package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * A parameter of a correlation rule element's transform.
 */
public class TransformParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public TransformParams() {
    }

    public TransformParams(String name, String value) {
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
}

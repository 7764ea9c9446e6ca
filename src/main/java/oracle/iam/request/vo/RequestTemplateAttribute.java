/*
 * Holds one extra attribute of a request as a name, a TYPE tag and a Serializable value, with a
 * back reference to the owning Request and a Long key that stays null until set. The
 * three-argument constructor fills only name, type and value, so key and request must be set
 * separately.
 */
package oracle.iam.request.vo;

import java.io.Serializable;

/**
 * An additional attribute of a request, defined by its template.
 */
public class RequestTemplateAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Type of the value of an attribute. */
    public enum TYPE {
        String, Long, Double, Date, Integer, Boolean, Byte, ByteArray
    }

    private Long key;

    private String name;

    private TYPE type;

    /**
     * Nothing checks that the value's class matches type, so a Long tag with a String value is
     * accepted.
     */
    private Serializable value;

    private Request request;

    public RequestTemplateAttribute() {
    }

    public RequestTemplateAttribute(String name, TYPE type, Serializable value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public Serializable getValue() {
        return value;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}

package oracle.iam.scheduler.vo;

import java.io.Serializable;


/**
 * A parameter of the IT resource given as a job parameter.
 */
public class ITResourceParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Key and value are free text; nothing here checks for null or for duplicate keys among a
     * resource's parameters.
     */
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

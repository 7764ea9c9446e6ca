/*
 * Holds one string key and its value, both null after the no-argument constructor; nothing ties
 * the key to the value or rejects nulls.
 */
package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * A key and its value.
 */
public class KeyValuePair implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    public KeyValuePair() {
    }

    /**
     * Stores both as given, null included.
     */
    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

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

package oracle.iam.request.payload;

import java.io.Serializable;

/**
 * A detail of a request payload: a name and a value.
 */
public class Detailtype implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Kept as text whatever its type; nothing here checks or converts it.
     */
    private String value;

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

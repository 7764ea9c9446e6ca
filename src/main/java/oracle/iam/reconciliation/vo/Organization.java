package oracle.iam.reconciliation.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An organization that a reconciliation event matched or is linked to: its key and attributes.
 */
public class Organization implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String entityId;

    /**
     * Setting a name again replaces its value. getAttribute gives null both for a name never set
     * and for one set to null.
     */
    private final HashMap<String, Object> attributes = new HashMap<String, Object>();

    public Organization(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }
}

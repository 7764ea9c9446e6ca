// Stand-in for the host platform kernel's previewed entity (oracle.iam.platform.kernel.vo.MutableEntity).
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An entity as a preview shows it: its type, the entity it started from, and its attributes.
 */
public class MutableEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String entityType;
    private Object original;
    private final HashMap<String, Serializable> attributes = new HashMap<String, Serializable>();

    public MutableEntity(String entityType) {
        this.entityType = entityType;
    }

    public MutableEntity(Object original) {
        this.original = original;
    }

    public String getEntityType() {
        return entityType;
    }

    public Object getOriginal() {
        return original;
    }

    public void setAttribute(String name, Serializable value) {
        attributes.put(name, value);
    }

    public Serializable getAttribute(String name) {
        return attributes.get(name);
    }

    public HashMap<String, Serializable> getAttributes() {
        return attributes;
    }
}

package oracle.iam.certification.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The attribute values of a user at one moment, as handed to the event listener rules.
 */
public class UserAttributeValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> attributes;

    public UserAttributeValues(Map<String, Object> attributes) {
        // The map is copied, so later changes to the caller's map don't show here. A null map
        // becomes an empty one, never null.
        this.attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
    }

    /**
     * Returns the held map itself, so changes made through it change this object.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }
}

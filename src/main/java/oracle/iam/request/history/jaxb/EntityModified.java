package oracle.iam.request.history.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of an entity that a request changed.
 */
public class EntityModified implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Never null: starts empty, has no setter, and callers add to the live list the getter
     * returns.
     */
    private List<Attribute> attribute = new ArrayList<Attribute>();

    public List<Attribute> getAttribute() {
        return attribute;
    }
}

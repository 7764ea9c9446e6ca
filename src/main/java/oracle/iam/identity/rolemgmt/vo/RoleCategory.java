package oracle.iam.identity.rolemgmt.vo;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.vo.Identity;

/**
 * A role category: its key and its attributes (name, description).
 */
public class RoleCategory extends Identity {

    private static final long serialVersionUID = 1L;

    public RoleCategory(String entityId) {
        super(entityId);
    }

    public RoleCategory(String entityId, Map<String, ? extends Object> attributes) {
        super(entityId, attributes == null ? null : new HashMap<String, Object>(attributes));
    }
}

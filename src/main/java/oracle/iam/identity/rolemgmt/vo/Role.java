/*
 * Keeps a role's key and attributes in the Identity base, reading name attributes back as text
 * whatever their stored type.
 */
package oracle.iam.identity.rolemgmt.vo;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.vo.Identity;

/**
 * A role: its key (ugp_key) and its attributes, with getters for the attributes that the
 * services read most.
 */
public class Role extends Identity {

    private static final long serialVersionUID = 1L;

    public Role() {
        super(null);
    }

    public Role(String entityId) {
        super(entityId);
    }

    public Role(Map<String, ? extends Object> attributes) {
        this(null, attributes);
    }

    public Role(String entityId, Map<String, ? extends Object> attributes) {
        // The attributes are copied into a new HashMap, so the caller's later edits to its map
        // don't reach the role; null stays null.
        super(entityId, attributes == null ? null : new HashMap<String, Object>(attributes));
    }

    /**
     * An absent or null attribute gives null; any other value gives its toString, so a Long 42
     * reads as "42".
     */
    private String getString(String name) {
        Object value = getAttribute(name);
        return value == null ? null : value.toString();
    }

    public String getName() {
        return getString(RoleManagerConstants.ROLE_NAME);
    }

    public String getDisplayName() {
        return getString(RoleManagerConstants.ROLE_DISPLAY_NAME);
    }

    public String getUniqueName() {
        return getString(RoleManagerConstants.ROLE_UNIQUE_NAME);
    }
}

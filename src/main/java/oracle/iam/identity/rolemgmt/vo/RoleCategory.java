package oracle.iam.identity.rolemgmt.vo;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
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

    public String getName() {
        // A cast, unlike Role's getters, so a name attribute that is not a String throws
        // ClassCastException.
        return (String) getAttribute(RoleManagerConstants.ROLE_CATEGORY_NAME);
    }

    public void setName(String name) {
        setAttribute(RoleManagerConstants.ROLE_CATEGORY_NAME, name);
    }

    /**
     * Categories are the same when their names match, case aside: a category read from the
     * directory is matched to the stored one this way. A category without a name equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoleCategory)) {
            return false;
        }
        String name = getName();
        String other = ((RoleCategory) o).getName();
        return name == null ? this == o : name.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        String name = getName();
        // Lower-cased so that names equal apart from case hash alike, as equals needs. Renaming a
        // category while it sits in a hash set or map loses it there.
        return name == null ? System.identityHashCode(this) : name.toLowerCase().hashCode();
    }
}

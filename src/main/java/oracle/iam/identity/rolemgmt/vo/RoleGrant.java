package oracle.iam.identity.rolemgmt.vo;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Relationship;

/**
 * The grant of a role to a user: the role-user relationship, joining the role and the user, with
 * its attributes (start and end dates, the rule that granted it, the request that asked for it).
 */
public class RoleGrant extends Relationship {

    private static final long serialVersionUID = 1L;

    public RoleGrant() {
        // Leaves both the role and the user end unset.
        super(null);
    }

    public RoleGrant(String roleKey, String userKey) {
        this(roleKey, userKey, null);
    }

    public RoleGrant(String roleKey, String userKey, Map<String, ? extends Object> attributes) {
        super(null, attributes == null ? null : new HashMap<String, Object>(attributes));
        // The role is entity 1 of the relationship and the user entity 2; code reading the ends by
        // number relies on this order.
        setId1Entity(new Role(roleKey));
        setId2Entity(new User(userKey));
    }
}

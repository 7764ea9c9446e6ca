// Stand-in for the host platform's AdminRoleServiceInternal: the internal admin role service: also grants the admin roles that membership rules give a user.
package oracle.iam.platform.authopss.api;

import java.util.HashMap;

/**
 * The internal admin role service: also grants the admin roles that membership rules give a user.
 */
public interface AdminRoleServiceInternal extends AdminRoleService {

    void autoAssignAdminRoles(String userId, HashMap<String, Object> attributes);
}

// Stand-in for the host platform's RoleManagerProvider: a plug-in through which the authorization service reads and changes role memberships.
package oracle.iam.platform.authopss.spi;

import java.util.List;

/**
 * A plug-in through which the authorization service reads and changes role memberships.
 */
public interface RoleManagerProvider {

    boolean isRoleGranted(String roleKey, String userKey, boolean directAndIndirect);

    boolean isUserOwnerOf(String roleKey, String userKey);

    List<String> getUserMemberships(String userKey, boolean directAndIndirect);

    boolean grantRole(String userId, String roleKey);

    boolean revokeRole(String userId, String roleKey);

    boolean isRoleGrantedToUser(String userId, String roleKey);

    String resolveRoleNameToKey(String legacyRoleName);

    boolean isRoleAccessibleToUser(String userId, String roleKey);
}

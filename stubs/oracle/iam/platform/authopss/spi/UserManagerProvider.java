// Stand-in for the host platform's UserManagerProvider: a plug-in through which the authorization service reads users.
package oracle.iam.platform.authopss.spi;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.authopss.vo.AdminRoleVO;

/**
 * A plug-in through which the authorization service reads users.
 */
public interface UserManagerProvider {

    List<String> getManagementChainForUser(String userKey);

    void updateAdminRoleForOwnerAndOrganizationScoping(AdminRoleVO adminRole);

    Map<String, Object> getUserAttributesMap(String userKey, Set<String> returnAttr);
}

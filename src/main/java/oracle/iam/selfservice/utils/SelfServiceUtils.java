package oracle.iam.selfservice.utils;

import java.util.Collections;

import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.OIMEnv;

/**
 * Checks shared by the unauthenticated self-service operations.
 */
public class SelfServiceUtils {

    /**
     * Whether the user of the login belongs to a disabled tenant. Tenants exist only in
     * multi-tenant mode, where a user's tenant is the organization that the user's tenant name
     * names; outside it no user is in a disabled tenant.
     */
    public static boolean isUserInDisabledTenant(String userLogin) {
        // Outside multi-tenant mode the answer is false without any lookup.
        if (!OIMEnv.isMTFriendly()) {
            return false;
        }
        try {
            String tenant = UserManagerConstants.AttributeName.TENANT_NAME.getId();
            // Only the tenant name attribute is fetched for the user.
            User user = Platform.getService(UserManager.class).getDetails(userLogin, Collections.singleton(tenant), true);
            String status = OrganizationManagerConstants.AttributeName.ORG_STATUS.getId();
            // The user's tenant name serves as the organization key for this lookup.
            Organization org = Platform.getService(OrganizationManager.class)
                    .getDetails((String) user.getAttribute(tenant), Collections.singleton(status), true);
            return OrganizationManagerConstants.AttributeValue.ORG_STATUS_DISABLED.getId().equals(org.getAttribute(status));
        } catch (Exception e) {
            // Any failure, such as an unknown user, a missing tenant or a missing organization,
            // counts as not disabled.
            return false;
        }
    }
}

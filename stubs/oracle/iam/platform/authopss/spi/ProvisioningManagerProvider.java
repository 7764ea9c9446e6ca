// Stand-in for the host platform's ProvisioningManagerProvider: a plug-in through which the authorization service reads application instance and entitlement grants.
package oracle.iam.platform.authopss.spi;

/**
 * A plug-in through which the authorization service reads application instance and entitlement grants.
 */
public interface ProvisioningManagerProvider {

    boolean isUserOwnerOfAppInstance(String entityId, String userKey);

    boolean isEntitlementGrantedToUser(String userId, String entitlementKey);

    boolean isAppInstanceGrantedToUser(String userId, String appInstanceKey);

    boolean isUserOwnerOfEntitlement(String entityId, String userKey);
}

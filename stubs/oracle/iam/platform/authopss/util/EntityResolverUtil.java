// Stand-in for the host platform's EntityResolverUtil: hands out the resolvers of the entities that authorization policies name.
package oracle.iam.platform.authopss.util;

import oracle.iam.platform.utils.entityresolver.IExternalEntityResolver;

/**
 * Hands out the resolvers of the entities that authorization policies name.
 */
public class EntityResolverUtil {

    /** The resolvers, by the class the platform loads them from. */
    private static final String APP_INSTANCE_RESOLVER = "oracle.iam.provisioning.entityresolver.AppInstanceEntityResolver";
    private static final String ENTITLEMENT_RESOLVER = "oracle.iam.provisioning.entityresolver.EntitlementEntityResolver";

    public static IExternalEntityResolver getAppInstanceResolver() {
        return load(APP_INSTANCE_RESOLVER);
    }

    public static IExternalEntityResolver getEntitlementResolver() {
        return load(ENTITLEMENT_RESOLVER);
    }

    private static IExternalEntityResolver load(String className) {
        try {
            return (IExternalEntityResolver) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the entity resolver " + className, e);
        }
    }
}

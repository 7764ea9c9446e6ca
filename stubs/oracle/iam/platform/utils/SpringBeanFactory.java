// Stand-in for the host platform's bean factory (oracle.iam.platform.utils.SpringBeanFactory).
package oracle.iam.platform.utils;

import oracle.iam.platform.Platform;

/**
 * Beans by name, from the service registry: a name is a key of the registry (an interface or a
 * bean name), or such a key with "Delegate" after it (the delegate of a service is the service
 * itself here).
 */
public final class SpringBeanFactory {

    private SpringBeanFactory() {
    }

    public static Object getBean(String name) {
        if (Platform.getServiceRegistry().getProperty(name) == null && name.endsWith("Delegate")) {
            return Platform.lookup(name.substring(0, name.length() - "Delegate".length()));
        }
        return Platform.lookup(name);
    }
}

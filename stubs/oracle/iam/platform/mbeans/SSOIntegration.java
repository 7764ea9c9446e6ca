// Stand-in for the host platform's single sign-on integration management bean, registered in the server's MBean server.
package oracle.iam.platform.mbeans;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.SSOConfig;

/**
 * The single sign-on integration bean under the name the project looks it up by. Its attributes
 * are those of the platform's SSO configuration where it holds them (SsoEnabled, Version,
 * WebgateType, ...), the others (IntegrationMode, TargetAppInstanceName, ...) are kept by the
 * bean; nothing is set at start, so single sign-on integration is off.
 */
public class SSOIntegration implements InvocationHandler {

    public static final String NAME = "oracle.iam:name=SSOIntegrationMXBean,type=IAMAppRuntimeMBean,Application=oim";

    private final Map<String, Object> settings = new HashMap<String, Object>();

    /** Registers the bean in the server unless it is there. */
    public static synchronized void register(MBeanServer server) {
        try {
            ObjectName name = new ObjectName(NAME);
            if (!server.isRegistered(name)) {
                SSOIntegrationMXBean bean = (SSOIntegrationMXBean) Proxy.newProxyInstance(
                    SSOIntegrationMXBean.class.getClassLoader(), new Class<?>[] { SSOIntegrationMXBean.class },
                    new SSOIntegration());
                server.registerMBean(new StandardMBean(bean, SSOIntegrationMXBean.class, true), name);
            }
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        SSOConfig config = Platform.getConfiguration().getSSOConfig();
        if (name.equals("isSsoEnabled")) {
            return Boolean.valueOf(config.isSsoEnabled());
        }
        if (name.equals("setSsoEnabled")) {
            config.setSsoEnabled(Boolean.TRUE.equals(args[0]));
            return null;
        }
        if (!name.startsWith("get") && !name.startsWith("set") || (args == null ? 0 : args.length) > 1) {
            throw new UnsupportedOperationException(name + " is not done by the stand-in");
        }
        try {
            Method held = SSOConfig.class.getMethod(name, method.getParameterTypes());
            if (held.getReturnType() == method.getReturnType()) {
                return held.invoke(config, args);
            }
        } catch (NoSuchMethodException e) {
            // an attribute the configuration does not hold
        }
        String attribute = name.substring(3);
        if (name.startsWith("get")) {
            return settings.get(attribute);
        }
        settings.put(attribute, args[0]);
        return null;
    }
}

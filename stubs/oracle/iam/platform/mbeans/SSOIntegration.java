// Stand-in for the host platform's single sign-on integration management bean, registered in the server's MBean server.
package oracle.iam.platform.mbeans;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.DirectoryConfiguration;
import oracle.iam.platform.Platform;
import oracle.iam.platform.config.SSOConfig;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;

import org.w3c.dom.Document;

/**
 * The single sign-on integration bean under the name the project looks it up by, and under the
 * name that the domain's MBean servers give it (DOMAIN_NAME), where the tools find it. Its attributes
 * are those of the platform's SSO configuration where it holds them (SsoEnabled, Version,
 * WebgateType, ...), the others (IntegrationMode, TargetAppInstanceName, ...) are kept by the
 * bean; nothing is set at start, so single sign-on integration is off. uploadToMDS stores a file in
 * the metadata store, addContainerRules the directory's container rules of users and roles.
 */
public class SSOIntegration implements InvocationHandler {

    public static final String NAME = "oracle.iam:name=SSOIntegrationMXBean,type=IAMAppRuntimeMBean,Application=oim";

    /**
     * The name of this server in its domain (system property weblogic.Name, by default oim_server1,
     * the name the single sign-on tools take when their config names none; a guess).
     */
    public static final String SERVER = System.getProperty("weblogic.Name", "oim_server1");

    /** The name the domain's MBean servers give the bean: the server's bean under its location. */
    public static final String DOMAIN_NAME = "oracle.iam:Location=" + SERVER
        + ",name=SSOIntegrationMXBean,type=IAMAppRuntimeMBean,Application=oim";

    /** The one bean's settings, under both names. */
    private static final SSOIntegration HANDLER = new SSOIntegration();

    private final Map<String, Object> settings = new HashMap<String, Object>();

    /** Registers the bean in the server unless it is there. */
    public static synchronized void register(MBeanServer server) {
        try {
            for (String each : new String[] { NAME, DOMAIN_NAME }) {
                ObjectName name = new ObjectName(each);
                if (!server.isRegistered(name)) {
                    SSOIntegrationMXBean bean = (SSOIntegrationMXBean) Proxy.newProxyInstance(
                        SSOIntegrationMXBean.class.getClassLoader(), new Class<?>[] { SSOIntegrationMXBean.class }, HANDLER);
                    server.registerMBean(new StandardMBean(bean, SSOIntegrationMXBean.class, true), name);
                }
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
        if (name.equals("uploadToMDS")) {
            uploadToMDS((String) args[0], (String) args[1]);
            return null;
        }
        if (name.equals("addContainerRules")) {
            DirectoryConfiguration.storeContainerRules((String) args[2], (String) args[4]);
            return null;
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

    /** Stores the XML file in the metadata store under the path, in place of the document there. */
    private static void uploadToMDS(String fileName, String path) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new File(fileName));
        MDSSession session = Platform.getMDSInstance().createSession(null, null);
        if (Platform.getMDSInstance().getDocuments().get(path) != null) {
            session.deleteMetadataObject(MOReference.create(path));
        }
        session.createMetadataObject(path, document);
        session.flushChanges();
    }
}

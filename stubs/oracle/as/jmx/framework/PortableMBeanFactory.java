// Stand-in for oracle.as.jmx.framework.PortableMBeanFactory, from the application server JMX framework (no registry serves it).
package oracle.as.jmx.framework;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

/**
 * Hands out the server's MBean server; the stand-in's is the JVM's platform MBean server, holding
 * the platform's single sign-on integration bean.
 */
public class PortableMBeanFactory {

    public MBeanServer getPrivilegedMBeanServer() {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        oracle.iam.platform.mbeans.SSOIntegration.register(server);
        return server;
    }
}

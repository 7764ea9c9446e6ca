// Stand-in for oracle.as.jmx.framework.PortableMBeanFactory, from the application server JMX framework (no registry serves it).
package oracle.as.jmx.framework;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

/** Hands out the server's MBean server; the stand-in's is the JVM's platform MBean server. */
public class PortableMBeanFactory {

    public MBeanServer getPrivilegedMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }
}

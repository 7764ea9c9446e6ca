// Stand-in for the application server's JMX client provider of the t3 protocol (weblogic.management.remote.t3.ClientProvider).
package weblogic.management.remote.t3;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import oracle.as.jmx.framework.PortableMBeanFactory;
import weblogic.management.Domain;

/**
 * The JMX client provider that JMXConnectorFactory finds for the protocol t3 under the package
 * weblogic.management.remote. The application server is not rebuilt: a connector of the stand-in
 * connects, whatever the URL's host and port, to the MBean server of the platform in the same
 * process, which holds the platform's beans and the domain's stand-in beans (Domain).
 */
public class ClientProvider implements JMXConnectorProvider {

    public JMXConnector newJMXConnector(JMXServiceURL url, Map<String, ?> environment) throws IOException {
        if (!"t3".equals(url.getProtocol())) {
            throw new MalformedURLException("Protocol not t3: " + url.getProtocol());
        }
        return new Connector(url);
    }

    /** A connection to the MBean server of the platform in this process. */
    static class Connector implements JMXConnector {

        private final JMXServiceURL url;
        private MBeanServerConnection connection;

        Connector(JMXServiceURL url) {
            this.url = url;
        }

        public void connect() throws IOException {
            connect(null);
        }

        public synchronized void connect(Map<String, ?> environment) throws IOException {
            if (connection == null) {
                MBeanServer server = new PortableMBeanFactory().getPrivilegedMBeanServer();
                Domain.register(server);
                connection = server;
            }
        }

        public MBeanServerConnection getMBeanServerConnection() throws IOException {
            return getMBeanServerConnection(null);
        }

        /**
         * The delegation subject is ignored here, whereas a JMX remote connector acts on that
         * subject's behalf.
         */
        public synchronized MBeanServerConnection getMBeanServerConnection(Subject delegationSubject) throws IOException {
            if (connection == null) {
                throw new IOException("Not connected to " + url);
            }
            return connection;
        }

        public synchronized void close() throws IOException {
            connection = null;
        }

        /**
         * These are empty here, so listeners never hear of connection changes, which
         * JMXConnector's contract requires.
         */
        public void addConnectionNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
        }

        public void removeConnectionNotificationListener(NotificationListener listener) {
        }

        public void removeConnectionNotificationListener(NotificationListener l, NotificationFilter f, Object handback) {
        }

        public String getConnectionId() throws IOException {
            return url.toString();
        }
    }
}

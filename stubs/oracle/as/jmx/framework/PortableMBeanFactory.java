// Stand-in for oracle.as.jmx.framework.PortableMBeanFactory, from the application server JMX framework (no registry serves it).
package oracle.as.jmx.framework;

/** Stand-in class; holds only the members that the project calls. */
public class PortableMBeanFactory {
}

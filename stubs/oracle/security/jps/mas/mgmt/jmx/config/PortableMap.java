// Stand-in for oracle.security.jps.mas.mgmt.jmx.config.PortableMap, from the platform security (credential store) API (no registry serves it).
package oracle.security.jps.mas.mgmt.jmx.config;

/** Stand-in class; holds only the members that the project calls. */
public class PortableMap {
}

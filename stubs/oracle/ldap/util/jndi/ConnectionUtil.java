// Stand-in for oracle.ldap.util.jndi.ConnectionUtil, from the directory client utilities (no registry serves it).
package oracle.ldap.util.jndi;

/** Stand-in class; holds only the members that the project calls. */
public class ConnectionUtil {
}

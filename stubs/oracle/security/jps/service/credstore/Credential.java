// Stand-in for oracle.security.jps.service.credstore.Credential, from the platform security (credential store) API (no registry serves it).
package oracle.security.jps.service.credstore;

/** Stand-in class; holds only the members that the project calls. */
public class Credential {
}

// Stand-in for oracle.webservices.annotations.SecurityPolicy, from the application server web-service annotations (no registry serves it).
package oracle.webservices.annotations;

/** Stand-in class; holds only the members that the project calls. */
public class SecurityPolicy {
}

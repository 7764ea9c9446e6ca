// Stand-in for oracle.webservices.annotations.async.CallbackSecurityPolicy, from the application server web-service annotations (no registry serves it).
package oracle.webservices.annotations.async;

/** Stand-in class; holds only the members that the project calls. */
public class CallbackSecurityPolicy {
}

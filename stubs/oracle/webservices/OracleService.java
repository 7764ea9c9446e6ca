// Stand-in for oracle.webservices.OracleService, from the application server web-service annotations (no registry serves it).
package oracle.webservices;

/** Stand-in class; holds only the members that the project calls. */
public class OracleService {
}

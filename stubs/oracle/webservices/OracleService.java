// Stand-in for oracle.webservices.OracleService, from the application server web-service annotations (no registry serves it).
package oracle.webservices;

/** The kind of web-service client that the application server makes. */
public interface OracleService {
}

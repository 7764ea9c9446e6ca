// Stand-in for oracle.soa.management.CompositeDN, from the SOA management API (no registry serves it).
package oracle.soa.management;

/** Stand-in class; holds only the members that the project calls. */
public class CompositeDN {
}

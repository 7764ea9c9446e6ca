// Stand-in for oracle.soa.management.facade.Composite, from the SOA management API (no registry serves it).
package oracle.soa.management.facade;

/** Stand-in class; holds only the members that the project calls. */
public class Composite {
}

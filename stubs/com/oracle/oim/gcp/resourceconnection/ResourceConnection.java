// Stand-in for com.oracle.oim.gcp.resourceconnection.ResourceConnection, from the generic connection pool (no registry serves it).
package com.oracle.oim.gcp.resourceconnection;

/** Stand-in interface; holds only the members that the project calls. */
public interface ResourceConnection {
}

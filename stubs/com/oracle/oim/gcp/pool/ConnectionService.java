// Stand-in for com.oracle.oim.gcp.pool.ConnectionService, from the generic connection pool (no registry serves it).
package com.oracle.oim.gcp.pool;

/** Stand-in class; holds only the members that the project calls. */
public class ConnectionService {
}

// Stand-in for com.oracle.oim.gcp.pool.ConnectionService, from the generic connection pool (no registry serves it).
package com.oracle.oim.gcp.pool;

import com.oracle.oim.gcp.exceptions.ConnectionServiceException;
import com.oracle.oim.gcp.resourceconnection.ResourceConnection;

/**
 * The pool of connections to target systems, by IT resource. The pools are the host server's and
 * can't be had, so the stand-in has no connection to hand out and says so.
 */
public class ConnectionService {

    public ResourceConnection getConnection(String itResourceName) throws ConnectionServiceException {
        throw new ConnectionServiceException("No connection pool is available for IT resource " + itResourceName);
    }

    public void releaseConnection(ResourceConnection connection) throws ConnectionServiceException {
        throw new ConnectionServiceException("No connection pool is available to take the connection back");
    }
}

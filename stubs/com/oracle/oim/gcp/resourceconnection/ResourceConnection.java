// Stand-in for com.oracle.oim.gcp.resourceconnection.ResourceConnection, from the generic connection pool (no registry serves it).
package com.oracle.oim.gcp.resourceconnection;

import java.util.HashMap;

import com.oracle.oim.gcp.exceptions.ResourceConnectionCloseException;
import com.oracle.oim.gcp.exceptions.ResourceConnectionCreateException;
import com.oracle.oim.gcp.exceptions.ResourceConnectionValidationxception;

/** A pooled connection to a target system, made from its IT resource's parameters. */
public interface ResourceConnection {

    ResourceConnection createConnection(HashMap itResourceInfo) throws ResourceConnectionCreateException;

    void closeConnection() throws ResourceConnectionCloseException;

    boolean isValid() throws ResourceConnectionValidationxception;
}

// Stand-in for com.oracle.oim.gcp.exceptions.ConnectionServiceException, from the generic connection pool (no registry serves it).
package com.oracle.oim.gcp.exceptions;

/** Stand-in exception, raised as the project expects it. */
public class ConnectionServiceException extends Exception {

    public ConnectionServiceException() {
        super();
    }

    public ConnectionServiceException(String message) {
        super(message);
    }
}

// Stand-in for com.oracle.oim.gcp.exceptions.ConnectionServiceException, from the generic connection pool (no registry serves it).
package com.oracle.oim.gcp.exceptions;

/** Raised when the connection pool can't hand out or take back a connection. */
public class ConnectionServiceException extends Exception {

    public ConnectionServiceException(String message) {
        super(message);
    }

    public ConnectionServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}

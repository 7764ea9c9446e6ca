// Stand-in for com.oracle.oim.gcp.exceptions.ResourceConnectionCloseException, from the generic connection pool (no registry serves it).
package com.oracle.oim.gcp.exceptions;

/** Raised when a pooled connection can't be closed. */
public class ResourceConnectionCloseException extends Exception {

    public ResourceConnectionCloseException(String message) {
        super(message);
    }

    public ResourceConnectionCloseException(Throwable cause) {
        super(cause);
    }
}

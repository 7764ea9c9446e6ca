// Stand-in for com.oracle.oim.gcp.exceptions.ResourceConnectionCreateException, from the generic connection pool (no registry serves it).
package com.oracle.oim.gcp.exceptions;

/** Raised when a pooled connection can't be made. */
public class ResourceConnectionCreateException extends Exception {

    public ResourceConnectionCreateException(String message) {
        super(message);
    }

    public ResourceConnectionCreateException(Throwable cause) {
        super(cause);
    }
}

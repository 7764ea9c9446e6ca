// Stand-in for com.oracle.oim.gcp.exceptions.ResourceConnectionCloseException, from the generic connection pool (no registry serves it).
package com.oracle.oim.gcp.exceptions;

/** Stand-in exception, raised as the project expects it. */
public class ResourceConnectionCloseException extends Exception {

    public ResourceConnectionCloseException() {
        super();
    }

    public ResourceConnectionCloseException(String message) {
        super(message);
    }
}

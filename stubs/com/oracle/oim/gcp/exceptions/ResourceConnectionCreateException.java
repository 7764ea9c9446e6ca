// Stand-in for com.oracle.oim.gcp.exceptions.ResourceConnectionCreateException, from the generic connection pool (no registry serves it).
package com.oracle.oim.gcp.exceptions;

/** Stand-in exception, raised as the project expects it. */
public class ResourceConnectionCreateException extends Exception {

    public ResourceConnectionCreateException() {
        super();
    }

    public ResourceConnectionCreateException(String message) {
        super(message);
    }
}

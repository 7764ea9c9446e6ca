// Stand-in for com.oracle.oim.gcp.exceptions.ResourceConnectionValidationxception, from the generic connection pool (no registry serves it).
package com.oracle.oim.gcp.exceptions;

/** Raised when a pooled connection can't be checked. */
public class ResourceConnectionValidationxception extends Exception {

    public ResourceConnectionValidationxception() {
        super();
    }

    public ResourceConnectionValidationxception(String message) {
        super(message);
    }
}

// Stand-in for com.thortech.xl.orb.dataaccess.tcDataAccessException, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.orb.dataaccess;

/** Raised when the legacy data layer fails to run a statement; callers need not catch it. */
public class tcDataAccessException extends RuntimeException {

    public tcDataAccessException(String message) {
        super(message);
    }
}

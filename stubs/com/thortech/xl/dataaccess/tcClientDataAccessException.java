// Stand-in for com.thortech.xl.dataaccess.tcClientDataAccessException, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataaccess;

/** Raised when a client of the legacy data layer can't reach its data; callers need not catch it. */
public class tcClientDataAccessException extends RuntimeException {

    public tcClientDataAccessException(String message) {
        super(message);
    }
}

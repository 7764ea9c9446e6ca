// Stand-in for com.thortech.xl.dataaccess.tcClientDataAccessException, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataaccess;

/** Stand-in exception, raised as the project expects it. */
public class tcClientDataAccessException extends Exception {

    public tcClientDataAccessException() {
        super();
    }

    public tcClientDataAccessException(String message) {
        super(message);
    }
}

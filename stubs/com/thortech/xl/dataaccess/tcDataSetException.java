// Stand-in for com.thortech.xl.dataaccess.tcDataSetException, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataaccess;

/** Raised when a data set can't be filled or read, such as for a column it lacks. */
public class tcDataSetException extends Exception {

    public tcDataSetException(String message) {
        super(message);
    }
}

// Stand-in for com.thortech.xl.ddm.exception.DDMException, from the legacy operations API (no registry serves it).
package com.thortech.xl.ddm.exception;

/** Raised when a deployment-manager import or export fails. */
public class DDMException extends Exception {

    public DDMException(String message, Throwable cause) {
        super(message, cause);
    }
}

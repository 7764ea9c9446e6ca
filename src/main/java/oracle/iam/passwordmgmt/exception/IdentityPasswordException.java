package oracle.iam.passwordmgmt.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Checked password exception of identity operations (set challenges and the like).
 */
public class IdentityPasswordException extends SuperException {

    /**
     * Declares no constructors, so only the no-argument one applies.
     */
    private static final long serialVersionUID = 1L;
}

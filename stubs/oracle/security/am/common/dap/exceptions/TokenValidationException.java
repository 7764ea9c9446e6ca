// Stand-in for oracle.security.am.common.dap.exceptions.TokenValidationException, from the access manager client API (no registry serves it).
package oracle.security.am.common.dap.exceptions;

/** Raised for a token that is not valid. */
public class TokenValidationException extends Exception {

    public TokenValidationException(String message) {
        super(message);
    }
}

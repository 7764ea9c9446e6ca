// Stand-in for oracle.security.am.common.dap.exceptions.TokenValidationException, from the access manager client API (no registry serves it).
package oracle.security.am.common.dap.exceptions;

/** Stand-in exception, raised as the project expects it. */
public class TokenValidationException extends Exception {

    public TokenValidationException() {
        super();
    }

    public TokenValidationException(String message) {
        super(message);
    }
}

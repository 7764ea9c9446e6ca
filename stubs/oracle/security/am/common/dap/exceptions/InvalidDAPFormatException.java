// Stand-in for oracle.security.am.common.dap.exceptions.InvalidDAPFormatException, from the access manager client API (no registry serves it).
package oracle.security.am.common.dap.exceptions;

/** Raised for a token that is not well formed. */
public class InvalidDAPFormatException extends Exception {

    public InvalidDAPFormatException(String message) {
        super(message);
    }
}

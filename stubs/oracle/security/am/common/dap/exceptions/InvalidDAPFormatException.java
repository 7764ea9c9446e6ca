// Stand-in for oracle.security.am.common.dap.exceptions.InvalidDAPFormatException, from the access manager client API (no registry serves it).
package oracle.security.am.common.dap.exceptions;

/** Stand-in exception, raised as the project expects it. */
public class InvalidDAPFormatException extends Exception {

    public InvalidDAPFormatException() {
        super();
    }

    public InvalidDAPFormatException(String message) {
        super(message);
    }
}

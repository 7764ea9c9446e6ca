// Stand-in for oracle.security.am.common.dap.exceptions.CryptoException, from the access manager client API (no registry serves it).
package oracle.security.am.common.dap.exceptions;

/** Stand-in exception, raised as the project expects it. */
public class CryptoException extends Exception {

    public CryptoException() {
        super();
    }

    public CryptoException(String message) {
        super(message);
    }
}

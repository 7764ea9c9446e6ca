// Stand-in for oracle.security.am.common.dap.exceptions.CryptoException, from the access manager client API (no registry serves it).
package oracle.security.am.common.dap.exceptions;

/** Raised when a token can't be encrypted or decrypted. */
public class CryptoException extends Exception {

    public CryptoException(String message) {
        super(message);
    }
}

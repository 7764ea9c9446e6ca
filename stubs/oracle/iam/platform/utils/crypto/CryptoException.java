// Stand-in for the host platform's exception (oracle.iam.platform.utils.crypto.CryptoException).
package oracle.iam.platform.utils.crypto;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Host platform exception: a message and a cause.
 */
public class CryptoException extends SuperRuntimeException {
    private static final long serialVersionUID = 1L;

    public CryptoException() {
    }

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}

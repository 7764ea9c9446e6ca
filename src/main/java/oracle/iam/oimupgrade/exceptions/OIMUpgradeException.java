/*
 * Checked exception for a failed upgrade step, built from a message, a cause or both; with only a
 * cause, the message is the cause's toString().
 */
package oracle.iam.oimupgrade.exceptions;

/**
 * Thrown when a step of the upgrade fails.
 */
public class OIMUpgradeException extends Exception {

    private static final long serialVersionUID = 1L;

    public OIMUpgradeException(String message) {
        super(message);
    }

    public OIMUpgradeException(Throwable cause) {
        super(cause);
    }

    public OIMUpgradeException(String message, Throwable cause) {
        super(message, cause);
    }
}

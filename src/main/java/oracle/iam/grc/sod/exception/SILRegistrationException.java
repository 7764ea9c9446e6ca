package oracle.iam.grc.sod.exception;

/**
 * Signals an error in the registration of a SoD engine or its service components.
 */
public class SILRegistrationException extends Exception {

    private static final long serialVersionUID = 1L;

    public SILRegistrationException(String message) {
        super(message);
    }

    public SILRegistrationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With a cause alone, the message is taken from the cause's toString.
     */
    public SILRegistrationException(Throwable cause) {
        super(cause);
    }
}

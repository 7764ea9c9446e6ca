package oracle.iam.transUI.exception;

/**
 * Thrown when the input string of a reverse operation is not two words: it has no space.
 */
public class NoSpaceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Shares its name with the templatefeature exception but is a plain checked Exception that
     * carries only a message.
     */
    public NoSpaceException(String message) {
        super(message);
    }
}

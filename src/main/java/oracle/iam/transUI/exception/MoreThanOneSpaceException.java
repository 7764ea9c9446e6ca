package oracle.iam.transUI.exception;

/**
 * Thrown when the input string of a reverse operation is not two words: it has more than one space.
 */
public class MoreThanOneSpaceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Shares its name with the templatefeature exception but is a plain checked Exception that
     * carries only a message.
     */
    public MoreThanOneSpaceException(String message) {
        super(message);
    }
}

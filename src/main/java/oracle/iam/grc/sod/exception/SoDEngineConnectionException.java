/*
 * Carries only a message and cause and extends Exception directly, so it is checked and shares no
 * base type with the SIL exceptions.
 */
package oracle.iam.grc.sod.exception;

/**
 * Signals a failure to connect to a SoD engine.
 */
public class SoDEngineConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public SoDEngineConnectionException(String message) {
        super(message);
    }

    public SoDEngineConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public SoDEngineConnectionException(Throwable cause) {
        super(cause);
    }
}

package oracle.iam.ida.exception;

import java.util.Date;

/**
 * Signals a risk-accepted expiration date before today or past the allowed limit.
 */
public class InvalidRiskAcceptedExpirationDateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidRiskAcceptedExpirationDateException(Date expirationDate, Date limit) {
        // Both dates print through Date.toString; a null date prints as "null" and does not throw.
        super(expirationDate + " " + limit);
    }
}

// Stand-in for oracle.rules.rl.exceptions.RLException, from the business rules API (no registry serves it).
package oracle.rules.rl.exceptions;

/** Raised when rules fail to run. */
public class RLException extends Exception {

    public RLException(String message) {
        super(message);
    }
}

// Stand-in for oracle.rules.rl.exceptions.RLException, from the business rules API (no registry serves it).
package oracle.rules.rl.exceptions;

/** Stand-in exception, raised as the project expects it. */
public class RLException extends Exception {

    public RLException() {
        super();
    }

    public RLException(String message) {
        super(message);
    }
}

// Stand-in for Thor.API.Exceptions.tcAttributeMissingException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcAttributeMissingException extends Exception {

    public String isMessage;

    public tcAttributeMissingException() {
        super();
    }

    public tcAttributeMissingException(String message) {
        super(message);
        isMessage = message;
    }
}

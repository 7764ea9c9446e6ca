// Stand-in for Thor.API.Exceptions.tcInvalidNameException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcInvalidNameException extends Exception {

    public String isMessage;

    public tcInvalidNameException() {
        super();
    }

    public tcInvalidNameException(String message) {
        super(message);
        isMessage = message;
    }
}

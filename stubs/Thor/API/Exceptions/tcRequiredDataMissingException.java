// Stand-in for Thor.API.Exceptions.tcRequiredDataMissingException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcRequiredDataMissingException extends Exception {

    public tcRequiredDataMissingException() {
        super();
    }

    public tcRequiredDataMissingException(String message) {
        super(message);
    }
}

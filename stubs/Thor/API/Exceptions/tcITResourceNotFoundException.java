// Stand-in for Thor.API.Exceptions.tcITResourceNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcITResourceNotFoundException extends Exception {

    public tcITResourceNotFoundException() {
        super();
    }

    public tcITResourceNotFoundException(String message) {
        super(message);
    }
}

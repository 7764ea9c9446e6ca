// Stand-in for Thor.API.Exceptions.tcProcessNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcProcessNotFoundException extends Exception {

    public tcProcessNotFoundException() {
        super();
    }

    public tcProcessNotFoundException(String message) {
        super(message);
    }
}

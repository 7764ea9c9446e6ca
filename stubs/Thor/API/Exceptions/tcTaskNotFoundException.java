// Stand-in for Thor.API.Exceptions.tcTaskNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcTaskNotFoundException extends Exception {

    public tcTaskNotFoundException() {
        super();
    }

    public tcTaskNotFoundException(String message) {
        super(message);
    }
}

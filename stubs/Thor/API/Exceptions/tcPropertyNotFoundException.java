// Stand-in for Thor.API.Exceptions.tcPropertyNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcPropertyNotFoundException extends Exception {

    public tcPropertyNotFoundException() {
        super();
    }

    public tcPropertyNotFoundException(String message) {
        super(message);
    }
}

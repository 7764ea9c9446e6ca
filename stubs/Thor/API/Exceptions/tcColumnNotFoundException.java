// Stand-in for Thor.API.Exceptions.tcColumnNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcColumnNotFoundException extends Exception {

    public tcColumnNotFoundException() {
        super();
    }

    public tcColumnNotFoundException(String message) {
        super(message);
    }
}

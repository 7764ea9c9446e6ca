// Stand-in for Thor.API.Exceptions.tcUserNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcUserNotFoundException extends Exception {

    public tcUserNotFoundException() {
        super();
    }

    public tcUserNotFoundException(String message) {
        super(message);
    }
}

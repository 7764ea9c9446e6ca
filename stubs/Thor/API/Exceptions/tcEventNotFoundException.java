// Stand-in for Thor.API.Exceptions.tcEventNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcEventNotFoundException extends Exception {

    public tcEventNotFoundException() {
        super();
    }

    public tcEventNotFoundException(String message) {
        super(message);
    }
}

// Stand-in for Thor.API.Exceptions.tcGroupNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcGroupNotFoundException extends Exception {

    public tcGroupNotFoundException() {
        super();
    }

    public tcGroupNotFoundException(String message) {
        super(message);
    }
}

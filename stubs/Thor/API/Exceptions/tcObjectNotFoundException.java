// Stand-in for Thor.API.Exceptions.tcObjectNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcObjectNotFoundException extends Exception {

    public tcObjectNotFoundException() {
        super();
    }

    public tcObjectNotFoundException(String message) {
        super(message);
    }
}

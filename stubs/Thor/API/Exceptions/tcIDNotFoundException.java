// Stand-in for Thor.API.Exceptions.tcIDNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcIDNotFoundException extends Exception {

    public tcIDNotFoundException() {
        super();
    }

    public tcIDNotFoundException(String message) {
        super(message);
    }
}

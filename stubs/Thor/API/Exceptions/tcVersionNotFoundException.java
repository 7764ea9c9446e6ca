// Stand-in for Thor.API.Exceptions.tcVersionNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcVersionNotFoundException extends Exception {

    public tcVersionNotFoundException() {
        super();
    }

    public tcVersionNotFoundException(String message) {
        super(message);
    }
}

// Stand-in for Thor.API.Exceptions.tcVersionNotDefinedException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcVersionNotDefinedException extends Exception {

    public tcVersionNotDefinedException() {
        super();
    }

    public tcVersionNotDefinedException(String message) {
        super(message);
    }
}

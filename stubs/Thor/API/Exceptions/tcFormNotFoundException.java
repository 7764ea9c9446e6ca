// Stand-in for Thor.API.Exceptions.tcFormNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcFormNotFoundException extends Exception {

    public tcFormNotFoundException() {
        super();
    }

    public tcFormNotFoundException(String message) {
        super(message);
    }
}

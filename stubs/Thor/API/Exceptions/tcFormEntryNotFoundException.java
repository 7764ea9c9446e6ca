// Stand-in for Thor.API.Exceptions.tcFormEntryNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcFormEntryNotFoundException extends Exception {

    public tcFormEntryNotFoundException() {
        super();
    }

    public tcFormEntryNotFoundException(String message) {
        super(message);
    }
}

// Stand-in for Thor.API.Exceptions.tcFormFieldNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcFormFieldNotFoundException extends Exception {

    public tcFormFieldNotFoundException() {
        super();
    }

    public tcFormFieldNotFoundException(String message) {
        super(message);
    }
}

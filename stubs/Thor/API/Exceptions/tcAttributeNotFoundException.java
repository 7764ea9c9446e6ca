// Stand-in for Thor.API.Exceptions.tcAttributeNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcAttributeNotFoundException extends Exception {

    public tcAttributeNotFoundException() {
        super();
    }

    public tcAttributeNotFoundException(String message) {
        super(message);
    }
}

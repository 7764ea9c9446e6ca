// Stand-in for Thor.API.Exceptions.tcPolicyNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcPolicyNotFoundException extends Exception {

    public tcPolicyNotFoundException() {
        super();
    }

    public tcPolicyNotFoundException(String message) {
        super(message);
    }
}

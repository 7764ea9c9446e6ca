// Stand-in for Thor.API.Exceptions.tcOrganizationNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcOrganizationNotFoundException extends Exception {

    public String isMessage;

    public tcOrganizationNotFoundException() {
        super();
    }

    public tcOrganizationNotFoundException(String message) {
        super(message);
        isMessage = message;
    }
}

// Stand-in for Thor.API.Exceptions.tcDuplicateOrganizationException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcDuplicateOrganizationException extends Exception {

    public String isMessage;

    public tcDuplicateOrganizationException() {
        super();
    }

    public tcDuplicateOrganizationException(String message) {
        super(message);
        isMessage = message;
    }
}

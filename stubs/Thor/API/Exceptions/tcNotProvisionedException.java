// Stand-in for Thor.API.Exceptions.tcNotProvisionedException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcNotProvisionedException extends Exception {

    public tcNotProvisionedException() {
        super();
    }

    public tcNotProvisionedException(String message) {
        super(message);
    }
}

// Stand-in for Thor.API.Exceptions.tcDataNotProvidedException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcDataNotProvidedException extends Exception {

    public tcDataNotProvidedException() {
        super();
    }

    public tcDataNotProvidedException(String message) {
        super(message);
    }
}

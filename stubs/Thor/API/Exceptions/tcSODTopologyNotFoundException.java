// Stand-in for Thor.API.Exceptions.tcSODTopologyNotFoundException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcSODTopologyNotFoundException extends Exception {

    public tcSODTopologyNotFoundException() {
        super();
    }

    public tcSODTopologyNotFoundException(String message) {
        super(message);
    }
}

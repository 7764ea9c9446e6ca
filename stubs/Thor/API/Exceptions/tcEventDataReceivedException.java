// Stand-in for Thor.API.Exceptions.tcEventDataReceivedException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcEventDataReceivedException extends Exception {

    public tcEventDataReceivedException() {
        super();
    }

    public tcEventDataReceivedException(String message) {
        super(message);
    }
}

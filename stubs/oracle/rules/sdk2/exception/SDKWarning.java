// Stand-in for oracle.rules.sdk2.exception.SDKWarning, from the business rules API (no registry serves it).
package oracle.rules.sdk2.exception;

/** Stand-in exception, raised as the project expects it. */
public class SDKWarning extends Exception {

    public SDKWarning() {
        super();
    }

    public SDKWarning(String message) {
        super(message);
    }
}

// Stand-in for oracle.rules.sdk2.exception.SDKWarning, from the business rules API (no registry serves it).
package oracle.rules.sdk2.exception;

/** A problem found in a rule dictionary that does not stop its use. */
public class SDKWarning {

    private final String message;

    public SDKWarning(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

// Stand-in for the host platform's unique id (oracle.iam.platform.UUID).
package oracle.iam.platform;

/**
 * A new unique id.
 */
public class UUID {

    private final String value = java.util.UUID.randomUUID().toString();

    public String getString() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}

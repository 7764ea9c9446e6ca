// Stand-in for the host platform's context value (oracle.iam.platform.context.ContextAwareString).
package oracle.iam.platform.context;

/**
 * A String kept as a context value.
 */
public class ContextAwareString implements ContextAware {
    private static final long serialVersionUID = 1L;

    private String value;

    public ContextAwareString(String value) {
        this.value = value;
    }

    public Object getObjectValue() {
        return value;
    }

    public Type getType() {
        return Type.STRING;
    }

    public Object wrap() {
        return value;
    }

    public void unwrap(Object value) {
        this.value = (String) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

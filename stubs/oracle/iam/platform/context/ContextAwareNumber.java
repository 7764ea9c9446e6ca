// Stand-in for the host platform's context value (oracle.iam.platform.context.ContextAwareNumber).
package oracle.iam.platform.context;

/**
 * A Number kept as a context value.
 */
public class ContextAwareNumber implements ContextAware {
    private static final long serialVersionUID = 1L;

    private Number value;

    public ContextAwareNumber(Number value) {
        this.value = value;
    }

    /** The number written in the text: a Long, or a Double when it has a fraction; null for null or empty text. */
    public ContextAwareNumber(String value) {
        this.value = value == null || value.isEmpty() ? null : value.contains(".") ? (Number) Double.valueOf(value) : (Number) Long.valueOf(value);
    }

    public Object getObjectValue() {
        return value;
    }

    public Type getType() {
        return Type.INTEGER;
    }

    public Object wrap() {
        return value;
    }

    public void unwrap(Object value) {
        this.value = (Number) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

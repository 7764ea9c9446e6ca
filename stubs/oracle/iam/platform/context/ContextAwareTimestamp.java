// Stand-in for the host platform's context value (oracle.iam.platform.context.ContextAwareTimestamp).
package oracle.iam.platform.context;

import java.sql.Timestamp;
import java.util.Date;

/**
 * A Timestamp kept as a context value.
 */
public class ContextAwareTimestamp implements ContextAware {
    private static final long serialVersionUID = 1L;

    private Timestamp value;

    public ContextAwareTimestamp(Date value) {
        this.value = value == null ? null : new Timestamp(value.getTime());
    }

    /** The time of its stored text (the form Timestamp.toString writes). */
    public ContextAwareTimestamp(String text) {
        this.value = Timestamp.valueOf(text.trim());
    }

    public Object getObjectValue() {
        return value;
    }

    public Type getType() {
        return Type.DATE;
    }

    public Object wrap() {
        return value;
    }

    public void unwrap(Object value) {
        this.value = (Timestamp) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

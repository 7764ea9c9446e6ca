// Stand-in for the host platform's context value (oracle.iam.platform.context.ContextAwareDate).
package oracle.iam.platform.context;

import java.util.Date;

/**
 * A Date kept as a context value.
 */
public class ContextAwareDate implements ContextAware {
    private static final long serialVersionUID = 1L;

    private Date value;

    public ContextAwareDate(Date value) {
        this.value = value;
    }

    public Object getObjectValue() {
        return value;
    }

    public Type getType() {
        return Type.Date;
    }

    public Object wrap() {
        return value;
    }

    public void unwrap(Object value) {
        this.value = (Date) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

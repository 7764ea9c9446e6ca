// Stand-in for the host platform's context value (oracle.iam.platform.context.ContextAwareArrayList).
package oracle.iam.platform.context;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A ArrayList kept as a context value.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ContextAwareArrayList implements ContextAware {
    private static final long serialVersionUID = 1L;

    private ArrayList value;

    public ContextAwareArrayList(Collection value) {
        this.value = value == null ? null : new ArrayList(value);
    }

    public Object getObjectValue() {
        return value;
    }

    public Type getType() {
        return Type.CLOB;
    }

    public Object wrap() {
        return value;
    }

    public void unwrap(Object value) {
        this.value = (ArrayList) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

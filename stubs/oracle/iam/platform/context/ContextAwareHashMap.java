// Stand-in for the host platform's context value (oracle.iam.platform.context.ContextAwareHashMap).
package oracle.iam.platform.context;

import java.util.HashMap;
import java.util.Map;

/**
 * A HashMap kept as a context value.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ContextAwareHashMap implements ContextAware {
    private static final long serialVersionUID = 1L;

    private HashMap value;

    public ContextAwareHashMap(Map value) {
        this.value = value == null ? null : new HashMap(value);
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
        this.value = (HashMap) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

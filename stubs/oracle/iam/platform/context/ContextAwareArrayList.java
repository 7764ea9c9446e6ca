// Stand-in for the host platform's context value (oracle.iam.platform.context.ContextAwareArrayList).
package oracle.iam.platform.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A list kept as a context value. Its stored form (CLOB) is the document that a
 * ContextAwareHashMap writes, with the items under their positions as keys.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ContextAwareArrayList implements ContextAware {
    private static final long serialVersionUID = 1L;

    private ArrayList value;

    public ContextAwareArrayList(Collection value) {
        this.value = value == null ? null : new ArrayList(value);
    }

    /** The list of its stored form's root element. */
    public ContextAwareArrayList(Element root) {
        unwrap(root);
    }

    public Object getObjectValue() {
        return value;
    }

    public Type getType() {
        return Type.CLOB;
    }

    public Object wrap() {
        Map<String, Object> entries = new LinkedHashMap<String, Object>();
        for (int i = 0; value != null && i < value.size(); i++) {
            entries.put(String.valueOf(i), value.get(i));
        }
        return ContextAwareHashMap.write("ContextAwareArrayList", entries);
    }

    public void unwrap(Object stored) {
        if (stored instanceof Document || stored instanceof Element) {
            Map<String, ContextAware> entries = ContextAwareHashMap.read(stored instanceof Document
                ? ((Document) stored).getDocumentElement() : (Element) stored);
            value = new ArrayList();
            for (int i = 0; i < entries.size(); i++) {
                ContextAware item = entries.get(String.valueOf(i));
                value.add(item == null ? null : item.getObjectValue());
            }
        } else {
            value = stored == null ? null : new ArrayList((Collection) stored);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

// Stand-in for the host platform's context value (oracle.iam.platform.context.ContextAwareHashMap).
package oracle.iam.platform.context;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A map kept as a context value. Its stored form (CLOB) is an XML document: a root element with
 * one hashmap-entry per key, whose class attribute names the entry's ContextAware class and whose
 * child holds the stored form of the value (string-value, numeric-value, date-value,
 * binary-value, or large-string-value with the value's own document). A value that is not a
 * ContextAware is stored as a ContextAwareString of its text.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ContextAwareHashMap implements ContextAware {
    private static final long serialVersionUID = 1L;

    private HashMap value;

    public ContextAwareHashMap(Map value) {
        this.value = value == null ? null : new HashMap(value);
    }

    /** The map of its stored form's root element. */
    public ContextAwareHashMap(Element root) {
        this.value = read(root);
    }

    public Object getObjectValue() {
        return value;
    }

    public Type getType() {
        return Type.CLOB;
    }

    public Object wrap() {
        return write("ContextAwareHashMap", value);
    }

    public void unwrap(Object stored) {
        if (stored instanceof Document) {
            value = read(((Document) stored).getDocumentElement());
        } else if (stored instanceof Element) {
            value = read((Element) stored);
        } else {
            value = stored == null ? null : new HashMap((Map) stored);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    /** The stored form of the entries, under a root element of the name. */
    static Document write(String rootName, Map<?, ?> entries) {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element root = doc.createElement(rootName);
        doc.appendChild(root);
        if (entries == null) {
            return doc;
        }
        for (Map.Entry<?, ?> e : entries.entrySet()) {
            ContextAware v = e.getValue() instanceof ContextAware ? (ContextAware) e.getValue()
                : new ContextAwareString(e.getValue() == null ? null : String.valueOf(e.getValue()));
            Element entry = doc.createElement("hashmap-entry");
            entry.setAttribute("key", String.valueOf(e.getKey()));
            entry.setAttribute("class", v.getClass().getName());
            Element stored;
            if (v.getType() == Type.CLOB) {
                stored = doc.createElement("large-string-value");
                stored.appendChild(doc.importNode(((Document) v.wrap()).getDocumentElement(), true));
            } else {
                stored = doc.createElement(v.getType() == Type.STRING ? "string-value"
                    : v.getType() == Type.INTEGER ? "numeric-value" : v.getType() == Type.DATE ? "date-value" : "binary-value");
                Object text = v.wrap();
                if (text != null) {
                    stored.appendChild(doc.createTextNode(text.toString()));
                }
            }
            entry.appendChild(stored);
            root.appendChild(entry);
        }
        return doc;
    }

    /** The entries of a stored form's root element, each made by its class from its stored value. */
    static HashMap<String, ContextAware> read(Element root) {
        HashMap<String, ContextAware> map = new HashMap<String, ContextAware>();
        NodeList entries = root.getElementsByTagName("hashmap-entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            if (entry.getParentNode() != root) {
                continue;
            }
            Element stored = firstElement(entry);
            try {
                Class<?> c = Class.forName(entry.getAttribute("class"));
                Object v;
                if (stored == null) {
                    v = null;
                } else if ("large-string-value".equals(stored.getNodeName())) {
                    Constructor<?> k = c.getConstructor(Element.class);
                    v = k.newInstance(firstElement(stored));
                } else {
                    Constructor<?> k = c.getConstructor(String.class);
                    v = k.newInstance(stored.getTextContent());
                }
                map.put(entry.getAttribute("key"), (ContextAware) v);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot read the entry " + entry.getAttribute("key"), e);
            }
        }
        return map;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }
}

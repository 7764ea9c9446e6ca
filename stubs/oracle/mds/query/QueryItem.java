// Stand-in for oracle.mds.query.QueryItem, from the metadata store API (no registry serves it).
package oracle.mds.query;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** An element or attribute name to look for: namespace (none, for null or "") and local name. */
public class QueryItem {

    private final String namespace;

    private final String localName;

    public QueryItem(String namespace, String localName) {
        this.namespace = namespace == null ? "" : namespace;
        this.localName = localName;
    }

    /** Whether the node has this name; for a node parsed without namespaces, its prefix is looked up. */
    boolean matches(Node node) {
        String ns = node.getNamespaceURI();
        String name = node.getLocalName();
        if (name == null) {
            String qualified = node.getNodeName();
            int colon = qualified.indexOf(':');
            name = qualified.substring(colon + 1);
            if (node.getNodeType() == Node.ELEMENT_NODE || colon > 0) {
                ns = declared(node, colon > 0 ? "xmlns:" + qualified.substring(0, colon) : "xmlns");
            }
        }
        return namespace.equals(ns == null ? "" : ns) && localName.equals(name);
    }

    /** The value of the nearest namespace declaration of that name on the node's element or above. */
    private static String declared(Node node, String declaration) {
        Node element = node.getNodeType() == Node.ATTRIBUTE_NODE ? ((Attr) node).getOwnerElement() : node;
        for (; element instanceof Element; element = element.getParentNode()) {
            if (((Element) element).hasAttribute(declaration)) {
                return ((Element) element).getAttribute(declaration);
            }
        }
        return null;
    }
}

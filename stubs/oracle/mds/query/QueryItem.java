// Stand-in for oracle.mds.query.QueryItem, from the metadata store API (no registry serves it).
package oracle.mds.query;

import org.w3c.dom.Node;

/** An element or attribute name to look for: namespace (none, for null or "") and local name. */
public class QueryItem {

    private final String namespace;

    private final String localName;

    public QueryItem(String namespace, String localName) {
        this.namespace = namespace == null ? "" : namespace;
        this.localName = localName;
    }

    boolean matches(Node node) {
        String ns = node.getNamespaceURI() == null ? "" : node.getNamespaceURI();
        String name = node.getLocalName() == null ? node.getNodeName() : node.getLocalName();
        return namespace.equals(ns) && localName.equals(name);
    }
}

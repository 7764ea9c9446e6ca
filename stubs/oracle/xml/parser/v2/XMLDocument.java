// Stand-in for oracle.xml.parser.v2.XMLDocument, from the vendor XML parser (no registry serves it).
package oracle.xml.parser.v2;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** An XML document to build; it holds a DOM document of the JDK's parser. */
public class XMLDocument {

    private final Document document;

    public XMLDocument() {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Element createElement(String name) {
        return document.createElement(name);
    }

    public Node appendChild(Node child) {
        return document.appendChild(child);
    }
}

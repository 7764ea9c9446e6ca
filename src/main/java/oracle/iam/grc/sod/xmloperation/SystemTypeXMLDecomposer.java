package oracle.iam.grc.sod.xmloperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Takes the system types of the SoD integration layer's registration document apart.
 */
public class SystemTypeXMLDecomposer {

    /**
     * The Parameter elements of the system types, in document order, each as the map of its
     * attributes (its "name" among them).
     */
    public static List getparameters(Document doc) {
        List parameters = new ArrayList();
        // This matches Parameter elements at any depth in the document, not only under system
        // types. None gives an empty list.
        NodeList nodes = doc.getElementsByTagName("Parameter");
        for (int i = 0; i < nodes.getLength(); i++) {
            // A fresh map for each element. Attribute order is lost, and an element without
            // attributes gives an empty map.
            Map parameter = new HashMap();
            NamedNodeMap attributes = nodes.item(i).getAttributes();
            for (int a = 0; a < attributes.getLength(); a++) {
                // Qualified names are used as keys, with any prefix kept.
                parameter.put(attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
            }
            parameters.add(parameter);
        }
        return parameters;
    }
}

// Stand-in for oracle.mds.query.ElementCondition, from the metadata store API (no registry serves it).
package oracle.mds.query;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Documents holding an element of the name given, which also meets an attribute condition when one is given. */
public class ElementCondition extends Condition {

    private final QueryItem element;

    private final AttributeCondition attribute;

    ElementCondition(QueryItem element, AttributeCondition attribute) {
        this.element = element;
        this.attribute = attribute;
    }

    boolean matches(String name, Document document) {
        NodeList all = document.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element candidate = (Element) all.item(i);
            if (element.matches(candidate) && (attribute == null || attribute.matches(candidate))) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for oracle.mds.query.AttributeCondition, from the metadata store API (no registry serves it).
package oracle.mds.query;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * An element's attribute compared with a value: "=" equal, "LIKE" matching a pattern with %
 * wildcards; a leading "~" ignores case.
 */
public class AttributeCondition {

    private final QueryItem attribute;

    private final String operator;

    private final String value;

    AttributeCondition(QueryItem attribute, String operator, String value) {
        this.attribute = attribute;
        this.operator = operator;
        this.value = value;
    }

    boolean matches(Element element) {
        boolean ignoreCase = operator.startsWith("~");
        String op = ignoreCase ? operator.substring(1) : operator;
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (attribute.matches(attributes.item(i))) {
                String actual = attributes.item(i).getNodeValue();
                String expected = value;
                if (ignoreCase) {
                    actual = actual.toLowerCase();
                    expected = expected.toLowerCase();
                }
                return op.equals("LIKE") ? actual.matches(ConditionFactory.toRegex(expected)) : actual.equals(expected);
            }
        }
        return false;
    }
}

// Stand-in for the deployment manager's imported object (the host's implementation of its API schema instance and metadata).
package Thor.API.Operations;

import java.util.LinkedHashMap;
import java.util.Map;

import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaInstanceIntf;
import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaMetaDataIntf;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * One object of an imported file: an element under the root, of the kind its tag names, named by its
 * name attribute, whose attributes are its values.
 */
public class Imported implements ApiSchemaInstanceIntf, ApiSchemaMetaDataIntf {

    private final String tag;
    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Imported(Element element) {
        tag = element.getTagName();
        name = element.getAttribute("name");
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            values.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
    }

    public String getName() {
        return tag;
    }

    public String getXmlTag() {
        return tag;
    }

    public String getDisplayValue() {
        return name;
    }

    public Map<String, Object> getAttributeValues() {
        return values;
    }
}

// Stand-in for the deployment manager's imported object (the host's implementation of its API schema instance and metadata).
package Thor.API.Operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.thortech.xl.ddm.engine.repository.intf.AttributeDataInstanceIntf;
import com.thortech.xl.ddm.engine.repository.intf.SchemaInstanceIntf;
import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaInstanceIntf;
import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaMetaDataIntf;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One object of an imported file: an element under the root, of the kind its tag names, named by its
 * name attribute, whose attributes are its values and whose child elements its children; its table is
 * the one its kind is kept in, its subtype its subtype attribute, its state 2 when the import created it,
 * 3 when it updated it.
 */
public class Imported implements ApiSchemaInstanceIntf, ApiSchemaMetaDataIntf, SchemaInstanceIntf {

    /** The tables of the kinds that the legacy import keeps. */
    private static final Map<String, String> TABLES = new LinkedHashMap<String, String>();

    static {
        TABLES.put("Resource", "OBJ");
        TABLES.put("ProcessForm", "SDK");
        TABLES.put("ITResourceType", "SVD");
        TABLES.put("ProvisioningProcess", "PKG");
        TABLES.put("Organization", "ACT");
        TABLES.put("AccessPolicy", "POL");
    }

    private final String tag;
    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final List<SchemaInstanceIntf> children = new ArrayList<SchemaInstanceIntf>();
    private final List<SchemaInstanceIntf> parents;
    int state;
    /** The key of the row imported, where the import tells it. */
    String identifier;

    public Imported(Element element) {
        this(element, Collections.<SchemaInstanceIntf>emptyList());
    }

    private Imported(Element element, List<SchemaInstanceIntf> parents) {
        this.parents = parents;
        tag = element.getTagName();
        name = element.getAttribute("name");
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            values.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add(new Imported((Element) node, Collections.<SchemaInstanceIntf>singletonList(this)));
            }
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

    public ApiSchemaMetaDataIntf getMetaData() {
        return this;
    }

    public String getUniqueIdentifier() {
        return identifier == null ? name : identifier;
    }

    public String getTableName() {
        return TABLES.containsKey(tag) ? TABLES.get(tag) : tag;
    }

    public String getSubType() {
        return (String) values.get("subtype");
    }

    public int getState() {
        return state;
    }

    public Map<String, AttributeDataInstanceIntf> getAttributeValueMap() {
        Map<String, AttributeDataInstanceIntf> map = new LinkedHashMap<String, AttributeDataInstanceIntf>();
        for (final Map.Entry<String, Object> value : values.entrySet()) {
            map.put(value.getKey(), new AttributeDataInstanceIntf() {
                public Object getNewValue() {
                    return value.getValue();
                }
            });
        }
        return map;
    }

    public List<SchemaInstanceIntf> getChildrenList() {
        return children;
    }

    public List<SchemaInstanceIntf> getParentList() {
        return parents;
    }
}

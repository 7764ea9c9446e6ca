// Stand-in for the host platform's EntityMetadata: the metadata of an entity type, and its XML form.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The metadata of an entity type: its attributes, the fields (columns) of its store and which
 * attribute each field holds, the metadata attached by category, and the provider that keeps it
 * with that provider's parameters. {@link #toDocument()} writes it as XML and
 * {@link #generateObject(Document)} reads it back.
 */
public class EntityMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityType;
    private boolean child;
    private boolean container;
    private String providerType;
    private String repositoryInstance;
    private Map<String, AttributeDefinition> attributes = new LinkedHashMap<String, AttributeDefinition>();
    private Map<String, AttributeDefinition> childEntityAttributes = new LinkedHashMap<String, AttributeDefinition>();
    private Map<String, FieldDefinition> fields = new LinkedHashMap<String, FieldDefinition>();
    private Map<String, String> attributeMap = new HashMap<String, String>();
    private Map<String, Map<String, String>> attachedMetadata = new HashMap<String, Map<String, String>>();
    private Map<String, List<String>> providerParameters = new HashMap<String, List<String>>();

    public EntityMetadata() {
    }

    public EntityMetadata(String entityType, boolean child) {
        this.entityType = entityType;
        this.child = child;
    }

    public String getEntityType() {
        return entityType;
    }

    public Map<String, AttributeDefinition> getAttributes() {
        return attributes;
    }

    public AttributeDefinition getAttribute(String name) {
        return attributes.get(name);
    }

    public void addAttribute(AttributeDefinition attribute) {
        attributes.put(attribute.getName(), attribute);
    }

    public void addChildEntityAttribute(AttributeDefinition attribute) {
        childEntityAttributes.put(attribute.getName(), attribute);
    }

    public Map<String, FieldDefinition> getFields() {
        return fields;
    }

    public FieldDefinition getField(String name) {
        return fields.get(name);
    }

    public void addField(FieldDefinition field) {
        fields.put(field.getName(), field);
    }

    /**
     * The field that holds each attribute, by attribute name.
     */
    public Map<String, String> getAttributeMap() {
        return attributeMap;
    }

    /**
     * The attribute that each field holds, by field name.
     */
    public Map<String, String> getFieldMap() {
        Map<String, String> fieldMap = new HashMap<String, String>();
        for (Map.Entry<String, String> mapping : attributeMap.entrySet()) {
            fieldMap.put(mapping.getValue(), mapping.getKey());
        }
        return fieldMap;
    }

    public void addAttributeMapping(String attributeName, String fieldName) {
        attributeMap.put(attributeName, fieldName);
    }

    public Map<String, Map<String, String>> getAttachedMetadata() {
        return attachedMetadata;
    }

    public Map<String, String> getAttachedMetadata(String category) {
        return attachedMetadata.get(category);
    }

    public void addMetadataAttachment(String category, String key, String value) {
        Map<String, String> values = attachedMetadata.get(category);
        if (values == null) {
            values = new LinkedHashMap<String, String>();
            attachedMetadata.put(category, values);
        }
        values.put(key, value);
    }

    public Map<String, List<String>> getProviderParameters() {
        return providerParameters;
    }

    public void setProviderParameters(Map<String, List<String>> providerParameters) {
        this.providerParameters = providerParameters;
    }

    public void setProviderType(String providerType) {
        this.providerType = providerType;
    }

    /** The repository its provider keeps the entities in; null for the operational database. */
    public String getRepositoryInstance() {
        return repositoryInstance;
    }

    public void setRepositoryInstance(String repositoryInstance) {
        this.repositoryInstance = repositoryInstance;
    }

    public void setContainer(boolean container) {
        this.container = container;
    }

    public Document generateXml() throws ParserConfigurationException {
        return toDocument();
    }

    /**
     * Writes this metadata as an {@code entity} element.
     */
    public Document toDocument() throws ParserConfigurationException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement("entity");
        document.appendChild(root);
        set(root, "type", entityType);
        set(root, "child", String.valueOf(child));
        set(root, "container", String.valueOf(container));
        set(root, "provider", providerType);
        set(root, "repository", repositoryInstance);
        for (AttributeDefinition attribute : attributes.values()) {
            root.appendChild(attributeElement(document, "attribute", attribute));
        }
        for (AttributeDefinition attribute : childEntityAttributes.values()) {
            root.appendChild(attributeElement(document, "child-entity-attribute", attribute));
        }
        for (FieldDefinition field : fields.values()) {
            Element element = document.createElement("field");
            set(element, "name", field.getName());
            set(element, "type", field.getType());
            set(element, "required", String.valueOf(field.isRequired()));
            root.appendChild(element);
        }
        for (Map.Entry<String, String> mapping : attributeMap.entrySet()) {
            Element element = document.createElement("mapping");
            set(element, "attribute", mapping.getKey());
            set(element, "field", mapping.getValue());
            root.appendChild(element);
        }
        for (Map.Entry<String, List<String>> parameter : providerParameters.entrySet()) {
            for (String value : parameter.getValue()) {
                Element element = document.createElement("parameter");
                set(element, "name", parameter.getKey());
                set(element, "value", value);
                root.appendChild(element);
            }
        }
        appendMetadata(document, root, attachedMetadata);
        return document;
    }

    /**
     * Reads this metadata from a document that {@link #toDocument()} wrote.
     */
    public void generateObject(Document document) {
        Element root = document.getDocumentElement();
        entityType = get(root, "type");
        child = Boolean.parseBoolean(get(root, "child"));
        container = Boolean.parseBoolean(get(root, "container"));
        providerType = get(root, "provider");
        repositoryInstance = get(root, "repository");
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) nodes.item(i);
            String tag = element.getTagName();
            if ("attribute".equals(tag)) {
                addAttribute(readAttribute(element));
            } else if ("child-entity-attribute".equals(tag)) {
                addChildEntityAttribute(readAttribute(element));
            } else if ("field".equals(tag)) {
                addField(new FieldDefinition(get(element, "name"), get(element, "type"),
                        Boolean.parseBoolean(get(element, "required"))));
            } else if ("mapping".equals(tag)) {
                addAttributeMapping(get(element, "attribute"), get(element, "field"));
            } else if ("parameter".equals(tag)) {
                List<String> values = providerParameters.get(get(element, "name"));
                if (values == null) {
                    values = new ArrayList<String>();
                    providerParameters.put(get(element, "name"), values);
                }
                values.add(get(element, "value"));
            } else if ("metadata".equals(tag)) {
                attachedMetadata.put(get(element, "category"), readEntries(element));
            }
        }
    }

    private static Element attributeElement(Document document, String tag, AttributeDefinition attribute) {
        Element element = document.createElement(tag);
        set(element, "name", attribute.getName());
        set(element, "type", attribute.getType());
        set(element, "description", attribute.getDescription());
        set(element, "required", String.valueOf(attribute.isRequired()));
        set(element, "searchable", String.valueOf(attribute.isSearchable()));
        set(element, "multi-valued", String.valueOf(attribute.isMultiValued()));
        set(element, "mls", String.valueOf(attribute.isMLS()));
        set(element, "multi-represented", String.valueOf(attribute.isMultiRepresented()));
        set(element, "default", attribute.getDefaultValue() == null ? null : attribute.getDefaultValue().toString());
        set(element, "group", attribute.getGroup());
        appendMetadata(document, element, attribute.getAttachedMetadata());
        return element;
    }

    private static AttributeDefinition readAttribute(Element element) {
        Map<String, Map<String, String>> metadata = new HashMap<String, Map<String, String>>();
        NodeList nodes = element.getElementsByTagName("metadata");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element category = (Element) nodes.item(i);
            metadata.put(get(category, "category"), readEntries(category));
        }
        return new AttributeDefinition(get(element, "name"), get(element, "type"), get(element, "description"),
                Boolean.parseBoolean(get(element, "required")), Boolean.parseBoolean(get(element, "searchable")),
                Boolean.parseBoolean(get(element, "multi-valued")), Boolean.parseBoolean(get(element, "mls")),
                get(element, "default"), get(element, "group"), metadata,
                Boolean.parseBoolean(get(element, "multi-represented")));
    }

    private static void appendMetadata(Document document, Element parent, Map<String, Map<String, String>> metadata) {
        for (Map.Entry<String, Map<String, String>> category : metadata.entrySet()) {
            Element element = document.createElement("metadata");
            set(element, "category", category.getKey());
            if (category.getValue() != null) {
                for (Map.Entry<String, String> entry : category.getValue().entrySet()) {
                    Element entryElement = document.createElement("entry");
                    set(entryElement, "key", entry.getKey());
                    set(entryElement, "value", entry.getValue());
                    element.appendChild(entryElement);
                }
            }
            parent.appendChild(element);
        }
    }

    private static Map<String, String> readEntries(Element category) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        NodeList entries = category.getElementsByTagName("entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            values.put(get(entry, "key"), get(entry, "value"));
        }
        return values;
    }

    private static void set(Element element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        }
    }

    private static String get(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}

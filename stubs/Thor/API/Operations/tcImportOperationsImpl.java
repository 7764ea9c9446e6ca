// Stand-in for the host platform's implementation of the legacy deployment import operations (Thor.API.Operations.tcImportOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;

import com.thortech.xl.dataobj.tcSDC;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.ddm.engine.SchemaFacade;
import com.thortech.xl.ddm.engine.repository.intf.DMImportOperation;
import com.thortech.xl.ddm.engine.repository.intf.SchemaInstanceIntf;
import com.thortech.xl.ddm.exception.DDMException;
import com.thortech.xl.ddm.repositories.api.handler.ApiHandler;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.impl.handlers.AttributeActionHelper;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.utils.cache.Cache;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import static Thor.API.Operations.LegacyStore.insert;
import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.value;

/**
 * The legacy deployment import on the operational database, for the entity files the project
 * ships (one element an entity under the root): a resource object (OBJ, for users as the applications make theirs), a process form (SDK, with its
 * fields and their properties, SDC and SDP, of version 0, made active, and its table), an
 * IT resource type (SVD) and a provisioning process of a resource with its form (PKG, TOS) are
 * made unless one of the name exists; of the user-defined fields of a form (UDF, named by the form, USR or UGP) each field
 * new to the form is made with its SDC values and its column in the form's table (and, of the roles' form, an attribute
 * of its label, added as the configuration service adds one: to the role definition of the metadata store, /db/Role.xml,
 * and to the role data sets); a reconciliation rule is taken but not kept (reconciliation
 * keeps its rules in its profiles); an organization (its name, customer type, status and parent by name) is made
 * through the entity manager unless one of the name exists, and so is an access policy (its name and priority) and a role
 * (UGP, its values by column, named by its unique name; its key is the imported object's identifier). An object of another kind goes to the API handler that
 * deployment.properties registers for its tag (handler.&lt;tag&gt;=class), created unless the handler
 * finds one of its name, then updated. Then each import operation that it lists (operations=classes) is handed
 * the objects imported, with the entity definition that the file carries (one that fails is logged: the objects stay
 * imported). An import needs the one import lock.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class tcImportOperationsImpl implements tcImportOperationsIntf {

    /** The entities known, in the order they are made (a process names its resource and form). */
    private static final List<String> KINDS = Arrays.asList("Resource", "ProcessForm", "UDF", "ITResourceType", "ProvisioningProcess",
            "ReconciliationRule", "Organization", "AccessPolicy", "UGP");

    /** The registry of the API handlers and the import operations. */
    public static final String DEPLOYMENT = "deployment.properties";

    // This stub keeps the import lock on each instance, so a second instance never sees it held;
    // the platform keeps one import lock that all sessions share.
    private boolean locked;

    private static Properties registry() throws DDMException {
        Properties registry = new Properties();
        InputStream in = tcImportOperationsImpl.class.getClassLoader().getResourceAsStream(DEPLOYMENT);
        try {
            if (in != null) {
                registry.load(in);
                in.close();
            }
        } catch (java.io.IOException e) {
            throw new DDMException(DEPLOYMENT + ": " + e.getMessage(), e);
        }
        return registry;
    }

    public synchronized void acquireLock(boolean force) throws DDMException {
        if (locked && !force) {
            throw new DDMException("The import lock is held", null);
        }
        locked = true;
    }

    public synchronized boolean isLockAcquired() {
        return locked;
    }

    /** The entities of the file, each checked to be of a kind known. */
    public Collection addXMLFile(String fileName, String xml) throws DDMException {
        List<Element> items = new ArrayList<Element>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && !"UserXml".equals(node.getNodeName())) {
                    items.add((Element) node);
                }
            }
        } catch (Exception e) {
            throw new DDMException(fileName + " can't be read: " + e.getMessage(), e);
        }
        for (Element item : items) {
            if (!KINDS.contains(item.getTagName()) && registry().getProperty("handler." + item.getTagName()) == null) {
                throw new DDMException(fileName + ": no import of " + item.getTagName(), null);
            }
        }
        return items;
    }

    public synchronized void performImport(Collection items) throws DDMException {
        if (!locked) {
            throw new DDMException("The import lock is not held", null);
        }
        List<Element> entities = new ArrayList<Element>(items);
        Collections.sort(entities, new Comparator<Element>() {
            public int compare(Element a, Element b) {
                return KINDS.indexOf(a.getTagName()) - KINDS.indexOf(b.getTagName());
            }
        });
        List<SchemaInstanceIntf> imported = new ArrayList<SchemaInstanceIntf>();
        try {
            for (Element entity : entities) {
                Imported object = new Imported(entity);
                imported.add(object);
                object.state = 2;
                String name = entity.getAttribute("name");
                String kind = entity.getTagName();
                if ("Resource".equals(kind) && key("SELECT OBJ_KEY FROM OBJ WHERE OBJ_NAME = ?", name) == null) {
                    insert("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME, OBJ_TYPE, OBJ_ORDER_FOR) VALUES (?, ?, ?, 'U')", "obj_key", name,
                            entity.getAttribute("type"));
                } else if ("ProcessForm".equals(kind) && key("SELECT SDK_KEY FROM SDK WHERE SDK_NAME = ?", name) == null) {
                    long form = insert("INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_FORM_DESCRIPTION, SDK_ACTIVE_VERSION, "
                            + "SDK_LATEST_VERSION, SDK_TYPE) VALUES (?, ?, ?, 0, 0, 'P')", "sdk_key", name,
                            entity.getAttribute("description"));
                    for (Element field : children(entity, "FormField")) {
                        long column = insert("INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_VERSION, SDC_NAME, SDC_LABEL, SDC_FIELD_TYPE, "
                                + "SDC_VARIANT_TYPE, SDC_SQL_LENGTH, SDC_ORDER, SDC_ENCRYPTED, SDC_CREATE) VALUES (?, ?, 0, ?, ?, ?, ?, "
                                + "?, ?, ?, CURRENT_TIMESTAMP)", "sdc_key", form, name + "_" + field.getAttribute("name"),
                                field.getAttribute("label"), field.getAttribute("type"), field.getAttribute("variantType"),
                                field.getAttribute("length"), field.getAttribute("order"),
                                "true".equals(field.getAttribute("encrypted")) ? "1" : "0");
                        for (Element property : children(field, "Property")) {
                            insert("INSERT INTO SDP (SDP_KEY, SDC_KEY, SDP_PROPERTY_NAME, SDP_PROPERTY_VALUE, SDP_CREATE) VALUES "
                                    + "(?, ?, ?, ?, CURRENT_TIMESTAMP)", "sdp_key", column, property.getAttribute("name"),
                                    property.getAttribute("value"));
                        }
                    }
                    tcFormInstanceOperationsImpl.table(query("SELECT SDK_KEY, SDK_NAME FROM SDK WHERE SDK_KEY = ?", form), "ORC_KEY");
                } else if ("UDF".equals(kind)) {
                    // the user-defined fields of a form (USR, UGP): a field new to it adds its column to the form's table
                    Object form = key("SELECT SDK_KEY FROM SDK WHERE SDK_NAME = ?", name);
                    for (Element field : children(entity, "FormField")) {
                        if (form != null && query("SELECT SDC_KEY FROM SDC WHERE SDK_KEY = ? AND SDC_NAME = ?", form,
                                field.getAttribute("name")).isEmpty()) {
                            tcSDC column = new tcSDC(XLDatabase.getInstance(), null, String.valueOf(form), null);
                            column.setString("SDC_NAME", field.getAttribute("name"));
                            NamedNodeMap values = field.getAttributes();
                            for (int i = 0; i < values.getLength(); i++) {
                                if (values.item(i).getNodeName().startsWith("SDC_")) {
                                    column.setString(values.item(i).getNodeName(), values.item(i).getNodeValue());
                                }
                            }
                            if (!column.save()) {
                                throw new DDMException("The field " + field.getAttribute("name") + " of " + name + " can't be made", null);
                            }
                            if ("UGP".equals(name)) {
                                roleAttribute(field);
                            }
                        }
                    }
                } else if ("ITResourceType".equals(kind) && key("SELECT SVD_KEY FROM SVD WHERE SVD_SVR_TYPE = ?", name) == null) {
                    insert("INSERT INTO SVD (SVD_KEY, SVD_SVR_TYPE) VALUES (?, ?)", "svd_key", name);
                } else if ("ProvisioningProcess".equals(kind) && key("SELECT PKG_KEY FROM PKG WHERE PKG_NAME = ?", name) == null) {
                    Object resource = key("SELECT OBJ_KEY FROM OBJ WHERE OBJ_NAME = ?", entity.getAttribute("resource"));
                    Object form = key("SELECT SDK_KEY FROM SDK WHERE SDK_NAME = ?", entity.getAttribute("form"));
                    if (resource == null || form == null) {
                        throw new DDMException("Process " + name + " names a resource or form that doesn't exist", null);
                    }
                    long process = insert("INSERT INTO PKG (PKG_KEY, OBJ_KEY, PKG_NAME, PKG_TYPE, PKG_OBJ_DEFAULT) VALUES "
                            + "(?, ?, ?, 'Provisioning', '1')", "pkg_key", resource, name);
                    insert("INSERT INTO TOS (TOS_KEY, PKG_KEY, SDK_KEY) VALUES (?, ?, ?)", "tos_key", process, form);
                } else if ("Organization".equals(kind) && key("SELECT ACT_KEY FROM ACT WHERE ACT_NAME = ?", name) == null) {
                    HashMap<String, Object> attributes = new HashMap<String, Object>();
                    attributes.put("Organization Name", name);
                    attributes.put("Organization Customer Type", entity.getAttribute("type"));
                    attributes.put("Organization Status", entity.getAttribute("status"));
                    if (entity.hasAttribute("parent")) {
                        attributes.put("parent_key", key("SELECT ACT_KEY FROM ACT WHERE ACT_NAME = ?", entity.getAttribute("parent")));
                    }
                    Platform.getService(EntityManager.class).createEntity("Organization", attributes);
                } else if ("AccessPolicy".equals(kind) && key("SELECT POL_KEY FROM POL WHERE POL_NAME = ?", name) == null) {
                    HashMap<String, Object> attributes = new HashMap<String, Object>();
                    attributes.put("name", name);
                    attributes.put("priority", Integer.valueOf(entity.getAttribute("priority")));
                    Platform.getService(EntityManager.class).createEntity("AccessPolicy", attributes);
                } else if ("UGP".equals(kind)) {
                    // a role, its values by column, found by its unique name: the key of the role made or found is its identifier
                    Object role = key("SELECT UGP_KEY FROM UGP WHERE UGP_NAME = ?", name);
                    if (role == null) {
                        EntityManager manager = Platform.getService(EntityManager.class);
                        HashMap<String, Object> attributes = new HashMap<String, Object>();
                        for (Map.Entry<String, String> field : manager.getEntityMetadata("Role").getAttributeMap().entrySet()) {
                            if (entity.hasAttribute(field.getValue().toUpperCase())) {
                                attributes.put(field.getKey(), entity.getAttribute(field.getValue().toUpperCase()));
                            }
                        }
                        role = manager.createEntity("Role", attributes).getID();
                    } else {
                        object.state = 3;
                    }
                    object.identifier = String.valueOf(role);
                } else {
                    object.state = 3;
                }
            }
            Properties registry = registry();
            for (SchemaInstanceIntf each : imported) {
                Imported object = (Imported) each;
                String handlerClass = registry.getProperty("handler." + object.getXmlTag());
                if (handlerClass != null) {
                    ApiHandler handler = (ApiHandler) Class.forName(handlerClass).newInstance();
                    Object found = handler.searchObject(object, object.getDisplayValue());
                    if (found == null || found instanceof Collection && ((Collection) found).isEmpty()) {
                        object.state = 2;
                        handler.createObject(object);
                    } else {
                        handler.updateObject(object);
                    }
                }
            }
            Document definition = entities.isEmpty() ? null : definition(entities.get(0).getOwnerDocument());
            for (String operation : registry.getProperty("operations", "").split("\\s*,\\s*")) {
                try {
                    if (!operation.isEmpty()) {
                        ((DMImportOperation) Class.forName(operation).newInstance()).postImport(imported, null, definition);
                    }
                } catch (RuntimeException e) {
                    SchemaFacade.ddm.error("The import operation " + operation + " failed: " + e.getMessage());
                }
            }
        } catch (DDMException e) {
            throw e;
        } catch (Exception e) {
            throw new DDMException(e.getMessage(), e);
        }
    }

    /**
     * The entity definition that the file carries (an export's UserXml/completeXml/UserXml), as a document of
     * its own, or null.
     */
    private static Document definition(Document file) throws Exception {
        for (Element outer : children(file.getDocumentElement(), "UserXml")) {
            for (Element complete : children(outer, "completeXml")) {
                for (Element inner : children(complete, "UserXml")) {
                    for (Node node = inner.getFirstChild(); node != null; node = node.getNextSibling()) {
                        if (node instanceof Element) {
                            Document definition = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                            definition.appendChild(definition.importNode(node, true));
                            return definition;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds a new field of the roles' form as the configuration service adds a role's field (AttributeActionHelper): an
     * attribute of its label, with its properties, of the type of its variant type and kept in its column, to the role
     * definition of the metadata store (/db/Role.xml), and to the role data sets; the service's attributes are then read again.
     */
    private static void roleAttribute(Element field) throws Exception {
        String variant = field.getAttribute("SDC_VARIANT_TYPE");
        String type = "date".equalsIgnoreCase(variant) ? "date"
                : Arrays.asList("int", "integer", "long", "double", "float").contains(variant.toLowerCase()) ? "number" : "string";
        AttributeDefinition attribute = new AttributeDefinition(field.getAttribute("SDC_LABEL"));
        attribute.setBackendName(field.getAttribute("name"));
        attribute.setType(type);
        attribute.setBackendType(type);
        attribute.setDisplayType("date".equals(type) ? "DATE_ONLY" : "number".equals(type) ? "NUMBER" : "TEXT");
        attribute.setCategory("Custom Attributes");
        AttributeActionHelper.getInstance().addAttribute(Constants.Entity.ROLE, attribute);
        for (Constants.Cache category : Arrays.asList(Constants.Cache.CACHE_CATEGORY, Constants.Cache.ATTRIBUTES,
                Constants.Cache.SEARCH_RESULTS_TABLE_ATTRIBUTES, Constants.Cache.SIMPLE_SEARCH_ATTRIBUTES,
                Constants.Cache.ADVANCED_SEARCH_ATTRIBUTES)) {
            Cache.getInstance().flushCategory(category.getValue());
        }
    }

    /** Gives the lock up. */
    public synchronized void close() {
        locked = false;
    }

    /** The child elements of the tag. */
    private static List<Element> children(Element parent, String tag) {
        List<Element> children = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tag.equals(((Element) node).getTagName())) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static Object key(String sql, String name) throws tcAPIException {
        com.thortech.xl.dataobj.tcDataSet rows = query(sql, name);
        return rows.isEmpty() ? null : value(rows, rows.getColumnName(0));
    }
}

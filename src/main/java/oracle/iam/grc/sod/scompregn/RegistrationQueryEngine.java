/*
 * Answers registration queries of the SoD integration layer by reading SIL tables through
 * DatabaseOperations, filtering each query on one column, and assembling the rows into contexts,
 * types and components. A registration id leads to its SIL_SYSTEM row, whose type key selects the
 * SIL_SYSTEM_TYPE row and through it the SIL_TYPES row. SIL_SCO_STY_JOIN maps type keys to
 * SIL_SERVICE_COMP keys, and SIL_PARAMETERS holds a system's parameters. Nothing is cached besides
 * the shared instance, so every call reads the database again.
 */
package oracle.iam.grc.sod.scompregn;

import com.thortech.util.logging.Logger;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.grc.sod.exception.SILDBException;
import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILRegistrationException;
import oracle.iam.grc.sod.impl.util.DatabaseOperations;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.IdMvsSoDDataTransformationOper;
import oracle.iam.grc.sod.scomp.intf.SoDAnalysisExecutionOper;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.AttributeDefInSComp;
import oracle.iam.grc.sod.vo.ServiceComponent;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.vo.SystemType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the registrations of the SoD integration layer (the SIL tables that registerSystemType,
 * registerSystemContext and registerScomps fill) back as system contexts, system types and
 * service components. A component's role comes from the SIL interface its class implements; its
 * attribute definitions, and a system type's isSynch, from the registration document stored with
 * it. One instance per JVM, kept until destroyInstance.
 */
public class RegistrationQueryEngine {

    /**
     * Compared case-sensitively with a type's SIL_TYPES_NAME; only an exact match flags a SoD
     * engine type.
     */
    private static final String SOD_ENGINE = "SoD Engine";

    private static Logger logger = Logger.getLogger("Xellerate.JavaClient");

    private static RegistrationQueryEngine instance;

    private RegistrationQueryEngine() {
    }

    /** The shared engine; the registrations live in the platform's operational database. */
    public static synchronized RegistrationQueryEngine getInstance(Map dbParams) {
        // Creates the engine on the first call. Later calls return it until destroyInstance clears
        // the reference, after which a new one is made.
        if (instance == null) {
            instance = new RegistrationQueryEngine();
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        // Only drops the reference. Holders of the old engine keep a working object, since the
        // engine has no fields of its own.
        instance = null;
    }

    /** The SIL_SYSTEM row of a registration id, empty when there is none. */
    public Map getTableSystem(long regId) throws SILRegistrationException {
        // firstRecord takes its value as a string, so the id is converted; for example, 42 becomes
        // "42".
        return firstRecord("SIL_SYSTEM", "SIL_SYSTEM_KEY", String.valueOf(regId));
    }

    public Map getTableSystemType(long systemTypeKey) throws SILRegistrationException {
        return firstRecord("SIL_SYSTEM_TYPE", "SIL_SYSTEM_TYPE_KEY", String.valueOf(systemTypeKey));
    }

    public Map getTableType(String typesKey) throws SILRegistrationException {
        return firstRecord("SIL_TYPES", "SIL_TYPES_KEY", typesKey);
    }

    /**
     * The registered system with its connection parameters and its type, served by every service
     * component joined to that type.
     */
    public SystemContext getSystemContextAndType(long regId)
        throws SILRegistrationException, SILInfrastructureException {
        // Throws SILRegistrationException when the id has no SIL_SYSTEM row.
        Map systemTypeRow = getSystemTypeRow(regId);
        Map filter = new HashMap();
        filter.put("SIL_SYSTEM_TYPE_KEY", systemTypeRow.get("SIL_SYSTEM_TYPE_KEY"));
        return systemContext(regId, systemTypeRow, componentKeys(records("SIL_SCO_STY_JOIN", filter)));
    }

    /**
     * The SoD engine's context for a source datastore: its type is served by the components joined
     * to the identity store's, the engine's and the datastore's types together, or by all of the
     * engine type's components when none is joined to the three.
     */
    public SystemContext getSodSystemContextAndType(long sodCtxRegID, long idmCtxRegID,
        long srcCtxRegID) throws SILRegistrationException, SILInfrastructureException {
        // Example: the identity store type is joined to components 1, 2, 5, the engine type to 2,
        // 5, 7 and the source type to 5, 9, which gives [5].
        List keys = commonComponentKeys(idmCtxRegID, sodCtxRegID, srcCtxRegID);
        // With no shared key, for example a source joined only to 9, the context falls back to all
        // of the engine type's components: 2, 5 and 7.
        if (keys.isEmpty()) {
            return getSystemContextAndType(sodCtxRegID);
        }
        return systemContext(sodCtxRegID, getSystemTypeRow(sodCtxRegID), keys);
    }

    /**
     * The data transformation component joined to the three systems' types, or null.
     */
    public ServiceComponent getTransformationSComp(long idmCtxRegID, long sodCtxRegID,
        long srcCtxRegID) throws SILRegistrationException, SILInfrastructureException {
        // Walks the shared keys in the identity store's join order and returns the first
        // transformation component. Unlike getSodSystemContextAndType, there is no fallback to the
        // engine type alone.
        for (Iterator it = commonComponentKeys(idmCtxRegID, sodCtxRegID, srcCtxRegID).iterator(); it.hasNext();) {
            Map row = firstRecord("SIL_SERVICE_COMP", "SIL_SERVICE_COMP_KEY", (String) it.next());
            if (IdMvsSoDDataTransformationOper.class.isAssignableFrom(componentClass(row))) {
                return serviceComponent(row);
            }
        }
        return null;
    }

    /** The validation component registered under the name. */
    public ServiceComponent getValidationSComponent(String name)
        throws SILRegistrationException, SILInfrastructureException {
        // Matches on the service name; with duplicate names the first row wins.
        Map row = firstRecord("SIL_SERVICE_COMP", "SIL_SERVICE_COMP_SERVICE_NAME", name);
        if (row.isEmpty()) {
            throw new SILRegistrationException("Service component " + name + " is not registered.");
        }
        return serviceComponent(row);
    }

    private Map getSystemTypeRow(long regId) throws SILRegistrationException {
        Map systemRow = getTableSystem(regId);
        // This is the only existence check on this path: a type key with no SIL_SYSTEM_TYPE row
        // still yields an empty map.
        if (systemRow.isEmpty()) {
            throw new SILRegistrationException("Registration ID " + regId + " does not exist.");
        }
        // The key column must come back as a numeric String for the cast and parseLong to succeed.
        return getTableSystemType(Long.parseLong((String) systemRow.get("SIL_SYSTEM_TYPE_KEY")));
    }

    private List commonComponentKeys(long idmCtxRegID, long sodCtxRegID, long srcCtxRegID)
        throws SILRegistrationException {
        Map filter = new HashMap();
        filter.put("SIL_SYSTEM_TYPE_KEY", getSystemTypeRow(idmCtxRegID).get("SIL_SYSTEM_TYPE_KEY"));
        // componentKeys builds a fresh list, so the retainAll calls below alter no database
        // result.
        List keys = componentKeys(records("SIL_SCO_STY_JOIN", filter));
        filter = new HashMap();
        filter.put("SIL_SYSTEM_TYPE_KEY", getSystemTypeRow(sodCtxRegID).get("SIL_SYSTEM_TYPE_KEY"));
        // retainAll keeps the identity store's order and duplicates and compares keys with equals.
        // All three join queries must therefore return keys of the same type.
        keys.retainAll(componentKeys(records("SIL_SCO_STY_JOIN", filter)));
        filter = new HashMap();
        filter.put("SIL_SYSTEM_TYPE_KEY", getSystemTypeRow(srcCtxRegID).get("SIL_SYSTEM_TYPE_KEY"));
        keys.retainAll(componentKeys(records("SIL_SCO_STY_JOIN", filter)));
        return keys;
    }

    private SystemContext systemContext(long regId, Map systemTypeRow, List componentKeys)
        throws SILRegistrationException, SILInfrastructureException {
        SystemType systemType = new SystemType();
        String typeName = (String) getTableType((String) systemTypeRow.get("SIL_TYPES_KEY")).get("SIL_TYPES_NAME");
        systemType.setSoDEngineType(SOD_ENGINE.equals(typeName));
        // Picks the SystemType element named like the system type; with no stored XML there is
        // none. getAttribute returns an empty string for a missing isSynch, so isSynch="FALSE"
        // gives false, while a missing attribute or "no" gives true.
        Element typeElement = element(parse((String) systemTypeRow.get("SIL_SYSTEM_TYPE_INFO_XML")),
            "SystemType", (String) systemTypeRow.get("SIL_SYSTEM_TYPE_NAME"));
        // synchronous unless the registration says otherwise
        systemType.setIsSynch(typeElement == null || !"false".equalsIgnoreCase(typeElement.getAttribute("isSynch")));
        // Each role setter overwrites the previous one, so of two components with the same role
        // the later key wins. The else-if order gives a class implementing several interfaces only
        // its first matching role.
        for (Iterator it = componentKeys.iterator(); it.hasNext();) {
            Map row = firstRecord("SIL_SERVICE_COMP", "SIL_SERVICE_COMP_KEY", (String) it.next());
            Class componentClass = componentClass(row);
            if (SoDAnalysisExecutionOper.class.isAssignableFrom(componentClass)) {
                systemType.setSoDAnalysisSComp(serviceComponent(row));
            } else if (IdMvsSoDDataTransformationOper.class.isAssignableFrom(componentClass)) {
                systemType.setIdMvsSoDDataTransformationSComp(serviceComponent(row));
            } else if (CallBackIdMOper.class.isAssignableFrom(componentClass)) {
                systemType.setCallbackIdMSComp(serviceComponent(row));
            }
        }
        // Parameters are keyed by name; a repeated name keeps the last row read.
        Map params = new HashMap();
        for (Iterator it = records("SIL_PARAMETERS", filter("SIL_SYSTEM_KEY", String.valueOf(regId))).iterator(); it.hasNext();) {
            Map row = (Map) it.next();
            params.put(row.get("SIL_PARAMETERS_NAME"), row.get("SIL_PARAMETERS_VALUE"));
        }
        SystemContext context = new SystemContext();
        context.setRegistrationID(regId);
        context.setSystemType(systemType);
        context.setParams(params);
        return context;
    }

    /**
     * A component with the attributes of the AttrSoD elements under its ServiceComponent element:
     * name, dutytypename (a duty's attribute when set, else the user's), sourceIdMAttributes (the
     * identity store's attribute names, comma separated) and the name of a Validation child.
     */
    private ServiceComponent serviceComponent(Map row) throws SILInfrastructureException {
        ServiceComponent component = new ServiceComponent();
        component.setClassName((String) row.get("SIL_SERVICE_COMP_CLASS"));
        List definitions = new ArrayList();
        Element componentElement = element(parse((String) row.get("SIL_SERVICE_COMP_INFO_XML")),
            "ServiceComponent", (String) row.get("SIL_SERVICE_COMP_SERVICE_NAME"));
        // getElementsByTagName searches all descendants, so nested AttrSoD elements count too, in
        // document order.
        NodeList attrs = componentElement == null ? null : componentElement.getElementsByTagName("AttrSoD");
        for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
            Element attr = (Element) attrs.item(i);
            AttributeDefInSComp definition = new AttributeDefInSComp();
            definition.setName(attr.getAttribute("name"));
            String dutyType = attr.getAttribute("dutytypename");
            // An absent or empty dutytypename gives null and sets the user flag; any other value
            // sets the duty flag instead.
            definition.setDutytypename(dutyType.length() == 0 ? null : dutyType);
            definition.setDutyType(dutyType.length() > 0);
            definition.setUserType(dutyType.length() == 0);
            List sources = new ArrayList();
            // Splitting on commas and dropping blanks after trimming turns " a, ,b" into a and b.
            // An absent attribute yields an empty array.
            String[] names = attr.getAttribute("sourceIdMAttributes").split(",");
            for (int n = 0; n < names.length; n++) {
                if (names[n].trim().length() > 0) {
                    Attribute source = new Attribute();
                    source.setName(names[n].trim());
                    sources.add(source);
                }
            }
            definition.setSourceIdMAttributes((Attribute[]) sources.toArray(new Attribute[sources.size()]));
            // Only the first Validation element found at any depth counts; with none, the name
            // stays unset.
            NodeList validations = attr.getElementsByTagName("Validation");
            if (validations.getLength() > 0) {
                definition.setValidationSCompName(((Element) validations.item(0)).getAttribute("name"));
            }
            definitions.add(definition);
        }
        // A component with no XML or no matching element gets an empty array, not null.
        component.setAttributeDefns((AttributeDefInSComp[]) definitions.toArray(new AttributeDefInSComp[definitions.size()]));
        return component;
    }

    /**
     * Loads and initialises the class through this class's loader. Only ClassNotFoundException is
     * logged and wrapped; other loading errors propagate.
     */
    private static Class componentClass(Map row) throws SILInfrastructureException {
        try {
            return Class.forName((String) row.get("SIL_SERVICE_COMP_CLASS"));
        } catch (ClassNotFoundException e) {
            logger.error("RegistrationQueryEngine: service component class not found " + e.getMessage());
            throw new SILInfrastructureException(e.getMessage(), e);
        }
    }

    /** The first element of the tag whose name attribute is the name, or null. */
    private static Element element(Document doc, String tag, String name) {
        if (doc == null) {
            return null;
        }
        NodeList nodes = doc.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            // A null name never matches, so the result is then null.
            if (name != null && name.equals(((Element) nodes.item(i)).getAttribute("name"))) {
                return (Element) nodes.item(i);
            }
        }
        return null;
    }

    private static Document parse(String xml) throws SILInfrastructureException {
        // Null or empty XML gives a null document, which element treats as absent.
        if (xml == null || xml.length() == 0) {
            return null;
        }
        try {
            // Uses a new default factory per call; any failure becomes SILInfrastructureException
            // with its cause kept.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
    }

    private static List componentKeys(List joinRows) {
        List keys = new ArrayList();
        for (Iterator it = joinRows.iterator(); it.hasNext();) {
            keys.add(((Map) it.next()).get("SIL_SERVICE_COMP_KEY"));
        }
        return keys;
    }

    private static Map filter(String column, String value) {
        Map filter = new HashMap();
        filter.put(column, value);
        return filter;
    }

    private static Map firstRecord(String table, String column, String value)
        throws SILRegistrationException {
        List rows = records(table, filter(column, value));
        // Returns an empty map rather than null when nothing matches, so callers test isEmpty.
        // With several matches, the first row in the returned order is used.
        return rows.isEmpty() ? new HashMap() : (Map) rows.get(0);
    }

    private static List records(String table, Map filter) throws SILRegistrationException {
        try {
            List rows = DatabaseOperations.findObjectsFromDB(table, filter).getRecords();
            // A null record list becomes an empty one so callers can iterate without checks.
            return rows == null ? new ArrayList() : rows;
        } catch (SILDBException e) {
            // Database failures surface as SILRegistrationException, keeping the original cause.
            throw new SILRegistrationException(e.getMessage(), e);
        }
    }
}

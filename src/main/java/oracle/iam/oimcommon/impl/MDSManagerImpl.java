package oracle.iam.oimcommon.impl;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.iam.oimcommon.api.MDSManager;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.XmlObject;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.ReferenceException;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility to load/save MDS metadata objects. The utility can be used to create, modify, delete and retrieve metadata objects.
 * 
 * A metadata object can be either stored as either:
 * 
 * 1. A POJO with jaxb annotations (Plain Old Java Object with JAXB annotations). 2. A dynamic object containing raw xml that is managed programatically.
 * 
 * (item 1) is the prefered option but where the xml structure is very dynamic you may want to use (item 2).
 */
public class MDSManagerImpl implements MDSManager {
    /**
     * Saves and loads objects in MDS either as JAXB-annotated POJOs or as XmlObject instances that
     * build their own XML.
     */
    private static final Logger logger = SuperLogger.getLogger();

    public MDSManagerImpl() {
    }

    public MDSSession getSession() {
        MDSInstance mds = Platform.getMDSInstance();
        // Each call opens a new READ_COMMITTED session, so separate calls do not share uncommitted
        // changes.
        MDSSession session = mds.createSession(new SessionOptions(IsolationLevel.READ_COMMITTED, null, null), null);
        return session;
    }

    public String createObject(String entityId, Object obj) throws Exception {
        Document doc = this.getDocument(obj);
        MDSSession session = this.getSession();
        MetadataObject mobj = session.createMetadataObject(entityId, doc);
        session.flushChanges();
        MOReference ref = mobj.getReference();
        return ref.getMOName().getAbsoluteName();
    }

    /**
     * Attributes are applied to the stored copy, not to the passed object. XmlObject targets take
     * raw XML from the "xmlInput" attribute, or the passed object's XML when attributes is null.
     * Other targets get each attribute set as a bean
     * property, or get all properties copied from the passed object when attributes is null.
     */
    public String modifyObject(String entityId, Object object, Map<String, Object> attributes) throws Exception {
        /*
         * The objects attributes are updated and then the original metadata Object is updated with the modified xml and saved to mds.
         */
        if (object == null) {
            throw new Exception("object is null, cannot modify object");
        }

        String entityType = object.getClass().getName();
        // Reading and writing in the same session keeps the lookup and the update consistent with
        // each other.
        MDSSession session = this.getSession(); // single session used for read and write
        // The object's own class is used to decode the stored entity; a missing entity gives null
        // here.
        Object target = this.getEntity(entityType, entityId, session);
        // Update the target object with new attributes
        if (target instanceof XmlObject) {
            // for xmlobjects, the principal difference is that the xml is modified
            if (attributes != null) {
                populateXmlObject(attributes, target);
            }
            else {
                ((XmlObject) target).generateObject(((XmlObject) object).generateXml());
            }
        }
        else {
            BeanWrapper targetWrapper = new BeanWrapperImpl(target);
            if (attributes != null) {
                for (String property : attributes.keySet()) {
                    Object value = attributes.get(property);
                    targetWrapper.setPropertyValue(property, value);
                }
            }
            else {
                BeanUtils.copyProperties(object, target);
            }
        }
        Document updatedDoc = this.getDocument(target);
        MetadataObject mo = session.getMetadataObject(entityId); // get the parent entity Id.
        // A mutable copy is required before the document can be edited.
        mo = session.getMutableMO(mo.getReference());
        Document orgDoc = mo.getDocument();
        // The root element is replaced in place and adopted from the new document, so the stored
        // object keeps its identity while its content changes.
        orgDoc.removeChild(orgDoc.getDocumentElement());
        orgDoc.appendChild(orgDoc.adoptNode(updatedDoc.getDocumentElement()));
        session.flushChanges();
        return entityId;
    }

    /**
     * Requires attribs to be non-null and to hold the XML string under "xmlInput". The stored
     * object is regenerated from that string.
     */
    private void populateXmlObject(Map<String, Object> attribs, Object target) throws ParserConfigurationException, SAXException, IOException {
        XmlObject xmlObject = (XmlObject) target;
        DocumentBuilderFactory factory = Platform.getDocumentBuilderFactory();
        DocumentBuilder builder = factory.newDocumentBuilder();
        // never resolve external entities from the supplied xml
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity resolves to empty input, so parsing never reads outside
                // resources.
                return new InputSource(new StringReader(""));
            }
        });
        InputSource is = new InputSource(new StringReader((String) attribs.get("xmlInput")));
        Document doc = builder.parse(is);
        xmlObject.generateObject(doc);
    }

    public void deleteObject(String entityId) throws Exception {
        MDSSession session = this.getSession();
        this.deleteMetadataObject(entityId, session);
        session.flushChanges();
    }

    /**
     * XmlObject instances provide their own XML; anything else is marshalled with a JAXBContext
     * built for its runtime class.
     */
    private Document getDocument(Object obj) throws Exception {
        if (obj instanceof XmlObject) {
            return ((XmlObject) obj).generateXml();
        }
        JAXBContext ctx = JAXBContext.newInstance(obj.getClass());
        Marshaller marshaller = ctx.createMarshaller();
        DocumentBuilder documentBuilder = Platform.getDocumentBuilderFactory().newDocumentBuilder();
        Document doc = documentBuilder.newDocument();
        marshaller.marshal(obj, doc);
        return doc;
    }

    private Object getExistingObject(Class<?> clazz, Document doc) throws Exception {
        JAXBContext jc = JAXBContext.newInstance(clazz);
        // unmarshal the xml document to the new object we are creating
        Unmarshaller u = jc.createUnmarshaller();
        // Unmarshals the first child node, which is expected to be the root element of the stored
        // document.
        return u.unmarshal(doc.getFirstChild());
    }

    private void deleteMetadataObject(String entityId, MDSSession session) throws MetadataNotFoundException, ReferenceException, UnsupportedUpdateException {
        MetadataObject metadataObject = null;
        metadataObject = session.getMetadataObject(entityId);
        // A missing entity raises MetadataNotFoundException to the caller; there is no null return
        // here.
        session.deleteMetadataObject(metadataObject.getReference());
    }

    /**
     * Load the given metadata object from mds
     * 
     * @param entityType
     *            the class for the metadata object.
     * @param entityId
     *            the mds entity id.
     * 
     * @return the instance of the given jobject.
     */
    public Object getEntity(String entityType, String entityId) throws Exception {
        MDSSession session = this.getSession();
        return this.getEntity(entityType, entityId, session);
    }

    /**
     * Load the given metadata object from mds
     * 
     * @param entityType
     *            the class for the metadata object.
     * @param entityId
     *            the mds entity id.
     * 
     * @return the instance of the given jobject.
     */
    public Object getEntity(String entityType, String entityId, MDSSession session) throws Exception {
        // Returns null when no entity exists for the id. An unknown class name throws
        // ClassNotFoundException.
        MetadataObject metadataObject = null;
        try {
            metadataObject = session.getMetadataObject(entityId);
        }
        catch (MetadataNotFoundException e) {
            logger.log(Level.FINE, "Metadata Object with EntityId = " + entityId + " not found");
            return null;
        }
        org.w3c.dom.Document doc = metadataObject.getDocument();
        Class<?> targetClass = Class.forName(entityType);
        Class<?>[] interfaces = targetClass.getInterfaces();
        int len = interfaces.length;
        for (int i = 0; i < len; i++) {
            // Only interfaces declared directly on the class are checked, so a class that inherits
            // XmlObject from a superclass is decoded through JAXB instead.
            if (XmlObject.class == interfaces[i]) {
                // XmlObject implementations must have an accessible no-argument constructor.
                XmlObject obj = ((XmlObject) targetClass.newInstance());
                obj.generateObject(doc);
                return obj;
            }
        }
        return this.getExistingObject(targetClass, doc);
    }
}

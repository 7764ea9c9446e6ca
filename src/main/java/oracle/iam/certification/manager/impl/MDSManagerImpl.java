/*
 * Stores, reads, updates and deletes beans as metadata documents in the platform's MDS repository.
 * Each public operation opens its own read-committed session through getSession, and writes take
 * effect only when flushChanges is called. Beans implementing XmlObject convert themselves to and
 * from DOM documents, and any other class is marshalled and unmarshalled with JAXB. An update
 * reads the stored object back, merges the new values into it, serialises it again and swaps the
 * stored document's root element for the new one.
 */
package oracle.iam.certification.manager.impl;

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

import oracle.iam.certification.manager.MDSManager;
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

public class MDSManagerImpl implements MDSManager {

	private static final Logger logger = SuperLogger.getLogger();

	public MDSManagerImpl() {
	}

	/**
	 * A new session is created on every call, so each public method works in its own session
	 * unless it is handed one.
	 */
	public MDSSession getSession() {

		MDSInstance mds = Platform.getMDSInstance();
		MDSSession session = mds.createSession(new SessionOptions(
				IsolationLevel.READ_COMMITTED, null, null), null);
		return session;
	}

	/**
	 * Serialises the bean, stores it under id, flushes, and returns the absolute name of the new
	 * metadata object.
	 */
	public String createObject(String id, Object obj) throws Exception {

		Document doc = getDocument(obj);
		MDSSession session = getSession();
		MetadataObject mobj = session.createMetadataObject(id, doc);
		session.flushChanges();
		MOReference ref = mobj.getReference();
		return ref.getMOName().getAbsoluteName();
	}

	/**
	 * @throws Exception
	 */
	public String modifyObject(String id, Object bean,
			Map<String, Object> attribs) throws Exception {

		if (bean == null)
			throw new Exception("object is null, cannot modify object");

		String entityType = bean.getClass().getName();
		MDSSession session = getSession();
		// The stored version is loaded as an object of the bean's own class and is then updated in
		// place, not replaced by bean.
		Object target = getEntity(entityType, id, session);

		// XmlObject targets are rebuilt entirely from the XML string in attribs under the key
		// "xmlInput", so bean's own values are not read in this branch.
		if (target instanceof XmlObject)
			populateXmlObject(attribs, target);
		else {
			BeanWrapper targetWrapper = new BeanWrapperImpl(target);
			// With attribs, only the named properties are set through Spring's BeanWrapper, and
			// each name must match a writable property; without attribs, BeanUtils.copyProperties
			// copies every matching property of bean onto target.
			if (attribs != null) {
				for (String property : attribs.keySet()) {
					Object value = attribs.get(property);
					targetWrapper.setPropertyValue(property, value);
				}
			} else {
				BeanUtils.copyProperties(bean, target);
			}
		}

		Document updatedDoc = getDocument(target);

		// The stored object is fetched again in mutable form so that its document can be edited
		// and then flushed.
		MetadataObject mo = session.getMetadataObject(id);
		mo = session.getMutableMO(mo.getReference());

		Document orgDoc = mo.getDocument();
		// The root element is swapped inside the stored document rather than replacing the
		// document. adoptNode moves the new root out of updatedDoc, which DOM requires, because a
		// node cannot be appended to a document that does not own it.
		orgDoc.removeChild(orgDoc.getDocumentElement()); // delete root element
		orgDoc.appendChild(orgDoc.adoptNode(updatedDoc.getDocumentElement())); // insert
		// new
		// elements
		session.flushChanges();

		return id;

	}

	/**
	 * @param attribs
	 * @param target
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private void populateXmlObject(Map<String, Object> attribs, Object target)
			throws ParserConfigurationException, SAXException, IOException {
		// Parses the "xmlInput" string and lets the XmlObject load its state from the parsed
		// document.
		XmlObject xmlObject = (XmlObject) target;
		DocumentBuilderFactory factory = Platform.getDocumentBuilderFactory();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// external entities in the input are never fetched
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		InputSource is = new InputSource(new StringReader(
				(String) attribs.get("xmlInput")));
		Document doc = builder.parse(is);
		xmlObject.generateObject(doc);
	}

	/**
	 * If nothing is stored under id, the MetadataNotFoundException from the lookup reaches the
	 * caller and nothing is flushed.
	 */
	public void deleteObject(String id) throws Exception {
		MDSSession session = getSession();
		deleteMetadataObject(id, session);
		session.flushChanges();
	}

	/**
	 * XmlObject beans build their own DOM. Other beans are marshalled by JAXB into a new empty
	 * document, so their class must be JAXB-bindable.
	 */
	private Document getDocument(Object obj) throws Exception {
		if (obj instanceof XmlObject)
			return ((XmlObject) obj).generateXml();
		JAXBContext ctx = JAXBContext.newInstance(obj.getClass());
		Marshaller marshaller = ctx.createMarshaller();
		DocumentBuilder documentBuilder = Platform
				.getDocumentBuilderFactory().newDocumentBuilder();
		Document doc = documentBuilder.newDocument();
		marshaller.marshal(obj, doc);
		return doc;
	}

	private Object getExistingObject(Class<?> clazz, Document doc) throws Exception {
		JAXBContext jc = JAXBContext.newInstance(clazz);
		Unmarshaller u = jc.createUnmarshaller();
		// The first child of the stored document is taken as the JAXB root element.
		return u.unmarshal(doc.getFirstChild());
	}

	private void deleteMetadataObject(String id, MDSSession session)
			throws MetadataNotFoundException, ReferenceException,
			UnsupportedUpdateException {

		MetadataObject metadataObject = session.getMetadataObject(id);
		session.deleteMetadataObject(metadataObject.getReference());
	}

	/**
	 * @param entityType
	 * @param id
	 * @return
	 */
	public Object getEntity(String entityType, String id) throws Exception {
		MDSSession session = getSession();
		return getEntity(entityType, id, session);
	}

	/**
	 * @param entityType
	 * @param id
	 * @param session
	 * @return
	 * @throws Exception
	 */
	public Object getEntity(String entityType, String id, MDSSession session)
			throws Exception {

		// A missing object is logged at FINE and reported as null, and saveConfiguration relies on
		// this null to choose create over modify.
		MetadataObject metadataObject = null;
		try {
			metadataObject = session.getMetadataObject(id);
		} catch (MetadataNotFoundException e) {
			logger.log(Level.FINE, "Metadata Object with EntityId = " + id
					+ " not found");
			return null; // not found
		}

		Document doc = metadataObject.getDocument();
		
		// entityType must name a loadable class with a public no-argument constructor. Only
		// interfaces declared directly on that class are checked, so a class that gets XmlObject
		// through a superclass or a subinterface takes the JAXB path.
		Class<?> targetClass = Class.forName(entityType);
		Class<?> interfaces[] = targetClass.getInterfaces();
		int len = interfaces.length; 
		
		for (int i = 0; i < len; i++) {
			if (XmlObject.class == interfaces[i]) { // XmlObject
				XmlObject obj = (XmlObject) targetClass.newInstance();
				obj.generateObject(doc);
				return obj;
			}
		}
		
		return getExistingObject(targetClass, doc);
	}

}

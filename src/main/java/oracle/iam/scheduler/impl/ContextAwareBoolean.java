/*
 * Carries a Boolean through the platform's ContextAware XML form by keeping it as a one-entry map
 * under the key "value". wrap turns that map into a DOM Document rooted at ContextAwareHashMap,
 * with one hashmap-entry per key that names the value's class. unwrap accepts either that XML as a
 * String or its root Element, rebuilds the map by reflection and recomputes the Boolean from the
 * "value" entry. The map and bool fields are the shared state: the Boolean constructor fills both,
 * while the String and Element constructors leave it to unwrap to set them.
 */
package oracle.iam.scheduler.impl;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ContextAwareBoolean implements ContextAware {
	Boolean bool;
	private HashMap<String, ContextAware> map = new HashMap<String, ContextAware>();

	public ContextAwareBoolean(Boolean boolValue) {
		LoggerHolder.LOGGER.log(Level.FINEST, "IAM-1020100", " ContextAwareBoolean");
		this.bool = boolValue;
		// The value is stored as its text, so true becomes "true"; loading parses that text back.
		map.put("value", new ContextAwareString(boolValue.toString()));
	}

	public ContextAwareBoolean(String xml) {

		unwrap(xml);
	}

	public ContextAwareBoolean(Element root) {

		unwrap(root);
	}

	public Object getObjectValue() {

		return bool;
	}

	public ContextAware.Type getType() {

		// CLOB tells an enclosing map, such as the one in ContextAwareITResource, to nest the
		// Document returned by wrap as a large-string-value element.
		return ContextAware.Type.CLOB;
	}

	public void unwrap(Object value) {

		// String is final, so matching the exact class name behaves like an instanceof test.
		if (value.getClass().getName().equals("java.lang.String")) {
			String xmlString = (String) value;

			DocumentBuilderFactory factory = Platform.getDocumentBuilderFactory();
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020027");
			}

			try {

				Document doc = builder.parse(new InputSource(new StringReader(xmlString)));
				// normalize merges adjacent text nodes, so each value's first child holds its
				// whole text when the entries are read.
				doc.getDocumentElement().normalize();
				Element root = doc.getDocumentElement();

				loadContextAwareHashMap(root);

			} catch (SAXException e) {
				// Parse, DOM, class-lookup and constructor-lookup failures are only logged at
				// INFO; the object then keeps the map and bool it had before.
				LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029",
						(new StringBuilder()).append("ContextAwareBoolean unwrap ").append(e.getMessage()).toString());

			} catch (IOException e) {
				LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029",
						(new StringBuilder()).append("ContextAwareBoolean unwrap ").append(e.getMessage()).toString());

			} catch (DOMException e) {
				LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029",
						(new StringBuilder()).append("ContextAwareBoolean unwrap ").append(e.getMessage()).toString());

			} catch (ClassNotFoundException e) {
				LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029",
						(new StringBuilder()).append("ContextAwareBoolean unwrap ").append(e.getMessage()).toString());

			} catch (NoSuchMethodException e) {
				LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029",
						(new StringBuilder()).append("ContextAwareBoolean unwrap ").append(e.getMessage()).toString());
			}
		} else {
			// Any Element implementation is read, whether it declares the interface or inherits it.
			if (value instanceof Element)

					try {

						loadContextAwareHashMap((Element) value);
					} catch (ClassNotFoundException e) {
						LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", (new StringBuilder())
								.append("ContextAwareBoolean unwrap ").append(e.getMessage()).toString());

					} catch (NoSuchMethodException e) {
						LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", (new StringBuilder())
								.append("ContextAwareBoolean unwrap ").append(e.getMessage()).toString());
					}

		}

	}

	/**
	 * Replaces map only when the element is a ContextAwareHashMap root; otherwise the existing map
	 * is used as it is. If loadhashmapentries throws, map is not reassigned. The Boolean is then
	 * parsed from the "value" entry's text, and the String constructor yields true only for "true"
	 * in any letter case, so "TRUE" gives true and "yes" gives false.
	 */
	public void loadContextAwareHashMap(Element node) throws ClassNotFoundException, NoSuchMethodException {

		if (node != null && node.getLocalName().equals("ContextAwareHashMap")) {
			map = loadhashmapentries(node.getChildNodes());
		}
		Date endTime = null;

		bool = new Boolean(map.get("value").getObjectValue().toString());

	}

	/**
	 * Builds a fresh map from the hashmap-entry children. Each entry's class attribute is loaded
	 * through this class's loader without initializing it and must be a ContextAware subtype. A
	 * large-string-value child passes its first child to the Element constructor, and any other
	 * child passes its first child's text to the String constructor. For example, a string-value
	 * child holding true under key "value" yields value -> new instance built from "true". A later
	 * child of the same entry replaces the result of an earlier one.
	 */
	public HashMap<String, ContextAware> loadhashmapentries(NodeList children)
			throws ClassNotFoundException, NoSuchMethodException {

		HashMap<String, ContextAware> params = new HashMap<String, ContextAware>();

		for (int i = 0; i < children.getLength(); i++) {

			Element contextvalue = (Element) children.item(i);
			if (contextvalue.getLocalName().equals("hashmap-entry")) {
				NodeList contextawarevalue = contextvalue.getChildNodes();
				Class StringArgsClass[] = { java.lang.String.class };
				Class ElementArgsClass[] = { Element.class };
				Class classdefn;
				Constructor constructor = null;
				Object Args[] = null;

				classdefn = Class.forName(contextvalue.getAttribute("class"), false,
						ContextAwareBoolean.class.getClassLoader()).asSubclass(ContextAware.class);
				for (int j = 0; j < contextawarevalue.getLength(); j++) {
					if (contextawarevalue.item(j).getLocalName().equals("large-string-value")) {
						constructor = classdefn.getConstructor(ElementArgsClass);
						Args = new Object[] { (Element) contextawarevalue.item(j).getFirstChild() };
					} else {
						constructor = classdefn.getConstructor(StringArgsClass);
						Args = new Object[] { contextawarevalue.item(j).getFirstChild().getNodeValue() };
					}
					// Failures while invoking the constructor are logged and that entry is left
					// out; a missing class or constructor instead propagates and aborts the whole
					// load.
					try {
						params.put(contextvalue.getAttribute("key"), (ContextAware) constructor.newInstance(Args));
					} catch (IllegalArgumentException e) {

						LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", (new StringBuilder())
								.append("ContextAwareBoolean unwrap ").append(e.getMessage()).toString());

					} catch (InstantiationException e) {

						LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", (new StringBuilder())
								.append("ContextAwareBoolean unwrap ").append(e.getMessage()).toString());

					} catch (IllegalAccessException e) {
						LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", (new StringBuilder())
								.append("ContextAwareBoolean unwrap ").append(e.getMessage()).toString());

					} catch (InvocationTargetException e) {
						LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", (new StringBuilder())
								.append("ContextAwareBoolean unwrap ").append(e.getMessage()).toString());

					}

				}

			}

		}

		return params;

	}

	/**
	 * Creates a new Document on each call and returns the Document itself, not a string; the root
	 * is filled before it is attached as the document element.
	 */
	public Object wrap() {

		DocumentBuilderFactory factory = Platform.getDocumentBuilderFactory();
		DocumentBuilder builder = null;

		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020027");
		}
		Document doc = builder.newDocument();
		Element elem = doc.createElement("ContextAwareHashMap");
		savemapToXML(elem, doc);

		doc.appendChild(elem);

		return doc;
	}

	/**
	 * Writes one hashmap-entry per map key with key and class attributes, which loadhashmapentries
	 * uses to rebuild the value. Only a STRING-typed value gets a string-value child holding its
	 * wrapped text. For any other type the entry is written with no child, and reading it back
	 * then produces no map entry for that key.
	 */
	private void savemapToXML(Element elem, Document doc) {

		Element val;

		for (String name : map.keySet()) {

			val = doc.createElement("hashmap-entry");
			Element valelem = null;

			val.setAttribute("key", name);
			ContextAware aware = map.get(name);
			String className = aware.getClass().getName();
			val.setAttribute("class", className);
			switch (aware.getType()) {

			case STRING:

				valelem = doc.createElement("string-value");

				valelem.appendChild(doc.createTextNode((String) aware.wrap()));

				break;
			}
			elem.appendChild(val);

			if (valelem != null)
				val.appendChild(valelem);

		}

	}

}

/*
 * Converts an IT resource parameter, a key plus an optional value, to and from a DOM form so it
 * can travel as a ContextAware value of type CLOB. The object form builds a name-to-ContextAware
 * map, which wrap writes as a ContextAwareHashMap element with one hashmap-entry per map key.
 * Reading goes the other way. unwrap parses a string or takes an element, loadhashmapentries
 * rebuilds the map by reflection from each entry's class attribute, and loadContextAwareHashMap
 * copies the map into a new ITResourceParameter.
 */
package oracle.iam.scheduler.impl;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.scheduler.vo.ITResourceParameter;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ContextAwareITResourceParameter implements ContextAware {
	/**
	 * This field and the map are kept in step: the first constructor fills the map from it, and
	 * loadContextAwareHashMap rebuilds it from the map.
	 */
	private ITResourceParameter iTResourceParameter;
	
	/**
	 * Holds "key" and, only when the parameter has a non-null value, "value"; readers therefore
	 * test containsKey instead of expecting a null entry.
	 */
	private HashMap<String, ContextAware> map = new HashMap<String, ContextAware>();
	
	public ContextAwareITResourceParameter(ITResourceParameter iTResourceParameter) {
        LoggerHolder.LOGGER.log(Level.FINEST, "IAM-1020100", " ContextAwareITResourceParameter");

		this.iTResourceParameter = iTResourceParameter;
		map.put("key", new ContextAwareString(iTResourceParameter.getKey()));
		if (iTResourceParameter.getValue() != null) {
            map.put("value", new ContextAwareString(iTResourceParameter.getValue()));
        }
	}

    /**
     * Parses an XML string such as the serialized output of wrap; a parse or class lookup failure
     * is logged and leaves the fields as they were.
     */
    public ContextAwareITResourceParameter(String value) {
		this.unwrap(value);
	}

	/**
	 * This is the constructor loadhashmapentries calls for a large-string-value entry whose class
	 * is this one.
	 */
	public ContextAwareITResourceParameter(Element root) {
		this.unwrap(root);
	}

	@Override
	public Object getObjectValue() {
		return iTResourceParameter;
	}

	@Override
	public Type getType() {
		return Type.CLOB;
	}

	/**
	 * Only an exact java.lang.String is parsed as XML and only an Element is loaded directly; any
	 * other type is ignored. value must not be null, since getClass is called on it. Checked
	 * exceptions are logged at INFO and not rethrown.
	 */
	public void unwrap(Object value) {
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
				// Normalizing merges adjacent text nodes, so each value element's text sits in the
				// single first child that loadhashmapentries reads.
				doc.getDocumentElement().normalize();
				Element root = doc.getDocumentElement();
				loadContextAwareHashMap(root);
			} catch (SAXException e) {
                LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareITResourceParameter unwrap " + e.getMessage());
			} catch (IOException e) {
                LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareITResourceParameter unwrap " + e.getMessage());
			} catch (DOMException e) {
                LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareITResourceParameter unwrap " + e.getMessage());
			} catch (ClassNotFoundException e) {
                LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareITResourceParameter unwrap " + e.getMessage());
			} catch (NoSuchMethodException e) {
                LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareITResourceParameter unwrap " + e.getMessage());
            }
		} else {
			// Any object implementing Element, directly or through a superclass or subinterface,
			// is loaded.
			if (value instanceof Element) {
				try {
					loadContextAwareHashMap((Element) value);
				} catch (ClassNotFoundException e) {
                    LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareITResourceParameter unwrap " + e.getMessage());
				} catch (NoSuchMethodException e) {
                    LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareITResourceParameter unwrap " + e.getMessage());
                }
			}
		}
	}

	/**
	 * When node is a ContextAwareHashMap element, its entries replace the map; otherwise the
	 * current map is used as it stands. In both cases a fresh ITResourceParameter is built, taking
	 * its key from the "key" entry and its value only if a "value" entry exists.
	 */
	public void loadContextAwareHashMap(Element node) throws ClassNotFoundException, NoSuchMethodException {
		if (node != null
				&& node.getLocalName().equals("ContextAwareHashMap")) {
			map = loadhashmapentries(node.getChildNodes());
		}
		this.iTResourceParameter = new ITResourceParameter();
		iTResourceParameter.setKey((String) map.get("key").getObjectValue());
		if (map.containsKey("value"))
            iTResourceParameter.setValue((String) map.get("value").getObjectValue());
	}

	/**
	 * Each hashmap-entry child becomes one map entry, and the child's value element decides which
	 * constructor is called. For example, an entry with key "key" whose class takes a String and
	 * whose child is <string-value>host</string-value> yields that class built from "host", stored
	 * under "key". Children with other names are skipped.
	 */
	public HashMap<String, ContextAware> loadhashmapentries(NodeList children)
			throws ClassNotFoundException, NoSuchMethodException {
		HashMap<String, ContextAware> params = new HashMap<String, ContextAware>();
		for (int i = 0; i < children.getLength(); i++) {
			Element contextvalue = (Element) children.item(i);
			if (contextvalue.getLocalName().equals("hashmap-entry")) {
				NodeList contextawarevalue = contextvalue.getChildNodes();
				Class[] StringArgsClass = new Class[] { String.class };
				Class[] ElementArgsClass = new Class[] { Element.class };
				Constructor constructor = null;
				Object[] Args = null;
				// Loading with initialize set to false runs no static initializer. The
				// assignability check below reports a class that is not ContextAware as a
				// ClassNotFoundException, which unwrap logs.
				Class classdefn = Class.forName(contextvalue.getAttribute("class"), false,
						ContextAwareITResourceParameter.class.getClassLoader());
				if (!ContextAware.class.isAssignableFrom(classdefn)) {
					throw new ClassNotFoundException(classdefn.getName());
				}

				// Each child of the entry builds a value and stores it under the same key, so when
				// there are several children the last one wins.
				for (int j = 0; j < contextawarevalue.getLength(); j++) {
					// A large-string-value holds a nested element, which is passed whole to the
					// Element constructor; any other child is read as text.
					if (contextawarevalue.item(j).getLocalName().equals("large-string-value")) {
						constructor = classdefn.getConstructor(ElementArgsClass);
						Args = new Object[] { (Element) contextawarevalue.item(j).getFirstChild() };
					} else {
						constructor = classdefn.getConstructor(StringArgsClass);
						// An empty value element has no child, so the empty string is passed
						// instead.
						Args = new Object[] { contextawarevalue.item(j).getFirstChild() == null ? ""
								: contextawarevalue.item(j).getFirstChild().getNodeValue() };
					}
					try {
						// If construction fails, the failure is logged and the entry is left out,
						// so a later lookup of that key finds nothing.
						params.put(contextvalue.getAttribute("key"), (ContextAware) constructor.newInstance(Args));
					} catch (IllegalArgumentException e) {
                        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareITResourceParameter unwrap " + e.getMessage());
					} catch (InstantiationException e) {
                        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareITResourceParameter unwrap " + e.getMessage());
					} catch (IllegalAccessException e) {
                        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareITResourceParameter unwrap " + e.getMessage());
					} catch (InvocationTargetException e) {
                        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareITResourceParameter unwrap " + e.getMessage());
					}
				}
			}
		}
		return params;
	}

	@Override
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
	 * Each entry records its key and its implementation class, which loadhashmapentries loads to
	 * pick the constructor. Only STRING values get a string-value child holding the text from
	 * wrap; entries of any other type carry their attributes alone. Entry order follows HashMap
	 * iteration, so it is not fixed.
	 */
	private void savemapToXML(Element elem, Document doc) {
		for (String name : map.keySet()) {
			Element val = doc.createElement("hashmap-entry");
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
			default:
				break;
			}
			elem.appendChild(val);
			if (valelem != null) {
				val.appendChild(valelem);
			}
		}
	}

}

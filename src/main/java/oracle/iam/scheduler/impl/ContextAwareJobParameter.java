/*
 * Converts a scheduler job parameter to and from a DOM form so it can travel as a ContextAware
 * value of type CLOB. The object form puts the name, flags, data type, optional help text and
 * optional value into a name-to-ContextAware map. wrap then writes that map as a
 * ContextAwareHashMap element, choosing a child element for each value type. Reading reverses
 * this: unwrap parses a string or takes an element, loadhashmapentries rebuilds the map by
 * reflection, and loadContextAwareHashMap copies it into a new JobParameter. The value may be a
 * Boolean, Long, String or ITResource, and each is carried by its own wrapper.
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
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.scheduler.resources.LRB;
import oracle.iam.scheduler.vo.ITResource;
import oracle.iam.scheduler.vo.JobParameter;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ContextAwareJobParameter implements ContextAware {
	private JobParameter jobParameter;
	
	/**
	 * After the first constructor this map always holds name, required, encrypted and dataType; it
	 * holds helpText and value only when they are non-null.
	 */
	private HashMap<String, ContextAware> map = new HashMap<String, ContextAware>();
	
	public ContextAwareJobParameter(JobParameter jobParameter) {
        LoggerHolder.LOGGER.log(Level.FINEST, "IAM-1020100", " ContextAwareJobParameter");

		this.jobParameter = jobParameter;
		map.put("name", new ContextAwareString(jobParameter.getName()));
		// The flags are stored as ContextAwareBoolean so they can be cast straight back to Boolean
		// when read.
		map.put("required", new ContextAwareBoolean(jobParameter.isRequired()));
		map.put("encrypted", new ContextAwareBoolean(jobParameter.isEncrypted()));
		if (jobParameter.getHelpText() != null) {
            map.put("helpText", new ContextAwareString(jobParameter.getHelpText()));
        }
		map.put("dataType", new ContextAwareString(jobParameter.getDataType()));
		// The value's runtime type picks the wrapper here, and loadContextAwareHashMap picks the
		// setter from the wrapper class on the way back. A Long, for example, becomes a
		// ContextAwareNumber and is later cast back to Long. Any other type is rejected with a
		// RuntimeException, so a newly supported type needs a branch in both places.
		if (jobParameter.getValue() != null) {
            if (jobParameter.getValue() instanceof Boolean) {
                map.put("value", new ContextAwareBoolean((Boolean) jobParameter.getValue()));
            } else if (jobParameter.getValue() instanceof Long) {
                map.put("value", new ContextAwareNumber(((Long) jobParameter.getValue()).longValue()));
            } else if (jobParameter.getValue() instanceof String) {
                map.put("value", new ContextAwareString((String) jobParameter.getValue()));
            } else if (jobParameter.getValue() instanceof oracle.iam.scheduler.vo.ITResource) {
                map.put("value", new ContextAwareITResource((ITResource) jobParameter.getValue()));
            } else
                throw new RuntimeException(LRB.DEFAULT.getString("IAM-1020042"));
		}
	}

    /**
     * Parses an XML string such as the serialized output of wrap; failures are logged and leave
     * the fields unset.
     */
    public ContextAwareJobParameter(String value) {
		this.unwrap(value);
	}

	/**
	 * This is the constructor loadhashmapentries calls for a large-string-value entry whose class
	 * is this one.
	 */
	public ContextAwareJobParameter(Element root) {
		this.unwrap(root);
	}

	@Override
	public Object getObjectValue() {
		return jobParameter;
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
				// Normalizing merges adjacent text nodes before the entries are read.
				doc.getDocumentElement().normalize();
				Element root = doc.getDocumentElement();
				loadContextAwareHashMap(root);
			} catch (SAXException e) {
                LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareJobParameter unwrap " + e.getMessage());
			} catch (IOException e) {
                LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareJobParameter unwrap " + e.getMessage());
			} catch (DOMException e) {
                LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareJobParameter unwrap " + e.getMessage());
			} catch (ClassNotFoundException e) {
                LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareJobParameter unwrap " + e.getMessage());
			} catch (NoSuchMethodException e) {
                LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareJobParameter unwrap " + e.getMessage());
            }
		} else {
			// Any object implementing Element, directly or through a superclass or subinterface,
			// is loaded.
			if (value instanceof Element) {
				try {
					loadContextAwareHashMap((Element) value);
				} catch (ClassNotFoundException e) {
                    LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareJobParameter unwrap " + e.getMessage());
				} catch (NoSuchMethodException e) {
                    LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareJobParameter unwrap " + e.getMessage());
                }
			}
		}
	}

	/**
	 * When node is a ContextAwareHashMap element, its entries replace the map; otherwise the
	 * current map is used. The name, dataType, encrypted and required entries are read
	 * unconditionally and cast to String or Boolean, so they must exist with those types. helpText
	 * and value are optional.
	 */
	public void loadContextAwareHashMap(Element node) throws ClassNotFoundException, NoSuchMethodException {
		if (node != null
				&& node.getLocalName().equals("ContextAwareHashMap")) {
			map = loadhashmapentries(node.getChildNodes());
		}
		this.jobParameter = new JobParameter();
		jobParameter.setName((String) map.get("name").getObjectValue());
		jobParameter.setDataType((String) map.get("dataType").getObjectValue());
		jobParameter.setEncrypted((Boolean) map.get("encrypted").getObjectValue());
		jobParameter.setRequired((Boolean) map.get("required").getObjectValue());
		if (map.containsKey("helpText")) {
            jobParameter.setHelpText((String) map.get("helpText").getObjectValue());
        }
		if (map.containsKey("value")) {
			ContextAware value = map.get("value");
			// The wrapper class decides the cast: a ContextAwareNumber's object value is cast to
			// Long, which matches how the first constructor stores a Long. A value in any other
			// wrapper class fails with the same RuntimeException used for an unsupported type on
			// the way in.
			if (value instanceof ContextAwareBoolean) {
                jobParameter.setValue((Boolean) map.get("value").getObjectValue());
            } else if (value instanceof ContextAwareNumber) {
                jobParameter.setValue((Long) map.get("value").getObjectValue());
            } else if (value instanceof ContextAwareString) {
                jobParameter.setValue((String) map.get("value").getObjectValue());
            } else if (value instanceof ContextAwareITResource) {
                jobParameter.setValue((oracle.iam.scheduler.vo.ITResource) map.get("value").getObjectValue());
            } else
                throw new RuntimeException(LRB.DEFAULT.getString("IAM-1020042"));
		}
	}

	/**
	 * Each hashmap-entry child becomes one map entry, built by reflection from the class named in
	 * its class attribute. For example, an entry with key "name" whose class takes a String and
	 * whose child is <string-value>job</string-value> yields that class built from "job", stored
	 * under "name". Children with other names are skipped.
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
				// Loading with initialize set to false runs no static initializer, and a class
				// that is not ContextAware is reported as ClassNotFoundException.
				Class classdefn = Class.forName(contextvalue.getAttribute("class"), false,
						ContextAwareJobParameter.class.getClassLoader());
				if (!ContextAware.class.isAssignableFrom(classdefn)) {
					throw new ClassNotFoundException(classdefn.getName());
				}

				// Every child of an entry builds a value under the same key, so when there are
				// several children the last one wins.
				for (int j = 0; j < contextawarevalue.getLength(); j++) {
					// Only large-string-value is treated as a nested element. string-value,
					// numeric-value, date-value and binary-value are all passed as text to the
					// String constructor.
					if (contextawarevalue.item(j).getLocalName().equals("large-string-value")) {
						constructor = classdefn.getConstructor(ElementArgsClass);
						// The first child is the nested root that savemapToXML imports for a CLOB
						// value; it is handed to the Element constructor.
						Args = new Object[] { (Element) contextawarevalue.item(j).getFirstChild() };
					} else {
						constructor = classdefn.getConstructor(StringArgsClass);
						// getTextContent joins all descendant text, and it gives an empty string
						// for an empty element.
						Args = new Object[] { contextawarevalue.item(j).getTextContent() };
					}
					try {
						// If the constructor fails, the failure is logged and the key is left out
						// of the result.
						params.put(contextvalue.getAttribute("key"), (ContextAware) constructor.newInstance(Args));
					} catch (IllegalArgumentException e) {
                        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareJobParameter unwrap " + e.getMessage());
					} catch (InstantiationException e) {
                        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareJobParameter unwrap " + e.getMessage());
					} catch (IllegalAccessException e) {
                        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareJobParameter unwrap " + e.getMessage());
					} catch (InvocationTargetException e) {
                        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareJobParameter unwrap " + e.getMessage());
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
	 * Each entry records its key and its implementation class, and loadhashmapentries loads that
	 * class to rebuild the entry. The value's ContextAware type picks the child element: STRING,
	 * BLOB, DATE and INTEGER become text elements, while CLOB nests a whole document.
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
			// BLOB, DATE and INTEGER values are written as the toString of their wrapped form.
			// They come back through the String constructor of the same class.
			case BLOB:			
				valelem = doc.createElement("binary-value");			
				valelem.appendChild(doc.createTextNode(aware.wrap().toString()));
				break;
			case CLOB:			
				valelem = doc.createElement("large-string-value");
				// A CLOB value's wrap returns a Document. Its root must be imported into this
				// document before it can be appended, since a DOM node belongs to the document
				// that created it.
				Document docmap = (Document) aware.wrap();
				Node node = doc.importNode(docmap.getDocumentElement(), true);
	            valelem.appendChild(node);               
				break;
			case DATE:			
				valelem = doc.createElement("date-value");
				valelem.appendChild(doc.createTextNode(aware.wrap().toString()));
				break;
			case INTEGER:			
				valelem = doc.createElement("numeric-value");
				valelem.appendChild(doc.createTextNode(aware.wrap().toString()));
				break;
			default:
				break;
			}
			// Entries of any other type get no child element and carry only their key and class
			// attributes.
			elem.appendChild(val);
			if (valelem != null) {
				val.appendChild(valelem);
			}
		}
	}

}

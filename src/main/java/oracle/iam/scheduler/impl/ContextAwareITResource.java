/*
 * Converts an ITResource to and from the platform's ContextAware XML form through a map of
 * entries. The id is kept as a number and the name as a string; when present, the parameters are
 * kept as a list of ContextAwareITResourceParameter wrappers. wrap renders the map as a
 * ContextAwareHashMap Document, nesting CLOB-typed entries as imported subtrees. unwrap parses XML
 * from a String or reads an Element, rebuilds the map reflectively from each entry's class
 * attribute, and assembles a new ITResource from it. The constructors that take XML leave it to
 * unwrap to set both map and iTResource.
 */
package oracle.iam.scheduler.impl;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareArrayList;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.scheduler.vo.ITResource;
import oracle.iam.scheduler.vo.ITResourceParameter;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ContextAwareITResource implements ContextAware {
	private ITResource iTResource;
	private HashMap<String, ContextAware> map = new HashMap<String, ContextAware>();

	public ContextAwareITResource(ITResource iTResource) {
		LoggerHolder.LOGGER.log(Level.FINEST, "IAM-1020100", " ContextAwareITResource");
		this.iTResource = iTResource;
		// Each field is wrapped in a ContextAware so savemapToXML can write it according to the
		// type that wrapper reports.
		map.put("id", new ContextAwareNumber(iTResource.getId()));
		map.put("name", new ContextAwareString(iTResource.getName()));
		List<ITResourceParameter> parameters = iTResource.getParameters();
		// A null or empty parameter list adds no parameters entry; reading back then leaves the
		// ITResource's parameters unset, so both cases come out the same.
		if (parameters != null && parameters.size() != 0) {
			ArrayList<ContextAwareITResourceParameter> cAITResourceParameterList = new ArrayList(parameters.size());
			Iterator parametersItr = parameters.iterator();
			while (parametersItr.hasNext()) {
				cAITResourceParameterList.add(new ContextAwareITResourceParameter((ITResourceParameter) parametersItr
						.next()));
			}
			map.put("parameters", new ContextAwareArrayList(cAITResourceParameterList));
		}
	}

	public ContextAwareITResource(String value) {

		unwrap(value);
	}

	public ContextAwareITResource(Element root) {

		unwrap(root);
	}

	public Object getObjectValue() {

		return iTResource;
	}

	public ContextAware.Type getType() {

		// CLOB makes an enclosing map nest this object's Document as a large-string-value element,
		// the same way savemapToXML below handles its own CLOB entries.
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
				// normalize merges adjacent text nodes, so each value's first child carries its
				// whole text when the entries are rebuilt.
				doc.getDocumentElement().normalize();
				Element root = doc.getDocumentElement();

				loadContextAwareHashMap(root);

			} catch (SAXException e) {
				// Every failure caught here is only logged at INFO; the object keeps the map and
				// iTResource it had before.
				LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029",
						(new StringBuilder()).append("ContextAwareITResource unwrap ").append(e.getMessage())
								.toString());

			} catch (IOException e) {
				LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029",
						(new StringBuilder()).append("ContextAwareITResource unwrap ").append(e.getMessage())
								.toString());

			} catch (DOMException e) {
				LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029",
						(new StringBuilder()).append("ContextAwareITResource unwrap ").append(e.getMessage())
								.toString());

			} catch (ClassNotFoundException e) {
				LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029",
						(new StringBuilder()).append("ContextAwareITResource unwrap ").append(e.getMessage())
								.toString());

			} catch (NoSuchMethodException e) {
				LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029",
						(new StringBuilder()).append("ContextAwareITResource unwrap ").append(e.getMessage())
								.toString());
			}
		} else {
			// Any Element implementation is read, whether it declares the interface or inherits it.
			if (value instanceof Element)

					try {

						loadContextAwareHashMap((Element) value);
					} catch (ClassNotFoundException e) {
						LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", (new StringBuilder())
								.append("ContextAwareITResource unwrap ").append(e.getMessage()).toString());

					} catch (NoSuchMethodException e) {
						LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", (new StringBuilder())
								.append("ContextAwareITResource unwrap ").append(e.getMessage()).toString());
					}

		}

	}

	/**
	 * Optionally replaces map from a ContextAwareHashMap element, then rebuilds iTResource from
	 * it; the id entry must unwrap to a Long and the name entry to a String. The parameters entry
	 * is optional. If its list is non-empty, each ContextAwareITResourceParameter is unwrapped to
	 * its ITResourceParameter in order, so a list of two wrappers yields a two-element parameter
	 * list.
	 */
	public void loadContextAwareHashMap(Element node) throws ClassNotFoundException, NoSuchMethodException {

		if (node != null && node.getLocalName().equals("ContextAwareHashMap")) {
			map = loadhashmapentries(node.getChildNodes());
		}
		// A new ITResource is built on each call, replacing any earlier one.
		iTResource = new ITResource();
		iTResource.setId((Long) map.get("id").getObjectValue());
		iTResource.setName((String) map.get("name").getObjectValue());
		if (map.containsKey("parameters")) {
			ArrayList<ContextAwareITResourceParameter> contextAwareITResourceParameterList = (ArrayList) map.get(
					"parameters").getObjectValue();
			if (contextAwareITResourceParameterList != null && contextAwareITResourceParameterList.size() != 0) {
				ArrayList<ITResourceParameter> iTResourceParameterList = new ArrayList(contextAwareITResourceParameterList.size());
				Iterator parametersItr = contextAwareITResourceParameterList.iterator();
				while (parametersItr.hasNext()) {
					iTResourceParameterList.add((ITResourceParameter) ((ContextAwareITResourceParameter) parametersItr
							.next()).getObjectValue());
				}
				iTResource.setParameters(iTResourceParameterList);
			}
		}
	}

	/**
	 * For each hashmap-entry child, loads the class named by its class attribute without
	 * initializing it, and that class must implement ContextAware. A large-string-value child
	 * hands its first child, the nested ContextAwareHashMap element, to the Element constructor,
	 * so the value's own class rebuilds it. Any other child hands its text to the String
	 * constructor. The result is stored under the entry's key attribute.
	 */
	public HashMap<String, ContextAware> loadhashmapentries(NodeList children) throws ClassNotFoundException,
			NoSuchMethodException {

		HashMap<String, ContextAware> params = new HashMap();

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
						ContextAwareITResource.class.getClassLoader()).asSubclass(ContextAware.class);
				for (int j = 0; j < contextawarevalue.getLength(); j++) {
					if (contextawarevalue.item(j).getLocalName().equals("large-string-value")) {
						constructor = classdefn.getConstructor(ElementArgsClass);
						Args = new Object[] { (Element) contextawarevalue.item(j).getFirstChild() };
					} else {
						constructor = classdefn.getConstructor(StringArgsClass);
						Args = new Object[] { contextawarevalue.item(j).getFirstChild().getNodeValue() };
					}
					// Constructor invocation failures are logged and the entry is skipped; a
					// missing class or constructor propagates instead and aborts the load.
					try {
						params.put(contextvalue.getAttribute("key"), (ContextAware) constructor.newInstance(Args));
					} catch (IllegalArgumentException e) {
						LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", (new StringBuilder())
								.append("ContextAwareITResource unwrap ").append(e.getMessage()).toString());

					} catch (InstantiationException e) {
						LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", (new StringBuilder())
								.append("ContextAwareITResource unwrap ").append(e.getMessage()).toString());

					} catch (IllegalAccessException e) {
						LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", (new StringBuilder())
								.append("ContextAwareITResource unwrap ").append(e.getMessage()).toString());

					} catch (InvocationTargetException e) {
						LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", (new StringBuilder())
								.append("ContextAwareITResource unwrap ").append(e.getMessage()).toString());

					}

				}

			}

		}

		return params;

	}

	/**
	 * Builds a new Document on each call and returns it as a Document, the form the CLOB branch of
	 * an enclosing savemapToXML casts to.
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
	 * Writes each entry with key and class attributes and a value child chosen by the entry's
	 * type. A STRING entry gets string-value with its wrapped text, an INTEGER entry gets
	 * numeric-value with the wrapped value's toString, and a CLOB entry gets large-string-value
	 * with the root of the Document it returns. Any other type gets an entry with no value child.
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

			case INTEGER:

				valelem = doc.createElement("numeric-value");
				valelem.appendChild(doc.createTextNode(aware.wrap().toString()));
				break;

			case CLOB:
				valelem = doc.createElement("large-string-value");
				Document docmap = (Document) aware.wrap();
				// importNode deep-copies the nested root into this document, because DOM does not
				// allow appending a node owned by another Document.
				Node node = doc.importNode(docmap.getDocumentElement(), true);
				valelem.appendChild(node);

				break;

			}
			elem.appendChild(val);

			if (valelem != null)
				val.appendChild(valelem);

		}

	}

}

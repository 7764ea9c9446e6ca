/*
 * Wraps a scheduler Trigger as a ContextAware value of CLOB type and turns it to and from XML. Its
 * fields are held in a map of ContextAware values keyed by field name. The Trigger constructor
 * fills that map, and wrap writes it as a ContextAwareHashMap element holding one hashmap-entry
 * per key, each with key and class attributes. The String and Element constructors run the other
 * way through unwrap, loadContextAwareHashMap and loadhashmapentries: each entry is rebuilt by
 * reflection from its class attribute, and then a new Trigger is built from the map.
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
import oracle.iam.platform.context.ContextAwareDate;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextAwareTimestamp;
import oracle.iam.scheduler.vo.Trigger;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ContextAwareTrigger
  implements ContextAware
{
  /**
   * Stays null when unwrap logs a parse or reflection failure before loadContextAwareHashMap gets
   * to build the Trigger.
   */
  private Trigger trigger = null;
  /**
   * Keys are trigger field names. wrap writes this map and loadContextAwareHashMap reads it back,
   * so both sides depend on the same key strings.
   */
  private HashMap<String, ContextAware> map = new HashMap<>();
  
  public ContextAwareTrigger(Trigger trigger)
  {
    LoggerHolder.LOGGER.log(Level.FINEST, "IAM-1020100", " ContextAwareTrigger");
    this.trigger = trigger;
    
    // name, startTime, frequencyType, repeatInterval and repeatCount are always stored. endTime,
    // nextFireTime and lastModifyDate are stored only when non-null, so a missing key later means
    // a null field.
    this.map.put("name", new ContextAwareString(trigger.getName()));
    this.map.put("startTime", new ContextAwareTimestamp(trigger.getStartTime()));
    this.map.put("frequencyType", new ContextAwareString(trigger.getFrequencyType()));
    if (trigger.getEndTime() != null) {
      this.map.put("endTime", new ContextAwareTimestamp(trigger.getEndTime()));
    }
    this.map.put("repeatInterval", new ContextAwareNumber(trigger.getRepeatInterval()));
    this.map.put("repeatCount", new ContextAwareNumber(trigger.getRepeatCount()));
    if (trigger.getNextFireTime() != null) {
      this.map.put("nextFireTime", new ContextAwareTimestamp(trigger.getNextFireTime()));
    }
    if (trigger.getLastModifyDate() != null) {
      // Unlike the other time fields, lastModifyDate is wrapped as a ContextAwareDate rather than
      // a ContextAwareTimestamp.
      this.map.put("lastModifyDate", new ContextAwareDate(trigger.getLastModifyDate()));
    }
  }
  
  public ContextAwareTrigger(String value)
  {
    // The map starts empty from its field initializer and is replaced only if the parsed root is a
    // ContextAwareHashMap element.
    unwrap(value);
  }
  
  public ContextAwareTrigger(Element root)
  {
    unwrap(root);
  }
  
  @Override
  public Object getObjectValue()
  {
    return this.trigger;
  }
  
  @Override
  public ContextAware.Type getType()
  {
    // CLOB is why savemapToXML embeds a nested value of this kind as a sub-document under
    // large-string-value, and why loadhashmapentries rebuilds it through the Element constructor.
    return ContextAware.Type.CLOB;
  }
  
  public void unwrap(Object value)
  {
    // String is final, so this exact class-name test matches exactly the values that are Strings.
    // Any value that is neither a String nor an Element is ignored, leaving map and trigger
    // unchanged.
    if (value.getClass().getName().equals("java.lang.String"))
    {
      String xmlString = (String)value;
      
      DocumentBuilderFactory factory = Platform.getDocumentBuilderFactory();
      DocumentBuilder builder = null;
      try
      {
        builder = factory.newDocumentBuilder();
      }
      catch (ParserConfigurationException e)
      {
        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020027");
      }
      try
      {
        // never resolve external entities from the stored XML
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        // The text is parsed from an in-memory reader. normalize merges adjacent text nodes so
        // each value element has a single text child, which is what loadhashmapentries reads with
        // getFirstChild.
        Document doc = builder.parse(new InputSource(new StringReader(xmlString)));
        doc.getDocumentElement().normalize();
        Element root = doc.getDocumentElement();
        loadContextAwareHashMap(root);
      }
      catch (SAXException e)
      {
        // Each parse or reflection failure is only logged at INFO with its message and is not
        // rethrown, so the constructor still returns.
        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareTrigger unwrap " + e.getMessage());
      }
      catch (IOException e)
      {
        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareTrigger unwrap " + e.getMessage());
      }
      catch (DOMException e)
      {
        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareTrigger unwrap " + e.getMessage());
      }
      catch (ClassNotFoundException e)
      {
        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareTrigger unwrap " + e.getMessage());
      }
      catch (NoSuchMethodException e)
      {
        LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareTrigger unwrap " + e.getMessage());
      }
    }
    else
    {
      // Any Element implementation is accepted, whether it declares the interface or inherits it.
      if (value instanceof Element) {
          try
          {
            // An Element skips parsing and goes straight to loading the map.
            loadContextAwareHashMap((Element)value);
          }
          catch (ClassNotFoundException e)
          {
            LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareTrigger unwrap " + e.getMessage());
          }
          catch (NoSuchMethodException e)
          {
            LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareTrigger unwrap " + e.getMessage());
          }
      }
    }
  }
  
  public void loadContextAwareHashMap(Element node)
    throws ClassNotFoundException, NoSuchMethodException
  {
    // When the node is null or has another local name, the current map is kept as it is. The
    // Trigger is then built from that map.
    if ((node != null) && 
      (node.getLocalName().equals("ContextAwareHashMap"))) {
      this.map = loadhashmapentries(node.getChildNodes());
    }
    // endTime is optional, and null is passed to the Trigger constructor when the key is absent.
    Date endTime = null;
    if (this.map.containsKey("endTime")) {
      endTime = (Date)this.map.get("endTime").getObjectValue();
    }
    // The name, startTime, repeatInterval and repeatCount keys must be present. repeatInterval and
    // repeatCount must both hold Long values, and repeatCount is narrowed with intValue, so a
    // stored 5 becomes int 5.
    this.trigger = new Trigger((String)this.map.get("name").getObjectValue(), (Date)this.map.get("startTime").getObjectValue(), ((Long)this.map.get("repeatInterval").getObjectValue()).longValue(), ((Long)this.map.get("repeatCount").getObjectValue()).intValue(), endTime);
    // These optional fields are set after construction, and only when their key is present.
    if (this.map.containsKey("nextFireTime")) {
      this.trigger.setNextFireTime((Date)this.map.get("nextFireTime").getObjectValue());
    }
    if (this.map.containsKey("lastModifyDate")) {
      this.trigger.setLastModifyDate((Date)this.map.get("lastModifyDate").getObjectValue());
    }
    if (this.map.containsKey("frequencyType")) {
      this.trigger.setFrequencyType((String)this.map.get("frequencyType").getObjectValue());
    }
  }
  
  /**
   * Walks hashmap-entry children. For each one it loads the class named in the class attribute,
   * then builds a ContextAware from every value child of that entry. Errors from calling a
   * constructor are logged and the entry is skipped. A missing class or constructor propagates and
   * aborts the whole load.
   */
  public HashMap<String, ContextAware> loadhashmapentries(NodeList children)
    throws ClassNotFoundException, NoSuchMethodException
  {
    HashMap<String, ContextAware> params = new HashMap<>();
    for (int i = 0; i < children.getLength(); i++)
    {
      Element contextvalue = (Element)children.item(i);
      if (contextvalue.getLocalName().equals("hashmap-entry"))
      {
        NodeList contextawarevalue = contextvalue.getChildNodes();
        Class[] StringArgsClass = { String.class };
        Class[] ElementArgsClass = { Element.class };
        Constructor constructor = null;
        Object[] Args = null;
        // loadContextAwareClass rejects a class that is not ContextAware, so a bad class attribute
        // aborts the load here.
        Class classdefn = loadContextAwareClass(contextvalue.getAttribute("class"));
        for (int j = 0; j < contextawarevalue.getLength(); j++)
        {
          // large-string-value wraps the embedded element written for CLOB values, so the Element
          // constructor gets that element. string-value, binary-value, date-value and
          // numeric-value all take the String constructor with the child's text.
          if (contextawarevalue.item(j).getLocalName().equals("large-string-value"))
          {
            constructor = classdefn.getConstructor(ElementArgsClass);
            Args = new Object[] { (Element)contextawarevalue.item(j).getFirstChild() };
          }
          else
          {
            constructor = classdefn.getConstructor(StringArgsClass);
            Args = new Object[] { contextawarevalue.item(j).getFirstChild().getNodeValue() };
          }
          try
          {
            // A duplicate key, whether across entries or across value children of one entry, keeps
            // the last value built.
            params.put(contextvalue.getAttribute("key"), (ContextAware)constructor.newInstance(Args));
          }
          catch (IllegalArgumentException e)
          {
            LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareTrigger unwrap " + e.getMessage());
          }
          catch (InstantiationException e)
          {
            LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareTrigger unwrap " + e.getMessage());
          }
          catch (IllegalAccessException e)
          {
            LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareTrigger unwrap " + e.getMessage());
          }
          catch (InvocationTargetException e)
          {
            LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020029", "ContextAwareTrigger unwrap " + e.getMessage());
          }
        }
      }
    }
    return params;
  }
  
  private static Class<?> loadContextAwareClass(String className)
    throws ClassNotFoundException
  {
    // The class is loaded without being initialized, using this class's loader. A non-ContextAware
    // class is then reported as ClassNotFoundException, so callers only handle that one type.
    Class<?> cls = Class.forName(className, false, ContextAwareTrigger.class.getClassLoader());
    if (!ContextAware.class.isAssignableFrom(cls)) {
      throw new ClassNotFoundException(className);
    }
    return cls;
  }
  
  @Override
  public Object wrap()
  {
    DocumentBuilderFactory factory = Platform.getDocumentBuilderFactory();
    DocumentBuilder builder = null;
    try
    {
      builder = factory.newDocumentBuilder();
    }
    catch (ParserConfigurationException e)
    {
      LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020027");
    }
    // Builds a fresh document on every call. Its root name must match the one
    // loadContextAwareHashMap checks for reading back.
    Document doc = builder.newDocument();
    Element elem = doc.createElement("ContextAwareHashMap");
    savemapToXML(elem, doc);
    doc.appendChild(elem);
    return doc;
  }
  
  /**
   * HashMap iteration order is unspecified, so entry order in the XML can vary. The reader looks
   * values up by key attribute and does not depend on that order.
   */
  private void savemapToXML(Element elem, Document doc)
  {
    for (String name : this.map.keySet())
    {
      Element val = doc.createElement("hashmap-entry");
      Element valelem = null;
      val.setAttribute("key", name);
      ContextAware aware = this.map.get(name);
      // The runtime class name is written so loadContextAwareClass can reload it. A round trip
      // therefore needs a public String constructor, or an Element constructor for CLOB values.
      String className = aware.getClass().getName();
      val.setAttribute("class", className);
      
      ContextAware.Type type = aware.getType();
      // A type with no case here yields an entry with no value child. loadhashmapentries then runs
      // its inner loop zero times, so that key is not restored.
      switch (type)
      {
      case STRING: 
        valelem = doc.createElement("string-value");
        valelem.appendChild(doc.createTextNode((String)aware.wrap()));
        break;
      case BLOB: 
        valelem = doc.createElement("binary-value");
        valelem.appendChild(doc.createTextNode(aware.wrap().toString()));
        break;
      case CLOB: 
        valelem = doc.createElement("large-string-value");
        // CLOB values must return a Document from wrap. Its root is deep-copied with importNode
        // because a node from one document cannot be appended to another.
        Document docmap = (Document)aware.wrap();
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
      }
      elem.appendChild(val);
      if (valelem != null) {
        val.appendChild(valelem);
      }
    }
  }
}

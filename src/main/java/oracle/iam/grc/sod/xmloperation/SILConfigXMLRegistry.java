/*
 * Loads the SIL configuration into a lazily created singleton and serves it both as flat
 * dotted-key settings and as a list of SILTopology objects. getInstance builds the instance on
 * first use, resolving a SILService from the Platform if none was supplied earlier. The
 * constructor runs two separate passes over the configuration document: one flattens elements into
 * xmlData and one collects the Topologies entries. destroyInstance drops the singleton so that the
 * next getInstance rebuilds it from the document.
 */
package oracle.iam.grc.sod.xmloperation;

import com.thortech.util.logging.Logger;
import com.thortech.xl.util.logging.LoggerMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;

import oracle.iam.grc.sod.api.SILService;
import oracle.iam.grc.sod.exception.SILException;
import oracle.iam.grc.sod.impl.util.XMLOperations;
import oracle.iam.grc.sod.vo.SILTopology;
import oracle.iam.platform.Platform;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SILConfigXMLRegistry {

  private Document xmldocument = null;
  /**
   * Read from the XL.SIL.Home.Dir system property; null when the property is unset.
   */
  private String home_dir = null;
  private static SILConfigXMLRegistry instance = null;
  /**
   * Flat settings map filled by addSetting, with keys such as Engine.Host for element text and
   * Engine.Host.port for attributes.
   */
  private Map xmlData = new HashMap();
  private List topologies = new ArrayList();
  private static Logger logger = Logger.getLogger("Xellerate.JavaClient");
  /**
   * Static, so it outlives destroyInstance; getInstance(SILService) overwrites it on every call.
   */
  private static SILService silService = null;

  private SILConfigXMLRegistry() throws SILException  
  {
  
      try{
        home_dir = System.getProperty("XL.SIL.Home.Dir");        
        // The path joins the home directory, the platform file separator and SILConfig.xml; both
        // passes must succeed or construction fails.
        parseConfigXML(home_dir+ System.getProperty("file.separator") + 
                               "SILConfig.xml");
        parseTopologies(home_dir+ System.getProperty("file.separator") + 
                               "SILConfig.xml");
      } catch (FactoryConfigurationError e) {
        logger.error("Error in SILConfig.xml");
        // A FactoryConfigurationError is rewrapped with its nested exception as the cause.
        throw new SILException(e.getMessage(),e.getException());
      } catch (SILException e) {
        logger.error("Error in SILConfig.xml");
        throw e;
      }
  }
  
  
  public String getHomeDirectory() { return home_dir; }

  /**
   * Reads the static singleton's map rather than this object's. The key is trimmed first, so a
   * null key throws NullPointerException, and an unknown key returns null.
   */
  public String getConfigValue(String configFileEntry) {
    return (String)instance.xmlData.get(configFileEntry.trim());
  }
  
  public List getTopologies() {
    return instance.topologies;
  }

  /**
   * The service is stored before delegating, even if the singleton already exists; in that case
   * the existing instance is returned unchanged.
   */
  public static SILConfigXMLRegistry getInstance(SILService _silService) throws SILException  
  {
    silService = _silService;
    return getInstance ();
  }
  
  public static SILConfigXMLRegistry getInstance() throws SILException  
  {
    
    try {    
    // The null test is repeated inside the class lock so that two threads passing the first test
    // construct only one instance.
    if(instance == null)
      synchronized(SILConfigXMLRegistry.class) {
        if(instance == null) {
          if(silService == null) {
            silService = Platform.getService(SILService.class);
          }  
          // If the constructor throws, instance stays null and the next call tries the whole build
          // again.
          instance = new SILConfigXMLRegistry();
        }
      }
      
    } catch (FactoryConfigurationError e) {
       throw new SILException(e.getMessage(),e.getException());
    } catch (SILException e) {
       throw e;
    }
    
    return instance;        
  }
  
  /**
   * Walks one element subtree and records its text and its children's attributes in xmlData under
   * dot-joined tag paths. Example: for <Engine><Host port="1">h</Host></Engine> passed in with a
   * null root, the loop stores Engine.Host.port=1 while visiting Engine, and the recursive call on
   * Host stores Engine.Host=h.
   */
  private void addSetting( org.w3c.dom.Node node, String root)
  {          
        
    // Non-element nodes, such as whitespace text between top-level elements, add nothing.
    if (node.getNodeType() != Node.ELEMENT_NODE)
      return;
          
    String tagName = node.getNodeName();
    String rootname;
    
    if (root == null)
      rootname = tagName;
    else      
      rootname = root + "." + tagName;
    
    for(Node child = node.getFirstChild(); child != null; child=child.getNextSibling() )
    {
      short type = child.getNodeType();
      if(type == Node.ELEMENT_NODE ) 
      {
         // Attributes are read only while visiting the parent, so the attributes of the top-level
         // elements that parseConfigXML passes in with a null root are never stored.
         NamedNodeMap Attributes = child.getAttributes();
         for (int i = 0; i < Attributes.getLength(); i++) {          
            Node Attribute = Attributes.item(i);            
            String attrName = rootname  + "." +child.getNodeName()+ "."+ Attribute.getNodeName();
            String attrValue = Attribute.getNodeValue();
            // A later sibling with the same tag path overwrites the earlier value.
            xmlData.put(attrName,attrValue);
         }
         addSetting(child,rootname);
      } else if(type == Node.TEXT_NODE) {
        String value = child.getNodeValue();
        // Whitespace-only text is skipped, and non-blank text is stored untrimmed; if an element
        // has several text nodes, only the last one remains.
        if(value != null && value.trim().length() > 0 )
          xmlData.put(rootname,value);
      }
    }
          
  }
          
  /**
   * parse the configuration settings into xmlData
   */
  private void parseConfigXML(String xmlLocation) throws SILException 
  {
  
    try 
    {
       // The document is obtained from XMLOperations by namespace and root element name, and
       // normalize then merges adjacent text nodes so each element's text reaches addSetting as a
       // single node.
       Document doc = 
         XMLOperations.getSoDXMLDoc("http://xmlns.oracle.com/oim/sil/config",
                                    "SIL");
       
       // prepare to reformat xml file
       doc.getDocumentElement().normalize();
        
       
       //get root node
       NodeList rootNodeList = doc.getElementsByTagName("SIL");
        

       //parse root node for child nodes
       Node root = rootNodeList.item(0);
       // Only the first SIL element is used; if there is none, item(0) is null, and the resulting
       // NullPointerException is reported as SILException.
       NodeList rootchildList =root.getChildNodes();
        
       for(int i=0; i< rootchildList.getLength(); i++) {
         org.w3c.dom.Node rootChildNode = rootchildList.item(i);
         addSetting(rootChildNode,null);
       }
                
    } 
    catch (Exception e) 
    {    
       // Every failure in this pass, whether a parse error or a runtime exception, is logged and
       // wrapped, which aborts construction.
       logger.error("Error in parseConfigXML " + e.getMessage());
       throw new SILException(e.getMessage(),e);
    }
    
  }
  
  private void parseTopologies(String xmlLocation) throws SILException 
  {
  
    try
    {
                
       Document doc = 
         XMLOperations.getSoDXMLDoc("http://xmlns.oracle.com/oim/sil/config",
                                    "SIL");
            
       // prepare to reformat xml file
       doc.getDocumentElement().normalize();
        
       
       //get root node
       NodeList rootNodeList = doc.getElementsByTagName("SIL");
        

       //parse root node for child nodes
       Node root = rootNodeList.item(0);
       NodeList rootchildList =root.getChildNodes();
        
       for(int i=0; i< rootchildList.getLength(); i++) 
       {
            org.w3c.dom.Node rootChildNode = rootchildList.item(i);
            
            // Matched case-insensitively; if there are several Topologies elements, all of them
            // append to the same list.
            if ("Topologies".equalsIgnoreCase(rootChildNode.getNodeName()))
            {
            
              SILTopology topology;          

              // Every element child yields a topology; text nodes such as whitespace between
              // elements are skipped.
              for(Node topologyNode = rootChildNode.getFirstChild(); topologyNode != null; topologyNode = topologyNode.getNextSibling() ) 
              {
                if (topologyNode.getNodeType() != Node.ELEMENT_NODE)
                  continue;
                // A new topology is made for each element child, whatever its tag; children with
                // unknown tags are ignored, and a missing tag leaves that field unset.
                topology = new SILTopology();
                for(Node topologyChildNode = topologyNode.getFirstChild(); topologyChildNode != null; topologyChildNode = topologyChildNode.getNextSibling() ) 
                {
                  if ("name".equalsIgnoreCase(topologyChildNode.getNodeName()))
                  {            
                      // The value comes from the first child node, so an empty tag such as <name/>
                      // throws NullPointerException and fails the whole parse as SILException.
                      topology.setName(topologyChildNode.getFirstChild().getNodeValue());
                  } 
                  else if ("IdmId".equalsIgnoreCase(topologyChildNode.getNodeName()))
                  {    
                      topology.setIdmId(topologyChildNode.getFirstChild().getNodeValue());
                  } 
                  else if ("SodId".equalsIgnoreCase(topologyChildNode.getNodeName()))
                  {    
                      topology.setSodId(topologyChildNode.getFirstChild().getNodeValue());                           
                  } 
                  else if ("SDSId".equalsIgnoreCase(topologyChildNode.getNodeName()))
                  {    
                      topology.setSDSId(topologyChildNode.getFirstChild().getNodeValue());
                  } 
                  
                } 
                
                // Added even when none of the four recognised tags were present.
                topologies.add(topology);
              }   
            
            }  
                          
       } 
                
    } 
    catch (Exception e) 
    {    
       logger.error("Error in parseTopologies " + e.getMessage());
       throw new SILException(e.getMessage(),e);
    }
    
  }
  
   
    /**
    * destroy an instance of this SILRegistry from memory.
    */
   public static void destroyInstance()
   {
      logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                              "SILConfigXMLRegistry/destroyInstance"));
      
      // Only the static reference is cleared. Instances obtained earlier then throw
      // NullPointerException from getConfigValue and getTopologies, since both read through this
      // field, until getInstance runs again.
      instance = null;
      
      logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                                              "SILConfigXMLRegistry/destroyInstance"));                                              
   }
  
}

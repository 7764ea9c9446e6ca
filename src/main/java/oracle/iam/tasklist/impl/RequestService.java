/*
 * Implements the task component contract with a fixed component name, a task-details lookup that
 * always yields null, and a column layout built as an XML document. The layout lists two columns,
 * both marked as coming from the component, and their order in the document follows the order in
 * which they are appended.
 */
package oracle.iam.tasklist.impl;

import java.util.HashMap;

import oracle.iam.tasklist.api.TaskComponent;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class RequestService
  implements TaskComponent
{
  public String getName()
    throws Exception
  {
    return "REQUESTSERVICE";
  }
  
  public HashMap<String, String> getTaskDetails(HashMap<String, String> taskObject ) throws Exception
  {
            // The input map is never read, so every caller gets null, not an empty map.
            return null;
  }
  
  public XMLDocument getTaskDisplayColumns()
    throws Exception
  {
    // Each call builds a new document with one Columns root. The requestID column is appended
    // before requestType, which fixes their order.
    XMLDocument xmlDoc = new XMLDocument();
    Element rootNode = xmlDoc.createElement("Columns");
    xmlDoc.appendChild(rootNode);
    
         Element parentNode = xmlDoc.createElement("Column");
         parentNode.setAttribute("name", "requestID");
         parentNode.setAttribute("displayName", "Request ID");
         parentNode.setAttribute("source", "component");
        
         rootNode.appendChild(parentNode);
        
        parentNode = xmlDoc.createElement("Column");
        parentNode.setAttribute("name", "requestType");
        parentNode.setAttribute("displayName", "Request Type");
        parentNode.setAttribute("source", "component");
        rootNode.appendChild(parentNode);
        
        return xmlDoc;
  }
}

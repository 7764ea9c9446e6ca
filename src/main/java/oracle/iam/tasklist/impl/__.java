/*
 * Holds the package's shared logger and one DOM document builder, both created once when the class
 * is first used. Other classes in the package get empty XML documents from that single builder
 * through the static factory method.
 */
package oracle.iam.tasklist.impl;

import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationException;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.w3c.dom.Document;

class __
{
  static final Logger LOGGER = SuperLogger.getLogger();

  static final boolean DEBUG = true;
  private static final DocumentBuilderFactory factory = Platform.getDocumentBuilderFactory();
  private static final DocumentBuilder builder;
  
  static
  {
    try
    {
      // If the platform factory cannot produce a builder, the error becomes an orchestration
      // exception. That makes class initialization fail, so every later use of the class fails
      // too.
      builder = factory.newDocumentBuilder(); } catch (ParserConfigurationException e) {
      throw new OrchestrationException(LRB.DEFAULT.getString("IAM-0080033"), e);
    }
  }

  static Document newDocument() {
    // Each call returns a new, empty document from the one shared builder.
    return builder.newDocument();
  }
}

package oracle.iam.scheduler.impl;

import java.util.logging.Level;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX error handler that logs warnings and continues, but aborts parsing on recoverable and
 * fatal errors.
 */
class XMLErrorHandler
  implements ErrorHandler
{
  @Override
  public void error(SAXParseException e)
    throws SAXException
  {
    LoggerHolder.LOGGER.log(Level.INFO, "IAM-1020089", new Object[] { e.getMessage(), Integer.valueOf(e.getColumnNumber()), Integer.valueOf(e.getLineNumber()) });
    
    // Rethrowing stops the parse, so a document that violates the schema is not accepted.
    throw e;
  }
  
  @Override
  public void fatalError(SAXParseException e)
    throws SAXException
  {
    LoggerHolder.LOGGER.log(Level.WARNING, "IAM-1020090", new Object[] { e.getMessage(), Integer.valueOf(e.getColumnNumber()), Integer.valueOf(e.getLineNumber()) });
    
    // Rethrowing stops the parse, as a fatal error leaves the document unusable.
    throw e;
  }
  
  @Override
  public void warning(SAXParseException e)
    throws SAXException
  {
    LoggerHolder.LOGGER.log(Level.FINE, "IAM-1020091", new Object[] { e.getMessage(), Integer.valueOf(e.getColumnNumber()), Integer.valueOf(e.getLineNumber()) });
  }
}

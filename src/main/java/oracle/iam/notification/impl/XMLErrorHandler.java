package oracle.iam.notification.impl;

import java.util.logging.Level;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * An implementation of <code>ErrorHandler</code> to handle error,
 * warning and fatal error while parsing the XML.
 */
class XMLErrorHandler implements ErrorHandler {

    /**
     * Reports a recoverable error and continue normal processing.
     * 
     * @param cause object describing the recoverable error, must not be <code>null</code>.
     */
    @Override
    public void error (SAXParseException cause) throws SAXException {
        // Logs a recoverable error at INFO without rethrowing, so the Validator keeps going and
        // validate() completes normally for such errors. The arguments are message, column and
        // line, in the order the IAM-1080074 text expects.
        NotificationLogs.LOGGER.log(Level.INFO, "IAM-1080074", new Object[] { cause.getMessage(), 
                                                                              cause.getColumnNumber(), 
                                                                              cause.getLineNumber() });
    }
    
    /**
     * Report a non-recoverable error.
     * 
     * @param exception object describing the non-recoverable error, must not be <code>null</code>.
     */
    @Override
    public void fatalError (SAXParseException exception) throws SAXException {
        // Logs at WARNING with the same message, column and line arguments before the exception is
        // passed on.
        NotificationLogs.LOGGER.log(Level.WARNING, "IAM-1080075", new Object[] { exception.getMessage(), 
                                                                                 exception.getColumnNumber(), 
                                                                                 exception.getLineNumber() });
        // Rethrowing is what makes XMLValidator.validate fail. Without it, even non-well-formed
        // input would pass.
        throw exception;
    }
    
    /**
     * Report a warning during the XML parsing.
     * 
     * @param exception object describing the warning, must not be <code>null</code>.
     */
    @Override
    public void warning (SAXParseException exception) throws SAXException {
        // Warnings are logged at FINE only and never stop validation.
        NotificationLogs.LOGGER.log(Level.FINE, "IAM-1080076", new Object[] { exception.getMessage(), 
                                                                              exception.getColumnNumber(), 
                                                                              exception.getLineNumber() });
    }
}

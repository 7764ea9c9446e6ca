package oracle.iam.grc.sod.impl.util;

import com.thortech.util.logging.Logger;
import com.thortech.xl.util.logging.LoggerMessages;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Error handler that sends SAX parse problems to the logger instead of
 * standard output. Fatal errors are logged and rethrown.
 *
 */
class XMLErrorHandler implements ErrorHandler {
    private static Logger logger = Logger.getLogger("Xellerate.JavaClient");

    /**
     * error() logs and rethrows, so a recoverable validation error stops the validator and the
     * document is rejected.
     */
    @Override
    public void error(SAXParseException e) throws SAXException {

        logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                               "XMLErrorHandler/error",
                                               e.getMessage()), e);
        throw e;

    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {

        //Log the message and just pass on the thrown Exception
        logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                               "XMLErrorHandler/fatalError",
                                               e.getMessage()), e);
        // Rethrowing the same exception stops validation; validate() then logs it again and passes
        // it up to getSoDXMLDoc.
        throw e;

    }

    /**
     * Warnings are logged at error level and never thrown, so they never fail a validation.
     */
    @Override
    public void warning(SAXParseException e) throws SAXException {

        logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                               "XMLErrorHandler/warning",
                                               e.getMessage()), e);

    }

}

/*
 * SOAP handler that only logs and never changes the message. For each inbound or outbound message
 * it logs the direction, each header element's name and the text of a wsa:MessageID header. It
 * then walks the whole header tree depth-first through recurse. Any exception is printed and
 * swallowed, and both handleMessage and handleFault return true, so processing always continues.
 */
package oracle.iam.asyncwsclient.impl;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.iam.callbacks.common.CallbackLogger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClientHandler
    implements SOAPHandler<SOAPMessageContext> {

    public ClientHandler() {
    }

    /**
     * Claims no header QNames, so this handler takes no part in mustUnderstand checks.
     */
    public Set<QName> getHeaders() {
        return Collections.emptySet();
    }

    public boolean handleMessage(SOAPMessageContext messageContext) {
        try {
            // The direction flag only picks the log message; both directions go through the same
            // header walk.
            Boolean outboundProperty = (Boolean)messageContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);
            if (outboundProperty.booleanValue()) {
                if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
                    CallbackLogger.LOGGER.log(Level.FINEST,"IAM-2030070");
                }
            } else {
                if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
                    CallbackLogger.LOGGER.log(Level.FINEST,"IAM-2030072");
                }

            }
            if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
                CallbackLogger.LOGGER.log(Level.FINEST,"IAM-2030073");
            }
            SOAPHeader header =
                messageContext.getMessage().getSOAPHeader();
            SOAPBody body =
                messageContext.getMessage().getSOAPPart().getEnvelope().getBody();
            // Any exception from these steps, including a failed cast when the body's first child
            // is not an element, is printed by the catch below.
            Element el = (Element)body.getFirstChild();
            String correlationID = el.getAttribute("correlationID");

            Iterator itr = header.examineAllHeaderElements();

            while (itr.hasNext()) {
                SOAPHeaderElement elm = (SOAPHeaderElement)itr.next();
                if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
                    Object params[] = {elm.getNodeName()};
                    CallbackLogger.LOGGER.log(Level.FINEST,"IAM-2030074",params);
                }
                // The qualified name is matched case-insensitively, so only the wsa prefix
                // matches; the same header under another prefix is logged by name only.
                if (elm.getNodeName().equalsIgnoreCase("wsa:MessageID")) {

                    if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
                        Object params[] = {elm.getFirstChild().getNodeValue()};
                        CallbackLogger.LOGGER.log(Level.FINEST,"IAM-2030075",params);
                    }
                }
            }
            if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
                CallbackLogger.LOGGER.log(Level.FINEST,"IAM-2030076");
            }
            // The walk runs even when FINEST is off; only the log calls inside recurse are gated.
            recurse(header.getChildNodes());
            if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
                CallbackLogger.LOGGER.log(Level.FINEST,"IAM-2030077");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean handleFault(SOAPMessageContext messageContext) {
        return true;
    }

    public void close(MessageContext messageContext) {
    }

    /**
     * Depth-first, with children before their parent: for a header child <a><b>x</b></a> it logs
     * the text node x, then b, then a, each with its name, node value (null for elements) and text
     * content.
     */
    public void recurse(NodeList nl) {
        for (int j=0; j<nl.getLength(); j++) {
            NodeList rnl = nl.item(j).getChildNodes();
            if (rnl.getLength() > 0) {
                recurse(rnl);
            }
            if(CallbackLogger.LOGGER.isLoggable(Level.FINEST)){
                Object params[] = {nl.item(j).getNodeName()};
                CallbackLogger.LOGGER.log(Level.FINEST,"IAM-2030074",params);
                params = new Object[] {nl.item(j).getNodeValue()};
                CallbackLogger.LOGGER.log(Level.FINEST,"IAM-2030075",params);
                params = new Object[] {nl.item(j).getTextContent()};
                CallbackLogger.LOGGER.log(Level.FINEST,"IAM-2030078",params);
            }
        }
    }

}

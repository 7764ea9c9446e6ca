/*
 * Describes the completion service as a JAX-WS interface, with one one-way operation that sends a
 * CompletionRequest as a bare document element.
 */
package oracle.iam.asyncwsclient.impl;

import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(name = "CompletionPluginPort", targetNamespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
    ObjectFactory.class
})
public interface CompletionPluginPort {


    // @Oneway means no response message is sent back, so callers receive neither a return value
    // nor a SOAP fault from the service.
    @WebMethod(action = "complete")
    @Oneway
    public void complete(
        @WebParam(name = "completionRequest", targetNamespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", partName = "completionRequestMessagePart")
        CompletionRequest value);

}

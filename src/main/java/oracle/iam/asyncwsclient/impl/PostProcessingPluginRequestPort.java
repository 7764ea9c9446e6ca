/*
 * Declares the JAX-WS client interface for the callback plugin port, one method per SOAP
 * operation, each one-way so no call waits for a reply. Ports of this type are built from
 * FaCallbackClientEp and handed out by Pool. With BARE style each method's single parameter is the
 * whole SOAP body element, and @XmlSeeAlso adds Role, IdentityWithRelations and ObjectFactory to
 * the JAXB context used for these messages.
 */
package oracle.iam.asyncwsclient.impl;

import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.iam.wsschema.model.common.pso.IdentityWithRelations;
import oracle.iam.wsschema.model.common.pso.Role;

@WebService(name = "PostProcessingPluginRequestPort", targetNamespace =
            "http://xmlns.oracle.com/idm/identity/webservice/Plugin")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({ Role.class, IdentityWithRelations.class, ObjectFactory.class })
public interface PostProcessingPluginRequestPort {


    // Only the action is given, so the operation name comes from the method name; the body is a
    // PostProcessingRequest.
    @WebMethod(action = "initiate")
    @Oneway
    public void initiate(@WebParam(name = "postProcessingRequest", targetNamespace =
            "http://xmlns.oracle.com/idm/identity/webservice/Plugin", partName =
            "postProcessingRequestMessagePart") PostProcessingRequest postProcessingRequest);


    // Used by RequestStatusChangeServiceImpl; the body is a StatusChangeRequest element.
    @WebMethod(operationName = "ProcessRequestStatusChange", action = "ProcessRequestStatusChange")
    @Oneway
    public void processRequestStatusChange(@WebParam(name = "statusChangeRequest", targetNamespace =
            "http://xmlns.oracle.com/idm/identity/webservice/Plugin", partName =
            "statusChangeRequestMessagePart") StatusChangeRequest statusChangeRequest);

    // Sends a single notification as a NotifyRequestType body.
    @WebMethod(operationName = "ProcessNotification", action = "ProcessNotification")
    @Oneway
    public void processNotification(@WebParam(name = "notifyRequest", targetNamespace =
            "http://xmlns.oracle.com/idm/identity/webservice/Plugin", partName =
            "notifyRequestMessagePart") NotifyRequestType notifyRequest);

    // Bulk variant of ProcessNotification carrying a BulkNotifyRequest body.
    @WebMethod(operationName = "ProcessBulkNotification", action = "ProcessBulkNotification")
    @Oneway
    public void processBulkNotification(@WebParam(name = "bulkNotifyRequest", targetNamespace =
            "http://xmlns.oracle.com/idm/identity/webservice/Plugin", partName =
            "bulkNotifyRequestMessagePart") BulkNotifyRequest bulkNotifyRequest);

}

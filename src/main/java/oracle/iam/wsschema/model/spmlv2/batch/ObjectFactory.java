package oracle.iam.wsschema.model.spmlv2.batch;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

import oracle.iam.wsschema.model.spmlv2.core.AddResponseType;
import oracle.iam.wsschema.model.spmlv2.core.ModifyResponseType;
import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the oracle.iam.wsschema.model.spmlv2.batch package.</p>
 */
@XmlRegistry
public class ObjectFactory {
    /**
     * These QNames must match the namespace and names used in the XmlElementRef entries of
     * BatchResponseType, or the refs will not resolve.
     */
    private final static QName _BatchRequest_QNAME = new QName("urn:oasis:names:tc:SPML:2:0:batch", "batchRequest");
    private final static QName _BatchResponse_QNAME = new QName("urn:oasis:names:tc:SPML:2:0:batch", "batchResponse");
    private final static QName _BatchResponseTypeAddResponse_QNAME = new QName("urn:oasis:names:tc:SPML:2:0:batch", "addResponse");
    private final static QName _BatchResponseTypeModifyResponse_QNAME = new QName("urn:oasis:names:tc:SPML:2:0:batch", "modifyResponse");
    private final static QName _BatchResponseTypeDeleteResponse_QNAME = new QName("urn:oasis:names:tc:SPML:2:0:batch", "deleteResponse");
    private final static QName _BatchResponseTypeResetPasswordResponse_QNAME = new QName("urn:oasis:names:tc:SPML:2:0:batch", "resetPasswordResponse");

    /**
     * <p>Create a new ObjectFactory that can be used 
     * to create new instances of schema derived classes 
     * for package: oracle.iam.wsschema.model.spmlv2.batch</p>
     */
    public ObjectFactory() {
    }

    /**
     * <p>Create an instance of {@link BatchRequestType }</p>
     */
    public BatchRequestType createBatchRequestType() {
        return new BatchRequestType();
    }

    /**
     * <p>Create an instance of {@link BatchResponseType }</p>
     */
    public BatchResponseType createBatchResponseType() {
        return new BatchResponseType();
    }

    /**
     * <p>Create an instance of {@link JAXBElement }{@code <} {@link BatchRequestType }{@code >}</p>
     */
    @XmlElementDecl(namespace = "urn:oasis:names:tc:SPML:2:0:batch", name = "batchRequest")
    public JAXBElement<BatchRequestType> createBatchRequest(BatchRequestType value) {
        // A null scope makes this a global element declaration, usable as a document root.
        return new JAXBElement<BatchRequestType>(_BatchRequest_QNAME, BatchRequestType.class, null, value);
    }

    /**
     * <p>Create an instance of {@link JAXBElement }{@code <} {@link BatchResponseType }{@code >}</p>
     */
    @XmlElementDecl(namespace = "urn:oasis:names:tc:SPML:2:0:batch", name = "batchResponse")
    public JAXBElement<BatchResponseType> createBatchResponse(BatchResponseType value) {
        return new JAXBElement<BatchResponseType>(_BatchResponse_QNAME, BatchResponseType.class, null, value);
    }

    /**
     * <p>Create an instance of {@link JAXBElement }{@code <} {@link AddResponseType }{@code >}</p>
     */
    @XmlElementDecl(namespace = "urn:oasis:names:tc:SPML:2:0:batch", name = "addResponse", scope = BatchResponseType.class)
    public JAXBElement<AddResponseType> createBatchResponseTypeAddResponse(AddResponseType value) {
        // The BatchResponseType scope limits this declaration to children of a batch response, so
        // it does not clash with the core addResponse element.
        return new JAXBElement<AddResponseType>(_BatchResponseTypeAddResponse_QNAME, AddResponseType.class, BatchResponseType.class, value);
    }

    /**
     * <p>Create an instance of {@link JAXBElement }{@code <} {@link ModifyResponseType }{@code >}</p>
     */
    @XmlElementDecl(namespace = "urn:oasis:names:tc:SPML:2:0:batch", name = "modifyResponse", scope = BatchResponseType.class)
    public JAXBElement<ModifyResponseType> createBatchResponseTypeModifyResponse(ModifyResponseType value) {
        return new JAXBElement<ModifyResponseType>(_BatchResponseTypeModifyResponse_QNAME, ModifyResponseType.class, BatchResponseType.class, value);
    }

    /**
     * <p>Create an instance of {@link JAXBElement }{@code <} {@link ResponseType }{@code >}</p>
     */
    @XmlElementDecl(namespace = "urn:oasis:names:tc:SPML:2:0:batch", name = "deleteResponse", scope = BatchResponseType.class)
    public JAXBElement<ResponseType> createBatchResponseTypeDeleteResponse(ResponseType value) {
        // This shares the ResponseType class with resetPasswordResponse; only the QName tells the
        // two apart.
        return new JAXBElement<ResponseType>(_BatchResponseTypeDeleteResponse_QNAME, ResponseType.class, BatchResponseType.class, value);
    }

    /**
     * <p>Create an instance of {@link JAXBElement }{@code <} {@link ResponseType }{@code >}</p>
     */
    @XmlElementDecl(namespace = "urn:oasis:names:tc:SPML:2:0:batch", name = "resetPasswordResponse", scope = BatchResponseType.class)
    public JAXBElement<ResponseType> createBatchResponseTypeResetPasswordResponse(ResponseType value) {
        // This is scoped the same way as deleteResponse, so the element name is the only thing
        // that marks the response as a password reset.
        return new JAXBElement<ResponseType>(_BatchResponseTypeResetPasswordResponse_QNAME, ResponseType.class, BatchResponseType.class, value);
    }

}

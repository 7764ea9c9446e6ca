package oracle.iam.asyncwsclient.impl;

import oracle.iam.wsschema.model.common.pso.LocalizedString;

import java.io.Serializable;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the oracle.iam.asyncwsclient.impl package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory implements Serializable
{

    /**
     * Element name used by createNotifyRequest. It must match the schema's notifyRequest element.
     */
    private final static QName _NotifyRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "notifyRequest");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: oracle.iam.asyncwsclient.impl
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link PostProcessingRequest }
     * 
     */
    public PostProcessingRequest createPostProcessingRequest() {
        // Each factory method returns a new, empty instance. Required fields are left unset.
        return new PostProcessingRequest();
    }

    /**
     * Create an instance of {@link BasicRequest }
     * 
     */
    public BasicRequest createBasicRequest() {
        // Each call returns a new, empty instance with required fields unset.
        return new BasicRequest();
    }

    /**
     * Create an instance of {@link RequestData }
     * 
     */
    public RequestData createRequestData() {
        // Each call returns a new, empty instance with required fields unset.
        return new RequestData();
    }

    /**
     * Create an instance of {@link NotifyRequestType }
     * 
     */
    public NotifyRequestType createNotifyRequestType() {
        // Each call returns a new, empty instance with required fields unset.
        return new NotifyRequestType();
    }

    /**
     * Create an instance of {@link StatusChangeRequest }
     * 
     */
    public StatusChangeRequest createStatusChangeRequest() {
        // Each call returns a new, empty instance with required fields unset.
        return new StatusChangeRequest();
    }

    /**
     * Create an instance of {@link RoleSodConflicts }
     * 
     */
    public RoleSodConflicts createRoleSodConflicts() {
        // Each call returns a new, empty instance with required fields unset.
        return new RoleSodConflicts();
    }

    /**
     * Create an instance of {@link BulkNotifyRequest }
     * 
     */
    public BulkNotifyRequest createBulkNotifyRequest() {
        // Each call returns a new, empty instance with required fields unset.
        return new BulkNotifyRequest();
    }

    /**
     * Create an instance of {@link ValidationRequest }
     * 
     */
    public ValidationRequest createValidationRequest() {
        // Each call returns a new, empty instance with required fields unset.
        return new ValidationRequest();
    }

    /**
     * Create an instance of {@link ValidationResponse }
     * 
     */
    public ValidationResponse createValidationResponse() {
        // Each call returns a new, empty instance with required fields unset.
        return new ValidationResponse();
    }

    /**
     * Create an instance of {@link BasicResponse }
     * 
     */
    public BasicResponse createBasicResponse() {
        // Each call returns a new, empty instance with required fields unset.
        return new BasicResponse();
    }

    /**
     * Create an instance of {@link ErrorMessage }
     * 
     */
    public ErrorMessage createErrorMessage() {
        // Each call returns a new, empty instance with required fields unset.
        return new ErrorMessage();
    }

    /**
     * Create an instance of {@link PreProcessingRequest }
     * 
     */
    public PreProcessingRequest createPreProcessingRequest() {
        // Each call returns a new, empty instance with required fields unset.
        return new PreProcessingRequest();
    }

    /**
     * Create an instance of {@link PreProcessingResponse }
     * 
     */
    public PreProcessingResponse createPreProcessingResponse() {
        // Each call returns a new, empty instance with required fields unset.
        return new PreProcessingResponse();
    }

    /**
     * Create an instance of {@link PostProcessingResponse }
     * 
     */
    public PostProcessingResponse createPostProcessingResponse() {
        // Each call returns a new, empty instance with required fields unset.
        return new PostProcessingResponse();
    }

    /**
     * Create an instance of {@link CompletionRequest }
     * 
     */
    public CompletionRequest createCompletionRequest() {
        // The status attribute is required but is left null, so callers must set it.
        return new CompletionRequest();
    }

    /**
     * Create an instance of {@link LocalizedString }
     * 
     */
    public LocalizedString createLocalizedString() {
        // Each call returns a new, empty instance with required fields unset.
        return new LocalizedString();
    }

    /**
     * Create an instance of {@link Modification }
     * 
     */
    public Modification createModification() {
        // The path and mode attributes are required but are left null.
        return new Modification();
    }

    /**
     * Create an instance of {@link Modifications }
     * 
     */
    public Modifications createModifications() {
        // Each call returns a new, empty instance with required fields unset.
        return new Modifications();
    }

    /**
     * Create an instance of {@link PluginData }
     * 
     */
    public PluginData createPluginData() {
        // Each call returns a new, empty instance with required fields unset.
        return new PluginData();
    }

    /**
     * Create an instance of {@link PSO }
     * 
     */
    public PSO createPSO() {
        // Each call returns a new, empty instance with required fields unset.
        return new PSO();
    }

    /**
     * Create an instance of {@link Relation }
     * 
     */
    public Relation createRelation() {
        // Each call returns a new, empty instance with required fields unset.
        return new Relation();
    }

    /**
     * Create an instance of {@link Relations }
     * 
     */
    public Relations createRelations() {
        // Each call returns a new, empty instance with required fields unset.
        return new Relations();
    }

    /**
     * Create an instance of {@link RoleSodConflict }
     * 
     */
    public RoleSodConflict createRoleSodConflict() {
        // Each call returns a new, empty instance with required fields unset.
        return new RoleSodConflict();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NotifyRequestType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", name = "notifyRequest")
    public JAXBElement<NotifyRequestType> createNotifyRequest(NotifyRequestType value) {
        // NotifyRequestType has no root element of its own, so it is wrapped here to give it the
        // notifyRequest element name. The scope is null, which makes the declaration global.
        return new JAXBElement<NotifyRequestType>(_NotifyRequest_QNAME, NotifyRequestType.class, null, value);
    }

}

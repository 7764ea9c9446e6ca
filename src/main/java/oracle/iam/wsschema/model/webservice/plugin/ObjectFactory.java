package oracle.iam.wsschema.model.webservice.plugin;

import oracle.iam.wsschema.model.common.pso.LocalizedString;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the oracle.iam.wsschema.model.webservice.plugin package.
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
public class ObjectFactory {

    private final static QName _NotifyRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/webservice/Plugin", "notifyRequest");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: oracle.iam.wsschema.model.webservice.plugin
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link PostProcessingRequest }
     * 
     */
    public PostProcessingRequest createPostProcessingRequest() {
        // Each factory method returns a fresh, empty instance with all fields unset and lists
        // created lazily.
        return new PostProcessingRequest();
    }

    /**
     * Create an instance of {@link BasicRequest }
     * 
     */
    public BasicRequest createBasicRequest() {
        return new BasicRequest();
    }

    /**
     * Create an instance of {@link RequestData }
     * 
     */
    public RequestData createRequestData() {
        return new RequestData();
    }

    /**
     * Create an instance of {@link NotifyRequestType }
     * 
     */
    public NotifyRequestType createNotifyRequestType() {
        return new NotifyRequestType();
    }

    /**
     * Create an instance of {@link StatusChangeRequest }
     * 
     */
    public StatusChangeRequest createStatusChangeRequest() {
        return new StatusChangeRequest();
    }

    /**
     * Create an instance of {@link RoleSodConflicts }
     * 
     */
    public RoleSodConflicts createRoleSodConflicts() {
        return new RoleSodConflicts();
    }

    /**
     * Create an instance of {@link BulkNotifyRequest }
     * 
     */
    public BulkNotifyRequest createBulkNotifyRequest() {
        return new BulkNotifyRequest();
    }

    /**
     * Create an instance of {@link ValidationRequest }
     * 
     */
    public ValidationRequest createValidationRequest() {
        return new ValidationRequest();
    }

    /**
     * Create an instance of {@link ValidationResponse }
     * 
     */
    public ValidationResponse createValidationResponse() {
        return new ValidationResponse();
    }

    /**
     * Create an instance of {@link BasicResponse }
     * 
     */
    public BasicResponse createBasicResponse() {
        // A new BasicResponse has a null result even though the schema requires one, so callers
        // must set it before marshalling.
        return new BasicResponse();
    }

    /**
     * Create an instance of {@link ErrorMessage }
     * 
     */
    public ErrorMessage createErrorMessage() {
        return new ErrorMessage();
    }

    /**
     * Create an instance of {@link PreProcessingRequest }
     * 
     */
    public PreProcessingRequest createPreProcessingRequest() {
        return new PreProcessingRequest();
    }

    /**
     * Create an instance of {@link PreProcessingResponse }
     * 
     */
    public PreProcessingResponse createPreProcessingResponse() {
        return new PreProcessingResponse();
    }

    /**
     * Create an instance of {@link PostProcessingResponse }
     * 
     */
    public PostProcessingResponse createPostProcessingResponse() {
        return new PostProcessingResponse();
    }

    /**
     * Create an instance of {@link CompletionRequest }
     * 
     */
    public CompletionRequest createCompletionRequest() {
        return new CompletionRequest();
    }

    /**
     * Create an instance of {@link LocalizedString }
     * 
     */
    public LocalizedString createLocalizedString() {
        return new LocalizedString();
    }

    /**
     * Create an instance of {@link Modification }
     * 
     */
    public Modification createModification() {
        return new Modification();
    }

    /**
     * Create an instance of {@link Modifications }
     * 
     */
    public Modifications createModifications() {
        return new Modifications();
    }

    /**
     * Create an instance of {@link PluginData }
     * 
     */
    public PluginData createPluginData() {
        return new PluginData();
    }

    /**
     * Create an instance of {@link PSO }
     * 
     */
    public PSO createPSO() {
        return new PSO();
    }

    /**
     * Create an instance of {@link Relation }
     * 
     */
    public Relation createRelation() {
        return new Relation();
    }

    /**
     * Create an instance of {@link Relations }
     * 
     */
    public Relations createRelations() {
        return new Relations();
    }

    /**
     * Create an instance of {@link RoleSodConflict }
     * 
     */
    public RoleSodConflict createRoleSodConflict() {
        return new RoleSodConflict();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link NotifyRequestType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/webservice/Plugin", name = "notifyRequest")
    public JAXBElement<NotifyRequestType> createNotifyRequest(NotifyRequestType value) {
        // The null scope makes this a global element; a BulkNotifyRequest holds the same type as
        // repeated child elements instead.
        return new JAXBElement<NotifyRequestType>(_NotifyRequest_QNAME, NotifyRequestType.class, null, value);
    }

}

package oracle.iam.wsschema.model.spmlv2custom.policy;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the oracle.iam.wsschema.model.spmlv2custom.policy package.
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

    private final static QName _ListPoliciesRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/Policy", "listPoliciesRequest");
    private final static QName _ListPoliciesResponse_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/Policy", "listPoliciesResponse");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: oracle.iam.wsschema.model.spmlv2custom.policy
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ListPoliciesRequestType }
     * 
     */
    public ListPoliciesRequestType createListPoliciesRequestType() {
        // The request and response types carry no @XmlRootElement, so they can only be marshalled
        // as a root when wrapped by the JAXBElement methods below.
        return new ListPoliciesRequestType();
    }

    /**
     * Create an instance of {@link ListPoliciesResponseType }
     * 
     */
    public ListPoliciesResponseType createListPoliciesResponseType() {
        return new ListPoliciesResponseType();
    }

    /**
     * Create an instance of {@link PolicyInfoType }
     * 
     */
    public PolicyInfoType createPolicyInfoType() {
        return new PolicyInfoType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListPoliciesRequestType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/Policy", name = "listPoliciesRequest")
    public JAXBElement<ListPoliciesRequestType> createListPoliciesRequest(ListPoliciesRequestType value) {
        // The null scope makes this a global element, which lets it serve as a document root.
        return new JAXBElement<ListPoliciesRequestType>(_ListPoliciesRequest_QNAME, ListPoliciesRequestType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ListPoliciesResponseType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/Policy", name = "listPoliciesResponse")
    public JAXBElement<ListPoliciesResponseType> createListPoliciesResponse(ListPoliciesResponseType value) {
        // Same global wrapping as the request; the value passed in is wrapped as given.
        return new JAXBElement<ListPoliciesResponseType>(_ListPoliciesResponse_QNAME, ListPoliciesResponseType.class, null, value);
    }

}

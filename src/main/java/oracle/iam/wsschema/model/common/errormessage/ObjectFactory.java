/*
 * JAXB registry that builds the error-message types and wraps them as the global elements
 * errorMessage and errors.
 */
package oracle.iam.wsschema.model.common.errormessage;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	
    /**
     * Names the errorMessage root element so createErrorMessage can wrap a value without extra
     * schema lookups.
     */
    private final static QName _ErrorMessage_QNAME = new QName("http://xmlns.oracle.com/idm/identity/ErrorMessage", "errorMessage");
    
    private final static QName _Errors_QNAME = new QName("http://xmlns.oracle.com/idm/identity/ErrorMessage", "errors");

    
    public ErrorMessageType createErrorMessageType() {
        return new ErrorMessageType();
    }

    
    public Errors createErrors() {
        return new Errors();
    }

    
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/ErrorMessage", name = "errorMessage")
    public JAXBElement<ErrorMessageType> createErrorMessage(ErrorMessageType value) {
        // The null scope marks the wrapper as a global element, so it can be marshalled as a
        // document root.
        return new JAXBElement<ErrorMessageType>(_ErrorMessage_QNAME, ErrorMessageType.class, null, value);
    }

    
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/ErrorMessage", name = "errors")
    public JAXBElement<Errors> createErrors(Errors value) {
        // Wraps an Errors value so it marshals as an errors element even though Errors has no
        // XmlRootElement annotation.
        return new JAXBElement<Errors>(_Errors_QNAME, Errors.class, null, value);
    }

}

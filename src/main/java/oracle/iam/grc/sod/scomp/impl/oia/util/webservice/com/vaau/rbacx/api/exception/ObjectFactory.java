package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.exception;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 *
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.vaau.rbacx.api.exception package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /** * QName RbacxServiceExceptionErrorMessage_QNAME. */
    private final static QName _RbacxServiceExceptionErrorMessage_QNAME
                    = new QName("http://exception.api.rbacx.vaau.com", "errorMessage");

    /** * QName RbacxServiceExceptionErrorCode_QNAME. */
    private final static QName _RbacxServiceExceptionErrorCode_QNAME
                    = new QName("http://exception.api.rbacx.vaau.com", "errorCode");

    /** * QName RbacxServiceExceptionDetailedErrorMessage_QNAME. */
    private final static QName _RbacxServiceExceptionDetailedErrorMessage_QNAME
                    = new QName("http://exception.api.rbacx.vaau.com", "detailedErrorMessage");

    /**
     * Creates a new ObjectFactory that can be used to create new
     * instances of schema derived classes for package:
     * com.vaau.rbacx.api.exception.
     *
     */
    public ObjectFactory() {
        // default constructor
    }

    /**
     * Create an instance of {@link RbacxServiceException }.
     *
     * @return RbacxServiceException.
     */
    public RbacxServiceException createRbacxServiceException() {
        // The returned object has all three fields null, so none of its elements is written until
        // a setter is given a JAXBElement from one of the factory methods below.
        return new RbacxServiceException();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}.
     *
     * @param value String
     * @return JAXBElement<String>
     */
    @XmlElementDecl(namespace = "http://exception.api.rbacx.vaau.com", name = "errorMessage", scope = RbacxServiceException.class)
    public JAXBElement<String> createRbacxServiceExceptionErrorMessage(final String value) {
        // The scope ties this element to RbacxServiceException, so the same name appearing
        // elsewhere does not bind here. Passing a null value still yields an element object; the
        // field holding it then marshals as present rather than absent.
        return new JAXBElement<String>(_RbacxServiceExceptionErrorMessage_QNAME, String.class, RbacxServiceException.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}.
     *
     * @param value String
     * @return JAXBElement<String>
     */
    @XmlElementDecl(namespace = "http://exception.api.rbacx.vaau.com", name = "errorCode", scope = RbacxServiceException.class)
    public JAXBElement<String> createRbacxServiceExceptionErrorCode(final String value) {
        // Same QName namespace as the package schema, so the qualified name must match what the
        // service sends or the field stays null on unmarshal.
        return new JAXBElement<String>(_RbacxServiceExceptionErrorCode_QNAME, String.class, RbacxServiceException.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}.
     *
     * @param value String
     * @return JAXBElement<String>
     */
    @XmlElementDecl(namespace = "http://exception.api.rbacx.vaau.com", name = "detailedErrorMessage", scope = RbacxServiceException.class)
    public JAXBElement<String> createRbacxServiceExceptionDetailedErrorMessage(final String value) {
        // Uses the third QName; swapping constants between these methods would silently put text
        // under the wrong element name.
        return new JAXBElement<String>(_RbacxServiceExceptionDetailedErrorMessage_QNAME, String.class, RbacxServiceException.class, value);
    }

}

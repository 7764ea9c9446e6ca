package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.service;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

import oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.exception.RbacxServiceException;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.vaau.rbacx.api.service package.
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

    /** * QName RbacxServiceException_QNAME.  */
    private final static QName _RbacxServiceException_QNAME
                    = new QName("http://service.api.rbacx.vaau.com", "RbacxServiceException");

    /**
     * Creates a new ObjectFactory that can be used to create new
     * instances of schema derived classes for package:
     * com.vaau.rbacx.api.service.
     *
     */
    public ObjectFactory() {
        // default constructor
    }

    /**
     * Create an instance of {@link CheckForAuditExceptions }.
     *
     * @return CheckForAuditExceptions.
     */
    public CheckForAuditExceptions createCheckForAuditExceptions() {
        return new CheckForAuditExceptions();
    }

    /**
     * Create an instance of {@link CheckUserInRoleForAuditExceptions }.
     *
     * @return CheckUserInRoleForAuditExceptions.
     */
    public CheckUserInRoleForAuditExceptions createCheckUserInRoleForAuditExceptions() {
        return new CheckUserInRoleForAuditExceptions();
    }

    /**
     * Create an instance of {@link CheckUserInRoleForAuditExceptionsResponse }.
     *
     * @return CheckUserInRoleForAuditExceptionsResponse.
     */
    public CheckUserInRoleForAuditExceptionsResponse createCheckUserInRoleForAuditExceptionsResponse() {
        return new CheckUserInRoleForAuditExceptionsResponse();
    }

    /**
     * Create an instance of {@link MitigateExceptionResponse }.
     *
     * @return MitigateExceptionResponse.
     */
    public MitigateExceptionResponse createMitigateExceptionResponse() {
        return new MitigateExceptionResponse();
    }

    /**
     * Create an instance of {@link CheckForAuditExceptionsResponse }.
     *
     * @return CheckForAuditExceptionsResponse.
     */
    public CheckForAuditExceptionsResponse createCheckForAuditExceptionsResponse() {
        return new CheckForAuditExceptionsResponse();
    }

    /**
     * Create an instance of {@link GetAllOpenAuditExceptions }.
     *
     * @return GetAllOpenAuditExceptions.
     */
    public GetAllOpenAuditExceptions createGetAllOpenAuditExceptions() {
        return new GetAllOpenAuditExceptions();
    }

    /**
     * Create an instance of {@link TestConnection }.
     *
     * @return TestConnection.
     */
    public TestConnection createTestConnection() {
        return new TestConnection();
    }

    /**
     * Create an instance of {@link GetAuditExceptions }.
     *
     * @return GetAuditExceptions.
     */
    public GetAuditExceptions createGetAuditExceptions() {
        return new GetAuditExceptions();
    }

    /**
     * Create an instance of {@link GetVersionResponse }.
     *
     * @return GetVersionResponse.
     */
    public GetVersionResponse createGetVersionResponse() {
        return new GetVersionResponse();
    }

    /**
     * Create an instance of {@link GetAuditExceptionsByUserResponse }.
     *
     * @return GetAuditExceptionsByUserResponse.
     */
    public GetAuditExceptionsByUserResponse createGetAuditExceptionsByUserResponse() {
        return new GetAuditExceptionsByUserResponse();
    }

    /**
     * Create an instance of {@link GetAllOpenAuditExceptionsResponse }.
     *
     * @return GetAllOpenAuditExceptionsResponse.
     */
    public GetAllOpenAuditExceptionsResponse createGetAllOpenAuditExceptionsResponse() {
        return new GetAllOpenAuditExceptionsResponse();
    }

    /**
     * Create an instance of {@link TestConnectionResponse }.
     *
     * @return TestConnectionResponse.
     */
    public TestConnectionResponse createTestConnectionResponse() {
        return new TestConnectionResponse();
    }

    /**
     * Create an instance of {@link GetVersion }.
     *
     * @return GetVersion.
     */
    public GetVersion createGetVersion() {
        return new GetVersion();
    }

    /**
     * Create an instance of {@link GetAuditExceptionsResponse }.
     *
     * @return GetAuditExceptionsResponse.
     */
    public GetAuditExceptionsResponse createGetAuditExceptionsResponse() {
        return new GetAuditExceptionsResponse();
    }

    /**
     * Create an instance of {@link MitigateException }.
     *
     * @return MitigateException.
     */
    public MitigateException createMitigateException() {
        return new MitigateException();
    }

    /**
     * Create an instance of {@link GetAuditExceptionsByUser }.
     *
     * @return GetAuditExceptionsByUser.
     */
    public GetAuditExceptionsByUser createGetAuditExceptionsByUser() {
        return new GetAuditExceptionsByUser();
    }

    /**
     * Create an instance of {@link ArrayOfString }.
     *
     * @return ArrayOfString.
     */
    public ArrayOfString createArrayOfString() {
        return new ArrayOfString();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link RbacxServiceException }{@code >}}.
     *
     * @param value Rbacx Service Exception
     * @return JAXBElement Rbacx Service Exception
     */
    @XmlElementDecl(namespace = "http://service.api.rbacx.vaau.com", name = "RbacxServiceException")
    public JAXBElement<RbacxServiceException> createRbacxServiceException(final RbacxServiceException value) {
        // The null scope makes this a global element in the service namespace, unlike the scoped
        // elements in the exception package factory.
        return new JAXBElement<RbacxServiceException>(_RbacxServiceException_QNAME, RbacxServiceException.class, null, value);
    }

}

/*
 * Acts as the JAXB registry for the AdvancedPassword message types. A JAXBContext built on this
 * package finds the class through @XmlRegistry, uses the no-argument create...Type methods to
 * build empty beans, and reads the @XmlElementDecl methods to learn which global element name maps
 * to which Java type. On unmarshalling, a root element such as lookupUserPasswordChallengesRequest
 * is matched against those declarations. On marshalling, a caller wraps a bean with the matching
 * create method so that it is written under that element name.
 */
package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

import oracle.iam.wsschema.model.spmlv2.core.RequestType;
import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>Java class to create new instances defined in this package
 *
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _LookupPasswordPolicyDescriptionRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword",
            "lookupPasswordPolicyDescriptionRequest");
    private final static QName _LookupPasswordPolicyDescriptionResponse_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword",
            "lookupPasswordPolicyDescriptionResponse");
    private final static QName _LookupPasswordChallengesRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword",
            "lookupPasswordChallengesRequest");
    private final static QName _LookupPasswordChallengesResponse_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword",
            "lookupPasswordChallengesResponse");
    private final static QName _SetUserPasswordChallengesRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword",
            "setUserPasswordChallengesRequest");
    private final static QName _SetUserPasswordChallengesResponse_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword",
            "setUserPasswordChallengesResponse");
    /**
     * The names with and without "User" are separate elements, each with its own constant and
     * factory method, so the two must not be swapped.
     */
    private final static QName _LookupUserPasswordChallengesRequest_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword",
            "lookupUserPasswordChallengesRequest");
    private final static QName _LookupUserPasswordChallengesResponse_QNAME = new QName("http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword",
            "lookupUserPasswordChallengesResponse");

    /**
     * JAXB creates the registry by reflection, so it needs this public no-argument constructor.
     */
    public ObjectFactory() {
    }

    /**
     * <p>Creates a new instance of {@link LookupPasswordPolicyDescriptionRequestType }</p>
     *
     * @return LookupPasswordPolicyDescriptionRequestType LookupPasswordPolicyDescriptionRequestType
     */
    public LookupPasswordPolicyDescriptionRequestType createLookupPasswordPolicyDescriptionRequestType() {
        // The new bean's identityPSOID starts null, which the schema allows because that element
        // is optional.
        return new LookupPasswordPolicyDescriptionRequestType();
    }

    /**
     * <p>Creates a new instance of {@link LookupPasswordPolicyDescriptionResponseType }</p>
     *
     * @return LookupPasswordPolicyDescriptionResponseType LookupPasswordPolicyDescriptionResponseType
     */
    public LookupPasswordPolicyDescriptionResponseType createLookupPasswordPolicyDescriptionResponseType() {
        return new LookupPasswordPolicyDescriptionResponseType();
    }

    /**
     * <p>Creates a new instance of {@link LookupUserPasswordChallengesRequestType }</p>
     *
     * @return LookupUserPasswordChallengesRequestType LookupUserPasswordChallengesRequestType
     */
    public LookupUserPasswordChallengesRequestType createLookupUserPasswordChallengesRequestType() {
        // Here identityPSOID is required by the schema but starts null, so it must be set before
        // marshalling for the output to match the schema.
        return new LookupUserPasswordChallengesRequestType();
    }

    /**
     * <p>Creates a new instance of {@link SetUserPasswordChallengesRequestType }</p>
     *
     * @return SetUserPasswordChallengesRequestType SetUserPasswordChallengesRequestType
     */
    public SetUserPasswordChallengesRequestType createSetUserPasswordChallengesRequestType() {
        // The challenges list is created lazily by its getter and has no setter, so items are
        // added through getChallenges().
        return new SetUserPasswordChallengesRequestType();
    }

    /**
     * <p>Creates a new instance of {@link LookupUserPasswordChallengesResponseType }</p>
     *
     * @return LookupUserPasswordChallengesResponseType LookupUserPasswordChallengesResponseType
     */
    public LookupUserPasswordChallengesResponseType createLookupUserPasswordChallengesResponseType() {
        return new LookupUserPasswordChallengesResponseType();
    }

    /**
     * <p>Creates a new instance of {@link PasswordChallengeType }</p>
     *
     * @return PasswordChallengeType PasswordChallengeType
     */
    public PasswordChallengeType createPasswordChallengeType() {
        // challengeId is a required attribute but starts null, so set it before the bean is
        // marshalled.
        return new PasswordChallengeType();
    }

    /**
     * <p>Creates a new instance of {@link LookupPasswordChallengesResponseType }</p>
     *
     * @return LookupPasswordChallengesResponseType LookupPasswordChallengesResponseType
     */
    public LookupPasswordChallengesResponseType createLookupPasswordChallengesResponseType() {
        return new LookupPasswordChallengesResponseType();
    }

    /**
     * Declares lookupPasswordPolicyDescriptionRequest as a global element whose content is
     * LookupPasswordPolicyDescriptionRequestType. Unmarshalling that element yields a JAXBElement
     * holding such a bean.
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "lookupPasswordPolicyDescriptionRequest")
    public JAXBElement<LookupPasswordPolicyDescriptionRequestType> createLookupPasswordPolicyDescriptionRequest(LookupPasswordPolicyDescriptionRequestType value) {
        // A null scope marks the element as global rather than local to an enclosing type.
        return new JAXBElement<LookupPasswordPolicyDescriptionRequestType>(_LookupPasswordPolicyDescriptionRequest_QNAME, LookupPasswordPolicyDescriptionRequestType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "lookupPasswordPolicyDescriptionResponse")
    public JAXBElement<LookupPasswordPolicyDescriptionResponseType> createLookupPasswordPolicyDescriptionResponse(LookupPasswordPolicyDescriptionResponseType value) {
        return new JAXBElement<LookupPasswordPolicyDescriptionResponseType>(_LookupPasswordPolicyDescriptionResponse_QNAME, LookupPasswordPolicyDescriptionResponseType.class, null, value);
    }

    /**
     * This element is typed as the plain core RequestType, so any RequestType instance, subclass
     * or not, can be wrapped here.
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "lookupPasswordChallengesRequest")
    public JAXBElement<RequestType> createLookupPasswordChallengesRequest(RequestType value) {
        // If the wrapped value is a subclass of RequestType, JAXB writes an xsi:type attribute so
        // a reader can restore the actual class.
        return new JAXBElement<RequestType>(_LookupPasswordChallengesRequest_QNAME, RequestType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "lookupPasswordChallengesResponse")
    public JAXBElement<LookupUserPasswordChallengesRequestType> createLookupPasswordChallengesResponse(LookupUserPasswordChallengesRequestType value) {
        return new JAXBElement<LookupUserPasswordChallengesRequestType>(_LookupPasswordChallengesResponse_QNAME, LookupUserPasswordChallengesRequestType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "setUserPasswordChallengesRequest")
    public JAXBElement<SetUserPasswordChallengesRequestType> createSetUserPasswordChallengesRequest(SetUserPasswordChallengesRequestType value) {
        return new JAXBElement<SetUserPasswordChallengesRequestType>(_SetUserPasswordChallengesRequest_QNAME, SetUserPasswordChallengesRequestType.class, null, value);
    }

    /**
     * The response element reuses the core ResponseType and adds no content of its own from this
     * package.
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "setUserPasswordChallengesResponse")
    public JAXBElement<ResponseType> createSetUserPasswordChallengesResponse(ResponseType value) {
        return new JAXBElement<ResponseType>(_SetUserPasswordChallengesResponse_QNAME, ResponseType.class, null, value);
    }

    /**
     * Unmarshalled lookupUserPasswordChallengesRequest content is built as a
     * LookupUserPasswordChallengesRequestType.
     */
    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "lookupUserPasswordChallengesRequest")
    public JAXBElement<LookupUserPasswordChallengesRequestType> createLookupUserPasswordChallengesRequest(LookupUserPasswordChallengesRequestType value) {
        return new JAXBElement<LookupUserPasswordChallengesRequestType>(_LookupUserPasswordChallengesRequest_QNAME, LookupUserPasswordChallengesRequestType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://xmlns.oracle.com/idm/identity/spmlv2custom/AdvancedPassword", name = "lookupUserPasswordChallengesResponse")
    public JAXBElement<LookupUserPasswordChallengesResponseType> createLookupUserPasswordChallengesResponse(LookupUserPasswordChallengesResponseType value) {
        // Passing the declared type class lets JAXB marshal the value without an xsi:type
        // attribute when its class is exactly this type.
        return new JAXBElement<LookupUserPasswordChallengesResponseType>(_LookupUserPasswordChallengesResponse_QNAME, LookupUserPasswordChallengesResponseType.class, null, value);
    }

}

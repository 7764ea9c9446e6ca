package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.exception;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * This Class is equivalent Java Class of VAAU-RbacXServices.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RbacxServiceException", propOrder = {
    "detailedErrorMessage",
    "errorCode",
    "errorMessage"
})
public class RbacxServiceException {

    /** * exception detailed error message. */
    @XmlElementRef(
                    name = "detailedErrorMessage",
                    namespace = "http://exception.api.rbacx.vaau.com",
                    type = JAXBElement.class)
    protected JAXBElement<String> detailedErrorMessage;

    /** * exception error code. */
    @XmlElementRef(name = "errorCode",
                    namespace = "http://exception.api.rbacx.vaau.com",
                    type = JAXBElement.class)
    protected JAXBElement<String> errorCode;

    /** * exception error message. */
    @XmlElementRef(name = "errorMessage",
                    namespace = "http://exception.api.rbacx.vaau.com",
                    type = JAXBElement.class)
    protected JAXBElement<String> errorMessage;

    /**
     * Gets the value of the detailedErrorMessage property.
     *
     * @return JAXBElement
     */
    public JAXBElement<String> getDetailedErrorMessage() {
        // Returns null when the element was absent in the XML; callers must check before calling
        // getValue.
        return detailedErrorMessage;
    }

    /**
     * Sets the value of the detailedErrorMessage property.
     *
     * @param value
     */
    public void setDetailedErrorMessage(final JAXBElement<String> value) {
        // Accepts only an element built with the matching QName; a wrong name here is not checked
        // on set.
        this.detailedErrorMessage = value;
    }

    /**
     * Gets the value of the errorCode property.
     *
     * @return JAXBElement
     */
    public JAXBElement<String> getErrorCode() {
        // Null means the errorCode element did not appear.
        return errorCode;
    }

    /**
     * Sets the value of the errorCode property.
     *
     * @param value
     */
    public void setErrorCode(final JAXBElement<String> value) {
        // Use ObjectFactory.createRbacxServiceExceptionErrorCode to build the value.
        this.errorCode = value;
    }

    /**
     * Gets the value of the errorMessage property.
     *
     * @return JAXBElement
     */
    public JAXBElement<String> getErrorMessage() {
        // Null means the errorMessage element did not appear.
        return errorMessage;
    }

    /**
     * Sets the value of the errorMessage property.
     *
     * @param value
     */
    public void setErrorMessage(final JAXBElement<String> value) {
        // Use ObjectFactory.createRbacxServiceExceptionErrorMessage to build the value.
        this.errorMessage = value;
    }

}

package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RoleTypeVO complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleTypeVO", propOrder = {
    "description",
    "id",
    "label"
})
public class RoleTypeVO {

    // Wrapped in JAXBElement so that an absent element and an element sent as nil stay distinct: a
    // null field means the element is absent, while a JAXBElement whose isNil() is true means it
    // is present with xsi:nil.
    @XmlElementRef(name = "description", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> description;
    // Same wrapping as description, so a nil id can be told apart from an absent id; unwrap with
    // getValue() and expect null there when the element is nil.
    @XmlElementRef(name = "id", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<Long> id;
    // The element name and namespace must match the schema exactly, or the marshaller will not
    // recognise the label element and leaves this field null.
    @XmlElementRef(name = "label", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<String> label;

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setDescription(JAXBElement<String> value) {
        // The cast does nothing at runtime. A null argument drops the element from the marshalled
        // output, which is different from sending it as nil.
        this.description = ((JAXBElement<String> ) value);
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Long }{@code >}
     *     
     */
    public JAXBElement<Long> getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Long }{@code >}
     *     
     */
    public void setId(JAXBElement<Long> value) {
        this.id = ((JAXBElement<Long> ) value);
    }

    /**
     * Gets the value of the label property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getLabel() {
        return label;
    }

    /**
     * Sets the value of the label property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setLabel(JAXBElement<String> value) {
        this.label = ((JAXBElement<String> ) value);
    }

}

package oracle.iam.grc.sod.scomp.impl.oia.util.webservice.com.vaau.rbacx.api.domain;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AttributesVO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AttributesVO"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="attributeVOs" type="{http://domain.api.rbacx.vaau.com}ArrayOfAttributeVO" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributesVO", propOrder = {
    "attributeVOs"
})
public class AttributesVO {

    // The only element of this type. A null field marshals as an empty AttributesVO element, and a
    // nil wrapper sends the list as xsi:nil.
    @XmlElementRef(name = "attributeVOs", namespace = "http://domain.api.rbacx.vaau.com", type = JAXBElement.class)
    protected JAXBElement<ArrayOfAttributeVO> attributeVOs;

    /**
     * Gets the value of the attributeVOs property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfAttributeVO }{@code >}
     *     
     */
    public JAXBElement<ArrayOfAttributeVO> getAttributeVOs() {
        // Returns the stored wrapper, or null if the element was absent. Callers must check both
        // for null and for the nil flag before reading the list.
        return attributeVOs;
    }

    /**
     * Sets the value of the attributeVOs property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfAttributeVO }{@code >}
     *     
     */
    public void setAttributeVOs(JAXBElement<ArrayOfAttributeVO> value) {
        // Stores the reference given, with no copy. Passing null leaves the list out of the
        // output.
        this.attributeVOs = value;
    }

}

package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CompositeRoleDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CompositeRoleDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="childRole" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="compRoleDesc" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *         &lt;element name="role" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0" form="qualified"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CompositeRoleDTO", propOrder = {
    "childRole",
    "compRoleDesc",
    "role"
})
public class CompositeRoleDTO {

    // JAXBElement wrapping separates an absent element (null field) from one sent as xsi:nil (an
    // element whose value is nil).
    @XmlElementRef(name = "childRole", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> childRole;
    // With XmlElementRef, a matching element factory for this name and namespace must be
    // registered in the JAXBContext, or marshalling fails.
    @XmlElementRef(name = "compRoleDesc", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> compRoleDesc;
    // When setting a value, the JAXBElement's name must be role in the dto namespace, or the
    // element will not match the schema.
    @XmlElementRef(name = "role", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> role;

    /**
     * Gets the value of the childRole property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getChildRole() {
        // A null return means the element was absent, and a non-null element can still hold a nil
        // value, so check both.
        return childRole;
    }

    /**
     * Sets the value of the childRole property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setChildRole(JAXBElement<String> value) {
        // Passing null drops childRole from the output entirely, rather than sending an empty or
        // nil element.
        this.childRole = value;
    }

    /**
     * Gets the value of the compRoleDesc property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getCompRoleDesc() {
        // A null return means compRoleDesc was not present in the message.
        return compRoleDesc;
    }

    /**
     * Sets the value of the compRoleDesc property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setCompRoleDesc(JAXBElement<String> value) {
        // The value must be built with the name compRoleDesc in the dto namespace to marshal
        // correctly.
        this.compRoleDesc = value;
    }

    /**
     * Gets the value of the role property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getRole() {
        // Both a null wrapper and a nil or empty value are possible here.
        return role;
    }

    /**
     * Sets the value of the role property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setRole(JAXBElement<String> value) {
        // Null omits the role element from the output.
        this.role = value;
    }

}

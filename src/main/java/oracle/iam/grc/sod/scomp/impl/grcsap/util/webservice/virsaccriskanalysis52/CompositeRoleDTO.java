package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * <p>Java class for CompositeRoleDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CompositeRoleDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="childRole" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="compRoleDesc" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="role" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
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

    // A null field omits the element when marshalled, while a JAXBElement marked nil writes it
    // with xsi:nil. The wrapper is what lets callers tell "absent" from "nil".
    @XmlElementRef(name = "childRole", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> childRole;
    @XmlElementRef(name = "compRoleDesc", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> compRoleDesc;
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
        // Returns null when the element was absent from the XML. Callers must check for null
        // before calling getValue().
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
        // Stores the given wrapper as is, with no copy. Later changes to that wrapper show up
        // here. Passing null removes the element from the output.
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
        // Null means compRoleDesc was not in the message. A present but nil element instead gives
        // a wrapper whose getValue() is null.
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
        // Same reference is kept. Null omits the element on the next marshal.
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
        // Null when absent. Unwrap with getValue() only after a null check.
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
        // The element order on the wire comes from propOrder, not from the order setters are
        // called.
        this.role = value;
    }

}

package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * This has the same shape as RoleToAddDTO but is a separate schema type, so the two classes are
 * not interchangeable on the wire.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleToDeleteDTO", propOrder = {
    "role",
    "sysKey"
})
public class RoleToDeleteDTO {

    // The wrapper keeps a missing element (null field) distinct from a nil one.
    @XmlElementRef(name = "role", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> role;
    @XmlElementRef(name = "sysKey", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> sysKey;

    /**
     * Gets the value of the role property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getRole() {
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
        // Setting null removes the role element from the request.
        this.role = value;
    }

    /**
     * Gets the value of the sysKey property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getSysKey() {
        return sysKey;
    }

    /**
     * Sets the value of the sysKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setSysKey(JAXBElement<String> value) {
        // The wrapper is stored by reference, not copied.
        this.sysKey = value;
    }

}

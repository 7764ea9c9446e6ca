package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder fixes the element sequence as role, then sysKey; renaming a field requires the
 * same change here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleToAddDTO", propOrder = {
    "role",
    "sysKey"
})
public class RoleToAddDTO {

    // The element namespace differs from the service namespaces, so the ObjectFactory has to
    // create wrappers with this exact QName for them to marshal.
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
        // A null value leaves the role element out, which is not the same as an empty string.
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
        // The wrapper is stored by reference, so later changes to it are seen here.
        this.sysKey = value;
    }

}

/*
 * Holds the same role and sysKey pair as the add variant, but is bound to its own XML type
 * RoleToDeleteDTO. JAXB therefore treats the two classes as distinct types, and neither can stand
 * in for the other.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleToDeleteDTO", propOrder = {
    "role",
    "sysKey"
})
public class RoleToDeleteDTO {

    @XmlElementRef(name = "role", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> role;
    @XmlElementRef(name = "sysKey", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> sysKey;

    // Returns the wrapper as stored; check it for null before unwrapping it with getValue.
    public JAXBElement<String> getRole() {
        return role;
    }

    public void setRole(JAXBElement<String> value) {
        this.role = value;
    }

    public JAXBElement<String> getSysKey() {
        return sysKey;
    }

    public void setSysKey(JAXBElement<String> value) {
        this.sysKey = value;
    }
}

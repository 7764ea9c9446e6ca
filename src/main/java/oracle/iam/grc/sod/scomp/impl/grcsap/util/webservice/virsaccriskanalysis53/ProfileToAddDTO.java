/*
 * Pairs a profile name with a system key. Each is a JAXBElement-wrapped string, and JAXB writes
 * them in the order profile, then sysKey.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProfileToAddDTO", propOrder = {
    "profile",
    "sysKey"
})
public class ProfileToAddDTO {

    // A null wrapper leaves the element out entirely, while a wrapper flagged nil writes it with
    // xsi:nil. The service therefore receives the two cases differently.
    @XmlElementRef(name = "profile", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> profile;
    @XmlElementRef(name = "sysKey", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> sysKey;

    public JAXBElement<String> getProfile() {
        return profile;
    }

    public void setProfile(JAXBElement<String> value) {
        this.profile = value;
    }

    public JAXBElement<String> getSysKey() {
        return sysKey;
    }

    public void setSysKey(JAXBElement<String> value) {
        this.sysKey = value;
    }
}

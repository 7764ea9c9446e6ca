/*
 * Links one risk identifier to a list of actions and a list of system keys. Both lists arrive as
 * ArrayOfString containers inside JAXBElement wrappers, and JAXB writes the elements in the order
 * actions, riskId, sysKeys.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RiskActionsDTO", propOrder = {
    "actions",
    "riskId",
    "sysKeys"
})
public class RiskActionsDTO {

    // Reaching the strings takes two steps: getValue on the wrapper, then reading the container's
    // contents. Either step can yield null when the element was absent or nil.
    @XmlElementRef(name = "actions", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> actions;
    @XmlElementRef(name = "riskId", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> riskId;
    @XmlElementRef(name = "sysKeys", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> sysKeys;

    public JAXBElement<ArrayOfString> getActions() {
        return actions;
    }

    public void setActions(JAXBElement<ArrayOfString> value) {
        this.actions = value;
    }

    public JAXBElement<String> getRiskId() {
        return riskId;
    }

    public void setRiskId(JAXBElement<String> value) {
        this.riskId = value;
    }

    public JAXBElement<ArrayOfString> getSysKeys() {
        return sysKeys;
    }

    public void setSysKeys(JAXBElement<ArrayOfString> value) {
        this.sysKeys = value;
    }
}

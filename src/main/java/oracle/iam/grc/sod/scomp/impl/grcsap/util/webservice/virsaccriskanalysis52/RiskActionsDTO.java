package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB binds the annotated fields directly, so the getters and setters are not
 * involved in marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RiskActionsDTO", propOrder = {
    "actions",
    "riskId",
    "sysKeys"
})
public class RiskActionsDTO {

    // Each element is wrapped in a JAXBElement so a null field (element left out) can be told
    // apart from an element that is present but nil.
    @XmlElementRef(name = "actions", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> actions;
    @XmlElementRef(name = "riskId", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> riskId;
    @XmlElementRef(name = "sysKeys", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfString> sysKeys;

    /**
     * Gets the value of the actions property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *     
     */
    public JAXBElement<ArrayOfString> getActions() {
        // Returns the stored wrapper itself, so changes to its value are seen by this object.
        return actions;
    }

    /**
     * Sets the value of the actions property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *     
     */
    public void setActions(JAXBElement<ArrayOfString> value) {
        // Passing null drops the actions element from the marshalled XML.
        this.actions = value;
    }

    /**
     * Gets the value of the riskId property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getRiskId() {
        return riskId;
    }

    /**
     * Sets the value of the riskId property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setRiskId(JAXBElement<String> value) {
        this.riskId = value;
    }

    /**
     * Gets the value of the sysKeys property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *     
     */
    public JAXBElement<ArrayOfString> getSysKeys() {
        return sysKeys;
    }

    /**
     * Sets the value of the sysKeys property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfString }{@code >}
     *     
     */
    public void setSysKeys(JAXBElement<ArrayOfString> value) {
        // The wrapper is kept as given, not copied; passing null leaves sysKeys out of the output.
        this.sysKeys = value;
    }

}

package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * <p>Java class for RAResultDTO complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RAResultDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="compRoles" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfCompositeRoleDTO" minOccurs="0"/>
 *         &lt;element name="criticalActions" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfCriticalActionDTO" minOccurs="0"/>
 *         &lt;element name="criticalRoles" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfCriticalRoleDTO" minOccurs="0"/>
 *         &lt;element name="permDetails" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfPermissionDetailDTO" minOccurs="0"/>
 *         &lt;element name="returnCode" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="returnMesg" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="riskActions" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfRiskActionsDTO" minOccurs="0"/>
 *         &lt;element name="violationActions" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfViolationActionDTO" minOccurs="0"/>
 *         &lt;element name="violationRisks" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfViolationRiskDTO" minOccurs="0"/>
 *         &lt;element name="violationsSystems" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfViolationSystemsDTO" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RAResultDTO", propOrder = {
    "compRoles",
    "criticalActions",
    "criticalRoles",
    "permDetails",
    "returnCode",
    "returnMesg",
    "riskActions",
    "violationActions",
    "violationRisks",
    "violationsSystems"
})
public class RAResultDTO {

    // Each list field is an optional wrapped array. Null means the whole array element was absent,
    // which is different from an array present with no items.
    @XmlElementRef(name = "compRoles", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfCompositeRoleDTO> compRoles;
    @XmlElementRef(name = "criticalActions", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfCriticalActionDTO> criticalActions;
    @XmlElementRef(name = "criticalRoles", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfCriticalRoleDTO> criticalRoles;
    @XmlElementRef(name = "permDetails", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfPermissionDetailDTO> permDetails;
    // returnCode is a primitive int and a required element. If it is missing from the XML the
    // field stays 0, which cannot be told apart from an explicit 0.
    protected int returnCode;
    // returnMesg is optional and may be null even when returnCode is set.
    @XmlElementRef(name = "returnMesg", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> returnMesg;
    @XmlElementRef(name = "riskActions", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfRiskActionsDTO> riskActions;
    @XmlElementRef(name = "violationActions", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfViolationActionDTO> violationActions;
    @XmlElementRef(name = "violationRisks", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfViolationRiskDTO> violationRisks;
    // The XML element name is violationsSystems with the extra s. It must stay exactly as the
    // service spells it.
    @XmlElementRef(name = "violationsSystems", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfViolationSystemsDTO> violationsSystems;

    /**
     * Gets the value of the compRoles property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfCompositeRoleDTO }{@code >}
     *     
     */
    public JAXBElement<ArrayOfCompositeRoleDTO> getCompRoles() {
        // Null when compRoles was absent. Check the wrapper, then its value, before reading the
        // list.
        return compRoles;
    }

    /**
     * Sets the value of the compRoles property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfCompositeRoleDTO }{@code >}
     *     
     */
    public void setCompRoles(JAXBElement<ArrayOfCompositeRoleDTO> value) {
        // The wrapper is stored by reference. Null omits compRoles.
        this.compRoles = value;
    }

    /**
     * Gets the value of the criticalActions property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfCriticalActionDTO }{@code >}
     *     
     */
    public JAXBElement<ArrayOfCriticalActionDTO> getCriticalActions() {
        // Null when no criticalActions element came back.
        return criticalActions;
    }

    /**
     * Sets the value of the criticalActions property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfCriticalActionDTO }{@code >}
     *     
     */
    public void setCriticalActions(JAXBElement<ArrayOfCriticalActionDTO> value) {
        this.criticalActions = value;
    }

    /**
     * Gets the value of the criticalRoles property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfCriticalRoleDTO }{@code >}
     *     
     */
    public JAXBElement<ArrayOfCriticalRoleDTO> getCriticalRoles() {
        // Null when no criticalRoles element came back.
        return criticalRoles;
    }

    /**
     * Sets the value of the criticalRoles property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfCriticalRoleDTO }{@code >}
     *     
     */
    public void setCriticalRoles(JAXBElement<ArrayOfCriticalRoleDTO> value) {
        this.criticalRoles = value;
    }

    /**
     * Gets the value of the permDetails property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfPermissionDetailDTO }{@code >}
     *     
     */
    public JAXBElement<ArrayOfPermissionDetailDTO> getPermDetails() {
        // Null when permDetails is absent.
        return permDetails;
    }

    /**
     * Sets the value of the permDetails property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfPermissionDetailDTO }{@code >}
     *     
     */
    public void setPermDetails(JAXBElement<ArrayOfPermissionDetailDTO> value) {
        this.permDetails = value;
    }

    /**
     * Gets the value of the returnCode property.
     * 
     */
    public int getReturnCode() {
        // Returns 0 both for a sent 0 and for a response that lacked the element.
        return returnCode;
    }

    /**
     * Sets the value of the returnCode property.
     * 
     */
    public void setReturnCode(int value) {
        // Always marshalled, because a primitive cannot be null.
        this.returnCode = value;
    }

    /**
     * Gets the value of the returnMesg property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getReturnMesg() {
        // Null when there is no message. The wrapped string may also be null when the element was
        // nil.
        return returnMesg;
    }

    /**
     * Sets the value of the returnMesg property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setReturnMesg(JAXBElement<String> value) {
        this.returnMesg = value;
    }

    /**
     * Gets the value of the riskActions property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfRiskActionsDTO }{@code >}
     *     
     */
    public JAXBElement<ArrayOfRiskActionsDTO> getRiskActions() {
        // Null when riskActions is absent.
        return riskActions;
    }

    /**
     * Sets the value of the riskActions property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfRiskActionsDTO }{@code >}
     *     
     */
    public void setRiskActions(JAXBElement<ArrayOfRiskActionsDTO> value) {
        this.riskActions = value;
    }

    /**
     * Gets the value of the violationActions property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfViolationActionDTO }{@code >}
     *     
     */
    public JAXBElement<ArrayOfViolationActionDTO> getViolationActions() {
        // Null when violationActions is absent.
        return violationActions;
    }

    /**
     * Sets the value of the violationActions property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfViolationActionDTO }{@code >}
     *     
     */
    public void setViolationActions(JAXBElement<ArrayOfViolationActionDTO> value) {
        this.violationActions = value;
    }

    /**
     * Gets the value of the violationRisks property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfViolationRiskDTO }{@code >}
     *     
     */
    public JAXBElement<ArrayOfViolationRiskDTO> getViolationRisks() {
        // Null when violationRisks is absent.
        return violationRisks;
    }

    /**
     * Sets the value of the violationRisks property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfViolationRiskDTO }{@code >}
     *     
     */
    public void setViolationRisks(JAXBElement<ArrayOfViolationRiskDTO> value) {
        this.violationRisks = value;
    }

    /**
     * Gets the value of the violationsSystems property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfViolationSystemsDTO }{@code >}
     *     
     */
    public JAXBElement<ArrayOfViolationSystemsDTO> getViolationsSystems() {
        // Null when violationsSystems is absent.
        return violationsSystems;
    }

    /**
     * Sets the value of the violationsSystems property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link ArrayOfViolationSystemsDTO }{@code >}
     *     
     */
    public void setViolationsSystems(JAXBElement<ArrayOfViolationSystemsDTO> value) {
        // Stored without a copy. Null removes the element from the output.
        this.violationsSystems = value;
    }

}

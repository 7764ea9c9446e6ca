package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for RAResultDTO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="RAResultDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="compRoles" type="ArrayOfCompositeRoleDTO" minOccurs="0"/>
 *         &lt;element name="criticalActions" type="ArrayOfCriticalActionDTO" minOccurs="0"/>
 *         &lt;element name="criticalRoles" type="ArrayOfCriticalRoleDTO" minOccurs="0"/>
 *         &lt;element name="permDetails" type="ArrayOfPermissionDetailDTO" minOccurs="0"/>
 *         &lt;element name="returnCode" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="returnMesg" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="riskActions" type="ArrayOfRiskActionsDTO" minOccurs="0"/>
 *         &lt;element name="violationActions" type="ArrayOfViolationActionDTO" minOccurs="0"/>
 *         &lt;element name="violationRisks" type="ArrayOfViolationRiskDTO" minOccurs="0"/>
 *         &lt;element name="violationsSystems" type="ArrayOfViolationSystemsDTO" minOccurs="0"/>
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

    // Each nested array wrapper may be null after unmarshalling when the service omits the element
    // or sends nil. Callers must check for null before calling its getter.
    @XmlElement(nillable = true)
    protected ArrayOfCompositeRoleDTO compRoles;
    @XmlElement(nillable = true)
    protected ArrayOfCriticalActionDTO criticalActions;
    @XmlElement(nillable = true)
    protected ArrayOfCriticalRoleDTO criticalRoles;
    @XmlElement(nillable = true)
    protected ArrayOfPermissionDetailDTO permDetails;
    // The return code is a primitive int with no nillable flag. It is always written, and it reads
    // as 0 if absent, matching the required int in the schema.
    protected int returnCode;
    // The message is optional and may be null even when returnCode is set.
    @XmlElement(nillable = true)
    protected String returnMesg;
    @XmlElement(nillable = true)
    protected ArrayOfRiskActionsDTO riskActions;
    @XmlElement(nillable = true)
    protected ArrayOfViolationActionDTO violationActions;
    @XmlElement(nillable = true)
    protected ArrayOfViolationRiskDTO violationRisks;
    // The field name violationsSystems, with its plural first part, is the element name on the
    // wire. Renaming it to match the getter style would break binding.
    @XmlElement(nillable = true)
    protected ArrayOfViolationSystemsDTO violationsSystems;

    /**
     * Gets the value of the compRoles property.
     * 
     * @return possible object is {@link ArrayOfCompositeRoleDTO }
     * 
     */
    public ArrayOfCompositeRoleDTO getCompRoles() {
        return compRoles;
    }

    /**
     * Sets the value of the compRoles property.
     * 
     * @param value
     *            allowed object is {@link ArrayOfCompositeRoleDTO }
     * 
     */
    public void setCompRoles(ArrayOfCompositeRoleDTO value) {
        this.compRoles = value;
    }

    /**
     * Gets the value of the criticalActions property.
     * 
     * @return possible object is {@link ArrayOfCriticalActionDTO }
     * 
     */
    public ArrayOfCriticalActionDTO getCriticalActions() {
        return criticalActions;
    }

    /**
     * Sets the value of the criticalActions property.
     * 
     * @param value
     *            allowed object is {@link ArrayOfCriticalActionDTO }
     * 
     */
    public void setCriticalActions(ArrayOfCriticalActionDTO value) {
        this.criticalActions = value;
    }

    /**
     * Gets the value of the criticalRoles property.
     * 
     * @return possible object is {@link ArrayOfCriticalRoleDTO }
     * 
     */
    public ArrayOfCriticalRoleDTO getCriticalRoles() {
        return criticalRoles;
    }

    /**
     * Sets the value of the criticalRoles property.
     * 
     * @param value
     *            allowed object is {@link ArrayOfCriticalRoleDTO }
     * 
     */
    public void setCriticalRoles(ArrayOfCriticalRoleDTO value) {
        this.criticalRoles = value;
    }

    /**
     * Gets the value of the permDetails property.
     * 
     * @return possible object is {@link ArrayOfPermissionDetailDTO }
     * 
     */
    public ArrayOfPermissionDetailDTO getPermDetails() {
        return permDetails;
    }

    /**
     * Sets the value of the permDetails property.
     * 
     * @param value
     *            allowed object is {@link ArrayOfPermissionDetailDTO }
     * 
     */
    public void setPermDetails(ArrayOfPermissionDetailDTO value) {
        this.permDetails = value;
    }

    /**
     * Gets the value of the returnCode property.
     * 
     */
    public int getReturnCode() {
        // This never returns null. When the element is missing, it yields 0.
        return returnCode;
    }

    /**
     * Sets the value of the returnCode property.
     * 
     */
    public void setReturnCode(int value) {
        this.returnCode = value;
    }

    /**
     * Gets the value of the returnMesg property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getReturnMesg() {
        return returnMesg;
    }

    /**
     * Sets the value of the returnMesg property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setReturnMesg(String value) {
        this.returnMesg = value;
    }

    /**
     * Gets the value of the riskActions property.
     * 
     * @return possible object is {@link ArrayOfRiskActionsDTO }
     * 
     */
    public ArrayOfRiskActionsDTO getRiskActions() {
        return riskActions;
    }

    /**
     * Sets the value of the riskActions property.
     * 
     * @param value
     *            allowed object is {@link ArrayOfRiskActionsDTO }
     * 
     */
    public void setRiskActions(ArrayOfRiskActionsDTO value) {
        this.riskActions = value;
    }

    /**
     * Gets the value of the violationActions property.
     * 
     * @return possible object is {@link ArrayOfViolationActionDTO }
     * 
     */
    public ArrayOfViolationActionDTO getViolationActions() {
        return violationActions;
    }

    /**
     * Sets the value of the violationActions property.
     * 
     * @param value
     *            allowed object is {@link ArrayOfViolationActionDTO }
     * 
     */
    public void setViolationActions(ArrayOfViolationActionDTO value) {
        this.violationActions = value;
    }

    /**
     * Gets the value of the violationRisks property.
     * 
     * @return possible object is {@link ArrayOfViolationRiskDTO }
     * 
     */
    public ArrayOfViolationRiskDTO getViolationRisks() {
        return violationRisks;
    }

    /**
     * Sets the value of the violationRisks property.
     * 
     * @param value
     *            allowed object is {@link ArrayOfViolationRiskDTO }
     * 
     */
    public void setViolationRisks(ArrayOfViolationRiskDTO value) {
        this.violationRisks = value;
    }

    /**
     * Gets the value of the violationsSystems property.
     * 
     * @return possible object is {@link ArrayOfViolationSystemsDTO }
     * 
     */
    public ArrayOfViolationSystemsDTO getViolationsSystems() {
        return violationsSystems;
    }

    /**
     * Sets the value of the violationsSystems property.
     * 
     * @param value
     *            allowed object is {@link ArrayOfViolationSystemsDTO }
     * 
     */
    public void setViolationsSystems(ArrayOfViolationSystemsDTO value) {
        this.violationsSystems = value;
    }

}

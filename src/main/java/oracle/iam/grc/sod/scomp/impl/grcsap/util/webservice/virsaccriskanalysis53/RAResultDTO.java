/*
 * Holds the outcome of one risk analysis call: a numeric return code, a message, and eight
 * optional lists. The lists cover composite roles, critical actions, critical roles, permission
 * details, risk actions, and violating actions, risks and systems. JAXB fills the fields directly
 * in propOrder order, and each list arrives as an ArrayOf container wrapped in a JAXBElement.
 * Every accessor returns or replaces the stored reference without copying it. Changes made through
 * a returned wrapper therefore show up in this object.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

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

    // Each list field is null when its element is missing. A wrapper that is present may still
    // hold a nil value, and the items sit inside the ArrayOf container, not in the wrapper itself.
    @XmlElementRef(name = "compRoles", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfCompositeRoleDTO> compRoles;
    @XmlElementRef(name = "criticalActions", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfCriticalActionDTO> criticalActions;
    @XmlElementRef(name = "criticalRoles", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfCriticalRoleDTO> criticalRoles;
    @XmlElementRef(name = "permDetails", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfPermissionDetailDTO> permDetails;
    // This is the only field without a wrapper or annotation, so it is bound by default under
    // field access. It cannot express absent or nil, and it stays 0 if the element is missing, so
    // a value of 0 does not prove the element was sent.
    protected int returnCode;
    @XmlElementRef(name = "returnMesg", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> returnMesg;
    @XmlElementRef(name = "riskActions", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfRiskActionsDTO> riskActions;
    @XmlElementRef(name = "violationActions", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfViolationActionDTO> violationActions;
    @XmlElementRef(name = "violationRisks", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfViolationRiskDTO> violationRisks;
    // The field name violationsSystems must stay identical to its propOrder entry, or creating the
    // JAXBContext fails.
    @XmlElementRef(name = "violationsSystems", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfViolationSystemsDTO> violationsSystems;

    public JAXBElement<ArrayOfCompositeRoleDTO> getCompRoles() {
        return compRoles;
    }

    public void setCompRoles(JAXBElement<ArrayOfCompositeRoleDTO> value) {
        this.compRoles = value;
    }

    public JAXBElement<ArrayOfCriticalActionDTO> getCriticalActions() {
        return criticalActions;
    }

    public void setCriticalActions(JAXBElement<ArrayOfCriticalActionDTO> value) {
        this.criticalActions = value;
    }

    public JAXBElement<ArrayOfCriticalRoleDTO> getCriticalRoles() {
        return criticalRoles;
    }

    public void setCriticalRoles(JAXBElement<ArrayOfCriticalRoleDTO> value) {
        this.criticalRoles = value;
    }

    public JAXBElement<ArrayOfPermissionDetailDTO> getPermDetails() {
        return permDetails;
    }

    public void setPermDetails(JAXBElement<ArrayOfPermissionDetailDTO> value) {
        this.permDetails = value;
    }

    // Returns the primitive, so the result is never null. Because a missing element also leaves 0,
    // a 0 here is ambiguous.
    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int value) {
        this.returnCode = value;
    }

    public JAXBElement<String> getReturnMesg() {
        return returnMesg;
    }

    // Unlike returnCode, the message is wrapped, so it can be absent, nil or an actual string
    // independently of the code.
    public void setReturnMesg(JAXBElement<String> value) {
        this.returnMesg = value;
    }

    public JAXBElement<ArrayOfRiskActionsDTO> getRiskActions() {
        return riskActions;
    }

    public void setRiskActions(JAXBElement<ArrayOfRiskActionsDTO> value) {
        this.riskActions = value;
    }

    public JAXBElement<ArrayOfViolationActionDTO> getViolationActions() {
        return violationActions;
    }

    public void setViolationActions(JAXBElement<ArrayOfViolationActionDTO> value) {
        this.violationActions = value;
    }

    public JAXBElement<ArrayOfViolationRiskDTO> getViolationRisks() {
        return violationRisks;
    }

    public void setViolationRisks(JAXBElement<ArrayOfViolationRiskDTO> value) {
        this.violationRisks = value;
    }

    public JAXBElement<ArrayOfViolationSystemsDTO> getViolationsSystems() {
        return violationsSystems;
    }

    public void setViolationsSystems(JAXBElement<ArrayOfViolationSystemsDTO> value) {
        this.violationsSystems = value;
    }

}

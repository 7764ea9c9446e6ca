/*
 * JAXB type for one row of result data, with thirteen string fields written and read in propOrder
 * order. Every field is a plain string, including the ones that look like a date and a count, so
 * any typed use needs parsing by the caller. Each accessor only reads or assigns its field.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This sequence must match the element order in the remote schema. Reordering the list changes the
 * XML order, and a field left out of it makes JAXB reject the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsApiRiskData", propOrder = {
    "objectId",
    "roleId",
    "riskid",
    "riskDesc",
    "riskLevel",
    "riskLevelDesc",
    "ruleid",
    "system",
    "action",
    "lastexecutedon",
    "executioncount",
    "control",
    "monitor"
})
public class GracSWsApiRiskData {

    // All thirteen elements are flagged required. This documents the schema, but JAXB does not
    // enforce it when reading, so any getter may return null if the reply leaves that element out.
    @XmlElement(name = "ObjectId", required = true)
    protected String objectId;
    @XmlElement(name = "RoleId", required = true)
    protected String roleId;
    @XmlElement(name = "Riskid", required = true)
    protected String riskid;
    @XmlElement(name = "RiskDesc", required = true)
    protected String riskDesc;
    @XmlElement(name = "RiskLevel", required = true)
    protected String riskLevel;
    @XmlElement(name = "RiskLevelDesc", required = true)
    protected String riskLevelDesc;
    @XmlElement(name = "Ruleid", required = true)
    protected String ruleid;
    @XmlElement(name = "System", required = true)
    protected String system;
    @XmlElement(name = "Action", required = true)
    protected String action;
    // Kept as text rather than a date type, so JAXB does no date parsing, and the caller must
    // parse whatever format it receives.
    @XmlElement(name = "Lastexecutedon", required = true)
    protected String lastexecutedon;
    // Also text. A caller that needs a number must parse it and handle empty or non-numeric
    // values, which would make Integer.parseInt throw NumberFormatException.
    @XmlElement(name = "Executioncount", required = true)
    protected String executioncount;
    @XmlElement(name = "Control", required = true)
    protected String control;
    @XmlElement(name = "Monitor", required = true)
    protected String monitor;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String value) {
        this.objectId = value;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String value) {
        this.roleId = value;
    }

    public String getRiskid() {
        return riskid;
    }

    public void setRiskid(String value) {
        this.riskid = value;
    }

    public String getRiskDesc() {
        return riskDesc;
    }

    public void setRiskDesc(String value) {
        this.riskDesc = value;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(String value) {
        this.riskLevel = value;
    }

    public String getRiskLevelDesc() {
        return riskLevelDesc;
    }

    public void setRiskLevelDesc(String value) {
        this.riskLevelDesc = value;
    }

    public String getRuleid() {
        return ruleid;
    }

    public void setRuleid(String value) {
        this.ruleid = value;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String value) {
        this.system = value;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String value) {
        this.action = value;
    }

    public String getLastexecutedon() {
        return lastexecutedon;
    }

    public void setLastexecutedon(String value) {
        this.lastexecutedon = value;
    }

    public String getExecutioncount() {
        return executioncount;
    }

    public void setExecutioncount(String value) {
        this.executioncount = value;
    }

    public String getControl() {
        return control;
    }

    public void setControl(String value) {
        this.control = value;
    }

    public String getMonitor() {
        return monitor;
    }

    public void setMonitor(String value) {
        this.monitor = value;
    }

}

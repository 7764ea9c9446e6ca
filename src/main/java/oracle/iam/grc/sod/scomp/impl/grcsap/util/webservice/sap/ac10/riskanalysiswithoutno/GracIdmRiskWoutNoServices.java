/*
 * Request wrapper for the GracIdmRiskWoutNoServices operation, which JAXB marshals as the root
 * element carrying all 22 arguments of the service interface's method. The proxy copies each
 * argument into the matching field, and JAXB writes the fields out as child elements in propOrder
 * order. No field is marked required, so any field may be null, and it is then left out of the
 * XML. The getters and setters do plain reads and assignments with no checks.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB bind the protected fields directly, so the getters and setters below
 * take no part in marshalling, and adding logic to them does not change what is sent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "addlAttrib",
    "applicationType",
    "businessProc",
    "connectorId",
    "hitCount",
    "language",
    "objectId",
    "objectType",
    "orgLevel",
    "orgRule",
    "orgVal",
    "reportFormat",
    "reportType",
    "riskId",
    "riskLevel",
    "roleType",
    "ruleId",
    "ruleSetId",
    "simulation",
    "simulationRiskOnly",
    "userGroup",
    "userType"
})
@XmlRootElement(name = "GracIdmRiskWoutNoServices")
public class GracIdmRiskWoutNoServices {

    // Object-typed fields such as this one hold the caller's reference rather than a copy, so any
    // change made to that object before the call is what gets sent.
    @XmlElement(name = "AddlAttrib")
    protected GracTWsAddlAttrib addlAttrib;
    @XmlElement(name = "ApplicationType")
    protected String applicationType;
    @XmlElement(name = "BusinessProc")
    protected String businessProc;
    @XmlElement(name = "ConnectorId")
    protected GracTWsApiConnectorLst connectorId;
    // Boxed so that null means the element is omitted; a primitive int would always be written, as
    // 0 when never set.
    @XmlElement(name = "HitCount")
    protected Integer hitCount;
    @XmlElement(name = "Language")
    protected String language;
    @XmlElement(name = "ObjectId")
    protected GracTWsApiObjidLst objectId;
    @XmlElement(name = "ObjectType")
    protected String objectType;
    @XmlElement(name = "OrgLevel")
    protected String orgLevel;
    @XmlElement(name = "OrgRule")
    protected GracTWsOrgRule orgRule;
    @XmlElement(name = "OrgVal")
    protected GracTWsOrgVal orgVal;
    @XmlElement(name = "ReportFormat")
    protected String reportFormat;
    @XmlElement(name = "ReportType")
    protected GracTWsReportType reportType;
    @XmlElement(name = "RiskId")
    protected GracTWsRiskId riskId;
    @XmlElement(name = "RiskLevel")
    protected String riskLevel;
    @XmlElement(name = "RoleType")
    protected String roleType;
    @XmlElement(name = "RuleId")
    protected String ruleId;
    @XmlElement(name = "RuleSetId")
    protected String ruleSetId;
    @XmlElement(name = "Simulation")
    protected GracTWsSimulation simulation;
    @XmlElement(name = "SimulationRiskOnly")
    protected String simulationRiskOnly;
    @XmlElement(name = "UserGroup")
    protected String userGroup;
    @XmlElement(name = "UserType")
    protected String userType;

    // Like every accessor in this class, returns the field as stored, which is null until a setter
    // or JAXB unmarshalling fills it.
    public GracTWsAddlAttrib getAddlAttrib() {
        return addlAttrib;
    }

    public void setAddlAttrib(GracTWsAddlAttrib value) {
        this.addlAttrib = value;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String value) {
        this.applicationType = value;
    }

    public String getBusinessProc() {
        return businessProc;
    }

    public void setBusinessProc(String value) {
        this.businessProc = value;
    }

    public GracTWsApiConnectorLst getConnectorId() {
        return connectorId;
    }

    public void setConnectorId(GracTWsApiConnectorLst value) {
        this.connectorId = value;
    }

    public Integer getHitCount() {
        return hitCount;
    }

    // Passing null clears the value, so the HitCount element is left out of the next request
    // instead of being sent as 0.
    public void setHitCount(Integer value) {
        this.hitCount = value;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String value) {
        this.language = value;
    }

    public GracTWsApiObjidLst getObjectId() {
        return objectId;
    }

    public void setObjectId(GracTWsApiObjidLst value) {
        this.objectId = value;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String value) {
        this.objectType = value;
    }

    public String getOrgLevel() {
        return orgLevel;
    }

    public void setOrgLevel(String value) {
        this.orgLevel = value;
    }

    public GracTWsOrgRule getOrgRule() {
        return orgRule;
    }

    public void setOrgRule(GracTWsOrgRule value) {
        this.orgRule = value;
    }

    public GracTWsOrgVal getOrgVal() {
        return orgVal;
    }

    public void setOrgVal(GracTWsOrgVal value) {
        this.orgVal = value;
    }

    public String getReportFormat() {
        return reportFormat;
    }

    public void setReportFormat(String value) {
        this.reportFormat = value;
    }

    public GracTWsReportType getReportType() {
        return reportType;
    }

    public void setReportType(GracTWsReportType value) {
        this.reportType = value;
    }

    public GracTWsRiskId getRiskId() {
        return riskId;
    }

    public void setRiskId(GracTWsRiskId value) {
        this.riskId = value;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(String value) {
        this.riskLevel = value;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String value) {
        this.roleType = value;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String value) {
        this.ruleId = value;
    }

    public String getRuleSetId() {
        return ruleSetId;
    }

    public void setRuleSetId(String value) {
        this.ruleSetId = value;
    }

    public GracTWsSimulation getSimulation() {
        return simulation;
    }

    public void setSimulation(GracTWsSimulation value) {
        this.simulation = value;
    }

    public String getSimulationRiskOnly() {
        return simulationRiskOnly;
    }

    public void setSimulationRiskOnly(String value) {
        this.simulationRiskOnly = value;
    }

    public String getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(String value) {
        this.userGroup = value;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String value) {
        this.userType = value;
    }

}

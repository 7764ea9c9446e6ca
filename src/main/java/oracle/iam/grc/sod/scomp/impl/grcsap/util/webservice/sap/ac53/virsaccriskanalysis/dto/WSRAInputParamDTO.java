package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac53.virsaccriskanalysis.java.standard.ArrayList;

/**
 * <p>Java class for WSRAInputParamDTO complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WSRAInputParamDTO", propOrder = {
    "criticalAction",
    "criticalRole",
    "cusGrpRange",
    "ignoreExpiredUsers",
    "ignoreLockedUsers",
    "ignoreMitigation",
    "includeCrossSystemAnalysis",
    "lang",
    "objRange",
    "objType",
    "offlineAnalysis",
    "orgLevelInfo",
    "permissionDetail",
    "profiletoadd",
    "profiletodelete",
    "reportType",
    "riskLevel",
    "riskProcess",
    "riskRange",
    "rolestoadd",
    "rolestodelete",
    "ruleSet",
    "simInfo",
    "sysKey",
    "sysRange",
    "useSimuAuthObjOnly",
    "userType",
    "usrGrpRange"
})
public class WSRAInputParamDTO {

    // The primitive boolean and int fields are not nillable and always serialize. A value the
    // caller never set goes out as false or 0, not as an absent element, so defaults must be set
    // explicitly when the service expects otherwise.
    protected boolean criticalAction;
    protected boolean criticalRole;
    // Every ArrayOf... field is nillable. A null field is sent as an xsi:nil element, which is
    // different from a wrapper that holds no entries.
    @XmlElement(nillable = true)
    protected ArrayOfWSRangeDataDTO cusGrpRange;
    protected boolean ignoreExpiredUsers;
    protected boolean ignoreLockedUsers;
    protected boolean ignoreMitigation;
    protected boolean includeCrossSystemAnalysis;
    // lang is passed through unchecked, and this class applies no format rule to it.
    @XmlElement(nillable = true)
    protected String lang;
    @XmlElement(nillable = true)
    protected ArrayOfWSRangeDataDTO objRange;
    // objType is an int whose meaning is not defined here. Leaving it unset sends 0.
    protected int objType;
    protected boolean offlineAnalysis;
    // orgLevelInfo groups the org level and its rule and value ranges. Null sends a nil element.
    @XmlElement(nillable = true)
    protected WSRAInputParamOrgLevelDTO orgLevelInfo;
    protected boolean permissionDetail;
    // The element names profiletoadd and profiletodelete are in lower case and must stay that way
    // to match the schema element names.
    @XmlElement(nillable = true)
    protected ArrayOfProfileToAddDTO profiletoadd;
    @XmlElement(nillable = true)
    protected ArrayOfProfileToDeleteDTO profiletodelete;
    // reportType is an int, and leaving it unset sends 0.
    protected int reportType;
    @XmlElement(nillable = true)
    protected String riskLevel;
    @XmlElement(nillable = true)
    protected String riskProcess;
    @XmlElement(nillable = true)
    protected ArrayOfWSRangeDataDTO riskRange;
    @XmlElement(nillable = true)
    protected ArrayOfRoleToAddDTO rolestoadd;
    @XmlElement(nillable = true)
    protected ArrayOfRoleToDeleteDTO rolestodelete;
    // ruleSet uses the same range wrapper as the other ...Range fields, so each entry is a from/to
    // pair.
    @XmlElement(nillable = true)
    protected ArrayOfWSRangeDataDTO ruleSet;
    // simInfo holds the simulation settings. Null sends a nil element.
    @XmlElement(nillable = true)
    protected WSRAInputParamSimInfoDTO simInfo;
    @XmlElement(nillable = true)
    protected String sysKey;
    // sysRange is the ArrayList type from the imported ...java.standard package, not
    // java.util.ArrayList. Replacing it with java.util.ArrayList would change the schema type that
    // is marshalled.
    @XmlElement(nillable = true)
    protected ArrayList sysRange;
    // useSimuAuthObjOnly is a primitive and defaults to false when it is not set.
    protected boolean useSimuAuthObjOnly;
    @XmlElement(nillable = true)
    protected String userType;
    // usrGrpRange is the last entry in propOrder. propOrder must keep listing every mapped field
    // exactly once, or JAXB fails when it builds the context.
    @XmlElement(nillable = true)
    protected ArrayOfWSRangeDataDTO usrGrpRange;

    /**
     * Gets the value of the criticalAction property.
     *
     */
    public boolean isCriticalAction() {
        return criticalAction;
    }

    /**
     * Sets the value of the criticalAction property.
     *
     */
    public void setCriticalAction(boolean value) {
        this.criticalAction = value;
    }

    /**
     * Gets the value of the criticalRole property.
     *
     */
    public boolean isCriticalRole() {
        return criticalRole;
    }

    /**
     * Sets the value of the criticalRole property.
     *
     */
    public void setCriticalRole(boolean value) {
        this.criticalRole = value;
    }

    /**
     * Gets the value of the cusGrpRange property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public ArrayOfWSRangeDataDTO getCusGrpRange() {
        return cusGrpRange;
    }

    /**
     * Sets the value of the cusGrpRange property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public void setCusGrpRange(ArrayOfWSRangeDataDTO value) {
        this.cusGrpRange = value;
    }

    /**
     * Gets the value of the ignoreExpiredUsers property.
     *
     */
    public boolean isIgnoreExpiredUsers() {
        return ignoreExpiredUsers;
    }

    /**
     * Sets the value of the ignoreExpiredUsers property.
     *
     */
    public void setIgnoreExpiredUsers(boolean value) {
        this.ignoreExpiredUsers = value;
    }

    /**
     * Gets the value of the ignoreLockedUsers property.
     *
     */
    public boolean isIgnoreLockedUsers() {
        return ignoreLockedUsers;
    }

    /**
     * Sets the value of the ignoreLockedUsers property.
     *
     */
    public void setIgnoreLockedUsers(boolean value) {
        this.ignoreLockedUsers = value;
    }

    /**
     * Gets the value of the ignoreMitigation property.
     *
     */
    public boolean isIgnoreMitigation() {
        return ignoreMitigation;
    }

    /**
     * Sets the value of the ignoreMitigation property.
     *
     */
    public void setIgnoreMitigation(boolean value) {
        this.ignoreMitigation = value;
    }

    /**
     * Gets the value of the includeCrossSystemAnalysis property.
     *
     */
    public boolean isIncludeCrossSystemAnalysis() {
        return includeCrossSystemAnalysis;
    }

    /**
     * Sets the value of the includeCrossSystemAnalysis property.
     *
     */
    public void setIncludeCrossSystemAnalysis(boolean value) {
        this.includeCrossSystemAnalysis = value;
    }

    /**
     * Gets the value of the lang property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLang() {
        return lang;
    }

    /**
     * Sets the value of the lang property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLang(String value) {
        this.lang = value;
    }

    /**
     * Gets the value of the objRange property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public ArrayOfWSRangeDataDTO getObjRange() {
        return objRange;
    }

    /**
     * Sets the value of the objRange property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public void setObjRange(ArrayOfWSRangeDataDTO value) {
        this.objRange = value;
    }

    /**
     * Gets the value of the objType property.
     *
     */
    public int getObjType() {
        return objType;
    }

    /**
     * Sets the value of the objType property.
     *
     */
    public void setObjType(int value) {
        this.objType = value;
    }

    /**
     * Gets the value of the offlineAnalysis property.
     *
     */
    public boolean isOfflineAnalysis() {
        return offlineAnalysis;
    }

    /**
     * Sets the value of the offlineAnalysis property.
     *
     */
    public void setOfflineAnalysis(boolean value) {
        this.offlineAnalysis = value;
    }

    /**
     * Gets the value of the orgLevelInfo property.
     *
     * @return
     *     possible object is
     *     {@link WSRAInputParamOrgLevelDTO }
     *
     */
    public WSRAInputParamOrgLevelDTO getOrgLevelInfo() {
        return orgLevelInfo;
    }

    /**
     * Sets the value of the orgLevelInfo property.
     *
     * @param value
     *     allowed object is
     *     {@link WSRAInputParamOrgLevelDTO }
     *
     */
    public void setOrgLevelInfo(WSRAInputParamOrgLevelDTO value) {
        this.orgLevelInfo = value;
    }

    /**
     * Gets the value of the permissionDetail property.
     *
     */
    public boolean isPermissionDetail() {
        return permissionDetail;
    }

    /**
     * Sets the value of the permissionDetail property.
     *
     */
    public void setPermissionDetail(boolean value) {
        this.permissionDetail = value;
    }

    /**
     * Gets the value of the profiletoadd property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfProfileToAddDTO }
     *
     */
    public ArrayOfProfileToAddDTO getProfiletoadd() {
        return profiletoadd;
    }

    /**
     * Sets the value of the profiletoadd property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfProfileToAddDTO }
     *
     */
    public void setProfiletoadd(ArrayOfProfileToAddDTO value) {
        this.profiletoadd = value;
    }

    /**
     * Gets the value of the profiletodelete property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfProfileToDeleteDTO }
     *
     */
    public ArrayOfProfileToDeleteDTO getProfiletodelete() {
        return profiletodelete;
    }

    /**
     * Sets the value of the profiletodelete property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfProfileToDeleteDTO }
     *
     */
    public void setProfiletodelete(ArrayOfProfileToDeleteDTO value) {
        this.profiletodelete = value;
    }

    /**
     * Gets the value of the reportType property.
     *
     */
    public int getReportType() {
        return reportType;
    }

    /**
     * Sets the value of the reportType property.
     *
     */
    public void setReportType(int value) {
        this.reportType = value;
    }

    /**
     * Gets the value of the riskLevel property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRiskLevel() {
        return riskLevel;
    }

    /**
     * Sets the value of the riskLevel property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRiskLevel(String value) {
        this.riskLevel = value;
    }

    /**
     * Gets the value of the riskProcess property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRiskProcess() {
        return riskProcess;
    }

    /**
     * Sets the value of the riskProcess property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRiskProcess(String value) {
        this.riskProcess = value;
    }

    /**
     * Gets the value of the riskRange property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public ArrayOfWSRangeDataDTO getRiskRange() {
        return riskRange;
    }

    /**
     * Sets the value of the riskRange property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public void setRiskRange(ArrayOfWSRangeDataDTO value) {
        this.riskRange = value;
    }

    /**
     * Gets the value of the rolestoadd property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfRoleToAddDTO }
     *
     */
    public ArrayOfRoleToAddDTO getRolestoadd() {
        return rolestoadd;
    }

    /**
     * Sets the value of the rolestoadd property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfRoleToAddDTO }
     *
     */
    public void setRolestoadd(ArrayOfRoleToAddDTO value) {
        this.rolestoadd = value;
    }

    /**
     * Gets the value of the rolestodelete property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfRoleToDeleteDTO }
     *
     */
    public ArrayOfRoleToDeleteDTO getRolestodelete() {
        return rolestodelete;
    }

    /**
     * Sets the value of the rolestodelete property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfRoleToDeleteDTO }
     *
     */
    public void setRolestodelete(ArrayOfRoleToDeleteDTO value) {
        this.rolestodelete = value;
    }

    /**
     * Gets the value of the ruleSet property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public ArrayOfWSRangeDataDTO getRuleSet() {
        return ruleSet;
    }

    /**
     * Sets the value of the ruleSet property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public void setRuleSet(ArrayOfWSRangeDataDTO value) {
        this.ruleSet = value;
    }

    /**
     * Gets the value of the simInfo property.
     *
     * @return
     *     possible object is
     *     {@link WSRAInputParamSimInfoDTO }
     *
     */
    public WSRAInputParamSimInfoDTO getSimInfo() {
        return simInfo;
    }

    /**
     * Sets the value of the simInfo property.
     *
     * @param value
     *     allowed object is
     *     {@link WSRAInputParamSimInfoDTO }
     *
     */
    public void setSimInfo(WSRAInputParamSimInfoDTO value) {
        this.simInfo = value;
    }

    /**
     * Gets the value of the sysKey property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSysKey() {
        return sysKey;
    }

    /**
     * Sets the value of the sysKey property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSysKey(String value) {
        this.sysKey = value;
    }

    /**
     * Gets the value of the sysRange property.
     *
     * @return
     *     possible object is
     *     {@link ArrayList }
     *
     */
    public ArrayList getSysRange() {
        // The getter returns the stored reference itself, so changes made through the returned
        // list change this object's content.
        return sysRange;
    }

    /**
     * Sets the value of the sysRange property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayList }
     *
     */
    public void setSysRange(ArrayList value) {
        this.sysRange = value;
    }

    /**
     * Gets the value of the useSimuAuthObjOnly property.
     *
     */
    public boolean isUseSimuAuthObjOnly() {
        return useSimuAuthObjOnly;
    }

    /**
     * Sets the value of the useSimuAuthObjOnly property.
     *
     */
    public void setUseSimuAuthObjOnly(boolean value) {
        this.useSimuAuthObjOnly = value;
    }

    /**
     * Gets the value of the userType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUserType() {
        return userType;
    }

    /**
     * Sets the value of the userType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUserType(String value) {
        this.userType = value;
    }

    /**
     * Gets the value of the usrGrpRange property.
     *
     * @return
     *     possible object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public ArrayOfWSRangeDataDTO getUsrGrpRange() {
        return usrGrpRange;
    }

    /**
     * Sets the value of the usrGrpRange property.
     *
     * @param value
     *     allowed object is
     *     {@link ArrayOfWSRangeDataDTO }
     *
     */
    public void setUsrGrpRange(ArrayOfWSRangeDataDTO value) {
        this.usrGrpRange = value;
    }

}

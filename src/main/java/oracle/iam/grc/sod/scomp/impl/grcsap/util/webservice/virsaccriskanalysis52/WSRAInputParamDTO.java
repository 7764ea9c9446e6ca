package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis52;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for WSRAInputParamDTO complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="WSRAInputParamDTO">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="criticalAction" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="criticalRole" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="cusGrpRange" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfWSRangeDataDTO" minOccurs="0"/>
 *         &lt;element name="ignoreExpiredUsers" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="ignoreLockedUsers" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="ignoreMitigation" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="lang" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="objRange" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfWSRangeDataDTO" minOccurs="0"/>
 *         &lt;element name="objType" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="offlineAnalysis" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="orgLevelInfo" type="{urn:com.virsa.cc.xsys.webservices.dto}WSRAInputParamOrgLevelDTO" minOccurs="0"/>
 *         &lt;element name="permissionDetail" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="profiletoadd" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfProfileToAddDTO" minOccurs="0"/>
 *         &lt;element name="profiletodelete" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfProfileToDeleteDTO" minOccurs="0"/>
 *         &lt;element name="reportType" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="riskLevel" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="riskProcess" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="riskRange" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfWSRangeDataDTO" minOccurs="0"/>
 *         &lt;element name="rolestoadd" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfRoleToAddDTO" minOccurs="0"/>
 *         &lt;element name="rolestodelete" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfRoleToDeleteDTO" minOccurs="0"/>
 *         &lt;element name="ruleSet" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfWSRangeDataDTO" minOccurs="0"/>
 *         &lt;element name="simInfo" type="{urn:com.virsa.cc.xsys.webservices.dto}WSRAInputParamSimInfoDTO" minOccurs="0"/>
 *         &lt;element name="sysKey" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="sysRange" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayList" minOccurs="0"/>
 *         &lt;element name="useSimuAuthObjOnly" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="userType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="usrGrpRange" type="{urn:com.virsa.cc.xsys.webservices.dto}ArrayOfWSRangeDataDTO" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WSRAInputParamDTO", propOrder = { "criticalAction", "criticalRole", "cusGrpRange",
        "ignoreExpiredUsers", "ignoreLockedUsers", "ignoreMitigation", "lang", "objRange", "objType",
        "offlineAnalysis", "orgLevelInfo", "permissionDetail", "profiletoadd", "profiletodelete", "reportType",
        "riskLevel", "riskProcess", "riskRange", "rolestoadd", "rolestodelete", "ruleSet", "simInfo", "sysKey",
        "sysRange", "useSimuAuthObjOnly", "userType", "usrGrpRange" })
public class WSRAInputParamDTO {

    // Primitive fields have no null state, so JAXB always writes them, even when a caller never
    // set them; an unset boolean goes out as false.
    protected boolean criticalAction;
    protected boolean criticalRole;
    // The JAXBElement wrapper tells three cases apart: a null field leaves the element out, an
    // element whose value is nil is sent as xsi:nil, and otherwise the value is sent. Optional
    // elements in the schema use this form.
    @XmlElementRef(name = "cusGrpRange", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfWSRangeDataDTO> cusGrpRange;
    protected boolean ignoreExpiredUsers;
    protected boolean ignoreLockedUsers;
    protected boolean ignoreMitigation;
    // The element name and namespace here must match the schema; a typo makes JAXB skip the field
    // without any error when marshalling.
    @XmlElementRef(name = "lang", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> lang;
    @XmlElementRef(name = "objRange", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfWSRangeDataDTO> objRange;
    // An int field defaults to 0 and is always marshalled, so 0 cannot mean "not given"; senders
    // must set a value the service accepts.
    protected int objType;
    protected boolean offlineAnalysis;
    @XmlElementRef(name = "orgLevelInfo", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<WSRAInputParamOrgLevelDTO> orgLevelInfo;
    protected boolean permissionDetail;
    @XmlElementRef(name = "profiletoadd", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfProfileToAddDTO> profiletoadd;
    @XmlElementRef(name = "profiletodelete", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfProfileToDeleteDTO> profiletodelete;
    // Same as objType: always present on the wire, and 0 when left unset.
    protected int reportType;
    @XmlElementRef(name = "riskLevel", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> riskLevel;
    @XmlElementRef(name = "riskProcess", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> riskProcess;
    @XmlElementRef(name = "riskRange", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfWSRangeDataDTO> riskRange;
    @XmlElementRef(name = "rolestoadd", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfRoleToAddDTO> rolestoadd;
    @XmlElementRef(name = "rolestodelete", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfRoleToDeleteDTO> rolestodelete;
    @XmlElementRef(name = "ruleSet", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfWSRangeDataDTO> ruleSet;
    @XmlElementRef(name = "simInfo", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<WSRAInputParamSimInfoDTO> simInfo;
    @XmlElementRef(name = "sysKey", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> sysKey;
    // The raw ArrayList type follows the schema type named ArrayList in the service namespace. The
    // element type is not fixed here, so values put in it must be ones the JAXB context can bind.
    @XmlElementRef(name = "sysRange", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayList> sysRange;
    // Always sent; false unless set.
    protected boolean useSimuAuthObjOnly;
    @XmlElementRef(name = "userType", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<String> userType;
    @XmlElementRef(name = "usrGrpRange", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
    protected JAXBElement<ArrayOfWSRangeDataDTO> usrGrpRange;

    /**
     * Gets the value of the criticalAction property.
     * 
     */
    public boolean isCriticalAction() {
        // Returns the stored value; false when the element was absent on unmarshal or never set.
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
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *         
     */
    public JAXBElement<ArrayOfWSRangeDataDTO> getCusGrpRange() {
        // Null means the element was absent. A non-null wrapper whose value is null means xsi:nil
        // was sent, so callers must check both levels.
        return cusGrpRange;
    }

    /**
     * Sets the value of the cusGrpRange property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *            
     */
    public void setCusGrpRange(JAXBElement<ArrayOfWSRangeDataDTO> value) {
        // Stores the reference as given, so later changes to the wrapper show up here. Passing
        // null drops the element from the output.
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
     * Gets the value of the lang property.
     * 
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link String }{@code >}
     *         
     */
    public JAXBElement<String> getLang() {
        // Null when absent; the language string itself may be null when the element was nil.
        return lang;
    }

    /**
     * Sets the value of the lang property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     *            
     */
    public void setLang(JAXBElement<String> value) {
        this.lang = value;
    }

    /**
     * Gets the value of the objRange property.
     * 
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *         
     */
    public JAXBElement<ArrayOfWSRangeDataDTO> getObjRange() {
        return objRange;
    }

    /**
     * Sets the value of the objRange property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *            
     */
    public void setObjRange(JAXBElement<ArrayOfWSRangeDataDTO> value) {
        this.objRange = value;
    }

    /**
     * Gets the value of the objType property.
     * 
     */
    public int getObjType() {
        // Returns 0 when the element was missing on unmarshal, which cannot be told apart from an
        // explicit 0.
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
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link WSRAInputParamOrgLevelDTO }{@code >}
     *         
     */
    public JAXBElement<WSRAInputParamOrgLevelDTO> getOrgLevelInfo() {
        return orgLevelInfo;
    }

    /**
     * Sets the value of the orgLevelInfo property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link WSRAInputParamOrgLevelDTO }{@code >}
     *            
     */
    public void setOrgLevelInfo(JAXBElement<WSRAInputParamOrgLevelDTO> value) {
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
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfProfileToAddDTO }{@code >}
     *         
     */
    public JAXBElement<ArrayOfProfileToAddDTO> getProfiletoadd() {
        return profiletoadd;
    }

    /**
     * Sets the value of the profiletoadd property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link ArrayOfProfileToAddDTO }{@code >}
     *            
     */
    public void setProfiletoadd(JAXBElement<ArrayOfProfileToAddDTO> value) {
        this.profiletoadd = value;
    }

    /**
     * Gets the value of the profiletodelete property.
     * 
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfProfileToDeleteDTO }{@code >}
     *         
     */
    public JAXBElement<ArrayOfProfileToDeleteDTO> getProfiletodelete() {
        return profiletodelete;
    }

    /**
     * Sets the value of the profiletodelete property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link ArrayOfProfileToDeleteDTO }{@code >}
     *            
     */
    public void setProfiletodelete(JAXBElement<ArrayOfProfileToDeleteDTO> value) {
        this.profiletodelete = value;
    }

    /**
     * Gets the value of the reportType property.
     * 
     */
    public int getReportType() {
        // Returns 0 both for a missing element and for an explicit 0.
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
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     *         
     */
    public JAXBElement<String> getRiskLevel() {
        return riskLevel;
    }

    /**
     * Sets the value of the riskLevel property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     *            
     */
    public void setRiskLevel(JAXBElement<String> value) {
        this.riskLevel = value;
    }

    /**
     * Gets the value of the riskProcess property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     *         
     */
    public JAXBElement<String> getRiskProcess() {
        return riskProcess;
    }

    /**
     * Sets the value of the riskProcess property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     *            
     */
    public void setRiskProcess(JAXBElement<String> value) {
        this.riskProcess = value;
    }

    /**
     * Gets the value of the riskRange property.
     * 
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *         
     */
    public JAXBElement<ArrayOfWSRangeDataDTO> getRiskRange() {
        return riskRange;
    }

    /**
     * Sets the value of the riskRange property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *            
     */
    public void setRiskRange(JAXBElement<ArrayOfWSRangeDataDTO> value) {
        this.riskRange = value;
    }

    /**
     * Gets the value of the rolestoadd property.
     * 
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfRoleToAddDTO }{@code >}
     *         
     */
    public JAXBElement<ArrayOfRoleToAddDTO> getRolestoadd() {
        return rolestoadd;
    }

    /**
     * Sets the value of the rolestoadd property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link ArrayOfRoleToAddDTO }{@code >}
     *            
     */
    public void setRolestoadd(JAXBElement<ArrayOfRoleToAddDTO> value) {
        this.rolestoadd = value;
    }

    /**
     * Gets the value of the rolestodelete property.
     * 
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfRoleToDeleteDTO }{@code >}
     *         
     */
    public JAXBElement<ArrayOfRoleToDeleteDTO> getRolestodelete() {
        return rolestodelete;
    }

    /**
     * Sets the value of the rolestodelete property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link ArrayOfRoleToDeleteDTO }{@code >}
     *            
     */
    public void setRolestodelete(JAXBElement<ArrayOfRoleToDeleteDTO> value) {
        this.rolestodelete = value;
    }

    /**
     * Gets the value of the ruleSet property.
     * 
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *         
     */
    public JAXBElement<ArrayOfWSRangeDataDTO> getRuleSet() {
        return ruleSet;
    }

    /**
     * Sets the value of the ruleSet property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *            
     */
    public void setRuleSet(JAXBElement<ArrayOfWSRangeDataDTO> value) {
        this.ruleSet = value;
    }

    /**
     * Gets the value of the simInfo property.
     * 
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link WSRAInputParamSimInfoDTO }{@code >}
     *         
     */
    public JAXBElement<WSRAInputParamSimInfoDTO> getSimInfo() {
        return simInfo;
    }

    /**
     * Sets the value of the simInfo property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link WSRAInputParamSimInfoDTO }{@code >}
     *            
     */
    public void setSimInfo(JAXBElement<WSRAInputParamSimInfoDTO> value) {
        this.simInfo = value;
    }

    /**
     * Gets the value of the sysKey property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     *         
     */
    public JAXBElement<String> getSysKey() {
        return sysKey;
    }

    /**
     * Sets the value of the sysKey property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     *            
     */
    public void setSysKey(JAXBElement<String> value) {
        this.sysKey = value;
    }

    /**
     * Gets the value of the sysRange property.
     * 
     * @return possible object is {@link JAXBElement }{@code <}{@link ArrayList }{@code >}
     *         
     */
    public JAXBElement<ArrayList> getSysRange() {
        // The list inside is raw, so its members must be cast by the caller.
        return sysRange;
    }

    /**
     * Sets the value of the sysRange property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link ArrayList }{@code >}
     *            
     */
    public void setSysRange(JAXBElement<ArrayList> value) {
        // Null leaves sysRange out of the request; a wrapper holding null sends it as nil.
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
     * @return possible object is {@link JAXBElement }{@code <}{@link String }{@code >}
     *         
     */
    public JAXBElement<String> getUserType() {
        return userType;
    }

    /**
     * Sets the value of the userType property.
     * 
     * @param value
     *            allowed object is {@link JAXBElement }{@code <}{@link String }{@code >}
     *            
     */
    public void setUserType(JAXBElement<String> value) {
        this.userType = value;
    }

    /**
     * Gets the value of the usrGrpRange property.
     * 
     * @return possible object is
     *         {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *         
     */
    public JAXBElement<ArrayOfWSRangeDataDTO> getUsrGrpRange() {
        return usrGrpRange;
    }

    /**
     * Sets the value of the usrGrpRange property.
     * 
     * @param value
     *            allowed object is
     *            {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
     *            
     */
    public void setUsrGrpRange(JAXBElement<ArrayOfWSRangeDataDTO> value) {
        this.usrGrpRange = value;
    }

}

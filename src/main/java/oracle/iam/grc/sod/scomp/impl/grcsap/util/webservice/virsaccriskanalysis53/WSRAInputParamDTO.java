package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.virsaccriskanalysis53;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * A class for WSRAInputParamDTO complex type.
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

	// Primitive booleans are always sent, defaulting to false. They cannot be left out of the
	// request the way the JAXBElement fields can.
	protected boolean criticalAction;
	protected boolean criticalRole;
	// This field and the other JAXBElement fields stay out of the request while null. Set them
	// through ObjectFactory so the element name and namespace come out right.
	@XmlElementRef(name = "cusGrpRange", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<ArrayOfWSRangeDataDTO> cusGrpRange;
	protected boolean ignoreExpiredUsers;
	protected boolean ignoreLockedUsers;
	protected boolean ignoreMitigation;
	protected boolean includeCrossSystemAnalysis;
	@XmlElementRef(name = "lang", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<String> lang;
	@XmlElementRef(name = "objRange", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<ArrayOfWSRangeDataDTO> objRange;
	// objType is always sent and defaults to 0 when never set. Any meaning of its values is
	// decided by the server.
	protected int objType;
	protected boolean offlineAnalysis;
	@XmlElementRef(name = "orgLevelInfo", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<WSRAInputParamOrgLevelDTO> orgLevelInfo;
	protected boolean permissionDetail;
	@XmlElementRef(name = "profiletoadd", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<ArrayOfProfileToAddDTO> profiletoadd;
	@XmlElementRef(name = "profiletodelete", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<ArrayOfProfileToDeleteDTO> profiletodelete;
	// reportType is likewise always sent and defaults to 0.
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
	// This uses a raw ArrayList type, unlike the other range fields, which use
	// ArrayOfWSRangeDataDTO. A value set here must be something JAXB can marshal under this
	// element.
	@XmlElementRef(name = "sysRange", namespace = "urn:com.virsa.cc.xsys.webservices.dto", type = JAXBElement.class)
	protected JAXBElement<ArrayList> sysRange;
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
		// Unset, this is false, and false is what the request sends.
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
	 *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
	 *     
	 */
	public JAXBElement<ArrayOfWSRangeDataDTO> getCusGrpRange() {
		// This returns null when no customer group range was set.
		return cusGrpRange;
	}

	/**
	 * Sets the value of the cusGrpRange property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
	 *     
	 */
	public void setCusGrpRange(JAXBElement<ArrayOfWSRangeDataDTO> value) {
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
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getLang() {
		return lang;
	}

	/**
	 * Sets the value of the lang property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setLang(JAXBElement<String> value) {
		this.lang = value;
	}

	/**
	 * Gets the value of the objRange property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
	 *     
	 */
	public JAXBElement<ArrayOfWSRangeDataDTO> getObjRange() {
		return objRange;
	}

	/**
	 * Sets the value of the objRange property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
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
		// This returns 0 until setObjType is called.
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
	 *     {@link JAXBElement }{@code <}{@link WSRAInputParamOrgLevelDTO }{@code >}
	 *     
	 */
	public JAXBElement<WSRAInputParamOrgLevelDTO> getOrgLevelInfo() {
		return orgLevelInfo;
	}

	/**
	 * Sets the value of the orgLevelInfo property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link WSRAInputParamOrgLevelDTO }{@code >}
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
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfProfileToAddDTO }{@code >}
	 *     
	 */
	public JAXBElement<ArrayOfProfileToAddDTO> getProfiletoadd() {
		return profiletoadd;
	}

	/**
	 * Sets the value of the profiletoadd property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfProfileToAddDTO }{@code >}
	 *     
	 */
	public void setProfiletoadd(JAXBElement<ArrayOfProfileToAddDTO> value) {
		this.profiletoadd = value;
	}

	/**
	 * Gets the value of the profiletodelete property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfProfileToDeleteDTO }{@code >}
	 *     
	 */
	public JAXBElement<ArrayOfProfileToDeleteDTO> getProfiletodelete() {
		return profiletodelete;
	}

	/**
	 * Sets the value of the profiletodelete property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfProfileToDeleteDTO }{@code >}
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
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getRiskLevel() {
		return riskLevel;
	}

	/**
	 * Sets the value of the riskLevel property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setRiskLevel(JAXBElement<String> value) {
		this.riskLevel = value;
	}

	/**
	 * Gets the value of the riskProcess property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getRiskProcess() {
		return riskProcess;
	}

	/**
	 * Sets the value of the riskProcess property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setRiskProcess(JAXBElement<String> value) {
		this.riskProcess = value;
	}

	/**
	 * Gets the value of the riskRange property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
	 *     
	 */
	public JAXBElement<ArrayOfWSRangeDataDTO> getRiskRange() {
		return riskRange;
	}

	/**
	 * Sets the value of the riskRange property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
	 *     
	 */
	public void setRiskRange(JAXBElement<ArrayOfWSRangeDataDTO> value) {
		this.riskRange = value;
	}

	/**
	 * Gets the value of the rolestoadd property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfRoleToAddDTO }{@code >}
	 *     
	 */
	public JAXBElement<ArrayOfRoleToAddDTO> getRolestoadd() {
		return rolestoadd;
	}

	/**
	 * Sets the value of the rolestoadd property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfRoleToAddDTO }{@code >}
	 *     
	 */
	public void setRolestoadd(JAXBElement<ArrayOfRoleToAddDTO> value) {
		this.rolestoadd = value;
	}

	/**
	 * Gets the value of the rolestodelete property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfRoleToDeleteDTO }{@code >}
	 *     
	 */
	public JAXBElement<ArrayOfRoleToDeleteDTO> getRolestodelete() {
		return rolestodelete;
	}

	/**
	 * Sets the value of the rolestodelete property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfRoleToDeleteDTO }{@code >}
	 *     
	 */
	public void setRolestodelete(JAXBElement<ArrayOfRoleToDeleteDTO> value) {
		this.rolestodelete = value;
	}

	/**
	 * Gets the value of the ruleSet property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
	 *     
	 */
	public JAXBElement<ArrayOfWSRangeDataDTO> getRuleSet() {
		return ruleSet;
	}

	/**
	 * Sets the value of the ruleSet property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
	 *     
	 */
	public void setRuleSet(JAXBElement<ArrayOfWSRangeDataDTO> value) {
		this.ruleSet = value;
	}

	/**
	 * Gets the value of the simInfo property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link WSRAInputParamSimInfoDTO }{@code >}
	 *     
	 */
	public JAXBElement<WSRAInputParamSimInfoDTO> getSimInfo() {
		return simInfo;
	}

	/**
	 * Sets the value of the simInfo property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link WSRAInputParamSimInfoDTO }{@code >}
	 *     
	 */
	public void setSimInfo(JAXBElement<WSRAInputParamSimInfoDTO> value) {
		this.simInfo = value;
	}

	/**
	 * Gets the value of the sysKey property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getSysKey() {
		return sysKey;
	}

	/**
	 * Sets the value of the sysKey property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setSysKey(JAXBElement<String> value) {
		this.sysKey = value;
	}

	/**
	 * Gets the value of the sysRange property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link ArrayList }{@code >}
	 *     
	 */
	public JAXBElement<ArrayList> getSysRange() {
		// The element type is raw, so callers must cast the contents themselves.
		return sysRange;
	}

	/**
	 * Sets the value of the sysRange property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link ArrayList }{@code >}
	 *     
	 */
	public void setSysRange(JAXBElement<ArrayList> value) {
		this.sysRange = value;
	}

	/**
	 * Gets the value of the useSimuAuthObjOnly property.
	 * 
	 */
	public boolean isUseSimuAuthObjOnly() {
		// This defaults to false like the other boolean flags, and it is always sent.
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
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public JAXBElement<String> getUserType() {
		return userType;
	}

	/**
	 * Sets the value of the userType property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link String }{@code >}
	 *     
	 */
	public void setUserType(JAXBElement<String> value) {
		this.userType = value;
	}

	/**
	 * Gets the value of the usrGrpRange property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
	 *     
	 */
	public JAXBElement<ArrayOfWSRangeDataDTO> getUsrGrpRange() {
		return usrGrpRange;
	}

	/**
	 * Sets the value of the usrGrpRange property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JAXBElement }{@code <}{@link ArrayOfWSRangeDataDTO }{@code >}
	 *     
	 */
	public void setUsrGrpRange(JAXBElement<ArrayOfWSRangeDataDTO> value) {
		// A null value leaves usrGrpRange out of the request. An empty list instead sends the
		// element with no entries.
		this.usrGrpRange = value;
	}
}

package oracle.iam.config.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for the SSOConfig section.
 */


      
@XmlAccessorType(XmlAccessType.FIELD)

@XmlType(name = "SSOConfig", propOrder = {
		"version",
		"accessServerHost",
		"accessServerPort",
		"accessGateID",
		"napVersion",
		"cookieDomain",
		"cookieExpiryInterval",
		"transferMode",
		"webgateType",
		"ssoEnabled",
		"tapEndpointUrl",
		"loginIdAttribute",
		"debug",
		"minConnections",
		"maxConnections",
		"timeout",
		"retry",
		"integrationMode",
		"targetAppInstanceName",
		"targetITResourceNameForGroup",
		"directoryType",
		"rdnAttribute",
		"oamServerPort",
		"oamAdminUser"
		
})

public class SSOConfig {
  // propOrder on the class fixes the XML element order to match the field list. A new field must
  // be added to both, or JAXB rejects the binding.
  @XmlElement(required = true)
    protected String version;
    @XmlElement(required = true)
    protected String accessServerHost;
    @XmlElement(required = true)
    protected String accessServerPort;
    @XmlElement(required = true)
    protected String accessGateID;
    
    // A primitive int cannot be null, so an absent element reads as 0 here and for the other int
    // fields that have no default.
    protected int napVersion;
    @XmlElement(required = true)
    protected String cookieDomain;
    protected int cookieExpiryInterval;
    // This defaultValue is applied by JAXB only when the element is present but empty. When the
    // element is absent the field stays null.
    @XmlElement(required = true, defaultValue = "open")
    protected String transferMode;
    @XmlElement(required = true, defaultValue = "javaWebgate")
    protected String webgateType;
    protected boolean ssoEnabled;
    @XmlElement(required = true)
    protected String tapEndpointUrl;
    @XmlElement(required = true, defaultValue = "User Login")
    protected String loginIdAttribute;
    protected boolean debug;
    // The connection-pool defaults are 5 minimum and 10 maximum. Nothing here checks that the
    // minimum does not exceed the maximum.
    @XmlElement(defaultValue = "5")
    protected int minConnections;
    @XmlElement(defaultValue = "10")
    protected int maxConnections;
    // The default is 30000. No unit is stated in this file.
    @XmlElement(defaultValue = "30000")
    protected int timeout;
    @XmlElement(defaultValue = "5")
    protected int retry;
    // The XML element is named "integration-mode", unlike the camel-case Java field name. Renaming
    // the field does not change the element.
    @XmlElement(name="integration-mode", defaultValue = "")
    protected String integrationMode;
    @XmlElement(defaultValue = "")
    protected String targetAppInstanceName;
    @XmlElement(defaultValue = "")
    protected String targetITResourceNameForGroup;
    @XmlElement(defaultValue = "")
    protected String directoryType;
    @XmlElement(defaultValue = "")
    protected String rdnAttribute;
    @XmlElement(required = true)
    protected String oamServerPort;
    // Required, so the schema expects an oamAdminUser element. "oamAdmin" fills in only when the
    // element is empty.
    @XmlElement(required = true, defaultValue= "oamAdmin")
        protected String oamAdminUser;
    
    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }
    /**
     * @param value the version to set
     */
    public void setVersion(String value) {
        this.version = value;
    }
    /**
     * @return the accessServerHost
     */
    public String getAccessServerHost() {
        return accessServerHost;
    }
    /**
     * @param value the accessServerHost to set
     */
    public void setAccessServerHost(String value) {
        this.accessServerHost = value;
    }
    /**
     * @return the accessServerPort
     */
    public String getAccessServerPort() {
        return accessServerPort;
    }
    /**
     * @param value the accessServerPort to set
     */
    public void setAccessServerPort(String value) {
        this.accessServerPort= value;
    }
    /**
     * @return the accessGateID
     */
    public String getAccessGateID() {
        return accessGateID;
    }
    /**
     * @param value the accessGateID to set
     */
    public void setAccessGateID(String value) {
        this.accessGateID = value;
    }
    /**
     * @return the napVersion
     */
    public int getNapVersion() {
        return napVersion;
    }
    /**
     * @param value the napVersion to set
     */
    public void setNapVersion(int value) {
        this.napVersion = value;
    }
    /**
     * @return the cookieDomain
     */
    public String getCookieDomain() {
        return cookieDomain;
    }
    /**
     * @param value the cookieDomain to set
     */
    public void setCookieDomain(String value) {
        this.cookieDomain = value;
    }
    /**
     * @return the cookieExpiryInterval
     */
    public int getCookieExpiryInterval() {
        return cookieExpiryInterval;
    }
    /**
     * @param value the cookieExpiryInterval to set
     */
    public void setCookieExpiryInterval(int value) {
        this.cookieExpiryInterval = value;
    }
    /**
     * @return the transferMode
     */
    public String getTransferMode() {
        return transferMode;
    }
    /**
     * @param value the transferMode to set
     */
    public void setTransferMode(String value) {
        this.transferMode = value;
    }
    /**
     * @return the webgateType
     */
    public String getWebgateType() {
        return webgateType;
    }
    /**
     * @param value the webgateType to set
     */
    public void setWebgateType(String value) {
        this.webgateType = value;
    }
    /**
     * @return the ssoEnabled
     */
    public boolean isSsoEnabled() {
        return ssoEnabled;
    }
    /**
     * @param value the ssoEnabled to set
     */
    public void setSsoEnabled(boolean value) {
        this.ssoEnabled = value;
    }
    /**
     * @return the tapEndpointUrl
     */
    public String getTapEndpointUrl() {
        return tapEndpointUrl;
    }
    /**
     * @param value the tapEndpointUrl to set
     */
    public void setTapEndpointUrl(String value) {
        this.tapEndpointUrl = value;
    }
    /**
     * @return the loginIdAttribute
     */
    public String getLoginIdAttribute() {
        return loginIdAttribute;
    }
    /**
     * @param value the loginIdAttribute to set
     */
    public void setLoginIdAttribute(String value) {
        this.loginIdAttribute = value;
    }
    /**
     * @return the debug
     */
    public boolean isDebug() {
        return debug;
    }
    /**
     * @param value the debug to set
     */
    public void setDebug(boolean value) {
        this.debug = value;
    }
    /**
     * @return the minConnections
     */
    public int getMinConnections() {
        return minConnections;
    }
    /**
     * @param value the minConnections to set
     */
    public void setMinConnections(int value) {
        this.minConnections = value;
    }
    /**
     * @return the maxConnections
     */
    public int getMaxConnections() {
        return maxConnections;
    }
    /**
     * @param value the maxConnections to set
     */
    public void setMaxConnections(int value) {
        this.maxConnections = value;
    }
    /**
     * @return the timeout
     */
    public int getTimeout() {
        return timeout;
    }
    /**
     * @param value the timeout to set
     */
    public void setTimeout(int value) {
        this.timeout = value;
    }
    /**
     * @return the retry
     */
    public int getRetry() {
        return retry;
    }
    /**
     * @param value the retry to set
     */
    public void setRetry(int value) {
        this.retry = value;
    }
    /**
     * @return the IntegrationMode
     */
    public String getIntegrationMode() {
        return integrationMode;
    }
    /**
     * @param value the Integration mode to set
     */
    public void setIntegrationMode(String value) {
        this.integrationMode = value;
    }
    /**
     * @return the targetAppInstanceName
     */
    public String getTargetAppInstanceName() {
        return targetAppInstanceName;
    }
    /**
     * @param value the targetAppInstanceName to set
     */
    public void setTargetAppInstanceName(String value) {
        this.targetAppInstanceName = value;
    }
    /**
     * @return the targetITResourceNameForGroup
     */
    public String getTargetITResourceNameForGroup() {
        return targetITResourceNameForGroup;
    }
    /**
     * @param value the targetITResourceNameForGroup to set
     */
    public void setTargetITResourceNameForGroup(String value) {
        this.targetITResourceNameForGroup = value;
    }
    /**
     * @return the DirectoryType
     */
    public String getDirectoryType() {
        return directoryType;
    }
    /**
     * @param value the Directory Type
     */
    public void setDirectoryType(String value) {
        this.directoryType = value;
    }
    /**
     * @return the RDN Attribute
     */
    public String getRdnAttribute() {
        return rdnAttribute;
    }
    /**
     * @param value the RDN attribute 
     */
    public void setRdnAttribute(String value) {
        this.rdnAttribute = value;
    }
    
    /**
     * @return the oamServerPort
     */
    public String getOamServerPort() {
        return oamServerPort;
    }
    /**
     * @param value the oamServerPort to set
     */
    public void setOamServerPort(String value) {
        this.oamServerPort = value;
    }
    
    /**
     * @return the oamAdminUser
     */
    public String getOamAdminUser() {
        return oamAdminUser;
    }
    /**
     * @param value the oamAdminUser to set
     */
    public void setOamAdminUser(String value) {
        this.oamAdminUser = value;
    }
   
 
}

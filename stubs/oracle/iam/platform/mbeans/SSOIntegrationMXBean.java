// Stand-in for the host platform's oracle.iam.platform.mbeans.SSOIntegrationMXBean.
package oracle.iam.platform.mbeans;

/**
 * Management bean of the single sign-on integration settings.
 */
public interface SSOIntegrationMXBean {

    String getLoginIdAttribute();

    void setLoginIdAttribute(String loginIdAttribute);

    String getIntegrationMode();

    void setIntegrationMode(String integrationMode);

    String getAccessServerHost();

    void setAccessServerHost(String accessServerHost);

    String getOamAdminUser();

    void setOamAdminUser(String oamAdminUser);

    String getTapEndpointUrl();

    void setTapEndpointUrl(String tapEndpointUrl);

    String getVersion();

    void setVersion(String version);

    String getAccessServerPort();

    void setAccessServerPort(String accessServerPort);

    String getOamServerPort();

    void setOamServerPort(String oamServerPort);

    String getAccessGateID();

    void setAccessGateID(String accessGateID);

    Integer getNapVersion();

    void setNapVersion(Integer napVersion);

    String getCookieDomain();

    void setCookieDomain(String cookieDomain);

    String getCookieExpiryInterval();

    void setCookieExpiryInterval(String cookieExpiryInterval);

    String getTransferMode();

    void setTransferMode(String transferMode);

    String getWebgateType();

    void setWebgateType(String webgateType);

    String getTargetAppInstanceName();

    void setTargetAppInstanceName(String targetAppInstanceName);

    String getTargetITResourceNameForGroup();

    void setTargetITResourceNameForGroup(String targetITResourceNameForGroup);

    String getDirectoryType();

    void setDirectoryType(String directoryType);

    Boolean isSsoEnabled();

    void setSsoEnabled(Boolean ssoEnabled);

    void uploadToMDS(String fileName, String path);

    void addContainerRules(String oracleHome, String directoryType, String userContainer, String userDescription,
                           String roleContainer, String roleDescription);
}

// Stand-in for the host platform's oracle.iam.platform.config.SSOConfig.
package oracle.iam.platform.config;

/**
 * Single sign-on settings of the platform.
 */
public class SSOConfig {
    /** The user attribute that holds a login, "User Login" until single sign-on names another. */
    private String loginIdAttribute = "User Login";
    private String transferMode;
    private String accessServerHost;
    private String accessGateID;
    private String accessServerPort;
    private Integer napVersion;
    private int cookieExpiryInterval;
    private String tapEndpointUrl;
    private boolean ssoEnabled;
    private String cookieDomain;
    private String oamServerPort;
    private String oamAdminUser;
    private String webgateType;
    private String version;
    private boolean debug;
    private int minConnections;
    private int maxConnections;
    private int timeout;
    private int retry;

    public String getLoginIdAttribute() {
        return loginIdAttribute;
    }

    public void setLoginIdAttribute(String loginIdAttribute) {
        this.loginIdAttribute = loginIdAttribute;
    }

    public String getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(String transferMode) {
        this.transferMode = transferMode;
    }

    public String getAccessServerHost() {
        return accessServerHost;
    }

    public void setAccessServerHost(String accessServerHost) {
        this.accessServerHost = accessServerHost;
    }

    public String getAccessGateID() {
        return accessGateID;
    }

    public void setAccessGateID(String accessGateID) {
        this.accessGateID = accessGateID;
    }

    public String getAccessServerPort() {
        return accessServerPort;
    }

    public void setAccessServerPort(String accessServerPort) {
        this.accessServerPort = accessServerPort;
    }

    public Integer getNapVersion() {
        return napVersion;
    }

    public void setNapVersion(Integer napVersion) {
        this.napVersion = napVersion;
    }

    public int getCookieExpiryInterval() {
        return cookieExpiryInterval;
    }

    public void setCookieExpiryInterval(int cookieExpiryInterval) {
        this.cookieExpiryInterval = cookieExpiryInterval;
    }

    public String getTapEndpointUrl() {
        return tapEndpointUrl;
    }

    public void setTapEndpointUrl(String tapEndpointUrl) {
        this.tapEndpointUrl = tapEndpointUrl;
    }

    public boolean isSsoEnabled() {
        return ssoEnabled;
    }

    public void setSsoEnabled(boolean ssoEnabled) {
        this.ssoEnabled = ssoEnabled;
    }

    public String getCookieDomain() {
        return cookieDomain;
    }

    public void setCookieDomain(String cookieDomain) {
        this.cookieDomain = cookieDomain;
    }

    public String getOamServerPort() {
        return oamServerPort;
    }

    public void setOamServerPort(String oamServerPort) {
        this.oamServerPort = oamServerPort;
    }

    public String getOamAdminUser() {
        return oamAdminUser;
    }

    public void setOamAdminUser(String oamAdminUser) {
        this.oamAdminUser = oamAdminUser;
    }

    public String getWebgateType() {
        return webgateType;
    }

    public void setWebgateType(String webgateType) {
        this.webgateType = webgateType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public int getMinConnections() {
        return minConnections;
    }

    public void setMinConnections(int minConnections) {
        this.minConnections = minConnections;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }
}

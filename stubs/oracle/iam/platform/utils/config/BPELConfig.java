// Stand-in for the host platform's oracle.iam.platform.utils.config.BPELConfig.
package oracle.iam.platform.utils.config;

/**
 * Configuration values of the platform.
 */
public class BPELConfig {
    private String defaultProvideInformationComposite;
    private String defaultRequestApprovalComposite;
    private String defaultOperationApprovalComposite;

    public String getDefaultRequestApprovalComposite() {
        return defaultRequestApprovalComposite;
    }

    public void setDefaultRequestApprovalComposite(String defaultRequestApprovalComposite) {
        this.defaultRequestApprovalComposite = defaultRequestApprovalComposite;
    }

    public String getDefaultOperationApprovalComposite() {
        return defaultOperationApprovalComposite;
    }

    public void setDefaultOperationApprovalComposite(String defaultOperationApprovalComposite) {
        this.defaultOperationApprovalComposite = defaultOperationApprovalComposite;
    }
    private String userName;
    private String password;
    private String soapUrl;
    private String rmiUrl;
    private String type;
    private String factory;

    public String getDefaultProvideInformationComposite() {
        return defaultProvideInformationComposite;
    }

    public void setDefaultProvideInformationComposite(String defaultProvideInformationComposite) {
        this.defaultProvideInformationComposite = defaultProvideInformationComposite;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSoapUrl() {
        return soapUrl;
    }

    public void setSoapUrl(String soapUrl) {
        this.soapUrl = soapUrl;
    }

    public String getRmiUrl() {
        return rmiUrl;
    }

    public void setRmiUrl(String rmiUrl) {
        this.rmiUrl = rmiUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }
}

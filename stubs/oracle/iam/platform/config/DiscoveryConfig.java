// Stand-in for the host platform's oracle.iam.platform.config.DiscoveryConfig.
package oracle.iam.platform.config;

/**
 * Configuration values of the platform.
 */
public class DiscoveryConfig {
    private String oimFrontEndURL;
    private String oimExternalFrontEndURL;
    private String BIPublisherURL;
    private DirectDBConfigParams directDBConfigParams;

    public String getOimFrontEndURL() {
        return oimFrontEndURL;
    }

    public void setOimFrontEndURL(String oimFrontEndURL) {
        this.oimFrontEndURL = oimFrontEndURL;
    }

    public String getOimExternalFrontEndURL() {
        return oimExternalFrontEndURL;
    }

    public void setOimExternalFrontEndURL(String oimExternalFrontEndURL) {
        this.oimExternalFrontEndURL = oimExternalFrontEndURL;
    }

    public String getBIPublisherURL() {
        return BIPublisherURL;
    }

    public void setBIPublisherURL(String BIPublisherURL) {
        this.BIPublisherURL = BIPublisherURL;
    }

    public DirectDBConfigParams getDirectDBConfigParams() {
        return directDBConfigParams;
    }

    public void setDirectDBConfigParams(DirectDBConfigParams directDBConfigParams) {
        this.directDBConfigParams = directDBConfigParams;
    }
}

/*
 * Describes one deployed connector package as a mutable serializable bean of five strings: the
 * connector name and version, the package folder path, the path of its install XML and the path of
 * its bundle jar. Nothing checks that the paths exist or agree with each other, and all of them
 * start as null.
 */
package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * A connector package deployed on the server: the connector's name and version, the package folder, its install XML and its bundle jar.
 */
public class CIBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String connectorName;
    private String connectorVersion;
    /**
     * The paths are kept as plain strings, not Path or File, so resolving them against a base
     * folder is up to the caller.
     */
    private String bundlePkgPath;
    private String ciXMLPath;
    private String bundleJarPath;

    public String getConnectorName() {
        return connectorName;
    }

    public void setConnectorName(String connectorName) {
        this.connectorName = connectorName;
    }

    public String getConnectorVersion() {
        return connectorVersion;
    }

    public void setConnectorVersion(String connectorVersion) {
        this.connectorVersion = connectorVersion;
    }

    public String getBundlePkgPath() {
        return bundlePkgPath;
    }

    public void setBundlePkgPath(String bundlePkgPath) {
        this.bundlePkgPath = bundlePkgPath;
    }

    public String getCiXMLPath() {
        return ciXMLPath;
    }

    public void setCiXMLPath(String ciXMLPath) {
        this.ciXMLPath = ciXMLPath;
    }

    public String getBundleJarPath() {
        return bundleJarPath;
    }

    public void setBundleJarPath(String bundleJarPath) {
        this.bundleJarPath = bundleJarPath;
    }
}

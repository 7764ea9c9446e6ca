/*
 * Holds an application definition as a mutable bean that Utility reads and writes as XML through
 * JAXB, under the root element "application" derived from the class name. Because the class
 * carries @XmlRootElement, Utility's derived schema adds no extra root declaration for it. Each
 * list field stores the caller's list as given and the getters return that same list. clone gives
 * the basic configuration its own list, while every other field stays shared with the copy.
 */
package oracle.iam.application.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.iam.application.util.Constants;

/**
 * An application definition: its name, connector, basic and advanced configuration, object classes with their forms, provisioning and reconciliation configuration, catalog attributes and publication.
 */
@XmlRootElement
public class Application implements Serializable, Cloneable {

    /**
     * Fixed version of the serialized form; changing it makes instances serialized under the old
     * value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String applicationName;
    private String applicationDisplayName;
    private String description;
    private String baseApplicationName;
    private String parentApplicationName;
    private String connectorDisplayName;
    private String connectorVersion;
    private String connectorDeploymentPath;
    private String deploymentMode;
    /**
     * The primitive flags default to false and can never be null; the Boolean setters below map
     * null to false.
     */
    private boolean authoritative;
    private boolean disconnected;
    /**
     * One of the util Constants.Status values, ACTIVE or DELETED; it stays null until set, since
     * nothing initialises it.
     */
    private Constants.Status status;
    /**
     * The lists start as null, not empty, until a setter or the XML reader fills them, so callers
     * must check for null before iterating.
     */
    private List<BasicAttribute> basicConfig;
    private List<Attribute> advanceConfig;
    private List<Attribute> catalogAttribute;
    private List<ObjectClass> objectClass;
    private List<Organization> organization;

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationDisplayName() {
        return applicationDisplayName;
    }

    public void setApplicationDisplayName(String applicationDisplayName) {
        this.applicationDisplayName = applicationDisplayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBaseApplicationName() {
        return baseApplicationName;
    }

    public void setBaseApplicationName(String baseApplicationName) {
        this.baseApplicationName = baseApplicationName;
    }

    public String getParentApplicationName() {
        return parentApplicationName;
    }

    public void setParentApplicationName(String parentApplicationName) {
        this.parentApplicationName = parentApplicationName;
    }

    public String getConnectorDisplayName() {
        return connectorDisplayName;
    }

    public void setConnectorDisplayName(String connectorDisplayName) {
        this.connectorDisplayName = connectorDisplayName;
    }

    public String getConnectorVersion() {
        return connectorVersion;
    }

    public void setConnectorVersion(String connectorVersion) {
        this.connectorVersion = connectorVersion;
    }

    public String getConnectorDeploymentPath() {
        return connectorDeploymentPath;
    }

    public void setConnectorDeploymentPath(String connectorDeploymentPath) {
        this.connectorDeploymentPath = connectorDeploymentPath;
    }

    public String getDeploymentMode() {
        return deploymentMode;
    }

    public void setDeploymentMode(String deploymentMode) {
        this.deploymentMode = deploymentMode;
    }

    public boolean isAuthoritative() {
        return authoritative;
    }

    public void setAuthoritative(boolean authoritative) {
        this.authoritative = authoritative;
    }

    /**
     * Returns a Boolean boxed from the primitive field, so the result is never null.
     */
    public Boolean isDisconnected() {
        return disconnected;
    }

    public void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public Constants.Status getStatus() {
        return status;
    }

    public void setStatus(Constants.Status status) {
        this.status = status;
    }

    public List<BasicAttribute> getBasicConfig() {
        return basicConfig;
    }

    public void setBasicConfig(List<BasicAttribute> basicConfig) {
        this.basicConfig = basicConfig;
    }

    public List<Attribute> getAdvanceConfig() {
        return advanceConfig;
    }

    public void setAdvanceConfig(List<Attribute> advanceConfig) {
        this.advanceConfig = advanceConfig;
    }

    public List<Attribute> getCatalogAttribute() {
        return catalogAttribute;
    }

    public void setCatalogAttribute(List<Attribute> catalogAttribute) {
        this.catalogAttribute = catalogAttribute;
    }

    public List<ObjectClass> getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(List<ObjectClass> objectClass) {
        this.objectClass = objectClass;
    }

    public List<Organization> getOrganization() {
        return organization;
    }

    public void setOrganization(List<Organization> organization) {
        this.organization = organization;
    }

    /**
     * Boolean overload for callers holding a value that may be null: null and FALSE both store
     * false, so setAuthoritative((Boolean) null) leaves the application non-authoritative.
     */
    public void setAuthoritative(Boolean authoritative) {
        this.authoritative = authoritative != null && authoritative.booleanValue();
    }

    /**
     * Uses the same null handling as the Boolean authoritative setter: null gives false.
     */
    public void setDisconnected(Boolean disconnected) {
        this.disconnected = disconnected != null && disconnected.booleanValue();
    }

    /** A copy whose basic configuration list is its own, so changing it leaves this one as it is. */
    public Object clone() {
        try {
            // super.clone copies every field by reference, so without the next step the copy and
            // this object would share one basic configuration list.
            Application copy = (Application) super.clone();
            if (basicConfig != null) {
                // The new list holds the same BasicAttribute objects: adding or removing entries
                // on the copy leaves this one alone, but
                // copy.getBasicConfig().get(0).setValue("x") changes both.
                copy.basicConfig = new ArrayList<BasicAttribute>(basicConfig);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable; it is wrapped unchecked so
            // that clone declares no checked exception.
            throw new IllegalStateException(e);
        }
    }
}

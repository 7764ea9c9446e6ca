/*
 * Keeps a template's values as named attributes of an AbstractFixedEntity instead of in Java
 * fields. Each getter reads the attribute under one Constants key and casts it to the declared
 * type, and the matching setter writes the same key. A getter and its setter must use the same
 * key, or a value set through one will not be seen through the other. A value stored under a key
 * with a different type makes the getter throw ClassCastException.
 */
package oracle.iam.application.impl.vo;

import java.io.Serializable;

import oracle.iam.application.vo.Constants;
import oracle.iam.platform.entitymgr.vo.AbstractFixedEntity;

public class Template extends AbstractFixedEntity implements Serializable {

    /**
     * Fixed so that serialized instances keep matching this class across builds; Serializable
     * relies on this value.
     */
    private static final long serialVersionUID = -2255842551168690811L;

    /**
     * Returns the constant "Template" for every instance, whichever constructor built it.
     */
    public String getEntityType() {
        return "Template";
    }

    /**
     * Passes both arguments unchanged to AbstractFixedEntity, which owns the identifier and the
     * child flag.
     */
    public Template(String entityId, boolean childEntity) {
        super(entityId, childEntity);
    }

    public Template() {
        super();
    }

    public String getDescription() {
        // Casts to String, so anything else stored under DESCRIPTION fails here and not when it is
        // set.
        return (String) getAttribute((Constants.DESCRIPTION));
    }

    /**
     * Overrides the superclass setter but still stores the value in the same attribute map that
     * getDescription reads.
     */
    @Override
    public void setDescription(String description) {
        setAttribute(Constants.DESCRIPTION, description);
    }

    public String getConnectorName() {
        return (String) getAttribute(Constants.CONNECTOR_NAME);
    }

    public void setConnectorName(String connectorName) {
        setAttribute(Constants.CONNECTOR_NAME, connectorName);
    }

    public String getConnectorVersion() {
        return (String) getAttribute(Constants.CONNECTOR_VERSION);
    }

    public void setConnectorVersion(String connectorVersion) {
        setAttribute(Constants.CONNECTOR_VERSION, connectorVersion);
    }

    /**
     * Returns the boxed Boolean exactly as stored under DISCONNECTED, with no conversion to a
     * primitive.
     */
    public Boolean isDisconnected() {
        return (Boolean) getAttribute(Constants.DISCONNECTED);
    }

    public void setDisconnected(Boolean disconnected) {
        setAttribute(Constants.DISCONNECTED, disconnected);
    }

    public Boolean isAuthoritative() {
        return (Boolean) getAttribute(Constants.AUTHORITATIVE);
    }

    public void setAuthoritative(Boolean authoritative) {
        setAttribute(Constants.AUTHORITATIVE, authoritative);
    }

    public String getTemplateData() {
        return (String) getAttribute(Constants.TEMPLATE_DATA);
    }

    /**
     * Stores the whole template payload as one String attribute under TEMPLATE_DATA.
     */
    public void setTemplateData(String templatDdata) {
        setAttribute(Constants.TEMPLATE_DATA, templatDdata);
    }

    public String getDisplayName() {
        return (String) getAttribute(Constants.DISPLAY_NAME);
    }

    public void setDisplayName(String displayName) {
        setAttribute(Constants.DISPLAY_NAME, displayName);
    }

    /**
     * Keys such as this one are stored and read as Long; a value set as Integer would fail this
     * cast.
     */
    public Long getAppInstanceKey() {
        return (Long) getAttribute(Constants.APP_INSTANCE_KEY);
    }

    public void setAppInstanceKey(Long appInstanceKey) {
        setAttribute(Constants.APP_INSTANCE_KEY, appInstanceKey);
    }

    public Long getBaseApplicationKey() {
        return (Long) getAttribute(Constants.BASE_APPLICATION_KEY);
    }

    public void setBaseApplicationKey(Long baseApplicationKey) {
        setAttribute(Constants.BASE_APPLICATION_KEY, baseApplicationKey);
    }

    public String getBaseApplicationName() {
        return (String) getAttribute(Constants.BASE_APPLICATION_NAME);
    }

    public void setBaseApplicationName(String baseApplicationName) {
        setAttribute(Constants.BASE_APPLICATION_NAME, baseApplicationName);
    }

    public Long getApplicationOwnerKey() {
        return (Long) getAttribute(Constants.APPLICATION_OWNER_KEY);
    }

    public void setApplicationOwnerKey(Long applicationOwnerKey) {
        setAttribute(Constants.APPLICATION_OWNER_KEY, applicationOwnerKey);
    }

    public String getApplicationStatus() {
        return (String) getAttribute(Constants.APPLICATION_STATUS);
    }

    public void setApplicationStatus(String applicationStatus) {
        setAttribute(Constants.APPLICATION_STATUS, applicationStatus);
    }
}

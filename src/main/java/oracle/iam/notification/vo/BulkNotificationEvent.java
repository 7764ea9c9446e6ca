/*
 * Mutable serializable bean that carries one templated message for several recipients. Callers
 * fill it through the setters and readers take it back through the getters. Nothing is checked or
 * defaulted, so every field stays null until it is set. One Type value tells how to read all three
 * recipient arrays at once, since to, cc and bcc share a single infoType.
 */
package oracle.iam.notification.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One message of a template sent to several recipients, given as user logins, role names or e-mail addresses.
 */
public class BulkNotificationEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * What the recipient ids are.
     */
    public enum Type {
        USER_LOGIN, ROLE_NAME, EMAIL
    }

    private String templateName;
    private String sender;
    /**
     * The map is stored and returned as given, not copied, so puts the caller makes after setting
     * it show through this event.
     */
    private HashMap<String, Object> params;
    /**
     * One kind for every recipient array: the same Type applies to toIds, ccIds and bccIds alike.
     */
    private Type infoType;
    /**
     * Like the map, the three id arrays are held by reference, so changing an element later
     * changes what this event reports.
     */
    private String[] toIds;
    private String[] ccIds;
    private String[] bccIds;

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public Type getInfoType() {
        return infoType;
    }

    public void setInfoType(Type infoType) {
        this.infoType = infoType;
    }

    public String[] getToIds() {
        return toIds;
    }

    public void setToIds(String[] toIds) {
        this.toIds = toIds;
    }

    public String[] getCcIds() {
        return ccIds;
    }

    public void setCcIds(String[] ccIds) {
        this.ccIds = ccIds;
    }

    public String[] getBccIds() {
        return bccIds;
    }

    public void setBccIds(String[] bccIds) {
        this.bccIds = bccIds;
    }
}

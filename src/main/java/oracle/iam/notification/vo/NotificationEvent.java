/*
 * Serializable request to send one templated message. Recipients can be named two ways, by login
 * in userIds and by key in userKeys. Both arrays may be set at once, since nothing here forces a
 * choice between them. Every field is null until set.
 */
package oracle.iam.notification.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An event to notify of: the template of its message, its sender, its recipients by login or key, and the parameters that its template names.
 */
public class NotificationEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Free-form id; unlike BulkNotificationEvent there is no Type enum, so the two separate
     * recipient arrays tell what kind of id each entry is.
     */
    private String eventId;

    private String templateName;

    private String sender;

    private String[] userIds;

    private String[] userKeys;

    /**
     * Stored by reference, so later puts by the caller are visible through getParams.
     */
    private HashMap<String, Object> params;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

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

    public String[] getUserIds() {
        return userIds;
    }

    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    public String[] getUserKeys() {
        return userKeys;
    }

    public void setUserKeys(String[] userKeys) {
        this.userKeys = userKeys;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }
}

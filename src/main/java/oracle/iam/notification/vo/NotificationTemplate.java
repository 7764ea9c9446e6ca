/*
 * Serializable header of a notification template together with its per-locale messages, held in a
 * HashMap keyed by locale name with a LocalTemplate for each value. All state is set through
 * setters with no checks. The id is a primitive long, so a template that was never stored reads 0
 * rather than null. The map is stored and returned as given and is null until set, so callers
 * adding locales through getLocaltemplateCollection change this object directly.
 */
package oracle.iam.notification.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A notification template: the event it is for, its state and its message in each locale (by locale name).
 */
public class NotificationTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String templatename;
    private String eventname;
    private String description;
    /**
     * Status is free text; nothing here limits it to known values.
     */
    private String status;
    /**
     * Under JavaBeans naming, isOOTBTemplate gives the property name OOTBTemplate, kept unlowered
     * because its first two letters are capitals; the field reads false until set.
     */
    private boolean OOTBTemplate;
    private Date lastupdated;
    /**
     * Keys are locale names, and nothing checks that a key equals the locale field of its
     * LocalTemplate.
     */
    private HashMap<String, LocalTemplate> localtemplateCollection;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTemplatename() {
        return templatename;
    }

    public void setTemplatename(String templatename) {
        this.templatename = templatename;
    }

    public String getEventname() {
        return eventname;
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isOOTBTemplate() {
        return OOTBTemplate;
    }

    public void setOOTBTemplate(boolean OOTBTemplate) {
        this.OOTBTemplate = OOTBTemplate;
    }

    public Date getLastupdated() {
        return lastupdated;
    }

    public void setLastupdated(Date lastupdated) {
        this.lastupdated = lastupdated;
    }

    public HashMap<String, LocalTemplate> getLocaltemplateCollection() {
        return localtemplateCollection;
    }

    public void setLocaltemplateCollection(HashMap<String, LocalTemplate> localtemplateCollection) {
        this.localtemplateCollection = localtemplateCollection;
    }
}

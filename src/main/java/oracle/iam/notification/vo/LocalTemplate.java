/*
 * Serializable bean for one locale's version of a template; it is the value type of
 * NotificationTemplate's map keyed by locale name. Fields start null and change only through the
 * setters. Nothing ties the locale field to the map key, so callers must keep the two in step.
 */
package oracle.iam.notification.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * The message of a notification template in one locale.
 */
public class LocalTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so a template not yet stored can carry null here, unlike NotificationTemplate's
     * primitive long id, which reads 0 until set.
     */
    private Long id;
    private String locale;
    private String subject;
    private String shortmessage;
    private String longmessage;
    /**
     * Content type is kept as free text, while MessageContent reduces the form to a single html
     * flag.
     */
    private String contenttype;
    private String encoding;
    /**
     * Date is mutable and held by reference, so a caller changing that Date after setting it
     * changes this value too.
     */
    private Date lastupdated;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getShortmessage() {
        return shortmessage;
    }

    public void setShortmessage(String shortmessage) {
        this.shortmessage = shortmessage;
    }

    public String getLongmessage() {
        return longmessage;
    }

    public void setLongmessage(String longmessage) {
        this.longmessage = longmessage;
    }

    public String getContenttype() {
        return contenttype;
    }

    public void setContenttype(String contenttype) {
        this.contenttype = contenttype;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public Date getLastupdated() {
        return lastupdated;
    }

    public void setLastupdated(Date lastupdated) {
        this.lastupdated = lastupdated;
    }
}

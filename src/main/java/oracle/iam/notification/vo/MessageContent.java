/*
 * Serializable value for one locale's message. It is built either empty and filled by setters, or
 * all at once by the five-argument constructor. No field is checked, so a null subject or text
 * stays null.
 */
package oracle.iam.notification.vo;

import java.io.Serializable;

/**
 * The message of a template in one locale: its subject, its short and long text, and its form.
 */
public class MessageContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subject;
    private String shortMessage;
    private String longMessage;
    /**
     * Primitive, so it is false unless set, both after the no-argument constructor and until
     * setHtml is called.
     */
    private boolean html;
    private String encoding;

    /**
     * Leaves every string null and html false, for filling the bean through its setters.
     */
    public MessageContent() {
    }

    /**
     * Arguments are stored in order without checks; shortMessage and longMessage are both String,
     * so swapping them still compiles.
     */
    public MessageContent(String subject, String shortMessage, String longMessage, boolean html, String encoding) {
        this.subject = subject;
        this.shortMessage = shortMessage;
        this.longMessage = longMessage;
        this.html = html;
        this.encoding = encoding;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public void setShortMessage(String shortMessage) {
        this.shortMessage = shortMessage;
    }

    public String getLongMessage() {
        return longMessage;
    }

    public void setLongMessage(String longMessage) {
        this.longMessage = longMessage;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}

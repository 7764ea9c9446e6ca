/*
 * Holds one e-mail message as a serializable value. The to, cc and bcc address lists, the sender,
 * the HTML flag and the encoding are given at construction; the subject and the short and long
 * messages are set afterwards. It has no logic of its own, and no setter checks its argument.
 */
package oracle.iam.notification.provider;

import java.io.Serializable;
import java.util.List;

/**
 * What an e-mail provider sends: the recipients, the sender, the subject and the message.
 */
public class EmailPayload implements Serializable {

    /**
     * A fixed version keeps serialized payloads readable while the fields stay compatible;
     * changing it makes older serialized payloads fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The three address lists are kept as the references given. Later changes the caller makes to
     * a list show up in this payload, and each getter hands back that same list.
     */
    private List<String> toEmailIds;
    private List<String> ccEmailIds;
    private List<String> bccEmailIds;
    private String senderEmailID;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean html;
    private String encoding;
    private String subject;
    private String shortMessage;
    private String longMessage;

    /**
     * Takes everything but the message: subject, shortMessage and longMessage stay null until
     * their setters run.
     */
    public EmailPayload(List<String> toEmailIds, List<String> ccEmailIds, List<String> bccEmailIds, String senderEmailID,
            Boolean html, String encoding) {
        this.toEmailIds = toEmailIds;
        this.ccEmailIds = ccEmailIds;
        this.bccEmailIds = bccEmailIds;
        this.senderEmailID = senderEmailID;
        this.html = html;
        this.encoding = encoding;
    }

    public List<String> getToEmailIds() {
        return toEmailIds;
    }

    public void setToEmailIds(List<String> toEmailIds) {
        this.toEmailIds = toEmailIds;
    }

    public List<String> getCcEmailIds() {
        return ccEmailIds;
    }

    public void setCcEmailIds(List<String> ccEmailIds) {
        this.ccEmailIds = ccEmailIds;
    }

    public List<String> getBccEmailIds() {
        return bccEmailIds;
    }

    public void setBccEmailIds(List<String> bccEmailIds) {
        this.bccEmailIds = bccEmailIds;
    }

    public String getSenderEmailID() {
        return senderEmailID;
    }

    public void setSenderEmailID(String senderEmailID) {
        this.senderEmailID = senderEmailID;
    }

    public Boolean getHtml() {
        return html;
    }

    public void setHtml(Boolean html) {
        this.html = html;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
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
}

/*
 * Records one event in a certification's action history: when it happened, who acted and who
 * received it, plus an action code, comments, a state code and a related certification id. The
 * actor and the recipient each have an id, a task UID and a display name. It is plain Serializable
 * state with one getter and setter per field and no logic, so nothing ties the ids to the display
 * names and callers must fill both.
 */
package oracle.iam.certification.vo;

import java.util.Date;
import java.io.Serializable;

/**
 * IDCActionHistory.
 */
public class IDCActionHistory implements Serializable {

    /**
     * Explicit serialVersionUID for this Serializable class; changing it makes objects written
     * with the old value fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private Long eventId;

    /**
     * A mutable Date kept by reference, so later changes to the caller's object alter this
     * record's timestamp.
     */
    private Date eventTimestamp;

    private Long actorId;

    /**
     * Task UIDs are strings kept beside the numeric actor and recipient ids; nothing here requires
     * one when the other is set.
     */
    private String actorTaskUID;

    private Long recipientId;

    private String recipientTaskUID;

    /**
     * Boxed Integer code, like certState and recipientType; no value is checked here, and each
     * stays null until set.
     */
    private Integer action;

    private String comments;

    private Integer certState;

    private Long relatedCertId;

    private Integer recipientType;

    private String actorDisplayName;

    private String recipientDisplayName;

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Date getEventTimestamp() {
        return eventTimestamp;
    }

    public void setEventTimestamp(Date eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }

    public Long getActorId() {
        return actorId;
    }

    public void setActorId(Long actorId) {
        this.actorId = actorId;
    }

    public String getActorTaskUID() {
        return actorTaskUID;
    }

    public void setActorTaskUID(String actorTaskUID) {
        this.actorTaskUID = actorTaskUID;
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    public String getRecipientTaskUID() {
        return recipientTaskUID;
    }

    public void setRecipientTaskUID(String recipientTaskUID) {
        this.recipientTaskUID = recipientTaskUID;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Integer getCertState() {
        return certState;
    }

    public void setCertState(Integer certState) {
        this.certState = certState;
    }

    public Long getRelatedCertId() {
        return relatedCertId;
    }

    public void setRelatedCertId(Long relatedCertId) {
        this.relatedCertId = relatedCertId;
    }

    public Integer getRecipientType() {
        return recipientType;
    }

    public void setRecipientType(Integer recipientType) {
        this.recipientType = recipientType;
    }

    public String getActorDisplayName() {
        return actorDisplayName;
    }

    public void setActorDisplayName(String actorDisplayName) {
        this.actorDisplayName = actorDisplayName;
    }

    public String getRecipientDisplayName() {
        return recipientDisplayName;
    }

    public void setRecipientDisplayName(String recipientDisplayName) {
        this.recipientDisplayName = recipientDisplayName;
    }
}

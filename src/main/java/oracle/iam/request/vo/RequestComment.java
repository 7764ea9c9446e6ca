/*
 * Holds one comment on a request: ids of the comment, the request, the task and the user, the
 * text, the creation date and whether the requester or an approver wrote it, all through plain
 * accessors with no checks.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a request, by a user, of the requester or of an approval task.
 */
public class RequestComment implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Who made the comment. */
    public enum TYPE {
        REQUESTER,
        APPROVER
    }

    private String commentID;

    private String requestID;

    private String taskID;

    private String userID;

    private String comment;

    /**
     * The setter stores the given Date and the getter returns that same mutable object.
     */
    private Date creationDate;

    /**
     * Set on its own; nothing here ties the requester or approver value to whether a task id is
     * present.
     */
    private TYPE type;

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }
}

/*
 * Carries one segregation-of-duties conflict as a serializable bean of nine private fields, each
 * read and written only through its own getter and setter pair. No constructor sets a field and no
 * setter checks its value, so every field starts null and takes whatever the caller passes, null
 * included.
 */
package oracle.iam.rolesod.vo;

import java.io.Serializable;

/**
 * A segregation-of-duties conflict found for a role request: the user, the requested role, the role it conflicts with, the issue and the approver's comment.
 */
public class RoleSODConflict implements Serializable {

    /**
     * Fixed at 1L, so Java serialization does not derive a UID from the class shape; adding or
     * dropping a field keeps old streams readable, with any field missing from the stream left
     * null.
     */
    private static final long serialVersionUID = 1L;

    private String requestID;

    private Long userKey;

    private String userGUID;

    private Long requestedRole;

    private String requestedRoleGUID;

    /**
     * A Long key held beside the separate conflictingRoleGUID string; no code here keeps the two
     * in step, and the same holds for the user and requested-role pairs.
     */
    private Long conflictingWith;

    private String conflictingRoleGUID;

    private String issueID;

    private String approverComment;

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public Long getUserKey() {
        return userKey;
    }

    public void setUserKey(Long userKey) {
        this.userKey = userKey;
    }

    public String getUserGUID() {
        return userGUID;
    }

    public void setUserGUID(String userGUID) {
        this.userGUID = userGUID;
    }

    public Long getRequestedRole() {
        return requestedRole;
    }

    public void setRequestedRole(Long requestedRole) {
        this.requestedRole = requestedRole;
    }

    public String getRequestedRoleGUID() {
        return requestedRoleGUID;
    }

    public void setRequestedRoleGUID(String requestedRoleGUID) {
        this.requestedRoleGUID = requestedRoleGUID;
    }

    public Long getConflictingWith() {
        return conflictingWith;
    }

    public void setConflictingWith(Long conflictingWith) {
        this.conflictingWith = conflictingWith;
    }

    public String getConflictingRoleGUID() {
        return conflictingRoleGUID;
    }

    public void setConflictingRoleGUID(String conflictingRoleGUID) {
        this.conflictingRoleGUID = conflictingRoleGUID;
    }

    public String getIssueID() {
        return issueID;
    }

    public void setIssueID(String issueID) {
        this.issueID = issueID;
    }

    public String getApproverComment() {
        return approverComment;
    }

    public void setApproverComment(String approverComment) {
        this.approverComment = approverComment;
    }
}

package oracle.iam.auditevent.vo;

/**
 * Constants of the audit events.
 */
public final class AuditConstants {

    /**
     * Holds only constants, and the private constructor prevents instances.
     */
    private AuditConstants() {
    }

    /**
     * The actions that audit events record.
     */
    public enum AuditEventActions {
        ADD, CREATE, CREATE_RULE, DELETE, DELETE_RULE, MODIFY, MODIFY_RULE, REMOVE, UPDATE
    }
}

// Stand-in for the host platform's AuditEventCreateException: thrown when an audit event can not be created.
package oracle.iam.platform.entitymgr.exception;

/**
 * Thrown when an audit event can not be created.
 */
public class AuditEventCreateException extends RuntimeException {


    public AuditEventCreateException(String message) {
        super(message);
    }

    public AuditEventCreateException(Throwable cause) {
        super(cause);
    }
}

package oracle.iam.certification.exception;

/**
 * Certification exception: InvalidArgumentException.
 */
public class InvalidArgumentException extends CertificationException {

    private static final long serialVersionUID = 1L;

    public InvalidArgumentException(String errorCode, String[] errorData) {
        super(errorCode, errorData);
    }

    /**
     * An entity that is not part of the given certification.
     */
    public InvalidArgumentException(Class<?> entityClass, Long entityId, String certificationName,
                                    Long certificationId) {
        this(entityClass, entityId, certificationName, certificationId, null);
    }

    /**
     * An entity that is not part of the given certification task.
     */
    public InvalidArgumentException(Class<?> entityClass, Long entityId, String certificationName,
                                    Long certificationId, String taskUid) {
        // entityClass must not be null; a null taskUid drops the task part. For a class named
        // Item, ids 5 and 7, name Q1 and task t9: "Item 5 is not in certification Q1 (7), task
        // t9". The error code stays null.
        super(entityClass.getSimpleName() + " " + entityId + " is not in certification "
              + certificationName + " (" + certificationId + ")"
              + (taskUid == null ? "" : ", task " + taskUid));
    }
}

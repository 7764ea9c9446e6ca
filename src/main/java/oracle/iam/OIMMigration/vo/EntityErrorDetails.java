package oracle.iam.OIMMigration.vo;

import java.io.Serializable;

/**
 * An error that a migration met on one kind of entity (plug-ins, jars, resource bundles).
 */
public class EntityErrorDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entity;
    private String exception;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        // An unset part prints as "null".
        return entity + ": " + exception;
    }
}

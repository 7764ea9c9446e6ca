/*
 * Names a changed entity, the kind of change, and an EntityModified holding the changed
 * attributes; every field is null until its setter is called.
 */
package oracle.iam.request.history.jaxb;

import java.io.Serializable;

/**
 * An entity change in the history of a request.
 */
public class EntityChange implements Serializable {

    private static final long serialVersionUID = 1L;

    private String changeType;

    private String entityName;

    private EntityModified entityModified;

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public EntityModified getEntityModified() {
        return entityModified;
    }

    /**
     * Stores the reference as given, so later changes to that EntityModified show through this
     * object.
     */
    public void setEntityModified(EntityModified entityModified) {
        this.entityModified = entityModified;
    }
}

package oracle.iam.provisioning.entityresolver;

import oracle.iam.platform.utils.entityresolver.IExternalEntity;

/**
 * An application instance as an external entity: its key, status and name.
 */
public class ExternalAppInstanceEntity implements IExternalEntity {

    private final String entityId;

    private final String status;

    private final String appInstanceName;

    public ExternalAppInstanceEntity(String entityId, String status, String appInstanceName) {
        this.entityId = entityId;
        this.status = status;
        this.appInstanceName = appInstanceName;
    }

    /** The name for APP_INSTANCE_NAME. */
    public String resolve(Attribute attribute) {
        // Compared by reference, so only the APP_INSTANCE_NAME constant matches. Any other
        // attribute, or null, gives null.
        return attribute == Attribute.APP_INSTANCE_NAME ? appInstanceName : null;
    }

    /** ACTIVE, or DELETED once the application instance was deleted. */
    public String getStatus() {
        // The status as given to the constructor. It is not checked against ACTIVE or DELETED.
        return status;
    }

    @Override
    public String toString() {
        // Null fields print as "null".
        return "AppInstance[" + entityId + ", " + appInstanceName + ", " + status + "]";
    }
}

// Stand-in for the host platform kernel's target (oracle.iam.platform.kernel.vo.EntityOrchestration).
package oracle.iam.platform.kernel.vo;

/**
 * A target of entities of a managed entity type (User, Role, Organization, ...).
 */
public class EntityOrchestration extends AbstractOrchestrationTarget {
    private static final long serialVersionUID = 1L;

    public EntityOrchestration(String entityType) {
        super(entityType);
    }

    public EntityOrchestration(String entityType, String entityId) {
        super(entityType, entityId);
    }

    public EntityOrchestration(String entityType, String[] entityIds) {
        super(entityType, entityIds);
    }

    public String getEntityType() {
        return getType();
    }
}

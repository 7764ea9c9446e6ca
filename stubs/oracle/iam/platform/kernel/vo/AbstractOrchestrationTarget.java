// Stand-in for the host platform kernel's target base (oracle.iam.platform.kernel.vo.AbstractOrchestrationTarget).
package oracle.iam.platform.kernel.vo;

import oracle.iam.platform.kernel.impl.DefaultEntityPreviewer;
import oracle.iam.platform.kernel.impl.EntityDefaultActionHandler;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.spi.EntityPreviewer;

/**
 * A target of a type with one or several entity ids, and their state before the operation.
 */
public abstract class AbstractOrchestrationTarget implements OrchestrationTarget {
    private static final long serialVersionUID = 1L;

    private String type;
    private String[] entityIds = new String[0];
    private Object[] existing;

    protected AbstractOrchestrationTarget() {
    }

    protected AbstractOrchestrationTarget(String type, String... entityIds) {
        this.type = type;
        this.entityIds = entityIds == null ? new String[0] : entityIds;
    }

    public String getType() {
        return type;
    }

    public String getEntityId() {
        return entityIds.length == 0 ? null : entityIds[0];
    }

    public void setEntityId(String entityId) {
        entityIds = entityId == null ? new String[0] : new String[] { entityId };
    }

    public String[] getAllEntityId() {
        return entityIds;
    }

    public void setAllEntityId(String[] entityIds) {
        this.entityIds = entityIds == null ? new String[0] : entityIds;
    }

    public Object getExisting() {
        return existing == null || existing.length == 0 ? null : existing[0];
    }

    public Object[] getAllExisting() {
        return existing;
    }

    public void setExisting(Object... existing) {
        this.existing = existing;
    }

    /** The action handler that the kernel runs when none is registered for the operation. */
    public Class<? extends ActionHandler> getDefaultActionHandler() {
        return EntityDefaultActionHandler.class;
    }

    /** The previewer that the kernel runs when none is registered for the operation. */
    public Class<? extends EntityPreviewer> getDefaultPreviewer() {
        return DefaultEntityPreviewer.class;
    }
}

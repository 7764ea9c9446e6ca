// Stand-in for the host platform kernel's orchestration target (oracle.iam.platform.kernel.vo.OrchestrationTarget).
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;

/**
 * What an orchestration works on: an entity type and the ids of its entities, with their
 * state before the operation where it is known.
 */
public interface OrchestrationTarget extends Serializable {

    String getType();

    String getEntityId();

    void setEntityId(String entityId);

    String[] getAllEntityId();

    void setAllEntityId(String[] entityIds);

    Object getExisting();

    Object[] getAllExisting();
}

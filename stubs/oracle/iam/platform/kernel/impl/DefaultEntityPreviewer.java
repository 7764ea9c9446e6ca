// Stand-in for the host platform kernel's default previewer (oracle.iam.platform.kernel.impl.DefaultEntityPreviewer).
package oracle.iam.platform.kernel.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * The preview that the kernel gives when no other previewer is registered: the entity with the
 * orchestration's parameters set as its attributes.
 */
public class DefaultEntityPreviewer implements EntityPreviewer {

    public void initialize(HashMap<String, String> parameters) {
    }

    public Object preview(Orchestration orchestration) {
        return preview(orchestration.getTarget().getType(), orchestration.getOperation(),
                       orchestration.getTarget().getExisting(), orchestration.getParameters());
    }

    public Object preview(BulkOrchestration orchestration) {
        return preview((Orchestration) orchestration);
    }

    @SuppressWarnings("rawtypes")
    public MutableEntity preview(String entityType, String operation, Object original, HashMap parameters) {
        MutableEntity entity = original == null ? new MutableEntity(entityType) : new MutableEntity(original);
        if (parameters != null) {
            for (Object o : parameters.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                entity.setAttribute((String) e.getKey(), (Serializable) e.getValue());
            }
        }
        return entity;
    }
}

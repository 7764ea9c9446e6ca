// Stand-in for the host platform kernel's default relation action (oracle.iam.platform.kernel.impl.RelationDefaultActionHandler).
package oracle.iam.platform.kernel.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * The action that the kernel runs for a relation operation when no other is registered: it
 * adds, modifies or deletes the relation of the target's type between the entities that the
 * orchestration's parameters hold, with the other parameters as its attributes.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class RelationDefaultActionHandler implements ActionHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public Serializable execute(long processId, long eventId, Orchestration orchestration) {
        Map<String, Entity> participants = new HashMap<String, Entity>();
        Map<String, Object> attributes = new HashMap<String, Object>();
        for (Object o : orchestration.getParameters().entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (e.getValue() instanceof Entity) {
                participants.put((String) e.getKey(), (Entity) e.getValue());
            } else {
                attributes.put((String) e.getKey(), e.getValue());
            }
        }
        EntityManager entityManager = Platform.getService(EntityManager.class);
        String relationType = orchestration.getTarget().getType();
        String operation = orchestration.getOperation();
        if ("CREATE".equalsIgnoreCase(operation) || "ADD".equalsIgnoreCase(operation)) {
            entityManager.addRelation(relationType, participants, attributes);
        } else if ("DELETE".equalsIgnoreCase(operation) || "REMOVE".equalsIgnoreCase(operation)) {
            entityManager.deleteRelation(relationType, participants, attributes);
        } else if ("MODIFY".equalsIgnoreCase(operation)) {
            entityManager.modifyRelation(relationType, participants, attributes);
        } else {
            throw new EventFailedException("No default action for " + relationType + " " + operation);
        }
        return relationType;
    }

    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        BulkResult result = new BulkResult();
        result.setResult(execute(processId, eventId, (Orchestration) orchestration));
        return result;
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }
}

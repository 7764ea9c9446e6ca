// Stand-in for the host platform kernel's default entity action (oracle.iam.platform.kernel.impl.EntityDefaultActionHandler).
package oracle.iam.platform.kernel.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * The action that the kernel runs for an entity operation when no other is registered: it
 * creates, modifies or deletes the target entities through the entity manager, with the
 * orchestration's parameters as their attributes, and gives back the entity ids.
 */
@SuppressWarnings("unchecked")
public class EntityDefaultActionHandler implements ActionHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public Serializable execute(long processId, long eventId, Orchestration orchestration) {
        return run(orchestration.getOperation(), orchestration.getTarget().getType(),
                   orchestration.getTarget().getEntityId(), orchestration.getParameters());
    }

    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        String[] ids = orchestration.getTarget().getAllEntityId();
        HashMap<String, Serializable>[] params = orchestration.getBulkParameters();
        ArrayList<String> done = new ArrayList<String>();
        ArrayList<FailedRecord> failed = new ArrayList<FailedRecord>();
        for (int i = 0; i < ids.length; i++) {
            Map<String, Object> attributes = params == null || params.length <= i
                ? orchestration.getParameters() : (Map) params[i];
            try {
                done.add(run(orchestration.getOperation(), orchestration.getTarget().getType(), ids[i], attributes));
            } catch (RuntimeException e) {
                failed.add(new FailedRecord(orchestration, e));
            }
        }
        BulkResult result = new BulkResult();
        result.setResult(done);
        result.setFailedRecord(failed.toArray(new FailedRecord[0]));
        return result;
    }

    private String run(String operation, String entityType, String entityId, Map attributes) {
        EntityManager entityManager = Platform.getService(EntityManager.class);
        if ("CREATE".equalsIgnoreCase(operation)) {
            return entityManager.createEntity(entityType, attributes).getID();
        } else if ("DELETE".equalsIgnoreCase(operation)) {
            entityManager.deleteEntity(entityType, entityId, false);
        } else if ("MODIFY".equalsIgnoreCase(operation)) {
            entityManager.modifyEntity(entityType, entityId, attributes);
        } else {
            throw new EventFailedException("No default action for " + entityType + " " + operation);
        }
        return entityId;
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }
}

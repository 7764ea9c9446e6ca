// Stand-in for the host platform kernel's default entity action (oracle.iam.platform.kernel.impl.EntityDefaultActionHandler).
package oracle.iam.platform.kernel.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.Creatable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.ToplinkOrchestration;

/**
 * The action that the kernel runs for an entity operation when no other is registered: it
 * creates, modifies or deletes the target entities through the entity manager, with the
 * orchestration's parameters (a context-aware one's value) as their attributes, enables or
 * disables them through their data provider's {@code StatusChangeable} capability, and gives back
 * the entity ids; an entity of a type whose registered data provider creates is created by that provider.
 */
@SuppressWarnings("unchecked")
public class EntityDefaultActionHandler implements ActionHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public Serializable execute(long processId, long eventId, Orchestration orchestration) {
        String id = run(orchestration.getOperation(), orchestration.getTarget().getType(),
                        orchestration.getTarget().getEntityId(), orchestration.getParameters());
        // a persistent object's delete gives back nothing (its callers count a result as a failure)
        return orchestration.getTarget() instanceof ToplinkOrchestration && "DELETE".equalsIgnoreCase(orchestration.getOperation()) ? null : id;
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

    private String run(String operation, String entityType, String entityId, Map parameters) {
        // the parameters' values, a context-aware one as the value it holds
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        for (Object o : parameters.entrySet()) {
            Map.Entry parameter = (Map.Entry) o;
            Object value = parameter.getValue();
            attributes.put((String) parameter.getKey(), value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value);
        }
        EntityManager entityManager = Platform.getService(EntityManager.class);
        Creatable provider = entityManager.getEntityCapability(entityType, Creatable.class);
        if ("CREATE".equalsIgnoreCase(operation) && provider != null) {
            // through the type's registered data provider, as the host's entity manager creates it (the provider
            // writes the store), with the values under the fields that hold them
            HashMap<String, Object> fields = new HashMap<String, Object>();
            for (Map.Entry<String, String> field : entityManager.mapEntityAttributes(entityType, attributes.keySet()).entrySet()) {
                fields.put(field.getValue(), attributes.get(field.getKey()));
            }
            DataProviderCreateResult result = provider.create(fields, DataProvider.OperationMode.SYNCHRONUS, null);
            if (result == null || result.getStatus() == DataProviderResult.Status.FAILURE) {
                throw new ProviderException(result == null ? null : result.getError(), result == null ? null : result.getCause());
            }
            return result.getId();
        } else if ("CREATE".equalsIgnoreCase(operation)) {
            return entityManager.createEntity(entityType, attributes).getID();
        } else if ("DELETE".equalsIgnoreCase(operation)) {
            entityManager.deleteEntity(entityType, entityId, false);
        } else if ("MODIFY".equalsIgnoreCase(operation)) {
            entityManager.modifyEntity(entityType, entityId, attributes);
        } else if ("ENABLE".equalsIgnoreCase(operation) || "DISABLE".equalsIgnoreCase(operation)) {
            StatusChangeable statusChangeable = entityManager.getEntityCapability(entityType, StatusChangeable.class);
            DataProviderStatusChangeResult result = "ENABLE".equalsIgnoreCase(operation)
                ? statusChangeable.enable(entityId, DataProvider.OperationMode.SYNCHRONUS, null)
                : statusChangeable.disable(entityId, DataProvider.OperationMode.SYNCHRONUS, null);
            if (result != null && result.getStatus() == DataProviderResult.Status.FAILURE) {
                throw new EventFailedException(result.getError());
            }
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

/*
 * Checks, before execution, that an orchestration on a notification entity can run. The target
 * type must name a loadable class, and the operation must be CREATE, ADDLOCALE, MODIFY or DELETE;
 * DELETE also needs an existing entity. The public preview unpacks the target and passes it
 * through two private layers to the check, which throws PreviewFailedException on any violation
 * and otherwise returns null; bulk preview is rejected.
 */
package oracle.iam.notification.impl;

import java.util.HashMap;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.NoEventHandlerException;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class CustomEntityPreviewer implements EntityPreviewer {

    /**
     * Nothing to initialize.
     */
    public void initialize(HashMap<String, String> parameters) {
        // no initialization required
    }

    /**
     * Validates the operation of the given Orchestration for preview on a
     * single entity instance. The entity type must be a loadable class, the
     * operation must be a supported one, and a delete requires an existing
     * entity.
     *
     * @param orchestration input <code>Orchestration</code> instance.
     * @return Object preview output, always null.
     */
    public Object preview(Orchestration orchestration) throws PreviewFailedException {
        OrchestrationTarget target = orchestration.getTarget();
        String entityType = target.getType();
        String operation = orchestration.getOperation();
        Object orgEntity = target.getExisting();
        HashMap<String, ContextAware> params = orchestration.getParameters();

        return preview(entityType, operation, orgEntity, params);
    }

    private Object preview(String entityType, String operation, Object orgEntity, HashMap<String, ContextAware> params) throws PreviewFailedException {
        return previewToplinkAndMDS(entityType, operation, orgEntity, params);
    }

    private Object previewToplinkAndMDS(String entityType, String operation, Object orgEntity, HashMap<String, ContextAware> params) throws PreviewFailedException {
        NotificationLogs.LOGGER.entering(this.getClass().getName(), "previewToplinkAndMDS", new Object[]{entityType, operation, orgEntity, params});
        Object obj = null;
        try {
            // The class is loaded only to prove it exists; the ClassNotFoundException is wrapped
            // below.
            Class.forName(entityType);
            // CREATE, ADDLOCALE and MODIFY pass without any check of their parameters.
            if ("CREATE".equals(operation) || operation.equals("ADDLOCALE")
                    || operation.equals("MODIFY")) {
                //nothing to check for these operations
            } else if (operation.equals("DELETE")) {
                // The existing entity comes from the target, so a DELETE with nothing loaded fails
                // here.
                if (null == orgEntity) {
                    throw new PreviewFailedException(entityType,operation,"Null entity cannot be deleted");
                }
            } else {              
                // Any other operation, such as "UPDATE", is rejected with a
                // NoEventHandlerException whose IAM-1080010 message names the preview stage.
                throw new PreviewFailedException(entityType, operation,
                        new NoEventHandlerException(entityType, operation,
                        LRB.DEFAULT.getString("IAM-1080010", new Object[]{Stage.PREVIEW.getName()})));                
            }
        } catch (ClassNotFoundException e) {
            throw new PreviewFailedException(entityType, operation, e);
        } catch (SecurityException e) {
            throw new PreviewFailedException(entityType, operation, e);
        } catch (IllegalArgumentException e) {
            throw new PreviewFailedException(entityType, operation, e);
        }
        // obj is never assigned, so a passing preview returns null.
        return obj;
    }

    /**
     * Bulk preview is not supported; every call throws.
     */
    public Object preview(BulkOrchestration orchestration) throws PreviewFailedException {
        throw new RuntimeException("method not implemented");
    }
}

/*
 * Builds a preview of an entity for a password change, but only when the request context names who
 * started the change. The Entity overload starts from the current entity, or from a blank entity
 * of the given type, and then lays every request attribute over it. The Orchestration and Object
 * overloads return null, the bulk overload throws, and initialize ignores its parameters.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.SuperRuntimeException;

public class ChangePasswordPreviewHandler
implements EntityPreviewer
{
public Object preview(Orchestration orch)
throws PreviewFailedException
{
return null;
}

public MutableEntity preview(String entityType, String entityOperation, Object currentEntity, HashMap<String, ContextAware> requestData)
throws PreviewFailedException
{
return null;
}

public MutableEntity preview(String entityType, String entityOperation, Entity currentEntity, HashMap<String, ContextAware> requestData)
throws PreviewFailedException
{
ChangePasswordLogger.LOGGER.log(Level.INFO, "*****ChangePasswordPreviewHandler*****");
// Only preview when a password change initiator is set in the context
String initiator = (String)ContextManager.getValue("passwordchangeinitiator");
// Without an initiator in the context, no preview entity is produced and the caller gets null.
if (initiator == null) {
return null;
}
MutableEntity entity = null;
// A null current entity, as when nothing exists yet, falls back to an empty entity of entityType.
if (currentEntity != null) {
entity = new MutableEntity(currentEntity);
} else {
entity = new MutableEntity(entityType);
}
// Request values replace attributes of the same name, so the result shows the entity as it would
// be after the change.
for (String attrName : requestData.keySet()) {
entity.setAttribute(attrName, requestData.get(attrName));
}
return entity;
}

public Object preview(BulkOrchestration orch)
throws PreviewFailedException
{
throw new SuperRuntimeException("method not implemented");
}

public void initialize(HashMap<String, String> parameters) {}

}

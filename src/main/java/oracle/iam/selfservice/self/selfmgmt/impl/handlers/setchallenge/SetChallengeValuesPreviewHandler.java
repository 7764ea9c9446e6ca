/*
 * Builds a preview entity only for the SELFSETCHALLENGE operation, starting from the current
 * entity or a blank one of the given type and overlaying each request attribute on it. Any other
 * operation, and the Orchestration and Object overloads, yield null, while the bulk overload
 * throws.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.setchallenge;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;

public class SetChallengeValuesPreviewHandler
implements EntityPreviewer
{
public Object preview(Orchestration orch)
throws PreviewFailedException
{
return null;
}

public MutableEntity preview(String entityType, String entityOperation, Object currentEntity, HashMap<String, ContextAware> filteredData)
throws PreviewFailedException
{
return null;
}

public MutableEntity preview(String entityType, String entityOperation, Entity currentEntity, HashMap<String, ContextAware> requestData)
throws PreviewFailedException
{
Log.LOGGER.log(Level.FINE, "*****SetChallengeValuesPreviewHandler*****");
// A null entityOperation throws NullPointerException here, and a non-matching operation falls
// through to return null.
if (entityOperation.equals("SELFSETCHALLENGE"))
{
MutableEntity entity = null;
if (currentEntity != null) {
entity = new MutableEntity(currentEntity);
} else {
entity = new MutableEntity(entityType);
}
// Each request value overwrites any existing attribute of the same name, and an empty map leaves
// the entity as built.
for (String attrName : requestData.keySet()) {
entity.setAttribute(attrName, requestData.get(attrName));
}
return entity;
}
return null;
}

public Object preview(BulkOrchestration orch)
throws PreviewFailedException
{
// Bulk previews are refused at runtime rather than returning null like the single-entity
// overloads.
throw new RuntimeException("method not implemented");
}

public void initialize(HashMap<String, String> parameters) {}
}

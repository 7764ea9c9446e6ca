/*
 * Builds preview entities for orchestration operations. For CREATE, MODIFY or DELETE it copies the
 * original entity, or starts a new one of the entity type, into a MutableEntity. It sets every
 * parameter on that entity as an attribute and returns it, while any other operation fails with a
 * PreviewFailedException. The public overloads route into one private preview method, and bulk
 * preview returns null.
 */
package oracle.iam.conf.impl;

import java.util.HashMap;
import java.util.Set;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.NoEventHandlerException;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class CustomEntityPreviewer implements EntityPreviewer {

	public void initialize(HashMap<String, String> parameters) {
	}

	/**
	 * The params map must be non-null for the listed operations; a null map causes a
	 * NullPointerException, which is wrapped in a PreviewFailedException.
	 */
	private Object preview(final String entityType, final String operation, final Entity original, final HashMap<String, ContextAware> params) {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "preview", new Object[] { entityType, operation, params });
		try {
			if ("CREATE".equals(operation) || "MODIFY".equals(operation) || "DELETE".equals(operation)) {
				MutableEntity entity = null;
				if (original != null) {
					entity = new MutableEntity(original);
				} else {
					entity = new MutableEntity(entityType);
				}
				Set<String> attrNames = params.keySet();
				for (String attrName : attrNames) {
					entity.setAttribute(attrName, params.get(attrName));
				}
				return entity;
			} else {
				// Unsupported operations produce a NoEventHandlerException for the preview stage,
				// wrapped in a PreviewFailedException.
				throw new PreviewFailedException(entityType, operation, new NoEventHandlerException(entityType, operation, LRB.DEFAULT.getString("IAM-0080031", new Object[] { Stage.PREVIEW.getName() })));
			}
		} catch (PreviewFailedException pfe) {
			throw pfe;
		} catch (Exception e) {
			throw new PreviewFailedException(entityType, operation, e);
		}
	}
	
	public Object preview(String entityType, String operation, Object orgEntity, HashMap<String, ContextAware> params) throws PreviewFailedException {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "preview", new Object[] { entityType, operation, orgEntity, params });
		// The cast runs before the private method's try block, so a non-Entity argument throws
		// ClassCastException rather than PreviewFailedException.
		return preview(entityType, operation, (Entity)orgEntity, params);
	}

	public Object preview(Orchestration orchestration) throws PreviewFailedException {
		ConfigurationLogger.LOGGER.entering(this.getClass().getName(), "preview", new Object[] { orchestration });
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		String operation = orchestration.getOperation();
		// Starts from a blank Entity of the target type with an empty id, so the preview holds
		// only the orchestration parameters.
		Object orgEntity = new Entity(entityType, "", false, null, null);
		HashMap<String, ContextAware> params = orchestration.getParameters();
		return preview(entityType, operation, (Entity)orgEntity, params);
	}

	public Object preview(BulkOrchestration orchestration) throws PreviewFailedException {
		return null;
	}	
}

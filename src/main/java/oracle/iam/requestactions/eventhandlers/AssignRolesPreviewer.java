/*
 * Builds the preview entity for role assignment and removal operations. The orchestration overload
 * takes the target type, operation, existing entity and parameters, and passes them to the Entity
 * overload. That overload handles only ASSIGNROLES, REMOVEROLES, SELFASSIGNROLES and
 * SELFREMOVEROLES. It starts from a copy of the existing entity, or an empty one of the given
 * type, and sets each parameter as an attribute.
 */
package oracle.iam.requestactions.eventhandlers;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class AssignRolesPreviewer implements EntityPreviewer {

	public Object preview(Orchestration orchestration) throws PreviewFailedException {
		OrchestrationTarget target = orchestration.getTarget();

		String entityType = target.getType();
		String operation = orchestration.getOperation();
		Object orgEntity = target.getExisting();
		HashMap<String, ContextAware> params = orchestration.getParameters();
		// The cast to Entity selects the Entity overload rather than the Object one, which always
		// returns null; a null existing value passes through and leads to a new entity of the
		// target type.
		return preview(entityType, operation, (Entity) orgEntity, params);
	}

	public MutableEntity preview(String entityType, String operation, Object original, HashMap<String, ContextAware> params)
			throws PreviewFailedException {
		return null;
	}

	public MutableEntity preview(String entityType, String operation, Entity original, HashMap<String, ContextAware> params)
			throws PreviewFailedException {
		// The comparison is exact and case sensitive, so for example "assignroles" or "MODIFY"
		// gets null instead of an entity.
		if (( (!operation.equals("ASSIGNROLES")) && (!operation.equals("REMOVEROLES"))
				&& (!operation.equals("SELFASSIGNROLES")) && (!operation.equals("SELFREMOVEROLES")) )) {
			return null;
		} else {
			MutableEntity entity = null;
			if (original != null) {
				entity = new MutableEntity(original);
			} else {
				entity = new MutableEntity(entityType);
			}
			if (params != null) {
				if (params.size() > 0) {
					// Every parameter name becomes an attribute name with its ContextAware value,
					// so a parameter with the same name as an existing attribute replaces it.
					for (String attrName : params.keySet()) {
						entity.setAttribute(attrName, params.get(attrName));
					}
				}
			}
			__.LOGGER.log(Level.INFO, "returning mutable entity");
			return entity;
		}
	}

	public void initialize(HashMap<String, String> parameters) {

	}

	@Override
	public Object preview(BulkOrchestration orchestration) throws PreviewFailedException {
		// Bulk previews always fail with a RuntimeException.
		throw new RuntimeException("method not implemented");
	}
}

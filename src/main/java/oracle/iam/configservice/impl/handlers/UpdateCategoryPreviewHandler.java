/*
 * Previews a category-update orchestration. The single-orchestration entry reads the target type,
 * operation, existing entity and parameters and passes them to the Entity overload. Only for
 * UPDATE_CATEGORY does that overload return a MutableEntity, copied from the existing entity or
 * new for the target type, with each parameter set as an attribute. Other operations, bulk
 * requests and the Object overload return null.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class UpdateCategoryPreviewHandler implements EntityPreviewer {

	public Object preview(Orchestration orchestration)
			throws PreviewFailedException {
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		String operation = orchestration.getOperation();
		Object orgEntity = target.getExisting();
		HashMap<String, Serializable> params = orchestration
				.getParameters();
		// Casting to Entity chooses the working overload; a null existing entity is allowed and
		// leads to a fresh entity of the target type.
		return preview(entityType, operation, (Entity) orgEntity,
				params);
	}

	public MutableEntity preview(String entityType, String operation,
			Object original, HashMap<String, Serializable> params)
			throws PreviewFailedException {
		return null;
	}

	public MutableEntity preview(String entityType, String operation,
			Entity original, HashMap<String, Serializable> params)
			throws PreviewFailedException {
		if (operation.equals("UPDATE_CATEGORY")) {
			MutableEntity entity = null;
			if (original != null) {
				entity = new MutableEntity(original);
			} else {
				entity = new MutableEntity(entityType);
			}
			// A null or empty parameter map leaves the entity unchanged.
			if (params != null && params.size() > 0) {
				for (String attrName : params.keySet()) {
					entity.setAttribute(attrName, params.get(attrName));
				}
			}
			return entity;
		} else {
			return null;
		}
	}

	public void initialize(HashMap<String, String> parameters) {
	}

	public Object preview(BulkOrchestration orchestration)
			throws PreviewFailedException {
		return null;
	}

}

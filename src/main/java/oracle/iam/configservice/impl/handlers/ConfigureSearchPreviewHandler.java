/*
 * Turns a configure-search-attributes orchestration into a preview entity. The orchestration entry
 * extracts the target type, operation, existing entity and parameters and passes them to the
 * Entity overload. That overload copies the existing entity, or starts an empty one of that type,
 * and sets each parameter on it as an attribute. Other operations, bulk requests and the Object
 * overload give null.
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

public class ConfigureSearchPreviewHandler implements EntityPreviewer {

	public Object preview(Orchestration orchestration)
			throws PreviewFailedException {
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		String operation = orchestration.getOperation();
		Object orgEntity = target.getExisting();
		HashMap<String, Serializable> params = orchestration
				.getParameters();
		// The cast routes the call to the Entity overload, not the Object one; a null existing
		// entity stays null and leads to the empty-entity branch.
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
		// A null operation throws NullPointerException here rather than returning null.
		if (operation.equals("CONFIGURE_SEARCH_ATTRIBUTES")) {
			MutableEntity entity = null;
			if (original != null) {
				entity = new MutableEntity(original);
			} else {
				entity = new MutableEntity(entityType);
			}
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

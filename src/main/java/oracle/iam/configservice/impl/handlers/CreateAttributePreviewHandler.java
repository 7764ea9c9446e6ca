/*
 * Produces the preview entity for an attribute-create orchestration, recognised by comparing the
 * operation with the CREATE value of Constants.AttributeOperation. The orchestration entry unpacks
 * the target type, operation, existing entity and parameters into the Entity overload. That
 * overload seeds a MutableEntity from the existing entity, or from the type alone, and then writes
 * every parameter onto it as an attribute.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.configservice.api.Constants;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class CreateAttributePreviewHandler implements EntityPreviewer {

	public Object preview(Orchestration orchestration) throws PreviewFailedException {
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		String operation = orchestration.getOperation();

		Object orgEntity = target.getExisting();

		HashMap <String, Serializable> params = orchestration.getParameters();
		return preview(entityType, operation, (Entity) orgEntity, params);
	}

	public MutableEntity preview(String entityType, String operation, Object original,
			HashMap<String, Serializable> params) throws PreviewFailedException {
		return null;
	}

	public MutableEntity preview(String entityType, String operation, Entity original,
			HashMap<String, Serializable> params) throws PreviewFailedException {
		// Calling equals on the constant's value means a null operation falls through to the null
		// result instead of throwing.
		if (Constants.AttributeOperation.CREATE.getValue().equals(operation)) {
			MutableEntity entity = null;
			if (original != null) {
				entity = new MutableEntity(original);
			} else {
				entity = new MutableEntity(entityType);
			}
			// Parameters overwrite same-named attributes copied from the original: an original
			// with "label"="A" plus params {"label":"B"} previews "label"="B".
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

	public Object preview(BulkOrchestration orchestration) throws PreviewFailedException {
		return null;
	}

}

/*
 * Builds a preview of a user for the CREATE operation. The Entity-typed preview copies the given
 * entity, or starts an empty one of the named type, and then sets each parameter entry as an
 * attribute. The orchestration and Object-typed previews return null and initialize does nothing,
 * so only the Entity overload produces a result.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;

public class CreateUserPreviewHandler implements EntityPreviewer {

	@Override
	public Object preview(Orchestration orchestration) throws PreviewFailedException {
		return null;
	}

	public MutableEntity preview(String entityType, String operation, Entity entity, HashMap<String, Serializable> params)
			throws PreviewFailedException {

		// operation must be non-null. Any value other than CREATE yields null.
		if (!operation.equals("CREATE")) {
			return null;
		}

		MutableEntity preview = null;
		if (entity != null) {
			preview = new MutableEntity(entity);
		} else {
			preview = new MutableEntity(entityType);
		}

		// params must be non-null here. Each entry overwrites the attribute of the same name
		// copied from the entity.
		for (String attrName : params.keySet()) {
			preview.setAttribute(attrName, params.get(attrName));
		}

		return preview;
	}

	public MutableEntity preview(String entityType, String operation, Object original, HashMap<String, Serializable> params)
			throws PreviewFailedException {
		return null;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}
	
	public Object preview(BulkOrchestration orchestration) throws PreviewFailedException{
		throw new RuntimeException("method not implemented");
	}

}

/*
 * Builds a preview of a user for the LOCK operation by copying the given entity, or starting an
 * empty one of the named type, and then setting each parameter entry as an attribute. The
 * orchestration, Object-typed and bulk previews all return null, and initialize does nothing.
 */
package oracle.iam.identity.usermgmt.impl.handlers.lock;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;

public class LockUserPreviewHandler implements EntityPreviewer {

	@Override
	public Object preview(Orchestration orchestration) throws PreviewFailedException {
		return null;
	}

	public MutableEntity preview(String entityType, String operation, Entity entity, HashMap<String, Serializable> map)
			throws PreviewFailedException {

		// operation must be non-null. Any value other than LOCK gives null before an entity is
		// built.
		if (!operation.equals("LOCK")) {
			return null;
		}
		MutableEntity preview = null;
		if (entity != null) {
			preview = new MutableEntity(entity);
		} else {
			preview = new MutableEntity(entityType);
		}
		// A null or empty map is skipped. Otherwise each entry overwrites the same-named attribute
		// in the copy.
		if (map != null && map.size() > 0) {
			for (String attrName : map.keySet()) {
				preview.setAttribute(attrName, map.get(attrName));
			}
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

	@Override
	public Object preview(BulkOrchestration orchestration) throws PreviewFailedException {
		return null;
	}

}

/*
 * Builds a preview of a user for the DELETE operation from an Object cast to Entity, or from an
 * empty entity of the named type when none is given. Any parameter entries are then set as
 * attributes. The orchestration and bulk previews return null and initialize does nothing.
 */
package oracle.iam.identity.usermgmt.impl.handlers.delete;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;

public class DeleteUserPreviewHandler implements EntityPreviewer {

	@Override
	public Object preview(Orchestration orchestration) throws PreviewFailedException {
		return null;
	}

	public MutableEntity preview(String entityType, String operation, Object object, HashMap<String, Serializable> map)
			throws PreviewFailedException {
		// operation must be non-null, and only DELETE produces a preview.
		if (!operation.equals("DELETE")) {
			return null;
		}

		MutableEntity preview = null;
		if (object != null) {
			// A non-null object must be an Entity, or the cast throws ClassCastException.
			preview = new MutableEntity((Entity) object);
		} else {
			preview = new MutableEntity(entityType);
		}

		// A null or empty map leaves the preview exactly as copied or created.
		if (map != null && map.size() > 0) {
			for (String attrName : map.keySet()) {
				preview.setAttribute(attrName, map.get(attrName));
			}
		}

		return preview;

	}

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}
	
	public Object preview(BulkOrchestration orchestration) throws PreviewFailedException{
		return null;
	}

}

/*
 * Previews enabling an organization: it returns a MutableEntity carrying the requested attribute
 * values and saves nothing. For a single orchestration the target type, operation, existing entity
 * and parameters go to the Entity overload. That overload copies the existing entity, or starts a
 * new one of the target type, and then sets each parameter as an attribute. A bulk orchestration
 * runs the same overload for each existing entity and returns the previews as an array.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.enable;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Enable Organization Preview Handler.
 * 
 */
public class EnableOrganizationPreviewHandler implements EntityPreviewer {

	/*
	 * Initializer method
	 */
	public void initialize(HashMap<String, String> params) {
	}

	/*
	 * Standard preview method
	 */
	public Object preview(Orchestration orchestration)
			throws PreviewFailedException {

		OrchestrationTarget target = orchestration.getTarget();

		String entityType = target.getType();
		String operation = orchestration.getOperation();

		Object orgEntity = target.getExisting();

		HashMap<String, Serializable> params = orchestration.getParameters();

		// Casting to Entity picks the Entity overload over the Object one; a non-Entity value
		// throws ClassCastException.
		return preview(entityType, operation, (Entity) orgEntity, params);
	}

	public MutableEntity preview(String entityType, String operation,
			Object original, HashMap<String, Serializable> params)
			throws PreviewFailedException {

		return null;
	}

	/*
	 * Preview method takes a Entity object as an input along with operation,
	 * entityType and parameters and returns the updated Entity
	 */
	public MutableEntity preview(String entityType, String operation,
			Entity original, HashMap<String, Serializable> params)
			throws PreviewFailedException {

		EntityManager entityMgr = Platform
				.getService(EntityManager.class);
		Entity retEntity = null;
		String entityId = null;
		MutableEntity entity = null;
		
		if (original != null) {
			entity = new MutableEntity(original);
		} else {
			entity = new MutableEntity(entityType);
		}
		
		// Each parameter name becomes an attribute and replaces any value copied from original; a
		// null params map fails here.
		for (String attrName : params.keySet()) {
				entity.setAttribute(attrName, params.get(attrName));
		}
		
		return entity;
	}

			
	public Object preview(BulkOrchestration bulkOrchestration)
	throws PreviewFailedException {

	HashMap<String, Serializable>[] params = bulkOrchestration
			.getBulkParameters();
	OrchestrationTarget target = bulkOrchestration.getTarget();
	Object[] existing = target.getAllExisting();

	// With no existing entities the method returns null and never reads the parameters.
	if (null == existing)
		return existing;

	int len = existing.length;

	Object[] objs = new Object[len];

	HashMap<String, Serializable> parameters = null;
	for (int i = 0; i < len; i++) {
		// A single map applies to every entity; otherwise maps pair by index with entities.
		// Example: for two entities and two maps, existing[1] is previewed with params[1]. A
		// longer entity array than map array fails with ArrayIndexOutOfBoundsException.
		parameters = (params.length == 1 ? params[0] : params[i]);
		objs[i] = preview(target.getType(), bulkOrchestration
				.getOperation(), (Entity) existing[i], parameters);
	}
	return objs;

}

}

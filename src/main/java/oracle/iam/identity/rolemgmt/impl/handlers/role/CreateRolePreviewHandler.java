/*
 * Builds a preview of a role-creation request as a MutableEntity. The single-orchestration preview
 * reads the target's type, the operation, the existing target entity and the request parameters,
 * then passes them to the Entity overload. That overload returns an entity carrying every
 * parameter as an attribute, but only when the operation is CREATE. Bulk previews are not
 * supported.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class CreateRolePreviewHandler implements EntityPreviewer {

	@Override
	public Object preview(Orchestration orchestration)
			throws PreviewFailedException {
		OrchestrationTarget target = orchestration.getTarget(); // retrieve the target object on which the operation is intended
		String entityType = target.getType();// retrieve the Object type of the target
		String operation = orchestration.getOperation(); // retrieve the operation
		Object roleEntity=target.getExisting();
		HashMap<String, Serializable> params = orchestration.getParameters(); 
		// The cast to Entity selects the Entity overload rather than the Object one; a null
		// existing target passes the cast and leads to a blank entity of the target type.
		return preview(entityType,operation,(Entity)roleEntity,params);
		
	}

	/**
	 * Returns null whatever it is given.
	 */
	public MutableEntity preview(String entityType, String operation,
			Object roleEntity, HashMap<String, Serializable> params)
			throws PreviewFailedException {
		return null;
	}
	
	public MutableEntity preview(String entityType, String operation,
			Entity roleEntity, HashMap<String, Serializable> params)
			throws PreviewFailedException {
		
		// Only the exact string CREATE produces an entity; any other operation, including a
		// lowercase one, returns null, and a null operation throws NullPointerException.
		if (operation.equals("CREATE")) {
			MutableEntity entity = null;

			// With an existing entity the preview starts from its state, otherwise from an empty
			// entity of the given type.
			if (roleEntity != null)
				entity = new MutableEntity(roleEntity);
			else
				entity = new MutableEntity(entityType);

			// simulate the attributes on the entity
			for (String attrName : params.keySet())
				entity.setAttribute(attrName, params.get(attrName));

			return entity;

		}

		return null;

		
		
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		
	}

	@Override
	public Object preview(BulkOrchestration orchestration)
			throws PreviewFailedException {
		// Bulk previews fail with an unchecked exception rather than PreviewFailedException.
		throw new RuntimeException("method not implemented");
	}

}

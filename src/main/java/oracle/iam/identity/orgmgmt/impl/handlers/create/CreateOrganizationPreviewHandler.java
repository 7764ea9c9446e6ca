/*
 * Builds the preview of an organization creation without saving anything. A single orchestration's
 * target type, operation, existing entity and parameters go to the Entity overload. That overload
 * copies the existing entity when there is one, or otherwise starts a new entity of the target
 * type, and then sets every parameter as an attribute on the resulting MutableEntity. Bulk
 * orchestrations are not supported and raise a RuntimeException.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.create;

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
 * Create Organization Preview Handler.
 * 
 */
public class CreateOrganizationPreviewHandler implements EntityPreviewer {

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
		// Casting the existing object to Entity picks the Entity overload rather than the Object
		// one. A value that is not an Entity throws ClassCastException here.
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
		
		// Each parameter overwrites any attribute of the same name copied from original; params
		// must not be null.
		for (String attrName : params.keySet()) {
				entity.setAttribute(attrName, params.get(attrName));
		}
		
		return entity;
	}

	public Object preview(BulkOrchestration orchestration)
			throws PreviewFailedException {
		throw new RuntimeException("method not implemented");
	}
}

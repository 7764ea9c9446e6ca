/*
 * Previews scheduler orchestrations by checking only that the entity type names a loadable class
 * in the oracle.iam.scheduler.vo package. The single orchestration overload unpacks the target and
 * parameters and passes them through the four-argument preview to previewScheduler.
 * previewScheduler returns null when the class exists and throws PreviewFailedException otherwise.
 * Bulk previews are rejected.
 */
package oracle.iam.scheduler.impl.quartz;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.PreviewFailedException;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Implementation of the EntityPreviewer for the Scheduler Entity.
 */
public class CustomEntityPreviewer implements EntityPreviewer {

	/**
	 * Nothing is configured; the given parameters are ignored.
	 */
	public void initialize(HashMap<String, String> parameters) {
	}

	public Object preview (String entityType,
            			   String operation,
            			   Object orgEntity,
            			   HashMap<String, ContextAware> params)  throws PreviewFailedException {
		return previewScheduler(entityType, operation, orgEntity, params);
	}

	private Object previewScheduler (String entityType,
            						 String operation,
            						 Object orgEntity,
            						 HashMap<String, ContextAware> params)  throws PreviewFailedException {
		LogHolder.LOGGER.log(Level.FINE, "IAM-1020026", entityType + "." + operation); // NOI18N

		Object obj = null;

		// Check that the entityType names a scheduler value class
		try {
				// Loading the class is only a check that it exists; for example the entity type
				// JobDetails must resolve to oracle.iam.scheduler.vo.JobDetails.
				Class.forName("oracle.iam.scheduler.vo." + entityType);
				// A successful preview always returns null, because obj is never assigned.
				return obj;
		}
		catch (ClassNotFoundException e)
		{
			// A failed class lookup is reported as PreviewFailedException with the entity type and
			// operation.
			throw new PreviewFailedException(entityType, operation, e);
		}
		catch (SecurityException e)
		{
			throw new PreviewFailedException(entityType, operation, e);
		}
		catch (IllegalArgumentException e)
		{
			throw new PreviewFailedException(entityType, operation, e);
		} 
	}

	public Object preview (Orchestration orchestration)  throws PreviewFailedException
	{
		OrchestrationTarget target = orchestration.getTarget();
 		String entityType = target.getType();
 		String operation = orchestration.getOperation();
    	Object orgEntity = target.getExisting();
       	HashMap<String, ContextAware> params = orchestration.getParameters();
        
		// The target's existing entity and the orchestration parameters are passed along to the
		// four-argument preview.
		return preview(entityType, operation, orgEntity, params);
	}

	public Object preview (BulkOrchestration orchestration)  throws PreviewFailedException
	{
		// Bulk previews always fail with an unchecked exception.
		throw new RuntimeException("method not implemented"); // NOI18N
	}

}

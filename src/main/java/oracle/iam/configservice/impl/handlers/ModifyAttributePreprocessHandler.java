/*
 * Writes an updated attribute into the entity definition as a preprocess step of attribute
 * modification, and writes the original back on compensation. execute runs the parent
 * AttributePreprocessHandler step, then has the AttributeActionHelper singleton update the
 * attribute from the "attribute_definition" parameter. It stores the returned entity XML under
 * "entity_xml" and invalidates the cached entity definition. compensate reads
 * "attribute_definition_original" instead, so that parameter must be set by the time compensation
 * runs.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ModifyAttributePreprocessHandler extends AttributePreprocessHandler {
    public ModifyAttributePreprocessHandler() {
    }

    @Override
    public EventResult execute(long processId, 
                               long eventId, 
                               Orchestration orchestration) {
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        String entityType = (String)contextParams.get("entity_type");
        AttributeDefinition ad = 
            (AttributeDefinition)contextParams.get("attribute_definition");
        // The parent step runs after the parameters are read and before the update, and its
        // returned result is not used.
        super.execute(processId, eventId, orchestration);
        try {
            AttributeActionHelper helper = AttributeActionHelper.getInstance();
            // valueOf requires the entity type to match a Constants.Entity name exactly; its
            // IllegalArgumentException is caught by neither handler below.
            String entityXml = helper.updateAttribute(Constants.Entity.valueOf(entityType), ad);
            contextParams.put("entity_xml", entityXml);
        } catch(NoSuchEntityException e) {
            // Ignore the exception during update in case of
            // attribute does not exist.
        } catch(ConfigManagerException e) {
            // Code IAM-3023002 carries the attribute name. The exception's cause, not the caught
            // exception itself, is logged and attached to the EventFailedException.
            String code = "IAM-3023002";
            String msg = LRB.DEFAULT.getString(code, new Object[] {ad.getName()});
            HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), 
                                    msg, e.getCause());
            throw new EventFailedException(code, new String[] {ad.getName()}, e.getCause());
        }
        // Remove the entity definition from the cache.
        invalidateCache();
        // The cache invalidation above also runs when the attribute was missing, because the
        // NoSuchEntityException path falls through to it.
        return new EventResult();    
    }
    
    @Override
    public void compensate(long processId, long eventId, 
                           AbstractGenericOrchestration orchestration) {
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        String entityType = (String)contextParams.get("entity_type");
        AttributeDefinition ad = 
            (AttributeDefinition) contextParams.get("attribute_definition_original");
        try {
            AttributeActionHelper helper = AttributeActionHelper.getInstance();
            // Restoring reuses updateAttribute with the pre-change definition. Errors are logged,
            // not rethrown, and the log takes the name from that original definition.
            helper.updateAttribute(Constants.Entity.valueOf(entityType), ad);
        } catch(Exception e) {
            HandlerLog.LOGGER.log(Level.SEVERE, 
                                    "An error occurred during compensation, Operation = " + orchestration.getOperation() + 
                                    ", Attribute name = " + ad.getName(), e);
        }
    }
}

/*
 * Removes an attribute from the entity definition as a preprocess step of attribute deletion, and
 * re-adds it on compensation. execute first runs the parent AttributePreprocessHandler step, then
 * asks the AttributeActionHelper singleton to delete the attribute. It stores the returned entity
 * XML under "entity_xml" in the orchestration parameters and invalidates the cached entity
 * definition. compensate re-adds the attribute described by the "attribute_definition" parameter.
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

public class DeleteAttributePreprocessHandler extends AttributePreprocessHandler {
    public DeleteAttributePreprocessHandler() {
    }

    @Override
    public EventResult execute(long processId, 
                               long eventId, 
                               Orchestration orchestration) {
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        String entityType = (String)contextParams.get("entity_type");     
        String attrName = (String)contextParams.get("attribute_name");
        // The parent step runs on the same orchestration before the delete, and its returned
        // result is not used.
        super.execute(processId, eventId, orchestration);
        try {
            AttributeActionHelper helper = AttributeActionHelper.getInstance();
            // The entity type must match a Constants.Entity name exactly; the
            // IllegalArgumentException from valueOf is caught by neither handler below.
            String entityXML = helper.deleteAttribute(Constants.Entity.valueOf(entityType), attrName);
            contextParams.put("entity_xml", entityXML);
        } catch(NoSuchEntityException e) {
            // Ignore the exception during delete in case of
            // attribute does not exist.
        } catch(ConfigManagerException e) {
            // Other config failures fail the event with code IAM-3023003. The exception's cause is
            // what gets logged and attached, not the caught exception itself.
            String code = "IAM-3023003";
            String msg = LRB.DEFAULT.getString(code, new Object[] {attrName});
            HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), 
                                    msg, e.getCause());
            throw new EventFailedException(code, new String[] {attrName}, e.getCause());
        }
        // Remove the entity definition from the cache.
        invalidateCache();
        // The cache invalidation above also runs when the attribute was not found, because the
        // NoSuchEntityException path falls through to it.
        return new EventResult();    
    }
    
    @Override
    public void compensate(long processId, long eventId, 
                           AbstractGenericOrchestration orchestration) {
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        String entityType = (String)contextParams.get("entity_type");
        AttributeDefinition ad = 
            (AttributeDefinition) contextParams.get("attribute_definition");
        try {
            AttributeActionHelper helper = AttributeActionHelper.getInstance();
            // Exceptions from re-adding the attribute are logged with the operation and attribute
            // name rather than rethrown.
            helper.addAttribute(Constants.Entity.valueOf(entityType), ad);
        } catch(Exception e) {
            HandlerLog.LOGGER.log(Level.SEVERE, 
                                    "An error occurred during compensation, Operation = " + orchestration.getOperation() + 
                                    ", Attribute name = " + ad.getName(), e);
        }
    }
}

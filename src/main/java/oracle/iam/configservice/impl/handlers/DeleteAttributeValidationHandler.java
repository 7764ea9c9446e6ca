/*
 * Blocks deletion of a non-custom attribute while validating an attribute-delete orchestration.
 * The single-orchestration validate reads the "attribute_definition" parameter and throws when it
 * is present and not marked custom. A missing definition passes the check, and the bulk validate
 * and initialize do nothing.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.configservice.exception.DeleteSystemAttributeException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class DeleteAttributeValidationHandler implements ValidationHandler {
    public void validate(long processid, long eventid, Orchestration orchestration) 
                         throws ValidationException, ValidationFailedException {
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        AttributeDefinition ad = 
            (AttributeDefinition) contextParams.get("attribute_definition");
        try {
            // A null definition skips the check entirely, so validation succeeds when the
            // parameter is absent.
            if ((ad != null) && (!ad.isCustomAttribute())) {
                // System attributes may not be deleted.
                throw new DeleteSystemAttributeException("IAM-3022035", new String[] { ad.getName() });
            }
        } catch(ValidationFailedException e) {
            // A ValidationFailedException from the check is logged with the class name and the
            // method from its top stack frame, then rethrown unchanged.
            HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), 
                                    e.getMessage(), e);
            throw e;
        }
    }
  
    public void initialize(HashMap<String, String> args) {
    }
 
    public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
    }
}

/*
 * Prepares and checks an attribute definition before an attribute-modify orchestration runs.
 * validate reads the entity type and "attribute_definition" from the orchestration parameters. It
 * passes that definition to ConfigurationUtil to determine data types and fix values, then
 * validates the update against the entity. Each failure of the update check is logged and leaves
 * as a ValidationFailedException; initialize and the bulk validate do nothing.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.utils.ConfigurationUtil;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ModifyAttributeValidationHandler implements ValidationHandler {
    public void validate(long processid, long eventid, Orchestration orchestration) 
                         throws ValidationException, ValidationFailedException {
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        String configEntityType = (String)contextParams.get("entity_type");
        AttributeDefinition ad = 
            (AttributeDefinition)contextParams.get("attribute_definition");
        // Both preparation calls run before validateUpdate, so whatever they change on the
        // definition is what gets validated. They sit outside the try block, so their exceptions
        // are not converted below.
        ConfigurationUtil.determineDataTypes(ad);
        ConfigurationUtil.fixValues(ad);
        try {
            ConfigurationUtil.validateUpdate(Constants.Entity.valueOf(configEntityType), ad);
        } catch(ValidationFailedException e) {
            // Validation failures from the check are logged and passed through unchanged.
            HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), 
                                    e.getMessage(), e);
            throw e;
        } catch(ConfigManagerException e) {
            HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), 
                                    e.getMessage(), e);
            // Config errors are rewrapped with their error code, error data and error list copied,
            // so callers see the same codes the config layer produced.
            ValidationFailedException ex = new ValidationFailedException(e.getMessage(), e);
            ex.setErrorCode(e.getErrorCode());
            ex.setErrorData(e.getErrorData());
            ex.setErrors(e.getErrors());
            throw ex;
        } catch(Exception e) {
            // Anything else gets a localized IAM-3023002 message naming the attribute. Unlike the
            // branch above, no error code or data is set on the thrown exception.
            String code = "IAM-3023002";
            String msg = LRB.DEFAULT.getString(code, new Object[] {ad.getName()});
            ValidationFailedException ex = new ValidationFailedException(msg, e);
            HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), 
                                     msg, e);
            throw ex;
        }
    }
  
    public void initialize(HashMap<String, String> args) {
    }
 
    public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
    }
}

/*
 * Checks an attribute definition before it is created. ConfigurationUtil first determines data
 * types, then fixes values, then runs the create-attribute checks for the entity. Every failure
 * surfaces as ValidationFailedException: an existing one is logged and rethrown, a
 * ConfigManagerException is converted with its error code, error data and error list copied, and
 * any other exception is wrapped with the IAM-3023001 message naming the attribute. Bulk
 * validation does nothing.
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

public class CreateAttributeValidationHandler implements ValidationHandler {

	@Override
	public void validate(long pid, long eventId, Orchestration orchestration)
			throws ValidationException, ValidationFailedException {
		String configEntityType = null;
		HashMap<String, Serializable> contextParams = null;
		AttributeDefinition ad = null;
		contextParams = orchestration.getParameters();
		configEntityType = (String)contextParams.get("entity_type");
		ad = (AttributeDefinition)contextParams.get("attribute_definition");

		try {
			// determineDataTypes and fixValues run before validateCreateAttribute, so the checks
			// see whatever those two calls set on the definition.
			ConfigurationUtil.determineDataTypes(ad);
			ConfigurationUtil.fixValues(ad);
			ConfigurationUtil.validateCreateAttribute(Constants.Entity.valueOf(configEntityType), ad);
		} catch(ValidationFailedException e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), e.getMessage(),e);
			throw e;
		} catch(ConfigManagerException e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), e.getMessage(),e);
			// Copying the code, data and error list carries the original error details over to the
			// validation exception's handlers.
			ValidationFailedException ex = new ValidationFailedException(e.getMessage(), e);
			ex.setErrorCode(e.getErrorCode());
			ex.setErrorData(e.getErrorData());
			ex.setErrors(e.getErrors());
			throw ex;
		} catch (Exception e) {
			// Unexpected failures get the generic create-attribute message, localized through LRB
			// with the attribute name as its argument.
			String code = "IAM-3023001";
			String msg = LRB.DEFAULT.getString(code, new Object[] {ad.getName()});
			ValidationFailedException ex = new ValidationFailedException(msg,e);
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getStackTrace()[0].getMethodName(), msg, e);
			throw ex;
		}
	}

	@Override
	public void validate(long pid, long eventId, BulkOrchestration bulkorchestration)
			throws ValidationException, ValidationFailedException {
		return;
	}

	@Override
	public void initialize(HashMap<String, String> args) {}
}

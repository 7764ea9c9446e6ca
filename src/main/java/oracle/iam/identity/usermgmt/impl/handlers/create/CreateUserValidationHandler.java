/*
 * Validates a CREATE user orchestration. It unwraps each parameter and normalizes map values by
 * trimming strings and moving an empty-string key to "base". It rejects multi-valued data types
 * outright and checks the login for whitespace characters. It then runs the shared create checks
 * and approver checks from the base class and finally sets the status from the start date.
 * User-manager errors are converted into validation failures with code IAM-3050027.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.handlers.ValidationHandlerUtils;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserValidationHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.IMultiValueDeltaData;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/*
 * This class implements the validation handler for the Create User Operation.
 * Any Validation needed during Create User operation should be implemented by
 * this class.
 * 
 */
public class CreateUserValidationHandler extends UserValidationHandler {

	/**
	 * Operations other than CREATE are only logged; none of the checks run for them.
	 */
	@Override
	public void validate(long processid, long eventid, Orchestration orchestration)
			throws ValidationException, ValidationFailedException {
		LoggerHolder.LOGGER.entering(this.getClass().getName(), "Inside Create User Validatation",new Object[] { processid, eventid, orchestration });
		final HashMap<String, Serializable> contextParams = orchestration.getParameters();
		final OrchestrationTarget target = orchestration.getTarget();
		final String operation = orchestration.getOperation();
		final String entityType = target.getType();
		final String entityId = target.getEntityId();
		
		// A null or empty initiator from the context falls back to "Admin".
		String initiator = (String)ContextManager.getValue("createuserinitiator");
		if(initiator == null || initiator.equals(""))
		initiator = "Admin";
		
		
		if (UserManagerConstants.Operations.CREATE.toString().equals(operation)) {
			LoggerHolder.LOGGER.logp(Level.FINE,this.getClass().getName(), "validate","entityType = " + entityType + "; operation = " + operation
					+ "; entityid = " + entityId);
			try {
				final HashMap<String, Object> params = new HashMap<String, Object>();
				if (contextParams != null) {
					for (final String name : contextParams.keySet()) {
						Object value = contextParams.get(name);
						if (value instanceof ContextAware) {
							value = ((ContextAware) value).getObjectValue();
						}
						if (value instanceof Map) {
							Map myVal = (Map) value;
							// The loop iterates over a copy of the keys because it may add "base"
							// to the map. For example, {"": " Paris "} becomes {"base": "Paris"}
							// once "" is removed below.
							for (Object key : new ArrayList<Object>(myVal.keySet())) {
								Object mlsVal = myVal.get(key);
								if ((mlsVal != null) && (mlsVal instanceof String)) {
									if ((key != null) && (key.equals("")))
										key = "base";
									myVal.put(key, ((String) mlsVal).trim());
								}
							}
							myVal.remove("");
							// The normalized map is written back to the orchestration under the
							// same parameter name.
							orchestration.addParameter(name, (Serializable) myVal);
						}
						
						// The first parameter holding multi-value data or multi-value delta data
						// fails validation with IAM-3056156, which names that parameter.
						if( ((value instanceof IMultiValueData ))
								|| (value instanceof IMultiValueDeltaData)) {
							throw UserManagerUtils.createValidationFailedException("IAM-3056156", new Serializable[] {name});
						}							
						params.put(name, value);
					}
				}
				
				// The login is looked up under the attribute's name key, and a value that fails
				// the whitespace check raises IAM-3050220.
				if((params != null) && (params.containsKey(UserManagerConstants.AttributeName.USER_LOGIN.getName())))
				{
					boolean validUserLogin = ValidationHandlerUtils.validateAttributeForWhiteSpaceChars((String)params.get(UserManagerConstants.AttributeName.USER_LOGIN.getName()));
					if (!validUserLogin)				
						throw UserManagerUtils.createValidationFailedException("IAM-3050220");
				}

				

				// The common create checks run before the approver checks.
				performCreateUserCommonValidations(orchestration, params, entityType);
				performCreateUserApproverUpdateValidations(orchestration, params, entityType);
			} catch (final UserManagerException e) {
				// The cause is reported when there is one, otherwise the exception itself.
				throw UserManagerUtils.createValidationFailedException(
						e.getCause() == null ? e : e.getCause(), "IAM-3050027");
			}
		// The status is set from the start date only after every check above has passed.
		setStatusBasedonStartDate(orchestration, false);
		}
		
		Utils.logOrchestration(orchestration, "CreateUserValidationHandler");
		LoggerHolder.LOGGER.exiting(this.getClass().getName(),"Outside Create User Validatation");
	}
			
	

}

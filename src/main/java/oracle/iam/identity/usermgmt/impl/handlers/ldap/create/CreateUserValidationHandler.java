/*
 * Validates the parameters of a user-create orchestration, and only for the CREATE operation. It
 * loads the user attribute definitions, then copies each parameter into a local map. On the way it
 * unwraps ContextAware values, trims string entries of map values (moving an empty key to "base"),
 * and coerces values of multi-valued attributes into IMultiValueData. The cleaned values are
 * written back to the orchestration. The base class's common and approver validations then run on
 * the local map, followed by the status update from the start date. Configuration failures become
 * event failures, and UserManagerException becomes a validation failure.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.create;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserValidationHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.IMultiValueDeltaData;
import oracle.iam.platform.entitymgr.vo.MultiValueSet;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 *  @see UserValidationHandler
 */


public class CreateUserValidationHandler extends UserValidationHandler {


  /**
   * @see UserValidationHandler#validate(long, long, Orchestration)
   * @param processid
   * @param eventid
   * @param orchestration
   * @throws ValidationException
   * @throws ValidationFailedException
   */
  @Override
  public void validate(long processid, long eventid, Orchestration orchestration) throws ValidationException, ValidationFailedException {

  CreateLogger.LOGGER.entering(this.getClass().getName(),"Inside Create User Validatation"
    , new Object[] {processid, eventid, orchestration});
    HashMap<String, Serializable> contextParams = orchestration.getParameters();
    OrchestrationTarget target = orchestration.getTarget();

    final String operation = orchestration.getOperation();

    final String entityType = target.getType();

    final String entityId = target.getEntityId();

    final EntityManager mgr = Platform.getService(EntityManager.class);
    final String METHOD_NAME = "validate";
    String initiator = (String) ContextManager.getValue("createuserinitiator");

	if(initiator == null || initiator.equals("")){
		initiator = "Admin";
	}

    // Other operations are only logged; nothing is validated or changed.
    if (UserManagerConstants.Operations.CREATE.toString().equals(operation)) {
      CreateLogger.LOGGER.logp(Level.FINE, this.getClass().getName(),
        "validate", "entityType = " + entityType + "; operation = " + operation + "; entityid = " + entityId);
      try {
        Map<String,AttributeDefinition> allAttrDefs = getUserAttributes();
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (contextParams != null) {
          for (String name : contextParams.keySet()) {
            Object value = contextParams.get(name);

            if (value instanceof ContextAware) {
              value = ((ContextAware)value).getObjectValue();
            }
            if (value instanceof Map) {
				Map myVal = (Map)value;
				// iterate over a copy, the map gets new keys inside the loop
				for(Object key : new HashSet<Object>(myVal.keySet())) {
					Object mlsVal = myVal.get(key);
					if (mlsVal != null && mlsVal instanceof String) {
						// An entry under the empty key is re-put under "base", so {""="  Smith "}
						// ends up as {"base"="Smith"}. If both keys hold strings, which value
						// survives depends on the iteration order.
						if(key!=null && key.equals("")) {
							key = "base";
						}
						myVal.put(key, ((String)mlsVal).trim());
					}
				}
				// The empty key is removed after the loop, so a non-string value under "" is
				// dropped as well.
				myVal.remove("");
				orchestration.addParameter(name, (Serializable)myVal);
			}

            // For a map, this is the same object that was just cleaned, so params and the
            // orchestration share it.
            params.put(name, value);
	// Runs right after each insert, so only the current parameter name is coerced.
	processMVAAttributes(allAttrDefs, params, name, orchestration);

          }
        }

        // TO-DO check whether attribute exists on profile
        performCreateUserCommonValidations(orchestration, params, entityType);
        // The approver checks run only after the common checks have returned without throwing.
        performCreateUserApproverUpdateValidations(orchestration, params, entityType);
      } catch (UserManagerException e) {
        throw UserManagerUtils.createValidationFailedException(e
          .getCause() == null ? e : e.getCause(),
          "IAM-3050027");
      }
	  // Runs only after every validation above has passed.
	  setStatusBasedonStartDate (orchestration, true);
    }// if
    Utils.logOrchestration(orchestration, "CreateUserValidationHandler");
    CreateLogger.LOGGER.exiting(this.getClass().getName(),"Outside Create User Validation");
  }



	/**
	 * Both configuration failures are logged and reported as event failures with code IAM-3050005.
	 */
	private Map<String,AttributeDefinition> getUserAttributes( ) {
    final ConfigManagerInternal configManager = Platform
      .getService(ConfigManagerInternal.class);
    Map<String,AttributeDefinition> allAttrDefs = null;
		try {
			allAttrDefs = configManager
					.getAttributes(Constants.Entity.USER);
			return allAttrDefs;

		} catch (NoSuchEntityException e) {
			CreateLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"createpreprocess", "IAM-3050005", e);
			throw UserManagerUtils.createEventFailedException(e
					.getCause() == null ? e : e.getCause(), "validate",
					"IAM-3050005");
		} catch (ConfigManagerException e) {
			CreateLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"createpreprocess", "IAM-3050005", e);
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), "validate", "IAM-3050005");
		}
	}

	private void processMVAAttributes(Map<String, AttributeDefinition> allAttrDefs, Map<String, Object> params, String name, Orchestration orchestration) {
		Object value = params.get(name);
        // When definitions or the value are missing, the parameter is left as it is.
        if(allAttrDefs == null || value == null) {
			return;
		}

		// Delta-style multi-value data is rejected with IAM-3056158, whatever the attribute is.
		if (value instanceof IMultiValueDeltaData)
		{
				throw UserManagerUtils.createValidationFailedException("IAM-3056158", new Object [] {name});
		} else
		if (allAttrDefs.get(name) != null
		&& allAttrDefs.get(name).isMultiValued()
		&& !name.equals("Challenge Questions Answers")) {
		IMultiValueData mvaValues = null;
		// A plain Set loses its null element, which also changes the caller's set, and is then
		// copied into a MultiValueSet. For example, {"a", null, "b"} becomes a set holding "a" and
		// "b".
		if (value instanceof Set && !(value instanceof IMultiValueData)) {
			mvaValues = new MultiValueSet(((Set)value).size());
			// remove null from set
			((Set<Object>)value).remove(null);
			mvaValues.addAll((Set<Object>)value);
			value = mvaValues;
		} else if (!(value instanceof Set) && !(value instanceof IMultiValueData)) {
			// A single scalar is wrapped as a set of one, so "x" becomes a set holding "x";
			// existing IMultiValueData passes through unwrapped.
			mvaValues = new MultiValueSet(1);
			mvaValues.add(value);
			value = mvaValues;
		}

		// By this point the value is always IMultiValueData, so the cast holds before trimming.
		Utils.trim((IMultiValueData)value);

		params.put(name, (Serializable)value);
		orchestration.addParameter(name, (Serializable)value);

		}
	}

	protected boolean toUpperUserLogin() {
		return false;
	}

}

/*
 * Prepares the parameters of a CREATE user orchestration before it is stored. After the base
 * pre-processing it trims string values, including string entries inside map values, and writes
 * each one back to the orchestration. It then walks the user attribute definitions from the config
 * manager to fill defaults for missing required attributes, wrap plain strings for multilingual or
 * multi-represented attributes in a map under "base", and encrypt custom attributes marked
 * ENCRYPT. Finally it maps a Boolean user type to a type name, derives the login without the
 * tenant prefix in multi-tenant mode, and replaces the account status with lock or unlock
 * attributes.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserPreProcessHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoUtil;

/**
 * The Create Operation Pre Processor.
 * 
 */

public class CreateUserPreProcessHandler extends UserPreProcessHandler {

	/**
	 * Any operation other than CREATE skips all processing, but the orchestration is still logged
	 * and an empty EventResult is returned.
	 */
	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		final HashMap<String, Serializable> contextParams = orchestration
				.getParameters();
		final String operation = orchestration.getOperation();
		// The operation is compared case-sensitively with the string form of the CREATE constant.
		if (operation.equals(UserManagerConstants.Operations.CREATE.toString())) {
			// The base pre-processing runs before any parameter is trimmed, defaulted or
			// encrypted.
			super.execute(processId, eventId, orchestration);
			final Map<String, Object> params = new HashMap<String, Object>();
			if (contextParams != null) {
				for (final String name : contextParams.keySet()) {
					Serializable value = contextParams.get(name);
					if (value instanceof ContextAware) {
						value = (Serializable) ((ContextAware) value)
								.getObjectValue();
					}
					// Strings are trimmed, so "  jdoe " becomes "jdoe", and the trimmed value
					// replaces the original in the orchestration.
					if (value instanceof String) {
						value = ((String) value).trim();
					}
					// String entries inside a map value are trimmed in place under the same keys.
					if (value instanceof Map) {
						Map myVal = (Map) value;
						for (Object key : myVal.keySet()) {
							Object mlsVal = myVal.get(key);
							if ((mlsVal != null) && (mlsVal instanceof String)) {
								myVal.put(key, ((String) mlsVal).trim());
							}
						}
					}
					params.put(name, value);
					orchestration.addParameter(name, value);
				}
			}
			final ConfigManagerInternal confMgr = Platform
					.getService(ConfigManagerInternal.class);
			String attr = null;
			try {
				final Map<String, AttributeDefinition> map = confMgr
						.getAttributes(Constants.Entity.USER);
				for (final String attrName : map.keySet()) {
					// attr keeps the attribute currently being processed so the catch blocks can
					// name it in the error.
					attr = attrName;
					AttributeDefinition attrDef = map.get(attrName);
					
                    Object value = null;
					boolean isPresentInArgs = params.containsKey(attrName);
					Object val = params.get(attrName);
                    // Default values are set here for required attributes that are missing or empty.
					if (attrDef.isRequired() && (!isPresentInArgs || (isPresentInArgs && ((val == null) || (val.toString().equals("")))))
							&& (attrDef.getDefaultValue() != null)) {
						value = attrDef.getDefaultValue();
						if (value != null) {
							params.put(attrName, value);
							orchestration.addParameter(attrName,
									UserManagerUtils.getSerializable(value));
						}
					}
                    
					// val was read before any default was applied, so only a caller-supplied
					// non-empty string is wrapped. For example, "Paris" becomes {"base": "Paris"}.
					if (isPresentInArgs
							&& (attrDef.isMLS() || attrDef.isMultiRepresented())
							&& !UserMgrUtil.isAttrValueEmpty(val)
							&& val instanceof String) {
						Map<String, Object> mlsMap = new HashMap<String, Object>(
								1);
						mlsMap.put("base", val);
						params.put(attrName, mlsMap);
						orchestration.addParameter(attrName,
								UserManagerUtils.getSerializable(mlsMap));
					}
					// Encryption works on the original val, cast to String. A defaulted value is
					// therefore not encrypted, and the encrypted result replaces the value in both
					// maps.
					if (attrDef.isCustomAttribute()
							&& "ENCRYPT"
									.equalsIgnoreCase(attrDef.getEncryption())
							&& (val != null)) {
						value = CryptoUtil.encrypt((String) val,
								"DBSecretKey", "UTF-8");
						if (value != null) {
							params.put(attrName, value);
							orchestration.addParameter(attrName,
									UserManagerUtils.getSerializable(value));
						}
					}
				}
			} catch (final NoSuchEntityException e) {
				// A missing user entity definition is reported as IAM-3050005 without an attribute
				// name.
				LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "createpreprocess", "IAM-3050005", e);
				throw UserManagerUtils.createEventFailedException(
						e.getCause() == null ? e : e.getCause(), METHOD_NAME,
						"IAM-3050005");
			} catch (final ConfigManagerException e) {
				// Config manager errors and any other exception are reported as IAM-3050070, with
				// the attribute being processed as the message argument.
				LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "createpreprocess", "IAM-3050070", e);
				throw UserManagerUtils.createEventFailedException(
						e.getCause() == null ? e : e.getCause(), METHOD_NAME,
						"IAM-3050070", new Serializable[] { attr });
			} catch (final Exception e) {
				LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "createpreprocess", "IAM-3050070", e);
				throw UserManagerUtils.createEventFailedException(
						e.getCause() == null ? e : e.getCause(), METHOD_NAME,
						"IAM-3050070", new Serializable[] { attr });
			}
		
	        // A boolean user type maps to End-User Administrator or End-User; a null user type becomes End-User
	        if ( params.get(UserManagerConstants.AttributeName.USERTYPE.getId()) instanceof Boolean )
	        {    
	        	// Only the orchestration parameter is replaced with the type name; params keeps
	        	// the Boolean.
	        	Boolean designConsoleAccess = (Boolean) (params.get(UserManagerConstants.AttributeName.USERTYPE.getId()));
	        	if (designConsoleAccess)
	        		orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User Administrator"));
	        	else 
	        		orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));       	
	        }
	    	else if (params.containsKey(UserManagerConstants.AttributeName.USERTYPE.getId()) && params.get(UserManagerConstants.AttributeName.USERTYPE.getId()) == null)
	    		orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));
        String tenantName = null;
        
        // The tenant name is read only in multi-tenant mode, and that is the only mode in which it
        // is used below.
        if (Utils.isMTFriendly())
        	tenantName = (String) params.get(UserManagerConstants.AttributeName.TENANT_NAME.getId());
        
    	HashMap orchParameters = orchestration.getParameters();
    	if(Utils.isMTFriendly()){
			String nonMTUserID = null;
			final String userID = (String) (orchParameters
					.get(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
			// The login is read from the orchestration parameters, and the result is stored as the
			// non-MT login parameter.
			nonMTUserID = Utils.generateNameWithoutPrefix(tenantName, userID);
			orchestration.addParameter(
					UserManagerConstants.AttributeName.NON_MT_USER_LOGIN
							.getId(), UserManagerUtils
							.getSerializable(nonMTUserID));
    	}
    	
		// The account status is removed from the parameters. If it equals the locked value, lock
		// attributes are added; any other value, or no value at all, leads to unlock attributes.
		Object value = orchParameters.remove(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
		if ((value!= null) && (value.toString().equals(UserManagerConstants.AttributeValues.ACCOUNT_STATUS_LOCKED
				.getId()))) {
			Utils.addLockAttributes(orchParameters);
		} else {
			/*
			 * The value can be anything but not locked - e.g. created, disabled
			 * etc.
			 */
			Utils.addUnlockAttributes(orchParameters);
		}
		}
		
        // The orchestration is logged for every operation, not only for CREATE.
        Utils.logOrchestration(orchestration, "CreateUserPreProcessHandler");
        final EventResult result = new EventResult();
        return result;
	}
}

/*
 * Cleans and completes the parameters of a user-create orchestration before later stages run, and
 * only for the CREATE operation. It first runs the base pre-process step, then copies each
 * orchestration parameter into a local map after unwrapping ContextAware values and trimming
 * strings, string entries of map values and multi-value data. Each cleaned value is also written
 * back to the orchestration. Next it walks the user attribute definitions to fill required
 * defaults, wrap plain strings of MLS or multi-represented attributes in a map, and encrypt secret
 * values. Finally it turns the user type into text and, in multi-tenant mode, derives the login
 * without its tenant prefix.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.create;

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
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * @see UserPreProcessHandler
 */

public class CreateUserPreProcessHandler extends UserPreProcessHandler {


	public CreateUserPreProcessHandler() {
		super();
	}

	/**
	 * @see UserPreProcessHandler#execute(long, long, Orchestration)
	 * @param orchestration
	 * @return EventResult
	 */
	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";

		HashMap<String, Serializable> contextParams = orchestration
				.getParameters();

		final String operation = orchestration.getOperation();
		// Other operations skip all of this; they only log the orchestration and return an empty
		// result.
		if (operation.equals(UserManagerConstants.Operations.CREATE.toString())) {
			super.execute(processId, eventId, orchestration);
			// <param name>  <value of the parameter>
			Map<String, Object> params = new HashMap<String, Object>();
			if (contextParams != null) {
				for (String name : contextParams.keySet()) {
					Serializable value = contextParams.get(name);
					// The wrapper is replaced by its plain value, so the type checks below and the
					// orchestration see the unwrapped data.
					if (value instanceof ContextAware) {
						value = (Serializable) ((ContextAware) value)
								.getObjectValue();
					}
					if (value instanceof String) {
						value = ((String) value).trim();
                    }
					if (value instanceof Map) {
						// Trimming happens in place inside the caller's map; keys are left as they
						// are and non-string entries are untouched.
						Map myVal = (Map) value;
						for (Object key : myVal.keySet()) {
							Object mlsVal = myVal.get(key);
							if (mlsVal != null && mlsVal instanceof String) {
								myVal.put(key, ((String) mlsVal).trim());
							}
						}
					}
					if (value instanceof IMultiValueData) {
						Utils.trim((IMultiValueData)value);
					}
					params.put(name, value);
					// Writing the cleaned value back means later handlers see trimmed data, not
					// the raw input.
					orchestration.addParameter(name, value);
				}
			}

			ConfigManagerInternal confMgr = Platform.getService(ConfigManagerInternal.class);
			String attr=null;

			try {

				Map<String, AttributeDefinition> map = confMgr
						.getAttributes(Constants.Entity.USER);

				// go through the attributes to detect any default-values.
				// if a required attribute defines a default value and this
				// value has not been passed by the caller then set the
				// default-value.
				// TO-DO check whether attribute exists on profile
				for (String attrName : map.keySet()) {
					// Remembers the attribute being processed so the error below can name it; it
					// stays null if getAttributes itself fails.
					attr=attrName;
					AttributeDefinition attrDef = map.get(attrName);

					Object value = null;
					boolean isPresentInArgs = params
							.containsKey(attrName);

					Object val = params.get(attrName);

					// A default applies when the attribute is absent, null, or renders as an empty
					// string. Because strings were trimmed above, "  " counts as empty too; a
					// required attribute passed as "" with default "X" ends up as "X".
					if (!isPresentInArgs ||
							(isPresentInArgs && (val==null || val.toString().equals(""))))
						 {
							if (attrDef.isRequired() && attrDef.getDefaultValue() != null) {
								value = attrDef.getDefaultValue();
								if (value != null) {
									val = value;
									params.put(attrName, value);
									orchestration.addParameter(attrName,UserManagerUtils.getSerializable(value));
								}
							}
					}


					// if attribute accepts multiple values then convert
					// to Map.
					if (isPresentInArgs && (attrDef.isMLS() || attrDef.isMultiRepresented())
							&& !UserMgrUtil.isAttrValueEmpty(val)) {
						// isPresentInArgs was taken before any default was injected, so an
						// injected default for an absent attribute is never wrapped. A default
						// that replaced an empty supplied value can be wrapped.
						if (val instanceof String) {
							Map<String, Object> mlsMap = new HashMap<String, Object>(1);
							// For example, "Smith" becomes {"base"="Smith"} in both the local map
							// and the orchestration.
							mlsMap.put("base", val);
							params.put(attrName, mlsMap);
							orchestration.addParameter(attrName,UserManagerUtils.getSerializable(mlsMap));
						}
					}

					// apply encryption on secret attributes
					encryptSecretValues(orchestration, params, attrName, attrDef, val);
				}

			} catch (NoSuchEntityException e) {
				CreateLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						"createpreprocess", "IAM-3050005", e);
				// Each failure is logged and rethrown as an event failure, using the exception's
				// cause when it has one.
				throw UserManagerUtils.createEventFailedException(e
						.getCause() == null ? e : e.getCause(), METHOD_NAME,
						"IAM-3050005");
			} catch (ConfigManagerException e) {
				CreateLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						"createpreprocess", "IAM-3050070", e);
				throw UserManagerUtils.createEventFailedException(e
						.getCause() == null ? e : e.getCause(), METHOD_NAME,
						"IAM-3050070", new Object[] {attr});
			} catch (Exception e) {
				CreateLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						"createpreprocess", "IAM-3050070", e);
				throw UserManagerUtils.createEventFailedException(e
						.getCause() == null ? e : e.getCause(), METHOD_NAME,
						"IAM-3050070", new Object[] {attr});
			}


			 // A Boolean user type is replaced by text: true gives "End-User Administrator" and
			 // false gives "End-User". An explicit null also becomes "End-User", while an absent
			 // key is left unset.
			 if(params.get(UserManagerConstants.AttributeName.USERTYPE.getId()) instanceof Boolean) {
				Boolean designConsoleAccess = (Boolean)params.get(UserManagerConstants.AttributeName.USERTYPE.getId());
				if(designConsoleAccess){
					params.put(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User Administrator"));
					orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User Administrator"));
				}
				else{
					params.put(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));
					orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));
				}
			} else if(params.containsKey(UserManagerConstants.AttributeName.USERTYPE.getId()) && params.get(UserManagerConstants.AttributeName.USERTYPE.getId()) == null)
			{
				params.put(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));
				orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));
			}

			HashMap orchParameters = orchestration.getParameters();

			if(Utils.isMTFriendly()) {

				String nonMTUserID = null;

				// The login is read from the orchestration's parameters, but the tenant name comes
				// from the local map.
				String userID = (String)orchParameters.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());

				String tenantName = (String) params.get(UserManagerConstants.AttributeName.TENANT_NAME.getId());

				nonMTUserID = Utils.generateNameWithoutPrefix(tenantName, userID);

				// The derived login is stored under its own attribute, so the original login
				// parameter keeps its value.
				orchestration.addParameter(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId(), UserManagerUtils.getSerializable(nonMTUserID));
				params.put(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId(), UserManagerUtils.getSerializable(nonMTUserID));


			}

		}
		Utils.logOrchestration(orchestration, "CreateUserPreProcessHandler");
		// The result carries nothing; failures surface only as thrown exceptions.
		EventResult result = new EventResult();

		return result;
	}
}

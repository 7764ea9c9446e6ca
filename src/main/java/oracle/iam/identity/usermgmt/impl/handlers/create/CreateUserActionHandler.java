/*
 * Creates the user record for a CREATE orchestration. It copies the orchestration parameters into
 * a plain map, unwrapping context values, leaving out four keys and turning Boolean values into
 * "1" or "0", and it sets the challenge answers aside. It then upper-cases the login when the
 * database provider is active and asks the entity manager to create the entity. The new ID is
 * linked to its home organization, the cached membership entry for it is flushed, and the ID is
 * written back into the orchestration parameters, the target and, for a positive process ID, the
 * engine's target users. Failures are rethrown as event-failed exceptions whose error code depends
 * on the exception.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.cache.Cache;

/**
 * The Create User Operation Action Handler.
 * 
 */

public class CreateUserActionHandler extends UserActionHandler {

	/**
	 * Returns the new user's ID wrapped in a ContextAwareString, or null when the operation is not
	 * CREATE; the comparison ignores case, so "create" is also accepted.
	 */
	@Override
	public ContextAware execute(long processId, long eventId,
			Orchestration orchestration) {
		LoggerHolder.LOGGER.entering(this.getClass().getName(), "Inside Create user action handler execute",new Object[] { processId, eventId });
		final String METHOD_NAME = "execute";
		try {
			final OrchestrationTarget target = orchestration.getTarget();
			final String entityType = target.getType();
			final String operation = orchestration.getOperation();
			ContextAware retObj = null;

			// A null or empty initiator from the context falls back to "Admin".
			String initiator = (String)ContextManager.getValue("createuserinitiator");
			if(initiator == null || initiator.equals(""))
				initiator = "Admin";
			if (!operation.equalsIgnoreCase("CREATE")) {
				return null;
			}
			HashMap<String, Object> params = null;
			HashMap<String, Object> challengeParams = null;
			final HashMap<String, Serializable> contextParams = orchestration.getParameters();
			// The map is built only when the orchestration carries parameters.
			if (contextParams != null) {
				params = new HashMap<String, Object>();
				for (final String name : contextParams.keySet()) {
					Object value = contextParams.get(name);
					// Context wrappers are unwrapped so the entity manager receives raw values.
					if (value instanceof ContextAware) {
						value = ((ContextAware) value).getObjectValue();
					}
                    // These four keys are not passed to createEntity. "Roles" stays in the
                    // orchestration parameters, where the post-process handler reads it to assign
                    // roles.
                    if(!("FAOpData".equals(name)) && ! ("Roles".equals(name)) && !("SendNotification".equals(name)) && !("SendNotificationTo".equals(name)))
                    {
						params.put(name, value);
                    }
					// The containsKey test keeps excluded keys from being added back here. For an
					// included key, Boolean.TRUE is stored as "1" and Boolean.FALSE as "0".
					if (value instanceof Boolean && params.containsKey(name)) {
						if (((Boolean) value).booleanValue()) {
							params.put(name, "1");
						}

						else {
							params.put(name, "0");
						}
					}

				}
			}
			Object challengeQ = null;
			
			// The challenge answers are taken out of the map so they are not sent to createEntity,
			// and the value is kept in challengeQ.
			if((params != null) && (params.containsKey("Challenge Questions Answers")))
				challengeQ = params.remove("Challenge Questions Answers");

			// This has to run before createEntity so that the stored login is the upper-cased one.
			processUserLogin(orchestration, params);
			final EntityManager entityMgr = Platform
					.getService(EntityManager.class);
			Entity entity = entityMgr.createEntity(entityType, params);
			// The organization value from the parameters is converted with toString and linked as
			// the home organization of the entity that was just created.
			OrgMgrUtil.addHomeOrgRelationForUser(entity.getID(),params.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()).toString());
			Cache cache = Cache.getInstance();
			// The cache key is the prefix, a dot and the ID. For ID 42 the key is
			// "User_Organization_Membership.42", so the next lookup reads the new relation.
			cache.flushEntry("User_Organization_Membership" + "." + entity.getID());
			
			if (entity != null) {
				// The usr_key parameter is what the post-process handler reads when it builds role
				// assignments.
				orchestration.addParameter("usr_key", new ContextAwareString(entity
						.getID()));
				target.setEntityId(entity.getID());
				UserManagerUtils.addLatestIdentityToInterEventData(orchestration, entity.getID());
				retObj = new ContextAwareString(entity.getID());
				orchestration.setTargetUserIds(new String[] { entity.getID() });
				// Only a positive process ID is registered with the orchestration engine.
				if(processId > 0){
					OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
					orchEngine.populateOrchTargetUsers(processId, new String[] { entity.getID() });
				}
			}
			LoggerHolder.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
					new Object[] { retObj });
			return retObj;
		} catch (final UnknownAttributeException e) {
			// For an unknown attribute the cause is reported when there is one, otherwise the
			// exception itself, under IAM-3050009.
			LoggerHolder.LOGGER.log(Level.SEVERE, "IAM-3050009", e);
			throw UserManagerUtils.createEventFailedException(
					e.getCause() == null ? e : e.getCause(), METHOD_NAME,
					"IAM-3050009");
		} catch (final Exception e) {
			LoggerHolder.LOGGER.log(Level.SEVERE, "IAM-3051103", e);
			String errorCode = "IAM-3051103";
			// The error code is chosen from the exact message. "-20109" gives IAM-3051106,
			// "-20110" (String.valueOf(-20110)) gives IAM-3056155, and any other message, or a
			// null one, keeps IAM-3051103.
			if(null!=e.getMessage() && e.getMessage().equals("-20109"))
				errorCode = "IAM-3051106";
			else if(null != e.getMessage() && e.getMessage().equals(String.valueOf(-20110)))
				errorCode = "IAM-3056155";
			throw UserManagerUtils.createEventFailedException(
					e.getCause() == null ? e : e.getCause(), METHOD_NAME, errorCode);
		} 
	}
	
	/** For the DB data provider, converts the user login to upper case and 
	updates it in both the parameters and the orchestration.**/
	private void processUserLogin(Orchestration orchestration, Map params){
		// Nothing changes unless the database data provider is active and a login is present. For
		// example, "jdoe" becomes "JDOE" both in the map passed to createEntity and in the
		// orchestration.
		if(Utils.isDBDataProvider()){
			String usr_login = (String) params.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			if(usr_login != null){
				usr_login = usr_login.toUpperCase();
				if(params != null)
					params.put(UserManagerConstants.AttributeName.USER_LOGIN.getId(), usr_login);
				if(orchestration != null)
					orchestration.addParameter(UserManagerConstants.AttributeName.USER_LOGIN.getId(), usr_login);
			}
		}
	}
}

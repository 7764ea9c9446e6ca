/*
 * Pushes user modifications from the identity store to LDAP during orchestration, and can revert
 * LDAP entries when an orchestration is compensated. Both execute methods skip OOTB users as
 * LDAPUserHandlerUtil.isOOTBUser decides. For every other user they read the stored LDAP DN
 * through the EntityManager, call modifyUser, and call updateUserDN when the returned DN differs.
 * Bulk execution records each failing entity as its own post-process orchestration, narrows the
 * target to the IDs that succeeded, and fails the whole event only when every entity failed.
 * Compensation rebuilds the LDAPUser attributes from the stored User entity and writes them back
 * by LDAP GUID.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.diagnostics.LDAPSyncDiagnostics;
import oracle.iam.ldapsync.impl.eventhandlers.LDAPActionHandler;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPReconBatchLogger;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration;
import oracle.iam.platform.utils.crypto.CryptoUtil;

/*
 * This class handles the execution for modification of a User Data.
 *
 * Executed on: A User Modify Operation.
 */
public class UserModifyLDAPHandler extends LDAPActionHandler {

	/**
	 * Always reports false, and no cancel work is done.
	 */
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	/**
	 * Reverts the LDAP entries of the targeted users to the values stored in OIM.
	 * Errors are logged and not rethrown.
	 */
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {

		final String METHOD_NAME = "compensate";
		LDAPUserLogger.LOGGER.entering(getClass().getName(), "Inside Modify User LDAP compensate",
				new Object[] { Long.valueOf(processId), Long.valueOf(eventId),
				orchestration });
		LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), METHOD_NAME, "  processId : " + processId + ", eventId : " + eventId + ", orchestration : " + orchestration);

		/*
		 * In case of compensation the user data in LDAP will be reverted
		 * back to Original values
		 */

		try {
			// A single orchestration has one target entity, and an OOTB user returns at once with
			// LDAP untouched.
			if (orchestration instanceof Orchestration) {
				Orchestration orch = (Orchestration) orchestration;
				OrchestrationTarget target = orch.getTarget();
				String entityId = target.getEntityId();
				if (LDAPUserHandlerUtil.isOOTBUser(entityId))
					return;
				compensateUserModify(entityId);
				LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), METHOD_NAME, "  Compensate user Modify on user Entity : " + entityId);
			}
			if (orchestration instanceof BulkOrchestration) {
				String[] entityIds = orchestration.getTarget().getAllEntityId();
				LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), METHOD_NAME, "  BulkOrchestration Array of entityIds : " + entityIds);
				// IDs are reverted in array order, and OOTB IDs are skipped with continue so the
				// remaining IDs still run.
				for (int i = 0; i < entityIds.length; i++) {
					if (LDAPUserHandlerUtil.isOOTBUser(entityIds[i]))
						continue;
					compensateUserModify(entityIds[i]);
					LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), METHOD_NAME, "  Compensate user Modify on Bulk user Entity : " + entityIds[i]);
				}
			}
		} catch (Exception e) {
			// Because the catch wraps the whole loop, an exception on one ID stops the IDs after
			// it; the error is only logged, so compensate does not throw.
			LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
					"IAM-3010003", e);
		}

		LDAPUserLogger.LOGGER.exiting(getClass().getName(), "Outside Modify LDAP User  compensate");

	}

	/**
	 * Applies the user modification to LDAP and, when the LDAP DN changed,
	 * updates the user's DN.
	 */
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {

		final String METHOD_NAME = "execute";
		LDAPUserLogger.LOGGER.entering(getClass().getName(),
				"Inside Modify User LDAP event handler execute",
				new Object[] { Long.valueOf(processId), Long.valueOf(eventId),
				orchestration });
		EventResult eventRes = new EventResult();
		String errorMessage=null;
		EntityManager mgr = Platform.getService(EntityManager.class);
		// Only LDAP DN is fetched, since it is the one attribute compared after the modification.
		Set<String> attrs = new HashSet<String>();
		attrs.add("LDAP DN");
		Entity usrEntity = null, result=null;

		try {
			// OOTB users get an empty EventResult and no LDAP call.
			if (LDAPUserHandlerUtil.isOOTBUser(orchestration.getTarget().getEntityId()))
				return eventRes;
			// The lookup runs before modifyUser so the DN it captures is the value from before the
			// change.
			usrEntity = mgr.findEntity("User", orchestration.getTarget().getEntityId(), attrs);
			result = modifyUser(orchestration.getTarget().getEntityId(), orchestration, orchestration.getParameters());
			// If the stored DN is cn=a,ou=x and modifyUser returns cn=b,ou=x, updateUserDN runs
			// and its result replaces eventRes; if the two are equal, the empty eventRes is kept.
			if(result!=null && !usrEntity.getAttribute("LDAP DN").equals(result.getAttribute("LDAP DN")))
				eventRes = updateUserDN(orchestration, orchestration.getTarget().getEntityId(), result.getAttribute("LDAP DN").toString());
		} catch (ProviderException e) {
			//Diagnostics
			String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
			// Diagnostics run only when OIM.DiagnosticEnabled equals TRUE in any letter case; a
			// null or empty value skips them.
			if ((value != null) && (!value.equals("")) && (value.equalsIgnoreCase("TRUE"))) {
				new LDAPSyncDiagnostics().validateEntity(orchestration);
			}

			// A null message becomes an empty string; with message x and cause c, the text becomes
			// x, the localized IAM-3019900 label, a colon and c.
			errorMessage = e.getMessage()!=null?e.getMessage():"";

			if (e.getCause()!=null) {
				errorMessage = errorMessage+" "+LRB.DEFAULT.getString("IAM-3019900")+": "+e.getCause();
			}

			LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
					errorMessage, e);
			throw LDAPSyncUtil.createEventFailedException(
					METHOD_NAME, "IAM-3010204",new Object[] { errorMessage });
		} catch (EventFailedException e) {
			// An EventFailedException is logged with its stack trace and rethrown unchanged, so
			// the generic catch below does not wrap it.
			LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
					"IAM-3010204",new Object[] { LDAPSyncUtil.getPrintableStackTrace(e) });
			throw e;
		} catch (Exception e) {
			LDAPUserLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
					"IAM-3010003", e);
			// Other exceptions are wrapped around their cause when one exists, otherwise around
			// themselves, and the entity ID goes into the IAM-3010032 message.
			throw LDAPSyncUtil.createEventFailedException((e
							.getCause() == null ? e : e.getCause()), METHOD_NAME, "IAM-3010032",
					new Object[] { orchestration.getTarget().getEntityId() });
		}

		LDAPUserLogger.LOGGER.exiting(getClass().getName(), "Outside Modify LDAP User Event Handler execute", " eventRes :" + eventRes);
		return eventRes;

	}

	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {

		final String METHOD_NAME = "execute (bulk)";
		LDAPUserLogger.LOGGER.entering(getClass().getName(),
				"Inside Modify User LDAP event handler bulk execute",
				new Object[] { Long.valueOf(processId), Long.valueOf(eventId),
				orchestration });
		HashMap[] orchParamArray = null;
		String logMessage=null;
		// Parameter map i belongs to entityIds[i], so the two arrays are read with the same index.
		orchParamArray = orchestration.getBulkParameters();
		HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap<AbstractGenericOrchestration, EventResult>();

		EntityManager mgr = Platform.getService(EntityManager.class);
		Set<String> attrs = new HashSet<String>();
		attrs.add("LDAP DN");
		String[] entityIds = orchestration.getTarget().getAllEntityId();
		// Holds only IDs processed without error; OOTB IDs are never added, so they also leave the
		// target set below.
		ArrayList<String> eIDs = new ArrayList<String>();
		Entity usrEntity = null, result=null;
		Exception ex = null;
		String entityId = null;

		List<Integer> failureIds = new ArrayList<Integer>();
		for (int i = 0; i < entityIds.length; i++) {
			// Reset on each pass so a failure log never reports the previous user's attributes.
			usrEntity = null;
			result = null;
			try {
				if (!LDAPUserHandlerUtil.isOOTBUser(entityIds[i])) {
					usrEntity = mgr.findEntity("User", entityIds[i], attrs);
					result = modifyUser(entityIds[i], orchestration, orchParamArray[i]);
					if(result!=null && !usrEntity.getAttribute("LDAP DN").equals(result.getAttribute("LDAP DN")))
						updateUserDN(orchestration, entityIds[i], result.getAttribute("LDAP DN").toString());
					eIDs.add(entityIds[i]);
				}
			} catch (Exception e) {
				if (e instanceof ProviderException ) {
						LDAPUserLogger.LOGGER.log(java.util.logging.Level.SEVERE,
						"IAM-3010202", new Object[] { entityIds[i],
						LDAPSyncUtil.getPrintableStackTrace(e) });
				} else {
					LDAPUserLogger.LOGGER.logp(java.util.logging.Level.SEVERE, getClass().getName(), METHOD_NAME,
							"IAM-3010003", e);
				}
				// Keeps the latest failure, which becomes the cause if every entity fails.
				ex = e;
				EventResult eResult = new EventResult();
				eResult.setFailureReason(e);
				entityId = entityIds[i];
				// The position is stored, not the ID, so filterFailuresFromOrchestration can find
				// the failed slot in the original arrays.
				failureIds.add(Integer.valueOf(i));
				// Each failed entity gets its own post-process orchestration, which is mapped to
				// an EventResult carrying the failure reason.
				PostProcessOnlyOrchestration failurePPOO = LDAPSyncUtil
						.createPostProcessOrchestration(orchestration, i,
							entityId);
				resultMap.put(failurePPOO, eResult);

				// The user lookup itself may have failed, leaving no entity to report
				logMessage = "\n"+orchestration.getOperation()+","+orchestration.getTarget().getType()+","+entityIds[i]+","+(usrEntity == null ? null : (String)usrEntity.getAttribute("User Login"))+","+(usrEntity == null ? null : usrEntity.getAttribute("LDAP GUID"))+","+
						(usrEntity == null ? null : usrEntity.getAttribute("LDAP DN"))+","+e.getMessage();
				// Writes a comma-separated line of operation, target type, ID, login, GUID, DN and
				// message; any field from a missing user entity prints as null.
				LDAPReconBatchLogger.LOGGER.info(logMessage);

			}
		}

		// The target now holds only the IDs that succeeded, while failureIds still index the
		// original entityIds array, which is passed in separately.
		orchestration.getTarget().setAllEntityId(
			eIDs.toArray(new String[0]));
		if (!failureIds.isEmpty()) {
			LDAPSyncUtil.filterFailuresFromOrchestration(orchestration, entityIds,
				failureIds, eIDs.size());
			// With 3 targets and 3 failures the whole event fails; with 1 failure the other two go
			// on and the failure stays in the result map. If every ID was OOTB, no failure is
			// recorded and the target becomes empty without an exception.
			if (failureIds.size() == entityIds.length) {
				throw LDAPSyncUtil.createEventFailedException(ex, METHOD_NAME, "IAM-3010095");
			}
		}

		LDAPUserLogger.LOGGER.exiting(getClass().getName(),
				"Outside Modify LDAP User Event Handler bulk execute");
		BulkEventResult ber = new BulkEventResult();
		ber.setResultMap(resultMap);
		return ber;

	}

	public void initialize(HashMap<String, String> parameters){

	}

	/**
	 * Returns an empty EventResult here, so no DN change is written by this class.
	 */
	public EventResult updateUserDN(AbstractGenericOrchestration orch, String entityId, String dn){
		return new EventResult();
	}

	/**
	 * Returns null here, so both execute methods skip the DN comparison and updateUserDN.
	 */
	public Entity modifyUser(String entityId, AbstractGenericOrchestration orchestration, HashMap<String, Serializable> orchParams)
	throws Exception {
		return null;
	};

	//=================
	//Internal Methods
	//=================
	private void compensateUserModify(String entityId) throws Exception {
		// Reverts one user's LDAP entry. It reads every User attribute, maps each LDAPUser
		// attribute to its stored value, and modifies the LDAPUser entity keyed by GUID only when
		// the user exists in LDAP.
		LDAPUserLogger.LOGGER.entering(getClass().getName(), "compensateUserModify", new Object[] { entityId });

		//Retrieve all the data of user entity from OIM
		EntityManager mgr = Platform.getService(EntityManager.class);

		HashMap<String, Object> attrs = new HashMap<String, Object>();

		EntityDefinition eDef = mgr.getEntityDefinition("User");
		Entity usrEntity = mgr.findEntity("User", entityId, eDef.getAttributeNames());
		// usrAttrs holds the full User attribute set for the LDAPContainer, while attrs holds only
		// the values sent to LDAP.
		HashMap<String, Object> usrAttrs = new HashMap<String, Object>();
		for (String attrName : eDef.getAttributeNames()) {
			usrAttrs.put(attrName, usrEntity.getAttribute(attrName));
		}
		//Retrieve the attributes defined for the LDAP user entity
		EntityDefinition entity = mgr.getEntityDefinition("LDAPUser");
		Set entAttrs = entity.getAttributeNames();
		LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), "compensateUserModify", "  entity : " + entity + ", entAttrs : " + entAttrs);

		for (Iterator i = entAttrs.iterator(); i.hasNext();) {
			String entAttr = (String) i.next();
			// The GUID is the key passed to modifyEntity, and the DN is not written back.
			if ((entAttr.equals("LDAP DN"))
					|| (entAttr.equals("LDAP GUID"))) continue;
			if (entAttr.equals("usr_password")) {
				String encpassword = usrEntity.getAttribute(
						"usr_password")
						.toString();

				// The stored password is decrypted through CryptoUtil before it is placed in the
				// map sent to LDAP.
				attrs.put(entAttr, CryptoUtil.decrypt(encpassword, "DBSecretKey"));
				LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), "compensateUserModify", "  entAttr contains password.");
			} else if (entAttr.equals("usr_manager_key")) {
				LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), "compensateUserModify", "  entAttr contains manager key.");
				Set retAttr = new HashSet();
				retAttr.add("LDAP DN");
				if (usrEntity.getAttribute(entAttr) != null) {
					// The manager key is held as a Long user key and is used to look up the
					// manager's User entity, so LDAP receives the manager's DN, not the key. If
					// that lookup returns null, usr_manager_key is left out of attrs, whereas a
					// null key sends an explicit null.
					String managerKey = ((Long)usrEntity.getAttribute(entAttr)).toString();
					LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), "compensateUserModify", "  managerKey : " + managerKey);
					Entity userEntity = mgr.findEntity(
							"User", managerKey, retAttr);

					if (userEntity != null) {
						String managerDN = (String)userEntity.getAttribute("LDAP DN");
						LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), "compensateUserModify", "  managerDN : " + managerDN);
						attrs.put("usr_manager_key", managerDN);
					}
				} else {
					LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), "compensateUserModify", "  managerKey is NULL");
					attrs.put("usr_manager_key", null);
				}
			} else if ((!entAttr.equals("usr_locked"))&&(!entAttr.equals("User Status"))) {
				attrs.put(entAttr, usrEntity.getAttribute(entAttr));
				LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), "compensateUserModify", "  " + entAttr + " : " + usrEntity.getAttribute(entAttr));
			}

		}

		// The container carries the full stored User attributes to LDAP alongside the changed
		// values.
		LDAPContainer container = new LDAPContainer(
				LDAPContainer.Type.USER, usrAttrs);
		attrs.put("container", container);

		String ldapGuid = usrEntity.getAttribute("LDAP GUID").toString();
		LDAPUserLogger.LOGGER.logp(Level.FINEST, getClass().getName(), "compensateUserModify", "  User Entity Attributes : " + ldapGuid);
		// If the GUID is not found in LDAP, nothing is modified and only the exit is logged.
		if (LDAPUserHandlerUtil.doesUserExistInLDAP(ldapGuid)) {
			Entity result = mgr.modifyEntity("LDAPUser", ldapGuid, attrs);
			LDAPUserLogger.LOGGER.exiting(getClass().getName(), "compensateUserModify", "  result : " + result);
		} else {
			LDAPUserLogger.LOGGER.exiting(getClass().getName(), "compensateUserModify", " User Not Exist in LDAP to compensate.");
		}
	}

}

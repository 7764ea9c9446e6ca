/*
 * Locks users in LDAP for orchestration events and unlocks them again when the kernel compensates.
 * A single event calls LDAPUserHandlerUtil.lockUser, and either a FAILURE status or an unexpected
 * exception becomes an EventFailedException. A bulk event locks users one at a time, records each
 * user's failure in a result map and keeps going. Users that LDAPUserHandlerUtil.isOOTBUser
 * reports are skipped on every path, in execute and in compensate alike.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.eventhandlers.LDAPActionHandler;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderAccountLockResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * UserLockLDAPHandler-This class is used to implement lock account
 */
public class UserLockLDAPHandler extends LDAPActionHandler {

	/**
	 * do not implement cancel
	 */
	public boolean cancel(long processId, long eventId,
			final AbstractGenericOrchestration orchestration) {
		// Cancellation is refused; reverting a lock is left to compensate.
		return false;
	}

	/**
	 * compensate method of lock User LDAP Handler reverts the LDAP user to
	 * unlocked state
	 *
	 */
	public void compensate(long processId, long eventId,
			final AbstractGenericOrchestration orchestration) {
		final String METHOD_NAME = "compensate";
		LDAPUserLogger.LOGGER.entering(getClass().getName(),
				"Inside lock User LDAP compensate", new Object[] {
						Long.valueOf(processId), Long.valueOf(eventId),
						orchestration });
		DataProviderAccountLockResult singleResult = null;
		try {
			// The single and bulk checks are separate ifs, so the runtime type of the
			// orchestration picks the branch.
			if (orchestration instanceof Orchestration) {
				OrchestrationTarget target = orchestration.getTarget();
				String entityId = target.getEntityId();
				// Check for OOTB User
				if (LDAPUserHandlerUtil.isOOTBUser(entityId)) {
					// Execute never locks OOTB users, so there is nothing to unlock. This early
					// return also skips the exit log.
					return;
				}
				// Call unlock API to revert the lock
				singleResult = LDAPUserHandlerUtil.unlockUser(entityId);
			}
			if (orchestration instanceof BulkOrchestration) {
				// The cast target supplies the id that is unlocked on each pass of the loop. The
				// OOTB test uses the array read just below.
				BulkOrchestration bulkOrch = (BulkOrchestration) orchestration;
				String[] entityIds = orchestration.getTarget()
						.getAllEntityId();
				// Unlock results are ignored, so a user whose unlock reports FAILURE does not stop
				// the loop; only a thrown exception does.
				for (int i = 0; i < entityIds.length; i++) {
					if (!LDAPUserHandlerUtil.isOOTBUser(entityIds[i])) {
						LDAPUserHandlerUtil.unlockUser(bulkOrch.getTarget()
								.getAllEntityId()[i]);
					}
				}
			}
		} catch (EventFailedException e) {
			// Errors are logged at SEVERE under IAM-3010022 and swallowed, so compensation never
			// throws to its caller.
			LDAPUserLogger.LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, "IAM-3010022", e);
		} catch (Exception e) {
			LDAPUserLogger.LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, "IAM-3010022", e);
		}
		LDAPUserLogger.LOGGER.exiting(getClass().getName(),
				"Outside lock LDAP User compensate");
	}

	/**
	 * execute method of lock user LDAP Handler locks the user in LDAP
	 *
	 */
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		LDAPUserLogger.LOGGER.entering(getClass().getName(),
				"Inside lock User LDAP event handler execute", new Object[] {
						Long.valueOf(processId), Long.valueOf(eventId),
						orchestration });
		DataProviderAccountLockResult result = null;

		try {
			// fetch the user name
			OrchestrationTarget target = orchestration.getTarget();
			String entityId = target.getEntityId();
			// check for OOTB user
			if (LDAPUserHandlerUtil.isOOTBUser(entityId)) {
				// OOTB users are treated as locked at once, with no LDAP call.
				return new EventResult();
			}
			// call lock API
			result = LDAPUserHandlerUtil.lockUser(entityId);
		} catch (EventFailedException e) {
			// An EventFailedException is rethrown as it is, without another log line or wrapping.
			throw e;
		} catch (Exception e) {
			LDAPUserLogger.LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, "IAM-3010003", e);

			String entityId = orchestration.getTarget().getEntityId();
			if (entityId != null) {
				// The wrapped failure uses key IAM-3010034 with the user id when the target has
				// one, or the generic IAM-3010003 when it does not.
				throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME,
						"IAM-3010034", new Object[] { entityId });
			}
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME,
					"IAM-3010003");
		}
		// A FAILURE status from the provider becomes an EventFailedException carrying the
		// provider's error. A null result never reaches the status check.
		if ((result != null)
				&& (result.getStatus().equals(DataProviderResult.Status.FAILURE))) {
			throw new EventFailedException(result.getError());
		}
		LDAPUserLogger.LOGGER.exiting(getClass().getName(),
				"Outside lock LDAP User Event Handler execute");
		return new EventResult();
	}

	/**
	 * bulk execute method of lock user LDAP Handler locks multiple users in LDAP
	 *
	 */
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute (bulk)";
		LDAPUserLogger.LOGGER.entering(getClass().getName(),
				"Inside lock User LDAP bulk execute", new Object[] {
						Long.valueOf(processId), Long.valueOf(eventId),
						orchestration });
		// Only users whose lock reported FAILURE get an entry. Successful and OOTB users are
		// absent.
		HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap<AbstractGenericOrchestration, EventResult>(); // result map for OIM
		try {
			// fetch userIds
			String[] entityIds = orchestration.getTarget().getAllEntityId();

			ArrayList<String> eIDs = new ArrayList<String>();
			// Example: for ids [x, y, z], where y is OOTB and x fails, the map holds an entry for
			// x and the target is narrowed to [z].
			for (int i = 0; i < entityIds.length; i++) {
				if (!LDAPUserHandlerUtil.isOOTBUser(entityIds[i])) {
					// call LDAP
					DataProviderAccountLockResult result = LDAPUserHandlerUtil
							.lockUser(entityIds[i]);
					// if result fails then add to result map
					if (result.getStatus() == DataProviderResult.Status.FAILURE) {

						EventResult eResult = new EventResult();
						eResult.setFailureReason(new ProviderException(result
								.getError(), result.getCause()));
						OrchestrationTarget target = orchestration.getTarget();
						// The failure key is a fresh single-user Orchestration built from the bulk
						// event's entity type, operation and sync flag.
						target = new EntityOrchestration(target.getType(),
								entityIds[i]);
						resultMap
								.put(new Orchestration(
										orchestration.getOperation(),
										orchestration.isSync(), target), eResult);
					} else {
						// success - keep the id in the target list
						eIDs.add(entityIds[i]);
					}
				}
			}
			// Rewriting the target leaves only the ids that were locked.
			orchestration.getTarget().setAllEntityId(
					eIDs.toArray(new String[0]));
		} catch (EventFailedException e) {
			// Any exception other than EventFailedException aborts the batch, and users already
			// locked stay locked.
			throw e;
		} catch (Exception e) {
			LDAPUserLogger.LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, "IAM-3010003", e);

			// The full id list is turned into one string that names the batch in the wrapped
			// failure.
			String entityIds = Arrays.toString(orchestration.getTarget()
					.getAllEntityId());

			if (entityIds != null) {
				throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME,
						"IAM-3010034", new Object[] { entityIds });
			}
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME,
					"IAM-3010003");
		}
		LDAPUserLogger.LOGGER.exiting(getClass().getName(),
				"Outside lock LDAP User bulk Event Handler");

		// An empty map means every non-OOTB user was locked.
		BulkEventResult ber = new BulkEventResult();

		ber.setResultMap(resultMap);
		return ber;
	}

	/**
	 * No parameters are read.
	 */
	public void initialize(HashMap<String, String> parameters) {

	}

}

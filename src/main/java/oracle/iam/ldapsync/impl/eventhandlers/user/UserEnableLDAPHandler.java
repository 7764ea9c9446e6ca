/*
 * Enables users in LDAP for orchestration events and disables them again on compensation. A single
 * event goes straight to LDAPUserHandlerUtil.enableUser, and either a failed status or an
 * unexpected exception ends as an EventFailedException. A bulk event enables each user in turn and
 * collects the per-user failures in a result map rather than failing the whole batch. Every path
 * first skips users that LDAPUserHandlerUtil.isOOTBUser reports, so those are never changed in
 * LDAP. initialize reads no parameters.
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
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * UserEnableLDAPHandler-This class is used to implement enable account
 * Container
 */
public class UserEnableLDAPHandler extends LDAPActionHandler {

	/**
	 * do not implement cancel
	 */
	public boolean cancel(long processId, long eventId,
			final AbstractGenericOrchestration orchestration) {
		// Always false, so nothing is undone here; the reversal lives only in compensate.
		return false;
	}

	/**
	 * compensate method of enable User LDAP Handler revert back the LDAP user to
	 * disabled state
	 *
	 */
	public void compensate(long processId, long eventId,
			final AbstractGenericOrchestration orchestration) {
		final String METHOD_NAME = "compensate";
		LDAPUserLogger.LOGGER.entering(getClass().getName(),	"Inside enable User LDAP Preprocess compensate",
					new Object[] { Long.valueOf(processId),	Long.valueOf(eventId), orchestration });
		DataProviderStatusChangeResult singleResult = null;
		try {
			// The single and bulk cases are tested one after the other rather than with else, so
			// the runtime type of the orchestration alone decides which branch runs.
			if (orchestration instanceof Orchestration) {
				OrchestrationTarget target = orchestration.getTarget();
				String entityId = target.getEntityId();
				// Check for OOTB User
				if (LDAPUserHandlerUtil.isOOTBUser(entityId)) {
					// Returning here also skips the exit log below. execute never enables OOTB
					// users, so there is nothing to revert for them.
					return;
				}
				// Call Disable LDAP
				singleResult = LDAPUserHandlerUtil.disableUser(entityId);
			}
			// Each non-OOTB id in the bulk target is disabled. The returned statuses are not
			// checked, so a failure status for one user does not stop the rest; only an exception
			// ends the loop.
			if (orchestration instanceof BulkOrchestration) {
				String[] entityIds = orchestration.getTarget()
						.getAllEntityId();
				for (int i = 0; i < entityIds.length; i++) {
					if (!LDAPUserHandlerUtil.isOOTBUser(entityIds[i])) {
						LDAPUserHandlerUtil.disableUser(entityIds[i]);
					}
				}
			}
		} catch (EventFailedException e) {
			// Compensation never rethrows. Both kinds of failure are only logged at SEVERE with
			// key IAM-3010022, so a rollback error does not reach the caller.
			LDAPUserLogger.LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, "IAM-3010022", e);
		} catch (Exception e) {
			LDAPUserLogger.LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, "IAM-3010022", e);
		}

		LDAPUserLogger.LOGGER.exiting(getClass().getName(),
				"Outside enable LDAP User Preprocess compensate Event Handler");
	}

	/**
	 * execute method of enable user LDAP Handler enables the user his account
	 * in LDAP
	 *
	 */
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		LDAPUserLogger.LOGGER.entering(getClass().getName(),
				"Inside enable User LDAP event handler execute", new Object[] {
						Long.valueOf(processId), Long.valueOf(eventId),
						orchestration });
		DataProviderStatusChangeResult result = null;

		try {
			// fetch the user name
			OrchestrationTarget target = orchestration.getTarget();
			String entityId = target.getEntityId();
			// Check for OOTB Users
			if (LDAPUserHandlerUtil.isOOTBUser(entityId)) {
				// OOTB users count as a success without any LDAP call.
				return new EventResult();
			}
			// call the LDAP
			result = LDAPUserHandlerUtil.enableUser(entityId);

		} catch (EventFailedException e) {
			// The exception is already the kernel's failure type, so it passes through unlogged
			// and unwrapped.
			throw e;
		} catch (Exception e) {
			LDAPUserLogger.LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, "IAM-3010003", e);

			// The wrapped failure names the user with key IAM-3010026 when an id is known.
			// Otherwise it falls back to the generic key IAM-3010003, the same one used in the log
			// above.
			String entityId = orchestration.getTarget().getEntityId();
			if (entityId != null) {
				throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME,
						"IAM-3010026", new Object[] { entityId });
			}
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME,
					"IAM-3010003");
		}
		// The provider can report a failure through a status with no exception thrown. That status
		// is turned into an EventFailedException that carries the provider's error, so the caller
		// sees both kinds of failure the same way.
		if ((result != null)
				&& (result.getStatus().equals(DataProviderResult.Status.FAILURE))) {
			throw new EventFailedException(result.getError());
		}
		LDAPUserLogger.LOGGER.exiting(getClass().getName(),
				"Outside enable LDAP User Event Handler execute");
		return new EventResult();
	}

	/**
	 * bulk execute method of enable user LDAP Handler enables multiple users
	 * account in LDAP
	 *
	 */
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute (bulk)";
		LDAPUserLogger.LOGGER.entering(getClass().getName(),
				"Inside enable User LDAP bulk execute", new Object[] {
						Long.valueOf(processId), Long.valueOf(eventId),
						orchestration });
		// The map is keyed by single-user orchestrations and holds an entry only for each user
		// whose enable reported FAILURE.
		HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap<AbstractGenericOrchestration, EventResult>(); // result map for OIM
		try {
			// fetch the userIds
			String[] entityIds = orchestration.getTarget().getAllEntityId();

			ArrayList<String> eIDs = new ArrayList<String>();
			// Example: for ids [a, b, c], where a is OOTB, b fails and c succeeds, the map gets
			// one entry for b and the target becomes [c]. a ends up in neither.
			for (int i = 0; i < entityIds.length; i++) {
				if (!LDAPUserHandlerUtil.isOOTBUser(entityIds[i])) {
					// call LDAP
					DataProviderStatusChangeResult result = LDAPUserHandlerUtil
							.enableUser(entityIds[i]);
					// if result fails then add to result map
					if (result.getStatus() == DataProviderResult.Status.FAILURE) {

						EventResult eResult = new EventResult();
						eResult.setFailureReason(new ProviderException(result
								.getError(), result.getCause()));
						OrchestrationTarget target = orchestration.getTarget();
						// Each failure is keyed by a new single-entity Orchestration that reuses
						// the bulk event's entity type, operation and sync flag, so the failure is
						// reported per user.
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
			// The bulk target is overwritten with only the ids that were enabled. OOTB and failed
			// ids are dropped from it.
			orchestration.getTarget().setAllEntityId(
					eIDs.toArray(new String[0]));
		} catch (EventFailedException e) {
			// Kernel failures pass through unchanged. Any other exception aborts the whole batch,
			// and ids already enabled stay enabled.
			throw e;
		} catch (Exception e) {
			LDAPUserLogger.LOGGER.logp(Level.SEVERE,
					getClass().getName(),
					METHOD_NAME, "IAM-3010003", e);

			// The whole id array, rendered by Arrays.toString, names the batch in the wrapped
			// failure.
			String entityIds = Arrays.toString(orchestration.getTarget()
					.getAllEntityId());

			if (entityIds != null) {
				throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME,
						"IAM-3010026", new Object[] { entityIds });
			}
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME,
					"IAM-3010003");
		}
		LDAPUserLogger.LOGGER.exiting(getClass().getName(),
				"Outside enable LDAP User bulk execute");

		// A batch with no failures returns an empty result map.
		BulkEventResult ber = new BulkEventResult();

		ber.setResultMap(resultMap);
		return ber;
	}

	/**
	 * Nothing to configure; the handler is stateless.
	 */
	public void initialize(HashMap<String, String> parameters) {

	}

}

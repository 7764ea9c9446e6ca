/*
 * Post-process handler that, after a user operation, gathers the user's full parameters and runs
 * role rule evaluation for them, either at once or as a submitted async task. Both execute methods
 * flush the user's User_Organization_Membership cache entry on MODIFY, fill act_key from the
 * NEW_USER_STATE inter-event data when the orchestration parameters lack it, load all user
 * parameters through UserPostProcessHelper, and call callRuleEngine. Consequence orchestrations
 * from synchronous evaluation become the result's immediate changes. With async enabled, a task is
 * submitted per user and no immediate changes are set. The single execute evaluates only when a
 * logged-in user key is present in the context.
 */
package oracle.iam.identity.usermgmt.impl.handlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.task.ASyncEvaluateRuleTask;
import oracle.iam.identity.usermgmt.impl.util.UserPostProcessHelper;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.cache.Cache;

public class UserPostProcessActionHandler implements PostProcessHandler {

	public void initialize(HashMap<String, String> parameters) {
	}

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	@SuppressWarnings({ "unchecked" })
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId });
		EventResult result = new EventResult();
		// Starts empty, so a skipped or async evaluation yields an empty list.
		List<Orchestration> consequences = new ArrayList<Orchestration>();
		try {
			OrchestrationTarget target = orchestration.getTarget();
			String entityType = target.getType();
			String operation = orchestration.getOperation();
			String entityId = target.getEntityId();
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityId = " + entityId);

			// flush the cache
			if ("MODIFY".equalsIgnoreCase(operation)) {
				Cache cache = Cache.getInstance();
				cache.flushEntry("User_Organization_Membership." + entityId);
			}

			List<String> attrNames = new ArrayList<String>();
			// act_key is the only attribute looked up in the inter-event data.
			attrNames.add("act_key");

			HashMap<String, Object> orchParams = RoleManagerUtils.getParameters(orchestration);

			// take act_key from the inter-event data when the orchestration
			// parameters don't carry it
			if (!orchParams.containsKey("act_key")) {
				orchParams.putAll(UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, attrNames,
						"NEW_USER_STATE"));
			}

			// The orchestration parameters, completed with act_key where needed, go in together
			// with the user key; the returned map is what the rule evaluation sees.
			Map<String, Object> params = UserPostProcessHelper.loadAllUserParams(entityId, orchParams);

			/*
			 * Call Rule Engine to determine the Role User Relationship
			 */
			RoleManagerUtils.logger(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"Invoking callRuleEngine() for user with key:" + entityId);
			// Start time for the elapsed-time log message below.
			long start = System.currentTimeMillis();

			// call the rule engine only when a logged-in user is present in
			// the context
			String loggedinUsrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			// With no logged-in user key, consequences stays empty and neither evaluation nor task
			// submission happens.
			if (loggedinUsrKey != null)
				consequences = callRuleEngine(entityId, (HashMap<String, Object>) params);

			RoleManagerUtils.logger(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"callRuleEngine() completed for user with key:" + entityId + "   :[Time taken(ms) = "
							+ (System.currentTimeMillis() - start) + "]");

		} catch (EventFailedException e) {
			throw e;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
					"IAM-3058107", e);
			// Any other exception is logged and rethrown as an event failure under IAM-3058107.
			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME,
					"IAM-3058107");
		}
		// The async flag is read again here; when it is on, immediate changes are not set, and
		// callRuleEngine has returned an empty list in that mode anyway.
		if (!UserPostProcessHelper.isUserPostProcessASyncEnabled())
			result.setImmediateChanges(consequences);

		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
		return result;
	}

	private List<Orchestration> callRuleEngine(String entityId, HashMap<String, Object> params) throws Exception {
		final String METHOD_NAME = "callRuleEngine";
		List<Orchestration> consequences = new ArrayList<Orchestration>();
		// Async mode wraps the id and parameters in an ASyncEvaluateRuleTask, submits it to
		// AsyncService and returns an empty list; otherwise UserPostProcessHelper.process runs now
		// and its consequences are returned.
		if (UserPostProcessHelper.isUserPostProcessASyncEnabled()) {
			// Invoke Rule engine logic as Async task.
			RoleManagerUtils.logger(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"Invoking Role Rule Engine logic as Aync Task");
			ASyncEvaluateRuleTask asyncEvaluateRuleTask = new ASyncEvaluateRuleTask(entityId, params);
			AsyncService asyncService = Platform.getService(AsyncService.class);
			asyncService.submit(asyncEvaluateRuleTask);
			RoleManagerUtils.logger(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"JMS Message submitted to evaluate rule memberships for user with key: " + entityId);
		} else {
			// Invoke Rule engine logic now.
			RoleManagerUtils.logger(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"Invoking Role Rule Engine logic now.");
			consequences = UserPostProcessHelper.process(entityId, params);
		}
		return consequences;
	}

	@SuppressWarnings({ "unchecked" })
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute (bulk)";
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId });

		BulkEventResult result = new BulkEventResult();

		List<Orchestration> consequences = new ArrayList<Orchestration>();
		try {
			OrchestrationTarget target = orchestration.getTarget();
			String entityType = target.getType();
			String operation = orchestration.getOperation();
			String[] entityIds = target.getAllEntityId();
			HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);

			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityIds = " + entityIds);

			// flush the cache
			if ("MODIFY".equalsIgnoreCase(operation)) {
				Cache cache = Cache.getInstance();
				// Every id in the batch is flushed before any rule evaluation starts.
				for (int i = 0; i < entityIds.length; i++) {
					String entityId = entityIds[i];
					cache.flushEntry("User_Organization_Membership." + entityId);
				}
			}

			List<String> attrNames = new ArrayList<String>();
			attrNames.add("act_key");

			// Reassigned for each user before it is used.
			Map<String, Object> params = new HashMap<String, Object>();

			for (int i = 0; i < entityIds.length; i++) {
				String entityId = entityIds[i];

				HashMap<String, Object> orchParams = paramsList[i];

				// take act_key from the inter-event data when the orchestration
				// parameters don't carry it
				if (!orchParams.containsKey("act_key")) {
					// The index i selects this user's entry in the bulk inter-event data.
					orchParams.putAll(UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, attrNames,
							"NEW_USER_STATE", i));
				}

				// Each user's consequences are appended, so the immediate changes cover the whole
				// batch; unlike the single execute, no logged-in user check is made here.
				params = UserPostProcessHelper.loadAllUserParams(entityId, orchParams);
				/*
				 * Call Rule Engine to determine the Role User Relationship
				 */
				consequences.addAll(callRuleEngine(entityId, (HashMap<String, Object>) params));
			}
		} catch (EventFailedException e) {
			// One failing user aborts the whole batch: users before it have already been evaluated
			// or submitted, and later users are skipped.
			throw e;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
					"IAM-3058108", e);
			// Any other exception is logged and rethrown as an event failure under IAM-3058108.
			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME,
					"IAM-3058108");
		}
		if (!UserPostProcessHelper.isUserPostProcessASyncEnabled())
			result.setImmediateChanges(consequences);

		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
		return result;
	}
}

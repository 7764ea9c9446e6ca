/*
 * Runs role-grant CREATE, MODIFY and DELETE events for single and bulk orchestrations. Both entry
 * points hand off to one shared worker, which loads parallel user and role key lists, applies the
 * grant change through role utilities or the entity manager, and returns a BulkRelationResult. The
 * single entry point turns that result into a status string or a key list, and the bulk one turns
 * it into a BulkResult. When the thread context carries a request id, the worker also records the
 * outcome against the request's orchestration under two polling handler names, and marks the
 * request failed when an error occurs.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import com.thortech.xl.cache.CacheUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareArrayList;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.RelationResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platformservice.api.PlatformService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.vo.Request;

public class RoleGrantActionHandler implements ActionHandler {
	private static String errCode = "IAM-3056102";
	protected static final String REQUEST_ID = "requestId";
	protected static final String PROV_MECHANISM = "usg_prov_mechanism";
	protected static final String PROV_STATUS_REQUEST = "Request";
	protected static final String PROV_STATUS_DIRECT = "Direct";
	/**
	 * Handler names under which the worker records the event result for a request-driven grant;
	 * both names receive the same EventResult.
	 */
	protected static final String PENDING_ASYNC_HANDLER = "PendingRoleGrantPostProcessPollingHandler";
	protected static final String ASYNC_HANDLER = "RoleGrantPostProcessPollingHandler";

	/**
	 * Operations this handler acts on; any other operation yields "FAILURE" from the single entry
	 * point and an empty BulkResult from the bulk one. The match here is case-sensitive, while the
	 * worker compares operations ignoring case.
	 */
	private static Set<String> operationSuppored = new HashSet<String>();

	static {
		operationSuppored.add("CREATE");
		operationSuppored.add("MODIFY");
		operationSuppored.add("DELETE");
	}

	public void initialize(HashMap<String, String> parameters) {
	}

	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	/**
	 * Maps the worker result. When exactly one grant was processed, a failure is thrown, and
	 * success or pending both give "SUCCESS". Otherwise MODIFY gives "SUCCESS" and other
	 * operations give the keys of the successful grants; three grants with two successes and one
	 * failure return a two-key list and raise nothing.
	 */
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId });

		// Variables
		BulkRelationResult result = null;

		Object resultObject = null;

		try {
			String operation = orchestration.getOperation();
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);

			if (!operationSuppored.contains(operation)) {
				return new ContextAwareString("FAILURE");
			}
			// Prepare user and role keys lists
			List<String> userKeys = new ArrayList<String>();
			List<String> roleKeys = new ArrayList<String>();
			result = execute(METHOD_NAME, userKeys, roleKeys, orchestration);
			// Exactly one entry across the three lists means a single grant; for example 0 failed,
			// 0 successful and 1 pending sums to one and returns "SUCCESS".
			if (result.getFailed().size() + result.getSuccessful().size() + result.getPending().size() == 1) {
				// Executed for a single grant
				if (result.getFailed().size() == 1) {
					// Failed for a single grant
					RelationResult relRes = result.getFailed().get(0);
					// This ProviderException is caught below and wrapped into an
					// EventFailedException that carries the failed grant's reason.
					throw new ProviderException(relRes.getReason().getMessage(), relRes.getReason());
				} else if (result.getSuccessful().size() == 1) {
					// Succeeded for a single grant
					resultObject = new ContextAwareString("SUCCESS");
				} else {
					// Pending for a single grant
					resultObject = new ContextAwareString("SUCCESS");
				}
			} else if (operation.equalsIgnoreCase("MODIFY")) {
				resultObject = new ContextAwareString("SUCCESS");
			} else {
				// Executed for more than one grant
				ArrayList<String> keys = new ArrayList<String>();
				List<RelationResult> successes = (List<RelationResult>) result.getSuccessful();
				for (RelationResult success : successes) {
					// Each successful RelationResult is reduced to a key string by the utility;
					// failed and pending grants are left out of the list.
					keys.add(RoleManagerUtils.getRelationResult(success));
				}
				resultObject = new ContextAwareArrayList(keys);
			}
			RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, ((ContextAware) resultObject).getObjectValue());
			return (ContextAware) resultObject;
		} catch (Exception e) {
			// An EventFailedException is rethrown unchanged so it is not wrapped a second time;
			// any other exception is logged at SEVERE with the error code and then wrapped.
			if (e instanceof EventFailedException) {
				EventFailedException efe = (EventFailedException) e;
				throw efe;
			}
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode);

			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
		}
	}

	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute (bulk)";
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId });
		BulkResult bulkResult = new BulkResult();

		try {
			String operation = orchestration.getOperation();
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);

			// An unsupported operation returns the empty BulkResult without calling the worker.
			if (!operationSuppored.contains(operation)) {
				return bulkResult;
			}
			// Prepare user and role keys lists
			List<String> userKeys = new ArrayList<String>();
			List<String> roleKeys = new ArrayList<String>();
			BulkRelationResult result = execute(METHOD_NAME, userKeys, roleKeys, orchestration);
			// Converts the per-grant results into the orchestration's BulkResult; unlike the
			// single entry point, failed grants are not thrown here.
			bulkResult = RoleManagerUtils.getBulkResult(result, orchestration);

		} catch (Exception e) {
			if (e instanceof EventFailedException) {
				EventFailedException efe = (EventFailedException) e;
				throw efe;
			}
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode);
			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
		}
		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, bulkResult);
		return bulkResult;
	}

	/**
	 * Worker shared by both entry points. Callers pass empty lists that loadKeys fills from the
	 * orchestration, and the method returns whatever result the operation branch produced.
	 * Exceptions propagate after the finally block has recorded the outcome.
	 */
	public BulkRelationResult execute(String METHOD_NAME, List<String> userKeys, List<String> roleKeys, AbstractGenericOrchestration orchestration) throws Exception {
		String operation = orchestration.getOperation();
		String relationType = "RoleUser";
		RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "relation type = " + relationType);
		// Prepare user and role keys lists
		RoleManagerUtils.loadKeys(userKeys, roleKeys, this.getClass().getName(), METHOD_NAME, orchestration);
		// Runs after loadKeys, so it sees the loaded user keys.
		RoleManagerUtils.valUserActiveInRequest(userKeys);
		int size = userKeys.size();
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		BulkRelationResult result = new BulkRelationResult();
		Throwable t = null;
		String reqId = (String) ContextManager.getValue(REQUEST_ID);
		Long processId = null;
		Request request = null;
		// No request id in the context means a direct grant, marked through the
		// provisioning-mechanism parameter. Otherwise the request's orchestration id is looked up
		// so the finally block can report to it.
		if (reqId == null || "".equals(reqId)) {
			orchestration.addParameter(PROV_MECHANISM, PROV_STATUS_DIRECT);
		} else {
			RequestService requestService = Platform.getService(RequestService.class);
			request = requestService.getBasicRequestData(reqId);
			processId = request.getOrchID();
		}
		try {
			if (operation.equalsIgnoreCase("CREATE")) {
				result = RoleManagerUtils.roleGrantCreateActionExecute(METHOD_NAME, userKeys, roleKeys, orchestration);
				// no direct result: fall back to the pending grant handling
				if (result == null) {
					// The fallback receives fresh empty lists for its extra key and date
					// arguments.
					result = RoleManagerUtils.pendingRoleGrantCreateActionExecute(METHOD_NAME, userKeys, roleKeys, new ArrayList<Long>(), new ArrayList<Date>(), orchestration);
				}
			} else if (operation.equalsIgnoreCase("MODIFY")) {
				if (orchestration instanceof Orchestration) {
					HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
					// Key parameters are stripped so that only attribute changes remain to be
					// written to the relation.
					params.remove("roleKey");
					params.remove("userKey");
					params.remove("userKeys");
					RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "params = " + params);

					// Only the first role key and the first user key are used; this branch runs
					// only for non-bulk orchestrations.
					String roleKey = roleKeys.get(0);

					String userKey = userKeys.get(0);

					// startDate is dropped and endDate is renamed to the grant end-date constant;
					// {roleKey, userKey, startDate, endDate} ends as a single end-date entry.
					if (params.containsKey("startDate")) {
						params.remove("startDate");
					}
					if (params.containsKey("endDate")) {
						params.put(RoleManagerConstants.ROLE_GRANT_END_DATE, params.remove("endDate"));
					}
					HashMap<String, Entity> participants = new HashMap<String, Entity>();

					// With an LDAP data provider, the relation is addressed as DBRoleUser using
					// hashed role and user keys.
					if (Utils.isLDAPDataProvider()) {
						relationType = "DBRoleUser";
						roleKey = Utils.getRoleHashKey(roleKey);
						userKey = Utils.getUserHashKey(userKey);
					}
					Entity roleEntity = new Entity("Role", roleKey, false, null);
					Entity userEntity = new Entity("User", userKey, false, null);
					participants.put("role", roleEntity);
					participants.put("user", userEntity);

					// If nothing remains after stripping, no modify call is made; parameters
					// holding only keys and startDate change nothing.
					if (params.size() > 0) {
						entityMgr.modifyRelation(relationType, participants, params);
					}
				}
			} else if (operation.equalsIgnoreCase("DELETE")) {
				// delete direct membership
				List<String> rulebasedMembersRoleList = RoleManagerUtils.checkMembershipType(roleKeys);
				// The roles returned by checkMembershipType are stored on the orchestration as a
				// new ArrayList under ROLES_WITH_RULES.
				orchestration.addParameter("ROLES_WITH_RULES", (new ArrayList<String>(rulebasedMembersRoleList)));
				List<Date> timestamps = new ArrayList<Date>(size);
				result = entityMgr.deleteRelations(relationType, roleKeys, userKeys, timestamps);
				// After removal, the API cache category is purged and the affected users' caches
				// are flushed.
				CacheUtil.purgeCategory("API");
				// flush cached user data
				flushUserCaches(userKeys);
			}
		} catch (Exception e) {
			t = e;
			throw e;
		} finally {
			// The first failed grant's reason takes precedence over a thrown exception as the
			// recorded failure; with neither, t stays null and a success is recorded.
			List<RelationResult> failed = result == null ? null : result.getFailed();
			if (failed != null && failed.size() > 0) {
				t = failed.get(0).getReason();
			}

			// Only request-driven grants report here. The same EventResult goes to both polling
			// handler names, and on failure the request status is updated with the failure text.
			if (processId != null) {
				EventResult er = new EventResult();
				er.setFailureReason(t);
				PlatformService ps = Platform.getService(PlatformService.class);
				ps.setEventResult(processId.longValue(), PENDING_ASYNC_HANDLER, er);
				ps.setEventResult(processId.longValue(), ASYNC_HANDLER, er);
				if (t != null) {
					RoleManagerUtils.updateRequestStausAndFailureReason(reqId, "Request Approved Fulfillment Failed", t.toString(), new Long(processId.longValue()));
				}

			}
		}

		RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "result = " + result);

		return result;
	}

	/**
	 * Public, non-final hook that DELETE calls after removing grants; it delegates to the role
	 * utilities.
	 */
	public void flushUserCaches(List<String> userKeys) throws Exception {
		RoleManagerUtils.flushUserCaches(userKeys);
	}
}

/*
 * Post-process handler that works out which organizations a user belongs to after a user
 * operation. In reconciliation and bulk-load contexts it first sets the user's home organization
 * relation from the USER_ORGANIZATION parameter. It then asks the rule engine for the
 * OrganizationUser memberships to add and remove, and applies them through OrgMgrUtil. The single
 * execute runs these steps inline and flushes that user's membership cache entry. The bulk execute
 * loads the membership rules once, runs each user in a new transaction, records per-user failures
 * in the result map instead of stopping, and flushes the whole cache category at the end.
 */
package oracle.iam.identity.usermgmt.impl.handlers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.RuleEngineException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.OrgUserRelationship;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.ruleengine.impl.RuleEngine;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.cache.Cache;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class UserOrgChangeCalculator implements PostProcessHandler {

	/**
	 * Error code used when logging and when raising event failures from both execute methods.
	 */
	private String errCode = "IAM-3058102";

	@Override
	public void initialize(HashMap<String, String> parameters) {

	}

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
	}

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId });

		EventResult result = new EventResult();
		String entityId = null;

		try {
			OrchestrationTarget target = orchestration.getTarget();
			String entityType = target.getType();
			String operation = orchestration.getOperation();
			entityId = target.getEntityId();
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityId = " + entityId);

			HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);

			/*
			 * Handle Home Org for Recon and Bulk load Flow
			 */
			handleHomeOrgForReconAndBulkLoad(params, entityId, operation);

			/*
			 * Call Rule Engine to determine the Org User Relationship
			 */
			callRuleEngine(entityId, params, null);

			// flush the cache
			Cache cache = Cache.getInstance();
			// The key is the category, a dot and the user id, e.g.
			// "User_Organization_Membership.42"; it is flushed only after both relation steps
			// succeed, because any exception skips this line.
			cache.flushEntry("User_Organization_Membership" + "." + entityId);
		} catch (EventFailedException e) {
			throw e;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
			// Holds the user id, which is null if reading the target failed.
			Object[] errData = { entityId };
			// The exception itself is wrapped as the cause of the created event failure.
			throw Utils.createEventFailedException(e, METHOD_NAME, errCode, errData);
		}
		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);

		return result;
	}

	@SuppressWarnings("rawtypes")
	private void handleHomeOrgForReconAndBulkLoad(Map params, String entityId, String operation) throws Exception {

		// Only RECON and BULKLOAD contexts are handled; in any other context the method returns
		// without touching home organizations.
		ContextManager.ContextTypes ctx = ContextManager.getContextType();
		if (ContextManager.ContextTypes.RECON.equals(ctx) || ContextManager.ContextTypes.BULKLOAD.equals(ctx)) {
			Object homeOrg = params.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
			String oldHomeOrgKey = null;
			OrganizationManagerInternal omi = Platform.getService(OrganizationManagerInternal.class);
			Set<String> retAttrs = new HashSet<String>();
			retAttrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
			// Only the ID field is requested; the loop takes the key of the first HOME relation it
			// finds and stops, and oldHomeOrgKey stays null if there is none.
			List<OrgUserRelationship> ourList = omi.getUserMembershipRelations(entityId, retAttrs, null, null);
			for (OrgUserRelationship our : ourList) {
				if (our.getRelationType() == OrgUserRelationship.RelationType.HOME) {
					oldHomeOrgKey = our.getID1();
					break;
				}
			}

			// On create, a home relation is added only when the parameters name a home org and the
			// user has none yet, so an existing HOME relation is left as it is.
			if ("create".equalsIgnoreCase(operation)) {
				if (homeOrg != null && oldHomeOrgKey == null) {
					String homeOrgKey = homeOrg.toString();
					OrgMgrUtil.addHomeOrgRelationForUser(entityId, homeOrgKey);
				}
			} else if ("modify".equalsIgnoreCase(operation)) {
				// On modify, a named home org replaces the current one, e.g. old "10" and new "20"
				// give changeHomeOrgRelationForUser(id, "10", "20"); with no current one it is
				// added; a missing USER_ORGANIZATION value leaves the relation unchanged, and
				// other operations do nothing.
				if (homeOrg != null) {
					String newHomeOrgKey = homeOrg.toString();
					if (oldHomeOrgKey != null) {						
						OrgMgrUtil.changeHomeOrgRelationForUser(entityId, oldHomeOrgKey, newHomeOrgKey);
					} else {
						OrgMgrUtil.addHomeOrgRelationForUser(entityId, newHomeOrgKey);
					}
				}
			}
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void callRuleEngine(String entityId, HashMap<String, Object> params, Map<String, SearchRule> orgMembershipRules)
			throws Exception {
		final String METHOD_NAME = "callRuleEngine";

		// Builds a User from the id and parameters for the OrganizationUser scope;
		// orgMembershipRules is null from the single execute and the preloaded rules from the bulk
		// one.
		RuleEngine rengine = RuleEngine.getRuleEngine();
		User user = new User(entityId, params);
		RelationshipChanges relationshipChanges = rengine.getRelationshipChangesInScope("OrganizationUser", user, null,
				false, orgMembershipRules);

		// Both sets are logged and then passed together to OrgMgrUtil.assignAndRemoveOrgsToEntity,
		// with "User" as the entity kind.
		Set<String> orgsToAdd = relationshipChanges.getEntitiesToAdd();
		Set<String> orgsToRemove = relationshipChanges.getEntitiesToRemove();

		RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "orgsToAdd = " + orgsToAdd);
		RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "orgsToRemove = " + orgsToRemove);

		/*
		 * Assign and remove Orgs for the User
		 */
		OrgMgrUtil.assignAndRemoveOrgsToEntity(entityId, orgsToAdd, orgsToRemove, "User");
	}

	@SuppressWarnings("rawtypes")
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute (bulk)";
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId });

		BulkEventResult result = new BulkEventResult();
		// Gets an entry for each user whose processing fails; it is set on the result before the
		// loop starts.
		HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap<AbstractGenericOrchestration, EventResult>();
		result.setResultMap(resultMap);

		final OrchestrationTarget target = orchestration.getTarget();
		final String entityType = target.getType();
		final String operation = orchestration.getOperation();
		// paramsList[i] is expected to hold the parameters of entityIds[i].
		String[] entityIds = target.getAllEntityId();
		HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);

		RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
		RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
		RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityIds = " + entityIds);

		RuleEngine rengine = RuleEngine.getRuleEngine();
		final Map<String, SearchRule> orgMembershipRules;
		try {
			// Loaded once for the whole batch and passed to every callRuleEngine call; a
			// RuleEngineException here fails the entire event before any user is processed.
			orgMembershipRules = rengine.getMembershipRules("OrganizationUser", null, null);
		} catch (RuleEngineException e) {
			throw Utils.createEventFailedException(e, METHOD_NAME, errCode);
		}

		for (int i = 0; i < entityIds.length; i++) {
			final String entityId = entityIds[i];

			try {
				final HashMap<String, Object> params = paramsList[i];

				OIMTransactionManager txManager = Platform.getOIMTransactionManager();
				// PROPAGATION_REQUIRES_NEW runs each user's home org and membership work in its
				// own transaction, separate from the caller's and from the other users'.
				txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

				txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {
					@Override
					public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
						RoleManagerUtils.logger(Level.INFO, this.getClass().getName(), METHOD_NAME,
								"Processing Usr entity type = " + entityType + " with entity-id :" + entityId);

						/*
						 * Handle Home Org for Recon and Bulk load Flow
						 */
						handleHomeOrgForReconAndBulkLoad(params, entityId, operation);

						/*
						 * Call Rule Engine to determine the Org User
						 * Relationship
						 */
						callRuleEngine(entityId, params, orgMembershipRules);
					}
				});

			} catch (Exception e) {
				// A failing user is logged and not rethrown, so the loop goes on with the next
				// user.
				RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);

				EventResult eResult = new EventResult();
				eResult.setFailureReason(e);
				// The failure is keyed by a PostProcessOnlyOrchestration built from the operation,
				// the sync flag, the entity type and the id, and its EventResult holds the
				// exception as the failure reason.
				PostProcessOnlyOrchestration failurePPOO = new PostProcessOnlyOrchestration(operation,
						orchestration.isSync(), new EntityOrchestration(target.getType(), entityId));
				resultMap.put(failurePPOO, eResult);
			}
		}

		// flush the cache
		Cache cache = Cache.getInstance();
		// The whole category is flushed once after the loop rather than per user, so it covers
		// successful and failed users alike.
		cache.flushCategory("User_Organization_Membership");

		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);

		return result;
	}

}

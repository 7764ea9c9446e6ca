package oracle.iam.policyengine.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityDeleteException;
import oracle.iam.platform.entitymgr.exception.EntityLockException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.api.PolicyManager;
import oracle.iam.policyengine.exception.EntityDisableException;
import oracle.iam.policyengine.exception.PolicyManagerException;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.internal.api.PolicyTypeManagerInternal;
import oracle.iam.policyengine.internal.api.RuleManagerInternal;
import oracle.iam.policyengine.resources.LRB;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyManagerResult;
import oracle.iam.policyengine.vo.Rule;

/**
 * This class contains all API methods to manage Policies.
 */
public class PolicyManagerImpl implements PolicyManager {

	/**
	 * Orders policy-rule relations by their sequence attribute.
	 */
	private static Comparator<Relation> RELATION_COMPARATOR = new Comparator<Relation>() {
		// Sorts relations in ascending order of their "sequence" attribute. Every relation must
		// carry a Long sequence, because both values are unboxed for the comparison.
		@Override
		public int compare(Relation r1, Relation r2) {

			Long seq1 = (Long) r1.getAttribute("sequence");
			Long seq2 = (Long) r2.getAttribute("sequence");

			return (seq1.compareTo(seq2));
		}
	};

	////////////////////////////////////////////////////////////////////////////
	//                            Static variables                            //
	////////////////////////////////////////////////////////////////////////////
	public static final Logger logger = SuperLogger.getLogger();
	private static UserManagerInternal userManagerInt;
	private static RoleManagerInternal roleManagerInt;

	/**
	 * Policy owner user cache key.
	 */
	final static String IDAPOLICY_USER_CACHE_KEY = "POLICY.USER.";

	/**
	 * Rule cache key.
	 */
	private final static String POLICY_RULE_CACHE_KEY = "RULEID.";

	/**
	 * LRB_2 instance.
	 */
	public final static LRB LRB_2 = new LRB();

	private static RuleManagerInternal ruleManagerInternal = null;
	private static PolicyTypeManagerInternal policyTypeManagerInternal = null;
	private static PolicyManagerInternal policyManagerInternal = null;

	/**
	 * This is the method to retrieve a rule manager internal reference.
	 * 
	 * @return the reference of RuleManagerInternal.
	 */
	protected static RuleManagerInternal getRuleManagerInternal() {
		// The service is looked up on first use, and later calls reuse the stored reference. The
		// other static getters below work the same way.
		if (ruleManagerInternal == null) {
			ruleManagerInternal = Platform.getService(RuleManagerInternal.class);
		}
		return ruleManagerInternal;
	}

	/**
	 * This is the method to retrieve a policy type manager internal reference.
	 * 
	 * @return the reference of PolicyTypeManagerInternal.
	 */
	protected static PolicyTypeManagerInternal getPolicyTypeManagerInternal() {
		if (policyTypeManagerInternal == null) {
			policyTypeManagerInternal = Platform.getService(PolicyTypeManagerInternal.class);
		}
		return policyTypeManagerInternal;
	}

	/**
	 * This is the method to retrieve a policy manager internal reference.
	 * 
	 * @return the reference of PolicyManagerInternal.
	 */
	protected static PolicyManagerInternal getPolicyManagerInternal() {
		if (policyManagerInternal == null) {
			policyManagerInternal = Platform.getService(PolicyManagerInternal.class);
		}

		return policyManagerInternal;
	}

	/**
	 * This is the method to retrieve the UserManagerInternal reference.
	 * 
	 * @return the reference of UserManagerInternal.
	 */
	private static UserManagerInternal getUserManagerInt() {
		if (userManagerInt == null) {
			userManagerInt = Platform.getService(UserManagerInternal.class);
		}

		return userManagerInt;
	}

	/**
	 * This is the method to retrieve the RoleManagerInternal reference.
	 * 
	 * @return the reference of RoleManagerInternal.
	 */
	private static RoleManagerInternal getRoleManagerInt() {
		if (roleManagerInt == null) {
			roleManagerInt = Platform.getService(RoleManagerInternal.class);
		}

		return roleManagerInt;
	}

	/**
	 * Creates an instance of the policy type.
	 * 
	 * @param <code>Policy: Policy</code> instance.
	 * @return <code>PolicyManagerResult</code>.
	 * @throws ValidationFailedException.
	 * @throws EntityAlreadyExistsException.
	 * @throws EntityCreateException.
	 * @throws AccessDeniedException.
	 */
	@Override
	public PolicyManagerResult create(final Policy entity) throws ValidationFailedException, EntityAlreadyExistsException,
			EntityCreateException, AccessDeniedException {

		// Validation and condition serialization run before the entity is created, so an invalid
		// policy is rejected without anything being persisted.
		preProcessPolicy(entity);
		Policy newEntity = (Policy) EntityTypeManagerHelper.createEntity(entity);
		return new PolicyManagerResult(newEntity.getEntityId(), "COMPLETED");
	}

	/**
	 * This method pre-processes the policy entity.
	 * 
	 * @param entity - The policy entity instance.
	 * @throws ValidationFailedException.
	 */
	private void preProcessPolicy(final Policy entity) throws ValidationFailedException {

		// validate the entity.
		Utils.validate(entity.getAttributes());

		// serialize and set the condition as attribute in the entity.
		Utils.serializeCondition(entity.getAttributes());

		// remove foreign attributes if any.
		removeForeignAttributes(entity);
	}

	/**
	 * Modify an Policy instance.
	 * 
	 * @param <code>Policy: Policy</code> instance.
	 * @return <code>PolicyManagerResult</code>.
	 * @throws ValidationFailedException.
	 * @throws EntityModifyException.
	 * @throws NoSuchEntityException.
	 * @throws AccessDeniedException.
	 */
	@Override
	public PolicyManagerResult modify(final Policy entity)
			throws ValidationFailedException, EntityModifyException, NoSuchEntityException, AccessDeniedException,
			EntityLockedException {

		// validate
		preProcessPolicy(entity);

		// modify entity
		AbstractEntity modEntity = EntityTypeManagerHelper.modifyEntity(entity);

		return new PolicyManagerResult(modEntity.getEntityId(), "COMPLETED");
	}

	/**
	 * This method removes the foreign attributes if present.
	 * 
	 * @param entity - Policy instance.
	 */
	private void removeForeignAttributes(final Policy entity) {
		// The owner and remediator display fields are added by addExtraAttrs and similar read
		// paths. They are dropped here so that a policy read back and then saved does not try to
		// persist them as policy attributes.
		if (entity != null && entity.getAttributes() != null) {

			// Remove remediator and owner attributes
			entity.getAttributes().remove("remediatorDisplayName");
			entity.getAttributes().remove("remediatorUserDisplayName");
			entity.getAttributes().remove("remediatorUserEmail");
			entity.getAttributes().remove("remediatorUserFirstName");
			entity.getAttributes().remove("remediatorUserLastName");
			entity.getAttributes().remove("remediatorUserLogin");
			entity.getAttributes().remove("remediatorRoleDisplayName");
			entity.getAttributes().remove("ownerLogin");
			entity.getAttributes().remove("ownerFirstName");
			entity.getAttributes().remove("ownerLastName");
			entity.getAttributes().remove("ownerDisplayName");
			entity.getAttributes().remove("ownerEmail");
		}
	}

	/**
	 * Delete a Policy from the backend by the given entity ID.
	 * 
	 * @param <code>Entity Instance id</code>
	 * @return <code>PolicyManagerResult</code>
	 * @throws EntityDeleteException. 
	 * @throws NoSuchEntityException. 
	 * @throws AccessDeniedException.
	 * @throws EntityLockedException.
	 * @throws ValidationFailedException.
	 */
	@Override
	public PolicyManagerResult delete(final String entityId)
			throws EntityDeleteException, NoSuchEntityException, AccessDeniedException, ValidationFailedException,
			EntityLockedException {

		// check for associated policy violations. if association is present,
		// abort deletion.
		Long pvsCnt = 0L;
		// The policy is looked up only to get its type and name. A search failure is logged and
		// leaves the violation count at 0, so the deletion still goes ahead.
		Policy policy = null;
		try {
			// fetch the policy details
			Set<String> retAttrs = new HashSet<String>();
			retAttrs.add("name");
			retAttrs.add("typeId");
			policy = getDetails(entityId, retAttrs);
			if (null != policy) {
				// Policy violations are counted only for identity audit policy types. Other types
				// skip this check and can always reach the delete step.
				if (Utils.isIdentityAuditType(policy.getTypeId())) {
					SearchCriteria sc = new SearchCriteria(PolicyViolation.Attribute.POLICY_ID.attributeName, entityId,
							SearchCriteria.Operator.EQUAL);
					pvsCnt = EntityTypeManagerHelper.countEntities("PolicyViolation", sc);
				}
			}
		} catch (final EntitySearchException e) {
			logger.logp(Level.WARNING, PolicyManagerImpl.class.getName(), "delete", e.getMessage());
		} catch (final oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			logger.logp(Level.WARNING, PolicyManagerImpl.class.getName(), "delete", e.getMessage());
		}

		// A policy that is still referenced by at least one violation is never deleted, and its
		// rules stay assigned.
		if (pvsCnt > 0) {
			// policy used by policy violations, cannot delete.
			final Object[] data = { entityId };
			final String msg = LRB_2.DEFAULT.getString("IAM-1090305", data);

			logger.logp(Level.WARNING, PolicyManagerImpl.class.getName(), "delete", msg);
			throw new EntityDeleteException(msg, "IAM-1090305");
		}
		/*
		 * disassociate policy from rules, if associations are present.
		 */
		try {
			// Each unassign call removes one relation and then resequences the rules that remain.
			// Any failure here is only logged, so the policy entity is deleted even if some rule
			// relations are left behind.
			List<Rule> rules = getRulesAssignedToPolicy(entityId);

			/*
			 * unassign rules assigned for this policy and then remove the
			 * policy entity.
			 */
			if (null != rules) {
				for (final Rule r : rules) {
					unAssignRuleFromPolicy(entityId, r.getEntityId());
				}
			}

		} catch (final EntitySearchException e) {
			logger.logp(Level.WARNING, PolicyManagerImpl.class.getName(), "delete", e.getMessage());
		} catch (final EntityModifyException e) {
			logger.logp(Level.WARNING, PolicyManagerImpl.class.getName(), "delete", e.getMessage());
		} catch (final PolicyManagerException e) {
			logger.logp(Level.WARNING, PolicyManagerImpl.class.getName(), "delete", e.getMessage());
		}

		// delete the policy entity
		try {
			String polName = null;
			if (policy != null) {
				polName = policy.getName();
			}
			// polName stays null if the earlier lookup failed. deleteEntity then receives null as
			// the display name.
			EntityTypeManagerHelper.deleteEntity("Policy", entityId, polName);
		} catch (final EntityDeleteException e) {
			// unable to delete policy entity.
			final Object[] data = { entityId };
			final String msg = LRB_2.DEFAULT.getString("IAM-1090306", data);
			// The caller gets the localized IAM-1090306 message. The underlying cause appears only
			// in the log.
			logger.logp(Level.WARNING, PolicyManagerImpl.class.getName(), "delete", e.getMessage());
			throw new EntityDeleteException(msg, "IAM-1090306");
		}

		// Return the result
		return new PolicyManagerResult("COMPLETED");

	}

	/**
	 * Retrieves an instance of Policy based on the given entity id and the
	 * returnValues parameter.
	 * 
	 * @param entityId - The entity id of Policy to be retrieved.
	 * @param retAttrs - The attribute set that needs to be included in the
	 *            returned entity.
	 * 
	 * @return <code>Policy</code> instance.
	 * @throws ValidationFailedException.
	 * @throws NoSuchEntityException.
	 * @throws AccessDeniedException.
	 * @throws EntitySearchException.
	 */
	@Override
	public Policy getDetails(final String entityId, final Set<String> retAttrs)
			throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntitySearchException {
		final String methodName = "getDetails";

		// verify the set of input attributes.
		final Set<String> attrSet = getPolicyManagerInternal().verifyReturnAttributes(retAttrs);

		// retrieve the policy instance.
		final Policy policy = (Policy) EntityTypeManagerHelper.getEntity("Policy", entityId, attrSet);

		// process the special attributes
		Utils.procSpecialAttrs(policy);

		// add the extra attributes/fields
		addExtraAttrs(policy, methodName);

		return policy;
	}

	/**
	 * Performs the search based on the entity details and search criteria.
	 * 
	 * @param SearchCriteria for the search
	 * @param set of return attributes
	 * @param configuration map for extended search parameters
	 * 
	 * @return <code>List</code> of Policy.
	 * @throws EntitySearchException
	 * @throws AccessDeniedException
	 * @throws NoSuchEntityException 
	 * @throws ValidationFailedException 
	 */
	@Override
	public List<Policy> search(SearchCriteria sc, final Set<String> retAttrs, final Map<String, Object> config)
			throws EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException {
		// The subject comes from the caller's context. It must be present, because toString() is
		// called on it below.
		final String subjectId = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

		final AuthorizationResult res = Platform.getService(AuthorizationService.class)
				.hasAccess(subjectId.toString(), PolicyConstants.Resources.POLICY, null,
						PolicyConstants.PolicyActions.VIEW_SEARCH);

		/*
		 * Check if permission has been granted to view and search policies.
		 */
		if (res != null && res.isAllowed()) {

			// The criteria are narrowed to the policy types the authorization result allows, so a
			// permitted caller still sees only those types.
			sc = Utils.addPolicyTypeAuthTypeToSearchCriteria(res, sc);
			
			// logged in user has permission to search.
			return getPolicyManagerInternal().search(sc, retAttrs, config);
		} else {
			final Object[] errData = { subjectId };
			final String msg = LRB_2.DEFAULT.getString("IAM-1090006", errData);
			final AccessDeniedException ex = new AccessDeniedException(msg, "IAM-1090006");

			throw ex;
		}
	}

	/**
	 * Enables a policy entity for consumption at runtime.
	 * 
	 * @param String
	 *            Entity Instance id
	 * @return PolicyManagerResult
	 * @throws NoSuchEntityException
	 * @throws ValidationFailedException
	 * @throws AccessDeniedException
	 * @throws EntityDisableException
	 * @throws EntitySearchException
	 * @throws EntityLockedException
	 * @throws EntityModifyException 
	 */
	@Override
	public PolicyManagerResult enable(final String policyId)
			throws ValidationFailedException, EntityDisableException, NoSuchEntityException, AccessDeniedException,
			EntitySearchException, EntityModifyException, EntityLockedException {

		// fetch policy instance
		final Policy policy = (Policy) EntityTypeManagerHelper.getEntity("Policy", policyId, Collections.<String>emptySet());

		// The policy is loaded with an empty attribute set, and only "status" is set before the
		// modify call. ENTITY_NOT_FOUND is returned only when getEntity returns null instead of
		// throwing.
		if (policy != null) {
			// set the status as enabled
			policy.setAttribute("status", "enabled");

			// modify entity
			AbstractEntity modEntity = EntityTypeManagerHelper.modifyEntity(policy);

			// This flush clears the cached rule list for the policy, so the next
			// getRulesAssignedToPolicy call rebuilds it from the relations.
			Cache cache = Cache.getInstance();
			cache.flushEntry(POLICY_RULE_CACHE_KEY + policyId);

			return new PolicyManagerResult(modEntity.getEntityId(), "COMPLETED");
		} else {
			return new PolicyManagerResult("ENTITY_NOT_FOUND");
		}
	}
    
	/**
	 * Disables a policy entity from consumption at runtime.
	 * 
	 * @param String
	 *            Entity Instance id
	 * @return PolicyManagerResult
	 * @throws NoSuchEntityException
	 * @throws ValidationFailedException
	 * @throws AccessDeniedException
	 * @throws EntityDisableException
	 * @throws EntitySearchException
	 * @throws EntityLockedException
	 * @throws EntityModifyException
	 */
	@Override
	public PolicyManagerResult disable(final String policyId)
			throws ValidationFailedException, EntityDisableException, NoSuchEntityException, AccessDeniedException,
			EntitySearchException, EntityModifyException, EntityLockedException {

		// fetch policy instance
		final Policy policy = (Policy) EntityTypeManagerHelper.getEntity("Policy", policyId, Collections.<String>emptySet());

		if (policy != null) {
			// set status as disabled
			policy.setAttribute("status", "disabled");

			// modify entity
			AbstractEntity modEntity = EntityTypeManagerHelper.modifyEntity(policy);

			// This flush clears the cached rule list for the policy, the same as in enable.
			Cache cache = Cache.getInstance();
			cache.flushEntry(POLICY_RULE_CACHE_KEY + policyId);

			return new PolicyManagerResult(modEntity.getEntityId(), "COMPLETED");
		} else {
			return new PolicyManagerResult("ENTITY_NOT_FOUND");
		}
	}

	/*
	 * Lock a Policy instance for editing purposes. @return PolicyManagerResult
	 * object @throws EntityLockException @throws AccessDeniedException @throws
	 * NoSuchEntityException @throws ValidationFailedException
	 */
	@Override
	public PolicyManagerResult lock(final String policyId)
			throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntityLockException {

		EntityTypeManagerHelper.lockEntity("Policy", policyId);
		return new PolicyManagerResult("COMPLETED");
	}

	/*
	 * Unlock a Policy instance so that other login can lock and edit this
	 * instance. @return PolicyManagerResult object @throws EntityLockException
	 * @throws AccessDeniedException @throws NoSuchEntityException @throws
	 * ValidationFailedException
	 */
	@Override
	public PolicyManagerResult unlock(final String policyId)
			throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntityLockException {
		
		EntityTypeManagerHelper.unlockEntity("Policy", policyId);

		return new PolicyManagerResult("COMPLETED");
	}

	/**
	 * UnAssign a Rule from a Policy.
	 * 
	 * @param policyId,
	 *            ruleId
	 * @return PolicyManagerResult
	 * @throws NoSuchEntityException
	 * @throws PolicyManagerException
	 * @throws ValidationFailedException
	 * @throws AccessDeniedException
	 * @throws EntityModifyException
	 * @throws EntitySearchException
	 * @throws EntityLockedException
	 */
	@Override
	public PolicyManagerResult unAssignRuleFromPolicy(final String policyId, final String ruleId)
			throws NoSuchEntityException, PolicyManagerException, AccessDeniedException, EntityModifyException,
			ValidationFailedException, EntitySearchException, EntityLockedException {

		String policyName = null, ruleName = null;
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add("name");
		retAttrs.add("typeId");	
		
		// The names are only passed along for the relation change. A missing policy or rule leaves
		// its name null and does not stop the unassignment.
		Policy policy = (Policy) EntityTypeManagerHelper.getEntity("Policy", policyId, retAttrs);
		Rule rule = (Rule) EntityTypeManagerHelper.getEntity("Rule", ruleId, retAttrs);
		if (policy != null) {
			policyName = policy.getName();
		}
		if (rule != null) {
			ruleName = rule.getName();
		}

		EntityTypeManagerHelper.deleteEntityRelation("PolicyRule", "Policy", policyId, policyName, "Rule", ruleId, ruleName,
				new Date());

		// Fetch all the rules and resequence.
		Set<String> attrs = new HashSet<String>();
		attrs.add("sequence");

		// The relations are read again after the deletion, so rels holds only the remaining rules,
		// sorted before resequencing.
		List<Relation> rels = (List<Relation>) EntityTypeManagerHelper.getEntityRelations("Policy", policyId, "rules", attrs,
				Collections.<String, Object> emptyMap());
		Collections.sort(rels, RELATION_COMPARATOR);
		deleteRule(policyId, rels);

		Cache cache = Cache.getInstance();
		// The flush happens after the resequencing, so a cached list never keeps the removed rule.
		cache.flushEntry(POLICY_RULE_CACHE_KEY + policyId);

		// Return the result
		return new PolicyManagerResult("COMPLETED");

	}

	/**
	 * Method to resequence the remaining Rules of the Policy after a Rule has
	 * been removed.
	 * 
	 * @param policyId
	 * @param rels
	 * @throws NoSuchEntityException
	 * @throws PolicyManagerException
	 * @throws ValidationFailedException
	 * @throws AccessDeniedException
	 * @throws EntitySearchException
	 * @throws EntityModifyException
	 * @throws EntityLockedException
	 */
	private void deleteRule(final String policyId, final List<Relation> rels)
			throws PolicyManagerException, EntityModifyException, ValidationFailedException, NoSuchEntityException,
			EntityLockedException, AccessDeniedException, EntitySearchException {

		// Resequencing after a rule has been removed. The sorted sequences are expected to run 1,
		// 2, 3 and so on. From the first gap onward, every relation is shifted down by one.
		if (rels == null || rels.isEmpty()) {
			return;
		}

		String policyName = null;
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add("name");
		retAttrs.add("typeId");	
		Policy policy = (Policy) EntityTypeManagerHelper.getEntity("Policy", policyId, retAttrs);
		if (policy != null) {
			policyName = policy.getName();
		}

		// The same map is reused for every modify call, and only "sequence" is ever put into it.
		HashMap<String, Object> newAttrs = new HashMap<String, Object>();

		// Example: the remaining sequences are 1, 2, 4, 5. Relations 1 and 2 match and index moves
		// on to 3. Relation 4 does not match 3, so it becomes 3, and 5 becomes 4. Once adjustSeq
		// is set it stays set, and index stops advancing.
		boolean adjustSeq = false;
		int index = 1;
		for (final Relation r : rels) {
			Long expectedSeq = new Long(index);
			if (!expectedSeq.equals((Long) r.getAttribute("sequence"))) {
				adjustSeq = true;
			}

			if (adjustSeq) {
				// This assumes exactly one sequence value is missing. A gap of two would leave a
				// gap of one after the shift.
				final Long decrSeq = new Long((Long) r.getAttribute("sequence") - 1);
				newAttrs.put("sequence", decrSeq);

				final Map<String, Entity> participants = r.getParticipants();
				final Entity rEntity = participants.get("rule");

				String ruleName = null;
				Rule rule = (Rule) EntityTypeManagerHelper.getEntity("Rule", rEntity.getID(), retAttrs);
				if (rule != null) {
					ruleName = rule.getName();
				}
				EntityTypeManagerHelper.modifyEntityRelation("PolicyRule", "Policy", policyId, policyName, "Rule",
						rEntity.getID(), ruleName, newAttrs);
			} else {
				index++;
			}
		}
	}

	/**
	 * Fetches all the rules assigned to a particular Policy.
	 * 
	 * @param policyId
	 * @return List<Rule>
	 * @throws NoSuchEntityException
	 * @throws PolicyManagerException
	 * @throws AccessDeniedException
	 * @throws EntitySearchException
	 * @throws ValidationFailedException
	 */
	@Override
	public List<Rule> getRulesAssignedToPolicy(final String policyId)
			throws NoSuchEntityException, PolicyManagerException, AccessDeniedException, EntitySearchException,
			ValidationFailedException {

		// An empty cached list counts as a miss. A policy with no rules is therefore read from the
		// store on every call.
		Rule rl = null;

		List<Rule> ruleList = null;

		Cache cache = Cache.getInstance();

		String cacheByRuleKey = POLICY_RULE_CACHE_KEY + policyId;
		// The cached list object itself is returned to the caller. Changing the returned list
		// changes what later callers receive until the next flush.
		ruleList = (ArrayList<Rule>) cache.getFromCache(cacheByRuleKey);

		if (ruleList == null || ruleList.size() == 0) {
			ruleList = new ArrayList<Rule>();

			// Fetch all the Rules for this Policy
			Set<String> attrs = new HashSet<String>();
			attrs.add("sequence");
			List<Relation> rels = (List<Relation>) EntityTypeManagerHelper.getEntityRelations("Policy", policyId, "rules", attrs,
					Collections.<String, Object> emptyMap());
			// The list is built in sequence order, and each rule carries its relation's sequence
			// as an attribute.
			Collections.sort(rels, RELATION_COMPARATOR);
			for (final Relation r : rels) {
				final Map<String, Entity> participants = r.getParticipants();
				final Entity rEntity = participants.get("rule");

				rl = (Rule) EntityTypeManagerHelper.getEntity("Rule", rEntity.getID(), Collections.<String>emptySet());
				// A relation whose rule cannot be loaded is skipped, so the list can be shorter
				// than the number of relations.
				if (rl != null) {
					rl.setAttribute("sequence", r.getAttribute("sequence"));

					// process the special attributes
					Utils.procSpecialAttrs(rl);

					ruleList.add(rl);
				}
			}
			cache.putInCache(cacheByRuleKey, ruleList, "RuleDefinition");
		}
		return ruleList;
	}

	/**
	 * Assigns a rule to a Policy, insertion to be carried out at the specific
	 * index position specified.
	 * 
	 * @param policyId
	 *            is the ID of the Policy.
	 * @param ruleId
	 *            is the ID of the Rule being attached to the Policy.
	 * @param index
	 *            is the position where the Rule needs to be attached.
	 * @return PolicyManagerResult
	 * @throws AccessDeniedException
	 * @throws PolicyManagerException
	 * @throws EntityModifyException
	 * @throws NoSuchEntityException
	 * @throws ValidationFailedException
	 * @throws EntitySearchException
	 * @throws EntityLockedException
	 */
	@Override
	public PolicyManagerResult assignRuleToPolicy(final String policyId, final String ruleId, final Long index)
			throws AccessDeniedException, PolicyManagerException, ValidationFailedException, EntityModifyException,
			NoSuchEntityException, EntitySearchException, EntityLockedException {

		// Fetch all the Rules for this Policy
		Set<String> attrs = new HashSet<String>();
		attrs.add("sequence");
		// The existing relations are sorted by sequence before insertion, because insertRule
		// shifts the rules that come after the insertion point in list order.
		List<Relation> rels = (List<Relation>) EntityTypeManagerHelper.getEntityRelations("Policy", policyId, "rules", attrs,
				Collections.<String, Object> emptyMap());
		Collections.sort(rels, RELATION_COMPARATOR);

		// Perform the insertion.
		insertRule(rels, policyId, ruleId, index);

		Cache cache = Cache.getInstance();
		cache.flushEntry(POLICY_RULE_CACHE_KEY + policyId);

		// Return the result
		return new PolicyManagerResult("COMPLETED");

	}

	/**
	 * Method to insert the Rule specified at the right position by adjusting
	 * the other rules.
	 * 
	 * @param rels
	 *            List<Relation>
	 * @param policyId
	 * @param ruleId
	 * @param index
	 * @throws NoSuchEntityException
	 * @throws PolicyManagerException
	 * @throws ValidationFailedException
	 * @throws EntityModifyException
	 * @throws AccessDeniedException
	 * @throws EntityLockedException
	 * @throws EntitySearchException
	 */
	private void insertRule(final List<Relation> rels, final String policyId, final String ruleId, Long index)
			throws PolicyManagerException, EntityModifyException, ValidationFailedException, NoSuchEntityException,
			EntityLockedException, AccessDeniedException, EntitySearchException {

		boolean adjustSeq = false;
		String policyName = null, ruleName = null;

		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add("name");
		retAttrs.add("typeId");	
		Policy policy = (Policy) EntityTypeManagerHelper.getEntity("Policy", policyId, retAttrs);
		Rule rule = (Rule) EntityTypeManagerHelper.getEntity("Rule", ruleId, retAttrs);
		if (policy != null) {
			policyName = policy.getName();
		}
		if (rule != null) {
			ruleName = rule.getName();
		}
		HashMap<String, Object> newAttrs = new HashMap<String, Object>();

		// An index of 0 or less puts the new rule at sequence 1. adjustSeq is already true here,
		// so the loop below shifts every existing rule up by one. index must not be null.
		if (index.compareTo(0L) <= 0) {
			adjustSeq = true;
			newAttrs.put("sequence", new Long(1L));
			EntityTypeManagerHelper.addEntityRelation("PolicyRule", "Policy", policyId, policyName, "Rule", ruleId, ruleName,
					newAttrs);
		}

		// When the index falls inside 1..size, the new relation takes the slot of the existing
		// rule with that sequence. That rule and every later one are moved up by one.
		if (rels != null && index <= rels.size()) {
			for (final Relation r : rels) {

				if (index.equals((Long) r.getAttribute("sequence"))) {
					// Insert
					newAttrs.put("sequence", index);

					EntityTypeManagerHelper.addEntityRelation("PolicyRule", "Policy", policyId, policyName, "Rule", ruleId,
							ruleName, newAttrs);

					adjustSeq = true;
				}

				if (adjustSeq) {
					final Map<String, Entity> participants = r.getParticipants();
					final Entity rEntity = participants.get("rule");

					// This shift also runs for the relation that matched the index, so the rule
					// that held the slot moves up before the next one is touched.
					final Long incrSeq = new Long((Long) r.getAttribute("sequence") + 1);
					newAttrs.put("sequence", incrSeq);
					ruleName = null;
					rule = (Rule) EntityTypeManagerHelper.getEntity("Rule", rEntity.getID(), retAttrs);
					if (rule != null) {
						ruleName = rule.getName();
					}
					EntityTypeManagerHelper.modifyEntityRelation("PolicyRule", "Policy", policyId, policyName, "Rule",
							rEntity.getID(), ruleName, newAttrs);
				}
			}
		}
		// An index above the current count, or one matching no existing sequence, appends the
		// rule. For example, with 3 rules and index 7 the rule is added at sequence 4. With no
		// rules it is added at 1.
		if (!adjustSeq) {
			if (rels == null || rels.isEmpty()) {
				index = new Long(1);
			} else {
				index = new Long(rels.size() + 1);
			}
			newAttrs.put("sequence", index);
			EntityTypeManagerHelper.addEntityRelation("PolicyRule", "Policy", policyId, policyName, "Rule", ruleId, ruleName,
					newAttrs);
		}
	}

	/**
	 * Method to add the extra attributes/fields (owner displayname, e-mail, etc)
	 * to the policy instance, based on its owner.
	 * 
	 * @param policy - Policy instance.
	 * @param methodName - method name
	 * @throws ValidationFailedException
	 */
	protected void addExtraAttrs(final Policy policy, final String methodName) throws ValidationFailedException {

		final String ownerId = policy.getOwnerId();

		if (ownerId != null) {
			try {
				// fetch the user details.
				final Cache cache = Cache.getInstance();

				final String cacheByuserKey = IDAPOLICY_USER_CACHE_KEY + ownerId;

				User userVO = (User) cache.getFromCache(cacheByuserKey);
				if (userVO == null) {
					// An owner is fetched from the user manager only on a cache miss, and the
					// result is cached under "POLICY.USER." plus the owner id.
					userVO = getUserManagerInt().getDetails(ownerId, null, false);
					cache.putInCache(cacheByuserKey, userVO, "User");
				}

				/*
				 * Please ensure that the constants used in setting the
				 * attribute, is the same key used by the processor, when
				 * returning the result.
				 */
				policy.setAttribute("ownerLogin", userVO.getLogin());
				policy.setAttribute("ownerFirstName", userVO.getFirstName());
				policy.setAttribute("ownerLastName", userVO.getLastName());
				policy.setAttribute("ownerDisplayName", userVO.getDisplayName());
				policy.setAttribute("ownerEmail", userVO.getEmail());

			} catch (final Exception e) {
				final Object[] data = { ownerId };
				throw Utils.getValidationFailedException(PolicyManagerImpl.class.getName(), methodName,
						"IAM-1090414", data);
			}
		}
	}

	/**
	 *
	 * This method is used to re-order the list of rules in a policy.
	 * 
	 * @param policyId.
	 * @param orderedPolicyRules.
	 * @return @throws AccessDeniedException.
	 * @throws EntityModifyException.
	 * @throws NoSuchEntityException
	 * @throws ValidationFailedException.
	 * @throws EntityLockedException.
	 */
	@Override
	public PolicyManagerResult reorderPolicyRules(final String policyId, final Map<String, Long> orderedPolicyRules)
			throws NoSuchEntityException, EntityLockedException, ValidationFailedException,
			AccessDeniedException, EntityModifyException {

		final String METHOD_NAME = "reorderPolicyRules";

		String policyName = null;
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add("name");
		retAttrs.add("typeId");
		Policy policy = null;
		try {
			policy = (Policy) EntityTypeManagerHelper.getEntity("Policy", policyId, retAttrs);
		} catch (final EntitySearchException e) {
			logger.logp(Level.WARNING, PolicyManagerImpl.class.getName(), METHOD_NAME, e.getMessage());
		}
		if (policy != null) {
			policyName = policy.getName();
		}

		String ruleId = null;
		String ruleName;
		Rule rule;
		Long seqNum;
		HashMap<String, Object> attrs = new HashMap<String, Object>();
		// Each listed rule gets exactly the given sequence. Rules that are not listed keep theirs,
		// so the caller must supply a consistent numbering. A rule lookup failure only leaves the
		// name null.
		for (final Map.Entry<String, Long> seqEntry : orderedPolicyRules.entrySet()) {
			ruleName = null;
			rule = null;
			ruleId = seqEntry.getKey();
			try {
				rule = (Rule) EntityTypeManagerHelper.getEntity("Rule", ruleId, retAttrs);
			} catch (final EntitySearchException e) {
				logger.logp(Level.WARNING, PolicyManagerImpl.class.getName(), METHOD_NAME, e.getMessage());
			}
			if (rule != null) {
				ruleName = rule.getName();
			}

			seqNum = seqEntry.getValue();
			attrs.put("sequence", seqNum);

			EntityTypeManagerHelper.modifyEntityRelation("PolicyRule", "Policy", policyId, policyName, "Rule", ruleId, ruleName,
					attrs);
		}

		return new PolicyManagerResult("COMPLETED");
	}

	/**
	 * This method replaces all of the rules currently associated with the
	 * policy, with set of rules (ruleEids) provided.
	 * 
	 * @param policyId.
	 * @param ruleEids.
	 * @return PolicyManagerResult @throws PolicyManagerException.
	 */
	@Override
	public PolicyManagerResult replacePolicyRules(final String policyId, List<String> ruleEids)
			throws PolicyManagerException {

		// New sequence numbers are 1-based positions in ruleEids. Any exception is wrapped as
		// PolicyManagerException IAM-1090417.
		final String methodName = "replacePolicyRules";

		try {

			// fetch the list of rules already associated with this policy.
			List<Rule> origRules = getRulesAssignedToPolicy(policyId);

			// if orig rules is null, initialize to empty list.
			if (origRules == null) {
				origRules = new LinkedList<Rule>();
			}

			// if orig ruleEids is null, initialize to empty list.
			if (ruleEids == null) {
				ruleEids = new LinkedList<String>();
			}

			// policy rule of ruleIds and seq to be added/modified.
			LinkedHashMap<String, Long> rulesSeqMap = new LinkedHashMap<String, Long>();
			// map of current, original policy rules.
			LinkedHashMap<String, Long> origRulesSeqMap = new LinkedHashMap<String, Long>();

			/*
			 ***************************************************
			 * Preparation stage.
			 *****************************************************
			 */

			// initialize map of orig rules from the list
			// (origRulesSeqMap).
			int seq;
			// The current sequences are taken from list position, not from the stored attribute.
			// This relies on getRulesAssignedToPolicy returning the rules sorted.
			for (int i = 0; i < origRules.size(); i++) {
				seq = i + 1;
				origRulesSeqMap.put(origRules.get(i).getEntityId(), new Long(seq));
			}

			// initialize rulesSeqMap with the required rule ids and sequence
			// numbers.
			for (int i = 0; i < ruleEids.size(); i++) {
				seq = i + 1;
				// If an id appears twice in ruleEids, the later position wins here. The map keeps
				// the order in which each id first appeared.
				rulesSeqMap.put(ruleEids.get(i), new Long(seq));
			}

			// list of rule ids needs to be deleted, from this policy.
			List<String> deletes = new LinkedList<String>();
			// Example: the original rules are A, B, C and the new list is C, A, D. B is deleted, D
			// is inserted at 3, C is set to 1 and A to 2.
			for (int i = 0; i < origRules.size(); i++) {
				if (!rulesSeqMap.containsKey(origRules.get(i).getEntityId())) {
					deletes.add(origRules.get(i).getEntityId());
				}
			}

			// map of rule ids and seq number to be inserted
			Map<String, Long> inserts = new HashMap<String, Long>();
			for (int i = 0; i < ruleEids.size(); i++) {
				seq = i + 1;
				if (!origRulesSeqMap.containsKey(ruleEids.get(i))) {
					inserts.put(ruleEids.get(i), new Long(seq));
				}
			}

			// map of rule ids and seq num to be modified.
			Map<String, Long> modMap = new HashMap<String, Long>();

			for (int i = 0; i < ruleEids.size(); i++) {
				if (!inserts.containsKey(ruleEids.get(i)) && origRulesSeqMap.containsKey(ruleEids.get(i))) {

					Long origSeq = origRulesSeqMap.get(ruleEids.get(i));
					Long newSeq = new Long(i + 1);

					// Rules whose position has not changed are left out, so only real moves are
					// written.
					if (!origSeq.equals(newSeq)) {
						modMap.put(ruleEids.get(i), newSeq);
					}
				}
			}

			// perform insertion first and then deletion.
			insertRules(policyId, inserts);
			// deleteRules only removes relations and does not resequence. The final numbering
			// therefore comes entirely from inserts and modMap.
			deleteRules(policyId, deletes);

			// re-order existing rules.
			reorderPolicyRules(policyId, modMap);

			Cache cache = Cache.getInstance();
			// The flush happens only after all three steps succeed.
			cache.flushEntry(POLICY_RULE_CACHE_KEY + policyId);

		} catch (final Exception e) {
			final Object[] data = { policyId, e.getMessage() };
			throw Utils.getPolicyManagerException(PolicyManagerImpl.class.getName(), methodName,
					"IAM-1090417", data);
		}

		return new PolicyManagerResult("COMPLETED");
	}

	/**
	 * Method to delete the Rules specified from the Policy.
	 * 
	 * @param policyId
	 * @param deletes
	 * @throws NoSuchEntityException
	 * @throws ValidationFailedException
	 * @throws AccessDeniedException
	 * @throws EntityModifyException
	 * @throws EntityLockedException
	 */
	private void deleteRules(final String policyId, final List<String> deletes)
			throws ValidationFailedException, EntityModifyException, NoSuchEntityException, EntityLockedException,
			AccessDeniedException {
		String ruleName;
		Rule rule;
		final String METHOD_NAME = "deleteRules";

		String policyName = null;
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add("name");
		retAttrs.add("typeId");
		Policy policy = null;
		try {
			policy = (Policy) EntityTypeManagerHelper.getEntity("Policy", policyId, retAttrs);
		} catch (final EntitySearchException e) {
			logger.logp(Level.WARNING, PolicyManagerImpl.class.getName(), METHOD_NAME, e.getMessage());
		}
		if (policy != null) {
			policyName = policy.getName();
		}

		// A rule lookup failure only leaves the name null. The relation delete is still attempted.
		for (final String rid : deletes) {
			ruleName = null;
			rule = null;
			try {
				rule = (Rule) EntityTypeManagerHelper.getEntity("Rule", rid, retAttrs);
			} catch (final EntitySearchException e) {
				logger.logp(Level.WARNING, PolicyManagerImpl.class.getName(), METHOD_NAME, e.getMessage());
			}
			if (rule != null) {
				ruleName = rule.getName();
			}
			EntityTypeManagerHelper.deleteEntityRelation("PolicyRule", "Policy", policyId, policyName, "Rule", rid, ruleName,
					new Date());
		}
	}

	/**
	 * Method to insert the Rules into the specified Policy.
	 * 
	 * @param String
	 *            policyId
	 * @param Map
	 *            inserts of rule ids and sequence numbers
	 * @throws NoSuchEntityException
	 * @throws ValidationFailedException
	 * @throws AccessDeniedException
	 * @throws EntityModifyException
	 * @throws EntityLockedException
	 */
	private void insertRules(final String policyId, final Map<String, Long> inserts)
			throws ValidationFailedException, EntityModifyException, NoSuchEntityException, EntityLockedException,
			AccessDeniedException {
		String ruleName;
		Rule rule;

		final String METHOD_NAME = "insertRules";

		String policyName = null;
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add("name");
		retAttrs.add("typeId");
		Policy policy = null;
		try {
			policy = (Policy) EntityTypeManagerHelper.getEntity("Policy", policyId, retAttrs);
		} catch (final EntitySearchException e) {
			logger.logp(Level.WARNING, PolicyManagerImpl.class.getName(), METHOD_NAME, e.getMessage());
		}
		if (policy != null) {
			policyName = policy.getName();
		}

		for (final Map.Entry<String, Long> e : inserts.entrySet()) {

			String rid = e.getKey();
			ruleName = null;
			rule = null;
			try {
				rule = (Rule) EntityTypeManagerHelper.getEntity("Rule", rid, retAttrs);
			} catch (final EntitySearchException ex) {
				logger.logp(Level.WARNING, PolicyManagerImpl.class.getName(), METHOD_NAME, ex.getMessage());
			}
			if (rule != null) {
				ruleName = rule.getName();
			}
			Long seq = e.getValue();
			final HashMap<String, Object> newAttrs = new HashMap<String, Object>();
			// A new map is built for each rule, so every relation gets its own sequence value.
			newAttrs.put("sequence", seq);
			EntityTypeManagerHelper.addEntityRelation("PolicyRule", "Policy", policyId, policyName, "Rule", rid, ruleName,
					newAttrs);
		}
	}
}

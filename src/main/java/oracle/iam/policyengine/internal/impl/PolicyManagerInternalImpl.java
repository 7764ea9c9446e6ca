/*
 * Evaluates policies against input values and searches policies without authorization checks,
 * building on the public policy manager. The search path rewrites any remediatorDisplayName
 * criterion into user and role display-name criteria, fetches Policy entities and enriches each
 * one, and sorts them by remediator name in memory when asked. getPoliciesByIds sends batched id
 * lists through that same search and keeps only enabled policies. Evaluation checks that the
 * policy is enabled and that the operation triggers its type, then runs either a Groovy expression
 * or the policy's rules, caching the type and rules on the Policy object. Per-instance stopwatches
 * time each evaluation step and can be logged.
 */
package oracle.iam.policyengine.internal.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.exception.PolicyManagerException;
import oracle.iam.policyengine.exception.RuleManagerException;
import oracle.iam.policyengine.impl.PolicyManagerImpl;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.policyengine.vo.ValueObject;

public class PolicyManagerInternalImpl extends PolicyManagerImpl implements PolicyManagerInternal {

    private static String CLASSNAME = PolicyManagerInternalImpl.class.getName();
    final static Logger logger = SuperLogger.getLogger();
    /**
     * Number of ids handed to ListBatcher per batch in getPoliciesByIds, so each IN criterion
     * built there carries one batch of ids rather than the whole set.
     */
    private static final int BATCH_SIZE =  999;
    /**
     * Stopwatch group created in the constructor; evaluate looks up watches by label and resumes
     * and suspends them around each step, and the two print methods log the collected timings.
     */
    private MTSRMStopWatches stopWatches = null;

    public PolicyManagerInternalImpl() {
        super();
        stopWatches = new MTSRMStopWatches("PolicyManagerInternal");
    }

    /**
     *  Authorization checks are deliberately not done in this class.
     */
    protected final boolean isAuthorizationCheckRequired() {
        return false;
    }


    @Override
    public List<Policy> search(SearchCriteria sc, Set<String> retAttrs, Map<String, Object> config) throws EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException {
        String methodName = "search";
        retAttrs = verifyReturnAttributes(retAttrs);
        // Rewritten before the fetch so the entity layer does not receive remediatorDisplayName as
        // an attribute; it is matched through its user and role variants instead.
        sc = expandRemediatorDisplayNameCriteria(sc);
        String sortAttribute = null;
        Searchable.SortOrder sortOrder = null;
        if (config != null) {
            sortAttribute = (config.get("sortAttrName") != null) ? (String) config.get("sortAttrName") : null;
            sortOrder = (config.get("order") != null) ? (Searchable.SortOrder) config.get("order") : null;
            // Sort keys are read before they are removed. When sorting by remediatorDisplayName
            // they are removed from the caller's config map, so the entity search applies no order
            // and the in-memory sort below sets it instead. Other sort attributes stay in config
            // for the entity layer.
            if("remediatorDisplayName".equals(sortAttribute)) {
                config.remove("sortAttrName");
                config.remove("order");
            }
        }
        List<Policy> policies = (List<Policy>) (EntityTypeManagerHelper.getEntities("Policy", sc, retAttrs, config));
        // Each fetched policy has its special attributes resolved and extra attributes added
        // before any sorting, so the remediator display names used by the sort are present.
        for (Policy p : policies) {
            Utils.procSpecialAttrs(p);
            addExtraAttrs(p, methodName);
        }
        if("remediatorDisplayName".equals(sortAttribute)) {
            sortPoliciesByRemediatorName(sortOrder, policies);
        }
        return policies;
    }

    @Override
    public Set<String> verifyReturnAttributes(Set<String> retAttrs) {
        // A null or empty set becomes a new set holding only includeForeignAttributes; a non-empty
        // set is returned unchanged, as the same instance.
        if (retAttrs == null || retAttrs.isEmpty()) {
            retAttrs = new HashSet<String>();
            retAttrs.add("includeForeignAttributes");
        }
        return retAttrs;
    }

    /**
     * Rebuilds the criteria tree bottom-up, recursing into nested SearchCriteria arguments. A leaf
     * whose first argument is remediatorDisplayName becomes an OR of two leaves with the same
     * value and operator: (remediatorDisplayName EQUAL "Jo*") turns into
     * (remediatorUserDisplayName EQUAL "Jo*") OR (remediatorRoleDisplayName EQUAL "Jo*"). Every
     * other node is copied into a new SearchCriteria from its two arguments and operator. Null
     * input gives null.
     */
    private SearchCriteria expandRemediatorDisplayNameCriteria(SearchCriteria sc){
        if (sc == null)
            return null;
        Object firstArgument = sc.getFirstArgument();
        Object secondArgument = sc.getSecondArgument();
        if (firstArgument instanceof SearchCriteria) {
            firstArgument = expandRemediatorDisplayNameCriteria((SearchCriteria) firstArgument);
        }
        if (secondArgument instanceof SearchCriteria) {
            secondArgument = expandRemediatorDisplayNameCriteria((SearchCriteria) secondArgument);
        }
        if(firstArgument instanceof String && "remediatorDisplayName".equals(firstArgument)) {
            SearchCriteria userSC = new SearchCriteria("remediatorUserDisplayName", secondArgument, sc.getOperator());
            SearchCriteria roleSC = new SearchCriteria("remediatorRoleDisplayName", secondArgument, sc.getOperator());
            sc = new SearchCriteria(userSC, roleSC, SearchCriteria.Operator.OR);
            return sc;
        } else {
            return new SearchCriteria(firstArgument, secondArgument, sc.getOperator());
        }
    }

    /**
     * Sorts the list in place by remediator name, taking the user display name when present and
     * the role display name otherwise; compareTo makes the order case-sensitive. Policies with
     * neither name sort first in ascending order. Descending order reverses the whole ascending
     * result, so those policies end up last.
     */
    private void sortPoliciesByRemediatorName(Searchable.SortOrder sortOrder, List<Policy> policies) {
        Collections.sort(policies, new Comparator<Policy>() {
            @Override
            public int compare(Policy p1, Policy p2) {
                String p1RemediatorDisplayName = (p1.getRemediatorUserDisplayName() != null) ? p1.getRemediatorUserDisplayName() : p1.getRemediatorRoleDisplayName();
                String p2RemediatorDisplayName = (p2.getRemediatorUserDisplayName() != null) ? p2.getRemediatorUserDisplayName() : p2.getRemediatorRoleDisplayName();
                if(p1RemediatorDisplayName == null && p2RemediatorDisplayName == null) {
                    return 0;
                } else if(p1RemediatorDisplayName == null && p2RemediatorDisplayName != null) {
                    return -1;
                } else if(p1RemediatorDisplayName != null && p2RemediatorDisplayName == null) {
                    return 1;
                } else {
                    return p1RemediatorDisplayName.compareTo(p2RemediatorDisplayName);
                }
            }
        });
        if(sortOrder == Searchable.SortOrder.DESCENDING) {
            Collections.reverse(policies);
        }
    }
    @Override
    public List<Policy> getPoliciesByIds(Set<String> policyIds, Set<String> retAttrs) throws SuperException {
        String methodName = "getPoliciesByIds";
        // Null or empty ids return this shared immutable empty list, so callers must not add to
        // it.
        List<Policy> policies = Collections.emptyList();
        if (policyIds != null && policyIds.size() >= 1) {
            List<AbstractEntity> policyAbstractEntities = new ArrayList<AbstractEntity>();
            // Ids are passed to search in batches, each as an IN criterion on id, and all results
            // are gathered before filtering. search is called with a null config, so no sort is
            // applied.
            ListBatcher<String> batcher = new ListBatcher<String>(policyIds, BATCH_SIZE);
            while (batcher.hasValues()) {
                List<String> policyIdsBatch = batcher.getValues();
                SearchCriteria sc = new SearchCriteria("id", policyIdsBatch, SearchCriteria.Operator.IN);
                policyAbstractEntities.addAll(search(sc, retAttrs, null));
                batcher.next();
            }
            policies = new ArrayList<Policy>();
            for (AbstractEntity policyAbstractEntity : policyAbstractEntities) {
                // Each result's attributes are copied into a fresh Policy instead of using the
                // returned entity itself.
                Policy policy = new Policy();
                policy.getAttributes().putAll(policyAbstractEntity.getAttributes());
                logger.fine(CLASSNAME + "." + methodName + " policy Name : " + policy.getName() + ":: policy status: " + policy.getStatus());
                // Only a status equal to enabled, ignoring case, is kept; any other status drops
                // the policy, so the result can be shorter than the id set.
                if (policy.getStatus().equalsIgnoreCase("enabled")) {
                    logger.fine(CLASSNAME + "." + methodName + " Adding only enabled policies, Ignoring disabled policies: " + policy.getName() );
                    policies.add(policy);
                }
            }
            return policies;
        } else {
            return policies;
        }
    }

    @Override
    public ValueObject evaluate(Policy policy, ValueObject inputValues) throws NoSuchEntityException, PolicyManagerException, AccessDeniedException, RuleManagerException, ValidationFailedException, EntitySearchException {
        String     methodName = "evaluate";
        logger.entering(CLASSNAME, methodName);

        // Each timing block pairs resume with suspend; the throwing branches suspend this watch
        // with 0, where the normal exit uses 1.
        SRMStopWatch stopWatchEval = stopWatches.getStopWatch("01.00.Evaluate Policy");
        stopWatchEval.resume();

        ValueObject ovo = new ValueObject();

        // resolve special attributes
        SRMStopWatch stopWatchProcAttrs = stopWatches.getStopWatch("01.01.  ProcSpecialAttrs");
        stopWatchProcAttrs.resume();
        Utils.procSpecialAttrs(policy);
        stopWatchProcAttrs.suspend(1);

        // check if policy is disabled
        if (policy.isDisabled()) {
            // Rejected with IAM-1090407 carrying the policy name, before any type lookup or rule
            // evaluation.
            String[] errData = { policy.getName() };
            stopWatchEval.suspend(0);
            throw Utils.getValidationFailedException(CLASSNAME, methodName, "IAM-1090407", errData);
        }
        String     policyId = (String) policy.getAttribute("id");

        // fetch type of the policy
        SRMStopWatch stopWatchGetPT = stopWatches.getStopWatch("01.02.  Get Policy Type");
        stopWatchGetPT.resume();
        // The type is cached on the policy under PolicyType, so evaluating the same Policy object
        // again skips the lookup by type id.
        PolicyType ptype = policy.getAttribute("PolicyType") != null ? (PolicyType) policy.getAttribute("PolicyType") : null;
        if (ptype == null){
            String typeId = policy.getTypeId();
            ptype = getPolicyTypeManagerInternal().getDetails(typeId, Collections.<String>emptySet());
            policy.setAttribute("PolicyType", ptype);
        }
        stopWatchGetPT.suspend(1);


        String    operation = (String) inputValues.get("operation");
        logger.fine(CLASSNAME + "." + methodName + " policy name: " + policy.getName() + " policy type: " + ptype.getName() + " operation: " + operation);
        // A missing operation, or one the type does not accept as a trigger, fails with
        // IAM-1090406 naming the operation and the type.
        if (operation == null || !ptype.isOperationThatTriggers(operation)) {
            String[] errData = { operation,ptype.getName() };
            stopWatchEval.suspend(0);
            throw Utils.getValidationFailedException(CLASSNAME, methodName, "IAM-1090406", errData);
        }

        // This branch is taken only when the type allows Groovy and the policy has an expression.
        // Its result replaces ovo and may be null, which the log reports as false. Rules are not
        // read on this path.
        if (ptype.canPolicyBeGroovy() && (policy.getGroovyExpression() != null)) {

            SRMStopWatch stopWatchEvalG = stopWatches.getStopWatch("01.04.  Eval Groovy");
            stopWatchEvalG.resume();
            ovo = Utils.evaluateGroovyExpression(policy.getGroovyExpression(), inputValues);
            logger.fine(CLASSNAME + "." + methodName + " groovy policy evaluated to " + (ovo == null ? "false" : "true"));

        } else {
            // get all the rules for this policy
            SRMStopWatch stopWatchGetRules1 = stopWatches.getStopWatch("01.06.  Get Rules1");
            stopWatchGetRules1.resume();
            // Rules are cached on the policy under rules, like the type, so only the first
            // evaluation of a Policy object queries the rules assigned to its id.
            List<Rule> rules = policy.getAttribute("rules") != null ? (List<Rule>) policy.getAttribute("rules") : null;
            stopWatchGetRules1.suspend(1);
            if (rules == null) {
                SRMStopWatch stopWatchGetRules2 = stopWatches.getStopWatch("01.07.  Get Rules2");
                stopWatchGetRules2.resume();
                rules = getRulesAssignedToPolicy(policyId);
                policy.setAttribute("rules", rules);
                stopWatchGetRules2.suspend(1);
            }

            logger.fine(CLASSNAME + "." + methodName + " policy name: " + policy.getName() + " rule count:  " + rules.size());
            for (Rule rule : rules) {

                // Disabled rules are skipped without timing and add nothing to the result.
                if(rule.isDisabled()){
                    logger.fine(methodName + " rule " + rule.getName() + "is disabled skipping evaluation");
                    continue;
                }

                SRMStopWatch stopWatchEvalR = stopWatches.getStopWatch("01.08.  Eval Rule");
                stopWatchEvalR.resume();
                logger.fine(CLASSNAME + "." + methodName + "start evaluation of rule:  " + rule.getName() + " stop evalution first match: " + ptype.stopEvalationOnFirstRuleMatch());


                // A non-null result means the rule matched; null means it did not.
                ValueObject rvo = getRuleManagerInternal().evaluate(rule, inputValues,ptype);
                stopWatchEvalR.suspend(1);

                SRMStopWatch stopWatchEvalRVO = stopWatches.getStopWatch("01.09.  Process RVO");
                stopWatchEvalRVO.resume();

                if (rvo != null) {
                    // With stop-on-first-match, the first matching rule's result becomes the whole
                    // output. The watch is suspended here because the break skips the suspend at
                    // the end of the loop body. If no rule matches, the empty ValueObject created
                    // above is returned.
                    if (ptype.stopEvalationOnFirstRuleMatch()) {
                        ovo = rvo;
                        stopWatchEvalRVO.suspend(1);
                        break;
                    } else {
                        // Otherwise results accumulate under each matching rule's name: if rules A
                        // and C match, the output holds keys A and C, each mapping to that rule's
                        // result. A later rule with the same name replaces the earlier entry. A
                        // null attribute map is replaced by a new one set through
                        // putAttributesNoPath; otherwise the map that getAttributes returned is
                        // written to directly.
                        Map<String, Object> m = ovo.getAttributes();
                        if (m == null) {
                            m = new HashMap<String, Object>();
                            m.put(rule.getName(), (Object) rvo);
                            ovo.putAttributesNoPath(m);
                        } else {
                            m.put(rule.getName(), (Object) rvo);
                        }

                        // replacing value of returnValues with ovo in inputValues as the composed output gets used in
                        // subsequent iterations
                        inputValues.put("returnValues", (Object) ovo);
                        logger.fine(CLASSNAME + "." + methodName + " rule " + rule.getName() + " evaluated to true");
                    }
                }
                else {
                    logger.fine(CLASSNAME + "." + methodName + " rule " + rule.getName() + " evaluated to false");
                }
                stopWatchEvalRVO.suspend(1);
            }
            // for loop over all rules

        } // else of policy canPolicyBeGroovy
        stopWatchEval.suspend(1);
        logger.exiting(CLASSNAME, methodName);
        return ovo;
    }

    @Override
    public ValueObject evaluate(String policyId, ValueObject inputValues) throws NoSuchEntityException, PolicyManagerException, AccessDeniedException, RuleManagerException, ValidationFailedException, EntitySearchException {
        // Loads the Policy entity by id with an empty attribute set, then delegates to the Policy
        // overload for all checks and evaluation.
        Policy policy = (Policy) EntityTypeManagerHelper.getEntity("Policy", policyId, Collections.<String>emptySet());
        return evaluate(policy, inputValues);

    }


    @Override
    public void printThreadStopWatches(){
        // Logs timings for the current thread only, while printAllStopWatches logs them across all
        // threads.
        logger.info(stopWatches.formattedThreadStats());
    }
    @Override
    public void printAllStopWatches(){
        logger.info(stopWatches.preetyPrintAllThreadsStopWatches());
    }

}

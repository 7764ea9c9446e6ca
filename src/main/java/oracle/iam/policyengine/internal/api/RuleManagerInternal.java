/*
 * Extends the rule manager contract, registered as a local service. It adds searching rules with
 * chosen return attributes and controls, evaluating a list of conditions and evaluating a whole
 * rule, each against a ValueObject under a given PolicyType.
 */
package oracle.iam.policyengine.internal.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.annotations.Service;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.api.RuleManager;
import oracle.iam.policyengine.exception.RuleManagerException;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.policyengine.vo.conditions.EvaluationCondition;

@Service(local = true)
public interface RuleManagerInternal extends RuleManager {

	public List<Rule> search(SearchCriteria searchCriteria, Set<String> returnAttributes, Map<String, Object> controls)
            throws EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException;

    /**
     * Returns a nested map: each String key maps to its own String-keyed map of values, for the
     * given conditions and value object.
     */
    public Map<String, Map<String, Object>> evaluateConditions(List<EvaluationCondition> conditions, ValueObject vo, PolicyType policyType)
    		throws RuleManagerException,AccessDeniedException,NoSuchEntityException, EntitySearchException, ValidationFailedException;

    /**
     * Counterpart of evaluateConditions for a whole Rule; it returns a ValueObject instead of a
     * map and declares the same checked exceptions.
     */
    public ValueObject evaluate(Rule rule, ValueObject vo, PolicyType type)
            throws RuleManagerException,AccessDeniedException, NoSuchEntityException, EntitySearchException, ValidationFailedException;
	
}

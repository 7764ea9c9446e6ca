/*
 * Evaluates policy rules against a ValueObject of input values under the flags of a PolicyType,
 * and fetches Rule entities by search criteria. evaluate takes one rule down one of three paths: a
 * Groovy rule expression, a condition whose matches fill an output map, or a condition whose
 * stored return values are resolved into the result. evaluateConditions runs a list of prepared
 * conditions and groups each matching rule's output by rule name. Missing inputs give an empty map
 * from evaluateConditions, and a missing or unknown policy type gives null from evaluate.
 */
package oracle.iam.policyengine.internal.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.exception.RuleManagerException;
import oracle.iam.policyengine.impl.RuleManagerImpl;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.internal.api.RuleManagerInternal;
import oracle.iam.policyengine.vo.Condition;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.ReturnValue;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.policyengine.vo.conditions.AbstractCondition;
import oracle.iam.policyengine.vo.conditions.EvaluationCondition;

public class RuleManagerInternalImpl extends RuleManagerImpl
		implements RuleManagerInternal {

	private static String CLASSNAME = 
			RuleManagerInternalImpl.class.getName();

	/**
	 * Answers false unconditionally; being final, subclasses cannot change this answer.
	 */
	protected final boolean isAuthorizationCheckRequired() {
		return false;
	}

	@Override
	public List<Rule> search(SearchCriteria sc, Set<String> retAttrs,
			Map<String, Object> config) throws EntitySearchException,
			AccessDeniedException, NoSuchEntityException,
			ValidationFailedException {
		// When the caller asks for no attributes, a set holding only includeForeignAttributes is
		// used instead, so a null or empty set never reaches the entity lookup.
		if (retAttrs == null || retAttrs.size() == 0) {
			retAttrs = new HashSet();
			retAttrs.add("includeForeignAttributes");
		}
		List<Rule> rules = EntityTypeManagerHelper.getEntities("Rule", sc, retAttrs,
				config);

		for (Rule r : rules) {
			Utils.procSpecialAttrs(r);
		}

		return rules;
	}

	@Override
	public Map<String, Map<String, Object>> evaluateConditions(
			List<EvaluationCondition> eConditions, ValueObject inputValues,
			PolicyType ptype) throws RuleManagerException,
			AccessDeniedException, NoSuchEntityException,
			EntitySearchException, ValidationFailedException {
		String methodName = "evaluateConditions";
		logger.entering(CLASSNAME, methodName);
		// Starts as the immutable empty map and becomes a HashMap only for output-generating
		// types; put below is reached only when outputMap is non-null, which needs the same flag,
		// so the immutable map is never written.
		Map ruleOutputMap = Collections.emptyMap();
		if ((eConditions != null) && (!eConditions.isEmpty())
				&& (inputValues != null) && (!inputValues.isEmpty())
				&& (ptype != null)) {
			if (ptype.isOutputGenerated()) {
				ruleOutputMap = new HashMap();
			}
			for (EvaluationCondition eCondition : eConditions) {
				String ruleName = eCondition.getRuleName();
				// Conditions with a null or empty rule name are skipped without logging, since the
				// name is the key of the result map.
				if ((ruleName != null) && (!ruleName.isEmpty())) {
					Map outputMap = null;
					if (ptype.isOutputGenerated()) {
						outputMap = new HashMap();
					}
					if (eCondition.isTrue(inputValues, outputMap,
							ptype.isOutputGenerated(),
							ptype.stopEvalationOnFirstConditionMatch())) {
						logger.fine(CLASSNAME + "." + methodName + " rule "
								+ ruleName + " evaluated to true");

						// A true condition with no collected output is logged but left out, so the
						// result holds only rules that matched and produced output.
						if ((outputMap != null) && (!outputMap.isEmpty())) {
							ruleOutputMap.put(ruleName, outputMap);
						} else {
							logger.warning(CLASSNAME + "." + methodName
									+ " Output value for rule " + ruleName
									+ " was null");
						}
					} else {
						logger.fine(CLASSNAME + "." + methodName + " rule "
								+ ruleName + " evaluated to false");
					}
				}
			}
			logger.exiting(CLASSNAME, methodName);
			return ruleOutputMap;
		}
		logger.exiting(CLASSNAME, methodName);

		return ruleOutputMap;
	}

	@Override
	public ValueObject evaluate(Rule rule, ValueObject inputValues,
			PolicyType ptype) throws RuleManagerException,
			AccessDeniedException, NoSuchEntityException,
			EntitySearchException, ValidationFailedException {
		String methodName = "evaluate";
		logger.entering(CLASSNAME, methodName);
		ValueObject ovo = null;
		PolicyType ptypeTest = null;
		// The type is reloaded by id only to confirm it exists; the flags used below are still
		// read from the passed-in ptype. A type without an id counts as invalid and yields null.
		if ((ptype != null) && (ptype.getEntityId() != null)) {
			ptypeTest = getPolicyTypeManagerInternal().getDetails(
					ptype.getEntityId(), Collections.emptySet());
		}
		if (ptypeTest == null) {
			logger.warning(CLASSNAME + "." + methodName
					+ "Invalid policy type ");
			logger.exiting(CLASSNAME, methodName);
			return ovo;
		}
		// A Groovy expression on the rule takes precedence over its condition, but only if the
		// type allows Groovy rules; its result is returned directly, null meaning no match.
		if ((ptype.canRuleBeGroovy())
				&& (rule.getGroovyExpression() != null)) {
			ovo = Utils.evaluateGroovyExpression(rule.getGroovyExpression(),
					inputValues);
			validateOutputValues(ovo, ptype);

			logger.fine(CLASSNAME + "." + methodName
					+ " groovy rule evaluated to "
					+ (ovo == null ? "false" : "true"));
			logger.exiting(CLASSNAME, methodName);
			return ovo;
		}
		Map outputMap = null;
		logger.fine(CLASSNAME + "." + methodName
				+ " stop evaluation first condition match: "
				+ ptype.stopEvalationOnFirstConditionMatch());

		logger.fine(CLASSNAME + "." + methodName + " generate output: "
				+ ptype.isOutputGenerated());
		// outputMap stays null unless the type generates output, and isTrue is told the same flag,
		// so conditions write into the map only in that mode.
		if (ptype.isOutputGenerated()) {
			outputMap = new HashMap();
		}
		Condition cond = rule.getCondition();
		EvaluationCondition eCond = AbstractCondition.newCondition(cond);	
		boolean condMatch = eCond.isTrue(inputValues, outputMap,
				ptype.isOutputGenerated(),
				ptype.stopEvalationOnFirstConditionMatch());

		if (!condMatch) {
			logger.exiting(CLASSNAME, methodName);
			return ovo;
		}

		if (!ptype.isOutputGenerated()) {
			SearchCriteria sc = new SearchCriteria("attributeName", "*",
					SearchCriteria.Operator.EQUAL);

			// A null list is an error (IAM-1090411); an empty list skips the loop and leaves ovo
			// null, so a matched rule with no return values returns null.
			List<ReturnValue> rvs = getReturnValues(rule.getEntityId(), sc,
					null, null);
			if (rvs == null) {
				throw Utils.getRuleManagerException(CLASSNAME, methodName,
						"IAM-1090411", null);
			}

			logger.fine(CLASSNAME + "." + methodName + " returnValue count: "
					+ rvs.size());
			for (ReturnValue rv : rvs) {
				// The first return value whose name the type does not allow ends the loop; later
				// return values are dropped even if their names would pass.
				if (!isPassReturnAttrNameCheck(rv.getAttributeName(), ptype,
						CLASSNAME, methodName)) {
					break;
				}
				if (ovo == null) {
					ovo = new ValueObject();
				}

				Utils.procSpecialAttrs(rv);
				if (rv.getAttributeValue() != null) {

					Object resAttrPath = getResolvedAttrPathValue(
							rv.getAttributeValue(), inputValues);
					// Repeated names accumulate: values "a" then "b" under the name role give "a"
					// first, then the list [a, b]; a third value is appended to that list. An
					// earlier value that is already a List is appended to in place.
					if (ovo.get(rv.getAttributeName()) == null) {

						ovo.add(rv.getAttributeName(), resAttrPath);
					} else {
						List rvList = null;
						Object obj = ovo.get(rv.getAttributeName());

						if (!(obj instanceof List)) {
							rvList = new LinkedList();
							// Earlier values are kept as they are, whatever their type.
							rvList.add(obj);

							ovo.add(rv.getAttributeName(), rvList);
						}
						rvList = (List) ovo.get(rv.getAttributeName());
						rvList.add(resAttrPath);
						ovo.add(rv.getAttributeName(), rvList);
					}

					logger.fine(CLASSNAME + "." + methodName + " rule "
							+ rule.getName()
							+ " resolved returnValue with name "
							+ rv.getAttributeName() + " value: "
							+ String.valueOf(resAttrPath));
				} else if (rv.getGroovyExpression() != null) {
					// Groovy return values are added without the list accumulation used for
					// literal values above.
					Object res = Utils.evaluateGroovyExpression(
							rv.getGroovyExpression(), inputValues);
					ovo.add(rv.getAttributeName(), res);
					String v = res != null ? res.toString() : "";
					logger.fine(CLASSNAME + "." + methodName + " rule "
							+ rule.getName()
							+ " groovy return value with name "
							+ rv.getAttributeName() + " value: " + v);
				} else {
					// A return value with neither a literal value nor a Groovy expression fails
					// the whole evaluation with IAM-1090410.
					throw Utils.getRuleManagerException(CLASSNAME, methodName,
							"IAM-1090410", null);
				}
			}
		} else {
			// In output mode the stored return values are not read; the map filled by the
			// condition becomes the result.
			ovo = new ValueObject();
			ovo.putAttributesNoPath(outputMap);
		}

		logger.exiting(CLASSNAME, methodName);
		return ovo;
	}

	private boolean isPassReturnAttrNameCheck(String name, PolicyType pt,
			String className, String methodName) {
		boolean ret = false;

		if (Utils.searchAllowedReturnPathElementName(name, pt)) {
			ret = true;
		} else {
			logger.fine(className
					+ "."
					+ methodName
					+ " returnValue with name "
					+ name
					+ "failed getAllowedReturnAttributeElementByName check for policy type "
					+ pt.getName());
		}

		return ret;
	}

	private Object getResolvedAttrPathValue(String attributeValue,
			ValueObject inputValues) {
		// Only values wrapped as $(...) are paths: "$(user.name)" looks up "user.name" in the
		// input values, while "admin" is returned as it is.
		if ((attributeValue != null) && (attributeValue.startsWith("$("))
				&& (attributeValue.endsWith(")"))) {
			String path = attributeValue
					.substring(2, attributeValue.length() - 1);
			return inputValues.get(path);
		}
		return attributeValue;
	}

	private void validateOutputValues(ValueObject ovo, PolicyType ptype) {
	}
}

package oracle.iam.policyengine.vo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import oracle.iam.platform.entitymgr.vo.AbstractFixedEntity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * a class which represent a policy type.
 */
public class PolicyType extends AbstractFixedEntity implements Serializable
{
	private static final long serialVersionUID = -1588769969180124347L;
	/**
	 * Operator sets per data type, copied into a new list by getAllowedOperators so callers cannot
	 * change these arrays.
	 */
	private static final SearchCriteria.Operator[] strOps = { SearchCriteria.Operator.EQUAL, SearchCriteria.Operator.NOT_EQUAL, SearchCriteria.Operator.CONTAINS, SearchCriteria.Operator.DOES_NOT_CONTAIN, SearchCriteria.Operator.BEGINS_WITH, SearchCriteria.Operator.DOES_NOT_BEGIN_WITH, SearchCriteria.Operator.ENDS_WITH, SearchCriteria.Operator.DOES_NOT_END_WITH };
	private static final SearchCriteria.Operator[] intOps = { SearchCriteria.Operator.EQUAL, SearchCriteria.Operator.NOT_EQUAL, SearchCriteria.Operator.GREATER_EQUAL, SearchCriteria.Operator.GREATER_THAN, SearchCriteria.Operator.LESS_EQUAL, SearchCriteria.Operator.LESS_THAN };
	private static final SearchCriteria.Operator[] boolOps = { SearchCriteria.Operator.EQUAL, SearchCriteria.Operator.NOT_EQUAL };
	private static final SearchCriteria.Operator[] dateOps = { SearchCriteria.Operator.EQUAL, SearchCriteria.Operator.NOT_EQUAL, SearchCriteria.Operator.GREATER_EQUAL, SearchCriteria.Operator.GREATER_THAN, SearchCriteria.Operator.LESS_EQUAL, SearchCriteria.Operator.LESS_THAN };
	private static final SearchCriteria.Operator[] listOps = { SearchCriteria.Operator.EQUAL, SearchCriteria.Operator.NOT_EQUAL, SearchCriteria.Operator.CONTAINS, SearchCriteria.Operator.DOES_NOT_CONTAIN, SearchCriteria.Operator.IN, SearchCriteria.Operator.NOT_IN };

	public PolicyType()
	{
	}

	/**
	 * Constructor.
	 * 
	 * @param entityId the entity id.
	 * @param childEntity true if the entity is fetched as child entity, otherwise false.
	 */
	public PolicyType(String entityId, boolean childEntity)
	{
		super(entityId, childEntity);
	}

	/**
	 * Gets the operations that trigger the policy of that type.
	 * 
	 * @return the operations that trigger the policy of that type.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getOperationsThatTrigger()
	{
		return (List<String>) getAttribute("operationsThatTrigger");
	}

	@Override
	public String getEntityType()
	{
		return "PolicyType";
	}

	/**
	 * Checks if the operation triggers the policy.
	 * 
	 * @param operation the operation.
	 * @return true if the operation triggers the policy, otherwise false.
	 */
	public boolean isOperationThatTriggers(String operation)
	{
		return getOperationsThatTrigger().contains(operation);
	}

	/**
	 * Gets the entities that can be assigned to.
	 * 
	 * @return the entities that can be assigned to.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getEntitiesCanBeAssignedTo()
	{
		return (List<String>) getAttribute("entitiesCanBeAssignedTo");
	}

	/**
	 * Checks if entity can be assigned to.
	 * 
	 * @param entity the entity.
	 * @return true if can be assigned otherwise false.
	 */
	public boolean isEntityCanBeAssignedTo(String entity)
	{
		return getEntitiesCanBeAssignedTo().contains(entity);
	}

	/**
	 * Gets the allowed functions for the policy type.
	 * 
	 * @return the allowed functions.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getAllowedFunctions()
	{
		return (List<String>) getAttribute("allowedFunctions");
	}

	/**
	 * Gets list of path elements that can occurred with top position.
	 * 
	 * @return list of allowed top elements.
	 */
	@SuppressWarnings("unchecked")
	public List<PathElement> getAllowedTopPathElements()
	{
		return (List<PathElement>) getAttribute("allowedTopPathElements");
	}

	/**
	 * Gets list of return attributes (path elements).
	 * 
	 * @return list of allowed return attributes.
	 */
	@SuppressWarnings("unchecked")
	public List<PathElement> getAllowedReturnAttributes()
	{
		return (List<PathElement>) getAttribute("allowedReturnAttributes");
	}

	/**
	 * Checks whether can be generated output.
	 * 
	 * @return true if we're generating output, otherwise false.
	 */
	public boolean isOutputGenerated()
	{
		if (getAttribute("outputGenerated") == null)
			return false;

		return (Boolean) getAttribute("outputGenerated");
	}

	/**
	 * Define if we should stop evalaution of all the underling rules when the first rule match.
	 * 
	 * @return true if we'll stop evaluation on first match otherwise false.
	 */
	public boolean stopEvalationOnFirstRuleMatch()
	{
		if (getAttribute("stopEvaluationOnFirstRuleMatch") == null)
			return false;

		return (Boolean) getAttribute("stopEvaluationOnFirstRuleMatch");
	}

	/**
	 * Define if we should stop evalaution of all the underling conditions when the first condition matches.
	 * 
	 * @return true if we'll stop evaluation on first match, otherwise false.
	 */
	public boolean stopEvalationOnFirstConditionMatch()
	{
		if (getAttribute("stopEvaluationOnFirstConditionMatch") == null)
			return false;

		return (Boolean) getAttribute("stopEvaluationOnFirstConditionMatch");
	}

	/**
	 * Check if policy can contains groovy expression.
	 * 
	 * @return true if can otherwise false.
	 */
	public boolean canPolicyBeGroovy()
	{
		if (getAttribute("canPolicyBeGroovy") == null)
			return false;

		return (Boolean) getAttribute("canPolicyBeGroovy");
	}

	/**
	 * Checks if rule can contains groovy expression.
	 * 
	 * @return true if can otherwise false.
	 */
	public boolean canRuleBeGroovy()
	{
		if (getAttribute("canRuleBeGroovy") == null)
			return false;

		return (Boolean) getAttribute("canRuleBeGroovy");
	}

	/**
	 * Checks if return value can be in form of groovy expression.
	 * 
	 * @return true if can otherwise false.
	 */
	public boolean canReturnValueBeGroovy()
	{
		if (getAttribute("canReturnValueBeGroovy") == null)
			return false;

		return (Boolean) getAttribute("canReturnValueBeGroovy");
	}

	/**
	 * Checks if the policy type allows multiple return attributes.
	 * 
	 * @return true if multiple allowed otherwise false.
	 */
	public boolean allowMultipleReturnAttributes()
	{
		if (getAttribute("allowMultipleReturnAttributes") == null)
			return false;

		return (Boolean) getAttribute("allowMultipleReturnAttributes");
	}

	/**
	 * Gets the default schema class path.
	 * 
	 * @return the default schema path.
	 */
	public String getDefaultClassPath()
	{
		return (String) getAttribute("defaultSchemaClassPath");
	}

	public String getAuthType()
	{
		return (String) getAttribute("authType");
	}

	/**
	 * Gets the operators allowed for the given data type.
	 * 
	 * @return list of allowed operators, empty for an unsupported data type.
	 */
	public static List<SearchCriteria.Operator> getAllowedOperators(PolicyConstants.OperatorType dataType)
	{
		List<SearchCriteria.Operator> l = new LinkedList();

		// A null dataType throws NullPointerException at the switch.
		switch (dataType)
		{
		case STRING:
			l.addAll(Arrays.asList(strOps));
			break;
		case LIST:
			l.addAll(Arrays.asList(listOps));
			break;
		case INTEGER:
		case LONG:
			l.addAll(Arrays.asList(intOps));
			break;
		case DATE:
			l.addAll(Arrays.asList(dateOps));
			break;
		case BOOLEAN:
			l.addAll(Arrays.asList(boolOps));
			break;
		default:
			break;
		}

		return l;
	}
}

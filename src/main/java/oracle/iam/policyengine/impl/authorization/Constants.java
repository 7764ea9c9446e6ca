/*
 * Describes, for each method of the policy, rule and policy type managers, the authorization
 * action to check and the argument class the method takes. The three enums share the MethodInfo
 * interface and are built the same way. Each constant holds a method name, an action id and an
 * expected class, and a static get finds a constant by method name. The advice classes call get
 * with the intercepted method's name and use the action id to pick the permission to check.
 */
package oracle.iam.policyengine.impl.authorization;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.Rule;

public class Constants
{
	/**
	 * Short aliases for the classes used as expected argument types; though private, they are
	 * visible to the nested enums below.
	 */
	private static Class RULE = Rule.class;
	private static Class POLICY = Policy.class;
	private static Class STRING = String.class;
	public static Class SEARCH_CRITERIA = SearchCriteria.class;

	/**
	 * An interface which describes api methods and the authorization
	 * action associated with them.
	 */
	public interface MethodInfo
	{
		/**
		 * Provides the method name associated with this MethodInfo
		 * implementation.
		 */
		public String getMethodName();

		/**
		 * Provides the action id associated with this MethodInfo implementation.
		 */
		public String getActionId();

		/**
		 * Provides the type object associated with this MethodInfo
		 * implementation. The type provides information on the type of
		 * parameters the implementation needs.
		 */
		public Class getExpectedClass();
	}

	/**
	 * Method table for the policy manager, read by the policy manager advice.
	 */
	public enum PolicyMgrMethodInfo implements MethodInfo
	{
		/**
		 * Several methods share one action: lock, unlock, reorderPolicyRules and
		 * replacePolicyRules are all checked as modifyPolicy, and both read methods as viewPolicy.
		 * Search maps to "obligation" and expects SearchCriteria rather than a policy or a name.
		 */
		CREATE("create", "createPolicy", POLICY), MODIFY("modify",
				"modifyPolicy", POLICY), DELETE("delete", "deletePolicy",
				STRING), LOCK("lock", "modifyPolicy", STRING), UNLOCK("unlock",
				"modifyPolicy", STRING), DISABLE("disable", "disablePolicy",
				STRING), ENABLE("enable", "enablePolicy", STRING), ASSIGN_RULE(
				"assignRuleToPolicy", "assignPolicyRule", STRING), UNASSIGN_RULE(
				"unassignRuleFromPolicy", "unassignPolicyRule", STRING), REORDER_RULES(
				"reorderPolicyRules", "modifyPolicy", STRING), SEARCH("search",
				"obligation", SEARCH_CRITERIA), GET_DETAILS("getDetails",
				"viewPolicy", STRING), GET_RULES_ASSIGNED(
				"getRulesAssignedToPolicy", "viewPolicy", STRING), REPLACE_POLICY_RULES(
				"replacePolicyRules", "modifyPolicy", STRING);

		private String name;
		private String actionId;
		private Class expectedClass;

		/**
		 * Values are set once per constant at class load; nothing in these enums changes them
		 * afterwards.
		 */
		PolicyMgrMethodInfo(String name, String actionId, Class expectedClass)
		{
			this.name = name;
			this.actionId = actionId;
			this.expectedClass = expectedClass;
		}

		public String getMethodName()
		{
			return name;
		}

		public Class getExpectedClass()
		{
			return expectedClass;
		}

		public String getActionId()
		{
			return actionId;
		}

		/**
		 * Linear, case-insensitive scan returning the first match, so get("GETDETAILS") yields
		 * GET_DETAILS; an unknown name, including null, yields null.
		 */
		public static PolicyMgrMethodInfo get(String methodName)
		{
			for (PolicyMgrMethodInfo t : PolicyMgrMethodInfo.values())
			{
				if (t.getMethodName().equalsIgnoreCase(methodName))
				{
					return t;
				}
			}
			return null;
		}
	}

	public enum RuleMgrMethodInfo implements MethodInfo
    {
		/**
		 * Create and modify take a Rule; every return-value write is checked as modifyRule, and
		 * both return-value reads as viewRule, like getDetails and getAssignedPolicies.
		 */
		CREATE("create", "createRule", RULE), MODIFY("modify", "modifyRule",
				RULE), DELETE("delete", "deleteRule", STRING), LOCK("lock",
				"modifyRule", STRING), UNLOCK("unlock", "modifyRule", STRING), DISABLE(
				"disable", "disableRule", STRING), ENABLE("enable",
				"enableRule", STRING), SEARCH("search", "obligation",
				SEARCH_CRITERIA), GET_DETAILS("getDetails", "viewRule", STRING), GET_ASSIGNED_POLICIES(
				"getAssignedPolicies", "viewRule", STRING), GET_RETURN_VALUES(
				"getReturnValues", "viewRule", STRING), GET_RETURN_VALUE(
				"getReturnValue", "viewRule", STRING), ADD_RETURN_VALUES(
				"addReturnValues", "modifyRule", STRING), ADD_RETURN_VALUE(
				"addReturnValue", "modifyRule", STRING), MODIFY_RETURN_VALUES(
				"modifyReturnValues", "modifyRule", STRING), MODIFY_RETURN_VALUE(
				"modifyReturnValue", "modifyRule", STRING), REMOVE_RETURN_VALUES(
				"removeReturnValues", "modifyRule", STRING), REMOVE_RETURN_VALUE(
				"removeReturnValue", "modifyRule", STRING), REPLACE_RETURN_VALUES(
                "replaceReturnValues", "modifyRule", STRING);

		private String name;
		private String actionId;
		private Class expectedClass;

		RuleMgrMethodInfo(String name, String actionId, Class expectedClass)
		{
			this.name = name;
			this.actionId = actionId;
			this.expectedClass = expectedClass;
		}

		public String getMethodName()
		{
			return name;
		}

		public Class getExpectedClass()
		{
			return expectedClass;
		}

		public String getActionId()
		{
			return actionId;
		}

		public static RuleMgrMethodInfo get(String methodName)
		{
			for (RuleMgrMethodInfo t : RuleMgrMethodInfo.values())
			{
				if (t.getMethodName().equalsIgnoreCase(methodName))
				{
					return t;
				}
			}

			return null;
		}
	}

	public enum PolicyTypeMgrMethodInfo implements MethodInfo
    {
		/**
		 * Every schema lookup method shares viewPolicyTypeSchema; only getDetails uses
		 * viewPolicyType. No policy type constant takes a Policy or Rule argument.
		 */
		SEARCH("search", "obligation", SEARCH_CRITERIA), GET_DETAILS(
				"getDetails", "viewPolicyType", STRING), GET_ALLOWED_PATH_ELEMENTS(
				"getAllowedAttributePathElements", "viewPolicyTypeSchema",
				STRING), GET_ALLOWED_RETURN_PATH_ELEMENTS(
				"getAllowedReturnAttributePathElements",
				"viewPolicyTypeSchema", STRING),
				
		GET_ALLOWED_VALUE_PATH_ELEMENTS(
				"getAllowedAttributeValuePathElements", "viewPolicyTypeSchema",
				STRING), GET_ALLOWED_RETURN_VALUE_PATH_ELEMENTS(
				"getAllowedReturnAttributeValuePathElements",
				"viewPolicyTypeSchema", STRING), GET_RETURN_PATH_ELEMENTS(
				"getReturnPathElements", "viewPolicyTypeSchema", STRING), 
				
		GET_PATH_ELEMENTS("getPathElements","viewPolicyTypeSchema", STRING);

		private String name;
		private String actionId;
		private Class expectedClass;

		PolicyTypeMgrMethodInfo(String name, String actionId, Class expectedClass)
		{
			this.name = name;
			this.actionId = actionId;
			this.expectedClass = expectedClass;
		}

		public String getMethodName()
		{
			return name;
		}

		public Class getExpectedClass()
		{
			return expectedClass;
		}

		public String getActionId()
		{
			return actionId;
		}

		/**
		 * Same lookup as the other enums: first case-insensitive name match, else null.
		 */
		public static PolicyTypeMgrMethodInfo get(String methodName)
		{
			for (PolicyTypeMgrMethodInfo t : PolicyTypeMgrMethodInfo.values())
			{
				if (t.getMethodName().equalsIgnoreCase(methodName))
				{
					return t;
				}
			}

			return null;
		}

	}
}

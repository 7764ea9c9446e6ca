/*
 * Runs before each advised rule manager method, finding its RuleMgrMethodInfo entry and checking
 * the arguments against RuleManagerImpl. modifyReturnValue is routed to its own check. Otherwise a
 * search with no policy type goes to obligation filtering, and any other call is checked on the
 * resource named by the policy type's auth type plus "Rule".
 */
package oracle.iam.policyengine.impl.authorization;

import java.lang.reflect.Method;

import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.policyengine.impl.RuleManagerImpl;
import oracle.iam.policyengine.impl.authorization.utils.Utils;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.ReturnValue;

import org.springframework.aop.MethodBeforeAdvice;

public class RuleMgrAdvice implements MethodBeforeAdvice
{
	private static String CLASSNAME = RuleMgrAdvice.class.getName();
	private static Class targetClass = RuleManagerImpl.class;

	public void before(Method method, Object[] args, Object target)
			throws AccessDeniedException
	{
		String METHODNAME = "before";
		Constants.RuleMgrMethodInfo methodInfo = Constants.RuleMgrMethodInfo.get(method.getName());
		Utils.verifyArgs(methodInfo, method.getName(), args, target, targetClass);
		// This method's resource depends on the return value being written, not only on the policy
		// type.
		if (methodInfo == Constants.RuleMgrMethodInfo.MODIFY_RETURN_VALUE)
		{
			ckModRetValue(methodInfo, args);
		}
		else
		{
			PolicyType pType = Utils.getPolicyType(methodInfo, args);
			if (pType == null && methodInfo == Constants.RuleMgrMethodInfo.SEARCH)
			{
				Utils.accessByObligation();
			}
			else
			{
				String ptAuthType = pType.getAuthType();
				String resTypeName = ptAuthType + "Rule";
				PolicyConstants.Resources resType = PolicyConstants.lookupResources(resTypeName);
				PolicyConstants.Actions action = PolicyConstants.lookupActions(resTypeName, methodInfo.getActionId());
				Utils.checkAccess(resType, action, methodInfo.getMethodName(),
						pType.getName());
			}
		}
		
		Log.LOGGER.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Check modify return value access.
	 */
	private void ckModRetValue(Constants.RuleMgrMethodInfo methodInfo, Object[] args)
			throws AccessDeniedException
	{
		// Reads the second argument as the ReturnValue. A value with a Groovy expression is
		// checked against the fixed HomeOrganizationRule resource under the label "Mod Return
		// Value default"; any other is checked against the policy type's auth-type rule resource.
		ReturnValue rv = (ReturnValue) args[1];
		String resTypeName = null;
		if (rv.getGroovyExpression() != null)
		{
			resTypeName = "HomeOrganizationRule"; // fixed resource type, independent of the auth type
			PolicyConstants.Resources resType = PolicyConstants.lookupResources(resTypeName);
			PolicyConstants.Actions action = PolicyConstants.lookupActions(resTypeName, methodInfo.getActionId());
			Utils.checkAccess(resType, action, methodInfo.getMethodName(),
					"Mod Return Value default");
		}
		else
		{
			// Same resolution as in before(): an auth type X gives the resource XRule, with the
			// action taken from the method's action id.
			PolicyType pType = Utils.getPolicyType(methodInfo, args);
			resTypeName = pType.getAuthType() + "Rule";
			PolicyConstants.Resources resType = PolicyConstants.lookupResources(resTypeName);
			PolicyConstants.Actions action = PolicyConstants.lookupActions(resTypeName, methodInfo.getActionId());
			Utils.checkAccess(resType, action, methodInfo.getMethodName(),
					pType.getName());
		}
	}
}

/*
 * Runs before each advised policy manager method and finds its PolicyMgrMethodInfo entry by name.
 * It checks the arguments against PolicyManagerImpl. It then either leaves a search with no policy
 * type to obligation filtering or checks access to the resource named after the policy type's auth
 * type.
 */
package oracle.iam.policyengine.impl.authorization;

import java.lang.reflect.Method;

import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.policyengine.impl.PolicyManagerImpl;
import oracle.iam.policyengine.impl.authorization.utils.Utils;
import oracle.iam.policyengine.vo.PolicyType;

import org.springframework.aop.MethodBeforeAdvice;

public class PolicyMgrAdvice implements MethodBeforeAdvice
{
	private static String CLASSNAME = PolicyMgrAdvice.class.getName();
	private static Class targetClass = PolicyManagerImpl.class;

	public void before(Method method, Object[] args, Object target)
			throws AccessDeniedException
	{
		String METHODNAME = "before";
		Constants.PolicyMgrMethodInfo methodInfo = Constants.PolicyMgrMethodInfo.get(method
				.getName());
		Utils.verifyArgs(methodInfo, method.getName(), args, target, targetClass);
		PolicyType pType = Utils.getPolicyType(methodInfo, args);
		if (pType == null && methodInfo == Constants.PolicyMgrMethodInfo.SEARCH)
		{
			Utils.accessByObligation();
		}
		else
		{
			String ptAuthType = pType.getAuthType();
			// Resource and action are looked up by name: an auth type X gives the resource
			// XPolicy, and the action comes from the method's action id.
			String resTypeName = ptAuthType + "Policy";
			PolicyConstants.Resources resType = PolicyConstants.lookupResources(resTypeName);
			PolicyConstants.Actions action = PolicyConstants.lookupActions(resTypeName, methodInfo.getActionId());
			Utils.checkAccess(resType, action, methodInfo.getMethodName(),
					pType.getName());
		}
		
		Log.LOGGER.exiting(CLASSNAME, METHODNAME);
	}
}

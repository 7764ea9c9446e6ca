/*
 * Runs before each advised policy type manager method, finding its PolicyTypeMgrMethodInfo entry
 * and checking the arguments against PolicyTypeManagerImpl. A search with no policy type is left
 * to obligation filtering; every other call is checked against the single PolicyType resource.
 */
package oracle.iam.policyengine.impl.authorization;

import java.lang.reflect.Method;

import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.policyengine.impl.PolicyTypeManagerImpl;
import oracle.iam.policyengine.impl.authorization.utils.Utils;
import oracle.iam.policyengine.vo.PolicyType;

import org.springframework.aop.MethodBeforeAdvice;

public class PolicyTypeMgrAdvice implements MethodBeforeAdvice
{
	private static String CLASSNAME = PolicyTypeMgrAdvice.class.getName();
	private static Class targetClass = PolicyTypeManagerImpl.class;

	public void before(Method method, Object[] args, Object target)
			throws AccessDeniedException
	{
		String METHODNAME = "before";
		Constants.PolicyTypeMgrMethodInfo methodInfo = Constants.PolicyTypeMgrMethodInfo.get(method
				.getName());
		Utils.verifyArgs(methodInfo, method.getName(), args, target, targetClass);
		PolicyType pType = Utils.getPolicyType(methodInfo, args);
		if (pType == null && methodInfo == Constants.PolicyTypeMgrMethodInfo.SEARCH)
		{
			Utils.accessByObligation();
		}
		else
		{
			String resTypeName = "PolicyType";
			PolicyConstants.Resources resType = PolicyConstants.lookupResources(resTypeName);
			PolicyConstants.Actions action = PolicyConstants.lookupActions(resTypeName, methodInfo.getActionId());
			// The fixed label PolicyTypeManager takes the place of the policy type name that the
			// other advices pass, because the resource checked here does not vary by policy type.
			Utils.checkAccess(resType, action, methodInfo.getMethodName(),
					"PolicyTypeManager");
		}
		
		Log.LOGGER.exiting(CLASSNAME, METHODNAME);
	}
}

/*
 * Checks arguments and permissions for policy-engine manager calls. verifyArgs validates the
 * target object and first argument against a method descriptor. The getPolicyType overloads find
 * the policy type an operation concerns from its first argument. checkAccess asks the platform
 * AuthorizationService whether the logged-in user may perform an action on a resource type.
 * Failures go to accessDenied in the impl.utils Utils class with an error code and message data,
 * and the AuthorizationService is looked up lazily and kept in a static field shared by all
 * callers.
 */
package oracle.iam.policyengine.impl.authorization.utils;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.policyengine.impl.authorization.Constants;
import oracle.iam.policyengine.impl.authorization.PolicyMgrAdvice;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.internal.api.PolicyTypeManagerInternal;
import oracle.iam.policyengine.internal.api.RuleManagerInternal;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.Rule;

/** 
 * This is utility class for AuthorizationService.
 *
 */


 public class Utils{
      private static String CLASSNAME = PolicyMgrAdvice.class.getName();

    private static PolicyTypeManagerInternal policyTypeManagerInternal =
        null;

    private static PolicyManagerInternal policyManagerInternal = null;
    private static RuleManagerInternal ruleManagerInternal = null;

    /**
     * Filled on first use by getAuthorizationService and reused by every later checkAccess call;
     * null until then.
     */
    private static AuthorizationService authorizationService = null;
    

    /**
     * Checks run in a fixed order: the target against expectedTarget, then a non-empty objs, then
     * a non-null methodInfo, then the first argument's nullness and type. Each failed check passes
     * its own error code and message data to accessDenied.
     */
    public static  void verifyArgs(Constants.MethodInfo methodInfo,
                                    String methodName, Object[] objs,
                                   Object target,
                                   Class expectedTarget)
                                        throws AccessDeniedException{
        final String METHODNAME = "verifyArgs";
        if (!expectedTarget.isInstance(target)) {

            String[] errData =
                {
                methodInfo.getMethodName(), target.getClass().getName() };
            oracle.iam.policyengine.impl.utils.Utils.accessDenied("IAM-1090008",
                            errData);
        }

        // An array length cannot be negative, so this catches only an empty argument array.
        if (objs.length <= 0) {

            String[] errData =
                {
                methodInfo.getMethodName(), Integer.toString(objs.length)
                };
            oracle.iam.policyengine.impl.utils.Utils.accessDenied("IAM-1090001",
                    errData);
        }
       
        if (methodInfo == null) {
                                    
            String[] errData =
                {
                target.getClass().getName(), methodName
                };
            oracle.iam.policyengine.impl.utils.Utils.accessDenied("IAM-1090010",
                    errData);  
        }
      
        

        // Only the first argument is validated; any further elements of objs are not examined
        // here.
        Object obj = objs[0];
        // A null first argument is accepted when the method expects search criteria, so such a
        // call returns before the null and type checks below.
        if (obj == null
            && methodInfo.getExpectedClass() == Constants.SEARCH_CRITERIA) {
            return;
        }

        if (obj == null) {

            String[] errData =
                {
                methodInfo.getMethodName(),
                methodInfo.getExpectedClass().getName()
                };
            oracle.iam.policyengine.impl.utils.Utils.accessDenied("IAM-1090007", errData);
        }		
        
        // isInstance also accepts subclasses of the expected class, so a subtype of the declared
        // argument type passes.
        if (!methodInfo.getExpectedClass().isInstance(obj)) {

            String[] errData =
                {
                methodInfo.getMethodName(),
                methodInfo.getExpectedClass().getName(),
                obj.getClass().getName()
            };
            oracle.iam.policyengine.impl.utils.Utils.accessDenied("IAM-1090002",
                    errData);
        }
    }

    

    /**
     * For SEARCH no type is resolved and null is returned. Every other policy-type method treats
     * objs[0] itself as the type id string and loads the type by it, with the method name passed
     * along for error reporting.
     */
    public static PolicyType getPolicyType(Constants.PolicyTypeMgrMethodInfo method, 
                    Object[] objs ) 
                                throws AccessDeniedException {
        PolicyType pType = null;
            String typeId = null;         
            boolean skipGetPt = false;
            switch(method) {
            case SEARCH:
                skipGetPt = true;
                break;
            default:
                typeId = (String)objs[0];
            }
        if (!skipGetPt) {
            pType = oracle.iam.policyengine.impl.utils.Utils.getPolicyTypeByTypeId(typeId,
                                                        method.getMethodName());
        }
        return pType;
    }
    
      /**
       * For CREATE and MODIFY the type id comes from the Rule passed as objs[0]. SEARCH returns
       * null without any lookup. All other rule methods treat objs[0] as a String naming the rule,
       * map it to its type id, and then load the type.
       */
      public static PolicyType getPolicyType(Constants.RuleMgrMethodInfo method, 
                    Object[] objs ) 
                                throws AccessDeniedException {
        PolicyType pType = null;
            String typeId = null;         
            boolean skipGetPt = false;
            switch(method) {
            case CREATE:
            case MODIFY:
                Rule r = (Rule)objs[0];
                typeId = r.getTypeId();
                break;
            case SEARCH:
                skipGetPt = true;
                break;
            default:
                
                typeId = oracle.iam.policyengine.impl.utils.Utils.getTypeIdByRule((String)objs[0],
                            method.getMethodName());
                
            }
        if (!skipGetPt) {
            pType = oracle.iam.policyengine.impl.utils.Utils.getPolicyTypeByTypeId(typeId,
                                                        method.getMethodName());
        }
        return pType;
    }
    
     /**
      * Same scheme as the rule overload but for policies. CREATE and MODIFY read the type id from
      * the Policy in objs[0], SEARCH yields null, and any other method maps the String in objs[0]
      * to a type id through getTypeIdByPolicy.
      */
     public static  PolicyType getPolicyType(Constants.PolicyMgrMethodInfo method, 
                        Object[] objs ) 
                                    throws AccessDeniedException {
            PolicyType pType = null;
            String typeId = null;
            boolean skipGetPt = false;
            switch(method) {
            case CREATE:
            case MODIFY:
                Policy p = (Policy)objs[0];
                typeId = p.getTypeId();
                break;
            case SEARCH:
                skipGetPt = true;
                break;
            default:
                typeId = oracle.iam.policyengine.impl.utils.Utils.getTypeIdByPolicy((String)objs[0],
                                                           method.getMethodName());
            }
            
            if (!skipGetPt) {
                pType = oracle.iam.policyengine.impl.utils.Utils.getPolicyTypeByTypeId(typeId,
                                                            method.getMethodName());
            }
            return pType;
        }


    /**
     * Obligation-based access check; currently performs no check.
     */
    public static void accessByObligation()  throws AccessDeniedException{ 


    }


    /**
     * A null action is reported with the policy type name and method name. Otherwise the current
     * user's key, the resource type, a null third argument and the action are passed to hasAccess,
     * and checkResult turns a disallowed result into an access-denied error.
     */
    public static void checkAccess(PolicyConstants.Resources resType, 
                                           PolicyConstants.Actions action,
                                                String method,
                                                String ptName)
                                                    throws AccessDeniedException {

       
        if (action == null) {
            
            String[] errData =
                {  ptName, method };
            oracle.iam.policyengine.impl.utils.Utils.accessDenied("IAM-1090012",
                                errData);
           
        }

        String subjectId = getLoggedInUserKey();
        AuthorizationResult res =
            getAuthorizationService().hasAccess(subjectId, resType,
                                                                        null, action);
        checkResult(res, subjectId);


    }


    /**
     * The key is read from the user details stored in the current ContextManager context, so it
     * reflects whoever the platform has bound to this call.
     */
    private static String getLoggedInUserKey() {

        String loggedUserKey =
            (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        return loggedUserKey;
    }


    /**
     * An allowed result returns silently; a disallowed one is reported with the subject id as the
     * only message data.
     */
    private static void checkResult(AuthorizationResult res,
                                           String subId)
                                                    throws AccessDeniedException {
        final String METHODNAME = "checkResult";
        if (!res.isAllowed()) {
            
            String[] errData =
                { subId };
            oracle.iam.policyengine.impl.utils.Utils.accessDenied("IAM-1090006",
                                errData);
           
        }

    }


    /**
     * The service is looked up from Platform only while the cached field is still null, and later
     * calls return the cached instance.
     */
    private static AuthorizationService getAuthorizationService() {

        if (authorizationService == null)
            authorizationService =
                    Platform.getService(AuthorizationService.class);
        return authorizationService;

    }

}

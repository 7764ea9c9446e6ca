package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.utils.EntityIds;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

/**
 * Grants and revokes role memberships, either directly through the orchestration engine or as
 * requests through the unified service.
 */
public class RoleManagerImpl extends RoleManagerCommon
 implements RoleManager, Serializable
{

    protected String CLASS_NAME;

    /**
     * Submits a REMOVEROLES request for every pair of the given roles and users and returns the
     * service result; the intent decides how the service handles it.
     */
    private OperationResult revokeRoles(Set<String> roleKeys, Set<String> userKeys, OIMService.Intent intent)
    throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
    {
    	 final String METHOD_NAME = "grantRoleRequest";
        final String OPERATION = "CREATE";
        final String ENTITY = "RoleUser";
        RequestData requestData = null;
        OperationResult result;
        try
        {
            List<String> userKeysList = new ArrayList();
            userKeysList.addAll(userKeys);
            // Any failure while building the request is reported as RoleGrantRevokeException
            // before anything is submitted.
            requestData = prepareRequestData(userKeysList, roleKeys, "REMOVEROLES");
            result = null;
        }
        catch (Exception e)   {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, "grantRoleRequest", RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleGrantRevokeException(e.getMessage(), e);
        }

        try  {
            RoleManagerUtils.logger(Level.FINER, CLASS_NAME, "grantRoleRequest", RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST.getId(), new Object[] { "CREATE", "RoleUser", roleKeys });

            result = Utils.invokeUnifiedService(requestData, intent);
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, "grantRoleRequest", RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { "CREATE", result.getOperationStatus() });
        }
        catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, "grantRoleRequest", RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);

            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        }
        catch (OIMServiceException ose) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, "grantRoleRequest", RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), ose);
            String code = ose.getErrorCode();
            // these error codes are reported as an authorization failure
            if (("IAM-2050140".equals(code)) || ("IAM-2050141".equals(code)))
            {
                throw createAuthzException(PolicyConstants.RoleActions.MODIFY.getId(), ose);
            }
            // Other service errors keep their code, message and data so callers see the original
            // failure details.
            RoleGrantRevokeException rgre = new RoleGrantRevokeException(ose.getMessage(), ose);
            rgre.setErrorMessage(ose.getErrorMessage());
            rgre.setErrorCode(ose.getErrorCode());
            rgre.setErrorData(ose.getErrorData());
            throw rgre;
        }
        catch (Exception e)
        {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, "grantRoleRequest", RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

            throw new RoleGrantRevokeException(e.getMessage(), e);
        }

        RoleManagerUtils.loggerEnd(CLASS_NAME, "grantRoleRequest", result.getOperationStatus());
        return result;
    }

    /**
     * Adapts a Set of user keys and a single attribute map to the List-based grantRole; a null
     * userKeys throws NullPointerException.
     */
    public RoleManagerResult grantRole(String roleKey, Set<String> userKeys, Map<String, Object> relationshipAttrs, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantException
    {
        List relationshipAttrsList = new ArrayList();
        Map newRelationshipAttrs = new HashMap();
        if (relationshipAttrs != null)
        {
            for (String key : relationshipAttrs.keySet()) {
                // A value that is not Serializable throws ClassCastException here; null values
                // pass the cast.
                newRelationshipAttrs.put(key, (Serializable)relationshipAttrs.get(key));
            }
        }
        // A single map is always added, empty when no attributes are given, so the list never
        // arrives empty.
        relationshipAttrsList.add(newRelationshipAttrs);
        List userKeysList = new ArrayList();
        userKeysList.addAll(userKeys);

        return grantRole(roleKey, userKeysList, relationshipAttrsList, evaluatePolicies);
    }

    /**
     * Resolves the role and users, checks ADD_MEMBERS access through hasRelationshipAccessDirect,
     * then grants the role to every given key.
     */
    public RoleManagerResult grantRoleDirect(String roleKey, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrsList, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantException
    {
        final String METHOD_NAME = "grantRole";
        final String OPERATION = "CREATE";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        String validRoleEntityId = null;
        EntityIds userEntityIds = null;
        try {
            validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
        }
        catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        try {
            // Duplicate keys collapse here, so each user is looked up once.
            Set userKeysSet = new HashSet();
            userKeysSet.addAll(userKeys);

            userEntityIds = Utils.getEntityIds("User", userKeysSet, false);
        }
        catch (NoSuchUserException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        ArrayList roleKeys = new ArrayList();
        // One copy of the role id per user key keeps roleKeys and userKeys as parallel lists; for
        // 3 user keys the role id appears 3 times, and the HashSet in the access check collapses
        // it back to one.
        for (int i = 0; i < userKeys.size(); i++) roleKeys.add(validRoleEntityId);

        hasRelationshipAccessDirect(PolicyConstants.Resources.USER, new ArrayList(userEntityIds.getValidIds()), PolicyConstants.Resources.ROLE, new HashSet(roleKeys), PolicyConstants.RoleActions.ADD_MEMBERS);

        // Unlike grantRole, the caller's full key list is granted, not only the keys that
        // resolved.
        return grantRoles("grantRole", "CREATE", roleKeys, new ArrayList(userKeys), relationshipAttrsList, evaluatePolicies);
    }

    /**
     * Resolves the role and users, checks ADD_MEMBERS access, grants the role to the resolved
     * users and reports keys that did not resolve as failed results.
     */
    public RoleManagerResult grantRole(String roleKey, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrsList, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantException
    {
        final String METHOD_NAME = "grantRole";
        final String OPERATION = "CREATE";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        String validRoleEntityId = null;
        EntityIds userEntityIds = null;
        try {
            validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
        }
        catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        try {
            Set userKeysSet = new HashSet();
            userKeysSet.addAll(userKeys);

            userEntityIds = Utils.getEntityIds("User", userKeysSet, false);
        }
        catch (NoSuchUserException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        ArrayList roleKeys = new ArrayList();
        // One copy of the role id per key in the caller's list, duplicates included, so 4 keys
        // give 4 entries even if only 2 resolve.
        for (int i = 0; i < userKeys.size(); i++) roleKeys.add(validRoleEntityId);

        hasRelationshipAccess(PolicyConstants.Resources.USER, new ArrayList(userEntityIds.getValidIds()), PolicyConstants.Resources.ROLE, new HashSet(roleKeys), PolicyConstants.RoleActions.ADD_MEMBERS);

        // Only user ids that resolved are granted; keys that did not resolve are reported below
        // rather than failing the whole call.
        RoleManagerResult result = grantRoles("grantRole", "CREATE", roleKeys, new ArrayList(userEntityIds.getValidIds()), relationshipAttrsList, evaluatePolicies);

        // report the user keys that did not resolve to a valid user as failures
        if ((userEntityIds.getValidIds().size() < userEntityIds.getAllIds().size()) && (result.getFailedResults().isEmpty())) {
            Map failedResults = new HashMap();
            String errCode = "IAM-3050006";
            Object[] errData = null;
            String errorMessage = null;
            userEntityIds.getAllIds().removeAll(userEntityIds.getValidIds());
            for (String invalidKey : userEntityIds.getAllIds()) {
                errData = new Object[] { invalidKey };
                errorMessage = LRB.DEFAULT.getString(errCode, errData);
                failedResults.put(invalidKey, errorMessage);

                RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, "grantRole", errorMessage);
            }

            result.setFailedResults(failedResults);
        }

        return result;
    }

    /**
     * Runs one bulk grant orchestration over parallel role and user lists and converts its outcome
     * into a RoleManagerResult.
     */
    protected RoleManagerResult grantRoles(String methodName, String operation, List<String> roleKeys, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrsList, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantException
    {
        final String METHOD_NAME = "grantRoles";

        BulkOrchestration orch = RoleManagerUtils.getBulkRoleGrantOrchestration(roleKeys, userKeys, operation, true, relationshipAttrsList, evaluatePolicies);

        // The target users are the same list given to the orchestration, so both stay in the same
        // order.
        orch.setTargetUserIds((String[])userKeys.toArray(new String[0]));

        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            orchResult = this.m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { operation, orchResult.getResult() });
        }
        catch (oracle.iam.platform.kernel.ValidationFailedException e)
        {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);

            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

            throw new RoleGrantException(e.getMessage(), e);
        }

        // The return value is cast to RoleGrantException, so checkOrchResult must return the same
        // type as the instance passed in; null means no failure.
        RoleGrantException rge = (RoleGrantException)checkOrchResult(orchResult, "grantRoles", new RoleGrantException());

        if (rge != null) throw rge;

        result = getRoleManagerResult(orchResult, roleKeys, userKeys);

        RoleManagerUtils.loggerEnd(CLASS_NAME, methodName, result.getStatus());

        return result;
    }

    /**
     * Revokes with policy evaluation turned on.
     */
    public RoleManagerResult revokeRoleGrant(String roleKey, Set<String> userKeys)
    throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
    {
        return revokeRoleGrant(roleKey, userKeys, true);
    }

    /**
     * Wraps the role in a one-element set and returns only the request id from the submitted
     * request.
     */
    public String revokeRoleGrantRequest(String roleKey, Set<String> userKeys)
    throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
    {
        Set roleKeys = new HashSet(1);
        roleKeys.add(roleKey);

        return revokeRoles(roleKeys, userKeys, OIMService.Intent.REQUEST).getRequestID();
    }

    /**
     * Resolves the role and users, checks DELETE_MEMBERS access through
     * hasRelationshipAccessDirect, then revokes the role from every given key.
     */
    public RoleManagerResult revokeRoleGrantDirect(String roleKey, Set<String> userKeys, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
    {
        final String METHOD_NAME = "revokeRoleGrant";
        final String OPERATION = "DELETE";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        String validRoleEntityId = null;
        EntityIds userEntityIds = null;
        try {
            validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
        }
        catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        try {
            ContextManager.ContextTypes savedContextType = ContextManager.getContextType();
            Map controls = new HashMap();
            controls.put("isNameAttribute", false);
            // Deleted users are included in the lookup only when the current context is RECON.
            if (savedContextType == ContextManager.ContextTypes.RECON) {
                controls.put("includeDeletedUsers", true);
            }
            userEntityIds = Utils.getEntityIds("User", userKeys, controls);
        }
        catch (NoSuchUserException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        ArrayList roleKeys = new ArrayList();
        for (int i = 0; i < userKeys.size(); i++) roleKeys.add(validRoleEntityId);

        hasRelationshipAccessDirect(PolicyConstants.Resources.USER, new ArrayList(userEntityIds.getValidIds()), PolicyConstants.Resources.ROLE, new HashSet(roleKeys), PolicyConstants.RoleActions.DELETE_MEMBERS);

        return revokeRoleGrants("revokeRoleGrant", "DELETE", roleKeys, new ArrayList(userKeys), evaluatePolicies);
    }

    /**
     * Resolves the role and users, checks DELETE_MEMBERS access, then revokes the role from every
     * given key, resolved or not.
     */
    public RoleManagerResult revokeRoleGrant(String roleKey, Set<String> userKeys, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
    {
        final String METHOD_NAME = "revokeRoleGrant";
        final String OPERATION = "DELETE";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        String validRoleEntityId = null;
        EntityIds userEntityIds = null;
        try {
            validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
        }
        catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        try {
            ContextManager.ContextTypes savedContextType = ContextManager.getContextType();
            Map controls = new HashMap();
            controls.put("isNameAttribute", false);
            // Deleted users are included in the lookup only when the current context is RECON.
            if (savedContextType == ContextManager.ContextTypes.RECON) {
                controls.put("includeDeletedUsers", true);
            }
            userEntityIds = Utils.getEntityIds("User", userKeys, controls);
        }
        catch (NoSuchUserException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
        catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        ArrayList roleKeys = new ArrayList();
        for (int i = 0; i < userKeys.size(); i++) roleKeys.add(validRoleEntityId);

        hasRelationshipAccess(PolicyConstants.Resources.USER, new ArrayList(userEntityIds.getValidIds()), PolicyConstants.Resources.ROLE, new HashSet(roleKeys), PolicyConstants.RoleActions.DELETE_MEMBERS);

        return revokeRoleGrants("revokeRoleGrant", "DELETE", roleKeys, new ArrayList(userKeys), evaluatePolicies);
    }

    /**
     * Runs one bulk revoke orchestration over parallel role and user lists and converts its
     * outcome into a RoleManagerResult.
     */
    protected RoleManagerResult revokeRoleGrants(String methodName, String operation, List<String> roleKeys, List<String> userKeys, boolean evaluatePolicies)
    throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
    {
        final String METHOD_NAME = "revokeRoleGrants";

        BulkOrchestration orch = RoleManagerUtils.getBulkRoleGrantOrchestration(roleKeys, userKeys, operation, true, evaluatePolicies);

        orch.setTargetUserIds((String[])userKeys.toArray(new String[0]));

        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            orchResult = this.m_orchEngine.orchestrate(orch);
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { operation, orchResult.getResult() });
        }
        catch (oracle.iam.platform.kernel.ValidationFailedException e)
        {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);

            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, methodName, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

            throw new RoleGrantRevokeException(e.getMessage(), e);
        }

        // The return value is cast to RoleGrantRevokeException, so checkOrchResult must return the
        // same type as the instance passed in; null means no failure.
        RoleGrantRevokeException rgre = (RoleGrantRevokeException)checkOrchResult(orchResult, "revokeRoleGrants", new RoleGrantRevokeException());

        if (rgre != null) throw rgre;

        result = getRoleManagerResult(orchResult, roleKeys, userKeys);

        RoleManagerUtils.loggerEnd(CLASS_NAME, methodName, result.getStatus());

        return result;
    }

    /**
     * Grants several roles to one user with the same attribute map for each role; the user key
     * must resolve or the call fails validation.
     */
    public RoleManagerResult grantRoles(String userKey, Set<String> roleKeys, Map<String, Object> relationshipAttrs)
    throws ValidationFailedException, AccessDeniedException, RoleGrantException
    {
        final String METHOD_NAME = "grantRoles";
        final String OPERATION = "CREATE";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        String validUserEntityId = null;
        EntityIds roleEntityIds = null;
        try {
            roleEntityIds = Utils.getEntityIds("Role", roleKeys, false);
        } catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }
        try {
            validUserEntityId = Utils.getEntityId("User", userKey, false);
        } catch (NoSuchUserException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            throw new ValidationFailedException(e.getMessage(), e, null);
        }

        ArrayList userKeys = new ArrayList();
        // The user id is repeated once per role key so the two lists pair up index by index;
        // roleKeys is a Set, so each role appears once.
        for (int i = 0; i < roleKeys.size(); i++) userKeys.add(validUserEntityId);

        hasRelationshipAccess(PolicyConstants.Resources.USER, userKeys, PolicyConstants.Resources.ROLE, roleEntityIds.getValidIds(), PolicyConstants.RoleActions.ADD_MEMBERS);

        List relationshipAttrsList = new ArrayList();
        Map newRelationshipAttrs = new HashMap();
        if (relationshipAttrs != null)
        {
            for (String key : relationshipAttrs.keySet()) {
                // A value that is not Serializable throws ClassCastException here; null values
                // pass the cast.
                newRelationshipAttrs.put(key, (Serializable)relationshipAttrs.get(key));
            }
        }
        // A single map is always added, empty when no attributes are given, so the list never
        // arrives empty.
        relationshipAttrsList.add(newRelationshipAttrs);

        // The caller's role keys go to the orchestration, while the access check used only the
        // resolved ones; policy evaluation is always on here.
        return grantRoles("grantRoles", "CREATE", new ArrayList(roleKeys), userKeys, relationshipAttrsList, true);
    }

    /**
     * Submits the grant as a request instead of granting directly and returns only the request id.
     */
    public String grantRolesRequest(String userKey, Set<String> roleKeys, Map<String, Object> relationshipAttrs)
    throws ValidationFailedException, AccessDeniedException, RoleGrantException
    {
        Set userKeys = new HashSet(1);
        userKeys.add(userKey);
        List relationshipAttrList = new ArrayList();
        Map relAttrs = new HashMap();

        if ((relationshipAttrs != null) && (!relationshipAttrs.isEmpty()))
        {
            for (String key : relationshipAttrs.keySet())
            {
                // non-serializable attribute values are skipped
                if ((relationshipAttrs.get(key) == null) || ((relationshipAttrs.get(key) instanceof Serializable)))
                {
                    relAttrs.put(key, (Serializable)relationshipAttrs.get(key));
                }
            }
        }

        relationshipAttrList.add(relAttrs);
        List userKeysList = new ArrayList();
        userKeysList.addAll(userKeys);

        return grantRoles(roleKeys, userKeysList, relationshipAttrList, OIMService.Intent.REQUEST).getRequestID();
    }

}

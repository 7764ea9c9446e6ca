package oracle.iam.identity.rolemgmt.impl.handlers.ldap.role;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class RoleValidationHandler
         extends oracle.iam.identity.rolemgmt.impl.handlers.role.RoleValidationHandler  implements
         ValidationHandler {
    

    /**
     * Return false as that should not check if role associated with accesspolicies.
     * @param roleKey
     *
     * @return
     */
    @Override
    public boolean isRoleAssociatedWithAccessPolicy(final String roleKey) {
        return false;
    }

    /**
     * Verify role category is valid.
     * @param roleCategory
     */
    @Override
    public void checkRoleCategory(final Object roleCategory) {
        // Looks up the category with the second argument false and ignores the result; only a
        // failure in the lookup makes this check fail. A null category throws a
        // NullPointerException.
        RoleManagerUtils.getRoleCategory(roleCategory.toString(), false);
    }
    
    /**
    * Delegate mustCheckRoleUniqueName to false
    * @return false
    */
    @Override
    public boolean mustCheckRoleUniqueName() {
        return false;
    }
    
    /**
     * Throws exception when a user membership rule is given for a static role.
     */
    @Override
    public void validateRuleForStaticRole(String roleType, String entityId, Object userMembershipRule)
             throws Exception {
        if (userMembershipRule == null) {
            //nothing to do
            return;
        } else {
            if (roleType != null) {
                //check if it is a static role
                if (roleType.equalsIgnoreCase(RoleManagerConstants.SUB_TYPE_STATIC)) {
                    final String errorCode = "IAM-3052005";
                    throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] { entityId });
                }
            } else {
                // When no type is given, the stored role's sub type is read, so the role must
                // already exist under entityId.
                Entity role = m_entityManager.findEntity("Role", entityId);
                roleType = (String) role.getAttribute(RoleManagerConstants.SUB_TYPE);

                if (roleType != null && roleType.equalsIgnoreCase(RoleManagerConstants.SUB_TYPE_STATIC)) {
                    final String errorCode = "IAM-3052005";
                    throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] { entityId });
                }
            }
        }
    }

    /**
     * Throws exception to prevent catalog updates of dynamic roles
     * @param roleType
     * @param roleKey
     */
    @Override
    public void valCatalogForDynamicRole(String roleType, String roleKey) {
        if (roleType != null && roleType.equalsIgnoreCase(RoleManagerConstants.SUB_TYPE_DYNAMIC)) {
            String errorCode = "IAM-3052004";
            throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] { roleKey });
        }
    }

    /**
     * Throws exception to prevent updates of static members of dynamic roles.
     * @param roleKey
     * @param roleType
     * @param roleMemberships
     */
    @Override
    public void valStaticMembersForDynamicRole(String roleKey, String roleType, Serializable roleMemberships) {
        // Static members are rejected only for a dynamic role; a null membership value always
        // passes.
        if (roleMemberships != null && roleType != null && roleType.equalsIgnoreCase(RoleManagerConstants.SUB_TYPE_DYNAMIC)) {
            final String errorCode = "IAM-3052003";
            throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] { roleKey });
        }
    }

    /**
     * Validate that parent role is not dynamic, throw exception if it is.
     * @param parentRole
     */
    @Override
    public void validateParentRoleNotDynamic(Role parentRole) {
        String parentRoleType = (String) parentRole.getAttribute(RoleManagerConstants.SUB_TYPE);
        // The role key is read only to go into the error message.
        String parentRoleKey = (String) parentRole.getAttribute(RoleManagerConstants.ROLE_KEY);

        if (parentRoleType != null && parentRoleType.equalsIgnoreCase(RoleManagerConstants.SUB_TYPE_DYNAMIC)) {
            String errorCode = "IAM-3052002";
            throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] { parentRoleKey });
        }
    }

    /**
     * add row version delegated to false
     * @return false
     */
    public boolean addRowVersion() {
        return false;
    }
    
    /**
     * delegated to RoleManagerUtils for obtaining logged user
     * @return logged user
     *
     * @throws RuntimeException
     */
    public Object getLoggedUser() throws RuntimeException {
        return RoleManagerUtils.getLoggedUserKey();
    }
    
    /**
     * Returns the default role category
     * @return default role category object
     */
    @Override
    public Object getDefaultRoleCategory() {
        return "Default";
    }
    
    
    /**
     * @return - false, so no processing of the role namespace attribute is done.
     */
    @Override
    public boolean mustPreProcessRoleNamespaceAttribute() {
        return false;
    }

    /**
     * Set to static
     */
    @Override
    public void processSubType(HashMap<String, Object> params) {
        final Object subType = params.get(RoleManagerConstants.SUB_TYPE);
        if (subType == null || subType.toString().isEmpty()) {
            params.put(RoleManagerConstants.SUB_TYPE, "Static");
        }
    }
    /**
     * Check subtype switch
     * @param roleType
     * @param userMembershipRule
     * @param roleMemberships
     * @param orchestration
     *
     * @return generated subtype
     */
    @Override
    public String validateAndGenerateSubType(String roleType, SearchRule userMembershipRule,
                                             Serializable roleMemberships, AbstractGenericOrchestration orchestration) {
        String generatedSubType = RoleManagerConstants.SUB_TYPE_STATIC;

        // A sub type is derived only when none was given; an explicit type is not checked here,
        // and the method then returns Static whatever that type is.
        if (roleType == null) {
            // A membership rule and static members together are contradictory, so both at once
            // fail validation.
            if (userMembershipRule != null && roleMemberships != null) {
                String errCode = "IAM-3052006";
                throw RoleManagerUtils.createValidationFailedException(errCode);
            }

            if (userMembershipRule != null) {
                generatedSubType = RoleManagerConstants.SUB_TYPE_DYNAMIC;
            } else if (roleMemberships != null) {
                generatedSubType = RoleManagerConstants.SUB_TYPE_STATIC;
            }

            // The derived type is written back into the orchestration so later handlers see it;
            // with neither input it is Static.
            orchestration.addParameter(RoleManagerConstants.SUB_TYPE, generatedSubType);
        }
        
        return generatedSubType;
    }

}

/*
 * Adjusts the inherited role-grant validation in two ways: row versions are not added, and a grant
 * of exactly one role is rejected when that role's sub type is dynamic.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.ldap.grantrole;

import java.util.Collection;
import java.util.Map;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.spi.ValidationHandler;

public class RoleGrantValidationHandler
         extends oracle.iam.identity.rolemgmt.impl.handlers.grantrole.RoleGrantValidationHandler  implements
         ValidationHandler {

    /**
     * Delegate to add row versions to be false
     */
    @Override
    public boolean addRowVersion() {
        return false;
    }
    
    /**
     * Override. Throws a validation exception when the single role being granted is a dynamic role.
     */
    @Override
    public void validateDynamicRoleGrant(Map<String, Entity> roles, Map<String, Entity> users) {
        Collection<Entity> allRolesColl = roles.values();
        // Only a single-role grant is checked. With zero or several roles in the map, the method
        // returns without error whatever their sub types.
        if (allRolesColl.size() == 1) {
            Entity role = (Entity ) allRolesColl.iterator().next();
            
            // A missing sub type passes. The match ignores case, so any casing of the dynamic
            // value fails, with the role's id as the error data.
            if (role.getAttribute(RoleManagerConstants.SUB_TYPE) != null && role.getAttribute(RoleManagerConstants.SUB_TYPE).toString()
                     .equalsIgnoreCase(RoleManagerConstants.SUB_TYPE_DYNAMIC)) {
                final String errorCode = "IAM-3052003";
                throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[] { role.getID() });
            }
            
        }
        
    }

}

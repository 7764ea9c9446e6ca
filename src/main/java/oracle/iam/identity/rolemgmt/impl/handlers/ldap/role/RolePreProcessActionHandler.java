package oracle.iam.identity.rolemgmt.impl.handlers.ldap.role;

import java.util.HashMap;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.kernel.spi.PreProcessHandler;

public class RolePreProcessActionHandler
         extends oracle.iam.identity.rolemgmt.impl.handlers.role.RolePreProcessActionHandler  implements
         PreProcessHandler {

    /**
     * Delegate to add row versions to false
     */
    @Override
    public boolean addRowVersion() {
        return false;
    }
    
    /**
     * Delegate to RoleManagerUtils for obtaining the logged user key
     * @return - the logged user key
     *
     * @throws RuntimeException
     */
    @Override
    public Object getLoggedUser() throws RuntimeException {
        return RoleManagerUtils.getLoggedUserKey();
        }

    /**
     *     This method returns the default role category
     * @return role category
     */
    @Override
    public Object getDefaultRoleCategory() {
        return "Default";
    }
    
    
    /**
     * @return - boolean false indicating that no processing to namespace is required.
     */
    @Override
    public boolean mustPreProcessRoleNamespaceAttribute() {
        // False, so the role namespace attribute is not preprocessed.
        return false;
    }

    /*
     * Process the params for subtype
     */
    public void processSubType(HashMap<String, Object> params) {
        final Object subType = params.get(RoleManagerConstants.SUB_TYPE);
        // A missing or empty sub type defaults to "Static", while a sub type that is set is kept
        // as it is.
        if (subType == null || subType.toString().isEmpty()) {
            params.put(RoleManagerConstants.SUB_TYPE, "Static");
        }
    }

}

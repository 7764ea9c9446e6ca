package oracle.iam.conf.impl.util;

import oracle.iam.conf.exception.SystemConfigurationManagementException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;

/**
 * This class is used to perform the access operation for different operations like CREATE,
 * MODIFY, DELETE, SEARCH.
 */
public class AccessUtils {

  /**
   * This method is used to check the acess for particular operation.
   * @param   user the user who is trying to perform the operation.
   * @param   entityId entity Id
   * @param   oper operation
   * @return  true if access is allowed and false otherwise
   * @throws  SystemConfigurationManagementException
   */
  public static final boolean checkOperationAccess(String user,
                                                   PolicyConstants.Resources entityId,
                                                   PolicyConstants.Actions oper)
                                                   throws SystemConfigurationManagementException
  {
    // Only the resource and action are logged on entry; the user is left out of the entry record.
    __.LOGGER.entering(AccessUtils.class.getSimpleName(), "checkOperationAccess",
                new Object[] {entityId, oper});

    // The authorization engine is looked up on every call, not cached in the class.
    final AuthorizationService authorizationEngine = Platform.getService(AuthorizationService.class);
    
    boolean hasAccess;
    try {
      // An AccessDeniedException from the engine is treated as a plain denial, so callers get
      // false rather than an exception for a refused operation.
      hasAccess = authorizationEngine.hasAccess(user, entityId,oper).isAllowed();
    } catch (AccessDeniedException access) {
      hasAccess = false;
    }
    
    return hasAccess;
    
  }
 
}

/*
 * This is the LDAP variant of the shared role relationship validation. It turns row versions off
 * by always returning false, and it hands the check that a parent role is not dynamic to
 * RoleManagerUtils.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.ldap.rolerelationship;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.spi.ValidationHandler;

public class RoleRelationshipValidationHandler
  extends oracle.iam.identity.rolemgmt.impl.handlers.rolerelationship.RoleRelationshipValidationHandler
  implements ValidationHandler
{
  @Override
  public boolean addRowVersion()
  {
    return false;
  }
  
  @Override
  public void validateParentRoleNotDynamic(Entity parentRole)
  {
    RoleManagerUtils.validateParentRoleNotDynamic(parentRole);
  }
}

package oracle.iam.identity.usermgmt.internal.impl;

import java.util.List;

import oracle.iam.identity.usermgmt.impl.UserManagerImpl;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.internal.api.OIMInternalService;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.spi.entity.UserManagementChainable;
import oracle.iam.platform.entitymgr.spi.entity.UserManagerCheckable;

/**
 * Internal user manager with authorization checks turned off. The two extra lookups are delegated
 * to capabilities of the "User" entity.
 */
public class UserManagerInternalImpl extends UserManagerImpl implements UserManagerInternal
{
  private static final long serialVersionUID = 1L;

  private transient OIMInternalService oimSrvc = null;

  public UserManagerInternalImpl()
  {
    getOIMServiceInstance();
  }

  /**
   * Auxiliary method used to determine if an authorization check must be
   * performed in order to determine whether the user who submits the CRUD
   * operation has access to the actual data managed.
   * 
   * @return <code>boolean</code> <code>true</code> if an authorization check is
   *         required for the operation.
   */
  @Override
  protected boolean isAuthorizationCheckRequired()
  {
    // Always false, so operations through this class skip the inherited check on whether the
    // caller may access the data.
    return false;
  }

  /**
   * @see oracle.iam.identity.usermgmt.internal.api.UserManagerInternal#isUserManagerOf
   * (java.lang.String, java.lang.String, boolean)
   */
  @Override
  public boolean isUserManagerOf(final String userKey, final String managerKey, boolean isHierarchyAware)
  {
    boolean result = false;
    try
    {
      // If the "User" entity or this capability is not available, both exceptions are swallowed
      // and the method returns false, never throws.
      UserManagerCheckable managerImpl = (UserManagerCheckable) m_entityMgr.getEntityCapability("User",
          UserManagerCheckable.class);
      result = managerImpl.isUserManagerOf(userKey, managerKey, isHierarchyAware);
    }
    catch (NoSuchEntityException e)
    {

    }
    catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e1)
    {

    }
    return result;
  }

  /**
   * @see oracle.iam.identity.usermgmt.internal.api.UserManagerInternal#getManagementChainForUser
   * (java.lang.String)
   */
  @Override
  public List<String> getManagementChainForUser(final String usrKey)
  {
    List<String> managerIds = null;
    try
    {
      // If the entity or capability is missing, this returns null, not an empty list, so callers
      // must handle null.
      UserManagementChainable userManagementChainable = (UserManagementChainable) m_entityMgr.getEntityCapability(
          "User", UserManagementChainable.class);
      managerIds = userManagementChainable.getManagementChainForUser(usrKey);
    }
    catch (NoSuchEntityException e)
    {

    }
    catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e)
    {

    }
    return managerIds;
  }


  /**
   * @return OIMInternalService
   */
  private OIMInternalService getOIMServiceInstance()
  {
    // The field is transient, so a deserialized instance holds null here until this lookup runs
    // again.
    if (oimSrvc == null)
    {
      oimSrvc = Platform.getService(OIMInternalService.class);
    }
    return oimSrvc;
  }

}

package oracle.iam.identity.usermgmt.internal.api;

import java.util.List;

import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.platform.annotations.Service;

/**
 * This API provides CRUD and other capabilities around the User entity in Oracle Identity Manager. This API
 * provides only internal operations to UserManager not exposed through the basic UserManager
 *
 * <p>An entity is a business object that represents the type of personal data
 * managed by an identity store and uniquely identified by the same. E.g.
 * Users, Groups and Accounts are modeled as entities.
 * Internally, each entity is identified by an entity key which is the
 * primary key of the data table where the data is stored physically.</p>
 * <p>
 * <p>Following capabilities are exposed by this API in addition to the ones
 * exposed by the UserManager interface</p>
 *
 * <ul>
 * <li>Check whether a user is a manager of another user in isUserManagerOf</li>
 * <li>Fetch Management Chain of User in getManagementChainForUser</li>
 * </ul>
 */


@Service(local = true)
public interface UserManagerInternal extends UserManager
{


  /**
   * Determines if the manager is actually a manager of the user targeted
   *
   * @param managerKey The unique key of the manager
   * @param userKey The unique key of the user
   * @param isHierarchyAware A flag indicating if the manager should be a manager
   *      at any level of the chain of command.  If <code>true</code> then this
   *      is hierarchy aware.
   * @return <code>true</code> if the manager entity is actually a manager of the specified user
   */
  public boolean isUserManagerOf(final String userKey, final String managerKey, boolean isHierarchyAware);

  /**
   * Gets the management chain for the user, if the user has a management chain for them
   *
   * @param usrKey The user key
   * @return The Management Chain List of manager ids
   */
  public List<String> getManagementChainForUser(final String usrKey);


}

package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.RoleGrantUpdateException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.MembersLookupable;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.EntityIds;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;

/**
 * Role grant and role membership operations. Each public method checks that the role or user key
 * exists, then checks authorization, then hands off to the orchestration engine or a
 * RoleManagerSearch.
 */
public class RoleManagerImpl
  extends RoleManagerCommon
  implements RoleManager, Serializable
{
  protected String CLASS_NAME;

  @Override
  public RoleManagerResult revokeRoleGrants(String userKey, Set<String> roleKeys)
            throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
  {
    // Unknown role keys or an unknown user key surface as ValidationFailedException. The
    // NoSuchRole or NoSuchUser error code is kept, and any other failure is passed on with no
    // error code.
    String METHOD_NAME = "revokeRoleGrants";
    String OPERATION = "DELETE";

    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

    EntityIds roleEntityIds = null;
    String validUserEntityId;
    try
    {
      roleEntityIds = Utils.getEntityIds("Role", roleKeys, false);
      validUserEntityId = null;
    } catch (NoSuchRoleException e) {
      throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
    }
    catch (Exception e) {
      throw new ValidationFailedException(e.getMessage(), e, null);
    }

    try
    {
      validUserEntityId = Utils.getEntityId("User", userKey, false);
    } catch (NoSuchUserException e) {
      throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
    }
    catch (Exception e) {
      throw new ValidationFailedException(e.getMessage(), e, null);
    }

    // one user key per role key, so each role is paired with the same user
    ArrayList<String> userKeys = new ArrayList<>();
    for (int i = 0; i < roleKeys.size(); i++) {
      userKeys.add(validUserEntityId);
    }

    // DELETE_MEMBERS is checked for every user and role pair before anything is revoked, so a
    // denial stops the whole batch.
    hasRelationshipAccess(PolicyConstants.Resources.USER, userKeys, PolicyConstants.Resources.ROLE,
        roleEntityIds.getValidIds(), PolicyConstants.RoleActions.DELETE_MEMBERS);

    return revokeRoleGrants(METHOD_NAME, OPERATION, new ArrayList(roleKeys), userKeys, true);
  }

  @Override
  public String revokeRoleGrantsRequest(String userKey, Set<String> roleKeys)
            throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
  {
    Set<String> userKeys = new HashSet<>(1);
    userKeys.add(userKey);

    // The revoke is submitted with the REQUEST intent, and the caller gets the request ID instead
    // of a result. No access check is made in this method itself.
    return revokeRoles(roleKeys, userKeys, OIMService.Intent.REQUEST).getRequestID();
  }

  @Override
  public Relationship getRoleGrantDetails(String roleKey, String userKey, Set<String> retAttrs)
    throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException
  {
    return getRoleGrantDetails(roleKey, userKey, retAttrs, null);
  }

  @Override
  public Relationship getRoleGrantDetails(String roleKey, String userKey, Set<String> retAttrs, OperationContext opContext)
    throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException
  {
    String METHOD_NAME = "getRoleGrantDetails";
    String ENTITY = "RoleUser";
    String DB_ENTITY = "DBRoleUser";

    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleKey, userKey });

    // With no attributes given, the relation attribute set is chosen by data provider. If neither
    // provider check matches, or the lookup returns null, the call fails before the access check.
    if ((retAttrs == null) || (retAttrs.size() == 0)) {
      if (OIMEnv.isDBDataProvider()) {
        retAttrs = RoleManagerUtils.getRelationAttributes(ENTITY);
      }
      if (OIMEnv.isLDAPDataProvider()) {
        retAttrs = RoleManagerUtils.getRelationAttributes(DB_ENTITY);
      }
      if (retAttrs == null) {
        String message = LRB.DEFAULT

          .getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
      RoleGrantLookupException rgle = new RoleGrantLookupException(message);
      rgle.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
      throw rgle;
    }
    }

    // Only VIEW_SEARCH on the role is checked; the user side is not.
    hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH, opContext);

    Relationship roleGrant = null;
    try
    {
      roleGrant = RoleManagerUtils.getRoleGrantRelation(roleKey, userKey, retAttrs);
    } catch (Exception e) {
      // Any lookup failure is reported as a missing grant, whatever the cause.
      throw new NoSuchRoleGrantException(e);
    }

    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roleGrant);
    return roleGrant;
  }

  @Override
  public RoleManagerResult updateRoleGrant(String roleKey, String userKey, Map<String, Object> args)
                throws ValidationFailedException, AccessDeniedException, RoleGrantUpdateException, NoSuchRoleGrantException
  {
    // Updates are refused outright under the LDAP provider with an unchecked exception, before any
    // logging or lookup.
    if (OIMEnv.isLDAPDataProvider())
    {
      throw new UnsupportedOperationException();
    }

    String METHOD_NAME = "updateRoleGrant";
    String OPERATION = "MODIFY";

    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

    // An unknown role or user key is reported as a missing grant, not as a validation failure.
    String validRoleEntityId = null;
    try {
      validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
    }
    catch (Exception e) {
      throw new NoSuchRoleGrantException(e.getMessage(), e);
    }

    String validUserEntityId;
    try
    {
      validUserEntityId = Utils.getEntityId("User", userKey, false);
    } catch (Exception e) {
      throw new NoSuchRoleGrantException(e.getMessage(), e);
    }

    // Changing a grant needs both ADD_MEMBERS and DELETE_MEMBERS for this user and role.
    hasRelationshipAccess(PolicyConstants.Resources.USER, validUserEntityId, PolicyConstants.Resources.ROLE,
        validRoleEntityId, PolicyConstants.RoleActions.ADD_MEMBERS);
    hasRelationshipAccess(PolicyConstants.Resources.USER, validUserEntityId, PolicyConstants.Resources.ROLE,
        validRoleEntityId, PolicyConstants.RoleActions.DELETE_MEMBERS);

    Orchestration orch = RoleManagerUtils.getRoleGrantOrchestration(roleKey, userKey, OPERATION, true);

    RoleManagerUtils.addParameters(orch, args);
    orch.setTargetUserIds(new String[] { userKey });

    RoleManagerResult result = null;

    OrchestrationResult orchResult = null;
    try {
      orchResult = this.m_orchEngine.orchestrate(orch);

      RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS
        .getId(), new Object[] { OPERATION, orchResult.getResult() });
    }
    catch (oracle.iam.platform.kernel.ValidationFailedException e) {
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION
        .getId(), e);
      if (RoleManagerConstants.ErrorCodes.CANNOT_MODIFY_ROLE_GRANT_STARTDATE.getId().equals(e.getErrorCode())) {
        throw new RoleGrantUpdateException(e.getMessage(), e);
      }if (RoleManagerConstants.ErrorCodes.CANNOT_MODIFY_ROLE_GRANT_ENDDATE_TO_PAST_DATE.getId().equals(e.getErrorCode())) {
        throw new RoleGrantUpdateException(e.getMessage(), e);
      }if (RoleManagerConstants.ErrorCodes.CANNOT_MODIFY_ROLE_GRANT_CREATEDATE.getId().equals(e.getErrorCode()))
        throw new RoleGrantUpdateException(e.getMessage(), e);
      throw new NoSuchRoleGrantException(e.getMessage(), e);
    } catch (Exception e) {
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
        .getId(), e);
      throw new RoleGrantUpdateException(e.getMessage(), e);
    }

    // The orchestration can finish without throwing and still carry a failure. A non-null
    // exception built from the template is thrown here.
    RoleGrantUpdateException rgue = (RoleGrantUpdateException)checkOrchResult(orchResult, METHOD_NAME, new RoleGrantUpdateException());
    if (rgue != null) {
      throw rgue;
    }

    result = getRoleManagerResult(orchResult);

    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
    return result;
  }

  @Override
  public List<User> getRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams, boolean directAndIndirect)
                throws AccessDeniedException, RoleMemberException
  {
    return getRoleMembers(roleKey, criteria, retAttrs, configParams, directAndIndirect, null);
  }

  @Override
  public List<User> getRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams, boolean directAndIndirect, OperationContext opContext)
                throws AccessDeniedException, RoleMemberException
  {
    String METHOD_NAME = "getRoleMembers";
    try
    {
      // Only existence is tested here and the returned ID is discarded. An unknown role fails
      // before the access check.
      Utils.getEntityId("Role", roleKey, false);
    }
    catch (Exception e) {
      throw new RoleMemberException(e.getMessage(), e);
    }

    hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH, opContext);

    // Passing false for isUnassigned means no user-manager obligation is added to the criteria.
    if (directAndIndirect)
    {
      return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);
    }

    return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, false);
  }

  @Override
  public List<RoleGrant> getPendingUserGrants(String userKey, Set<String> retAttrs, Map<String, Object> configParams)
                throws AccessDeniedException, RoleMemberException
  {
    return getPendingGrants(userKey, "User", retAttrs, configParams, null);
  }

  @Override
  public List<RoleGrant> getPendingRoleGrants(String roleKey, Set<String> retAttrs, Map<String, Object> configParams)
    throws AccessDeniedException, RoleMemberException
  {
    return getPendingGrants(roleKey, "Role", retAttrs, configParams, null);
  }

  @Override
  public List<RoleGrant> getPendingUserGrantsWithSearchCriteria(String userKey, Set<String> retAttrs, Map<String, Object> configParams, SearchCriteria searchCriteria)
    throws AccessDeniedException, RoleMemberException
  {
    return getPendingGrants(userKey, "User", retAttrs, configParams, searchCriteria);
  }

  /**
   * entityType is "User" or "Role". Any value other than "User" is access-checked as a role.
   */
  private List<RoleGrant> getPendingGrants(String entityKey, String entityType, Set<String> retAttrs, Map<String, Object> configParams, SearchCriteria searchCriteria)
                throws AccessDeniedException, RoleMemberException
  {
    String METHOD_NAME = "getPendingGrants";
    List<RoleGrant> pendingGrants = new ArrayList<>();

    try
    {
      Utils.getEntityId(entityType, entityKey, false);
    } catch (Exception e) {
      throw new RoleMemberException(e.getMessage(), e);
    }

    if (entityType.equals("User"))
      hasAccess(entityKey, PolicyConstants.Resources.USER, PolicyConstants.UserActions.VIEW_SEARCH);
    else {
      hasAccess(entityKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
    }

    // When the caller passes a non-empty set, that same set is changed in place by the steps
    // below.
    if ((retAttrs == null) || (retAttrs.size() == 0)) {
      retAttrs = RoleManagerUtils.getRelationAttributes("PendingRoleUser");
    }

    // The role key, user key and start date are always requested, whatever the caller asked for.
    if (!retAttrs.contains(RoleManagerConstants.PENDING_ROLE_GRANT_ROLE_KEY)) {
      retAttrs.add(RoleManagerConstants.PENDING_ROLE_GRANT_ROLE_KEY);
    }

    if (!retAttrs.contains(RoleManagerConstants.PENDING_ROLE_GRANT_USER_KEY)) {
      retAttrs.add(RoleManagerConstants.PENDING_ROLE_GRANT_USER_KEY);
    }

    if (!retAttrs.contains(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE)) {
      retAttrs.add(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE);
    }

    // A blank key gets a role-specific error code for "Role" and a user-specific one for any other
    // type. The key goes in the error data.
    if ((entityKey == null) || (entityKey.trim().equals(""))) {
      String errorCode = null;
      if (entityType.equals("Role")) {
        errorCode = "IAM-3056118";
      }
      else {
        errorCode = "IAM-3056119";
      }
      String message = LRB.DEFAULT.getString(errorCode, new Object[] { entityKey });
      Serializable[] errorData = { entityKey };
      RoleMemberException rme = new RoleMemberException(message);
      rme.setErrorCode(errorCode);
      rme.setErrorData(errorData);
      throw rme;
    }

    if (retAttrs.isEmpty()) {
      RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
      return new ArrayList<>();
    }

    // The password attribute is never requested, even if asked for.
    String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
    if (retAttrs.contains(pwdAttr)) {
      retAttrs.remove(pwdAttr);
    }

    try
    {
      // Existence is checked again through the entity manager only when authorization is not
      // skipped.
      if (!skipAuthorizationCheck()) {
        Entity role = this.m_entityManager.findEntity(entityType, entityKey);
        if (role == null) {
          String errorCode = null;
          if (entityType.equals("Role"))
            errorCode = "IAM-3056118";
          else {
            errorCode = "IAM-3056119";
          }
          String message = LRB.DEFAULT.getString(errorCode, new Object[] { entityKey });
          Serializable[] errorData = { entityKey };
          RoleMemberException rme = new RoleMemberException(message);
          rme.setErrorCode(errorCode);
          rme.setErrorData(errorData);
          throw rme;
        }
      }

      RoleManagerSearch searcher = new RoleManagerSearch();

      // the role name is only needed for the search, not in the returned grants
      retAttrs.add(RoleManagerConstants.ROLE_NAME);
      List<Relation> relations = searcher.searchPendingMembers(entityKey, entityType, retAttrs, configParams, searchCriteria);

      retAttrs.remove(RoleManagerConstants.ROLE_NAME);

      pendingGrants = RoleManagerUtils.getRoleGrantFromRelation(relations, retAttrs);
    }
    catch (Exception e)
    {
      RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);

      throw new RoleMemberException(e);
    }

    return pendingGrants;
  }

  @Override
  public List<User> getRoleIndirectMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
                throws AccessDeniedException, RoleMemberException
  {
    String METHOD_NAME = "getRoleIndirectMembers";

    // No existence check is made for the role before the access check here, unlike the other
    // member lookups.
    hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

    return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.INDIRECT, false);
  }

  @Override
  public List<User> getRoleMembers(String roleKey, boolean directAndIndirect)
                throws AccessDeniedException, RoleMemberException
  {
    try
    {
      Utils.getEntityId("Role", roleKey, false);
    }
    catch (Exception e) {
      throw new RoleMemberException(e.getMessage(), e);
    }

    hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

    if (directAndIndirect)
    {
      return getRoleMembers(roleKey, RoleMembers.INDIRECT);
    }

    return getRoleMembers(roleKey, RoleMembers.DIRECT);
  }

  private List<User> getRoleMembers(String METHOD_NAME, String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams, MembersLookupable.MemberShipType memberShipType, boolean isUnassigned)
    throws AccessDeniedException, RoleMemberException
  {
    // Inactive users are filtered out by default.
    return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, memberShipType, isUnassigned, true);
  }

  private List<User> getRoleMembers(String METHOD_NAME, String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams, MembersLookupable.MemberShipType memberShipType, boolean isUnassigned, boolean filterOutInactiveUsers)
    throws AccessDeniedException, RoleMemberException
  {
    List<User> users = new ArrayList<>();

    RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleKey, criteria, retAttrs, configParams });

    // With no attributes given, all User entity attributes are returned.
    if ((retAttrs == null) || (retAttrs.size() == 0)) {
      retAttrs = RoleManagerUtils.getEntityAttributes("User");
    }

    try
    {
      // The attributes and criteria are validated against the User entity and the RoleUser
      // relation. A failure is reported as FAILED_DUE_TO_VALIDATION with the role key as error
      // data.
      RoleManagerUtils.validateSearchAttributes(criteria, retAttrs, configParams, "User", false, "RoleUser");
    }
    catch (Exception e)
    {
      String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
      RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, errorCode, e);
      String message = LRB.DEFAULT.getString(errorCode);
      Serializable[] errorData = new String[] { roleKey };
      RoleMemberException rme = new RoleMemberException(e);
      rme.setErrorCode(errorCode);
      rme.setErrorData(errorData);
      rme.setErrorMessage(message);
      throw rme;
    }

    // usr_key is always requested, so every returned user carries its key.
    if (!retAttrs.contains("usr_key")) {
      retAttrs.add("usr_key");
    }

    if ((roleKey == null) || (roleKey.trim().equals(""))) {
      String message = LRB.DEFAULT.getString("IAM-3056118", new Object[] { roleKey });
      Serializable[] errorData = { roleKey };
      RoleMemberException rme = new RoleMemberException(message);
      rme.setErrorCode("IAM-3056118");
      rme.setErrorData(errorData);
      throw rme;
    }

    SearchCriteria obligation = null;
    // An authorization obligation is only fetched for unassigned-member searches.
    if (isUnassigned) {
      obligation = hasAccessUserManager(retAttrs);
    }

    // If no attributes remain at this point, an empty list is returned without searching.
    if (retAttrs.isEmpty()) {
      RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
      return users;
    }
    if (obligation != null) {
      // The obligation is ANDed onto the caller's criteria, so results can only narrow.
      criteria = new SearchCriteria(criteria, obligation, SearchCriteria.Operator.AND);
    }

    String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
    if (retAttrs.contains(pwdAttr)) {
      retAttrs.remove(pwdAttr);
    }

    try
    {
      Map<String, AttributeDefinition> attrsDef = this.m_entityManager.getEntityMetadata("User").getAttributes();

      // Every requested attribute must be defined on the User entity, otherwise IAM-3050009 is
      // raised. For example, asking for one undefined name fails the whole call.
      if (!attrsDef.keySet().containsAll(retAttrs)) {
        String message = LRB.DEFAULT.getString("IAM-3050009");
        RoleMemberException rme = new RoleMemberException(message);
        rme.setErrorCode("IAM-3050009");
        throw rme;
      }

      if (!skipAuthorizationCheck()) {
        Entity role = this.m_entityManager.findEntity("Role", roleKey);
        if (role == null) {
          String message = LRB.DEFAULT.getString("IAM-3056118", new Object[] { roleKey });
          Serializable[] errorData = { roleKey };
          RoleMemberException rme = new RoleMemberException(message);
          rme.setErrorCode("IAM-3056118");
          rme.setErrorData(errorData);
          throw rme;
        }
      }

      RoleManagerSearch searcher = new RoleManagerSearch();
      if (filterOutInactiveUsers) {
        // The active-user condition is appended after any obligation, so both restrictions apply.
        criteria = RoleManagerUtils.appendActiveUsersCriteria(criteria, true);
      }

      List<Entity> memberUsers = searcher.searchRoleMembers(roleKey, criteria, retAttrs, configParams, memberShipType, isUnassigned);

      // No per-user access check is made when the result users are built.
      boolean checkPermissionsWithHasAccess = false;
      users = getUsers(memberUsers, retAttrs, checkPermissionsWithHasAccess);
    }
    catch (Exception e) {
      RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
      throw new RoleMemberException(e);
    }

    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(users.size()));

    return users;
  }

  /**
   * Membership selector passed to getRoleMembers(String, RoleMembers).
   */
  protected static enum RoleMembers
  {
    DIRECT, INDIRECT, UNASSIGNED;
  }
}

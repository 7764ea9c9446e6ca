package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleRelationshipException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.MembersLookupable;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.Obligation;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.request.vo.Request;

public class RoleManagerImpl extends RoleManagerCommon implements RoleManager, Serializable {

	protected String CLASS_NAME;

    /**
     * Selects which lookup getRoleMembers(String, RoleMembers) performs.
     */
    protected enum RoleMembers {
        DIRECT, INDIRECT, UNASSIGNED
    }

	private List<User> getUsers(List<Entity> memberUsers, Set<String> retAttrs, boolean checkPermissionsWithHasAccess) {
		
		// Logging performance debug message
		long startTime = -1;
		if (RoleManagerUtils.isDebugPerf()) {
			startTime = RoleManagerUtils.startTime();
		}
		
		List<User> users = new ArrayList<>();
		for (Entity userEntity : memberUsers) {
			String userKey = userEntity.getID();
			if (checkPermissionsWithHasAccess) {
				try {
					// A failed check drops only this user from the result and the loop goes on, so
					// a caller lacking rights to some returned attribute gets a shorter list
					// instead of an exception.
					hasAccessUserManager(retAttrs);
				} catch (Exception e) {
					// Continue and get the details for other users
					// An exception can happen if user does not have the right access (permissions) for a particular returned attribute
					continue;
				}
			}
			
			User user = RoleManagerUtils.getUser(userKey, userEntity, retAttrs);
			
            users.add(user);
		}
		
		
		// Logging performance debug message
		if (RoleManagerUtils.isDebugPerf()) {
			long endTime = RoleManagerUtils.elapsedTime(startTime);
			StringBuffer str = new StringBuffer();
			str.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
			str.append(" - getUsers checkPermissionsWithHasAccess = ").append(checkPermissionsWithHasAccess);
			str.append(" - return ").append(users.size()).append(" - time = ").append(endTime);
			// Timing output goes to standard output, not the logger, and only when isDebugPerf is
			// on.
			System.out.println(str.toString());
		}		
		
		
		return users;
	}

    /**
     * Shared body of the membership lookups. Null or empty retAttrs means every Role attribute.
     * ROLE_KEY is always added so each returned Role carries its key.
     */
    private List<Role> getUserMemberships(String METHOD_NAME, String userKey,
            SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams,
            MembersLookupable.MemberShipType memberShipType, boolean isUnassigned) throws AccessDeniedException,
            UserMembershipException {

        List<Role> roles = new ArrayList<>();

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { userKey, criteria,
                retAttrs, configParams });

        // No ReturnAttributes defined. Return all attributes:
        if(retAttrs == null || retAttrs.size() == 0) {
            retAttrs = RoleManagerUtils.getEntityAttributes("Role");
        }
        // A caller-supplied retAttrs is modified here and again after the search, so it must be a
        // mutable set. An unmodifiable set throws UnsupportedOperationException.
        if (!retAttrs.contains(RoleManagerConstants.ROLE_KEY)) {
            retAttrs.add(RoleManagerConstants.ROLE_KEY);
        }

        // Validates the search criteria and return attributes:
        try {
            // Validation runs before the user key is checked. When both are bad, the caller sees
            // FAILED_DUE_TO_VALIDATION with the user key as error data.
            RoleManagerUtils.validateSearchAttributes(criteria, retAttrs, configParams,
                    "Role", false, "RoleUser");

        } catch (Exception e) {
            String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, errorCode, e);

            String message = LRB.DEFAULT.getString(errorCode);
            Serializable[] errorData = new String[] { userKey };

            UserMembershipException ume = new UserMembershipException(e);
            ume.setErrorCode(errorCode);
            ume.setErrorData(errorData);
            ume.setErrorMessage(message);
            throw ume;
        }

        // Validates input user:
        if (userKey == null || userKey.trim().equals("")) {
            String message = LRB.DEFAULT.getString("IAM-3056119", new Object[] { userKey });
            UserMembershipException ex = new UserMembershipException(message);
            ex.setErrorCode("IAM-3056119");
            ex.setErrorData(new Serializable[] { userKey });
            throw ex;
        }
        // Check that usr_key really exists
        try {
            Map<String, Object> controls = new HashMap<>();
            controls.put("isNameAttribute", false);
            // The key is looked up as a key, not a login name, and deleted users count as
            // existing, so memberships of deleted users can still be read.
            controls.put("includeDeletedUsers", true);

            Utils.getEntityId("User", userKey, controls);
        } catch (Exception e) {
        	throw new UserMembershipException(e.getMessage(), e);
        }      

        // Checking access permission:
        PolicyConstants.Actions PRIVILEGE = PolicyConstants.RoleActions.VIEW_SEARCH;
        boolean skipOESCheck = skipAuthorizationCheck();
        if(!skipOESCheck && !isUnassigned) {
            String loggedUserKey = RoleManagerUtils.getLoggedUserKey();
            // Users may always list their own memberships without a policy check, but never their
            // unassigned ones. For isUnassigned the check stays on.
            skipOESCheck = loggedUserKey.equals(userKey);
        }

        if(!skipOESCheck) {
            List<Obligation> obligations = hasAccess(PolicyConstants.Resources.ROLE, PRIVILEGE);

            // A null result means the obligations add no restriction. Otherwise they are ANDed
            // onto the caller's criteria, so they can only narrow the result.
            SearchCriteria hasAccessSearchCriteria = convertToSearchCriteria(obligations);
            if (hasAccessSearchCriteria != null) {
                // Without obligations the original criteria is left unchanged
                criteria = new SearchCriteria(criteria, hasAccessSearchCriteria, SearchCriteria.Operator.AND);
            }
        }

        try {
            // Gets the metadata information about the "Role" entity:
            Map<String, AttributeDefinition> attrsDef = m_entityManager.getEntityMetadata("Role").getAttributes();
            // Every requested attribute must exist on the Role entity. This is thrown inside the
            // try, so the caller receives it wrapped by the catch below, with this exception as
            // the cause.
            if (!attrsDef.keySet().containsAll(retAttrs)) {
                String message = LRB.DEFAULT.getString("IAM-3056007");
                UserMembershipException ex = new UserMembershipException(message);
                ex.setErrorCode("IAM-3056007");
                throw ex;
            }

            // Checking user existence:
            if(!skipOESCheck) {
                // The user is checked again only when authorization applies. Not finding it
                // reports IAM-3056119, wrapped by the catch below.
                Entity user = m_entityManager.findEntity("User", userKey);
                if (user == null) {
                    String message = LRB.DEFAULT.getString("IAM-3056119", new Object[] { userKey });
                    UserMembershipException ex = new UserMembershipException(message);
                    ex.setErrorCode("IAM-3056119");
                    ex.setErrorData(new Serializable[] { userKey });
                    throw ex;
                }
            }

            // Getting the direct or indirect memberships

            Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);

            RoleManagerSearch searcher = new RoleManagerSearch();
            List<Entity> membershipRoles = searcher.searchUserMemberships(userKey, criteria,
                    retAttrs,
                    configParams,
                    memberShipType,
                    isUnassigned
                    );

            // The attributes picked out by filterReturnAttributes are added back to retAttrs after
            // the search, so getRoles builds the Role objects with them whatever the search itself
            // returned.
            retAttrs.addAll(additionalAttrs);
            roles = getRoles(membershipRoles, retAttrs);

        } catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new UserMembershipException(e);
        }

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roles.size());

        return roles;
    }

    @Override
    @SuppressWarnings("deprecation")
    public List<User> getUnassignedRoleMembers(String roleKey) throws AccessDeniedException,
            RoleMemberException {

        return getRoleMembers(roleKey, RoleMembers.UNASSIGNED);
    }

    @Override
    public List<User> getUnassignedRoleMembers(String roleKey, SearchCriteria criteria,
            Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException,
            RoleMemberException {

        String METHOD_NAME = "getUnassignedRoleMembers (with pagination)";

        // Unassigned members are looked up as DIRECT membership with the unassigned flag set.
        return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams,
                MembersLookupable.MemberShipType.DIRECT, true);
    }

    /**
     * This method is used to return direct or indirect role members
     *
     * When UNASSIGNED is passed in, DIRECT users that are not assigned to the role are returned
     *
     */
    protected List<User> getRoleMembers(String roleKey, RoleMembers roleMembers)
            throws AccessDeniedException, RoleMemberException {

    	// The wildcard on usr_key matches every member. Results are sorted ascending by usr_key.
    	SearchCriteria criteria =  new SearchCriteria("usr_key", '*', SearchCriteria.Operator.EQUAL);

        Set<String> retAttrs = null;

        Map<String, Object> configParams = new HashMap<String, Object>();
        configParams.put("SORTORDER", Searchable.SortOrder.ASCENDING);
        configParams.put("SORTEDBY", "usr_key");

        List<User> users = new ArrayList<>();

        // The three branches cover every RoleMembers value. The empty list above is returned only
        // if a new value is added without a branch.
        if(roleMembers.equals(RoleMembers.DIRECT)) {
            users = getRoleMembers(roleKey, criteria, retAttrs, configParams, false);

        } else if(roleMembers.equals(RoleMembers.INDIRECT)) {
            users = getRoleMembers(roleKey, criteria, retAttrs, configParams, true);

        }else if(roleMembers.equals(RoleMembers.UNASSIGNED)) {
            users = getUnassignedRoleMembers(roleKey, criteria, retAttrs, configParams);

        }

        return users;
    }

    @Override
    public boolean isRoleGranted(String roleKey, String userKey, boolean directAndIndirect)
            throws AccessDeniedException, UserMembershipException {

        String METHOD_NAME = "isRoleGranted";

        // Null keys answer false before any logging, lookup or access check. Blank keys are not
        // caught here.
        if (userKey == null || roleKey == null) {
            return false;
        }

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleKey, userKey, directAndIndirect });

        boolean isRoleGranted = false;

        // Validates Role and User Keys:
        if (!skipAuthorizationCheck()) {
            // Role and user existence are verified only when authorization is not skipped. Any
            // lookup failure becomes a UserMembershipException.
            try {
                Utils.getEntityId("Role", roleKey, false);

            } catch (Exception e) {
            	throw new UserMembershipException(e.getMessage(), e);
            }

            try {
                Utils.getEntityId("User", userKey, false);

            } catch (Exception e) {
            	throw new UserMembershipException(e.getMessage(), e);
            }
        }


        if (!skipAuthorizationCheck()) {
            // Checking access permission:
            String loggedUserKey = RoleManagerUtils.getLoggedUserKey();
            // Asking about one's own grants needs no permission. For anyone else, VIEW_SEARCH is
            // checked on this specific role.
            if(!loggedUserKey.equals(userKey)) {
                PolicyConstants.Actions PRIVILEGE = PolicyConstants.RoleActions.VIEW_SEARCH;
                hasAccess(roleKey, PolicyConstants.Resources.ROLE, PRIVILEGE);
            }
        }


        //
        // Get User Preferences from Local Cache
        //
        boolean cacheMiss = true;
        final boolean USE_USER_DETAILS_CACHE = true;

        // The cache is consulted only when direct and indirect grants are wanted. A direct-only
        // question always goes to the database.
        if (USE_USER_DETAILS_CACHE && directAndIndirect) {
            Cache cache = Cache.getInstance();
            Object userPreferences = cache.getFromCache("User.key." + userKey);

            if (userPreferences != null) {
                // User preferences found in local cache
                cacheMiss = false;

                // The cached entry is expected to be a map whose ROLES entry is a list of role
                // keys.
                Map<String, Object> map = (Map<String, Object>) userPreferences;
                // Finds roles for the user
                List<String> usrRoleList = (List<String>) map.get(ContextManager.USERDETAILS.ROLES.getKey());

                // Checks if role was granted to the user
                isRoleGranted = usrRoleList.contains(roleKey);
            }

        }


        if (cacheMiss) {
            //
            // Performs a live search against the database
            //

            boolean useGetRoleGrantDetais = true;
            // useGetRoleGrantDetais is a constant true, so direct-only checks always use the grant
            // lookup, and the else branch runs only with directAndIndirect true.
            if (!directAndIndirect && useGetRoleGrantDetais) {
                try {
                    // A NoSuchRoleGrantException is thrown when relationship is not found
                    // which is the same as saying role is not granted to the user
                    // if here is reached than a relationship was found
                    getRoleManagerInternal().getRoleGrantDetails(roleKey, userKey, null);

                    isRoleGranted = true;

                } catch (NoSuchRoleGrantException e) {
                    // It is okay to not find a relationship
                    // If one is not found then role is not granted to the user

                    isRoleGranted = false;

                } catch (Exception e) {
                    RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                    throw new UserMembershipException(e);
                }

            } else {

                try {

                    Set<String> retAttrs = new HashSet<>();
                    // The return attribute must be usr_key
                    // for the getRoleMembers call below
                    retAttrs.add("usr_key");

                    SearchCriteria criteria = new SearchCriteria("usr_key", userKey, SearchCriteria.Operator.EQUAL);
                   Map<String, Object> configParams = null;

                    List<User> users = getRoleManagerInternal().getRoleMembers(roleKey, criteria, retAttrs, configParams, directAndIndirect);

                   // The criteria match this one user, so exactly one returned member means the
                   // role is held. Zero members means it is not.
                   if(users.size() == 1) {
                        isRoleGranted = true;
                    }

                } catch (Exception e) {
                    RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                    throw new UserMembershipException(e);
                }

            }
        }


        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, isRoleGranted);

        return isRoleGranted;
    }

    /**
     * Retrieve user roles
     */
    @Override
    public List<Role> getUserMemberships(String userKey, boolean directAndIndirect) throws AccessDeniedException, UserMembershipException {

        String METHOD_NAME = "getUserMemberships";

        SearchCriteria criteria =  new SearchCriteria(RoleManagerConstants.ROLE_KEY, '*', SearchCriteria.Operator.EQUAL);

        if(directAndIndirect) {
            return getUserMemberships(METHOD_NAME, userKey, criteria, null, null, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);

        } else {
            return getUserMemberships(METHOD_NAME, userKey, criteria, null, null, MembersLookupable.MemberShipType.DIRECT, false);
        }
    }

    /**
     * Retrieve user roles
     */
    @Override
    public List<Role> getUserMemberships(String userKey, SearchCriteria criteria,
            Set<String> retAttrs, Map<String, Object> configParams, boolean directAndIndirect)
            throws AccessDeniedException, UserMembershipException {

        String METHOD_NAME = "getUserMemberships";

        if(directAndIndirect) {
            // Direct and Indirect:
            return getUserMemberships(METHOD_NAME, userKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);

        } else {
            // Only direct.
            return getUserMemberships(METHOD_NAME, userKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, false);
        }
    }

    /**
     * Getting the direct or indirect role grants (includes the Relationship object)
     */
    @Override
    public List<RoleGrant> getUserRoleGrants(String userKey, SearchCriteria criteria,
            Map<String, Object> configParams, boolean directAndIndirect, Set<String> roleGrantRetAttrs,  Set<String> roleRetAttrs, Set<String> userRetAttrs)
    		throws AccessDeniedException, UserMembershipException, NoSuchRoleGrantException, RoleGrantLookupException, NoSuchUserException, UserLookupException {

        String METHOD_NAME = "getUserRoleGrants";

        List<RoleGrant> results = new ArrayList<RoleGrant>();
        List<Role> roles = new ArrayList<>();
        List<Role> rolesWithRelation = new ArrayList<>();
        Map<String, Object> attrs = new HashMap<String, Object>();
        if(directAndIndirect) {
            roles = getUserMemberships(METHOD_NAME, userKey, criteria, roleRetAttrs, configParams, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);

            for(Role role: roles)
            {
                String roleKey = role.getEntityId();
            	//Attempt to see if the roleKey/userKey combination has a relationship
            	RoleGrant roleGrant = new RoleGrant(roleKey, userKey, attrs);;
            	Relationship relationship = null;
            	try
            	{
            		// Indirect roles have no grant of their own, so a missing grant is expected
            		// and the plain RoleGrant built above is kept.
            		relationship = getRoleGrantDetails(roleKey, userKey, roleGrantRetAttrs);
            	}
        		catch(NoSuchRoleGrantException e)
        		{
        			/*If the relationship is not found, it's ok, the plain role grant is returned
        			 */
        		}

        		if (relationship !=null)
        		{
	                handleRequestIDValidity(relationship);
	                // This relies on getRoleGrantDetails returning a RoleGrant. Any other
	                // Relationship type fails with ClassCastException.
	                roleGrant = (RoleGrant)relationship;
        		}

                if(userRetAttrs != null){
                	// Loaded once per role for the same user, and only when userRetAttrs is not
                	// null.
                	User user = m_userManager.getDetails(userKey, userRetAttrs, false);
                    roleGrant.setId2Entity(user);
                }
                roleGrant.setId1Entity(role);
                results.add(roleGrant);

            }

        } else {
            rolesWithRelation = getUserMemberships(METHOD_NAME, userKey, criteria, roleRetAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, false);

            for(Role role: rolesWithRelation)
            {
            	String roleKey = role.getEntityId();
            	// Not caught here: if any direct role has no grant record,
            	// NoSuchRoleGrantException ends the whole call.
            	Relationship relationship = getRoleGrantDetails(roleKey, userKey, roleGrantRetAttrs);
        		if (relationship !=null)
        		{
	                handleRequestIDValidity(relationship);
        		}

        		RoleGrant roleGrant = (RoleGrant)relationship;

        		if(userRetAttrs != null)
        		{
                	User user = m_userManager.getDetails(userKey, userRetAttrs, false);
                    roleGrant.setId2Entity(user);

        		}
        		roleGrant.setId1Entity(role);

        		results.add(roleGrant);

            }
        }

        return results;
    }

    /**
     * Replaces a stored request id with the id from the Request found for it. If no Request is
     * found, the id becomes an empty string. A null or empty id is left as it is.
     */
    private void handleRequestIDValidity(Relationship relationship)
    {
        String req_Id = null;
        req_Id = (String)relationship.getAttribute(RoleManagerConstants.RoleGrantAttributeName.REQUEST_ID.getId());

        if (req_Id !=null && !req_Id.equals(""))
        {
            Request request  = Utils.getRequestVOFromRequestId(req_Id);
            if (request !=null)
            {
                req_Id = request.getRequestID();			                    }
            else
            {
                req_Id ="";
            }

            relationship.setAttribute(RoleManagerConstants.RoleGrantAttributeName.REQUEST_ID.getId(), req_Id);
        }
    }

    @Override
    public List<Role> getUnassignedUserMemberships(String userKey, SearchCriteria criteria,
            Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException,
            UserMembershipException {

        String METHOD_NAME = "getUnassignedUserMemberships";

        // Unassigned memberships never get the self-view exemption, because isUnassigned is true
        // here.
        return getUserMemberships(METHOD_NAME, userKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, true);
    }

    @Override
    public RoleManagerResult addRoleRelationship(String roleParentKey, String roleChildKey)
            throws ValidationFailedException, AccessDeniedException, RoleRelationshipException {

        String METHOD_NAME = "addRoleRelationship";
        String OPERATION = "CREATE";

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleParentKey, roleChildKey });

        // Checks role keys:
        try {
            // The parent is checked before the child, so a bad parent is reported first.
            // NoSuchRoleException becomes ValidationFailedException with its error code kept. Any
            // other failure becomes RoleRelationshipException.
            Utils.getEntityId("Role", roleParentKey, false);

        } catch (NoSuchRoleException e) {
                        throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());

        } catch (Exception e) {
        	throw new RoleRelationshipException(e.getMessage(), e);
        }

        try {
            Utils.getEntityId("Role", roleChildKey, false);

        } catch (NoSuchRoleException e) {
                        throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());

        } catch (Exception e) {
        	throw new RoleRelationshipException(e.getMessage(), e);
        }

        // Checking access permission:
        PolicyConstants.Actions ACTION = PolicyConstants.RoleActions.CHANGE_HIERARCHY;
        // Both roles need CHANGE_HIERARCHY. These checks run only after both roles are known to
        // exist.
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, ACTION);
        hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, ACTION);

        // Building the Orchestration object:
        Orchestration orch = RoleManagerUtils.getRoleRelationshipOrchestration(roleParentKey, roleChildKey, OPERATION, true);

        // Performing the orchestration:
        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            orchResult = m_orchEngine.orchestrate(orch);

            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
                    new Object[] { OPERATION, orchResult.getResult() });

        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;

        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipException(e.getMessage(), e);
        }

        // Handling the orchestration's result:
        RoleRelationshipException rre = (RoleRelationshipException) checkOrchResult(orchResult, METHOD_NAME, new RoleRelationshipException());
        // A non-null result means checkOrchResult found the orchestration failed.
        if (rre != null) {
            throw rre;
        }

        result = getRoleManagerResult(orchResult);

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());

        return result;
    }

}

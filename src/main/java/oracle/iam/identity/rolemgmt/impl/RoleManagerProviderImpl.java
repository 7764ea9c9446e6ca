/*
 * Implements the platform RoleManagerProvider by delegating every role query, grant and revoke to
 * the RoleManagerInternal service looked up from Platform. Checked exceptions from that service
 * are rethrown as the unchecked SuperRuntimeException, with the cause or a localized message
 * attached. Grant and revoke treat any result other than status COMPLETED with exactly one
 * succeeded entry as a failure. isRoleGrantedToUser and isRoleAccessibleToUser build on
 * isRoleGranted and check direct grants only. The class keeps no instance state, so any instance
 * can serve any call.
 */
package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants.RoleAttributeName;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.spi.RoleManagerProvider;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.SuperRuntimeException;

public class RoleManagerProviderImpl implements Serializable, RoleManagerProvider
{
    private static final long serialVersionUID = 1L;
    
    public RoleManagerProviderImpl()
    {
    }
    
    /**
     * The service is looked up again on each call and never stored in a field.
     */
    public RoleManagerInternal getRoleManagerInternal() {
    	return Platform.getService(RoleManagerInternal.class);
    }

    /**
     * The directAndIndirect flag is passed through unchanged. Both checked exceptions are wrapped
     * with their cause, so callers only see SuperRuntimeException.
     */
    public boolean isRoleGranted(String roleKey, String userKey, boolean directAndIndirect) {
    	boolean isRoleGranted= false;
    	try {
			isRoleGranted = getRoleManagerInternal().isRoleGranted(roleKey, userKey, directAndIndirect);
		} 
    	catch (UserMembershipException e) {
			throw new SuperRuntimeException(e);
		} 
    	catch (AccessDeniedException e) {
			throw new SuperRuntimeException(e);
		}
    	return isRoleGranted;
	}
    
    /**
     * Ownership is tested by searching for roles that match both the owner key and the role key;
     * any non-empty result means true. A null roleKey returns false without searching. Any search
     * failure is rethrown wrapped.
     */
    public boolean isUserOwnerOf(String roleKey, String userKey)
    {
    	long startTime = -1;
    	List<Role> roles = null;
    	boolean isUserOwnerOf = false;
    	if (roleKey != null)
    	{
		    SearchCriteria roleOwnerCriteria = new SearchCriteria(RoleManagerConstants.ROLE_OWNER_KEY, userKey, Operator.EQUAL);
		    SearchCriteria roleKeyCriteria = new SearchCriteria(RoleManagerConstants.ROLE_KEY, roleKey, Operator.EQUAL);
		    SearchCriteria criteria = new SearchCriteria(roleOwnerCriteria, roleKeyCriteria, Operator.AND);
		    try
		    {
			    roles = getRoleManagerInternal().search(criteria, null, null);
			    if (roles != null && !roles.isEmpty())
			    {
			    	isUserOwnerOf = true;
			    }
		    } 
		    catch (Exception e)
		    { 
		      	throw new SuperRuntimeException(e);
		    }
    	}
    	return isUserOwnerOf;
    }

	/**
	 * Returns the entity ids of the user's roles and requests only the role key attribute. The
	 * service needs a query, so a match-all criterion is built to suit the data provider.
	 */
	public List<String> getUserMemberships(String userKey,
			boolean directAndIndirect) {
        List<String> groupList = new ArrayList<String>();

        Set<String> retAttr = new HashSet<String>();
        retAttr.add(RoleManagerConstants.ROLE_KEY);
		
		Map<String, Object> control = null;
		SearchCriteria query = null;

        if(OIMEnv.isLDAPDataProvider())
        {
            //if LDAP is the data provider, set the default SearchCriteria
            query = new SearchCriteria(RoleManagerConstants.ROLE_KEY, "*".intern(), Operator.EQUAL);
        }
        else
        {
            //if the database is the data provider, set the default SearchCriteria
            query = new SearchCriteria(RoleManagerConstants.ROLE_KEY, new Integer(-1), Operator.GREATER_THAN);
        }

		try {
			List<Role> rolesList = getRoleManagerInternal().getUserMemberships(
					userKey, query, retAttr,control, directAndIndirect);
			for(Role role:rolesList){
				groupList.add(role.getEntityId());
			}
		} 
    	catch (UserMembershipException e) {
			throw new SuperRuntimeException(e);
		} 
    	catch (AccessDeniedException e) {
			throw new SuperRuntimeException(e);
		}
        return groupList;
    }

	@Override
	public boolean grantRole(String userId, String roleKey) {
		boolean isGrantSuccess = false;
		try {
			Set<String> users=new HashSet<String>(1);
			users.add(userId);
			
	        RoleManagerResult result =getRoleManagerInternal().grantRole(roleKey, users);	
	        if (!result.getStatus().equals("COMPLETED") || result.getSucceededResults().size() != 1) {
	            final String errCode = "IAM-3056162";
	        	final Serializable[] errData  = {roleKey, userId};
	        	final String errorMsg = LRB.DEFAULT.getString(errCode, (Object[]) errData);
	            throw new SuperRuntimeException(errCode, errorMsg, errData);	        	
	        }
		} 
		catch (SuperRuntimeException sre)
		{
			throw sre;
		}
		catch (Exception e) {
    		final String errCode = "IAM-3056161";
        	final Serializable[] errData  = {roleKey, userId};
        	final String errorMsg = LRB.DEFAULT.getString(errCode, (Object[]) errData);
            throw new SuperRuntimeException(errorMsg, e);
		}
		// Reached only when nothing was thrown, so this method returns true or throws and never
		// returns false.
		isGrantSuccess = true;
		return isGrantSuccess;
	}

	@Override
	public boolean revokeRole(String userId, String roleKey) {
		boolean isRevokeSuccess = false;
		try {
			Set<String> users=new HashSet<String>(1);
			users.add(userId);
			
	        RoleManagerResult result =getRoleManagerInternal().revokeRoleGrant(roleKey, users);	
	        if (!result.getStatus().equals("COMPLETED") || result.getSucceededResults().size() != 1) {
	    		final String errCode = "IAM-3056161";
	        	final Serializable[] errData  = {roleKey, userId};
	        	final String errorMsg = LRB.DEFAULT.getString(errCode, (Object[]) errData);
	            throw new SuperRuntimeException(errCode, errorMsg, errData);	        	
	        }
		}
		catch (SuperRuntimeException sre)
		{
			throw sre;
		} 
		catch (Exception e) {
    		final String errCode = "IAM-3056161";
        	final Serializable[] errData  = {roleKey, userId};
        	final String errorMsg = LRB.DEFAULT.getString(errCode, (Object[]) errData);
            throw new SuperRuntimeException(errorMsg, e);
		}
		isRevokeSuccess = true;
		return isRevokeSuccess;
	}	

	@Override
	public boolean isRoleGrantedToUser(final String userId, final String roleKey) {
		try {
			return isRoleGranted(roleKey, userId, false);
		}
		catch (SuperRuntimeException sre)
		{
			throw sre;
		} 
		catch (Exception e) {
            throw new SuperRuntimeException("Search of role with id:" + roleKey + " for user-id :"+userId+" failed.", e);
		}
	}
	
	@Override
	public String resolveRoleNameToKey(final String legacyRoleName) {
		final Set<String> returnAttrs = new HashSet<String>();
		returnAttrs.add(RoleAttributeName.KEY.getId());
		
		try {
			Role matchedRole = getRoleManagerInternal().getDetails(RoleAttributeName.NAME.getId(), legacyRoleName, returnAttrs);
			if(matchedRole == null) {
	    		final String errCode = "IAM-3056163";
	        	final Serializable[] errData  = {legacyRoleName};
	        	final String errorMsg = LRB.DEFAULT.getString(errCode, (Object[]) errData);
	            throw new SuperRuntimeException(errCode, errorMsg, errData);				
			}else {
				return matchedRole.getEntityId();
			}
		}
		catch (SuperRuntimeException sre)
		{
			throw sre;
		} 
		catch (Exception e) {
    		final String errCode = "IAM-3056163";
        	final Serializable[] errData  = {legacyRoleName};
        	final String errorMsg = LRB.DEFAULT.getString(errCode, (Object[]) errData);
            throw new SuperRuntimeException(errorMsg, e);
		}
	}
	
	@Override
	public boolean isRoleAccessibleToUser(final String userId,	final String roleKey) {
		try {
			return isRoleGranted(roleKey, userId, false) || getRoleManagerInternal().isPendingRoleGrant(roleKey, userId);
		} 
		catch (SuperRuntimeException sre)
		{
			throw sre;
		}
		catch (Exception e) {
            throw new SuperRuntimeException("Search of role with id:" + roleKey + " for user-id :"+userId+" failed.", e);
		}
	}
}

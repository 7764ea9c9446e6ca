/*
 * Copies existing identity data into the target LDAP one item per call: roles, users, role
 * hierarchy links and role memberships. Each method can skip out-of-the-box entries when its flag
 * is set, and it hands the LDAP write to the role or account handler utilities. Any exception is
 * wrapped in that operation's own checked exception, so callers see a single failure type per
 * operation.
 */
package oracle.iam.ssointg.oimtoldap.impl;

import java.util.HashMap;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.ldapsync.impl.eventhandlers.role.util.LDAPRoleHandlerUtil;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.ssointg.impl.handlers.account.AccountHandlerUtil;
import oracle.iam.ssointg.impl.handlers.role.RoleHandlerUtil;
import oracle.iam.ssointg.oimtoldap.api.SeedOIMDataInTargetLDAP;
import oracle.iam.ssointg.oimtoldap.exception.LDAPRoleCreationException;
import oracle.iam.ssointg.oimtoldap.exception.LDAPRoleHierarchyCreationException;
import oracle.iam.ssointg.oimtoldap.exception.LDAPRoleMembershipCreationException;
import oracle.iam.ssointg.oimtoldap.exception.LDAPUserCreationException;

public class SeedOIMDataInTargetLDAPImpl implements SeedOIMDataInTargetLDAP {

	@Override
	public void createRoleInLDAP(String roleKey, boolean skipOOTBRoles) throws LDAPRoleCreationException {
		try {
			// When skipping is requested, an out-of-the-box role returns without error, so callers
			// cannot tell a skip from a creation.
			if(skipOOTBRoles) {
				if(LDAPRoleHandlerUtil.isOOTBRole(roleKey))
				return;				
			}
			
			RoleHandlerUtil.createRole(roleKey);
		}catch(Exception e) {
			throw new LDAPRoleCreationException(e);
		}		
	}

	@Override
	public void createUserInLDAP(String userKey, boolean skipOOTBUsers) throws LDAPUserCreationException {
		try {
			if(skipOOTBUsers) {
				if(UserManagerUtils.isOOTBUser(userKey)) {
					return;					
				}
			}
			
			UserManagerInternal usrManager = Platform.getService(UserManagerInternal.class);
			// Loads the user's full attribute map, which is passed to createUser and then read
			// again for the status.
			User userData = usrManager.getDetails(userKey, null, false);
			EntityManager mgr =  Platform.getService(EntityManager.class);
			HashMap<String, Object> params = userData.getAttributes();
				
			AccountHandlerUtil.createUser(userKey, params);
			// The user is created first and only afterwards disabled, so a disabled user costs a
			// second LDAP call; a null or any other status leaves the new entry as it was created.
			String status = (String)params.get(UserManagerConstants.AttributeName.STATUS.getId());
			
			if(null != status && status.equals(UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId()))
				AccountHandlerUtil.updateUserStatus(userKey, UserManagerConstants.Operations.DISABLE.toString());			
			
		}catch(Exception e) {
			throw new LDAPUserCreationException(e);
		}
	}

	@Override
	public void addRoleHierarchyInLDAP(String parentRoleKey, String subRoleKey, boolean skipOOTBData)
			throws LDAPRoleHierarchyCreationException {
		try {
			if(skipOOTBData) {
				// The link is skipped if either end is an out-of-the-box role, which matches
				// createRoleInLDAP skipping those roles.
				if(LDAPRoleHandlerUtil.isOOTBRole(parentRoleKey) ||LDAPRoleHandlerUtil.isOOTBRole(subRoleKey)) {
					return;				
				}
			}
			
			RoleHandlerUtil.addRoleRelationship(parentRoleKey, subRoleKey);
		}catch(Exception e) {
			throw new LDAPRoleHierarchyCreationException(e);			
		}
		
	}

	@Override
	public void addRoleMembershipInLDAP(String roleKey, String userKey, boolean skipOOTBData)
			throws LDAPRoleMembershipCreationException {
		try {
			if(skipOOTBData) {
				// The membership is skipped if either the role or the user is out-of-the-box, in
				// line with the role and user seeding methods.
				if(LDAPRoleHandlerUtil.isOOTBRole(roleKey) || LDAPUserHandlerUtil.isOOTBUser(userKey)) {
					return;				
				}
			}
			
			RoleHandlerUtil.grantRole(roleKey, userKey);
		}catch(Exception e) {
			throw new LDAPRoleMembershipCreationException(e);						
		}
		
	}

}

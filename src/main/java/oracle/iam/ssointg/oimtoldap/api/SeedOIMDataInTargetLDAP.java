package oracle.iam.ssointg.oimtoldap.api;

import oracle.iam.ssointg.oimtoldap.exception.LDAPRoleCreationException;
import oracle.iam.ssointg.oimtoldap.exception.LDAPRoleHierarchyCreationException;
import oracle.iam.ssointg.oimtoldap.exception.LDAPRoleMembershipCreationException;
import oracle.iam.ssointg.oimtoldap.exception.LDAPUserCreationException;

/**
 * Service that seeds the users, roles, role hierarchy and role memberships of the database into the target LDAP of the single sign-on integration.
 */
public interface SeedOIMDataInTargetLDAP {

	/**
	 * Each call seeds one record or one link, given by database keys, and fails with its own
	 * checked exception, so callers can tell which kind of seeding failed.
	 */
	public void createRoleInLDAP(String roleKey, boolean skipOOTBRoles) throws LDAPRoleCreationException;

	public void createUserInLDAP(String userKey, boolean skipOOTBUsers) throws LDAPUserCreationException;

	public void addRoleHierarchyInLDAP(String parentRoleKey, String subRoleKey, boolean skipOOTBData)
			throws LDAPRoleHierarchyCreationException;

	public void addRoleMembershipInLDAP(String roleKey, String userKey, boolean skipOOTBData)
			throws LDAPRoleMembershipCreationException;
}

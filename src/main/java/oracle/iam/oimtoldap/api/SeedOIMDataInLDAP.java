/*
 * Declares four separate operations that put database data into LDAP: one role, one user, one
 * parent-to-sub-role link, and one user's membership in a role. Keys are passed as strings, and
 * each call takes its own skip flag. Each call reports failure through its own checked exception,
 * which wraps the cause.
 */
package oracle.iam.oimtoldap.api;

import oracle.iam.oimtoldap.exception.LDAPRoleCreationException;
import oracle.iam.oimtoldap.exception.LDAPRoleHierarchyCreationException;
import oracle.iam.oimtoldap.exception.LDAPRoleMembershipCreationException;
import oracle.iam.oimtoldap.exception.LDAPUserCreationException;

/**
 * Service that seeds the users, roles, role hierarchy and role memberships of the database into LDAP.
 */
public interface SeedOIMDataInLDAP {

	public void createRoleInLDAP(String roleKey, boolean skipOOTBRoles) throws LDAPRoleCreationException;

	public void createUserInLDAP(String userKey, boolean skipOOTBUsers) throws LDAPUserCreationException;

	public void addRoleHierarchyInLDAP(String parentRoleKey, String subRoleKey, boolean skipOOTBData)
			throws LDAPRoleHierarchyCreationException;

	public void addRoleMembershipInLDAP(String roleKey, String userKey, boolean skipOOTBData)
			throws LDAPRoleMembershipCreationException;
}

package oracle.iam.ldapsync.scheduletasks.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import oracle.iam.identity.exception.RoleCategoryAlreadyExistsException;
import oracle.iam.identity.exception.RoleCategoryBrowseException;
import oracle.iam.identity.exception.RoleCategoryCreateException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.rolemgmt.api.RoleCategoryManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.RoleCategory;
import oracle.iam.ldapsync.exception.LDAPContainerMappingException;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;

/**
 * Helpers of the LDAP reconciliation tasks: the role categories known to the database, the
 * creation of a category met in LDAP, and the container description of an LDAP entry.
 */
public class LdapSyncReconUtils {

	/**
	 * Returns every role category with its name.
	 */
	public static List<RoleCategory> getAllRoleCategories()
			throws AccessDeniedException, RoleCategoryBrowseException {
		// Requests only the name attribute of each category.
		Set<String> retAttrs = Collections.singleton(RoleManagerConstants.ROLE_CATEGORY_NAME);
		return Platform.getService(RoleCategoryManager.class).browse(retAttrs, null);
	}

	/**
	 * Creates the role category of the given name.
	 */
	public static void createRoleCategory(String name) throws ValidationFailedException, AccessDeniedException,
			RoleCategoryAlreadyExistsException, RoleCategoryCreateException {
		// The cast selects the String-argument constructor for a null key.
		RoleCategory category = new RoleCategory((String) null);
		category.setName(name);
		Platform.getService(RoleCategoryManager.class).create(category);
	}

	/**
	 * Returns the description of the container that holds the role entry of the given DN; the
	 * container is the DN less its first RDN.
	 */
	public static String getContainerDescrFromDN(String dn, HashMap reconData)
			throws InvalidNameException, LDAPContainerMappingException {
		// A malformed DN throws InvalidNameException to the caller.
		LdapName name = new LdapName(dn);
		// LdapName indexes RDNs from the right, so the prefix of size-1 drops the leftmost:
		// cn=r1,ou=roles,dc=x gives ou=roles,dc=x. A one-RDN DN gives an empty container.
		String container = name.size() > 1 ? name.getPrefix(name.size() - 1).toString() : "";
		return new LDAPContainer(container).getContainerDescription("Role", container, reconData);
	}
}

/*
 * Local service interface that adds two operations to the role manager API: clearing a role's
 * direct relationships and granting a role to many users at once.
 */
package oracle.iam.identity.rolemgmt.internal.api;

import java.util.Set;

import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleRelationshipRemoveException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.platform.annotations.Service;
import oracle.iam.platform.authz.exception.AccessDeniedException;

@Service ( local = true )
public interface RoleManagerInternal
	extends RoleManager
{
	// Removes the role's direct child relationships and revokes the grants of its direct members.
	void removeImmediateRoleRelationships(
		String roleKey
		)
			throws AccessDeniedException, RoleMemberException,
				ValidationFailedException, RoleRelationshipRemoveException, RoleGrantRevokeException;

	// Grants one role to each given user through a single bulk orchestration and returns the
	// combined result.
	RoleManagerResult grantRolesDynamic(
		String roleKey,
		Set<String> userKeys
		)
			throws ValidationFailedException, AccessDeniedException,
				RoleGrantException;
}

/*
 * Resolves role IDs into ExternalRoleEntity objects through the platform's RoleManagerInternal
 * service, but only when Utils reports an LDAP data provider; otherwise single lookups yield null
 * and bulk lookups an empty map. Both lookup paths request only the role name and category
 * attributes, and they build each entity from the role's entity ID, name and category value.
 * Checked role-manager exceptions are rethrown wrapped in SuperRuntimeException. The transform
 * method converts an entity's role key either to a Long, through Utils.getHashKeyFromEntityID with
 * the "Role" tag, or to its string form, and the class reports no parent entity type or parent.
 */
package oracle.iam.identity.entityresolver.role;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.entityresolver.EntityResolverBase;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.entityresolver.IExternalEntity;
import oracle.iam.platform.utils.entityresolver.IExternalEntityResolver;

/**
 * 
 * The role entity resolver.
 */

public class RoleEntityResolver extends EntityResolverBase implements
		IExternalEntityResolver {

	/**
	 * 
	 * Get an external entity role based on role entity ID
	 */
	public IExternalEntity getExternalEntity(String externalEntityId)
			throws SuperRuntimeException {

		// Without an LDAP data provider no lookup is attempted, and callers receive null rather
		// than an exception.
		if (!Utils.isLDAPDataProvider()) {
			return null;
		} else {
			final RoleManager roleMgr = (RoleManager) Platform
					.getService(RoleManagerInternal.class);

			final Set<String> retAttr = new HashSet<String>();

			retAttr.add(RoleManagerConstants.ROLE_NAME);
			retAttr.add(RoleManagerConstants.ROLE_CATEGORY_KEY);

			Role role = null;

			try {

				// Only the name and category attributes in retAttr are requested; the entity ID
				// used below comes from the returned role.
				role = roleMgr.getDetails(externalEntityId, retAttr);

			} catch (AccessDeniedException e) {

				// Each checked lookup failure, including a missing role, is wrapped so that
				// callers see it as the unchecked SuperRuntimeException.
				throw new SuperRuntimeException(e);

			} catch (NoSuchRoleException e) {

				throw new SuperRuntimeException(e);

			} catch (RoleLookupException e) {

				throw new SuperRuntimeException(e);
			}

			// construct and return external role entity
			ExternalRoleEntity roleEntity = new ExternalRoleEntity(
					role.getEntityId(), role.getName(), role.getAttribute(
							RoleManagerConstants.ROLE_CATEGORY_KEY).toString(), role.getAttribute(
							RoleManagerConstants.ROLE_CATEGORY_KEY).toString());

			return roleEntity;
		}
	}

	/**
	 * Get external entities based on role entity IDs. This method should not
	 * return null but return an empty map if nothing found
	 */
	public Map<String, IExternalEntity> getExternalEntities(
			List<String> externalEntityIds) throws SuperRuntimeException {

		if (!Utils.isLDAPDataProvider() || externalEntityIds == null
				|| externalEntityIds.isEmpty()) {
			// Null and empty ID lists return here, so the returned map is never null on this path.
			return Collections.emptyMap();
		} else {
			Map<String, IExternalEntity> map = new HashMap<String, IExternalEntity>();

			// split the list into partitions
			List<List<String>> splittedList = split(externalEntityIds, 100);

			final RoleManager roleMgr = (RoleManager) Platform
					.getService(RoleManagerInternal.class);

			final Set<String> retAttr = new HashSet<String>();

			retAttr.add(RoleManagerConstants.ROLE_NAME);
			retAttr.add(RoleManagerConstants.ROLE_CATEGORY_KEY);

			List<Role> roles = null;

			// Each partition produced by split with 100 is searched with one IN query on ROLE_KEY,
			// so the number of search calls follows the partition count rather than the ID count.
			for (List<String> idList : splittedList) {
				// build search criteria
				SearchCriteria criteria = new SearchCriteria(RoleManagerConstants.ROLE_KEY, idList,
						SearchCriteria.Operator.IN);

				__.LOGGER.logp(Level.FINEST, this.getClass().getName(),
						"getExternalEntities",
						"final search criteria : " + criteria);

				try {

					// IDs with no matching role are simply absent from the result, and roles from
					// all partitions accumulate in the one map.
					roles = roleMgr.search(criteria, retAttr, null);

					// construct the map
					for (Role role : roles) {
						ExternalRoleEntity roleEntity = new ExternalRoleEntity(
								role.getEntityId(), role.getName(),
								role.getAttribute(RoleManagerConstants.ROLE_CATEGORY_KEY)
										.toString(),
								role.getAttribute(RoleManagerConstants.ROLE_CATEGORY_KEY)
										.toString());

						// The map is keyed by the returned role's entity ID, so a role matched
						// twice overwrites its earlier entry.
						map.put(role.getEntityId(), roleEntity);
					}
				} catch (AccessDeniedException e) {

					throw new SuperRuntimeException(e);

				} catch (RoleSearchException e) {

					throw new SuperRuntimeException(e);

				}
			}

			__.LOGGER.logp(Level.FINEST, this.getClass().getName(),
					"getExternalEntities", "returning : " + map);

			// return the map
			return map;
		}
	}

	/**
	 * 
	 * Return entity type
	 */
	public IExternalEntity.EntityType getExternalEntityType() {
		return IExternalEntity.EntityType.ROLE;
	}

	/**
	 * 
	 * Transform function.
	 */
	@Override
	public <T> T transform(Transform transformType, IExternalEntity entity) {

		if (entity == null) {
			return null; // nothing to do
		}

		switch (transformType) {

		case ID_STRING_TO_LONG:

			// The role key string is passed with the "Role" tag to Utils.getHashKeyFromEntityID
			// and the result is boxed as a Long; the cast to T is unchecked, so a caller expecting
			// another type fails at its own assignment.
			return (T) Long.valueOf(Utils.getHashKeyFromEntityID("Role",
					entity.resolve(IExternalEntity.Attribute.ROLE_KEY)).longValue());

		case ID_LONG_TO_STRING:

			// The resolved ROLE_KEY is returned as-is, cast unchecked to T.
			return (T) entity.resolve(IExternalEntity.Attribute.ROLE_KEY);

		default:
			// Any other transform type yields null, as does a null entity above.
			return null;
		}
	}

	/**
	 * 
	 * Return parent entity type
	 */
	public IExternalEntity.EntityType getParentEntityType() {
		return null;
	}

	/**
	 * Return the parent of the given role entity. Roles have no parent
	 * entity, so this always returns null.
	 */
	public IExternalEntity getParentEntity(String childEntityId) {
		return null;
	}

}

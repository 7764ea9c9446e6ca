/*
 * Resolves user IDs into ExternalUserEntity objects, each built from the entity ID, status and
 * display name returned by the platform's UserManagerInternal service. Single lookups call
 * getDetails. Bulk lookups partition the IDs with split and search each partition with a chain of
 * OR-ed EQUAL criteria on the user key, then merge all hits into one map keyed by entity ID. Every
 * checked user-manager exception is logged at SEVERE and rethrown inside SuperRuntimeException.
 * The transform method maps an entity's user key to a Long through Utils.getHashKeyFromEntityID
 * with the "User" tag, or to its string form; no parent type or parent is reported.
 */
package oracle.iam.identity.entityresolver.user;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.entityresolver.EntityResolverBase;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.entityresolver.IExternalEntity;
import oracle.iam.platform.utils.entityresolver.IExternalEntityResolver;

/**
 * 
 * The User entity resolver.
 */

public class UserEntityResolver extends EntityResolverBase implements
		IExternalEntityResolver {

	/**
	 * 
	 * Get an external entity user based on user entity ID
	 */
	public IExternalEntity getExternalEntity(String entityId) {

		final String METHOD_NAME = "getExternalEntity";

		final UserManager userMgr = (UserManager) Platform
				.getService(UserManagerInternal.class);

		final Set<String> retAttrs = new HashSet<String>();

		retAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
		// Only status and display name are requested, which are the fields ExternalUserEntity
		// needs besides the ID.
		retAttrs.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());

		User user = null;

		try {

			user = userMgr.getDetails(entityId, retAttrs, false);

		} catch (AccessDeniedException e) {

			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, "Error while getting details of user:  "
							+ entityId, e);

			// Denied access, a missing user and a lookup failure all surface as
			// SuperRuntimeException, after the user ID is logged with the cause.
			throw new SuperRuntimeException(e);

		} catch (NoSuchUserException e) {

			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, "Error while getting details of user:  "
							+ entityId, e);

			throw new SuperRuntimeException(e);

		} catch (UserLookupException e) {

			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, "Error while getting details of user:  "
							+ entityId, e);

			throw new SuperRuntimeException(e);
		}

		__.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME,
				"User = " + user);

		// construct and return external user entity
		ExternalUserEntity userEntity = new ExternalUserEntity(
				user.getEntityId(), user.getStatus(), user.getDisplayName());

		return userEntity;
	}

	/**
	 * Get external entities based on user entity IDs. This method should not
	 * return null but return an empty map if nothing found
	 */
	public Map<String, IExternalEntity> getExternalEntities(
			List<String> entityIds) {

		final String METHOD_NAME = "getExternalEntities";

		List<List<String>> splittedList = split(entityIds, 100);

		Map<String, IExternalEntity> map = new HashMap<String, IExternalEntity>();

		for (List<String> idList : splittedList) {

			SearchCriteria criteria = null;

			// Builds one criteria per partition: for IDs a, b, c the loop yields EQUAL(a), then
			// OR(EQUAL(b), EQUAL(a)), then OR(EQUAL(c), OR(EQUAL(b), EQUAL(a))), so a single-ID
			// partition stays a plain EQUAL.
			for (String entityId : idList) {
				if (null == criteria) {
					criteria = new SearchCriteria(
							UserManagerConstants.AttributeName.USER_KEY.getId(), entityId,
							SearchCriteria.Operator.EQUAL);

				} else {
					SearchCriteria sc = new SearchCriteria(
							UserManagerConstants.AttributeName.USER_KEY.getId(), entityId,
							SearchCriteria.Operator.EQUAL);

					criteria = new SearchCriteria(sc, criteria,
							SearchCriteria.Operator.OR);
				}
			}

			__.LOGGER.logp(Level.FINEST, this.getClass().getName(),
					METHOD_NAME, "final search criteria : " + criteria);

			// The service and the requested attributes are rebuilt for every partition, although
			// they do not depend on the IDs.
			final UserManager userMgr = (UserManager) Platform
					.getService(UserManagerInternal.class);

			final Set<String> retAttrs = new HashSet<String>();

			retAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
			retAttrs.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());

			List<User> users = null;

			try {

				// Users not found simply do not appear; results from all partitions merge into the
				// same map, with a later duplicate overwriting an earlier one by entity ID.
				users = userMgr.search(criteria, retAttrs, null);

				// construct the map
				for (User user : users) {
					ExternalUserEntity userEntity = new ExternalUserEntity(
							user.getEntityId(), user.getStatus(),
							user.getDisplayName());
					map.put(user.getEntityId(), userEntity);
				}

			} catch (AccessDeniedException e) {

				__.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						METHOD_NAME,
						"Error while searching for criteria: " + criteria, e);

				// The whole failing criteria, not a single ID, is logged before wrapping.
				throw new SuperRuntimeException(e);

			} catch (UserSearchException e) {

				__.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						METHOD_NAME,
						"Error while searching for criteria: " + criteria, e);

				throw new SuperRuntimeException(e);

			}
		}

		// Only the entry count is logged, not the entities themselves.
		__.LOGGER.logp(Level.FINEST, this.getClass().getName(), METHOD_NAME,
				"returning : " + map.size() + " users");

		// return the map
		return map;
	}

	/**
	 * 
	 * Return entity type
	 */
	public IExternalEntity.EntityType getExternalEntityType() {

		return IExternalEntity.EntityType.USER;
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

			// The string user key is mapped to a numeric key through the "User" hash lookup and
			// boxed as a Long.
			return (T) Long.valueOf(Utils.getHashKeyFromEntityID("User",
					entity.resolve(IExternalEntity.Attribute.USER_KEY)).longValue());

		case ID_LONG_TO_STRING:

			// The resolved USER_KEY string is returned unchanged, cast unchecked to T.
			return (T) entity.resolve(IExternalEntity.Attribute.USER_KEY);

		default:
			// Transform types other than the two ID conversions produce null.
			return null;
		}
	}

	/**
	 * 
	 * Return parent entity type
	 */
	public IExternalEntity.EntityType getParentEntityType() {

		// Users report no parent entity type, consistent with getParentEntity below.
		return null;
	}

	/**
	 * Return the parent of the given user entity. Users have no parent
	 * entity, so this always returns null.
	 */
	public IExternalEntity getParentEntity(String childEntityId) {

		return null;
	}
}

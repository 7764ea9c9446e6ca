/*
 * Resolves organization ids into ExternalOrgEntity objects holding an id, a name and a status,
 * using the OrganizationManagerInternal service obtained from Platform. A single lookup uses
 * getDetails. A bulk lookup breaks the ids into batches and runs one OR-combined equality search
 * per batch, collecting the results into a map keyed by entity id. Parent resolution reads only
 * the parent key, then reuses the single lookup. Checked manager and access errors are logged at
 * SEVERE and rethrown wrapped in SuperRuntimeException, so callers only see unchecked failures.
 */
package oracle.iam.identity.entityresolver.org;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.entityresolver.EntityResolverBase;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.entityresolver.IExternalEntity;
import oracle.iam.platform.utils.entityresolver.IExternalEntityResolver;

/**
 * Reports ORGANIZATION both as its own entity type and as its parent type, so resolving a parent
 * stays within this resolver.
 */
public class OrgEntityResolver extends EntityResolverBase implements IExternalEntityResolver {
	@Override
	public IExternalEntity getExternalEntity(String entityId) {
		final String METHOD_NAME = "getExternalEntity";
		// Only name and status are requested, so the entity built below has no other organization
		// attributes.
		OrganizationManager orgMgr = Platform.getService(OrganizationManagerInternal.class);
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
		retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());

		Organization org = null;
		try {
			org = orgMgr.getDetails(entityId, retAttrs, false);
		} catch (OrganizationManagerException e) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
					"Error while getting details of org: " + entityId, e);
			// Both catch blocks log the same message and rethrow wrapped, so a caller cannot tell
			// a manager failure from denied access by exception type.
			throw new SuperRuntimeException(e);
		} catch (AccessDeniedException e) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
					"Error while getting details of org: " + entityId, e);
			throw new SuperRuntimeException(e);
		}
		LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME, "Org = " + org);

		// Both attributes are cast to String, and the entity's id comes from the returned
		// organization rather than from entityId.
		ExternalOrgEntity orgEntity = new ExternalOrgEntity(org.getEntityId(), ((String) org
				.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId())),
				((String) org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId())));
		return orgEntity;

	}

	@Override
	public Map<String, IExternalEntity> getExternalEntities(List<String> entityIds) {
		final String METHOD_NAME = "getExternalEntities";
		// The base-class split is called with 100, and each resulting list becomes one search call
		// below.
		List<List<String>> splittedList = split(entityIds, 100);
		Map<String, IExternalEntity> map = new HashMap<String, IExternalEntity>();
		for (List<String> idList : splittedList) {
			SearchCriteria criteria = null;

			// OR together one equality criterion per id in this batch
			for (String entityId : idList) {
				// The first id gives a bare EQUAL criterion; each later id wraps the running
				// criteria, so ids 1, 2, 3 become OR(id=3, OR(id=2, id=1)).
				if (null == criteria) {
					criteria = new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(),
							entityId, SearchCriteria.Operator.EQUAL);
					continue;
				}
				SearchCriteria sc = new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(),
						entityId, SearchCriteria.Operator.EQUAL);
				criteria = new SearchCriteria(sc, criteria, SearchCriteria.Operator.OR);
			}
			LOGGER.logp(Level.FINEST, this.getClass().getName(), METHOD_NAME, "final search criteria : " + criteria);
			// The service and the attribute set are rebuilt for every batch, with the same two
			// attributes as the single lookup.
			OrganizationManager orgMgr = Platform.getService(OrganizationManagerInternal.class);
			Set<String> retAttrs = new HashSet<String>();
			retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
			retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());

			try {
				@SuppressWarnings("deprecation")
				List<Organization> orgs = orgMgr.search(criteria, retAttrs, null);
				for (Organization org : orgs) {
					ExternalOrgEntity orgEntity = new ExternalOrgEntity(org.getEntityId(),
							((String) org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId())),
							((String) org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId())));
					// Ids with no matching organization get no entry, so the map can hold fewer
					// keys than entityIds, and duplicate ids collapse into one key.
					map.put(org.getEntityId(), orgEntity);
				}
			} catch (OrganizationManagerException e) {
				LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
						"Error while searching for criteria: " + criteria, e);
				// An error in any batch aborts the whole call, and entries already gathered from
				// earlier batches are not returned.
				throw new SuperRuntimeException(e);
			} catch (AccessDeniedException e) {
				LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
						"Error while searching for criteria: " + criteria, e);
				throw new SuperRuntimeException(e);
			}
		}
		LOGGER.logp(Level.FINEST, this.getClass().getName(), METHOD_NAME, "returning : " + map.size() + " orgs");
		return map;
	}

	@Override
	public IExternalEntity.EntityType getExternalEntityType() {
		return IExternalEntity.EntityType.ORGANIZATION;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T transform(Transform transformType, IExternalEntity entity) {
		// A null entity yields null whatever transformType is.
		if (entity == null) {
			return null;
		}
		switch (transformType) {
		case ID_STRING_TO_LONG:
			// Parses the resolved key, so "42" becomes 42L; a non-numeric key makes Long.valueOf
			// throw NumberFormatException.
			return (T) (Long.valueOf(entity.resolve(IExternalEntity.Attribute.ORG_KEY)));
		case ID_LONG_TO_STRING:
			// Returns the resolved key string as is; because of the unchecked cast, the caller's T
			// must be String for this case and Long for the one above.
			return (T) (entity.resolve(IExternalEntity.Attribute.ORG_KEY));
		}
		// Any other Transform value falls through to null.
		return null;
	}

	@Override
	public IExternalEntity.EntityType getParentEntityType() {
		return IExternalEntity.EntityType.ORGANIZATION;
	}

	@Override
	public IExternalEntity getParentEntity(String childEntityId) {
		final String METHOD_NAME = "getParentEntity";
		OrganizationManager orgMgr = Platform.getService(OrganizationManagerInternal.class);
		Set<String> retAttrs = new HashSet<String>();
		// Only the parent key is requested, since the parent's own details come from a second
		// lookup.
		retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());

		try {
			Organization org = orgMgr.getDetails(childEntityId, retAttrs, false);
			// A missing parent key means the org is top-level, so there is no parent to resolve.
			Object parentKey = org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
			if (parentKey == null) {
				return null;
			}
			// String.valueOf turns a key such as the Long 17 into "17" for getExternalEntity.
			String parentOrgId = String.valueOf(parentKey);
			// getExternalEntity throws SuperRuntimeException itself, which is not one of the types
			// caught below, so it passes through unchanged.
			return getExternalEntity(parentOrgId);
		} catch (OrganizationManagerException e) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
					"Error while getting details of org: " + childEntityId, e);
			throw new SuperRuntimeException(e);
		} catch (AccessDeniedException e) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
					"Error while getting details of org: " + childEntityId, e);
			throw new SuperRuntimeException(e);
		}
	}
}

/*
 * Resolves entitlement keys, given as strings, into external entities holding the key, a status
 * and the display name, either singly or as a batch map keyed by the caller's ids. Lookups go
 * through EntitlementService, and parse or lookup failures are rethrown as SuperRuntimeException.
 * Unlike the application instance resolver, status is ACTIVE only when the entitlement is valid
 * and DELETED otherwise. The parent type is APPLICATION_INSTANCE, though parent lookups and
 * transforms return null.
 */
package oracle.iam.provisioning.entityresolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.entityresolver.IExternalEntity;
import oracle.iam.platform.utils.entityresolver.IExternalEntityResolver;
import oracle.iam.provisioning.api.EntitlementService;
import oracle.iam.provisioning.exception.EntitlementNotFoundException;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.vo.Entitlement;

public class EntitlementEntityResolver implements IExternalEntityResolver
{
	@Override
	public IExternalEntity getExternalEntity(String externalEntityId)
			throws SuperRuntimeException
	{
		EntitlementService entitlementSvc = Platform
				.getService(EntitlementService.class);
		Entitlement entitlement;
		try
		{
			// A non-numeric id or a missing entitlement ends the call with SuperRuntimeException
			// wrapping the cause.
			entitlement = entitlementSvc.findEntitlement(Long.parseLong(externalEntityId));
		}
		catch (NumberFormatException nfe)
		{
			throw new SuperRuntimeException(nfe);
		}
		catch (EntitlementNotFoundException enfe)
		{
			throw new SuperRuntimeException(enfe);
		}
		catch (GenericEntitlementServiceException gese)
		{
			throw new SuperRuntimeException(gese);
		}
		String entitlementStatus = entitlement.isValid() ? IExternalEntity.Status.ACTIVE.toString()
				: IExternalEntity.Status.DELETED.toString();
		// The key is turned into the entity id by string concatenation, e.g. 305 becomes "305".
		ExternalEntitlementEntity entity = new ExternalEntitlementEntity(
				entitlement.getEntitlementKey() + "", entitlementStatus,
				entitlement.getDisplayName());
		return entity;
	}

	@Override
	public Map<String, IExternalEntity> getExternalEntities(List<String> listOfRecords)
			throws SuperRuntimeException
	{
		EntitlementService entitlementSvc = Platform
				.getService(EntitlementService.class);
		Map<String, IExternalEntity> map = new HashMap<String, IExternalEntity>();
		// Ids are fetched one by one; a single failure aborts the batch, and a duplicate id
		// replaces its earlier entry.
		for (String id : listOfRecords)
		{
			Entitlement entitlement;
			try
			{
				entitlement = entitlementSvc.findEntitlement(Long.parseLong(id));
			}
			catch (NumberFormatException nfe)
			{
				throw new SuperRuntimeException(nfe);
			}
			catch (EntitlementNotFoundException enfe)
			{
				throw new SuperRuntimeException(enfe);
			}
			catch (GenericEntitlementServiceException gese)
			{
				throw new SuperRuntimeException(gese);
			}
			String entitlementStatus = entitlement.isValid() ? IExternalEntity.Status.ACTIVE
					.toString() : IExternalEntity.Status.DELETED.toString();
			ExternalEntitlementEntity entity = new ExternalEntitlementEntity(
					entitlement.getEntitlementKey() + "", entitlementStatus,
					entitlement.getDisplayName());
			map.put(id, entity);
		}
		return map;
	}

	@Override
	public IExternalEntity.EntityType getExternalEntityType()
	{
		return IExternalEntity.EntityType.ENTITLEMENT;
	}

	@Override
	public <T> T transform(IExternalEntityResolver.Transform transformType,
			IExternalEntity entity)
	{
		return null;
	}

	/**
	 * Entitlements report APPLICATION_INSTANCE as their parent type, yet getParentEntity below
	 * resolves no parent and returns null.
	 */
	@Override
	public IExternalEntity.EntityType getParentEntityType()
	{
		return IExternalEntity.EntityType.APPLICATION_INSTANCE;
	}

	@Override
	public IExternalEntity getParentEntity(String childEntityId)
	{
		return null;
	}
}

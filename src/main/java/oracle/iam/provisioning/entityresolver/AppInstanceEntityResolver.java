/*
 * Resolves application instance keys, given as strings, into external entities holding the key, a
 * status and the instance name, either one at a time or as a batch map. Each lookup parses the id,
 * fetches the instance from ApplicationInstanceService and wraps any parse or lookup failure in
 * SuperRuntimeException. A soft-deleted instance is reported as DELETED, any other as ACTIVE. The
 * resolver declares no parent type and returns null for parent lookups and transforms.
 */
package oracle.iam.provisioning.entityresolver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.entityresolver.IExternalEntity;
import oracle.iam.platform.utils.entityresolver.IExternalEntityResolver;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.vo.ApplicationInstance;

public class AppInstanceEntityResolver implements IExternalEntityResolver
{
	@Override
	public IExternalEntity getExternalEntity(String externalEntityId)
			throws SuperRuntimeException
	{
		ApplicationInstanceService applicationInstanceSvc = Platform
				.getService(ApplicationInstanceService.class);
		ApplicationInstance appInstance;
		try
		{
			// An id such as "abc" fails Long.parseLong and, like a missing instance, surfaces as
			// SuperRuntimeException with the original exception as cause.
			appInstance = applicationInstanceSvc
					.findApplicationInstanceByKey(Long.parseLong(externalEntityId));
		}
		catch (NumberFormatException nfe)
		{
			throw new SuperRuntimeException(nfe);
		}
		catch (ApplicationInstanceNotFoundException ainfe)
		{
			throw new SuperRuntimeException(ainfe);
		}
		catch (GenericAppInstanceServiceException gase)
		{
			throw new SuperRuntimeException(gase);
		}
		String appInstanceStatus = appInstance.isSoftDelete() ? IExternalEntity.Status.DELETED
				.toString() : IExternalEntity.Status.ACTIVE.toString();
		// The numeric key becomes the entity id by string concatenation, e.g. key 12 gives "12".
		ExternalAppInstanceEntity entity = new ExternalAppInstanceEntity(
				appInstance.getApplicationInstanceKey() + "", appInstanceStatus,
				appInstance.getApplicationInstanceName());
		return entity;
	}

	@Override
	public Map<String, IExternalEntity> getExternalEntities(List<String> listOfRecords)
			throws SuperRuntimeException
	{
		ApplicationInstanceService applicationInstanceSvc = Platform
				.getService(ApplicationInstanceService.class);
		Map<String, IExternalEntity> map = new HashMap<String, IExternalEntity>();
		// The first id that fails aborts the whole call, so no partial map is returned; a repeated
		// id just overwrites its earlier entry.
		for (String id : listOfRecords)
		{
			ApplicationInstance appInstance;
			try
			{
				appInstance = applicationInstanceSvc.findApplicationInstanceByKey(Long.parseLong(id));
			}
			catch (NumberFormatException nfe)
			{
				throw new SuperRuntimeException(nfe);
			}
			catch (ApplicationInstanceNotFoundException ainfe)
			{
				throw new SuperRuntimeException(ainfe);
			}
			catch (GenericAppInstanceServiceException gase)
			{
				throw new SuperRuntimeException(gase);
			}
			String appInstanceStatus = appInstance.isSoftDelete() ? IExternalEntity.Status.DELETED
					.toString() : IExternalEntity.Status.ACTIVE.toString();
			ExternalAppInstanceEntity entity = new ExternalAppInstanceEntity(
					appInstance.getApplicationInstanceKey() + "", appInstanceStatus,
					appInstance.getApplicationInstanceName());
			// Entries are keyed by the caller's id string, which may differ in form from the
			// entity id, e.g. "007" versus the id built from the fetched instance's key.
			map.put(id, entity);
		}
		return map;
	}

	@Override
	public IExternalEntity.EntityType getExternalEntityType()
	{
		return IExternalEntity.EntityType.APPLICATION_INSTANCE;
	}

	@Override
	public IExternalEntity.EntityType getParentEntityType()
	{
		return null;
	}

	@Override
	public IExternalEntity getParentEntity(String childEntityId)
	{
		return null;
	}

	@Override
	public <T> T transform(IExternalEntityResolver.Transform transformType,
			IExternalEntity entity)
	{
		return null;
	}
}

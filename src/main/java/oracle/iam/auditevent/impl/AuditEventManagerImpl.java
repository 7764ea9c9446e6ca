/*
 * Records audit events and reads them back. Every logSuccess and logFailure overload builds an
 * AuditEvent through AuditEventManagerUtil and passes it to log. log fills in default actor and
 * mechanism values, calls create, then writes an informational message. create checks the audit
 * group settings, converts dates, attaches an encrypted hash and stores the event through the
 * platform EntityManager; createBulkAuditEvents does one settings check for a whole list. search
 * and getDetails fetch stored events and turn Clob attributes into strings, and
 * validateAuditEventIntegrity reuses getDetails to compare the stored hash with a freshly computed
 * one.
 */
package oracle.iam.auditevent.impl;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.auditevent.api.AuditEventGroupManager;
import oracle.iam.auditevent.api.AuditEventManager;
import oracle.iam.auditevent.impl.util.AuditEventManagerUtil;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.auditevent.vo.AuditEventManagerBulkResult;
import oracle.iam.auditevent.vo.AuditEventManagerResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.AuditEventCreateException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityDeleteException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.plugin.AuditLogger;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;

public class AuditEventManagerImpl implements AuditEventManager, AuditLogger {

	/**
	 * Group manager shared by all instances; filled on first use by getAuditEventGroupManager and
	 * read by create and createBulkAuditEvents.
	 */
	private static AuditEventGroupManager auditEventGroupManager = null;

	/**
	 * Looks the group manager up from Platform the first time it is needed and returns the cached
	 * reference afterwards.
	 */
	private static AuditEventGroupManager getAuditEventGroupManager() {
		if (auditEventGroupManager == null) {
			auditEventGroupManager = Platform.getService(AuditEventGroupManager.class);
		}
		return auditEventGroupManager;
	}

	/**
	 * Logs the audit event
	 */
	@Override
	public void log(AuditEvent event) throws AuditEventCreateException, AccessDeniedException {
		// A missing actor id, actor name or mechanism is given a fixed default before storing, so
		// stored events carry those values even when the caller set none.
		if (event.getEventActorId() == null) {
			event.setEventActorId("-1000");
		}
		if (event.getEventActorName() == null) {
			event.setEventActorName("ANONYMOUS");
		}
		if (event.getEventMechanism() == null) {
			event.setEventMechanism(ContextManager.ContextTypes.ADMIN.toString());
		}
			
		// SELF_OPERATION is read as a boolean through its string form, and absent means false.
		// When it is true and the mechanism is ADMIN, the mechanism becomes SELF. Example: a
		// caller leaves the mechanism null while SELF_OPERATION holds "true"; it is set to ADMIN
		// above and then replaced with SELF here.
		boolean isSelf = (ContextManager.getValue("SELF_OPERATION")==null)?false:Boolean.valueOf(ContextManager.getValue("SELF_OPERATION").toString());
		if(isSelf && (event.getEventMechanism()==null || event.getEventMechanism().equalsIgnoreCase(ContextManager.ContextTypes.ADMIN.toString()))) {
			event.setEventMechanism(ContextManager.ContextTypes.SELF.toString());
		}
		// Any failure in create, including the audit-config check, is rethrown as
		// AuditEventCreateException built from the exception's cause rather than from the
		// exception itself.
		try {
			this.create(event);
		} catch(Exception e) {
			throw new AuditEventCreateException(e.getCause());
		}
		// The info message is written after create returns, even when create skipped storage
		// because auditing is off. Events with a target entity use the message that also names the
		// target, and others use the shorter one.
		if (null != event.getToEntityId()) {
			Log.LOGGER.logp(Level.INFO, this.getClass().toString(), "log", "IAM-8110001",
					new Object[]{event.getContainedEntityType(), 
					event.getContainedEntityName(), event.getContainedEntityId(), event.getToEntityType(), 
					event.getToEntityName(),event.getToEntityId(),event.getEventAction().toUpperCase()});
		} else {
			Log.LOGGER.logp(Level.INFO, this.getClass().toString(), "log", "IAM-8110000",
					new Object[]{event.getContainedEntityType(), 
					event.getContainedEntityName(), event.getContainedEntityId(), event.getEventAction().toUpperCase()});
		}
	}

	@Override
	public void logSuccess(String entityId, String entityName, String entityType, String action)
			throws AuditEventCreateException, AccessDeniedException {
		// Passes null for the added values, removed values and reason, so only the entity and
		// action are recorded; a failure from log is wrapped again in AuditEventCreateException.
		try {
			this.log(AuditEventManagerUtil.getAuditEvent(entityId, entityName, entityType, action, null, null, null));
		} catch (Exception e) {
			throw new AuditEventCreateException(e);
		}
	}

	@Override
	public void logSuccess(String entityId, String entityName, String entityType, String action,
			Map<String, Object> eventValuesAdded, Map<String, Object> eventValuesRemoved)
					throws AuditEventCreateException, AccessDeniedException {
		try {
			this.log(AuditEventManagerUtil.getAuditEvent(entityId, entityName, entityType, action, eventValuesAdded, eventValuesRemoved,
					null));
		} catch (Exception e) {
			throw new AuditEventCreateException(e);
		}
	}

	@Override
	public void logSuccess(String entityId, String entityName, String entityType, String action, String toEntityId,
			String toEntityName, String toEntityType) throws AuditEventCreateException, AccessDeniedException {
		try {
			// Uses the ten-argument builder with null value maps and a null reason, so the event
			// records a target entity.
			this.log(AuditEventManagerUtil.getAuditEvent(entityId, entityName, entityType, action, null, null, toEntityId, toEntityName, toEntityType, null));
		} catch (Exception e) {
			throw new AuditEventCreateException(e);
		}
	}

	@Override
	public void logSuccess(String entityId, String entityName, String entityType, String action,
			Map<String, Object> addValues, Map<String, Object> removeValues, String toEntityId, String toEntityName,
			String toEntityType) throws AuditEventCreateException, AccessDeniedException {
		try {
			this.log(AuditEventManagerUtil.getAuditEvent(entityId, entityName, entityType, action, addValues, removeValues, toEntityId,
					toEntityName, toEntityType, null));
		} catch (Exception e) {
			throw new AuditEventCreateException(e);
		}
	}

	@Override
	public void logFailure(String entityId, String entityName, String entityType, String action, String reason)
			throws AuditEventCreateException, AccessDeniedException {
		try {
			// Same seven-argument builder as the plain logSuccess, with the reason in the last
			// slot instead of null.
			this.log(AuditEventManagerUtil.getAuditEvent(entityId, entityName, entityType, action, null, null, reason));
		} catch (Exception e) {
			throw new AuditEventCreateException(e);
		}
	}

	@Override
	public void logFailure(String entityId, String entityName, String entityType, String action,
			Map<String, Object> addValues, Map<String, Object> removeValues, String reason)
					throws AuditEventCreateException, AccessDeniedException {
		try {
			this.log(AuditEventManagerUtil.getAuditEvent(entityId, entityName, entityType, action, addValues, removeValues, reason));
		} catch (Exception e) {
			throw new AuditEventCreateException(e);
		}

	}

	@Override
	public void logFailure(String entityId, String entityName, String entityType, String action,
			Map<String, Object> addValues, Map<String, Object> removeValues, String toEntityId, String toEntityName,
			String toEntityType, String reason) throws AuditEventCreateException, AccessDeniedException {
		try {
			this.log(AuditEventManagerUtil.getAuditEvent(entityId, entityName, entityType, action, addValues, removeValues, toEntityId,
					toEntityName, toEntityType, reason));
		} catch (Exception e) {
			throw new AuditEventCreateException(e);
		}

	}

	@Override
	public List<AuditEvent> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
			throws EntitySearchException, NoSuchEntityException, ValidationFailedException, AccessDeniedException {

		// The platform helper returns raw AbstractEntity objects for the AuditEvent type; each one
		// is cast to AuditEvent.
		@SuppressWarnings("rawtypes")
		List<AbstractEntity> abstractEntityList = EntityTypeManagerHelper.getEntities("AuditEvent", criteria, retAttrs, configParams);
		List<AuditEvent> events = new ArrayList<AuditEvent>();
		AuditEvent entity;

		// The update clause adds each entity after its Clob attributes have been converted, so
		// results keep the helper's order.
		for (@SuppressWarnings("rawtypes")
		Iterator iterator = abstractEntityList.iterator(); iterator.hasNext(); events.add(entity)) {
			AbstractEntity abstractEntity = (AbstractEntity) iterator.next();

			entity = (AuditEvent) abstractEntity;

			// Clob values are replaced with their string content so callers get plain strings;
			// other values are left as returned.
			for (final String attr : entity.getAttributes().keySet()) {
				if (entity.getAttribute(attr) instanceof Clob) {
					entity.setAttribute(attr,
							AuditEventManagerUtil.clobToString((Clob) entity.getAttribute(attr)));
				}
			}

		}

		return events;
	}

	@Override
	public AuditEvent getDetails(String eventId, Set<String> retAttrs)
			throws NoSuchEntityException, EntitySearchException, ValidationFailedException, AccessDeniedException {
		AuditEvent event = (AuditEvent) EntityTypeManagerHelper.getEntity("AuditEvent", eventId, retAttrs);
		for (final String attr : event.getAttributes().keySet()) {
			if (event.getAttribute(attr) instanceof Clob) {
				event.setAttribute(attr,
						AuditEventManagerUtil.clobToString((Clob) event.getAttribute(attr)));
			}
		}
		return event;
	}

	@Override
	public AuditEventManagerResult create(AuditEvent entity)
			throws ValidationFailedException, EntityAlreadyExistsException, EntityLockedException, EntityCreateException, AccessDeniedException {
		AuditEventGroupManager aegm = getAuditEventGroupManager();

		// When the group settings disable auditing for this event, nothing is stored and a SUCCESS
		// result without an id is returned. Errors from the check itself surface as
		// EntityCreateException.
		try {
			if (!aegm.isAuditEnabled(entity)) {
				Log.LOGGER.log(Level.INFO, "Audit event for entity type: " + entity.getEntityType() + " and action: "
						+ entity.getEventAction() + " not logged due to audit config settings.");
				return new AuditEventManagerResult("SUCCESS");
			}
		} catch (Exception e) {
			throw new EntityCreateException(e);
		}
		// Conversion runs before hashing, so the hash is generated from the event as returned by
		// the conversion.
		AuditEvent auditEvent = (AuditEvent)AuditEventManagerUtil.updateDateToTimeStamp(entity);

		// A CryptoException only logs a warning; the event is still stored, without a hash set
		// here.
		try {
			String encryptedHash = AuditEventManagerUtil.generateEncryptedHash(auditEvent);
			auditEvent.setEventHash(encryptedHash);
		} catch (CryptoException e) {
			Log.LOGGER.logp(Level.WARNING, EntityTypeManagerHelper.class.toString(), "getAuditEventParameterList", "IAM-8110007",
					new Object[]{auditEvent.getContainedEntityType(), 
					auditEvent.getContainedEntityName(), auditEvent.getContainedEntityId(), auditEvent.getEventAction().toUpperCase(), e});
		}
		EntityManager em = Platform.getService(EntityManager.class);

		Entity ent;
		try {
			 // A store failure is wrapped in EntityCreateException; on success the new entity's id
			 // goes into the result.
			 ent = em.createEntity(auditEvent.getEntityType(), auditEvent.getAttributes());
		} catch (Exception e) {
			throw new EntityCreateException(e);
		}

		return new AuditEventManagerResult(ent.getID(), "SUCCESS");

	}


	@Override
	public AuditEventManagerBulkResult createBulkAuditEvents(List<AuditEvent> auditEvents)
			throws ValidationFailedException, EntityAlreadyExistsException, EntityLockedException, EntityCreateException, AccessDeniedException {

		// Only the first event is checked against the audit settings, and only its entity type is
		// used for the bulk store, so the whole list is stored or skipped together under that
		// type. An empty list fails at get(0) inside the try and is rethrown as
		// EntityCreateException.
		AuditEventGroupManager aegm = getAuditEventGroupManager();
		try {
			if (!aegm.isAuditEnabled(auditEvents.get(0))) {
				Log.LOGGER.log(Level.INFO, "Audit event for entity type: " + auditEvents.get(0).getEntityType() + " and action: "
						+ auditEvents.get(0).getEventAction() + " not logged due to audit config settings.");
				return new AuditEventManagerBulkResult();
			}
		} catch (Exception e) {
			throw new EntityCreateException(e);
		}

		EntityManager em = Platform.getService(EntityManager.class);

		BulkResult bulkResult;
		try {
			// The helper's parameter list is cast to a HashMap array for the bulk entity call.
			bulkResult = em.createBulkEntity(auditEvents.get(0).getEntityType(), (HashMap[]) AuditEventManagerUtil.getAuditEventParameterList(auditEvents));
		} catch (Exception e) {
			e.printStackTrace();
			throw new EntityCreateException(e);
		}
		return new AuditEventManagerBulkResult(bulkResult);
	}

	
	/**
	 * Creates a audit event from an entity.
	 * 
	 * @param entity
	 * @param entityName
	 * @param entityType
	 * @param action
	 * @param addValues
	 * @param removeValues
	 * @throws AuditEventCreateException
	 * @throws AccessDeniedException
	 */
	public void logSuccess(AbstractEntity entity, String entityName, String entityType, String action, Map<String, Object> addValues,
				Map<String, Object> removeValues) throws AuditEventCreateException, AccessDeniedException {
		// Delegates to the six-argument logSuccess. The id comes from the entity, while the name
		// and type come from the arguments.
		this.logSuccess(entity.getEntityId(), entityName, entityType, action, addValues, removeValues);
	}

	@Override
	public AuditEventManagerBulkResult deleteBulkAuditEvents(SearchCriteria filter, Map<String, Object> options)
			throws NoSuchEntityException, UnsupportedOperationException, ProviderException, EntityLockedException,
			EntityDeleteException {

		// Hands deletion of the AuditEvent entities matching the filter to the platform helper and
		// wraps its bulk result.
		BulkResult bulkResult = EntityTypeManagerHelper.deleteBulkEntities("AuditEvent", filter, options);
		AuditEventManagerBulkResult aembr = new AuditEventManagerBulkResult(bulkResult);

		return aembr;
	}

	@Override
	public boolean validateAuditEventIntegrity(String eventId)
			throws NoSuchEntityException, EntitySearchException, ValidationFailedException, AccessDeniedException, CryptoException {
		// Decrypts the stored hash with the named key in UTF-8 and compares it with a SHA-256 hash
		// recomputed from the event. A null recomputed hash or any difference yields false, and a
		// decryption failure propagates as CryptoException.
		AuditEvent audit = this.getDetails(eventId, null);
		String encryptedHash = audit.getEventHash();
		String hash = CryptoUtil.decrypt(encryptedHash, "DBSecretKey", "UTF-8");
		String newHash = audit.getSHA256Hash();
		if(newHash != null && newHash.equals(hash))
			return true;
		return false;
	}
}

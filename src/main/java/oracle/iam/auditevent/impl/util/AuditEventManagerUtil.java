package oracle.iam.auditevent.impl.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.NoSuchRelationException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.EntityConstants.AbstractEntityDataTypes;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.RelationMetadata;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;

/**
 * Utility class to form a AuditEvent object.
 * 
 */
@SuppressWarnings("rawtypes")
public class AuditEventManagerUtil {

	/**
	 * Form a auditEvent object
	 * 
	 * @param callingEntity
	 * @param entityName
	 * @param entityType
	 * @param action
	 * @return auditEvent object {@link AuditEvent}
	 * @throws NoSuchEntityException
	 * @throws AccessDeniedException
	 * @throws ValidationFailedException
	 * @throws EntitySearchException
	 */
	public static AuditEvent getAuditEvent(AbstractEntity callingEntity,
			String entityName, String entityType, String action)
			throws NoSuchEntityException, AccessDeniedException,
			ValidationFailedException, EntitySearchException {
		// Added values default to every attribute of the calling entity, so this overload records
		// the full entity state, not a diff.
		return getAuditEvent(callingEntity, entityName, entityType, action,
				callingEntity.getAttributes(), null, null);
	}

	/**
	 * Form a auditEvent object
	 * 
	 * @param callingEntity
	 * @param entityName
	 * @param entityType
	 * @param action
	 * @param eventValuesAdded
	 * @param eventValuesRemoved
	 * @return auditEvent object {@link AuditEvent}
	 * @throws NoSuchEntityException
	 * @throws AccessDeniedException
	 * @throws ValidationFailedException
	 * @throws EntitySearchException
	 */
	public static AuditEvent getAuditEvent(AbstractEntity callingEntity,
			String entityName, String entityType, String action,
			Map<String, Object> eventValuesAdded,
			Map<String, Object> eventValuesRemoved)
			throws NoSuchEntityException, AccessDeniedException,
			ValidationFailedException, EntitySearchException {
		return getAuditEvent(callingEntity, entityName, entityType, action,
				eventValuesAdded, eventValuesRemoved, null);
	}

	/**
	 * Form a auditEvent object
	 * 
	 * @param callingEntity
	 * @param entityName
	 * @param entityType
	 * @param action
	 * @param eventFailReason
	 * @return auditEvent object {@link AuditEvent}
	 * @throws NoSuchEntityException
	 * @throws AccessDeniedException
	 * @throws ValidationFailedException
	 * @throws EntitySearchException
	 */
	public static AuditEvent getAuditEvent(AbstractEntity callingEntity,
			String entityName, String entityType, String action,
			String eventFailReason) throws NoSuchEntityException,
			AccessDeniedException, ValidationFailedException,
			EntitySearchException {
		// Any non-null reason marks the event as failed ("F") in the full overload, and the added
		// values are again the entity's whole attribute map.
		return getAuditEvent(callingEntity, entityName, entityType, action,
				callingEntity.getAttributes(), null, eventFailReason);
	}

	/**
	 * Form a auditEvent object
	 * 
	 * @param entityId
	 * @param entityName
	 * @param entityType
	 * @param action
	 * @param addValues
	 * @param removeValues
	 * @param reason
	 * @return auditEvent object {@link AuditEvent}
	 * @throws NoSuchEntityException
	 * @throws AccessDeniedException
	 * @throws ValidationFailedException
	 * @throws EntitySearchException
	 */
	public static AuditEvent getAuditEvent(String entityId, String entityName,
			final String entityType, String action,
			Map<String, Object> addValues, Map<String, Object> removeValues,
			String reason) throws NoSuchEntityException,
			AccessDeniedException, ValidationFailedException,
			EntitySearchException {
		// The anonymous entity only carries the id and reports the given type. The full overload
		// reads nothing else from it unless it is an AuditEvent.
		String type = entityType;
		AbstractEntity entity = new AbstractEntity(entityId, false) {

			@Override
			public String getEntityType() {
				return type;
			}

		};
		AuditEvent event = getAuditEvent(entity, entityName, entityType, action,
				addValues, removeValues, reason);
		return event;
	}

	/**
	 * Form a auditEvent object
	 * 
	 * @param AbstractEntity
	 *            callingEntity
	 * @param entityName
	 * @param entityType
	 * @param action
	 * @param AbstractEntity
	 *            toEntity
	 * @param toEntityName
	 * @param toEntityType
	 * @return auditEvent object {@link AuditEvent}
	 * @throws NoSuchEntityException
	 * @throws AccessDeniedException
	 * @throws ValidationFailedException
	 * @throws EntitySearchException
	 */
	public static AuditEvent getAuditEvent(AbstractEntity callingEntity,
			String entityName, String entityType, String action,
			AbstractEntity toEntity, String toEntityName, String toEntityType)
			throws NoSuchEntityException, AccessDeniedException,
			ValidationFailedException, EntitySearchException {
		// Target fields are set after the base event is built, so they are the only difference
		// from the plain overload. toEntity must be non-null.
		AuditEvent event = getAuditEvent(callingEntity, entityName, entityType,
				action, callingEntity.getAttributes(), null, null);
		event.setToEntityId(toEntity.getEntityId());
		event.setToEntityName(toEntityName);
		event.setToEntityType(toEntityType);
		return event;
	}

	/**
	 * Form a auditEvent object
	 * 
	 * @param entityId
	 * @param entityName
	 * @param entityType
	 * @param action
	 * @param addValues
	 * @param removeValues
	 * @param toEntityId
	 * @param toEntityName
	 * @param toEntityType
	 * @param failure
	 * @return auditEvent object {@link AuditEvent}
	 * @throws NoSuchEntityException
	 * @throws AccessDeniedException
	 * @throws ValidationFailedException
	 * @throws EntitySearchException
	 */
	public static AuditEvent getAuditEvent(String entityId, String entityName,
			final String entityType, String action,
			Map<String, Object> addValues, Map<String, Object> removeValues,
			String toEntityId, String toEntityName, String toEntityType,
			String failure) throws NoSuchEntityException,
			AccessDeniedException, ValidationFailedException,
			EntitySearchException {
		String type = entityType;
		// Same as the entity-id overload above, with the target fields set afterwards. A null
		// failure keeps status "S".
		AuditEvent event = getAuditEvent(new AbstractEntity(entityId, false) {

			@Override
			public String getEntityType() {
				return type;
			}

		}, entityName, entityType, action, addValues, removeValues, failure);
		event.setToEntityId(toEntityId);
		event.setToEntityName(toEntityName);
		event.setToEntityType(toEntityType);
		return event;
	}

	/**
	 * Form a AuditEvent object
	 * 
	 * @param AbstractEntity
	 *            callingEntity
	 * @param entityName
	 * @param entityType
	 * @param action
	 * @param eventValuesAdded
	 * @param eventValuesRemoved
	 * @param eventFailReason
	 * @return auditEvent object {@link AuditEvent}
	 * @throws NoSuchEntityException
	 * @throws AccessDeniedException
	 * @throws ValidationFailedException
	 * @throws EntitySearchException
	 */
	public static AuditEvent getAuditEvent(AbstractEntity callingEntity,
			String entityName, String entityType, String action,
			Map<String, Object> eventValuesAdded,
			Map<String, Object> eventValuesRemoved, String eventFailReason)
			throws NoSuchEntityException, AccessDeniedException,
			ValidationFailedException, EntitySearchException {
		AuditEvent event = new AuditEvent();
		// When an AuditEvent is itself audited, the subject is the entity it describes, not the
		// event's own id.
		String entityId = callingEntity instanceof AuditEvent ? ((AuditEvent) callingEntity)
				.getContainedEntityId() : callingEntity.getEntityId();
		// getLoggedInUserKey never returns null because it falls back to "0". The fallbacks to the
		// entity id and to "-1000" below never fire through this call.
		String loggedUserKey = AuditEventManagerUtil.getLoggedInUserKey();
		loggedUserKey = null == loggedUserKey ? entityId : loggedUserKey;
		loggedUserKey = null == loggedUserKey ? "-1000" : loggedUserKey;
		event.setEventActorId(loggedUserKey);
		String loggedUser = AuditEventManagerUtil.getLoggedUser();
		// An anonymous session is attributed to the entity itself. Both the actor id and the actor
		// name are replaced, overriding the key chosen above.
		if ("<ANONYMOUS>".equals(loggedUser)) {
			event.setEventActorId(entityId);
			loggedUser = entityName;
		}
		event.setEventActorName(loggedUser);
		// With no context type set, the mechanism defaults to ADMIN. It may still be replaced with
		// REQUEST below.
		event.setEventMechanism(null == ContextManager.getContextType() ? ContextManager.ContextTypes.ADMIN
				.toString() : ContextManager.getContextType().toString());
		event.setEventDate(new java.sql.Timestamp(Calendar.getInstance()
				.getTimeInMillis()));
		// Status starts as success. Only a non-null fail reason turns it to "F", and an empty
		// string still counts as failed.
		event.setEventStatus("S");
		event.setContainedEntityName(entityName);
		event.setEventAction(action);
		event.setContainedEntityId(entityId);
		event.setContainedEntityType(entityType);
		// A request id is present only in request flow. It forces the mechanism to REQUEST
		// whatever the context type was.
		String requestId = fetchRequestIdFromContext();
		if (requestId != null) {
			event.setEventRequestId(requestId);
			event.setEventMechanism(ContextManager.ContextTypes.REQUEST
					.toString());
		}
		if (eventFailReason != null) {
			event.setEventFailReason(eventFailReason);
			event.setEventStatus("F");
		}
		// Null maps leave the event's existing values untouched rather than setting them to null.
		if (eventValuesAdded != null)
			event.setEventValuesAdded(eventValuesAdded);
		if (eventValuesRemoved != null)
			event.setEventValuesRemoved(eventValuesRemoved);
		return event;
	}

	/**
	 * Get logged in user Key
	 * 
	 * @return String
	 */
	public static String getLoggedInUserKey() {
		// Lookup order: the operation initiator (request flow only), then the "FAAuditContext"
		// requester, then the session user key, then "0".
		String userKey = null;
		userKey = getOperationInitiatorKey();
		if (null == userKey) {
			userKey = getRequesterID();
		}
		// fetch from contextmanager
		if (null == userKey) {
			userKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		}
		if (userKey == null) {
			userKey = "0";
		}
		return userKey;
	}

	/**
	 * Get logged in user
	 * 
	 * @return String
	 */
	public static String getLoggedUser() {
		String login = getOperationInitiatorLogin();
		if (null == login) {
			login = ContextManager.getOIMUser();
		}
		// Upper-casing here makes the "<ANONYMOUS>" comparison in getAuditEvent case-sensitive
		// against this upper-cased value.
		login = null == login ? null : login.toUpperCase();
		return login;
	}

	/**
	 * Get requester id for request flow
	 * 
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	public static String getRequesterID() {
		String REQUESTER_ID = "RequestorID";
		String requesterID = null;
		String contextKey = "FAAuditContext";
		HashMap<String, ContextAware> faContext = (HashMap<String, ContextAware>) ContextManager
				.getValue(contextKey);
		// Only the map itself is null-checked. A map without a "RequestorID" entry throws
		// NullPointerException on get(...).getObjectValue().
		if (faContext != null)
			requesterID = (String) faContext.get(REQUESTER_ID).getObjectValue();
		return requesterID;
	}

	/**
	 * Return Operation Iniator key
	 * 
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	public static String getOperationInitiatorKey() {
		String AUDIT_CONTEXT = "AuditContext";
		String OPERATION_INITIATOR_KEY = "OperationInitiatorKey";
		String initiator = null;
		// Outside request flow the audit context is ignored even if present, so the caller falls
		// back to other sources.
		if (isRequestFlow()) {
			HashMap<String, ContextAware> auditContext = (HashMap<String, ContextAware>) ContextManager
					.getValue(AUDIT_CONTEXT);
			// As with the requester lookup, a missing "OperationInitiatorKey" entry in a non-null
			// map throws NullPointerException.
			if (auditContext != null)
				initiator = (String) auditContext.get(OPERATION_INITIATOR_KEY)
						.getObjectValue();

		}
		return initiator;
	}

	/**
	 * Return Operation Iniator login
	 * 
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	public static String getOperationInitiatorLogin() {
		String OPERATION_INITIATOR_LOGIN = "OperationInitiatorLogin";
		String AUDIT_CONTEXT = "AuditContext";
		String login = null;
		if (isRequestFlow()) {
			HashMap<String, ContextAware> auditContext = (HashMap<String, ContextAware>) ContextManager
					.getValue(AUDIT_CONTEXT);
			// A missing "OperationInitiatorLogin" entry in a non-null map throws
			// NullPointerException.
			if (auditContext != null)
				login = (String) auditContext.get(OPERATION_INITIATOR_LOGIN)
						.getObjectValue();

		}
		return login;
	}

	/**
	 * Returns Request Id for request flow
	 * 
	 * @return String
	 */
	@SuppressWarnings("unchecked")
	public static String fetchRequestIdFromContext() {
		String REQUEST_ID = "requestId";
		String REQUEST_DATA = "requestData";
		if (isRequestFlow()) {
			HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager
					.getValue(REQUEST_DATA);
			// A missing "requestId" entry throws NullPointerException. A null requestData map
			// returns null.
			if (requestContext != null)
				return (String) requestContext.get(REQUEST_ID).getObjectValue();
		}
		return null;
	}

	/**
	 * Converts Clob Object to String
	 * 
	 * @param data
	 * @return
	 */
	public static String clobToString(Clob data) {
		StringBuilder sb = new StringBuilder();
		// Reads one char at a time through the buffer. On SQL or IO failure the partial text read
		// so far is returned and a warning is logged.
		try {
			Reader reader = data.getCharacterStream();
			BufferedReader br = new BufferedReader(reader);
			int ch;
			while (-1 != (ch = br.read())) {
				sb.append((char) ch);
			}
			br.close();
		} catch (SQLException e) {
			AuditEventLog.LOGGER
					.logp(Level.WARNING, AuditEventManagerUtil.class.toString(),
							"clobToString", "IAM-8110004", e);
		} catch (IOException e) {
			AuditEventLog.LOGGER
					.logp(Level.WARNING, AuditEventManagerUtil.class.toString(),
							"clobToString", "IAM-8110004", e);
		}
		return sb.toString();
	}

	/**
	 * Identify the attributes that are modified and filter the attributes by
	 * replacing binaryData into "<BINARY>" string and encrypted attributes into
	 * "<ENCRYPTED>" string
	 * 
	 * @param entity
	 *            type
	 * @param original
	 *            attributes
	 * @param effective
	 *            attributes
	 * @return Map<String,Object>
	 */
	public static Map<String, Object> getModifiedAttributeValues(
			String entityType, Map<String, Object> oldAttrs,
			Map<String, Object> newAttrs, boolean isRelation) {
		Map<String, Object> modifiedAttrs = new HashMap<String, Object>();
		// Metadata lookup failures are swallowed. The null metadata then makes filterAttribute
		// return raw values, so binary or encrypted fields are not masked.
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		RelationMetadata rm = null;
		EntityMetadata em = null;
		try {
			if (isRelation) {
				rm = entityMgr.getRelationMetadata(entityType);
			} else {
				em = entityMgr.getEntityMetadata(entityType);
			}
		} catch (Exception e) {
			// if failed to get the metadata
		}
		// The relation and entity paths differ only in which metadata type is passed to the
		// filter.
		if (isRelation) {
			modifiedAttrs = getRelationModifiedAttributeValues(rm, oldAttrs,
					newAttrs);
		} else {
			modifiedAttrs = getEntityModifiedAttributeValues(em, oldAttrs,
					newAttrs);
		}
		return modifiedAttrs;
	}

	/**
	 * Identify the replaced attribute values
	 * 
	 * @param entity
	 *            type
	 * @param original
	 *            attributes
	 * @param effective
	 *            attributes
	 * @return Map<String,Object>
	 */
	public static Map<String, Object> getReplacedAttributeValues(
			String entityType, Map<String, Object> oldAttrs,
			Map<String, Object> newAttrs, boolean isRelation) {
		Map<String, Object> replacedAttrs = new HashMap<String, Object>();
		// Same metadata handling as getModifiedAttributeValues. Here newAttrs is passed on as the
		// key set of modified attributes.
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		RelationMetadata rm = null;
		EntityMetadata em = null;
		try {
			if (isRelation) {
				rm = entityMgr.getRelationMetadata(entityType);
			} else {
				em = entityMgr.getEntityMetadata(entityType);
			}
		} catch (Exception e) {
			// if failed to get the metadata
		}
		if (isRelation) {
			replacedAttrs = getRelationReplacedAttributeValues(rm, oldAttrs,
					newAttrs);
		} else {
			replacedAttrs = getEntityReplacedAttributeValues(em, oldAttrs,
					newAttrs);
		}

		return replacedAttrs;
	}

	/**
	 * Identify difference between two attributes sets and filters the
	 * attributes. If entity metadata can't be retrieved, values are not
	 * filtered
	 * 
	 * @param em
	 *            metadata of the entity
	 * @param oldAttrs
	 *            old values of entity
	 * @param newAttrs
	 *            new values of entity
	 * @return map of modified attributes
	 */
	public static Map<String, Object> getEntityModifiedAttributeValues(
			EntityMetadata em, Map<String, Object> oldAttrs,
			Map<String, Object> newAttrs) {
		Map<String, Object> modifiedAttrs = new HashMap<String, Object>();
		Object oldVal = null;
		Object newVal = null;
		Object filteredVal = null;
		// there are no new attributes
		if (newAttrs == null) {
			return modifiedAttrs;
		}
		// find the modified attributes and filter the value
		for (String attrName : newAttrs.keySet()) {
			oldVal = (oldAttrs == null) ? null : oldAttrs.get(attrName);
			newVal = newAttrs.get(attrName);
			filteredVal = filterAttribute(em, attrName, newVal);
			// Null-to-value and value-to-null both count as changes. Equal non-null values and
			// null-to-null do not.
			if ((oldVal == null && newVal != null)
					|| (oldVal != null && newVal == null)) {
				modifiedAttrs.put(attrName, filteredVal);
			} else if ((oldVal != null && !oldVal.equals(newVal))) {
				modifiedAttrs.put(attrName, filteredVal);
			}
		}
		return modifiedAttrs;
	}

	/**
	 * Identify the replaced values by filtering the attributes
	 * 
	 * @param em
	 *            metadata of the entity
	 * @param oldAttrs
	 *            old values of entity
	 * @param modified
	 *            attributes(based on filtered new values of entity)
	 * @return map of replaced values stored in attributes
	 */
	public static Map<String, Object> getEntityReplacedAttributeValues(
			EntityMetadata em, Map<String, Object> oldAttrs,
			Map<String, Object> modifiedAttrs) {
		Map<String, Object> replacedAttrs = new HashMap<String, Object>();
		// oldAttrs must be non-null here, unlike in the modified-values method. An attribute
		// missing from oldAttrs maps to null, or to a mask if metadata marks it.
		for (String attrName : modifiedAttrs.keySet()) {
			replacedAttrs
					.put(attrName, filterAttribute(em, attrName, oldAttrs.get(attrName)));
		}
		return replacedAttrs;
	}

	/**
	 * Identify difference between two attributes sets and filters the
	 * attributes. If relation metadata can't be retrieved, values are not
	 * filtered
	 * 
	 * @param rm
	 *            metadata of the relation
	 * @param oldAttrs
	 *            old values of relation
	 * @param newAttrs
	 *            new values of relation
	 * @return map of modified attributes
	 */
	public static Map<String, Object> getRelationModifiedAttributeValues(
			RelationMetadata rm, Map<String, Object> oldAttrs,
			Map<String, Object> newAttrs) {
		Map<String, Object> modifiedAttrs = new HashMap<String, Object>();
		Object oldVal = null;
		Object newVal = null;
		Object filteredVal = null;
		// there are no new attributes
		if (newAttrs == null) {
			return modifiedAttrs;
		}
		// find the modified attributes and filter the value
		for (String attrName : newAttrs.keySet()) {
			oldVal = (oldAttrs == null) ? null : oldAttrs.get(attrName);
			newVal = newAttrs.get(attrName);
			filteredVal = filterAttribute(rm, attrName, newVal);
			if ((oldVal == null && newVal != null)
					|| (oldVal != null && newVal == null)) {
				modifiedAttrs.put(attrName, filteredVal);
			} else if ((oldVal != null && !oldVal.equals(newVal))) {
				modifiedAttrs.put(attrName, filteredVal);
			}
		}
		return modifiedAttrs;
	}

	/**
	 * Identify the replaced values by filtering the attributes
	 * 
	 * @param rm
	 *            metadata of the relation
	 * @param oldAttrs
	 *            old values of relation
	 * @param modified
	 *            attributes(based on filtered new values of relation)
	 * @return map of filtered old values of relation
	 */
	public static Map<String, Object> getRelationReplacedAttributeValues(
			RelationMetadata rm, Map<String, Object> oldAttrs,
			Map<String, Object> modifiedAttrs) {
		Map<String, Object> replacedAttrs = new HashMap<String, Object>();
		for (String attrName : modifiedAttrs.keySet()) {
			// Same rule as the entity version: oldAttrs must be non-null, and absent keys yield
			// null or the mask.
			replacedAttrs
					.put(attrName, filterAttribute(rm, attrName, oldAttrs.get(attrName)));
		}
		return replacedAttrs;
	}

	/**
	 * filter the attribute value if it is binary data/ encrypted data
	 * 
	 * @param entity
	 *            metadata
	 * @param attribute
	 *            name
	 * @param attribute
	 *            value
	 * @return same attribute value else "<BINARY>", "<ENCRYPTED>"
	 */
	public static Object filterAttribute(EntityMetadata em, String attrName,
			Object attrValue) {
		// Without metadata the value passes through unmasked.
		if (em == null) {
			return attrValue;
		}
		boolean isBinary = false;
		try {
			// Lookup failures are logged and treated as "not binary". The check continues instead
			// of aborting.
			isBinary = isEntityAttributeBinary(em, attrName);
		} catch (NoSuchEntityException e) {
			AuditEventLog.LOGGER
					.logp(Level.WARNING,
							EntityTypeManagerHelper.class.toString(),
							"filterAttribute", "IAM-8110003", new Object[] {
									attrName, em.getEntityType(), e.toString() });
		} catch (NoSuchRelationException e) {
			AuditEventLog.LOGGER
					.logp(Level.WARNING,
							EntityTypeManagerHelper.class.toString(),
							"filterAttribute", "IAM-8110003", new Object[] {
									attrName, em.getEntityType(), e.toString() });
		}

		boolean isEncrypted = false;
		try {
			isEncrypted = isEntityAttributeEncrypted(em, attrName);
		} catch (NoSuchEntityException e) {
			AuditEventLog.LOGGER
					.logp(Level.WARNING,
							EntityTypeManagerHelper.class.toString(),
							"filterAttribute", "IAM-8110003", new Object[] {
									attrName, em.getEntityType(), e.toString() });
		} catch (NoSuchRelationException e) {
			AuditEventLog.LOGGER
					.logp(Level.WARNING,
							EntityTypeManagerHelper.class.toString(),
							"filterAttribute", "IAM-8110003", new Object[] {
									attrName, em.getEntityType(), e.toString() });
		}
		if (isBinary) {
			attrValue = "<BINARY>";
		}
		// Encryption is checked last, so an attribute that is both binary and encrypted reports
		// "<ENCRYPTED>".
		if (isEncrypted) {
			attrValue = "<ENCRYPTED>";
		}
		return attrValue;
	}

	/**
	 * filter the attribute value if it is binary data/ encrypted data
	 * 
	 * @param relation
	 *            metadata
	 * @param attribute
	 *            name
	 * @param attribute
	 *            value
	 * @return same attribute value else "<BINARY>", "<ENCRYPTED>"
	 */
	public static Object filterAttribute(RelationMetadata rm, String attrName,
			Object attrValue) {
		// If the relation contains no metadata
		if (rm == null) {
			return attrValue;
		}
		boolean isBinary = false;
		try {
			isBinary = isRelationAttributeBinary(rm, attrName);
		} catch (NoSuchEntityException e) {
			AuditEventLog.LOGGER
					.logp(Level.WARNING,
							EntityTypeManagerHelper.class.toString(),
							"filterAttribute",
							"IAM-8110003",
							new Object[] { attrName, rm.getRelationType(),
									e.toString() });
		} catch (NoSuchRelationException e) {
			AuditEventLog.LOGGER
					.logp(Level.WARNING,
							EntityTypeManagerHelper.class.toString(),
							"filterAttribute",
							"IAM-8110003",
							new Object[] { attrName, rm.getRelationType(),
									e.toString() });
		}

		boolean isEncrypted = false;
		try {
			isEncrypted = isRelationAttributeEncrypted(rm, attrName);
		} catch (NoSuchEntityException e) {
			AuditEventLog.LOGGER
					.logp(Level.WARNING,
							EntityTypeManagerHelper.class.toString(),
							"filterAttribute",
							"IAM-8110003",
							new Object[] { attrName, rm.getRelationType(),
									e.toString() });
		} catch (NoSuchRelationException e) {
			AuditEventLog.LOGGER
					.logp(Level.WARNING,
							EntityTypeManagerHelper.class.toString(),
							"filterAttribute",
							"IAM-8110003",
							new Object[] { attrName, rm.getRelationType(),
									e.toString() });
		}
		if (isBinary) {
			attrValue = "<BINARY>";
		}
		if (isEncrypted) {
			attrValue = "<ENCRYPTED>";
		}
		return attrValue;
	}

	/**
	 * Checks whether an attribute in an entity is of BINARY type.
	 * 
	 * @param metadata
	 *            the entity metadata
	 * @param attrName
	 *            the attribute name
	 * @return true if an entity attribute is binary, else false
	 * 
	 * @throws NoSuchEntityException
	 * @throws NoSuchRelationException
	 */
	public static boolean isEntityAttributeBinary(EntityMetadata metadata,
			String attrName) throws NoSuchEntityException,
			NoSuchRelationException {
		boolean isBinary = false;
		Cache cache = Cache.getInstance();
		// The cache key is only the attribute name plus type tag, with no entity type. The same
		// attribute name in different entities or relations shares one cached answer.
		String binary = (String) cache.getFromCache(attrName + "."
				+ AbstractEntityDataTypes.BINARY.toString());
		if (null != binary) {
			isBinary = Boolean.valueOf(binary);
		} else {
			AttributeDefinition ad = null;
			try {
				ad = metadata.getAttribute(attrName);
			} catch (Exception e) {
				// if the metadata does not not contain the attribute
			}
			// Unknown attributes are not cached, so they are looked up again on every call and
			// report false.
			if (null != ad) {
				String dataType = ad.getType();
				if (AbstractEntityDataTypes.BINARY.toString().equalsIgnoreCase(
						dataType)) {
					isBinary = true;
				}
				cache.putInCache(attrName + "."
						+ AbstractEntityDataTypes.BINARY.toString(),
						String.valueOf(isBinary),
						EntityTypeManagerHelper.class.toString());
			}
		}
		return isBinary;
	}

	/**
	 * Checks whether an attribute in an entity is of encrypted data type
	 * 
	 * @param metadata
	 *            the entity metadata
	 * @param attrName
	 *            the attribute name
	 * @return true if an entity attribute is encrypted, else false
	 * 
	 * @throws NoSuchEntityException
	 * @throws NoSuchRelationException
	 */
	public static boolean isEntityAttributeEncrypted(EntityMetadata metadata,
			String attrName) throws NoSuchEntityException,
			NoSuchRelationException {
		boolean isEncrypted = false;
		Cache cache = Cache.getInstance();
		String encrypted = (String) cache.getFromCache(metadata.getEntityType()
				+ "." + attrName + "."
				+ AbstractEntityDataTypes.ENCRYPT.toString());
		if (null != encrypted) {
			isEncrypted = Boolean.valueOf(encrypted);
		} else {
			AttributeDefinition ad = null;
			try {
				ad = metadata.getAttribute(attrName);
			} catch (Exception e) {
				// if the metadata does not not contain the attribute
			}
			if (null != ad) {
				// Encryption comes from the "encryption" entry of the attached "properties"
				// metadata, compared case-insensitively with the ENCRYPT type name.
				Map<String, String> props = (Map<String, String>) ad
						.getAttachedMetadata("properties");
				String encrypt = (null == props ? null : props
						.get("encryption"));
				if (null != encrypt
						&& AbstractEntityDataTypes.ENCRYPT.toString()
								.equalsIgnoreCase(encrypt)) {
					isEncrypted = true;
				}
				cache.putInCache(metadata.getEntityType() + "." + attrName + "."
						+ AbstractEntityDataTypes.ENCRYPT.toString(),
						String.valueOf(isEncrypted),
						EntityTypeManagerHelper.class.toString());
			}
		}
		return isEncrypted;
	}

	/**
	 * Checks whether an attribute in a relation is of binary type
	 * 
	 * @param metadata
	 *            the relation metadata
	 * @param attrName
	 *            the attribute name
	 * @return true if a relation attribute is binary, else false
	 * 
	 * @throws NoSuchEntityException
	 * @throws NoSuchRelationException
	 */
	public static boolean isRelationAttributeBinary(RelationMetadata metadata,
			String attrName) throws NoSuchEntityException,
			NoSuchRelationException {
		boolean isBinary = false;
		Cache cache = Cache.getInstance();
		// Shares cache keys with isEntityAttributeBinary, so an entity answer can be returned for
		// a relation attribute of the same name.
		String binary = (String) cache.getFromCache(attrName + "."
				+ AbstractEntityDataTypes.BINARY.toString());
		if (null != binary) {
			isBinary = Boolean.valueOf(binary);
		} else {
			AttributeDefinition ad = null;
			try {
				ad = metadata.getAttribute(attrName);
			} catch (Exception e) {
				// if the metadata does not not contain the attribute
			}
			if (null != ad) {
				String dataType = ad.getType();
				if (AbstractEntityDataTypes.BINARY.toString().equalsIgnoreCase(
						dataType)) {
					isBinary = true;
				}
				cache.putInCache(attrName + "."
						+ AbstractEntityDataTypes.BINARY.toString(),
						String.valueOf(isBinary),
						EntityTypeManagerHelper.class.toString());
			}
		}
		return isBinary;
	}

	/**
	 * Checks whether an attribute in a relation is of encrypted data type
	 * 
	 * @param metadata
	 *            the relation metadata
	 * @param attrName
	 *            the attribute name
	 * @return true if a relation attribute is encrypted, else false
	 * 
	 * @throws NoSuchEntityException
	 * @throws NoSuchRelationException
	 */
	public static boolean isRelationAttributeEncrypted(
			RelationMetadata metadata, String attrName)
			throws NoSuchEntityException, NoSuchRelationException {
		boolean isEncrypted = false;
		Cache cache = Cache.getInstance();
		String encrypted = (String) cache.getFromCache(metadata.getRelationType()
				+ "." + attrName + "."
				+ AbstractEntityDataTypes.ENCRYPT.toString());
		if (null != encrypted) {
			isEncrypted = Boolean.valueOf(encrypted);
		} else {
			AttributeDefinition ad = null;
			try {
				ad = metadata.getAttribute(attrName);
			} catch (Exception e) {
				// if the metadata does not not contain the attribute
			}
			if (null != ad) {
				Map<String, String> props = (Map<String, String>) ad
						.getAttachedMetadata("properties");
				String encrypt = (null == props ? null : props
						.get("encryption"));
				if (null != encrypt
						&& AbstractEntityDataTypes.ENCRYPT.toString()
								.equalsIgnoreCase(encrypt)) {
					isEncrypted = true;
				}
				cache.putInCache(metadata.getRelationType() + "." + attrName + "."
						+ AbstractEntityDataTypes.ENCRYPT.toString(),
						String.valueOf(isEncrypted),
						EntityTypeManagerHelper.class.toString());
			}
		}
		return isEncrypted;
	}

	/**
	 * generate audit event parameters list
	 * 
	 * @param List
	 *            <AuditEvent> auditEvents
	 * @return Map<String, Object>[]
	 */
	public static Map<String, Object>[] getAuditEventParameterList(
			List<AuditEvent> auditEvents) {
		// The array length equals the list size, so each event fills exactly one slot, in list
		// order.
		@SuppressWarnings("unchecked")
		Map<String, Object>[] eventParams = (Map<String, Object>[]) new HashMap[auditEvents
				.size()];
		int i = 0;
		for (AuditEvent auditEvent : auditEvents) {
			// The date is converted before hashing so the hash covers the same Timestamp value
			// that is stored.
			auditEvent = (AuditEvent) updateDateToTimeStamp(auditEvent);
			// Defaults are applied before the hash is computed, so the hash includes them.
			if (auditEvent.getEventActorId() == null)
				auditEvent.setEventActorId("-1000");
			if (auditEvent.getEventActorName() == null)
				auditEvent.setEventActorName("ANONYMOUS");
			if (auditEvent.getEventMechanism() == null)
				auditEvent.setEventMechanism(ContextManager.ContextTypes.ADMIN
						.toString());
			try {
				// If encryption fails, the event is still returned without a hash and only a
				// warning is logged. getEventAction must be non-null or the log call throws.
				String encryptedHash = generateEncryptedHash(auditEvent);
				auditEvent.setEventHash(encryptedHash);
			} catch (CryptoException e) {
				AuditEventLog.LOGGER.logp(Level.WARNING,
						EntityTypeManagerHelper.class.toString(),
						"getAuditEventParameterList", "IAM-8110007",
						new Object[] { auditEvent.getContainedEntityType(),
								auditEvent.getContainedEntityName(),
								auditEvent.getContainedEntityId(),
								auditEvent.getEventAction().toUpperCase(), e });
			}
			eventParams[i] = auditEvent.getAttributes();
			i++;
		}
		return eventParams;
	}

	/**
	 * Checks for request context
	 * 
	 * @return
	 */
	public static boolean isRequestFlow() {
		boolean isRequest = false;
		// The context type REQUEST is enough. Otherwise the "InitiatedFromRequestFlow" value is
		// parsed, and anything but "true" (case-insensitive) means false.
		if (null != ContextManager.getContextType()
				&& ContextManager.getContextType() == ContextManager.ContextTypes.REQUEST) {
			isRequest = true;
		} else {
			Object value = ContextManager.getValue("InitiatedFromRequestFlow");
			if (value != null)
				isRequest = Boolean.valueOf(value.toString());
		}
		return isRequest;
	}

	/**
	 * Update date attribute to Timestamp attribute
	 * 
	 * @param AbstractEntity
	 *            event
	 * @return AbstractEntity
	 */
	public static AbstractEntity updateDateToTimeStamp(AbstractEntity event) {
		// Subclasses of Date, including Timestamp, are re-wrapped too. Sub-millisecond nanos of an
		// existing Timestamp are lost.
		if (event.getAttribute("eventDate") instanceof Date)
			event.setAttribute("eventDate",
					new Timestamp(((Date) event.getAttribute("eventDate"))
							.getTime()));
		return event;
	}

	/**
	 * Takes the SHA-256 hash of the audit event and encrypts it with the
	 * database secret key.
	 * 
	 * @param event
	 *            auditEvent
	 * @return String object
	 * @throws CryptoException
	 */
	public static String generateEncryptedHash(AuditEvent event)
			throws CryptoException {
		String encodedHash = event.getSHA256Hash();
		// The hash is encrypted under the key alias "DBSecretKey" with UTF-8 encoding.
		return CryptoUtil.encrypt(encodedHash, "DBSecretKey", "UTF-8");
	}

}

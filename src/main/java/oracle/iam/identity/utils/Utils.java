package oracle.iam.identity.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.OrganizationAlreadyDeletedException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeValues;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.ChildTableRecord;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.idm.common.ipf.api.vo.Challenge;
import oracle.idm.common.ipf.api.vo.UserChallenges;

/**
 * Helpers that all identity services and handlers share: the set-up of the data store, the plain
 * parameters of an orchestration, the logged-in user, identities without multi-language values,
 * and the kernel exceptions of failed events.
 */
public final class Utils {

    /** Key of the base (not localized) value in a multi-language attribute value. */
    private static final String MLS_BASE = "base";

    private Utils() {
    }

    /** Whether users, roles and organizations live in a directory (LDAP data provider). */
    public static boolean isLDAPDataProvider() {
        return OIMEnv.isLDAPDataProvider();
    }

    /** Whether users, roles and organizations live in the database (DB data provider). */
    public static boolean isDBDataProvider() {
        return OIMEnv.isDBDataProvider();
    }

    /** Whether the server runs multi-tenant friendly (logins and names carry their tenant). */
    public static boolean isMTFriendly() {
        return OIMEnv.isMTFriendly();
    }

    /** The parameters of an orchestration with context-aware values unwrapped to plain values. */
    public static HashMap<String, Object> getParameters(Orchestration orchestration) {
        // A null parameter map gives an empty map.
        return unwrap(orchestration.getParameters());
    }

    /** The parameters of each target of a bulk orchestration, unwrapped, in target order. */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object>[] getParameters(BulkOrchestration orchestration) {
        HashMap<String, Serializable>[] bulk = orchestration.getBulkParameters();
        // No bulk parameters gives an empty array, never null, so callers can loop without a
        // check.
        if (bulk == null) {
            return new HashMap[0];
        }
        // Entry i of the result holds the parameters of target i.
        HashMap<String, Object>[] params = new HashMap[bulk.length];
        for (int i = 0; i < bulk.length; i++) {
            params[i] = unwrap(bulk[i]);
        }
        return params;
    }

    /**
     * A new map each time, so changes to it don't reach the orchestration; null values stay null
     * and keys are kept as they are.
     */
    private static HashMap<String, Object> unwrap(Map<String, ?> contextParams) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (contextParams != null) {
            for (Map.Entry<String, ?> entry : contextParams.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof ContextAware) {
                    value = ((ContextAware) value).getObjectValue();
                }
                params.put(entry.getKey(), value);
            }
        }
        return params;
    }

    /** Puts a value in the inter-event data of an orchestration, for the handlers that follow. */
    public static void addToInterEventData(AbstractGenericOrchestration orchestration, String key,
                                           Serializable value) {
        // A value already held under the key is replaced.
        orchestration.getInterEventData().put(key, value);
    }

    /** Logs, at FINE, the operation, target and parameters of an orchestration a handler runs. */
    public static void logOrchestration(AbstractGenericOrchestration orchestration, String handlerName) {
        // Checked first, so the message with all parameters is built only when FINE is on.
        if (__.LOGGER.isLoggable(Level.FINE)) {
            __.LOGGER.logp(Level.FINE, handlerName, "orchestration",
                        "operation = " + orchestration.getOperation() + "; entityType = "
                        + orchestration.getTarget().getType() + "; entityIds = "
                        + java.util.Arrays.toString(orchestration.getTarget().getAllEntityId())
                        + "; parameters = " + orchestration.getParameters());
        }
    }

    /** The key of the logged-in user. */
    public static String getLoggedUserKey() {
        // Null when the context holds no key for the user; getSubjectKey reads the same
        // preference.
        Object key = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        return key == null ? null : key.toString();
    }

    /**
     * A copy of the identity in which each multi-language value (a map of locale to value) is
     * replaced by its base value.
     */
    @SuppressWarnings("rawtypes")
    public static Identity getNonMLSIdentity(Identity identity) {
        if (identity == null) {
            return null;
        }
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : identity.getAttributes().entrySet()) {
            Object value = entry.getValue();
            // Only a map with a "base" entry counts as multi-language; other maps pass through
            // unchanged. For example {base=Sales, fr=Ventes} becomes Sales.
            if (value instanceof Map && ((Map) value).containsKey(MLS_BASE)) {
                value = ((Map) value).get(MLS_BASE);
            }
            attrs.put(entry.getKey(), value);
        }
        // The copy is a plain Identity whatever the input's class, so a User comes back as an
        // Identity.
        return new Identity(identity.getEntityId(), attrs);
    }

    /** The values as strings (null stays null). */
    public static String[] copyToStringArray(Object[] values) {
        if (values == null) {
            return null;
        }
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = values[i] == null ? null : values[i].toString();
        }
        return strings;
    }

    public static EventFailedException createEventFailedException(String methodName, String errorCode) {
        return createEventFailedException(null, methodName, errorCode, null);
    }

    public static EventFailedException createEventFailedException(Throwable cause, String methodName,
                                                                  String errorCode) {
        return createEventFailedException(cause, methodName, errorCode, null);
    }

    /**
     * The kernel exception of a failed event: the message of the code, the failing method as the
     * event name, the code's arguments and the cause.
     */
    public static EventFailedException createEventFailedException(Throwable cause, String methodName,
                                                                  String errorCode, Object[] errorData) {
        // With no error data the message is read without formatting arguments.
        String message = errorData == null ? LRB.DEFAULT.getString(errorCode)
                                            : LRB.DEFAULT.getString(errorCode, errorData);
        EventFailedException e = new EventFailedException(errorCode, message,
                                                          cause == null ? null : cause.getMessage(), methodName,
                                                          cause);
        // The arguments are also set on the exception, null included.
        e.setErrorData(errorData);
        return e;
    }

    /**
     * The same kernel exception, with the message of the code taken from the given bundle.
     */
    public static EventFailedException createEventFailedException(SuperResourceBundle bundle, Throwable cause,
                                                                  String methodName, String errorCode,
                                                                  Object[] errorData) {
        // The bundle is asked with errorData even when it is null, unlike the overload that reads
        // the default bundle.
        EventFailedException e = new EventFailedException(errorCode, bundle.getString(errorCode, errorData),
                                                          cause == null ? null : cause.getMessage(), methodName,
                                                          cause);
        e.setErrorData(errorData);
        return e;
    }

    /**
     * One attribute of a request entity: its name, value and type, marked multi-valued when asked.
     */
    public static RequestEntityAttribute getRequestAttribute(String name, Serializable value,
                                                             RequestEntityAttribute.TYPE type, boolean multiValued) {
        RequestEntityAttribute attr = new RequestEntityAttribute(name, value, type);
        attr.setMultiValued(multiValued);
        return attr;
    }

    /**
     * One request entity for each key, of the entity type and operation of the given request model,
     * with an attribute for each of the given values; a null value is left out when asked.
     */
    public static List<RequestEntity> prepareRequestEntity(Set<String> entityKeys, HashMap attributes, String modelName,
                                                           boolean skipNullValues) throws RequestServiceException {
        // Read once for all keys; when the repository gives no model, type and operation stay
        // unset but the entities are still built.
        RequestModel model = RequestRepository.getInstance().getRequestModel(modelName);
        List<RequestEntity> entities = new ArrayList<RequestEntity>();
        // entityKeys must not be null; a set holding null, as prepareRequestData for a new entity
        // passes, gives one entity with a null key.
        for (String entityKey : entityKeys) {
            RequestEntity entity = new RequestEntity();
            entity.setEntityKey(entityKey);
            if (model != null) {
                entity.setEntityType(model.getEntityType());
                entity.setOperation(model.getOperation());
            }
            List<RequestEntityAttribute> data = new ArrayList<RequestEntityAttribute>();
            if (attributes != null) {
                for (Object o : attributes.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    Object value = entry.getValue() instanceof ContextAware ? ((ContextAware) entry.getValue()).getObjectValue() : entry.getValue();
                    // A value that is not Serializable is always left out, since a request
                    // attribute holds a Serializable; a null value is left out only when
                    // skipNullValues is set.
                    if ((value == null && skipNullValues) || (value != null && !(value instanceof Serializable))) {
                        continue;
                    }
                    // Integer is recorded as Long, and Date, Double and Boolean as their own
                    // types; anything else, such as Float, Short or a BigDecimal, is typed String
                    // while keeping its object value.
                    RequestEntityAttribute.TYPE type = value instanceof Date ? RequestEntityAttribute.TYPE.Date
                        : value instanceof Long || value instanceof Integer ? RequestEntityAttribute.TYPE.Long
                        : value instanceof Double ? RequestEntityAttribute.TYPE.Double
                        : value instanceof Boolean ? RequestEntityAttribute.TYPE.Boolean : RequestEntityAttribute.TYPE.String;
                    // The key goes through String.valueOf, so a null key becomes the name "null".
                    data.add(new RequestEntityAttribute(String.valueOf(entry.getKey()), (Serializable) value, type));
                }
            }
            entity.setEntityData(data);
            entities.add(entity);
        }
        return entities;
    }

    /**
     * The value of a system property, or null when it is not set or can't be read.
     */
    public static String getSystemProperty(String name) {
        try {
            SystemProperty property = Platform.getService(SystemConfigurationService.class).getSystemProperty(name);
            return property == null ? null : property.getPtyValue();
        } catch (Exception e) {
            // Any failure, not only a missing property, gives null and is logged at FINE only, so
            // callers treat it as unset.
            __.LOGGER.logp(Level.FINE, Utils.class.getName(), "getSystemProperty", name, e);
            return null;
        }
    }

    /** The pattern an email address must match (system property XL.EmailValidationPattern). */
    public static String getEmailValidationPattern() {
        return getSystemProperty("XL.EmailValidationPattern");
    }

    /** Whether an email address must be unused by other users (system property XL.EmailUniqueCheck, on by default). */
    public static boolean validateEmail() {
        // Only the text "false", in any case, turns the check off; an unset or unreadable
        // property, or any other text, leaves it on.
        return !"false".equalsIgnoreCase(getSystemProperty("XL.EmailUniqueCheck"));
    }

    /** Trims the text values of a multi-valued attribute value. */
    public static void trim(oracle.iam.platform.entitymgr.vo.IMultiValueData values) {
        if (values == null) {
            return;
        }
        // Trimmed values are collected and added back after the loop, since adding while iterating
        // would break the iterator; they then follow the values that were left in place.
        List<Object> trimmed = new ArrayList<Object>();
        for (java.util.Iterator<Object> it = values.iterator(); it.hasNext();) {
            Object value = it.next();
            if (value instanceof String && !value.equals(((String) value).trim())) {
                it.remove();
                trimmed.add(((String) value).trim());
            }
        }
        values.addAll(trimmed);
    }

    /**
     * The new value of a multi-valued attribute of the user: the values given replace all that the
     * user holds (a set, or a change of mode REPLACEALL, the one mode there is).
     */
    public static Object processMVAAttribute(Entity user, String name, Object value, AttributeDefinition attrDef) {
        return value;
    }

    /** The values under the names that the entity type's data store gives its attributes (backend names). */
    public static Map<String, Object> logical2physical(String entityType, Map<String, Object> params) {
        // An unknown entity type gives no definitions, so every name passes through unchanged.
        Map<String, AttributeDefinition> defs = getEntityAttrsDef(entityType);
        Map<String, Object> physical = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            AttributeDefinition def = defs.get(entry.getKey());
            // A name without a definition or without a backend name keeps its own name. Two names
            // with the same backend name collide, and the one met later in the map's order wins.
            physical.put(def != null && def.getBackendName() != null ? def.getBackendName() : entry.getKey(),
                         entry.getValue());
        }
        return physical;
    }

    /** The key of the logged-in user's directory entry (DN). */
    public static String getLoggedUserDN() {
        // Cast, not converted: the preference must be a String or absent.
        return (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.DN.getKey());
    }

    /** Marks the user parameters as locked now. */
    public static void addLockAttributes(HashMap<String, Serializable> params) {
        params.put(AttributeName.ACCOUNT_STATUS.getId(), AttributeValues.ACCOUNT_STATUS_LOCKED.getId());
        // The lock time is the current time of the server.
        params.put(AttributeName.ACCOUNT_LOCKED_ON.getId(), new Date());
    }

    /** Marks the user parameters as unlocked, clearing the lock time and the manual-lock marker. */
    public static void addUnlockAttributes(HashMap<String, Serializable> params) {
        params.put(AttributeName.ACCOUNT_STATUS.getId(), AttributeValues.ACCOUNT_STATUS_UNLOCKED.getId());
        // Cleared by putting empty strings, not by removing the keys, so the clearing is carried
        // in the parameters.
        params.put(AttributeName.ACCOUNT_LOCKED_ON.getId(), "");
        params.put(AttributeName.MANUALLY_LOCKED.getId(), "");
    }

    /** The same data with object values. */
    public static Map<String, Object> convertToObjectMap(Map<String, String> data) {
        // null stays null; otherwise the map is copied, so changes to the result don't reach the
        // data.
        return data == null ? null : new HashMap<String, Object>(data);
    }

    /** The entries of the data whose values are strings. */
    public static Map<String, String> convertToFilteredStringMap(Map<String, Object> data) {
        Map<String, String> strings = new HashMap<String, String>();
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                // Values of other types, and null values, are dropped.
                if (entry.getValue() instanceof String) {
                    strings.put(entry.getKey(), (String) entry.getValue());
                }
            }
        }
        return strings;
    }

    /** Criteria that the attribute holds one of the values. */
    public static SearchCriteria generateInCriteria(Collection<String> values, String attributeName) {
        // The values are copied into a list; an empty collection gives an IN with no values, and
        // null throws NullPointerException.
        return new SearchCriteria(attributeName, new java.util.ArrayList<String>(values), SearchCriteria.Operator.IN);
    }

    /**
     * The key of a user, role or organization, given by key or (isName) by its name: the user's
     * login, the role's name or the organization's name.
     */
    public static String getEntityId(String entityType, String id, boolean isName)
        throws NoSuchUserException, NoSuchRoleException, NoSuchOrganizationException,
               OrganizationAlreadyDeletedException {
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        // Only organizations have their status read, for the deleted check below.
        boolean isOrg = "Organization".equals(entityType);
        String status = isOrg ? OrganizationManagerConstants.AttributeName.ORG_STATUS.getId() : null;
        Entity entity = null;
        if (id != null) {
            if (isName) {
                String nameAttr = isOrg ? OrganizationManagerConstants.AttributeName.ORG_NAME.getId()
                    : "Role".equals(entityType) ? RoleManagerConstants.ROLE_NAME : AttributeName.USER_LOGIN.getId();
                // User logins are searched in upper case, role and organization names as given.
                Object name = "User".equals(entityType) ? id.toUpperCase() : id;
                List<Entity> found = entityMgr.findEntities(entityType,
                                                            new SearchCriteria(nameAttr, name, SearchCriteria.Operator.EQUAL),
                                                            status == null ? null : Collections.singleton(status), 1, -1,
                                                            null, null);
                // Anything but exactly one match, none or several, counts as not found.
                entity = found.size() == 1 ? found.get(0) : null;
            } else {
                try {
                    entity = entityMgr.findEntity(entityType, id,
                                                  status == null ? null : Collections.singleton(status));
                } catch (NoSuchEntityException e) {
                    // A missing key ends in the no-such exception below, like a missing name.
                    entity = null;
                }
            }
        }
        // The message reports the id as given, key or name; a null id is always reported as not
        // found.
        String[] errData = { id };
        // Each type has its own exception; any type other than Organization and Role is reported
        // as a missing user.
        if (entity == null) {
            if (isOrg) {
                NoSuchOrganizationException e = new NoSuchOrganizationException(
                    LRB.DEFAULT.getString("IAM-3051008", (Object[]) errData), "IAM-3051008");
                e.setParameters(errData);
                throw e;
            }
            if ("Role".equals(entityType)) {
                String code = RoleManagerConstants.ErrorCodes.NO_SUCH_ROLE_EXISTS.getId();
                NoSuchRoleException e = new NoSuchRoleException(LRB.DEFAULT.getString(code, (Object[]) errData), code);
                e.setParameters(errData);
                throw e;
            }
            NoSuchUserException e = new NoSuchUserException(LRB.DEFAULT.getString("IAM-3050021", (Object[]) errData),
                                                             "IAM-3050021");
            e.setParameters(errData);
            throw e;
        }
        // The deleted check applies only to lookups by name; a deleted organization looked up by
        // key is returned.
        if (isOrg && isName && OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED.getId().equals(entity.getAttribute(status))) {
            OrganizationAlreadyDeletedException e = new OrganizationAlreadyDeletedException(
                OrganizationManagerConstants.ErrorCodes.ORG_ALREADY_DELETED.name());
            e.setParameters(errData);
            throw e;
        }
        return entity.getID();
    }

    /**
     * The requester of the request the operation runs for (the "requesterKey" of the request data
     * in the context), or null outside a request.
     */
    @SuppressWarnings("unchecked")
    public static String getRequesterID() {
        // The request data must be a map when present, or the cast fails.
        Map<String, ?> requestData = (Map<String, ?>) ContextManager.getValue("requestData");
        Object requester = requestData == null ? null : requestData.get("requesterKey");
        if (requester instanceof ContextAware) {
            requester = ((ContextAware) requester).getObjectValue();
        }
        return requester == null ? null : requester.toString();
    }

    /** A stable, non-negative hash key of an entity id. */
    public static long generateHash(String id) {
        try {
            // MD5 and UTF-8 are present on every Java platform, so the catch only meets other
            // failures, such as a null id, which ends as an IllegalStateException.
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
            long hash = 0;
            // The first 8 digest bytes form a long, first byte highest: bytes 01 02 03 04 05 06 07
            // 08 give 0x0102030405060708.
            for (int i = 0; i < 8; i++) {
                hash = (hash << 8) | (digest[i] & 0xff);
            }
            // Clearing the sign bit keeps the key non-negative, so two digests that differ only in
            // that bit give the same key.
            return hash & Long.MAX_VALUE;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new hash key for an entity that is being created. */
    public static long generateHashForEntityCreation() {
        // The hash of a fresh random UUID, so the key can't be derived again from the entity's id.
        return generateHash(java.util.UUID.randomUUID().toString());
    }

    /**
     * The attribute definitions of the entity type, by attribute name, as the configuration service
     * holds them; a failure to read them is an error of the server.
     */
    public static Map<String, AttributeDefinition> getEntityAttrsDef(String entityType) {
        for (Constants.Entity entity : Constants.Entity.values()) {
            // The type is matched case-insensitively against the configuration's entity names; an
            // unmatched type gives an empty, writable map.
            if (entity.getValue().equalsIgnoreCase(entityType)) {
                try {
                    return Platform.getService(ConfigManagerInternal.class).getAttributes(entity);
                } catch (ConfigManagerException e) {
                    // A read failure becomes an unchecked exception, so callers need not declare
                    // it.
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        }
        return new HashMap<String, AttributeDefinition>();
    }

    /**
     * Adds to the attributes the search attributes that an entity type takes from related
     * entities: a user's manager login and names, a role's category name, an organization's
     * parent name.
     */
    public static void insertForeignSearchAttrs(Set<String> attrs, String entityType) {
        // attrs must be modifiable; any other entity type leaves it unchanged.
        if ("User".equals(entityType)) {
            Collections.addAll(attrs, "Manager Login", "Manager Display Name", "Manager First Name",
                               "Manager Last Name");
        } else if ("Role".equals(entityType)) {
            attrs.add(RoleManagerConstants.ROLE_CATEGORY_NAME);
        } else if ("Organization".equals(entityType)) {
            attrs.add(OrganizationManagerConstants.AttributeName.ORG_PARENT_NAME.getId());
        }
    }

    /**
     * The hash key of a user or role: the one stored with the entity, else the hash of its id.
     */
    public static Long getHashKeyFromEntityID(String entityType, String entityId) {
        // Any type other than Role uses the user's hash attribute.
        String hashAttr = "Role".equals(entityType) ? RoleManagerConstants.RoleAttributeName.HASH_KEY.getId()
            : AttributeName.HASH_KEY.getId();
        Entity entity = Platform.getService(EntityManager.class).findEntity(entityType, entityId,
                                                                            Collections.singleton(hashAttr));
        Object hash = entity == null ? null : entity.getAttribute(hashAttr);
        // A stored hash must parse as a long, or NumberFormatException follows. Without one the
        // hash of the id is used, which generally differs from the hash
        // generateHashForEntityCreation gave at creation.
        return hash != null ? Long.valueOf(hash.toString()) : Long.valueOf(generateHash(entityId));
    }

    /** Hands the request data to the unified service, which runs it now or as a request by the intent. */
    public static oracle.iam.vo.OperationResult invokeUnifiedService(oracle.iam.request.vo.RequestData requestData,
            oracle.iam.api.OIMService.Intent intent) throws oracle.iam.exception.OIMServiceException {
        return Platform.getService(oracle.iam.api.OIMService.class).doOperation(requestData, intent);
    }

    /** Hands the request data to the internal unified service, which runs it with no authorization check. */
    public static oracle.iam.vo.OperationResult invokeInternalService(oracle.iam.request.vo.RequestData requestData)
            throws oracle.iam.exception.OIMServiceException {
        return Platform.getService(oracle.iam.internal.api.OIMInternalService.class).doOperation(requestData);
    }

    /**
     * As getEntityId(entityType, id, isName), with the choices in a map: "isNameAttribute" (the id
     * is a name) and "includeDeletedUsers" (a deleted user counts as existing, which it otherwise
     * doesn't).
     */
    @SuppressWarnings("rawtypes")
    public static String getEntityId(String entityType, String id, Map controls)
        throws NoSuchUserException, NoSuchRoleException, NoSuchOrganizationException,
               OrganizationAlreadyDeletedException {
        // Only Boolean.TRUE turns an option on; the string "true" does not.
        String key = getEntityId(entityType, id, controls != null && Boolean.TRUE.equals(controls.get("isNameAttribute")));
        // The status is read only for users, and only when deleted users are excluded.
        if ("User".equals(entityType) && (controls == null || !Boolean.TRUE.equals(controls.get("includeDeletedUsers")))) {
            String status = AttributeName.STATUS.getId();
            Entity user = Platform.getService(EntityManager.class).findEntity(entityType, key, Collections.singleton(status));
            if (user != null && AttributeValues.USER_STATUS_DELETED.getId().equals(user.getAttribute(status))) {
                // A deleted user is reported with the same code and message as a missing one.
                String[] errData = { id };
                NoSuchUserException e = new NoSuchUserException(LRB.DEFAULT.getString("IAM-3050021", (Object[]) errData),
                                                                 "IAM-3050021");
                e.setParameters(errData);
                throw e;
            }
        }
        return key;
    }

    /** Opens a session as the administrator for calls of the legacy API. */
    public static oracle.iam.platform.OIMInternalClient beginLegacyAuth() {
        return oracle.iam.provisioning.util.CommonUtil.beginLegacyAuth();
    }

    /** Ends the session that beginLegacyAuth opened, as the given user. */
    public static void endLegacyAuth(oracle.iam.platform.OIMInternalClient oimClient, String loggedInUser) {
        oracle.iam.provisioning.util.CommonUtil.endLegacyAuth(oimClient, loggedInUser);
    }

    /** The request of the given id, or null when there is none or it can't be read. */
    public static oracle.iam.request.vo.Request getRequestVOFromRequestId(String requestId) {
        try {
            return Platform.getService(oracle.iam.request.api.RequestService.class).getBasicRequestData(requestId);
        } catch (RequestServiceException | oracle.iam.request.exception.NoRequestPermissionException e) {
            // A failed read and a lack of permission both give null, so callers can't tell them
            // apart.
            return null;
        }
    }

    /** Makes the entity manager read the definition of the entity types again. */
    public static void updateEntityDefinition(Constants.Entity entity) {
        Platform.getService(EntityManager.class).reloadConfig();
    }

    /** The message of an error, prefixed with its code (see UserManagerUtils.getErrorMessage). */
    public static String getErrorMessage(String message, String errorCode, Serializable[] errorData) {
        return oracle.iam.identity.usermgmt.utils.UserManagerUtils.getErrorMessage(message, errorCode, errorData);
    }

    /** The data of a request of the given model on a new entity with the identity's attributes. */
    public static oracle.iam.request.vo.RequestData prepareRequestData(Identity identity, String modelName)
        throws RequestServiceException {
        // A set holding only null gives one request entity without a key, as for an entity not yet
        // created.
        return prepareRequestData(Collections.singleton((String) null), identity, modelName);
    }

    /** The data of a request of the given model on each of the entities, with the identity's attributes. */
    public static oracle.iam.request.vo.RequestData prepareRequestData(Set<String> entityKeys, Identity identity,
                                                                       String modelName) throws RequestServiceException {
        oracle.iam.request.vo.RequestData requestData = new oracle.iam.request.vo.RequestData();
        // Null values are kept, so an attribute set to null is part of the request.
        requestData.setTargetEntities(prepareRequestEntity(entityKeys, identity.getAttributes(), modelName, false));
        return requestData;
    }

    /** Sets on each entity of the request whether its delete unlinks what hangs on it ("Force Unlink"). */
    public static void populateForceUnlink(oracle.iam.request.vo.RequestData requestData, boolean forceUnlink) {
        for (RequestEntity entity : requestData.getTargetEntities()) {
            // Appended to each entity's data; a second call adds a second "Force Unlink" attribute
            // rather than replacing the first.
            entity.getEntityData().add(new RequestEntityAttribute("Force Unlink", forceUnlink,
                                                                  RequestEntityAttribute.TYPE.Boolean));
        }
    }

    /**
     * The ids given (keys, or names when isName) with the keys of those that name an existing user,
     * role or organization; an unknown id is refused with the entity's no-such exception, and a
     * deleted user is not valid.
     */
    public static EntityIds getEntityIds(String entityType, Set<String> ids, boolean isName)
        throws NoSuchUserException, NoSuchRoleException, NoSuchOrganizationException,
               OrganizationAlreadyDeletedException {
        return getEntityIds(entityType, ids, isName, false, true);
    }

    /**
     * The ids given with the keys of those that name an existing entity; the controls say whether
     * the ids are names ("isNameAttribute") and whether deleted users are valid ("includeDeletedUsers").
     * An unknown id is only left out of the valid ones.
     */
    @SuppressWarnings("rawtypes")
    public static EntityIds getEntityIds(String entityType, Set<String> ids, Map controls)
        throws NoSuchUserException, NoSuchRoleException, NoSuchOrganizationException,
               OrganizationAlreadyDeletedException {
        // Unlike the other overload, an unknown id does not throw here; it is only recorded among
        // all ids.
        return getEntityIds(entityType, ids, controls != null && Boolean.TRUE.equals(controls.get("isNameAttribute")),
                            controls != null && Boolean.TRUE.equals(controls.get("includeDeletedUsers")), false);
    }

    private static EntityIds getEntityIds(String entityType, Set<String> ids, boolean isName, boolean includeDeleted,
                                          boolean refuseUnknown)
        throws NoSuchUserException, NoSuchRoleException, NoSuchOrganizationException,
               OrganizationAlreadyDeletedException {
        // Built with no ids; both sets are filled below through the live getters.
        EntityIds entityIds = new EntityIds(null);
        // ids must not be null.
        for (String id : ids) {
            String key;
            try {
                key = getEntityId(entityType, id, isName);
            } catch (NoSuchUserException | NoSuchRoleException | NoSuchOrganizationException
                     | OrganizationAlreadyDeletedException e) {
                if (refuseUnknown) {
                    throw e;
                }
                // An unknown id is recorded as given, a known one under its key, so all ids can
                // mix names and keys. A deleted organization looked up by name counts as unknown
                // here.
                entityIds.getAllIds().add(id);
                continue;
            }
            entityIds.getAllIds().add(key);
            // A deleted user is valid only with includeDeleted; other entity types skip the status
            // read.
            if (includeDeleted || !"User".equals(entityType) || !AttributeValues.USER_STATUS_DELETED.getId().equals(
                    Platform.getService(EntityManager.class).findEntity(entityType, key,
                        Collections.singleton(AttributeName.STATUS.getId())).getAttribute(AttributeName.STATUS.getId()))) {
                entityIds.getValidIds().add(key);
            }
        }
        return entityIds;
    }

    /** The entity type of the data store that holds the entity: its directory form with an LDAP data provider. */
    public static String getEntityType(String entityType) {
        // For example "User" becomes "LDAPUser" with an LDAP data provider.
        return isLDAPDataProvider() ? "LDAP" + entityType : entityType;
    }

    /** The name of a tenant (the organization the tenant id keys), or null when there is none. */
    public static String getTenantName(String tenantId) {
        // A null or empty tenant id gives null without a lookup.
        if (tenantId == null || tenantId.length() == 0) {
            return null;
        }
        String nameAttr = OrganizationManagerConstants.AttributeName.ORG_NAME.getId();
        try {
            Entity org = Platform.getService(EntityManager.class).findEntity("Organization", tenantId,
                                                                             Collections.singleton(nameAttr));
            return org == null ? null : (String) org.getAttribute(nameAttr);
        } catch (NoSuchEntityException e) {
            // A missing organization gives null, like a missing id.
            return null;
        }
    }

    /** The name of an entity of a tenant: the tenant's name, a dot and the name. */
    public static String generateName(String tenantName, String name) {
        return generateName(tenantName, name, true);
    }

    /**
     * The name of an entity of a tenant: the tenant's name, a dot and the name; a name that
     * already carries the tenant's prefix keeps it once when keepPrefixed.
     */
    public static String generateName(String tenantName, String name, boolean keepPrefixed) {
        // No tenant, an empty tenant name or a null name leaves the name unchanged.
        if (tenantName == null || tenantName.length() == 0 || name == null) {
            return name;
        }
        String prefix = tenantName + ".";
        // The prefix is matched ignoring case: with tenant "t1", "T1.bob" is kept when
        // keepPrefixed and becomes "t1.T1.bob" otherwise; "bob" becomes "t1.bob" either way.
        return keepPrefixed && name.regionMatches(true, 0, prefix, 0, prefix.length()) ? name : prefix + name;
    }

    /** The name of an entity of a tenant without the tenant's prefix. */
    public static String generateNameWithoutPrefix(String tenantName, String name) {
        if (tenantName == null || name == null) {
            return name;
        }
        String prefix = tenantName + ".";
        // Case is ignored and only one prefix goes: with tenant "t1", "T1.t1.bob" gives "t1.bob".
        return name.regionMatches(true, 0, prefix, 0, prefix.length()) ? name.substring(prefix.length()) : name;
    }

    /** Whether the operation runs for a request (a request context was pushed for it). */
    public static boolean isRequestFlow() {
        return ContextManager.getContextType() == ContextManager.ContextTypes.REQUEST;
    }

    /** Whether the operation is called directly, not for a request. */
    public static boolean isDirectIntent() {
        return !isRequestFlow();
    }

    /** Whether an approver is changing the data of a request in approval (the request engine's "isApproverUpdate"). */
    public static boolean isRequestInApprovalStage() {
        // The value is compared as text, so Boolean.TRUE and "true" count, while "TRUE", any other
        // value and null do not.
        return "true".equals(String.valueOf(ContextManager.getValue("isApproverUpdate")));
    }

    /** Whether the orchestration of a request is being validated before the request is submitted. */
    public static boolean isRequestInValidationStage() {
        return isRequestFlow() && !isRequestInApprovalStage();
    }

    /**
     * Whether the approver changed the attribute: its value differs from the one the request held
     * before the approver's update ("ExistingOrchestrationParameters" of the inter-event data).
     */
    @SuppressWarnings("rawtypes")
    public static boolean isAttributeModifiedByApprover(AbstractGenericOrchestration orchestration, String attrName) {
        // Without inter-event data or the saved parameters nothing can be compared, so nothing
        // counts as changed.
        Map existing = orchestration.getInterEventData() == null ? null
            : (Map) orchestration.getInterEventData().get("ExistingOrchestrationParameters");
        // An attribute absent from the current parameters counts as unchanged.
        if (!isRequestInApprovalStage() || existing == null || !orchestration.getParameters().containsKey(attrName)) {
            return false;
        }
        // Compared as text after unwrapping: 5 and "5" are equal, and a value missing from the
        // saved parameters equals the text "null".
        return !String.valueOf(plain(existing.get(attrName))).equals(
            String.valueOf(plain(orchestration.getParameters().get(attrName))));
    }

    private static Object plain(Object value) {
        return value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value;
    }

    /**
     * Whether a generated name must be generated again: the approver changed other attributes of
     * the request but not the name itself.
     */
    private static boolean isNameToBeGeneratedAfterApproverEdits(AbstractGenericOrchestration orchestration,
                                                                 String nameAttr, boolean wasGenerated) {
        // A name the approver changed is kept, and so is one that was never generated.
        if (!wasGenerated || !isRequestInApprovalStage() || isAttributeModifiedByApprover(orchestration, nameAttr)) {
            return false;
        }
        // Any changed parameter triggers it, so an approver who edits only the last name gets a
        // new generated name.
        for (Object attr : orchestration.getParameters().keySet()) {
            if (isAttributeModifiedByApprover(orchestration, (String) attr)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAutoGenerated(AbstractGenericOrchestration orchestration, String marker) {
        // Only a marker equal to AUTO_GENERATED_TRUE's id counts; a missing marker or no
        // inter-event data gives false.
        return orchestration.getInterEventData() != null
            && AttributeValues.AUTO_GENERATED_TRUE.getId().equals(orchestration.getInterEventData().get(marker));
    }

    /** Whether the common name, generated before, is generated again after the approver's edits. */
    public static boolean isCommonNameToBeGeneratedAfterApproverEdits(AbstractGenericOrchestration orchestration,
                                                                      boolean wasCNGenerated) {
        return isNameToBeGeneratedAfterApproverEdits(orchestration, AttributeName.COMMONNAME.getId(), wasCNGenerated);
    }

    /** Whether the display name, generated before, is generated again after the approver's edits. */
    public static boolean isDisplayNameToBeGeneratedAfterApproverEdits(AbstractGenericOrchestration orchestration) {
        return isNameToBeGeneratedAfterApproverEdits(orchestration, AttributeName.DISPLAYNAME.getId(),
                                                     isAutoGenerated(orchestration, "DisplayNameAutoGenerated"));
    }

    /** Whether the user login, generated before, is generated again after the approver's edits. */
    public static boolean isUserLoginToBeGeneratedAfterApproverEdits(AbstractGenericOrchestration orchestration) {
        return isNameToBeGeneratedAfterApproverEdits(orchestration, AttributeName.USER_LOGIN.getId(),
                                                     isAutoGenerated(orchestration, "UserLoginAutoGenerated"));
    }

    /**
     * Puts the password state attributes of the orchestration (change at next logon, generated,
     * the password dates and counters) in the controls that the data provider writes with the user.
     */
    public static void updateOrchWithPwdAttr(HashMap<String, Serializable> orchParams, HashMap<String, Object> controls) {
        // Matched by the usr_pwd_ prefix, so every parameter with that prefix is carried; a value
        // already in controls under the same name is replaced.
        for (Map.Entry<String, Serializable> entry : orchParams.entrySet()) {
            String name = entry.getKey();
            if (name.startsWith("usr_pwd_") || name.equals(AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId())
                || name.equals(AttributeName.PASSWORD_GENERATED.getId())) {
                // Unwrapped, so the controls hold plain values.
                controls.put(name, plain(entry.getValue()));
            }
        }
    }

    /** The hash key of a role, or null when the role has none. */
    public static String getRoleHashKey(String roleKey) {
        return getHashKey("Role", RoleManagerConstants.RoleAttributeName.HASH_KEY.getId(), roleKey);
    }

    /** The hash key of a user, or null when the user has none. */
    public static String getUserHashKey(String userKey) {
        return getHashKey("User", AttributeName.HASH_KEY.getId(), userKey);
    }

    /** The key of the role with the given hash key, or null. */
    public static String getRoleGUIDFromHashKey(String hashKey) {
        return getKeyFromHashKey("Role", RoleManagerConstants.RoleAttributeName.HASH_KEY.getId(), hashKey);
    }

    /** The key of the user with the given hash key, or null. */
    public static String getUserGUIDFromHashKey(String hashKey) {
        return getKeyFromHashKey("User", AttributeName.HASH_KEY.getId(), hashKey);
    }

    private static String getHashKey(String entityType, String hashAttr, String entityId) {
        try {
            Object hash = Platform.getService(EntityManager.class).findEntity(entityType, entityId,
                Collections.singleton(hashAttr)).getAttribute(hashAttr);
            return hash == null ? null : hash.toString();
        } catch (NoSuchEntityException e) {
            // A missing entity gives null, like an entity without a hash.
            return null;
        }
    }

    private static String getKeyFromHashKey(String entityType, String hashAttr, String hashKey) {
        // The hash key is compared as given; with several matches the first one returned wins, and
        // none gives null.
        List<Entity> found = Platform.getService(EntityManager.class).findEntities(entityType,
            new SearchCriteria(hashAttr, hashKey, SearchCriteria.Operator.EQUAL), null, 1, -1, null, null);
        return found.isEmpty() ? null : found.get(0).getID();
    }

    /** The key of the user the operation runs as. */
    public static String getSubjectKey() {
        Object key = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        return key == null ? null : key.toString();
    }

    /** Sets the logged-in user as the creator of the entity of the orchestration. */
    public static void populateCreateBy(Orchestration orchestration) {
        populateBy(orchestration, "createby");
    }

    /** Sets the logged-in user as the last one to update the entities of the orchestration. */
    public static void populateUpdateBy(AbstractGenericOrchestration orchestration) {
        populateBy(orchestration, "updateby");
    }

    private static void populateBy(AbstractGenericOrchestration orchestration, String suffix) {
        String type = orchestration.getTarget().getType();
        // The attribute follows the entity type: Role gives ugp_createby, Organization
        // act_updateby, and any other type usr_ and the suffix.
        String attr = ("Role".equals(type) ? "ugp_" : "Organization".equals(type) ? "act_" : "usr_") + suffix;
        // A null subject key is put as null.
        String user = getSubjectKey();
        // A bulk orchestration with parameters gets the user in each target's map; any other, a
        // bulk one without parameters included, gets it in its single parameter map.
        if (orchestration instanceof BulkOrchestration && ((BulkOrchestration) orchestration).getBulkParameters() != null) {
            for (HashMap<String, Serializable> params : ((BulkOrchestration) orchestration).getBulkParameters()) {
                params.put(attr, user);
            }
        } else {
            orchestration.addParameter(attr, user);
        }
    }

    /** The entities of the given keys that exist, by key, with the given attributes. */
    public static Map<String, Entity> getEntities(String entityType, Set<String> keys, Set<String> retAttrs,
                                                  Map<String, Object> controls) {
        Map<String, Entity> entities = new HashMap<String, Entity>();
        // One lookup per key; missing entities are left out, so the result can hold fewer entries
        // than keys.
        for (String key : keys) {
            try {
                entities.put(key, Platform.getService(EntityManager.class).findEntity(entityType, key, retAttrs));
            } catch (NoSuchEntityException e) {
                // not found: left out
            }
        }
        return entities;
    }

    /** The entities as identities (a Role or a User by the entity's type), by key, with the given attributes of each. */
    public static Map<String, Identity> convertEntityToIdentity(Map<String, Entity> entities, Set<String> retAttrs) {
        HashMap<String, Identity> identities = new HashMap<String, Identity>();
        for (Map.Entry<String, Entity> e : entities.entrySet()) {
            HashMap<String, Object> attrs = new HashMap<String, Object>();
            for (String attr : retAttrs) {
                // Each requested attribute is present, with null when the entity lacks it.
                attrs.put(attr, e.getValue().getAttribute(attr));
            }
            String type = e.getValue().getEntityType();
            String id = e.getValue().getID();
            // Keyed as the input map, built with the entity's own ID; types other than Role and
            // User become a plain Identity.
            identities.put(e.getKey(), "Role".equals(type) ? new Role(id, attrs)
                    : "User".equals(type) ? new User(id, attrs) : new Identity(id, attrs));
        }
        return identities;
    }

    /** A criteria that matches the entities whose attribute is one of the values or lies under one of them. */
    public static SearchCriteria generateInHierarchyCriteria(Set<String> values, String attributeName) {
        return new SearchCriteria(attributeName, new ArrayList<String>(values), SearchCriteria.Operator.IN_HIERARCHY);
    }

    /**
     * The challenge questions and answers that the orchestration carries under "Challenge Questions
     * Answers" (records of "Questions" and "Answers", or a map of question to answer), or null.
     */
    public static UserChallenges getChallengeQAs(Orchestration orchestration) {
        Object values = orchestration.getParameters().get("Challenge Questions Answers");
        if (values == null) {
            return null;
        }
        // The linked map keeps the records' order; a later record with the same question replaces
        // the earlier answer.
        Map<Object, Object> answers = new java.util.LinkedHashMap<Object, Object>();
        if (values instanceof Map) {
            answers.putAll((Map<?, ?>) values);
        } else {
            // Anything but a map must be a list of ChildTableRecord, or a ClassCastException
            // follows.
            for (Object record : (List<?>) values) {
                HashMap<String, Object> data = ((ChildTableRecord) record).getChildData();
                answers.put(data.get("Questions"), data.get("Answers"));
            }
        }
        UserChallenges challenges = new UserChallenges();
        for (Map.Entry<Object, Object> answer : answers.entrySet()) {
            // A pair with a null question or answer is dropped, so the result can be empty; null
            // comes back only when the parameter is missing.
            if (answer.getKey() != null && answer.getValue() != null) {
                challenges.getChallenges().add(new Challenge(answer.getKey().toString(),
                                                             answer.getValue().toString().toCharArray()));
            }
        }
        return challenges;
    }

    /** The challenge questions of the records ("Questions") mapped to their answers ("Answers"), as given. */
    public static HashMap<String, Object> getChallengeQuesAnsMap(List<ChildTableRecord> records) {
        HashMap<String, Object> answers = new HashMap<String, Object>();
        if (records != null) {
            for (ChildTableRecord record : records) {
                // Questions must be strings; a repeated question keeps the last answer, and
                // answers are kept as stored.
                answers.put((String) record.getChildData().get("Questions"), record.getChildData().get("Answers"));
            }
        }
        return answers;
    }

    /**
     * Adds each challenge question and its answer to the request attributes as one row of the
     * "Challenge Questions Answers" child table, both encrypted, as the create handlers that store
     * them decrypt them.
     */
    public static void setChallengeValuesForRequestEntity(Map<String, Object> quesAnsMap,
                                                          List<RequestEntityAttribute> attrs) {
        for (Map.Entry<String, Object> entry : quesAnsMap.entrySet()) {
            List<RequestEntityAttribute> row = new ArrayList<RequestEntityAttribute>();
            row.add(new RequestEntityAttribute("Questions", oracle.iam.platform.utils.crypto.CryptoUtil.encrypt(
                    entry.getKey(), "DBSecretKey", "UTF-8"), RequestEntityAttribute.TYPE.String));
            // String.valueOf turns a null answer into the text "null", which is then encrypted.
            row.add(new RequestEntityAttribute("Answers", oracle.iam.platform.utils.crypto.CryptoUtil.encrypt(
                    String.valueOf(entry.getValue()), "DBSecretKey", "UTF-8"), RequestEntityAttribute.TYPE.String));
            // The parent attribute has no value of its own; each question and answer becomes its
            // own child row, added with action Add.
            RequestEntityAttribute record = new RequestEntityAttribute("Challenge Questions Answers", null,
                                                                       RequestEntityAttribute.TYPE.String);
            record.setHasChild(true);
            record.setAction(RequestEntityAttribute.ACTION.Add);
            record.setChildAttributes(row);
            attrs.add(record);
        }
    }

    /** The organization of the given key, or null when it can't be read. */
    public static Identity getOrg(String orgKey) {
        return oracle.iam.identity.orgmgmt.impl.handlers.ldap.OrganizationAuditHandler.getOrg(orgKey);
    }

    /** Refuses the values of attributes that the entity type does not define. */
    public static void checkAllowedAttributes(Map<String, Object> params, Constants.Entity entity)
        throws oracle.iam.platform.kernel.ValidationFailedException {
        checkDefined(params.keySet(), entity);
    }

    /** Refuses a rule that tests attributes that the entity type does not define. */
    public static void validateSearchRule(oracle.iam.platform.entitymgr.vo.SearchRule rule, Constants.Entity entity)
        throws oracle.iam.platform.kernel.ValidationFailedException {
        checkDefined(SearchRuleUtils.getRuleAttributes(rule), entity);
    }

    private static void checkDefined(Set<String> attributes, Constants.Entity entity)
        throws oracle.iam.platform.kernel.ValidationFailedException {
        // A TreeSet lists the refused names sorted in the message, for example "User: [a, b]".
        Set<String> unknown = new java.util.TreeSet<String>(attributes);
        // Names must match the definitions exactly, case included.
        unknown.removeAll(getEntityAttrsDef(entity.getValue()).keySet());
        if (!unknown.isEmpty()) {
            throw new oracle.iam.platform.kernel.ValidationFailedException(entity.getValue() + ": " + unknown);
        }
    }
}

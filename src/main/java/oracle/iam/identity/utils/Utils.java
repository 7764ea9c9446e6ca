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
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeValues;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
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
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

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
        return unwrap(orchestration.getParameters());
    }

    /** The parameters of each target of a bulk orchestration, unwrapped, in target order. */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object>[] getParameters(BulkOrchestration orchestration) {
        HashMap<String, Serializable>[] bulk = orchestration.getBulkParameters();
        if (bulk == null) {
            return new HashMap[0];
        }
        HashMap<String, Object>[] params = new HashMap[bulk.length];
        for (int i = 0; i < bulk.length; i++) {
            params[i] = unwrap(bulk[i]);
        }
        return params;
    }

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
        orchestration.getInterEventData().put(key, value);
    }

    /** Logs, at FINE, the operation, target and parameters of an orchestration a handler runs. */
    public static void logOrchestration(AbstractGenericOrchestration orchestration, String handlerName) {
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
        return ContextManager.getOIMUser();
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
            if (value instanceof Map && ((Map) value).containsKey(MLS_BASE)) {
                value = ((Map) value).get(MLS_BASE);
            }
            attrs.put(entry.getKey(), value);
        }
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
        String message = errorData == null ? LRB.DEFAULT.getString(errorCode)
                                            : LRB.DEFAULT.getString(errorCode, errorData);
        EventFailedException e = new EventFailedException(errorCode, message,
                                                          cause == null ? null : cause.getMessage(), methodName,
                                                          cause);
        e.setErrorData(errorData);
        return e;
    }

    /**
     * One request entity for each key, of the entity type and operation of the given request model,
     * with an attribute for each of the given values; a null value is left out when asked.
     */
    public static List<RequestEntity> prepareRequestEntity(Set<String> entityKeys, HashMap attributes, String modelName,
                                                           boolean skipNullValues) throws RequestServiceException {
        RequestModel model = RequestRepository.getInstance().getRequestModel(modelName);
        List<RequestEntity> entities = new ArrayList<RequestEntity>();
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
                    if ((value == null && skipNullValues) || (value != null && !(value instanceof Serializable))) {
                        continue;
                    }
                    RequestEntityAttribute.TYPE type = value instanceof Date ? RequestEntityAttribute.TYPE.Date
                        : value instanceof Long || value instanceof Integer ? RequestEntityAttribute.TYPE.Long
                        : value instanceof Double ? RequestEntityAttribute.TYPE.Double
                        : value instanceof Boolean ? RequestEntityAttribute.TYPE.Boolean : RequestEntityAttribute.TYPE.String;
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
            __.LOGGER.logp(Level.FINE, Utils.class.getName(), "getSystemProperty", name, e);
            return null;
        }
    }

    /** The pattern an email address must match (system property XL.EmailValidationPattern). */
    public static String getEmailValidationPattern() {
        return getSystemProperty("XL.EmailValidationPattern");
    }

    /** The key of the logged-in user's directory entry (DN). */
    public static String getLoggedUserDN() {
        return (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.DN.getKey());
    }

    /** Marks the user parameters as locked now. */
    public static void addLockAttributes(HashMap<String, Serializable> params) {
        params.put(AttributeName.ACCOUNT_STATUS.getId(), AttributeValues.ACCOUNT_STATUS_LOCKED.getId());
        params.put(AttributeName.ACCOUNT_LOCKED_ON.getId(), new Date());
    }

    /** Marks the user parameters as unlocked, clearing the lock time and the manual-lock marker. */
    public static void addUnlockAttributes(HashMap<String, Serializable> params) {
        params.put(AttributeName.ACCOUNT_STATUS.getId(), AttributeValues.ACCOUNT_STATUS_UNLOCKED.getId());
        params.put(AttributeName.ACCOUNT_LOCKED_ON.getId(), "");
        params.put(AttributeName.MANUALLY_LOCKED.getId(), "");
    }

    /** The same data with object values. */
    public static Map<String, Object> convertToObjectMap(Map<String, String> data) {
        return data == null ? null : new HashMap<String, Object>(data);
    }

    /** The entries of the data whose values are strings. */
    public static Map<String, String> convertToFilteredStringMap(Map<String, Object> data) {
        Map<String, String> strings = new HashMap<String, String>();
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                if (entry.getValue() instanceof String) {
                    strings.put(entry.getKey(), (String) entry.getValue());
                }
            }
        }
        return strings;
    }

    /** Criteria that the attribute holds one of the values. */
    public static SearchCriteria generateInCriteria(Collection<String> values, String attributeName) {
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
        boolean isOrg = "Organization".equals(entityType);
        String status = isOrg ? OrganizationManagerConstants.AttributeName.ORG_STATUS.getId() : null;
        Entity entity = null;
        if (id != null) {
            if (isName) {
                String nameAttr = isOrg ? OrganizationManagerConstants.AttributeName.ORG_NAME.getId()
                    : "Role".equals(entityType) ? RoleManagerConstants.ROLE_NAME : AttributeName.USER_LOGIN.getId();
                Object name = "User".equals(entityType) ? id.toUpperCase() : id;
                List<Entity> found = entityMgr.findEntities(entityType,
                                                            new SearchCriteria(nameAttr, name, SearchCriteria.Operator.EQUAL),
                                                            status == null ? null : Collections.singleton(status), 1, -1,
                                                            null, null);
                entity = found.size() == 1 ? found.get(0) : null;
            } else {
                try {
                    entity = entityMgr.findEntity(entityType, id,
                                                  status == null ? null : Collections.singleton(status));
                } catch (NoSuchEntityException e) {
                    entity = null;
                }
            }
        }
        String[] errData = { id };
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
        if (isOrg && OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED.getId().equals(entity.getAttribute(status))) {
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
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
            long hash = 0;
            for (int i = 0; i < 8; i++) {
                hash = (hash << 8) | (digest[i] & 0xff);
            }
            return hash & Long.MAX_VALUE;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new hash key for an entity that is being created. */
    public static long generateHashForEntityCreation() {
        return generateHash(java.util.UUID.randomUUID().toString());
    }

    /**
     * The attribute definitions of the entity type, by attribute name, as the configuration service
     * holds them; a failure to read them is an error of the server.
     */
    public static Map<String, AttributeDefinition> getEntityAttrsDef(String entityType) {
        for (Constants.Entity entity : Constants.Entity.values()) {
            if (entity.getValue().equalsIgnoreCase(entityType)) {
                try {
                    return Platform.getService(ConfigManagerInternal.class).getAttributes(entity);
                } catch (ConfigManagerException e) {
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
        String hashAttr = "Role".equals(entityType) ? RoleManagerConstants.RoleAttributeName.HASH_KEY.getId()
            : AttributeName.HASH_KEY.getId();
        Entity entity = Platform.getService(EntityManager.class).findEntity(entityType, entityId,
                                                                            Collections.singleton(hashAttr));
        Object hash = entity == null ? null : entity.getAttribute(hashAttr);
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
}

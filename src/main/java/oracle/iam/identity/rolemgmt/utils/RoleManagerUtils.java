package oracle.iam.identity.rolemgmt.utils;

import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.identity.exception.IdentityException;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.platform.Platform;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchRelationException;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.RelationResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.platform.authopss.api.EntityPublicationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.entitymgr.vo.SearchRule;

import Thor.API.Operations.tcGroupOperationsIntf;

/**
 * Helpers of the role service and its event handlers: logging, role and user lookups, the
 * orchestrations of role grants and role relationships, and the exceptions they raise.
 */
public class RoleManagerUtils {

    private static final Logger LOGGER = SuperLogger.getLogger("oracle.iam.identity.rolemgmt");

    /** Name of the role entity, as the entity manager knows it. */
    public static final String ROLE_ENTITY = "Role";

    /** Name of the user entity, as the entity manager knows it. */
    public static final String USER_ENTITY = "User";

    /** The role name attribute. */
    public static final String ROLE_NAME_ATTRIBUTE = RoleManagerConstants.ROLE_NAME;

    /** How role names are kept unique. */
    public enum RoleNameUniquenessType {
        /** Only top-level roles need unique names; a child role may share its name. */
        HIERARCHY,
        /** Every role name is unique. */
        UNIQUE,
        /** A role name is unique within its namespace (container). */
        CONTAINER
    }

    /** The uniqueness rule in force: the system property "RoleNameUniqueness", UNIQUE by default. */
    public static final RoleNameUniquenessType ROLE_NAME_UNIQUENESS = roleNameUniqueness();

    /** The system property that turns on the timing traces (RM_DEBUG_PERF). */
    private static final String DEBUG_PERF_PROPERTY = "RM_DEBUG_PERF";

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private RoleManagerUtils() {
    }

    /**
     * This is read once, when the class loads, so a later change of the property is not seen. A
     * value that matches no type, ignoring case and surrounding blanks, falls back to UNIQUE
     * without an error.
     */
    private static RoleNameUniquenessType roleNameUniqueness() {
        String value = System.getProperty("RoleNameUniqueness");
        if (value != null) {
            for (RoleNameUniquenessType type : RoleNameUniquenessType.values()) {
                if (type.name().equalsIgnoreCase(value.trim())) {
                    return type;
                }
            }
        }
        return RoleNameUniquenessType.UNIQUE;
    }

    // ---------------------------------------------------------------- logging

    public static boolean isLoggable(Level level) {
        return LOGGER.isLoggable(level);
    }

    public static boolean isDebug() {
        return LOGGER.isLoggable(Level.FINEST);
    }

    /**
     * This reads the JVM system properties on every call, not the platform settings of
     * getSystemProperty. Only the text "true", in any case, turns it on.
     */
    public static boolean isDebugPerf() {
        return Boolean.getBoolean(DEBUG_PERF_PROPERTY);
    }

    public static long startTime() {
        return System.currentTimeMillis();
    }

    /** Milliseconds since the given start time. */
    public static long elapsedTime(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    /** The current time, as the timing traces print it. */
    public static String timestamp() {
        // A new formatter is made on each call because SimpleDateFormat keeps state while
        // formatting and must not be shared between threads. The time is in the JVM's default
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    public static void loggerBegin(String className, String methodName, Object... params) {
        // With no parameters the plain entering form is used, so no empty parameter list is
        // logged.
        if (params == null || params.length == 0) {
            LOGGER.entering(className, methodName);
        } else {
            LOGGER.entering(className, methodName, params);
        }
    }

    public static void loggerEnd(String className, String methodName) {
        LOGGER.exiting(className, methodName);
    }

    public static void loggerEnd(String className, String methodName, Object result) {
        LOGGER.exiting(className, methodName, result);
    }

    public static void logger(Level level, String className, String methodName, Object message) {
        // A throwable is logged as the cause, with its message as the text, so its stack trace is
        // kept.
        if (message instanceof Throwable) {
            Throwable t = (Throwable) message;
            LOGGER.logp(level, className, methodName, t.getMessage(), t);
        } else {
            LOGGER.logp(level, className, methodName, String.valueOf(message));
        }
    }

    /**
     * Logs a message (or a message code of the identity bundle) with its argument: a throwable is
     * logged as the cause, an array as the message parameters, anything else as one parameter.
     */
    public static void logger(Level level, String className, String methodName, String message, Object arg) {
        // This is checked first so that nothing is unpacked while the level is off.
        if (!LOGGER.isLoggable(level)) {
            return;
        }
        if (arg instanceof Throwable) {
            LOGGER.logp(level, className, methodName, message, (Throwable) arg);
        } else if (arg instanceof Object[]) {
            LOGGER.logp(level, className, methodName, message, (Object[]) arg);
        } else {
            LOGGER.logp(level, className, methodName, message, arg);
        }
    }

    public static void logger(Level level, String className, String methodName, String message, Object arg1,
                              Object arg2) {
        // The two arguments become message parameters {0} and {1}.
        logger(level, className, methodName, message, new Object[] { arg1, arg2 });
    }

    public static void debug(String message) {
        LOGGER.finest(message);
    }

    public static void debug(String methodName, String message) {
        // No class name is given, so the record carries only the method name.
        LOGGER.logp(Level.FINEST, null, methodName, message);
    }

    public static void debug(String className, String methodName, Object message) {
        if (message instanceof Throwable) {
            Throwable t = (Throwable) message;
            LOGGER.logp(Level.FINEST, className, methodName, t.getMessage(), t);
        } else if (message instanceof byte[]) {
            // A byte array is decoded with the platform's default charset before it is logged.
            LOGGER.logp(Level.FINEST, className, methodName, new String((byte[]) message));
        } else {
            LOGGER.logp(Level.FINEST, className, methodName, String.valueOf(message));
        }
    }

    public static void debugBegin(String methodName) {
        LOGGER.logp(Level.FINEST, null, methodName, "begin");
    }

    public static void debugEnd(String methodName) {
        LOGGER.logp(Level.FINEST, null, methodName, "end");
    }

    // ---------------------------------------------------------------- exceptions

    /** The message of a code of the identity bundle, with the code and its arguments after it. */
    public static String getErrorMessage(String message, String errCode, Object[] errData) {
        // A message that differs from the code is taken as bundle text. When the message is null
        // or equals the code, the text is built as the code followed by its arguments:
        // CANNOT_FIND_ROLES with {"42"} gives "CANNOT_FIND_ROLES 42".
        if (message != null && !message.equals(errCode)) {
            return message;
        }
        // A null code starts the text empty, so only the arguments remain, each after a blank:
        // null with {"a"} gives " a".
        StringBuilder sb = new StringBuilder(errCode == null ? "" : errCode);
        if (errData != null) {
            for (Object o : errData) {
                sb.append(' ').append(o);
            }
        }
        return sb.toString();
    }

    private static String message(String errCode, Object[] errData) {
        // The one-argument lookup is used when there are no arguments, so the bundle is never
        // asked to format with a null array.
        String message = errData == null ? LRB.DEFAULT.getString(errCode) : LRB.DEFAULT.getString(errCode, errData);
        return getErrorMessage(message, errCode, errData);
    }

    public static ValidationFailedException createValidationFailedException(Throwable cause, String errCode,
                                                                            Object[] errData) {
        // The code and its arguments are set beside the message, so callers can read the code
        // without parsing the text.
        ValidationFailedException vfe = new ValidationFailedException(message(errCode, errData), cause);
        vfe.setErrorCode(errCode);
        vfe.setErrorData(errData);
        return vfe;
    }

    public static ValidationFailedException createValidationFailedException(Throwable cause, String errCode) {
        return createValidationFailedException(cause, errCode, null);
    }

    public static ValidationFailedException createValidationFailedException(String errCode, Object[] errData) {
        return createValidationFailedException(null, errCode, errData);
    }

    public static ValidationFailedException createValidationFailedException(String errCode) {
        return createValidationFailedException(null, errCode, null);
    }

    public static EventFailedException createEventFailedException(Throwable cause, String eventName, String errCode,
                                                                  Object[] errData) {
        return new EventFailedException(errCode, message(errCode, errData), null, eventName, cause);
    }

    public static EventFailedException createEventFailedException(Throwable cause, String eventName, String errCode) {
        return createEventFailedException(cause, eventName, errCode, null);
    }

    public static EventFailedException createEventFailedException(String eventName, String errCode, Object[] errData) {
        return createEventFailedException(null, eventName, errCode, errData);
    }

    public static EventFailedException createEventFailedException(String eventName, String errCode) {
        return createEventFailedException(null, eventName, errCode, null);
    }

    /** Fills the given identity exception with the message, code and arguments and gives it back. */
    public static IdentityException createException(IdentityException ex, Throwable cause, String errCode,
                                                   Object[] errData) {
        // The caller's own message is kept. Only the code, the arguments and a missing cause are
        // set.
        ex.setErrorCode(errCode);
        ex.setErrorData(errData);
        // A cause the exception already holds is kept, and the given one is added only where none
        // is set.
        if (cause != null && ex.getCause() == null) {
            ex.initCause(cause);
        }
        return ex;
    }

    public static RoleLookupException createRoleLookupException(Throwable cause, String errCode, Serializable[] errData) {
        RoleLookupException e = new RoleLookupException(message(errCode, errData), cause, errCode);
        e.setErrorData(errData);
        return e;
    }

    public static RoleLookupException createRoleLookupException(Throwable cause, String errCode) {
        return createRoleLookupException(cause, errCode, null);
    }

    public static RoleLookupException createRoleLookupException(String errCode, Serializable[] errData) {
        return createRoleLookupException(null, errCode, errData);
    }

    public static NoSuchRoleException createNoSuchRoleException(Throwable cause, String errCode, Serializable[] errData) {
        NoSuchRoleException e = new NoSuchRoleException(message(errCode, errData), cause);
        e.setErrorCode(errCode);
        e.setErrorData(errData);
        return e;
    }

    public static NoSuchRoleException createNoSuchRoleException(String errCode, Serializable[] errData) {
        return createNoSuchRoleException(null, errCode, errData);
    }

    // ---------------------------------------------------------------- values

    public static boolean isNullOrEmpty(String value) {
        // Blank text counts as empty: "  " is empty.
        return value == null || value.trim().length() == 0;
    }

    /**
     * Any value is judged by its toString(), so a number or a date is never empty. Only null or
     * blank text is.
     */
    public static boolean isStringValueNullOrEmpty(Object value) {
        return value == null || value.toString().trim().length() == 0;
    }

    /**
     * Whether a multi-language value is empty: a map of values by locale is empty when its
     * "base" value is; any other value when its text is.
     */
    public static boolean isMLSValueNullOrEmpty(Object value) {
        // Only the "base" entry is looked at. A map with values for other locales but a blank or
        // missing "base" counts as empty.
        if (value instanceof Map) {
            return isStringValueNullOrEmpty(((Map<?, ?>) value).get("base"));
        }
        return isStringValueNullOrEmpty(value);
    }

    /** An int from a number or its text; -1 when there is none. */
    public static int extractIntFromObject(Object value) {
        // A fractional number is truncated (2.9 gives 2). Text must be a whole number, or a
        // NumberFormatException follows. An actual -1 also gives -1, so -1 alone does not mean
        // absent.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null && value.toString().trim().length() > 0) {
            return Integer.parseInt(value.toString().trim());
        }
        return -1;
    }

    /** A long from a number or its text; -1 when there is none. */
    public static long extractLongFromObject(Object value) {
        // Text is trimmed before parsing: " 42 " gives 42. Text that is not a whole number throws
        // NumberFormatException.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null && value.toString().trim().length() > 0) {
            return Long.parseLong(value.toString().trim());
        }
        return -1;
    }

    /** The given date to the second (milliseconds dropped), or null. */
    public static Date getDateTime(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** The given date at midnight, or null. */
    public static Date getDateWithoutTime(Date date) {
        if (date == null) {
            return null;
        }
        // This is midnight in the JVM's default time zone, so the same instant can fall on
        // different days on servers in different zones.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    // ---------------------------------------------------------------- orchestration parameters

    private static Object resolve(Object value) {
        // Parameters may hold context-aware wrappers. Every read below unwraps them here, so
        // callers see plain values.
        return value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value;
    }

    private static HashMap<String, Object> resolve(Map<?, ?> params) {
        // This always builds a new map, so changes to it never reach the orchestration. A null map
        // gives an empty one.
        HashMap<String, Object> result = new HashMap<String, Object>();
        if (params != null) {
            for (Map.Entry<?, ?> e : params.entrySet()) {
                // Keys are cast to String, and a key of another type fails with
                // ClassCastException.
                result.put((String) e.getKey(), resolve(e.getValue()));
            }
        }
        return result;
    }

    /** The parameters of an orchestration, with context values resolved to their plain values. */
    public static HashMap<String, Object> getParameters(AbstractGenericOrchestration orchestration) {
        return resolve(orchestration.getParameters());
    }

    /** The parameters of each entity of a bulk orchestration, with context values resolved. */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object>[] getParameters(BulkOrchestration orchestration) {
        HashMap<String, Serializable>[] bulk = orchestration.getBulkParameters();
        // With no per-entity parameters, the common ones stand for the single entity, so the array
        // always has at least one entry.
        if (bulk == null) {
            // The cast selects the overload for common parameters rather than calling this bulk
            // overload again.
            return new HashMap[] { getParameters((AbstractGenericOrchestration) orchestration) };
        }
        HashMap<String, Object>[] result = new HashMap[bulk.length];
        for (int i = 0; i < bulk.length; i++) {
            result[i] = resolve(bulk[i]);
        }
        return result;
    }

    /** One parameter of an orchestration, resolved to its plain value. */
    public static Object getParameterValue(AbstractGenericOrchestration orchestration, String name) {
        return resolve(orchestration.getParameters().get(name));
    }

    // ---------------------------------------------------------------- services and the logged user

    public static RoleManagerInternal getRoleManagerInternal() {
        return Platform.getService(RoleManagerInternal.class);
    }

    public static EntityManager getEntityManager() {
        return Platform.getService(EntityManager.class);
    }

    /** The login of the user the call runs for. */
    public static String getLoggedUser() {
        return ContextManager.getOIMUser();
    }

    /** The key of the user the call runs for. */
    public static String getLoggedUserKey() {
        // The key is kept as a user preference of the context and is given back as text, whatever
        // its stored type.
        Object key = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        return key == null ? null : key.toString();
    }

    /** The key of the user the call runs for, as the data providers record it. */
    public static String getProviderLoggedUserKey() {
        return getLoggedUserKey();
    }

    // ---------------------------------------------------------------- roles

    public static String getRoleNameAttribute() {
        return RoleManagerConstants.ROLE_NAME;
    }

    /**
     * The role with the given key, with all its attributes (the state that the role audit compares
     * before and after a change); null when there is none.
     */
    public static Role getRole(String roleKey) {
        // Any failure, a missing role included, is logged at FINE and gives null. Callers
        // therefore cannot tell a failed lookup from an absent role.
        try {
            return getRole(roleKey, (Set<String>) null);
        } catch (Exception e) {
            logger(Level.FINE, RoleManagerUtils.class.getName(), "getRole", e);
            return null;
        }
    }

    /**
     * A role value object of the given attributes of a role entity, its key among them when asked
     * (the entity holds it as its id); the user membership rule, kept as text, comes back as a
     * SearchRule.
     */
    public static Role getRole(String roleKey, Entity entity, Set<String> retAttrs) {
        Role role = new Role(roleKey);
        // A null set means all attributes, the key among them. The key is taken from the argument,
        // not from the entity.
        if (retAttrs == null || retAttrs.contains(RoleManagerConstants.ROLE_KEY)) {
            role.setAttribute(RoleManagerConstants.ROLE_KEY, roleKey);
        }
        if (entity != null) {
            // Only attributes the entity actually holds are copied. A requested one it lacks is
            // left unset rather than set to null.
            for (String attr : retAttrs != null ? retAttrs : entity.getAttributes().keySet()) {
                if (entity.getAttributes().containsKey(attr)) {
                    Object value = entity.getAttribute(attr);
                    // The rule is matched ignoring case and parsed from text against the User
                    // entity. A stored value that is not a String fails with ClassCastException.
                    if (attr.equalsIgnoreCase(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE)) {
                        value = SearchRuleUtils.getSearchRule((String) value, "User");
                    }
                    role.setAttribute(attr, value);
                }
            }
        }
        return role;
    }

    /** The display name of a role: the base value of its display name, else its name. */
    public static String getRoleDisplayName(Role role) {
        return displayName(role.getAttribute(RoleManagerConstants.ROLE_DISPLAY_NAME),
                           role.getAttribute(RoleManagerConstants.ROLE_NAME));
    }

    public static String getRoleDisplayName(Entity role) {
        return displayName(role.getAttribute(RoleManagerConstants.ROLE_DISPLAY_NAME),
                           role.getAttribute(RoleManagerConstants.ROLE_NAME));
    }

    private static String displayName(Object displayName, Object name) {
        // For a multi-language display name only "base" counts, and a blank one falls back to the
        // name: {"base": "", "fr": "X"} with name "R1" gives "R1".
        Object value = displayName instanceof Map ? ((Map<?, ?>) displayName).get("base") : displayName;
        if (isStringValueNullOrEmpty(value)) {
            value = name;
        }
        return value == null ? null : value.toString();
    }

    public static String getRoleName(Entity role) {
        Object name = role.getAttribute(RoleManagerConstants.ROLE_NAME);
        return name == null ? null : name.toString();
    }

    public static String getRoleName(HashMap<String, Object> params) {
        Object name = resolve(params.get(RoleManagerConstants.ROLE_NAME));
        return name == null ? null : name.toString();
    }

    /** Drops the cached roles; the role service keeps none, so there is nothing to drop. */
    public static void flushCache() {
    }

    // ---------------------------------------------------------------- entities

    private static Entity findEntity(String entityType, String key, Set<String> attrs, String errCode) {
        // A runtime failure of the lookup becomes a validation failure with the given code, the
        // key as its argument and the original as its cause. A lookup that returns null is left to
        // the caller.
        try {
            return getEntityManager().findEntity(entityType, key, attrs);
        } catch (RuntimeException e) {
            throw createValidationFailedException(e, errCode, new Object[] { key });
        }
    }

    private static Set<String> roleDisplayAttributes() {
        // This set holds the names, the subtype and the data level. That is what display names,
        // isOOTBRole and validateParentRoleNotDynamic read from the entities found.
        Set<String> attrs = new HashSet<String>();
        attrs.add(RoleManagerConstants.ROLE_NAME);
        attrs.add(RoleManagerConstants.ROLE_DISPLAY_NAME);
        attrs.add(RoleManagerConstants.SUB_TYPE);
        attrs.add(RoleManagerConstants.RoleAttributeName.DATA_LEVEL.getId());
        return attrs;
    }

    /** The role entity of the given key, with its names; a validation failure when there is none. */
    public static Entity getRoleEntity(String roleKey) {
        // A failed lookup and an absent role both fail with CANNOT_FIND_ROLES, with the key as the
        // argument.
        Entity entity = findEntity(ROLE_ENTITY, roleKey, roleDisplayAttributes(),
                                   RoleManagerConstants.ErrorCodes.CANNOT_FIND_ROLES.getId());
        if (entity == null) {
            throw createValidationFailedException(RoleManagerConstants.ErrorCodes.CANNOT_FIND_ROLES.getId(),
                                                  new Object[] { roleKey });
        }
        return entity;
    }

    /** The role entities of the given keys; a validation failure when one is missing. */
    public static Set<Entity> getRoleEntities(List<String> roleKeys) {
        // The entities go into a HashSet, so the order of the keys is not kept. The first missing
        // key stops the loop.
        Set<Entity> roles = new HashSet<Entity>();
        for (String roleKey : roleKeys) {
            roles.add(getRoleEntity(roleKey));
        }
        return roles;
    }

    /** The role entities of the given keys, a missing one failing with the given code. */
    public static Set<Entity> getRoleEntities(List<String> roleKeys, String errCode) {
        Set<Entity> roles = new HashSet<Entity>();
        for (String roleKey : roleKeys) {
            Entity entity = findEntity(ROLE_ENTITY, roleKey, roleDisplayAttributes(), errCode);
            if (entity == null) {
                throw createValidationFailedException(errCode, new Object[] { roleKey });
            }
            roles.add(entity);
        }
        return roles;
    }

    private static Set<String> userDisplayAttributes() {
        Set<String> attrs = new HashSet<String>();
        // These are the login, the display name and the status; the status is what
        // valUserActiveInRequest reads.
        attrs.add("User Login");
        attrs.add("Display Name");
        attrs.add("Status");
        return attrs;
    }

    /** The user entity of the given key; a validation failure when there is none. */
    public static Entity getUserEntity(String userKey) {
        // A failed lookup and an absent user fail with the same code, with the key as the
        // argument.
        Entity entity = findEntity(USER_ENTITY, userKey, userDisplayAttributes(), "IAM-3056104");
        if (entity == null) {
            throw createValidationFailedException("IAM-3056104", new Object[] { userKey });
        }
        return entity;
    }

    public static Set<Entity> getUserEntities(List<String> userKeys) {
        Set<Entity> users = new HashSet<Entity>();
        for (String userKey : userKeys) {
            users.add(getUserEntity(userKey));
        }
        return users;
    }

    /** The display name of a user: the base value of its display name, else its login. */
    public static String getUserDisplayName(Entity user) {
        return displayName(user.getAttribute("Display Name"), user.getAttribute("User Login"));
    }

    /** Whether the role is one the product ships with: its data level forbids changing it. */
    public static boolean isOOTBRole(Entity role) {
        // The data level is compared as text, so the number 1 and the text "1" both match. A null
        // level becomes "null" and does not match.
        return "1".equals(String.valueOf(role.getAttribute(RoleManagerConstants.RoleAttributeName.DATA_LEVEL.getId())));
    }

    public static boolean isOOTBRole(Role role) {
        Object level = role.getAttribute(RoleManagerConstants.RoleAttributeName.DATA_LEVEL.getId());
        // A role object lacking the data level is read again by its key. One with neither the
        // level nor a key counts as not shipped.
        if (level == null && role.getEntityId() != null) {
            Entity entity = getEntityManager().findEntity(ROLE_ENTITY, role.getEntityId(), roleDisplayAttributes());
            return entity != null && isOOTBRole(entity);
        }
        return "1".equals(String.valueOf(level));
    }

    /** Whether the grant is one the product ships with: its data level forbids changing it. */
    public static boolean isOOTBRoleGrant(RoleGrant roleGrant) {
        Set<String> attrs = new HashSet<String>();
        attrs.add(RoleManagerConstants.RoleGrantAttributeName.DATA_LEVEL.getId());
        try {
            // A missing grant counts as not shipped rather than failing.
            Relationship grant = getRoleGrantRelation(roleGrant.getID1(), roleGrant.getID2(), attrs);
            return "1".equals(String.valueOf(grant.getAttribute(RoleManagerConstants.RoleGrantAttributeName.DATA_LEVEL.getId())));
        } catch (NoSuchRelationException e) {
            return false;
        }
    }

    /** The key of the role of the given name, or null when there is none. */
    public static String getOOTBRoleKey(String roleName) {
        if (roleName == null) {
            return null;
        }
        // -1, -1 asks for no paging. When several roles share the name, as HIERARCHY or CONTAINER
        // uniqueness allows, the first one found is given back.
        List<Entity> roles = getEntityManager().findEntities(ROLE_ENTITY,
            new SearchCriteria(RoleManagerConstants.ROLE_NAME, roleName, SearchCriteria.Operator.EQUAL),
            roleDisplayAttributes(), -1, -1, null, null);
        return roles == null || roles.isEmpty() ? null : roles.get(0).getID();
    }

    /** The key of the role that every user holds. */
    public static String getAllUsersRoleKey() {
        // The role is looked up by its name, so the result depends on the role keeping that name.
        return getOOTBRoleKey("ALL USERS");
    }

    /** A role with the given key and no attributes, standing for a role that is gone. */
    public static Role getEmptyRole(String roleKey) {
        return new Role(roleKey);
    }

    // ---------------------------------------------------------------- relations

    /** The key under which the kernel reports one relation of a bulk relation operation. */
    public static String getRelationResult(String entity1Id, String entity2Id) {
        // Role "5" and user "7" give "5:7". getBulkResult reports the relations that succeeded
        // under these keys.
        return entity1Id + ":" + entity2Id;
    }

    public static String getRelationResult(RelationResult result) {
        return getRelationResult(result.getEntity1ID(), result.getEntity2ID());
    }

    /** The grant of the role to the user (RoleUser relation); fails when the user lacks the role. */
    public static Relationship getRoleGrantRelation(String roleKey, String userKey, Set<String> retAttrs) {
        // A missing grant throws NoSuchRelationException, which isOOTBRoleGrant catches.
        return relationship("RoleUser", RoleManagerConstants.ROLE_KEY, roleKey, "usr_key", userKey, retAttrs,
                            new Role(roleKey), new User(userKey));
    }

    /** The pending grant of the role to the user (PendingRoleUser relation); fails when there is none. */
    public static Relationship getPendingRoleGrantRelation(String roleKey, String userKey, Set<String> retAttrs) {
        return relationship("PendingRoleUser", RoleManagerConstants.PENDING_ROLE_GRANT_ROLE_KEY, roleKey,
                            RoleManagerConstants.PENDING_ROLE_GRANT_USER_KEY, userKey, retAttrs, new Role(roleKey),
                            new User(userKey));
    }

    /** The relation of the parent role to the child role (RoleRole); fails when there is none. */
    public static Relationship getRoleRelationshipRelation(String parentKey, String childKey, Set<String> retAttrs) {
        return relationship("RoleRole", RoleManagerConstants.ROLE_KEY, parentKey, "Child Role Key", childKey, retAttrs,
                            new Role(parentKey), new Role(childKey));
    }

    private static Relationship relationship(String relationType, String attr1, String key1, String attr2, String key2,
                                             Set<String> retAttrs, Identity id1, Identity id2) {
        // Every relation of the type is read, with no criteria and no paging, and matched in the
        // loop.
        for (Relation relation : getEntityManager().findRelations(relationType, null, retAttrs, -1, -1, null, null, null)) {
            // RoleRole names its ends parent and child, while the grant relations name theirs role
            // and user.
            boolean roles = "RoleRole".equals(relationType);
            Entity p1 = participant(relation, roles ? "parent" : "role", "entity1");
            Entity p2 = participant(relation, roles ? "child" : "user", "entity2");
            // Both ends must match. Keys are compared as text, so "05" does not match "5".
            if (p1 != null && p2 != null && key1.equals(p1.getID()) && key2.equals(p2.getID())) {
                // The attributes are copied, so changes to the result never reach the relation.
                HashMap<String, Object> attrs = new HashMap<String, Object>(relation.getAttributes());
                // a grant of a role to a user is read back as a RoleGrant, as the role manager casts it
                Relationship relationship = "RoleUser".equals(relationType) ? new RoleGrant(key1, key2, attrs)
                                                                            : new Relationship(null, attrs);
                // Each end gets a bare identity that holds only its key, with no attributes.
                relationship.setId1Entity(id1);
                relationship.setId2Entity(id2);
                return relationship;
            }
        }
        // The message names the relation and both keys, for example "RoleUser Role Key=5
        // usr_key=7".
        throw new NoSuchRelationException(relationType + " " + attr1 + "=" + key1 + " " + attr2 + "=" + key2);
    }

    /** Role grants of the given relations, with their given attributes. */
    public static List<RoleGrant> getRoleGrantFromRelation(List<Relation> relations, Set<String> retAttrs) {
        List<RoleGrant> grants = new ArrayList<RoleGrant>();
        for (Relation relation : relations) {
            HashMap<String, Object> attrs = new HashMap<String, Object>();
            for (Map.Entry<String, Object> e : relation.getAttributes().entrySet()) {
                // A null set keeps every attribute of the relation.
                if (retAttrs == null || retAttrs.contains(e.getKey())) {
                    attrs.put(e.getKey(), e.getValue());
                }
            }
            // a grant relation pairs the role (role, or entity1 in bulk) with the user (user, or entity2 in bulk)
            Entity role = participant(relation, "role", "entity1");
            Entity user = participant(relation, "user", "entity2");
            // An end missing under both of its names gives a null key rather than a failure.
            grants.add(new RoleGrant(role == null ? null : role.getID(), user == null ? null : user.getID(), attrs));
        }
        return grants;
    }

    // ---------------------------------------------------------------- orchestrations

    /** How role relations are orchestrated: on an entity target with key parameters, or on a relation target. */
    public enum OrchType {
        /**
         * ENTITY means the orchestrations below target the relation's name as an entity and carry
         * the two keys as parameters, as relationOrchestration builds them.
         */
        ENTITY, RELATION
    }

    /** Role relations are orchestrated on an entity target, the keys in parameters. */
    public static final OrchType RELATION_ORCHESTRATION = OrchType.ENTITY;

    /**
     * Fills the two lists with the user and role keys of a role grant orchestration, from its
     * list parameters ("userKeys", "roleKeys") or else its single-key ones ("userKey",
     * "roleKey"); a single role key is repeated for each user so the lists pair up by index.
     */
    @SuppressWarnings("unchecked")
    public static void loadKeys(List<String> userKeys, List<String> roleKeys, String className, String methodName,
                                AbstractGenericOrchestration orchestration) {
        // The list parameter wins over the single key when both are given.
        Object users = getParameterValue(orchestration, "userKeys");
        if (users == null && getParameterValue(orchestration, "userKey") != null) {
            // A single user key becomes a one-entry list.
            users = java.util.Collections.singletonList(getParameterValue(orchestration, "userKey").toString());
        }
        Object roles = getParameterValue(orchestration, "roleKeys");
        // A single role key is repeated to the length of the user list: users [u1, u2] with
        // roleKey r give roles [r, r].
        if (roles == null && getParameterValue(orchestration, "roleKey") != null) {
            List<String> tmp = new ArrayList<String>();
            int size = users == null ? 1 : ((List<String>) users).size();
            for (int i = 0; i < size; i++) {
                tmp.add(getParameterValue(orchestration, "roleKey").toString());
            }
            roles = tmp;
        }
        // A missing list on either side fails the event. The two lists are not checked for equal
        // length here.
        if (users == null || roles == null) {
            logger(Level.SEVERE, className, methodName, "IAM-3056118", new Object[] { "userKeys", "roleKeys" });
            throw createEventFailedException(methodName, "IAM-3056118", new Object[] { "userKeys", "roleKeys" });
        }
        // The keys are appended to whatever the given lists already hold.
        userKeys.addAll((List<String>) users);
        roleKeys.addAll((List<String>) roles);
        debug(className, methodName, "userKeys = " + userKeys + ", roleKeys = " + roleKeys);
    }

    /** A CREATE orchestration of a new entity with the given attributes. */
    public static Orchestration getOrchestration(String entityType, String operation, Map<String, Object> args,
                                                 boolean sync) {
        // No entity key is given, because the entity is yet to be created.
        Orchestration orch = new Orchestration(operation, sync, new EntityOrchestration(entityType));
        addParameters(orch, args);
        return orch;
    }

    /** An orchestration of one entity, with the given attributes. */
    public static Orchestration getOrchestration(String entityKey, String entityType, String operation,
                                                 Map<String, Object> args, boolean sync) {
        Orchestration orch = new Orchestration(operation, sync, new EntityOrchestration(entityType, entityKey));
        addParameters(orch, args);
        return orch;
    }

    /** An orchestration of one entity, with no attributes. */
    public static Orchestration getOrchestration(String entityKey, String entityType, String operation, boolean sync) {
        return getOrchestration(entityKey, entityType, operation, null, sync);
    }

    /** One orchestration of several entities of a type, each with the same attributes. */
    public static BulkOrchestration getBulkOrchestration(Set<String> entityKeys, String entityType, String operation,
                                                         Map<String, Object> args, boolean sync) {
        // The key order comes from the set's iteration. The bulk parameters follow that same
        // order, index by index.
        String[] keys = entityKeys.toArray(new String[entityKeys.size()]);
        BulkOrchestration orch = new BulkOrchestration(operation, sync, new EntityOrchestration(entityType, keys));
        HashMap[] bulk = new HashMap[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // Each entity gets its own map, so a later per-entity change made through
            // addParameters with ids touches only that entity.
            bulk[i] = serializable(args);
        }
        orch.setBulkParameters(bulk);
        // The same values are also set as the common parameters.
        addParameters(orch, args);
        return orch;
    }

    private static HashMap<String, Serializable> serializable(Map<String, ?> args) {
        HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        if (args != null) {
            for (Map.Entry<String, ?> e : args.entrySet()) {
                // Each value is cast to Serializable, and a value that is not fails with
                // ClassCastException.
                params.put(e.getKey(), (Serializable) e.getValue());
            }
        }
        return params;
    }

    /** An orchestration of the grant of one role to one user (RoleUser). */
    public static Orchestration getRoleGrantOrchestration(String roleKey, String userKey, String operation,
                                                          boolean sync) {
        return relationOrchestration("RoleUser", roleKey, userKey, "roleKey", "userKey", operation, sync);
    }

    /** An orchestration of the pending (future-dated) grant of one role to one user. */
    public static Orchestration getPendingRoleGrantOrchestration(String roleKey, String userKey, String operation,
                                                                 boolean sync) {
        return relationOrchestration("PendingRoleUser", roleKey, userKey, "roleKey", "userKey", operation, sync);
    }

    /** An orchestration of the relation of a parent role to a child role (RoleRole). */
    public static Orchestration getRoleRelationshipOrchestration(String parentKey, String childKey, String operation,
                                                                 boolean sync) {
        // The parameter names here are roleParentKey and roleChildKey, not the roleKey and userKey
        // of the grants.
        return relationOrchestration("RoleRole", parentKey, childKey, "roleParentKey", "roleChildKey", operation, sync);
    }

    private static Orchestration relationOrchestration(String relationType, String key1, String key2, String name1,
                                                       String name2, String operation, boolean sync) {
        // The orchestration targets the relation's name as an entity, with the two keys as
        // parameters, as RELATION_ORCHESTRATION sets.
        Orchestration orch = new Orchestration(operation, sync, new EntityOrchestration(relationType));
        orch.addParameter(name1, key1);
        orch.addParameter(name2, key2);
        return orch;
    }

    /** One orchestration of the grants of roleKeys[i] to userKeys[i], with no relation attributes. */
    public static BulkOrchestration getBulkRoleGrantOrchestration(List<String> roleKeys, List<String> userKeys,
                                                                  String operation, boolean sync,
                                                                  boolean evaluatePolicies) {
        return getBulkRoleGrantOrchestration(roleKeys, userKeys, operation, sync, null, evaluatePolicies);
    }

    /**
     * One orchestration of the grants of roleKeys[i] to userKeys[i], each with its relation
     * attributes (relationshipAttrsList[i], or the only entry for all).
     */
    public static BulkOrchestration getBulkRoleGrantOrchestration(List<String> roleKeys, List<String> userKeys,
                                                                  String operation, boolean sync,
                                                                  List<Map<String, Serializable>> relationshipAttrsList,
                                                                  boolean evaluatePolicies) {
        BulkOrchestration orch = new BulkOrchestration(operation, sync, new EntityOrchestration("RoleUser"));
        // The keys are copied into ArrayLists so the parameters are serializable, whatever list
        // type was passed.
        orch.addParameter("roleKeys", new ArrayList<String>(roleKeys));
        orch.addParameter("userKeys", new ArrayList<String>(userKeys));
        orch.addParameter("evaluate_policies", Boolean.valueOf(evaluatePolicies));
        // With no attributes there are no bulk parameters, so grantAttributes falls back to the
        // common parameters.
        if (relationshipAttrsList != null && !relationshipAttrsList.isEmpty()) {
            // There is one map per user. A single entry is copied for every grant: 3 users and 1
            // entry give 3 copies. Otherwise entry i goes with grant i, and fewer entries than
            // users fail with IndexOutOfBoundsException.
            HashMap[] bulk = new HashMap[userKeys.size()];
            for (int i = 0; i < bulk.length; i++) {
                bulk[i] = serializable(relationshipAttrsList.get(relationshipAttrsList.size() == 1 ? 0 : i));
            }
            orch.setBulkParameters(bulk);
        }
        return orch;
    }

    /** Adds the given values to the orchestration's parameters. */
    public static void addParameters(AbstractGenericOrchestration orchestration, Map<String, ?> args) {
        if (args != null) {
            for (Map.Entry<String, ?> e : args.entrySet()) {
                // Each value is cast to Serializable, and a null value passes as null.
                orchestration.addParameter(e.getKey(), (Serializable) e.getValue());
            }
        }
    }

    /** Adds the given values to the parameters of each of the given entities of a bulk orchestration. */
    public static void addParameters(BulkOrchestration orchestration, Set<String> entityIds, Map<String, ?> args) {
        // The bulk maps and the target's ids pair up by index, and only as many as both hold are
        // visited. Nothing is added when the maps, the ids or the values are missing.
        HashMap<String, Serializable>[] bulk = orchestration.getBulkParameters();
        String[] ids = orchestration.getTarget().getAllEntityId();
        if (bulk == null || ids == null || args == null) {
            return;
        }
        for (int i = 0; i < ids.length && i < bulk.length; i++) {
            if (entityIds.contains(ids[i])) {
                // The values are added to the existing map in place, replacing values of the same
                // name.
                bulk[i].putAll(serializable(args));
            }
        }
    }

    /** The kernel's bulk result of a bulk relation operation: the succeeded keys, and a failed record per failure. */
    public static BulkResult getBulkResult(BulkRelationResult result, BulkOrchestration orchestration) {
        BulkResult bulkResult = new BulkResult();
        ArrayList<String> keys = new ArrayList<String>();
        // Relations that succeeded are reported under role:user keys, as getRelationResult forms
        // them.
        for (RelationResult success : result.getSuccessful()) {
            keys.add(getRelationResult(success));
        }
        bulkResult.setResult(keys);
        List<FailedRecord> failed = new ArrayList<FailedRecord>();
        for (RelationResult failure : result.getFailed()) {
            // Each failed record carries the whole orchestration and the reason, but not the keys
            // of the failed relation.
            failed.add(new FailedRecord(orchestration, failure.getReason()));
        }
        bulkResult.setFailedRecord(failed.toArray(new FailedRecord[failed.size()]));
        return bulkResult;
    }

    /**
     * The kernel's bulk result of a bulk entity operation: the keys that succeeded, and a failed
     * record for each key that failed.
     */
    public static BulkResult getBulkResult(oracle.iam.platform.entitymgr.vo.BulkResult result,
                                           BulkOrchestration orchestration) {
        BulkResult bulkResult = new BulkResult();
        ArrayList<String> keys = new ArrayList<String>();
        List<FailedRecord> failed = new ArrayList<FailedRecord>();
        // A null result or null lists give an empty result and no failed records.
        if (result != null) {
            if (result.getSuccessful() != null) {
                keys.addAll(java.util.Arrays.asList(result.getSuccessful()));
            }
            if (result.getFailed() != null) {
                for (oracle.iam.platform.entitymgr.vo.FailedResult f : result.getFailed()) {
                    failed.add(new FailedRecord(orchestration, f.getReason()));
                }
            }
        }
        bulkResult.setResult(keys);
        bulkResult.setFailedRecord(failed.toArray(new FailedRecord[failed.size()]));
        return bulkResult;
    }

    /** The kernel's bulk result of a bulk entity operation on the given keys. */
    public static BulkResult getBulkResult(oracle.iam.platform.entitymgr.vo.BulkResult result,
                                           BulkOrchestration orchestration, String[] entityIds) {
        // The ids are only logged; the result is the same as without them.
        debug(RoleManagerUtils.class.getName(), "getBulkResult",
              "entityIds = " + (entityIds == null ? null : java.util.Arrays.asList(entityIds)));
        return getBulkResult(result, orchestration);
    }

    // ---------------------------------------------------------------- attributes

    /** The attributes of the given entity, as its definition lists them. */
    public static Set<String> getEntityAttributes(String entityType) {
        // This returns a new set on each call, so callers may add to it, as
        // validateSearchAttributes does.
        return new HashSet<String>(getEntityManager().getEntityDefinition(entityType).getAttributeNames());
    }

    /** The attributes of the relations of the given entity's users (the role grant attributes). */
    public static Set<String> getRelationAttributes(String entityType) {
        // These are the ids of RoleGrantAttributeName, in a new set.
        Set<String> attrs = new HashSet<String>();
        for (RoleManagerConstants.RoleGrantAttributeName name : RoleManagerConstants.RoleGrantAttributeName.values()) {
            attrs.add(name.getId());
        }
        return attrs;
    }

    public static EntityMetadata getEntityMetadata(String entityType) {
        return getEntityManager().getEntityMetadata(entityType);
    }

    /** The columns (target fields) of the given attributes of an entity. */
    public static Set<String> mapAttributes2Columns(String entityType, Set<String> attributes) {
        // The result is a set, so attributes that share a column give one entry.
        return new HashSet<String>(getEntityManager().mapEntityAttributes(entityType, attributes).values());
    }

    /** The column of one attribute of an entity. */
    public static String mapAttribute2Column(String entityType, String attribute) {
        Set<String> attrs = new HashSet<String>();
        attrs.add(attribute);
        return getEntityManager().mapEntityAttributes(entityType, attrs).get(attribute);
    }

    /** The given values, keyed by column, re-keyed by the attribute of each column. */
    public static HashMap<String, Object> mapColumns2Attributes(String entityType, HashMap<String, Object> values) {
        Map<String, String> attributes = getEntityManager().mapEntityTargetFields(entityType, values.keySet());
        HashMap<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            // A column with no known attribute keeps its column name as the key.
            String attr = attributes == null ? null : attributes.get(e.getKey());
            result.put(attr == null ? e.getKey() : attr, e.getValue());
        }
        return result;
    }

    /**
     * Takes out of the requested attributes those the role entity does not hold (they are read
     * from elsewhere) and gives them back.
     */
    public static Set<String> filterReturnAttributes(Set<String> retAttrs) {
        // The given set is changed in place and afterwards holds only attributes of the role
        // entity. A null set stays null and gives an empty result.
        Set<String> additional = new HashSet<String>();
        if (retAttrs == null) {
            return additional;
        }
        Set<String> roleAttrs = getEntityAttributes(ROLE_ENTITY);
        // The loop runs over a copy so the original can lose entries without a
        // ConcurrentModificationException.
        for (String attr : new HashSet<String>(retAttrs)) {
            if (!roleAttrs.contains(attr)) {
                retAttrs.remove(attr);
                additional.add(attr);
            }
        }
        return additional;
    }

    /**
     * The criteria narrowed to active users (status other than Deleted, and other than Disabled
     * too when asked): the given criteria AND the status check, or the status check alone.
     */
    public static SearchCriteria appendActiveUsersCriteria(SearchCriteria criteria, boolean excludeDisabled) {
        // Criteria c with excludeDisabled gives c AND (Status != Deleted AND Status != Disabled).
        // Without c, only the status part is given back.
        SearchCriteria active = new SearchCriteria("Status", "Deleted", SearchCriteria.Operator.NOT_EQUAL);
        if (excludeDisabled) {
            active = new SearchCriteria(active, new SearchCriteria("Status", "Disabled", SearchCriteria.Operator.NOT_EQUAL),
                                        SearchCriteria.Operator.AND);
        }
        return criteria == null ? active : new SearchCriteria(criteria, active, SearchCriteria.Operator.AND);
    }

    /**
     * Fails when an attribute of the criteria or of the requested ones is not an attribute of
     * the entity (or, when relations are allowed, of its relation).
     */
    public static void validateSearchAttributes(SearchCriteria criteria, Set<String> retAttrs,
                                                Map<String, Object> configParams, String entityType,
                                                boolean relationAllowed, String errCode) {
        // getEntityAttributes returns a new set, so adding the relation attributes does not change
        // the definition.
        Set<String> known = getEntityAttributes(entityType);
        if (relationAllowed) {
            known.addAll(getRelationAttributes(entityType));
        }
        Set<String> wanted = new HashSet<String>();
        if (retAttrs != null) {
            wanted.addAll(retAttrs);
        }
        // Names are gathered from every leaf of the criteria tree, as well as from the requested
        // attributes and the SORTEDBY setting.
        collectAttributes(criteria, wanted);
        if (configParams != null && configParams.get("SORTEDBY") != null) {
            wanted.add(configParams.get("SORTEDBY").toString());
        }
        // The first unknown attribute fails and is named as the argument. When there are several,
        // the set's order decides which one that is.
        for (String attr : wanted) {
            if (!known.contains(attr)) {
                throw createValidationFailedException(errCode, new Object[] { attr });
            }
        }
    }

    private static void collectAttributes(SearchCriteria criteria, Set<String> attrs) {
        if (criteria == null) {
            return;
        }
        // A node whose first argument is itself criteria combines two criteria, and both sides are
        // walked. A leaf names its attribute in the first argument. A first argument of any other
        // type adds nothing.
        Object first = criteria.getFirstArgument();
        if (first instanceof SearchCriteria) {
            collectAttributes((SearchCriteria) first, attrs);
            collectAttributes((SearchCriteria) criteria.getSecondArgument(), attrs);
        } else if (first instanceof String) {
            attrs.add((String) first);
        }
    }

    public static String getRoleNameUniqueAttribute() {
        return RoleManagerConstants.ROLE_UNIQUE_NAME;
    }

    public static String getRoleNamespaceAttribute() {
        return RoleManagerConstants.ROLE_NAMESPACE;
    }

    public static String getTenantIdAttribute() {
        return RoleManagerConstants.RoleAttributeName.TID.getId();
    }

    public static String getTenantNameAttribute() {
        return RoleManagerConstants.RoleAttributeName.TNAME.getId();
    }

    /** The multi-tenant role name attribute: the name with the tenant prefix. */
    public static String getMTRoleNameAttribute() {
        return RoleManagerConstants.RoleAttributeName.MTID.getId();
    }

    /**
     * Context values are unwrapped first, so a value read straight from orchestration parameters
     * gives its plain text.
     */
    private static String string(Object value) {
        value = resolve(value);
        return value == null ? null : value.toString();
    }

    public static String getTenantName(HashMap<String, Object> params) {
        return string(params.get(getTenantNameAttribute()));
    }

    public static String getTenantName(Entity role) {
        return string(role.getAttribute(getTenantNameAttribute()));
    }

    public static String getMTRoleName(HashMap<String, Object> params) {
        return string(params.get(getMTRoleNameAttribute()));
    }

    public static String getMTRoleName(Entity role) {
        return string(role.getAttribute(getMTRoleNameAttribute()));
    }

    /** The namespace (container) of a new role: the one given, else "Default". */
    public static Object getRoleNamespace(HashMap params) {
        Object namespace = resolve(params.get(getRoleNamespaceAttribute()));
        // A blank namespace counts as none, so "  " gives "Default".
        return isStringValueNullOrEmpty(namespace) ? "Default" : namespace;
    }

    /** The namespace of a role being modified: the one given, else the role's own. */
    public static Object getRoleNamespace(Entity role, HashMap<String, Object> params) {
        Object namespace = resolve(params.get(getRoleNamespaceAttribute()));
        // This falls back to the role's stored namespace, which is itself "Default" when blank.
        return isStringValueNullOrEmpty(namespace) ? getRoleNamespace(role, (Set<String>) null) : namespace;
    }

    /** The namespace of a role, "Default" when it has none. */
    public static Object getRoleNamespace(Entity role, Set<String> roleAttrs) {
        Object namespace = role.getAttribute(getRoleNamespaceAttribute());
        return isStringValueNullOrEmpty(namespace) ? "Default" : namespace;
    }

    /** The unique name of a role: its namespace and its name, as namespace::name. */
    public static String getRoleNameUnique(String roleName, Object namespace) {
        // Name "Admins" in namespace "HR" gives "HR::Admins", and a null namespace gives
        // "Default::Admins".
        return (namespace == null ? "Default" : namespace.toString()) + "::" + roleName;
    }

    /** The unique name of a role of a tenant: the tenant's prefix before the unique name. */
    public static String getRoleNameUnique(String roleName, Object namespace, String tenantName) {
        String unique = getRoleNameUnique(roleName, namespace);
        // Tenant "t1" gives "t1.HR::Admins". A blank tenant name adds no prefix.
        return isNullOrEmpty(tenantName) ? unique : tenantName + "." + unique;
    }

    public static String getRoleNameUnique(Entity role) {
        return string(role.getAttribute(getRoleNameUniqueAttribute()));
    }

    /**
     * Takes the parent role key out of the role's parameters (it is no attribute of the role)
     * and gives it back.
     */
    public static String getRoleParentKey(HashMap<String, Object> params) {
        // The map is changed in place, so a second call gives null.
        return string(params.remove("roleParentKey"));
    }

    /** Takes the operation on the parent role (add, or DELETE) out of the role's parameters. */
    public static String getRoleParentKeyOperation(HashMap<String, Object> params) {
        return string(params.remove("roleParentKeyOperation"));
    }

    /** Fails when a create is missing one of the entity's required attributes. */
    public static void checkRequiredParameters(String entityType, String operation, HashMap<String, Object> params) {
        // Only a create is checked; a modify may leave required attributes out.
        if (!"CREATE".equalsIgnoreCase(operation)) {
            return;
        }
        for (String attr : getEntityManager().getEntityDefinition(entityType).getRequiredAttributeNames()) {
            // Values are checked as multi-language ones, so a map with a blank "base" counts as
            // missing.
            if (isMLSValueNullOrEmpty(params.get(attr))) {
                throw createValidationFailedException("IAM-3056104", new Object[] { attr });
            }
        }
    }

    /** Fails when the parameters try to set the given attribute, which cannot be changed. */
    public static void checkReadOnlyAttribute(String attribute, HashMap<String, Object> params) {
        // The presence of the name alone fails, even when the value is null.
        if (params.containsKey(attribute)) {
            throw createValidationFailedException("IAM-3056104", new Object[] { attribute });
        }
    }

    /**
     * Fails when the value of the attribute does not match the pattern that the system property
     * XL.&lt;attribute without blanks&gt;Pattern sets, as XL.LoginPattern does for user logins; with
     * no such property any value passes.
     */
    public static void validateStringPattern(String attribute, String value, String className, String methodName) {
        // Blanks are taken out of the attribute name: "Role Name" reads XL.RoleNamePattern.
        checkPattern(getSystemProperty("XL." + attribute.replace(" ", "") + "Pattern"), attribute, value, className,
                     methodName);
    }

    /** Fails when the value does not match the e-mail pattern of the system property XL.EmailValidationPattern. */
    public static void validateEmailPattern(String value, String className, String methodName) {
        checkPattern(oracle.iam.identity.utils.Utils.getEmailValidationPattern(), RoleManagerConstants.ROLE_EMAIL, value, className, methodName);
    }

    private static void checkPattern(String pattern, String attribute, String value, String className,
                                     String methodName) {
        // Pattern.matches needs the whole value to match, not just a part of it. A null pattern or
        // a null value passes. The pattern is compiled on each call.
        if (pattern != null && value != null && !Pattern.matches(pattern, value)) {
            String errCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
            // The attribute and the value are both logged and both carried in the exception.
            logger(Level.SEVERE, className, methodName, errCode, new Object[] { attribute, value });
            throw createValidationFailedException(errCode, new Object[] { attribute, value });
        }
    }

    /** The locales the multi-language attributes may hold values in. */
    public static Set<String> getLocales() {
        Set<String> locales = new HashSet<String>();
        // Locales take Locale.toString forms such as "en_US". Every locale the JVM knows is
        // included.
        for (Locale locale : Locale.getAvailableLocales()) {
            locales.add(locale.toString());
        }
        return locales;
    }

    /** A setting of the system, from the platform's system properties. */
    public static String getSystemProperty(String name) {
        return oracle.iam.identity.utils.Utils.getSystemProperty(name);
    }

    /** Whether the auditor mode (XL.AuditorMode) is on. */
    public static boolean isAuditorModeEnabled() {
        // Only the text "true", in any case, turns it on, and a missing setting means off.
        return Boolean.parseBoolean(getSystemProperty("XL.AuditorMode"));
    }

    /** Whether the roles are kept in a directory (LDAP data provider). */
    public static boolean isLDAPIntegrationEnabled() {
        return oracle.iam.platform.utils.OIMEnv.isLDAPDataProvider();
    }

    /** The request the current call runs for, from the context; null outside a request. */
    public static String fetchRequestIdFromContext() {
        return string(ContextManager.getValue("requestId"));
    }

    /** The key of the request the current call runs for, from the context. */
    public static String fetchRequestKeyFromContext() {
        return string(ContextManager.getValue("requestKey"));
    }

    // ---------------------------------------------------------------- role categories

    private static Set<String> categoryAttributes() {
        Set<String> attrs = new HashSet<String>();
        attrs.add(RoleManagerConstants.ROLE_CATEGORY_NAME);
        attrs.add(RoleManagerConstants.ROLE_CATEGORY_DESCRIPTION);
        return attrs;
    }

    /** The role category entity of the given key; a validation failure when there is none. */
    public static Entity getRoleCategoryEntity(String categoryKey) {
        String errCode = RoleManagerConstants.ErrorCodes.CANNOT_FIND_ROLE_CATEGORY.getId();
        Entity entity = findEntity("RoleCategory", categoryKey, categoryAttributes(), errCode);
        if (entity == null) {
            throw createValidationFailedException(errCode, new Object[] { categoryKey });
        }
        return entity;
    }

    /** The role category of the given key, or null when there is none and that is allowed. */
    public static oracle.iam.identity.rolemgmt.vo.RoleCategory getRoleCategory(String categoryKey, boolean mustExist) {
        // With mustExist, a missing category fails with CANNOT_FIND_ROLE_CATEGORY. Without it,
        // null comes back.
        Entity entity = mustExist ? getRoleCategoryEntity(categoryKey)
            : getEntityManager().findEntity("RoleCategory", categoryKey, categoryAttributes());
        // Only the name and the description are copied.
        return entity == null ? null : getRoleCategory(categoryKey, entity, categoryAttributes());
    }

    /** A role category value object of the given attributes of a role category entity. */
    public static oracle.iam.identity.rolemgmt.vo.RoleCategory getRoleCategory(String categoryKey, Entity entity,
                                                                           Set<String> retAttrs) {
        oracle.iam.identity.rolemgmt.vo.RoleCategory category = new oracle.iam.identity.rolemgmt.vo.RoleCategory(categoryKey);
        for (String attr : retAttrs != null ? retAttrs : entity.getAttributes().keySet()) {
            if (entity.getAttributes().containsKey(attr)) {
                category.setAttribute(attr, entity.getAttribute(attr));
            }
        }
        return category;
    }

    /** The key of the role category of the given name, or null. */
    public static String getRoleCategoryKey(String categoryName) {
        List<Entity> categories = getEntityManager().findEntities("RoleCategory",
            new SearchCriteria(RoleManagerConstants.ROLE_CATEGORY_NAME, categoryName, SearchCriteria.Operator.EQUAL),
            categoryAttributes(), -1, -1, null, null);
        // When several categories share the name, the first one found is given back.
        return categories == null || categories.isEmpty() ? null : categories.get(0).getID();
    }

    /** The key of the category "Default", where roles go when none is named. */
    public static String getDefaultRoleCategoryKey() {
        return getRoleCategoryKey("Default");
    }

    /** The key of the category "OIM Roles", which holds the product's own roles. */
    public static String getOIMRoleCategoryKey() {
        return getRoleCategoryKey("OIM Roles");
    }

    /** Whether any role belongs to the category. */
    public static boolean isRoleExistUnderCategory(String categoryKey, String categoryName) {
        List<Entity> roles = getEntityManager().findEntities(ROLE_ENTITY,
            new SearchCriteria(RoleManagerConstants.ROLE_CATEGORY_KEY, categoryKey, SearchCriteria.Operator.EQUAL),
            roleDisplayAttributes(), 0, 1, null, null);
        return roles != null && !roles.isEmpty();
    }

    // ---------------------------------------------------------------- database

    /** The database of the legacy operations, as the audit engine reads it. */
    public static tcDataBase getDataBase() {
        return XLDatabase.getInstance();
    }

    private static byte[] rowVersion(String sql, String... keys) {
        // Each key is bound in order as a number. A key that is not a whole number fails with
        // NumberFormatException, which this method does not catch.
        Connection conn = null;
        try {
            conn = getDataBase().getConnection();
            PreparedStatement ps = conn.prepareStatement(sql);
            try {
                for (int i = 0; i < keys.length; i++) {
                    ps.setLong(i + 1, Long.parseLong(keys[i]));
                }
                ResultSet rs = ps.executeQuery();
                // The value is the first column of the first row, and no row gives null.
                return rs.next() ? rs.getBytes(1) : null;
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            // A database failure is logged as a warning and gives null, the same as no row.
            logger(Level.WARNING, RoleManagerUtils.class.getName(), "rowVersion", e);
            return null;
        } finally {
            // The connection is closed in every case, and a failure to close is only logged.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    logger(Level.FINE, RoleManagerUtils.class.getName(), "rowVersion", e);
                }
            }
        }
    }

    /** The row version of the role's row, for the audit of its change. */
    public static byte[] getRoleRowVersion(String roleKey) {
        return rowVersion("SELECT ugp_rowver FROM ugp WHERE ugp_key = ?", roleKey);
    }

    /** The row version of the row of the grant of the role to the user. */
    public static byte[] getRoleGrantRowVersion(String roleKey, String userKey) {
        // The keys are bound in the order of the placeholders: the role key, then the user key.
        return rowVersion("SELECT usg_rowver FROM usg WHERE ugp_key = ? AND usr_key = ?", roleKey, userKey);
    }

    /** The row version of the row of the relation of the parent role to the child role. */
    public static byte[] getRoleRelationshipRowVersion(String parentKey, String childKey) {
        // The keys are bound in order: the parent key to gpg_ugp_key, the child key to ugp_key.
        return rowVersion("SELECT gpg_rowver FROM gpg WHERE gpg_ugp_key = ? AND ugp_key = ?", parentKey, childKey);
    }

    // ---------------------------------------------------------------- hierarchy

    /** The entities at the other end of the given relation of an entity. */
    public static List<Entity> getRelationshipEntities(Entity entity, String relationName, EntityManager em, long start,
                                                       long end) {
        List<Entity> result = new ArrayList<Entity>();
        List<Relation> relations = em.findRelation(entity, relationName, null, start, end, null, null);
        if (relations != null) {
            for (Relation relation : relations) {
                // Every participant other than the entity itself is kept. One with the same id but
                // another type still counts as other.
                for (Entity other : relation.getParticipants().values()) {
                    if (other != null && !(other.getID().equals(entity.getID())
                                           && other.getEntityType().equals(entity.getEntityType()))) {
                        result.add(other);
                    }
                }
            }
        }
        return result;
    }

    private static long start(Map<String, Object> configParams) {
        // STARTROW defaults to 1 and ENDROW to -1 (no end), which together mean all rows.
        return configParams != null && configParams.get("STARTROW") != null
            ? extractLongFromObject(configParams.get("STARTROW")) : 1L;
    }

    private static long end(Map<String, Object> configParams) {
        return configParams != null && configParams.get("ENDROW") != null
            ? extractLongFromObject(configParams.get("ENDROW")) : -1L;
    }

    /**
     * The participant of a relation that the given name (or, for relations made in bulk, the
     * given position name) holds.
     */
    private static Entity participant(Relation relation, String name, String positionName) {
        Entity e = relation.getParticipants().get(name);
        return e != null ? e : relation.getParticipants().get(positionName);
    }

    /**
     * The entities of the given type at the "to" end of the relations whose "from" end is the
     * given entity, from start to end (1-based; -1 for no end).
     */
    private static List<Entity> related(EntityManager em, String relationType, Entity from, String fromName,
                                        String fromPosition, String toName, String toPosition, String toType,
                                        long start, long end) {
        List<Entity> result = new ArrayList<Entity>();
        long index = 0;
        // All relations of the type are read and filtered here. The paging counts only the
        // relations whose "from" end is the given entity.
        for (Relation relation : em.findRelations(relationType, null, null, -1, -1, null, null, null)) {
            Entity f = participant(relation, fromName, fromPosition);
            Entity t = participant(relation, toName, toPosition);
            // Relations missing either end are skipped and not counted.
            if (f == null || t == null || !from.getID().equals(f.getID())) {
                continue;
            }
            // index is 1-based over the matching relations, so start 2 and end 3 keep the second
            // and the third.
            index++;
            if (index < start || (end != -1 && index > end)) {
                continue;
            }
            Entity found = null;
            try {
                // Each far end is read again for its role or user display attributes. When that
                // fails or gives null, the bare participant from the relation is kept.
                found = em.findEntity(toType, t.getID(),
                                      ROLE_ENTITY.equals(toType) ? roleDisplayAttributes() : userDisplayAttributes());
            } catch (RuntimeException e) {
                debug(RoleManagerUtils.class.getName(), "related", e);
            }
            result.add(found != null ? found : t);
        }
        return result;
    }

    public static List<Entity> getDirectRoleChildren(Entity role, EntityManager em) {
        return getDirectRoleChildren(role, em, null);
    }

    public static List<Entity> getDirectRoleChildren(Entity role, EntityManager em, Map<String, Object> configParams) {
        return related(em, "RoleRole", role, "parent", "entity1", "child", "entity2", ROLE_ENTITY, start(configParams),
                       end(configParams));
    }

    public static List<Entity> getDirectRoleParents(Entity role, EntityManager em) {
        return getDirectRoleParents(role, em, null);
    }

    public static List<Entity> getDirectRoleParents(Entity role, EntityManager em, Map<String, Object> configParams) {
        return related(em, "RoleRole", role, "child", "entity2", "parent", "entity1", ROLE_ENTITY, start(configParams),
                       end(configParams));
    }

    /** The users that were granted the role directly. */
    public static List<Entity> getDirectRoleMembers(Entity role, EntityManager em) {
        // All members are given, with no paging.
        return related(em, "RoleUser", role, "role", "entity1", "user", "entity2", USER_ENTITY, 1L, -1L);
    }

    /** The child roles of a role; with indirect ones, all its descendants, each once. */
    public static List<Entity> getRoleChildren(Entity role, EntityManager em, boolean directAndIndirect) {
        return walk(role, em, "children", directAndIndirect);
    }

    /** The parent roles of a role; with indirect ones, all its ancestors, each once. */
    public static List<Entity> getRoleParents(Entity role, EntityManager em, boolean directAndIndirect) {
        return walk(role, em, "parents", directAndIndirect);
    }

    private static List<Entity> walk(Entity role, EntityManager em, String relationName, boolean all) {
        List<Entity> result = new ArrayList<Entity>();
        // The role itself is marked seen first, so a cycle leading back to it never adds it to the
        // result.
        Set<String> seen = new HashSet<String>();
        seen.add(role.getID());
        boolean children = "children".equals(relationName);
        List<Entity> next = children ? getDirectRoleChildren(role, em) : getDirectRoleParents(role, em);
        // The walk is breadth first, each round holding the next level. Because seen keeps each
        // role once, a cycle in the hierarchy still ends the loop.
        while (!next.isEmpty()) {
            List<Entity> more = new ArrayList<Entity>();
            for (Entity e : next) {
                if (seen.add(e.getID())) {
                    result.add(e);
                    // Without all, only the first level is taken: more stays empty, and the loop
                    // stops after one round.
                    if (all) {
                        more.addAll(children ? getDirectRoleChildren(e, em) : getDirectRoleParents(e, em));
                    }
                }
            }
            next = more;
        }
        return result;
    }

    /** The first parent of a role, or null for a top-level role. */
    public static Entity getRoleParent(Entity role, EntityManager em) {
        List<Entity> parents = getDirectRoleParents(role, em);
        // A role with several parents gives whichever parent the relation search lists first.
        return parents.isEmpty() ? null : parents.get(0);
    }

    /**
     * Fails when a child of the parent role other than the given role has the given name: in a
     * hierarchy, the children of one parent have different names.
     */
    public static void checkHierarchyRoleNames(String roleName, Entity parentRole, EntityManager em) {
        for (Entity child : getDirectRoleChildren(parentRole, em)) {
            // Names are compared with equals, so case counts: "Admins" and "admins" do not clash.
            if (roleName != null && roleName.equals(getRoleName(child))) {
                throw createValidationFailedException(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS_HIERARCHY.getId(),
                                                      new Object[] { roleName });
            }
        }
    }

    /**
     * Fails when the role cannot become a child of the parent role: the parent is the role
     * itself or one of its descendants, or (names unique within a hierarchy) a child of the
     * parent already has the role's name.
     */
    public static void addRoleRelationshipValidationCheck(String roleName, Entity role, Entity parentRole,
                                                          EntityManager em) {
        // Making a role its own parent fails, with the name given as both arguments.
        if (role.getID().equals(parentRole.getID())) {
            throw createValidationFailedException("IAM-3056139", new Object[] { roleName, roleName });
        }
        // All descendants of the role, at every level, are read, and a parent found among them is
        // refused because it would close a cycle.
        for (Entity descendant : getRoleChildren(role, em, true)) {
            if (descendant.getID().equals(parentRole.getID())) {
                throw createValidationFailedException("IAM-3056139",
                                                      new Object[] { getRoleName(parentRole), roleName });
            }
        }
        // Sibling names are checked only under HIERARCHY uniqueness.
        if (ROLE_NAME_UNIQUENESS == RoleNameUniquenessType.HIERARCHY) {
            checkHierarchyRoleNames(roleName, parentRole, em);
        }
    }

    /** Fails when the parent role's members come from a rule (a dynamic role takes no child). */
    public static void validateParentRoleNotDynamic(Entity parentRole) {
        Object type = parentRole.getAttribute(RoleManagerConstants.SUB_TYPE);
        // Case is ignored, so "dynamic" counts too. A role with no subtype passes.
        if (type != null && RoleManagerConstants.SUB_TYPE_DYNAMIC.equalsIgnoreCase(type.toString())) {
            throw createValidationFailedException("IAM-3052002", new Object[] { parentRole.getID() });
        }
    }

    /** The distinguished name of a role in the directory, else its key. */
    public static String getRoleDN(String roleKey) {
        Set<String> attrs = new HashSet<String>();
        attrs.add(RoleManagerConstants.ROLE_LDAP_DN);
        Entity role = getEntityManager().findEntity(ROLE_ENTITY, roleKey, attrs);
        Object dn = role == null ? null : role.getAttribute(RoleManagerConstants.ROLE_LDAP_DN);
        // A role with no DN, or a role not found, gives back its key.
        return dn == null ? roleKey : dn.toString();
    }

    /** The role with the given key and the given attributes. */
    public static Role getRole(String roleKey, Set<String> retAttrs) {
        // The given attributes decide both what is read and what is copied.
        return getRole(roleKey, getEntityManager().findEntity(ROLE_ENTITY, roleKey, retAttrs), retAttrs);
    }

    /** A user value object of the given attributes of a user entity. */
    public static User getUser(String userKey, Entity entity, Set<String> retAttrs) {
        User user = new User(userKey);
        if (entity != null) {
            for (String attr : retAttrs != null ? retAttrs : entity.getAttributes().keySet()) {
                if (entity.getAttributes().containsKey(attr)) {
                    user.setAttribute(attr, entity.getAttribute(attr));
                }
            }
        }
        return user;
    }

    /**
     * How much the membership rules of two roles match, from 0 to 1: the share of the words of
     * both rules that they have in common (1 when neither has a rule).
     */
    public static Float computeMembershipMatch(Role role, Role other) {
        Object rule1 = role.getAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
        Object rule2 = other.getAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
        // When neither role has a rule they match fully; when only one has a rule they do not
        // match at all.
        if (rule1 == null && rule2 == null) {
            return Float.valueOf(1f);
        }
        if (rule1 == null || rule2 == null) {
            return Float.valueOf(0f);
        }
        // The rules are split on runs of non-word characters. "a AND b" against "a AND c" share
        // {a, AND} out of 4 distinct words, giving 0.5.
        Set<String> words1 = new HashSet<String>(java.util.Arrays.asList(rule1.toString().split("\\W+")));
        Set<String> words2 = new HashSet<String>(java.util.Arrays.asList(rule2.toString().split("\\W+")));
        Set<String> all = new HashSet<String>(words1);
        all.addAll(words2);
        // all must be built before this line, because retainAll turns words1 into the shared
        // words.
        words1.retainAll(words2);
        return Float.valueOf(all.isEmpty() ? 1f : (float) words1.size() / all.size());
    }

    /** The catalog item of a role, filled with the role's key, names and description. */
    public static Catalog populateCatalogItem(Catalog catalog, Role role) {
        // A null catalog gets a new one; a given one is changed and given back.
        if (catalog == null) {
            catalog = new Catalog();
        }
        catalog.setEntityKey(role.getEntityId());
        catalog.setEntityType(OIMType.Role);
        catalog.setEntityName(role.getName());
        // The display name falls back to the role's name when it is blank.
        catalog.setEntityDisplayName(getRoleDisplayName(role));
        Object description = role.getAttribute(RoleManagerConstants.ROLE_DESCRIPTION);
        catalog.setEntityDescription(description == null ? null : description.toString());
        return catalog;
    }

    /** The catalog item of the role of the given key. */
    public static Catalog populateCatalogItem(Catalog catalog, String roleKey) {
        Set<String> attrs = roleDisplayAttributes();
        // The description is added to the display attributes because the catalog item needs it.
        attrs.add(RoleManagerConstants.ROLE_DESCRIPTION);
        return populateCatalogItem(catalog, getRole(roleKey, attrs));
    }

    /**
     * Applies to a created or modified role what its orchestration carries beside the role's own
     * attributes: the access policies it is added to or taken from (a list of policy keys to add,
     * or lists under "ADD" and "DELETE") through the legacy role operations; the organizations it
     * is published to (a list of publications to add, or lists under "ADD", "UPDATE" and "DELETE");
     * and its user membership rule, its members evaluated at once when asked, else later. The
     * catalog item is kept by the catalog's role handler from the same parameter. Gives back what
     * failed, one line each; empty when all went through.
     */
    public static String performRoleOperations(Orchestration orchestration, Role role, Serializable accessPolicies,
                                               Serializable entityPubs, SearchRule userMembershipRule,
                                               Boolean evaluateRule, Catalog catalogAttributes) {
        // The role must already carry its key.
        String roleKey = role.getEntityId();
        StringBuilder errors = new StringBuilder();
        // Each of the three parts runs in its own try, so a failure in one does not stop the
        // others. Its exception text is collected rather than thrown.
        try {
            Map<String, List<Object>> policies = byOperation(accessPolicies);
            tcGroupOperationsIntf groupOperations = Platform.getService(tcGroupOperationsIntf.class);
            if (!policies.get("ADD").isEmpty()) {
                // The role key and the policy keys must be whole numbers. Other text fails with
                // NumberFormatException, which is collected like any other failure.
                groupOperations.addProvisionPolicies(Long.parseLong(roleKey), toKeys(policies.get("ADD")));
            }
            if (!policies.get("DELETE").isEmpty()) {
                groupOperations.removeProvisionPolicies(Long.parseLong(roleKey), toKeys(policies.get("DELETE")));
            }
        } catch (Exception e) {
            errors.append(e).append('\n');
        }
        try {
            Map<String, List<Object>> pubs = byOperation(entityPubs);
            EntityPublicationService publications = Platform.getService(EntityPublicationService.class);
            // Publications are applied in the order add, update, remove.
            if (!pubs.get("ADD").isEmpty()) {
                publications.addEntityPublications(ofRole(roleKey, pubs.get("ADD")));
            }
            if (!pubs.get("UPDATE").isEmpty()) {
                publications.updateEntityPublications(ofRole(roleKey, pubs.get("UPDATE")));
            }
            if (!pubs.get("DELETE").isEmpty()) {
                publications.removeEntityPublications(ofRole(roleKey, pubs.get("DELETE")));
            }
        } catch (Exception e) {
            errors.append(e).append('\n');
        }
        if (userMembershipRule != null) {
            try {
                // This passes the negation of evaluateRule, with null counting as false, so the
                // third argument is true unless evaluateRule is TRUE.
                Platform.getService(RoleManager.class).setUserMembershipRule(roleKey, userMembershipRule,
                                                                             !Boolean.TRUE.equals(evaluateRule));
            } catch (Exception e) {
                errors.append(e).append('\n');
            }
        }
        // There is one line per failure, each holding the exception's toString, and empty text
        // when all went through.
        return errors.toString();
    }

    /** The values of a list (all to add) or of a map by operation, under "ADD", "UPDATE" and "DELETE". */
    @SuppressWarnings("unchecked")
    private static Map<String, List<Object>> byOperation(Serializable values) {
        Map<String, List<Object>> result = new HashMap<String, List<Object>>();
        // All three lists are always present, so callers can test isEmpty without null checks.
        for (String operation : new String[] { "ADD", "UPDATE", "DELETE" }) {
            result.put(operation, new ArrayList<Object>());
        }
        if (values instanceof List) {
            result.get("ADD").addAll((List<Object>) values);
        } else if (values instanceof Map) {
            for (Map.Entry<String, List<Object>> entry : ((Map<String, List<Object>>) values).entrySet()) {
                // Operation names match in any case, so "add" counts as ADD. Other names and null
                // lists are ignored.
                if (entry.getValue() != null && result.containsKey(entry.getKey().toUpperCase())) {
                    result.get(entry.getKey().toUpperCase()).addAll(entry.getValue());
                }
            }
        }
        return result;
    }

    private static long[] toKeys(List<Object> keys) {
        long[] result = new long[keys.size()];
        for (int i = 0; i < result.length; i++) {
            // Each key is read from its text, so Long 12 and "12" both give 12.
            result[i] = Long.parseLong(keys.get(i).toString());
        }
        return result;
    }

    /** The publications given, made publications of the role (a new role's key is known only now). */
    private static List<EntityPublication> ofRole(String roleKey, List<Object> pubs) {
        List<EntityPublication> result = new ArrayList<EntityPublication>();
        for (Object pub : pubs) {
            // Each entry must be an EntityPublication. Only its scope and its hierarchy flag are
            // kept; the entity id and type become the role's.
            EntityPublication p = (EntityPublication) pub;
            result.add(new EntityPublication(roleKey, PolicyConstants.Resources.ROLE, p.getScopeIdAsLong(),
                                             p.isHierarchicalScope()));
        }
        return result;
    }

    // ---------------------------------------------------------------- grants

    /** Fails when one of the users is deleted: a deleted user is granted no role. */
    public static void valUserActiveInRequest(List<String> userKeys) {
        for (String userKey : userKeys) {
            // A missing user already fails in getUserEntity. Here only the status "Deleted", in
            // that exact case, fails, so disabled users pass.
            Entity user = getUserEntity(userKey);
            if ("Deleted".equals(String.valueOf(user.getAttribute("Status")))) {
                throw createValidationFailedException("IAM-3056104", new Object[] { userKey });
            }
        }
    }

    /** The roles of the given ones whose members come from a membership rule. */
    public static List<String> checkMembershipType(List<String> roleKeys) {
        List<String> withRules = new ArrayList<String>();
        Set<String> attrs = new HashSet<String>();
        attrs.add(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
        // Duplicate keys are looked up once, in the order they first appear. A missing role is
        // skipped.
        for (String roleKey : new java.util.LinkedHashSet<String>(roleKeys)) {
            Entity role = getEntityManager().findEntity(ROLE_ENTITY, roleKey, attrs);
            if (role != null && role.getAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE) != null) {
                withRules.add(roleKey);
            }
        }
        return withRules;
    }

    /** Drops what is cached of the given users; the role service caches nothing of them. */
    public static void flushUserCaches(List<String> userKeys) {
        debug(RoleManagerUtils.class.getName(), "flushUserCaches", "userKeys = " + userKeys);
    }

    /**
     * The relation attributes of each grant of a role grant orchestration: its start and end
     * dates and rule key, from the per-grant parameters or else the common ones, and the
     * request the grant is made for.
     */
    private static List<HashMap<String, Object>> grantAttributes(AbstractGenericOrchestration orchestration, int size,
                                                                 String startAttr, String endAttr, String requestAttr) {
        // Per-grant parameters come only from a bulk orchestration that holds them. Otherwise
        // every grant reads the common parameters.
        HashMap<String, Object>[] bulk = orchestration instanceof BulkOrchestration
            && ((BulkOrchestration) orchestration).getBulkParameters() != null
            ? getParameters((BulkOrchestration) orchestration) : null;
        HashMap<String, Object> common = getParameters(orchestration);
        // Rule keys are always read from the common parameters and taken by index, whatever
        // per-grant maps exist.
        Object ruleKeys = common.get(RoleManagerConstants.ROLE_GRANT_RULE_KEY);
        String requestId = fetchRequestIdFromContext();
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < size; i++) {
            // With fewer per-grant maps than grants, the last map serves the rest: 2 maps and 3
            // grants use maps 0, 1, 1.
            HashMap<String, Object> params = bulk != null ? bulk[Math.min(i, bulk.length - 1)] : common;
            HashMap<String, Object> attrs = new HashMap<String, Object>();
            // Only dates that are given are set; a missing date is left out, not set to null.
            if (params.get("startDate") != null) {
                attrs.put(startAttr, params.get("startDate"));
            }
            if (params.get("endDate") != null) {
                attrs.put(endAttr, params.get("endDate"));
            }
            // A rule key value that is not a list, or a list shorter than the grants, leaves the
            // later grants without a rule key.
            if (ruleKeys instanceof List && i < ((List<?>) ruleKeys).size()) {
                attrs.put(RoleManagerConstants.ROLE_GRANT_RULE_KEY, ((List<?>) ruleKeys).get(i));
            }
            // The request id comes from the context and is the same for every grant. A null
            // requestAttr adds none.
            if (requestId != null && requestAttr != null) {
                attrs.put(requestAttr, requestId);
            }
            list.add(attrs);
        }
        return list;
    }

    /** The pending grant attributes of each grant of the orchestration. */
    public static List<HashMap<String, Object>> processPendingRoleGrantOrchParams(AbstractGenericOrchestration orchestration,
                                                                                  int size) {
        return grantAttributes(orchestration, size, RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE,
                               RoleManagerConstants.PENDING_ROLE_GRANT_END_DATE,
                               RoleManagerConstants.PENDING_ROLE_GRANT_REQUEST_ID);
    }

    /**
     * Grants roleKeys[i] to userKeys[i] (RoleUser relations), unless a grant starts in the
     * future: then nothing is granted and null is given back, the grants going pending.
     */
    public static BulkRelationResult roleGrantCreateActionExecute(String methodName, List<String> userKeys,
                                                                  List<String> roleKeys,
                                                                  AbstractGenericOrchestration orchestration) {
        List<HashMap<String, Object>> attrs = grantAttributes(orchestration, userKeys.size(),
                                                              RoleManagerConstants.ROLE_GRANT_START_DATE,
                                                              RoleManagerConstants.ROLE_GRANT_END_DATE,
                                                              RoleManagerConstants.ROLE_GRANT_REQUEST_ID);
        Date now = new Date();
        // One future start date among the grants stops every grant of the call, not only its own.
        for (HashMap<String, Object> a : attrs) {
            Object start = a.get(RoleManagerConstants.ROLE_GRANT_START_DATE);
            // Only Date values are compared, so a date given as text or as a number never counts
            // as future.
            if (start instanceof Date && ((Date) start).after(now)) {
                debug(RoleManagerUtils.class.getName(), methodName, "future start date, grant goes pending");
                return null;
            }
        }
        // roleKeys[i], userKeys[i] and attrs[i] pair up by index, with attrs holding one map per
        // user.
        return getEntityManager().addRelations("RoleUser", roleKeys, userKeys, attrs);
    }

    /** Records pending grants of roleKeys[i] to userKeys[i], to be granted at their start date. */
    public static BulkRelationResult pendingRoleGrantCreateActionExecute(String methodName, List<String> userKeys,
                                                                         List<String> roleKeys, ArrayList<Long> ruleKeys,
                                                                         ArrayList<Date> startDates,
                                                                         AbstractGenericOrchestration orchestration) {
        List<HashMap<String, Object>> attrs = processPendingRoleGrantOrchParams(orchestration, userKeys.size());
        // The given rule keys and start dates replace the ones from the parameters, index by
        // index. Where a list is shorter, the remaining grants keep the values from the
        // parameters.
        for (int i = 0; i < attrs.size(); i++) {
            if (i < ruleKeys.size()) {
                attrs.get(i).put(RoleManagerConstants.ROLE_GRANT_RULE_KEY, ruleKeys.get(i));
            }
            if (i < startDates.size()) {
                attrs.get(i).put(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE, startDates.get(i));
            }
        }
        debug(RoleManagerUtils.class.getName(), methodName, "pending grants = " + attrs);
        return getEntityManager().addRelations("PendingRoleUser", roleKeys, userKeys, attrs);
    }

    /**
     * Records pending grants, addressed by the hash keys of the roles and users when the roles
     * are kept in a directory, else by their keys.
     */
    public static BulkRelationResult pendingRoleGrantCreateActionExecute(String methodName, List<String> userKeys,
                                                                         List<String> roleKeys,
                                                                         List<String> userHashKeys,
                                                                         List<String> roleHashKeys,
                                                                         AbstractGenericOrchestration orchestration) {
        List<HashMap<String, Object>> attrs = processPendingRoleGrantOrchParams(orchestration, userKeys.size());
        // When the roles are kept in a directory, the relations are addressed by the hash keys,
        // which pair up by index as the keys do.
        if (isLDAPIntegrationEnabled()) {
            return getEntityManager().addRelations("PendingRoleUser", roleHashKeys, userHashKeys, attrs);
        }
        return getEntityManager().addRelations("PendingRoleUser", roleKeys, userKeys, attrs);
    }

    // ---------------------------------------------------------------- requests

    private static RequestInternalService requests() {
        return Platform.getService(RequestInternalService.class);
    }

    /** Sets the status of the request whose grant went pending (a null request is left alone). */
    public static void updateRequestForPendingGrant(String requestId, String status) throws RequestServiceException {
        if (requestId != null) {
            requests().updateRequestStatus(requestId, status);
        }
    }

    /** The id of the parent request of the given request, or null when it has none. */
    public static String getParentRequestId(String requestId)
        throws RequestServiceException, oracle.iam.request.exception.NoRequestPermissionException {
        Request request = requests().getCompleteRequestData(requestId);
        // A missing request gives null, the same as a request without a parent.
        Request parent = request == null ? null : request.getParentRequest();
        return parent == null ? null : parent.getRequestID();
    }

    /** Sets the status of a request whose fulfilment failed, with the reason of the failure. */
    public static void updateRequestStausAndFailureReason(String requestId, String status, String reason,
                                                          Long processId) throws RequestServiceException {
        debug(RoleManagerUtils.class.getName(), "updateRequestStausAndFailureReason",
              "request = " + requestId + ", process = " + processId);
        // The status is set first and the error text second, so a failed status update leaves the
        // error text unset.
        requests().updateRequestStatus(requestId, status);
        requests().updateRequestWithError(requestId, reason);
    }

    /**
     * Marks the given users for the evaluation of their access policies (their evaluation profile,
     * through the access policies' internal service), so the policies that a grant or revoke of the
     * roles brings or takes away are applied when the users are next evaluated.
     */
    public static void evaluateAccessPolicies(List<String> userKeys, List<String> roleKeys, boolean isRoleGrant)
        throws Exception {
        debug(RoleManagerUtils.class.getName(), "evaluateAccessPolicies",
              (isRoleGrant ? "granted " : "revoked ") + roleKeys + " for " + userKeys);
        AccessPolicyServiceInternal policies = Platform.getService(AccessPolicyServiceInternal.class);
        // Each user is marked once, with duplicates dropped. roleKeys and isRoleGrant are only
        // logged, so a grant and a revoke mark the users the same way.
        for (String userKey : new java.util.LinkedHashSet<String>(userKeys)) {
            policies.setPolicyEvaluationRequiredForUser(userKey);
        }
    }
}

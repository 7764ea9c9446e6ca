package oracle.iam.identity.usermgmt.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.passwordmgmt.domain.determination.PasswordPolicyDeterminer;

/**
 * Helpers of the user handlers and services: the kernel exceptions they raise with an IAM error
 * code, the latest user state they leave in the inter-event data, and value conversions.
 */
public final class UserManagerUtils {

    /** Inter-event data key of the user state after the action. */
    private static final String NEW_USER_STATE = "NEW_USER_STATE";

    private UserManagerUtils() {
    }

    public static ValidationFailedException createValidationFailedException(String errorCode) {
        // The cast picks the Object[] overload over the SuperResourceBundle one and passes no
        // error data.
        return createValidationFailedException(null, errorCode, (Object[]) null);
    }

    public static ValidationFailedException createValidationFailedException(String errorCode, Object[] errorData) {
        return createValidationFailedException(null, errorCode, errorData);
    }

    public static ValidationFailedException createValidationFailedException(Throwable cause, String errorCode) {
        // The cast picks the Object[] overload over the SuperResourceBundle one.
        return createValidationFailedException(cause, errorCode, (Object[]) null);
    }

    public static ValidationFailedException createValidationFailedException(Throwable cause, String errorCode,
                                                                            Object[] errorData) {
        // The message comes from the default bundle; the error data fill it and also travel with
        // the exception.
        return new ValidationFailedException(getMessage(LRB.DEFAULT, errorCode, errorData), errorCode, errorData,
                                             cause);
    }

    public static ValidationFailedException createValidationFailedException(Throwable cause, String errorCode,
                                                                            SuperResourceBundle bundle) {
        // For codes that live in another bundle; no error data are passed.
        return new ValidationFailedException(getMessage(bundle, errorCode, null), errorCode, null, cause);
    }

    public static EventFailedException createEventFailedException(String methodName, String errorCode) {
        // These overloads delegate to Utils; only the ones taking a bundle build the exception
        // here.
        return Utils.createEventFailedException(null, methodName, errorCode, null);
    }

    public static EventFailedException createEventFailedException(String methodName, String errorCode,
                                                                  Object[] errorData) {
        return Utils.createEventFailedException(null, methodName, errorCode, errorData);
    }

    public static EventFailedException createEventFailedException(Throwable cause, String methodName,
                                                                  String errorCode) {
        return Utils.createEventFailedException(cause, methodName, errorCode, null);
    }

    public static EventFailedException createEventFailedException(Throwable cause, String methodName,
                                                                  String errorCode, Object[] errorData) {
        return Utils.createEventFailedException(cause, methodName, errorCode, errorData);
    }

    public static EventFailedException createEventFailedException(Throwable cause, String methodName,
                                                                  String errorCode, SuperResourceBundle bundle) {
        // No error data, so getMessage uses the lookup without arguments.
        return createEventFailedException(cause, methodName, errorCode, null, bundle);
    }

    /**
     * The kernel exception of a failed event: the message of the code from the bundle, the name of
     * the method that failed as the event name, and the cause.
     */
    public static EventFailedException createEventFailedException(Throwable cause, String methodName,
                                                                  String errorCode, Object[] errorData,
                                                                  SuperResourceBundle bundle) {
        // The cause's message is the detail text; a null cause leaves the detail null.
        EventFailedException e = new EventFailedException(errorCode, getMessage(bundle, errorCode, errorData),
                                                          cause == null ? null : cause.getMessage(), methodName,
                                                          cause);
        // The error data travel on the exception as well, set apart from the constructor.
        e.setErrorData(errorData);
        return e;
    }

    private static String getMessage(SuperResourceBundle bundle, String errorCode, Object[] errorData) {
        // Null data use the lookup without arguments; a bundle is required, as a null one fails
        // here.
        return errorData == null ? bundle.getString(errorCode) : bundle.getString(errorCode, errorData);
    }

    /** A value as an orchestration parameter takes it: maps and collections are copied. */
    @SuppressWarnings("unchecked")
    public static Serializable getSerializable(Object value) {
        // Maps and collections are copied even when serializable, so later changes to the caller's
        // object don't reach the parameter; null passes through.
        if (value == null || value instanceof Serializable && !(value instanceof Map)
            && !(value instanceof Collection)) {
            return (Serializable) value;
        }
        if (value instanceof Map) {
            // The copy is a HashMap, which is serializable; the entries themselves are not
            // checked.
            return new HashMap<Object, Object>((Map<Object, Object>) value);
        }
        if (value instanceof Collection) {
            return new ArrayList<Object>((Collection<Object>) value);
        }
        // Any other value that isn't serializable is passed on as its toString text.
        return value.toString();
    }

    /** Reads the target user as it stands now and leaves it in the inter-event data. */
    public static Identity addLatestIdentityToInterEventData(AbstractGenericOrchestration orchestration) {
        // Uses the target's single entity id; bulk orchestrations have their own overload below.
        return addLatestIdentityToInterEventData(orchestration, orchestration.getTarget().getEntityId());
    }

    /** Reads the given user as it stands now and leaves it in the inter-event data. */
    public static Identity addLatestIdentityToInterEventData(AbstractGenericOrchestration orchestration,
                                                             String entityId) {
        Identity user = findUser(entityId);
        // A later call overwrites whatever was stored under NEW_USER_STATE.
        orchestration.getInterEventData().put(NEW_USER_STATE, user);
        return user;
    }

    /** Reads each target user as it stands now and leaves them, in target order, in the inter-event data. */
    public static Identity[] addLatestIdentityToInterEventData(BulkOrchestration orchestration) {
        String[] entityIds = orchestration.getTarget().getAllEntityId();
        // users[i] is always the user of entityIds[i].
        Identity[] users = new Identity[entityIds.length];
        for (int i = 0; i < entityIds.length; i++) {
            users[i] = findUser(entityIds[i]);
        }
        // Stored under the same key as the single forms, but as an array, so readers have to tell
        // which one they got.
        orchestration.getInterEventData().put(NEW_USER_STATE, users);
        return users;
    }

    private static User findUser(String entityId) {
        // No attribute set is given, so the whole entity is read.
        Entity entity = Platform.getService(EntityManager.class).findEntity("User", entityId);
        // Copied so that the usr_key put below leaves the entity's own map unchanged.
        HashMap<String, Object> attributes = new HashMap<String, Object>(entity.getAttributes());
        // the state's readers take the user key from its usr_key attribute
        attributes.put(UserManagerConstants.AttributeName.USER_KEY.getId(), entity.getID());
        return new User(entity.getID(), attributes);
    }

    /** The message of an error, prefixed with its code unless it already starts with it. */
    public static String getErrorMessage(String message, String errorCode, Object[] errorData) {
        if (message == null) {
            // A missing message is built from the default bundle.
            message = errorData == null ? LRB.DEFAULT.getString(errorCode) : LRB.DEFAULT.getString(errorCode, errorData);
        }
        // With no code, or a message already starting with it, the message is returned as is, so
        // the prefix never doubles.
        if (errorCode == null || message.startsWith(errorCode)) {
            return message;
        }
        // IAM-3057002 with the text x gives IAM-3057002 : x.
        return errorCode + " : " + message;
    }

    /** The text of a message after its "IAM-nnnnnnn :" code prefix. */
    public static String extractErrorMessage(String message) {
        if (message == null) {
            return null;
        }
        // Only the first colon counts: IAM-1 : Name: x gives Name: x.
        int sep = message.indexOf(':');
        // Text without the IAM- prefix is returned whole, colons and all.
        if (message.startsWith("IAM-") && sep > 0) {
            return message.substring(sep + 1).trim();
        }
        return message;
    }

    /**
     * Whether the user (by key) came with the product: such records carry a data level that
     * forbids changing them.
     */
    public static boolean isOOTBUser(String userKey) {
        return isOOTBUser(userKey, false);
    }

    /** Whether the user, by key or by login, came with the product. */
    public static boolean isOOTBUser(String userId, boolean isUserLogin) {
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        String dataLevel = UserManagerConstants.AttributeName.USR_DATA_LEVEL.getId();
        Set<String> attrs = Collections.singleton(dataLevel);
        Entity entity;
        if (isUserLogin) {
            SearchCriteria filter = new SearchCriteria(UserManagerConstants.AttributeName.USER_LOGIN.getId(),
                                                       userId.toUpperCase(), SearchCriteria.Operator.EQUAL);
            List<Entity> found = entityMgr.findEntities("User", filter, attrs, 1, -1, null, null);
            // Anything but exactly one match reads as a user who didn't come with the product.
            entity = found.size() == 1 ? found.get(0) : null;
        } else {
            entity = entityMgr.findEntity("User", userId, attrs);
        }
        // A user that can't be found is not one that came with the product.
        if (entity == null) {
            return false;
        }
        // A missing level becomes "null", which matches neither level below.
        String level = String.valueOf(entity.getAttribute(dataLevel));
        return UserManagerConstants.AttributeValues.DATA_LEVEL_DISALLOW_ROW_MODIFICATION.getId().equals(level)
            || UserManagerConstants.AttributeValues.DATA_LEVEL_ALLOW_ROW_DELETE.getId().equals(level);
    }

    /** A locale given as "en-US" or "en_us" in the form "en_US" that the user records hold. */
    public static String convertLocale(String locale) {
        String[] parts = locale.trim().split("[-_]");
        // At most three parts are used, so any after the third are dropped: en-us gives en_US,
        // since Locale upper-cases the country. A null locale throws NullPointerException.
        Locale l = parts.length == 1 ? new Locale(parts[0]) : parts.length == 2 ? new Locale(parts[0], parts[1])
                                                                                  : new Locale(parts[0], parts[1], parts[2]);
        return l.toString();
    }

    /** The user as the identity and password framework names it: by the key, or by the login when isUserLogin. */
    public static oracle.idm.common.ipf.api.vo.UserId getUserId(String userId, boolean isUserLogin) {
        return new oracle.idm.common.ipf.api.vo.UserId(userId);
    }

    /**
     * The password policy that applies to the user of the orchestration: determined from the stored
     * attributes of the user (none when userId is empty, for a user being created) with the
     * orchestration's parameters over them.
     */
    public static oracle.idm.common.ipf.api.vo.PasswordPolicy fetchPasswordPolicyFromIPForInterEventData(
        String userId, boolean isUserLogin, oracle.iam.platform.kernel.vo.Orchestration orchestration,
        Map<String, Object> appContext) throws UserSearchException, NoSuchUserException, UserLookupException {
        Map<String, Object> attributes = new HashMap<String, Object>();
        // A null or empty userId, as for a user being created, reads no stored attributes.
        if (userId != null && userId.length() > 0) {
            attributes.putAll(UserMgrUtil.findEntity(userId, null, isUserLogin).getAttributes());
        }
        // Put after the stored ones, so the orchestration's parameters win over stored values.
        attributes.putAll(orchestration.getParameters());
        return new PasswordPolicyDeterminer().determine(attributes);
    }

    /**
     * Turns, in place, the identity store's attributes of a user as the identity and password
     * framework gives them into this server's: each under the name of the user attribute whose
     * backend name it is (the reverse of {@link Utils#logical2physical}), the store's enabled flag
     * ("1" or not) as the user status.
     */
    public static void convertIPFAttributesInOIMStyle(Map<String, Object> idStoreAttrs) {
        // The store's own name for the enabled flag, taken from the framework's schema.
        String enabledAttr = Platform.getBean(oracle.idm.common.ipf.api.IpfApi.class)
            .getAttributeSchema().getStatusAttrForId(oracle.idm.common.ipf.api.schema.AttributeSchema.Id.ENABLED_FLAG).getName();
        // Runs before the renaming loop, so the status is first set under the backend name, then
        // moved if a user attribute maps to it.
        if (idStoreAttrs.containsKey(enabledAttr)) {
            // Any value but 1, null included, gives a disabled user.
            idStoreAttrs.put(enabledAttr, "1".equals(String.valueOf(idStoreAttrs.get(enabledAttr)))
                ? UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId()
                : UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId());
        }
        for (oracle.iam.configservice.vo.AttributeDefinition def : Utils.getEntityAttrsDef("User").values()) {
            String backendName = def.getBackendName();
            // Attributes whose backend name is their own name are left alone, and so are names the
            // store didn't send.
            if (backendName != null && !backendName.equals(def.getName()) && idStoreAttrs.containsKey(backendName)) {
                // The backend key is removed, so a later definition with the same backend name
                // finds nothing to move.
                idStoreAttrs.put(def.getName(), idStoreAttrs.remove(backendName));
            }
        }
    }

    /** The row version of the user (USR_ROWVER), or null when there is no such user. */
    public static byte[] getUserRowVersion(String userKey) {
        try {
            java.sql.Connection conn = Platform.getOperationalDS().getConnection();
            // The connection is closed in finally, even when the query fails.
            try {
                java.sql.PreparedStatement ps = conn.prepareStatement("SELECT usr_rowver FROM usr WHERE usr_key = ?");
                // A non-numeric key throws NumberFormatException, which is not caught here.
                ps.setLong(1, Long.parseLong(userKey));
                java.sql.ResultSet rs = ps.executeQuery();
                // Only the first row is read; no row gives null.
                return rs.next() ? rs.getBytes(1) : null;
            } finally {
                conn.close();
            }
        } catch (java.sql.SQLException e) {
            // SQL failures leave as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}

package oracle.iam.provisioning.util;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;

/**
 * Helpers of the provisioning handlers and services: the exceptions they end events with, the
 * keys that tie users, accounts and entitlement grants together, and the orchestration
 * parameters they read.
 */
public class ProvisioningUtil {

    /** The orchestration parameter that marks an account as a service account. */
    private static final String SERVICE_ACCOUNT_PARAM = "serviceaccount";

    private static String message(String errorCode, Object[] params) {
        return params == null ? LRB.DEFAULT.getString(errorCode) : LRB.DEFAULT.getString(errorCode, params);
    }

    /**
     * The exception that ends an action or post-process event: the message of the error code
     * with its arguments, the additional message, and the handler that failed.
     */
    public static EventFailedException createEventFailedException(String errorCode, String additionalMessage,
            String eventName, Throwable cause, Object[] params) {
        return new EventFailedException(errorCode, message(errorCode, params), additionalMessage, eventName, cause);
    }

    /**
     * The exception that ends a validation event of the given process; an additional message is
     * added to the message of the error code.
     */
    public static ValidationFailedException createValidationFailedException(String errorCode, String additionalMessage,
            long processId, Throwable cause, Serializable[] params) {
        String msg = message(errorCode, params);
        if (additionalMessage != null) {
            msg = msg + " " + additionalMessage;
        }
        return new ValidationFailedException(msg, errorCode, params, cause);
    }

    /** The legacy database layer of the operational database. */
    public static tcDataBase getDatabase() {
        return XLDatabase.getInstance();
    }

    /** The login of the user with the given key, or null when there is none. */
    public static String getUserLoginFromUserKey(String userKey) {
        return queryString("SELECT USR_LOGIN FROM USR WHERE USR_KEY = ?", userKey);
    }

    /** The key of the user that holds the given account, or null when there is none. */
    public static String getUserIdFromAccountId(String accountId) {
        return queryString("SELECT USR_KEY FROM OIU WHERE OIU_KEY = ?", accountId);
    }

    /** The key of the user that holds the given entitlement grant, or null when there is none. */
    public static String getUserIdFromEntitlementInstanceKey(String entitlementInstanceKey) {
        return queryString("SELECT USR_KEY FROM ENT_ASSIGN WHERE ENT_ASSIGN_KEY = ?", entitlementInstanceKey);
    }

    /** The key of the entitlement that the given grant is of, or null when there is none. */
    public static String getEntitlementKeyFromEntitlementInstanceKey(String entitlementInstanceKey) {
        return queryString("SELECT ENT_LIST_KEY FROM ENT_ASSIGN WHERE ENT_ASSIGN_KEY = ?", entitlementInstanceKey);
    }

    /** The key of the account that the given grant is on, or 0 when there is none. */
    public static long getAccountKeyFromEntitlementInstanceKey(long entitlementInstanceKey) {
        String key = queryString("SELECT OIU_KEY FROM ENT_ASSIGN WHERE ENT_ASSIGN_KEY = ?", String.valueOf(entitlementInstanceKey));
        return key == null ? 0L : Long.parseLong(key);
    }

    /** The key of the grant of the given entitlement on the given account, or 0 when there is none. */
    public static long getEntitlementInstanceKey(long accountKey, long entitlementKey) {
        String key = new DBAccessTemplate().executeQuery(
                "SELECT ENT_ASSIGN_KEY FROM ENT_ASSIGN WHERE OIU_KEY = ? AND ENT_LIST_KEY = ?",
                new Object[] { Long.valueOf(accountKey), Long.valueOf(entitlementKey) }, FIRST_STRING);
        return key == null ? 0L : Long.parseLong(key);
    }

    /** The keys of the given grants, in their order, without repeats. */
    public static Set<String> getListOfEntAssignKeysAsSet(List<EntitlementInstance> entitlementInstances) {
        Set<String> keys = new LinkedHashSet<String>();
        if (entitlementInstances != null) {
            for (EntitlementInstance instance : entitlementInstances) {
                keys.add(String.valueOf(instance.getEntitlementInstanceKey()));
            }
        }
        return keys;
    }

    /**
     * Whether the orchestration marks the account as a service account; null when the
     * parameter is not given.
     */
    public static Boolean getServiceAccountFromOrchParameters(HashMap<String, Serializable> orchParameters) {
        Object value = orchParameters == null ? null : orchParameters.get(SERVICE_ACCOUNT_PARAM);
        if (value == null) {
            return null;
        }
        return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString());
    }

    /** The id of the request that the current call runs for, from the context; null outside a request. */
    public static String getRequestId() {
        Object value = ContextManager.getValue("requestId");
        if (value instanceof ContextAware) {
            value = ((ContextAware) value).getObjectValue();
        }
        return value == null ? null : value.toString();
    }

    /** The label of the child form field that holds the entitlement, or null when there is none. */
    public static String getEntitlementFormFieldLabel(Entitlement entitlement) {
        return queryString("SELECT SDC_LABEL FROM SDC WHERE SDC_KEY = ?", String.valueOf(entitlement.getFormFieldKey()));
    }

    /**
     * Whether the child data fits the entitlement: the value under the entitlement's form field,
     * when one is given, is the entitlement's code.
     */
    public static boolean isEntitlementFormDataValid(Entitlement entitlement, HashMap<String, Object> childData) {
        if (childData == null) {
            return true;
        }
        Object value = childData.get(getEntitlementFormFieldLabel(entitlement));
        return value == null || String.valueOf(value).equals(entitlement.getEntitlementCode());
    }

    /** Puts the entitlement's code into the child data, under the entitlement's form field. */
    public static void updateChildData(Entitlement entitlement, HashMap<String, Object> childData) {
        if (childData != null) {
            childData.put(getEntitlementFormFieldLabel(entitlement), entitlement.getEntitlementCode());
        }
    }

    private static final QueryProcessor<String> FIRST_STRING = new QueryProcessor<String>() {
        public String process(ResultSet rs) throws Exception {
            return rs.next() ? rs.getString(1) : null;
        }
    };

    private static String queryString(String sql, String key) {
        return new DBAccessTemplate().executeQuery(sql, new Object[] { key }, FIRST_STRING);
    }
}

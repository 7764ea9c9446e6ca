package oracle.iam.provisioning.spi;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.vo.Entitlement;

/**
 * Checks of the data-object-based provisioning on the operational database: users, accounts
 * (table OIU), entitlement grants (table ENT_ASSIGN) and form fields.
 */
public class DOBProvisioningUtil {

    /**
     * The key attributes of an account, each with its column of table OIU: they tie the account
     * to its user and application instance and are not account data of the form.
     */
    public static final Map<String, String> fixedAttribtues;
    static {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("accountKey", "OIU_KEY");
        attributes.put("usr_key", "USR_KEY");
        attributes.put("appInstanceKey", "APP_INSTANCE_KEY");
        fixedAttribtues = Collections.unmodifiableMap(attributes);
    }

    private static final QueryProcessor<Boolean> EXISTS = new QueryProcessor<Boolean>() {
        public Boolean process(ResultSet rs) throws Exception {
            return Boolean.valueOf(rs.next());
        }
    };

    private static boolean exists(String sql, Object... params) {
        return new DBAccessTemplate().executeQuery(sql, params, EXISTS).booleanValue();
    }

    /** Whether the user exists; with excludeDeleted, a deleted user does not count. */
    public static boolean checkUserExists(String userKey, boolean excludeDeleted) {
        return exists("SELECT 1 FROM USR WHERE USR_KEY = ?" + (excludeDeleted ? " AND USR_STATUS <> 'Deleted'" : ""), userKey);
    }

    /** Whether the account exists; a failure to read it is a provisioning failure. */
    public static boolean isAccountValid(Long accountKey) throws GenericProvisioningException {
        try {
            return exists("SELECT 1 FROM OIU WHERE OIU_KEY = ?", accountKey);
        } catch (RuntimeException e) {
            throw new GenericProvisioningException(e);
        }
    }

    /** Whether the user holds the entitlement. */
    public static boolean isEntitlementAssignedToUser(String userKey, Entitlement entitlement) {
        return exists("SELECT 1 FROM ENT_ASSIGN WHERE USR_KEY = ? AND ENT_LIST_KEY = ?", userKey,
                Long.valueOf(entitlement.getEntitlementKey()));
    }

    /** Whether the user holds an account on the application instance. */
    public static boolean isApplicationInstanceAssignedToUser(String userKey, String appInstanceKey) {
        return exists("SELECT 1 FROM OIU WHERE USR_KEY = ? AND APP_INSTANCE_KEY = ?", userKey, appInstanceKey);
    }

    /** The name of the form field, or null when there is none. */
    public static String getFormFieldName(long formFieldKey) {
        return new DBAccessTemplate().executeQuery("SELECT SDC_NAME FROM SDC WHERE SDC_KEY = ?",
                new Object[] { Long.valueOf(formFieldKey) }, new QueryProcessor<String>() {
                    public String process(ResultSet rs) throws Exception {
                        return rs.next() ? rs.getString(1) : null;
                    }
                });
    }
}

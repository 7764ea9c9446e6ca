package oracle.iam.provisioning.spi;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.EntitlementInstanceNotFoundException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.util.EntitlementUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;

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
        // Built in a local map and published only as an unmodifiable view, so callers can read the
        // key columns of OIU but never change this shared map.
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("accountKey", "OIU_KEY");
        attributes.put("usr_key", "USR_KEY");
        attributes.put("appInstanceKey", "APP_INSTANCE_KEY");
        fixedAttribtues = Collections.unmodifiableMap(attributes);
    }

    /**
     * Reads at most the first row, so the select list does not matter; true when the query returns
     * any row.
     */
    private static final QueryProcessor<Boolean> EXISTS = new QueryProcessor<Boolean>() {
        public Boolean process(ResultSet rs) throws Exception {
            return Boolean.valueOf(rs.next());
        }
    };

    /**
     * Each call uses its own DBAccessTemplate; params bind to the ? markers in order.
     */
    private static boolean exists(String sql, Object... params) {
        return new DBAccessTemplate().executeQuery(sql, params, EXISTS).booleanValue();
    }

    /** Whether the user exists; with excludeDeleted, a deleted user does not count. */
    public static boolean checkUserExists(String userKey, boolean excludeDeleted) {
        // Only the fixed status filter is joined into the SQL text; the user key is always bound
        // as a parameter.
        return exists("SELECT 1 FROM USR WHERE USR_KEY = ?" + (excludeDeleted ? " AND USR_STATUS <> 'Deleted'" : ""), userKey);
    }

    /** Whether the account exists; a failure to read it is a provisioning failure. */
    public static boolean isAccountValid(Long accountKey) throws GenericProvisioningException {
        // Database failures surface as unchecked exceptions and are turned into the checked
        // provisioning failure here.
        try {
            return exists("SELECT 1 FROM OIU WHERE OIU_KEY = ?", accountKey);
        } catch (RuntimeException e) {
            throw new GenericProvisioningException(e);
        }
    }

    /** Whether the user holds the entitlement. */
    public static boolean isEntitlementAssignedToUser(String userKey, Entitlement entitlement) {
        // The entitlement must not be null; only its key is used.
        return exists("SELECT 1 FROM ENT_ASSIGN WHERE USR_KEY = ? AND ENT_LIST_KEY = ?", userKey,
                Long.valueOf(entitlement.getEntitlementKey()));
    }

    /** Whether the user holds an account on the application instance. */
    public static boolean isApplicationInstanceAssignedToUser(String userKey, String appInstanceKey) {
        return exists("SELECT 1 FROM OIU WHERE USR_KEY = ? AND APP_INSTANCE_KEY = ?", userKey, appInstanceKey);
    }

    /** The name of the form field, or null when there is none. */
    public static String getFormFieldName(long formFieldKey) {
        // When several rows match, only the first is read.
        return new DBAccessTemplate().executeQuery("SELECT SDC_NAME FROM SDC WHERE SDC_KEY = ?",
                new Object[] { Long.valueOf(formFieldKey) }, new QueryProcessor<String>() {
                    public String process(ResultSet rs) throws Exception {
                        return rs.next() ? rs.getString(1) : null;
                    }
                });
    }

    /** Stores the sunrise and sunset dates of the grant of the entitlement on the account. */
    public static void updateEntitlementInstance(EntitlementInstance entitlementInstance) {
        // A null date is written as SQL NULL, so it clears a stored sunrise or sunset date rather
        // than keeping it.
        new DBAccessTemplate().executeUpdate("UPDATE ENT_ASSIGN SET VALID_FROM_DATE = ?, VALID_TO_DATE = ? "
                + "WHERE OIU_KEY = ? AND ENT_LIST_KEY = ?", new Object[] { timestamp(entitlementInstance.getValidFromDate()),
                timestamp(entitlementInstance.getValidToDate()), Long.valueOf(entitlementInstance.getAccountKey()),
                Long.valueOf(entitlementInstance.getEntitlement().getEntitlementKey()) });
    }

    /** The entitlements that the access policies grant (table POL_ENT), each once. */
    public static List<Entitlement> getEntitlementsForAccessPolicies(List<String> policyKeys,
            Map<String, Object> configParams) {
        List<Entitlement> entitlements = new ArrayList<Entitlement>();
        // Returns early, also because "IN ()" with no markers is not valid SQL; the empty list can
        // still be added to.
        if (policyKeys == null || policyKeys.isEmpty()) {
            return entitlements;
        }
        // One marker per key, the first already in the literal, so the loop starts at 1: three
        // keys give "IN (?, ?, ?)".
        StringBuilder sql = new StringBuilder("SELECT DISTINCT ENT_LIST_KEY FROM POL_ENT WHERE POL_KEY IN (?");
        for (int i = 1; i < policyKeys.size(); i++) {
            sql.append(", ?");
        }
        // The keys bind to the markers in list order.
        List<Long> keys = new DBAccessTemplate().executeQuery(sql.append(")").toString(), policyKeys.toArray(),
                new QueryProcessor<List<Long>>() {
                    public List<Long> process(ResultSet rs) throws Exception {
                        List<Long> keys = new ArrayList<Long>();
                        while (rs.next()) {
                            keys.add(Long.valueOf(rs.getLong(1)));
                        }
                        return keys;
                    }
                });
        // DISTINCT already gives each key once; keys for which no entitlement is found are
        // dropped.
        for (Long key : keys) {
            Entitlement entitlement = EntitlementUtil.getEntitlement(key.longValue());
            if (entitlement != null) {
                entitlements.add(entitlement);
            }
        }
        return entitlements;
    }

    /**
     * Keeps the millisecond value of the Date; null stays null.
     */
    private static Timestamp timestamp(Date date) {
        return date == null ? null : new Timestamp(date.getTime());
    }

    /** The grant of the given key (ENT_ASSIGN_KEY). */
    public static EntitlementInstance getEntitlementInstance(long entitlementInstanceKey)
            throws EntitlementInstanceNotFoundException, GenericProvisioningException {
        // The cast holds because the factory's default mechanism is always a
        // DOBProvisioningMechanism.
        return ((DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism())
                .getEntitlementInstance(entitlementInstanceKey);
    }

    /** The grants of the entitlements. */
    public static List<EntitlementInstance> findEntitlementInstances(List<String> entitlementKeys)
            throws GenericProvisioningException {
        DOBProvisioningMechanism mechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance()
                .getDefaultProvisioningMechanism();
        List<EntitlementInstance> instances = new ArrayList<EntitlementInstance>();
        // The list must not be null, and each key must be a decimal long, or Long.parseLong throws
        // NumberFormatException. Grants are appended in the order of the keys.
        for (String entitlementKey : entitlementKeys) {
            instances.addAll(mechanism.getEntitlementInstanceForEntitlement(Long.parseLong(entitlementKey), null, null));
        }
        return instances;
    }

    /** The accounts on the application instances whose attributes equal the given values. */
    public static List<Account> findProvisionedAccounts(List<String> appInstanceKeys, HashMap<String, Object> searchCriteria,
            boolean populateAccountData) throws GenericProvisioningException {
        // Entries combine left-deep with AND, in the map's iteration order: {a=1, b=2, c=3} gives
        // ((a=1 AND b=2) AND c=3). A null or empty map leaves the criteria null.
        SearchCriteria criteria = null;
        if (searchCriteria != null) {
            for (Map.Entry<String, Object> entry : searchCriteria.entrySet()) {
                SearchCriteria each = new SearchCriteria(entry.getKey(), entry.getValue(), SearchCriteria.Operator.EQUAL);
                criteria = criteria == null ? each : new SearchCriteria(criteria, each, SearchCriteria.Operator.AND);
            }
        }
        return ((DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism())
                .accountsOfAppInstances(appInstanceKeys, criteria, populateAccountData);
    }
}

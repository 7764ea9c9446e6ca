/*
 * Reads and writes entitlement rows through DBAccessTemplate, which runs each SQL statement with
 * its bound values and hands any result set to a QueryProcessor that turns it into the result.
 * Search and single-key reads share one column list and one row mapper, so both build Entitlement
 * objects the same way. Deleting only marks a row with ENT_VALID '0'. The existence checks and the
 * duplicate check exclude marked rows, but the searches still return them, with valid set to
 * false.
 */
package oracle.iam.provisioning.util;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.DuplicateEntitlementException;
import oracle.iam.provisioning.exception.EntitlementNotFoundException;
import oracle.iam.provisioning.exception.FormFieldNotFoundException;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.exception.FormNotFoundException;
import oracle.iam.provisioning.exception.ITResourceNotFoundException;
import oracle.iam.provisioning.exception.LookupValueNotFoundException;
import oracle.iam.provisioning.exception.ObjectNotFoundException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.vo.Entitlement;

/**
 * The stored entitlements (table ENT_LIST): search, insert, update and delete them, and check
 * the IT resource, resource object, form, form field and lookup value that an entitlement names.
 */
public class EntitlementUtil {

    /**
     * The row mapper reads these columns by name, so any column dropped here makes the mapper
     * fail.
     */
    private static final String SELECT = "SELECT ENT_LIST.ENT_LIST_KEY, ENT_LIST.ENT_CODE, ENT_LIST.ENT_VALUE, "
            + "ENT_LIST.ENT_DISPLAY_NAME, ENT_LIST.ENT_DESCRIPTION, ENT_LIST.SVR_KEY, ENT_LIST.OBJ_KEY, ENT_LIST.SDK_KEY, "
            + "ENT_LIST.SDC_KEY, ENT_LIST.LKV_KEY, ENT_LIST.ENT_VALID FROM ENT_LIST";

    /** The search attributes of an entitlement and the columns that hold them. */
    private static final Map<String, String> COLUMNS = new HashMap<String, String>();

    static {
        // Only the attributes listed here can be turned into SQL by SearchCriteriaSql. No
        // attribute maps to ENT_VALID, so a search cannot filter on validity.
        COLUMNS.put("entitlementKey", "ENT_LIST.ENT_LIST_KEY");
        COLUMNS.put("entitlementCode", "ENT_LIST.ENT_CODE");
        COLUMNS.put("entitlementValue", "ENT_LIST.ENT_VALUE");
        COLUMNS.put("displayName", "ENT_LIST.ENT_DISPLAY_NAME");
        COLUMNS.put("description", "ENT_LIST.ENT_DESCRIPTION");
        COLUMNS.put("itResourceKey", "ENT_LIST.SVR_KEY");
        COLUMNS.put("objectKey", "ENT_LIST.OBJ_KEY");
        COLUMNS.put("formKey", "ENT_LIST.SDK_KEY");
        COLUMNS.put("formFieldKey", "ENT_LIST.SDC_KEY");
        COLUMNS.put("lookupValueKey", "ENT_LIST.LKV_KEY");
    }

    /**
     * Maps every row of the result set, in order, to an Entitlement. An empty result gives an
     * empty list, never null.
     */
    private static final QueryProcessor<List<Entitlement>> ENTITLEMENTS = new QueryProcessor<List<Entitlement>>() {
        public List<Entitlement> process(ResultSet rs) throws Exception {
            List<Entitlement> entitlements = new ArrayList<Entitlement>();
            while (rs.next()) {
                Entitlement entitlement = new Entitlement();
                entitlement.setEntitlementKey(rs.getLong("ENT_LIST_KEY"));
                entitlement.setEntitlementCode(rs.getString("ENT_CODE"));
                entitlement.setEntitlementValue(rs.getString("ENT_VALUE"));
                entitlement.setDisplayName(rs.getString("ENT_DISPLAY_NAME"));
                entitlement.setDescription(rs.getString("ENT_DESCRIPTION"));
                // JDBC getLong gives 0 for a SQL NULL, so an unset key column reads as 0 rather
                // than failing.
                entitlement.setItResourceKey(rs.getLong("SVR_KEY"));
                entitlement.setObjectKey(rs.getLong("OBJ_KEY"));
                entitlement.setFormKey(rs.getLong("SDK_KEY"));
                entitlement.setFormFieldKey(rs.getLong("SDC_KEY"));
                entitlement.setLookupValueKey(rs.getLong("LKV_KEY"));
                // Any value but "0" counts as valid, a NULL included: "1" gives true, "0" gives
                // false, and null gives true.
                entitlement.setValid(!"0".equals(rs.getString("ENT_VALID")));
                entitlements.add(entitlement);
            }
            return entitlements;
        }
    };

    /**
     * Looks only at whether a first row exists, so a query that matches several rows still gives
     * true.
     */
    private static final QueryProcessor<Boolean> EXISTS = new QueryProcessor<Boolean>() {
        public Boolean process(ResultSet rs) throws Exception {
            return Boolean.valueOf(rs.next());
        }
    };

    /** The entitlements that match the criteria, in key order. */
    public static List<Entitlement> findEntitlements(SearchCriteria criteria, Map<String, ?> configParams)
            throws GenericEntitlementServiceException {
        try {
            // toSql adds the bind values to this list while it writes the WHERE text, and they are
            // then passed in that same order.
            List<Object> values = new ArrayList<Object>();
            String where = new SearchCriteriaSql(COLUMNS).toSql(criteria, values);
            return new DBAccessTemplate().executeQuery(SELECT + " WHERE " + where + " ORDER BY ENT_LIST.ENT_LIST_KEY",
                    values.toArray(), ENTITLEMENTS);
        } catch (RuntimeException e) {
            // Only runtime failures are wrapped. Checked exceptions thrown by toSql would have to
            // be declared.
            throw new GenericEntitlementServiceException(e);
        }
    }

    /** The entitlement of the given key, or null when there is none. */
    public static Entitlement getEntitlement(long entitlementKey) {
        // Marked rows are returned too, with valid set to false, so a caller that needs a live
        // entitlement has to check isValid or call validateEntitlement(long).
        List<Entitlement> entitlements = new DBAccessTemplate().executeQuery(SELECT + " WHERE ENT_LIST.ENT_LIST_KEY = ?",
                new Object[] { Long.valueOf(entitlementKey) }, ENTITLEMENTS);
        return entitlements.isEmpty() ? null : entitlements.get(0);
    }

    /** Stores a new entitlement; gives its key. */
    public static synchronized long insertIntoEntitlementTable(Entitlement entitlement) {
        // The next key is the largest stored key plus one. On an empty table COALESCE turns the
        // NULL maximum into 0, so the first key is 1; with keys up to 41 the new key is 42. The
        // method is synchronized so that two callers in this class loader cannot read the same
        // maximum before either of them inserts.
        DBAccessTemplate template = new DBAccessTemplate();
        Long key = template.executeQuery("SELECT COALESCE(MAX(ENT_LIST_KEY), 0) + 1 FROM ENT_LIST", new Object[0],
                new QueryProcessor<Long>() {
                    public Long process(ResultSet rs) throws Exception {
                        rs.next();
                        return Long.valueOf(rs.getLong(1));
                    }
                });
        // Any key already set on the given object is ignored and the computed one is used. Each
        // new row starts valid with ENT_VALID '1'.
        template.executeUpdate("INSERT INTO ENT_LIST (ENT_LIST_KEY, ENT_CODE, ENT_VALUE, ENT_DISPLAY_NAME, ENT_DESCRIPTION, "
                + "SVR_KEY, OBJ_KEY, SDK_KEY, SDC_KEY, LKV_KEY, ENT_VALID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '1')",
                new Object[] { key, entitlement.getEntitlementCode(), entitlement.getEntitlementValue(),
                        entitlement.getDisplayName(), entitlement.getDescription(), Long.valueOf(entitlement.getItResourceKey()),
                        Long.valueOf(entitlement.getObjectKey()), Long.valueOf(entitlement.getFormKey()),
                        Long.valueOf(entitlement.getFormFieldKey()), Long.valueOf(entitlement.getLookupValueKey()) });
        // The computed key is only returned; the given Entitlement is not updated with it.
        return key.longValue();
    }

    /** Stores the changed fields of an existing entitlement. */
    public static void updateEntitlement(Entitlement entitlement) {
        // ENT_VALID is left out of the SET list, so an update neither revives a marked row nor
        // marks a live one. Every listed column is overwritten, so fields left unset on the object
        // are written as null or 0.
        new DBAccessTemplate().executeUpdate("UPDATE ENT_LIST SET ENT_CODE = ?, ENT_VALUE = ?, ENT_DISPLAY_NAME = ?, "
                + "ENT_DESCRIPTION = ?, SVR_KEY = ?, OBJ_KEY = ?, SDK_KEY = ?, SDC_KEY = ?, LKV_KEY = ? WHERE ENT_LIST_KEY = ?",
                new Object[] { entitlement.getEntitlementCode(), entitlement.getEntitlementValue(), entitlement.getDisplayName(),
                        entitlement.getDescription(), Long.valueOf(entitlement.getItResourceKey()),
                        Long.valueOf(entitlement.getObjectKey()), Long.valueOf(entitlement.getFormKey()),
                        Long.valueOf(entitlement.getFormFieldKey()), Long.valueOf(entitlement.getLookupValueKey()),
                        Long.valueOf(entitlement.getEntitlementKey()) });
    }

    /**
     * Marks the entitlement as no longer valid; its grants are revoked and the row purged by the
     * entitlement post-delete task.
     */
    public static void deleteEntitlement(long entitlementKey) {
        // The row stays in the table, so rows with ENT_VALID '0' still take part in the maximum
        // that insertIntoEntitlementTable uses for new keys.
        new DBAccessTemplate().executeUpdate("UPDATE ENT_LIST SET ENT_VALID = '0' WHERE ENT_LIST_KEY = ?",
                new Object[] { Long.valueOf(entitlementKey) });
    }

    /** Whether the text is null or blank. */
    public static boolean isNull(String value) {
        // Whitespace-only text counts as null; for example "  " gives true and " a " gives false.
        return value == null || value.trim().length() == 0;
    }

    /** The display name of an entitlement that is given none: its value, trimmed. */
    public static String getDisplayName(String entitlementValue) {
        // The value must not be null, because trim would throw NullPointerException.
        return entitlementValue.trim();
    }

    /** Throws EntitlementNotFoundException unless a valid entitlement of the key exists. */
    public static void validateEntitlement(long entitlementKey) throws EntitlementNotFoundException {
        // A row whose ENT_VALID is SQL NULL fails the <> comparison, so it counts as not found
        // here even though the row mapper reads it as valid.
        if (!exists("SELECT 1 FROM ENT_LIST WHERE ENT_LIST_KEY = ? AND ENT_VALID <> '0'", entitlementKey)) {
            throw new EntitlementNotFoundException("IAM-4062060", message("IAM-4062060", entitlementKey),
                    new Serializable[] { Long.valueOf(entitlementKey) });
        }
    }

    /**
     * Throws DuplicateEntitlementException when a valid entitlement with the same code already
     * exists for the same IT resource and form field.
     */
    public static void validateEntitlement(Entitlement entitlement) throws DuplicateEntitlementException {
        // Code, IT resource key and form field key are compared as stored, so an entitlement whose
        // key fields are 0 matches other rows stored with 0 in the same columns.
        Boolean duplicate = new DBAccessTemplate().executeQuery(
                "SELECT 1 FROM ENT_LIST WHERE ENT_CODE = ? AND SVR_KEY = ? AND SDC_KEY = ? AND ENT_VALID <> '0'",
                new Object[] { entitlement.getEntitlementCode(), Long.valueOf(entitlement.getItResourceKey()),
                        Long.valueOf(entitlement.getFormFieldKey()) }, EXISTS);
        if (duplicate.booleanValue()) {
            Serializable[] params = new Serializable[] { entitlement.getEntitlementCode() };
            // The cast passes params as the argument array itself rather than as a single varargs
            // element, so the code fills the message placeholder.
            throw new DuplicateEntitlementException("IAM-4062071", LRB.DEFAULT.getString("IAM-4062071", (Object[]) params), params);
        }
    }

    /** Throws ITResourceNotFoundException unless the IT resource exists. */
    public static void validateITResource(long itResourceKey) throws ITResourceNotFoundException {
        // Like the validations below, this checks only that a row with the key exists, not how
        // that row relates to the entitlement.
        if (!exists("SELECT 1 FROM SVR WHERE SVR_KEY = ?", itResourceKey)) {
            throw new ITResourceNotFoundException("IAM-4062072", message("IAM-4062072", itResourceKey),
                    new Serializable[] { Long.valueOf(itResourceKey) });
        }
    }

    /** Throws ObjectNotFoundException unless the resource object exists. */
    public static void validateResource(long objectKey) throws ObjectNotFoundException {
        if (!exists("SELECT 1 FROM OBJ WHERE OBJ_KEY = ?", objectKey)) {
            throw new ObjectNotFoundException("IAM-40700023", message("IAM-40700023", objectKey),
                    new Serializable[] { Long.valueOf(objectKey) });
        }
    }

    /** Throws FormNotFoundException unless the form exists. */
    public static void validateForm(long formKey) throws FormNotFoundException {
        if (!exists("SELECT 1 FROM SDK WHERE SDK_KEY = ?", formKey)) {
            throw new FormNotFoundException("IAM-40700028", message("IAM-40700028", formKey),
                    new Serializable[] { Long.valueOf(formKey) });
        }
    }

    /** Throws FormFieldNotFoundException unless the form field exists. */
    public static void validateFormField(long formFieldKey) throws FormFieldNotFoundException {
        if (!exists("SELECT 1 FROM SDC WHERE SDC_KEY = ?", formFieldKey)) {
            throw new FormFieldNotFoundException("IAM-4062073", message("IAM-4062073", formFieldKey),
                    new Serializable[] { Long.valueOf(formFieldKey) });
        }
    }

    /** Throws LookupValueNotFoundException unless the lookup value exists. */
    public static void validateLookupValue(long lookupValueKey) throws LookupValueNotFoundException {
        if (!exists("SELECT 1 FROM LKV WHERE LKV_KEY = ?", lookupValueKey)) {
            throw new LookupValueNotFoundException("IAM-4062074", message("IAM-4062074", lookupValueKey),
                    new Serializable[] { Long.valueOf(lookupValueKey) });
        }
    }

    /**
     * The helper for the single-key existence checks. The SQL must have exactly one placeholder,
     * and the key is bound to it as a Long.
     */
    private static boolean exists(String sql, long key) {
        return new DBAccessTemplate().executeQuery(sql, new Object[] { Long.valueOf(key) }, EXISTS).booleanValue();
    }

    /**
     * Formats the message for the code with the key as its only argument.
     */
    private static String message(String errorCode, long key) {
        return LRB.DEFAULT.getString(errorCode, new Object[] { Long.valueOf(key) });
    }
}

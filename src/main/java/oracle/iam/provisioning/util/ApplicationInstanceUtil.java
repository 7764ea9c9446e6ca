/*
 * Reads and writes application instance rows and the resource objects, IT resources and forms
 * around them, through DBAccessTemplate queries with bound parameters and QueryProcessor callbacks
 * that map each result set. A search builds one SELECT over APP_INSTANCE with left joins to OBJ
 * and SVR, and INSTANCES maps its rows. Each found instance then gets its account form and child
 * forms, and FORMS loads every form's fields, each with its properties, so one search issues
 * several queries per instance. The lookup and validate methods share the first(String, ...)
 * helper, which returns text or null, and they turn null into a not-found exception whose message
 * parameters come from params. The write methods insert, update, soft-delete and invalidate
 * entitlements; the only shared state is the read-only column map and the constant queries and
 * processors.
 */
package oracle.iam.provisioning.util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.DuplicateApplicationInstanceException;
import oracle.iam.provisioning.exception.DuplicateApplicationInstanceNameException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.ITResourceNotFoundException;
import oracle.iam.provisioning.exception.ObjectNotFoundException;
import oracle.iam.provisioning.exception.RequestDataSetNotFoundException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.request.api.RequestDataSetService;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.FormField;
import oracle.iam.provisioning.vo.FormInfo;

/**
 * The stored application instances (table APP_INSTANCE): searched with their resource object,
 * IT resource, account form and child forms.
 */
public class ApplicationInstanceUtil {

    /**
     * Left joins keep an instance whose OBJ or SVR row is missing, and its OBJ_NAME or SVR_NAME
     * then comes back null. The text ends with no WHERE or ORDER BY, because searchAppInstances
     * appends both.
     */
    private static final String SELECT = "SELECT APP_INSTANCE.APP_INSTANCE_KEY, APP_INSTANCE.APP_INSTANCE_NAME, "
            + "APP_INSTANCE.APP_INSTANCE_DISPLAY_NAME, APP_INSTANCE.APP_INSTANCE_DESCRIPTION, APP_INSTANCE.OBJECT_KEY, "
            + "APP_INSTANCE.ITRESOURCE_KEY, APP_INSTANCE.APP_INSTANCE_PARENT_KEY, APP_INSTANCE.APP_INSTANCE_IS_SOFT_DELETE, "
            + "APP_INSTANCE.APP_INSTANCE_TYPE, OBJ.OBJ_NAME, SVR.SVR_NAME FROM APP_INSTANCE "
            + "LEFT JOIN OBJ ON OBJ.OBJ_KEY = APP_INSTANCE.OBJECT_KEY LEFT JOIN SVR ON SVR.SVR_KEY = APP_INSTANCE.ITRESOURCE_KEY";

    /** The search attributes of an application instance and the columns that hold them. */
    private static final Map<String, String> COLUMNS = new HashMap<String, String>();

    static {
        // Keys are attribute names and also raw column names, so a caller may use either form for
        // the same column. Each value is a qualified column that goes into SQL as it is. A
        // SORTEDBY text that is not a key here falls back to the key column.
        COLUMNS.put("appInstanceKey", "APP_INSTANCE.APP_INSTANCE_KEY");
        COLUMNS.put("APP_INSTANCE.APP_INSTANCE_KEY", "APP_INSTANCE.APP_INSTANCE_KEY");
        COLUMNS.put("appInstanceName", "APP_INSTANCE.APP_INSTANCE_NAME");
        COLUMNS.put("displayName", "APP_INSTANCE.APP_INSTANCE_DISPLAY_NAME");
        COLUMNS.put("itResourceKey", "APP_INSTANCE.ITRESOURCE_KEY");
        COLUMNS.put("objectKey", "APP_INSTANCE.OBJECT_KEY");
        COLUMNS.put("APP_INSTANCE.OBJECT_KEY", "APP_INSTANCE.OBJECT_KEY");
        COLUMNS.put("parentKey", "APP_INSTANCE.APP_INSTANCE_PARENT_KEY");
        COLUMNS.put("APP_INSTANCE.APP_INSTANCE_PARENT_KEY", "APP_INSTANCE.APP_INSTANCE_PARENT_KEY");
        COLUMNS.put("appType", "APP_INSTANCE.APP_INSTANCE_TYPE");
    }

    /**
     * JDBC getLong gives 0 for SQL NULL, so an instance with no parent gets parent key 0, not -1,
     * and the same holds for a missing object or IT resource key.
     */
    private static final QueryProcessor<List<ApplicationInstance>> INSTANCES = new QueryProcessor<List<ApplicationInstance>>() {
        public List<ApplicationInstance> process(ResultSet rs) throws Exception {
            List<ApplicationInstance> instances = new ArrayList<ApplicationInstance>();
            while (rs.next()) {
                ApplicationInstance instance = new ApplicationInstance(rs.getString("APP_INSTANCE_NAME"),
                        rs.getString("APP_INSTANCE_DISPLAY_NAME"), rs.getString("APP_INSTANCE_DESCRIPTION"),
                        rs.getLong("OBJECT_KEY"), rs.getLong("ITRESOURCE_KEY"), rs.getString("OBJ_NAME"), rs.getString("SVR_NAME"));
                instance.setApplicationInstanceKey(rs.getLong("APP_INSTANCE_KEY"));
                instance.setParentKey(rs.getLong("APP_INSTANCE_PARENT_KEY"));
                // Only the text "1" marks an instance deleted; "0", null or any other value reads
                // as not deleted.
                instance.setSoftDelete("1".equals(rs.getString("APP_INSTANCE_IS_SOFT_DELETE")));
                // The type check ignores case, so "DISCONNECTED" and "disconnected" both give
                // Disconnected. Any other value leaves the type as the constructor set it.
                if (ApplicationInstance.TYPE.Disconnected.name().equalsIgnoreCase(rs.getString("APP_INSTANCE_TYPE"))) {
                    instance.setType(ApplicationInstance.TYPE.Disconnected);
                }
                instances.add(instance);
            }
            return instances;
        }
    };

    /**
     * The application instances that match the criteria, each with its account form and child
     * forms; the config parameters may name the attribute to sort by (SORTEDBY) and the order
     * (SORTORDER, ascending unless it says descending).
     */
    public static List<ApplicationInstance> findAppInstances(SearchCriteria criteria, Map<?, ?> configParams)
            throws GenericAppInstanceServiceException {
        // Only unchecked exceptions are wrapped, so a database failure raised as a
        // RuntimeException reaches callers as the checked service exception.
        try {
            return searchAppInstances(criteria, configParams);
        } catch (RuntimeException e) {
            throw new GenericAppInstanceServiceException(e);
        }
    }

    private static List<ApplicationInstance> searchAppInstances(SearchCriteria criteria, Map<?, ?> configParams) {
        List<Object> values = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder(SELECT);
        // Null criteria means no WHERE clause, so every row comes back, soft-deleted ones
        // included. Otherwise the condition from SearchCriteriaSql is appended, and the values it
        // adds to the list become the bind parameters, in the order it adds them.
        if (criteria != null) {
            sql.append(" WHERE ").append(new SearchCriteriaSql(COLUMNS).toSql(criteria, values));
        }
        // With SORTEDBY "displayName" the query ends ORDER BY
        // APP_INSTANCE.APP_INSTANCE_DISPLAY_NAME. With "foo", no config map or no SORTEDBY it
        // sorts by APP_INSTANCE_KEY. Only mapped column text enters the SQL, never the config
        // value itself.
        Object sortedBy = configParams == null ? null : configParams.get(ApplicationInstanceService.ConfigParam.SORTEDBY.name());
        String sortColumn = sortedBy == null ? null : COLUMNS.get(sortedBy.toString());
        sql.append(" ORDER BY ").append(sortColumn == null ? "APP_INSTANCE.APP_INSTANCE_KEY" : sortColumn);
        Object sortOrder = configParams == null ? null : configParams.get(ApplicationInstanceService.ConfigParam.SORTORDER.name());
        // "desc", "Descending" and "DESC" all give DESC, since only the upper-cased prefix is
        // tested. "ASC", any other text or null keeps the default ascending order.
        if (sortOrder != null && sortOrder.toString().toUpperCase().startsWith("DESC")) {
            sql.append(" DESC");
        }
        List<ApplicationInstance> instances = new DBAccessTemplate().executeQuery(sql.toString(), values.toArray(), INSTANCES);
        // Each instance starts its own chain of queries for the account form, its fields and
        // properties, and the child forms, so the cost grows with the number of instances found.
        for (ApplicationInstance instance : instances) {
            FormInfo accountForm = getAccountForm(instance.getObjectKey());
            instance.setAccountForm(accountForm);
            // An instance whose resource object has no account form gets an empty child-form list
            // rather than null.
            instance.setChildForms(accountForm == null ? new ArrayList<FormInfo>() : getChildForms(accountForm.getFormKey()));
        }
        return instances;
    }

    /** The process form of the resource object's provisioning process, or null when it has none. */
    static FormInfo getAccountForm(long objectKey) {
        // The query has no ORDER BY, so when several joined rows match, first keeps whichever row
        // the database returns first. An object with no PKG, TOS or SDK chain yields null.
        return first(new DBAccessTemplate().executeQuery(FORM_OF_OBJECT + "OBJ.OBJ_KEY = ?",
                new Object[] { Long.valueOf(objectKey) }, FORMS));
    }

    /** The process form of the named resource object's provisioning process, or null when it has none. */
    static FormInfo getAccountForm(String objectName) {
        return first(new DBAccessTemplate().executeQuery(FORM_OF_OBJECT + "OBJ.OBJ_NAME = ?", new Object[] { objectName },
                FORMS));
    }

    /** The child forms of the active version of the given form. */
    static ArrayList<FormInfo> getChildForms(long formKey) {
        // SDK appears twice: as PARENT, to match the link against the parent's active version, and
        // as the child row that is returned. Links made for other versions of the parent are
        // ignored. With no child the processor still returns an empty list, never null.
        return new DBAccessTemplate().executeQuery("SELECT SDK.SDK_KEY, SDK.SDK_NAME FROM SDH, SDK PARENT, SDK "
                + "WHERE SDH.SDH_PARENT_KEY = PARENT.SDK_KEY AND SDH.SDH_PARENT_VERSION = PARENT.SDK_ACTIVE_VERSION "
                + "AND SDH.SDH_CHILD_KEY = SDK.SDK_KEY AND PARENT.SDK_KEY = ?", new Object[] { Long.valueOf(formKey) }, FORMS);
    }

    /** The form of the given key, or null when there is none. */
    static FormInfo getForm(long formKey) {
        return first(new DBAccessTemplate().executeQuery("SELECT SDK.SDK_KEY, SDK.SDK_NAME FROM SDK WHERE SDK.SDK_KEY = ?",
                new Object[] { Long.valueOf(formKey) }, FORMS));
    }

    /**
     * The text ends with " AND ", so each caller appends exactly one condition. It joins the
     * object to its process (PKG), the process to TOS, and TOS to the form.
     */
    private static final String FORM_OF_OBJECT = "SELECT SDK.SDK_KEY, SDK.SDK_NAME FROM OBJ, PKG, TOS, SDK "
            + "WHERE OBJ.OBJ_KEY = PKG.OBJ_KEY AND PKG.PKG_KEY = TOS.PKG_KEY AND TOS.SDK_KEY = SDK.SDK_KEY AND ";

    /**
     * Returns null for an empty list instead of throwing, and callers test for that null.
     */
    private static FormInfo first(List<FormInfo> forms) {
        return forms.isEmpty() ? null : forms.get(0);
    }

    /**
     * FORMS is shared by getAccountForm, getChildForms and getForm, so every form they return
     * already carries its active-version fields.
     */
    private static final QueryProcessor<ArrayList<FormInfo>> FORMS = new QueryProcessor<ArrayList<FormInfo>>() {
        public ArrayList<FormInfo> process(ResultSet rs) throws Exception {
            ArrayList<FormInfo> forms = new ArrayList<FormInfo>();
            while (rs.next()) {
                FormInfo form = new FormInfo();
                form.setFormKey(rs.getLong("SDK_KEY"));
                form.setName(rs.getString("SDK_NAME"));
                forms.add(form);
            }
            // Fields are loaded only after every form row has been read, so their queries run
            // after this result set has been read to its end.
            for (FormInfo form : forms) {
                form.setFormFields(getFormFields(form.getFormKey(), -1));
            }
            return forms;
        }
    };

    /** The properties of a form field (such as "AccountName" or "Account Discriminator") and their values. */
    private static HashMap<String, Object> getFieldProperties(long fieldKey) {
        // Values are read as strings. When a field has two rows with the same property name, the
        // later row overwrites the earlier one in the map.
        return new DBAccessTemplate().executeQuery("SELECT SDP_PROPERTY_NAME, SDP_PROPERTY_VALUE FROM SDP WHERE SDC_KEY = ?",
                new Object[] { Long.valueOf(fieldKey) }, new QueryProcessor<HashMap<String, Object>>() {
                    public HashMap<String, Object> process(ResultSet rs) throws Exception {
                        HashMap<String, Object> properties = new HashMap<String, Object>();
                        while (rs.next()) {
                            properties.put(rs.getString(1), rs.getString(2));
                        }
                        return properties;
                    }
                });
    }

    /** The fields of the given version of the form (its active version for -1), in their order. */
    static List<FormField> getFormFields(long formKey, int version) {
        // The bind order follows the SQL text. The version placeholder comes before the form key,
        // so version 3 of form 7 gives the parameters {3, 7}. Version -1 compares against
        // SDK_ACTIVE_VERSION and binds only {7}.
        String versionCondition = version < 0 ? "SDC.SDC_VERSION = SDK.SDK_ACTIVE_VERSION" : "SDC.SDC_VERSION = ?";
        Object[] params = version < 0 ? new Object[] { Long.valueOf(formKey) }
                : new Object[] { Integer.valueOf(version), Long.valueOf(formKey) };
        // SDC_ORDER fixes the field order. A form or version with no fields gives an empty list.
        return new DBAccessTemplate().executeQuery("SELECT SDC.SDC_KEY, SDC.SDC_NAME, SDC.SDC_LABEL, SDC.SDC_FIELD_TYPE, SDC.SDC_VARIANT_TYPE "
                + "FROM SDC, SDK WHERE SDC.SDK_KEY = SDK.SDK_KEY AND " + versionCondition + " AND SDK.SDK_KEY = ? "
                + "ORDER BY SDC.SDC_ORDER", params, new QueryProcessor<List<FormField>>() {
                    public List<FormField> process(ResultSet rs) throws Exception {
                        List<FormField> fields = new ArrayList<FormField>();
                        while (rs.next()) {
                            FormField field = new FormField();
                            field.setName(rs.getString("SDC_NAME"));
                            field.setLabel(rs.getString("SDC_LABEL"));
                            field.setType(rs.getString("SDC_FIELD_TYPE"));
                            field.setVariantType(rs.getString("SDC_VARIANT_TYPE"));
                            // This runs one more query per field while the field rows are still
                            // being read, so loading a form with n fields costs n + 1 queries.
                            field.setProperties(getFieldProperties(rs.getLong("SDC_KEY")));
                            fields.add(field);
                        }
                        return fields;
                    }
                });
    }

    private static final QueryProcessor<String> FIRST_STRING = new QueryProcessor<String>() {
        public String process(ResultSet rs) throws Exception {
            // Reads only the first row, and any further rows are ignored. It returns null both
            // when there is no row and when the column is SQL NULL, so callers cannot tell the two
            // apart.
            return rs.next() ? rs.getString(1) : null;
        }
    };

    /** The first column of the first row that the query finds, null when it finds none. */
    static String first(String sql, Object... params) {
        return new DBAccessTemplate().executeQuery(sql, params, FIRST_STRING);
    }

    /** The number that a column's text holds (the database may give it in exponent form). */
    private static long toLong(String number) {
        // "42" gives 42, "1.5E2" gives 150, and "12.9" gives 12 because the fraction is dropped. A
        // null argument makes the BigDecimal constructor throw NullPointerException.
        return new BigDecimal(number).longValue();
    }

    /**
     * Each value becomes text through String.valueOf, and null becomes "null". Calling it with no
     * arguments gives an empty array, as the blank-name error uses.
     */
    private static Serializable[] params(Object... values) {
        Serializable[] params = new Serializable[values.length];
        for (int i = 0; i < values.length; i++) {
            params[i] = String.valueOf(values[i]);
        }
        return params;
    }

    /**
     * Checks a new application instance: it has a name that no other instance has, and no
     * instance joins its resource object to its IT resource yet.
     */
    public static void validateApplicationInstance(ApplicationInstance instance) throws GenericAppInstanceServiceException,
            DuplicateApplicationInstanceNameException, DuplicateApplicationInstanceException {
        String name = instance.getApplicationInstanceName();
        // A name of only whitespace counts as missing. This check runs before any query.
        if (name == null || name.trim().isEmpty()) {
            throw new GenericAppInstanceServiceException("IAM-4069020", LRB.DEFAULT.getString("IAM-4069020"), params());
        }
        // The name rules there run before the duplicate query, so their failure is reported first.
        DisconnectedResourceUtil.validateAppInstanceName(name);
        // The duplicate test matches the pair of resource object and IT resource among instances
        // not soft-deleted. A deleted instance with the same pair does not block, and the name
        // itself is not queried here.
        if (first("SELECT APP_INSTANCE_KEY FROM APP_INSTANCE WHERE OBJECT_KEY = ? AND ITRESOURCE_KEY = ? "
                + "AND APP_INSTANCE_IS_SOFT_DELETE = '0'", Long.valueOf(instance.getObjectKey()),
                Long.valueOf(instance.getItResourceKey())) != null) {
            Serializable[] params = params(instance.getObjectKey(), instance.getItResourceKey());
            throw new DuplicateApplicationInstanceException("IAM-4067027", LRB.DEFAULT.getString("IAM-4067027", params), params);
        }
    }

    /** The name of the IT resource of the key. */
    public static String validateITResource(String itResourceKey) throws ITResourceNotFoundException {
        // Long.valueOf throws NumberFormatException on a key that is not numeric. That unchecked
        // exception propagates as it is, not as ITResourceNotFoundException.
        String name = first("SELECT SVR_NAME FROM SVR WHERE SVR_KEY = ?", Long.valueOf(itResourceKey));
        if (name == null) {
            throw new ITResourceNotFoundException("IAM-4067028", LRB.DEFAULT.getString("IAM-4067028", itResourceKey),
                    params(itResourceKey));
        }
        return name;
    }

    /** The name of the resource object of the key. */
    public static String getResourceName(String objectKey) throws ObjectNotFoundException {
        // A key that is not numeric fails here with NumberFormatException before any query runs.
        String name = first("SELECT OBJ_NAME FROM OBJ WHERE OBJ_KEY = ?", Long.valueOf(objectKey));
        if (name == null) {
            throw new ObjectNotFoundException("IAM-4067029", LRB.DEFAULT.getString("IAM-4067029", objectKey), params(objectKey));
        }
        return name;
    }

    /** The key of the named resource object. */
    public static long validateResourceName(String objectName) throws ObjectNotFoundException {
        // The name must match exactly. The key comes back as text from first and is converted by
        // toLong.
        String key = first("SELECT OBJ_KEY FROM OBJ WHERE OBJ_NAME = ?", objectName);
        if (key == null) {
            throw new ObjectNotFoundException("IAM-4067029", LRB.DEFAULT.getString("IAM-4067029", objectName), params(objectName));
        }
        return toLong(key);
    }

    /** Disconnected for a resource object of that type (OBJ_TYPE), else DOBBased. */
    public static ApplicationInstance.TYPE getAppInstanceType(String objectKey) {
        // Unlike the search mapping, this comparison is case-sensitive, so OBJ_TYPE "disconnected"
        // gives DOBBased. A missing object also gives DOBBased, because null matches nothing.
        return ApplicationInstance.TYPE.Disconnected.name().equals(first("SELECT OBJ_TYPE FROM OBJ WHERE OBJ_KEY = ?",
                Long.valueOf(objectKey))) ? ApplicationInstance.TYPE.Disconnected : ApplicationInstance.TYPE.DOBBased;
    }

    /** Whether the resource object is a trusted source (OBJ_TRUSTED_SOURCE). */
    public static boolean isTrustedResource(String objectKey) {
        // Only the text "1" counts as trusted, so a missing object or a null column gives false.
        return "1".equals(first("SELECT OBJ_TRUSTED_SOURCE FROM OBJ WHERE OBJ_KEY = ?", Long.valueOf(objectKey)));
    }

    /**
     * The resource object that the object depends on (table OBD), or -1 when it depends on none.
     */
    public static long getParentResourceObjectKey(long childObjectKey) {
        // When OBD holds several rows for the child, the first one returned wins.
        String key = first("SELECT OBD_PARENT_OBJ_KEY FROM OBD WHERE OBD_CHILD_OBJ_KEY = ?", Long.valueOf(childObjectKey));
        return key == null ? -1L : toLong(key);
    }

    /**
     * Checks the parent of an application instance: an instance that is not deleted, of the
     * resource object that the instance's own object depends on.
     */
    public static void validateParentAppInstance(long parentKey, long objectKey) throws GenericAppInstanceServiceException {
        // The parent must exist and not be soft-deleted. For example, if object 20 depends on
        // object 10, a parent instance with OBJECT_KEY 10 passes and one with 11 fails. If the
        // object depends on none, the parent's object key is compared against -1.
        String parentObject = first("SELECT OBJECT_KEY FROM APP_INSTANCE WHERE APP_INSTANCE_KEY = ? "
                + "AND APP_INSTANCE_IS_SOFT_DELETE = '0'", Long.valueOf(parentKey));
        if (parentObject == null || toLong(parentObject) != getParentResourceObjectKey(objectKey)) {
            Serializable[] params = params(parentKey, objectKey);
            throw new GenericAppInstanceServiceException("IAM-4067030", LRB.DEFAULT.getString("IAM-4067030", params), params);
        }
    }

    /**
     * Checks the data set of an application instance: none, or one of the request data sets of
     * its resource object.
     */
    public static void validateDataSetName(String objectName, String dataSetName) throws RequestDataSetNotFoundException {
        // A null or empty data set name is accepted without reading any data sets.
        if (dataSetName == null || dataSetName.isEmpty()) {
            return;
        }
        for (RequestDataSet dataSet : getRequestDataSets(objectName)) {
            // Names are compared case-sensitively, and the first exact match ends the check.
            if (dataSetName.equals(dataSet.getName())) {
                return;
            }
        }
        throw new RequestDataSetNotFoundException("IAM-4067031", LRB.DEFAULT.getString("IAM-4067031", dataSetName),
                params(dataSetName, objectName));
    }

    private static List<RequestDataSet> getRequestDataSets(String objectName) {
        try {
            // Every failure, checked or not, becomes an IllegalStateException. Callers therefore
            // see an unchecked exception instead of the request service's own, and a null result
            // is treated as an empty list.
            List<RequestDataSet> dataSets = Platform.getService(RequestDataSetService.class).getRequestDataSets(
                    OIMType.ApplicationInstance, objectName);
            return dataSets == null ? new ArrayList<RequestDataSet>() : dataSets;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the request data sets of " + objectName, e);
        }
    }

    /**
     * The data set of the named application instance: the first request data set of its resource
     * object, or "" when it has none.
     */
    public static String getApplicationInstanceDataSetName(String appInstanceName)
            throws ApplicationInstanceNotFoundException, GenericAppInstanceServiceException {
        // The criteria match only the name and pass no config, so soft-deleted instances are
        // included and the result is sorted by key. The lowest-keyed match is the one used.
        List<ApplicationInstance> instances = findAppInstances(new SearchCriteria("appInstanceName", appInstanceName,
                SearchCriteria.Operator.EQUAL), null);
        if (instances.isEmpty()) {
            throw new ApplicationInstanceNotFoundException("IAM-40700016", LRB.DEFAULT.getString("IAM-40700016",
                    appInstanceName), params(appInstanceName));
        }
        List<RequestDataSet> dataSets = getRequestDataSets(instances.get(0).getObjectName());
        // "" rather than null when the resource object has no data set. Only the first of several
        // data sets is returned.
        return dataSets.isEmpty() ? "" : dataSets.get(0).getName();
    }

    /** Stores a new application instance; its key, the next of APP_INSTANCE_SEQ, is returned. */
    public static long insertIntoAppInstanceTable(ApplicationInstance instance) throws GenericAppInstanceServiceException {
        try {
            DBAccessTemplate template = new DBAccessTemplate();
            // The key is drawn before the insert so that it can be written and returned. If the
            // sequence query gives no row, toLong fails with an unchecked exception, which is
            // wrapped below.
            long key = toLong(first("SELECT NEXT VALUE FOR APP_INSTANCE_SEQ"));
            // New rows always start with the soft-delete flag '0'. A null type is stored as SQL
            // NULL, and the parent key is stored as given, so 0 when the instance has none.
            template.executeUpdate("INSERT INTO APP_INSTANCE (APP_INSTANCE_KEY, APP_INSTANCE_NAME, APP_INSTANCE_DISPLAY_NAME, "
                    + "APP_INSTANCE_DESCRIPTION, OBJECT_KEY, ITRESOURCE_KEY, APP_INSTANCE_PARENT_KEY, APP_INSTANCE_IS_SOFT_DELETE, "
                    + "APP_INSTANCE_TYPE) VALUES (?, ?, ?, ?, ?, ?, ?, '0', ?)", new Object[] { Long.valueOf(key),
                    instance.getApplicationInstanceName(), instance.getDisplayName(), instance.getDescription(),
                    Long.valueOf(instance.getObjectKey()), Long.valueOf(instance.getItResourceKey()),
                    Long.valueOf(instance.getParentKey()), instance.getType() == null ? null : instance.getType().name() });
            return key;
        } catch (RuntimeException e) {
            throw new GenericAppInstanceServiceException(e);
        }
    }

    /** Stores the display name, description, IT resource, parent and type of an application instance. */
    public static void updateAppInstanceRecordInTable(ApplicationInstance instance) throws GenericAppInstanceServiceException {
        int rows;
        try {
            // The name and resource object are never changed here. Soft-deleted rows are updated
            // too, since the WHERE clause tests only the key.
            rows = new DBAccessTemplate().executeUpdate("UPDATE APP_INSTANCE SET APP_INSTANCE_DISPLAY_NAME = ?, "
                    + "APP_INSTANCE_DESCRIPTION = ?, ITRESOURCE_KEY = ?, APP_INSTANCE_PARENT_KEY = ?, APP_INSTANCE_TYPE = ? "
                    + "WHERE APP_INSTANCE_KEY = ?", new Object[] { instance.getDisplayName(), instance.getDescription(),
                    Long.valueOf(instance.getItResourceKey()), Long.valueOf(instance.getParentKey()),
                    instance.getType() == null ? null : instance.getType().name(),
                    Long.valueOf(instance.getApplicationInstanceKey()) });
        } catch (RuntimeException e) {
            throw new GenericAppInstanceServiceException(e);
        }
        // The catch always throws, so rows is assigned whenever this line runs. Zero rows means no
        // instance has that key.
        if (rows == 0) {
            Serializable[] params = params(instance.getApplicationInstanceKey());
            throw new GenericAppInstanceServiceException("IAM-40700015", LRB.DEFAULT.getString("IAM-40700015", params), params);
        }
    }

    /** Marks an application instance deleted; one that is not there, or already deleted, fails. */
    public static void softDeleteAppInstance(long appInstanceKey) throws GenericAppInstanceServiceException {
        // The flag test in the WHERE clause makes a second call on the same instance match no row
        // and fail. Unchecked database errors are not wrapped here, unlike in the insert and
        // update.
        int rows = new DBAccessTemplate().executeUpdate("UPDATE APP_INSTANCE SET APP_INSTANCE_IS_SOFT_DELETE = '1' "
                + "WHERE APP_INSTANCE_KEY = ? AND APP_INSTANCE_IS_SOFT_DELETE = '0'", new Object[] { Long.valueOf(appInstanceKey) });
        if (rows == 0) {
            Serializable[] params = params(appInstanceKey);
            throw new GenericAppInstanceServiceException("IAM-40700015", LRB.DEFAULT.getString("IAM-40700015", params), params);
        }
    }

    /**
     * After an application instance is deleted, marks its entitlements (those of its resource
     * object and IT resource) deleted, for the entitlement post-delete task to clean up.
     */
    public static void postDeleteAppInstance(long appInstanceKey) {
        // The subquery ignores the soft-delete flag, so this works after softDeleteAppInstance has
        // run. The row count is not checked, so an instance with no entitlements simply changes
        // nothing.
        new DBAccessTemplate().executeUpdate("UPDATE ENT_LIST SET ENT_VALID = '0' WHERE EXISTS (SELECT 1 FROM APP_INSTANCE "
                + "WHERE APP_INSTANCE.APP_INSTANCE_KEY = ? AND APP_INSTANCE.OBJECT_KEY = ENT_LIST.OBJ_KEY "
                + "AND APP_INSTANCE.ITRESOURCE_KEY = ENT_LIST.SVR_KEY)", new Object[] { Long.valueOf(appInstanceKey) });
    }
}

package oracle.iam.provisioning.util;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.FormField;
import oracle.iam.provisioning.vo.FormInfo;

/**
 * The stored application instances (table APP_INSTANCE): searched with their resource object,
 * IT resource, account form and child forms.
 */
public class ApplicationInstanceUtil {

    private static final String SELECT = "SELECT APP_INSTANCE.APP_INSTANCE_KEY, APP_INSTANCE.APP_INSTANCE_NAME, "
            + "APP_INSTANCE.APP_INSTANCE_DISPLAY_NAME, APP_INSTANCE.APP_INSTANCE_DESCRIPTION, APP_INSTANCE.OBJECT_KEY, "
            + "APP_INSTANCE.ITRESOURCE_KEY, APP_INSTANCE.APP_INSTANCE_PARENT_KEY, APP_INSTANCE.APP_INSTANCE_IS_SOFT_DELETE, "
            + "APP_INSTANCE.APP_INSTANCE_TYPE, OBJ.OBJ_NAME, SVR.SVR_NAME FROM APP_INSTANCE "
            + "LEFT JOIN OBJ ON OBJ.OBJ_KEY = APP_INSTANCE.OBJECT_KEY LEFT JOIN SVR ON SVR.SVR_KEY = APP_INSTANCE.ITRESOURCE_KEY";

    /** The search attributes of an application instance and the columns that hold them. */
    private static final Map<String, String> COLUMNS = new HashMap<String, String>();

    static {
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

    private static final QueryProcessor<List<ApplicationInstance>> INSTANCES = new QueryProcessor<List<ApplicationInstance>>() {
        public List<ApplicationInstance> process(ResultSet rs) throws Exception {
            List<ApplicationInstance> instances = new ArrayList<ApplicationInstance>();
            while (rs.next()) {
                ApplicationInstance instance = new ApplicationInstance(rs.getString("APP_INSTANCE_NAME"),
                        rs.getString("APP_INSTANCE_DISPLAY_NAME"), rs.getString("APP_INSTANCE_DESCRIPTION"),
                        rs.getLong("OBJECT_KEY"), rs.getLong("ITRESOURCE_KEY"), rs.getString("OBJ_NAME"), rs.getString("SVR_NAME"));
                instance.setApplicationInstanceKey(rs.getLong("APP_INSTANCE_KEY"));
                instance.setParentKey(rs.getLong("APP_INSTANCE_PARENT_KEY"));
                instance.setSoftDelete("1".equals(rs.getString("APP_INSTANCE_IS_SOFT_DELETE")));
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
        try {
            return searchAppInstances(criteria, configParams);
        } catch (RuntimeException e) {
            throw new GenericAppInstanceServiceException(e);
        }
    }

    private static List<ApplicationInstance> searchAppInstances(SearchCriteria criteria, Map<?, ?> configParams) {
        List<Object> values = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder(SELECT);
        if (criteria != null) {
            sql.append(" WHERE ").append(new SearchCriteriaSql(COLUMNS).toSql(criteria, values));
        }
        Object sortedBy = configParams == null ? null : configParams.get(ApplicationInstanceService.ConfigParam.SORTEDBY.name());
        String sortColumn = sortedBy == null ? null : COLUMNS.get(sortedBy.toString());
        sql.append(" ORDER BY ").append(sortColumn == null ? "APP_INSTANCE.APP_INSTANCE_KEY" : sortColumn);
        Object sortOrder = configParams == null ? null : configParams.get(ApplicationInstanceService.ConfigParam.SORTORDER.name());
        if (sortOrder != null && sortOrder.toString().toUpperCase().startsWith("DESC")) {
            sql.append(" DESC");
        }
        List<ApplicationInstance> instances = new DBAccessTemplate().executeQuery(sql.toString(), values.toArray(), INSTANCES);
        for (ApplicationInstance instance : instances) {
            FormInfo accountForm = getAccountForm(instance.getObjectKey());
            instance.setAccountForm(accountForm);
            instance.setChildForms(accountForm == null ? new ArrayList<FormInfo>() : getChildForms(accountForm.getFormKey()));
        }
        return instances;
    }

    /** The process form of the resource object's provisioning process, or null when it has none. */
    static FormInfo getAccountForm(long objectKey) {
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
        return new DBAccessTemplate().executeQuery("SELECT SDK.SDK_KEY, SDK.SDK_NAME FROM SDH, SDK PARENT, SDK "
                + "WHERE SDH.SDH_PARENT_KEY = PARENT.SDK_KEY AND SDH.SDH_PARENT_VERSION = PARENT.SDK_ACTIVE_VERSION "
                + "AND SDH.SDH_CHILD_KEY = SDK.SDK_KEY AND PARENT.SDK_KEY = ?", new Object[] { Long.valueOf(formKey) }, FORMS);
    }

    /** The form of the given key, or null when there is none. */
    static FormInfo getForm(long formKey) {
        return first(new DBAccessTemplate().executeQuery("SELECT SDK.SDK_KEY, SDK.SDK_NAME FROM SDK WHERE SDK.SDK_KEY = ?",
                new Object[] { Long.valueOf(formKey) }, FORMS));
    }

    private static final String FORM_OF_OBJECT = "SELECT SDK.SDK_KEY, SDK.SDK_NAME FROM OBJ, PKG, TOS, SDK "
            + "WHERE OBJ.OBJ_KEY = PKG.OBJ_KEY AND PKG.PKG_KEY = TOS.PKG_KEY AND TOS.SDK_KEY = SDK.SDK_KEY AND ";

    private static FormInfo first(List<FormInfo> forms) {
        return forms.isEmpty() ? null : forms.get(0);
    }

    private static final QueryProcessor<ArrayList<FormInfo>> FORMS = new QueryProcessor<ArrayList<FormInfo>>() {
        public ArrayList<FormInfo> process(ResultSet rs) throws Exception {
            ArrayList<FormInfo> forms = new ArrayList<FormInfo>();
            while (rs.next()) {
                FormInfo form = new FormInfo();
                form.setFormKey(rs.getLong("SDK_KEY"));
                form.setName(rs.getString("SDK_NAME"));
                forms.add(form);
            }
            for (FormInfo form : forms) {
                form.setFormFields(getFormFields(form.getFormKey(), -1));
            }
            return forms;
        }
    };

    /** The properties of a form field (such as "AccountName" or "Account Discriminator") and their values. */
    private static HashMap<String, Object> getFieldProperties(long fieldKey) {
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
        String versionCondition = version < 0 ? "SDC.SDC_VERSION = SDK.SDK_ACTIVE_VERSION" : "SDC.SDC_VERSION = ?";
        Object[] params = version < 0 ? new Object[] { Long.valueOf(formKey) }
                : new Object[] { Integer.valueOf(version), Long.valueOf(formKey) };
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
                            field.setProperties(getFieldProperties(rs.getLong("SDC_KEY")));
                            fields.add(field);
                        }
                        return fields;
                    }
                });
    }
}

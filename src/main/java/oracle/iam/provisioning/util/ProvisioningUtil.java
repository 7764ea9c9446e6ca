package oracle.iam.provisioning.util;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.ChildTableRecord;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.provisioning.vo.FormField;
import oracle.iam.provisioning.vo.FormInfo;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;

/**
 * Helpers of the provisioning handlers and services: the exceptions they end events with, the
 * keys that tie users, accounts and entitlement grants together, and the orchestration
 * parameters they read.
 */
public class ProvisioningUtil {

    /** The orchestration parameter that marks an account as a service account. */
    private static final String SERVICE_ACCOUNT_PARAM = "serviceaccount";

    private static String message(String errorCode, Object[] params) {
        // Without arguments the plain message of the error code is looked up; with them the
        // message is formatted with the arguments.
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
            // The additional message goes after the error code's message, split by one space; the
            // arguments are still passed on separately.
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
        // A stored key that isn't a whole number throws NumberFormatException.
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
        // LinkedHashSet keeps the first-seen order and drops repeats: grants with keys 5, 3, 5
        // give [5, 3]. A null list gives an empty set.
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
        // A Boolean is kept as it is. Any other value is read from its text: "true" in any case is
        // true, and anything else ("yes", "1") is false.
        return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString());
    }

    /** The id of the request that the current call runs for, from the request data of the context; null outside a request. */
    public static String getRequestId() {
        Object value = ContextManager.getValue("requestData");
        // Request data that isn't a map gives no id.
        value = value instanceof java.util.Map ? ((java.util.Map<?, ?>) value).get("requestId") : null;
        if (value instanceof ContextAware) {
            // The id may be wrapped as ContextAware; its plain value is used.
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
            // With no child data there is nothing to contradict the entitlement.
            return true;
        }
        Object value = childData.get(getEntitlementFormFieldLabel(entitlement));
        // A missing value counts as fitting. Values are compared by their text, so a Long 5 fits
        // the code "5".
        return value == null || String.valueOf(value).equals(entitlement.getEntitlementCode());
    }

    /** Puts the entitlement's code into the child data, under the entitlement's form field. */
    public static void updateChildData(Entitlement entitlement, HashMap<String, Object> childData) {
        if (childData != null) {
            childData.put(getEntitlementFormFieldLabel(entitlement), entitlement.getEntitlementCode());
        }
    }

    /**
     * Whether the provisioning configuration lets the child data of the form (FORM_KEY) be
     * provisioned: the process holds a task that a row inserted into that child table triggers.
     * Without a form there is nothing to check against, and the configuration is not valid.
     */
    public static boolean isConfigurationValid(HashMap<String, Object> configCheckMap) {
        // The map must not be null. FORM_KEY is read through its text, so a value that isn't a
        // whole number throws NumberFormatException.
        Object formKey = configCheckMap.get("FORM_KEY");
        if (formKey == null) {
            return false;
        }
        return new DBAccessTemplate().executeQuery("SELECT 1 FROM MIL WHERE MIL_TRIGGER_TYPE = 'Insert' AND "
                + "MIL_CHILD_TABLE_NAME = (SELECT SDK_NAME FROM SDK WHERE SDK_KEY = ?)",
                new Object[] { Long.valueOf(formKey.toString()) }, new QueryProcessor<Boolean>() {
                    public Boolean process(ResultSet rs) throws Exception {
                        // True as soon as one matching task exists.
                        return Boolean.valueOf(rs.next());
                    }
                }).booleanValue();
    }

    /**
     * Refuses the operation when it needs the workflow server and workflows are disabled: a
     * disconnected application instance is fulfilled by a workflow, and so is a request sent for
     * more information (no type).
     */
    public static void checkSOA(ApplicationInstance.TYPE appInstanceType, String operation)
            throws GenericProvisioningException {
        // A null type counts as needing a workflow, the same as Disconnected.
        if ((appInstanceType == null || appInstanceType == ApplicationInstance.TYPE.Disconnected)
                && RequestUtil.getInstance().isWorkflowsDisabled()) {
            throw new GenericProvisioningException("Workflows are disabled: " + operation);
        }
    }

    /**
     * Points the requests that wait on the account's request at the account: the AccountKey of
     * each of their target entities is set to the account's key.
     */
    public static void updateDependentRequests(List<Request> dependentRequests, String accountKey) throws Exception {
        RequestInternalService requestService = Platform.getService(RequestInternalService.class);
        // The list must not be null. An empty list updates nothing.
        for (Request request : dependentRequests) {
            List<RequestBeneficiaryEntity> entities = new ArrayList<RequestBeneficiaryEntity>();
            // The entities are taken from the complete request data loaded by id, not from the
            // passed request.
            Request complete = requestService.getCompleteRequestData(request.getRequestID());
            for (Beneficiary beneficiary : complete.getBeneficiaries()) {
                for (RequestBeneficiaryEntity entity : beneficiary.getTargetEntities()) {
                    List<RequestBeneficiaryEntityAttribute> data = entity.getEntityData();
                    if (data == null) {
                        data = new ArrayList<RequestBeneficiaryEntityAttribute>();
                        entity.setEntityData(data);
                    }
                    RequestBeneficiaryEntityAttribute attribute = null;
                    // No break here: with several AccountKey attributes the last one is the one
                    // set.
                    for (RequestBeneficiaryEntityAttribute a : data) {
                        if ("AccountKey".equals(a.getName())) {
                            attribute = a;
                        }
                    }
                    if (attribute == null) {
                        data.add(new RequestBeneficiaryEntityAttribute("AccountKey", accountKey,
                                RequestBeneficiaryEntityAttribute.TYPE.String));
                    } else {
                        attribute.setValue(accountKey);
                    }
                    entities.add(entity);
                }
            }
            // One update per request, carrying the entities of all its beneficiaries.
            requestService.updateRequestData(request.getRequestID(), entities, null);
        }
    }

    /**
     * Whether a revoke of the grant is under way: a task of the account's process that a row
     * deleted from the grant's child table triggers is still open for the grant's row.
     */
    public static boolean isRevokeEntTaskPresent(EntitlementInstance entitlementInstance) {
        return new DBAccessTemplate().executeQuery("SELECT 1 FROM OSI JOIN MIL ON MIL.MIL_KEY = OSI.MIL_KEY "
                + "JOIN SCH ON SCH.SCH_KEY = OSI.SCH_KEY JOIN OIU ON OIU.ORC_KEY = OSI.ORC_KEY "
                + "WHERE OIU.OIU_KEY = ? AND MIL.MIL_TRIGGER_TYPE = 'Delete' AND OSI.OSI_CHILD_TABLE_KEY = ? "
                + "AND SCH.SCH_STATUS IN ('P', 'R', 'W')",
                new Object[] { Long.valueOf(entitlementInstance.getAccountKey()),
                        Long.valueOf(entitlementInstance.getChildTablePrimaryKey()) }, new QueryProcessor<Boolean>() {
                    public Boolean process(ResultSet rs) throws Exception {
                        return Boolean.valueOf(rs.next());
                    }
                }).booleanValue();
    }

    /**
     * Drops the grants among the given ones that are still pending (provisioning or waiting):
     * nothing of them stands on the target, so there is nothing to revoke.
     */
    public static void cleanupPendingEntitlements(Set<String> entAssignKeys) {
        DBAccessTemplate template = new DBAccessTemplate();
        for (String key : entAssignKeys) {
            // Only rows whose status is PROVISIONING or WAITING are deleted, so grants in any
            // other status stay. Each key must parse as a long. One statement runs per key.
            template.executeUpdate("DELETE FROM ENT_ASSIGN WHERE ENT_ASSIGN_KEY = ? AND ENT_STATUS IN (?, ?)",
                    new Object[] { Long.valueOf(key), ProvisioningConstants.ObjectStatus.PROVISIONING.getId(),
                            ProvisioningConstants.ObjectStatus.WAITING.getId() });
        }
    }

    /**
     * The value of a request attribute as a form holds it: a date as a timestamp, any other value
     * as it is.
     */
    public static Object getEntityAttributeValue(Serializable value) {
        // A Timestamp is already a Date and is returned as it is. A plain Date of 1000 ms becomes
        // a Timestamp of 1000 ms.
        if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)) {
            return new java.sql.Timestamp(((java.util.Date) value).getTime());
        }
        return value;
    }

    /**
     * Writes the segregation-of-duties check values that the orchestration carries into the
     * account's form, each into the form's column of the field.
     */
    public static void updateAccountWithSoDForEntitlement(long accountKey, HashMap orchParameters) {
        List<Object> values = new ArrayList<Object>();
        StringBuilder columns = new StringBuilder();
        String form = queryString("SELECT SDK.SDK_NAME FROM OIU JOIN APP_INSTANCE AI ON AI.APP_INSTANCE_KEY = OIU.APP_INSTANCE_KEY "
                + "JOIN PKG ON PKG.OBJ_KEY = AI.OBJECT_KEY JOIN TOS ON TOS.PKG_KEY = PKG.PKG_KEY "
                + "JOIN SDK ON SDK.SDK_KEY = TOS.SDK_KEY WHERE OIU.OIU_KEY = ?", String.valueOf(accountKey));
        for (String field : Constants.sodFieldSet) {
            Object value = orchParameters.get(field);
            // Orchestration values may come wrapped as ContextAware and are unwrapped to the plain
            // value. Null values are skipped and leave their column unchanged.
            if (value instanceof ContextAware) {
                value = ((ContextAware) value).getObjectValue();
            }
            if (value != null) {
                // Column names are the form name, "_" and the field. A form FORM with field F
                // gives "FORM_F = ?". Fields are joined by ", ".
                columns.append(columns.length() == 0 ? "" : ", ").append(form).append('_').append(field).append(" = ?");
                values.add(value);
            }
        }
        // This is checked only after the loop, so columns built with a null form name are thrown
        // away unused. Nothing is written when no value is carried.
        if (form == null || values.isEmpty()) {
            return;
        }
        // The account key goes last because its placeholder comes after all the SET placeholders.
        values.add(Long.valueOf(accountKey));
        new DBAccessTemplate().executeUpdate("UPDATE " + form + " SET " + columns
                + " WHERE ORC_KEY = (SELECT ORC_KEY FROM OIU WHERE OIU_KEY = ?)", values.toArray());
    }

    /** The name of the IT resource field of the process form, or null when it has none. */
    public static String getITResourceFieldFromProcesssForm(long formKey) {
        // Only a field of the form's active version counts. When several match, the first row is
        // used.
        return new DBAccessTemplate().executeQuery("SELECT SDC_NAME FROM SDC JOIN SDK ON SDK.SDK_KEY = SDC.SDK_KEY "
                + "WHERE SDK.SDK_KEY = ? AND SDC.SDC_FIELD_TYPE = 'ITResourceLookupField' "
                + "AND SDC.SDC_VERSION = SDK.SDK_ACTIVE_VERSION", new Object[] { Long.valueOf(formKey) }, FIRST_STRING);
    }

    /**
     * The rows of the application instance's process form (its account form's table) that belong
     * to the process instance, each a map of column name to value.
     */
    public static List<Map<String, Object>> getProcessFormData(ApplicationInstance appInstance, long processInstanceKey) {
        // There is one map per row, keyed by column label. The list is empty when the process has
        // no rows.
        return new DBAccessTemplate().executeQuery("SELECT * FROM " + appInstance.getAccountForm().getName()
                + " WHERE ORC_KEY = ?", new Object[] { Long.valueOf(processInstanceKey) },
                new QueryProcessor<List<Map<String, Object>>>() {
                    public List<Map<String, Object>> process(ResultSet rs) throws Exception {
                        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                        while (rs.next()) {
                            Map<String, Object> row = new HashMap<String, Object>();
                            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                                row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                            }
                            rows.add(row);
                        }
                        return rows;
                    }
                });
    }

    /** The name of the IT resource that holds the groups of the single sign-on target: the target's own. */
    public static String getGroupTargetITResourceNameForSSO(ApplicationInstance appInstance)
            throws GenericProvisioningException {
        return appInstance.getItResourceName();
    }

    /** The key of the IT resource that holds the groups of the single sign-on target: the target's own. */
    public static long getGroupTargetITResourceKeyForSSO(ApplicationInstance appInstance)
            throws GenericProvisioningException {
        return appInstance.getItResourceKey();
    }

    /**
     * The account form's data from the orchestration's ParentData: the values whose label is a
     * field of the form, under the field's name, and the application instance's IT resource in
     * the form's IT resource field.
     */
    public static HashMap<String, Object> convertOrchDataToProcessParentData(ApplicationInstance appInstance,
            HashMap orchParameters) throws Exception {
        // ParentData must be a map from field label to value, or null. Null gives empty form data.
        HashMap<String, Object> orchParentData = (HashMap<String, Object>) orchParameters.get("ParentData");
        FormInfo form = appInstance.getAccountForm();
        // false: values are taken only by label; a value already keyed by field name is dropped.
        HashMap<String, Object> parentData = byFieldName(form, orchParentData, false);
        String itResourceField = getITResourceFieldFromProcesssForm(form.getFormKey());
        if (itResourceField != null && !itResourceField.isEmpty()) {
            // The IT resource key is stored as its text.
            parentData.put(itResourceField, String.valueOf(appInstance.getItResourceKey()));
        }
        return parentData;
    }

    /**
     * The child data with each record's values under the field names of its child form (form
     * names match case-insensitively); a value already under a field name stays.
     */
    public static HashMap<String, ArrayList<ChildTableRecord>> updateChildTableRecordDataMap(
            ApplicationInstance appInstance, HashMap<String, ArrayList<ChildTableRecord>> childData) {
        if (childData == null || appInstance.getChildForms() == null) {
            return childData;
        }
        for (Map.Entry<String, ArrayList<ChildTableRecord>> entry : childData.entrySet()) {
            for (FormInfo childForm : appInstance.getChildForms()) {
                if (childForm.getName().equalsIgnoreCase(entry.getKey()) && entry.getValue() != null) {
                    for (ChildTableRecord record : entry.getValue()) {
                        // Records are changed in place and the same map is returned. Values under
                        // neither a label nor a name of the form are dropped.
                        record.setChildData(byFieldName(childForm, record.getChildData(), true));
                    }
                }
            }
        }
        return childData;
    }

    private static HashMap<String, Object> byFieldName(FormInfo form, Map<String, Object> data, boolean keepNames) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        if (data == null || form.getFormFields() == null) {
            return result;
        }
        for (FormField field : form.getFormFields()) {
            // When a value is under both the label and the name, the label's wins.
            if (data.containsKey(field.getLabel())) {
                result.put(field.getName(), data.get(field.getLabel()));
            } else if (keepNames && data.containsKey(field.getName())) {
                result.put(field.getName(), data.get(field.getName()));
            }
        }
        return result;
    }

    private static final QueryProcessor<String> FIRST_STRING = new QueryProcessor<String>() {
        public String process(ResultSet rs) throws Exception {
            // Only the first column of the first row is read; any further rows are ignored.
            return rs.next() ? rs.getString(1) : null;
        }
    };

    private static String queryString(String sql, String key) {
        return new DBAccessTemplate().executeQuery(sql, new Object[] { key }, FIRST_STRING);
    }

    /**
     * Whether the grant can be made: its entitlement is stored and valid, and its sunset date,
     * when given, is not before its sunrise date.
     */
    public static boolean isEntitlementInstanceValid(EntitlementInstance entitlementInstance) {
        // The entitlement is reloaded by key, so validity follows the stored entitlement, not the
        // passed object.
        Entitlement entitlement = entitlementInstance.getEntitlement() == null ? null
                : EntitlementUtil.getEntitlement(entitlementInstance.getEntitlement().getEntitlementKey());
        if (entitlement == null || !entitlement.isValid()) {
            return false;
        }
        // Equal dates are valid, and so is a grant with only one of the two dates.
        return entitlementInstance.getValidFromDate() == null || entitlementInstance.getValidToDate() == null
                || !entitlementInstance.getValidToDate().before(entitlementInstance.getValidFromDate());
    }

    /**
     * Ties an account that a process created to its application instance: the instance of the
     * account's resource object (when several, the first by key); and gives it its type, Primary
     * for the user's first account on the instance and Other for the next ones.
     */
    public static void updateAccountWithAppInstanceAndType(long accountKey) throws GenericProvisioningException {
        DBAccessTemplate db = new DBAccessTemplate();
        Long key = Long.valueOf(accountKey);
        // Soft-deleted instances are left out. The ORDER BY together with FIRST_STRING picks the
        // lowest instance key when the resource object has several.
        String appInstanceKey = db.executeQuery("SELECT APP_INSTANCE.APP_INSTANCE_KEY FROM OIU JOIN ORC ON OIU.ORC_KEY = "
                + "ORC.ORC_KEY JOIN TOS ON ORC.TOS_KEY = TOS.TOS_KEY JOIN PKG ON TOS.PKG_KEY = PKG.PKG_KEY JOIN APP_INSTANCE "
                + "ON APP_INSTANCE.OBJECT_KEY = PKG.OBJ_KEY WHERE OIU.OIU_KEY = ? AND APP_INSTANCE.APP_INSTANCE_IS_SOFT_DELETE "
                + "= '0' ORDER BY APP_INSTANCE.APP_INSTANCE_KEY", new Object[] { key }, FIRST_STRING);
        if (appInstanceKey == null) {
            throw new GenericProvisioningException("IAM-4060010", "No application instance for account " + accountKey,
                    new String[] { String.valueOf(accountKey) });
        }
        // Counts the same user's other accounts on that instance; the count comes back as text.
        // "0" makes this account Primary. With one earlier account the count is "1", and the type
        // is Other.
        String others = db.executeQuery("SELECT COUNT(*) FROM OIU WHERE APP_INSTANCE_KEY = ? AND USR_KEY = (SELECT USR_KEY "
                + "FROM OIU WHERE OIU_KEY = ?) AND OIU_KEY <> ?", new Object[] { appInstanceKey, key, key }, FIRST_STRING);
        // COALESCE keeps a type the account already has, so a type is only set when the column is
        // null. The instance key is always overwritten.
        db.executeUpdate("UPDATE OIU SET APP_INSTANCE_KEY = ?, ACCOUNT_TYPE = COALESCE(ACCOUNT_TYPE, ?) WHERE OIU_KEY = ?",
                new Object[] { Long.valueOf(appInstanceKey), "0".equals(others) ? "Primary" : "Other", key });
    }

    /**
     * Ties a group that reconciliation brought from the single sign-on target to the role made,
     * changed or deleted from it. On CREATE and MODIFY the group's process instance becomes the
     * role's (a role is an organization of the legacy API) and the role has the entitlement that
     * its grants give on the instance: value "&lt;instance name&gt;~&lt;role name&gt;", code
     * "&lt;IT resource key&gt;~&lt;role's LDAP GUID&gt;", on the instance's (first) child form. On
     * DELETE that entitlement is deleted.
     */
    public static void processProvisioningEntitiesForRole(String operation, long processInstanceKey,
            ApplicationInstance appInstance, Role role) throws Exception {
        // IT resource key 12 and GUID g give the code "12~g".
        String code = appInstance.getItResourceKey() + "~" + role.getAttribute(RoleManagerConstants.ROLE_LDAP_GUID);
        SearchCriteria criteria = new SearchCriteria(new SearchCriteria("entitlementCode", code,
                SearchCriteria.Operator.EQUAL), new SearchCriteria(new SearchCriteria("objectKey",
                appInstance.getObjectKey(), SearchCriteria.Operator.EQUAL), new SearchCriteria("itResourceKey",
                appInstance.getItResourceKey(), SearchCriteria.Operator.EQUAL), SearchCriteria.Operator.AND),
                SearchCriteria.Operator.AND);
        List<Entitlement> existing = EntitlementUtil.findEntitlements(criteria, null);
        // The operation is matched case-insensitively. Any operation but DELETE is handled as
        // create or modify.
        if ("DELETE".equalsIgnoreCase(operation)) {
            for (Entitlement entitlement : existing) {
                EntitlementUtil.deleteEntitlement(entitlement.getEntitlementKey());
            }
            return;
        }
        new DBAccessTemplate().executeUpdate("UPDATE ORC SET ACT_KEY = ? WHERE ORC_KEY = ?",
                new Object[] { Long.valueOf(role.getEntityId()), Long.valueOf(processInstanceKey) });
        // When several entitlements match, only the first is updated.
        Entitlement entitlement = existing.isEmpty() ? new Entitlement() : existing.get(0);
        entitlement.setEntitlementCode(code);
        entitlement.setEntitlementValue(appInstance.getApplicationInstanceName() + "~" + role.getName());
        entitlement.setDisplayName(role.getDisplayName() == null ? role.getName() : role.getDisplayName());
        Object description = role.getAttribute(RoleManagerConstants.ROLE_DESCRIPTION);
        entitlement.setDescription(description == null ? null : description.toString());
        entitlement.setItResourceKey(appInstance.getItResourceKey());
        entitlement.setObjectKey(appInstance.getObjectKey());
        if (existing.isEmpty()) {
            // The form key is set only on a new entitlement; an existing one keeps its form.
            if (appInstance.getChildForms() != null && !appInstance.getChildForms().isEmpty()) {
                entitlement.setFormKey(appInstance.getChildForms().get(0).getFormKey());
            }
            EntitlementUtil.insertIntoEntitlementTable(entitlement);
        } else {
            EntitlementUtil.updateEntitlement(entitlement);
        }
    }
}

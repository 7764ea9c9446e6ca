package oracle.iam.requestactions.eventhandlers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import Thor.API.Operations.tcFormInstanceOperationsIntf;
import Thor.API.Operations.tcProvisioningOperationsIntf;
import Thor.API.tcResultSet;

import oracle.iam.platform.kernel.EventFailedException;

/**
 * Helpers of the request action handlers that write the data of a request into the process forms
 * of an account: the process instance and form of the account, the fields of the parent and child
 * forms by their labels, and the form data that the orchestration parameters carry.
 */
public class EventHandlerUtil {

    /** The entry of a child form's details that holds the key of its form definition. */
    private static final String CHILD_FORM_DEF_KEY = "childFormDefKey";

    /** The process instance that provisions the account of the given key. */
    public static long getProcessInstanceKey(tcProvisioningOperationsIntf provisioningOps, long accountKey) throws EventFailedException {
        try {
            // Only the first row is read; any exception here is rethrown as EventFailedException
            // with its message and cause.
            tcResultSet rs = provisioningOps.getUserProvisioningProcessInformation(accountKey);
            rs.goToRow(0);
            return rs.getLongValue("Process Instance.Key");
        } catch (Exception e) {
            throw new EventFailedException(e.getMessage(), e);
        }
    }

    public static long getProcessInstanceKey(tcProvisioningOperationsIntf provisioningOps, Long accountKey) throws EventFailedException {
        // A null key throws NullPointerException on unboxing, outside the try, so it is not
        // wrapped in EventFailedException.
        return getProcessInstanceKey(provisioningOps, accountKey.longValue());
    }

    /** The key of the parent form of the process instance; 0 when it has none. */
    public static long getSDKKey(tcFormInstanceOperationsIntf formInstanceOps, long processInstanceKey) throws EventFailedException {
        try {
            return formInstanceOps.getProcessFormDefinitionKey(processInstanceKey);
        } catch (Exception e) {
            throw new EventFailedException(e.getMessage(), e);
        }
    }

    public static long getSDKKey(tcFormInstanceOperationsIntf formInstanceOps, Long processInstanceKey) throws EventFailedException {
        return getSDKKey(formInstanceOps, processInstanceKey.longValue());
    }

    /** The fields of the form version by their labels. */
    public static HashMap<String, String> getParentFormLabelFieldMap(tcFormDefinitionOperationsIntf formDefinitionOps, String formName, long formKey, int version) throws Exception {
        HashMap<String, String> labelFields = new HashMap<String, String>();
        tcResultSet fields = formDefinitionOps.getFormFields(formKey, version);
        for (int i = 0; i < fields.getRowCount(); i++) {
            fields.goToRow(i);
            // Maps label to field name; when two fields share a label, the later row wins.
            labelFields.put(fields.getStringValue("Structure Utility.Additional Columns.Field Label"), fields.getStringValue("Structure Utility.Additional Columns.Name"));
        }
        return labelFields;
    }

    /** The values of the parent form's fields that the parameters carry, by the fields' names; a parameter may name a field by its label or its name. */
    public static HashMap getParentAttributes(HashMap parameters, HashMap<String, String> labelFields) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        for (Map.Entry<String, String> field : labelFields.entrySet()) {
            // The label takes precedence when the parameters hold both the label and the name of a
            // field.
            Object value = parameters.containsKey(field.getKey()) ? parameters.get(field.getKey()) : parameters.get(field.getValue());
            // containsKey, not a null check, so a field given with a null value is kept as null.
            // List values are child form rows and are left to the child form helpers.
            if ((parameters.containsKey(field.getKey()) || parameters.containsKey(field.getValue())) && !(value instanceof List)) {
                attributes.put(field.getValue(), value);
            }
        }
        return attributes;
    }

    /** Whether the parameters carry a value for a field of the parent form. */
    public static boolean isParentFormDataModified(HashMap<String, String> labelFields, HashMap parameters) {
        return !getParentAttributes(parameters, labelFields).isEmpty();
    }

    /**
     * The child forms of the form version by their names: the key of each one's form definition and
     * its fields by their labels.
     */
    public static Map<String, HashMap> getChildFormDetails(tcResultSet childForms, tcFormDefinitionOperationsIntf formDefinitionOps, int version) throws Exception {
        Map<String, HashMap> details = new HashMap<String, HashMap>();
        for (int i = 0; i < childForms.getRowCount(); i++) {
            childForms.goToRow(i);
            long childKey = childForms.getLongValue("Structure Utility.Child Tables.Child Key");
            int childVersion = childForms.getIntValue("Structure Utility.Child Tables.Child Version");
            // Child forms reuse the parent helper, so each detail maps label to field name, plus
            // CHILD_FORM_DEF_KEY to the definition key as text.
            HashMap detail = getParentFormLabelFieldMap(formDefinitionOps, null, childKey, childVersion);
            detail.put(CHILD_FORM_DEF_KEY, String.valueOf(childKey));
            // Keyed by table name, the same key under which the parameters carry a child form's
            // rows.
            details.put(childForms.getStringValue("Structure Utility.Table Name"), detail);
        }
        return details;
    }

    /** Whether the parameters carry rows for one of the child forms. */
    public static boolean isChildFormDataModified(Map<String, HashMap> childFormDetails, HashMap parameters) {
        if (childFormDetails == null) {
            return false;
        }
        for (Iterator it = parameters.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            // Only List values count as child rows; a scalar under a child form's name does not.
            if (childFormDetails.containsKey(key) && parameters.get(key) instanceof List) {
                return true;
            }
        }
        return false;
    }

    /** The values of a child row by the names of the child form's fields; a value may name its field by label or name. */
    public static HashMap getChildAttrMapToPopulate(HashMap childFormDetail, HashMap childData) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        for (Iterator it = childData.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            // A label is turned into its field name; keys that are not labels, field names among
            // them, pass through. Example: detail {"Role"="UD_ROLE"} and row {"Role"="admin",
            // "UD_X"="1"} give {"UD_ROLE"="admin", "UD_X"="1"}.
            Object field = childFormDetail.get(entry.getKey());
            // CHILD_FORM_DEF_KEY is never translated, so a row entry under it keeps that name.
            attributes.put(field != null && !CHILD_FORM_DEF_KEY.equals(entry.getKey()) ? field.toString() : entry.getKey().toString(), entry.getValue());
        }
        return attributes;
    }
}

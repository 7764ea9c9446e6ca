package oracle.iam.application.impl;

import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import Thor.API.tcResultSet;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import oracle.iam.application.impl.spi.ProvisioningConfigManager;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.impl.util.ProcessTaskUtil;
import oracle.iam.application.impl.util.ProvisioningUtil;
import oracle.iam.application.util.Constants;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.util.Utility;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Capability;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.ProvisioningConfig;
import oracle.iam.application.vo.SchemaAttribute;

public class ProvisioningConfigManagerImpl implements ProvisioningConfigManager {

    /**
     * Maps each schema attribute's display name to its SDC key for the given form key and form
     * version; labels not found are absent from the result.
     */
    private HashMap<String, Long> getDisplayNameToSDCKeyMap(long formKey,
            ArrayList<SchemaAttribute> schemaAttributesList, int latestVer) {

        final List<String> displayNamesList = new ArrayList<String>();
        for (SchemaAttribute schemaAttr : schemaAttributesList) {
            displayNamesList.add(schemaAttr.getDisplayName());
        }
        // This quoted, comma-joined string is only printed; the query itself binds each display
        // name through a "?" placeholder.
        String commaSeparatedDisplayNameList = Utility.listToString(displayNamesList, "','");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < displayNamesList.size(); i++) {
            builder.append("?,");
        }
        if (displayNamesList.size() > 0) {
            // Drops the trailing comma from the placeholder list, e.g. three names give "?,?,?".
            builder.deleteCharAt(builder.length() - 1).toString();
        } else {
            builder.append("?");
            // An empty name list would leave the IN list empty, so one placeholder is added with
            // an empty-string value to keep the SQL valid and the bind count equal to the
            // placeholder count.
            displayNamesList.add("");
        }
        System.out.println("Columns list :'" + commaSeparatedDisplayNameList + "' for FormKey : " + formKey
                + "  form version : " + latestVer);
        String stmt = "SELECT SDC_KEY, SDC_LABEL SDCLABEL FROM SDC WHERE SDC_LABEL IN (" + builder
                + ") AND SDC_VERSION = ? AND SDK_KEY = ?";

        // The bind array holds the name list first, followed by version and form key, matching the
        // IN placeholders and then SDC_VERSION and SDK_KEY.
        HashMap<String, Long> sdcLabelToKeyMap = new DBAccessTemplate().executeQuery(stmt,
                new Object[] { displayNamesList, latestVer, formKey },
                new QueryProcessor<HashMap<String, Long>>() {
                    public HashMap<String, Long> process(ResultSet rs) throws Exception {
                        HashMap<String, Long> updatedSDCKeyMap = new HashMap<String, Long>();
                        while (rs.next()) {
                            // If two SDC rows share a label, the last row read wins in the map.
                            updatedSDCKeyMap.put(rs.getString("sdcLabel"), rs.getLong("sdc_key"));
                        }
                        return updatedSDCKeyMap;
                    }
                });
        return sdcLabelToKeyMap;

    }

    /**
     * Compares child forms by exact, case-sensitive name; the result holds the keys
     * "addedFormsList", "updatedFormsList" and "deletedFormsList", and null inputs count as empty
     * lists.
     */
    protected HashMap<String, ArrayList<Form>> findChildFormDelta(List<Form> newFormsList, List<Form> oldFormsList) {

        HashMap<String, ArrayList<Form>> formDelta = new HashMap<String, ArrayList<Form>>();
        ArrayList<Form> updatedFormsList = new ArrayList<Form>();
        ArrayList<Form> addedFormsList = new ArrayList<Form>();
        ArrayList<Form> deletedFormsList = new ArrayList<Form>();

        if (null == newFormsList)
            newFormsList = new ArrayList<Form>();

        if (null == oldFormsList)
            oldFormsList = new ArrayList<Form>();

        boolean contains = false;
        for (Form newForm : newFormsList) {
            contains = false;
            for (Form oldForm : oldFormsList) {
                if (newForm.getName().equals(oldForm.getName())) {
                    System.out.println("Old Child form Name " + oldForm.getName() + " New ChildForm Name : "
                            + newForm.getName());
                    // A matched name goes to the updated list as the new form, so later steps see
                    // the new definition.
                    updatedFormsList.add(newForm);
                    contains = true;
                    break;
                }
            }
            if (!contains)
                addedFormsList.add(newForm);
        }

        // An old form is deleted only when no new form has its name; duplicate names in either
        // list are not merged.
        for (Form oldForm : oldFormsList) {
            contains = false;
            for (Form updatedAttr : updatedFormsList) {
                if (oldForm.getName().equals(updatedAttr.getName()))
                    contains = true;
            }
            if (!contains)
                deletedFormsList.add(oldForm);
        }

        formDelta.put("addedFormsList", addedFormsList);
        formDelta.put("updatedFormsList", updatedFormsList);
        formDelta.put("deletedFormsList", deletedFormsList);
        System.out.println("Printing Child form delta ");
        for (Form addedForms : addedFormsList) {
            System.out.println("Added -->" + addedForms.getName());

        }

        for (Form deletedForms : deletedFormsList) {
            System.out.println("Deleted -->" + deletedForms.getName());
        }
        for (Form updatedForms : updatedFormsList) {
            System.out.println("updated -->" + updatedForms.getName());
        }
        return formDelta;

    }

    /**
     * Returns the latest version of the form with this structure key.
     */
    private int getLatestFormVersions(final tcFormDefinitionOperationsIntf formDefIntf, final long formKey)
            throws Exception {
        HashMap hm = new HashMap();
        hm.put("Structure Utility.Key", String.valueOf(formKey));
        tcResultSet rs = formDefIntf.findForms(hm);
        // Reads only the first row returned for the key; an empty result is not handled here.
        rs.goToRow(0);
        System.out.println("Latest form version : " + rs.getIntValue("Structure Utility.Latest Version"));
        return rs.getIntValue("Structure Utility.Latest Version");

    }

    /**
     * Returns the active version of the form with this structure key, which may differ from the
     * latest version.
     */
    private int getActiveFormVersions(final tcFormDefinitionOperationsIntf formDefIntf, final long formKey)
            throws Exception {
        HashMap hm = new HashMap();
        hm.put("Structure Utility.Key", String.valueOf(formKey));
        tcResultSet rs = formDefIntf.findForms(hm);
        rs.goToRow(0);
        System.out.println("Active form version : " + rs.getIntValue("Structure Utility.Active Version"));
        return rs.getIntValue("Structure Utility.Active Version");

    }

    /**
     * Applies capability changes for the first object class; Manual Fulfillment toggles process
     * tasks, and otherwise the other capabilities are synced against existing tasks.
     */
    public void updateProvisioningConfig(Long objectKey, Application application) throws Exception {
        ApplicationLogger.LOGGER.log(Level.INFO, "Updating Provisioning config");

        long startTime = System.currentTimeMillis();

        boolean hasManualFulfillment = false ;
        Application savedAppOldState;
        List<Capability> oldcaps;
        //update manual fulfillment provisioning config
        ObjectClass objectClass = (ObjectClass) application.getObjectClass().get(0);
        ProvisioningConfig provisioningConfig = objectClass.getProvisioningConfig();
        List<Capability> capabilities = provisioningConfig.getCapability();

        //Get form backend name
        String formBackendName = ((ObjectClass) application.getObjectClass().get(0)).getForm().getBackendName();

        //process tasks for manual fulfillment
        for (Capability cap : capabilities) {
            if (cap.getActionName().equalsIgnoreCase("Manual Fulfillment")) {
                hasManualFulfillment = true;
                // The saved template holds the previous state; when there is none, the old
                // capability list is empty and nothing is toggled.
                savedAppOldState = CommonUtil.getTemplate(application.getApplicationName());
                oldcaps = (null != savedAppOldState) ?
                        ((ObjectClass) savedAppOldState.getObjectClass().get(0)).getProvisioningConfig().getCapability() :
                        new ArrayList<Capability>();
                for (Capability oldcap : oldcaps) {
                    // Tasks change only when the Manual Fulfillment enabled flag differs between
                    // the old and new state.
                    if (oldcap.getActionName().equalsIgnoreCase("Manual Fulfillment") && !oldcap.isEnabled().equals(cap.isEnabled())) {
                        final Long tosKey = getTosKey(objectKey);
                        if (cap.isEnabled()) {
                            addProcessTasksForDisconnectedApp(String.valueOf(tosKey), String.valueOf(objectKey));
                        } else {
                            disableProcessTasksForDisconnectedApp(String.valueOf(tosKey), formBackendName);
                        }
                    }
                }
            }
        }

        // Other capabilities are synced only when Manual Fulfillment is absent from the new
        // capability list.
        if (!hasManualFulfillment){
            // Update other capabilities
            final String updateCapabilityTaskName = formBackendName + " Updated";
            // Picks the top-level tasks of the object's process, leaving out "...Updated" tasks
            // other than this form's own update task and child-table tasks, in ascending key
            // order.
            final String sql =
                    "select MIL_NAME,MIL_KEY,MIL_IS_SOFT_DELETE from mil where tos_key=(select tos.tos_key from tos,pkg,obj where obj.obj_key=pkg.obj_key and pkg.pkg_key=tos.pkg_key and obj.obj_key = ? ) "
                            + "and (MIL_NAME not like '%Updated' or MIL_NAME = ?) and mil_child_table_name is null order by mil_key asc";

            Map<String, TreeMap<String, String>> milMap = new DBAccessTemplate().executeQuery(sql,
                    new Object[]{ objectKey, updateCapabilityTaskName},
                    new QueryProcessor<Map<String, TreeMap<String, String>>>() {
                        public Map<String, TreeMap<String, String>> process(ResultSet rs) throws Exception {
                            HashMap<String, TreeMap<String, String>> milTempMap = new HashMap<String, TreeMap<String, String>>();
                            while (rs.next()) {
                                String milName = rs.getString("MIL_NAME");
                                // Standard capabilities are left out, so they are never enabled,
                                // disabled or added from here.
                                if (Constants.STANDARD_CAPABILITIES.contains(milName)) {
                                    continue;
                                }
                                TreeMap<String, String> milKeymap = new TreeMap<String, String>();
                                milKeymap.put(rs.getString("MIL_KEY"), rs.getString("MIL_IS_SOFT_DELETE"));
                                // Each task name maps to a single key and soft-delete flag; a
                                // repeated name replaces the earlier entry.
                                milTempMap.put(rs.getString("MIL_NAME"),milKeymap);
                            }
                            return milTempMap;
                        }
                    });

            List<Capability> capsToBeAdded = new ArrayList<Capability>();
            List<String> capsToBeDisabled = new ArrayList<String>();
            List<String> capsToBeEnabled = new ArrayList<String>();
            TreeMap<String, String> keyMap;
            boolean taskExists;
            for (Capability capability : capabilities) {
                String str = capability.getActionName();
                taskExists = false;
                for (String key : milMap.keySet()) {
                    // "update" matches only the form's own update task; other known capabilities
                    // match any task whose name contains the capability name, ignoring case.
                    if ("update".equals(str.toLowerCase()) && key.equalsIgnoreCase(updateCapabilityTaskName)
                            || Constants.CAPABILITIES.contains(str.toLowerCase()) && key.toLowerCase().contains(str.toLowerCase())) {
                        taskExists = true;
                        keyMap = milMap.get(key);
                        // A non-null soft-delete flag marks a disabled task, so it is re-enabled;
                        // a null flag with the capability off means the task is disabled.
                        if (capability.isEnabled() && keyMap.firstEntry().getValue() != null) {
                            capsToBeEnabled.add(keyMap.firstEntry().getKey());
                        } else if (!capability.isEnabled() && keyMap.firstEntry().getValue() == null) {
                            capsToBeDisabled.add(keyMap.firstEntry().getKey());
                        }
                    }
                }

                // Capabilities with no matching task are created only when they are enabled.
                if (!taskExists && capability.isEnabled()) {
                    capsToBeAdded.add(capability);
                }
            }
            if (capsToBeAdded.size() > 0) {
                addCapabilities(objectClass.getName(), capsToBeAdded, ProvisioningUtil.getInstance().getTosKeyForProcessForm(objectKey), String.valueOf(objectKey), formBackendName, application);
            }
            for (String capKey : capsToBeEnabled) {
                ProcessTaskUtil.enableProcessTask(capKey);
            }
            for (String capKey : capsToBeDisabled) {
                ProcessTaskUtil.disableProcessTask(capKey);
            }
        }

        long endTime = System.currentTimeMillis();
        ApplicationLogger.LOGGER.log(Level.INFO, "Elapsed time while updating provisioning config :: " + (endTime - startTime));
    }

    /**
     * Maps the IT resource column and the __UID__ attribute to the adapter of the given task; only
     * the first matching attribute is used, and errors are logged rather than thrown.
     */
    private void addAdapterMappingForSAPDelete(Application application, String objectClassName, String adapterName,
            String processTaskName, String tosKey, String processTaskKey) {

        try {
            ObjectClass objectClass = (ObjectClass) application.getObjectClass().get(0);
            List<SchemaAttribute> schemaAttributesList = objectClass.getForm().getSchemaAttribute();

            String fieldName = "__UID__";

            for (SchemaAttribute schemaAttribute : schemaAttributesList) {
                if (fieldName.equalsIgnoreCase(schemaAttribute.getName())) {

                    String itResourceColumnName = ProvisioningUtil.getInstance().getITResourceColumnName(tosKey);

                    ProcessTaskUtil.addAdapterMappingForTask(objectClassName, adapterName, processTaskKey,
                            itResourceColumnName, schemaAttribute.getUdColName(), schemaAttribute.getDisplayName(),
                            null, null);
                    return;
                }
            }
        } catch (Exception e) {
            ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception from Adapter mapping for SAP delete", e);
        }
    }
}

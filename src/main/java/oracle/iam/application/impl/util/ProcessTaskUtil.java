/*
 * Manages process-task configuration through legacy data objects and direct SQL. It creates,
 * updates, soft-disables and re-enables tasks (tcMIL), attaches response codes (tcRSC), builds and
 * removes adapter variable mappings (tcMAV) and repoints status mappings (tcMST). Lookup helpers
 * run parameterised SQL through DBAccessTemplate, and an anonymous QueryProcessor turns each
 * ResultSet into a single key or a name-to-key map. The mapping builders first fetch an adapter's
 * variables by name with getAdapterVariables, then choose field values for each variable and pass
 * each set to createAdapterVariableMapping, so they need a process task key from createProcessTask
 * or getProcessTaskKeyForObjectWithName. Every member is static and the only shared state is the
 * logging label, so calls need no instance or ordering beyond that key dependency.
 */
package oracle.iam.application.impl.util;

import com.thortech.xl.dataobj.tcMAV;
import com.thortech.xl.dataobj.tcMIL;
import com.thortech.xl.dataobj.tcMST;
import com.thortech.xl.dataobj.tcRSC;
import com.thortech.xl.orb.dataaccess.tcError;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.application.exception.ProvisioningConfigurationException;
import oracle.iam.application.impl.ApplicationEngine;
import oracle.iam.application.impl.ApplicationLogger;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;

public class ProcessTaskUtil {
    /**
     * Logging label passed to every entering, exiting and log call so that trace lines carry the
     * fully qualified class name.
     */
    private static String CLASS_NAME = ProcessTaskUtil.class.getName();

    /**
     * Creates a new process task with the given properties
     *
     * @param taskName        - Name of the process task
     * @param tosKey          - The tos key to associate the process task to
     * @param taskProperties  - The properties of the process task. Ex. - MIL_TYPE, MIL_DOES_PROMPT, MIL_DESC Etc.
     * @return String
     */
    public static String createProcessTask(String taskName, String tosKey, Map<String, String> taskProperties) {
        // taskProperties.toString() runs here, before any validation, so a null property map fails
        // with a NullPointerException even when the name check would have rejected the call.
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "createProcessTask", new Object[]{taskName, tosKey,taskProperties.toString()});
        // The data object is built against the tos key with a null task key and an empty row
        // version, which is the form used here for a new row; it is created before the name check,
        // so invalid names still allocate it.
        tcMIL taskDataObject = new tcMIL(CommonUtil.getDataBase(),null,tosKey,new byte[]{});
        if (taskName == null || taskName.isEmpty()) {
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050015"));
            ApplicationLogger.LOGGER.exiting(CLASS_NAME, "createProcessTask");
            throw new ProvisioningConfigurationException(LRB.DEFAULT.getString("IAM-9050015"));
        } else {
            // MIL_NAME is set before the caller's properties are copied, so a MIL_NAME entry in
            // taskProperties replaces taskName; for example taskName "Create User" with {MIL_NAME:
            // "Add User"} saves "Add User".
            taskDataObject.setString("MIL_NAME",taskName);
            // Each map key is used directly as a column name on the data object, so keys must
            // match its column names, such as MIL_TYPE or MIL_DESC; an empty map saves just the
            // name.
            for(Map.Entry<String,String> property:taskProperties.entrySet()) {
                taskDataObject.setString(property.getKey(),property.getValue());
            }
            // A false return from save() hands the object's errors and rejections to
            // handleLegacyDataObjFailure with message code IAM-9050011 and the task name, so the
            // message can identify which task failed.
            if(!taskDataObject.save()) {
                ProvisioningUtil.getInstance().handleLegacyDataObjFailure(taskDataObject.getErrors(),taskDataObject.getRejections(),"IAM-9050011",taskName);         
            }
            // MIL_KEY is read back from the same data object after the save, and this value is
            // what callers pass on as processTaskKey to the mapping and response-code helpers.
            String milKey = taskDataObject.getString("MIL_KEY");
            ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050010", new Object[]{milKey, taskName});
            ApplicationLogger.LOGGER.exiting(CLASS_NAME, "createProcessTask");
            return milKey;        
        }
    }

    /**
     * Loads an existing task by its key, applies each property as a column value, writes it with
     * update() and returns the MIL_NAME read after the update, so a renamed task returns its new
     * name.
     */
    public static String updateProcessTask(String milKey,Map<String,String> taskProperties) throws Exception {
        ApplicationLogger.LOGGER.entering(CLASS_NAME,"updateProcessTask",new Object[]{milKey});
        // Passing only the task key, with null tos key and row version, selects the existing row
        // rather than creating one as createProcessTask does.
        tcMIL taskDataObject = new tcMIL(CommonUtil.getDataBase(),milKey,null,null);
        // Property keys are column names, as in createProcessTask; an empty map still calls
        // update() with no changed values.
        for(Map.Entry<String,String> property:taskProperties.entrySet()) {
            taskDataObject.setString(property.getKey(),property.getValue());
        }
        // update() is used rather than save(), and its result is not passed to
        // handleLegacyDataObjFailure, so failure reporting here depends on what the data object
        // itself does.
        taskDataObject.update();
        ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050018", new Object[]{milKey, taskDataObject.getString("MIL_NAME")});
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, "updateProcessTask");
        // The name is read a second time for the return value, after the same read used in the log
        // line above.
        return taskDataObject.getString("MIL_NAME");
    }

    /**
     * Method to disable process task
     *
     * @param processTaskKey      - process task key
     * @return String
     * @throws Exception
     */
    public static String disableProcessTask(String processTaskKey) throws Exception {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "disableProcessTask", new Object[]{processTaskKey});
        // Disabling is a soft delete: the row stays in place and only MIL_IS_SOFT_DELETE changes,
        // so the task key remains valid for later calls such as enableProcessTask.
        tcMIL taskDataObject = new tcMIL(CommonUtil.getDataBase(),processTaskKey,null,null);
        // The "y" value is what getProcessTasksAndReturnTypes filters on, since it skips any row
        // whose MIL_IS_SOFT_DELETE is non-null, so a disabled task drops out of that map.
        taskDataObject.setString("MIL_IS_SOFT_DELETE", "y");
        taskDataObject.update();
        ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050019", new Object[]{processTaskKey, taskDataObject.getString("MIL_NAME")});
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, "disableProcessTask");
        return taskDataObject.getString("MIL_NAME");
    }

    /**
     * Method to enable process task
     *
     * @param processTaskKey      - process task key
     * @return String
     * @throws Exception
     */
    public static String enableProcessTask(String processTaskKey) throws Exception {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "enableProcessTask", new Object[]{processTaskKey});
        // Loads the task by key exactly as disableProcessTask does, so the two methods toggle the
        // same row.
        tcMIL taskDataObject = new tcMIL(CommonUtil.getDataBase(),processTaskKey,null,null);
        // Clearing the flag to null, rather than writing another value, is what makes the task
        // visible again to getProcessTasksAndReturnTypes, which keeps only rows where this column
        // is null.
        taskDataObject.setString("MIL_IS_SOFT_DELETE", null);
        taskDataObject.update();
        ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050020", new Object[]{processTaskKey, taskDataObject.getString("MIL_NAME")});
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, "enableProcessTask");
        return taskDataObject.getString("MIL_NAME");
    }

    /**
     * Returns the process task key for a given process task name and the key for the object.
     *
     * @param taskName
     * @param key
     * @param isObjKey boolean to check whether the key passed is a obj key or a tos key
     * @return String The task key for the process task in MIL table.
     */
    public static String getProcessTaskKeyForObjectWithName(String taskName,String key,boolean isObjKey) {
        // Both query forms take the parameters in the same order, task name then key, so one
        // parameter array serves either branch.
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "getProcessTaskKeyForObjectWithName", new Object[]{taskName,key,isObjKey});
        String sql = "";
        if(isObjKey) {
            // With an obj key, the tos_key is resolved by joining obj to pkg and pkg to tos; the
            // equality comparison needs this subquery to yield at most one tos_key for the object.
            sql = "select mil_key AS key from mil where mil_name = ? AND tos_key = (select tos.tos_key from tos,pkg,obj where obj.obj_key=pkg.obj_key and pkg.pkg_key=tos.pkg_key and obj.obj_key = ?)";
        } else {
            sql = "select mil_key as key from mil where mil_name = ? AND tos_key = ?";
        }
        // Both queries alias the key column as "key", so a single processor reads either result by
        // that label.
        String processTaskKey = (String)new DBAccessTemplate().executeQuery(sql,new String[]{taskName,key}, new QueryProcessor<String>() {
            public String process(ResultSet rs) throws Exception {
                String key = null;
                // Only the first matching row is read; when no task of that name exists for the
                // key, the method returns null rather than throwing.
                if(rs.next()) {
                    key = rs.getString("key");
                }
                return key;
            }
        });
        return processTaskKey;
    }
    
    /**
     * Method to add Response code for Legacy process task
     *
     * @param milKey        Process Task key
     * @param responseCode  Value of response
     * @param desc          Description of response
     * @param statusKey     Key of the status
     */
    public static void addResponseCodeToProcessTask(String milKey,String responseCode,String desc, String statusKey) {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "addResponseCodeToProcessTask", new Object[]{milKey,responseCode,desc,statusKey});
        // A response row is tied to the task by milKey; its value, description and status key are
        // set below as lowercase column names.
        tcRSC responseDatObject = new tcRSC(CommonUtil.getDataBase(),"",milKey, new byte[]{});
        responseDatObject.setString("rsc_data", responseCode);
        responseDatObject.setString("rsc_desc", desc);
        responseDatObject.setString("sta_key", statusKey);
        // On a failed save, message code IAM-9050014 is reported with both the response code and
        // the task key, which identifies the duplicate or invalid pair.
        if(!responseDatObject.save()) {
            ProvisioningUtil.getInstance().handleLegacyDataObjFailure(responseDatObject.getErrors(),responseDatObject.getRejections(),"IAM-9050014",responseCode,milKey);        
        }
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, "addResponseCodeToProcessTask");
    }

    /**
     * Returns the status key for the given status code.
     *
     * @param statusCode
     * @return String The status key as string for the process task.
     */
    public static String getStatusKey(String statusCode) {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "getStatusKey");
        // statusKey is typically fetched here first and then passed as statusKey to
        // addResponseCodeToProcessTask, or as statusKeyForComplete to updateObjectStatusMapping.
        String sql = "select sta_key from sta where sta_status = ?";
        // Returns the sta_key of the first row whose sta_status equals statusCode, or null when
        // none matches.
        String statusKey = (String)new DBAccessTemplate().executeQuery(sql,new String[]{statusCode}, new QueryProcessor<String>() {
            public String process(ResultSet rs) throws Exception {
                String statusKey = null;
                if(rs.next()) {
                    statusKey = rs.getString("sta_key");
                }
                return statusKey;
            }
        });
        return statusKey;
    }

    /**
     * Method to get the adapter/ reconcilation event key
     *
     * @param adapterName
     * @param isAdapter boolean variable indicating whether its an adapter/event
     * @return String The key of the adapter event
     */
    public static String getAdapterKeyForName(String adapterName,boolean isAdapter) {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "getAdapterKeyForName", new Object[]{adapterName,isAdapter});
        String sql = "";
        // The boolean selects the table: true looks up adp by adp_name, and false looks up evt by
        // evt_name; both alias the key as "key" for the shared processor.
        if(isAdapter) {
            sql = "select adp_key as key from adp where adp_name = ?";
        } else {
            sql = "select evt_key as key from evt where evt_name = ?";
        }
        // The first matching row wins, and an unknown name yields null.
        String adpKey = (String)new DBAccessTemplate().executeQuery(sql,new String[]{adapterName}, new QueryProcessor<String>() {
            public String process(ResultSet rs) throws Exception {
                String key = null;
                if(rs.next()) {
                    key = rs.getString("key");
                }
                return key;
            }
        });
        return adpKey;
    }

    /**
     * Method to get all the adapter variable keys and names for the given adapter name
     *
     * @param adapterName
     * @return HashMap variable name to key mapping for the variables
     */
    public static HashMap<String,String> getAdapterVariables(String adapterName) {
        // The returned map drives all three adapter-mapping builders, which create one tcMAV row
        // for each entry.
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "getAdapterVariables", new Object[]{adapterName});
        // The subquery resolves the adapter name to its adp_key, so every variable row of that
        // adapter is returned; an unknown name returns no rows, and the map is then empty.
        String sql = "select * from adv where adp_key = (select adp_key from adp where adp_name = ?)";
        HashMap<String,String> adpKeys = (HashMap)new DBAccessTemplate().executeQuery(sql,new String[]{adapterName},new QueryProcessor<HashMap<String,String>>(){
        public HashMap<String,String> process(ResultSet rs) throws Exception{
            HashMap<String,String> adpKeys = new HashMap<String,String>();
            // Variables are keyed by ADV_NAME, so two variables with the same name leave only the
            // later row's key; iteration order over the resulting HashMap is unspecified, so
            // mappings are created in no fixed order.
            while(rs.next()) {
                adpKeys.put(rs.getString("ADV_NAME"),rs.getString("ADV_KEY"));
            }
            return adpKeys;
        }});
        return adpKeys;
    }

    /**
     * Returns a map of the object status names to their keys for the given object.
     *
     * @param objKey
     * @return HashMap status name to key mapping
     */
    public static HashMap<String,String> getObjectStatusMap(String objKey) {
        // Maps each object status name to its ost_key for one object; with duplicate status names,
        // the row read last wins.
        String sql = "select ost_key, ost_status from ost where obj_key = ?";
        HashMap<String,String> objStatusMap = (HashMap)new DBAccessTemplate().executeQuery(sql,new String[]{objKey},new QueryProcessor<HashMap<String,String>>(){
        public HashMap<String,String> process(ResultSet rs) throws Exception{
            HashMap<String,String> objStatusMap = new HashMap<String,String>();
            // Name is the map key and ost_key the value, so callers look up a status by its
            // display name, for example "Provisioned" to its key.
            while(rs.next()) {
                objStatusMap.put(rs.getString("ost_status"),rs.getString("ost_key"));
            }
            return objStatusMap;
        }});
        return objStatusMap;
    }

    /**
     * Method to add adapter variable mapping to the map adapter variable data object
     *
     * @param adapterName
     * @param processTaskKey
     * @param processTaskName
     * @throws Exception
     */
    public static void addAdapterMappingForDisconnectedApp(String adapterName,String processTaskKey,String processTaskName) throws Exception {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "addAdapterMappingForDisconnectedApp");
        // Per-variable mapping properties for this task name come from DisconnectedAppUtil; a null
        // or empty result skips all work and creates no mappings.
        Map<String,Map<String,String>> variableMapping = DisconnectedAppUtil.getAdapterVariableMapping(processTaskName);
        if(variableMapping != null && !variableMapping.isEmpty()) {
            HashMap<String,String> adpVariables = getAdapterVariables(adapterName);
            // Only adapter variables that also appear in the disconnected-app mapping get a row;
            // for example, variables {a, b} with mappings for a alone create one tcMAV row for a.
            for(String variableName:adpVariables.keySet()) {
                String variableKey = adpVariables.get(variableName);
                Map<String,String> adapterMappingProperties = variableMapping.get(variableName);
                if(adapterMappingProperties != null) {
                    createAdapterVariableMapping(processTaskKey,variableKey,adapterMappingProperties);
                }
                // This log line runs for every adapter variable, including those skipped above, so
                // a logged variable does not mean a mapping was saved.
                ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050016", new Object[]{variableName, adapterName+":"+processTaskName});                    
            }
        }
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, "addAdapterMappingForDisconnectedApp");
    }

    /**
     * Method to add adapter variable mapping to the map adapter variable data object
     *
     * @param adapterName
     * @param processTaskKey
     * @param itResourceColumnName - The IT Resource Name for the column
     * @param fieldLabel           - The label of the field
     * @throws Exception
     */
    public static void addAdapterMappingForTask(String objectType,String adapterName,String processTaskKey,String itResourceColumnName,String backendName,String fieldLabel,String childFormDisplayName,String dependentAttributeName) throws Exception {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "addAdapterMappingForTask");
        ApplicationLogger.LOGGER.log(Level.INFO,"Object Type:"+objectType+"Adapter Name:"+adapterName+" ITResource ColumnName:"+itResourceColumnName+" Backend Name:"+backendName+" Field Label:"+fieldLabel+" ChildForm Display Name:"+childFormDisplayName+" Dependent Attribute Name:"+dependentAttributeName);
        // The account object class is translated before any mapping is built, so the objectType
        // literal stores "User"; the comparison ignores case, so "__account__" is also translated,
        // while null or other values pass through unchanged.
        if(objectType != null && objectType.equalsIgnoreCase("__ACCOUNT__")) {
            objectType = "User";
        }
        // One tcMAV row is created for every adapter variable, whether or not its name is
        // recognised below.
        HashMap<String,String> adpVariables = getAdapterVariables(adapterName);
        for(String variableName:adpVariables.keySet()) {
            String variableKey = adpVariables.get(variableName);
            // A fresh map per variable keeps properties from one variable leaking into the next;
            // an unrecognised name leaves it empty, so that variable's row is saved with no
            // mapping fields set.
            Map<String,String> adapterMappingProperties = new HashMap<String,String>();
            // Names are compared ignoring case, so "FieldLabel" and "fieldlabel" select the same
            // branch; the return value is always mapped to the task's response code.
            if(variableName.equalsIgnoreCase("Adapter return value")) {
                adapterMappingProperties.put("mav_map_to","Response Code");
            } else if(variableName.equalsIgnoreCase("itResourceFieldName")) {
                adapterMappingProperties.put("mav_map_to","Literal");
                adapterMappingProperties.put("mav_map_qualifier","String");
                adapterMappingProperties.put("mav_map_value",itResourceColumnName);
            } else if(variableName.equalsIgnoreCase("objectType")) {
                adapterMappingProperties.put("mav_map_to","Literal");
                adapterMappingProperties.put("mav_map_qualifier","String");
                adapterMappingProperties.put("mav_map_value",objectType);
            } else if(variableName.equalsIgnoreCase("processInstanceKey")) {
                adapterMappingProperties.put("mav_map_to","Process Data");
                adapterMappingProperties.put("mav_map_qualifier","Process Instance");
                adapterMappingProperties.put("mav_map_value","orc_key");
            } else if(variableName.equalsIgnoreCase("childTableName")) {
                adapterMappingProperties.put("mav_map_to","Literal");
                adapterMappingProperties.put("mav_map_qualifier","String");
                adapterMappingProperties.put("mav_map_value",backendName);
            } else if(variableName.equalsIgnoreCase("childPrimaryKey")) {
                // The child primary key column name is derived from the child table name; for
                // example, backendName "UD_GRP" gives mav_map_value "UD_GRP_KEY", with child table
                // "UD_GRP" and field length "19".
                adapterMappingProperties.put("mav_map_to","Process Data");
                adapterMappingProperties.put("mav_map_qualifier","Child Primary Key");
                adapterMappingProperties.put("mav_map_value",backendName+"_KEY");
                adapterMappingProperties.put("mav_map_child_table_name",backendName);
                adapterMappingProperties.put("mav_display_value",childFormDisplayName);
                adapterMappingProperties.put("mav_field_length","19");
            } else if(variableName.equalsIgnoreCase("taskInstanceKey")) {
                adapterMappingProperties.put("mav_map_to","Task Information");
                adapterMappingProperties.put("mav_map_qualifier","Task Instance Key");
            } else if(variableName.equalsIgnoreCase("fieldLabel")) {
                adapterMappingProperties.put("mav_map_to","Literal");
                adapterMappingProperties.put("mav_map_qualifier","String");
                adapterMappingProperties.put("mav_map_value",fieldLabel);
            } else if(variableName.equalsIgnoreCase("oldAttributes")) {
                adapterMappingProperties.put("mav_map_qualifier","Bulk Changes");
                adapterMappingProperties.put("mav_field_length","19");
                adapterMappingProperties.put("mav_map_to","Process Data");
                adapterMappingProperties.put("mav_map_value","orc_key");
                adapterMappingProperties.put("mav_map_old_value","1");
            } else if(variableName.equalsIgnoreCase("attributes")) {
                adapterMappingProperties.put("mav_map_qualifier","Bulk Changes");
                adapterMappingProperties.put("mav_field_length","19");
                adapterMappingProperties.put("mav_map_to","Process Data");
                adapterMappingProperties.put("mav_map_value","orc_key");
                adapterMappingProperties.put("mav_map_old_value","0");
            } else if(variableName.equalsIgnoreCase("fieldName")) {
                adapterMappingProperties.put("mav_map_to","Literal");
                adapterMappingProperties.put("mav_map_qualifier","String");
                adapterMappingProperties.put("mav_map_value",backendName);
            } else if(variableName.equalsIgnoreCase("fieldValue")) {
                adapterMappingProperties.put("mav_map_to","Process Data");
                adapterMappingProperties.put("mav_map_qualifier",fieldLabel);
                adapterMappingProperties.put("mav_map_value",backendName);
            } else if(variableName.equalsIgnoreCase("fieldOldValue")) {
                adapterMappingProperties.put("mav_map_to","Process Data");
                adapterMappingProperties.put("mav_map_qualifier",fieldLabel);
                adapterMappingProperties.put("mav_map_value",backendName);
                adapterMappingProperties.put("mav_map_old_value","1");
            } else if(variableName.equalsIgnoreCase("dependentFieldName")) {
                adapterMappingProperties.put("mav_map_to","Literal");
                adapterMappingProperties.put("mav_map_qualifier","String");
                adapterMappingProperties.put("mav_map_value",dependentAttributeName);                
            }
            // Saves the mapping for this variable; a failed save throws from
            // createAdapterVariableMapping, so earlier variables stay mapped while the remaining
            // ones are not processed.
            createAdapterVariableMapping(processTaskKey,variableKey,adapterMappingProperties);
            ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050016", new Object[]{variableName, adapterName});                    
        }
        ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050017", adapterName);            
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, "addAdapterMappingForTask");
    }
    
    /**
     * Method to add adapter variable mapping for update child form data with writeback
     *
     * @param adapterName
     * @param processTaskKey
     * @param itResourceColumnName - The IT Resource Name for the column
     * @throws Exception
     */
    public static void addAdapterMappingForUpdateChildWithWritebackTask(String objectType,String adapterName,String processTaskKey,String itResourceColumnName,String backendName,String childFormDisplayName, String childWritebackColumn, String childWritebackColumnBackendName) throws Exception {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "addAdapterMappingForUpdateChildWithWritebackTask");
        ApplicationLogger.LOGGER.log(Level.INFO,"Object Type:"+objectType+"Adapter Name:"+adapterName+" ITResource ColumnName:"+itResourceColumnName+" Backend Name:"+backendName+" ChildForm Display Name:"+childFormDisplayName);
        // Unlike addAdapterMappingForTask, objectType is stored as given here, with no
        // "__ACCOUNT__" translation.
        HashMap<String,String> adpVariables = getAdapterVariables(adapterName);
        for(String variableName:adpVariables.keySet()) {
            String variableKey = adpVariables.get(variableName);
            Map<String,String> adapterMappingProperties = new HashMap<String,String>();
            if(variableName.equalsIgnoreCase("Adapter return value")) {
                adapterMappingProperties.put("mav_map_to","Response Code");
            } else if(variableName.equalsIgnoreCase("itResourceFieldName")) {
                adapterMappingProperties.put("mav_map_to","Literal");
                adapterMappingProperties.put("mav_map_qualifier","String");
                adapterMappingProperties.put("mav_map_value",itResourceColumnName);
            } else if(variableName.equalsIgnoreCase("objectType")) {
                adapterMappingProperties.put("mav_map_to","Literal");
                adapterMappingProperties.put("mav_map_qualifier","String");
                adapterMappingProperties.put("mav_map_value",objectType);
            } else if(variableName.equalsIgnoreCase("processInstanceKey")) {
                adapterMappingProperties.put("mav_map_to","Process Data");
                adapterMappingProperties.put("mav_map_qualifier","Process Instance");
                adapterMappingProperties.put("mav_map_value","orc_key");
            } else if(variableName.equalsIgnoreCase("childTableName")) {
                adapterMappingProperties.put("mav_map_to","Literal");
                adapterMappingProperties.put("mav_map_qualifier","String");
                adapterMappingProperties.put("mav_map_value",backendName);
            } else if(variableName.equalsIgnoreCase("childPrimaryKey")) {
                adapterMappingProperties.put("mav_map_to","Process Data");
                adapterMappingProperties.put("mav_map_qualifier","Child Primary Key");
                adapterMappingProperties.put("mav_map_value",backendName+"_KEY");
                adapterMappingProperties.put("mav_map_child_table_name",backendName);
                adapterMappingProperties.put("mav_display_value",childFormDisplayName);
                adapterMappingProperties.put("mav_field_length","19");
            } else if(variableName.equalsIgnoreCase("taskInstanceKey")) {
                adapterMappingProperties.put("mav_map_to","Task Information");
                adapterMappingProperties.put("mav_map_qualifier","Task Instance Key");
            } else if(variableName.equalsIgnoreCase("fieldName")) {
                adapterMappingProperties.put("mav_map_to","Literal");
                adapterMappingProperties.put("mav_field_length","19");
                adapterMappingProperties.put("mav_map_qualifier","String");
                adapterMappingProperties.put("mav_map_value","operation");
            } else if(variableName.equalsIgnoreCase("fieldValue")) {
                adapterMappingProperties.put("mav_map_to","Literal");
                adapterMappingProperties.put("mav_map_qualifier","String");
                adapterMappingProperties.put("mav_map_value","update");
            } else if(variableName.equalsIgnoreCase("childKeyNewValue")) {
                adapterMappingProperties.put("mav_map_child_table_name",backendName);
                adapterMappingProperties.put("mav_display_value",childFormDisplayName);
                adapterMappingProperties.put("mav_map_old_value","0");
                adapterMappingProperties.put("mav_map_to","Process Data");
                adapterMappingProperties.put("mav_map_qualifier",childWritebackColumn);
                adapterMappingProperties.put("mav_map_value",childWritebackColumnBackendName);
            } else if(variableName.equalsIgnoreCase("childKeyOldValue")) {
                adapterMappingProperties.put("mav_map_child_table_name",backendName);
                adapterMappingProperties.put("mav_display_value",childFormDisplayName);
                
                adapterMappingProperties.put("mav_map_old_value","1");
                adapterMappingProperties.put("mav_map_to","Process Data");
                adapterMappingProperties.put("mav_map_qualifier",childWritebackColumn);
                adapterMappingProperties.put("mav_map_value",childWritebackColumnBackendName);
            } 
            
            // As in addAdapterMappingForTask, unmatched variable names still get a row with an
            // empty property map.
            createAdapterVariableMapping(processTaskKey,variableKey,adapterMappingProperties);
            ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050016", new Object[]{variableName, adapterName});                    
        }
        ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050017", adapterName);            
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, "addAdapterMappingForUpdateChildWithWritebackTask");
    }

    /**
     * Method to create change user field process task mapping
     *
     * @param processTaskKey
     * @throws Exception
     */
    public static void addAdapterMappingForChangeUserFieldProcessTask(String processTaskKey,String formColumnName,String formColumnLength,String formColumnLabel,String usrColumnName,String usrColumnLength,String usrColumnLabel) throws Exception {
        ApplicationLogger.LOGGER.entering(CLASS_NAME, "addAdapterMappingForChangeUserFieldProcessTask");
        // The adapter name is fixed, so this builder only works when an adapter named "Return Text
        // Value" exists with variables named "Adapter return value" and "textValue".
        HashMap<String,String> adpVariables = getAdapterVariables("Return Text Value");
        //Iterate through the variable names and create a variable mapping object
        for(String variableName:adpVariables.keySet()) {
            String variableKey = adpVariables.get(variableName);
            Map<String,String> adapterMappingProperties = new HashMap<String,String>();
            // The adapter's return value is written into the process form column, with its length,
            // label and name taken from formColumn*; the input textValue is read from the user
            // definition column given by usrColumn*.
            if(variableName.equalsIgnoreCase("Adapter return value")) {
                adapterMappingProperties.put("MAV_FIELD_LENGTH",formColumnLength);
                adapterMappingProperties.put("MAV_MAP_QUALIFIER",formColumnLabel);
                adapterMappingProperties.put("MAV_MAP_VALUE",formColumnName);
                adapterMappingProperties.put("MAV_MAP_TO","Process Data");
                adapterMappingProperties.put("MAV_MAP_OLD_VALUE","0");
            } else if(variableName.equalsIgnoreCase("textValue")) {
                adapterMappingProperties.put("MAV_FIELD_LENGTH",usrColumnLength);
                adapterMappingProperties.put("MAV_MAP_QUALIFIER",usrColumnLabel);
                adapterMappingProperties.put("MAV_MAP_VALUE",usrColumnName);
                adapterMappingProperties.put("MAV_MAP_TO","User Definition");
                adapterMappingProperties.put("MAV_MAP_OLD_VALUE","0");
            }
            //Persist the variable mappings
            createAdapterVariableMapping(processTaskKey,variableKey,adapterMappingProperties);
            ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050016", new Object[]{variableName, "Return Text Value"});                    
        }
        ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050017", "Return Text Value");  
        ApplicationLogger.LOGGER.exiting(CLASS_NAME, "addAdapterMappingForChangeUserFieldProcessTask");
    }

    /**
     * Method to create the adapter variable mapping
     *
     * @param processTaskKey
     * @param adapterVariableKey
     * @param adapterVariableProperties
     */
    public static void createAdapterVariableMapping(String processTaskKey, String adapterVariableKey, Map<String, String> adapterVariableProperties) {
        // A new mapping row is keyed by the task key and the adapter variable key, and its
        // remaining fields come only from the properties copied below.
        tcMAV dataObject = new tcMAV(CommonUtil.getDataBase(),null,processTaskKey,adapterVariableKey,new byte[]{});
        // Keys are column names as the callers spell them, lowercase in most builders and
        // uppercase in the change-user-field builder; an empty map sets no fields.
        for(Map.Entry<String,String> property:adapterVariableProperties.entrySet()) {
            dataObject.setString(property.getKey(),property.getValue());
        }
        // On a failed save the rejections and errors are read, and the failed mapping is reported
        // to the caller as an exception.
        if(!dataObject.save()) {
            tcError[] maoErrors  = dataObject.getRejections();
            tcError[] maoErrors1 = dataObject.getErrors();
            if(maoErrors.length>0 || maoErrors1.length>0) {
                
            }
            throw new ProvisioningConfigurationException("Adapter variable mapping could not be saved for process task " + processTaskKey + " and variable " + adapterVariableKey);
        }
    }

    /**
     * Method to remove existing adapter mapping for process task
     *
     * @param processTaskKey
     * @throws Exception
     */
    public static void removeAdapterVariableMappingsForTask(String processTaskKey) throws Exception {
        // The named query is looked up from ApplicationEngine and must return mav_key, mil_key,
        // adv_key and mav_rowver for the task, because each row is rebuilt from those columns.
        new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("GET_PROCESTASK_VARIABLE_MAPPINGS_QUERY"),new String[]{processTaskKey},new QueryProcessor<String>(){
            public String process(ResultSet rs) throws Exception {
                while(rs.next()) {
                    // Each row is deleted through its own data object built with the stored row
                    // version; rows are removed one at a time while the result set is still being
                    // read.
                    tcMAV dataObject = new tcMAV(CommonUtil.getDataBase(),rs.getString("mav_key"),rs.getString("mil_key"),rs.getString("adv_key"),rs.getBytes("mav_rowver"));
                    // A failed delete reports IAM-9050022 through handleLegacyDataObjFailure, and
                    // the loop continues with the next row only if that call returns.
                    if(!dataObject.delete()) {
                        ProvisioningUtil.getInstance().handleLegacyDataObjFailure(dataObject.getErrors(),dataObject.getRejections(),"IAM-9050022");        
                    }
                }
             // The returned string is not used by this method; it only satisfies the
             // QueryProcessor return type.
             return "Completed";   
            }
        });        
    }

    /**
     * Method to update the object status mapping of the given process task and status
     *
     * @param processTaskKey
     * @param successStatusMappingKey
     * @param statusKeyForComplete
     */
    public static void updateObjectStatusMapping(String processTaskKey, String successStatusMappingKey, String statusKeyForComplete) {
        // Selects status-mapping rows for this task and status; STA_KEY and MIL_KEY read back
        // always equal the two query parameters, while MST_ROWVER supplies the stored row version.
        String sql = "select ost_key,sta_key,mil_key,mst_rowver from mst where mil_key = ? and sta_key = ?";
        HashMap<String,Object> mstObjectMap = (HashMap)new DBAccessTemplate().executeQuery(sql,new String[]{processTaskKey,statusKeyForComplete},new QueryProcessor<HashMap<String,Object>>(){
        public HashMap<String,Object> process(ResultSet rs) throws Exception{
            HashMap<String,Object> mstMap = new HashMap<String,Object>();
            while(rs.next()) {
                mstMap.put("OST_KEY",rs.getString("ost_key"));
                mstMap.put("STA_KEY",rs.getString("sta_key"));
                mstMap.put("MIL_KEY",rs.getString("mil_key"));
                mstMap.put("MST_ROWVER",rs.getBytes("mst_rowver"));
            }
            return mstMap;
        }});
        // Uses the fields of the last row the query returned, with the given key as the row key;
        // if no row matches mil_key and sta_key, the map is empty and an exception is thrown
        // here.
        if(mstObjectMap == null || mstObjectMap.isEmpty()) {
            throw new ProvisioningConfigurationException("No status mapping found for process task " + processTaskKey + " and status " + statusKeyForComplete);
        }
        // The data object is built with successStatusMappingKey as its first argument and with the
        // row version read above, so the save applies to the stored row as of that read.
        tcMST dataObject = new tcMST(CommonUtil.getDataBase(),successStatusMappingKey,(String)mstObjectMap.get("STA_KEY"),(String)mstObjectMap.get("MIL_KEY"),(byte[])mstObjectMap.get("MST_ROWVER"));
        if(!dataObject.save()) {
            ProvisioningUtil.getInstance().handleLegacyDataObjFailure(dataObject.getErrors(),dataObject.getRejections(),"IAM-9050023");        
        }
    }

    public static HashMap<String,String> getProcessTasksAndReturnTypes(Long objKey) throws Exception{
        // The named query must take the object key and return MIL_NAME, MIL_IS_SOFT_DELETE and
        // MAV_MAP_QUALIFIER; the result maps each task name to that qualifier.
        return (HashMap<String,String>)new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("GET_PROCESTASK_RETURNTYPE_QUERY"),new Object[]{objKey},new QueryProcessor<HashMap<String,String>>(){
        public HashMap<String,String> process(ResultSet rs) throws Exception{
          HashMap<String,String> map = new HashMap<String,String>(); 
          while(rs.next()) {
              // Rows whose MIL_IS_SOFT_DELETE is non-null, such as tasks set to "y" by
              // disableProcessTask, are skipped; if one task name appears on several kept rows,
              // the last row's qualifier wins.
              if(rs.getString("MIL_IS_SOFT_DELETE") == null) {
                  map.put(rs.getString("MIL_NAME"),rs.getString("MAV_MAP_QUALIFIER"));
              }
          }
          return map;
        }
        });
    }

}

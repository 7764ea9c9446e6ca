package oracle.iam.application.impl;
import com.thortech.xl.dataobj.tcUNM;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import oracle.iam.application.exception.ProvisioningConfigurationException;
import oracle.iam.application.impl.spi.ProvisioningConfigManager;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.impl.util.DisconnectedAppUtil;
import oracle.iam.application.impl.util.ProcessTaskUtil;
import oracle.iam.application.impl.util.ProvisioningUtil;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Capability;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.SchemaAttribute;

public class ProvisioningConfigManagerImpl implements ProvisioningConfigManager {

	/**
	 * Holds the parent form name used to build "<form> Updated" task names; it is instance state,
	 * so concurrent calls on one instance share it.
	 */
	String formName = null;

	/**
	 * Hook for modifying an existing process task; it currently only logs entry and exit.
	 *  
	 * @param processTaskName - the name of the process task to alter
	 * @param tosKey - object type key
	 * @param schAttrib - the schema attribute the change refers to
	 * @param disableTask - whether the task is to be disabled
	 */

	private void updateProcessTask(String processTaskName, String tosKey, SchemaAttribute schAttrib, boolean disableTask) {
		// Only entry and exit are logged; no task is changed whatever the arguments.
		ApplicationLogger.LOGGER.entering(getClass().getName(),
				"updateProcessTask");

		ApplicationLogger.LOGGER.exiting(getClass().getName(),
				"updateProcessTask");

	}
	private void addProcessTasksForDisconnectedApp(String tosKey, String objKey)
    {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "addProcessTasksForDisconnectedApp", new Object[] 
          {          
          });   
        // The returned instance is not kept; the call only ensures the singleton is set up before
        // the utilities below run.
        ProvisioningUtil.getInstance();
        List<String> tasks =  DisconnectedAppUtil.getProcessTasks();
        String evtKey = ProcessTaskUtil.getAdapterKeyForName("adpMANUALPROVISIONING", false);
        
        String processTaskKey = null;
        String createTaskKey = "";
        String revokeTaskKey = "";

        for (String task : tasks)
        {            
            // Get process task properties
            Map<String, String> propMap = DisconnectedAppUtil.getProcessTaskProperties(task, evtKey);
            
            //Modify the properties of UD_ towards updated form
            if ("UD_".equals(task))
            {
                // The generic "UD_" entry stands for the form's update task, which is named after
                // the form, so formName must be set before this runs; if it is null the task name
                // becomes "null Updated".
                task = formName + " Updated";
                propMap.put("MIL_NAME", task);
                propMap.put("MIL_DESCRIPTION", String.format("Disconnected Process Form %s Updated", task));
            }
            try
            {
                String taskKey = ProcessTaskUtil.getProcessTaskKeyForObjectWithName(task, tosKey, false);
                if (null != taskKey)
                {
                    //enable existing process task
                    ProcessTaskUtil.enableProcessTask(taskKey);
                }
                else
                {
                    //create new process task
                    processTaskKey = ProcessTaskUtil.createProcessTask(task, tosKey, propMap);
                    if ("ManualProvisioningStart".equals(task))
                    {
                        createTaskKey = processTaskKey;
                    }
                    else if ("ManualRevokeEnd".equals(task))
                    {
                        revokeTaskKey = processTaskKey;
                    }
                    ProcessTaskUtil.addAdapterMappingForDisconnectedApp("Manual Provisioning",processTaskKey, task);
                    addDefaultResponseCodeForDisconnectedApp(processTaskKey, task);
                    // The object status map is reloaded for every created task; it depends only on
                    // objKey.
                    Map<String, String> objectStatusMap = ProcessTaskUtil.getObjectStatusMap(objKey);
                    updateObjectStatusMappingForDisconnectedApp(processTaskKey, task, objectStatusMap);
                }
            }
            catch (Exception e)
            {
                // The failure is logged with the task name before it is rethrown, so tasks created
                // earlier in the loop stay in place; the method does not roll them back.
                ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050011", new Object[]
                    {
                            task, e.getMessage()
                    }), e);
                ApplicationLogger.LOGGER.exiting(getClass().getName(), "addProcessTasksForDisconnectedApp");
                throw new ProvisioningConfigurationException(e);
            }           
        }
    
        // The undo link is written only when this call created both the start and the revoke-end
        // task; if either already existed and was only re-enabled, its key stays "" and no tcUNM
        // row is made.
        if (!createTaskKey.equals("") && !revokeTaskKey.equals(""))
        {
            // create UNM
            tcUNM undoTaskDataObject = new tcUNM(CommonUtil.getDataBase(), createTaskKey, revokeTaskKey, new byte[0]);
            if (!undoTaskDataObject.save())
            {
                ProvisioningUtil.getInstance().handleLegacyDataObjFailure(undoTaskDataObject.getErrors(), undoTaskDataObject.getRejections(), "IAM-9050021", "ManualRevokeEnd");
            }           
        }        
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "addProcessTasksForDisconnectedApp");        
    }

    private void disableProcessTasksForDisconnectedApp(String tosKey, String formName) throws Exception
    {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "disableProcessTasksForDisconnectedApp", new Object[] 
          {
            tosKey, formName
          });
               
        List<String> tasks = DisconnectedAppUtil.getProcessTasks();
        for (String task : tasks)
        {
            if ("UD_".equals(task))
            {
                // Must build the same name as the add path, otherwise the update task created
                // there would never be found and disabled here.
                task = formName + " Updated";
            }
            String taskKey = ProcessTaskUtil.getProcessTaskKeyForObjectWithName(task, tosKey, false);
            if (null != taskKey)
            {
                ProcessTaskUtil.disableProcessTask(taskKey);
            }
        }
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "disableProcessTasksForDisconnectedApp");       
    }

    /** Adds the default response codes for a given process task.
     *  @param processTaskKey process task key
     *  @param processTaskName process task name
     */

    private void addDefaultResponseCodeForDisconnectedApp(String processTaskKey, String processTaskName)
    {
        List<Map<String, String>> codes = DisconnectedAppUtil.getResponseCodes(processTaskName);
        for (Map<String, String> map : codes)
        {
            // Empty maps from the response-code list are skipped so no response code is added with
            // null data or status.
            if (!map.isEmpty())
            {
                String statusKey = ProcessTaskUtil.getStatusKey(map.get("STA_STATUS"));
                ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, map.get("RSC_DATA"), map.get("RSC_DESC"), statusKey);
            }
        }
    }
    
    /** Update object status mapping for a process task.
     *  @param processTaskKey process task key
     *  @param processTaskName process task name
     *  @param objectStatusMap object status keys by status name
     */

    private void updateObjectStatusMappingForDisconnectedApp(String processTaskKey, String processTaskName, Map<String, String> objectStatusMap)
    {
        List<Map<String, String>> mappings = DisconnectedAppUtil.getObjectStatusMapping(processTaskName);
        // With no mappings defined for the task nothing is changed; the status mapping is left as
        // created.
        if (mappings == null || mappings.isEmpty())
        {
        }
        else
        {
            for (Map<String, String> map : mappings)
            {
                String statusKey = ProcessTaskUtil.getStatusKey(map.get("STA_STATUS"));                
                // If OST_STATUS names a status not present for the object, the object status key
                // passed on is null.
                ProcessTaskUtil.updateObjectStatusMapping(processTaskKey, objectStatusMap.get(map.get("OST_STATUS")), statusKey);                
            }
        }        
    }
    
    private void addChildProcessTaskForDisconnected(Form childForm, String tosKey)
    {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "addChildProcessTaskForDisconnected", new Object[]
          {
              childForm.toString(),tosKey
          });
        
        String childFormBackendName = childForm.getBackendName();
        String grantChildEntProcessTaskName = "Grant "+ childFormBackendName +" Entitlement";
        String updateChildEntProcessTaskName = "Update "+ childFormBackendName +" Entitlement";
        String revokeChildEntProcessTaskName = "Revoke "+ childFormBackendName +" Entitlement";
        
        Map<String,String> childTaskstoIntentMap = new HashMap<String,String>();
        childTaskstoIntentMap.put(grantChildEntProcessTaskName, "Insert");
        childTaskstoIntentMap.put(updateChildEntProcessTaskName, "Update");
        childTaskstoIntentMap.put(revokeChildEntProcessTaskName, "Delete");
        
        String evtKey = ProcessTaskUtil.getAdapterKeyForName("adpMANUALENTITLEMENTPROVISIONING", false);
        HashMap<String, String> adpVariables =  ProcessTaskUtil.getAdapterVariables("Manual Entitlement Provisioning");
        String statusKeyForComplete = ProcessTaskUtil.getStatusKey("C");
        String statusKeyForRejected = ProcessTaskUtil.getStatusKey("R");
        String statusKeyForSuspended = ProcessTaskUtil.getStatusKey("S");
        String statusKeyForCancelled = ProcessTaskUtil.getStatusKey("X");
        String taskKey ;        
        
        // HashMap iteration order is not fixed, so grant, update and revoke may be created in any
        // order; nothing here depends on that order.
        for(String taskName : childTaskstoIntentMap.keySet()){
        	String intent = childTaskstoIntentMap.get(taskName);
            try {
            	
                //check if a similar process task already exists for this key
                taskKey = ProcessTaskUtil.getProcessTaskKeyForObjectWithName(taskName, tosKey, false);
                if (null != taskKey) {
                    //enable existing process task.
                    ProcessTaskUtil.enableProcessTask(taskKey);
                } else 
                {
                	Map<String,String> taskProperties = new HashMap<String,String>();                	
                	taskProperties.put("EVT_KEY", evtKey);                	
                	taskProperties.put("MIL_CHILD_TABLE_NAME",childFormBackendName);
                	taskProperties.put("MIL_TRIGGER_TYPE", intent);               	
                	// Each entitlement task is conditional and allows multiple instances, so one
                	// task instance can run per child-form row that is inserted, updated or
                	// deleted.
                	taskProperties.put("MIL_CONDITIONAL", "1");
                	taskProperties.put("MIL_CREATE_MULTIPLE", "1");
                	taskProperties.put("MIL_REQUIRED_COMPLETE", "0");                	
                	taskProperties.put("MIL_SEQUENCE", "0");
                	taskProperties.put("MIL_CONSTANT", "0");
                	taskProperties.put("MIL_CANCEL_WHILE_PENDING", "0");
                	taskProperties.put("MIL_DISABLE_MANUAL_INSERT", "0");
                	taskProperties.put("MIL_COMP_ON_REC", "0");
                	taskProperties.put("MIL_OFFLINED", "0");
                	taskProperties.put("MIL_APP_EFFECT", "NONE");
                	 
                	// Appending "" only turns a null tosKey into the text "null"; for a non-null
                	// key the value is unchanged.
                	String processTaskKey = ProcessTaskUtil.createProcessTask(taskName, tosKey + "", taskProperties);
                	
                    //Response code update
                    ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "COMPLETED", "Completed", statusKeyForComplete);
                    ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "REJECTED", "Rejected", statusKeyForRejected);
                    ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "SUSPENDED", "Suspended", statusKeyForSuspended);
                    ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "CANCELLED", "Cancelled", statusKeyForCancelled);
                    
                    addAdpMappingForDisconnectedEntitlementProcessTask(adpVariables ,processTaskKey,intent);
                }
            } catch (Exception e) {
                ApplicationLogger.LOGGER.exiting(getClass().getName(), "addChildProcessTaskForDisconnected");
                
                throw new ProvisioningConfigurationException(e);
            }            
        }        
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "addChildProcessTaskForDisconnected");
        
    }
    
    private void addAdpMappingForDisconnectedEntitlementProcessTask(Map<String, String> adpVariables,
			String processTaskKey, String intent) {

        ApplicationLogger.LOGGER.entering(getClass().getName(), "addAdpMappingForDisconnectedEntitlementProcessTask", new Object[]
         {
          processTaskKey,intent
         }); 

        for(String variableName : adpVariables.keySet()){
	        	// The data-provider variable gets no mapping row, so it is skipped entirely.
	        	if(variableName.equalsIgnoreCase("tcDataProviderVar")){
	        		continue;
	        	}
	        	
	        	String variableKey = adpVariables.get(variableName);
	        	
			    Map<String, String> adapterMappingProperties = new HashMap<String, String>();
	        		 
		        // Variables not named in these branches still get a mapping row, but with an empty
		        // property map.
		        if(variableName.equalsIgnoreCase("ProvisioningOperation")){
		        	adapterMappingProperties.put("mav_map_to", "Literal");
		        	adapterMappingProperties.put("mav_map_qualifier", "String");
		        	
		        	// An intent other than Insert, Update or Delete leaves the operation literal
		        	// unset; the caller only passes those three.
		        	if(intent.equalsIgnoreCase("Insert")){
		        		adapterMappingProperties.put("mav_map_value", "Grant Entitlement");
		        	}else if(intent.equalsIgnoreCase("Update")){
		        		adapterMappingProperties.put("mav_map_value", "Update Entitlement");
		        	}else if(intent.equalsIgnoreCase("Delete")){
		        		adapterMappingProperties.put("mav_map_value", "Revoke Entitlement");
		        	}
		        }
		        else if(variableName.equalsIgnoreCase("OperationKey")){
		        	adapterMappingProperties.put("mav_map_to", "Task Information");
		        	adapterMappingProperties.put("mav_map_qualifier", "Task Instance Key");
		        }
		        else if(variableName.equalsIgnoreCase("AccountKey")){
		        	
		        	adapterMappingProperties.put("mav_map_to", "Process Data");
		        	adapterMappingProperties.put("mav_map_qualifier", "Process Instance");
		        	adapterMappingProperties.put("mav_map_value", "orc_key");
		        }
		        else if(variableName.equalsIgnoreCase("CompositeName")){
		        	adapterMappingProperties.put("mav_map_to", "Literal");
		        	adapterMappingProperties.put("mav_map_qualifier", "String");
		        	adapterMappingProperties.put("mav_map_value", "default/DisconnectedProvisioning!2.0");
		        }
		        else if(variableName.equalsIgnoreCase("CompositeURL")){
		        	adapterMappingProperties.put("mav_map_to", "Literal");
		        	adapterMappingProperties.put("mav_map_qualifier", "String");
		        	adapterMappingProperties.put("mav_map_value", "http://xmlns.oracle.com/DefaultProvisioningComposite/DisconnectedProvisioning/ManualProvisioningProcess");
		        }
		        else if(variableName.equalsIgnoreCase("ServiceName")){
		        	adapterMappingProperties.put("mav_map_to", "Literal");
		        	adapterMappingProperties.put("mav_map_qualifier", "String");
		        	adapterMappingProperties.put("mav_map_value", "manualprovisioningprocess_client");
		        }
		        else if(variableName.equalsIgnoreCase("Adapter return value")){
		        	adapterMappingProperties.put("mav_map_to", "Response Code");
		        }
		        
		        ProcessTaskUtil.createAdapterVariableMapping(processTaskKey, variableKey,
	                    adapterMappingProperties);
		    
        }

    } 
    
    /** Adds capabilities to an app instance
     *  @param objectClassName target object class name
     *  @param capabilities capabilities list
     *  @param tosKey object key
     *  @param objKey key of object type
     *  @param parentFormName name of the parent form
     *  @param application the application
     */  
    
	private void addCapabilities(String objectClassName,
			List<Capability> capabilities, String tosKey, String objKey,String parentFormName,Application application) {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "addCapabilities", new Object[]
          {
            capabilities, tosKey
          });

        ProvisioningUtil provUtil = ProvisioningUtil.getInstance();
        String itResourceColumnName = provUtil.getITResourceColumnName(tosKey);

        Map<String, String> objectStatus = ProcessTaskUtil.getObjectStatusMap(objKey);
        String statusKeyForComplete = ProcessTaskUtil.getStatusKey("C");
        String statusKeyForRejected = ProcessTaskUtil.getStatusKey("R");
        String deleteTaskProcessKey = "";
        String createTaskProcessKey = "";
        // SAP access-management connectors get a special delete mapping
		String connectorName = application.getConnectorDisplayName();
        // A null or empty connector display name counts as non-SAP; the match is case-insensitive
        // and exact, so "SAPACUM" and "SAPACUME" qualify but other SAP connectors do not.
        boolean isSAP = ((connectorName != null && !connectorName.isEmpty())? (connectorName.equalsIgnoreCase("SAPACUME")||connectorName.equalsIgnoreCase("SAPACUM")) : false);
        for (Capability capability : capabilities)
        {
          // Disabled capabilities create no task, so they also never supply a key for the
          // create/delete undo link.
          if(capability.isEnabled().booleanValue())
          {
            String processTaskName = "";
            String adapterName = "";
            String successStatusMappingKey = "";

            Map<String, String> taskProperties = new HashMap<String, String>();        
            if (capability.getActionName().equalsIgnoreCase("create"))
            {
                processTaskName = "Create User";
                adapterName = "Create User";
                getDefaultPropertiesForCreateUserProcessTask(taskProperties);
                successStatusMappingKey = objectStatus.get("Provisioned");
            }
            else if (capability.getActionName().equalsIgnoreCase("delete"))
            {
                processTaskName = "Delete User";
                // For these connectors the delete task runs an update adapter with operation
                // options and maps success to the "None" status instead of "Revoked", so the
                // account record is not moved to the revoked state.
                if (isSAP)
                {
                    adapterName = "Update Single Value Old Map With Operation Options";
                    getDefaultPropertiesForUpdateWithOperationOptionsFormProcessTask(taskProperties);
                    successStatusMappingKey = objectStatus.get("None");
                }
                else
                {
                    adapterName = "Delete User";
                    getDefaultPropertiesForDeleteUserProcessTask(taskProperties);
                    successStatusMappingKey = objectStatus.get("Revoked");
                }                
            }
            else if (capability.getActionName().equalsIgnoreCase("enable"))
            {
                processTaskName = "Enable User";
                adapterName = "Enable User";
                getDefaultPropertiesForEnableUserProcessTask(taskProperties);
                successStatusMappingKey = objectStatus.get("Enabled");
            }
            else if (capability.getActionName().equalsIgnoreCase("disable"))
            {
                processTaskName = "Disable User";
                adapterName = "Disable User";
                getDefaultPropertiesForDisableUserProcessTask(taskProperties);
                successStatusMappingKey = objectStatus.get("Disabled");
            }
            else if (capability.getActionName().equalsIgnoreCase("update"))
            {
                processTaskName = parentFormName+" Updated";
                adapterName = "Update Form";
                getDefaultPropertiesForBulkUpdateFormProcessTask(taskProperties);
                successStatusMappingKey = objectStatus.get("Provisioned");
            }
            else if (capability.getActionName().equalsIgnoreCase("change user password"))
            {
                // No success status key is set here; the password branch below skips response
                // codes and status mapping, so the empty key is never used.
                processTaskName = "Change User Password";
                adapterName = "Return Text Value";
                getDefaultPropertiesForChangeUserFieldProcessTask(taskProperties);
            }
            // An action name matching none of the branches still reaches here with an empty task
            // name and no properties, and createProcessTask is called with "".
            try
            {
            	//add retry policy
            	if(capability.getFailedTaskRetryConfig()!=null)
				{
					// Retry count and interval are copied as text; both getters must be non-null
					// when a retry config is present, or toString throws and the whole call fails.
					taskProperties.put("MIL_RETRY_COUNT",capability.getFailedTaskRetryConfig().getRetryCount().toString());
					taskProperties.put("MIL_RETRY_PERIOD",capability.getFailedTaskRetryConfig().getRetryIntervalInMinutes().toString());
				}
                String processTaskKey = ProcessTaskUtil.createProcessTask(processTaskName, tosKey  , taskProperties);
                // Only the first created task of each kind is remembered; a second "create"
                // capability would overwrite the key with the later one.
                if(processTaskName.equalsIgnoreCase("Create User")){
                	createTaskProcessKey = processTaskKey; 
                }else if(processTaskName.equalsIgnoreCase("Delete User")){
                	deleteTaskProcessKey = processTaskKey; 
                }
                
				// The password task gets a field-change mapping to the user's password column and
				// no default response codes or status mapping.
				if (capability.getActionName().equalsIgnoreCase("change user password"))
                {
					HashMap<String,String> passwordColumnDetails = provUtil.getPasswordColumnDetails(tosKey);
                	ProcessTaskUtil.addAdapterMappingForChangeUserFieldProcessTask( processTaskKey, passwordColumnDetails.get("SDC_NAME"), passwordColumnDetails.get("SDC_SQL_LENGTH"), "Password", "USR_PASSWORD", "200", "Password");
                }
                else
                {
                	if(isSAP && capability.getActionName().equalsIgnoreCase("delete"))
                	{
                		addAdapterMappingForSAPDelete(application, objectClassName, adapterName, processTaskName,tosKey, processTaskKey);
                	}
                	else
                	{
	                    ProcessTaskUtil.addAdapterMappingForTask(objectClassName, adapterName, processTaskKey, itResourceColumnName, null, null, null, null);
                	}
					addDefaultResponseCode(processTaskKey, processTaskName,
							statusKeyForComplete, statusKeyForRejected);
				    ProcessTaskUtil.updateObjectStatusMapping(processTaskKey, successStatusMappingKey, statusKeyForComplete);
                }
            }
            catch (Exception e)
            {
                ApplicationLogger.LOGGER.exiting(getClass().getName(), "addCapabilities");
                throw new ProvisioningConfigurationException(e);
            }
          }
       }
       // Same pairing rule as the disconnected case: the create/delete undo link is saved only
       // when both tasks were created in this run, so a missing or disabled create or delete
       // capability leaves no link.
       if(!deleteTaskProcessKey.equals("") && !createTaskProcessKey.equals("")){
    	   //create UNM
    	   tcUNM undoTaskDataObject = new tcUNM(CommonUtil.getDataBase(),
        		createTaskProcessKey, deleteTaskProcessKey, new byte[0]); 
           if (!undoTaskDataObject.save()){
               ProvisioningUtil.getInstance().handleLegacyDataObjFailure(undoTaskDataObject.getErrors(),
                       undoTaskDataObject.getRejections(), "IAM-9050021",
                       "Delete User");
           }           
       }

       ApplicationLogger.LOGGER.exiting(getClass().getName(), "addCapabilities");
	}

}

/*
 * Drives the provisioning side effects of user lifecycle orchestrations. It maps the user's
 * provisioned process instances (orc_key to tos_key) and then enables, disables or revokes them,
 * adds alert tasks for service-account instances, or schedules the process tasks that a lookup
 * ties to each changed user column. runProcesses handles one target and rethrows failures.
 * runBulkProcesses loops over targets with one audit transaction per user and returns the users
 * that failed. Both first load SQL texts into the static m_queries, which every query helper
 * reads. insertTasks saves schedule items directly, or for offlined tasks stores an encrypted
 * snapshot and submits it asynchronously, saving directly if that fails.
 */
package oracle.iam.transUI.impl.util;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.crypto.tcCryptoException;
import com.thortech.xl.crypto.tcCryptoUtil;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcOIO;
import com.thortech.xl.dataobj.tcOIU;
import com.thortech.xl.dataobj.tcScheduleItem;
import com.thortech.xl.dataobj.util.ChangeSet;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.dataobj.util.tcProcessUtilities;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;
import com.thortech.xl.orb.dataaccess.tcError;
import com.thortech.xl.util.logging.LoggerMessages;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.NoSuchServiceException;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.transUI.impl.handlers.ASyncUserAttributeTask;
import oracle.iam.transUI.resources.LRB;

/**
 * The helper class that loads the queries properties file and holds the static
 * functions used by the orchestration to trigger the user process tasks.
 */
public class TriggerUserProcessesHelper {

    private static final long serialVersionUID = 1L;
    private String offlineUserAttrID = null;       // primary key for the offlined task    
	private String operation = null;		    // string indicating the operation performed on the eventhandler.
	private long processId;						// processId of the object
	private long eventId;						// eventId of the object
	private Orchestration orchestration;		// the orchestration object passed ot the constructor.


    
    /*
     * Constants related to the various sql queries
     */
    private static final String GET_FIRST_IN_SEQ_MESSAGE = "select min(oua_key) as min_oua from  offline_user_attributes "+
        "where  orc_key=(select orc_key from offline_user_attributes where oua_key=?) "+
        "and mil_key=(select mil_key from offline_user_attributes where oua_key=?) ";     
    
    /**
     * Same lookup as the first-in-sequence query: the smallest oua_key among rows that share the
     * orc_key and mil_key of the given row. Here only rows whose delayed flag is 1 count, so the
     * result is the oldest delayed row for that process instance and task. Both oua_key
     * placeholders take the same key.
     */
    private static final String GET_NEXT_IN_SEQ_MESSAGE="select min(oua_key) as min_oua from  offline_user_attributes "+
        " where orc_key=(select orc_key from offline_user_attributes where oua_key=?) "+ 
        "and mil_key=(select mil_key from offline_user_attributes where oua_key=?) and delayed =1";
      
    /**
     * Reads the process instance key, task key, stored old value and attribute snapshot of one
     * offline_user_attributes row, selected by its oua_key.
     */
    private static final String GET_OUA_DETAILS="select orc_key,mil_key,old_attrib_value,attribute_snapshot from "+ 
        "offline_user_attributes where oua_key=?";
    
    /**
     * This update and UNSET_DELAYED_FLAG below are a pair that set the delayed flag of one row to
     * 1 and back to 0. The flag is the same column that the next-in-sequence query filters on.
     */
    private static final String UPDATE_OUT_OF_SEQ_MESSAGE="update offline_user_attributes set delayed=1 where oua_key=?";
   
    private static final String UNSET_DELAYED_FLAG="update offline_user_attributes set delayed=0 where oua_key=?";

    /**
     * Joins OIU to APP_INSTANCE on the application instance key to get the instance name for one
     * ORC_KEY. getAppinstanceNameForOrcKey reads only the first row of the result.
     */
    private static final String GET_APP_INSTANCE_NAME = "select APP_INSTANCE_NAME from APP_INSTANCE ,OIU where OIU.APP_INSTANCE_KEY = APP_INSTANCE.APP_INSTANCE_KEY" + 
    													 " and OIU.ORC_KEY = ?";    
    
    /**
     * Selects process data qualifiers for tasks on one tos_key that also carry a 'User Definition'
     * mapping and are not soft-deleted. getProcessFormColumnNames builds the same text inline,
     * because it must splice a column filter inside the subquery before the closing parenthesis.
     */
    private static String GET_PROCESS_DATA_NAMES = "SELECT MAV_MAP_QUALIFIER "
			+ "FROM MAV, MIL "
			+ "WHERE MAV.MIL_KEY  = MIL.MIL_KEY "
			+ "AND MAV.MAV_MAP_TO = 'Process Data' "
			+ "AND MAV.MIL_KEY IN "
			+ "(SELECT MAV.MIL_KEY FROM MAV,MIL  "
			+"WHERE MAV.MIL_KEY  = MIL.MIL_KEY "
			+"AND MIL.MIL_IS_SOFT_DELETE IS NULL "
			+"AND MAV.MAV_MAP_TO = 'User Definition' "
			+"AND mil.tos_key  = ? ) ";
    
    /**
     * submitAsyncMessage does not use this constant. It reads the property named
     * DELETE_PROCESSED_MESSAGE from m_queries, so the SQL that actually runs is whatever the
     * queries resource holds under that key.
     */
    private static final String DELETE_PROCESSED_MESSAGE="delete from offline_user_attributes  where oua_key=?";
    
    /**
     * Returns the status of the provisioned instance for one orc_key. checkIfRevoked compares it
     * case-insensitively with "Revoked".
     */
    private static final String CHK_IF_REVOKED = "select ost.ost_status from oiu, ost where ost.ost_key=oiu.ost_key" +
								    			 " and oiu.orc_key=?";
	
	/**
	 * Passed as the event name into every EventFailedException this class throws.
	 */
	private static final String EVENT_NAME="TriggerUserProcesses";
	
	/**
	 * Read with Properties.load, so the resource must hold key=value entries. Every
	 * m_queries.getProperty key used below must exist in it, because a missing key yields null and
	 * the statement built from it fails.
	 */
	private static final String QUERIES            = "META-INF/TriggerUserProcessesQueries.sql"; //$NON-NLS-1$
	
    /**
     * Given as the second argument of each auditEngine.startTransaction call, in both the single
     * and the bulk path.
     */
    private static final String TRIGGER_USER_PROCESSES = "oracle.iam.transUI.impl.handlers.TriggerUserProcesses";
    
	// System property name used to get the delayed user delete period
	private static final String DELAYED_DELETE_PERIOD = "XL.UserDeleteDelayPeriod";

	/**
	 * Status values compared case-insensitively against the old and new user states in
	 * determineResourceImpactOnUserDelete.
	 */
	private static final String USER_STATUS_ACTIVE = "Active";

    private static final String USER_STATUS_DISABLED = "Disabled";

    private static final String USER_STATUS_DELETED = "Deleted";

    /**
     * Action codes for insertServiceAccountAlertTask. They only choose the sch_note text ("User
     * Disabled" or "User Deleted") of the alert task.
     */
    private static final int DISABLED = 0; 

    private static final int DELETED = 1;

	// Key for user entity attribute field mappings in cache manager.
	private static final String USER_FIELD_ATTRIBUTE_MAP_CACHE_KEY = "TriggerUserProcessesHelper.UserEntityMap";

    /*
     * Queries loaded from the queries properties file
     */
    private static volatile Properties m_queries = null;


	/**
	 * Outcome of determineResourceImpactOnUserDelete. DISABLE makes the delete path disable
	 * resources, DELETE makes it revoke them, and DO_NOTHING makes the delete branch skip both and
	 * insert no service-account alert.
	 */
	private enum ResourceImpact {		
		// Delete the provisioned resources
		DELETE,        
		// Disable the provisioned resources
        DISABLE,     
        // Do not do anything
        DO_NOTHING        
    }	
    /**
     * Creates a helper for the given process, event and orchestration.
     */
    public TriggerUserProcessesHelper(long processId, long eventId, Orchestration orchestration) {
		//Save the state of the parameters
		this.orchestration = orchestration;
		this.processId = processId;
		this.eventId = eventId;	
    }


    /**
     * This method is used to trigger the appropriate actions.  The target object and operation 
     * are taken as parameters
     */
    public static void runProcesses(long processId, long eventId, Orchestration orchestration) {
    	// Handles one orchestration target. It loads the queries, switches to admin context, opens
    	// an audit transaction named after the original operation, and dispatches on the
    	// operation. Any exception in the dispatch, including the EventFailedExceptions thrown
    	// inside it, is caught below and rethrown as IAM-4058004 carrying the user key, with the
    	// original as cause.
    	LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runProcesses",
    			"Starting TriggerUserProcessesHelper.runProcesses");
    	
    	// Becomes true only when the dispatch reaches its end. finishTransaction in the finally
    	// block therefore gets false whenever anything threw.
    	boolean successfullyAudited    = false;
        String  ssoIsLockOrUnlock      = null;    
       
        // The audit engine and every database call below use the admin instance from getDatabase.
        AuditEngine auditEngine = AuditEngine.getAuditEngine(getDatabase());
        
        /* Load up the queries properties. */
        try {
            // The queries are reread from the classpath on every call and published into the
            // static volatile m_queries. If loading fails, for example because the resource is
            // missing and Properties.load receives null, the failure is only logged and m_queries
            // keeps whatever value an earlier call stored.
            InputStream queriesIS = TriggerUserProcessesHelper.class.getClassLoader().getResourceAsStream(QUERIES);
            Properties queries = new Properties();
            queries.load(queriesIS);
            queriesIS.close();
            m_queries = queries;
        }
        catch (Exception e) {
            LogSettings.LOGGER.logp(Level.SEVERE,
                    "TriggerUserProcessesHelper", "runProcesses",
                    "Exception occured loading the queries in TriggerUserProcessesHelper/runProcesses" , e);                        
        }       
        
        // operation of the orchestration
        String operation = orchestration.getOperation();
        // Admin context starts at the next statement. The finally block resets it with
        // getAndResetRunAsAdmin even when the dispatch throws.
        try {
        	// run the whole call as admin
            ContextManager.runAsAdmin();        	   
            LogSettings.LOGGER.logp(Level.FINEST,
                    "TriggerUserProcessesHelper", "runProcesses",
                    "Executing TriggerUserProcessesHelper/runProcesses as oiminternal for Orchestration");

            // start auditing
        	auditEngine.startTransaction(operation, TRIGGER_USER_PROCESSES,getDatabase());

        	// get required orchestration information
        	Identity oldUserState = Utils.getNonMLSIdentity((Identity)getOldUserStates(orchestration));
			// The old state comes from the inter-event entry CURRENT_USER and the new one from
			// NEW_USER_STATE. Only the DELETE and MODIFY branches check these for null. ENABLE and
			// DISABLE never read them.
			Identity newUserState = Utils.getNonMLSIdentity((Identity)getNewUserStates(orchestration));
        	// The keys of these parameters are the only attribute names that getChangedAttrNames
        	// compares between the two states.
        	HashMap<String, Serializable> params = orchestration.getParameters();        	                        

        	LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runProcesses",
					"operation : " + orchestration.getOperation() + 
					", params : " + params + " oldUserState : " + oldUserState +
					", newUserState : " + newUserState);	               
	
			// lock is handled as modify
			if(operation.equals("LOCK"))
			{				
				// LOCK and UNLOCK take the MODIFY path from here on. The audit transaction was
				// already started with the original name. getProcessInstances receives "MODIFY",
				// so no temporal-grant filter is appended for them.
				operation = "MODIFY";
			}
			
			// unlock is handled as modify
			if(operation.equals("UNLOCK"))
			{				
				operation = "MODIFY";	
			}
			
        	// perform action depending on type of operation        
            if (operation.equals("ENABLE")) {        	    
				// get process instance details
 				OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
				// ENABLE: getProcessInstances with pbCheckCancel true picks the CCT query and
				// appends the filter that leaves out grants in BEFORE_SUNRISE. enableResources
				// then works through every instance returned.
				String userKey = orchestration.getTarget().getEntityId();

				// get process instances
				HashMap<String, String> pInstances = getProcessInstances(userKey, true, operation);

				LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runProcesse",
					" userKey : " + userKey +
					" operation " + operation +
					" pInstances : " + pInstances);

				// enable resources
                enableResources(pInstances);
            } else if (operation.equals("DISABLE")) {
 				// get User key and process instance details
 				OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
				// DISABLE keeps only instances whose temporal grant status is null, AFTER_SUNRISE
				// or BEFORE_SUNSET. After disabling them, the map is replaced by the user's
				// service-account instances, and each of those gets an alert task with the
				// DISABLED note.
				String userKey = orchestration.getTarget().getEntityId();
				HashMap<String, String> pInstances = getProcessInstances(userKey, true, operation);
				// disable resources(with no change tasks)
	            disableResources(pInstances);
				// also get service account process instances
				pInstances = getProcessInstancesForServiceAccount( userKey, true);
				// pInstances has already been reassigned at this point, so this log shows the
				// service-account map, not the instances that were disabled.
				LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runProcesses",
						" userKey : " + userKey +
						" operation " + operation +
						" pInstances : " + pInstances);
				insertServiceAccountAlertTask(DISABLED, pInstances);					
            } 
	
            else if (operation.equals("DELETE")) {     	    	
            	// determineResourceImpactOnUserDelete reads Status from both states, so both must
            	// be present. If the old state exists, the new one is missing and IAM-4058001 is
            	// used. Otherwise IAM-4058000 is used, whatever the new state is. The outer catch
            	// rewraps either one as IAM-4058004.
            	if(oldUserState == null || newUserState == null) {
            		String errorCode = oldUserState != null ? "IAM-4058001" : "IAM-4058000";
            		throw new EventFailedException(processId, errorCode, LRB.DEFAULT.getString(errorCode), null, EVENT_NAME, null);            		 	 
            	} 
				// get process instance details
 				OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
				String userKey = orchestration.getTarget().getEntityId();

				// get process instances
				HashMap<String, String> pInstances = getProcessInstances(userKey, true, operation);
					        		
				LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runProcesses",
					" userKey : " + userKey +
					" operation " + operation +
					" pInstances : " + pInstances);
            	
				try {
					// Example: with XL.UserDeleteDelayPeriod 0 the result is DELETE and every
					// instance is revoked. With 30, Active to Disabled gives DISABLE, Disabled to
					// Deleted gives DELETE, and Active to Deleted gives DO_NOTHING.
					ResourceImpact resourceImpact = determineResourceImpactOnUserDelete(oldUserState, newUserState);
					if (resourceImpact == ResourceImpact.DISABLE) {					    
						disableResources(pInstances);
						// Once the user's own instances are disabled, the service-account
						// instances are fetched separately and only receive an alert task. Their
						// status is not changed here.
						pInstances = getProcessInstancesForServiceAccount(userKey, true);		            
						LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runProcesses",
							" In ResourceImpact.DISABLE");							
						insertServiceAccountAlertTask(DISABLED, pInstances);					
					} else if (resourceImpact == ResourceImpact.DELETE) {						
						// Delayed user delete time is 0 or is expired so revoke the resources
						revokeResources(pInstances);
						// revokeResources throws a RuntimeException when cancelling a user-package
						// process returns -1. That exception escapes this try, because it catches
						// only configuration errors, and reaches the outer catch.
						pInstances = getProcessInstancesForServiceAccount(userKey, true);
						LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runProcesses",
							"In ResourceImpact.DELETE");							
						insertServiceAccountAlertTask(DELETED, pInstances);						
					}
				} catch (SystemConfigurationServiceException e) {
					// Only a failure reading the delay property ends up here. It becomes
					// IAM-4058006 with the user key, and the outer catch then wraps it again as
					// IAM-4058004.
					throw new EventFailedException(processId, 
					"IAM-4058006",
					LRB.DEFAULT.getString("IAM-4058006", new Object[] { userKey, e }),
					null, EVENT_NAME, e);
					
				}
            } else if (operation.equals("MODIFY")
							|| operation.equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString())
							|| operation.equals(UserManagerConstants.Operations.RESET_PASSWORD.toString())) {
            	// The same null check and error-code choice as DELETE. Attribute comparison below
            	// dereferences both states.
            	if (oldUserState == null || newUserState == null) {
                    String errorCode = oldUserState != null ? "IAM-4058001" : "IAM-4058000";
                    throw new EventFailedException(processId, errorCode, LRB.DEFAULT.getString(errorCode), null, EVENT_NAME, null);
            	}

				String userKey = orchestration.getTarget().getEntityId();

				// Only attributes named in the orchestration parameters whose value differs
				// between the old and new state are returned. Unchanged or unmentioned attributes
				// trigger nothing.
				Set<String> changedAttrList = getChangedAttrNames(oldUserState, newUserState, params);
				LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runProcesses",
					" userKey : " + userKey + " Operation :"+operation + "changedAttrList : " + changedAttrList);

				// Filled together: attribute name to upper-case target field, and the reverse.
				// getOldValue uses the reverse map to go from a task's column back to an
				// attribute.
				HashMap<String, String> changedEntityAttributeMap = new HashMap<String, String>();
				HashMap<String, String> changedEntityTargetFieldMap = new HashMap<String, String>();
				prepareChangedEntityAttributeTargetFieldMaps(changedAttrList, changedEntityAttributeMap, changedEntityTargetFieldMap);
				
				// Upper-case target fields of the changed attributes. Attributes that have no
				// target-field mapping drop out here.
				Set<String> colNames = getChangedEntityAttributeTargetFieldNames(changedAttrList, changedEntityAttributeMap);				
				
				// Maps each lookup encode (a column name) that matches a changed column to the
				// task names decoded for it. A column listed under several lookup rows yields
				// several tasks.
				HashMap<String, List<String>> taskColumnMap = getTaskNamesNeedTrigger(colNames, "Lookup.USR_PROCESS_TRIGGERS");
				
				// The decode of the first lookup row whose encode is exactly "BULK", or null if
				// there is none.
				String bulkTaskName = getBulkTaskName("Lookup.USR_PROCESS_TRIGGERS");
								
				// The operation here is MODIFY or a password operation, so getProcessInstances
				// appends no temporal-grant filter.
				HashMap<String, String> pInstances = getProcessInstances(userKey, true, operation);
				
				TaskDetails taskDetails = new TaskDetails(null, pInstances, operation);
				// The bulk path applies only when more than one task would fire and a BULK task is
				// configured. Example: {FIRST:[t1], LAST:[t2]} with a BULK row is bulk.
				// {FIRST:[t1]} is not, even with a BULK row.
				taskDetails.setBulkChange(isMultiTaskChange(taskColumnMap) && bulkTaskName != null);
				taskDetails.setUserAttrs(colNames);
				
				// taskDetails holds the same map object as pInstances. In bulk mode, insertTasks
				// removes every orc_key that received a directly saved bulk task. Those instances
				// then get no individual tasks, no SSO match and no status change below.
				if(taskDetails.isBulkChange()) {
					LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runProcesses",
						"TriggerUserProcessesHelper.runProcesses - inserting bulkTask : " + bulkTaskName);
					ChangeSet changeSet = constructChangeSet(oldUserState, newUserState, changedAttrList, changedEntityAttributeMap, taskColumnMap);
					taskDetails.setChangeSet(changeSet);
					taskDetails.setTaskName(bulkTaskName);
					insertTasks(taskDetails);
				}				
								
				String ssoAppOrcKey = null;
				String ssoAppTosKey = null;                
				// The SSO step runs only for connector-based integration and only for
				// CHANGE_PASSWORD or RESET_PASSWORD. It does not run for MODIFY, LOCK or UNLOCK.
				if(EntityUtil.isConnectorBasedOAMIntegration() && 
						(operation.equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString()) ||
						operation.equals(UserManagerConstants.Operations.RESET_PASSWORD.toString())))
				{						
					LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runProcesses", 
							" OIM OAM Enabled and PWD Reset operation");
					/* Get Process Instance details for sso application from application-instance group */
					String ssoApplicationName = EntityUtil.getSSOApplicationName();
					// Scans the remaining instances for the first whose application instance name
					// equals the SSO application name, ignoring case. Iteration order over a
					// HashMap is unspecified, so if several match, the one chosen is arbitrary.
					Iterator<String> orcIterator = pInstances.keySet().iterator();
					find_sso_instance:
					while (orcIterator.hasNext()) {
						String msOrcKey = orcIterator.next();                	
						// This is null when the instance has no application instance row or the
						// query fails. The null check below then skips that instance.
						String applicationInstanceName = getAppinstanceNameForOrcKey(msOrcKey);
						if(applicationInstanceName != null && applicationInstanceName.equalsIgnoreCase(ssoApplicationName))
						{
							ssoAppOrcKey = msOrcKey;
							ssoAppTosKey = pInstances.get(msOrcKey);
							break find_sso_instance;
						}
					}
					LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runProcesses", 
							"ORC Key for oimoam restpw"+ssoAppOrcKey);
				}
				
				// Each task name in taskColumnMap is inserted across all remaining instances. One
				// TaskDetails is reused, so its old value and task name are overwritten each time.
				// bulkChange keeps its default of false, so insertTasks removes nothing from the
				// map here.
				if (pInstances != null && pInstances.size() > 0) {							
					TaskDetails taskDetailsForIndividualTasks = new TaskDetails(null, pInstances, operation);
					for(String key : taskColumnMap.keySet()) {
						for(String pName: taskColumnMap.get(key)) {
							LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runProcesses",
								"TriggerUserProcessesHelper.runProcesses - inserting task : " + pName);	
							// The old value of the attribute behind this task's lookup column. It
							// becomes the note of a directly saved task or part of the offline
							// snapshot row.
							String oldValue = getOldValue(oldUserState, changedEntityTargetFieldMap, pName);
							taskDetailsForIndividualTasks.setOldValue(oldValue);
							taskDetailsForIndividualTasks.setTaskName(pName);
							insertTasks(taskDetailsForIndividualTasks);								
						}								
					}																	
				}
				// Both keys are set only when the SSO scan above found a match. Otherwise no SSO
				// update tasks are inserted.
				if(ssoAppOrcKey != null && ssoAppTosKey != null){
					insertUpdatedTasksForOimOAMOps(ssoAppOrcKey,ssoAppTosKey,operation,colNames);
				}
				// change resource account status for status changes
				if (changedEntityAttributeMap.containsKey("Status")) {
					String status = (String) newUserState.getAttribute("Status");
					if (status.equals("Active")) {
						enableResources(pInstances);
					} else if (status.equals("Disabled Until Start Date")) {
						disableResources(pInstances);
					}
				}				
            }
            successfullyAudited = true;
			LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runProcesses",
				"Finished TriggerUserProcessesHelper.runProcesses");
        } catch(Exception e) {
        	// Every exception from the try block, including the EventFailedExceptions raised
        	// inside it, leaves this method as IAM-4058004 with the target's entity id.
        	throw new EventFailedException(processId, 
        	"IAM-4058004",
        	LRB.DEFAULT.getString("IAM-4058004", new Object[] { orchestration.getTarget().getEntityId(), e }), 
			null, EVENT_NAME, e);
        }
        finally {
        	//reset runAsAdmin
        	ContextManager.getAndResetRunAsAdmin();
            // Runs on both success and failure. A false flag means the dispatch did not finish.
            auditEngine.finishTransaction(successfullyAudited, getDatabase());
            // obtain the default database instance again
            XLDatabase.getInstance();        
        }
    }

	/**
	 * Bulk counterpart of runProcesses. Each user key gets its own audit transaction. Missing
	 * state arrays for DELETE or MODIFY stop the whole batch with an EventFailedException. A
	 * missing state for a single user, or a caught per-user error, is recorded in the returned map
	 * and the loop goes on. This path has no SSO step and no status-driven enable or disable.
	 */
	public static HashMap<AbstractGenericOrchestration, EventResult> runBulkProcesses(long processId, long eventId, BulkOrchestration orchestration) {
	   	LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runBulkProcesses",
				"Started TriggerUserProcessesHelper.runBulkProcesses");		
	
		// The result: one single-entity Orchestration per failed user, mapped to an EventResult
		// that holds the failure reason. It is empty when every user succeeded or nothing ran.
		HashMap<AbstractGenericOrchestration, EventResult> failedEntitiesInfo = new HashMap<AbstractGenericOrchestration, EventResult>();
		  
		// audit engine used for the per user transactions
        AuditEngine auditEngine = AuditEngine.getAuditEngine(getDatabase());        
        
        String ssoIsLockOrUnlock = null;
       
        /* Load up the queries properties. */
        try {
            // Same reload as in runProcesses. This catch logs the message without the exception
            // object.
            InputStream queriesIS = TriggerUserProcessesHelper.class.getClassLoader().getResourceAsStream(QUERIES);
            Properties queries = new Properties();
            queries.load(queriesIS);
            queriesIS.close();
            m_queries = queries;
        }
        catch (Exception e) {
            LogSettings.LOGGER.logp(Level.SEVERE,
                    "TriggerUserProcessesHelper", "runBulkProcesses",
                    "Exception occurred loading the queries in TriggerUserProcessesHelper/runBulkProcesses");            
        }                

        // operation of the orchestration
        String operation = orchestration.getOperation();        
        // With null or no keys, the guarded block below does nothing and an empty map is returned.
        String[] userKeys = orchestration.getTarget().getAllEntityId();  
        try {
        	// run the whole call as admin
            ContextManager.runAsAdmin();        	   
            LogSettings.LOGGER.logp(Level.FINEST,
                    "TriggerUserProcessesHelper", "runBulkProcesses",
                    "Executing TriggerUserProcessesHelpers.runBulkProcesses() as admin for BulkOrchestration");
            if(userKeys != null && userKeys.length > 0) {
				// These arrays are read by the same index i as userKeys, so they must have the
				// same length and order. A shorter array ends the loop with an index exception.
				HashMap<String, Serializable>[] allParams = orchestration.getBulkParameters();
				Identity[] oldUserStates = (Identity[])getOldUserStates(orchestration);
				Identity[] newUserStates = (Identity[])getNewUserStates(orchestration);

          		// lock is handled as modify
        		if(operation.equals("LOCK")) {
        			operation = "MODIFY";
        		}
        			
        		// unlock is handled as modify
        		if(operation.equals("UNLOCK")) {
        			operation = "MODIFY";  
        		}  
            	// ENABLE and DISABLE loops catch nothing. An exception finishes that user's
            	// transaction as failed, then leaves the method and skips the remaining users.
            	if (operation.equals("ENABLE")) {	    	    	    							
					for (String userKey : userKeys ) {
						boolean successfullyAudited = false;						
						auditEngine.startTransaction(operation, TRIGGER_USER_PROCESSES,getDatabase());						
						try {
							HashMap<String, String> pInstances = getProcessInstances(userKey, true, operation);
							enableResources(pInstances);
							successfullyAudited = true;
						} finally {
							auditEngine.finishTransaction(successfullyAudited, getDatabase());
						}
					}
	            } else if (operation.equals("DISABLE")) {					
					for (String userKey : userKeys) {
						boolean successfullyAudited = false;						
						auditEngine.startTransaction(operation, TRIGGER_USER_PROCESSES,getDatabase());						
						try {
							HashMap<String, String> pInstances = getProcessInstances(userKey, true, operation);
							// disable resources(with no change tasks)
				            disableResources(pInstances);
				            // Also Get Process Instances For Service Account
							pInstances = getProcessInstancesForServiceAccount( userKey, true);				            
							insertServiceAccountAlertTask(DISABLED, pInstances);					
							successfullyAudited = true;
						} finally {
							auditEngine.finishTransaction(successfullyAudited, getDatabase());
						}
					}
	            } else if (operation.equals("DELETE")) {	    	
					// Batch-wide check. If the old-state array exists, the new one is missing and
					// IAM-4058003 is used. Otherwise IAM-4058002 is used. Nothing has been audited
					// at this point.
					if(oldUserStates == null || newUserStates == null) {
						String errorCode = oldUserStates != null ? "IAM-4058003" : "IAM-4058002";
						LogSettings.LOGGER.logp(Level.SEVERE,
							"TriggerUserProcessesHelper", "runBulkProcesses",
							errorCode);
						throw new EventFailedException(processId, errorCode, LRB.DEFAULT.getString(errorCode), null, EVENT_NAME, null);
					}
					
					// Per-user delete. Users with both states run the same impact decision as
					// runProcesses. Users missing a state are recorded as failed without starting
					// a transaction.
					for (int i = 0; i < userKeys.length ; i++) {	    	            
					    String userKey = userKeys[i];                
					    Identity oldUserState =
					            Utils.getNonMLSIdentity(oldUserStates[i]);
					    Identity newUserState =
					            Utils.getNonMLSIdentity(newUserStates[i]);

						if((oldUserState != null) && (newUserState != null)) {     							
							boolean successfullyAudited = false;							
					        auditEngine.startTransaction(operation, TRIGGER_USER_PROCESSES, getDatabase());								
					        try {						
								// Only configuration errors are recorded as per-user failures
								// here. A RuntimeException from revokeResources escapes after its
								// transaction is finished and ends the batch.
								try {							
									// get process instances
									HashMap<String, String> pInstances = getProcessInstances(userKey, true, operation);					        		
									ResourceImpact resourceImpact = determineResourceImpactOnUserDelete(oldUserState, newUserState);
									if (resourceImpact == ResourceImpact.DISABLE) {	
										disableResources(pInstances);
										pInstances = getProcessInstancesForServiceAccount(userKey, true);		            												
										insertServiceAccountAlertTask(DISABLED, pInstances);					
									} else if (resourceImpact == ResourceImpact.DELETE) {											
										// Delayed user delete time is 0 or is expired so revoke the resources
										revokeResources(pInstances);
										pInstances = getProcessInstancesForServiceAccount(userKey, true);										
										insertServiceAccountAlertTask(DELETED, pInstances);																			
									}
									successfullyAudited = true;
								} catch (SystemConfigurationServiceException e) {
									LogSettings.LOGGER.logp(Level.SEVERE,
										"TriggerUserProcessesHelper", "runBulkProcesses",
										"IAM-4058006",
										new Object [] { userKey, e });									

									// The failure is keyed by a new Orchestration whose target is
									// this single user of the original target type, with the same
									// operation and sync flag.
									EventResult eResult = new EventResult();
									eResult.setFailureReason(e);
									OrchestrationTarget target = orchestration.getTarget();
									target = new EntityOrchestration(target.getType(), userKey);
									failedEntitiesInfo.put(new Orchestration(operation,
											orchestration.isSync(), target), eResult);																		
								}	
							} finally {
								auditEngine.finishTransaction(successfullyAudited, getDatabase());
								} 
						} else {
							String errorCode = oldUserState != null ? "IAM-4058008" : "IAM-4058007";
							LogSettings.LOGGER.logp(Level.SEVERE,
		                        "TriggerUserProcessesHelper", "runBulkProcesses",
		                        errorCode);                        

							EventResult eResult = new EventResult();
							eResult.setFailureReason(new RuntimeException(LRB.DEFAULT.getString(errorCode)));
							OrchestrationTarget target = orchestration.getTarget();
							target = new EntityOrchestration(target.getType(), userKey);
							failedEntitiesInfo.put(new Orchestration(operation,
									orchestration.isSync(), target), eResult);                            																							
						}
					}
	            } else if (operation.equals("MODIFY")
							|| operation.equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString())) {
	            	// The modify branch accepts MODIFY and CHANGE_PASSWORD, which includes LOCK
	            	// and UNLOCK after the rewrite above. The same batch-wide null check as DELETE
	            	// applies.
	            	if (oldUserStates == null || newUserStates == null) {
                        String errorCode = oldUserStates != null ? "IAM-4058003" : "IAM-4058002";
	                    LogSettings.LOGGER.logp(Level.SEVERE,
	                        "TriggerUserProcessesHelper", "runBulkProcesses",
	                        errorCode);
	                    throw new EventFailedException(processId, errorCode, LRB.DEFAULT.getString(errorCode), null, EVENT_NAME, null);
	            	}
					
					for (int i = 0; i < userKeys.length; i++) {
						String userKey = userKeys[i];
						Identity oldUserState =
						        Utils.getNonMLSIdentity(oldUserStates[i]);
						Identity newUserState =
						        Utils.getNonMLSIdentity(newUserStates[i]);
						if((oldUserState != null) && (newUserState != null)) {			                
                            
                            boolean successfullyAudited = false;
                            auditEngine.startTransaction(operation, TRIGGER_USER_PROCESSES, getDatabase());
                            try {							
								try {
									// Per-user change detection uses the bulk parameters at the
									// same index. The rest mirrors the single-target modify path,
									// including bulk-mode removal of instances from pInstances.
									Set<String> changedAttrList = getChangedAttrNames(oldUserState, newUserState, allParams[i]);
									HashMap<String, String> changedEntityAttributeMap = new HashMap<String, String>();
									HashMap<String, String> changedEntityTargetFieldMap = new HashMap<String, String>();
									
									prepareChangedEntityAttributeTargetFieldMaps(changedAttrList, changedEntityAttributeMap, changedEntityTargetFieldMap);
									
									Set<String> colNames = getChangedEntityAttributeTargetFieldNames(changedAttrList, changedEntityAttributeMap);				
									
									HashMap<String, List<String>> taskColumnMap = getTaskNamesNeedTrigger(colNames, "Lookup.USR_PROCESS_TRIGGERS");
									
									String bulkTaskName = getBulkTaskName("Lookup.USR_PROCESS_TRIGGERS");
													
									HashMap<String, String> pInstances = getProcessInstances(userKey, true, operation);
									
									TaskDetails taskDetails = new TaskDetails(null, pInstances, operation);
									taskDetails.setBulkChange(isMultiTaskChange(taskColumnMap) && bulkTaskName != null);
									taskDetails.setUserAttrs(colNames);
									
									if(taskDetails.isBulkChange()) {
										LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runBulkProcesses",
													"TriggerUserProcessesHelper.runProcesses - inserting bulkTask : " + bulkTaskName);
										ChangeSet changeSet = constructChangeSet(oldUserState, newUserState, changedAttrList, changedEntityAttributeMap, taskColumnMap);
										taskDetails.setChangeSet(changeSet);
										taskDetails.setTaskName(bulkTaskName);
										insertTasks(taskDetails);
									}

									// Instances that received a directly saved bulk task were
									// removed from pInstances by insertTasks, so only the rest get
									// individual tasks.
									if (pInstances != null && pInstances.size() > 0) {							
										TaskDetails taskDetailsForIndividualTasks = new TaskDetails(null, pInstances, operation);
										for(String key : taskColumnMap.keySet()) {
											for(String pName: taskColumnMap.get(key)) {
												LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runBulkProcesses",
														"TriggerUserProcessesHelper.runProcesses - inserting task : " + pName);	
												String oldValue = getOldValue(oldUserState, changedEntityTargetFieldMap, pName);
												taskDetailsForIndividualTasks.setOldValue(oldValue);
												taskDetailsForIndividualTasks.setTaskName(pName);
												insertTasks(taskDetailsForIndividualTasks);								
											}								
										}																	
									}
									successfullyAudited = true;
								} catch (Exception e) {
									// Unlike DELETE, any exception for this user is caught, logged
									// and recorded. The loop continues with the next user.
									LogSettings.LOGGER.logp(Level.SEVERE,
										"TriggerUserProcessesHelper", "runBulkProcesses",
										"IAM-4058005",
										new Object [] { userKey, e });

									EventResult eResult = new EventResult();
									eResult.setFailureReason(e);
									OrchestrationTarget target = orchestration.getTarget();
									target = new EntityOrchestration(target.getType(), userKey);
									failedEntitiesInfo.put(new Orchestration(operation,
											orchestration.isSync(), target), eResult);							
								}
							}finally{
                               auditEngine.finishTransaction(successfullyAudited, getDatabase()); 	
							}
						} else {
							String errorCode = oldUserState != null ? "IAM-4058008" : "IAM-4058007";
							LogSettings.LOGGER.logp(Level.SEVERE,
		                        "TriggerUserProcessesHelper", "runBulkProcesses",
		                        errorCode);                        
							
							EventResult eResult = new EventResult();
							eResult.setFailureReason(new RuntimeException(LRB.DEFAULT.getString(errorCode)));
							OrchestrationTarget target = orchestration.getTarget();
							target = new EntityOrchestration(target.getType(), userKey);
							failedEntitiesInfo.put(new Orchestration(operation,
									orchestration.isSync(), target), eResult);							

						}
					}
	            }	            
            }
        }
        finally {
        	//reset runAsAdmin
        	ContextManager.getAndResetRunAsAdmin();
        	// obtain the default database instance again
            XLDatabase.getInstance();        
        }
        // The summary logs the map of failed orchestrations to results.
        LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "runBulkProcesses",
				"Finished TriggerUserProcessesHelper.runBulkProcesses - summary : " + failedEntitiesInfo);
    	return failedEntitiesInfo;	
	}


	/**
	 * Returns true when more than one task would fire overall. values().size() equals the number
	 * of column keys, so two or more columns give true at once. Otherwise the single list, if any,
	 * is counted. Example: {} gives false, {A:[t1]} gives false, {A:[t1,t2]} gives true,
	 * {A:[t1],B:[t2]} gives true.
	 */
	private static boolean isMultiTaskChange(Map<String, List<String>> taskColumnMap) {
		boolean result = false;		 
		if(taskColumnMap.values().size() > 1) {
			result = true;			
		} else {
			int numberOfTasks = 0;
			for(List<String> l: taskColumnMap.values()) {
				numberOfTasks += l.size();
				if(numberOfTasks > 1) {
					result = true;
					break;
				}
			}
		}		
		return result;
	}



    /**
     * Returns the oua key of the offlined task
     */
    public String getOfflineUserAttrID() {
	    return offlineUserAttrID;
    }
    
    /**
     * Returns true if the Resources of the current instance is revoked.
     * Returns false otherwise.
     * 
     * @param orcKey String indicating the process instance key.
     * @return Boolean depending on whether the instance is revoked.
     */
    private boolean checkIfRevoked(String orcKey) {
        // Reads only the first row. Any exception, such as no row for the key or a null status, is
        // logged and the result stays false.
        LogSettings.LOGGER.logp(Level.FINEST,
                       "TriggerUserProcessesHelper", "checkIfRevoked",
                       LoggerMessages.getMessage("EnteredMethodDebug", "TriggerUserProcessesHelper/checkIfRevoked"));
        boolean retValue = false;
        PreparedStatementUtil ps;
        tcDataSet moDataSet;
        
        try {
            ps = new PreparedStatementUtil();            
            ps.setStatement(getDatabase(), CHK_IF_REVOKED);
            ps.setString(1,orcKey);
            ps.execute();
            
            moDataSet = ps.getDataSet();
            moDataSet.goToRow(0);
            String ost_status = moDataSet.getString("ost_status");
            if(ost_status.equalsIgnoreCase("Revoked")) {
                retValue = true ;
            }
        }
        catch (Exception e) {
            LogSettings.LOGGER.logp(Level.SEVERE,
                           "TriggerUserProcessesHelper", "checkIfRevoked",
                           LoggerMessages.getMessage("ErrorMethodDebug", "TriggerUserProcessesHelper/checkIfRevoked", e.getMessage()), e);
        }

        LogSettings.LOGGER.logp(Level.FINEST,
                       "TriggerUserProcessesHelper", "checkIfRevoked",
                       LoggerMessages.getMessage("LeftMethodDebug", "TriggerUserProcessesHelper/checkIfRevoked"));

        return retValue;
    }

    /**
     * Returns the tcDataBase object.
     * 
     * @return tcDataBase Object
     */
    private static tcDataBase getDatabase() {
        // A fresh lookup of the admin database instance on every call. Each helper here obtains
        // its own reference this way.
        return (XLDatabase.getInstanceAsAdmin());
    }

    /**
     * For each distinct tos_key in the orc map, runs GET_TASK_KEYS with that tos_key and the task
     * name, then maps every returned mil_key to the tos_key. Example: {1:A, 2:A, 3:B}, with A
     * yielding m1 and B yielding m2, gives {m1:A, m2:B}. Query errors are logged and leave the map
     * partial.
     */
    private static HashMap<String, String> getTasksByName(String psMilName,
                                                   HashMap<String, String> ioOrcTosMap) {
        HashMap<String, String> ioMilTosMap = new HashMap<String, String>();
        String msMilKey;
        String msTosKey;
        PreparedStatementUtil ps;
        tcDataSet moDataSet;

        Collection<String> moTosKeyCollection = ioOrcTosMap.values();
        Iterator<String> moTosKeyIterator = moTosKeyCollection.iterator();

        while (moTosKeyIterator.hasNext()) {
            msTosKey = moTosKeyIterator.next();
            // Skips a tos_key already present as a value, so one that returned rows is queried
            // once. One that returned no rows is queried again for each orc that shares it.
            if (!(ioMilTosMap.containsValue(msTosKey))){
                try {
                    ps = new PreparedStatementUtil();
                    ps.setStatement(getDatabase(), m_queries.getProperty("GET_TASK_KEYS"));
                    ps.setString(1, msTosKey);
                    ps.setString(2, psMilName);
                    ps.execute();

                    moDataSet = ps.getDataSet();
                    for (int i = 0; i < moDataSet.getRowCount(); i++) {
                        moDataSet.goToRow(i);
                        msMilKey = moDataSet.getString("mil_key");
                        ioMilTosMap.put(msMilKey, msTosKey);
                    }
                }
                catch (tcDataAccessException e) {
                    LogSettings.LOGGER.logp(Level.SEVERE,
                                   "TriggerUserProcessesHelper", "getTasksByName",
                                   LoggerMessages.getMessage("ErrorMethodDebug",
                                                 "TriggerUserProcessesHelper/getTasksByName", e.getMessage()), e);
                }
                catch (tcDataSetException e) {
                    LogSettings.LOGGER.logp(Level.SEVERE,
                                   "TriggerUserProcessesHelper", "getTasksByName",
                                   LoggerMessages.getMessage("ErrorMethodDebug",
                                                 "TriggerUserProcessesHelper/getTasksByName", e.getMessage()), e);
                }
            }
        }
        return ioMilTosMap;
    }

    /**
     * 	Returns true if a Milestone is offline
     * 
     * @param milKey String task (milestone) key
     * @return true or false
     */
    private static boolean isTaskOfflined(String milKey) {
        // Returns true only when mil_offlined in the current row of CHECK_IF_OFFLINED is "1". Any
        // failure, such as a missing row or a null column, gives false, so insertTasks then saves
        // the task directly.
        LogSettings.LOGGER.logp(Level.FINEST,
                       "TriggerUserProcessesHelper", "isTaskOfflined",
                       LoggerMessages.getMessage("EnteredMethodDebug", "TriggerUserProcessesHelper/isTaskOfflined"));

        PreparedStatementUtil statement;
        tcDataSet resourceData;
        boolean isOffLined;

        isOffLined = false;
        try {
            statement = new PreparedStatementUtil();
            resourceData = new tcDataSet();
            statement.setStatement(getDatabase(), m_queries.getProperty("CHECK_IF_OFFLINED"));
            statement.setString(1, milKey);
            statement.execute();

            resourceData = statement.getDataSet();
            if (resourceData.getString("mil_offlined").equalsIgnoreCase("1"))
                isOffLined = true;
        }
        catch (Exception e) {
            LogSettings.LOGGER.logp(Level.SEVERE,
                           "TriggerUserProcessesHelper", "isTaskOfflined",
                           LoggerMessages.getMessage("ErrorMethodDebug", "TriggerUserProcessesHelper/isTaskOfflined",
                                        e.getMessage()), e);
            isOffLined = false;
        }
        LogSettings.LOGGER.logp(Level.FINEST,
                       "TriggerUserProcessesHelper", "isTaskOfflined",
                       LoggerMessages.getMessage("LeftMethodDebug", "TriggerUserProcessesHelper/isTaskOfflined")
                       + " - isOffLined : " + isOffLined);
        return isOffLined;
    }

    /*
     * Stores the encrypted user attribute snapshot of the task in offline_user_attributes
     * and submits it for asynchronous processing.
     */
    private static void submitAsyncMessage(String orcID, String milKey, TaskDetails taskDetails) throws Exception {
        // Builds the snapshot of the changed user columns for the instance and encrypts it and the
        // old value. It inserts an offline_user_attributes row with a generated key and submits an
        // ASyncUserAttributeTask naming that key and the operation. Any failure is rethrown, which
        // makes insertTasks save the task directly instead.
        LogSettings.LOGGER.logp(Level.FINEST,
                       "TriggerUserProcessesHelper", "submitAsyncMessage",
                       LoggerMessages.getMessage("EnteredMethodDebug",
                                     "TriggerUserProcessesHelper/submitAsyncMessage"));

        String userAttr;
        String encUserAttr;
        // Stays empty when the task carries no old value, so the stored old value is an empty
        // string rather than null.
        String encOldValue = "";
        Date sqlDate;
        PreparedStatementUtil pstmt;

        /*
         * Before encrypting
         */
        userAttr = getUserAttributeSnapShot(Integer.parseInt(orcID), taskDetails.getUserAttrs());
        if (userAttr != null) {

            if (LogSettings.LOGGER.isLoggable(Level.FINEST)) {
                LogSettings.LOGGER.logp(Level.FINEST, 
                        "TriggerUserProcessesHelper", "submitAsyncMessage", 
                        "TriggerUserProcessesHelper/submitAsyncMessage: Retrieved "+
                        "User Attribute snapshot for mil "+milKey + " orc key "+orcID);
            }

            encUserAttr = null;
            try {
                if(taskDetails.getOldValue() != null) {
                    encOldValue = tcCryptoUtil.encrypt(taskDetails.getOldValue(), 
                                                   "DBSecretKey");
                }
                
                // If encryption fails, the error is logged and rethrown before anything is written
                // to the database.
                encUserAttr = tcCryptoUtil.encrypt(userAttr, "DBSecretKey");
                
            } catch (tcCryptoException e) {
                LogSettings.LOGGER.logp(Level.SEVERE, 
                        "TriggerUserProcessesHelper", "submitAsyncMessage", 
                        LoggerMessages.getMessage("ErrorMethodDebug", 
                           "TriggerUserProcessesHelper/submitAsyncMessage", 
                                e.getMessage()), e);
                throw e;
            }
            sqlDate = new Date(System.currentTimeMillis());
            pstmt = new PreparedStatementUtil();
            pstmt.setStatement(getDatabase(), m_queries.getProperty("INSERT_OFFLINE_USR_ATTR"));
            // Parameter 1 is a generated primary key, read back through getGeneratedPrimaryKey for
            // the async task and for cleanup. Parameters 2 to 8 must match the placeholder order
            // of INSERT_OFFLINE_USR_ATTR in the queries resource. Both dates receive the same
            // timestamp.
            pstmt.setPrimaryKey(1, "oua_key");
            pstmt.setString(2, orcID);
            pstmt.setString(3, milKey);
            pstmt.setString(4, encOldValue);
            pstmt.setInt(5, 0);
            pstmt.setString(6, encUserAttr);
            pstmt.setDate(7, sqlDate);
            pstmt.setDate(8, sqlDate);
            try {
                pstmt.executeUpdate();
                // Anything other than exactly one inserted row counts as failure. The thrown
                // exception lands in the catch below, which sees the same row count and deletes
                // nothing.
                if (pstmt.getRowsUpdated() != 1) {
                    LogSettings.LOGGER.logp(Level.SEVERE, "TriggerUserProcessesHelper", "submitAsyncMessage", 
                        "TriggerUserProcessesHelper/submitAsyncMessage: Could not insert into " + 
                        "offline_user_attributes...");
                    throw new Exception(" Failed to submit task:insertion into offline_user_attributes " +
                        "failed!");
                }
                // The async task receives only the generated oua_key and the operation, so the row
                // written above has to exist before submission.
                ASyncUserAttributeTask aUATask = 
                    new ASyncUserAttributeTask(Integer.toString(pstmt.getGeneratedPrimaryKey()), 
                                               taskDetails.getOperation());
                Platform.getService(AsyncService.class).submit(aUATask);
                LogSettings.LOGGER.logp(Level.INFO, "TriggerUserProcessesHelper", "submitAsyncMessage", 
                    "TriggerUserProcessesHelper/submitAsyncMessage: " + 
                                "JMS Message submitted for " + 
                            Integer.toString(pstmt.getGeneratedPrimaryKey()));
            } catch (Exception e) {
                LogSettings.LOGGER.logp(Level.SEVERE, 
                        "TriggerUserProcessesHelper", "submitAsyncMessage", 
                        LoggerMessages.getMessage("ErrorMethodDebug", 
                           "TriggerUserProcessesHelper/submitAsyncMessage", 
                                e.getMessage()), e);
                // This separates the two failure points. If the insert failed, there is nothing to
                // undo. If the insert succeeded but submission failed, the row is deleted by its
                // key. A failed delete is only logged, and the original exception is rethrown
                // either way.
                if (pstmt.getRowsUpdated() != 1) {
                    LogSettings.LOGGER.logp(Level.INFO, "TriggerUserProcessesHelper", "submitAsyncMessage",
                        "TriggerUserProcessesHelper/submitAsyncMessage: JMS " + 
                        "Message submission failed");
                } else {
                    PreparedStatementUtil ps;
                    try {
                        ps = new PreparedStatementUtil();
                        ps.setStatement(getDatabase(), m_queries.getProperty("DELETE_PROCESSED_MESSAGE"));
                        ps.setInt(1, pstmt.getGeneratedPrimaryKey());
                        ps.executeUpdate();
                        LogSettings.LOGGER.logp(Level.INFO, "TriggerUserProcessesHelper", "submitAsyncMessage",
                            "TriggerUserProcessesHelper/submitAsyncMessage: JMS Message " + 
                            "submission failed, rolled back for " + 
                            Integer.toString(pstmt.getGeneratedPrimaryKey()));
                    }
                        catch (Exception e1) {
                            LogSettings.LOGGER.logp(Level.SEVERE,
                        "TriggerUserProcessesHelper", "submitAsyncMessage",
                        LoggerMessages.getMessage("ErrorMethodDebug", 
                           "TriggerUserProcessesHelper/submitAsyncMessage", 
                                        e1.getMessage()), e1);
                    }
                }
                throw e;
            }
        } else {
            // A null snapshot, whether from a missing query, an error, or no matching columns,
            // means no row is written and the caller falls back to a direct save.
            LogSettings.LOGGER.logp(Level.SEVERE,
                    "TriggerUserProcessesHelper", "submitAsyncMessage",
                    LoggerMessages.getMessage("ErrorMethodDebug", "TriggerUserProcessesHelper/submitAsyncMessage",
                                 "Failed to submit task: Failed to get user attribute snapshot!"));
            throw new Exception("Failed to submit task: Failed to get user attribute snapshot!");
        }
        LogSettings.LOGGER.logp(Level.FINEST,
                       "TriggerUserProcessesHelper", "submitAsyncMessage",
                       LoggerMessages.getMessage("LeftMethodDebug",
                                     "TriggerUserProcessesHelper/submitAsyncMessage"));
    }

    /**
     * This method enables the provisioned resources of the target user.
     * 
     * @param ioOrcTosMap
     */
    private static void enableResources(HashMap<String,String> ioOrcTosMap) {
        // Reads whether disabled resources may be enabled, then classifies each instance by
        // pkg_name and obj_order_for via RESOURCES_QUERY_1. Order-for "O" uses the user package
        // process enable or the parent object instance. "U" uses the user's OIU row. Only
        // data-access and dataset exceptions are caught per instance. Any other exception ends the
        // whole method.
        String msOrcKey;
        String pkgName;
        String pkgOrderFor;
        // Defaults to true, so if the property cannot be read, disabled resources are still
        // enabled.
        boolean enableDisbaledInstances = true;

        PreparedStatementUtil ps;
        tcDataSet moDataSet;
        tcDataSet tmpDataset;

        // read whether disabled resources are to be enabled
        try {
            ps = new PreparedStatementUtil();

            ps.setStatement(getDatabase(), m_queries.getProperty("GET_ENABLE_DISABLED_RES_PROPERTY"));
            ps.execute();
            
            tmpDataset = ps.getDataSet();
            // Only the exact text "false", ignoring case, turns enabling off. Any other value
            // keeps it on.
            if (tmpDataset.getString("pty_value").equalsIgnoreCase("false")) {
                enableDisbaledInstances = false;
            }
        }
        catch (tcDataAccessException e) {
            LogSettings.LOGGER.logp(Level.SEVERE, "TriggerUserProcessesHelper", "enableResources",
                            LoggerMessages.getMessage("ErrorMethodDebug",
                                        "TriggerUserProcessesHelper/enableResources", e.getMessage()), e);
        }
        catch (tcDataSetException dae) {
            LogSettings.LOGGER.logp(Level.SEVERE, "TriggerUserProcessesHelper", "enableResources",
                            LoggerMessages.getMessage("ErrorMethodDebug",
                            "TriggerUserProcessesHelper/enableResources", dae.getMessage()), dae);
        }
        
        Iterator<String> orcIterator = ioOrcTosMap.keySet().iterator();
        while (orcIterator.hasNext()) {
            try {
                msOrcKey = orcIterator.next();
                ps = new PreparedStatementUtil();
                ps.setStatement(getDatabase(), m_queries.getProperty("RESOURCES_QUERY_1"));
                ps.setString(1, ioOrcTosMap.get(msOrcKey));
                ps.execute();
                tmpDataset = ps.getDataSet();
                pkgName = tmpDataset.getString("pkg_name");
                pkgOrderFor = tmpDataset.getString("obj_order_for");

                // For the user package, the process itself is enabled regardless of the property.
                // Every other "O" resource depends on the property and on the current status being
                // Disabled.
                if (pkgOrderFor.equals("O")) {
                    if ( pkgName.equals("Xellerate User")) {
                        tcProcessUtilities moPUtil = new tcProcessUtilities(getDatabase());
                        // A false result is only logged. The loop continues with the next
                        // instance.
                        boolean mnCancelled = moPUtil.enableProcess(msOrcKey);
                        if(!mnCancelled) {
                            LogSettings.LOGGER.logp(Level.SEVERE,
                                           "TriggerUserProcessesHelper", "enableResources",
                                           LoggerMessages.getMessage("Untoenabletheobjinstance",
                                                         "TriggerUserProcessesHelper/enableResources"));
                        }
                    }else {  
                        // skip when disabled resources are not to be enabled
                        if (!enableDisbaledInstances) {
                            continue;
                        }
                        
                        ps = new PreparedStatementUtil();
                        ps.setStatement(getDatabase(), m_queries.getProperty("GET_PARENT_ORC_KEY"));
                        ps.setString(1, msOrcKey);
                        ps.execute();
                        
                        tcDataSet parentOrc = ps.getDataSet();                
                        String parentOrcStr = parentOrc.getString("orc_parent_key");
                        // An empty parent key means the instance has no parent, so its own orc_key
                        // is used to find the object instance row.
                        if ( parentOrcStr.equalsIgnoreCase(""))
                            parentOrcStr = msOrcKey ;
                        ps = new PreparedStatementUtil();
                        ps.setStatement(getDatabase(), m_queries.getProperty("RESOURCES_QUERY_2"));
                        ps.setString(1, parentOrcStr );
                        ps.execute();
                        
                        moDataSet = ps.getDataSet();
                        moDataSet.goToRow(0);
    
                        String ost_status = moDataSet.getString("ost_status");
                        if((ost_status != null || ost_status.length() != 0) && ost_status.equalsIgnoreCase("Disabled")) {
                            tcOIO oio = new tcOIO(getDatabase(),moDataSet.getString("oio_key"),
                                                  moDataSet.getByteArray("oio_rowver"));
                            if (!oio.enableObjectInstance()) {
                                tcError[] maoErrors = oio.getErrors();
                                if (maoErrors.length > 0) {
                                    LogSettings.LOGGER.logp(Level.SEVERE,
                                                   "TriggerUserProcessesHelper", "enableResources",
                                                   LoggerMessages.getMessage("Untoenabletheobjinstance",
                                                                 "TriggerUserProcessesHelper/enableResources"));
                                }
        
                                tcError[] maoRejections = oio.getRejections();
                                if (maoRejections.length > 0) {
                                    LogSettings.LOGGER.logp(Level.SEVERE,
                                                   "TriggerUserProcessesHelper", "enableResources",
                                                   LoggerMessages.getMessage("Untoenabletheobjinstance",
                                                                 "TriggerUserProcessesHelper/enableResources"));
                                }
                            }
                        }
                    }
                } else if (pkgOrderFor.equals("U")) {
                    // "U" resources are checked only when enabling disabled resources is allowed.
                    // The OIU row is enabled only if its current status is Disabled.
                    if (enableDisbaledInstances) {
                        ps = new PreparedStatementUtil();
             
                        ps.setStatement(getDatabase(), m_queries.getProperty("RESOURCES_QUERY_3"));
                        ps.setString(1, msOrcKey );
                        ps.execute();             
                        moDataSet = ps.getDataSet();
                        moDataSet.goToRow(0);
             
                        String ost_status = moDataSet.getString("ost_status");
                        if((ost_status != null || ost_status.length() != 0) && ost_status.equalsIgnoreCase("Disabled")) {
                            tcOIU oiu = new tcOIU(getDatabase(), moDataSet.getString("oiu_key"),
                                                  moDataSet.getByteArray("oiu_rowver"));
                            if (!oiu.enableObjectInstance()) {
                                tcError[] maoErrors = oiu.getErrors();
                                if (maoErrors.length > 0) {
                                    LogSettings.LOGGER.logp(Level.SEVERE,
                                                   "TriggerUserProcessesHelper", "enableResources",
                                                   LoggerMessages.getMessage("Untoenabletheobjinstance",
                                                                 "TriggerUserProcessesHelper/enableResources"));
                                }
        
                                tcError[] maoRejections = oiu.getRejections();
                                if (maoRejections.length > 0) {
                                    LogSettings.LOGGER.logp(Level.SEVERE,
                                                   "TriggerUserProcessesHelper", "enableResources",
                                                   LoggerMessages.getMessage("Untoenabletheobjinstance",
                                                                 "TriggerUserProcessesHelper/enableResources")
                                                   + "- tcError : " + maoRejections);
                                }
                            }
                        }
                    }
                }
            }
        catch (tcDataAccessException e) {
                // Errors are logged per instance and the loop moves on, so one bad instance does
                // not stop the others.
                LogSettings.LOGGER.logp(Level.SEVERE, 
                               "TriggerUserProcessesHelper", "enableResources", 
                               LoggerMessages.getMessage("ErrorMethodDebug", 
                                             "TriggerUserProcessesHelper/enableResources", e.getMessage()), e);
            }
            catch (tcDataSetException e) {
                LogSettings.LOGGER.logp(Level.SEVERE, 
                               "TriggerUserProcessesHelper", "enableResources", 
                               LoggerMessages.getMessage("ErrorMethodDebug", 
                                             "TriggerUserProcessesHelper/enableResources", e.getMessage()), e);
            }
        }
    }

    /**
        * This method is used to disable the resources of the process instances passed.
        * 
        *
        */

    private static void disableResources(HashMap<String,String> ioOrcTosMap) {
        // Mirror of enableResources without the property check. The user package process is
        // disabled directly. Object and user instances are disabled unless their status is already
        // Disabled or Revoked, so repeated calls leave them as they are.
        String msOrcKey;
        String pkgName;
        String pkgOrderFor;

        PreparedStatementUtil ps;
        tcDataSet moDataSet;
        tcDataSet tmpDataset;

        LogSettings.LOGGER.logp(Level.INFO, "TriggerUserProcessesHelper", "disableResources","Disable orc ********************");
                    Iterator<String> orcIterator = ioOrcTosMap.keySet().iterator();
                    while (orcIterator.hasNext()) {
                        try {
                            msOrcKey = orcIterator.next();
                            ps = new PreparedStatementUtil();
                            
                            ps.setStatement(getDatabase(), m_queries.getProperty("RESOURCES_QUERY_1"));
                            ps.setString(1, ioOrcTosMap.get(msOrcKey));
                            ps.execute();
                            tmpDataset = ps.getDataSet();
                            pkgName = tmpDataset.getString("pkg_name");
                            pkgOrderFor = tmpDataset.getString("obj_order_for");
                            if (pkgOrderFor.equals("O")) {
                                if (pkgName.equals("Xellerate User")) {
                                    tcProcessUtilities moPUtil = new tcProcessUtilities(getDatabase());
                                    boolean mnCancelled = moPUtil.disableProcess(msOrcKey);
                                    if(!mnCancelled) {
                                        LogSettings.LOGGER.logp(Level.SEVERE,
                                            "TriggerUserProcessesHelper", "disableResources",
                                             LoggerMessages.getMessage("Untodisabletheobjinstance",
                                                                 "TriggerUserProcessesHelper/disableResources"));
                                    }
                                }else {
                                    
                                    ps = new PreparedStatementUtil();
                                    ps.setStatement(getDatabase(), m_queries.getProperty("GET_PARENT_ORC_KEY"));
                                    ps.setString(1, msOrcKey);
                                    ps.execute();
                                    
                                    tcDataSet parentOrc = ps.getDataSet();                
                                    String parentOrcStr = parentOrc.getString("orc_parent_key");
                                    if ( parentOrcStr.equalsIgnoreCase(""))
                                        parentOrcStr = msOrcKey ;
                                    ps = new PreparedStatementUtil();
                                    ps.setStatement(getDatabase(), m_queries.getProperty("RESOURCES_QUERY_2"));
                                    ps.setString(1, parentOrcStr );
                                    ps.execute();
                                    
                                    moDataSet = ps.getDataSet();
                                    moDataSet.goToRow(0);

                                    String ost_status = moDataSet.getString("ost_status");
                                    // Instances already Disabled or Revoked are skipped, so only
                                    // active ones are disabled and logged.
                                    if((ost_status == null && ost_status.length() == 0) || ost_status.equalsIgnoreCase("Disabled") || 
                                       ost_status.equalsIgnoreCase("Revoked"))
                                        continue;
                                    else {
										LogSettings.LOGGER.logp(Level.INFO, "TriggerUserProcessesHelper", "disableResources","Disable orc *****************@@@@@@@@@@@@@@@***");
										tcOIO oio = new tcOIO(getDatabase(), moDataSet.getString("oio_key"),
                                                          moDataSet.getByteArray("oio_rowver"));
                                        if(!oio.disableObjectInstance()) {
                                            tcError[] maoErrors = oio.getErrors();
                                            if(maoErrors.length > 0) {
                                                LogSettings.LOGGER.logp(Level.SEVERE,
                                                    "TriggerUserProcessesHelper", "disableResources",
                                                     LoggerMessages.getMessage("Untodisabletheobjinstance",
                                                                         "TriggerUserProcessesHelper/disableResources"));
                                            }

                                            tcError[] maoRejections = oio.getRejections();
                                            if(maoRejections.length > 0) {
                                                LogSettings.LOGGER.logp(Level.SEVERE,
                                                    "TriggerUserProcessesHelper", "disableResources",
                                                     LoggerMessages.getMessage("Untodisabletheobjinstance",
                                                                         "TriggerUserProcessesHelper/disableResources"));
                                            }
                                        }
                                    }
                                }
                            } else if (pkgOrderFor.equals("U")) {
                                // For "U" resources, the OIU row is read by the instance's own
                                // orc_key, with no parent lookup.
                                ps = new PreparedStatementUtil();
                                ps.setStatement(getDatabase(), m_queries.getProperty("RESOURCES_QUERY_3"));
                                ps.setString(1, msOrcKey );
                                ps.execute();
                                moDataSet = ps.getDataSet();
                                moDataSet.goToRow(0);
                                String ost_status = moDataSet.getString("ost_status");
                                if((ost_status == null && ost_status.length() == 0) || ost_status.equalsIgnoreCase("Disabled") || 
                                   ost_status.equalsIgnoreCase("Revoked"))
                                    continue;
                                else {
									LogSettings.LOGGER.logp(Level.INFO, "TriggerUserProcessesHelper", "disableResources","Disable orc *****************@@@@@@@@@@@@@@@***");
									tcOIU oiu = new tcOIU(getDatabase(), moDataSet.getString("oiu_key"),
                                                          moDataSet.getByteArray("oiu_rowver"));
                                    if(!oiu.disableObjectInstance()) {
                                        tcError[] maoErrors = oiu.getErrors();
                                        if(maoErrors.length > 0) {
                                            LogSettings.LOGGER.logp(Level.SEVERE,
                                                "TriggerUserProcessesHelper", "disableResources",
                                                 LoggerMessages.getMessage("Untodisabletheobjinstance",
                                                                     "TriggerUserProcessesHelper/disableResources"));
                                        }

                                        tcError[] maoRejections = oiu.getRejections();
                                        if(maoRejections.length > 0) {
                                            LogSettings.LOGGER.logp(Level.SEVERE,
                                                "TriggerUserProcessesHelper", "disableResources",
                                                 LoggerMessages.getMessage("Untodisabletheobjinstance",
                                                                     "TriggerUserProcessesHelper/disableResources"));
                                        }
                                    }
                                }
                            }
                        }
                            catch (tcDataAccessException e) {
                                // Logged per instance and the loop continues.
                                LogSettings.LOGGER.logp(Level.SEVERE, 
                                               "TriggerUserProcessesHelper", "disableResources", 
                                               LoggerMessages.getMessage("ErrorMethodDebug", 
                                                             "TriggerUserProcessesHelper/disableResources", e.getMessage()), e);
                            }
                            catch (tcDataSetException e) {
                                LogSettings.LOGGER.logp(Level.SEVERE, 
                                               "TriggerUserProcessesHelper", "disableResources", 
                                               LoggerMessages.getMessage("ErrorMethodDebug", 
                                                             "TriggerUserProcessesHelper/disableResources", e.getMessage()), e);
                            }
                        }
    }

    /**
     * Revokes each instance. For the user package, the process is cancelled. Otherwise the object
     * or user instance is revoked unless it is already Revoked. Only data-access and dataset
     * exceptions are caught per instance.
     */
    private static void revokeResources(HashMap<String, String> ioOrcTosMap) {
        String msOrcKey;
        String pkgName;
        String pkgOrderFor;

        PreparedStatementUtil ps;
        tcDataSet moDataSet;
        tcDataSet tmpDataset;

        Iterator<String> orcIterator = ioOrcTosMap.keySet().iterator();
        while (orcIterator.hasNext()) {
            msOrcKey = orcIterator.next();
            try {
                ps = new PreparedStatementUtil();
                ps.setStatement(getDatabase(), m_queries.getProperty("RESOURCES_QUERY_1"));
                ps.setString(1, ioOrcTosMap.get(msOrcKey));
                ps.execute();
                tmpDataset = ps.getDataSet();
                pkgName = tmpDataset.getString("pkg_name");
                pkgOrderFor = tmpDataset.getString("obj_order_for");
                if (pkgOrderFor.equals("O")) {
                    if ( pkgName.equals("Xellerate User")) {
                        tcProcessUtilities moPUtil = new tcProcessUtilities(getDatabase());
                        // -1 from cancelORC is logged and turned into a RuntimeException. It is
                        // not caught here, so the instances after it are not processed.
                        int mnCancelled =  moPUtil.cancelORC(msOrcKey);
                        if(mnCancelled == -1) {
                                LogSettings.LOGGER.logp(Level.SEVERE,
                                   "TriggerUserProcessesHelper", "revokeResources",
                                    LoggerMessages.getMessage("Untorevoketheobjinstance",
                                               "TriggerUserProcessesHelper/revokeResources"));
                                    throw new RuntimeException();
                        }
                    } else {
                        ps = new PreparedStatementUtil();
                        ps.setStatement(getDatabase(), m_queries.getProperty("GET_PARENT_ORC_KEY"));
                        ps.setString(1, msOrcKey);
                        ps.execute();
                                    
                        tcDataSet parentOrc = ps.getDataSet();                
                        String parentOrcStr = parentOrc.getString("orc_parent_key");
                        if ( parentOrcStr.equalsIgnoreCase(""))
                            parentOrcStr = msOrcKey ;

                        ps = new PreparedStatementUtil();
                        ps.setStatement(getDatabase(), m_queries.getProperty("RESOURCES_QUERY_2"));
                        ps.setString(1, parentOrcStr );
                        ps.execute();
                        
                        moDataSet = ps.getDataSet();
                        moDataSet.goToRow(0);
                        tcOIO oio = new tcOIO(getDatabase(),moDataSet.getString("oio_key"),
                                              moDataSet.getByteArray("oio_rowver"));

                        String ost_status = moDataSet.getString("ost_status");
                        // Instances already Revoked are left alone, so a repeated delete does not
                        // revoke twice.
                        if((ost_status == null && ost_status.length() == 0) || !ost_status.equalsIgnoreCase("Revoked")) {
                            if(!oio.revokeObjectInstance()) {
                                tcError[] maoErrors = oio.getErrors();
                                if(maoErrors.length > 0) {
                                    LogSettings.LOGGER.logp(Level.SEVERE,
                                       "TriggerUserProcessesHelper", "revokeResources",
                                        LoggerMessages.getMessage("Untorevoketheobjinstance",
                                                       "TriggerUserProcessesHelper/revokeResources"));

                                }
                                tcError[] maoRejections = oio.getRejections();
                                if(maoRejections.length > 0) {
                                    LogSettings.LOGGER.logp(Level.SEVERE,
                                       "TriggerUserProcessesHelper", "revokeResources",
                                        LoggerMessages.getMessage("Untorevoketheobjinstance",
                                                "TriggerUserProcessesHelper/revokeResources"));

                                }
                            }
                        }
                    }
                } else if (pkgOrderFor.equals("U")) {
                    ps = new PreparedStatementUtil();
                    ps.setStatement(getDatabase(), m_queries.getProperty("RESOURCES_QUERY_3"));
                    ps.setString(1, msOrcKey );
                    ps.execute();
                    moDataSet = ps.getDataSet();
                    moDataSet.goToRow(0);
                    tcOIU oiu = new tcOIU(getDatabase(), moDataSet.getString("oiu_key"),
                                          moDataSet.getByteArray("oiu_rowver"));
                    String ost_status = moDataSet.getString("ost_status");
                    // The OIU row for "U" resources comes from the instance's own orc_key.
                    // Revocation follows the same already-Revoked rule.
                    if((ost_status == null && ost_status.length() == 0) || !ost_status.equalsIgnoreCase("Revoked")) {
                        if(!oiu.revokeObjectInstance()) {
                            tcError[] maoErrors = oiu.getErrors();
                            if(maoErrors.length > 0) {
                                LogSettings.LOGGER.logp(Level.SEVERE,
                                   "TriggerUserProcessesHelper", "revokeResources",
                                    LoggerMessages.getMessage("Untorevoketheobjinstance",
                                               "TriggerUserProcessesHelper/revokeResources"));

                            }
                            tcError[] maoRejections = oiu.getRejections();
                            if(maoRejections.length > 0) {
                                LogSettings.LOGGER.logp(Level.SEVERE,
                                   "TriggerUserProcessesHelper", "revokeResources",
                                    LoggerMessages.getMessage("Untorevoketheobjinstance",
                                               "TriggerUserProcessesHelper/revokeResources"));
                            }
                        }
                    }
                }
            }
            catch (tcDataAccessException e) {
                // Logged per instance and the loop continues.
                LogSettings.LOGGER.logp(Level.SEVERE, 
                               "TriggerUserProcessesHelper", "revokeResources", 
                               LoggerMessages.getMessage("ErrorMethodDebug", 
                                             "TriggerUserProcessesHelper/revokeResources", e.getMessage()), e);
            }
            catch (tcDataSetException e) {
                LogSettings.LOGGER.logp(Level.SEVERE, 
                               "TriggerUserProcessesHelper", "revokeResources", 
                               LoggerMessages.getMessage("ErrorMethodDebug", 
                                             "TriggerUserProcessesHelper/revokeResources", e.getMessage()), e);
            }

        }


    }

    /**
     * Same orc-to-tos map as getProcessInstances, but from the service-account queries, which take
     * a single user-key parameter and add no temporal filter. Errors are logged and yield a
     * partial or empty map, which then produces no alert tasks.
     */
    private static HashMap<String, String> getProcessInstancesForServiceAccount(String isUsrKey, boolean pbCheckCancel) {
        HashMap<String, String> moOrcTosMapServiceAccount = new HashMap<String, String>();
        String msOrcKey;
        String msTosKey;
        String msQuery = null;
        PreparedStatementUtil pInstancesPS;
        tcDataSet moDataSet;
        
        if (pbCheckCancel) {
            msQuery = m_queries.getProperty("GET_PROCESS_INSTANCES_FOR_SA_CCT");
        } else {
            msQuery = m_queries.getProperty("GET_PROCESS_INSTANCES_FOR_SA_CCF");
        }
        try {
            pInstancesPS = new PreparedStatementUtil();
            pInstancesPS.setStatement(getDatabase(), msQuery);
            pInstancesPS.setString(1, isUsrKey);
            pInstancesPS.execute();
            moDataSet = pInstancesPS.getDataSet();
            for (int i = 0; i < moDataSet.getRowCount(); i++) {
                moDataSet.goToRow(i);
                msOrcKey = moDataSet.getString("orc_key");
                msTosKey = moDataSet.getString("tos_key");
                moOrcTosMapServiceAccount.put(msOrcKey, msTosKey);
            }
        }
            catch (tcDataAccessException e) {
                LogSettings.LOGGER.logp(Level.SEVERE,
                    "TriggerUserProcessesHelper", "getProcessInstancesForServiceAccount",
                    LoggerMessages.getMessage("ErrorMethodDebug",
                         "TriggerUserProcessesHelper/getProcessInstancesForServiceAccount", 
                         e.getMessage()), e);
            }
            catch (tcDataSetException e) {
                LogSettings.LOGGER.logp(Level.SEVERE,
                    "TriggerUserProcessesHelper", "getProcessInstancesForServiceAccount",
                    LoggerMessages.getMessage("ErrorMethodDebug",
                         "TriggerUserProcessesHelper/getProcessInstancesForServiceAccount", 
                         e.getMessage()), e);
            }
                       
        LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper",
                       "getProcessInstancesForServiceAccount",
        "Returning moOrcTosMapServiceAccount : "+moOrcTosMapServiceAccount);                       
        return moOrcTosMapServiceAccount;
    }
    
    /**
     * Finds the lookup column that GET_TASKS_BY_COL_NAME gives for the task, upper-cases it, maps
     * it back to an attribute and returns that attribute's value in the given state as text, or ""
     * if it is null. Example: encode usr_fname becomes USR_FNAME, which maps to attribute "First
     * Name" with value "Ann", so the result is "Ann". If the query fails, the column stays null
     * and the upper-casing throws.
     */
    private static String getOldValue(Identity currentUser,
    								HashMap<String,
    								String> reverseAttributeMap,
    								String taskName) {    								
    	String changedColumnName = null;
		PreparedStatementUtil ps;
		tcDataSet moDataSet;
    	try {
	        ps = new PreparedStatementUtil();
	        ps.setStatement(getDatabase(), m_queries.getProperty("GET_TASKS_BY_COL_NAME"));
	        ps.setString(1, "Lookup.USR_PROCESS_TRIGGERS");
            ps.setString(2, taskName);
	        ps.execute();
	        moDataSet = ps.getDataSet();
        	changedColumnName = moDataSet.getString("lkv_encoded");
      	}catch (tcDataAccessException e) {
         LogSettings.LOGGER.logp(Level.SEVERE,
                        "TriggerUserProcessesHelper", "getOldValue",
                        LoggerMessages.getMessage("ErrorMethodDebug", "TriggerUserProcessesHelper/insertTasks", e.getMessage()), e);
      	}
      	catch (tcDataSetException e) {
         LogSettings.LOGGER.logp(Level.SEVERE,
                        "TriggerUserProcessesHelper", "getOldValue",
                        LoggerMessages.getMessage("ErrorMethodDebug", "TriggerUserProcessesHelper/insertTasks", e.getMessage()), e);
      	}     
    	String changedAttributeName = reverseAttributeMap.get(changedColumnName.toUpperCase());                   	
        return (currentUser.getAttribute(changedAttributeName) != null) ? 
						(currentUser.getAttribute(changedAttributeName).toString()) : "";	    	
    }
    
    /**
     * Asks EntityManager to map the changed User attributes to target fields. Attributes mapped to
     * null are left out of both maps. Fields are upper-cased in both directions. If two attributes
     * map to the same field, the reverse map keeps the one seen last.
     */
    private static void prepareChangedEntityAttributeTargetFieldMaps(Set<String> changedAttrList,
    										Map<String, String> changedEntityAttributeMap,
    										Map<String, String> changedEntityTargetFieldMap) throws Exception {										
 	 	// derive mappings between changed entity attributes and target fields        	     							
     	EntityManager em = Platform.getService(EntityManager.class);     	      	
		Map<String, String> tempMap = em.mapEntityAttributes("User", changedAttrList);
		Iterator<String> iterator = tempMap.keySet().iterator();
		while (iterator.hasNext()) {
			String changedAttr = iterator.next();
			String changedTargetField = tempMap.get(changedAttr);
			if (changedTargetField != null) {
				changedEntityAttributeMap.put(changedAttr, changedTargetField.toUpperCase());
				changedEntityTargetFieldMap.put(changedTargetField.toUpperCase(), changedAttr);
			}
		}			
    }
    
    /**
     * The map's values are already upper-case, so the second upper-casing does not change them.
     * Changed attributes without a mapping contribute no column.
     */
    private static Set<String> getChangedEntityAttributeTargetFieldNames(Set<String> attrNames, HashMap<String, String> changedEntityAttributeMap) {
    	// get the names of the target fields for the attributes that changed
    	Set<String> colNames = new HashSet<String>();
    	for (String name : attrNames) {
			if (changedEntityAttributeMap.containsKey(name)) {			
				colNames.add(changedEntityAttributeMap.get(name).toUpperCase());				
			}
		}
		return colNames;
    }
    
    /*
     * Returns the snapshot of the given user attributes in the format
     * value column,value column
     */
    private static String getUserAttributeSnapShot(int orcKey, Set<String> userAttributeList) {
        // Runs GET_ATTRIBUTE_SNAPSHOT for the instance and walks the comma-separated column names
        // of its result. It keeps columns whose trimmed upper-case name is in userAttributeList
        // and builds text such as "v1 C1,v2 C2". Encrypted columns are re-encrypted and quoted. A
        // missing query returns null.
        LogSettings.LOGGER.logp(Level.FINEST,
                       "TriggerUserProcessesHelper", "getUserAttributeSnapShot",
                       LoggerMessages.getMessage("EnteredMethodDebug",
                                     "TriggerUserProcessesHelper/getUserAttributeSnapShot"));
        
        PreparedStatementUtil ps;
        tcDataSet moDataSet;
        String userAttrMapinString = null;

        try {
            String query = m_queries.getProperty("GET_ATTRIBUTE_SNAPSHOT");
            
            if (query != null) {
                ps = new PreparedStatementUtil();

                ps.setStatement(getDatabase(), query);
                ps.setInt(1, orcKey);
                ps.execute();
                moDataSet = ps.getDataSet();
                StringBuffer buf;
                String columnNames = moDataSet.getColumnNames();
                buf = new StringBuffer();

                if (columnNames != null) {

                    String[] cols = columnNames.split(",");
                    
                    if (cols != null && cols.length > 0) {
                        String column;
                        String value;

                        for (int i = 0; i < cols.length; i++) {

                            column = cols[i];
                            if (column != null && !column.trim().equalsIgnoreCase("null")) {

                                if (LogSettings.LOGGER.isLoggable(Level.FINEST)) {
                                    LogSettings.LOGGER.logp(Level.FINEST, 
                                                   "TriggerUserProcessesHelper", "getUserAttributeSnapShot", 
                                                   "TriggerUserProcessesHelper/getUserAttributeSnapShot: " + 
                                                   "Column name =" + column.trim()); 
                                }
                                // The list holds the upper-case target fields from runProcesses,
                                // so the comparison is on the trimmed, upper-cased column name.
                                if (userAttributeList.contains(
                                    column.trim().toUpperCase())) {
                                    value = moDataSet.getSqlText(column.trim());
                                    try {
                                        if (value != null && 
                                            moDataSet.isEncrypted(column.trim())) {
                                            String encValue = moDataSet.getString(column.trim());
                                            value = tcCryptoUtil.encrypt(encValue, "DBSecretKey");
                                            value = "'" + value + "'";
                                        }
                                        buf.append(value + " " + column + ",");
                                    } catch (tcCryptoException tce) {
                                        LogSettings.LOGGER.logp(Level.SEVERE,
                                                       "TriggerUserProcessesHelper", "getUserAttributeSnapShot",
                                                       LoggerMessages.getMessage("ErrorMethodDebug",
                                                                     "TriggerUserProcessesHelper/getUserAttributeSnapShot", tce.getMessage()), tce);
                                        
                                    }
                                }
                            }
                        }
                    }
                    // Removes the trailing comma. If no column matched, the buffer is empty, this
                    // call throws, the catch logs it, and null is returned.
                    buf.deleteCharAt(buf.length() - 1);
                    userAttrMapinString = buf.toString();
                }
            } 
        } catch (Exception e) {

            LogSettings.LOGGER.logp(Level.SEVERE,
                           "TriggerUserProcessesHelper", "getUserAttributeSnapShot",
                           LoggerMessages.getMessage("ErrorMethodDebug",
                                         "TriggerUserProcessesHelper/getUserAttributeSnapShot", e.getMessage()), e);
        }
        LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "getUserAttributeSnapShot",
                      LoggerMessages.getMessage("LeftMethodDebug",
                                    "TriggerUserProcessesHelper/getUserAttributeSnapShot"));

        return userAttrMapinString;
    }


	/**
	 * Chooses one of four queries by provision mode ("JAVA" or anything else) and pbCheckCancel,
	 * appends a temporal-grant filter for ENABLE and DISABLE, and maps orc_key to tos_key. A
	 * repeated orc_key keeps the last tos_key read. Errors leave the map partial or empty.
	 */
	private static HashMap<String, String> getProcessInstances(String isUsrKey,
                                                     boolean pbCheckCancel, String operation) {           	
        HashMap<String, String> ioOrcTosMap = new HashMap<String, String>();
        String msOrcKey;
        String msTosKey;
        String msQuery = null;
        PreparedStatementUtil pInstancesPS;
        tcDataSet moDataSet;
		// getXlUserProvMode returns "DB" when the property cannot be read. Only "JAVA" selects the
		// two-parameter queries.
		String xellerateUserProvisionMode = getXlUserProvMode();

        if (xellerateUserProvisionMode.equals("JAVA")) {
			if (pbCheckCancel) {
                msQuery = m_queries.getProperty("GET_PROCESS_INSTANCES_CCT");
        	} else {
                msQuery = m_queries.getProperty("GET_PROCESS_INSTANCES_CCF");
            }
        } else {
			if (pbCheckCancel) {
                msQuery = m_queries.getProperty("GET_PROCESS_INSTANCES_CCT_NO_XL_USER");
        	} else {
                msQuery = m_queries.getProperty("GET_PROCESS_INSTANCES_CCF_NO_XL_USER");
            }
		}

		// The suffix starts with "and" and uses the alias oiu, so every base query must end in a
		// WHERE clause that has oiu joined. Example: ENABLE keeps grants whose status is null or
		// anything except BEFORE_SUNRISE.
		String suffix = ""; 
		if (operation.equals("ENABLE")) {
		    suffix = " and (oiu.oiu_temporal_grant_status is null OR oiu.oiu_temporal_grant_status != 'BEFORE_SUNRISE')";
        } else if (operation.equals("DISABLE")) {
            suffix = " and (oiu.oiu_temporal_grant_status is null OR oiu.oiu_temporal_grant_status in ('AFTER_SUNRISE','BEFORE_SUNSET'))";
		}
        
        msQuery = msQuery + suffix;

        try {
            pInstancesPS = new PreparedStatementUtil();
            pInstancesPS.setStatement(getDatabase(), msQuery);
            pInstancesPS.setString(1, isUsrKey);

			// The JAVA-mode queries bind the user key twice. The other queries bind it once.
			if (xellerateUserProvisionMode.equals("JAVA")) {
                pInstancesPS.setString(2, isUsrKey);
            }

            pInstancesPS.execute();

            moDataSet = pInstancesPS.getDataSet();
            for (int i = 0; i < moDataSet.getRowCount(); i++) {
                moDataSet.goToRow(i);
                msOrcKey = moDataSet.getString("orc_key");
                msTosKey = moDataSet.getString("tos_key");
                ioOrcTosMap.put(msOrcKey, msTosKey);
            }
        }
            catch (tcDataAccessException e) {
                LogSettings.LOGGER.logp(Level.SEVERE,
                    "TriggerUserProcessesHelper", "getProcessInstances",
                    LoggerMessages.getMessage("ErrorMethodDebug",
                         "TriggerUserProcessesHelper/getProcessInstances", e.getMessage()), 
                    e);
            }
            catch (tcDataSetException e) {
                LogSettings.LOGGER.logp(Level.SEVERE,
                    "TriggerUserProcessesHelper", "getProcessInstances",
                    LoggerMessages.getMessage("ErrorMethodDebug",
                         "TriggerUserProcessesHelper/getProcessInstances", e.getMessage()), 
                    e);
            }
                       
        LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "getProcessInstances",
                       "TriggerUserProcessesHelper.getProcessInstances - returning instances : "+ioOrcTosMap);                       
        return ioOrcTosMap;
    }

    /**
     * For each instance, reads its sta_bucket and skips CANCELLED, SUSPENDED or WAITING. Otherwise
     * it gets a task key from INSERT_SA_ALERT_TASK_2 and saves a new schedule item noting the
     * action, under the "Event Handler" audit reason. One try covers the whole loop, so the first
     * error stops the remaining instances and is only logged.
     */
    private static void insertServiceAccountAlertTask(int action, HashMap<String, String> moOrcTosMap) {
    	String msOrcKey;            
    	PreparedStatementUtil ps;
        String qdsQuery;
        String qds1Query;
        tcDataSet qds;
        tcDataSet qds1;
        String msBucket;
        String msMilKey;              
        
        try {
        	Iterator<String> orcIterator = moOrcTosMap.keySet().iterator();
        	while (orcIterator.hasNext()) {
            	msOrcKey = orcIterator.next();				                            
            	qdsQuery = m_queries.getProperty("INSERT_SA_ALERT_TASK_1");

            	ps = new PreparedStatementUtil();             
           	 	ps.setStatement(getDatabase(), qdsQuery);
            	ps.setString(1, msOrcKey);
            	ps.execute();
            	qds = ps.getDataSet();                        
            	msBucket = qds.getString("sta_bucket");
            	if (msBucket.equalsIgnoreCase("CANCELLED") || msBucket.equalsIgnoreCase("SUSPENDED") ||msBucket.equalsIgnoreCase("WAITING")) {
                	continue;
            	}
            	// The task key comes from the first row of the second query for the same orc_key.
            	qds1Query = m_queries.getProperty("INSERT_SA_ALERT_TASK_2");
            	ps = new PreparedStatementUtil();  
            	ps.setStatement(getDatabase(), qds1Query);
            	ps.setString(1, msOrcKey);
            	ps.execute();
            	qds1 = ps.getDataSet();
            	msMilKey = qds1.getString("mil_key");            	
            	tcScheduleItem moTask = new tcScheduleItem(getDatabase(),
                                                           "",
                                                           msOrcKey,
                                                           msMilKey,
                                                           new byte[0],
                                                           new byte[0]);
            	// Codes other than DELETED and DISABLED save the task with no note set.
            	if (action == DELETED) {                
                    moTask.setString("sch_note", "User Deleted");
            	} 
				else if (action == DISABLED) {
                    moTask.setString("sch_note", "User Disabled");
            	}							
            	AuditEngine engine = AuditEngine.getAuditEngine(getDatabase());
            	engine.pushReason("Event Handler", 0L);            
            	moTask.save();
            	engine.popReason();
        	}
        } catch (Exception e) {
            LogSettings.LOGGER.logp(Level.SEVERE, "TriggerUserProcessesHelper", "insertServiceAccountAlertTask",
                LoggerMessages.getMessage("ErrorMethodDebug",
                     "TriggerUserProcessesHelper/insertServiceAccountAlertTask", e.getMessage()), 
                e);                   
		}	
	}


    /**
     * Loads every row of the lookup and keeps those whose upper-cased encode is in colNames,
     * grouping decodes under the encode as stored. The keys keep the lookup's own case, while
     * constructChangeSet looks them up with upper-case field names. Errors give a partial map.
     */
    private static HashMap<String, List<String>> getTaskNamesNeedTrigger(Set<String> colNames, String psTypeStringKey) {
    	HashMap<String, List<String>> taskColumnMap = new HashMap<String, List<String>>();
    	LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "getTaskNamesNeedTrigger",
			"TriggerUserProcessesHelper.getTaskNamesNeedTrigger - colNames : " + colNames + 
			", psTypeStringKey ; "+psTypeStringKey);                       
        
        PreparedStatementUtil ps;
        tcDataSet moDataSet;
        String msColumnName;
        String msValue;
        try {
            String msQuery = m_queries.getProperty("GET_USER_TASKS");
            ps = new PreparedStatementUtil();
            ps.setStatement(getDatabase(), msQuery);
            ps.setString(1, psTypeStringKey);
            ps.execute();
            moDataSet = ps.getDataSet();
            for (int i = 0; i < moDataSet.getRowCount(); i++) {
                moDataSet.goToRow(i);
                msColumnName = moDataSet.getString("lkv_encoded");
                msValue = moDataSet.getString("lkv_decoded");
                // Several lookup rows with the same encode add several task names under one key,
                // which isMultiTaskChange counts separately.
                if(colNames.contains(msColumnName.toUpperCase())) {
                	List<String> l = taskColumnMap.get(msColumnName);
                	if(l == null) {
                		l = new ArrayList<String>();
                		taskColumnMap.put(msColumnName, l);
                	}                	
                	l.add(msValue);	                    
                }                   
            }
        }
        catch (tcDataAccessException e) {
            LogSettings.LOGGER.logp(Level.SEVERE,
                           "TriggerUserProcessesHelper", "getTaskNamesNeedTrigger",
                           LoggerMessages.getMessage("ErrorMethodDebug",
                                         "TriggerUserProcessesHelper/getTaskNamesNeedTrigger", e.getMessage()), 
                           e);
        }
        catch (tcDataSetException e) {
            LogSettings.LOGGER.logp(Level.SEVERE,
                           "TriggerUserProcessesHelper", "getTaskNamesNeedTrigger",
                           LoggerMessages.getMessage("ErrorMethodDebug",
                                         "TriggerUserProcessesHelper/getTaskNamesNeedTrigger", e.getMessage()), 
                           e);
        }

        LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "getTaskNamesNeedTrigger",
                       "TriggerUserProcessesHelper.getTaskNamesNeedTrigger - returning taskColumnMap : " + taskColumnMap);                       
    	return taskColumnMap;				
	}
	
	/**
	 * Returns every encode of the named lookup as a new HashSet. insertUpdatedTasksForOimOAMOps
	 * removes entries from it, so callers may change it freely.
	 */
	protected static Set<String> getFieldsRequiredPropagation(String lookupName) {
		Set<String> fields = new HashSet<String>();
		PreparedStatementUtil ps;
		tcDataSet moDataSet;
		String msColumnName;
		try {
			String msQuery = m_queries.getProperty("GET_LOOKUP_VALUES");
			ps = new PreparedStatementUtil();
			ps.setStatement(getDatabase(), msQuery);
			ps.setString(1, lookupName);
			ps.execute();
			moDataSet = ps.getDataSet();
			for (int i=0; i<moDataSet.getRowCount(); i++) {
				moDataSet.goToRow(i);
				msColumnName = moDataSet.getString("lkv_encoded");
				fields.add(msColumnName);
			}
		} catch(tcDataAccessException e) {
			LogSettings.LOGGER.logp(Level.SEVERE,
						   "TriggerUserProcessesHelper", "getFieldsRequiredPropagation",
						   LoggerMessages.getMessage("ErrorMethodDebug",
											 "TriggerUserProcessesHelper/getFieldsRequiredPropagation", e.getMessage()), 
						   e);
	    }
        catch (tcDataSetException e) {
            LogSettings.LOGGER.logp(Level.SEVERE,
                           "TriggerUserProcessesHelper", "getFieldsRequiredPropagation",
                           LoggerMessages.getMessage("ErrorMethodDebug",
                                         "TriggerUserProcessesHelper/getFieldsRequiredPropagation", e.getMessage()), 
                           e);
    	}
		return fields;
	}
	
	/**
	 * The match on "BULK" is case-sensitive and the first matching row wins. The result is null
	 * when no such row exists or the query fails.
	 */
	protected static String getBulkTaskName(String lookupName) {
		String bulkTaskName = null;		
		PreparedStatementUtil ps;
		tcDataSet moDataSet;
		String msColumnName;
		String msValue;
		try {
			String msQuery = m_queries.getProperty("GET_USER_TASKS");
			ps = new PreparedStatementUtil();
			ps.setStatement(getDatabase(), msQuery);
			ps.setString(1, lookupName);
			ps.execute();
			moDataSet = ps.getDataSet();
			for (int i=0; i<moDataSet.getRowCount(); i++) {
				moDataSet.goToRow(i);
				msColumnName = moDataSet.getString("lkv_encoded");
				msValue = moDataSet.getString("lkv_decoded");
				if(msColumnName.equals("BULK")) {
					bulkTaskName = msValue;
					break;
				}                   
			}
		} catch(tcDataAccessException e) {
			LogSettings.LOGGER.logp(Level.SEVERE,
						   "TriggerUserProcessesHelper", "getBulkTaskName",
						   LoggerMessages.getMessage("ErrorMethodDebug",
											 "TriggerUserProcessesHelper/getBulkTaskName", e.getMessage()), 
						   e);
		} catch (tcDataSetException e) {
            LogSettings.LOGGER.logp(Level.SEVERE,
                           "TriggerUserProcessesHelper", "getBulkTaskName",
                           LoggerMessages.getMessage("ErrorMethodDebug",
                                         "TriggerUserProcessesHelper/getBulkTaskName", e.getMessage()), 
                           e);
		}
		return bulkTaskName;
	}
		

    /**
     * For each instance, skips it if CHECK_SYS_VAL_TASK counts non-zero. It then handles every
     * task key whose tos_key equals the instance's. Offlined tasks go through submitAsyncMessage,
     * saving a schedule item directly if that throws. Other tasks are saved directly with status
     * "P". In bulk mode, the map is changed as described further down.
     */
    private static void insertTasks(TaskDetails taskDetails) {    	
    	HashMap<String, String> ioOrcTosMap = taskDetails.getIoOrcTosMap();        
        
        // The task keys for the named task are computed once for all instances, from the tos_keys
        // present in the map at the start.
        HashMap<String, String> ioMilTosMap = getTasksByName(taskDetails.getTaskName(), taskDetails.getIoOrcTosMap());

        Iterator<String> orcIterator = ioOrcTosMap.keySet().iterator();

        while (orcIterator.hasNext()) {
            String msOrcKey = orcIterator.next(); 
            try {
                PreparedStatementUtil ps;
                ps =  new PreparedStatementUtil();
                ps.setStatement(getDatabase(), m_queries.getProperty("CHECK_SYS_VAL_TASK"));
                ps.setString(1, msOrcKey);
                ps.execute();
                tcDataSet moPrcDS = ps.getDataSet();
                // If this check itself fails, the error is logged and the instance is still
                // processed.
                if (moPrcDS.getInt("counter") !=0){
                    continue;
                }
            }
            catch (Exception e) {
                LogSettings.LOGGER.logp(Level.SEVERE,
                               "TriggerUserProcessesHelper", "insertTasks",
                               "Error Retrieving Process Tasks");
                LogSettings.LOGGER.logp(Level.SEVERE,
                               "TriggerUserProcessesHelper", "insertTasks",
                               LoggerMessages.getMessage("ErrorMethodDebug",
                                             "TriggerUserProcessesHelper/insertTasks", e.getMessage()), 
                               e);
            }

            Iterator<String> moMilIterator = ioMilTosMap.keySet().iterator();
            while (moMilIterator.hasNext()) {
                String msMilKey = moMilIterator.next();

                // A task is scheduled only on the instance whose process definition (tos_key) it
                // belongs to.
                if (ioOrcTosMap.get(msOrcKey).equals(ioMilTosMap.get(msMilKey))) {
                    if(isTaskOfflined(msMilKey)) {
                        if (LogSettings.LOGGER.isLoggable(Level.FINEST)) {
                            LogSettings.LOGGER.logp(Level.FINEST, 
                                    "TriggerUserProcessesHelper", "insertTasks", 
                                    "TriggerUserProcessesHelper/insertTasks: Task with Milkey offlined "+msMilKey);
                        }
                        try {
                            submitAsyncMessage(msOrcKey, msMilKey,  taskDetails);
                        } catch (Exception e) {
                            LogSettings.LOGGER.logp(Level.SEVERE, 
                                "TriggerUserProcessesHelper", "insertTasks", 
                                LoggerMessages.getMessage("ErrorMethodDebug", 
                                        "TriggerUserProcesses/insertTasks", 
                                       e.getMessage()), e);
                            if (LogSettings.LOGGER.isLoggable(Level.FINEST)) {

                                LogSettings.LOGGER.logp(Level.FINEST, 
                                        "TriggerUserProcessesHelper", "insertTasks", 
                                        "TriggerUserProcessesHelper/insertTasks: JMS Submission "+
                                            "failed, insert task serially for MilKey: "+msMilKey);
                            }
                            
                            // Fallback after a failed async submission: the task is saved directly
                            // with status "P", the same as a non-offlined task.
                            tcScheduleItem moScheduleItem =
                            new tcScheduleItem(getDatabase(), "", msOrcKey,
                                                       msMilKey, new byte[0], new byte[0]);
                            moScheduleItem.setString("sch_status", "P");
                            // The bulk note is the ChangeSet's XML. Otherwise it is the old value
                            // of the single attribute.
                            if(taskDetails.isBulkChange()) {
                            	moScheduleItem.setString("osi_note", taskDetails.getChangeSet().getXmlRepresentation());
                            } else {
                            	moScheduleItem.setString("osi_note", taskDetails.getOldValue());
                            }
                                    
                            AuditEngine engine = AuditEngine.getAuditEngine(getDatabase());
                            engine.pushReason("Event Handler", 0L);
                            moScheduleItem.save();
                            engine.popReason();
                        }
                    } else {
                        if (LogSettings.LOGGER.isLoggable(Level.FINEST)) {
                            LogSettings.LOGGER.logp(Level.FINEST, 
                                "TriggerUserProcessesHelper", "insertTasks", 
                                "TriggerUserProcessesHelper/insertTasks: Task with Milkey not offlined "+
                                msMilKey);
                        }
                        tcScheduleItem moScheduleItem =
                        new tcScheduleItem(getDatabase(), "", msOrcKey,
                                        msMilKey, new byte[0], new byte[0]);
                        moScheduleItem.setString("sch_status", "P");
                        moScheduleItem.setString("osi_note", taskDetails.getOldValue());
                        if(taskDetails.isBulkChange()) {
                        	moScheduleItem.setString("osi_note", taskDetails.getChangeSet().getXmlRepresentation());
                        } else {
                        	moScheduleItem.setString("osi_note", taskDetails.getOldValue());
                        }
                        AuditEngine engine = AuditEngine.getAuditEngine(getDatabase());
                        engine.pushReason("Event Handler", 0L);
                        moScheduleItem.save();
                        engine.popReason();
                        // After a direct bulk save, the instance is removed from the shared map
                        // and the inner loop stops. Example: instances {1:A, 2:B} with the bulk
                        // task found on both leave the caller's pInstances empty. The async path
                        // removes nothing.
                        if(taskDetails.isBulkChange()) {
                        	orcIterator.remove();
                        	break;
                		}
                    }   
                }    
            }          
        }
		LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "insertTasks",
				LoggerMessages.getMessage("LeftMethodDebug", "TriggerUserProcessesHelper/insertTasks"));
    }

	/**
	 * The old state is stored under CURRENT_USER. The result is null when the entry or the
	 * inter-event data is absent. Bulk callers cast it to Identity[] and single callers to
	 * Identity.
	 */
	private static Object getOldUserStates(AbstractGenericOrchestration orchestration) {
		Object oldUserStates = null;
		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
		if (interEventData != null) {
			oldUserStates = interEventData.get("CURRENT_USER");
		}
		return oldUserStates;
	}


	/**
	 * The new state is stored under NEW_USER_STATE, with the same null and casting rules as the
	 * old state.
	 */
	private static Object getNewUserStates(AbstractGenericOrchestration orchestration) {
		Object newUserStates = null;
		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
		if (interEventData != null) {
			newUserStates = interEventData.get("NEW_USER_STATE");
		}
		return newUserStates;
	}

	/**
	 * An attribute counts as changed when the new value is null and the old is not, or when the
	 * new value is non-null and not equal to the old. Example: null to null is unchanged, "A" to
	 * null is changed, null to "A" is changed. Callers have already rejected a null new state.
	 */
	private static Set<String> getChangedAttrNames(Identity oldUserState, Identity newUserState, HashMap<String, Serializable> orchParams) {
		Set<String> changedAttrNames = new HashSet<String>();
		if (oldUserState != null && orchParams != null) {
			for (String name : orchParams.keySet()) {
				Object oldValue = oldUserState.getAttribute(name);
				Object newValue = newUserState.getAttribute(name);
				if ((newValue == null && oldValue != null) || (newValue != null && !(newValue.equals(oldValue)))) {
					changedAttrNames.add(name);
					continue;
				}
			}
		}
		LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "getChangedAttrNames",
			"TriggerUserProcessesHelper.getChangedAttrNames - returning changedAttrNames : " + changedAttrNames);						
		return changedAttrNames;
	}
	
	/**
	 * A non-positive delay period revokes at once. Otherwise only the status pairs Active to
	 * Disabled (DISABLE) and Disabled to Deleted (DELETE) act. A non-numeric property value throws
	 * NumberFormatException, which the catches for SystemConfigurationServiceException do not
	 * cover.
	 */
	private static ResourceImpact determineResourceImpactOnUserDelete(Identity oldUserState, Identity newUserState)
										throws SystemConfigurationServiceException {
		ResourceImpact resourceImpact = ResourceImpact.DO_NOTHING;

		SystemConfigurationService sysConfigService = Platform.getService(SystemConfigurationService.class);
		SystemProperty delayedDeletePeriodProperty = sysConfigService.getSystemProperty(DELAYED_DELETE_PERIOD);
		Integer delayedDeletePeriod = Integer.valueOf((delayedDeletePeriodProperty.getPtyValue()).toLowerCase());
		if (delayedDeletePeriod.intValue() <= 0) {
			resourceImpact = ResourceImpact.DELETE;
		} else {
			String oldUserStatus = (String) oldUserState.getAttribute("Status");
			String newUserStatus = (String) newUserState.getAttribute("Status");
			if (USER_STATUS_ACTIVE.equalsIgnoreCase(oldUserStatus)
			        && USER_STATUS_DISABLED.equalsIgnoreCase(newUserStatus)) {
			    resourceImpact = ResourceImpact.DISABLE;
			} else if (USER_STATUS_DISABLED.equalsIgnoreCase(oldUserStatus)
			        && USER_STATUS_DELETED.equalsIgnoreCase(newUserStatus)) {
				resourceImpact = ResourceImpact.DELETE;
		    }
		}					
		return resourceImpact;
	}
	
	/**
	 * On a configuration error, "DB" is returned, which leads getProcessInstances to the non-JAVA
	 * queries.
	 */
	private static String getXlUserProvMode() {
		try {	
			SystemConfigurationService sysIntf = Platform.getService(SystemConfigurationService.class);		
			SystemProperty xlUserProvMode = sysIntf.getSystemProperty("XLUserResource.ProvisionMode");
			return xlUserProvMode.getPtyValue();
		} catch (SystemConfigurationServiceException e) {
			LogSettings.LOGGER.logp(Level.SEVERE, "TriggerUserProcessesHelper", "getXlUserProvMode",
						   "Erro while retrieving XLUserResource.ProvisionMode system property value", e);
			return "DB";
		}
	}
 		
 	/**
 	 * Collects old and new values, keyed by target field, only for changed attributes whose field
 	 * is a key of taskColumnMap. Fields that trigger no task are left out of the ChangeSet and its
 	 * XML note.
 	 */
 	public static ChangeSet constructChangeSet(Identity oldUserState, Identity newUserState, Set<String> changedAttrList, HashMap<String, String> changedEntityAttributeMap, HashMap<String, List<String>> taskColumnMap) {   		
 		Iterator<String> it = changedAttrList.iterator();
		HashMap<String, Object> oldMap = new HashMap<String, Object>();
		HashMap<String, Object> newMap = new HashMap<String, Object>();		
		Set<String> changedFieldsSet = new HashSet<String>();
		
		while (it.hasNext()) {
			String attr = it.next();
			String field = changedEntityAttributeMap.get(attr);
			if(taskColumnMap.get(field) != null) {			
				Object oldValue = oldUserState.getAttribute(attr);
				Object newValue = newUserState.getAttribute(attr);				
				oldMap.put(field, oldValue);
				newMap.put(field, newValue);
				changedFieldsSet.add(field);        		
			}
		}
		return new ChangeSet(changedFieldsSet, oldMap, newMap); 		
 	}
	
 	/**
 	 * Mutable carrier passed into insertTasks. It keeps a reference to the caller's orc map rather
 	 * than a copy, which is how bulk-mode removals reach runProcesses and runBulkProcesses.
 	 * oldValue starts as "" and userAttrs as null until set.
 	 */
 	private static class TaskDetails{
 		private String taskName = "";
 		private HashMap<String, String> ioOrcTosMap = new HashMap<String, String>();
 		private ChangeSet changeSet = null;
 		private String operation = "";
 		private Set<String> userAttrs = null;
 		private String oldValue = ""; 		
 		private boolean bulkChange = false;
 		
 		/**
 		 * Every caller passes null as the task name and sets the real one afterwards through
 		 * setTaskName.
 		 */
 		private TaskDetails(String taskName,  HashMap<String, String> ioOrcTosMap, String operation){
 			this.taskName = taskName;
 			this.ioOrcTosMap = ioOrcTosMap;
 			this.operation = operation;
 		}

		public void setOldValue(String oldValue) {
			this.oldValue = oldValue;
		}

		public String getOldValue() {
			return oldValue;
		}

		public void setIoOrcTosMap(HashMap<String, String> ioOrcTosMap) {
			this.ioOrcTosMap = ioOrcTosMap;
		}

		public HashMap<String, String> getIoOrcTosMap() {
			return ioOrcTosMap;
		}

		public void setChangeSet(ChangeSet changeSet) {
			this.changeSet = changeSet;
		}

		public ChangeSet getChangeSet() {
			return changeSet;
		}

		public void setOperation(String operation) {
			this.operation = operation;
		}

		public String getOperation() {
			return operation;
		}

		public void setUserAttrs(Set<String> userAttrs) {
			this.userAttrs = userAttrs;
		}

		public Set<String> getUserAttrs() {
			return userAttrs;
		}

		public void setTaskName(String taskName) {
			this.taskName = taskName;
		}

		public String getTaskName() {
			return taskName;
		}

		public boolean isBulkChange() {
			return bulkChange;
		}

		public void setBulkChange(boolean bulkChange) {
			this.bulkChange = bulkChange;
		}

	}
 	// method to check whether async triggering of user processes is enabled or not
 	public static boolean isTriggerUserProcessesAsync() {
 		// Returns true only when the service exists and XL.TriggerUserProcessesUsingAsync is
 		// "true", ignoring case. A missing property or a configuration error gives false.
 		boolean val = false;

 		// get system configuration service
 		try {
 			SystemConfigurationService scs = Platform.getService(SystemConfigurationService.class);
 			if (scs != null) {
 				// get system property
 				SystemProperty prop = scs.getSystemProperty("XL.TriggerUserProcessesUsingAsync");  	          
 				// enabled only when the property value is true
 				if (prop != null) {
					String stringVal = prop.getPtyValue();
					if (stringVal.equalsIgnoreCase("true"))
						val = true;
 				}
 			}
 		} catch (SystemConfigurationServiceException e)
 		{
 			// treated as not enabled
 		}
 		LogSettings.LOGGER.logp(Level.INFO, "TriggerUserProcessesHelper", "isTriggerUserProcessesAsync", 
 			"TriggerUserProcessesHelper/isTriggerUserProcessesAsync :" + val);

 		return val;
 	}
 	
 	/**
 	 * Returns the name from the first row. The loop exits on its first pass. It returns null when
 	 * no row exists or either data exception occurs.
 	 */
 	private static String getAppinstanceNameForOrcKey(String orcKey) {
 		
        PreparedStatementUtil ps;
        tcDataSet moDataSet;
        try {
            ps = new PreparedStatementUtil();
            ps.setStatement(getDatabase(), GET_APP_INSTANCE_NAME);
            ps.setString(1, orcKey);
            ps.execute();
            moDataSet = ps.getDataSet();
            for(int i = 0;i<moDataSet.getRowCount();i++)
            {
            	moDataSet.goToRow(i);
            	String applicationInstanceName = moDataSet.getString("APP_INSTANCE_NAME");
            	return applicationInstanceName;
            }
        } catch (tcDataAccessException e) {
            LogSettings.LOGGER.logp(Level.SEVERE, "TriggerUserProcessesHelper", "getAppinstanceNameForOrcKey",
    				LoggerMessages.getMessage("ErrorMethodDebug", 
    											"TriggerUserProcessesHelper/getAppinstanceNameForOrcKey", 
    											e.getMessage()), e);
		} catch (tcDataSetException e) {
            LogSettings.LOGGER.logp(Level.SEVERE, "TriggerUserProcessesHelper", "getAppinstanceNameForOrcKey",
					LoggerMessages.getMessage("ErrorMethodDebug", 
												"TriggerUserProcessesHelper/getAppinstanceNameForOrcKey", 
												e.getMessage()), e);
         
       }
		return null;
 }
 	/**
 	 * Takes the fields listed in Lookup.SSO.TUPConfig that the operation did not already change
 	 * and maps them through the User attribute map to columns. It finds the SSO process data
 	 * fields tied to those columns and inserts a task named "<field> Updated" on the one SSO
 	 * instance for each.
 	 */
 	private static void insertUpdatedTasksForOimOAMOps(String processInstanceKey,String ssoAppTosKey,String action,Set<String> modifiedColnames) {
 		
 		/* Check for TUP config lookup values and get its respective trigger name */
         Set<String> fieldsRequireTuponNoChanges = getFieldsRequiredPropagation("Lookup.SSO.TUPConfig");
         // Removal is an exact string match, so a lookup encode is dropped only when it equals one
         // of the upper-case changed columns.
         for(String colName:modifiedColnames)
         {
        	 fieldsRequireTuponNoChanges.remove(colName);
         }
         HashMap<String, String> processInstanceKeyMap = new HashMap<String, String>();
         processInstanceKeyMap.put(processInstanceKey, ssoAppTosKey);
         Map<String,String> userEntityMap = getUserAttributeMap();
         Set<String> usrTableColumnsSet = new HashSet<String>();
         for(String fieldname:fieldsRequireTuponNoChanges)
         {
        	 // A null map, or a field with no or an empty mapped value, is skipped rather than
        	 // added as a column.
        	 if(userEntityMap !=null && userEntityMap.get(fieldname)!=null && userEntityMap.get(fieldname).length()>0)
        	 {
        		 usrTableColumnsSet.add(userEntityMap.get(fieldname));
        	 }
         }
          
         Set<String> processColSet = getProcessFormColumnNames(ssoAppTosKey, usrTableColumnsSet);
         LogSettings.LOGGER.logp(Level.INFO, "TriggerUserProcessesHelper", "insertUpdatedTasksForOimOAMOps", 
        		  "======== processColSet ========"+processColSet+"processInstanceKey:"+processInstanceKey+"ssoAppTosKey:"+ssoAppTosKey);
         Iterator<String> processAttrIterator = processColSet.iterator();
         
         while (processAttrIterator.hasNext()) {
	         TaskDetails taskForOimOamPwReset = new TaskDetails(null, processInstanceKeyMap, action);
	         String processAttribute = processAttrIterator.next();
	         LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "insertUpdatedTasksForOimOAMOps", 
		            		 "Updated task inserted for"+processAttribute);
	         // The task name is the process data qualifier followed by " Updated". insertTasks
	         // schedules nothing if no task of that name exists on the SSO process.
	         taskForOimOamPwReset.setTaskName(processAttribute+" Updated");
	         insertTasks(taskForOimOamPwReset);
         }
    }
 	/**
 	 * Returns the User attribute map from the cache. On a miss, it loads the map from entity
 	 * metadata and caches it under the "AppInstanceDetails" group. Lookup errors are logged at
 	 * FINEST and give null. Concurrent misses may each load and store the map.
 	 */
 	private static Map<String,String> getUserAttributeMap(){		
 		Cache cache = Cache.getInstance();
		Map<String,String> attribute_TargetFieldMap = (Map<String,String>)cache.getFromCache(USER_FIELD_ATTRIBUTE_MAP_CACHE_KEY);
		if(attribute_TargetFieldMap == null){
			try {
				EntityManager entityManager = Platform.getService(EntityManager.class);
				EntityMetadata entityMetadata = entityManager.getEntityMetadata("User");
				attribute_TargetFieldMap = entityMetadata.getAttributeMap();
				cache.putInCache(USER_FIELD_ATTRIBUTE_MAP_CACHE_KEY,attribute_TargetFieldMap,"AppInstanceDetails");
			} catch (NoSuchServiceException e) {
				LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "getUserAttributeMap", 
						LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcessesHelper/getUserAttributeMap",e.getMessage()), e);				
			} catch (NoSuchEntityException e) {
				LogSettings.LOGGER.logp(Level.FINEST, "TriggerUserProcessesHelper", "getUserAttributeMap", 
						LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcessesHelper/getUserAttributeMap",e.getMessage()), e);				
			}
			
		}
			
		return attribute_TargetFieldMap;
	}
	/**
	 * Runs the process-data query with the IN filter on UPPER(MAV_MAP_VALUE) inside the subquery
	 * and binds the tos_key as its only parameter. Example: {USR_FNAME} with tos 5 yields the
	 * qualifiers of tasks on process 5 mapped to USR_FNAME. Errors are logged and give a partial
	 * set.
	 */
	private static Set<String> getProcessFormColumnNames(String tosKey,Set<String> fieldsRequireTuponNoChanges) {
		// process data fields of the task that are mapped to the given user columns
		Set<String> pColSet = new HashSet();
		String processDataFieldName;
		String[] usrColNames;
		PreparedStatementUtil ps;
        tcDataSet moDataSet;
        try {
        		ps = new PreparedStatementUtil();
            	// A null set becomes an empty array, for which getInClauseFromStringArray produces
            	// the fixed "in (0)" clause.
            	usrColNames = (fieldsRequireTuponNoChanges != null ? fieldsRequireTuponNoChanges.toArray(new String[fieldsRequireTuponNoChanges.size()]) : new String[0]);
            	String processDataNamesQuery = "SELECT MAV_MAP_QUALIFIER "
            			+ "FROM MAV, MIL "
            			+ "WHERE MAV.MIL_KEY  = MIL.MIL_KEY "
            			+ "AND MAV.MAV_MAP_TO = 'Process Data' "
            			+ "AND MAV.MIL_KEY IN "
            			+ "(SELECT MAV.MIL_KEY FROM MAV,MIL  "
            			+ "WHERE MAV.MIL_KEY  = MIL.MIL_KEY "
            			+ "AND MIL.MIL_IS_SOFT_DELETE IS NULL "
            			+ "AND MAV.MAV_MAP_TO = 'User Definition' "
            			+ "AND mil.tos_key  = ? "
            			+ TriggerUserProcessesHelper.getInClauseFromStringArray(usrColNames,"UPPER(MAV_MAP_VALUE)")+")";
				ps.setStatement(getDatabase(), processDataNamesQuery);    
				ps.setString(1, tosKey); 
				ps.execute();
				moDataSet = ps.getDataSet();
				for(int i =0;i<moDataSet.getRowCount();i++) {
					moDataSet.goToRow(i);
					processDataFieldName = moDataSet.getString("MAV_MAP_QUALIFIER");
					pColSet.add(processDataFieldName);
					}
				} catch (tcDataAccessException e) {
					LogSettings.LOGGER.logp(Level.SEVERE, "TriggerUserProcessesHelper", "getProcessFormColumnNames",
							LoggerMessages.getMessage("ErrorMethodDebug", "TriggerUserProcessesHelper/getProcessFormColumnNames",e.getMessage()), e);					
				} catch (tcDataSetException e) {
					LogSettings.LOGGER.logp(Level.SEVERE, "TriggerUserProcessesHelper", "getProcessFormColumnNames",
							LoggerMessages.getMessage("ErrorMethodDebug", "TriggerUserProcessesHelper/getProcessFormColumnNames",e.getMessage()), e);					
				}
        return pColSet;
	
	}
	/**
	 * Builds an AND clause that upper-cases each value and puts it between single quotes. Example:
	 * ["a","b"] with subject S gives " and  ( S in ('A','B') )". An empty array gives " and ( S in
	 * (0)) ".
	 */
	public static String getInClauseFromStringArray(String[] data,String querySubject){
	    	if(data.length==0)
			return (new String(" and ( "+querySubject+" in (0)) "));
			StringBuffer buf = new StringBuffer(1024);
			buf.append(" and ");
			buf.append(" ( "+querySubject+" in (");
			for(int i=0; i<data.length; i++){				
					if(i>0){						
						// Every 1000th value starts a new IN list joined by OR inside the same
						// outer parentheses. Example: 1001 values give one list of 1000 and one
						// list of 1.
						if((i%1000)==0){
							buf.append(") or "+querySubject+" in (");
						}
					else{
							buf.append(",");
						}
				}					
						buf.append("'"+ data[i].toUpperCase() +"'");
			}
			buf.append(") )");
			return buf.toString();		
		}

}

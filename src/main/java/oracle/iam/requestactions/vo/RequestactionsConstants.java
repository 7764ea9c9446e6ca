/*
 * Holds shared string constants: request model names, trigger types, operation and entity-type
 * names, object statuses, post-process handler names and states, challenge question keys,
 * orchestration parameter names and short task status codes. The class has no behaviour. Values
 * are plain strings, so changing a literal, including its case, spacing or punctuation, changes
 * every string comparison that uses the constant.
 */
package oracle.iam.requestactions.vo;

public class RequestactionsConstants{
	/**
	 * various Model names
	 */
	public static final String PROVISION_APP_INSTANCE_MODEL = "Provision ApplicationInstance";
	/**
	 * Model names are mixed-case phrases with spaces and sometimes hyphens, so they must match
	 * character for character.
	 */
	public static final String REVOKE_APP_INSTANCE_MODEL= "Revoke Account"; 
	public static final String ENABLE_APP_INSTANCE_MODEL= "Enable Account"; 
	public static final String DISABLE_APP_INSTANCE_MODEL= "Disable Account"; 
	public static final String AP_BASED_PROVISION_APP_INSTANCE_MODEL = "Access Policy Based Application Instance Provisioning"; 
	public static final String MODIFY_ACCOUNT_MODEL = "Modify Account";
	/**
	 * Resource models are kept separate from the application-instance models above, for example
	 * "Provision Resource" versus "Provision ApplicationInstance".
	 */
	public static final String PROVISION_RESOURCE_MODEL ="Provision Resource";
	public static final String ENABLE_RESOURCE_MODEL = "Enable Provisioned Resource";
	public static final String DISABLE_RESOURCE_MODEL= "Disable Provisioned Resource";
	public static final String DEPROVISION_RESOURCE_MODEL= "De-Provision Resource";
	public static final String SELF_PROVISION_RESOURCE_MODEL= "Self-Request Resource";
	public static final String SELF_DEPROVISION_RESOURCE_MODEL= "Self De-Provision Resource";
	public static final String CREATE_USER_MODEL_NAME= "Create User";
	public static final String SELF_REGISTER_USER_MODEL_NAME= "Self-Register User";
	public static final String MODIFY_USER_MODEL_NAME= "Modify User Profile";
	public static final String PROVISION_ENTITLEMENT_MODEL = "Provision Entitlement";
	public static final String MODIFY_ENTITLEMENT_MODEL = "Modify Entitlement";
	public static final String REVOKE_ENTITLEMENT_MODEL = "Revoke Entitlement";
	
	
	/**
	 * triggertypes
	 */
    public static final String TRIGGER_TYPE_INSERT="INSERT";
    /**
     * Trigger values are upper case, unlike the mixed-case model names.
     */
    public static final String TRIGGER_TYPE_UPDATE="UPDATE";
    public static final String TRIGGER_TYPE_DELETE="DELETE";
    
    /**
     * ENTITLEMENT OPERATIONS AND ENTITY TYPE
     */
    public static final String OPERATION_MODIFY = "MODIFY";
    public static final String ENTITY_TYPE_ENTIELEMENT = "Entitlement";
	
	/**
	 * Application instance operation types
	 */
	public static final String OPERATION_PROVISION = "PROVISION";
	/**
	 * Operation values are upper case while entity-type values are mixed case. OPERATION_MODIFY is
	 * declared in the entitlement group and the rest here.
	 */
	public static final String OPERATION_REVOKE = "REVOKE";
	public static final String ENTITY_TYPE_APPLICATION_INSTANCE = "ApplicationInstance";
	public static final String OPERATION_ENABLE = "ENABLE";
	public static final String OPERATION_DISABLE = "DISABLE";
	
	/**
	 * Object statuses
	 */
	public static final String OBJECT_STATUS_PROVISIONED = "Provisioned";
	/**
	 * Status values are mixed-case words, and the waiting status contains spaces.
	 */
	public static final String OBJECT_STATUS_ENABLED = "Enabled";
	public static final String OBJECT_STATUS_DISABLED = "Disabled";
	public static final String OBJECT_STATUS_REVOKED = "Revoked";
	public static final String OBJECT_STATUS_PROVISIONING = "Provisioning";
	public static final String OBJECT_STATUS_WAITING_FOR_ENTITLEMENT = "Waiting For Entitlement";
	
	/**
	 * Handler requestactions
	 */
	public static final String POST_PROCESS_HANDLER = "POSTPROCESS";
	/**
	 * Handler names are mixed-case identifiers, while the handler type and state are upper case.
	 */
	public static final String HANDLER_STATE_PENDING = "PENDING";
	public static final String CHECK_PROVISIONING_STATUS_HANDLER_NAME = "CheckProvisioningStatus";
	public static final String ACCOUNT_DEP_STATUS_HANDLER_NAME = "AccountDependencyPostProcessHandler";
	
	/**
	 * The challenge keys differ only by word, so a typo in one does not collide with the others.
	 */
	public static final String ANSWERS ="Answers";
	public static final String QUESTIONS ="Questions";
	public static final String CHALLENGEQA="Challenge Questions Answers";
	
	
	/**
	 * Parameter names mix casing styles, "RequestStatus" against "taskStatus", so lookups by these
	 * keys are case-sensitive as written.
	 */
	public final static String ORCH_PARAM_REQUEST_STATUS = "RequestStatus";
	public final static String ORCH_PARAM_FAILURE_REASON = "FailureReason";
	public final static String ORCH_PARAM_TASK_STATUS = "taskStatus";
	public final static String ORCH_PARAM_UPDATE_TASK_MAP = "updateScheduleItemsKeyToStatusMap";
	/**
	 * Task status codes are one or two letters. Compare them with equals rather than contains or
	 * endsWith, because "C" is also the last letter of "MC" and "UC".
	 */
	public final static String TASK_STATUS_COMPLETE = "C";
	public final static String TASK_STATUS_CANCEL = "X";
	public final static String TASK_STATUS_REJECT = "R";
	public final static String TASK_STATUS_SUSPEND = "S";
	public final static String TASK_STATUS_MC = "MC";
	public final static String TASK_STATUS_UC = "UC";
	
}

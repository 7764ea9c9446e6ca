/*
 * Shared string, number and date-format constants for the reconciliation code. DELETE and
 * ENTITYATTRIB_ROLE_NAME copy their values from other APIs and JAVA_DATE_FORMAT builds a
 * formatter; every other entry is a literal. Users of a constant see only its value, so changing a
 * value changes what every use refers to, even when the name stays the same.
 */
package oracle.iam.reconciliation.impl;

import java.text.SimpleDateFormat;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.reconciliation.api.ChangeType;

public class Constants {

    /**
     * Event status labels; processEvent holds back a deferred event whose action date is still
     * ahead and moves a due one to Data Received before matching.
     */
    public static final String STATUS_EVENT_RECEIVED = "Event Received";
    public static final String STATUS_EVENT_CLOSED = "Event Closed";
    public static final String STATUS_EVENT_DEFERRED = "Event Deferred";
    public static final String STATUS_DATA_RECEIVED = "Data Received";
    /**
     * DELETE takes its text from ChangeType.DELETE, so it follows that enum's toString rather than
     * a literal here.
     */
    public static final String CREATE = "CREATE";
    public static final String MODIFY = "MODIFY";
    public static final String DELETE = ChangeType.DELETE.toString();
    public static final String CHGLOGATTR_IDXLST = "RECON_CHGLOGATTR_IDXLST";
    public static final String DISABLED = "Disabled";
    public static final String ENABLED = "Enabled";
    public static final String ACTIVE = "Active";
    /**
     * These four labels equal their own names; ActionEngine passes EVENT as the last argument when
     * it saves an event's failure status and note.
     */
    public static final String JOB = "JOB";
    public static final String BATCHEVENT = "BATCHEVENT";
    public static final String BATCH = "BATCH";
    public static final String EVENT = "EVENT";
    /**
     * One notification task name each for insert, update and delete.
     */
    public static final String NOTIFY_INSERT_TASK = "Reconciliation Insert Received";
    public static final String NOTIFY_UPDATE_TASK = "Reconciliation Update Received";
    public static final String NOTIFY_DELETE_TASK = "Reconciliation Delete Received";
    /**
     * Identifiers grouped by the SP_ prefix of their names: per-event entries (SP_EVENT_) and
     * per-batch or bulk entries (SP_BATCH_, SP_BULK_) for accounts, users, roles, role members and
     * role hierarchy.
     */
    public static final String SP_EVENT_ACCOUNT_MATCH = "XL_SP_RECONEVALUATEACCOUNT";
    public static final String SP_EVENT_USR_MATCH = "XL_SP_RECONEVALUATEUSER";
    public static final String SP_EVENT_ROLE_MATCH = "XL_SP_RECONEVALUATEROLE";
    public static final String SP_BATCH_ACCOUNT_MATCH = "XL_SP_ReconBlkRqdcAcntMatch";
    public static final String SP_BULK_ACT_CRUD = "XL_SP_ReconBlkAcntRqdcMtchCRUD";
    /**
     * Same as the entry above plus a WithAudit suffix; code that picks between the two chooses by
     * name.
     */
    public static final String SP_BULK_ACT_CRUD_WITH_AUDIT = "XL_SP_ReconBlkAcntRqdcMtchCRUDWithAudit";
    public static final String SP_BATCH_USR_MATCH = "XL_SP_ReconBlkRqdcUserMatch";
    public static final String SP_BULK_USR_CRUD = "OIM_SP_ReconBlkUsrMLSWrapper";
    public static final String SP_BULK_ROLE_CRUD = "OIM_SP_ReconBlkRoleMLSWrapper";
    public static final String SP_BULK_ROLE_MEMBER_CRUD = "XL_SP_ReconBlkRolMembValMchCRD";
    public static final String SP_BULK_ROLE_HIERARCHY_CRUD = "XL_SP_ReconBlkRolHierValMchCRD";

    public static final String SP_EVENT_ROLE_MEMBER_MATCH = "XL_SP_ReconEvaluateRoleMember";
    public static final String SP_EVENT_ROLE_HIERARCHY_MATCH = "XL_SP_ReconEvaluateRoleHier";
    
    public static final String SP_EVENT_CHILD_MATCH = "XL_SP_RECONCHILDMATCH";
    public static final String SP_EVENT_CHILD_REQDATACHK = "XL_SP_RECONCHILDREQDATACHECK";
    
    public static final int SP_BUSINESS_ERROR_CODE = -101;
    public static final int TOTAL_TIME_UNIT = 1000;
    public static final String JOB_HISTORY_ID = "JOBHISTORYID";
    public static final String JOB_NAME_CONTEXT = "JOBNAME";
    public static final String RECON_EVENT_KEY_NAME = "re_key";
    public static final String OWNER_TABLE_NAME_USR = "OIU";
    public static final String OWNER_TABLE_NAME_ORG = "OIO";
    public static final String ORGANIZATION_NAME = "Organization Name";
    public static final String MANAGER_LOGIN = "Manager Login";
    public static final String LINK_SOURCE = "Created manually by recon api";
    
    /**
     * Unlike the other SP_ values, this one has a dotted prefix before the routine name.
     */
    public static final String SP_RECON_CREATE_EVENTS = "RECONCILIATION_EVENTS.XL_SP_RECON_CREATE_EVENTS";
    
    public static final String SP_RECON_USR_MATCH ="XL_SP_RECON_USR_MATCH"; 
    public static final String SP_RECON_USR_DATA_MATCH="XL_SP_RECON_USR_DATA_MATCH";
    
    public static final String SP_RECON_ACCOUNT_MATCH= "XL_SP_RECON_ACCOUNT_MATCH";
    public static final String SP_RECON_ACCOUNT_DATA_MATCH= "XL_SP_RECON_ACCOUNT_DATA_MATCH";
    
    public static final String SP_RECON_ACCOUNT_CHILD_MATCH = "XL_SP_RECON_CHILD_MATCH";
    
    public static final String SP_RECON_ROGUE_ACT_PROC = "XL_SP_RECONROGUEACCOUNT";
    
    /**
     * Three type names used as a pair type, an array of pairs and an array of several columns.
     */
    public static final String ORACLE_COL_DATA_PAIR_OBJECT_TYPE = "XL_TYP_COL_DATA_PAIR";
    public static final String ORACLE_COL_DATA_PAIR_ARRAY_OBJECT_TYPE = "XL_TYP_COL_DATA_ARR";
    public static final String ORACLE_MULTIPLE_COL_DATA_ARRAY_OBJECT_TYPE = "XL_TYP_MULTIPLE_COL_DATA_ARR";
    
    
    
    public static final String OIM_DESCRIPTIVE_NAME_ROLE_CATEGORY = "Role Category Key";
    public static final String OIM_ROLE_CATEGORY_NAME = "ROLE_CATEGORY_NAME";
    
    public static final String PROFILENAME = "profileName";
    
    /**
     * Parameter names for role membership and role hierarchy; roleKey and roleKeys differ only by
     * plural, so a typo in either is easy to miss.
     */
    public static final String MEM_ORCH_PARAM_ROLE = "roleKey";
    public static final String MEM_ORCH_PARAM_USERS = "userKeys";
    public static final String MEM_ORCH_PARAM_ROLES = "roleKeys";
    
    public static final String HIER_ORCH_PARAM_ROLE = "roleChildKey";
    public static final String HIER_ORCH_PARAM_PARENTROLE = "roleParentKey";
    
    /**
     * Fixed id and name pair; the id is a boxed Long, so compare it with equals, since == on Long
     * compares references.
     */
    public static final Long NonScheduledJobId = -1L;
    public static final String NonScheduledJobName = "Non-Scheduled Job";
    
    /**
     * Operation labels; the ENTITYATTRIB_ entries below are attribute names, and
     * ENTITYATTRIB_ROLE_NAME copies RoleManagerConstants.ROLE_NAME.
     */
    public static final String DISABLEOPERATION = "DISABLE";
    public static final String ENABLEOPERATION = "ENABLE";
    public static final String LOCKOPERATION = "LOCK";
    public static final String UNLOCKOPERATION = "UNLOCK";
    
    public static final String ENTITYATTRIB_USR_DISABLED = "usr_disabled";
    public static final String ENTITYATTRIB_USR_LOCKED = "usr_locked";
    public static final String ENTITYATTRIB_STATUS = "Status"; 
    public static final String ENTITYATTRIB_USR_MANAGER_KEY = "usr_manager_key";
    public static final String ENTITYATTRIB_ROLE_NAME = RoleManagerConstants.ROLE_NAME; 
    public static final String ENTITYATTRIB_ACT_KEY = "act_key"; 
    public static final String ENTITYATTRIB_ACT_PARENT_KEY = "parent_key";
    
	/**
	 * The database mask and the Java pattern use the same order of month, day, four-digit year and
	 * 24-hour time with seconds, so text written by one lays out the same as text written by the
	 * other.
	 */
	public static final String DB_DATE_FORMAT = "MM-DD-RRRR HH24:MI:SS";
	public static final SimpleDateFormat JAVA_DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    
    public static final String BASE_VALUE = "base";
	public static final String ENTITYATTRIB_COMMONNAME = "Common Name";
	public static final String ENTITYATTRIB_USERLOGIN = "User Login";
	public static final String ENTITYATTRIB_DISPLAYNAME = "Display Name";
	
	/**
	 * Column or key names paired with the starting nodes below: RESOURCE_INSTANCE with OIU_KEY and
	 * OST_KEY, TASK with SCH_KEY, DATA with UD_PARENT_TABLENAME.
	 */
	public static final String OIU_ROW_VERSION = "OIU_ROWVER";
	public static final String SCH_ROW_VERSION = "SCH_ROWVER";
	public static final String ORC_KEY = "ORC_KEY";

	public static final String oiuStartingNode = "RESOURCE_INSTANCE";
	public static final String oiuKey = "OIU_KEY";
	public static final String ostKey = "OST_KEY";

	public static final String schStartingNode = "TASK";
	public static final String schKey = "SCH_KEY";

	public static final String udpStartingNode = "DATA";
	public static final String udpKey = "UD_PARENT_TABLENAME";
	public static final String objKey = "OBJ_KEY";
	public static final String usrKey = "USR_KEY";
	public static final String auditFlag = "AUDIT_FLAG";
    
    /**
     * Old-state table names, one each for roles, users and accounts.
     */
    public static final String ROLE_OLDSTATETABLE = "RECON_UGP_OLDSTATE";
    public static final String USER_OLDSTATETABLE = "RECON_USER_OLDSTATE";
    public static final String ACCOUNT_OLDSTATETABLE = "RECON_ACCOUNT_OLDSTATE";

	/**
	 * A property key whose dotted text is the lookup value itself.
	 */
	public static final String SYNC_PWRD_TO_LDAP_SYS_PROP = "Recon.SyncGeneratedPasswordToLdap";

	/**
	 * ActionEngine stores the current profile name under this key through ContextManager.setValue;
	 * PROFILENAME has the same value, so either addresses the same entry.
	 */
	public static final String RECON_PROFILE_NAME_KEY = "profileName";

	/**
	 * A profile name literal, comparable with the name stored under RECON_PROFILE_NAME_KEY.
	 */
	public static final String LDAP_USER_RECON_PROFILE_NAME = "LDAPUser";

}

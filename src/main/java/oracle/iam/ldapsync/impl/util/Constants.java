package oracle.iam.ldapsync.impl.util;

/**
 * Shared string keys for LDAP sync: system properties, recon profile and entity names, LDAP
 * attribute names and connector parameter names. Values must match what the server and directory
 * expect exactly.
 */
public class Constants {

    /*
     * ------ Constants used by the EntityConverter utility classes --------
     */
    // This is the constant for a system property
    // It currently indicates if attribute reservation is enabled
    public static final String ATTR_RESERVE_SYSTEM_PROPERY = "XL.IsUsrAttribReservEnabled";
    /**
     * Name of a system property that controls whether container rules are evaluated again on
     * modify, and not only on create.
     */
    public static final String LDAP_EVALUATE_CONTAINER_RULES_FOR_MODIFY = "LDAPEvaluateContainerRulesForModify";
    public static final String LDAP_ENTITY_DN_PARAMETER_NAME = "LDAP DN";
    // This is the constant for the attribute on the AD entity that is reserved
    // The value of this attribute is filled into oimGuid
    public static final String LDAP_RESERVED_ID = "ldapReservedId";
    // This is the constant for the attribute that will hold the reserved
    // identity on the system
    public static final String RESERVED_ENTITY_ID = "reservedentityid";
    /**
     * Key under which the target container of an entity is passed.
     */
    public static final String ENTITY_CONTAINER = "container";

    /**
     * The user entity name and the user recon profile name below are the same string "LDAPUser",
     * so a lookup by either value hits the same name.
     */
    public static final String LDAP_USER_ENTITY_NAME = "LDAPUser";
    // The name of the user recon profile in OIM
    public static final String LDAP_USER_RECON_PROFILE_NAME = "LDAPUser";
    // The name of the role entity in OIM
    public static final String LDAP_ROLE_ENTITY_NAME = "LDAPRole";
    /*
     * ------ Constants used by the Membership Recon utility classes --------
     */
    public static final String LDAP_RECON_MEMEBERSHIP_PROFILE_NAME = "LDAPRoleMembership";
    // the name of the recon profile name property sent in the parameters
    public static final String RECON_PROFILE_NAME_KEY = "profileName";
    // This is the name of the User entity used when syncing data to ldap
    public static final String USER_ENTITY_NAME = "User";
    // This is the name of the type of role used by OIM
    public static final String ROLE_ENTITY_NAME = "Role";
    // This is the name of the type of role hiererchy in OIM
    public static final String ROLE_ROLE_ENTITY_NAME = "RoleRole";
    // This is the name of the type of role Membership used by OIM
    public static final String ROLE_USER_ENTITY_NAME = "RoleUser";
    // This is the name of the type of role hiererchy in LDAP
    public static final String LDAP_ROLE_ROLE_ENTITY_NAME = "LDAPRoleRole";
    // This is the name of the type of role Membership in LDAP
    public static final String LDAP_ROLE_USER_ENTITY_NAME = "LDAPRoleUser";
    // This is the recon profile name for the roles
    public static final String LDAP_ROLE_RECON_PROFILE_NAME = "LDAPRole";
    // This is the recon profile name for the role hierarchy
    public static final String LDAP_RECON_HEIRARCHY_PROFILE_NAME = "LDAPRoleHierarchy";
    // These are cache keys used by the recon utils
    // This key is used to cache the map that has the description of the
    // container to be used while creating a user
    public static final String CONTAINER_DESC_MAP_CACHE_KEY = "LDAPContainerDescMap";
    // This is the cache key that is used to store the container mapper plugin
    public static final String CONTAINER_MAPPER_CACHE_KEY = "LDAPContainerMapperPlugin";
    // Useful constants
    public static final String FIRST_PAGE = "firstPage";
    /**
     * Paging keys: "firstPage" marks the first request and "cookie" carries the paged-search state
     * to the next request.
     */
    public static final String COOKIE = "cookie";
    // The category of the OOTB roles out of the box
    public static final String OOTB_ROLES_CATEGORY = "OIM Roles";
    public static final String LOCK_STATUS = "usr_locked";
    public static final String ADMIN_LOCK_STATUS = "usr_manually_locked";
    public static final String USER_STATUS = "User Status";
    public static final String CHANGELOG_ATTR = "Changelog Identifier";
    /**
     * Pattern for SimpleDateFormat; "z" adds the time zone name, so a value looks like 2020/01/31
     * 23:05:09 PST and parsing expects that zone token at the end.
     */
    public static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss z";
    public static final String EMPTY_STRING = "";
    /**
     * Placed between parts of a combined error message; a part that itself contains ":" makes
     * splitting the message on this separator ambiguous.
     */
    public static final String ERROR_MESSAGE_SEPERATOR = ":";
    public static final String RDN_KEY = "rdnattribute";
    public static final String EXCLUDE_ENTITY_EXPR_KEY = "excludeEntityFilter";
    public static final String EXCLUDE_ENTITY_ACTNS_KEY = "excludeEntityActions";
    public static final String COMMON_NAME = "Common Name";
    public static final String DN = "dn";
    public static final String CN = "cn";
    public static final String SCOPE = "scope";

    public static final String EXISTING_DATA = "EXISTING_DATA";
    public static final String BUSINESS_CATEGORY = "businesscategory";
    public static final String STANDARD_SEEDING_DESCRIPTION = "Seeded from Directory";
    public static final String DEFAULT_ROLE_CATEGORY = "Default";
    public static final String FA_ADMINISTRATORS_ROLE_SYSTEM_PROPERTY = "FA.AdministratorsRole";

	//-------------------------------------------
    public static final String ACCOUNT_ENABLE_ATTR = "orclaccountenabled";
    /**
     * Enabled and disabled are the strings "1" and "0" stored in orclaccountenabled, not booleans,
     * so comparisons against this attribute must be string comparisons.
     */
    public static final String ACCOUNT_ENABLED_VAL = "1";
    public static final String ACCOUNT_DISABLED_VAL = "0";

    //Constants associated to Connector Configuration paramerers name
    public static final String IT_RESOURCE_NAME_KEY = "IT Resources.Name";
    public static final String DIRECTORY_SERVER = "Directory Server";
    public static final String IT_RESOURCE_KEY = "IT Resources.Key";

    //Constants associated to IT Resource and parameter name
    public static final String IT_RESOURCE_PARAM = "IT Resources Type Parameter.Name";
    public static final String IT_RESOURCE_PARAM_VALUE = "IT Resource.Parameter.Value";

    //Constants associated to connector configuration parametes : Search related
    public static final String SEARCH_BASE = "Search Base";
    public static final String RECON_SEARCH_BASE = "Reconciliation Search Base";
    public static final String ROLE_RECON_SEARCH_FILTER = "Reconciliation Role Search Filter";
    public static final String USER_RECON_SEARCH_FILTER = "Reconciliation User Search Filter";
    public static final String RECON_SEARCH_FILTER = "Reconciliation Search Filter";

    //Constants associated to connector configuration paramter : Provisioning related
    public static final String OIM_USER_TYPE_ATTR = "OIM User Type";
    public static final String OIM_EMPLOYEE_TYPE_ATTR = "OIM Employee Type";
    public static final String BATCH_SIZE_ATTR = "Batch Size";

    //Constants associated to the recon schedule task attributes
    public static final String USER_FULL_RECON_ATTR = "Run User Create and Update Full Reconciliation";
    public static final String USER_DEL_FULL_RECON_ATTR = "Run User Delete Full Reconciliation";
    public static final String ROLE_FULL_RECON_ATTR = "Run Role Create and Update Full Reconciliation";
    public static final String ROLE_DEL_FULL_RECON_ATTR = "Run Role Delete Full Reconciliation";
    public static final String ROLE_HIER_FULL_RECON_ATTR = "Run Role Hierarchy Full Reconciliation";
    public static final String ROLE_MEMB_FULL_RECON_ATTR = "Run Role Membership Full Reconciliation";

    //Constants associated to the recon schedule task names
    public static final String USER_FULL_RECON_JOB = "LDAP User Create and Update Full Reconciliation";
    public static final String USER_DEL_FULL_RECON_JOB = "LDAP User Delete Full Reconciliation";
    public static final String ROLE_FULL_RECON_JOB = "LDAP Role Create and Update Full Reconciliation";
    public static final String ROLE_DEL_FULL_RECON_JOB = "LDAP Role Delete Full Reconciliation";
    public static final String ROLE_HIER_FULL_RECON_JOB = "LDAP Role Hierarchy Full Reconciliation";
    public static final String ROLE_MEMB_FULL_RECON_JOB = "LDAP Role Membership Full Reconciliation";

    /**
     * Fully qualified class names of the schedule tasks; they must match the real packages and
     * class names, or loading the task by name fails.
     */
    public static final String USER_FULL_RECON_TASK = "oracle.iam.ldapsync.scheduletasks.user.LDAPUserFullReconTask";
    public static final String USER_DEL_FULL_RECON_TASK = "oracle.iam.ldapsync.scheduletasks.user.LDAPUserDeleteFullReconTask";
    public static final String ROLE_FULL_RECON_TASK = "oracle.iam.ldapsync.scheduletasks.role.LDAPRoleFullReconTask";
    public static final String ROLE_DEL_FULL_RECON_TASK = "oracle.iam.ldapsync.scheduletasks.role.LDAPRoleDeleteFullReconTask";
    public static final String ROLE_HIER_FULL_RECON_TASK = "oracle.iam.ldapsync.scheduletasks.hierarchy.LDAPRoleHierarchyFullReconTask";
    public static final String ROLE_MEMB_FULL_RECON_TASK = "oracle.iam.ldapsync.scheduletasks.membership.LDAPRoleMembershipFullReconTask";

    /**
     * This is the key of a Java system property, not the separator itself; read the separator with
     * System.getProperty on this key.
     */
    public static final String SYSTEM_LINE_SEPARATOR = "line.separator";

    public static final String OIM_ORG_NAME_ATTR = "OIM User Organization Name";
   //multitenant
    public static final String ATTR_ORCLISVISIBLE="orclisvisible";

    // Loggers
    public static final String RECON_LDAP_FAILED_LOGFILE = "oracle.recon.ldap.failed.logger";
    
	/**
	 * Context keys used to pass the job history id and job name of the running job.
	 */
	public static final String JOB_HISTORY_ID = "JOBHISTORYID";
	public static final String JOB_NAME_CONTEXT = "JOBNAME";
	/**
	 * These profile names repeat LDAP_USER_RECON_PROFILE_NAME, LDAP_ROLE_RECON_PROFILE_NAME,
	 * LDAP_RECON_HEIRARCHY_PROFILE_NAME and LDAP_RECON_MEMEBERSHIP_PROFILE_NAME; renaming a
	 * profile means updating both sets or they will stop matching.
	 */
	public static final String RECON_PROFILE_USER = "LDAPUser";
	public static final String RECON_PROFILE_ROLE = "LDAPRole";
	public static final String RECON_PROFILE_ROLE_HIERARCHY = "LDAPRoleHierarchy";
	public static final String RECON_PROFILE_ROLE_MEMBERSHIP = "LDAPRoleMembership";
	/**
	 * LDAP attribute holding the entry's unique id, used to find an entity again after its DN
	 * changes.
	 */
	public static final String GUID_ATTR = "orclguid";
	public static final String EMPLOYEE_TYPE_ATTR = "employeetype";
	/**
	 * Multitenant attributes; they only apply to directories that carry tenant data, alongside
	 * orclisvisible above.
	 */
	public static final String ORCLMTUID ="orclMTUid";
	public static final String TENANT_GUID ="orclmttenantguid";
	public static final String TENANT_NAME ="orclmttenantuname";
	public static final String UID ="uid";
	public static final String NAMESPACE_ATTR = "role namespace";
	public static final String RECON_MEMBER_ROLE_DN_ATTR = "member role dn";
	public static final String RECON_PARENT_ROLE_GUID_ATTR = "parent role guid";
	public static final String RECON_ROLE_GUID_ATTR = "role guid";
	public static final String RECON_MEMBER_DN_ATTR = "member dn";
	/**
	 * Holds the same attribute name as ACCOUNT_ENABLE_ATTR, so both constants read or write the
	 * same LDAP attribute and must be changed together.
	 */
	public static final String STATUS_ATTR = "orclaccountenabled";
 	public static final String ACCOUNT_LOCKED = "orclaccountlocked";
	}

package oracle.iam.certification.dao.jpa;

import java.util.List;
import java.util.Map;

public class DaoQueries {

	/**
	 * Base query for endpoint-entitlement users; it ends in "WHERE 1 =1 " so callers can append
	 * any number of "AND ..." filter clauses without special-casing the first one. The trailing
	 * space must stay, or the first appended clause would run into the literal 1.
	 */
	public static final String QUERY_EP_USERS_BY_PARAM_WITH_UDF = 
        "SELECT   distinct certs_user.*,\n" +
        "  certs_account.account_name,\n" +
        "  certds_ent_asgn.attr_value_id,\n" +
        "  certds_ent_asgn.cert_id,\n" +
        "  certds_ent_asgn.user_id,\n" +
        "  certds_ent_asgn.account_id,\n" +
        "  certds_ent_asgn.attribute_id,\n" +
        "  certds_ent_asgn.certified,\n" +
        "  UPPER(certds_ent_asgn.certified_by) as certified_by,\n" +
        "  certds_ent_asgn.comments AS certification_comments,\n" +
        "  certds_ent_asgn.certification_date,\n"+
        "  certds_ent_asgn.remediation_status,\n"+
        "  certds_ent_asgn.remediation_date,\n"+
        "  certds_ent_asgn.remediation_comments,\n"+
        "  certds_ent_asgn.status_end_date,\n"+
        "  certds_ent_asgn.item_risk,\n"+
        "  certds_ent_asgn.summary_risk,\n"+
        "  certds_ent_asgn.provisioned_by_mech,\n"+
        "  certds_ent_asgn.prov_by,\n"+
        "  certds_ent_asgn.last_certification_decision,\n"+
        "  certds_ent_asgn.open_sod_violation,\n"+
        "  certds_ent_asgn.sod_risk,\n"+
        "  certs_user.username                                   AS iam_user_login,\n" +
        "  (certs_user.firstname || ' ' || certs_user.lastname)  AS iam_user_display_name,\n"+
        "  certds_ent_asgn.namespace_id AS last_cert_risk,\n" +
        "  certds_ent_asgn.endpoint_id AS prov_mech_risk,\n" +
        "  certds_ent_asgn.last_action,\n" +
        "  certds_ent_asgn.last_reviewer_id,\n" +
        "  certds_ent_asgn.last_reviewer_task_uid,\n"+
        "  certds_ent_asgn.entity_id,\n"+
        "  certds_ent_asgn.parent_entity_id\n" +
        "FROM certs_user\n" +
        "LEFT JOIN CERTS_USR_UDF\n" +
        "ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" +
        "JOIN certds_ent_asgn\n" +
        "ON certds_ent_asgn.user_id = certs_user.ID\n"+
        "JOIN certs_account\n" +
        "ON certds_ent_asgn.account_id = certs_account.ID\n"+
        "WHERE 1                       =1 ";
	
    /**
     * Declared final with no initializer, so it must be assigned exactly once in a static
     * initializer of this class, or the class will not compile.
     */
    public static final String QUERY_EP_USERS_BY_PARAM_AND_TASK_UID;
    
    public static final String QUERY_EP_USERS_BY_PARAM_AND_TASK_UID_WITH_UDF;
	
    /**
     * Counts the role, account and entitlement assignments of a user in a
     * certification, grouped by summary risk
     */
    public static final String QUERY_GET_USER_RISK_COUNTS = 
            "select 'roleRiskCount' obj ,summary_risk , count(*)\n" +
            "from certds_user_role_asgn\n" +
            "where cert_id=? and user_id=?\n" +
            "group by summary_risk\n" +
            "union\n"+
            "select 'accountRiskCount',acc.summary_risk,count(*) \n" +
            "from certd_user_acct uacc join certs_account acc on uacc.account_id=acc.id\n" +
            "where uacc.cert_id=? and user_id=?\n" +
            "group by acc.summary_risk\n" +
            "union\n"+
            "select 'entitlementRiskCount',accatt.summary_risk,count(*)\n" +
            "from certd_acct_ent_asgn uatt join certs_acct_ent_asgn accatt on accatt.ID = uatt.account_attribute_id\n" +
            "where uatt.cert_id=? and user_id=?\n" +
            "group by accatt.summary_risk";
    
    /**
     * Counts role members still undecided (certified is null) in roles of one certification whose
     * own certified value equals the second bind. The cert_id and certified filters sit in the
     * join condition, so both binds are required in order: certification ID, then role certified
     * value.
     */
    public static final String QUERY_COUNT_NON_CERTIFIED_ROLE_MEMBERS = 
    		"select count(certds_user_role_asgn.cert_id) \n" +
            "from certds_user_role_asgn \n" +
            "join certd_role on certds_user_role_asgn.role_id = certd_role.role_id \n" +
            "and certds_user_role_asgn.cert_id = certd_role.cert_id and certd_role.cert_id = ?\n" +
            "and certd_role.certified = ? \n" +
            "where certds_user_role_asgn.certified is null";
        
    /**
     * Same shape as the role-member count, but for policies attached to roles. Binds in order:
     * certification ID, role certified value.
     */
    public static final String QUERY_COUNT_NON_CERTIFIED_ROLE_POLICIES =
            "select count(certd_role_policy.cert_id)\n" +
            "from certd_role_policy\n" +
            "join certd_role on certd_role_policy.role_id = certd_role.role_id\n" +
            "and certd_role.cert_id = certd_role_policy.cert_id and certd_role.cert_id = ?\n" +
            "and certd_role.certified = ?\n" +
            "where certd_role_policy.certified is null";
    
    /**
     * Same shape again, for policy entitlement definitions. Binds in order: certification ID, role
     * certified value.
     */
    public static final String QUERY_COUNT_NON_CERTIFIED_POLICY_ATTRIBUTES_BY_CERTIFICATION = 
    		"select count(certd_pol_ent_defn.cert_id)\n" +
            "from certd_pol_ent_defn\n" +
            "join certd_role on certd_pol_ent_defn.role_id = certd_role.role_id\n" +
            "and certd_pol_ent_defn.cert_id = certd_role.cert_id and certd_role.cert_id = ?\n" +
            "and certd_role.certified = ?\n" +
            "where certd_pol_ent_defn.certified is null";
        
    /**
     * Returns the snapshot and per-certification columns together through two "*" projections.
     * Columns with the same name in both tables, such as id, can collide in the result set, so
     * read columns by position or alias with care. Binds: certification ID, role ID, policy ID.
     */
    public static final String QUERY_GET_CERTS_POL_ENT_DEFN = 
            "select\n" +
            "certs_pol_ent_defn.*, \n" +
            "certd_pol_ent_defn.*\n" +
            "from\n" +
            "certs_pol_ent_defn, certd_pol_ent_defn\n" +
            "where\n" +
            "certs_pol_ent_defn.id = certd_pol_ent_defn.policy_attribute_id and\n" +
            "certd_pol_ent_defn.cert_id = ? and\n" +
            "certd_pol_ent_defn.role_id = ? and\n" +
            "certd_pol_ent_defn.policy_id = ?";
    
    public static final String QUERY_GET_CERTS_POL_ENT_DEFN_BY_ENTITY_ID = 
            "select\n" +
            "certs_pol_ent_defn.*, \n" +
            "certd_pol_ent_defn.*\n" +
            "from\n" +
            "certs_pol_ent_defn, certd_pol_ent_defn\n" +
            "where\n" +
            "certs_pol_ent_defn.id = certd_pol_ent_defn.policy_attribute_id and\n" +
            "certd_pol_ent_defn.entity_id = ?";
        
    /**
     * certification_date is not qualified with a table, so it only resolves while just one of the
     * joined tables has that column. Binds: certification ID, role ID.
     */
    public static final String QUERY_GET_CERTS_POLICY_BY_ROLE = 
            "select\n" +
            "certs_policy.*, certd_role_policy.role_id, certd_role_policy.cert_id,\n" +
            "certd_role_policy.certified, certd_role_policy.comments as cert_comments,\n" +
            "certd_role_policy.certified_by, certification_date,\n" +
            "certd_role_policy.remediation_status,certd_role_policy.remediation_date,\n" +
            "certd_role_policy.remediation_comments, certd_role_policy.status_end_date,\n"+
            "certd_role_policy.isrequired,\n" +
            "certd_role_policy.last_reviewer_id\n" +
            "from\n" +
            "certs_policy, certd_role_policy\n" +
            "where\n" +
            "certs_policy.id = certd_role_policy.policy_id and\n" +
            "certd_role_policy.cert_id = ? and\n" +
            "certd_role_policy.role_id = ?";
    
    /**
     * Like QUERY_GET_CERTS_POLICY_BY_ROLE, but narrowed to one policy and with the last-action and
     * entity columns added. Binds: certification ID, role ID, policy ID.
     */
    public static final String QUERY_GET_CERTS_POLICY_BY_ID = 
            "select\n" +
            "certs_policy.*, certd_role_policy.role_id, certd_role_policy.cert_id,\n" +
            "certd_role_policy.certified, certd_role_policy.comments as cert_comments,\n" +
            "certd_role_policy.certified_by, certification_date,\n" +
            "certd_role_policy.remediation_status,certd_role_policy.remediation_date,\n" +
            "certd_role_policy.remediation_comments, certd_role_policy.status_end_date,\n"+
            "certd_role_policy.last_action, certd_role_policy.last_reviewer_id, certd_role_policy.last_reviewer_task_uid, certd_role_policy.entity_id, certd_role_policy.parent_entity_id,\n" +
            "certd_role_policy.isrequired\n" +
            "from\n" +
            "certs_policy, certd_role_policy\n" +
            "where\n" +
            "certs_policy.id = certd_role_policy.policy_id and\n" +
            "certd_role_policy.cert_id = ? and\n" +
            "certd_role_policy.role_id = ? and\n" +
            "certd_role_policy.policy_id = ?";
        
    /**
     * Looks up a single role-policy row by its entity_id alone, so no certification ID is needed.
     */
    public static final String QUERY_GET_CERTS_POLICY_BY_ENTITY_ID = 
            "select\n" +
            "certs_policy.*, certd_role_policy.role_id, certd_role_policy.cert_id,\n" +
            "certd_role_policy.certified, certd_role_policy.comments as cert_comments,\n" +
            "certd_role_policy.certified_by, certification_date,\n" +
            "certd_role_policy.remediation_status,certd_role_policy.remediation_date,\n" +
            "certd_role_policy.remediation_comments, certd_role_policy.status_end_date,\n"+
            "certd_role_policy.last_action, certd_role_policy.last_reviewer_id, certd_role_policy.last_reviewer_task_uid, certd_role_policy.isrequired\n" +
            "from\n" +
            "certs_policy, certd_role_policy\n" +
            "where\n" +
            "certs_policy.id = certd_role_policy.policy_id and\n" +
            "certd_role_policy.entity_id = ?";
        
    /**
     * Reads every user membership row for one role from USG, including risk and provisioning
     * columns. The single bind is the role key, UGP_KEY.
     */
    public static final String QUERY_GET_ROLE_USER_ASSOCIATION_BY_ROLE = 
            "SELECT UGP_KEY,\n" +
            "USR_KEY,\n" +
            "RUL_KEY,\n" +
            "REQUEST_KEY,\n" +
            "USG_RULE_BASED,\n" +
            "USG_DATA_LEVEL,\n" +
            "USG_CREATE,\n" +
            "USG_CREATEBY,\n" +
            "USG_UPDATE,\n" +
            "USG_UPDATEBY,\n" +
            "USG_NOTE,\n" +
            "USG_ROWVER,\n" +
            "USG_SUMMARY_RISK,\n" +
            "USG_ITEM_RISK,\n" +
            "USG_SOD_RISK,\n" +
            "USG_OPEN_SOD_VIOLATION,\n" +
            "USG_LAST_CERT_DECISION,\n" +
            "USG_LAST_CERT_RISK,\n" +
            "USG_RISK_UPDATE_DATE,\n" +
            "USG_PROV_MECHANISM,\n" +
            "USG_PROV_BY,\n" +
            "USG_PROV_MECH_RISK\n" +
            "FROM USG\n" +
            "WHERE UGP_KEY = ?";
        
    /**
     * This query will allow the caller the ability to retrieve all account IdC
     * certification users that match the status which is specified
     */
    public static final String QUERY_GET_CERTS_USER_BY_ACCOUNT_STATUS = 
            "select distinct certs_user.* from certs_user, certd_user_acct where\n" +
            "certs_user.id = certd_user_acct.user_id and certd_user_acct.cert_id = ? and certd_user_acct.certified = ? \n" +
            "union\n" +
            "select distinct certs_user.* from certs_user, certd_acct_ent_asgn where\n" +
            "certs_user.id = certd_acct_ent_asgn.user_id and certd_acct_ent_asgn.cert_id = ? and certd_acct_ent_asgn.certified = ?\n";


    /**
     * This query will allow the caller the ability to retrieve all role IdC
     * certification users that match the status which is specified
     */
    public static final String QUERY_GET_CERTS_USER_BY_USER_ROLE_STATUS = 
            "select distinct certs_user.* from certs_user, certds_user_role_asgn\n" +
            "where\n" +
            "certs_user.id = certds_user_role_asgn.user_id AND\n" +
            "certds_user_role_asgn.cert_id = ? AND\n" +
            "certds_user_role_asgn.certified = ?\n";
        
    /**
     * Ends with "in " and no list, so the caller must append a parenthesised list of role keys,
     * for example "(1,2,3)". Run without that, the SQL is incomplete. The single bind is the item
     * risk value.
     */
    public static final String GET_OIM_ROLES_BY_ITEM_RISK = 
            " select ugp_key\n" +
            "from ugp\n" +
            "join catalog on catalog.entity_type='Role' and catalog.item_risk = ? and catalog.entity_key=ugp.ugp_key\n" +
            "where ugp.ugp_key in ";  
        
    /**
     * Returns each entitlement value once, even when several users hold it. Binds: certification
     * ID, certified value.
     */
    public static final String QUERY_CERTS_ENT_DEFN_BY_CERTIFIED_STATUS = 
            "select distinct attr_value_id\n"+
            " from certds_ent_asgn\n"+
            " where cert_id = ? and certified = ?\n";

    /**
     * Returns the primary key of the entitlement assignment for the given
     * entitlement, user and account instance
     */
    public static final String QUERY_GET_ENT_ASSIGN_KEY = 
            "select ent_assign_key\n"+
            " from ent_assign\n"+
            " where ent_list_key = ? and usr_key = ? and oiu_key = ? ";

    /**
     * This query will be used to update a given remediation request ID
     * within an IdC endpoint attribute correlated with the given certification
     */
    public static final String QUERY_UPDATE_REMEDIATON_REQ_FOR_ENDPOINT_USER = 
            "update certds_ent_asgn \n" +
            "set remediation_req_id = ? where\n" +
            "cert_id = ? and attr_value_id = ? and \n" +
            "user_id = ? and account_id = ? ";

    /**
     * Returns the creation date of the latest certification that contains the
     * user with the given login
     */
    public static final String GET_LAST_CERT_CREATE_DATE_FOR_USER = 
            "select max(cert_certs.createdate)\n" +
            "from cert_certs join certd_user on cert_certs.id = certd_user.cert_id\n" +
            "join certs_user on certd_user.user_id = certs_user.id\n" +
            "where certs_user.username = ?";

    /**
     * This and the other blank finals below get their value once, in static initialization.
     */
    public static final String QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ROLES;

    public static final String QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ROLES_WITH_TASK_UID;

    public static final String QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_APP_INSTANCES;

    public static final String QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_APP_INSTANCES_WITH_TASK_UID;

    public static final String QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ENT_DEFS;

    public static final String QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ENT_DEFS_WITH_TASK_UID;

    /**
     * This query will be used for updating the application instance snapshot of
     * all IdC accounts which match a given endpoint and belong to a given
     * certification
     */
    public static final String QUERY_UPDATE_APP_INST_SNAPSHOT_FOR_IDC_ACCOUNTS =
            "update certs_account \n" +
            "set certs_app_inst_id = ? where\n" +
            "endpoint_id = ? and id in (select distinct account_id from certd_user_acct where cert_id =  ?  )\n";

    /**
     * This query will be used for retrieving the latest ID of a given possible
     * entitlement associated with an IdC endpoint. The given parameters in
     * order are as follows:
     *
     * 1. ENTITLEMENT_DEFINITION_ID 2. CERTIFICATION_ID
     *
     */
    public static final String QUERY_GET_ACCT_ENT_ASSGN_ID =
            "select max(certs_acct_ent_asgn.id) from certs_acct_ent_asgn,certd_acct_ent_asgn,certs_account where\n" +
            "certs_acct_ent_asgn.id = certd_acct_ent_asgn.account_attribute_id and\n" +
            "certs_acct_ent_asgn.account_id = certs_account.id and\n" +
            "certd_acct_ent_asgn.account_id = certs_account.id and certs_acct_ent_asgn.ent_defn_id = ?\n" +
            "and certd_acct_ent_asgn.cert_id = ? \n ";

    /**
     * Blank final, assigned once in static initialization.
     */
    public static final String QUERY_GET_REVOKED_POLICY_ATTR_DETAILS;

    /**
     * Blank final, assigned once in static initialization.
     */
    public static final String QUERY_GET_ACTION_HISTORY_FOR_CERTIFY_EVENTS;

    /**
     * This query will allow us to get the list of all certification definitions
     */
    public static final String QUERY_GET_CERT_DEFINITIONS = "SELECT CERT_DEFN.* FROM CERT_DEFN";

    /**
     * Row count matching QUERY_GET_CERT_DEFINITIONS. It has no filter, so it counts every
     * definition.
     */
    public static final String QUERY_GET_COUNT_OF_CERT_DEFINITION = "SELECT COUNT(*) FROM CERT_DEFN";

    /**
     * This query will allow us to get the distinct map names of the custom
     * access reviewers
     */
    public static final String QUERY_GET_DISTINCT_CAR_MAP_NAMES = "SELECT DISTINCT MAP_NAME FROM CERT_CUSTOM_ACCESS_REVIEWERS";

    /**
     * Returns all event listener rows, with no filter.
     */
    public static final String QUERY_GET_EVENT_LISTENERS = "SELECT CERT_EVT_LSNR.* FROM CERT_EVT_LSNR";

    /**
     * Total row count for QUERY_GET_EVENT_LISTENERS.
     */
    public static final String QUERY_GET_COUNT_OF_EVENT_LISTENERS = "SELECT COUNT(*) FROM CERT_EVT_LSNR";

    /**
     * These maps are public, static and not final, so any code can replace them. Every reader then
     * sees the new map.
     */
    public static Map<String,QueryParam> ID_CERT_USER_ATTRIBUTE_FILTER_MAP_NEW;
    public static Map<String,QueryParam> ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASKUID_NEW;
    public static Map<String,QueryParam> IDC_USER_ATTRIBUTE_FILTER_MAP_NEW;

    /**
     * Public, mutable, static state. Any assignment changes behaviour for every query built from
     * it.
     */
    public static List<QueryParam> ANY_ATTRIBUTE_PARAMS;
    public static String UDF_ATTR_KEY;
    public static String UDF_ATTR_VALUE_KEY;
    public static String USER_UDF_COLUMN_NAME;
    public static String USER_UDF_VALUE_NAME;
    public static String CATALOG_UDF_COLUMN_NAME;
    public static String CATALOG_UDF_VALUE_NAME;

    /**
     * Public static maps that are not final; any caller can reassign them.
     */
    public static Map<String,QueryParam> IDC_ROLE_RESOLV_MAP_NEW;
    public static Map<String,QueryParam> FLAT_PREDEF_ROLE_MAP_NEW;

    public static Map<String,QueryParam> IDC_ACCOUNT_RESOLV_MAP_NEW;
    public static Map<String,QueryParam> FLAT_PREDEF_ACCOUNT_MAP_NEW;

    public static Map<String,QueryParam> IDC_ACCOUNT_ATTR_RESOLV_MAP_NEW;
    public static Map<String,QueryParam> IDC_ACCOUNT_ATTR_RESOLV_MAP_PH2_NEW;
    public static Map<String,QueryParam> FLAT_PREDEF_ACCOUNT_ATTR_MAP_NEW;
    public static Map<String,QueryParam> CATALOG_INFO_FILTER_PARAM_MAP_NEW;

    /**
     * Public static maps that are not final; any caller can reassign them.
     */
    public static Map<String,String> USER_UDF_COLUMN_MAP;
    public static Map<String,String> CATALOG_UDF_COLUMN_MAP;

    /**
     * Public static maps that are not final; any caller can reassign them.
     */
    public static Map<String,QueryParam> PREDEF_ROLE_MEMBERS_MAP_PH2PG2_NEW;
    public static Map<String,QueryParam> IDC_ROLE_USER_ATTRIBUTE_SORT_MAP_NEW;
    public static Map<String,QueryParam> IDC_ROLE_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW;
    public static Map<String,QueryParam> IDC_USER_PH2PG1_FILTER_MAP_NEW;
    public static Map<String,QueryParam> PREDEF_APP_INSTANCE_ACCOUNT_MAP_PH2PG2_NEW;    
    public static Map<String,QueryParam> IDC_ACCT_USER_SORT_PH2PG2_RESOLVE_MAP_NEW;
    public static Map<String,QueryParam> IDC_ACCT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW;

    /**
     * Final map: the reference is fixed once static initialization ends, but its entries can still
     * change unless the map itself is unmodifiable.
     */
    public static final Map<String,QueryParam> PREDEF_ENT_DEF_MAP_PH2PG2_NEW;

    /**
     * Final map: the reference is fixed once static initialization ends, though its entries are
     * not protected by this declaration.
     */
    public static final Map<String,QueryParam> IDC_ENT_ASSIGN_ITEM_SORT_PH2PG2_RESOLVE_MAP_NEW;
    /**
     * Public static maps that are not final; any caller can reassign them.
     */
    public static Map<String,QueryParam> IDC_ENT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW;
    public static Map<String,QueryParam> IDC_ROLE_ATTRIBUTE_FILTER_MAP_NEW;
    public static Map<String,QueryParam> IDC_ROLE_ATTRIBUTE_FILTER_MAP_BY_TASK_UID_NEW;

    public static Map<String,QueryParam> IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP_NEW;
    public static Map<String,QueryParam> IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP_BY_TASK_UID_NEW;

    /**
     * Public static maps that are not final; any caller can reassign them.
     */
    public static Map<String,QueryParam> IDC_POLICY_FILTER_MAP_NEW;
    public static Map<String,QueryParam> IDC_POLICY_FILTER_MAP_BY_TASK_UID_NEW;

    public static Map<String,QueryParam> IDC_POLICY_ATTRIBUTE_FILTER_MAP_NEW;
    public static Map<String,QueryParam> IDC_POLICY_ATTRIBUTE_FILTER_MAP_BY_TASK_UID_NEW;

    /**
     * Public static maps that are not final; any caller can reassign them.
     */
    public static Map<String, QueryParam> EP_ATTR_VALS_CERT_PARAM_RESOLVE_MAP_NEW;
    public static Map<String, QueryParam> EP_ATTR_VALS_CERT_SORT_RESOLVE_MAP_NEW;
    public static Map<String, QueryParam> EP_ATTR_VALS_CERT_PREDEF_MAP_NEW;
    public static Map<String, QueryParam> EP_ATTR_VALS_TASKUID_PREDEF_MAP_NEW;
    public static Map<String, QueryParam> EP_ATTR_VALS_CERT_PARAM_RESOLVE_MAP_BY_TASK_UID_NEW;
    public static Map<String, QueryParam> EP_ATTR_VALS_FILTER_PARAM_MAP_NEW;
    public static Map<String, QueryParam> EP_ATTR_VALS_FILTER_PARAM_MAP_BY_TASK_UID_NEW;

    /**
     * Public static maps that are not final; any caller can reassign them.
     */
    public static Map<String,QueryParam> EP_USER_PARAM_RESOLVE_MAP_NEW;
    public static Map<String,QueryParam> EP_USER_SORT_RESOLVE_MAP_NEW;
    public static Map<String,QueryParam> EP_USER_PREDEF_MAP_NEW;
    public static Map<String,QueryParam> EP_USER_VALS_FILTER_PARAM_MAP_NEW;

    /**
     * Public static maps that are not final; any caller can reassign them.
     */
    public static Map<String,QueryParam> CERT_DEF_SORT_PARAM_MAP_NEW;
    public static Map<String,QueryParam> CERT_DEF_FILTER_PARAM_MAP_NEW;

    /**
     * Final reference, assigned once in static initialization. The filter map on the next line is
     * not final.
     */
    public static final Map<String, QueryParam> EVENT_LISTENER_SORT_PARAM_MAP_NEW;
    public static Map<String, QueryParam> EVENT_LISTENER_FILTER_PARAM_MAP_NEW;

}

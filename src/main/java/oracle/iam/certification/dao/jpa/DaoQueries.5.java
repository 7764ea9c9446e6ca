package oracle.iam.certification.dao.jpa;

/**
 * SQL query strings used by the certification DAO layer.
 */

public class DaoQueries
{

    /**
     * Has no initializer here; a static final field must be assigned exactly once in a static
     * initializer of this class, or the class does not compile.
     */
    public static final String QUERY_GET_ENT_DEF_COUNT_PH2PG2;

    public static final String QUERY_GET_ENT_DEF_COUNT_PH2PG2_WITH_UDF;

    /**
     * Every condition is an inner equi-join, so a user with no matching assignment or task action
     * row is not counted. The text ends without a trailing space, so anything a caller appends
     * must begin with whitespace.
     */
    public static final String QUERY_GET_ENT_DEF_COUNT_PH2PG2_TASKUID = "SELECT \n"
            + "COUNT(CERTS_USER.ID)\n"
            + "FROM CERTS_USER,CERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION\n"
            + "WHERE 1=1 AND\n"
            + "CERTS_USER.IAM_USER_ID=USR.USR_KEY AND\n"
            + "CERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\n"
            + "CERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\n"
            + "CERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";

    /**
     * Uses COUNT(DISTINCT ...) because the LEFT JOIN to CERTS_USR_UDF can produce more than one
     * row per user; the plain variant above counts joined rows, so a user with several assignments
     * is counted once per assignment.
     */
    public static final String QUERY_GET_ENT_DEF_COUNT_PH2PG2_TASKUID_WITH_UDF = "SELECT \n"
            + "COUNT(DISTINCT(CERTS_USER.ID))\n"
            + "FROM CERTS_USER LEFT JOIN CERTS_USR_UDF\n"
            + " ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY,CERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION\n"
            + "WHERE 1=1 AND\n"
            + "CERTS_USER.IAM_USER_ID=USR.USR_KEY AND\n"
            + "CERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\n"
            + "CERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\n"
            + "CERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";

    /**
     * Ends with a trailing space after the join condition and has no ORDER BY, so callers can
     * append further "AND ..." predicates directly; anything appended must start with a space or
     * keyword.
     */
    public static final String QUERY_ENDPOINT_USERS_BY_VALUES_CERT = "SELECT certs_user.*,"
            + "certds_ent_asgn.attr_value_id, "
            + "certds_ent_asgn.cert_id, "
            + "certds_ent_asgn.user_id,"
            + "certds_ent_asgn.account_id, "
            + "certds_ent_asgn.attribute_id,"
            + "certds_ent_asgn.certified, "
            + "certds_ent_asgn.certified_by,"
            + "certds_ent_asgn.comments as certification_comments,"
            + "certds_ent_asgn.certification_date,"
            + "certds_ent_asgn.remediation_status, "
            + "certds_ent_asgn.remediation_date,"
            + "certds_ent_asgn.remediation_comments,"
            + "certds_ent_asgn.status_end_date,"
            + "certds_ent_asgn.item_risk,"
            + "certds_ent_asgn.summary_risk,"
            + "certds_ent_asgn.provisioned_by_mech,"
            + "certds_ent_asgn.last_certification_decision,"
            + "certds_ent_asgn.open_sod_violation,"
            + "certds_ent_asgn.last_reviewer_id "
            + "FROM certds_ent_asgn, certs_user "
            + "WHERE certds_ent_asgn.user_id = certs_user.id ";
    
    public static final String QUERY_ENDPOINT_USERS_BY_IAM_ATTRIBUTE_VALUE_ID = 
        "SELECT   CERTS_USER.*,\n"
        + "  CERTS_ACCOUNT.IAM_ACCOUNT_ID,\n"
        + "  CERTDS_ENT_ASGN.ATTR_VALUE_ID,\n"
        + "  CERTDS_ENT_ASGN.CERT_ID,\n"
        + "  CERTDS_ENT_ASGN.USER_ID,\n"
        + "  CERTDS_ENT_ASGN.ACCOUNT_ID,\n"
        + "  CERTDS_ENT_ASGN.ATTRIBUTE_ID,\n"
        + "  CERTDS_ENT_ASGN.CERTIFIED,\n"
        + "  CERTDS_ENT_ASGN.CERTIFIED_BY,\n"
        + "  CERTDS_ENT_ASGN.COMMENTS AS CERTIFICATION_COMMENTS,\n"
        + "  CERTDS_ENT_ASGN.CERTIFICATION_DATE,\n"
        + "  CERTDS_ENT_ASGN.REMEDIATION_STATUS,\n"
        + "  CERTDS_ENT_ASGN.REMEDIATION_DATE,\n"
        + "  CERTDS_ENT_ASGN.REMEDIATION_COMMENTS,\n"
        + "  CERTDS_ENT_ASGN.STATUS_END_DATE,\n"
        + "  CERTDS_ENT_ASGN.ITEM_RISK,\n"
        + "  CERTDS_ENT_ASGN.SUMMARY_RISK,\n"
        + "  CERTDS_ENT_ASGN.PROVISIONED_BY_MECH,\n"
        + "  CERTDS_ENT_ASGN.LAST_CERTIFICATION_DECISION,\n"
        + "  CERTDS_ENT_ASGN.OPEN_SOD_VIOLATION,\n"
        + "  CERTDS_ENT_ASGN.LAST_REVIEWER_ID\n"
        + "FROM \n"
        + "CERTDS_ENT_ASGN,\n"
        + "CERTS_ENT_DEFN,\n"
        + "CERTS_USER,\n"
        + "CERTS_ACCOUNT \n"
        + "WHERE \n"
        + " CERTDS_ENT_ASGN.ACCOUNT_ID = CERTS_ACCOUNT.ID "
        + "AND \n"
        + "CERTDS_ENT_ASGN.ATTR_VALUE_ID = CERTS_ENT_DEFN.ID "
        + "AND\n"
        + "CERTDS_ENT_ASGN.USER_ID = CERTS_USER.ID ";

    /**
     * The LEFT JOIN to USR keeps entitlement definitions whose DATA_OWNER matches no user; the
     * owner name and login then come back null. The comma after the join mixes explicit and
     * implicit join syntax, so the ATTR_VAL_ID condition in WHERE is what links the two definition
     * tables.
     */
    public static final String QUERY_EP_ATTR_VALS_BY_CERT = "SELECT CERTS_ENT_DEFN.*,"
        + "CERTD_ENT_DEFN.CERT_ID,"
        + "CERTD_ENT_DEFN.GLOSSARY_DEF,"
        + "CERTD_ENT_DEFN.SHORT_DESCRIPTION,"
        + "CERTD_ENT_DEFN.COMMENTS AS CERT_COMMENTS,"
        + "CERTD_ENT_DEFN.BELONGS_TO_ME,"
        + "CERTD_ENT_DEFN.TECH_DESCRIPTION,"
        + "CERTD_ENT_DEFN.STATUS_END_DATE,"
        + "CERTD_ENT_DEFN.CERTIFIED,"
        + "CERTD_ENT_DEFN.CERTIFICATION_DATE,"
        + "CERTD_ENT_DEFN.HIGH_PRIVILEGED,"
        + "CERTD_ENT_DEFN.CERTIFIED_BY, "
        + "USR.USR_DISPLAY_NAME AS DATA_OWNER_DISPLAY_NAME, "
        + "USR.USR_LOGIN AS DATA_OWNER_LOGIN, "
        + "CERTS_ENT_DEFN.DATA_OWNER AS DATA_OWNER_ID "
        + "FROM CERTS_ENT_DEFN"
        + "\n     LEFT JOIN USR\n       ON USR.USR_KEY = CERTS_ENT_DEFN.DATA_OWNER,"
        + "\n     CERTD_ENT_DEFN"
        + "\n WHERE CERTS_ENT_DEFN.ID = CERTD_ENT_DEFN.ATTR_VAL_ID ";

	public static final String QUERY_GET_IDC_ROLE_POLICY_BATCH;
	
	public static final String QUERY_GET_IDC_ROLE_POLICY_BATCH_BY_TASK_UID;
	
	public static final String QUERY_GET_IDC_ROLE_POLICY_ATTRIBUTE_BATCH;
	
	public static final String QUERY_GET_IDC_ROLE_POLICY_ATTRIBUTE_BATCH_BY_TASK_UID;
	
	/**
	 * Ends without a WHERE clause, so a caller appending filters must supply its own "where"
	 * before any condition.
	 */
	public static final String QUERY_GET_IDC_ROLE_POLICY_COUNT=        
	"select\n"
			+ "count(certd_role_policy.policy_id)\n"
			+ "from\n"
			+ "certs_policy\n"
			+ "join certd_role_policy on certs_policy.id = certd_role_policy.policy_id\n"
			+ "join certs_app_inst on certs_policy.certs_app_inst_id = certs_app_inst.id and\n"
			+ "     certs_policy.namespace_id = certs_app_inst.namespace_id\n";
	
		/**
		 * Only top-level attributes are counted, those with parent_id = 0. The trailing "and 1=1"
		 * lets callers append further "and ..." filters.
		 */
		public static final String QUERY_GET_IDC_POLICY_ATTRIBUTE_COUNT=        
		"select\n"
			+ "count(certs_pol_ent_defn.id) \n"
			+ "from\n"
			+ "certs_pol_ent_defn\n"
			+ "join certd_pol_ent_defn on certs_pol_ent_defn.id = certd_pol_ent_defn.policy_attribute_id\n"
			+ "join certs_policy on certs_pol_ent_defn.policy_id = certs_policy.id\n"
			+ "join certs_app_inst on certs_policy.certs_app_inst_id = certs_app_inst.id and\n"
			+ "     certs_policy.namespace_id = certs_app_inst.namespace_id\n"
			+ "left join usr on usr.usr_key=certs_pol_ent_defn.data_owner\n"
			+ "where certs_pol_ent_defn.parent_id = 0 and 1=1\n";
		
		/**
		 * The cert_id restriction sits in the join condition, not in a WHERE clause; with an inner
		 * join the effect is the same. The bound parameter is the certification id.
		 */
		public static final String QUERY_GET_IDC_ROLE_IDS_BY_CERT=        
		"select\n"
				+ "distinct certs_role.id\n"
				+ "from\n"
				+ "certs_role\n"
				+ "join certd_role on certs_role.id = certd_role.role_id and\n"
				+ "certd_role.cert_id= ? ";
		
		
		public static final String QUERY_GET_ROLE_STATUS=        
		"select certd_role.certified\n"
				+ "from certd_role\n"
				+ "where cert_id = ? and role_id= ? \n";
		
		
		public static final String QUERY_UPDATE_CERTIFY_ROLE=        
		"update certd_role\n"
				+ "set certified = ? , comments = ? ,certification_date = ?,\n"
				+ "certified_by= ? \n"
				+ "where cert_id = ?  and role_id= ? \n";
		
		public static final String QUERY_UPDATE_CERTIFY_ROLE_POLICIES=        
		"update certd_role_policy\n"
		                + "        set certified = ? , comments = ? , \n"
		                + "        certification_date = ?,\n"
		                + "certified_by= ? , \n"
		                + "        status_end_date = ? \n"
		                + "        where cert_id = ? and role_id= ?";
		                
		public static final String QUERY_UPDATE_CERTIFY_ROLE_POLICY_ATTRIBUTES=        
		"update certd_pol_ent_defn\n"
		                + "        set certified = ? , comments = ? , \n"
		                + "        certification_date = ?,\n"
		                + "certified_by= ? , \n"
		                + "        status_end_date = ? \n"
		                + "        where cert_id = ? and role_id= ?";
  
		/**
		 * Unlike the "remaining" variant, this overwrites every member row of the role, including
		 * ones already decided.
		 */
		public static final String QUERY_UPDATE_CERTIFY_ROLE_MEMBERS=        
		"update certds_user_role_asgn\n"
				+ "set certified = ? , comments = ? ,certification_date = ?,\n"
				+ "certified_by= ? , \n"
				+ "status_end_date = ? \n"
				+ "where cert_id = ?  and role_id= ? \n";
		
		/**
		 * Touches only rows with certified null, so decisions already recorded for individual
		 * members are kept when the rest are bulk-certified. Parameter order: certified, comments,
		 * certification_date, certified_by, cert_id, role_id.
		 */
		public static final String QUERY_CERTIFY_REMAINING_ROLE_MEMBERS=        
		"update certds_user_role_asgn\n"
				+ "set certified = ? , comments = ? ,certification_date = ?,\n"
				+ "certified_by= ? \n"
				+ "where cert_id = ?  and role_id= ? and certified is null\n";
		
		/**
		 * There is no whitespace between the count expression and "from"; the statement relies on
		 * the newline that follows "from" and the closing parenthesis to parse.
		 */
		public static final String QUERY_GET_CERTFIED_ROLE_MEMBER_COUNT=        
		"select\n"
			+ "count(certds_user_role_asgn.cert_id)"
			+ "from\n"
			+ "certs_user, certds_user_role_asgn\n"
			+ "where\n"
			+ "certs_user.id = certds_user_role_asgn.user_id and\n"
			+ "certds_user_role_asgn.cert_id = ? and\n"
			+ "certds_user_role_asgn.role_id = ? and certified is not null";
		
		public static final String QUERY_GET_ALL_CERTFIED_ROLE_MEMBER_COUNT=        
		"select\n"
				+ "count(certds_user_role_asgn.cert_id)"
				+ "from\n"
				+ "certs_user, certds_user_role_asgn\n"
				+ "where\n"
				+ "certs_user.id = certds_user_role_asgn.user_id and\n"
				+ "certds_user_role_asgn.cert_id = ? and certified is not null";
		
		/**
		 * Limited to undecided rows (certified is null), so earlier per-policy decisions survive a
		 * role-level bulk action.
		 */
		public static final String QUERY_CERTIFY_REMAINING_ROLE_POLICIES=        
		"update certd_role_policy\n"
			+ "set certified = ? , comments = ? , \n" 
			+ "certification_date = ?,\n"
			+ "certified_by= ? , \n"
			+ "status_end_date = ? \n"
			+ "where cert_id = ? and role_id= ? and certified is null ";
		
		/**
		 * Matches on cert_id and role_id only, so every undecided attribute across all policies of
		 * the role is updated.
		 */
		public static final String QUERY_CERTIFY_REMAINING_ROLE_POLICY_ATTRIBUTES=        
		"update certd_pol_ent_defn\n"
			+ "set certified = ? , comments = ? , \n" 
			+ "certification_date = ?,\n" 
			+ "certified_by= ? , \n"
			+ "status_end_date = ? \n"
			+ "where cert_id = ? and role_id= ? and certified is null ";
		
		/**
		 * Counts decided rows for the whole certification, across all roles.
		 */
		public static final String QUERY_COUNT_ALL_CERTIFIED_ROLE_POLICY_ATTRIBUTES=        
		"select count(*) \n"
				+ "from certd_pol_ent_defn \n"
				+ "where cert_id= ? and certified is not null";
		
		public static final String QUERY_COUNT_ALL_CERTIFIED_ROLE_POLICIES=        
		"select count(*) \n"
				+ "from certd_role_policy \n"
				+ "where cert_id= ? and certified is not null";
		
		public static final String QUERY_COUNT_CERTIFIED_ROLE_POLICIES=        
		"select count(*) \n"
				+ "from certd_role_policy \n"
				+ "where cert_id= ? and role_id= ? and certified is not null";
		
		public static final String QUERY_COUNT_CERTIFIED_ROLE_POLICY_ATTRIBUTES=        
		"select count(*) \n"
				+ "from certd_pol_ent_defn \n"
				+ "where cert_id= ? and role_id= ? and certified is not null";

		/**
		 * Counts only with the join to CERTD_ENT_DEFN; callers append the same filters used with
		 * the listing query so that paging totals agree with the rows returned.
		 */
		public static final String QUERY_EP_COUNT_FILTERED_ATTR_VAL_BYCERT= 
			"SELECT COUNT(CERTS_ENT_DEFN.ID) FROM CERTS_ENT_DEFN, CERTD_ENT_DEFN WHERE CERTS_ENT_DEFN.ID = CERTD_ENT_DEFN.ATTR_VAL_ID ";  
			/**
			 * The same USR row is returned under both the data owner aliases and the certifier
			 * aliases, so the certifier fields here always equal the data owner fields.
			 * APP_INSTANCE is inner-joined, so definitions whose ENDPOINT_ID matches no
			 * application instance are dropped.
			 */
			public static final String QUERY_EP_FILTERED_ATTR_VAL_BYCERT = "SELECT "
				+ "CERTS_ENT_DEFN.*, "
				+ "CERTS_ENT_DEFN.ATTR_VALUE AS ENTITY_NAME, "
				+ "CERTS_ENT_DEFN.ENTITY_DESCRIPTION AS DESCRIPTION, "
	                + "CERTD_ENT_DEFN.CERT_ID,"
	                + "CERTD_ENT_DEFN.GLOSSARY_DEF,"
	                + "CERTD_ENT_DEFN.SHORT_DESCRIPTION,"
	                + "CERTD_ENT_DEFN.COMMENTS AS CERT_COMMENTS, "
	                + "CERTD_ENT_DEFN.BELONGS_TO_ME,"
	                + "CERTD_ENT_DEFN.TECH_DESCRIPTION, "
	                + "CERTD_ENT_DEFN.STATUS_END_DATE,"
	                + "CERTD_ENT_DEFN.CERTIFIED, "
	                + "CERTD_ENT_DEFN.CERTIFICATION_DATE,"
	                + "CERTD_ENT_DEFN.HIGH_PRIVILEGED, "
	                + "CERTD_ENT_DEFN.CERTIFIED_BY, "
        		+ "APP_INSTANCE.APP_INSTANCE_DISPLAY_NAME AS APP_DISPLAY, "
			+ "CERTS_ENT_DEFN.ATTRIBUTE_LABEL AS SDC_LABEL, "
			+ "USR.USR_DISPLAY_NAME AS DATA_OWNER_DISPLAY_NAME, "
			+ "USR.USR_LOGIN AS DATA_OWNER_LOGIN, "
			+ "CERTS_ENT_DEFN.DATA_OWNER AS DATA_OWNER_ID, "
			+ "USR.USR_DISPLAY_NAME AS CERTIFIER_USER_DISPLAY_NAME, "
			+ "USR.USR_LOGIN AS CERTIFIER_USER_LOGIN "
			+ "FROM CERTS_ENT_DEFN "
        		 + "\n     LEFT JOIN USR\n       ON USR.USR_KEY = CERTS_ENT_DEFN.DATA_OWNER,"
 			+ "\n CERTD_ENT_DEFN, APP_INSTANCE "
			+ "WHERE CERTS_ENT_DEFN.ID = CERTD_ENT_DEFN.ATTR_VAL_ID "
			+ "AND APP_INSTANCE.APP_INSTANCE_KEY = CERTS_ENT_DEFN.ENDPOINT_ID ";

        public static final String QUERY_UPDATE_REMEDIATION_REQUEST_FOR_USER_ROLE=        
		"update certds_user_role_asgn\n" +
		"set remediation_req_id = ? where cert_id = ?  and role_id = ?  and user_id = ? \n";
		
        
         public static final String QUERY_UPDATE_REMEDIATION_REQUEST_FOR_USER_ACCOUNT=        
	    "update certd_user_acct\n" +
		"set remediation_req_id = ? where cert_id = ?  and account_id = ?  and user_id = ? \n";
                
       
         /**
          * Both account_id and account_attribute_id must match as well as cert_id and user_id, so
          * only that one entitlement assignment row receives the request id.
          */
         public static final String QUERY_UPDATE_REMEDIATION_REQUEST_FOR_USER_ACCT_ATTR=        
	    "update certd_acct_ent_asgn\n" +
		"set remediation_req_id = ? where cert_id = ?  and account_id = ?  and account_attribute_id = ? and user_id = ? \n";
   
  /**
   * Keyed by entity_id alone, so the comment is applied to every row that carries that entity id.
   */
  public static final String QUERY_UPDATE_SELECTED_ROLE_MEMBER_COMMENTS_BY_ENTITY_ID=        
		"update certds_user_role_asgn\n"
				+ "set comments = ? where entity_id = ?\n";
                
                
                /**
                 * There is no whitespace between "distinct (certs_user.id)" and "from"; the
                 * parenthesis and the newline after "from" keep the SQL valid.
                 */
                public static final String QUERY_GET_ROLE_MEMBERS_IDS_FILTERED="select\n" +
                        "distinct (certs_user.id)"+ 
                        "from\n"+
			"certs_user, certds_user_role_asgn\n"+
                        "where\n"+
			"certs_user.id = certds_user_role_asgn.user_id and\n"+
			"certds_user_role_asgn.cert_id = ? and\n"+
			"certds_user_role_asgn.role_id = ? ";
		
	/**
	 * Parameter order follows the SET list: certified, status_end_date, comments,
	 * certification_date, certified_by, last_action, then entity_id.
	 */
	public static final String QUERY_UPDATE_SELECTED_ROLE_MEMBER_STATUS_BY_ENTITY_ID=        
		"update certds_user_role_asgn\n"
				+ "set certified = ? , status_end_date= ? , comments = ? ,certification_date = ?,\n"
				+ "certified_by= ? ,\n"
				+ "last_action = ? \n"
				+ "where entity_id = ?\n";
				
				
         public static final String QUERY_GET_ROLE_MEMBER_STATUS="select certds_user_role_asgn.certified\n" +
	"from certds_user_role_asgn\n" +
	"where cert_id = ? and role_id= ? and user_id=? \n";
        
          public static final String QUERY_GET_ROLE_POLICY_STATUS="select certd_role_policy.certified\n" +
	"from certd_role_policy\n" +
	"where cert_id = ? and role_id= ?  and policy_id= ? ";
        
        
        public static final String QUERY_GET_ROLE_POLICY_ATTRIBUTE_STATUS="select certd_pol_ent_defn.certified\n" +
	"from certd_pol_ent_defn\n" +
	"where cert_id = ? and role_id= ? and policy_attribute_id= ? \n";

	
          public static final String QUERY_CERTIFY_ROLE_POLICY_BY_ENTITY_ID=        
		"update certd_role_policy\n"
		                + "        set certified = ? , comments = ? , \n"
		                + "        certification_date = ?,\n"
		                + "certified_by= ? , \n"
		                + "        status_end_date = ? ,\n"
		                + "        last_action = ? \n"
		                + "        where entity_id = ? ";
				
		 /**
		  * Narrows the update to one policy attribute within a role of a certification, and
		  * overwrites any earlier decision on it.
		  */
		 public static final String QUERY_CERTIFY_ROLE_POLICY_ATTRIBUTES_BY_POLICY=        
		"update certd_pol_ent_defn\n"
		                + "        set certified = ? , comments = ? , \n"
		                + "        certification_date = ?,\n"
		                + "certified_by= ? , \n"
		                + "        status_end_date = ? \n"
		                + "        where cert_id = ? and role_id= ? and policy_attribute_id= ?";
                                
                  public static final String QUERY_CERTIFY_ROLE_POLICY_ATTRIBUTES_BY_ENTITY_ID=        
		"update certd_pol_ent_defn\n"
		                + "        set certified = ? , comments = ? , \n"
		                + "        certification_date = ?,\n"
		                + "certified_by= ? , \n"
		                + "        status_end_date = ? ,\n"
		                + "        last_action = ? \n"
		                + "        where entity_id= ?";
		                
		 /**
		  * A result of zero means every attribute of the policy within that role has a decision.
		  */
		 public static final String QUERY_COUNT_NON_CERTIFIED_ROLE_POLICY_ATTRIBUTES = "select count(*) \n" +
				"from certd_pol_ent_defn \n" +
				"where cert_id= ? and role_id= ? and policy_id = ? and certified is null";
		 
		 /**
		  * Applies one decision to all attributes of a single policy, whatever their current
		  * state, and records last_action.
		  */
		 public static final String QUERY_CERTIFY_ROLE_POLICY_ATTRIBUTES_BY_POLICY_ID=        
					"update certd_pol_ent_defn\n"
					                + "set certified = ? , comments = ? , \n"
					                + "certification_date = ?,\n"
					                + "certified_by= ? , \n"
					                + "status_end_date = ? ,\n"
					                + "last_action = ? \n"
					                + "where cert_id = ? and role_id= ? and policy_id= ?";
			
			/**
			 * Ends in "WHERE 1 =1 " so callers can append any number of "AND ..." filters without
			 * tracking whether a WHERE clause already exists. The namespace_id and endpoint_id
			 * columns are returned under the aliases last_cert_risk and prov_mech_risk, so row
			 * mappers read them by those names. The display name uses the SQL "||" operator; on
			 * databases where concatenating a null yields null, a missing first or last name nulls
			 * the whole value.
			 */
			public static final String QUERY_EP_USERS_BY_PARAM = 
				"SELECT   certs_user.*,\n" +
				"  certs_account.account_name,\n" +
				"  certds_ent_asgn.attr_value_id,\n" +
				"  certds_ent_asgn.cert_id,\n" +
				"  certds_ent_asgn.user_id,\n" +
				"  certds_ent_asgn.account_id,\n" +
				"  certds_ent_asgn.attribute_id,\n" +
				"  certds_ent_asgn.certified,\n" +
				"  UPPER(certds_ent_asgn.certified_by) as certified_by,\n" +
				"  certds_ent_asgn.comments AS certification_comments,\n" +
				"  certds_ent_asgn.certification_date,\n" +
				"  certds_ent_asgn.remediation_status,\n" +
				"  certds_ent_asgn.remediation_date,\n" +
				"  certds_ent_asgn.remediation_comments,\n" +
				"  certds_ent_asgn.status_end_date,\n" +
				"  certds_ent_asgn.item_risk,\n" +
				"  certds_ent_asgn.summary_risk as assignment_summary_risk,\n" +
				"  certds_ent_asgn.provisioned_by_mech,\n" +
				"  certds_ent_asgn.prov_by,\n" +
				"  certds_ent_asgn.last_certification_decision,\n" +
				"  certds_ent_asgn.open_sod_violation,\n" +
				"  certds_ent_asgn.sod_risk,\n" +
				"  certs_user.username                                   AS iam_user_login,\n" +
				"  (certs_user.firstname || ' ' || certs_user.lastname)  AS iam_user_display_name,\n" +
				"  certds_ent_asgn.namespace_id AS last_cert_risk,\n" +
				"  certds_ent_asgn.endpoint_id AS prov_mech_risk,\n" +
				"  certds_ent_asgn.last_action,\n" +
				"  certds_ent_asgn.last_reviewer_id,\n" +
				"  certds_ent_asgn.last_reviewer_task_uid,\n" +
				"  certds_ent_asgn.entity_id,\n" +
				"  certds_ent_asgn.parent_entity_id\n" +
				"FROM certs_user\n" +
				"JOIN certds_ent_asgn\n" +
				"ON certds_ent_asgn.user_id = certs_user.ID\n" +
				"JOIN certs_account\n" +
				"ON certds_ent_asgn.account_id = certs_account.ID\n" +
				"WHERE 1                       =1 ";

}

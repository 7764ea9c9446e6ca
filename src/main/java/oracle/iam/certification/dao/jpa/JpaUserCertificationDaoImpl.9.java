package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.persistence.Query;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.beans.BeanUtils;
import org.springframework.dao.DataAccessException;

/**
 * DAO for phase-2, page-2 certification line items. Each query is built in one pass: the base SQL,
 * then filters resolved from the search criteria, then an optional sort, and every bound value is
 * appended in order to one shared ResolvedQueryParam list.
 */
public class JpaUserCertificationDaoImpl extends BaseJpaDao implements UserCertificationDao, CertificationConstants {

  	@Override
	public List<IDCRoleUser> getUserPh2Pg2UserItems(Long certificationId, String taskUid,
	Long roleId, SearchCriteria sc, PaginationContext context, Map<String, Object> udfMap)
			throws DataAccessException {
		  
		  Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		  preDefinedResolveMap.putAll(DaoQueries.PREDEF_ROLE_MEMBERS_MAP_PH2PG2_NEW);
		  
		  Map<String, Object> preDefinedMap = new HashMap<String, Object>();

		  preDefinedMap.put("certificationId", certificationId);
		  preDefinedMap.put("roleId", roleId);
		  
		  
		  Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
		    		    
		  String queryString;
		  
		  if (taskUid != null)
		  {
			preDefinedMap.put("taskUid", taskUid);
			// With a UDF filter present, the query left-joins the user UDF table and selects
			// DISTINCT, so the join does not repeat a user row. Without one, the plain join is
			// used.
			if( udfMap!= null && udfMap.size() > 0 )
			{
			  queryString = "SELECT\nDISTINCT CERTS_USER.*,\n CERTDS_USER_ROLE_ASGN.CERT_ID,\nCERTDS_USER_ROLE_ASGN.ROLE_ID,\ncertds_user_role_asgn.provisioned_by_mech,\ncertds_user_role_asgn.prov_mech_risk,\ncertds_user_role_asgn.prov_by,\ncertds_user_role_asgn.last_certification_decision,\ncertds_user_role_asgn.last_cert_risk,\nCERT_TASK_ACTION.ACTION as LAST_ACTION,\n CERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\n CERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\nCERTDS_USER_ROLE_ASGN.ENTITY_ID,\n CERTDS_USER_ROLE_ASGN.PARENT_ENTITY_ID,\nCERTDS_USER_ROLE_ASGN.COMMENTS AS CERT_COMMENTS\n,CERTDS_USER_ROLE_ASGN.P1_DECISION AS P1_DECISION,\nCERTDS_USER_ROLE_ASGN.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK,\nNVL(CERTDS_USER_ROLE_ASGN.P2_DECISION,-1) AS P2_DECISION\nFROM\nCERTDS_USER_ROLE_ASGN,  CERTS_USER  LEFT JOIN CERTS_USR_UDF\n  ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY,\n  CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_USER.ID=CERTDS_USER_ROLE_ASGN.USER_ID AND\nCERTDS_USER_ROLE_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
			}else
			{
			  queryString = "SELECT\nCERTS_USER.*,\n CERTDS_USER_ROLE_ASGN.CERT_ID,\nCERTDS_USER_ROLE_ASGN.ROLE_ID,\ncertds_user_role_asgn.provisioned_by_mech,\ncertds_user_role_asgn.prov_mech_risk,\ncertds_user_role_asgn.prov_by,\ncertds_user_role_asgn.last_certification_decision,\ncertds_user_role_asgn.last_cert_risk,\nCERT_TASK_ACTION.ACTION as LAST_ACTION,\n CERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\n CERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\nCERT_TASK_ACTION.ACTION_STATUS_END_DATE as STATUS_END_DATE,\nCERTDS_USER_ROLE_ASGN.ENTITY_ID,\n CERTDS_USER_ROLE_ASGN.PARENT_ENTITY_ID,\nCERTDS_USER_ROLE_ASGN.COMMENTS AS CERT_COMMENTS\n,CERTDS_USER_ROLE_ASGN.P1_DECISION AS P1_DECISION,\nCERTDS_USER_ROLE_ASGN.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK,\nNVL(CERTDS_USER_ROLE_ASGN.P2_DECISION,-1) AS P2_DECISION\nFROM\nCERTDS_USER_ROLE_ASGN, CERTS_USER, CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_USER.ID=CERTDS_USER_ROLE_ASGN.USER_ID AND\nCERTDS_USER_ROLE_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
			}
			// The entity type limits CERT_TASK_ACTION rows to user-role actions when a task UID is
			// given.
			preDefinedMap.put("entityType", EntityType.USER_ROLE.key());
		    
		  }
		  else
		  {
		      if( udfMap!= null && udfMap.size() > 0 )
		      {
		    	  queryString = DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2_WITH_UDF;
		      }
		      else
			  {
				  queryString = DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2;
		      }		    
		  }
		  List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		  queryString = DaoUtils.getQueryString(
					queryString, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);
		  
		  // Both maps are emptied before the second getQueryString call so the predefined
		  // conditions are not appended twice. The resolvedQueryMap is kept so the catalog
		  // filter's bind values follow the ones already collected.
		  preDefinedMap.clear();
		  preDefinedResolveMap.clear();
		  // The catalog filter is built from a single space, so it adds only the clauses derived
		  // from the search criteria. They are appended after the WHERE conditions of the base
		  // query.
		  String catalogFilterStr = DaoUtils.getQueryString(" ",
				  preDefinedMap, preDefinedResolveMap, sc, DaoQueries.IDC_ROLE_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW, resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);
		  
		  queryString += catalogFilterStr;
		  
		  Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam> ();
		  if (context != null && context.getSortAttribute() != null)
		  {
			  sortResolveMap.putAll(DaoQueries.IDC_ROLE_USER_ATTRIBUTE_SORT_MAP_NEW);
		    String sortClause = DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder(), sortResolveMap);
			queryString += sortClause;
		  }
		  // The wrapping subselect must come after the sort clause, so the ordering applies inside
		  // it before the paging rows are cut.
		  queryString = "select * from ( " +  queryString + " ) WHERE 1=1 " ;

		  Query q = DaoUtils.getNativeQuery (getEntityManager(),
		  				queryString,
						resolvedQueryMap,
		  				null, 0, "idcRoleUserPh2Pg2", null);
		  
		  // Paging is applied only when a context is given. A null context returns every matching
		  // row.
		  if(context != null){
			  q.setFirstResult(context.getRowsToSkip());
			  q.setMaxResults(context.getRowsToFetch());
		  }
		   
		  List<IDCRoleUser> userList = new LinkedList<IDCRoleUser>();
		  List<Object[]> list = q.getResultList();
		    for (Object[] row : list) {
		    	
			   // The result mapping "idcRoleUserPh2Pg2" yields rows whose first element is the
			   // IDCRoleUser entity and whose second is the value passed on as the task-action
			   // key. Changing the mapping's column order breaks these indexes.
			   IDCRoleUser u = (IDCRoleUser) row[0];
			   // Task actions are loaded with one extra query per row, so the cost of a page grows
			   // with the page size.
			   u.setTaskActions(getCertTaskActionsPh2Pg2(certificationId, row[1], u, EntityType.USER_ROLE));
		      userList.add(u);
		    }
		    return userList;
	  }
	  
	  /**
	   * Returns the count of Identity Users belonging to a certification
	   * that match the filter criteria
	   * @param certificationId      Certification ID
	   * @param taskUid              Task UID
	   * @param roleId               Role ID
	   * @param sc                   Search Criteria. Examples include users with first name starting with "Foo" etc.
	   * @param udfMap               User UDF map
	   * @return                     Count
	   * @throws DataAccessException If there is an error in querying the DB
	   */
	@Override
	public Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid,
					Long roleId, SearchCriteria sc, Map<String, Object> udfMap)
					throws DataAccessException {
		
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		preDefinedResolveMap.putAll(DaoQueries.PREDEF_ROLE_MEMBERS_MAP_PH2PG2_NEW);
		
	    Map<String, Object> preDefinedMap = new HashMap<String, Object>();
	    
	    preDefinedMap.put("certificationId", certificationId);
	    preDefinedMap.put("roleId", roleId);
	    
	    List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
	    
    	String queryString;
	    
	    if (taskUid != null)
	    {
	    	preDefinedMap.put("taskUid", taskUid);
	    	preDefinedMap.put("entityType", EntityType.USER_ROLE.key());
		    if( udfMap!= null && udfMap.size() > 0 )
		    {
		    	// COUNT(DISTINCT ...) matches the DISTINCT in the UDF list query, so the UDF join
		    	// does not inflate the count.
		    	queryString = "SELECT\nCOUNT(DISTINCT(CERTS_USER.ID))\n FROM\nCERTDS_USER_ROLE_ASGN, CERTS_USER  LEFT JOIN CERTS_USR_UDF\n  ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY,\n CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_USER.ID=CERTDS_USER_ROLE_ASGN.USER_ID AND\nCERTDS_USER_ROLE_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
		    }
		    else
		    {
		    	queryString = "SELECT\nCOUNT(CERTS_USER.ID)\n FROM\nCERTDS_USER_ROLE_ASGN, CERTS_USER, CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_USER.ID=CERTDS_USER_ROLE_ASGN.USER_ID AND\nCERTDS_USER_ROLE_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
		    }
		    
	    }
	    else
	    {
		  
	      if( udfMap!= null && udfMap.size() > 0 )
	      {
	    	  queryString = DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2_WITH_UDF;
	      }else
	      {
	    	  queryString = DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2;
	      }
	    }
	    
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
		// Unlike the list query, the first pass here passes no UDF map or column map. UDF
		// conditions come only from the catalog filter pass below.
		queryString = DaoUtils.getQueryString(
					queryString, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap, null, null);
			  preDefinedMap.clear();
			  preDefinedResolveMap.clear();
			  String catalogFilterStr = DaoUtils.getQueryString(" ",
					  preDefinedMap, preDefinedResolveMap, sc, DaoQueries.IDC_ROLE_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW, resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);
			  
			  queryString += catalogFilterStr;	 
		  
		    Query q = DaoUtils.getNativeQuery (getEntityManager(),
		    				queryString,
							resolvedQueryMap,
							null, 0, null, null);
		    // The native COUNT result is cast to BigDecimal, so this depends on the database
		    // returning numeric counts as BigDecimal, as Oracle does. Any other type throws
		    // ClassCastException.
		    return ((BigDecimal) q.getSingleResult()).longValue();
  }

  
  	@Override
  	public List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long certificationId, 
					String taskUid, Long appInstanceId, SearchCriteria sc, 
					PaginationContext context, Map<String, Object> udfMap)
					throws DataAccessException {
				

		    Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		    preDefinedResolveMap.putAll(DaoQueries.PREDEF_APP_INSTANCE_ACCOUNT_MAP_PH2PG2_NEW);
		    Map<String, Object> preDefinedMap = new HashMap<String, Object>();

		    preDefinedMap.put("certificationId", certificationId);
		    preDefinedMap.put("endPointId", appInstanceId);
		    
		    Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();		    
		    
		    /* Cant use lite query if UDF filter exists. */
		    boolean useLiteQuery =  DaoUtils.checkUseLiteQueryForUserUDF( sc , udfMap );
		    
		    String queryString;
		    
		    if (taskUid != null)
		    {
		      preDefinedMap.put("taskUid", taskUid);
		      preDefinedMap.put("entityType", EntityType.ACCOUNT.key());
		       // The UDF variant is assigned first and replaced when the lite query applies, so
		       // the UDF form is the default.
		       queryString = "SELECT DISTINCT \nCERTS_ACCOUNT.*\n,CERTS_ACCOUNT.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK\n,CERTS_USER.SUMMARY_RISK AS SUMMARY_RISK\n,CERTD_USER_ACCT.USER_ID,\nCERTD_USER_ACCT.CERT_ID,\nCERTD_USER_ACCT.CERTIFIED,\nCERTD_USER_ACCT.COMMENTS AS CERT_COMMENTS,\nCERTD_USER_ACCT.CERTIFICATION_DATE,\nCERTD_USER_ACCT.CERTIFIED_BY,\nCERTD_USER_ACCT.STATE,\nCERTD_USER_ACCT.REMEDIATION_STATUS,\nCERTD_USER_ACCT.REMEDIATION_DATE,\nCERTD_USER_ACCT.REMEDIATION_COMMENTS,\nCERTD_USER_ACCT.STATUS_END_DATE,\nCERT_TASK_ACTION.ACTION AS LAST_ACTION,\nCERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\nCERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\nCERTD_USER_ACCT.ENTITY_ID,\nCERTD_USER_ACCT.PARENT_ENTITY_ID,\nCERTD_USER_ACCT.P1_DECISION AS P1_DECISION,\nNVL(CERTD_USER_ACCT.P2_DECISION,-1) AS P2_DECISION,\nCERTS_USER.FIRSTNAME AS FIRSTNAME,\nCERTS_USER.LASTNAME AS LASTNAME,\nCERTS_USER.PRIMARYEMAIL AS PRIMARYEMAIL,\nCERTS_USER.MANAGER AS MANAGER,\nCERTS_USER.USERNAME AS USERNAME,\nCERTS_USER.TITLE AS TITLE,\nCERTS_USER.ORGANIZATION_NAME AS ORGANIZATION,\nCERTS_USER.EMPLOYEEID AS EMPLOYEEID,\nCERTS_USER.PHONE AS PHONE\nFROM\nCERTS_ACCOUNT, CERTS_USER LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY, CERTD_USER_ACCT, CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_ACCOUNT.ID = CERTD_USER_ACCT.ACCOUNT_ID AND\nCERTD_USER_ACCT.USER_ID = CERTS_USER.ID AND\nCERTD_USER_ACCT.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
			    if( useLiteQuery )
			    {
			    	queryString = "SELECT\nCERTS_ACCOUNT.*\n,CERTS_ACCOUNT.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK\n,CERTS_USER.SUMMARY_RISK AS SUMMARY_RISK\n,CERTD_USER_ACCT.USER_ID,\nCERTD_USER_ACCT.CERT_ID,\nCERTD_USER_ACCT.CERTIFIED,\nCERTD_USER_ACCT.COMMENTS AS CERT_COMMENTS,\nCERTD_USER_ACCT.CERTIFICATION_DATE,\nCERTD_USER_ACCT.CERTIFIED_BY,\nCERTD_USER_ACCT.STATE,\nCERTD_USER_ACCT.REMEDIATION_STATUS,\nCERTD_USER_ACCT.REMEDIATION_DATE,\nCERTD_USER_ACCT.REMEDIATION_COMMENTS,\nCERTD_USER_ACCT.STATUS_END_DATE,\nCERT_TASK_ACTION.ACTION AS LAST_ACTION,\nCERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\nCERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\nCERTD_USER_ACCT.ENTITY_ID,\nCERTD_USER_ACCT.PARENT_ENTITY_ID,\nCERTD_USER_ACCT.P1_DECISION AS P1_DECISION,\nNVL(CERTD_USER_ACCT.P2_DECISION,-1) AS P2_DECISION,\nCERTS_USER.FIRSTNAME AS FIRSTNAME,\nCERTS_USER.LASTNAME AS LASTNAME,\nCERTS_USER.PRIMARYEMAIL AS PRIMARYEMAIL,\nCERTS_USER.MANAGER AS MANAGER,\nCERTS_USER.USERNAME AS USERNAME,\nCERTS_USER.TITLE AS TITLE,\nCERTS_USER.ORGANIZATION_NAME AS ORGANIZATION,\nCERTS_USER.EMPLOYEEID AS EMPLOYEEID,\nCERTS_USER.PHONE AS PHONE\nFROM\nCERTS_ACCOUNT, CERTS_USER, CERTD_USER_ACCT, CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_ACCOUNT.ID = CERTD_USER_ACCT.ACCOUNT_ID AND\nCERTD_USER_ACCT.USER_ID = CERTS_USER.ID AND\nCERTD_USER_ACCT.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
			    }
		    }
		    else
		    {
		    	queryString = DaoQueries.QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2_WITH_UDF;		    	
			    if( useLiteQuery )
			    {
			    	queryString = DaoQueries.QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2;	    	
			    }
		    }
		    
		    List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		    queryString = DaoUtils.getQueryString(
					queryString, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);
		    
		    preDefinedMap.clear();
		    preDefinedResolveMap.clear();
		    String catalogFilterStr = DaoUtils.getQueryString(" ",
		    		  preDefinedMap, preDefinedResolveMap, sc, DaoQueries.IDC_ACCT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW, resolvedQueryMap, null, null);
		    
		    queryString += catalogFilterStr;
		    
		    Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam> ();
		    if (context != null && context.getSortAttribute() != null) {
		      sortResolveMap.putAll(DaoQueries.IDC_ACCT_USER_SORT_PH2PG2_RESOLVE_MAP_NEW);
		      String sortClause = DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder(), sortResolveMap);
		      queryString += sortClause;
		    }

		    Query q = DaoUtils.getNativeQuery (getEntityManager(),
		    				queryString,
							resolvedQueryMap,
		    				null, 0, "idcAccountTPAD", null);

		    List<IDCAccount> acctList = new LinkedList<IDCAccount>();
		    
		    // Paging is set after the query is built but before getResultList, which is the only
		    // point where it takes effect.
		    if(context != null){
			    q.setFirstResult(context.getRowsToSkip());
				q.setMaxResults(context.getRowsToFetch());
			  }
		    
		    List<Object[]> list = q.getResultList();
		    
		    for (Object[] row : list) {
		      // Row positions follow the "idcAccountTPAD" mapping: 0 is the account, 1 is the
		      // task-action key, and 3 to 11 are owner columns. Index 2 is not read here.
		      IDCAccount account = (IDCAccount) row[0];
		      IDCAccount newAccount = new IDCAccount();
		      // The mapped entity is copied into a fresh IDCAccount, so the owner and task actions
		      // are set on a detached object rather than on the instance returned by the query.
		      BeanUtils.copyProperties(account,newAccount);
			  // The task actions are looked up with the original mapped account, not the copy.
			  newAccount.setTaskActions(getCertTaskActionsPh2Pg2(certificationId, row[1], account, EntityType.ACCOUNT));
			  String firstName = (String) row[3];
			  String lastName = (String) row[4];
			  String phone = (String) row[5];
			  String employeeId = (String) row[6];
			  String primaryEmail = (String) row[7];
			  String manager = (String) row[8];
			  String title = (String) row[9];
			  String orgName = (String) row[10];
			  String userName = (String) row[11];

			  // The owner is built only from the user columns in the row, so fields not selected
			  // stay unset.
			  IDCUser owner = new IDCUser();
			  owner.setFirstName(firstName);
			  owner.setLastName(lastName);
			  owner.setPhone(phone);
			  owner.setEmployeeId(employeeId);
			  owner.setPrimaryEmail(primaryEmail);
			  owner.setManager(manager);
			  owner.setTitle(title);
			  owner.setOrganizationName(orgName);
			  owner.setUserName(userName);
			  
		      newAccount.setOwner(owner);
		      acctList.add(newAccount);
		    }
		    return acctList;
	  }
	  	  
	}

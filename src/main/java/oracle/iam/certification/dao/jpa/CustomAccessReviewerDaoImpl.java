/*
 * Reads custom access reviewer rows from CERT_CUSTOM_ACCESS_REVIEWERS through the inherited Spring
 * JdbcTemplate. It answers which reviewers exist, which users a reviewer covers, who reviews a
 * given user, which users get a full review, and which default or alternate reviewer applies.
 * Every lookup query is built by appending fragments to a base string that ends in "and". The
 * appended map filter matches either the requested map name together with the global map, or the
 * global map alone when no name is given. Rows become CustomAccessReviewerInfo objects through the
 * inner row mapper, and no state is kept between calls.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.certification.dao.CustomAccessReviewerDao;
import oracle.iam.certification.vo.CustomAccessReviewerInfo;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class CustomAccessReviewerDaoImpl extends BaseJpaDao implements CustomAccessReviewerDao{
	
	/**
	 * Used alone when the caller passes a null or empty map name, so only global rows are
	 * returned.
	 */
	private static final String  MAP_WHERE_CLAUSE1 = " CCAR.MAP_NAME = '<GLOBAL>'";
	/**
	 * A named map's query also returns global rows. Its one placeholder is always bound last,
	 * because the clause is appended after the base query's own placeholders.
	 */
	private static final String MAP_WHERE_CLAUSE2 = " (CCAR.MAP_NAME = ? or "+MAP_WHERE_CLAUSE1 + ")";
	/**
	 * Appended directly after a FROM, so it supplies its own WHERE. It does a case-insensitive
	 * substring match and sorts the names.
	 */
	private static final String MAP_WHERE_CLAUSE3 = " WHERE UPPER(MAP_NAME) LIKE UPPER(?) ORDER BY MAP_NAME";
	/**
	 * Access types 5 and 6 are the rows read by the default and alternate reviewer queries.
	 * Excluding them keeps those rows out of ordinary reviewer lookups.
	 */
	private static final String NON_SPECIAL_REVIEWERS_CLAUSE = " CCAR.ACCESS_TYPE <> 5 and " + " CCAR.ACCESS_TYPE <> 6";
	private static final String GET_ALL_REVIEWER_LOGINS = "select distinct UPPER(REVIEWER_LOGIN) "+
														  "from CERT_CUSTOM_ACCESS_REVIEWERS CCAR " +
														  "where "+NON_SPECIAL_REVIEWERS_CLAUSE+" and ";
	/**
	 * The inner join on USR, compared case-insensitively, drops any entry whose user login has no
	 * USR row. The USER_ID alias is what the mapper reads.
	 */
	private static final String GET_ENTRIES_BY_REVIEWER_LOGIN = "select UPPER(CCAR.REVIEWER_LOGIN) as REVIEWER_LOGIN, UPPER(CCAR.USER_LOGIN) as USER_LOGIN, CCAR.*, USR.USR_KEY as USER_ID " +
																"from CERT_CUSTOM_ACCESS_REVIEWERS CCAR " +
																" join USR on LOWER(CCAR.USER_LOGIN) = LOWER(USR.USR_LOGIN) " +
																" where "+NON_SPECIAL_REVIEWERS_CLAUSE+" and " + 
																"LOWER(CCAR.REVIEWER_LOGIN) = LOWER(?) and ";
		
	private static final String GET_USER_IDS_BY_REVIEWER_LOGIN = "select USR.USR_KEY "+
																"from CERT_CUSTOM_ACCESS_REVIEWERS CCAR join USR on LOWER(CCAR.USER_LOGIN) = LOWER(USR.USR_LOGIN) "+
																"where "+NON_SPECIAL_REVIEWERS_CLAUSE+" and " + 
																" LOWER(CCAR.REVIEWER_LOGIN) = LOWER(?) and ";
	
	/**
	 * This query joins USR on the reviewer login instead, so rows carry REVIEWER_ID rather than
	 * USER_ID. A catalog join may be inserted between this prefix and the suffix.
	 */
	private static final String GET_ENTRIES_BY_USER_LOGIN_AND_ACCESS_TYPE_PREFIX = " select UPPER(CCAR.REVIEWER_LOGIN) as REVIEWER_LOGIN, UPPER(CCAR.USER_LOGIN) as USER_LOGIN, CCAR.*, USR.USR_KEY as REVIEWER_ID"+
																				   " from CERT_CUSTOM_ACCESS_REVIEWERS CCAR "+
																				   "  join USR on LOWER(CCAR.REVIEWER_LOGIN) = LOWER(USR.USR_LOGIN) "; 
	
	private static final String QUERY_GET_DISTINCT_CAR_MAP_NAMES = " SELECT DISTINCT MAP_NAME FROM CERT_CUSTOM_ACCESS_REVIEWERS";
	
	/**
	 * Binds the user login, then the access type, and the map clause's placeholder follows them.
	 */
	private static final String GET_ENTRIES_BY_USER_LOGIN_AND_ACCESS_TYPE_SUFFIX = " "+
																					" where LOWER(CCAR.USER_LOGIN) = LOWER(?) and " + 
																					"CCAR.ACCESS_TYPE = ? and ";
	
	/**
	 * These catalog joins keep only rows whose named role, entitlement or application instance has
	 * a catalog entry of the matching type, matched on display name.
	 */
	private static final String ACCESS_TYPE_ROLE_CATALOG_JOIN =  " join CATALOG CAT on CAT.ENTITY_DISPLAY_NAME = CCAR.ROLE_NAME and CAT.ENTITY_TYPE = 'Role' ";
	private static final String ACCESS_TYPE_ENTITLEMENT_CATALOG_JOIN =  " join CATALOG CAT on CAT.ENTITY_DISPLAY_NAME = CCAR.ENTITLEMENT_NAME and CAT.ENTITY_TYPE = 'Entitlement' ";
	private static final String ACCESS_TYPE_ACCOUNT_CATALOG_JOIN =  " join CATALOG CAT on CAT.ENTITY_DISPLAY_NAME = CCAR.APP_INSTANCE_NAME and CAT.ENTITY_TYPE = 'ApplicationInstance' ";
	
	/**
	 * Always uses the map-or-global clause, so it needs exactly one map-name parameter.
	 */
	private static final String GET_DEFAULT_REVIEWER =  " select UPPER(CCAR.REVIEWER_LOGIN) as REVIEWER_LOGIN, UPPER(CCAR.USER_LOGIN) as USER_LOGIN, CCAR.* from CERT_CUSTOM_ACCESS_REVIEWERS CCAR where CCAR.ACCESS_TYPE = 5 and " +  MAP_WHERE_CLAUSE2;
	private static final String GET_ALTERNATE_REVIEWER = " select UPPER(CCAR.REVIEWER_LOGIN) as REVIEWER_LOGIN, UPPER(CCAR.USER_LOGIN) as USER_LOGIN, CCAR.* from CERT_CUSTOM_ACCESS_REVIEWERS CCAR where CCAR.ACCESS_TYPE = 6 and " +  MAP_WHERE_CLAUSE2;

	//Queries 
	private static final String GET_ALL_FULL_REVIEW_USER_LOGINS = " select distinct USR.USR_KEY from CERT_CUSTOM_ACCESS_REVIEWERS CCAR " + 
																  " join USR on LOWER(CCAR.USER_LOGIN) = LOWER(USR.USR_LOGIN) "+
																  "where CCAR.ACCESS_TYPE = 1 and ";
	@Override
	public Set<String> getAllReviewerLogins(String mapName) {
		JdbcTemplate jTemplate = this.getJdbcTemplate();
		Set<String> reviewerLogins = new HashSet<String>();
		List<String> reviewerList = new ArrayList<String>();
		String qStr = GET_ALL_REVIEWER_LOGINS;
		// Null and empty map names both take the global-only branch, which binds no parameters.
		// The named-map branch binds just the map name.
		if(mapName != null && !mapName.isEmpty()) {
			qStr += MAP_WHERE_CLAUSE2;
			reviewerList = jTemplate.queryForList(qStr,new Object[]{mapName},String.class);
		}
		else {
			qStr += MAP_WHERE_CLAUSE1;
			reviewerList = jTemplate.queryForList(qStr,String.class);
		}
		// Logins are uppercased in SQL, so case variants of one login collapse into a single set
		// entry.
		reviewerLogins = new HashSet<String>(reviewerList);
		return reviewerLogins;
	}

	@Override
	public List<CustomAccessReviewerInfo> getEntriesByReviewerLogin(
			String reviewerLogin,String mapName) {
		List<CustomAccessReviewerInfo> entries = new ArrayList<CustomAccessReviewerInfo>();
		// Returns an empty list without querying when no reviewer login is given.
		if(reviewerLogin == null || reviewerLogin.isEmpty()) {
			return entries;
		}
		
		JdbcTemplate jTemplate = this.getJdbcTemplate();
		String qStr = GET_ENTRIES_BY_REVIEWER_LOGIN;
		if(mapName != null && !mapName.isEmpty()) {
			qStr += MAP_WHERE_CLAUSE2;
			// The reviewer login fills the base query's placeholder and the map name fills the map
			// clause, in that order.
			entries =  jTemplate.query(qStr, 
											new Object[]{reviewerLogin,mapName}, 
											new CustomAccessReviewerInfoMapper());
		}
		else {
			qStr += MAP_WHERE_CLAUSE1;
			entries =  jTemplate.query(qStr, 
											new Object[]{reviewerLogin}, 
											new CustomAccessReviewerInfoMapper());
		}
		return entries;
	}

	
	@Override
	public Set<Long> getUserIdsByReviewerLogin(String reviewerLogin,String mapName) {
		Set<Long> userIds = new HashSet<Long>();
		if(reviewerLogin == null || reviewerLogin.isEmpty()) {
			return userIds;
		}
		
		JdbcTemplate jTemplate = this.getJdbcTemplate();
		List<Long> userList = null;
		String qStr = GET_USER_IDS_BY_REVIEWER_LOGIN;
		if(mapName != null && !mapName.isEmpty()) {
			qStr += MAP_WHERE_CLAUSE2;
			userList =  jTemplate.queryForList(qStr, 
											new Object[]{reviewerLogin,mapName}, 
											Long.class);
		}
		else {
			qStr += MAP_WHERE_CLAUSE1;
			userList =  jTemplate.queryForList(qStr, 
											new Object[]{reviewerLogin}, 
											Long.class);
		}
		// A user covered by several rows appears once, because the set drops duplicate USR_KEY
		// values.
		userIds.addAll(userList);
		return userIds;
	}




	@Override
	public List<CustomAccessReviewerInfo> getEntriesByUserLogin(String userLogin, int accessType,String mapName) {
		List<CustomAccessReviewerInfo> entries = new ArrayList<CustomAccessReviewerInfo>();
		
		JdbcTemplate jTemplate = this.getJdbcTemplate();
		String qStr = GET_ENTRIES_BY_USER_LOGIN_AND_ACCESS_TYPE_PREFIX;
		// Access type 2 adds the role catalog join, 3 the application-instance join and 4 the
		// entitlement join. For example, 1 or any other value adds no join, so rows are filtered
		// only by user login and access type. A null userLogin binds NULL, which matches no row.
		switch(accessType){
		case 2:
			qStr += ACCESS_TYPE_ROLE_CATALOG_JOIN;
			break;
		case 3:
			qStr += ACCESS_TYPE_ACCOUNT_CATALOG_JOIN;
			break;
		case 4:
			qStr += ACCESS_TYPE_ENTITLEMENT_CATALOG_JOIN;
			break;
		default:
			break;
		}
		qStr += GET_ENTRIES_BY_USER_LOGIN_AND_ACCESS_TYPE_SUFFIX;
		
		if(mapName != null && !mapName.isEmpty()) {
			qStr += MAP_WHERE_CLAUSE2;
			entries =  jTemplate.query(qStr, 
											new Object[]{userLogin,accessType,mapName}, 
											new CustomAccessReviewerInfoMapper());
		}
		else {
			qStr += MAP_WHERE_CLAUSE1;
			entries =  jTemplate.query(qStr, 
											new Object[]{userLogin,accessType}, 
											new CustomAccessReviewerInfoMapper());
		}
		return entries;
	}
	
	@Override
	public List<String> findCustomAccessReviewerMapName(String mapName) {
		List<String> mapNames = new ArrayList<String>();
		
		JdbcTemplate jTemplate = this.getJdbcTemplate();
		
		// For example, "fin" becomes "%fin%" and null becomes "%null%". A '%' or '_' inside
		// mapName also acts as a wildcard.
		String param = "%"+mapName+"%";
		
		String queryString = QUERY_GET_DISTINCT_CAR_MAP_NAMES;
		
		queryString += MAP_WHERE_CLAUSE3;

		mapNames = jTemplate.queryForList(queryString, new Object[]{param}, String.class);
		
		return mapNames;
	}

		

	@Override
	public String findDefaultReviewer(String mapName) throws Exception {
		String defaultReviewer = null;
		defaultReviewer = getSpecialReviewer(mapName,GET_DEFAULT_REVIEWER);
		return defaultReviewer;
	}
	
	@Override
	public String findAlternateReviewer(String mapName) throws Exception {
		String alternateReviewer = null;
		alternateReviewer = getSpecialReviewer(mapName,GET_ALTERNATE_REVIEWER);
		return alternateReviewer;
	}

	/**
	 * Binds mapName to the map-or-global clause, so rows come back for the named map and the
	 * global map. Zero rows gives null and one row gives its login whichever map it belongs to.
	 * Exactly two rows prefer the row whose map name equals mapName, and give null when neither
	 * matches, as with two global rows. More than two rows throws. A null mapName matches only
	 * global rows, since comparing MAP_NAME to NULL is never true.
	 */
	private String getSpecialReviewer(String mapName,String queryString) throws Exception {
		String specialReviewer = null;
		JdbcTemplate jTemplate = this.getJdbcTemplate();
		List<CustomAccessReviewerInfo> entries =  jTemplate.query(queryString, 
				new Object[]{mapName} , 
				new CustomAccessReviewerInfoMapper());
		if(entries == null || entries.isEmpty()) {
			return specialReviewer;
		}
		
		if(entries.size() > 2) {
			//something is wrong
			throw new Exception("Too many default/alternate reviewers defined for map : "+mapName);
		}
		
		if(entries.size() == 1) {
			specialReviewer = entries.get(0).getReviewerLogin();
			return specialReviewer;
		}
		
		for(CustomAccessReviewerInfo entry : entries) {
			if(entry.getMapName().equals(mapName)) {
				specialReviewer = entry.getReviewerLogin();
				break;
			}
		}
		
		return specialReviewer;
	}

	@Override
	public Set<Long> getAllUsersForFullReview(String mapName) {
		JdbcTemplate jTemplate = this.getJdbcTemplate();
		Set<Long> userIds = new HashSet<Long>();
		List<Long> userList = new ArrayList<Long>();
		String qStr = GET_ALL_FULL_REVIEW_USER_LOGINS;
		if(mapName != null && !mapName.isEmpty()) {
			qStr += MAP_WHERE_CLAUSE2;
			userList =   jTemplate.queryForList(qStr,new Object[]{mapName},Long.class);
		}
		else {
			qStr += MAP_WHERE_CLAUSE1;
			userList = jTemplate.queryForList(qStr,Long.class);
		}
		userIds = new HashSet<Long>(userList);
		return userIds;
	}
	
	
	
	 /**
	  * Reads columns by name, so it depends on the UPPER aliases defined in the queries above.
	  */
	 class CustomAccessReviewerInfoMapper implements RowMapper{
		  @Override
		  public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

			  CustomAccessReviewerInfo infoObj = new CustomAccessReviewerInfo();
			  infoObj.setReviewerLogin(rs.getString("REVIEWER_LOGIN"));
			  infoObj.setUserLogin(rs.getString("USER_LOGIN"));
			  // USER_ID exists only in the reviewer-login entry query. When the column is absent,
			  // the SQLException is swallowed and the id stays unset. A SQL NULL is read as 0.
			  try {
				  infoObj.setUserId(rs.getLong("USER_ID"));
			  }catch(SQLException e){
			  }
			  infoObj.setRoleName(rs.getString("ROLE_NAME"));
			  infoObj.setAppInstanceName(rs.getString("APP_INSTANCE_NAME"));
			  infoObj.setAccountName(rs.getString("ACCOUNT_NAME"));
			  infoObj.setEntitlementName(rs.getString("ENTITLEMENT_NAME"));
			  infoObj.setResourceType(rs.getString("RESOURCE_TYPE"));
			  infoObj.setAccessType(rs.getInt("ACCESS_TYPE"));
			  infoObj.setMapName(rs.getString("MAP_NAME"));
			  // REVIEWER_ID exists only in the user-login entry query and is skipped the same way
			  // for the other queries.
			  try {
				  infoObj.setReviewerId(rs.getLong("REVIEWER_ID"));
			  }catch(SQLException e){
			  }
			  return infoObj;
		 	}
	    }
		

}

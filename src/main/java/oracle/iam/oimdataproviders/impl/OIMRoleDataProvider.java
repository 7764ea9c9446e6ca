/*
 * Serves role entities to the platform's entity manager. It reads roles and role membership with
 * SQL built by hand over the usr, usg, gpg and role tables. It creates, modifies and deletes roles
 * by calling OIM_ROLE_MGMT stored procedures through a persistence session inside a new
 * transaction. initialize must run before any other method, because it sets the role table, id
 * column, multi-language attribute names and default locale that the query and write paths read.
 * The single-role modify and remove first confirm the role exists with lookup, then go through the
 * bulk stored-procedure paths with one-element arrays, while the hierarchy and row-version queries
 * are named SQL loaded once per class into a shared static.
 */
package oracle.iam.oimdataproviders.impl;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.MembersLookupable;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.utils.RootNavigatable;
import oracle.iam.identity.rolemgmt.utils.RuleBasedLookupable;
import oracle.iam.identity.rolemgmt.utils.UnassignedLookupable;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.oimdataproviders.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.StaleEntityException;
import oracle.iam.platform.entitymgr.spi.entity.BulkModifyable;
import oracle.iam.platform.entitymgr.spi.entity.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.entity.ChildrenKeysFindable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.ParentKeysFindable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.RoleRowVersionGetable;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.TIMESTAMP;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.queries.StoredProcedureCall;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class OIMRoleDataProvider extends OIMDataProvider 
	implements BulkModifyable, BulkRemovable, Lookupable, Searchable, 
			RootNavigatable, UnassignedLookupable, RuleBasedLookupable, 
			MembersLookupable, ChildrenKeysFindable, ParentKeysFindable,
			RoleRowVersionGetable {
	
	/**
	 * Role table name, read from the "table" provider parameter in initialize and spliced into SQL
	 * text in getRootKeys and searchUserMemberships.
	 */
	private String TABLE;
	/**
	 * Derived in initialize as "MLS_" followed by the role table name.
	 */
	private String MLS_TABLE;
	/**
	 * Role key column, taken from the "id_column" parameter and lower-cased in initialize; it is
	 * used both in SQL text and as the result-set column label in getRootKeys.
	 */
	private String ID_COLUMN;
	/**
	 * Classpath resource holding the named queries used by the hierarchy and row-version methods.
	 */
	private static final String ROLE_MANAGER_QUERIES = "META-INF/RoleManager.sql";
	/**
	 * Shared by every instance and filled by the static block below. If loading throws IOException
	 * the error is only logged, so the object may be empty or partly filled, and getProperty then
	 * yields null for any missing name.
	 */
	private static Properties roleManagerQueries = null;
	
	/**
	 * Names of multi-language attributes, passed to RoleUtils to split incoming attributes into
	 * plain column/value arrays and per-locale data.
	 */
	Set<String> mlsAttrNames;
	Map<String, String> locale;
	/**
	 * Taken from the DEFAULT_LOCALE entity parameter map in initialize.
	 */
	String defaultLanguage;
	String defaultRegion;
	/**
	 * Set to "base" in initialize and handed to RoleUtils.getAttrValueList on create and modify.
	 */
	String defaultLocale;
	
	static {
		// Runs once when the class loads, before any instance exists, so every provider reads the
		// same query set.
		try {
			InputStream queriesIS =
				OIMRoleDataProvider.class.getClassLoader().getResourceAsStream(
						ROLE_MANAGER_QUERIES);
			// The Properties object is created before loading, so it is not null afterwards even
			// when the load throws IOException.
			roleManagerQueries = new Properties();
			roleManagerQueries.load(queriesIS);
			queriesIS.close();
		}
		catch (IOException e) {
			RoleManagerUtils.logger(Level.SEVERE, "OIMRoleDataProvider",
				"initalize", e);
		}
	}
	
	@Override
	public void initialize(Repository repository,
		HashMap<String, Object> parameters,
		HashMap<String, Object> entityParameters,
		HashMap<String, DataProvider> childEntityProviders) {
		// The parent initialization runs first; this method then layers its own capabilities and
		// settings on top.
		super.initialize(repository, parameters, entityParameters,
			childEntityProviders);
		
		RoleManagerUtils.debugBegin(this.getClass().getName()+".initialize");
		
		// Advertises the optional interfaces this provider implements; Lookupable and Searchable
		// are not added in this method.
		capabilities.add(BulkModifyable.class);
		capabilities.add(BulkRemovable.class);
		capabilities.add(RootNavigatable.class);
		capabilities.add(UnassignedLookupable.class);
		capabilities.add(RuleBasedLookupable.class);
		capabilities.add(MembersLookupable.class);
		capabilities.add(ChildrenKeysFindable.class);
		capabilities.add(ParentKeysFindable.class);
		capabilities.add(RoleRowVersionGetable.class);
		
		// Kept on the instance because the query and write methods read them later.
		params = parameters;
		repos = repository;
		entityParams = entityParameters;
		mlsAttrNames = (Set<String>)entityParams.get("MLS_ATTR_NAMES");
	    // This local map, not the field of the same name, supplies language and region;
	    // DEFAULT_LOCALE must be present in entityParameters, or the next read throws
	    // NullPointerException.
	    Map<String,String> locale = (Map<String,String>)entityParams.get("DEFAULT_LOCALE");
		defaultLanguage = locale.get("DEFAULT_LANGUAGE");
	    defaultRegion = locale.get("DEFAULT_REGION");
	    defaultLocale = "base";
	    
	    RoleManagerUtils.debug(this.getClass().getName(), "initialize", "mlsAttrNames = "+mlsAttrNames);
	    RoleManagerUtils.debug(this.getClass().getName(), "initialize", "defaultLanguage = "+defaultLanguage);
	    RoleManagerUtils.debug(this.getClass().getName(), "initialize", "defaultRegion = "+defaultRegion);
	    RoleManagerUtils.debug(this.getClass().getName(), "initialize", "defaultLocale = "+defaultLocale);
		// The "table" and "id_column" provider parameters are required; a missing "id_column"
		// makes the lower-casing throw NullPointerException.
		TABLE = (String) params.get("table");
		MLS_TABLE = "MLS_" +TABLE;
		ID_COLUMN = (String) params.get("id_column");
		ID_COLUMN = ID_COLUMN.toLowerCase();
		
		m_authzResource = PolicyConstants.Resources.ROLE;
		
		RoleManagerUtils.debugEnd(this.getClass().getName()+".initialize");
	}
	
	/**
	 * Returns the users granted the role directly, meaning usg rows whose usg_rule_based is null,
	 * with an optional filter, a sort and 1-based inclusive paging. The SQL is an inner distinct
	 * select that numbers rows with row_number over the sort column, wrapped in an outer select
	 * that applies the page; an end of -1 means no page. Placeholders are bound in text order:
	 * role key first, then filter arguments, then start and end. Exceptions are logged and
	 * returned as a FAILURE result carrying the message rather than thrown.
	 */
	public DataProviderSearchResult searchDirectRoleMembers(String roleKey, 
																SearchCriteria criteria, 
																Set<String> attrs,
																long start, 
																long end, String sortAttrName, RuleBasedLookupable.SortOrder order,  
																Map<String, AttributeDefinition> userAttrDef){
		String METHOD_NAME = "searchDirectRoleMembers";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<Object> pstmtArgs = new ArrayList<Object>(); 
		String whereClause = null;
		
		try {
			if (criteria != null) {
				// Drops the match-everything criteria so that it adds no filter.
				criteria = emptyCriteriaFilter(criteria);
				// getSearchFilter needs the user attribute types in the same map shape as entity
				// parameters, with usr_key as the id column.
				Map<String, Object> convertedAttrTypesToMap = convertUserAttributeTypesToMap(userAttrDef);
				// Fills pstmtArgs with the filter's bind values in the order their placeholders
				// appear in the returned clause.
				whereClause = getSearchFilter(criteria, "usr", pstmtArgs, convertedAttrTypesToMap);
			}
			conn = getConnection();
			
			String userKeyAttr = "usr_key";
			StringBuffer queryString = new StringBuffer();
			queryString.append("select * from (select distinct ")    ;
			queryString.append("usr.").append(userKeyAttr);
			// usr_key is already the first column, so it is skipped here to avoid selecting it
			// twice.
			for (String attrName : attrs) {
				if (userKeyAttr.equals(attrName)) {
					continue;
				}
				queryString.append(", usr.").append(attrName);
			}
			
			// sortAttrName is written into the SQL text as given and must name a usr column.
			queryString.append(", row_number() over (order by usr.").append(sortAttrName);
			
			String sortOrder = " asc";
			// Any order other than DESCENDING, including null, sorts ascending.
			if (order != null && order == RuleBasedLookupable.SortOrder.DESCENDING) {
				sortOrder = " desc";
			}
			queryString.append(sortOrder).append(") as rownumber");
			
			// Both flags are false here, so the act and manager join blocks below add nothing to
			// this query.
			boolean addAct = false;
			boolean addMgr = false;
			
			queryString.append(" from usr usr ");
			if (addAct) {
			queryString.append(", act act ");
			}
			if (addMgr) {
			queryString.append("left outer join usr mgr on usr.usr_manager_key=mgr.usr_key ");
			}
			queryString.append("where ");
			if (addAct) {
			queryString.append("act.act_key=usr.act_key and ");
			}
			queryString.append("usr.usr_key in ");
			queryString.append("(select usr.usr_key from usr usr, usg usg ");
			queryString.append("where usr.usr_key=usg.usr_key and usg.usg_rule_based is null and usg.ugp_key=");
			queryString.append("?").append(")");
			// The filter is ANDed inside the inner select, so it restricts users before row
			// numbers are assigned, and page positions count only matching users.
			if (whereClause != null && !whereClause.equals("")) {
				queryString.append(" and (").append(whereClause).append(")");
			}
			queryString.append(")");
			
			// Paging values go after the filter arguments because the rownumber placeholders come
			// last in the text. Example: start 11 and end 20 return rows 11 through 20.
			if (end != -1) {
				queryString.append(" where rownumber between ? and ?");
				pstmtArgs.add(new Long(start));
				pstmtArgs.add(new Long(end));
			}
			// Prepared only once the text and argument list are final, since the binding loop
			// below must match the placeholder count and order.
			pstmt = conn.prepareStatement(queryString.toString());
			int count = 1;
			// The role key fills the first placeholder, the one in the usg subquery.
			pstmt.setString(count++, roleKey);
			ARRAY arrayOfCatId = null;
			for (Object arg : pstmtArgs) {
				// A collection value, such as the list behind an IN filter, is bound as one Oracle
				// ARRAY of type OIM_TYP_ARRAY_OBJ; any other value, paging bounds included, is
				// bound as its string form.
				if (arg instanceof Collection) {
					arrayOfCatId = getArrayObjectFromListOfKeys(
							(Collection<Object>) arg,"OIM_TYP_ARRAY_OBJ", conn);
					pstmt.setArray(count++, arrayOfCatId);
				}
				else {
					pstmt.setObject(count++, arg.toString());
				}
			}
			
			RoleManagerUtils.logger(Level.FINE, this.getClass().getName(),
				METHOD_NAME, queryString.toString());
			
			try {
				long startTime = -1;
				
				// Timing and the query text are printed to standard output only when performance
				// debugging is on.
				if (RoleManagerUtils.isDebugPerf()) {
					startTime = RoleManagerUtils.startTime();
				}
				
				rset = pstmt.executeQuery();
				
				if (RoleManagerUtils.isDebugPerf()) {
					long endTime = RoleManagerUtils.elapsedTime(startTime);
					StringBuffer str = new StringBuffer();
					str.append("RM_DEBUG_PERF - ").append (RoleManagerUtils.timestamp());
					str.append(" - searchDynamicMembers roleKey = ").append(roleKey);
					str.append(", query = ").append(queryString);
					str.append(" -- time = ").append(endTime);
					System.out.println(str.toString());
				}
				
				List<DataProviderResult> rList = new ArrayList<DataProviderResult>();
				while (rset.next()) {
					// The user key becomes the result id; it is also copied into the row map when
					// attrs names it.
					String id = rset.getString(userKeyAttr);
					HashMap<String, Object> row = new HashMap<String, Object>();
					// Driver types are normalised: Oracle TIMESTAMP and JDBC Timestamp become
					// java.util.Date, and BigDecimal becomes Long. longValue drops any fraction,
					// so a stored 12.7 comes back as 12.
					for (String str : attrs) {
						Object content = rset.getObject(str);
						if (content instanceof TIMESTAMP) {
							row.put(str, new java.util.Date(((TIMESTAMP) content).timestampValue().getTime()));
						}
						else if (content instanceof java.sql.Timestamp) {
							row.put(str, new java.util.Date(((java.sql.Timestamp) content).getTime()));
						}
						else if (content instanceof java.math.BigDecimal) {
							row.put(str, new Long(((BigDecimal) content).longValue()));
						}
						else {
							row.put(str, content);
						}
					}
					DataProviderLookupResult dpr = new DataProviderLookupResult(
						DataProviderResult.Status.SUCCESS, id, row, null);
					rList.add(dpr);
				}
				
				RoleManagerUtils.debug(this.getClass().getName(),
					METHOD_NAME, "rList.size() = " + rList.size());
				
				return new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, rList);
			}
			catch (SQLException sqle) {
				DataProviderSearchResult result = new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null);
				result.setError(sqle.getMessage());
				RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, sqle);
				return result;
			}
		}
		catch (Exception e) {
			DataProviderSearchResult result = new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null);
			result.setError(e.getMessage());
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
				METHOD_NAME, e);
			return result;
		}
		
		finally {
			// Each resource is closed in its own try, so one failing close does not stop the
			// others; the connection goes back through returnConnection.
			try {
				if (rset != null) {
					rset.close();
				}
			}
			catch (Exception e) {
				
			}
			
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			}
			catch (Exception e) {
				
			}
			
			try {
				if (conn != null) {
					returnConnection(conn,true);
				}
			}
			catch (Exception e) {
				
			}
		}
	}
	/**
	 * Same query shape, binding, paging, conversion and error handling as searchDirectRoleMembers,
	 * but it selects users whose grant of the role is rule based, with usg_rule_based equal to
	 * '1'.
	 */
	public DataProviderSearchResult searchDynamicMembers(String roleKey,
			SearchCriteria criteria, Set<String> attrs,
			long start, long end, String sortAttrName, 
			RuleBasedLookupable.SortOrder order, Map<String, AttributeDefinition> userAttrDef) {
		String METHOD_NAME = "searchDynamicMembers";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		List<Object> pstmtArgs = new ArrayList<Object>(); 
		String whereClause = null;
		
		try {
			if (criteria != null) {
				criteria = emptyCriteriaFilter(criteria);
				Map<String, Object> convertedAttrTypesToMap = convertUserAttributeTypesToMap(userAttrDef);
				whereClause = getSearchFilter(criteria, "usr", pstmtArgs, convertedAttrTypesToMap);
			}
			conn = getConnection();
			
			String userKeyAttr = "usr_key";
			StringBuffer queryString = new StringBuffer();
			queryString.append("select * from (select distinct ")    ;
			queryString.append("usr.").append(userKeyAttr);
			for (String attrName : attrs) {
				if (userKeyAttr.equals(attrName)) {
					continue;
				}
				queryString.append(", usr.").append(attrName);
			}
			
			queryString.append(", row_number() over (order by usr.").append(sortAttrName);
			
			String sortOrder = " asc";
			if (order != null && order == RuleBasedLookupable.SortOrder.DESCENDING) {
				sortOrder = " desc";
			}
			queryString.append(sortOrder).append(") as rownumber");
			
			boolean addAct = false;
			boolean addMgr = false;
			
			queryString.append(" from usr usr ");
			if (addAct) {
			queryString.append(", act act ");
			}
			if (addMgr) {
			queryString.append("left outer join usr mgr on usr.usr_manager_key=mgr.usr_key ");
			}
			queryString.append("where ");
			if (addAct) {
			queryString.append("act.act_key=usr.act_key and ");
			}
			queryString.append("usr.usr_key in ");
			queryString.append("(select usr.usr_key from usr usr, usg usg ");
			// This predicate is the only part of the SQL that differs from the direct-member
			// search.
			queryString.append("where usr.usr_key=usg.usr_key and usg.usg_rule_based='1' and usg.ugp_key=");
			queryString.append("?").append(")");
			if (whereClause != null && !whereClause.equals("")) {
				queryString.append(" and (").append(whereClause).append(")");
			}
			queryString.append(")");
			
			if (end != -1) {
				queryString.append(" where rownumber between ? and ?");
				pstmtArgs.add(new Long(start));
				pstmtArgs.add(new Long(end));
			}
			pstmt = conn.prepareStatement(queryString.toString());
			int count = 1;
			pstmt.setString(count++, roleKey);
			ARRAY arrayOfCatId = null;
			for (Object arg : pstmtArgs) {
				if (arg instanceof Collection) {
					arrayOfCatId = getArrayObjectFromListOfKeys(
							(Collection<Object>) arg,"OIM_TYP_ARRAY_OBJ", conn);
					pstmt.setArray(count++, arrayOfCatId);
				}
				else {
					pstmt.setObject(count++, arg.toString());
				}
			}
			
			RoleManagerUtils.logger(Level.FINE, this.getClass().getName(),
				METHOD_NAME, queryString.toString());
			
			try {
				long startTime = -1;
				
				if (RoleManagerUtils.isDebugPerf()) {
					startTime = RoleManagerUtils.startTime();
				}
				
				rset = pstmt.executeQuery();
				
				if (RoleManagerUtils.isDebugPerf()) {
					long endTime = RoleManagerUtils.elapsedTime(startTime);
					StringBuffer str = new StringBuffer();
					str.append("RM_DEBUG_PERF - ").append (RoleManagerUtils.timestamp());
					str.append(" - searchDynamicMembers roleKey = ").append(roleKey);
					str.append(", query = ").append(queryString);
					str.append(" -- time = ").append(endTime);
					System.out.println(str.toString());
				}
				
				List<DataProviderResult> rList = new ArrayList<DataProviderResult>();
				while (rset.next()) {
					String id = rset.getString(userKeyAttr);
					HashMap<String, Object> row = new HashMap<String, Object>();
					for (String str : attrs) {
						Object content = rset.getObject(str);
						if (content instanceof TIMESTAMP) {
							row.put(str, new java.util.Date(((TIMESTAMP) content).timestampValue().getTime()));
						}
						else if (content instanceof java.sql.Timestamp) {
							row.put(str, new java.util.Date(((java.sql.Timestamp) content).getTime()));
						}
						else if (content instanceof BigDecimal) {
							row.put(str, new Long(((BigDecimal) content).longValue()));
						}
						else {
							row.put(str, content);
						}
					}
					DataProviderLookupResult dpr = new DataProviderLookupResult(
						DataProviderResult.Status.SUCCESS, id, row, null);
					rList.add(dpr);
				}
				
				RoleManagerUtils.debug(this.getClass().getName(),
					METHOD_NAME, "rList.size() = " + rList.size());
				
				return new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, rList);
			}
			catch (SQLException sqle) {
				DataProviderSearchResult result = new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null);
				result.setError(sqle.getMessage());
				RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, sqle);
				return result;
			}
		}
		catch (Exception e) {
			DataProviderSearchResult result = new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null);
			result.setError(e.getMessage());
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
				METHOD_NAME, e);
			return result;
		}
		
		finally {
			try {
				if (rset != null) {
					rset.close();
				}
			}
			catch (Exception e) {
				
			}
			
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			}
			catch (Exception e) {
				
			}
			
			try {
				if (conn != null) {
					returnConnection(conn,true);
				}
			}
			catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Returns every user with no usg row at all for the role, whether rule based or not. start,
	 * end, sortAttrName, order and controls never reach the SQL, so the whole set comes back
	 * unpaged and in no set order. Row conversion and error handling match the member searches
	 * above.
	 */
	public DataProviderSearchResult searchUnassignedMembers(String roleKey,
			Set<String> attrs, long start, long end,
			String sortAttrName, UnassignedLookupable.SortOrder order, HashMap<String, Object> controls) {
		String METHOD_NAME = "searchUnassignedMembers";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		try {
			conn = getConnection();
			
			String userKeyAttr = "usr_key";
			StringBuffer queryString = new StringBuffer();
			queryString.append("select distinct ")    ;
			queryString.append("usr.").append(userKeyAttr);
			// Unlike the member searches, usr_key is not skipped when attrs also names it.
			for (String attrName : attrs) {
				queryString.append(", usr.").append(attrName);
			}
			
			boolean addAct = false;
			boolean addMgr = false;
			
			queryString.append(" from usr usr ");
			if (addAct) {
			queryString.append(", act act ");
			}
			if (addMgr) {
			queryString.append("left outer join usr mgr on usr.usr_manager_key=mgr.usr_key ");
			}
			queryString.append("where ");
			if (addAct) {
			queryString.append("act.act_key=usr.act_key and ");
			}
			queryString.append("usr.usr_key not in ");
			queryString.append("(select usr.usr_key from usr usr, usg usg ");
			queryString.append("where usr.usr_key=usg.usr_key and usg.ugp_key=");
			queryString.append("?").append(")");
			
			pstmt = conn.prepareStatement(queryString.toString());
			// The role key is the single placeholder.
			pstmt.setString(1, roleKey);
			
			RoleManagerUtils.logger(Level.FINE, this.getClass().getName(),
				METHOD_NAME, queryString.toString());
			
			try {
				long startTime = -1;
				
				if (RoleManagerUtils.isDebugPerf()) {
					startTime = RoleManagerUtils.startTime();
				}
				
				rset = pstmt.executeQuery();
				
				if (RoleManagerUtils.isDebugPerf()) {
					long endTime = RoleManagerUtils.elapsedTime(startTime);
					StringBuffer str = new StringBuffer();
					str.append("RM_DEBUG_PERF - ").append (RoleManagerUtils.timestamp());
					str.append(" - searchUnassignedMembers roleKey = ").append(roleKey);
					str.append(", query = ").append(queryString);
					str.append(" -- time = ").append(endTime);
					System.out.println(str.toString());
				}
				
				List<DataProviderResult> rList = new ArrayList<DataProviderResult>();
				while (rset.next()) {
					String id = rset.getString(userKeyAttr);
					HashMap<String, Object> row = new HashMap<String, Object>();
					for (String str : attrs) {
						Object content = rset.getObject(str);
						if (content instanceof TIMESTAMP) {
							row.put(str, new java.util.Date(((TIMESTAMP) content).timestampValue().getTime()));
						}
						else if (content instanceof java.sql.Timestamp) {
							row.put(str, new java.util.Date(((java.sql.Timestamp) content).getTime()));
						}
						else if (content instanceof BigDecimal) {
							row.put(str, new Long(((BigDecimal) content).longValue()));
						}
						else {
							row.put(str, content);
						}
					}
					DataProviderLookupResult dpr = new DataProviderLookupResult(
						DataProviderResult.Status.SUCCESS, id, row, null);
					rList.add(dpr);
				}
				
				RoleManagerUtils.debug(this.getClass().getName(),
					METHOD_NAME, "rList.size() = " + rList.size());
				
				return new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, rList);
			}
			catch (SQLException sqle) {
				DataProviderSearchResult result = new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null);
				result.setError(sqle.getMessage());
				RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, sqle);
				return result;
			}
		}
		catch (Exception e) {
			DataProviderSearchResult result = new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null);
			result.setError(e.getMessage());
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
				METHOD_NAME, e);
			return result;
		}
		
		finally {
			try {
				if (rset != null) {
					rset.close();
				}
			}
			catch (Exception e) {
				
			}
			
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			}
			catch (Exception e) {
				
			}
			
			try {
				if (conn != null) {
					returnConnection(conn,true);
				}
			}
			catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Returns the keys of roles whose key never appears in the GPG_ column named after the id
	 * column in GPG; with id column ugp_key the subquery reads gpg_ugp_key. Rows are numbered in
	 * ascending key order whatever the caller wants. An end of -1 returns all such keys; otherwise
	 * rows start to end, 1-based and inclusive, are returned. Failures come back as FAILURE
	 * results rather than thrown.
	 */
	public RelationshipNavigateResult getRootKeys(long start, long end) {
		String METHOD_NAME = "getRootKeys";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
				
		try {
			conn = getConnection();
			
			StringBuffer sqlStmt = new StringBuffer ("Select distinct ");
			sqlStmt.append(" row_number() over (order by ");
			sqlStmt.append(ID_COLUMN).append(" asc) as rownumber, ");
			sqlStmt.append(ID_COLUMN).append(" from ");
			sqlStmt.append(TABLE).append(" ").append(" where ");
			sqlStmt.append(ID_COLUMN).append(" not in (select ");
			String GPG = "GPG";
			sqlStmt.append(GPG).append("_").append(ID_COLUMN);
			sqlStmt.append(" from ").append(GPG).append(")");
			
			// The page wrapper depends on the database product: Oracle gets an inline view, and
			// SQL Server gets a named common table expression whose name carries the current time
			// in milliseconds. Both filter on the row number column computed above.
			if (end != -1) {
				if (conn.getMetaData().getDatabaseProductName().contains("Oracle")) {
					sqlStmt.insert(0, "select * from (");
					sqlStmt.append(") where rownumber between ? and ?");
				} else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
					String qName = "OIM_QUERY_" + System.currentTimeMillis();
					sqlStmt.insert(0, "with "+qName+" as(");
					sqlStmt.append(") ");
					sqlStmt.append("select * from " + qName + " where rownumber between ? and ?");
				}
			}
			
			pstmt = conn.prepareStatement(sqlStmt.toString());
			
			// start and end are bound only when paging was asked for, matching the two
			// placeholders the wrapper adds.
			if (end != -1) {
				int count = 1;
				pstmt.setLong(count++, start);
				pstmt.setLong(count++, end);
			}
			
			RoleManagerUtils.logger(Level.FINE, this.getClass().getName(),
				METHOD_NAME, sqlStmt.toString());
			
			try {
				rset = pstmt.executeQuery();
				List<String> rList = new ArrayList<String>();
				while (rset.next()) {
					// Keys are read by the lower-cased id column name.
					rList.add(rset.getString(ID_COLUMN));
				}
				RoleManagerUtils.debug(this.getClass().getName(),
					METHOD_NAME, "rList = " + rList);
				return new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, rList, null, new HashMap());
			}
			catch (SQLException sqle) {
				RelationshipNavigateResult result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE, null, null, null);
				result.setError(sqle.getMessage());
				RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, sqle);
				return result;
			}
		}
		catch (Exception e) {
			RelationshipNavigateResult result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE, null, null, null);
			result.setError(e.getMessage());
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
				METHOD_NAME, e);
			return result;
		}
		
		finally {
			try {
				if (rset != null) {
					rset.close();
				}
			}
			catch (Exception e) {
				
			}
			
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			}
			catch (Exception e) {
				
			}
			
			try {
				if (conn != null) {
					returnConnection(conn,true);
				}
			}
			catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Builds the call to OIM_ROLE_MGMT.SingleRoleCreate with named arguments and registers three
	 * named output parameters, which are read back by the same names from the returned record.
	 * p_isCommit is passed as "0"; the caller runs the call inside its own transaction and marks
	 * it rollback-only on failure. loggedUserKey must parse as a long, or NumberFormatException is
	 * thrown.
	 */
	private StoredProcedureCall getSingleRoleCreate(String loggedUserKey, 
													ARRAY attrColumnArray, 
													ARRAY attrValueArray,
													ARRAY localeArray, 
													String roleKeyOutParam, 
													String returnCodeOutParam, 
													String errorMessageOutParam) {
		StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ROLE_MGMT.SingleRoleCreate");
		
		spCall.addNamedArgumentValue("p_arColumnlist", attrColumnArray);
		spCall.addNamedArgumentValue("p_arColumnValue", attrValueArray);
		spCall.addNamedArgumentValue("p_arMLSColLocaleValue", localeArray);
		spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
		spCall.addNamedArgumentValue("p_isCommit", "0");
		
		spCall.addNamedOutputArgument(roleKeyOutParam, roleKeyOutParam, Long.class);
		spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
		
		// Arguments, including the ARRAY values, are bound as parameters rather than written into
		// the call text.
		spCall.setUsesBinding(true);
		return spCall;
	}

	/**
	 * Delegates to createStoredProcedure; controls is passed on but not read there.
	 */
	public DataProviderCreateResult create(HashMap<String, Object> inputAttr,
			DataProvider.OperationMode mode, HashMap<String, Object> controls) {

		return createStoredProcedure(inputAttr, mode, controls);
	}
	
	/**
	 * Creates one role in a new transaction. RoleUtils splits the attributes into column names,
	 * values and per-locale multi-language data, which are converted to Oracle arrays and passed
	 * to SingleRoleCreate. A negative return code gives FAILURE with the procedure's message;
	 * otherwise the new key becomes the result id. If the callback yields null, as when the call
	 * returns no records, the default FAILURE result with the localized message is returned.
	 */
	private DataProviderCreateResult createStoredProcedure(
                                                    final HashMap<String, Object> attrs,
                                                    final DataProvider.OperationMode mode,
                                                    final HashMap<String, Object> controls) {
		String METHOD_NAME = "createStoredProcedure";
		
		final String message = LRB.DEFAULT.getString("IAM-0012002");
		DataProviderCreateResult result = new DataProviderCreateResult(
			DataProviderResult.Status.FAILURE, message);
		
		RoleManagerUtils.loggerBegin(this.getClass().getName(),
			"createStoredProcedure", new Object[] { attrs, mode });
		
		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		// The propagation is set on the shared manager before each call, so this work commits or
		// rolls back on its own, apart from any caller transaction.
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		DataProviderCreateResult r = (DataProviderCreateResult)txManager.executeTransaction(
			new OIMTransactionCallback<DataProviderCreateResult>() {

				@Override
				public DataProviderCreateResult process(
					TransactionStatus txStatus) throws Throwable {
					
					Connection conn = null;
					Session session = null;
					DataProviderCreateResult result = null;
					
					try {
						String loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
						
						RoleManagerUtils.debug(this.getClass().getName(),
							"createStoredProcedure", "attrs = " + attrs);
						
						// The value arrays and the locale set all come from the same attrs map and
						// mlsAttrNames, so one call carries the plain and the multi-language
						// values together.
						HashSet<Object[]> localeDataSet = RoleUtils.getLocaleDataSet(mlsAttrNames, attrs);

						String attrValueList[] = RoleUtils.getAttrValueList(mlsAttrNames, defaultLocale, attrs, loggedUserKey);
						String attrColumnList[] = RoleUtils.getAttrColumnList(mlsAttrNames, attrs);
						
						RoleManagerUtils.debug(this.getClass().getName(),
							"createStoredProcedure", "localeDataSet = " + localeDataSet);
						RoleManagerUtils.debug(this.getClass().getName(),
							"createStoredProcedure", "attrValueList = " + attrValueList);
						RoleManagerUtils.debug(this.getClass().getName(),
							"createStoredProcedure", "attrColumnList = " + attrColumnList);
						
						conn = getConnection();
						
						// The stored procedure runs through this session; the JDBC connection is
						// used only to build the ARRAY arguments.
						session = (Session) Platform.getToplinkSession();
						
						// ArrayDescriptor and ARRAY need the Oracle connection behind the pool
						// wrapper; a null unwrap is turned into an exception and handled by the
						// catch below.
						Connection metaDataConn = conn.unwrap(OracleConnection.class);
						
						if (metaDataConn == null) {
							throw new Exception("Could not get DB connection from repository");
						}
						
						ArrayDescriptor arrayDescriptor = ArrayDescriptor.createDescriptor(
							"OIM_TYP_CHARARR".toUpperCase(), metaDataConn);
						
						ARRAY attrValueArray = new ARRAY(arrayDescriptor, metaDataConn, attrValueList);
						ARRAY attrColumnArray = new ARRAY(arrayDescriptor, metaDataConn, attrColumnList);
						
						ARRAY localeArray = RoleUtils.getLocaleARRAY(conn, localeDataSet);
						
						String roleKeyOutParam = "p_intNewRoleKey_out";
						String returnCodeOutParam = "p_intReturnCode_out";
						String errorMessageOutParam = "p_strErrMessage_out";
						
						StoredProcedureCall spCall = getSingleRoleCreate(
							loggedUserKey, attrColumnArray, attrValueArray,	localeArray, roleKeyOutParam, 
							returnCodeOutParam, errorMessageOutParam);
						
						Vector<DatabaseRecord> spRet = null;
						
						// The output parameters come back as a vector of records.
						try {
							spRet = (Vector<DatabaseRecord>) session
								.executeSelectingCall(spCall);
						}
						catch (DatabaseException e) {
							// Only a SQLException cause with vendor code 4068 gets one retry with
							// a freshly built call; any other database error, or a failure on the
							// retry, goes to the outer catch.
							if (e.getCause() instanceof SQLException) {
								SQLException ee = (SQLException) e.getCause();
								//SQLException - ORA-04068: existing state of packages has been discarded
								if (ee.getErrorCode() == 4068) {
									spCall = getSingleRoleCreate(loggedUserKey,
										attrColumnArray, attrValueArray, localeArray, 
										roleKeyOutParam, returnCodeOutParam, errorMessageOutParam);
									
									RoleManagerUtils.logger(Level.WARNING,
										this.getClass().getName(),
										"createStoredProcedure", ee);
									
									spRet = (Vector<DatabaseRecord>) session
										.executeSelectingCall(spCall);
								}
								else {
									throw e;
								}	
							}
							else {
								throw e;
							}
						}
						
						if (spRet != null) {
							// The first record holds the three output parameters.
							DatabaseRecord dbr = spRet.get(0);
							Long retCode = (Long)dbr.get(returnCodeOutParam);
							String errMsg = (String)dbr.get(errorMessageOutParam);
							
							RoleManagerUtils.debug(this.getClass().getName(),
								"createStoredProcedure", "retCode = " + retCode);
							RoleManagerUtils.debug(this.getClass().getName(),
								"createStoredProcedure", "errMsg = " + errMsg);
							
							// A null return code would throw on unboxing and be handled by the
							// catch below as a failure.
							if (retCode < 0) {
								result = new DataProviderCreateResult(
									DataProviderResult.Status.FAILURE, errMsg);
								result.setError(errMsg);
								RoleManagerUtils.logger(Level.SEVERE, this
										.getClass().getName(),
									"createStoredProcedure", errMsg);
							}
							else {
								// The new key comes back as a Long and is returned in its string
								// form.
								Long newkey = (Long)dbr.get(roleKeyOutParam);
								result = new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, 
									newkey.toString());
							}
						}
					}
					catch (Exception e) {
						// Marking rollback-only undoes everything the procedure did inside this
						// transaction; the exception message becomes the result error.
						txStatus.setRollbackOnly();
						RoleManagerUtils.logger(Level.SEVERE, this.getClass()
							.getName(), "createStoredProcedure", message, e);
						result = new DataProviderCreateResult(
							DataProviderResult.Status.FAILURE, e.getMessage());
						result.setError(e.getMessage());
					}
					finally {
						// Only the reference is dropped; the session is not closed here, while the
						// connection is handed back.
						session = null;
						try {
							if (conn != null) {
								returnConnection(conn,true);
							}
						}
						catch (Exception e) {
							
						}
					}
					return result;
				}
			});
		if (null != r) {
			result = r;
		}
		
		RoleManagerUtils.loggerEnd(this.getClass().getName(),
			"createStoredProcedure", result.getStatus());
		
		return result;
	}

	/**
	 * Modifies one role. The role is first looked up with the names of the attributes being
	 * changed, and a FAILURE lookup returns the localized not-found error with the key. Otherwise
	 * the key, timestamp and attributes are wrapped in one-element arrays for
	 * modifyStoredProcedure, and the single per-key result decides the outcome. The timestamp is
	 * only logged on that path.
	 */
	public DataProviderModifyResult modify(String roleKey,
			HashMap<String, Object> attrs, Date timestamp, DataProvider.OperationMode mode,
			HashMap<String, Object> controls) throws StaleEntityException {
		DataProviderModifyResult error = new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
		
		Set<String> attrs2 = new HashSet<String>(attrs.keySet());
		DataProviderLookupResult res = lookup(roleKey, attrs2, null);
		// lookup reports FAILURE when the parent search finds no row for the key.
		if (res.getStatus() == DataProviderResult.Status.FAILURE) {
			error.setError(LRB.DEFAULT.getString("IAM-0012005", new Object[]{roleKey}));
			return error;
		}
		
		String[] roleKeys = new String[1];
		roleKeys[0] = roleKey;
		
		Date[] timestampList = new Date[1];
		timestampList[0] = timestamp;
		
		@SuppressWarnings("unchecked")
		Map<String, Object>[] bulkRecords = new HashMap[1];
		bulkRecords[0] = attrs;
		
		DataProviderBulkResult dpbr = modifyStoredProcedure(roleKeys, bulkRecords,
			timestampList, mode);
		
		DataProviderResult[] dpbrArray = dpbr.getResult();
		// An empty per-key array is reported as an error rather than indexed.
		if (dpbrArray.length == 0) {
			error.setError("DataProviderResult[] is empty");
			return error;
		}
		
		DataProviderResult dpr = dpbrArray[0];
		if (dpr.getStatus() == DataProviderResult.Status.FAILURE) {
			error.setError(dpr.getError());
			return error;
		}
		else {
			// Only the status is copied from the per-key result.
			return new DataProviderModifyResult(dpr.getStatus());
		}
	}
	
	/**
	 * Removes one role: it checks that the role exists with lookup, requesting no attributes, then
	 * runs removeStoredProcedure for a one-element key array and maps the single per-key result
	 * the same way modify does.
	 */
	public DataProviderRemoveResult remove(String roleKey,
			Date timestamp, DataProvider.OperationMode mode, HashMap<String, Object> controls) {
		DataProviderRemoveResult error = 
			new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
		DataProviderLookupResult res = lookup(roleKey, null, null);
		if (res.getStatus() == DataProviderResult.Status.FAILURE) {
			error.setError(LRB.DEFAULT.getString("IAM-0012005", new Object[]{roleKey}));
			return error;
		}
		
		String[] roleKeys = new String[1];
		roleKeys[0] = roleKey;
		
		Date[] timestampList = new Date[1];
		timestampList[0] = timestamp;
		
		DataProviderBulkResult dpbr = removeStoredProcedure(roleKeys, 
			timestampList, mode);
		
		DataProviderResult[] dpbrArray = dpbr.getResult();
		if (dpbrArray.length == 0) {
			error.setError("DataProviderResult[] is empty");
			return error;
		}
		
		DataProviderResult dpr = dpbrArray[0];
		if (dpr.getStatus() == DataProviderResult.Status.FAILURE) {
			error.setError(dpr.getError());
			return error;
		}
		else {
			return new DataProviderRemoveResult(dpr.getStatus());
		}
	}

	/**
	 * Adds begin and end logging around the parent search; the query itself is unchanged.
	 */
	public DataProviderSearchResult search(SearchCriteria criteria,
			Set<String> attrs, long start, long end, String sortAttrName,
			Searchable.SortOrder order, HashMap<String, Object> controls) {
		String METHOD_NAME = "search";
		RoleManagerUtils.loggerBegin(this.getClass().getName(),
			METHOD_NAME, new Object[] { criteria, attrs, start, end, sortAttrName,
				order, controls });
		
		DataProviderSearchResult res = super.search(criteria, attrs, start, end, 
			sortAttrName, order, controls);
		
		RoleManagerUtils.loggerEnd(this.getClass().getName(),
			METHOD_NAME, new Object[] { res.getStatus() });
		
		return res;
	}

	/**
	 * Finds one role by running the parent search with an equality criteria on the id column, with
	 * no paging and no sort. No rows gives FAILURE with an empty attribute map. Otherwise the row
	 * whose id equals roleKey is returned, and if several rows match, the last one wins.
	 */
	public DataProviderLookupResult lookup(String roleKey, Set<String> attrs,
			HashMap<String, Object> controls) {
		String METHOD_NAME = "lookup";
	  	RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { roleKey, attrs, controls });
	  	
	  	SearchCriteria criteria = new SearchCriteria(ID_COLUMN, roleKey, SearchCriteria.Operator.EQUAL);
	  	DataProviderSearchResult searchResult = super.search(criteria, attrs, 0, -1, null, null, null, true);
	  	
	  	DataProviderResult.Status status = searchResult.getStatus();
	  	String msg = searchResult.getError();
	  	
	  	RoleManagerUtils.debug(this.getClass().getName(),
				METHOD_NAME, "status = " + status);
	  	RoleManagerUtils.debug(this.getClass().getName(),
				METHOD_NAME, "msg = " + msg);

	  	List<DataProviderResult> srs = searchResult.getResultSet();
	  	
	  	DataProviderLookupResult result = null;
	  	
	  	// A null or empty result set gives FAILURE whatever the search status was; the status and
	  	// message are only logged.
	  	if (srs == null || srs.size() == 0) {
	  		result = new DataProviderLookupResult(DataProviderResult.Status.FAILURE, 
																new HashMap<String, Object>(), 
																null);
	  	}
	  	else {
	  		for (DataProviderResult r : srs) {
	  			DataProviderLookupResult lr = (DataProviderLookupResult) r;
	  			if (lr.getId().equals(roleKey)) {
	  				result = lr;
	  			}
	  		}
	  	}
	  	
		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result.getStatus());
		return result;
	}

	/**
	 * Builds the call to OIM_ROLE_MGMT.BulkRoleModify, which takes one column list, value list and
	 * locale set for every key in roleKeysArray. Unlike create there is no new-key output, only a
	 * return code and an error message read back by the given names.
	 */
	private StoredProcedureCall getBulkRoleModify(String loggedUserKey, 
			ARRAY attrColumnArray, ARRAY attrValueArray,
			ARRAY localeArray, ARRAY roleKeysArray,  
			String returnCodeOutParam,	String errorMessageOutParam) {
		
		StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ROLE_MGMT.BulkRoleModify");
		
		spCall.addNamedArgumentValue("p_arRoleKeys", roleKeysArray);
		spCall.addNamedArgumentValue("p_arColumnlist", attrColumnArray);
		spCall.addNamedArgumentValue("p_arColumnValue", attrValueArray);
		spCall.addNamedArgumentValue("p_arMLSColLocaleValue", localeArray);
		spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
		spCall.addNamedArgumentValue("p_isCommit", "0");
		
		spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
		
		spCall.setUsesBinding(true);
		return spCall;
	}

	public DataProviderBulkResult modify(String[] roleKeys,
			HashMap<String, Object>[] bulkRecords, Date[] timestampList,
			DataProvider.OperationMode mode) {
		return modifyStoredProcedure(roleKeys, bulkRecords, timestampList, mode);
	}
	
	/**
	 * Modifies one or more roles in a new transaction. Only bulkRecords[0] is read, so every key
	 * receives the same attributes: for keys "3" and "5" with one record setting a name, both
	 * roles get that name. Each key must parse as a long; a bad key throws inside the callback,
	 * which rolls back and returns FAILURE with the message. The procedure's error text is split
	 * per key, giving one result per input key in input order.
	 */
	private DataProviderBulkResult modifyStoredProcedure(final String[] roleKeys, 
		final Map<String, Object>[] bulkRecords, final Date[] timestampList,
		final DataProvider.OperationMode mode) {
		final String METHOD_NAME = "modifyStoredProcedure";
		
		RoleManagerUtils.loggerBegin(this.getClass().getName(),
			"modifyStoredProcedure", new Object[]{Arrays.asList(roleKeys), timestampList, mode});
		
		DataProviderBulkResult resultBulk = 
			new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
		
		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		// Same isolation as create: this work commits or rolls back apart from any caller
		// transaction.
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		DataProviderBulkResult r = (DataProviderBulkResult)txManager.executeTransaction(
			new OIMTransactionCallback<DataProviderBulkResult>() {

				@Override
				public DataProviderBulkResult process(
					TransactionStatus txStatus) throws Throwable {
					
					DataProviderBulkResult resultBulk = null;
					Connection conn = null;
					Session session = null;
					
					try {
						String loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
						
						// Keys are converted up front, so a bad key fails before any connection is
						// taken.
						Long[] roleKeysLong = new Long[roleKeys.length];
						for (int j = 0; j < roleKeysLong.length; j++) {
							roleKeysLong[j] = Long.parseLong(roleKeys[j]);
						}
						
						Map<String, Object> attrs = bulkRecords[0];
						
						RoleManagerUtils.debug(this.getClass().getName(),
							"modifyStoredProcedure", "attrs = " + attrs);
						
						HashSet<Object[]> localeDataSet = 
							RoleUtils.getLocaleDataSet(mlsAttrNames, attrs);
						
						String attrValueList[] = RoleUtils.getAttrValueList(mlsAttrNames, 
							defaultLocale, attrs, loggedUserKey);
						String attrColumnList[] = RoleUtils.getAttrColumnList(mlsAttrNames, 
							attrs);
						
						RoleManagerUtils.debug(this.getClass().getName(),
							"modifyStoredProcedure", "localeDataSet = " + localeDataSet);
						RoleManagerUtils.debug(this.getClass().getName(),
							"modifyStoredProcedure", "attrValueList = " + attrValueList);
						RoleManagerUtils.debug(this.getClass().getName(),
							"modifyStoredProcedure", "attrColumnList = " + attrColumnList);
						
						conn = getConnection();
						
						session = (Session) Platform.getToplinkSession();
						
						ARRAY localeArray = RoleUtils.getLocaleARRAY(conn, localeDataSet);
						
						Connection metaDataConn = conn.unwrap(OracleConnection.class);
						
						if (metaDataConn == null) {
							throw new Exception("Could not get DB connection from repository");
						}
						
						ArrayDescriptor arrayDescriptor = ArrayDescriptor.createDescriptor(
							"OIM_TYP_CHARARR".toUpperCase(), metaDataConn);
						
						ARRAY attrValueArray = new ARRAY(arrayDescriptor, metaDataConn, attrValueList);
						ARRAY attrColumnArray = new ARRAY(arrayDescriptor, metaDataConn, attrColumnList);
						
						// Keys are passed as a number array of type OIM_TYP_NUMBERARR.
						ARRAY roleKeysArray = RoleUtils.getARRAY(conn, "OIM_TYP_NUMBERARR", roleKeysLong);
						
						String returnCodeOutParam = "p_intReturnCode_out";
						String errorMessageOutParam = "p_strErrMessage_out";
						
						StoredProcedureCall spCall = getBulkRoleModify(loggedUserKey,
							attrColumnArray, attrValueArray, localeArray, roleKeysArray,
							returnCodeOutParam, errorMessageOutParam);
						
						Vector<DatabaseRecord> spRet = null;
						
						// Same single retry rule as create: only vendor code 4068 is retried, and
						// only once.
						try {
							spRet = (Vector<DatabaseRecord>) session
								.executeSelectingCall(spCall);
						}
						catch (DatabaseException e) {
							if (e.getCause() instanceof SQLException) {
								SQLException ee = (SQLException) e.getCause();
								//SQLException - ORA-04068: existing state of packages has been discarded
								if (ee.getErrorCode() == 4068) {
									spCall = getBulkRoleModify(loggedUserKey,
											attrColumnArray, attrValueArray,
											localeArray, roleKeysArray,
											returnCodeOutParam,	errorMessageOutParam);
									
									RoleManagerUtils.logger(Level.WARNING,
										this.getClass().getName(),
										"modifyStoredProcedure", ee);
									
									spRet = (Vector<DatabaseRecord>) session
										.executeSelectingCall(spCall);									
								}
								else {
									throw e;
								}
							}
							else {
								throw e;
							}
						}
						
						// A null vector leaves the result null, which the caller replaces with the
						// default FAILURE result.
						if (spRet != null) {
							DatabaseRecord dbr = spRet.get(0);
							Long retCode = (Long)dbr.get(returnCodeOutParam);
							String errMsg = (String)dbr.get(errorMessageOutParam);
							
							RoleManagerUtils.debug(this.getClass().getName(),
								"modifyStoredProcedure", "retCode = " + retCode);
							RoleManagerUtils.debug(this.getClass().getName(),
								"modifyStoredProcedure", "errMsg = " + errMsg);
							
							// The error text is parsed into a map from role key to message, using
							// "Role Key:" as the marker.
							Map<String, String> errorsMap = RoleUtils.
								getErrorsMap(errMsg, "Role Key:");
							
							RoleManagerUtils.debug(this.getClass().getName(),
								"modifyStoredProcedure", "errorsMap = " + errorsMap);
							
							resultBulk = new DataProviderBulkResult(
								DataProviderResult.Status.SUCCESS);
							
							// A negative code fails the whole batch even when no key appears in
							// the error map, in which case every per-key result can still be
							// SUCCESS. Example: code -1 with keys 3 and 5 and only 5 in the map
							// gives 3 SUCCESS, 5 FAILURE and a FAILURE batch.
							if (retCode < 0) {
								resultBulk.setStatus(DataProviderResult.Status.FAILURE);
							}
							
							for(String key : roleKeys) {
								DataProviderModifyResult result;
								
								if (errorsMap.containsKey(key)) {
									String msg = errorsMap.get(key);
									result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
									result.setError(msg);
									resultBulk.setStatus(DataProviderResult.Status.FAILURE);
									RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
										"modifyStoredProcedure", msg);
								}
								else {
									result = new DataProviderModifyResult(DataProviderResult.Status.SUCCESS);										
								}
								
								// Each per-key result carries its key so callers can match results
								// to input.
								result.setId(key);
								resultBulk.add(result);
							}
						}
					}
					catch (Exception e) {
						// Rollback-only undoes every key in the batch; no per-key results are
						// produced on this path.
						txStatus.setRollbackOnly();
						String message = LRB.DEFAULT.getString("IAM-0012016");
						RoleManagerUtils.logger(Level.SEVERE, this.getClass()
							.getName(), "modifyStoredProcedure", message, e);
						resultBulk = 
							new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
						resultBulk.setError(e.getMessage());
					}
					finally {
						try {
							if (conn != null) {
								returnConnection(conn,true);
							}
						}
						catch (Exception e) {
							
						}
					}
					return resultBulk;
				}
			});
		// A null from the callback keeps the default FAILURE result, which has no per-key entries.
		if (null != r) {
			resultBulk = r;
		}
		
		RoleManagerUtils.loggerEnd(this.getClass().getName(),
			"modifyStoredProcedure", resultBulk.getStatus());
		
		return resultBulk;
	}
	
	/**
	 * Builds the call to OIM_ROLE_MGMT.BulkRoleDelete, taking only the key array and the acting
	 * user, with return code and error message outputs.
	 */
	private StoredProcedureCall getBulkRoleDelete(String loggedUserKey, ARRAY roleKeysArray,  
			String returnCodeOutParam, String errorMessageOutParam) {
		StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ROLE_MGMT.BulkRoleDelete");
		
		spCall.addNamedArgumentValue("p_arRoleKeys", roleKeysArray);
		spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
		spCall.addNamedArgumentValue("p_isCommit", "0");
		
		spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
		
		spCall.setUsesBinding(true);
		return spCall;
	}

	/**
	 * Delegates; timestampList is only logged on the remove path.
	 */
	public DataProviderBulkResult remove(String[] roleKeys, Date[] timestampList,
			DataProvider.OperationMode mode) {
		return removeStoredProcedure(roleKeys, timestampList, mode);
	}

	/**
	 * Deletes one or more roles in a new transaction, with the same key parsing, single 4068
	 * retry, error-map parsing and per-key results as modifyStoredProcedure. The transaction's
	 * return value replaces the default result outright, so if the callback returns null, that
	 * null is passed back.
	 */
	private DataProviderBulkResult removeStoredProcedure(final String[] roleKeys, final Date[] timestampList,
			final DataProvider.OperationMode mode) {
		final String METHOD_NAME = "removeStoredProcedure";
		
		RoleManagerUtils.loggerBegin(this.getClass().getName(),
			"removeStoredProcedure", new Object[]{Arrays.asList(roleKeys), timestampList, mode});
		
		DataProviderBulkResult outerResultBulk = 
			new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
		
		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		outerResultBulk = (DataProviderBulkResult)txManager.executeTransaction(
			new OIMTransactionCallback<DataProviderBulkResult>() {

				@Override
				public DataProviderBulkResult process(
					TransactionStatus txStatus) throws Throwable {
					
					DataProviderBulkResult innerResultBulk = null;
					Connection conn = null;
					Session session = null;
					
					try {
						String loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
						
						// Keys are converted before a connection is taken, so a non-numeric key
						// fails early and rolls back.
						Long[] roleKeysLong = new Long[roleKeys.length];
						for (int j = 0; j < roleKeysLong.length; j++) {
							roleKeysLong[j] = Long.parseLong(roleKeys[j]);
						}
						
						conn = getConnection();
						
						session = (Session) Platform.getToplinkSession();
						
						ARRAY roleKeysArray = RoleUtils.getARRAY(conn, "OIM_TYP_NUMBERARR",
							roleKeysLong);
						
						String returnCodeOutParam = "p_intReturnCode_out";
						String errorMessageOutParam = "p_strErrMessage_out";
						
						StoredProcedureCall spCall = getBulkRoleDelete(loggedUserKey,
							roleKeysArray, returnCodeOutParam, errorMessageOutParam);
						
						Vector<DatabaseRecord> spRet = null;
						
						try {
							spRet = (Vector<DatabaseRecord>) session
								.executeSelectingCall(spCall);
						}
						catch (DatabaseException e) {
							if (e.getCause() instanceof SQLException) {
								SQLException ee = (SQLException) e.getCause();
								//SQLException - ORA-04068: existing state of packages has been discarded
								if (ee.getErrorCode() == 4068) {
									spCall = getBulkRoleDelete(loggedUserKey,
											roleKeysArray,
											returnCodeOutParam, errorMessageOutParam);
									
									RoleManagerUtils.logger(Level.WARNING,
										this.getClass().getName(),
										"removeStoredProcedure", ee);
									
									spRet = (Vector<DatabaseRecord>) session
										.executeSelectingCall(spCall);									
								}
								else {
									throw e;
								}
							}
							else {
								throw e;
							}
						}
						
						// A null vector leaves the inner result null, and that null becomes the
						// method's return value.
						if (spRet != null) {
							DatabaseRecord dbr = spRet.get(0);
							Long retCode = 
								(Long)dbr.get(returnCodeOutParam);
							String errMsg = 
								(String)dbr.get(errorMessageOutParam);
							
							RoleManagerUtils.debug(this.getClass().getName(),
								"removeStoredProcedure", "retCode = " + retCode);
							RoleManagerUtils.debug(this.getClass().getName(),
								"removeStoredProcedure", "errMsg = " + errMsg);
							
							Map<String, String> errorsMap = RoleUtils.
								getErrorsMap(errMsg, "Role Key:");
							
							RoleManagerUtils.debug(this.getClass().getName(),
								"removeStoredProcedure", "errorsMap = " + errorsMap);
							
							innerResultBulk = new DataProviderBulkResult(
								DataProviderResult.Status.SUCCESS);
							
							// As in modify, a negative code fails the batch even if the error map
							// names no key.
							if (retCode < 0) {
								innerResultBulk.setStatus(
									DataProviderResult.Status.FAILURE);
							}
							
							for(String key : roleKeys) {
								DataProviderRemoveResult result;
								
								if (errorsMap.containsKey(key)) {
									String msg = errorsMap.get(key);
									result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
									result.setError(msg);
									innerResultBulk.setStatus(DataProviderResult.Status.FAILURE);
									RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
										"removeStoredProcedure", msg);
								}
								else {
									result = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);										
								}
								
								result.setId(key);
								innerResultBulk.add(result);
							}
						}
					}
					catch (Exception e) {
						// Rollback undoes the whole batch; the result carries only the exception
						// message.
						txStatus.setRollbackOnly();
						String message = LRB.DEFAULT.getString("IAM-0012017");
						RoleManagerUtils.logger(Level.SEVERE, this.getClass()
								.getName(), "removeStoredProcedure", message, e);
						innerResultBulk =
							new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
						innerResultBulk.setError(e.getMessage());
					}
					finally {
						try {
							if (conn != null) {
								returnConnection(conn,true);
							}
						}
						catch (Exception e) {
							
						}
					}
					return innerResultBulk;
				}
			});
		
		RoleManagerUtils.loggerEnd(this.getClass().getName(),
			"removeStoredProcedure");
		
		return outerResultBulk;
	}

	/**
	 * Returns users with or without a given role, by membership type. DIRECT uses usg rows for the
	 * role, DIRECT_AND_INDIRECT adds users of roles reached from it through gpg, and INDIRECT
	 * takes that set but excludes direct members. With paging, DIRECT wraps an ordered query in
	 * ROWNUM bounds, while the others number rows with row_number and filter with between. Binding
	 * is role key first, then the extra role-key copies the membership subquery needs, then filter
	 * arguments, then page bounds. Failures are thrown as RuntimeException rather than returned.
	 */
	public DataProviderSearchResult searchMembers(String roleKey,
			SearchCriteria criteria, Set<String> userRetAttrs, long start,
			long end, String sortAttrName, MembersLookupable.SortOrder order,
			Map<String, AttributeDefinition> userAttrDef, MembersLookupable.MemberShipType memberShip,
			boolean isUnassigned) {
		// An end of -1 turns paging off.
		boolean hasPaging = (end != -1);
		String METHOD_NAME = "searchMembers";
		DataProviderSearchResult dpsr = null;
		// Drops the placeholder criteria that matches every user
		if (criteria != null) {
			criteria = emptyCriteriaFilter(criteria);
		}
		
		String userTableAlias = "usr.";
		
		Map<String, Object> convertedAttrTypesToMap = 
			convertUserAttributeTypesToMap(userAttrDef);
		
		StringBuffer sqlStmt = new StringBuffer();
		String whereClause = null;
		List<Object> pstmtArgs = new ArrayList<Object>();
		
		sqlStmt.append("select ");
		
		if (hasPaging) {
			// Non-DIRECT paging selects the rownumber computed in the inner key query so the outer
			// query can filter on it.
			if (!memberShip.equals(MembersLookupable.MemberShipType.DIRECT)) {
				sqlStmt.append("rownumber, ");
			}
			else {
				// The optimizer hint is sized to one page. Example: start 11 and end 20 give
				// FIRST_ROWS(10).
				long pageSize = end - start + 1;
				sqlStmt.append("* from (select /*+ FIRST_ROWS(")
					.append(pageSize).append(") */ USR_LIST.* , ROWNUM RN from (select ");
			}
		}
		
		// assigned members
		if (!isUnassigned) {
			try {
				if (criteria != null) {
					// Filter columns are qualified with the usr alias for assigned members.
					whereClause = getSearchFilter(criteria, "usr", pstmtArgs, convertedAttrTypesToMap);
				}
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
			
			addReturnColumnsToQuery(sqlStmt, userTableAlias, userRetAttrs);
			
			// For DIRECT, sorting and paging are added after the filter by addSorting2, which
			// closes the wrapper opened above.
			if (memberShip == MembersLookupable.MemberShipType.DIRECT) {
				sqlStmt
					.append(" from usr usr, usg usg where usr.usr_key=usg.usr_key and usg.ugp_key=?");
			}
			else {
				// Without paging this only trims the trailing space; with paging it opens the
				// inner key query that numbers users, which is closed and joined back to usr
				// below.
				addSorting(sqlStmt, userTableAlias, sortAttrName, order, 
					hasPaging, memberShip);
				sqlStmt.append(" from usr where usr_key in ");
				addListOfRolesToWhereClause(sqlStmt, memberShip);
				if (hasPaging) {
					// The numbered keys are joined back to usr so the outer select can read user
					// columns through the usr alias.
					sqlStmt.append(") usr_keys, usr where usr_keys.usrkey=usr.usr_key ");
				}
			}
		}
		else { // unassigned members
			try {
				if (criteria != null) {
					// Unassigned users are read through the usr_alias alias, keeping them apart
					// from the usr and usg aliases inside the exclusion subquery.
					whereClause = getSearchFilter(criteria, "usr_alias", pstmtArgs, convertedAttrTypesToMap);
				}
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
			userTableAlias = "usr_alias.";
			addReturnColumnsToQuery(sqlStmt, userTableAlias, userRetAttrs);
			if (hasPaging) {
				sqlStmt.append(",");
			}
			addSorting(sqlStmt, userTableAlias, sortAttrName, order, hasPaging, memberShip);
			// A user is excluded when any usg row ties them to the role condition written next.
			sqlStmt
				.append(" from usr usr_alias where usr_alias.usr_key not in (select usr.usr_key from usr usr , usg usg where usr.usr_key=usg.usr_key and ");
			addListOfRolesToWhereClause(sqlStmt, memberShip);
			sqlStmt.append(")");
		}
		
		if (whereClause != null && !whereClause.equals("")) {
			sqlStmt.append(" and (").append(whereClause).append(")");
		}
		
		if (hasPaging) {
			// DIRECT binds end before start because its wrapper tests ROWNUM <= ? before RN >= ?;
			// the other types use between start and end.
			if (memberShip.equals(MembersLookupable.MemberShipType.DIRECT)) {
				addSorting2(sqlStmt, sortAttrName, order);
			}
			else {
				sqlStmt.append(" and rownumber between ? and ?");
			}
		}
		
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		try {
			con = getConnection();
			pstmt = con.prepareStatement(sqlStmt.toString());
			
			int count = 1;
			// A key that does not parse as an int, including one beyond the int range, is bound as
			// -1 instead of raising an error.
			int roleKeyNum = -1;
			try {
				roleKeyNum = Integer.parseInt(roleKey);
			}
			catch (Exception e) {
				
			}
			
			pstmt.setObject(count++, roleKeyNum);
			
			// INDIRECT needs the role key three times and DIRECT_AND_INDIRECT twice, matching the
			// placeholders addListOfRolesToWhereClause writes.
			if (memberShip == MembersLookupable.MemberShipType.INDIRECT) {
				pstmt.setObject(count++, roleKeyNum);
				pstmt.setObject(count++, roleKeyNum);
			}
            else if (memberShip == MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT) {
                pstmt.setObject(count++, roleKeyNum);
            }
			
			ARRAY arrayOfCatId = null;
			for (Object arg : pstmtArgs) {
				if (arg instanceof Collection) {
					arrayOfCatId = getArrayObjectFromListOfKeys(
							(Collection<Object>) arg,"OIM_TYP_ARRAY_OBJ", con);
					pstmt.setArray(count++, arrayOfCatId);
				}
				else {
					pstmt.setObject(count++, arg.toString());
				}
			}
			
			// Paging values are bound last because their placeholders close the statement.
			if (hasPaging) {
				if (memberShip == MembersLookupable.MemberShipType.DIRECT) {
					pstmt.setLong(count++, end);
					pstmt.setLong(count++, start);
				}
				else {
					pstmt.setLong(count++, start);
					pstmt.setLong(count++, end);
				}
			}
			
			RoleManagerUtils.logger(Level.FINE, this.getClass().getName(),
					METHOD_NAME, sqlStmt.toString());
			
			long startTime = -1;
			if (RoleManagerUtils.isDebugPerf()) {
				startTime = RoleManagerUtils.startTime();
			}
			
			rset = pstmt.executeQuery();
			
			if (RoleManagerUtils.isDebugPerf()) {
				long endTime = RoleManagerUtils.elapsedTime(startTime);
				StringBuffer str = new StringBuffer();
				str.append("RM_DEBUG_PERF - ").append (RoleManagerUtils.timestamp());
				str.append(" - searchMembers roleKey = ").append(roleKey);
				str.append(", criteria = ").append(criteria);
				str.append(", query = ").append(sqlStmt);
				str.append(" -- time = ").append(endTime);
				System.out.println(str.toString());
			}
			
			// Rows are converted by the parent's getResult using the user attribute types.
			List<DataProviderResult> rList = getResult(rset, userRetAttrs, convertedAttrTypesToMap);
			RoleManagerUtils.debug(this.getClass().getName(),
					METHOD_NAME, "rList.size() = " + rList.size());
			dpsr = new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, rList);
		} 
		catch (Exception e) {
			// Unlike the member searches above, any failure here surfaces as an unchecked
			// exception wrapping the cause.
			throw new RuntimeException(e);
		} 
		finally {
			try {
				if (rset != null) {
					rset.close();
				}
			} 
			catch (Exception e) {
				
			}

			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} 
			catch (Exception e) {
				
			}

			try {
				if (con != null) {
					returnConnection(con, true);
				}
			} 
			catch (Exception e) {
				
			}
		}
		return dpsr;
	}
    
    
    /**
     * Returns the keys from the first column of the named query GET_CHILDREN_HIERARCHY, bound with
     * the role key as a long. A null or empty key returns an empty list without running a query.
     * Errors are logged, and whatever keys were read so far are returned. close ends the
     * connection with Connection.close rather than returnConnection.
     */
    public List<String> findChildrenKeys(String roleKey) {
        final String METHOD_NAME = "findChildrenKeys";
        
        List<String> childRoleKeys = new ArrayList<String>();
        
        if (roleKey == null || roleKey.equals("")) {
            return childRoleKeys;
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            conn = getConnection();
            
            String query = roleManagerQueries.getProperty("GET_CHILDREN_HIERARCHY");
            
            stmt = conn.prepareStatement(query);
            // A non-numeric key throws NumberFormatException, which is logged like any other
            // error.
            stmt.setLong(1, Long.parseLong(roleKey));
            
            rs = stmt.executeQuery();
            
            while (rs.next()) {
                childRoleKeys.add(rs.getString(1));
            }
        } 
        catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
                    METHOD_NAME, e.getMessage(), e);
        } 
        finally {
            close(conn, stmt, rs);
        }
        
        return childRoleKeys;
    }
    
    /**
     * Same as findChildrenKeys, but runs the named query GET_PARENTS_HIERARCHY.
     */
    public List<String> findParentKeys(String roleKey) {
        final String METHOD_NAME = "findParentKeys";
        
        List<String> parentRoleKeys = new ArrayList<String>();
        
        if (roleKey == null || roleKey.equals("")) {
            return parentRoleKeys;
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            conn = getConnection();
            
            String query = roleManagerQueries.getProperty("GET_PARENTS_HIERARCHY");
            
            stmt = conn.prepareStatement(query);
            stmt.setLong(1, Long.parseLong(roleKey));
            
            rs = stmt.executeQuery();
            
            while (rs.next()) {
                parentRoleKeys.add(rs.getString(1));
            }
        } 
        catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
                    METHOD_NAME, e.getMessage(), e);
        } 
        finally {
            close(conn, stmt, rs);
        }
        
        return parentRoleKeys;
    }
    
    /**
     * Reads the UGP_ROWVER bytes of the first row returned by GET_ROLE_ROW_VERSION for the role
     * key. It returns null when the key is null or empty, when no row comes back, or when any
     * error occurs, which is logged.
     */
    public byte[] getRoleRowVersion(String roleKey) {
        final String METHOD_NAME = "getRoleRowVersion";
        
        byte[] rowver = null;
        
        if (roleKey != null && !roleKey.equals("")) {
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            
            try {
                conn = getConnection();
                
                stmt = conn.prepareStatement(
                        roleManagerQueries
                                .getProperty("GET_ROLE_ROW_VERSION"));
                
                stmt.setLong(1, Long.parseLong(roleKey));
                
                rs = stmt.executeQuery();
                
                // Only the first row is read.
                if (rs.next()) {
                    rowver = rs.getBytes("UGP_ROWVER");
                }
            } 
            catch (Exception e) {
            	RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                     e.getMessage(), e);
            } 
            finally {
                close(conn, stmt, rs);
            }
        }
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, rowver);
        return rowver;
    }
    
    /**
     * Reads USG_ROWVER for one grant; the named query must take the role key first and the user
     * key second, both as longs. Either key null or empty, no row, or an error gives null.
     */
    public byte[] getRoleGrantRowVersion(String roleKey, String userKey) {
        final String METHOD_NAME = "getRoleGrantRowVersion";
        
        byte[] rowver = null;
        
        if (roleKey != null && !roleKey.equals("") &&
            userKey != null && !userKey.equals("")) {
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            
            try {
                conn = getConnection();
                
                stmt = conn.prepareStatement(
                        roleManagerQueries
                                .getProperty("GET_USG_ROW_VERSION"));
                
                stmt.setLong(1, Long.parseLong(roleKey));
                stmt.setLong(2, Long.parseLong(userKey));
                
                rs = stmt.executeQuery();
                
                if (rs.next()) {
                    rowver = rs.getBytes("USG_ROWVER");
                }
            } 
            catch (Exception e) {
            	RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                     e.getMessage(), e);
            } 
            finally {
                close(conn, stmt, rs);
            }
        }
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, rowver);
        return rowver;
    }
    
    /**
     * Reads GPG_ROWVER for one role relationship, binding the parent key first and the child key
     * second; blank keys, no row or an error give null.
     */
    public byte[] getRoleRelationshipRowVersion(String parentRoleKey, String childRoleKey) {
        final String METHOD_NAME = "getRoleRelationshipRowVersion";
        
        byte[] rowver = null;
        
        if (parentRoleKey != null && !parentRoleKey.equals("") &&
                childRoleKey != null && !childRoleKey.equals("")) {
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            
            try {
                conn = getConnection();
                
                stmt = conn.prepareStatement(
                        roleManagerQueries
                                .getProperty("GET_GPG_ROW_VERSION"));
                
                stmt.setLong(1, Long.parseLong(parentRoleKey));
                stmt.setLong(2, Long.parseLong(childRoleKey));
                
                rs = stmt.executeQuery();
                
                if (rs.next()) {
                    rowver = rs.getBytes("GPG_ROWVER");
                }
            } 
            catch (Exception e) {
            	RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                     e.getMessage(), e);
            } 
            finally {
                close(conn, stmt, rs);
            }
        }
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, rowver);
        return rowver;
    }
    
    /**
     * Closes the result set, the statement and then the connection, skipping each one that is null
     * and ignoring close errors, so one failure does not leave the rest open.
     */
    private void close(Connection conn, PreparedStatement stmt, ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
        
        if (stmt != null) {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
    }
    
	/*
	 * Drops the criteria "usr_key > -1", which matches every user.
	 */
	private SearchCriteria emptyCriteriaFilter(SearchCriteria criteria) {
		Object arg1 = criteria.getFirstArgument();
		Object arg2 = criteria.getSecondArgument();
		SearchCriteria.Operator op = criteria.getOperator();
		
		// A criteria is dropped only when its first argument is the user-key attribute id as a
		// String, compared ignoring case, its second is an Integer equal to -1, and its operator
		// is GREATER_THAN. A Long -1, or any other shape, is returned unchanged.
		if (
			(arg1 instanceof String && ((String) arg1).equalsIgnoreCase(UserManagerConstants.AttributeName.USER_KEY.getId())) && 
			(arg2 instanceof Integer && ((Integer) arg2).intValue() == -1) &&
			(op.equals(SearchCriteria.Operator.GREATER_THAN))
			) {
			// Returning null tells callers to apply no filter.
			criteria = null;
		}
		return criteria;
	}
	
	/**
	 * Returns the roles a user holds, or does not hold, as role rows. Assigned DIRECT joins the
	 * role table to the user's usg rows, assigned DIRECT_AND_INDIRECT unions the user's grants
	 * with roles reached from them through gpg, and unassigned DIRECT lists roles with no usg row
	 * for the user. Assigned INDIRECT and unassigned DIRECT_AND_INDIRECT throw. Binding is user
	 * key, then filter arguments, then page bounds, and failures surface as RuntimeException.
	 */
	public DataProviderSearchResult searchUserMemberships(String userKey, 
			SearchCriteria criteria, Set<String> roleRetAttrs, 
			long start, long end, String sortAttrName,
			MembersLookupable.SortOrder order, MembersLookupable.MemberShipType memberShip, boolean isUnassigned) {
		boolean hasPaging = (end != -1);
		String METHOD_NAME = "searchUserMemberships";
		 
		DataProviderSearchResult dpsr = null;
		
		StringBuffer sqlStmt = new StringBuffer();
		String whereClause = null;
		List<Object> pstmtArgs = new ArrayList<Object>();
		
		// DIRECT_AND_INDIRECT paging uses Oracle ROWNUM: the inner ordered query is numbered as
		// rnum, and the bounds are applied in two outer levels that the pagination block below
		// closes.
		if (hasPaging && memberShip.equals(MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT)) {				
			sqlStmt.append("select * from ( select rownum rnum, a.* from (");
		}
		
		sqlStmt.append("select /*+ index(ugp.pk_ugp) */ ");
		
		// DIRECT paging opens an inline view whose row_number column is filtered after a join back
		// to the role table.
		if (hasPaging && memberShip.equals(MembersLookupable.MemberShipType.DIRECT)) {
			sqlStmt.append(" * from ( select ");
		}
		
		// Begin assigned roles
		if (!isUnassigned && memberShip == MembersLookupable.MemberShipType.DIRECT) {
			addReturnColumnsToQuery(sqlStmt, "ugp_alias.", roleRetAttrs);
			if (hasPaging){
				sqlStmt.append(",");
			}
			// With paging, and a comma already written, this adds the row_number column over the
			// sort attribute; without paging it only trims the trailing space.
			addSortingToSearchUserMemberships(sqlStmt, "ugp_alias.", sortAttrName, 
				order, hasPaging, memberShip);
			sqlStmt.append(" from " + TABLE + " ugp_alias ");
			sqlStmt.append(", usg usg where ugp_alias." + ID_COLUMN + "=usg." + ID_COLUMN);
			sqlStmt.append(" and (usg.usr_key=?) "); 
			try {
				// Role filters are typed from the entity parameters and qualified with the
				// ugp_alias alias.
				whereClause = getSearchFilter(criteria, "ugp_alias", pstmtArgs, entityParams);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
			if (whereClause != null && !whereClause.equals("")) {
				sqlStmt.append(" and (" + whereClause + ")");
			}
		}
		else if (!isUnassigned && memberShip == MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT) {													
    		addReturnColumnsToQuery(sqlStmt, "ugp.", roleRetAttrs);
    		// The user's usg rows are read once in rol. Direct grants keep their provisioning
    		// mechanism and dates, while hierarchy rows carry the root role of each gpg walk with
    		// those columns null. UNION removes duplicates across the two.
    		sqlStmt.append(" FROM (WITH rol AS (SELECT usr_key,ugp_key,usg_prov_mechanism,usg_start_date,usg_end_date FROM usg WHERE usr_key=?)");             
            sqlStmt.append("      SELECT rol.usr_key,rol.ugp_key,usg_prov_mechanism AS");
            sqlStmt.append(" prov_mechanism,usg_start_date AS role_start_date,usg_end_date AS");
            sqlStmt.append(" role_end_date FROM rol UNION");
            sqlStmt.append("      SELECT rol.usr_key,CONNECT_BY_ROOT gpg.ugp_key,NULL AS");
            sqlStmt.append(" prov_mechanism,NULL AS role_start_date,NULL AS role_end_date");
            sqlStmt.append("      FROM gpg,rol WHERE gpg.gpg_ugp_key IN (SELECT rol.ugp_key FROM rol)"); 
            sqlStmt.append("      CONNECT BY PRIOR gpg.gpg_ugp_key = gpg.ugp_key) u, ugp ");
            sqlStmt.append(" WHERE u.ugp_key=ugp.ugp_key ");
            try {
				whereClause = getSearchFilter(criteria, "ugp", pstmtArgs, entityParams);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
			if (whereClause != null && !whereClause.equals("")) {
				// Unlike the DIRECT branch, the filter is not wrapped in parentheses here.
				sqlStmt.append(" and ").append(whereClause);
			}
			if (hasPaging) {
				sqlStmt.append(" order by ugp.").append(sortAttrName);
				// Only ASCENDING sorts ascending; any other order, null included, sorts
				// descending.
				if (order == MembersLookupable.SortOrder.ASCENDING) { 
					sqlStmt.append(" asc");
				}
				else { 
					sqlStmt.append(" desc");
				}
			}
        }
        // End assigned roles
		
		else if (!isUnassigned && memberShip == MembersLookupable.MemberShipType.INDIRECT) {
			//not supported
			throw new RuntimeException();
		}
		
        // Begin unassigned roles
		else if (isUnassigned && memberShip == MembersLookupable.MemberShipType.DIRECT) {
			addReturnColumnsToQuery(sqlStmt, "ugp.", roleRetAttrs);
			if (hasPaging) {
				sqlStmt.append(",");
			}
			// This branch uses addSorting, which for DIRECT adds the same row_number column as the
			// membership variant.
			addSorting(sqlStmt, "ugp.", sortAttrName, order, hasPaging, memberShip);
			// A role is excluded when any usg row joins it to the user.
			sqlStmt.append(" from " + TABLE + " ugp where ugp." + ID_COLUMN + " not in (select ugp_alias." + ID_COLUMN + " from " + TABLE + " ugp_alias");
			sqlStmt.append(" , usg usg_alias where ugp_alias." + ID_COLUMN + "=usg_alias." + ID_COLUMN + " and (usg_alias.usr_key=?)) ");
			try {
				whereClause = getSearchFilter(criteria, "ugp", pstmtArgs, entityParams);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
			
			if (whereClause != null && !whereClause.equals("")) {
				sqlStmt.append(" and (" + whereClause + ")");
			}
		}
		else if (isUnassigned && memberShip == MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT) {
			//not supported
			throw new RuntimeException();
		}
		// End unassigned roles

		//Begin Pagination
		if (hasPaging) {
			if (memberShip == MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT) {
				// Example: start 11 and end 20 keep rows with rownum up to 20, then rnum from 11,
				// giving rows 11 through 20, which is why end is bound before start.
				sqlStmt.append(") a where rownum <= ? ) where rnum >= ?");
			}
			else {
				// The numbered role keys are joined back to the role table and filtered
				// inclusively between start and end.
				sqlStmt.append(") ugp_keys, ugp where ugp_keys.ugp_key = ugp.ugp_key and rownumber between ? and ?");
			}
		}
		//End Pagination
		
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			con = getConnection();
			pstmt = con.prepareStatement(sqlStmt.toString());
			//Placing parameters(?) in query
			int count = 1;
			// The user key is the first placeholder in every supported branch and is bound as
			// given.
			pstmt.setObject(count++, userKey);
			
			//Placing parameters(?) in query
			ARRAY arrayOfCatId = null;
			for (Object arg : pstmtArgs) {
				if (arg instanceof Collection) {
					arrayOfCatId = getArrayObjectFromListOfKeys(
							(Collection<Object>) arg,"OIM_TYP_ARRAY_OBJ", con);
					pstmt.setArray(count++, arrayOfCatId);
				}
				else {
					pstmt.setObject(count++, arg.toString());
				}
			}

			if (hasPaging) {
				if (memberShip != MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT) {	
					pstmt.setLong(count++, start);
					pstmt.setLong(count++, end);						
				}
				else {
					pstmt.setLong(count++, end);
					pstmt.setLong(count++, start);
				}
			}
			
			RoleManagerUtils.logger(Level.FINE, this.getClass().getName(),
					METHOD_NAME, sqlStmt.toString());

			long startTime = -1;
			if (RoleManagerUtils.isDebugPerf()) {
				startTime = RoleManagerUtils.startTime();
			}

			rset = pstmt.executeQuery();

			if (RoleManagerUtils.isDebugPerf()) {
				long endTime = RoleManagerUtils.elapsedTime(startTime);
				StringBuffer str = new StringBuffer();
				str.append("RM_DEBUG_PERF - ").append (RoleManagerUtils.timestamp());
				str.append(" - searchUserMemberships userKey = ").append(userKey);
				str.append(", criteria = ").append(criteria);
				str.append(", query = ").append(sqlStmt);
				str.append(" -- time = ").append(endTime);
				System.out.println(str.toString());
			}
			
			// Rows are converted by the parent's getResult using the provider parameters.
			List<DataProviderResult> rList = getResult(
					rset, roleRetAttrs, params);
			RoleManagerUtils.debug(this.getClass().getName(),
					METHOD_NAME, "rList.size() = " + rList.size());
			dpsr = new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, rList);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		finally {
			try {
				if (rset != null) {
					rset.close();
				}
			} 
			catch (Exception e) {
				
			}

			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} 
			catch (Exception e) {
				
			}

			try {
				if (con != null) {
					returnConnection(con, true);
				}
			} 
			catch (Exception e) {
				
			}
		}
		return dpsr;	
	}
	
	/**
	 * Writes the columns as the alias plus the name, separated by commas, removes the final comma
	 * and ends with a space. Example: alias "usr." with a and b gives "usr.a,usr.b ". With an
	 * empty set no comma is written, so the deletion removes whatever character was last in the
	 * buffer.
	 */
	private void addReturnColumnsToQuery(StringBuffer sqlStmt, String userTableAlias, Set<String> userRetAttrs) {
		for (String retAttr : userRetAttrs) {
			sqlStmt.append(userTableAlias + retAttr + ",");
		}
		sqlStmt.deleteCharAt(sqlStmt.length()-1);
		sqlStmt.append(" ");
	}

	/**
	 * Adds the row_number column used by the DIRECT paging of searchUserMemberships. Without
	 * paging it removes the last character, which after addReturnColumnsToQuery is the trailing
	 * space. Only ASCENDING gives asc; null or DESCENDING gives desc.
	 */
	private void addSortingToSearchUserMemberships(StringBuffer sqlStmt, String userTableAlias, String sortAttrName, 
			MembersLookupable.SortOrder order, boolean hasPaging, MembersLookupable.MemberShipType membership) {
		if (!hasPaging) {
			sqlStmt.deleteCharAt(sqlStmt.length()-1);
		}
		else {
			if (membership != MembersLookupable.MemberShipType.DIRECT) {
				// For non-DIRECT types the column list is closed by an inner select of ugp_key, so
				// the row number belongs to that inner query.
				sqlStmt.append("from (select ugp_key,  ");
			}
			sqlStmt.append(" row_number()  over (order by ");
			sqlStmt.append(userTableAlias + sortAttrName);
			if (order == MembersLookupable.SortOrder.ASCENDING) {
				sqlStmt.append(" asc");
			}
			else {
				sqlStmt.append(" desc");
			}
			sqlStmt.append(") as rownumber");
		} 
	}
	
	/**
	 * Adds the row_number column used by paging in searchMembers and in the unassigned DIRECT role
	 * search; without paging it only trims the last character. For non-DIRECT types it first opens
	 * an inner select that exposes usr_key as usrkey, which searchMembers joins back to usr as
	 * usr_keys.usrkey. The outer column list is written just before it, so no comma goes between
	 * them.
	 */
	private void addSorting(StringBuffer sqlStmt, String userTableAlias, String sortAttrName, 
			MembersLookupable.SortOrder order, boolean hasPaging, MembersLookupable.MemberShipType membership) {
		// Fixed hint size for the inner key query, independent of the page size.
		int FIRST_ROWS_SIZE = 100;
		if (!hasPaging) {
			sqlStmt.deleteCharAt(sqlStmt.length()-1);
		}
		else {
			if (membership != MembersLookupable.MemberShipType.DIRECT) {
				sqlStmt.append("from (select ");
				sqlStmt.append("/*+FIRST_ROWS(").append(FIRST_ROWS_SIZE).append("");
				sqlStmt.append("*/ usr_key usrkey, ");				
			}
			sqlStmt.append(" row_number()  over (order by ");
			sqlStmt.append(userTableAlias + sortAttrName);
			// Only ASCENDING sorts ascending; null sorts descending.
			if (order == MembersLookupable.SortOrder.ASCENDING) {
				sqlStmt.append(" asc");
			}
			else {
				sqlStmt.append(" desc");
			}
			sqlStmt.append(") as rownumber");
		} 
	}
	
	/**
	 * Closes the DIRECT paging wrapper opened in searchMembers: the inner query is ordered,
	 * numbered with ROWNUM as RN, cut at ROWNUM <= end, then filtered to RN >= start. The sort
	 * name is unqualified, so it is resolved against the tables of the innermost query.
	 */
	private void addSorting2(StringBuffer sqlStmt, String sortAttrName, 
			MembersLookupable.SortOrder order) {
		sqlStmt.append(" order by " + sortAttrName);
		if (order == MembersLookupable.SortOrder.ASCENDING) {
			sqlStmt.append(" asc");
		} 
		else {
			sqlStmt.append(" desc");
		}
		sqlStmt.append(") USR_LIST where ROWNUM <= ?) where RN >= ?");
	}
	
	/**
	 * Writes the role condition for the membership type, with one, two or three role-key
	 * placeholders for DIRECT, DIRECT_AND_INDIRECT and INDIRECT; searchMembers binds exactly that
	 * many copies of the key.
	 */
	private void addListOfRolesToWhereClause(StringBuffer sqlStmt, MembersLookupable.MemberShipType memberShip) {
		sqlStmt.append("(");
		if (memberShip == MembersLookupable.MemberShipType.DIRECT) {
			sqlStmt.append("usg.ugp_key=?)");
		} 
		else if (memberShip == MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT) {
			// The walk starts at gpg rows whose ugp_key is the role and follows rows whose ugp_key
			// equals the prior gpg_ugp_key, collecting each gpg_ugp_key, and the role itself is
			// added from dual. Example: gpg rows 10 to 20 and 20 to 30 with role 10 give 20, 30
			// and 10. NOCYCLE stops the walk at a loop.
			sqlStmt.append("select distinct usr_key usrkey from usg where ")
				.append("ugp_key in ")
				.append("(select gpg_ugp_key ugp_key from gpg start with ugp_key=?")
				.append(" CONNECT BY NOCYCLE prior gpg_ugp_key=ugp_key union all select ? ugp_key from dual))");
		} 
		else if (memberShip == MembersLookupable.MemberShipType.INDIRECT){
			// Same role set, minus users with a usg row for the role itself; the outer query must
			// name its user table usr.
			sqlStmt.append("select distinct usr_key usrkey from usg where ugp_key in ")
				.append("(select gpg_ugp_key ugp_key from gpg start with ugp_key=?")
				.append(" CONNECT BY NOCYCLE prior gpg_ugp_key=ugp_key union all select ? ugp_key from dual))")
				.append(" and usr.usr_key not in (select usr2.usr_key from usr usr2, usg usg2 where ")
				.append("(usr2.usr_key=usg2.usr_key) and (usg2.ugp_key=?)) ");
		}
	}
	
	/**
	 * Builds the map shape getSearchFilter reads from entity parameters, but for users: attribute
	 * name to type under ATTR_DATA_TYPES, and usr_key as the id column. A null definitions map
	 * throws NullPointerException.
	 */
	private Map<String, Object> convertUserAttributeTypesToMap(Map<String, AttributeDefinition> userAttrDef) {
		Map<String, Object> returnValue = new HashMap<String, Object>();
		Map<String, String> userAttrTODataTypeMap = new HashMap<String, String>();
		for (String attrName : userAttrDef.keySet()) {
			userAttrTODataTypeMap.put(attrName, userAttrDef.get(attrName).getType());
		}
		
		returnValue.put("ATTR_DATA_TYPES", userAttrTODataTypeMap);
		returnValue.put("id_column", "usr_key");
		
		return returnValue;
	}
	
	/**
	 * Leaves user tables to the parent. For any other table it builds an IN over gpg: the walk
	 * starts at rows whose gpg_ugp_key is one of the values and follows rows whose gpg_ugp_key
	 * equals the prior idColumn, collecting idColumn. An empty collection returns an empty string.
	 */
	@Override
	protected String getInHierarchyCriteria(String table, String idColumn,
		Collection values, List<Object> pstmtArgs) {
		if (table.equalsIgnoreCase("usr") || table.equalsIgnoreCase("usr_alias")) {
			return super.getInHierarchyCriteria(table, idColumn, values, pstmtArgs);
		}
		else {
			StringBuffer sb = new StringBuffer();
			if (!values.isEmpty()) {
				sb.append(table + "." + idColumn + " in (");
				sb.append("select " + idColumn + " from gpg");
				sb.append(" start with gpg_ugp_key in (");
				// Each value adds one placeholder, and its string form goes into pstmtArgs in the
				// same order. Example: values 5 and 7 with table ugp and column ugp_key give
				// "ugp.ugp_key in (select ugp_key from gpg start with gpg_ugp_key in (?,?) connect
				// by nocycle prior ugp_key = gpg_ugp_key)" with args "5" and "7".
				Iterator itr = values.iterator();
				while (itr.hasNext()) {
					sb.append("?,");
					pstmtArgs.add(itr.next().toString());
				}
				// Removes the comma after the last placeholder.
				sb.deleteCharAt(sb.length()-1);
				sb.append(") connect by nocycle prior " + idColumn + " = gpg_ugp_key");
				sb.append(")");
			}
			
			return sb.toString();
		}
	}

}

/*
 * Maintains and queries the links between organizations and their user members. Reads go one of
 * two ways: through the inherited search, driven by the table and column names that initialize
 * takes from its parameters, or through searchMembers, which builds its own SQL join of usr and
 * org_user_memberships and gets its filter text and bind values from getWhereClause. Writes pass
 * key lists as database array parameters to OIM_ORGANIZATION_MGMT stored procedures, retry once on
 * one specific error code, and split the returned error text into one result per key pair or per
 * org. Previews are handed to the contained entity's provider as a search with directory-style
 * controls. initialize must run before the other calls, because it sets the table, the column
 * names and the relation type that the searches use.
 */
package oracle.iam.oimdataproviders.impl;

import Thor.API.Exceptions.tcAPIException;

import com.thortech.xl.dataaccess.tcClientDataAccessException;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.util.tcDateFormatter;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.InvalidLookupException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.identity.impl.provider.ldap.LDAPUtils;
import oracle.iam.identity.orgmgmt.impl.OrgMembersLookupable;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.oimdataproviders.resources.LRB;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPUtil;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.MembershipsDeletableForOrgs;
import oracle.iam.platform.entitymgr.spi.relation.MembershipsReplaceable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.Previewable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipBulkResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipCreateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipLookupResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipModifyResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipRemoveResult;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.TIMESTAMP;

import org.eclipse.persistence.queries.StoredProcedureCall;

/*
 * Organization to user membership relation provider. Memberships are
 * created, replaced and removed through the OIM_ORGANIZATION_MGMT stored
 * procedures.
 */
public class OrgRelationProviderWithSP extends OIMRelationProvider
	implements MembershipsReplaceable, MembershipsDeletableForOrgs, Previewable,
OrgMembersLookupable 
{

	
	/**
	 * In this class only formatDate reads this pattern, and only to show it, localized, in the
	 * error raised when a date value cannot be parsed; no parsing is done with it here.
	 */
	protected String parseStoredProcDateFormat = "yyyy-MM-dd"; // oracle's
																// specific
																// format
	
	/**
	 * Set up the default behaviour
	 * 
	 * @param repository
	 *            Repository instance
	 * @param entityProvider
	 *            Data Provider for the parent entity
	 * @param containedProvider
	 *            Data Provider for the contained entity
	 * @param parameters
	 *            additional parameters
	 */
	@Override
	public void initialize(Repository repository, 
			DataProvider entityProvider,
			DataProvider containedProvider, 
			HashMap<String, Object> parameters) {
		
		// The parent setup runs before the fields below are assigned, so the values read from
		// parameters here are the ones left in place once initialization ends.
		super.initialize(repository, entityProvider, containedProvider, parameters);
		// Keeps the whole parameter map on the instance, next to the three values taken out of it
		// below.
		this.params = parameters;
		
		// Also assign the relation type
		this.relationType = "OrganizationUser";
		// TABLE, PARENT_ID_COLUMN and CHILD_ID_COLUMN come straight from the "table",
		// "org-id-column" and "user-id-column" entries, and a missing entry leaves its field null.
		// lookup and navigate build their criteria on these column names, so the entries must be
		// present before either of them is called.
		TABLE = (String) parameters.get("table");
		PARENT_ID_COLUMN = (String) parameters.get("org-id-column");
		CHILD_ID_COLUMN = (String) parameters.get("user-id-column");
		
		// Declare the capabilities supported by this provider
		m_capabilities.add(MembershipsReplaceable.class);
		// Together with the line above, each entry names an interface this class implements:
		// MembershipsReplaceable goes with replaceOrgMemberships, MembershipsDeletableForOrgs with
		// deleteMembershipsForOrgs, Previewable with navigatePreview and OrgMembersLookupable with
		// searchMembers.
		m_capabilities.add(MembershipsDeletableForOrgs.class);
		m_capabilities.add(Previewable.class);
		m_capabilities.add(OrgMembersLookupable.class);
	}
	
	
	/**
	 * Finds one membership by matching the org column to orgKey and the user column to userKey,
	 * using the inherited search with start 0 and end -1. The lookup succeeds only when the search
	 * succeeds and returns exactly one relation; zero matches, several matches or a failed search
	 * all give FAILURE with an empty attribute map. On success the attributes are read from the
	 * relation data entry stored under userKey.
	 */
	@Override
	public RelationshipLookupResult lookup(String orgKey,
			String userKey, Set<String> attrNames) {

		// A null attribute set is replaced with an empty one, so search never receives null.
		if (attrNames == null) {
			attrNames = new HashSet<String>();
		} 
		
		SearchCriteria parentCriteria = new SearchCriteria(PARENT_ID_COLUMN, orgKey,
				SearchCriteria.Operator.EQUAL);
		SearchCriteria childCriteria = new SearchCriteria(CHILD_ID_COLUMN, userKey,
				SearchCriteria.Operator.EQUAL);
		
		SearchCriteria criteria = new SearchCriteria(parentCriteria,
				childCriteria, SearchCriteria.Operator.AND);

		RelationshipNavigateResult results = search(criteria, attrNames, 0L, -1L);

		RelationshipLookupResult result = null;

		if (results.getStatus().equals(ProviderResult.Status.SUCCESS)
				&& results.getRelationList().size() == 1) {
			result = new RelationshipLookupResult(results.getStatus(),
					(HashMap) results.getRelationData().get(
							userKey), null);
		} else {
			result = new RelationshipLookupResult(ProviderResult.Status.FAILURE,
					new HashMap<String, Object>(), null);
		}

		return result;
	}
	
	
	/**
	 * Lists the memberships of one organization or of one user through the inherited search, paged
	 * by start and end. The enum name of eType picks the column: a name equal to PARENT matches
	 * the org column, a name equal to CHILD matches the user column, and any other name returns
	 * FAILURE with an empty list and map without searching.
	 */
	@Override
	public RelationshipNavigateResult navigate(String entityKey,
			Navigatable.EntityType eType, Set<String> attrNames, int depth, long start,
			long end, String sortBy, Navigatable.SortOrder order) {

		if (attrNames == null) {
			attrNames = new HashSet<String>();
		}

		SearchCriteria criteria = null;
		if (eType.name().equals(PARENT)) { 
			criteria = new SearchCriteria(PARENT_ID_COLUMN, entityKey,
					SearchCriteria.Operator.EQUAL);
		} else if (eType.name().equals(CHILD)) { 
			criteria = new SearchCriteria(CHILD_ID_COLUMN, entityKey,
					SearchCriteria.Operator.EQUAL);
		} else {
			return new RelationshipNavigateResult(ProviderResult.Status.FAILURE,
					new ArrayList(), new HashMap(), null);
		}
		
		// Order by the numeric user key for this search, then restore the previous ordering
		String searhOrderValue = SEARCH_ORDER_BY;
		// SEARCH_ORDER_BY is instance state that searchMembers also splices into its row_number()
		// clause. The override holds only for the search call below and is put back once that call
		// returns.
		SEARCH_ORDER_BY = "TO_NUMBER(USR_KEY)";
		RelationshipNavigateResult result = search(criteria, attrNames, start,
				end);
		SEARCH_ORDER_BY = searhOrderValue;

		return result;
	}
	

	/**
	 * Public preview entry. It calls searchRules.get(0), so an empty list throws
	 * IndexOutOfBoundsException before any search is made.
	 */
	@Override
	public RelationshipNavigateResult navigatePreview(
			List<SearchRule> searchRules,
			SearchCriteria obligationSearchCriteria, Set<String> attrNames,
			int depth, long start, long end, String sortBy, Navigatable.SortOrder order) {

		final String METHOD_NAME = "navigatePreview";

		List<String> rList = new ArrayList<String>();
		HashMap<String, HashMap<String, Object>> relationShipData = new HashMap<String, HashMap<String, Object>>();
		RelationshipNavigateResult result = new RelationshipNavigateResult(
				ProviderResult.Status.SUCCESS, rList, relationShipData, null);

		// Only the first search rule is evaluated
		result = navigatePreview(searchRules.get(0),
				obligationSearchCriteria, attrNames, depth, start, end, sortBy,
				order);

		return result;
	}
	
	/**
	 * Runs one search rule against the contained entity's provider rather than against the
	 * membership table, so the preview lists the entities the rule matches, not stored
	 * memberships. start, end, sortBy and the converted sort order are passed through unchanged.
	 */
	private RelationshipNavigateResult navigatePreview(
			SearchRule searchRule, SearchCriteria obligationSearchCriteria,
			Set<String> attrNames, int depth, long start, long end,
			String sortBy, Navigatable.SortOrder order) {

		final String METHOD_NAME = "navigatePreview";
		RelationshipNavigateResult result = null;
		List<String> rList = new ArrayList<String>();
		HashMap<String, HashMap<String, Object>> relationShipData = new HashMap<String, HashMap<String, Object>>();
		
		// Search controls for the provider: "dn" holds the search base and "scope" the numeric
		// scope, and each key is added only when the rule supplies a value for it.
		HashMap<String, Object> controls = new HashMap<String, Object>();
		
		String baseDN = searchRule.getSearchBase();
		
		if (baseDN != null) {
			controls.put("dn", baseDN);
		}
		
		// A result of -1 from LDAPUtils.getSearchScope counts as no scope, and then no "scope"
		// entry is added.
		int searchScope = LDAPUtils.getSearchScope(searchRule.getSearchDepth());
		if (searchScope != -1) {
			controls.put("scope", searchScope);
		}
		
		// The obligation criteria are combined with the rule by AND, so they can only narrow what
		// the rule matches; the combined rule replaces the local variable and is the one searched.
		if (obligationSearchCriteria != null) {
			searchRule = new SearchRule(searchRule,
					obligationSearchCriteria, SearchCriteria.Operator.AND);
		}
		
		// The contained provider is cast to Searchable, so it must implement that interface or
		// this line throws ClassCastException.
		DataProviderSearchResult dpsr = ((Searchable) containedEntityDataProvider)
				.search(searchRule, attrNames, start, end, sortBy,
						getEntityOrder(order), controls);

		if (dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) {

			List<DataProviderResult> resultSet = dpsr.getResultSet();

			// Each result is cast to DataProviderLookupResult. Its id goes into the ordered list
			// and its attribute map goes into relationShipData under that id, so the list keeps
			// the provider's order and the map gives lookup by id. An id that comes back twice
			// appears twice in the list but once in the map, holding the later attributes.
			for (DataProviderResult dpr : resultSet) {
				DataProviderLookupResult dplr = (DataProviderLookupResult) dpr;
				String id = dplr.getId();
				rList.add(id);
				relationShipData.put(id, dplr.getResult());
			}

			result = new RelationshipNavigateResult(
					ProviderResult.Status.SUCCESS, rList, relationShipData, null);

			LDAPUtil.traceResults(METHOD_NAME, result);
		} else {
			// On failure the provider's cause and error text are copied onto a FAILURE result
			// whose list and map are empty, since they are filled only in the success branch.
			Throwable e = dpsr.getCause();
			result = new RelationshipNavigateResult(
					ProviderResult.Status.FAILURE, rList, relationShipData, null, e);
			String error = dpsr.getError();
			result.setError(error);
		}

		return result;
	}
	
	public RelationshipModifyResult modify(String parentKey,
			String childKey, HashMap<String, Object> attrs, Date timestamp) {
		return null;
	}


	/**
	 * Removes one membership by wrapping the pair and the date in one-element lists for the bulk
	 * remove below, then reducing its result to a single outcome.
	 */
	public RelationshipRemoveResult remove(String orgKey, String userKey, Date date) {
			
		List<String> orgKeys = new ArrayList<String>(1);
		orgKeys.add(orgKey);
		
		List<String> userKeys = new ArrayList<String>(1);
		userKeys.add(userKey);
		
		List<Date> timestamps = new ArrayList<Date>(1);
		timestamps.add(date);
		
		RelationshipBulkResult rbr = remove(orgKeys, userKeys, timestamps);
		// The bulk call adds one result per pair on success, but on failure it may carry no
		// results at all, and then its error is returned as a failure.
		if (rbr.getResults().isEmpty()) {
			RelationshipRemoveResult error = new RelationshipRemoveResult(
					ProviderResult.Status.FAILURE);
			error.setError(rbr.getError());
			return error;
		}
		// With results present, the first entry decides. On failure its error text, which the bulk
		// call builds as "User Key:<user>,ORG Key:<org> <message>", is passed through.
		ProviderResult pr = (ProviderResult) rbr.getResults().get(0);
		if (pr.getStatus() == ProviderResult.Status.FAILURE) {
			RelationshipRemoveResult error = new RelationshipRemoveResult(
					ProviderResult.Status.FAILURE);
			error.setError(pr.getError());
			return error;
		}
		
		return new RelationshipRemoveResult(pr.getStatus());
	}

	/**
	 * Deletes several memberships in one call to DeleteOrgMemberships, pairing entity1List[i] as
	 * the org key with entity2List[i] as the user key. Lists of different length give FAILURE with
	 * no results and no error text, before any database work. Otherwise the result is SUCCESS with
	 * one result per pair in input order, each SUCCESS or FAILURE. It becomes FAILURE when every
	 * pair is reported in the error text, or when anything throws, in which case it carries the
	 * message and no results.
	 */
	public RelationshipBulkResult remove(List<String> entity1List,
			List<String> entity2List, List<Date> timestamps) {
		
		if (entity1List.size() != entity2List.size()) {
			return new RelationshipBulkResult(ProviderResult.Status.FAILURE);
		}
		
		Object[] orgKeys = new Object[entity1List.size()];
		
		for (int i = 0; i < entity1List.size(); i++) {
			// Org keys become Long values for the number array. The conversion runs outside the
			// try below, so a key that is not a decimal number throws NumberFormatException to the
			// caller instead of being reported in the result. User keys stay strings for the char
			// array.
			orgKeys[i] = new Long(entity1List.get(i));
		}
		
		Object[] userKeys = new Object[entity2List.size()]; 
		for (int i = 0; i < entity2List.size(); i++) {
			userKeys[i] = entity2List.get(i);
		}
		
		RelationshipBulkResult rbr = new RelationshipBulkResult(ProviderResult.Status.FAILURE);

		Connection conn = null;
		CallableStatement cstmt = null;
		// The acting user's key is read before a connection is taken and is passed to the
		// procedure as its third argument.
		String loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
		try {
			conn = getConnection();
			// RoleUtils.getARRAY turns each Java array into a database collection of the named
			// type; both collections are built on the connection that then runs the call.
			ARRAY orgKeysArray = RoleUtils.getARRAY(conn, "OIM_TYP_NUMBERARR",
					orgKeys);
			ARRAY userKeysArray = RoleUtils.getARRAY(conn, "OIM_TYP_CHARARR",
					userKeys);
			
			String returnCodeOutParam = "p_intReturnCode_out";
			String errorMessageOutParam = "p_strErrMessage_out";
			
			// JDBC escape syntax for a procedure call with six placeholders, filled in order by
			// the pre-incremented index: the org array, the user array, the acting user key, the
			// literal "0", then OUT parameters for a BIGINT return code and a VARCHAR error text.
			cstmt = conn
					.prepareCall("{call "
							+ "OIM_ORGANIZATION_MGMT.DeleteOrgMemberships"
							+ "(?,?,?,?,?,?)}");

			int index = 0;
			cstmt.setArray(++index, orgKeysArray);
			cstmt.setArray(++index, userKeysArray);
			cstmt.setString(++index, loggedUserKey);
			cstmt.setString(++index, "0");
			cstmt.registerOutParameter(++index, java.sql.Types.BIGINT);
			cstmt.registerOutParameter(++index, java.sql.Types.VARCHAR);

			// If the single retry fails as well, it is not caught here and goes to the outer
			// catch, which leaves the result as FAILURE with the exception message. Any other
			// SQLException is rethrown to the same place.
			try {
				cstmt.execute();
			} catch (SQLException ee) {
				// Retry once on error code 4068
				if (ee.getErrorCode() == 4068) {
					cstmt.execute();
				} else {
					throw ee;
				}
			}

			if (cstmt != null) {
				// Only the error text in OUT parameter 6 is read, so whether each pair succeeded
				// depends entirely on what getErrorsMap finds in this text.
				String errMsg = cstmt.getString(6);
				// The loop below looks entries up as the user key, an underscore and the org key.
				// The map built from the "Org Key:" text must use that form for a failure to be
				// matched, and a pair with no entry counts as succeeded.
				Map<String, String> errorsMap = RoleUtils.getErrorsMap(
						errMsg, "Org Key:");
				rbr = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);
				boolean allRecordsFailed = true;
				String key = null;
				RelationshipCreateResult result;
				for (int i = 0; i < userKeys.length; i++) {
					// Example: user key "42" with org key 7 gives the key "42_7". The org key
					// prints without decimals because it is a Long.
					key = userKeys[i].toString() + "_" + orgKeys[i].toString();
					if (errorsMap.containsKey(key)) {
						String msg = errorsMap.get(key);
						result = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
						result.setError("User Key:" + userKeys[i].toString()
								+ ",ORG Key:" + orgKeys[i].toString() + " " + msg);
					} else {
						allRecordsFailed = false;
						result = new RelationshipCreateResult(ProviderResult.Status.SUCCESS);
					}
					rbr.addResult(result);
				}

				// Mixed outcomes keep the overall status SUCCESS, and it drops to FAILURE only
				// when no pair succeeded. With empty input lists the procedure still runs, the
				// loop adds nothing and the status stays SUCCESS.
				if (allRecordsFailed && userKeys.length > 0) {
					rbr.setStatus(ProviderResult.Status.FAILURE);
				}
			}
		} catch (Exception e) {
			// Any exception lands here, from array building, the call, the retry or getErrorsMap.
			// rbr keeps its status at that point. A failure before the SUCCESS result is created
			// leaves the initial FAILURE with no results, which is what the single-pair wrappers
			// test for.
			rbr.setError(e.getMessage());
		} finally {
			// The statement is closed and the connection is handed back in separate try blocks, so
			// a failure in one does not skip the other. Errors in either are dropped and do not
			// change the returned result.
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception ee) {
				// do nothing;
			}
			try {
				if (conn != null) {
					returnConnection(conn, true);
				}
			} catch (Exception eee) {
				// do nothing;
			}
		}
		return rbr;
	}
	
	
	
	/**
	 * Adds one membership. The keys and attrs are wrapped in one-element lists and passed straight
	 * to addOrgMemberships, which reads the "oum_rule_based" entry of attrs as the rule flag. A
	 * null attrs map throws NullPointerException there before its try block.
	 */
	public RelationshipCreateResult create(String orgKey, String userKey, HashMap<String, Object> attrs)
	{
		
		List<String> orgKeys = new ArrayList<String>(1);
		orgKeys.add(orgKey);
		
		List<String> userKeys = new ArrayList<String>(1);
		userKeys.add(userKey);

		List<HashMap<String, Object>> attrsList = new ArrayList<HashMap<String,Object>>(1);
		attrsList.add(attrs);
		
		RelationshipBulkResult rbr = addOrgMemberships(orgKeys, userKeys, attrsList);
		// As in remove, a bulk result without row results, which happens when the procedure did
		// not run and return, is returned as a failure with its error.
		if (rbr.getResults().isEmpty()) {
			RelationshipCreateResult error = new RelationshipCreateResult(
					ProviderResult.Status.FAILURE);
			error.setError(rbr.getError());
			return error;
		}
		// The first per-pair result decides the outcome, and when it failed its "User Key:...,ORG
		// Key:..." error text is passed through.
		ProviderResult pr = (ProviderResult) rbr.getResults().get(0);
		if (pr.getStatus() == ProviderResult.Status.FAILURE) {
			RelationshipCreateResult error = new RelationshipCreateResult(
					ProviderResult.Status.FAILURE);
			error.setError(pr.getError());
			return error;
		}
		
		return new RelationshipCreateResult(pr.getStatus());
	}
	
	/**
	 * Bulk add. It checks that the key lists match in length and then defers to addOrgMemberships,
	 * which repeats the check. attrsList supplies the rule flag for each pair by index.
	 */
	public RelationshipBulkResult create(List<String> orgKeysList,
			List<String> userKeysList, List<HashMap<String, Object>> attrsList) {

		if (orgKeysList.size() != userKeysList.size()) {
			return new RelationshipBulkResult(ProviderResult.Status.FAILURE);
		}

		RelationshipBulkResult rbr = addOrgMemberships(
				orgKeysList, userKeysList, attrsList);
		return rbr;
	}
	
	/**
	 * Calls BulkOrgsMemCreate with three parallel arrays: the org keys as numbers, the user keys
	 * as strings and, for each pair, the "oum_rule_based" value from the matching attribute map.
	 * Results follow the bulk remove rules: one result per pair in input order, FAILURE overall
	 * only when every pair is named in the error text, and FAILURE with the exception message and
	 * no results when anything throws.
	 */
	private RelationshipBulkResult addOrgMemberships(
			List<String> orgKeysList, List<String> userKeysList, 
			List<HashMap<String, Object>> attrsList) {
		
		if (orgKeysList.size() != userKeysList.size()) {
			return new RelationshipBulkResult(ProviderResult.Status.FAILURE);
		}
		
		Object[] orgKeys = new Object[orgKeysList.size()];
		
		for (int i = 0; i < orgKeysList.size(); i++) {
			orgKeys[i] = new Long(orgKeysList.get(i));
		}

		Object[] userKeys = new Object[userKeysList.size()]; 
		for (int i = 0; i < userKeysList.size(); i++) {
			userKeys[i] = userKeysList.get(i);
		}
		
		// Each flag is whatever object sits under "oum_rule_based", or null when the map has no
		// such entry. It is sent in the same char array type as the user keys.
		Object[] ruleFlags = new Object[attrsList.size()];
		for (int i = 0; i < attrsList.size(); i++) {
			ruleFlags[i] = attrsList.get(i).get("oum_rule_based");
		}
		
		RelationshipBulkResult rbr = new RelationshipBulkResult(ProviderResult.Status.FAILURE);

		Connection conn = null;
		CallableStatement cstmt = null;
		String loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
		try {
			conn = getConnection();
			// Here the arrays are built directly with ArrayDescriptor and ARRAY on the
			// OracleConnection obtained by unwrap, not through RoleUtils.getARRAY. The call itself
			// still runs on the original connection.
			Connection metaDataConn = conn.unwrap(OracleConnection.class);
			if (metaDataConn == null) {
				throw new Exception("Could not get DB connection from repository");
			}
			ArrayDescriptor arrayDescriptor = ArrayDescriptor.createDescriptor("OIM_TYP_NUMBERARR".toUpperCase(), metaDataConn);
			ARRAY orgKeysArray = new ARRAY(arrayDescriptor, metaDataConn, orgKeys);

			ArrayDescriptor arrayDescriptor1 = ArrayDescriptor.createDescriptor("OIM_TYP_CHARARR".toUpperCase(), metaDataConn);
			ARRAY userKeysArray = new ARRAY(arrayDescriptor1, metaDataConn, userKeys);

			// One descriptor for the char array type serves both the user keys and the rule flags.
			ARRAY ruleFlagsArray = new ARRAY(arrayDescriptor1, metaDataConn, ruleFlags);

			// Seven placeholders: the three arrays, the acting user key, the literal "0", then the
			// BIGINT return code and VARCHAR error text OUT parameters. That is why the error text
			// is read from index 7 here rather than 6.
			cstmt = conn
					.prepareCall("{call "
							+ "OIM_ORGANIZATION_MGMT.BulkOrgsMemCreate"
							+ "(?,?,?,?,?,?,?)}");

			int index = 0;
			cstmt.setArray(++index, orgKeysArray);
			cstmt.setArray(++index, userKeysArray);
			cstmt.setArray(++index, ruleFlagsArray);
			cstmt.setString(++index, loggedUserKey);
			cstmt.setString(++index, "0");
			cstmt.registerOutParameter(++index, java.sql.Types.BIGINT);
			cstmt.registerOutParameter(++index, java.sql.Types.VARCHAR);

			try {
				cstmt.execute();
			} catch (SQLException ee) {
				// Retry once on error code 4068
				if (ee.getErrorCode() == 4068) {
					cstmt.execute();
				} else {
					throw ee;
				}
			}

			if (cstmt != null) {
				String errMsg = cstmt.getString(7);
				Map<String, String> errorsMap = RoleUtils.getErrorsMap(
						errMsg, "Org Key:");
				rbr = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);
				boolean allRecordsFailed = true;
				String key = null;
				RelationshipCreateResult result;
				for (int i = 0; i < userKeys.length; i++) {
					key = userKeys[i].toString() + "_" + orgKeys[i].toString();
					if (errorsMap.containsKey(key)) {
						String msg = errorsMap.get(key);
						result = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
						result.setError("User Key:" + userKeys[i].toString()
								+ ",ORG Key:" + orgKeys[i].toString() + " " + msg);
					} else {
						allRecordsFailed = false;
						result = new RelationshipCreateResult(ProviderResult.Status.SUCCESS);
					}
					rbr.addResult(result);
				}

				if (allRecordsFailed && userKeys.length > 0) {
					rbr.setStatus(ProviderResult.Status.FAILURE);
				}
			}
			
		} catch (Exception e) {
			rbr.setError(e.getMessage());
		} finally {
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception ee) {
				// do nothing;
			}
			try {
				if (conn != null) {
					returnConnection(conn, true);
				}
			} catch (Exception eee) {
				// do nothing;
			}
		}
		
		return rbr;
	}
	
	/**
	 * Replaces memberships through ReplaceOrgMemberships, with the same argument layout, array
	 * building and per-pair result rules as the bulk remove. Which existing memberships get
	 * replaced is decided by the procedure, not by this code.
	 */
	public RelationshipBulkResult replaceOrgMemberships(
			List<String> orgKeysList, List<String> userKeysList) {
		
		if (orgKeysList.size() != userKeysList.size()) {
			return new RelationshipBulkResult(ProviderResult.Status.FAILURE);
		}
		
		Object[] orgKeys = new Object[orgKeysList.size()];
		
		for (int i = 0; i < orgKeysList.size(); i++) {
			// As in the other bulk methods, this conversion runs before the try block, so a
			// non-numeric org key throws NumberFormatException to the caller.
			orgKeys[i] = new Long(orgKeysList.get(i));
		}

		Object[] userKeys = new Object[userKeysList.size()]; 
		for (int i = 0; i < userKeysList.size(); i++) {
			userKeys[i] = userKeysList.get(i);
			
		}
		
		RelationshipBulkResult rbr = new RelationshipBulkResult(ProviderResult.Status.FAILURE);

		Connection conn = null;
		CallableStatement cstmt = null;
		String loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
		try {
			conn = getConnection();
			ARRAY orgKeysArray = RoleUtils.getARRAY(conn, "OIM_TYP_NUMBERARR",
					orgKeys);
			ARRAY userKeysArray = RoleUtils.getARRAY(conn, "OIM_TYP_CHARARR",
					userKeys);
			
			String returnCodeOutParam = "p_intReturnCode_out";
			String errorMessageOutParam = "p_strErrMessage_out";
			
			// ReplaceOrgMemberships takes the same six arguments in the same order as
			// DeleteOrgMemberships, so the error text is again OUT parameter 6.
			cstmt = conn
					.prepareCall("{call "
							+ "OIM_ORGANIZATION_MGMT.ReplaceOrgMemberships"
							+ "(?,?,?,?,?,?)}");

			int index = 0;
			cstmt.setArray(++index, orgKeysArray);
			cstmt.setArray(++index, userKeysArray);
			cstmt.setString(++index, loggedUserKey);
			cstmt.setString(++index, "0");
			cstmt.registerOutParameter(++index, java.sql.Types.BIGINT);
			cstmt.registerOutParameter(++index, java.sql.Types.VARCHAR);

			try {
				cstmt.execute();
			} catch (SQLException ee) {
				// Retry once on error code 4068
				if (ee.getErrorCode() == 4068) {
					cstmt.execute();
				} else {
					throw ee;
				}
			}

			if (cstmt != null) {
				String errMsg = cstmt.getString(6);
				Map<String, String> errorsMap = RoleUtils.getErrorsMap(
						errMsg, "Org Key:");
				rbr = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);
				boolean allRecordsFailed = true;
				String key = null;
				RelationshipCreateResult result;
				for (int i = 0; i < userKeys.length; i++) {
					key = userKeys[i].toString() + "_" + orgKeys[i].toString();
					if (errorsMap.containsKey(key)) {
						String msg = errorsMap.get(key);
						result = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
						result.setError("User Key:" + userKeys[i].toString()
								+ ",ORG Key:" + orgKeys[i].toString() + " " + msg);
					} else {
						allRecordsFailed = false;
						result = new RelationshipCreateResult(ProviderResult.Status.SUCCESS);
					}
					rbr.addResult(result);
				}

				if (allRecordsFailed && userKeys.length > 0) {
					rbr.setStatus(ProviderResult.Status.FAILURE);
				}
			}
		} catch (Exception e) {
			rbr.setError(e.getMessage());
		} finally {
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception ee) {
				// do nothing;
			}
			try {
				if (conn != null) {
					returnConnection(conn, true);
				}
			} catch (Exception eee) {
				// do nothing;
			}
		}
		return rbr;
	}
	
	
	private StoredProcedureCall getAddOrgMembershipsSP(String loggedUserKey, 
			ARRAY orgKeysArray, ARRAY userKeysArray,
			ARRAY ruleFlagsArray, String returnCodeOutParam, String errorMessageOutParam) {

		StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ORGANIZATION_MGMT.BulkOrgsMemCreate");

		spCall.addNamedArgumentValue("p_arOrgKeys", orgKeysArray);
		spCall.addNamedArgumentValue("p_arUserKeys", userKeysArray);
		spCall.addNamedArgumentValue("p_arRuleFlag", ruleFlagsArray);
		spCall.addNamedArgumentValue("p_strUserKey", loggedUserKey);
		spCall.addNamedArgumentValue("p_isCommit", "0");

		spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam,
				Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam,
				String.class);
		spCall.setUsesBinding(true);

		return spCall;
	}
	
	private StoredProcedureCall getReplaceOrgMembershipsSP(String loggedUserKey, 
			ARRAY orgKeysArray, ARRAY userKeysArray, 
			String returnCodeOutParam, String errorMessageOutParam) {
		StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ORGANIZATION_MGMT.ReplaceOrgMemberships");
		
		spCall.addNamedArgumentValue("p_arOrgKeys", orgKeysArray);
		spCall.addNamedArgumentValue("p_arUserKeys", userKeysArray);
		spCall.addNamedArgumentValue("p_strUserKey", loggedUserKey);
		spCall.addNamedArgumentValue("p_isCommit", "0");
		
		spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam,
				Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam,
				String.class);
		spCall.setUsesBinding(true);
		
		return spCall;		
	}
	
	/**
	 * Removes every membership of each listed organization, with no user keys involved. Org keys
	 * are converted to Long before any database work, so a non-numeric key throws
	 * NumberFormatException to the caller. The call and its results are handled by
	 * executeOrgMemsDeleteProcedure.
	 */
	public RelationshipBulkResult deleteMembershipsForOrgs(List<String> orgKeysList) {
   		Object[] orgKeysArray = new Object[orgKeysList.size()];
   		
		for (int i = 0; i < orgKeysList.size(); i++) {
			orgKeysArray[i] = new Long(orgKeysList.get(i));			
		}
				
		return executeOrgMemsDeleteProcedure(orgKeysArray);		
	}
	
	private StoredProcedureCall getBulkOrgMemsDelete(ARRAY orgKeysArray,
			String returnCodeOutParam, String errorMessageOutParam) {

		StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ORGANIZATION_MGMT.BulkOrgMemsDelete");

		spCall.addNamedArgumentValue("p_arOrgKeys", orgKeysArray);
		spCall.addNamedArgumentValue("p_isCommit", "0");

		spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam,
				Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam,
				String.class);
		spCall.setUsesBinding(true);

		return spCall;
	}

	/**
	 * Calls BulkOrgMemsDelete with only the org array and the literal "0"; no acting user key is
	 * passed. It returns one RelationshipRemoveResult per org key in input order, each matched
	 * against the error text by the org key alone.
	 */
	private RelationshipBulkResult executeOrgMemsDeleteProcedure(Object[] orgKeys) {

		RelationshipBulkResult resultBulk = new RelationshipBulkResult(
				ProviderResult.Status.FAILURE);

		Connection conn = null;
		CallableStatement cstmt = null;

		try {
			conn = getConnection();
			ARRAY orgKeysArray = RoleUtils.getARRAY(conn, "OIM_TYP_NUMBERARR",
					orgKeys);
			
			String returnCodeOutParam = "p_intReturnCode_out";
			String errorMessageOutParam = "p_strErrMessage_out";
			
			// Four placeholders: the org array, "0", the BIGINT return code OUT and the VARCHAR
			// error text OUT, so the error text is read from index 4.
			cstmt = conn
					.prepareCall("{call "
							+ "OIM_ORGANIZATION_MGMT.BulkOrgMemsDelete"
							+ "(?,?,?,?)}");
			
			int index = 0;
			cstmt.setArray(++index, orgKeysArray);
			cstmt.setString(++index, "0");
			cstmt.registerOutParameter(++index, java.sql.Types.BIGINT);
			cstmt.registerOutParameter(++index, java.sql.Types.VARCHAR);


			try {
				cstmt.execute();
			} catch (SQLException ee) {
				// Retry once on error code 4068
				if (ee.getErrorCode() == 4068) {
					cstmt.execute();
				} else {
					throw ee;
				}
			}

			if (cstmt != null) {
				String errMsg = cstmt.getString(4);
				Map<String, String> errorsMap = RoleUtils.getErrorsMap(
						errMsg, "Org Key:");
				resultBulk = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);
				boolean allRecordsFailed = true;
				int noOfRevokes = orgKeys.length;
				String key = null;
				for (int i = 0; i < noOfRevokes; i++) {
					// Example: org key 15 is looked up as "15". Error entries must be keyed by the
					// org key alone here, not by the user_org form the pair-based methods use.
					key = orgKeys[i].toString();
					RelationshipRemoveResult result;
					if (errorsMap.containsKey(key)) {
						String msg = errorsMap.get(key);
						result = new RelationshipRemoveResult(ProviderResult.Status.FAILURE);
						result.setError("Org Key :" + key + " " + msg);

					} else {
						result = new RelationshipRemoveResult(ProviderResult.Status.SUCCESS);
						allRecordsFailed = false;
					}
					resultBulk.addResult(result);
				}
				// Same aggregate rule as the pair methods: FAILURE only when no org succeeded. An
				// empty list leaves SUCCESS with no results.
				if (allRecordsFailed && noOfRevokes > 0) {
					resultBulk.setStatus(ProviderResult.Status.FAILURE);
				}
			}
		} catch (Exception e) {
			// An exception thrown before the SUCCESS result is built leaves FAILURE with no
			// per-org results and only this message.
			resultBulk.setError(e.getMessage());
		} finally {
			try {
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception ee) {
				// do nothing;
			}
			try {
				if (conn != null) {
					returnConnection(conn, true);
				}
			} catch (Exception eee) {
				// do nothing;
			}
		}
		return resultBulk;
	}
	
	private StoredProcedureCall getDeleteOrgMembershipsSP(String loggedUserKey, 
			ARRAY orgKeysArray, ARRAY userKeysArray,
			String returnCodeOutParam, String errorMessageOutParam) {

		StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ORGANIZATION_MGMT.DeleteOrgMemberships");

		spCall.addNamedArgumentValue("p_arOrgKeys", orgKeysArray);
		spCall.addNamedArgumentValue("p_arUserKeys", userKeysArray);
		spCall.addNamedArgumentValue("p_strUserKey", loggedUserKey);
		spCall.addNamedArgumentValue("p_isCommit", "0");

		spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam,
				Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam,
				String.class);
		spCall.setUsesBinding(true);

		return spCall;
	}
	
	/**
	 * Pages through the users that belong to one organization. It builds one SQL statement over
	 * usr joined to org_user_memberships on usr_key, limited to oum.act_key equal to orgKey and,
	 * when criteria is given, to the filter built from it. Returned rows carry the requested user
	 * columns plus oum_rule_based, with usr_key as the id. Errors while building or running the
	 * query are thrown as RuntimeException rather than returned as a failure result.
	 */
	@Override
	public DataProviderSearchResult searchMembers(String orgKey,
			SearchCriteria criteria, Set<String> userRetAttrs, 
			long start, long end, String sortAttrName,
			OrgMembersLookupable.SortOrder order, Map<String, AttributeDefinition> userAttrDef,
			OrgMembersLookupable.MemberShipType memberShipType) {
		
		// An end of -1 means no paging. Any other value wraps the query so that only rows numbered
		// start through end come back, counting from 1 with both ends included. Example: start 11
		// and end 20 return the second page of ten.
		boolean hasPaging = (end != -1);
		final String METHOD_NAME = "searchMembers";

		DataProviderSearchResult dpsr = null;
		
		// Alias prefix for the returned columns. getWhereClause is given "usr" without the dot and
		// adds it itself.
		String userTableAlias = "usr.";
		
		// The map carries the user attribute types under "ATTR_DATA_TYPES" and "usr_key" under
		// "id_column". getWhereClause passes it to isDate, and getResult takes the row id column
		// from it.
		Map<String, Object> convertedAttrTypesToMap = 
			convertUserAttributeTypesToMap(userAttrDef);
		
		StringBuffer sqlStmt = new StringBuffer();
		String whereClause = null;
		List<Object> pstmtArgs = new ArrayList<Object>();


		sqlStmt.append("select  ");

		// With paging, the outer select reads everything from an inner select that numbers rows by
		// SEARCH_ORDER_BY ascending. navigate changes that same field while its own search runs.
		if (hasPaging) {
			sqlStmt.append(" * from ( select row_number() over (order by ");
			sqlStmt.append(SEARCH_ORDER_BY);
			sqlStmt.append(" asc) as rownumber, ");
		}

		// The filter text is built before the column list is written, but its bind values wait in
		// pstmtArgs. They are bound later, after the org key, which matches where the filter sits
		// in the SQL.
		if (criteria != null) {
			try {

				// If building the filter fails with one of these checked exceptions, the search
				// stops with a RuntimeException.
				whereClause = getWhereClause(criteria, "usr", pstmtArgs,
						convertedAttrTypesToMap);
			} catch (tcAPIException e) {
				throw new RuntimeException(e);
			} catch (tcClientDataAccessException e) {
				throw new RuntimeException(e);
			} catch (tcDataAccessException e) {
				throw new RuntimeException(e);
			} catch (tcDataSetException e) {
				throw new RuntimeException(e);
			}
		}

		
		// Add in the return columns
		addReturnColumnsToQuery(sqlStmt, userTableAlias, userRetAttrs);
		
		// Adding oum_rule_based to the caller's set makes getResult read the column selected on
		// the next line. The set passed in is changed in place, so it must be mutable.
		userRetAttrs.add("oum_rule_based");

		// The first placeholder is oum.act_key, which is why the org key is bound before any
		// filter value.
		sqlStmt.append(" , oum.oum_rule_based from usr usr, org_user_memberships oum " +
				"where usr.usr_key=oum.usr_key and oum.act_key=? ");

		// A null or empty filter adds nothing. Otherwise the filter is wrapped in parentheses so
		// that an OR inside it cannot bind with the join condition.
		if (whereClause != null && !whereClause.equals("")) {
			sqlStmt.append(" and (").append(whereClause).append(") ");
		}

		// Sorting by sortAttrName applies only when order is given; the name passes
		// checkColumnName and gets the "usr." prefix. With paging this ORDER BY sits inside the
		// inner select, while the row numbers that choose the page still come from
		// SEARCH_ORDER_BY.
		if (order != null) {
			addSorting2(sqlStmt, sortAttrName, order);
		}

		// Add the paging fragment if required.

		if (hasPaging) {
			// Closes the inner select. Its two placeholders take start and end, which are bound
			// last.
			sqlStmt.append(" ) where rownumber between ? and ? ");
		}

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		try {
			con = getConnection();
			pstmt = con.prepareStatement(sqlStmt.toString());

			int count = 1;
			// orgKey must parse as an int. Otherwise the NumberFormatException is wrapped in a
			// RuntimeException, and the outer catch wraps that once more.
			int rolKey = -1;
			try {
				rolKey = Integer.parseInt(orgKey);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			pstmt.setObject(count++, Integer.valueOf(rolKey));

			for (Object arg : pstmtArgs) {
				// Filter arguments are bound as strings, or as an array for a collection, in the
				// order getWhereClause appended them, which must match the order of their placeholders.
				if (arg instanceof Collection) {
					// A collection, which only an IN or NOT_IN filter produces, is bound as an
					// OIM_TYP_CHARARR array so the TABLE(?) subquery can read it.
					pstmt.setArray(count++, RoleUtils.getARRAY(con, "OIM_TYP_CHARARR",
							((Collection) arg).toArray()));
				} else {
					pstmt.setObject(count++, arg.toString());
				}
			}

			if (hasPaging) {
				pstmt.setLong(count++, start);
				pstmt.setLong(count++, end);
			}

			// Only the SQL text with its placeholders is logged; the bound values do not appear.
			Log.LOGGER.log(Level.FINE, this.getClass().getName(), sqlStmt.toString());
			long startTime = -1;
			// Timing and the perf line on standard output happen only when
			// RoleManagerUtils.isDebugPerf() is on; otherwise startTime stays -1.
			if (RoleManagerUtils.isDebugPerf()) {
				startTime = RoleManagerUtils.startTime();
			}
			rset = pstmt.executeQuery();

			if (RoleManagerUtils.isDebugPerf()) {
				long endTime = RoleManagerUtils.elapsedTime(startTime);
				StringBuffer perfLog = new StringBuffer();
				perfLog.append("RM_DEBUG_PERF - ")
						.append(RoleManagerUtils.timestamp());
				perfLog.append(" - searchMembers roleKey = ").append(orgKey)
						.append(", criteria = ").append(criteria);
				perfLog.append(", query = ").append(sqlStmt).append(" -- time = ")
						.append(endTime);
				System.out.println(perfLog.toString());
			}

			// getResult maps each row to a DataProviderLookupResult. All rows go into one SUCCESS
			// result, including when there are none.
			List<DataProviderResult> rList = getResult(rset, userRetAttrs,
					convertedAttrTypesToMap);

			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"rList.size() = " + rList.size());
			dpsr = new DataProviderSearchResult(
					DataProviderResult.Status.SUCCESS, rList);
		} catch (Exception e) {
			// Any failure in this block, SQL errors included, becomes an unchecked
			// RuntimeException, thrown after the finally block has released the result set,
			// statement and connection.
			throw new RuntimeException(e);
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
			} catch (Exception ex) {
				;
			} // ignore
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception ex) {
				;
			} // ignore
			try {
				if (con != null) {
					returnConnection(con, true);
				}
			} catch (Exception ex) {
				;
			} // ignore
		}

		return dpsr;
	}

	/**
	 * Appends ORDER BY on the user table column: ASCENDING gives "asc", and any other value of
	 * order gives "desc".
	 */
	private void addSorting2(StringBuffer sqlStmt, String sortAttrName,
			OrgMembersLookupable.SortOrder order) {
		sqlStmt.append(" order by " + "usr." + checkColumnName(sortAttrName));
		if (order == OrgMembersLookupable.SortOrder.ASCENDING) {
			sqlStmt.append(" asc");
		} else {
			sqlStmt.append(" desc");
		}
	}

	/**
	 * Builds the parameter map that getWhereClause and getResult read. "ATTR_DATA_TYPES" maps each
	 * attribute name to the type string of its definition, and "id_column" names usr_key as the
	 * row id. userAttrDef must be non-null.
	 */
	private Map<String, Object> convertUserAttributeTypesToMap(
			final Map<String, AttributeDefinition> userAttrDef) {

		Map<String, Object> returnValue = new HashMap<String, Object>();

		Map<String, String> userAttrTODataTypeMap = new HashMap<String, String>();

		for (String attrName : userAttrDef.keySet()) {
			userAttrTODataTypeMap.put(attrName, userAttrDef.get(attrName)
					.getType());
		}

		returnValue.put("ATTR_DATA_TYPES", userAttrTODataTypeMap);
		
		returnValue.put("id_column", "usr_key");
		
		
		return returnValue;
	}

	/**
	 * Add the attributes to return to the internal query
	 * 
	 * @param sqlStmt
	 *            the string buffer representing the sql statement
	 * @param userTableAlias
	 *            the alias prefix of the user table
	 * @param userRetAttrs
	 *            the list of user attributes to return
	 */
	private void addReturnColumnsToQuery(StringBuffer sqlStmt,
			String userTableAlias, Set<String> userRetAttrs) {

		// Each returned attribute becomes "usr.<name>," after checkColumnName, in the set's
		// iteration order. Example: {usr_login, usr_key} gives "usr.usr_login,usr.usr_key " once
		// the trailing comma is dropped.
		for (String retAttr : userRetAttrs) {
			sqlStmt.append(userTableAlias + checkColumnName(retAttr) + ",");
		}

		// Removes the comma after the last column, which assumes at least one attribute was
		// appended.
		sqlStmt.deleteCharAt(sqlStmt.length() - 1);
		sqlStmt.append(" ");
	}

	/**
	 * Verifies that the given name is a plain SQL column identifier.
	 */
	private static String checkColumnName(String name) {
		// Accepts a letter or underscore followed by letters, digits, "_", "$" or "#", so every
		// column name spliced into SQL text here is a bare identifier. "usr_login" passes.
		// "usr.login", "1col", null and any name with spaces or quotes throw RuntimeException with
		// message IAM-0011024.
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_$#]*")) {
			throw new RuntimeException(
					LRB.DEFAULT.getString("IAM-0011024"));
		}
		return name;
	}

	/**
	 * Turns each result row into a SUCCESS DataProviderLookupResult, using the column named by
	 * "id_column" in params as the id and each non-null name in attrs as a column to read. Columns
	 * are looked up by name, so every attribute must match a selected column label or getObject
	 * throws SQLException.
	 */
	private List<DataProviderResult> getResult(final ResultSet rset,
			final Set<String> attrs, final Map<String, Object> params)
			throws SQLException, ConfigManagerException,
			NoSuchEntityException, NoSuchAttributeException,
			InvalidLookupException {

		long startTime = -1;
		if (RoleManagerUtils.isDebugPerf()) {
			startTime = RoleManagerUtils.startTime();
		}

		List<DataProviderResult> results = new ArrayList<DataProviderResult>();

		// The set is copied to an array once, so the same column order is used for every row.
		Object[] attr_list = attrs.toArray();

		while (rset.next()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			// The id column must be among the selected columns or getString throws SQLException,
			// so callers of searchMembers need usr_key in userRetAttrs.
			String id = rset.getString((String) params.get("id_column"));

			for (Object attrName : attr_list) {
				if (attrName != null) {
					// The Oracle driver's TIMESTAMP and java.sql.Timestamp both become
					// java.util.Date, losing anything finer than a millisecond. NUMBER values
					// arrive as BigDecimal and become Long with any fraction cut off, so 12.7
					// becomes 12.
					Object content = rset.getObject((String) attrName);
					// If we are dealing with a date, we need to convert
					if (content instanceof TIMESTAMP) {
						row.put((String) attrName, new Date(
								((TIMESTAMP) content).timestampValue()
										.getTime()));
					} else if (content instanceof Timestamp) {
						row.put((String) attrName, new Date(
								((Timestamp) content).getTime()));
					} else if (content instanceof BigDecimal) {
						row.put((String) attrName, new Long(
								((BigDecimal) content).longValue()));
					} else {
						row.put((String) attrName, content);
					}
				}
			}

			// Move the modify timestamp out of the row data
			Date timestamp = null;

			// The timestamp is moved out of the row only when params names a
			// "modify_timestamp_column" that is in attrs. The map from
			// convertUserAttributeTypesToMap has no such key, so for searchMembers the timestamp
			// stays null.
			if (attrs.contains(params.get("modify_timestamp_column"))) {
				timestamp = (Date) row.remove(params
						.get("modify_timestamp_column"));
			}

			results.add(new DataProviderLookupResult(
					DataProviderResult.Status.SUCCESS, id, row, timestamp));
		}

		if (RoleManagerUtils.isDebugPerf()) {
			long endTime = RoleManagerUtils.elapsedTime(startTime);
			StringBuffer perfLog = new StringBuffer();
			perfLog.append("RM_DEBUG_PERF - ")
					.append(RoleManagerUtils.timestamp());
			perfLog.append(" - getResult results size = ").append(results.size());
			perfLog.append(" -- time = ").append(endTime);
			System.out.println(perfLog.toString());
		}

		return results;
	}

	/**
	 * Recursively turns a SearchCriteria tree into WHERE clause text. It appends one value to
	 * pstmtArgs for each "?" it writes, in the order the placeholders appear. Column names are
	 * checked by checkColumnName and qualified with table, and values are always bound rather than
	 * spliced. A criteria tree that breaks the shape rules checked first throws RuntimeException
	 * with message IAM-0011024.
	 */
	private String getWhereClause(SearchCriteria criteria, String table, 
			List<Object> pstmtArgs, Map<String, Object> entityParams) throws tcDataSetException, tcAPIException, tcDataAccessException,
			tcClientDataAccessException {
		Object arg1 = criteria.getFirstArgument();
		Object arg2 = criteria.getSecondArgument();
		SearchCriteria.Operator op = criteria.getOperator();

		// AND, OR and UNION_ALL need a nested criteria on both sides.
		if (((op == SearchCriteria.Operator.AND)
				|| (op == SearchCriteria.Operator.OR) || (op == SearchCriteria.Operator.UNION_ALL))
				&& (!(arg1 instanceof SearchCriteria) || !(arg2 instanceof SearchCriteria))) {
			throw new RuntimeException(
					LRB.DEFAULT.getString("IAM-0011024"));
		}
		// IN and NOT_IN need a column name on the left. On the right they need either a UNION_ALL
		// criteria, used as a subquery, or a non-empty collection of values; anything else is
		// rejected, an empty collection included.
		if (((op == SearchCriteria.Operator.IN) || (op == SearchCriteria.Operator.NOT_IN))
				&& ((!(arg1 instanceof String))
						|| (((arg2 instanceof SearchCriteria) && 
								(((SearchCriteria) arg2).getOperator() != SearchCriteria.Operator.UNION_ALL))
								|| (((arg2 instanceof Collection) && (((Collection) arg2).isEmpty()))) || ((!(arg2 instanceof Collection)) && (!(arg2 instanceof SearchCriteria)))))) {
			throw new RuntimeException(
					LRB.DEFAULT.getString("IAM-0011024"));
		}
		// IN_HIERARCHY and TABLE_OF_NUMBER need a column name and a non-empty collection.
		if (((op == SearchCriteria.Operator.IN_HIERARCHY)
				|| (op == SearchCriteria.Operator.TABLE_OF_NUMBER)) && (((!(arg1 instanceof String)) || (!(arg2 instanceof Collection))) || (((Collection) arg2).isEmpty()))) {
			throw new RuntimeException(
					LRB.DEFAULT.getString("IAM-0011024"));
		}
		// Every comparison and pattern operator needs a column name as its first argument.
		if (((op == SearchCriteria.Operator.GREATER_THAN)
				|| (op == SearchCriteria.Operator.GREATER_EQUAL)
				|| (op == SearchCriteria.Operator.LESS_EQUAL)
				|| (op == SearchCriteria.Operator.LESS_THAN)
				|| (op == SearchCriteria.Operator.EQUAL)
				|| (op == SearchCriteria.Operator.NOT_EQUAL)
				|| (op == SearchCriteria.Operator.CONTAINS)
				|| (op == SearchCriteria.Operator.DOES_NOT_CONTAIN)
				|| (op == SearchCriteria.Operator.BEGINS_WITH)
				|| (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH)
				|| (op == SearchCriteria.Operator.ENDS_WITH) || (op == SearchCriteria.Operator.DOES_NOT_END_WITH))
				&& (!(arg1 instanceof String))) {
			throw new RuntimeException(
					LRB.DEFAULT.getString("IAM-0011024"));
		}
		// Pattern operators also need a string value, since that value is wrapped in % wildcards
		// further down.
		if (((op == SearchCriteria.Operator.CONTAINS)
				|| (op == SearchCriteria.Operator.DOES_NOT_CONTAIN)
				|| (op == SearchCriteria.Operator.BEGINS_WITH)
				|| (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH)
				|| (op == SearchCriteria.Operator.ENDS_WITH) || (op == SearchCriteria.Operator.DOES_NOT_END_WITH))
				&& (!(arg2 instanceof String))) {
			throw new RuntimeException(
					LRB.DEFAULT.getString("IAM-0011024"));
		}

		// UNION_ALL is allowed only between two IN_HIERARCHY or TABLE_OF_NUMBER criteria on the
		// same non-null column.
		if (op == SearchCriteria.Operator.UNION_ALL) {
			SearchCriteria sc1 = (SearchCriteria) arg1;
			SearchCriteria sc2 = (SearchCriteria) arg2;
			
			if (((sc1.getOperator() != SearchCriteria.Operator.TABLE_OF_NUMBER)
					&& (sc1.getOperator() != SearchCriteria.Operator.IN_HIERARCHY))
					|| ((sc2.getOperator() != SearchCriteria.Operator.TABLE_OF_NUMBER)
							&& (sc2.getOperator() != SearchCriteria.Operator.IN_HIERARCHY))
					|| (null == sc1.getFirstArgument())
					|| (!(sc1.getFirstArgument().equals(sc2.getFirstArgument())))) {
				throw new RuntimeException(
						LRB.DEFAULT.getString("IAM-0011024"));
			}
		}

		String arg1Str = null;
		String arg2Str = null;
		boolean like = false;
		boolean nullValue = false;
		// isCaseInsensitive is never changed, so the UPPER(...) forms below are the ones generated
		// and text matching ignores case.
		boolean isCaseInsensitive = true;

		// Each nested criteria collects its values in its own list, which is then appended. The
		// left side's values therefore come before the right side's, just as its text does.
		if (arg1 instanceof SearchCriteria) {
			List<Object> pstmtArgs1 = new ArrayList<Object>();
			arg1Str = getWhereClause((SearchCriteria) arg1, table, pstmtArgs1, entityParams);
			if (pstmtArgs1.size() > 0) {
				pstmtArgs.addAll(pstmtArgs1);
			}
		} else {
			// A first argument that is not a criteria is taken as the column name and must pass
			// checkColumnName.
			arg1Str = checkColumnName(arg1.toString());
		}

		if (arg2 instanceof SearchCriteria) {
			List<Object> pstmtArgs2 = new ArrayList<Object>();
			arg2Str = getWhereClause((SearchCriteria) arg2, table, pstmtArgs2, entityParams);
			if (pstmtArgs2.size() > 0) {
				pstmtArgs.addAll(pstmtArgs2);
			}
		} else if (arg2 instanceof java.util.Date) {
			// A Date value becomes "yyyy-MM-dd" text with no time part and skips escaping, so it
			// never sets like.
			Date date = (java.util.Date) arg2;
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			arg2Str = format.format(date);
		} else if (arg2 == null) {
			// A null value makes EQUAL produce IS NULL and NOT_EQUAL produce IS NOT NULL, with no
			// bind value.
			nullValue = true;
		} else {
			arg2Str = arg2.toString();
			String escStr = escapeFilterValue(arg2Str);
			// escapeFilterValue is inherited. When it returns a different string, the escaped text
			// is what gets bound, and EQUAL and NOT_EQUAL switch to LIKE with backslash as the
			// escape character; otherwise they use plain = and !=.
			if (!escStr.equals(arg2Str)) {
				like = true;
			}
			arg2Str = escStr;
		}

		StringBuilder sb = new StringBuilder();

		// AND and OR only join the already rendered sides in parentheses; their values were
		// appended during the recursion above.
		if (op == SearchCriteria.Operator.AND) {
			sb.append("( " + arg1Str + " AND " + arg2Str + " )");
		} else if (op == SearchCriteria.Operator.OR) {
			sb.append("( " + arg1Str + " OR " + arg2Str + " )");
		} else if (op == SearchCriteria.Operator.EQUAL) {
			if (like) {
				arg1Str = table + "." + arg1Str;
				if (isCaseInsensitive) {
					sb.append("UPPER(" + arg1Str
							+ ") LIKE (UPPER(?))   ESCAPE '\\'");
				} else {
					sb.append(arg1Str + " LIKE ?  ESCAPE '\\'");
				}
				pstmtArgs.add(arg2Str);
			} else if (nullValue) {
				arg1Str = table + "." + arg1Str;
				sb.append(arg1Str + " IS NULL");
			} else {
				// isDate, given the attribute types map, decides whether the column holds dates.
				// Date columns are matched against the whole calendar day instead of compared as
				// text.
				if (!isDate(arg1Str, entityParams)) {
					arg1Str = table + "." + arg1Str;
					if (isCaseInsensitive) {
						sb.append("UPPER(" + arg1Str + ") = (UPPER(?))");
					} else {
						sb.append(arg1Str + " = ?");
					}
					pstmtArgs.add(arg2Str);
				} else {
					// formatDate turns the value into the base date text that the time suffixes
					// are appended to. A value it cannot parse raises tcAPIException, which
					// searchMembers wraps in a RuntimeException.
					String baseDate = formatDate(arg2Str);
					// On Oracle the bound text goes through to_date with the 'yyyy-mm-dd
					// hh24:mi:ss' mask that matches the suffixes. Other databases get the same
					// text bound directly.
					if (getDatabase().getDatabaseProductName().equals("Oracle")) {
						sb.append("( " + table + "." + arg1Str + " >= "
								+ " to_date(" 
								+ "?,'yyyy-mm-dd hh24:mi:ss')"
								+ " and " + table + "." + arg1Str
								+ " <= to_date(" 
								+ "?,'yyyy-mm-dd hh24:mi:ss')" 
								+ " )");
						// Example: base date D gives the bounds "D 00:00:00" and "D 23:59:59", so
						// any time on that day matches EQUAL.
						pstmtArgs.add(baseDate + " 00:00:00");
						pstmtArgs.add(baseDate + " 23:59:59");
					} else {
						sb.append("( " + table + "." + arg1Str + " >= ? and "
								+ table + "." + arg1Str + " <= ? )");
						pstmtArgs.add(baseDate + " 00:00:00");
						pstmtArgs.add(baseDate + " 23:59:59");
					}
				}
			}
			like = false;
		} else if (op == SearchCriteria.Operator.GREATER_THAN) {
			// For dates, GREATER_THAN compares against the last second of the day, so only later
			// days match. GREATER_EQUAL below uses the first second, so the day itself matches
			// too.
			if (!isDate(arg1Str, entityParams)) {
				arg1Str = table + "." + arg1Str;

				sb.append(arg1Str + " > ?");
				pstmtArgs.add(arg2Str);
			} else {
				String baseDate = formatDate(arg2Str);
				if (getDatabase().getDatabaseProductName().equals("Oracle")) {
					sb.append(table + "." + arg1Str + " > "
							+ " to_date(" 
							+ "?,'yyyy-mm-dd hh24:mi:ss')");
					pstmtArgs.add(baseDate + " 23:59:59");
				} else {
					sb.append(table + "." + arg1Str + " > ?");
					pstmtArgs.add(baseDate + " 23:59:59");
				}
			}
		} else if (op == SearchCriteria.Operator.GREATER_EQUAL) {
			if (!isDate(arg1Str, entityParams)) {
				arg1Str = table + "." + arg1Str;

				sb.append(arg1Str + " >= ?");
				pstmtArgs.add(arg2Str);
			} else {
				String baseDate = formatDate(arg2Str);

				if (getDatabase().getDatabaseProductName().equals("Oracle")) {
					sb.append(table + "." + arg1Str + " >= "
							+ " to_date(" 
							+ "?,'yyyy-mm-dd hh24:mi:ss')");
					pstmtArgs.add(baseDate + " 00:00:00");
				} else {
					sb.append(table + "." + arg1Str + " >= ?");
					pstmtArgs.add(baseDate + " 00:00:00");
				}
			}
		} else if (op == SearchCriteria.Operator.LESS_THAN) {
			// For dates, LESS_THAN uses the first second of the day and so excludes that day.
			// LESS_EQUAL below uses the last second and includes it.
			if (!isDate(arg1Str, entityParams)) {
				arg1Str = table + "." + arg1Str;

				sb.append(arg1Str + " < ?");
				pstmtArgs.add(arg2Str);
			} else {
				String baseDate = formatDate(arg2Str);
				if (getDatabase().getDatabaseProductName().equals("Oracle")) {
					sb.append(table + "." + arg1Str + " < "
							+ " to_date(" 
							+ "?,'yyyy-mm-dd hh24:mi:ss')");
					pstmtArgs.add(baseDate + " 00:00:00");
				} else {
					sb.append(table + "." + arg1Str + " < ?");
					pstmtArgs.add(baseDate + " 00:00:00");
				}
			}
		} else if (op == SearchCriteria.Operator.LESS_EQUAL) {
			if (!isDate(arg1Str, entityParams)) {
				arg1Str = table + "." + arg1Str;

				sb.append(arg1Str + " <= ?");
				pstmtArgs.add(arg2Str);
			} else {
				String baseDate = formatDate(arg2Str);
				if (getDatabase().getDatabaseProductName().equals("Oracle")) {
					sb.append(table + "." + arg1Str + " <= "
							+ " to_date(" 
							+ "?,'yyyy-mm-dd hh24:mi:ss')");
					pstmtArgs.add(baseDate + " 23:59:59");
				} else {
					sb.append(table + "." + arg1Str + " <= ?");
					pstmtArgs.add(baseDate + " 23:59:59");
				}
			}
		} else if (op == SearchCriteria.Operator.NOT_EQUAL) {
			// NOT_EQUAL also keeps rows whose column is null, since a null column would fail both
			// the NOT LIKE and the != test.
			if (like) {
				arg1Str = table + "." + arg1Str;
				if (isCaseInsensitive) {
					sb.append("(" + arg1Str + " IS NULL OR UPPER(" + arg1Str
							+ ") NOT LIKE (UPPER(?))  ESCAPE '\\')");
				} else {
					sb.append("(" + arg1Str + " IS NULL OR " + arg1Str
							+ " NOT LIKE ? ESCAPE '\\')");
				}
				pstmtArgs.add(arg2Str);
			} else if (nullValue) {
				arg1Str = table + "." + arg1Str;
				sb.append(arg1Str + " IS NOT NULL");
			} else {
				if (!isDate(arg1Str, entityParams)) {
					arg1Str = table + "." + arg1Str;
					if (isCaseInsensitive) {
						sb.append("(" + arg1Str + " IS NULL OR UPPER(" + arg1Str
								+ ") != (UPPER(?)))");
					} else {
						sb.append("(" + arg1Str + " IS NULL OR " + arg1Str
								+ " != ?)");
					}
					pstmtArgs.add(arg2Str);
				} else {
					// For a date column, NOT_EQUAL matches anything before or after the day's
					// range, or null: the complement of the EQUAL range.
					String baseDate = formatDate(arg2Str);

					if (getDatabase().getDatabaseProductName().equals("Oracle")) {
						sb.append("("
								+ table
								+ "."
								+ arg1Str
								+ " < "
								+ " to_date(" 
								+ "?,'yyyy-mm-dd hh24:mi:ss') or "
								+ table
								+ "."
								+ arg1Str
								+ " > to_date(" 
								+ "?,'yyyy-mm-dd hh24:mi:ss') or " + table + "."
								+ arg1Str + " IS NULL )");
						pstmtArgs.add(baseDate + " 00:00:00");
						pstmtArgs.add(baseDate + " 23:59:59");
					} else {
						sb.append("(" + table + "." + arg1Str + " < " + "? or "
								+ table + "." + arg1Str + " > ? or " + table
								+ "." + arg1Str + " IS NULL)");
						pstmtArgs.add(baseDate + " 00:00:00");
						pstmtArgs.add(baseDate + " 23:59:59");
					}
				}
			}
			like = false;
		} else if ((op == SearchCriteria.Operator.CONTAINS)
				|| (op == SearchCriteria.Operator.DOES_NOT_CONTAIN)
				|| (op == SearchCriteria.Operator.BEGINS_WITH)
				|| (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH)
				|| (op == SearchCriteria.Operator.ENDS_WITH)
				|| (op == SearchCriteria.Operator.DOES_NOT_END_WITH)) {

			// Pattern operators always bind a LIKE value, built from the escaped text with
			// wildcards added.
			arg1Str = table + "." + arg1Str;

			String sqlOperator = " LIKE ";

			if ((op == SearchCriteria.Operator.DOES_NOT_CONTAIN)
					|| (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH)
					|| (op == SearchCriteria.Operator.DOES_NOT_END_WITH)) {
				sqlOperator = " NOT LIKE ";
			}

			if (isCaseInsensitive) {
				sb.append("UPPER(").append(arg1Str).append(")")
						.append(sqlOperator).append("(UPPER(?))  ESCAPE '\\'");
			} else {
				sb.append(arg1Str).append(sqlOperator)
						.append("?  ESCAPE '\\'");
			}

			// Example for the value "abc": CONTAINS binds "%abc%", BEGINS_WITH binds "abc%" and
			// ENDS_WITH binds "%abc". The DOES_NOT forms bind the same text under NOT LIKE.
			StringBuffer attrValue = new StringBuffer("%").append(arg2Str)
					.append("%");
			if ((op == SearchCriteria.Operator.BEGINS_WITH)
					|| (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH)) {
				attrValue = new StringBuffer(arg2Str).append("%");
			} else if ((op == SearchCriteria.Operator.ENDS_WITH)
					|| (op == SearchCriteria.Operator.DOES_NOT_END_WITH)) {
				attrValue = new StringBuffer("%").append(arg2Str);
			}

			pstmtArgs.add(attrValue.toString());

		} else if ((op == SearchCriteria.Operator.IN)
				|| (op == SearchCriteria.Operator.NOT_IN)) {

			// IN maps to "in" or "exists", and NOT_IN maps to "not in" or "not exists".
			String inOrNotIn = (op == SearchCriteria.Operator.IN) ? "in" : "not in";
			String existOrNotExist = (op == SearchCriteria.Operator.IN) ? "exists" : "not exists";
			String column = table + "." + arg1Str;

			// A criteria on the right is rendered as a subquery after "in" or "not in".
			if (arg2 instanceof SearchCriteria) {
				sb.append(column).append(" " + inOrNotIn + " (").append(arg2Str)
						.append(")");
			} else {
				// A collection is tested with EXISTS over TABLE(?), comparing each element to the
				// column. The collection object itself goes into pstmtArgs, and searchMembers
				// binds it as an OIM_TYP_CHARARR array.
				Collection values = (Collection) arg2;
				if (!values.isEmpty()) {
					if (isCaseInsensitive) {
						sb.append(existOrNotExist)
								.append(" (SELECT 1 FROM TABLE(?) tab WHERE ")
								.append("UPPER(tab.COLUMN_VALUE)=UPPER(")
								.append(column).append("))");
					} else {
						sb.append(existOrNotExist)
								.append(" (SELECT 1 FROM TABLE(?) tab WHERE ")
								.append("tab.COLUMN_VALUE=").append(column)
								.append(")");
					}
				}
				pstmtArgs.add(arg2);
			}

		} else if (op == SearchCriteria.Operator.UNION_ALL) {
			// Joins the two rendered sides with UNION ALL, each in parentheses.
			sb.append("(").append(arg1Str).append(") UNION ALL (")
					.append(arg2Str).append(")");
		}

		// Both the criteria and the generated text are logged at FINEST.
		Log.LOGGER.finest("Search Criteria : " + criteria);
		Log.LOGGER.finest("SQL Query : " + sb.toString());

		return sb.toString();
	}
	
	/**
	 * Formats the given date string.
	 *
	 * @param val
	 *            the date string to format
	 * @return The string formatted date
	 * @throws tcAPIException
	 *            for any of the exception from parsing.
	 */
	private String formatDate(String val) throws tcAPIException {
		// Delegates to tcDateFormatter.formatDate and returns its text unchanged. Only a
		// ParseException is turned into a different exception.
		try {
			return tcDateFormatter.formatDate(val);
		} catch (ParseException e) {
			// The error carries the parser's message and the localized IAM-0011009 text, which
			// shows the expected pattern taken from parseStoredProcDateFormat.
			SimpleDateFormat sdf = new SimpleDateFormat(parseStoredProcDateFormat,
					Locale.getDefault());
			tcAPIException apiException = new tcAPIException(e.getMessage(), LRB.DEFAULT.getString(
							"IAM-0011009",
							new Object[] { sdf.toLocalizedPattern() }));
			apiException.setSeverity("L");
			throw apiException;
		}
	}

	
}

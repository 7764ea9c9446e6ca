/*
 * Searches a relational entity table and turns each matching row into a DataProviderLookupResult.
 * getSearchFilter walks a SearchCriteria tree recursively and emits a parameterised WHERE clause.
 * It also fills one argument list whose order must match the '?' placeholders it writes. search
 * wraps that clause in a SELECT with the foreign-table joins it needs, optional authorization
 * obligations and row-number paging, then binds the arguments, followed by end and start, in that
 * same order. Hierarchy operators build connect-by queries from the static keyTableNameMapping and
 * keyForeignKeyMapping; user and organization providers resolve those queries into id arrays up
 * front. Subclasses supply params and entityParams, which drive the table and id names, attribute
 * data types and the multi-language sets merged from an MLS_-prefixed companion table.
 */
package oracle.iam.oimdataproviders.impl;

import Thor.API.Exceptions.tcAPIException;

import com.thortech.xl.dataaccess.tcClientDataAccessException;
import com.thortech.xl.dataaccess.tcDataProvider;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcErrorList;
import com.thortech.xl.dataobj.tcErrorReceiver;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.dataobj.util.tcDateFormatter;
import com.thortech.xl.orb.api.tcMapping;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;
import com.thortech.xl.orb.dataaccess.tcError;

import java.math.BigDecimal;
import java.sql.Clob;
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.InvalidLookupException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.oimdataproviders.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.OrganizationScopeObligation;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.api.SearchAuthorizationUtil;
import oracle.iam.platform.entitymgr.provider.rdbms.RDBMSDataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchObligation;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.sql.TIMESTAMP;

import org.eclipse.persistence.sessions.Session;

/**
 * Holds the per-provider state used by search: the connection source, the params and entityParams
 * maps filled by subclasses, an error list fed through the tcErrorReceiver methods, and lazily
 * cached MLS attribute sets. The inherited entityForeign* maps, keyed by table name, describe
 * foreign columns, their aliases, join conditions and outer-join flags.
 */
public abstract class OIMDataProvider extends RDBMSDataProvider implements tcErrorReceiver {

	/**
	 * When set, connections come from this repository and are handed back to it; when null,
	 * getConnection uses the platform operational data source and returnConnection closes the
	 * connection directly.
	 */
	protected Repository repos;
	protected Session session = null;
	/**
	 * Provider settings read by search under the keys table, id_column, optimistic_locking (a
	 * Boolean) and modify_timestamp_column; table and id_column must be present for search to
	 * build a usable statement.
	 */
	protected Map<String, Object> params;	
	/**
	 * Entity metadata: ATTR_DATA_TYPES maps attribute names to type names such as string, number
	 * or date. MLS_ATTR_NAMES and MR_ATTR_NAMES hold sets of attribute names, and DEFAULT_LOCALE
	 * holds a map with a DEFAULT_LANGUAGE entry.
	 */
	protected Map<String, Object> entityParams;

	/**
	 * Collects what addError and addReject accept; only clearErrors empties it.
	 */
	private tcErrorList ioErrorList;
	/**
	 * Stays null until the first getDatabase call fills it.
	 */
	private tcDataBase ioDataBase;

	/**
	 * Caches of the MLS_ATTR_NAMES and MR_ATTR_NAMES sets from entityParams, loaded on first use;
	 * a null lookup leaves the field null, so it is retried on the next call.
	 */
	private Set<String> mlsAttrName;
	private Set<String> mrAttrName;
	
	/**
	 * Passed, together with an OrganizationScopeObligation, to SearchAuthorizationUtil when a
	 * SCOPE criterion is turned into SQL.
	 */
	protected PolicyConstants.Resources m_authzResource = null;
	
	/**
	 * Java pattern shown to the caller, in localized form, when formatDate cannot parse a date
	 * value.
	 */
	protected String parseStoredProcDateFormat = "yyyy-MM-dd";
	/**
	 * The same layout written as a database format mask, where mm is the month; in the Java
	 * pattern above MM is the month and mm would mean minutes.
	 */
	protected String dbStoredProcDateFormat = "yyyy-mm-dd";
	
	protected static final String MLS_PREFIX = "MLS_";
	protected static final String LOCALE_TABLE = "MLS_LOCALE";
	protected static final String LOCALE_ID = "MLS_LOCALE_KEY";
	protected static final String LOCALE_CODE = "MLS_LOCALE_CODE";
	protected static final String LOCALE_OBJ = "OIM_TYP_COL_LOCALE_DATA_OBJ";
	protected static final String LOCALE_ARR = "OIM_TYP_COL_LOCALE_DATA_ARR";
	
	// Common Parameter
	protected static final String INT_NEW_USR_KEY = "p_intNewUserKey_out";
	protected static final String INT_NEW_ORG_KEY = "p_intNewOrgKey_out";
	protected static final String INT_RETURN_CODE = "p_intReturnCode_out";
	protected static final String STR_ERROR_MSG = "p_strErrMessage_out";
	protected static final String INT_USER_KEY = "p_intUserKey";
	protected static final String STR_COLUMN_LIST = "p_strColumnlist";
	protected static final String ARR_COLUMN_VALUE = "p_arColumnValue";
	protected static final String ARR_MLS_COL_VALUE = "p_arMLSColLocaleValue";
	protected static final String B_IS_COMMIT = "p_isCommit";
	protected static final String ARR_USR_LIST = "p_arUSRList";
	protected static final String STR_DATE_FORMAT = "p_strDateFormat";
	protected static final String ARR_COLUMN_LIST = "p_arColumnlist";

	/**
	 * A '*' typed in a filter value is rewritten to the SQL '%' wildcard by escapeFilterValue.
	 */
	protected static final String UI_WILD_CARD = "*";
	protected static final String SQL_WILD_CARD = "%";
	protected static final String LIKE = " LIKE ";
	protected static final String NOT_LIKE = " NOT LIKE ";
	protected static final String TEST_STR = "*";

	/**
	 * Passing this as the end index to search turns paging off, so all matching rows come back
	 * without a row-number wrapper and without ORDER BY.
	 */
	public static final long ALL_ROWS = -1;
	
	/**
	 * Static and shared by every provider instance, keyed by an id column: this map gives the
	 * parent-key column used after connect by prior, and keyTableNameMapping gives the table
	 * selected from. A missing entry is concatenated into the SQL as the text null.
	 */
	public static final Map<String, String> keyForeignKeyMapping = new HashMap<String, String>();
	public static final Map<String, String> keyTableNameMapping = new HashMap<String, String>();



	/**
	 * Starts with an empty error list and no database handle.
	 */
	public OIMDataProvider() {

		ioErrorList = new tcErrorList();
		ioDataBase = null;

	}

	/**
	 * Resolves the database handle on first use and returns the same handle afterwards.
	 */
	public tcDataBase getDatabase() {

		if (ioDataBase == null)
			ioDataBase = XLDatabase.getInstance();

		return ioDataBase;

	}

	public void clearErrors() {
		ioErrorList.clear();
	}

	/**
	 * Only errors whose action is "E" are kept, and they are stored as rejects; null or any other
	 * action is dropped silently.
	 */
	public void addError(tcError poError) {
		if ((poError != null) && (poError.isAction.equals("E")))
			ioErrorList.addReject(poError);
	}

	/**
	 * Keeps rejects whose action is "F" or "R"; null or any other action is ignored.
	 */
	public void addReject(tcError poReject) {
		if ((poReject != null)
				&& ((poReject.isAction.equals("F")) || (poReject.isAction
						.equals("R"))))
			ioErrorList.addReject(poReject);
	}

	/**
	 * Receivers are registered on the internal error list rather than on this provider.
	 */
	public void addErrorReceiver(tcErrorReceiver poErrorReceiver) {
		ioErrorList.addErrorReceiver(poErrorReceiver);
	}

	public void removeErrorReceiver(tcErrorReceiver poErrorReceiver) {
		ioErrorList.removeErrorReceiver(poErrorReceiver);
	}

	/* Derive the column code from the database column name using the cached column map */
	protected String getColumnCode(String psColumnName,
			tcDataProvider database) throws tcAPIException {
		try {
			// Loads the whole field mapping once, keyed by upper-cased lku_field. It shares the
			// map through the ColumnMap cache region, so later calls skip the query.
			String cacheKey = "Column_Names_For_Column_Codes";
			Hashtable columnNameMap = null;
			Object cachedObject = com.thortech.xl.cache.CacheUtil
					.getCachedObject(cacheKey, "ColumnMap");
			if (cachedObject != null) {
				columnNameMap = (Hashtable) cachedObject;
			} else {
				columnNameMap = new Hashtable();
				String msQuery = "select lku_field, lku_type_string_key from lku where lku_type='f'";
				tcDataSet moDs = new tcDataSet();
				moDs.setQuery(database, msQuery);
				moDs.executeQuery();
				for (int i = 0; i < moDs.getRowCount(); i++) {
					moDs.goToRow(i);
					String columnName = moDs.getString("lku_field")
							.toUpperCase();
					String columnCode = moDs.getString("lku_type_string_key");
					columnNameMap.put(columnName, columnCode);
				}

				com.thortech.xl.cache.CacheUtil.putObjectIntoCache(cacheKey,
						columnNameMap, "ColumnMap");
			}
			// The lookup uses psColumnName exactly as given while the keys are upper case, so
			// callers must pass an upper-case name; an unknown name comes back unchanged.
			if (!columnNameMap.containsKey(psColumnName)) {
				return psColumnName;
			} else {
				return (String) columnNameMap.get(psColumnName);
			}
		} catch (tcDataSetException e) {
			throw new tcAPIException(e.getMessage());
		}
	}
	
	/* Derive the column name from code using the lku table and the query cache */
	protected String getColumnName(String psColumnCode, tcDataProvider database)
			throws tcAPIException {
		try {
			// The code is lower-cased and its single quotes are doubled before it goes into the
			// literal, e.g. O'X becomes o''x. The query text is also the cache key, so each
			// distinct code caches its own result set. When no row matches, the code itself is
			// returned.
			String msQuery = "select lku_field "
					+ "from lku where lower(lku_type_string_key)='" + psColumnCode.toLowerCase().replace("'", "''") + "'";
			tcDataSet moDs = com.thortech.xl.cache.CacheUtil
					.getSetCachedQuery(database, msQuery, msQuery, "ColumnMap");
			if (moDs.getRowCount() <= 0) {
				return psColumnCode;
			} else {
				return moDs.getString("lku_field");
			}
		} catch (tcDataSetException e) {
			throw new tcAPIException(e.getMessage());
		}
	}
	
	/**
	 * Translate a MASKED_VALUE type tcMapping list to a COLUMN_VALUE type
	 * tcMapping list
	 */
	public static tcMapping[] getColumnNameMap(tcMapping[] paoMapping,
			tcDataProvider database) throws tcAPIException {

		// Returns one mapping per distinct code, in the order the intermediate map yields its
		// keys. A code without a matching lku row of type 'f' keeps the code as its column name,
		// and values pass through untouched.
		int n = 0;

		StringBuilder msbCodeList = new StringBuilder();

		tcMapping[] paoColToValMapping = null;

		Hashtable moCodeToColumnMap = null;

		// Null or empty input returns an empty array without touching the database or the cache.
		if ((paoMapping == null) || (paoMapping.length == 0)) {
			paoColToValMapping = new tcMapping[0];
			return paoColToValMapping;
		}

		try {

			// Duplicate codes collapse here because the map holds one value per key, so the output
			// can be shorter than the input.
			Map poMap = Util.getMap(paoMapping);

			Iterator i = poMap.keySet().iterator();
			while (i.hasNext()) {
				if (msbCodeList.length() != 0) {
					msbCodeList.append(", ");
				}

				String msColumnCode = i.next().toString();
				// Each code becomes a quoted SQL literal with embedded quotes doubled, producing a
				// list such as 'A', 'B' for the IN clause.
				msbCodeList.append("'" + msColumnCode.replace("'", "''") + "'");
			}

			String msQuery = "select lku_field, lku_type_string_key "
					+ "from lku where lku_type='f' and lku_type_string_key in ("
					+ msbCodeList + ")";

			// The cache key joins the database URL with the query text, so each database and each
			// distinct set of codes gets its own cached code-to-column map.
			String cacheKey = "tcBaseUtility:getColumnNameMaps|"
					+ database.getURL() + "|" + msQuery;

			moCodeToColumnMap = (Hashtable) com.thortech.xl.cache.CacheUtil
					.getCachedObject(cacheKey, "ColumnMap");

			if (moCodeToColumnMap == null) {

				tcDataSet moLKUData = new tcDataSet();

				moCodeToColumnMap = new Hashtable();

				moLKUData.setQuery(database, msQuery);
				moLKUData.executeQuery();

				for (int i1 = 0; i1 < moLKUData.getRowCount(); i1++) {

					moLKUData.goToRow(i1);
					String msLKUColumnCode = moLKUData
							.getString("lku_type_string_key");
					String msLKUColumnName = moLKUData.getString("lku_field");

					moCodeToColumnMap.put(msLKUColumnCode, msLKUColumnName);

				}

				com.thortech.xl.cache.CacheUtil.putObjectIntoCache(cacheKey,
						moCodeToColumnMap, "ColumnMap");

			}

			paoColToValMapping = new tcMapping[poMap.size()];

			Iterator i1 = poMap.keySet().iterator();
			while (i1.hasNext()) {

				String msColumnCode = i1.next().toString();

				String msColumnCodeVal = (String) poMap.get(msColumnCode);
				String msColumnName;

				if (moCodeToColumnMap.containsKey(msColumnCode))
					msColumnName = (String) moCodeToColumnMap.get(msColumnCode);
				else
					msColumnName = msColumnCode;

				paoColToValMapping[n++] = new tcMapping(msColumnName,
						msColumnCodeVal);

			}

		} catch (tcDataSetException e) {
			throw new tcAPIException(e.getMessage());
		} catch (tcDataAccessException e) {
			throw new tcAPIException(e.getMessage());
		} catch (tcClientDataAccessException e) {
			throw new tcAPIException(e.getMessage());
		}

		return paoColToValMapping;

	}
	
	/**
	 * Normalizes a date string through tcDateFormatter. A parse failure becomes a tcAPIException
	 * with severity L whose localized message shows the expected pattern built from
	 * parseStoredProcDateFormat.
	 */
	private String formatDate(String val) throws tcAPIException {
		try {
			return tcDateFormatter.formatDate(val);
		} catch (ParseException e) {
			SimpleDateFormat sdf = new SimpleDateFormat(parseStoredProcDateFormat,
					java.util.Locale.getDefault());
			tcAPIException apiException = new tcAPIException(e.getMessage(),
					LRB.DEFAULT.getString("IAM-0011009", new Object[] {sdf.toLocalizedPattern()}));
			apiException.setSeverity("L");
			throw apiException;
		}
	}

	/**
	 * Only values containing '*' are rewritten; any other value is returned unchanged, which is
	 * how getSearchFilter detects a wildcard search. For ab*c_d the result is ab%c\_d: '*' becomes
	 * '%' first, then backslashes are doubled and '_' gets a backslash, so the inserted '%' stays
	 * a wildcard while '_' and '\' match literally under ESCAPE '\'.
	 */
	private static String escapeFilterValue(String value) {
		if (value.indexOf(UI_WILD_CARD) != -1) {
			String es = value.replace(UI_WILD_CARD, SQL_WILD_CARD);
			String es1 = es.replace("\\", "\\\\");
			String es2 = es1.replace("_", "\\_");
			return es2;
		} else {
			return value;
		}
	}

	protected String getSearchFilter(SearchCriteria criteria, String table,
			List<Object> pstmtArgs, Map<String, Object> entityParams)
			throws tcDataSetException, tcAPIException, tcDataAccessException,
			tcClientDataAccessException {

		// Root entry point. Passing null as the parent operator means an IN_HIERARCHY leaf at the
		// root is wrapped by getInHierarchyCriteria rather than emitted as a bare subquery.
		return getSearchFilter(criteria, table, pstmtArgs, entityParams, null);
	}

	/*
	 * Builds the SQL where clause for a SearchCriteria tree recursively.
	 * 
	 * AND, OR and UNION_ALL nodes combine the filters generated for their two
	 * child criteria; leaf nodes compare an attribute with a value. Values are
	 * added to pstmtArgs as statement parameters.
	 * 
	 * A '*' in a value is mapped to the SQL '%' wildcard and turns EQUAL and
	 * NOT_EQUAL into LIKE and NOT LIKE.
	 */
	protected String getSearchFilter(SearchCriteria criteria, String table,
			List<Object> pstmtArgs, Map<String, Object> entityParams,
			SearchCriteria.Operator parentOperator) throws tcDataSetException,
			tcAPIException, tcDataAccessException, tcClientDataAccessException {

		Object arg1 = criteria.getFirstArgument(); // Attribute name or nested criteria
		Object arg2 = criteria.getSecondArgument(); // Attribute value or nested criteria
		// The checks below throw a RuntimeException before any SQL is built. AND, OR and UNION_ALL
		// need two child criteria. IN and NOT_IN need a string attribute plus a non-empty
		// collection or a UNION_ALL subquery. IN_HIERARCHY and TABLE_OF_NUMBER need a non-empty
		// collection. Comparison and pattern operators need a string attribute, and pattern
		// operators also a string value.
		SearchCriteria.Operator op = criteria.getOperator();

		// Validation
		if (((op == SearchCriteria.Operator.AND)
				|| (op == SearchCriteria.Operator.OR) || (op == SearchCriteria.Operator.UNION_ALL))
				&& (!((arg1 instanceof SearchCriteria) && (arg2 instanceof SearchCriteria)))) {
			throw new RuntimeException(
					LRB.DEFAULT.getString("IAM-0011024"));
		} else if (((op == SearchCriteria.Operator.IN) || (op == SearchCriteria.Operator.NOT_IN))
				&& (!((arg1 instanceof String)
						&& (!(arg2 instanceof SearchCriteria) || ((SearchCriteria) arg2).getOperator() == SearchCriteria.Operator.UNION_ALL)
						&& (!(arg2 instanceof Collection) || !((Collection) arg2).isEmpty())
						&& ((arg2 instanceof Collection) || (arg2 instanceof SearchCriteria))))) {
			throw new RuntimeException(
					LRB.DEFAULT.getString("IAM-0011024"));
		} else if (((op == SearchCriteria.Operator.IN_HIERARCHY) || (op == SearchCriteria.Operator.TABLE_OF_NUMBER))
				&& (!((arg1 instanceof String) && (arg2 instanceof Collection) && !((Collection) arg2).isEmpty()))) {
			throw new RuntimeException(
					LRB.DEFAULT.getString("IAM-0011024"));
		} else if (((op == SearchCriteria.Operator.GREATER_THAN)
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
		} else if (((op == SearchCriteria.Operator.CONTAINS)
				|| (op == SearchCriteria.Operator.DOES_NOT_CONTAIN)
				|| (op == SearchCriteria.Operator.BEGINS_WITH)
				|| (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH)
				|| (op == SearchCriteria.Operator.ENDS_WITH) || (op == SearchCriteria.Operator.DOES_NOT_END_WITH))
				&& (!(arg2 instanceof String))) {
			throw new RuntimeException(
					LRB.DEFAULT.getString("IAM-0011024"));
		}

		else if (op == SearchCriteria.Operator.UNION_ALL) {
			// UNION_ALL is accepted only when both children are TABLE_OF_NUMBER or IN_HIERARCHY
			// nodes on the same non-null attribute, so both sides produce the same kind of id.
			SearchCriteria sc1 = (SearchCriteria) arg1;
			SearchCriteria sc2 = (SearchCriteria) arg2;
			if (! (((sc1.getOperator() == SearchCriteria.Operator.TABLE_OF_NUMBER ||
					sc1.getOperator() == SearchCriteria.Operator.IN_HIERARCHY) &&
					(sc2.getOperator() == SearchCriteria.Operator.TABLE_OF_NUMBER ||
					sc2.getOperator() == SearchCriteria.Operator.IN_HIERARCHY)) &&
					(null != sc1.getFirstArgument() && sc1.getFirstArgument().equals(sc2.getFirstArgument())))) {
				
				throw new RuntimeException(
					LRB.DEFAULT.getString("IAM-0011024"));
			}
		}
		
		// End of Validation

		String arg1Str = null;
		String arg2Str = null;
		boolean like = false;
		// Set when the value is null, so EQUAL becomes IS NULL and NOT_EQUAL becomes IS NOT NULL,
		// with no argument bound.
		boolean nullValue = false;

		if (arg1 instanceof SearchCriteria) {
			// Each child fills its own argument list, which is then appended. arg1's values come
			// before arg2's, matching the order in which their placeholders appear in the combined
			// text.
			List<Object> pstmtArgs1 = new ArrayList<Object>();
			arg1Str = getSearchFilter((SearchCriteria) arg1, table, pstmtArgs1,
					entityParams, op);
			if (pstmtArgs1.size() > 0) {
				pstmtArgs.addAll(pstmtArgs1);
			}
		} else {
			arg1Str = arg1.toString();
		}

		if (arg2 instanceof SearchCriteria) {
			List<Object> pstmtArgs2 = new ArrayList<Object>();
			arg2Str = getSearchFilter((SearchCriteria) arg2, table, pstmtArgs2,
					entityParams, op);
			if (pstmtArgs2.size() > 0) {
				pstmtArgs.addAll(pstmtArgs2);
			}
		} else { // Constant Value
			// Date values are rendered as yyyy-MM-dd text and skip wildcard handling; for date
			// attributes they are later expanded into day-bound timestamps.
			if (arg2 instanceof Date) {
				Date date = (Date) arg2;
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				arg2Str = format.format(date);
			} else if (arg2 == null) {
				// hande case where user is trying search on NOT_EQUAL to null
				// or EQUAL to null value
				nullValue = true;
			} else {
				// like becomes true only when escapeFilterValue changed the text, that is, when
				// the value contained a '*'.
				arg2Str = arg2.toString();
				String escStr = escapeFilterValue(arg2Str);
				if (!escStr.equals(arg2Str)) {
					like = true;
				}
				arg2Str = escStr;
			}
		}

		StringBuilder sb = new StringBuilder();

		boolean isCaseInsensitive = false;

		// Generate SQL based on the operator, attribute, and value.
		// This should be a analog to <attribute> <operator> <value>
		if (op == SearchCriteria.Operator.AND) {
			// Blank child filters are dropped, so a node with one blank side yields the other side
			// alone, and two blank sides yield an empty string.
			if (arg1Str != null && !arg1Str.trim().equals("")
					&& arg2Str != null && !arg2Str.trim().equals("")) {
				sb.append("( " + arg1Str + " AND " + arg2Str + " )");
			} else if (arg1Str != null && !arg1Str.trim().equals("")) {
				sb.append(arg1Str);
			} else if (arg2Str != null && !arg2Str.trim().equals("")) {
				sb.append(arg2Str);
			}
		} else if (op == SearchCriteria.Operator.OR) {
			if (arg1Str != null && !arg1Str.trim().equals("")
					&& arg2Str != null && !arg2Str.trim().equals("")) {
				sb.append("( " + arg1Str + " OR " + arg2Str + " )");
			} else if (arg1Str != null && !arg1Str.trim().equals("")) {
				sb.append(arg1Str);
			} else if (arg2Str != null && !arg2Str.trim().equals("")) {
				sb.append(arg2Str);
			}
		} else if (op == SearchCriteria.Operator.EQUAL) {
			// For wildcard equality the column is matched with LIKE against the escaped pattern.
			// String attributes and aliased foreign columns compare upper-cased on both sides.
			if (like) {
				isCaseInsensitive = isCaseInsensitive(arg1Str, entityParams);
				// A foreign attribute is replaced by the column expression that the table's alias
				// map gives; any other attribute is qualified with the table name.
				Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
						.get(table);
				if (foreignSearchColumnAliasMapping != null
						&& foreignSearchColumnAliasMapping.containsKey(arg1Str)) {
					String column = (String) foreignSearchColumnAliasMapping
							.get(arg1Str);
					arg1Str = column;
				} else {
					arg1Str = table + "." + arg1Str;
				}

				if (isCaseInsensitive) {
					sb.append("UPPER(" + arg1Str + ") LIKE (UPPER(?))   ESCAPE '\\'");
				} else {
					sb.append(arg1Str + " LIKE ?  ESCAPE '\\'");
				}
				pstmtArgs.add(arg2Str);
			} else if (nullValue) {
				Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
						.get(table);
				if (foreignSearchColumnAliasMapping != null
						&& foreignSearchColumnAliasMapping.containsKey(arg1Str)) {
					String column = (String) foreignSearchColumnAliasMapping
							.get(arg1Str);
					arg1Str = column;
				} else {
					arg1Str = table + "." + arg1Str;
				}
				sb.append(arg1Str + " IS NULL");
			} else {

				// For a date attribute the match covers one whole day: base date D binds D
				// 00:00:00 and D 23:59:59. Oracle converts the text with to_date, while other
				// databases bind it as is. Date branches qualify the column with the table name
				// and do not consult the alias map.
				if (!isDate(arg1Str, entityParams)) {
					isCaseInsensitive = isCaseInsensitive(arg1Str, entityParams);
					Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
							.get(table);
					if (foreignSearchColumnAliasMapping != null
							&& foreignSearchColumnAliasMapping.containsKey(arg1Str)) {
						String column = (String) foreignSearchColumnAliasMapping
								.get(arg1Str);
						arg1Str = column;
					} else {
						arg1Str = table + "." + arg1Str;
					}

					if (isCaseInsensitive) {
						sb.append("UPPER(" + arg1Str + ") = (UPPER(?))");
					} else {
						sb.append(arg1Str + " = ?");
					}
					pstmtArgs.add(arg2Str);

				} else {
					// This is a comparison for a date. Equals comparision will
					// be
					// between a range. Start date will be equal to arg2Str @
					// start of
					// the day. End date will be equal to arg2Str @ end of the
					// day.
					String baseDate = formatDate(arg2Str);
					if (getDatabase().getDatabaseProductName()
							.equals("Oracle")) {
						sb.append("( " + table + ".").append(arg1Str)
								.append(" >= ").append(" to_date(")
								.append("?,'yyyy-mm-dd hh24:mi:ss') and ")
								.append(table + ".").append(arg1Str)
								.append(" <= to_date(")
								.append("?,'yyyy-mm-dd hh24:mi:ss') )");
						pstmtArgs.add(baseDate + " 00:00:00");
						pstmtArgs.add(baseDate + " 23:59:59");
					} else {
						sb.append("( " + table + "." + arg1Str + " >= ?"
								+ " and " + table + "." + arg1Str + " <= ?"
								+ " )");
						pstmtArgs.add(baseDate + " 00:00:00");
						pstmtArgs.add(baseDate + " 23:59:59");
					}
				}
			}
			like = false;
		} else if (op == SearchCriteria.Operator.GREATER_THAN) {
			// Non-date values compare directly without upper-casing. For date attributes,
			// GREATER_THAN compares against the end of the given day, D 23:59:59, so that day
			// itself is excluded.
			if (!isDate(arg1Str, entityParams)) {
				Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
						.get(table);
				if (foreignSearchColumnAliasMapping != null
						&& foreignSearchColumnAliasMapping.containsKey(arg1Str)) {
					String column = (String) foreignSearchColumnAliasMapping
							.get(arg1Str);
					arg1Str = column;
				} else {
					arg1Str = table + "." + arg1Str;
				}

				sb.append(arg1Str + " > ?");
				pstmtArgs.add(arg2Str);
			} else {
				// Since this is a date. Compare against arg2Str value at end
				// of the day
				String baseDate = formatDate(arg2Str);
				if (getDatabase().getDatabaseProductName()
						.equals("Oracle")) {
					sb.append(table + ".").append(arg1Str).append(" > ")
							.append(" to_date(")
							.append("?,'yyyy-mm-dd hh24:mi:ss')");
					pstmtArgs.add(baseDate + " 23:59:59");
				} else {
					sb.append(table + "." + arg1Str + " > ?");
					pstmtArgs.add(baseDate + " 23:59:59");
				}
			}
		} else if (op == SearchCriteria.Operator.GREATER_EQUAL) {
			// Since this is a date. Start date will be arg2Str value at start
			// of the day.
			if (!isDate(arg1Str, entityParams)) {
				Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
						.get(table);
				if (foreignSearchColumnAliasMapping != null
						&& foreignSearchColumnAliasMapping.containsKey(arg1Str)) {
					String column = (String) foreignSearchColumnAliasMapping
							.get(arg1Str);
					arg1Str = column;
				} else {
					arg1Str = table + "." + arg1Str;
				}

				sb.append(arg1Str + " >= ?");
				pstmtArgs.add(arg2Str);
			} else {
				// For a date attribute the bound is the start of the given day, D 00:00:00, so the
				// whole day is included.
				String baseDate = formatDate(arg2Str);
				if (getDatabase().getDatabaseProductName()
						.equals("Oracle")) {
					sb.append(table + ".").append(arg1Str).append(" >= ")
							.append(" to_date(")
							.append("?,'yyyy-mm-dd hh24:mi:ss')");
					pstmtArgs.add(baseDate + " 00:00:00");
				} else {
					sb.append(table + "." + arg1Str + " >= ?");
					pstmtArgs.add(baseDate + " 00:00:00");
				}
			}
		} else if (op == SearchCriteria.Operator.LESS_THAN) {
			// Since this is a date. Start date will be arg2Str value at start
			// of the day.
			if (!isDate(arg1Str, entityParams)) {
				Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
						.get(table);
				if (foreignSearchColumnAliasMapping != null
						&& foreignSearchColumnAliasMapping.containsKey(arg1Str)) {
					String column = (String) foreignSearchColumnAliasMapping
							.get(arg1Str);
					arg1Str = column;
				} else {
					arg1Str = table + "." + arg1Str;
				}

				sb.append(arg1Str + " < ?");
				pstmtArgs.add(arg2Str);
			} else {
				// The bound is the start of the given day, so LESS_THAN on a date excludes that
				// whole day.
				String baseDate = formatDate(arg2Str);
				if (getDatabase().getDatabaseProductName()
						.equals("Oracle")) {
					sb.append(table + ".").append(arg1Str).append(" < ")
							.append(" to_date(")
							.append("?,'yyyy-mm-dd hh24:mi:ss')");
					pstmtArgs.add(baseDate + " 00:00:00");
				} else {
					sb.append(table + "." + arg1Str + " < ?");
					pstmtArgs.add(baseDate + " 00:00:00");
				}
			}
		} else if (op == SearchCriteria.Operator.LESS_EQUAL) {
			// Since this is a date. Start date will be arg2Str value at end of
			// the day.
			if (!isDate(arg1Str, entityParams)) {
				Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
						.get(table);
				if (foreignSearchColumnAliasMapping != null
						&& foreignSearchColumnAliasMapping.containsKey(arg1Str)) {
					String column = (String) foreignSearchColumnAliasMapping
							.get(arg1Str);
					arg1Str = column;
				} else {
					arg1Str = table + "." + arg1Str;
				}

				sb.append(arg1Str + " <= ?");
				pstmtArgs.add(arg2Str);
			} else {
				// The bound is the end of the given day, D 23:59:59, so LESS_EQUAL on a date
				// includes that whole day.
				String baseDate = formatDate(arg2Str);
				if (getDatabase().getDatabaseProductName()
						.equals("Oracle")) {
					sb.append(table + ".").append(arg1Str).append(" <= ")
							.append(" to_date(")
							.append("?,'yyyy-mm-dd hh24:mi:ss')");
					pstmtArgs.add(baseDate + " 23:59:59");
				} else {
					sb.append(table + "." + arg1Str + " <= ?");
					pstmtArgs.add(baseDate + " 23:59:59");
				}
			}
		} else if (op == SearchCriteria.Operator.NOT_EQUAL) {
			// Wildcard NOT_EQUAL also matches rows where the column is null, since NOT LIKE alone
			// excludes nulls.
			if (like) {
				isCaseInsensitive = isCaseInsensitive(arg1Str, entityParams);
				Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
						.get(table);
				if (foreignSearchColumnAliasMapping != null
						&& foreignSearchColumnAliasMapping.containsKey(arg1Str)) {
					String column = (String) foreignSearchColumnAliasMapping
							.get(arg1Str);
					arg1Str = column;
				} else {
					arg1Str = table + "." + arg1Str;
				}

				if (isCaseInsensitive) {
					sb.append("(" +  arg1Str + " IS NULL OR UPPER(" + arg1Str + ") NOT LIKE (UPPER(?))  ESCAPE '\\')");
				} else {
					sb.append("("  + arg1Str + " IS NULL OR "  + arg1Str + " NOT LIKE ? ESCAPE '\\')");
				}
				pstmtArgs.add(arg2Str);
			} else if (nullValue) {
				Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
						.get(table);
				if (foreignSearchColumnAliasMapping != null
						&& foreignSearchColumnAliasMapping.containsKey(arg1Str)) {
					String column = (String) foreignSearchColumnAliasMapping
							.get(arg1Str);
					arg1Str = column;
				} else {
					arg1Str = table + "." + arg1Str;
				}
				sb.append(arg1Str + " IS NOT NULL");
			} else {

				if (!isDate(arg1Str, entityParams)) {
					isCaseInsensitive = isCaseInsensitive(arg1Str, entityParams);
					Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
							.get(table);
					if (foreignSearchColumnAliasMapping != null
							&& foreignSearchColumnAliasMapping.containsKey(arg1Str)) {
						String column = (String) foreignSearchColumnAliasMapping
								.get(arg1Str);
						arg1Str = column;
					} else {
						arg1Str = table + "." + arg1Str;
					}

					if (isCaseInsensitive) {
						// Plain NOT_EQUAL is likewise written as IS NULL OR !=, so null columns
						// count as not equal.
						sb.append("(" + arg1Str +  " IS NULL OR UPPER("  + arg1Str + ") != (UPPER(?)))");
					} else {
						sb.append("("  + arg1Str + " IS NULL OR "  + arg1Str + " != ?)");
					}
					pstmtArgs.add(arg2Str);

				} else {
					// Since this is a date.. the two parts should be > enddate
					// and < startdate.
					String baseDate = formatDate(arg2Str);
					// A date counts as not equal when it lies before D 00:00:00, after D 23:59:59,
					// or is null; the two bounds are bound in that order.
					if (getDatabase().getDatabaseProductName()
							.equals("Oracle")) {
						sb.append("(" + table + ".").append(arg1Str)
								.append(" < ").append(" to_date(")
								.append("?,'yyyy-mm-dd hh24:mi:ss') or ")
								.append(table + ".").append(arg1Str)
								.append(" > to_date(")
								.append("?,'yyyy-mm-dd hh24:mi:ss') or ")
								.append(table + ".").append(arg1Str)
								.append(" IS NULL )");
						pstmtArgs.add(baseDate + " 00:00:00");
						pstmtArgs.add(baseDate + " 23:59:59");
					} else {
						sb.append("(" + table + ".").append(arg1Str)
								.append(" < ").append("? or ")
								.append(table + ".").append(arg1Str)
								.append(" > ").append("? or ")
								.append(table + ".").append(arg1Str)
								.append(" IS NULL)");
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
			// Pattern operators use LIKE with ESCAPE '\'. The DOES_NOT forms switch to NOT LIKE
			// and add an IS NULL alternative, so null columns match them.
			isCaseInsensitive = isCaseInsensitive(arg1Str, entityParams);
			Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
					.get(table);
			if (foreignSearchColumnAliasMapping != null
					&& foreignSearchColumnAliasMapping.containsKey(arg1Str)) {
				String column = (String) foreignSearchColumnAliasMapping
						.get(arg1Str);
				arg1Str = column;
			} else {
				arg1Str = table + "." + arg1Str;
			}
			String sqlOperator = " LIKE ";

			if ((op == SearchCriteria.Operator.DOES_NOT_CONTAIN)
					|| (op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH)
					|| (op == SearchCriteria.Operator.DOES_NOT_END_WITH)) {
				sqlOperator = " NOT LIKE ";
			}

			if (sqlOperator.equals(" NOT LIKE ")) {
				
				if (isCaseInsensitive) {
					sb.append(" ("+ "UPPER(").append(arg1Str).append(")" + " IS NULL OR ")
							.append("UPPER(")
							.append(arg1Str).append(")")
							.append(sqlOperator)
							.append("(UPPER(?))  ESCAPE '\\') ");
				}  else {
					sb.append(" (");
					sb.append(arg1Str)
					.append(" IS NULL OR ")
					.append(arg1Str)
					.append(sqlOperator).append("?" + "  ESCAPE '\\'");
					sb.append(") ");
				}
				
			} else {
				
				
				if (isCaseInsensitive) {
					sb.append("UPPER(").append(arg1Str).append(")")
							.append(sqlOperator)
							.append("(UPPER(?))  ESCAPE '\\'");
				} else {
					sb.append(arg1Str)
							.append(sqlOperator).append("?" + "  ESCAPE '\\'");
				}
				
			}
			
			
			// The value is wrapped in '%' according to the operator: CONTAINS ab binds %ab%,
			// BEGINS_WITH binds ab%, and ENDS_WITH binds %ab. A '*' in the value has already
			// become '%', so CONTAINS a*b binds %a%b%.
			StringBuffer attrValue = new StringBuffer(SQL_WILD_CARD).append(
					arg2Str).append(SQL_WILD_CARD);
			if (op == SearchCriteria.Operator.BEGINS_WITH
					|| op == SearchCriteria.Operator.DOES_NOT_BEGIN_WITH)
				attrValue = new StringBuffer(arg2Str).append(SQL_WILD_CARD);
			else if (op == SearchCriteria.Operator.ENDS_WITH
					|| op == SearchCriteria.Operator.DOES_NOT_END_WITH)
				attrValue = new StringBuffer(SQL_WILD_CARD).append(arg2Str);

			pstmtArgs.add(attrValue.toString());

		} else if (op == SearchCriteria.Operator.IN
				|| op == SearchCriteria.Operator.NOT_IN) {
			// IN and NOT_IN share one builder; only the keywords differ, in or not in and exists
			// or not exists.
			String inOrNotIn = (op == SearchCriteria.Operator.IN) ? "in"
					: "not in";
			String existOrNotExist = (op == SearchCriteria.Operator.IN) ? "exists"
					: "not exists";

			Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
					.get(table);
			String column;
			if (foreignSearchColumnAliasMapping != null
					&& foreignSearchColumnAliasMapping.containsKey(arg1Str)) {
				column = (String) foreignSearchColumnAliasMapping.get(arg1Str);
			} else {
				column = table + "." + arg1Str;
			}

			/*
			 * Note: IN can have a subquery or a collection argument
			 */
			if (arg2 instanceof SearchCriteria) {
				// With a subquery, the child's SQL, already built into arg2Str with its arguments
				// appended, is embedded as column in (...).
				sb.append("(").append(column + " " + inOrNotIn + " (").append(arg2Str).append("))");
				Log.LOGGER.finest("OIMDataProvider.getSearchFilter() arg2 is SearchCriteria; arg2 = " + arg2);
			} else {
				@SuppressWarnings("unchecked")
				Collection<?> values = (Collection<?>) arg2;
				if (!values.isEmpty()) {
					isCaseInsensitive = isCaseInsensitive(arg1Str, entityParams);
					if (isCaseInsensitive) {
						// A value collection is bound as one array parameter and probed through
						// TABLE(?), so the statement has one placeholder however many values there
						// are.
						sb.append(existOrNotExist).append(
								" (SELECT 1 FROM TABLE(?) tab WHERE UPPER(tab.COLUMN_VALUE)=UPPER(").append(column).append("))");
					} else {
						sb.append(existOrNotExist).append(
								" (SELECT 1 FROM TABLE(?) tab WHERE tab.COLUMN_VALUE=").append(column).append(")");
					}	
				} 
				// The whole collection is added as a single argument. search binds it as an array
				// for OIMUserDataProvider, OrgDataProviderWithSP and OIMRoleDataProvider
				// instances, and binds its toString() otherwise.
				pstmtArgs.add(arg2);
				
				Log.LOGGER.finest("OIMDataProvider.getSearchFilter() arg2 is not SearchCriteria; where = " + sb.toString());
			}
		} else if (op == SearchCriteria.Operator.IN_HIERARCHY) {
			Collection<?> values = (Collection<?>) arg2;

			// Under a UNION_ALL parent the result must stand alone as a row source or an exists
			// predicate, so the hierarchy is resolved here rather than wrapped in col in (...).
			if (parentOperator == SearchCriteria.Operator.UNION_ALL) {
				Object ret = getArrayForHierarchOrSubquery(table,  arg1Str, values);
				if(ret instanceof ArrayList)
				{
					List<String> list = (ArrayList)ret;
					int MAX_IN_OPERATOR_LIST_SIZE = 4000;
					
					// Resolved ids are split into arrays of at most 4000, each probed by its own
					// exists clause joined with OR. For 9000 ids the loop yields three clauses of
					// 4000, 4000 and 1000.
					if(list.size() > MAX_IN_OPERATOR_LIST_SIZE) {
						
						List<String> subList = list.subList(0, MAX_IN_OPERATOR_LIST_SIZE) ;
						sb.append("exists (SELECT 1 FROM TABLE(?) tab WHERE tab.COLUMN_VALUE=" + table + "." + arg1Str + ")");
						pstmtArgs.add(subList);
						
						while(list.size() > MAX_IN_OPERATOR_LIST_SIZE)
						{
							list = list.subList(MAX_IN_OPERATOR_LIST_SIZE, list.size());
							subList = list.subList(0, (list.size() <MAX_IN_OPERATOR_LIST_SIZE ? list.size() : MAX_IN_OPERATOR_LIST_SIZE));
							sb.append(" OR exists (SELECT 1 FROM TABLE(?) tab WHERE tab.COLUMN_VALUE=" + table + "." + arg1Str + ")");
							pstmtArgs.add(subList);
						}
					}
					else
					{
						sb.append("exists (SELECT 1 FROM TABLE(?) tab WHERE tab.COLUMN_VALUE=" + table + "." + arg1Str + ")");
						pstmtArgs.add(ret);
					}
				}
				else
				{
					// When the hierarchy was not resolved, the connect-by query text is appended
					// as is, and each start value is added as its own argument for its
					// placeholder.
					pstmtArgs.addAll(values);
					sb.append((String) ret);	
				}

			} else {
				String inHierarchyQuery = getInHierarchyCriteria(table, arg1Str,
						values, pstmtArgs);
				sb.append(inHierarchyQuery);
			}
		} else if (op == SearchCriteria.Operator.SCOPE) {
			// SCOPE delegates to getScopeQuery, which appends the authorization filter and its
			// bound values.
			getScopeQuery(sb, arg1Str,
					(OrganizationScopeObligation) arg2, table, pstmtArgs);
		} else if (op == SearchCriteria.Operator.TABLE_OF_NUMBER) {
			@SuppressWarnings("unchecked")
			Collection<?> values = (Collection<?>) arg2;
			// Builds a row source of the given numbers, e.g. three values give select * from
			// TABLE(OIM_Typ_NumberArr(?,?,?)), with each value as a separate argument. Validation
			// guarantees at least one value, so the trailing comma always exists to be deleted.
			sb.append("select * from TABLE(OIM_Typ_NumberArr(");
			for (int i = 0; i < values.size(); i++) {
				sb.append("?,");
			}
			sb.deleteCharAt(sb.length() - 1);
			pstmtArgs.addAll(values);
			sb.append("))");
		} else if (op == SearchCriteria.Operator.UNION_ALL) {
			// When the second child produced an exists predicate, the resolved-hierarchy form, the
			// children are joined with OR because predicates cannot be combined with UNION ALL;
			// otherwise both selects are joined with UNION ALL.
			if (arg2Str != null && arg2Str.trim().toLowerCase().startsWith("exist")) {
				sb.append("(").append(arg1Str).append(")")
					.append(")")
					.append(" OR ")
					.append("((")
					.append(arg2Str).append(")");
			} else {
			sb.append("(").append(arg1Str).append(")")
					.append(" UNION ALL ")
					.append("(").append(arg2Str).append(")");
			}
		}

		Log.LOGGER.finest("Search Criteria : " + criteria);
		Log.LOGGER.finest("SQL Query : " + sb.toString());

		return sb.toString();
	}
	
	/**
	 * Returns criteria based on the hierarchy.
	 */
	protected String getInHierarchyCriteria(String table, String idColumn, Collection values,
			List<Object> pstmtArgs) {
		// Builds a predicate restricting table.idColumn to the hierarchy below values; an empty
		// collection yields an empty string and adds no arguments. Resolved ids use the same
		// exists clauses of at most 4000 ids each, joined with OR, as getSearchFilter.
		StringBuilder sb = new StringBuilder();
		if (!values.isEmpty()) {

			Object ret = getArrayForHierarchOrSubquery(table,  idColumn, values);
			if(ret instanceof ArrayList)
			{
				List<String> list = (ArrayList)ret;
				int MAX_IN_OPERATOR_LIST_SIZE = 4000;
				
				if(list.size() > MAX_IN_OPERATOR_LIST_SIZE) {
					
					List<String> subList = list.subList(0, MAX_IN_OPERATOR_LIST_SIZE) ;
					sb.append("exists (SELECT 1 FROM TABLE(?) tab WHERE tab.COLUMN_VALUE=" + table + "." + idColumn + ")");
					pstmtArgs.add(subList);
					
					while(list.size() > MAX_IN_OPERATOR_LIST_SIZE)
					{
						list = list.subList(MAX_IN_OPERATOR_LIST_SIZE, list.size());
						subList = list.subList(0, (list.size() <MAX_IN_OPERATOR_LIST_SIZE ? list.size() : MAX_IN_OPERATOR_LIST_SIZE));
						sb.append(" OR exists (SELECT 1 FROM TABLE(?) tab WHERE tab.COLUMN_VALUE=" + table + "." + idColumn + ")");
						pstmtArgs.add(subList);
					}
				}
				else
				{
					sb.append("exists (SELECT 1 FROM TABLE(?) tab WHERE tab.COLUMN_VALUE=" + table + "." + idColumn + ")");
					pstmtArgs.add(ret);
				}
			}
			else
			{
				// Otherwise the connect-by query is nested as an IN subquery, and each start value
				// is bound as a string for its placeholder.
				sb.append(table + "." + idColumn + " in (");
				sb.append((String) ret);
				for (Object value : values) {
					pstmtArgs.add(value.toString());
				}
				sb.append(")");
			}
		}
		return sb.toString();
	}
		
	
	/**
	 * Returns a hierarchical (connect by) query selecting idColumn for all
	 * rows below the given start values.
	 * 
	 * @param values
	 *            The start values, bound as statement parameters
	 * @param idColumn
	 *            The column used in the SQL statement
	 * 
	 * @return The hierarchy query
	 */
	protected String getHierarchyQuery(String table, String idColumn, Collection values) {
		// The selected table and the parent-key column are looked up by idColumn in the static
		// maps rather than taken from table. With three values, id column K, table T and parent
		// column P, the result is select K from T start with K in (?,?,?) connect by nocycle prior
		// K = P.
		StringBuilder sb = new StringBuilder();
		
		sb.append("select " + idColumn + " from " + keyTableNameMapping.get(idColumn));
		sb.append(" start with " + idColumn + " in (");
		for (int i = 0; i < values.size(); i++) {
			// A new list starts every 1000 values: 2500 values give K in (1000 placeholders) OR K
			// IN (1000) OR K IN (500). nocycle keeps the walk from looping on cyclic parent links.
			if (i != 0 && (i % 1000 == 0)) {
				// adds OR (value IN (
				sb.deleteCharAt(sb.length() - 1);
				sb.append(") OR ").append(idColumn).append(" IN (");
			}
			sb.append("?,");
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(") connect by nocycle prior " + idColumn + " = " + keyForeignKeyMapping.get(idColumn));
		return sb.toString();
	}
	
	/**
	 * Runs the hierarchy query and returns the resulting ids as an ArrayList.
	 * Returns the hierarchy query string instead for other data providers or
	 * when the query fails.
	 */
	protected Object getArrayForHierarchOrSubquery(String table, String idColumn, Collection values) {
		// Callers tell the two results apart with instanceof ArrayList. An array is bound as one
		// parameter, while the query text needs one argument per start value.
		Log.LOGGER.log(Level.FINEST, this.getClass().getName(), " getArrayForHierarchOrSubquery starts- table:" + table + ", idColumn:" + idColumn + ", values:" + values);
		
		// Only the user and organization data providers resolve the hierarchy up front
		if(!(this instanceof OIMUserDataProvider) && !(this instanceof OrgDataProviderWithSP))
			return getHierarchyQuery(table, idColumn, values);
		
		// Builds the same query text as getHierarchyQuery and executes it here, binding the start
		// values in iteration order.
		StringBuilder sb = new StringBuilder();
		sb.append("select " + idColumn + " from " + keyTableNameMapping.get(idColumn));
		sb.append(" start with " + idColumn + " in (");
		for (int i = 0; i < values.size(); i++) {
			if (i != 0 && (i % 1000 == 0)) {
				// adds OR (value IN (
				sb.deleteCharAt(sb.length() - 1);
				sb.append(") OR ").append(idColumn).append(" IN (");
			}
			sb.append("?,");
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(") connect by nocycle prior " + idColumn + " = " + keyForeignKeyMapping.get(idColumn));
		
		Log.LOGGER.log(Level.FINEST, this.getClass().getName(), " getArrayForHierarchOrSubquery QueryString : " +  sb.toString());
		
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		
		// Ids are collected as the raw objects the driver returns for the first column.
		ArrayList hierarchyArray = new ArrayList();
		try {
			
			conn = getConnection();
			pstmt = conn.prepareStatement(sb.toString());
			int index = 1;
			for (Object value : values) {
				pstmt.setObject(index++, value);
			}
			rset = pstmt.executeQuery();
			
			while (rset.next()){
				hierarchyArray.add(rset.getObject(1));
			}
			Log.LOGGER.log(Level.FINEST, this.getClass().getName(), " getArrayForHierarchOrSubquery returning : " +  hierarchyArray);
			return hierarchyArray;
		}
		catch (Exception ex) {
			// Any failure falls back to the unexecuted query text, so the caller embeds the
			// hierarchy as a subquery instead of an array.
			Log.LOGGER.log(Level.WARNING, this.getClass().getName() + " getArrayForHierarchOrSubquery failed to get array", ex);
			return getHierarchyQuery(table, idColumn, values);
		} finally {
			if (rset != null)
				try {
					rset.close();
				} catch (Exception ignore) {}
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Exception ignore) {}
			if (conn != null)
				try {
					conn.close();
				} catch (Exception ignore) {}
			
			Log.LOGGER.log(Level.FINEST, this.getClass().getName(), " getArrayForHierarchOrSubquery ended" );

		}
		
	}

	/**
	 * Uses the repository's connection when repos is set and otherwise takes one from the platform
	 * operational data source. Callers must hand it back through returnConnection or close it.
	 */
	protected Connection getConnection() throws Exception {
		Connection conn = null;
		if (repos != null) {
			conn = (Connection) repos.getConnection();
		} else {
			conn = Platform.getOperationalDS().getConnection();
		}
		return conn;
	}

	/**
	 * Exceptions while returning or closing are swallowed, so cleanup never replaces the caller's
	 * result.
	 */
	protected void returnConnection(Connection conn, boolean b) {
		try {
			if (repos != null) {
				repos.returnConnection(conn, true);
			} else {
				conn.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Public search never expands multi-language values; the protected overload with
	 * isGetAllMLSValues set to true does.
	 */
	public DataProviderSearchResult search(SearchCriteria criteria,
			Set<String> attrs, long start, long end, String sortAttrName,
			Searchable.SortOrder order, HashMap<String, Object> controls) {
		return search(criteria, attrs, start, end, sortAttrName, order,
				controls, false);
	}

	protected DataProviderSearchResult search(SearchCriteria criteria,
			Set<String> attrs, long start, long end, String sortAttrName,
			Searchable.SortOrder order, HashMap<String, Object> controls, boolean isGetAllMLSValues) {

		// start and end are 1-based, inclusive row numbers bound after the filter arguments; in
		// the Oracle wrapper, start 11 and end 20 return rows 11 to 20 of the ordered result.
		boolean hasPaging = end != ALL_ROWS;
		
		Log.LOGGER.log(Level.FINEST,this.getClass().getName(),
						 "criteria:" +criteria+", sortAttrName:" +sortAttrName+", order:" +order
						+", Pagination:[" + end + "," + start + "]" + ", controls: " +controls
						+ ", isGetAllMLSValues:" + isGetAllMLSValues);
		
		long searchStartTime = System.currentTimeMillis();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;

		boolean entityHasMLS = this.hasMLS();
		
		DataProviderSearchResult result = null;
		
		try {
			
			conn = getConnection();
			StringBuilder sqlStmt = new StringBuilder("Select ");

			
			if (attrs == null)
				attrs = new HashSet<String>();

			// The id column is always selected because the result mappers read the row id from it.
			// It is added to the caller's set, or to a new set when attrs is null.
			if (!attrs.contains(params.get("id_column")))
				attrs.add((String) params.get("id_column"));

			/**
			 * Add Modify Timestamp field. If not, modify timestamp will not be
			 * checked in optimistic locking check.
			 */
			if (null != params.get("optimistic_locking")) {
				if (((Boolean) params.get("optimistic_locking"))
						&& (false == attrs.contains(params
								.get("modify_timestamp_column")))
						&& (null != (String) params.get("modify_timestamp_column"))) {
					attrs.add((String) params.get("modify_timestamp_column"));
				}
			}

			
			
			// Writes the select list, e.g. usr.a, usr.b, and renders foreign attributes as
			// expression as name.
			processSearchSQLStatement(sqlStmt, attrs, sortAttrName, hasPaging);
			sqlStmt.append(" from ");
			// We only add those foreign tables to the FROM list
			// which are required by search attrs, join and search conditions
			Map<String, String> foreignSearchColumnTableMapping = null;
			Map<String, String> foreignSearchAliasColumnMapping = null;
			Map<String, String> foreignSearchColumnTableAliasMapping = null;
			Map<String, String> foreignSearchJoinMapping = null;
			Map<String, String> foreignSearchColumnOuterMapping = null;
			Map foreignSearchColumnAliasMapping = null;

			Set<String> foreignSearchConditionsConsumed = new HashSet<String>();

			Set<String> foreignColumns = null;
			String foreignWhereJoins = "";
			String foreignOuterJoins = "";

			// Foreign tables are joined only when needed. A foreign column is kept when the
			// criteria text or the select list mentions its alias, or when the select list
			// mentions its name.
			foreignSearchColumnTableMapping = (Map) entityForeignSearchColumnList
					.get(params.get("table"));
			foreignSearchAliasColumnMapping = (Map) entityForeignSearchAliasColumnMap
					.get(params.get("table"));
			foreignSearchColumnOuterMapping = (Map) entityForeignSearchColumnOuterMap
					.get(params.get("table"));
			foreignSearchColumnAliasMapping = (Map) entityForeignSearchColumnAliasMap
					.get(params.get("table"));
			if (foreignSearchColumnTableMapping != null) {
				foreignColumns = foreignSearchColumnTableMapping.keySet();
				if (foreignColumns != null) {
					Iterator i = foreignColumns.iterator();
					while (i.hasNext()) {
						String col_name = (String) i.next();
						// A column without an alias entry keeps an empty col_alias, and
						// contains("") is true, so such a column is never skipped.
						String col_alias="";
						if(foreignSearchAliasColumnMapping!=null && foreignSearchAliasColumnMapping.containsKey(col_name)){
							col_alias = foreignSearchAliasColumnMapping.get(col_name);
						}
						//If search query contains Foreign columns
						if (!criteria.toString().contains(col_alias)
								&& !sqlStmt.toString().contains(col_alias) && !sqlStmt.toString().contains(col_name)) {
							continue;
						}
						String tableName = foreignSearchColumnTableMapping
								.get(col_name);
						foreignSearchColumnTableAliasMapping = (Map) entityForeignSearchTableAliasMap
								.get(params.get("table"));

						String outerJoin = foreignSearchColumnOuterMapping
								.get(col_name);

						foreignSearchJoinMapping = (Map) entityForeignSearchColumnJoinMap
								.get(params.get("table"));

						String tableNameAlias = foreignSearchColumnTableAliasMapping
								.get(tableName);

						// Outer-joined tables become LEFT OUTER JOIN clauses after the main table.
						// Inner-joined tables are listed in FROM before it, and their condition is
						// added to WHERE. The consumed set keeps a join condition shared by
						// several columns from being added twice.
						if (outerJoin.equalsIgnoreCase("true")) {
							if (!foreignOuterJoins.contains(tableNameAlias)
									&& !foreignSearchConditionsConsumed
											.contains(foreignSearchJoinMapping
													.get(col_name))) {
								foreignOuterJoins = foreignOuterJoins
										+ " LEFT OUTER JOIN " + tableName + " "
										+ tableNameAlias + " ON "
										+ foreignSearchJoinMapping.get(col_name)
										+ " ";
								foreignSearchConditionsConsumed
										.add(foreignSearchJoinMapping
												.get(col_name));
							}

						} else {
							// The FROM entry is added once per table and alias, however many of
							// its columns are used.
							if (sqlStmt.indexOf(tableName + " " + tableNameAlias + " , ") == -1) {
								sqlStmt.append(tableName + " " + tableNameAlias
										+ " , ");
							}
							
							foreignSearchJoinMapping = (Map) entityForeignSearchColumnJoinMap
									.get(params.get("table"));
							if (!foreignSearchConditionsConsumed
									.contains(foreignSearchJoinMapping
											.get(col_name))) {
								foreignWhereJoins = foreignWhereJoins + " AND "
										+ foreignSearchJoinMapping.get(col_name)
										+ " ";
								foreignSearchConditionsConsumed
										.add(foreignSearchJoinMapping
												.get(col_name));
							}
						}
					}
				}

			}
			
			// The main table is appended after any inner-joined foreign tables, so the LEFT OUTER
			// JOINs that follow attach to it.
			appendSearchTables(sqlStmt);
			if (foreignOuterJoins != null && !foreignOuterJoins.equals(""))
				sqlStmt.append(foreignOuterJoins);
			sqlStmt.append(" where ");
			List<Object> args = new ArrayList<Object>();
			// Filter arguments go into args in placeholder order. Obligation arguments are
			// appended after them because the obligation text follows the filter.
			String where_condition = getSearchFilter(criteria,
					(String) params.get("table"), args, entityParams);
			sqlStmt.append(where_condition);

			if (controls != null && controls.get("UserMgmt.UserSearchAuthObligations") != null) {
				String obligationFilter = getObligationFilter((SearchObligation)controls.get("UserMgmt.UserSearchAuthObligations"), args);
				sqlStmt.append(obligationFilter);
			}
			
			// Foreign join conditions begin with AND and add no arguments, so they can follow the
			// filter and obligation text.
			if (foreignWhereJoins != null && !foreignWhereJoins.equals(""))
				sqlStmt.append(foreignWhereJoins);
			
			if (hasPaging) {
				String sOrder = "";

				// Sort order defaults to ascending when none is given.
				if (order == null) {
					sOrder = "asc";
				} else if (order == Searchable.SortOrder.ASCENDING) {
					sOrder = "asc";
				} else {
					sOrder = "desc";
				}
				String column = "";
				if (foreignSearchColumnAliasMapping != null
						&& foreignSearchColumnAliasMapping
								.containsKey(sortAttrName)) {
					column = (String) foreignSearchColumnAliasMapping
							.get(sortAttrName);
				} else {
					// A sort attribute without a foreign alias is qualified with the main table.
					column += params.get("table") + "." + sortAttrName;
				}
				// usr_login is sorted case-insensitively
				column = "usr.usr_login".equalsIgnoreCase(column) ? "UPPER(usr.usr_login)"
						: column;

				// Oracle paging wraps the query in a ROWNUM subquery
				if (conn.getMetaData().getDatabaseProductName()
						.contains("Oracle")) {
					// The inner level numbers the ordered rows and keeps rownum <= end, and the
					// outer level keeps rn >= start. Ordering is applied only here, so unpaged
					// queries have no ORDER BY.
					sqlStmt.insert(
							0,
							"select * from ( SELECT  entity_list.*, rownum rn FROM (");

					if (sortAttrName != null) {
						if (params.get("id_column") != null) {
							// The id column is added as an ascending secondary key, so rows with
							// equal sort values keep a stable order between pages.
							sqlStmt.append(" ORDER BY " + column + " "
									+ sOrder + ", "
									+ params.get("id_column") + " asc ) entity_list WHERE rownum <= ? ) WHERE rn >= ?");

						}
						else {
							sqlStmt.append(" ORDER BY " + column + " "
									+ sOrder + " ) entity_list WHERE rownum <= ? ) WHERE   rn >= ?");
						}
					}
					else {
						sqlStmt.append(" ) entity_list WHERE rownum <= ? ) WHERE   rn >= ?");
					}

				}
				else { //for case for MS SQL 
					if (conn.getMetaData().getDatabaseProductName()
							.contains("Microsoft SQL Server")) {
						// For SQL Server the query becomes a named common table expression
						// filtered on rownumber with BETWEEN; the name includes the current time
						// in milliseconds.
						String qName = "OIM_QUERY_" + System.currentTimeMillis();

						sqlStmt.insert(0, "with " + qName + " as(");// Inser with statement
						sqlStmt.append(") ");
						sqlStmt.append( "select * from " + qName + " where rownumber between ? and ?");// Select with rownumber clause between a and b with sort atrribute 
					}
				}
			}			
	
			
			pstmt = conn.prepareStatement(sqlStmt.toString());

			int count = 1;
			ARRAY arrayOfCatId = null;
			// Arguments are bound in list order starting at index 1, which must match the order of
			// '?' in the statement text.
			for (Object arg : args) {
				if (((this instanceof OIMUserDataProvider || this instanceof OrgDataProviderWithSP || this instanceof OIMRoleDataProvider)) && arg instanceof Collection) {
					// Collections are bound as an Oracle array
					arrayOfCatId = getArrayObjectFromListOfKeys((Collection)arg, "OIM_TYP_ARRAY_OBJ", conn);
					pstmt.setArray(count++, arrayOfCatId);
				} else {
					pstmt.setObject(count++, arg.toString());
				}
			}
			
			// When paging, the bounds fill the last two placeholders, end before start, matching
			// the Oracle wrapper's rownum <= ? followed by rn >= ?.
			if (hasPaging) {
				pstmt.setLong(count++, end);
				pstmt.setLong(count++, start);
			}
			
			Log.LOGGER.log(Level.INFO, this.getClass().getName(), "search Params:[" + args + "], Pagination:["
							+ end + "," + start + "]" + ", QueryString: "
							+ sqlStmt.toString());
			
			try {
			 long startTime = -1L;
	            startTime = RoleManagerUtils.startTime();
	            rset = pstmt.executeQuery();
	            
	            long endTime = RoleManagerUtils.elapsedTime(startTime);
	            StringBuffer str = new StringBuffer();
	            str.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
	            str.append(" - search criteria = ").append(criteria);
	            str.append("\n query = ").append(sqlStmt).append("\n time = ").append(endTime);
	            Log.LOGGER.log(Level.INFO, str.toString());
				List<DataProviderResult> results = null;
				// Multi-language expansion runs only when the entity has MLS attributes and the
				// caller asked for it; otherwise rows are mapped by getResult.
				if(entityHasMLS && isGetAllMLSValues){
					results = getMLSResultUpdated(rset, attrs, isGetAllMLSValues);
					Log.LOGGER.log(Level.FINEST,this.getClass().getName(),
									 "Count of MLSResults:" + (results == null ? 0 : results.size()));
				}else{
					results = getResult(rset, attrs, params);
					Log.LOGGER.log(Level.FINEST,this.getClass().getName(),
							 "Count of Results:" + (results == null ? 0 : results.size()));
				}
				Log.LOGGER.log(Level.INFO, this.getClass().getName(),
						"Finished OIMDataProvider.search in "
								+  (System.currentTimeMillis() - searchStartTime) + " milliseconds and returning size is "
								+ (results == null ? 0 : results.size()));

	            result = new DataProviderSearchResult(
						DataProviderResult.Status.SUCCESS, results);
	            
			} catch (SQLException sqle) {
				Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						"search", sqle.getMessage(), sqle);
				Log.LOGGER.severe(this.getClass().getName() + ".search"
						+ sqlStmt.toString());
				// A SQL failure while executing or reading returns a FAILURE result carrying only
				// the message. Other exceptions, caught below, also carry the exception as the
				// reason.
				DataProviderSearchResult result1 = new DataProviderSearchResult(
						DataProviderResult.Status.FAILURE, null);
				result1.setError(sqle.getMessage());
				return result1;
			}
		} catch (Exception e) {
			Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"search", e.getMessage(), e);
			DataProviderSearchResult result1 = new DataProviderSearchResult(
					DataProviderResult.Status.FAILURE, null);
			result1.setError(e.getMessage());
			result1.setReason(e);
			return result1;
		} finally {
			// The result set, statement and connection are released in that order, each in its own
			// try, so one failure does not skip the rest.
			try {
				if (rset != null)
					rset.close();
			} catch (Exception e) {
			}
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null)
					returnConnection(conn, true);
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	private void appendSearchTables(StringBuilder sqlStmt){

		sqlStmt.append((String)params.get("table"));	
		
	}
	
	/**
	 * Builds a language-only Locale from the DEFAULT_LANGUAGE entry of DEFAULT_LOCALE; country and
	 * variant are not set.
	 */
	protected Locale getLocale() { 
		Map<String, String> localeMap = (Map<String, String>) entityParams.get("DEFAULT_LOCALE");
		String defaultLanguage = localeMap.get("DEFAULT_LANGUAGE");
		Locale locale = new Locale(defaultLanguage);
		return locale;
	}
	
	/**
	 * Returns the lower-cased language, e.g. a locale built from EN yields en.
	 */
	protected String getLocaleCode(Locale locale) {
		return locale.getLanguage().toLowerCase();
	}
	
	/**
	 * Each selected attribute is appended followed by a comma. Foreign attributes appear as their
	 * column expression with as and the attribute name; others are qualified with the entity
	 * table.
	 */
	private void processSearchSQLStatement(StringBuilder sqlStmt, Set<String> attrs, String sortAttrName, boolean isPaging)
			throws ConfigManagerException, NoSuchEntityException,
			NoSuchAttributeException, InvalidLookupException {
		String entityTable = (String) params.get("table");
		Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
				.get(entityTable);

		Object[] attr_list = attrs.toArray();
			for (Object str : attr_list) {
				if (foreignSearchColumnAliasMapping != null
						&& foreignSearchColumnAliasMapping.containsKey(str)) {
					sqlStmt.append(foreignSearchColumnAliasMapping.get(str));
					sqlStmt.append(" as ");
					sqlStmt.append(str);
					sqlStmt.append(" , ");
				} else if (null != str) {
					sqlStmt.append(entityTable);
					sqlStmt.append(".");
					sqlStmt.append((String) str + ", ");
				}
			}

		// Deletes the second-to-last character, which is the trailing comma for both the ", " and
		// " , " endings. attrs always holds at least the id column, so a comma is present.
		sqlStmt.deleteCharAt(sqlStmt.length() - 2);
	}

	/**
	 * Maps every row to a DataProviderLookupResult. Its id is the id column read as a string, and
	 * its attributes hold the selected values, with driver types converted to Java types.
	 */
	protected List<DataProviderResult> getResult(ResultSet rset,
			Set<String> attrs, Map<String, Object> params) throws SQLException,
			ConfigManagerException, NoSuchEntityException,
			NoSuchAttributeException, InvalidLookupException {

        long startTime = -1L;
        if (RoleManagerUtils.isDebugPerf()) {
            startTime = RoleManagerUtils.startTime();
        }
    
		List<DataProviderResult> results = new ArrayList<DataProviderResult>();
		HashMap<String, Object> row = null;
		String id = null;
		Object[] attr_list = attrs.toArray();

		while (rset.next()) {
			row = new HashMap<String, Object>();
			id = rset.getString((String) params.get("id_column"));

				for (Object str : attr_list) {
					if (null != str) {
						Object content = rset.getObject((String)str);
						if (content instanceof TIMESTAMP) {
							row.put((String) str, new Date(((TIMESTAMP) content)
									.timestampValue().getTime()));
						} else if (content instanceof Timestamp) {
							row.put((String) str, new Date(((Timestamp) content)
									.getTime()));
						} else if (rset.getObject((String) str) instanceof BigDecimal) {
							// Numbers become Long when ATTR_DATA_TYPES exists and the attribute's
							// type is missing, number or string; otherwise they become Double.
							// longValue truncates, so 12.7 on a number attribute becomes 12, and
							// an absent type map always gives Double.
							Map<String, String> attrDataType = (Map<String, String>) this.entityParams
									.get("ATTR_DATA_TYPES");
							if (attrDataType != null
									&& (attrDataType.get(str) == null
									|| attrDataType.get(str).equalsIgnoreCase(
											"number") || attrDataType.get(str).equalsIgnoreCase(
													"string"))) {
								row.put((String) str, new Long(((BigDecimal)content)
										.longValue()));
							} else {
								row.put((String) str, new Double( ((BigDecimal)content)
										.doubleValue()));
							}
						} else if(content instanceof Clob){
							Clob value = (Clob)content;
							// CLOB contents are read in full into a String.
							String val = value.getSubString(1,(int)value.length());
							row.put((String) str, val);
						} else {
							row.put((String) str, content);
						}
					}
					
				}

			Date timestamp = null;
			// The modify timestamp is moved out of the attribute map and into the result's
			// timestamp, which the optimistic-locking check uses.
			if (attrs.contains(params.get("modify_timestamp_column")))
				timestamp = (Date) row.remove(params.get("modify_timestamp_column"));

			results.add(new DataProviderLookupResult(
					DataProviderResult.Status.SUCCESS, id, row, timestamp));
		}

        
        // With debug-perf on, the row count and elapsed time are printed to standard output.
        if (RoleManagerUtils.isDebugPerf()) {
            long endTime = RoleManagerUtils.elapsedTime(startTime);
            StringBuffer str = new StringBuffer();
            str.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
            str.append(" - getResult results size = ").append(results.size());
            str.append(" -- time = ").append(endTime);
            System.out.println(str.toString());

        }
        
		return results;
	}
	
	
	/**
	 * True only when MLS_ATTR_NAMES is present and non-empty.
	 */
	protected boolean hasMLS(){
		Set<String> mlsAttrNameSet = this.getMLSAttrNameSet();
		return (mlsAttrNameSet != null && !mlsAttrNameSet.isEmpty());
	}
	
	/**
	 * For each base row, queries the MLS_ companion table by id on its own connection. It builds
	 * one map per multi-language or multi-represented attribute: the key base holds the base-table
	 * value, and each locale code holds that locale's text. Other attributes are converted as in
	 * getResult. A base row with no MLS rows, or whose MLS query fails, gets only the base values.
	 */
	private List<DataProviderResult> getMLSResultUpdated(ResultSet rset,
			Set<String> attrs, boolean isGetAllMLSValues) throws SQLException,
			ConfigManagerException, NoSuchEntityException,
			NoSuchAttributeException, InvalidLookupException {
		  
        long startTime = -1L;
        if (RoleManagerUtils.isDebugPerf()) {
            startTime = RoleManagerUtils.startTime();
        }
		
		HashMap<String, Object> row = null;
		String id = null;
		Object[] attr_list = attrs.toArray();

		Set<String> multiLocaleAttrBkEndNameSet = new HashSet<String>();
		
		// Both MLS and multi-represented attributes are expanded into locale maps.
		multiLocaleAttrBkEndNameSet.addAll(this.getMLSAttrNameSet());
		multiLocaleAttrBkEndNameSet.addAll(this.getMultiRepresentedAttrNameSet());

		List<DataProviderResult> results = new ArrayList<DataProviderResult>();
		
		ResultSet mlsRset = null;
		PreparedStatement pstmt = null;
		
		boolean isSameUserMLSData = false;
		String prevId = "";
		boolean isSameId = false;
		
		while (rset.next()) {
			id = rset.getString((String) params.get("id_column"));

			// For table usr and id column usr_key this reads select * from MLS_usr where usr_key
			// =?.
			String sqlQuery = "select * from "+MLS_PREFIX+(String) params.get("table") + " where "
					+(String) params.get("id_column")+" =? ";
			Connection conn = null;	
			boolean hasMLSResults = false;
			try {
				conn = getConnection();
				pstmt = conn.prepareStatement(sqlQuery.toString());
				pstmt.setString(1, id);		
				mlsRset = pstmt.executeQuery();			
			
				// A new row map starts only when the id changes. Consecutive base rows with the
				// same id reuse the previous map and skip re-reading non-MLS columns.
				if(!id.equals(prevId)){
					prevId = id;
					row = new HashMap<String, Object>();
				}else{
					isSameId = true;
				}
				
				while (mlsRset.next()) {		
					hasMLSResults = true;
					for (Object str : attr_list) {												
						if (null != str) {
							String valueFromUSR = (String) str;
							Object valueFromRSet = rset.getObject(valueFromUSR);
							if (multiLocaleAttrBkEndNameSet.contains(valueFromUSR)){							
												
								// The locale map is created, with its base value, only for the
								// first MLS row of a base row. Later MLS rows only add locale
								// entries, and null localized text is left out.
								if(!isSameUserMLSData){
									row.put(valueFromUSR, new HashMap<String, String>());
									Map<String,String> map = ((HashMap<String, String>)row.get(valueFromUSR));
									if(null != valueFromRSet){
										map.put("base", (String)valueFromRSet);
									}else{
										map.put("base", null);
									}
								}
																		
								String language = mlsRset.getString(LOCALE_CODE);
								String content = mlsRset.getString(valueFromUSR);							
														
								if (null != content) {
										Map<String,String> map = ((HashMap<String, String>)row.get(valueFromUSR));
										map.put(language, content);
								}
							} else { // Non-MLS column										
									
								if(!isSameId){
									if (valueFromRSet instanceof TIMESTAMP) {
										row.put(valueFromUSR, new Date(((TIMESTAMP) valueFromRSet)
												.timestampValue().getTime()));
									} else if (valueFromRSet instanceof Timestamp) {
										row.put(valueFromUSR, new Date(
												((Timestamp) valueFromRSet).getTime()));
									} else if (rset.getObject(valueFromUSR) instanceof BigDecimal) {
										Map<String, String> attrDataType = (Map<String, String>) this.entityParams
												.get("ATTR_DATA_TYPES");
										if (attrDataType != null
												&& (attrDataType.get(valueFromUSR) == null
												|| attrDataType.get(valueFromUSR).equalsIgnoreCase(
														"number") || attrDataType.get(valueFromUSR).equalsIgnoreCase(
																"string"))) {
											row.put(valueFromUSR, new Long(((BigDecimal) valueFromRSet)
													.longValue()));
										} else {
											row.put(valueFromUSR, new Double(
													((BigDecimal) valueFromRSet).doubleValue()));
										}
									} else if (valueFromRSet instanceof Clob) {
										Clob value = (Clob) valueFromRSet;
										String val = value.getSubString(1,
												(int) value.length());
										row.put(valueFromUSR, val);
									} else {
										row.put(valueFromUSR, valueFromRSet);
									}
								}
								
							}												
						}					
					}					
					// Records that the locale maps now exist, so following MLS rows add to them
					// instead of resetting them.
					isSameUserMLSData = true;
				}				
			} catch (Exception e) {
				Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						"getMLSResultUpdated", e.getMessage(), e);
			}finally{
				try {
					mlsRset.close();		
					pstmt.close();
					conn.close();
				} catch (Exception e) {
				}
			}
			
			// Reached when the companion table had no rows for this id, or when its query failed;
			// base values only, with each multi-language attribute mapped as base alone.
			if(!hasMLSResults){
				row = new HashMap<String, Object>();
				for (Object str : attr_list) {												
					if (null != str) {
						String valueFromUSR = (String) str;
						Object valueFromRSet = rset.getObject(valueFromUSR);
						if (multiLocaleAttrBkEndNameSet.contains(valueFromUSR)){								
							row.put(valueFromUSR, new HashMap<String, String>());
							Map<String,String> map = ((HashMap<String, String>)row.get(valueFromUSR));
							if(null != valueFromRSet){
								map.put("base", (String)valueFromRSet);
							}else{
								map.put("base", null);
							}	
						} else { // Non-MLS column										
							if (valueFromRSet instanceof TIMESTAMP) {
								row.put(valueFromUSR, new Date(((TIMESTAMP) valueFromRSet)
										.timestampValue().getTime()));
							} else if (valueFromRSet instanceof Timestamp) {
								row.put(valueFromUSR, new Date(
										((Timestamp) valueFromRSet).getTime()));
							} else if (rset.getObject(valueFromUSR) instanceof BigDecimal) {
								Map<String, String> attrDataType = (Map<String, String>) this.entityParams
										.get("ATTR_DATA_TYPES");
								if (attrDataType != null
										&& (attrDataType.get(valueFromUSR) == null
										|| attrDataType.get(valueFromUSR).equalsIgnoreCase(
												"number") ||attrDataType.get(valueFromUSR).equalsIgnoreCase("string"))) {
									row.put(valueFromUSR, new Long(((BigDecimal) valueFromRSet)
											.longValue()));
								} else {
									row.put(valueFromUSR, new Double(
											((BigDecimal) valueFromRSet).doubleValue()));
								}
							}  else if (valueFromRSet instanceof Clob) {
								Clob value = (Clob) valueFromRSet;
								String val = value.getSubString(1,
										(int) value.length());
								row.put(valueFromUSR, val);
							} else {
								row.put(valueFromUSR, valueFromRSet);
							}	
						}												
					}					
				}
			}
			
			// The flags are reset before the next base row.
			isSameUserMLSData = false;
			isSameId = false;
			Date timestamp = null;
			if (attrs.contains(params.get("modify_timestamp_column")))
				timestamp = (Date) row.remove(params.get("modify_timestamp_column"));
			results.add(new DataProviderLookupResult(
					DataProviderResult.Status.SUCCESS, id, row, timestamp));			
		}
		return results;
	}
	
	/**
	 * Loaded lazily from entityParams; getMultiRepresentedAttrNameSet follows the same pattern for
	 * MR_ATTR_NAMES.
	 */
	protected Set<String> getMLSAttrNameSet() {
		if (mlsAttrName == null) {
			mlsAttrName = (Set<String>)entityParams.get("MLS_ATTR_NAMES");
		}
		return mlsAttrName;
	}	

	protected Set<String> getMultiRepresentedAttrNameSet() {
		if (mrAttrName == null) {
			mrAttrName = (Set<String>)entityParams.get("MR_ATTR_NAMES");
		}
		return mrAttrName;
	}
	
	/**
	 * Turns each Object[] into one STRUCT of LOCALE_OBJ, so each array's elements must follow that
	 * type's attribute order, then wraps them in a LOCALE_ARR array for binding. A connection that
	 * does not unwrap to an Oracle connection raises a localized exception.
	 */
	protected ARRAY getMLSLocaleARRAY(Connection conn, Set<Object[]> localeDataSet) throws Exception {
		Connection metaDataConn = conn.unwrap(oracle.jdbc.OracleConnection.class);
		if (metaDataConn == null) {
			throw new Exception(LRB.DEFAULT.getString("IAM-0011023"));
		}
		
		StructDescriptor structDescriptor = StructDescriptor
				.createDescriptor(LOCALE_OBJ, metaDataConn);
		STRUCT[] mlsSTRUCT = new STRUCT[localeDataSet.size()];
		
		// One STRUCT per locale data row
		int count = 0;
		
		for (Object[] localeData : localeDataSet) {
			mlsSTRUCT[count++] = new STRUCT(structDescriptor,
					metaDataConn, localeData);
		}
		
		// Wrap the structs in the locale data array type
		ArrayDescriptor arrayDescriptor = ArrayDescriptor
				.createDescriptor(LOCALE_ARR, metaDataConn);
		
        return new oracle.sql.ARRAY(arrayDescriptor, metaDataConn, mlsSTRUCT);
	}
	
	/**
	 * Attributes reached through the foreign alias map are always case-insensitive. Others are
	 * case-insensitive only when ATTR_DATA_TYPES gives them the type string, so a missing type map
	 * or entry means case-sensitive.
	 */
	protected boolean isCaseInsensitive(String fieldName,
			Map<String, Object> entityParams) {

		boolean isCaseInsensitive = false;
		Map foreignSearchColumnAliasMapping = entityForeignSearchColumnAliasMap
				.get(params.get("table"));
		if (foreignSearchColumnAliasMapping != null
				&& foreignSearchColumnAliasMapping.containsKey(fieldName)) {
			Log.LOGGER.log(Level.FINEST, fieldName + " is case insensitive");
			return true;
		}
		Map<String, String> attrDataType = (Map<String, String>) entityParams
				.get("ATTR_DATA_TYPES");
		if (attrDataType != null) {
			String datatype = attrDataType.get(fieldName);
			isCaseInsensitive = datatype != null && datatype.equals("string") ? true
					: false;
		}

		if (isCaseInsensitive) {
			Log.LOGGER.log(Level.FINEST, fieldName + " is case insensitive");
		} else {
			Log.LOGGER.log(Level.FINEST, fieldName + " is case sensitive");
		}
		return isCaseInsensitive;
	}

	
	/**
	 * True only when ATTR_DATA_TYPES gives the field the type date; with no type map or entry the
	 * value is compared as a non-date.
	 */
	private boolean isDate(String fieldName, Map<String, Object> entityParams) {
		boolean isCaseInsensitive = false;
		Map<String, String> attrDataType = (Map<String, String>) entityParams
				.get("ATTR_DATA_TYPES");
		if (attrDataType != null) {
			String datatype = attrDataType.get(fieldName);
			isCaseInsensitive = datatype != null && datatype.equals("date") ? true
					: false;
		}
		return isCaseInsensitive;
	}

	/**
	 * Builds an AND ( ... ) suffix that ORs together whichever of the organization, manager-chain
	 * and manager obligations are present. Their bound values are appended to args in text order,
	 * and with none present the result is an empty string.
	 */
	protected String getObligationFilter(SearchObligation searchObligation, List<Object> args) throws tcDataSetException,
		tcAPIException, tcDataAccessException, tcClientDataAccessException {
		StringBuilder obligationFilter = new StringBuilder("");
		boolean filterPartAppended = false;
		if (searchObligation.getOrganizationScopeObligation() != null) {
			obligationFilter.append(" AND ( ");
			filterPartAppended = true;
	        // This has to be appended to the outer OR expression!
	        // For org heirarchy related exempt-nonhierarchy scope exception type
	        SearchCriteria orgOblWithoutHier = searchObligation.getOrgScopeWithoutHierarchy();
	        // Membership is tested with an EXISTS over org_user_memberships correlated on
	        // usr.usr_key, so the outer query must expose a usr table. Listed organizations are
	        // matched directly, and hierarchy organizations through getInHierarchyCriteria.
	        obligationFilter.append(" EXISTS (SELECT 1 FROM org_user_memberships oum WHERE ( ");
	        boolean withoutHierAppended = false;
	        if (orgOblWithoutHier != null) {
				@SuppressWarnings("unchecked")
				Collection<String> orgList = (Collection<String>)orgOblWithoutHier.getSecondArgument();
				obligationFilter.append("oum.act_key IN (");
				boolean orgKeyAdded = false;
				for (String orgKey : orgList) {
					if (orgKeyAdded == true) {
						obligationFilter.append(", ");
					}
					obligationFilter.append("?");
					// Add the object to the argument major list
					args.add(orgKey);
					orgKeyAdded = true;
				}
				obligationFilter.append(" ) ");
				withoutHierAppended = true;
	        }
	        SearchCriteria orgOblWithHier = searchObligation.getOrgScopeWithHierarchy();
	        if (orgOblWithHier != null) {
				@SuppressWarnings("unchecked")
				Collection<String> orgList = (Collection<String>)orgOblWithHier.getSecondArgument();
				if (withoutHierAppended) {
					obligationFilter.append(" OR ");
				}
				obligationFilter.append(getInHierarchyCriteria("oum", "act_key", orgList, args));
	        }
	        obligationFilter.append(" ) AND oum.usr_key = usr.usr_key ) ");
			obligationFilter.append(" OR ");
	        // The organization-scope criterion itself is ORed after the membership test, so a row
	        // matching either one passes.
	        obligationFilter.append(getSearchFilter(searchObligation.getOrganizationScopeObligation(), (String)params.get("table"), args, entityParams));
		} 
		if (searchObligation.getManagerChainScopeObligation() != null) {
			if (filterPartAppended == false) {
				obligationFilter.append(" AND ( ");
			} else {
				obligationFilter.append(" OR ");
			}
			filterPartAppended = true;
	        SearchCriteria mgrObl = searchObligation.getManagerChainScopeObligation();
	        String managerFilter = getSearchFilter(mgrObl, (String)params.get("table"), args, entityParams);
	        obligationFilter.append(managerFilter);
		}
		if (searchObligation.getManagerSearchObligation() != null) {
			if (filterPartAppended == false) {
				obligationFilter.append(" AND ( ");
			} else {
				obligationFilter.append(" OR ");
			}
			filterPartAppended = true;
	        SearchCriteria mgrObl = searchObligation.getManagerSearchObligation();
	        String managerFilter = getSearchFilter(mgrObl, (String)params.get("table"), args, entityParams);
	        obligationFilter.append(managerFilter);
	    }
	    if (filterPartAppended == true) {
	    	obligationFilter.append(" ) ");
	    }

		return obligationFilter.toString();
	}
	
	/**
	 * Appends table.column in (security filter) and adds the filter's values to the argument list
	 * in the order the filter text expects.
	 */
	protected void getScopeQuery(StringBuilder sb, String arg1Str,
			OrganizationScopeObligation values, String table, List pstmtArgs) {
		 SearchAuthorizationUtil u =
                 new SearchAuthorizationUtil(values,
                                             m_authzResource);
         String scopeQuery = u.getSecurityFilter();
		sb.append(table + "." + arg1Str + " in (");
		sb.append(scopeQuery);
		sb.append(")");
		pstmtArgs.addAll(u.getFilterValues());
	}
	
	/**
	 * Builds an Oracle array of the named SQL type from the collection's elements after unwrapping
	 * the connection; on any failure it logs and returns null.
	 */
	public static ARRAY getArrayObjectFromListOfKeys(Collection listOfKeys, String arrayTypeName, Connection connection) {
		ARRAY arrayOfListId = null;
		try {
			Connection oracleConnection = connection.unwrap(oracle.jdbc.OracleConnection.class);
			ArrayDescriptor arrayDesc = ArrayDescriptor.createDescriptor(arrayTypeName, oracleConnection);
			arrayOfListId = new ARRAY(arrayDesc, oracleConnection, listOfKeys.toArray());
		} catch (Exception e) {
			Log.LOGGER.log(Level.SEVERE,e.getMessage(), e);
			e.printStackTrace();
		}
		return arrayOfListId;
	}

}

/*
 * Implements a relationship provider whose relations live in one database table, with the table
 * and its parent and child id columns given by the instance fields. The search method turns a
 * SearchCriteria tree into a parameterized SQL WHERE clause through getSearchFilter. It optionally
 * wraps the query for row-number paging, runs it on a connection from the repository or the
 * operational data source, and folds the rows into per-id maps through getResult. navigatePreview
 * does not touch the table; it delegates to the contained entity's data provider as a Searchable.
 * Both search paths read the shared params map, relationType and repos, so those must be set
 * before a search runs.
 */
package oracle.iam.oimdataproviders.impl;

import Thor.API.Exceptions.tcAPIException;

import com.thortech.xl.dataaccess.tcClientDataAccessException;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcErrorList;
import com.thortech.xl.dataobj.tcErrorReceiver;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;
import com.thortech.xl.orb.dataaccess.tcError;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.NoSuchRelationException;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPUtil;
import oracle.iam.platform.entitymgr.provider.rdbms.RDBMSProviderUtils;
import oracle.iam.platform.entitymgr.provider.rdbms.RDBMSRelationshipProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.BulkCreatable;
import oracle.iam.platform.entitymgr.spi.relation.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.relation.Changable;
import oracle.iam.platform.entitymgr.spi.relation.Creatable;
import oracle.iam.platform.entitymgr.spi.relation.Lookupable;
import oracle.iam.platform.entitymgr.spi.relation.Modifyable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.Previewable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipProvider;
import oracle.iam.platform.entitymgr.spi.relation.Removable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.sql.TIMESTAMP;

@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
public abstract class OIMRelationProvider extends RDBMSRelationshipProvider
		implements RelationshipProvider, Creatable, BulkCreatable, Lookupable, Modifyable, Navigatable, Removable,
		BulkRemovable, Previewable {
	// Table and column names are concatenated straight into SQL text by search, so they must hold
	// valid identifiers before any search call.
	protected String TABLE;
	protected String PARENT_ID_COLUMN;
	protected String CHILD_ID_COLUMN;
	protected String PRIORITY_COLUMN;
	protected static String PARENT = "Entity1";
	protected static String CHILD = "Entity2";
	// Appended verbatim inside the row_number() over (order by ...) clause when search pages its
	// results.
	protected String SEARCH_ORDER_BY = "'search-order-by'";
	// When non-null, search fetches this relation's attribute data types and passes them to the
	// filter builder under the key ATTR_DATA_TYPES.
	protected String relationType;
	// When non-null, connections are taken from and returned to this repository; otherwise the
	// platform operational data source is used and the connection is closed.
	protected Repository repos;
	// search and getResult read the keys optimistic_locking and modify_timestamp_column, and
	// isCaseInsensitive reads table; search dereferences this map without a null check.
	protected Map<String, Object> params;

	protected tcErrorList ioErrorList;
	// Reset to null by initialize and filled lazily by getDatabase.
	protected tcDataBase ioDataBase;
	// Equals the end value that search treats as meaning no paging.
	protected static final long ALL_ROWS = -1;
	// Set by initialize from the first and second data providers; navigatePreview searches only
	// through the contained one.
	protected DataProvider containingEntityDataProvider;
	protected DataProvider containedEntityDataProvider;

	protected static final String DIV = " - ";

	@Override
	public void initialize(Repository repository, DataProvider dataProvider1, DataProvider dataProvider2,
			HashMap<String, Object> parameters) {
		// The superclass runs first, then the capability set it provides is filled in, so
		// isCapable and getCapability answer for every interface registered below.
		super.initialize(repository, dataProvider1, dataProvider2, parameters);
		this.ioErrorList = new tcErrorList();
		this.ioDataBase = null;
		this.m_capabilities.add(Creatable.class);
		this.m_capabilities.add(BulkCreatable.class);
		this.m_capabilities.add(Changable.class);
		this.m_capabilities.add(Lookupable.class);
		this.m_capabilities.add(Navigatable.class);
		this.m_capabilities.add(Modifyable.class);
		this.m_capabilities.add(Removable.class);
		this.m_capabilities.add(BulkRemovable.class);
		this.m_capabilities.add(Previewable.class);
		this.containingEntityDataProvider = dataProvider1;
		this.containedEntityDataProvider = dataProvider2;
	}

	public boolean isCapable(Class capability) {
		return this.m_capabilities.contains(capability);
	}

	public List<Class> listAllCapabilities() {
		// Returns a new list, so callers cannot alter the registered capability set through it.
		return new ArrayList(this.m_capabilities);
	}

	public Object getCapability(Class capability) {
		if (isCapable(capability)) {
			// The provider itself serves as the implementation of every registered capability.
			return this;
		}
		return null;
	}

	protected Connection getConnection() throws Exception {
		Connection conn = null;
		if (this.repos != null)
			conn = (Connection) this.repos.getConnection();
		else {
			conn = Platform.getOperationalDS().getConnection();
		}
		return conn;
	}

	// Any exception while returning or closing is swallowed, so cleanup in finally blocks cannot
	// replace the caller's result.
	protected void returnConnection(Connection conn, boolean reuse) {
		try {
			if (this.repos != null)
				this.repos.returnConnection(conn, true);
			else
				conn.close();
		} catch (Exception ex) {
		}
	}

	public tcDataBase getDatabase() {
		// The first call fetches the XLDatabase instance, and later calls reuse it until
		// initialize resets the field.
		if (this.ioDataBase == null) {
			this.ioDataBase = XLDatabase.getInstance();
		}
		return this.ioDataBase;
	}

	public void clearErrors() {
		this.ioErrorList.clear();
	}

	public void addError(tcError poError) {
		// Only errors whose action is "E" are recorded, and they go in as rejects; null is
		// ignored.
		if ((poError != null) && (poError.isAction.equals("E")))
			this.ioErrorList.addReject(poError);
	}

	public void addReject(tcError poReject) {
		// Only entries with action "F" or "R" are recorded; null is ignored.
		if ((poReject != null)
				&& ((poReject.isAction.equals("F")) || (poReject.isAction.equals("R"))))
			this.ioErrorList.addReject(poReject);
	}

	public void addErrorReceiver(tcErrorReceiver poErrorReceiver) {
		this.ioErrorList.addErrorReceiver(poErrorReceiver);
	}

	public void removeErrorReceiver(tcErrorReceiver poErrorReceiver) {
		this.ioErrorList.removeErrorReceiver(poErrorReceiver);
	}

	protected Boolean isDate(String attr, Map<String, Object> entityParams) throws tcDataSetException {
		boolean isDate = false;
		// The relation's declared types win when present; otherwise the database is asked for the
		// column's type, compared case-insensitively against "Date".
		Map<String, String> attrDataTypes = (Map) entityParams.get("ATTR_DATA_TYPES");
		if (attrDataTypes != null) {
			String datatype = attrDataTypes.get(attr);
			isDate = (datatype != null) && (datatype.equals("date"));
		} else {
			tcDataSet columnDataSet = new tcDataSet();
			if (columnDataSet.getColumnDataType(getDatabase(), attr).equalsIgnoreCase("Date")) {
				isDate = true;
			}
		}

		return Boolean.valueOf(isDate);
	}

	protected static String escapeFilterValue(String value) {
		String es = value;
		// Each * wildcard becomes the SQL % wildcard, so "adm*" becomes "adm%"; callers compare
		// the result with the input to detect a wildcard.
		es = es.replace("*", "%");

		return es;
	}

	// Builds a SQL fragment with ? placeholders and appends bind values to args in placeholder
	// order. Nested criteria collect their own values in a separate list that is then appended, so
	// for AND or OR every left-side value precedes every right-side value, matching the text.
	protected String getSearchFilter(SearchCriteria criteria, String table, List<Object> args,
			Map<String, Object> entityParams) throws tcDataSetException, tcAPIException, tcDataAccessException,
			tcClientDataAccessException {
		StringBuilder sb = new StringBuilder();
		Object arg1 = criteria.getFirstArgument();
		Object arg2 = criteria.getSecondArgument();
		SearchCriteria.Operator op = criteria.getOperator();
		boolean like = false;
		try {
			String arg1Str;
			if ((arg1 instanceof SearchCriteria)) {
				List args1 = new ArrayList();
				arg1Str = getSearchFilter((SearchCriteria) arg1, table, args1, entityParams);
				if (args1.size() > 0)
					args.addAll(args1);
			} else {
				// A plain first argument is used as a column name and concatenated into the SQL,
				// prefixed with the table name where it is used.
				arg1Str = arg1.toString();
			}

			String arg2Str;
			if ((arg2 instanceof SearchCriteria)) {
				List args2 = new ArrayList();
				arg2Str = getSearchFilter((SearchCriteria) arg2, table, args2, entityParams);
				if (args2.size() > 0)
					args.addAll(args2);
			} else {
				arg2Str = arg2.toString();
				String escStr = escapeFilterValue(arg2Str);
				// LIKE is chosen when escaping changed the value, as with "adm*", or for
				// BEGINS_WITH, where "adm" becomes "adm%".
				if (!escStr.equals(arg2Str)) {
					like = true;
				} else if (op == SearchCriteria.Operator.BEGINS_WITH) {
					like = true;
					escStr = escStr + "%";
				}
				arg2Str = escStr;
			}

			boolean isCaseInsensitive = false;
			if (op == SearchCriteria.Operator.AND) {
				sb.append("(( " + arg1Str + ") AND (" + arg2Str + "))");
			} else if (op == SearchCriteria.Operator.OR) {
				sb.append("(( " + arg1Str + ") OR (" + arg2Str + "))");
			} else if ((op == SearchCriteria.Operator.EQUAL) || (op == SearchCriteria.Operator.BEGINS_WITH)) {
				// A wildcard match on a string-typed or aliased column compares UPPER of both
				// sides, so "ADM%" also matches "admin".
				if (like) {
					isCaseInsensitive = isCaseInsensitive(arg1Str, entityParams);
					arg1Str = table + "." + arg1Str;
					if (isCaseInsensitive)
						sb.append("UPPER(" + arg1Str + ") LIKE (UPPER(?)) ");
					else {
						sb.append(arg1Str + " LIKE ? ");
					}
					args.add(arg2Str);
				} else if (!isDate(arg1Str, entityParams)
						.booleanValue()) {
					arg1Str = table + "." + arg1Str;
					sb.append(arg1Str + " = ? ");
					args.add(arg2Str);
				} else {
					// Equality on a date matches the whole day: for formatted date D, two values
					// "D 00:00:00" and "D 23:59:59" are bound as inclusive bounds.
					String baseDate = RDBMSProviderUtils.formatDate(arg2Str);
					args.add(baseDate + " 00:00:00");
					args.add(baseDate + " 23:59:59");
					// On Oracle each placeholder is wrapped in to_date with the matching pattern;
					// other databases receive the date-time string directly.
					if (getDatabase().getDatabaseProductName().equals("Oracle"))
						sb.append(table + "." + arg1Str + " >= " + " to_date(?"
								+ ",'yyyy-mm-dd hh24:mi:ss') and " + table + "." + arg1Str
								+ " <= to_date(?"
								+ ",'yyyy-mm-dd hh24:mi:ss') ");
					else {
						sb.append(table + "." + arg1Str + " >= " + " ?"
								+ " and " + table + "." + arg1Str + " <= ? ");
					}
				}
				// Reset after use, although it is a local that is not read again.
				like = false;
			} else if (op == SearchCriteria.Operator.GREATER_THAN) {
				if (!isDate(arg1Str, entityParams)
						.booleanValue()) {
					arg1Str = table + "." + arg1Str;
					sb.append(arg1Str + " > ?");
					args.add(arg2Str);
				} else {
					String baseDate = RDBMSProviderUtils.formatDate(arg2Str);
					// Bound to the end of the given day, so only later days match.
					args.add(baseDate + " 23:59:59");
					if (getDatabase().getDatabaseProductName().equals("Oracle"))
						sb.append(table + "." + arg1Str + " > " + " to_date(?"
								+ ",'yyyy-mm-dd hh24:mi:ss')"
								);
					else {
						sb.append(table + "." + arg1Str + " > " + " ?"
								+ " ");
					}
				}
			} else if (op == SearchCriteria.Operator.GREATER_EQUAL) {
				if (!isDate(arg1Str, entityParams)
						.booleanValue()) {
					arg1Str = table + "." + arg1Str;
					sb.append(arg1Str + " >= ?");
					args.add(arg2Str);
				} else {
					String baseDate = RDBMSProviderUtils.formatDate(arg2Str);
					// Bound to the start of the given day, so the whole day is included.
					args.add(baseDate + " 00:00:00");
					if (getDatabase().getDatabaseProductName().equals("Oracle"))
						sb.append(table + "." + arg1Str + " >= " + " to_date(?"
								+ ",'yyyy-mm-dd hh24:mi:ss')"
								);
					else {
						sb.append(table + "." + arg1Str + " >= " + " ?"
								+ " ");
					}
				}
			} else if (op == SearchCriteria.Operator.LESS_THAN) {
				if (!isDate(arg1Str, entityParams)
						.booleanValue()) {
					arg1Str = table + "." + arg1Str;
					sb.append(arg1Str + " < ?");
					args.add(arg2Str);
				} else {
					String baseDate = RDBMSProviderUtils.formatDate(arg2Str);
					// Bound to the start of the given day, so that day itself is excluded.
					args.add(baseDate + " 00:00:00");
					if (getDatabase().getDatabaseProductName().equals("Oracle"))
						sb.append(table + "." + arg1Str + " < " + " to_date(?"
								+ ",'yyyy-mm-dd hh24:mi:ss')"
								);
					else {
						sb.append(table + "." + arg1Str + " < " + " ?"
								+ " ");
					}
				}
			} else if (op == SearchCriteria.Operator.LESS_EQUAL) {
				if (!isDate(arg1Str, entityParams)
						.booleanValue()) {
					arg1Str = table + "." + arg1Str;
					sb.append(arg1Str + " <= ?");
					args.add(arg2Str);
				} else {
					String baseDate = RDBMSProviderUtils.formatDate(arg2Str);
					// Bound to the end of the given day, so the whole day is included.
					args.add(baseDate + " 23:59:59");
					if (getDatabase().getDatabaseProductName().equals("Oracle"))
						sb.append(table + "." + arg1Str + " <= " + " to_date(?"
								+ ",'yyyy-mm-dd hh24:mi:ss')"
								);
					else {
						sb.append(table + "." + arg1Str + " <= " + " ?"
								+ " ");
					}
				}
			} else if (op == SearchCriteria.Operator.NOT_EQUAL) {
				if (like) {
					arg1Str = table + "." + arg1Str;
					// Unlike the EQUAL branch, the wildcard NOT LIKE comparison applies no case
					// folding.
					sb.append(arg1Str + " NOT LIKE ?");
					args.add(arg2Str);
				} else if (!isDate(arg1Str, entityParams)
						.booleanValue()) {
					arg1Str = table + "." + arg1Str;
					sb.append(arg1Str + " != ?");
					args.add(arg2Str);
				} else {
					// A date is unequal when it falls before the start or after the end of the
					// given day, so two values are bound.
					String baseDate = RDBMSProviderUtils.formatDate(arg2Str);
					args.add(baseDate + " 00:00:00");
					args.add(baseDate + " 23:59:59");
					if (getDatabase().getDatabaseProductName().equals("Oracle"))
						sb.append("(" + table + "." + arg1Str + " < " + " to_date(?"
								+ ",'yyyy-mm-dd hh24:mi:ss') or "
								+ table + "." + arg1Str + " > to_date(?"
								+ ",'yyyy-mm-dd hh24:mi:ss')) ");
					else {
						sb.append("(" + table + "." + arg1Str + " < " + " ?"
								+ " or " + table + "." + arg1Str
								+ " > ?) ");
					}
				}
				like = false;
			}
		} catch (ParseException e) {
			// A date that RDBMSProviderUtils.formatDate cannot parse surfaces as a tcAPIException
			// with severity "L" and a hint about the expected format.
			tcAPIException apiException = new tcAPIException(e.getMessage(),
					"Please check date format. Valild format should be: yyyy-MM-dd");
			apiException.setSeverity("L");

			throw apiException;
		}

		// An operator that no branch handles leaves the builder untouched and yields an empty
		// fragment.
		return sb.toString();
	}

	public RelationshipNavigateResult search(SearchCriteria criteria, Set<String> attrs, long start, long end) {
		String METHOD_NAME = "search";
		// Any end other than -1 enables paging, and start and end are then bound as inclusive row
		// numbers.
		boolean hasPaging = end != -1;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		RelationshipNavigateResult result = null;

		Map<String, Object> entityParams = new HashMap();
		// This lookup is outside the try below, so an unknown relation propagates as a
		// RuntimeException instead of a failure result.
		if (this.relationType != null)
			try {
				entityParams.put("ATTR_DATA_TYPES", getRelationDataTypes(this.relationType));
			} catch (NoSuchRelationException e) {
				throw new RuntimeException(e);
			}
		if (attrs == null) {
			attrs = new HashSet();
		}
		String searchedKey = null;
		Object obj = criteria.getFirstArgument();
		if ((obj instanceof String)) {
			String searchKey = (String) criteria.getFirstArgument();
			// Searching on one id column returns the other column's values as result ids; a
			// compound criterion defaults to the child column.
			if (searchKey.equals(this.PARENT_ID_COLUMN))
				searchedKey = this.CHILD_ID_COLUMN;
			else if (searchKey.equals(this.CHILD_ID_COLUMN))
				searchedKey = this.PARENT_ID_COLUMN;
		} else {
			searchedKey = this.CHILD_ID_COLUMN;
		}
		// The id column is always selected because getResult reads each row's id from it.
		attrs.add(searchedKey);
		try {
			conn = getConnection();

			StringBuffer sqlStmt = new StringBuffer("Select distinct ");
			if ((this.params.get("optimistic_locking") != null)
					&& (((Boolean) this.params.get("optimistic_locking")).booleanValue())) {
				// With optimistic locking on, the modify-timestamp column is selected too;
				// getResult strips it from the row data afterwards.
				if (!attrs.contains(this.params.get("modify_timestamp_column"))) {
					attrs.add((String) this.params.get("modify_timestamp_column"));
				}
			}
			// One array snapshot drives both the select list and the per-row reads, so columns are
			// read under the same names they were selected with.
			String[] attrList = new String[attrs.size()];
			attrList = attrs.toArray(attrList);
			for (String attr : attrList) {
				if (attr != null) {
					sqlStmt.append(attr + ", ");
				}
			}
			if (hasPaging) {
				sqlStmt.append(" row_number() over (order by ");
				sqlStmt.append(this.SEARCH_ORDER_BY);
				sqlStmt.append(" asc) as rownumber");
			} else {
				// Without paging, the trailing comma is removed: "Select distinct a, b, " becomes
				// "Select distinct a, b  ".
				sqlStmt.deleteCharAt(sqlStmt.length() - 2);
			}
			sqlStmt.append(" from " + this.TABLE + " where ");

			List<Object> args = new ArrayList();
			String where_condition = getSearchFilter(criteria, this.TABLE, args, entityParams);
			sqlStmt.append(where_condition);
			if (hasPaging) {
				if (conn.getMetaData().getDatabaseProductName().contains("Oracle")) {
					// Oracle filters on the computed row number through an outer select, while SQL
					// Server uses a common table expression named with the current time in
					// milliseconds.
					sqlStmt.insert(0, "select * from (");
					sqlStmt.append(") where rownumber between ? and ?");
					sqlStmt.append("order by rownumber");
				} else if (conn.getMetaData().getDatabaseProductName().contains("Microsoft SQL Server")) {
					String qName = "OIM_QUERY_" + System.currentTimeMillis();
					sqlStmt.insert(0, "with " + qName + " as(");
					sqlStmt.append(") ");
					sqlStmt.append("select * from " + qName + " where rownumber between ? and ?");
				}
			}
			pstmt = conn.prepareStatement(sqlStmt.toString());

			// Placeholders are filled in text order: all filter values first, each bound as a
			// string, then the paging bounds, which come last in the SQL.
			int count = 1;

			for (Object arg : args) {
				pstmt.setObject(count++, arg.toString());
			}
			if (hasPaging) {
				pstmt.setLong(count++, start);
				pstmt.setLong(count++, end);
			}

			RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME, sqlStmt.toString());
			try {
				long startTime = -1L;
				// Timing is measured and printed to standard output only when performance
				// debugging is enabled.
				if (RoleManagerUtils.isDebugPerf()) {
					startTime = RoleManagerUtils.startTime();
				}
				rset = pstmt.executeQuery();

				if (RoleManagerUtils.isDebugPerf()) {
					long endTime = RoleManagerUtils.elapsedTime(startTime);
					StringBuffer perfLine = new StringBuffer();
					perfLine.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
					perfLine.append(" - search criteria = ").append(criteria);
					perfLine.append(", query = ").append(sqlStmt).append(" -- time = ").append(endTime);
					System.out.println(perfLine.toString());
				}
				List rList = new ArrayList();
				HashMap rData = getResult(rset, searchedKey, attrList, attrs, rList);

				if (RoleManagerUtils.isDebug()) {
					RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "rList = " + rList);
					RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "rData = " + rData);
				}

				// The ids keep row order and may repeat, while the data map holds one row per id.
				result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, rList, rData, new HashMap());
			} catch (SQLException sqle) {
				// A failure while executing or reading the query becomes a FAILURE result with the
				// message instead of an exception.
				result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE, null, null, null);
				result.setError(sqle.getMessage());
				RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, sqle);
			}

		} catch (Exception e) {
			// Failures in connecting, building the filter or preparing the statement are likewise
			// reported as a FAILURE result.
			result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE, null, null, null);
			result.setError(e.getMessage());
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, e);
		} finally {
			// Resources are released in reverse order of acquisition, each guarded so one failure
			// does not skip the rest.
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

	@Override
	public RelationshipNavigateResult navigatePreview(List<SearchRule> criterias, SearchCriteria obligation,
			Set<String> attrNames, int depth, long start, long end, String sortAttrName, Navigatable.SortOrder order) {
		String METHOD_NAME = "navigatePreview";

		// Only the first rule is used, and an empty list throws IndexOutOfBoundsException.
		SearchRule criteria = criterias.get(0);

		if (RoleManagerUtils.isDebug()) {
			RoleManagerUtils.debug(METHOD_NAME + " - " + METHOD_NAME + " - " + criteria + " - " + obligation + " - "
					+ attrNames + " - " + depth + " - " + start + " - " + end + " - " + sortAttrName + " - " + order);
		}
		RelationshipNavigateResult result = null;
		List rList = new ArrayList();
		HashMap relationShipData = new HashMap();
		HashMap controls = new HashMap();
		// The rule's search base and depth are passed to the entity search as the "dn" and "scope"
		// controls.
		String baseDN = criteria.getSearchBase();
		if (baseDN != null) {
			controls.put("dn", baseDN);
		}
		int searchScope = getSearchScope(criteria.getSearchDepth());
		if (searchScope != -1) {
			controls.put("scope", Integer.valueOf(searchScope));
		}
		if (obligation != null) {
			// An obligation is combined with the rule by AND, so results must satisfy both.
			criteria = new SearchRule(criteria, obligation, SearchCriteria.Operator.AND);
		}
		// The contained data provider must implement Searchable, or this cast throws
		// ClassCastException.
		DataProviderSearchResult dpsr = ((Searchable) this.containedEntityDataProvider).search(criteria, attrNames,
				start, end, sortAttrName, getEntityOrder(order), controls);

		if (dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
			List<DataProviderResult> resultSet = dpsr.getResultSet();
			for (DataProviderResult dpr : resultSet) {
				// Each entry is treated as a lookup result; its id goes into the id list and its
				// attribute map is stored under that id.
				DataProviderLookupResult dplr = (DataProviderLookupResult) (Object) dpr;
				String id = dplr.getId();
				rList.add(id);
				relationShipData.put(id, dplr.getResult());
			}

			if (RoleManagerUtils.isDebug()) {
				RoleManagerUtils.debug(METHOD_NAME + " - FOUND - " + rList);
			}

			result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, rList, relationShipData, null);

			LDAPUtil.traceResults(METHOD_NAME, result);
		} else {
			Throwable e = dpsr.getCause();
			// The failure result carries both the underlying cause and the provider's error text.
			result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE, null, null, null, e);

			String error = dpsr.getError();
			result.setError(error);
		}
		return result;
	}

	// Maps object scope to 0, one-level to 1 and subtree to 2; null or any other depth also yields
	// 0.
	private int getSearchScope(SearchRule.SearchDepth searchDepth) {
		int scope = 0;
		if (searchDepth == SearchRule.SearchDepth.OBJECT_SCOPE)
			scope = 0;
		else if (searchDepth == SearchRule.SearchDepth.ONELEVEL_SCOPE)
			scope = 1;
		else if (searchDepth == SearchRule.SearchDepth.SUBTREE_SCOPE) {
			scope = 2;
		}
		return scope;
	}

	Searchable.SortOrder getEntityOrder(Navigatable.SortOrder order) {
		// Only DESCENDING maps to descending; null or any other order falls back to ascending.
		Searchable.SortOrder entityOrder = Searchable.SortOrder.ASCENDING;
		if ((order != null) && (order.equals(Navigatable.SortOrder.DESCENDING))) {
			entityOrder = Searchable.SortOrder.DESCENDING;
		}
		return entityOrder;
	}

	// Reads each row's id from searchedKey into rList and builds a map from id to column values. A
	// repeated id is listed again in rList, but rData keeps only the last row for it.
	private HashMap<String, HashMap<String, Object>> getResult(ResultSet rset, String searchedKey, String[] attrList,
			Set<String> attrs, List<String> rList) throws SQLException {
		long startTime = -1L;
		if (RoleManagerUtils.isDebugPerf()) {
			startTime = RoleManagerUtils.startTime();
		}
		HashMap rData = new HashMap();

		while (rset.next()) {
			HashMap row = new HashMap();
			String id = rset.getString(searchedKey);
			rList.add(id);
			for (String attr : attrList) {
				if (attr != null) {
					Object content = rset.getObject(attr);
					// Oracle TIMESTAMP and JDBC Timestamp values become java.util.Date, and
					// BigDecimal becomes Long with any fraction truncated, so 12.7 is stored as
					// 12.
					if ((content instanceof TIMESTAMP))
						row.put(attr, new Date(((TIMESTAMP) content).timestampValue().getTime()));
					else if ((content instanceof Timestamp))
						row.put(attr, new Date(((Timestamp) content).getTime()));
					else if ((content instanceof BigDecimal))
						row.put(attr, new Long(((BigDecimal) content).longValue()));
					else {
						row.put(attr, content);
					}
				}
			}
			// The modify timestamp column is only used for locking and is kept out of the row data
			Date timestamp = null;
			if (attrs.contains(this.params.get("modify_timestamp_column"))) {
				timestamp = (Date) row.remove(this.params.get("modify_timestamp_column"));
			}
			rData.put(id, row);
		}

		if (RoleManagerUtils.isDebugPerf()) {
			long endTime = RoleManagerUtils.elapsedTime(startTime);
			StringBuffer perfLine = new StringBuffer();
			perfLine.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
			perfLine.append(" - getResult results size = ").append(rData.size());
			perfLine.append(" -- time = ").append(endTime);
			System.out.println(perfLine.toString());
		}
		return rData;
	}

	protected boolean isCaseInsensitive(String fieldName, Map<String, Object> entityParams) {
		boolean isCaseInsensitive = false;
		// Columns listed in the inherited alias map for this provider's table count as
		// case-insensitive before the declared types are consulted.
		Map foreignSearchColumnAliasMapping = (Map) entityForeignSearchColumnAliasMap
				.get(this.params.get("table"));
		if ((foreignSearchColumnAliasMapping != null) && (foreignSearchColumnAliasMapping.containsKey(fieldName))) {
			Log.LOGGER.log(Level.FINEST, fieldName + " is case insensitive");

			return true;
		}

		// Otherwise only attributes declared with type "string" are case-insensitive; without
		// declared types every field counts as case-sensitive.
		Map<String, String> attrDataType = (Map) entityParams.get("ATTR_DATA_TYPES");
		if (attrDataType != null) {
			String datatype = attrDataType.get(fieldName);
			isCaseInsensitive = (datatype != null) && (datatype.equals("string"));
		}

		if (isCaseInsensitive)
			Log.LOGGER.log(Level.FINEST, fieldName + " is case insensitive");
		else {
			Log.LOGGER.log(Level.FINEST, fieldName + " is case sensitive");
		}

		return isCaseInsensitive;
	}
}

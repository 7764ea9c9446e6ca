/*
 * Builds, runs and post-processes configurable lookup queries. prepareTargetAttributes parses the
 * SELECT list of a saved lookup query into an upper-case alias-to-column map. prepareWhereClause
 * uses that map to add an OR-joined, case-insensitive filter with #valueN markers, and
 * executeQuery(Query) binds those markers to the collected values through the Platform TopLink
 * session. getLookupResults turns the returned records into maps. Quoted $Source.name markers are
 * located by getDependentAttributes and substituted by replaceDependentAttributeValues, with
 * values drawn from a user, the user's organization or a resource object. When a query returns no
 * rows and contains '%', it is retried with quoted '%' literals replaced by empty ones.
 */
package oracle.iam.configservice.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.tcResultSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.utils.lookup.plugin.CustomizableLookupQuery;
import oracle.iam.platform.utils.lookup.vo.AbstractLookupQueryVO;
import oracle.iam.platform.utils.lookup.vo.DependentAttributeVO;
import oracle.iam.platform.utils.vo.Query;

import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.queries.DataReadQuery;
import org.eclipse.persistence.queries.SQLCall;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;

/**
 * Holds no fields; each database access obtains its session or data source from Platform at call
 * time, so calls share no state through this object.
 */
public class CustomizableLookupQueryImpl implements CustomizableLookupQuery {

	public CustomizableLookupQueryImpl() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.iam.platform.utils.lookup.plugin.CustomizableLookupQuery#
	 * prepareWhereClause
	 * (oracle.iam.platform.utils.lookup.vo.AbstractLookupQueryVO,
	 * java.util.ArrayList, java.util.ArrayList, java.util.ArrayList)
	 */
	@Override
	public Query prepareWhereClause(AbstractLookupQueryVO lookupQueryVO, ArrayList<String> attributeList,
			ArrayList<String> attrValueList, ArrayList<String> comparatorList) {
		// A null value object yields null before any of the three lists is read.
		if (lookupQueryVO == null) {
			return null;
		}
		// Look up query that is saved
		String lookupQueryString = lookupQueryVO.getLookupQueryString();
		// Keys are upper-cased select-list aliases, so the entries of attributeList are looked up
		// exactly as given and must already be in that upper-case form.
		Map<String, String> targetAttributes = prepareTargetAttributes(lookupQueryVO);
		StringBuilder sqlQuery = new StringBuilder();
		// Decides how empty values are handled. If at least one value is non-empty, empty entries
		// get no clause. If all are empty, every attribute still gets a clause with an empty
		// value; for example, CONTAINS "" binds '%%'.
		boolean isTextPresent = false;
		// Iterating to check if the search attributes are empty
		for (int i = 0; i < attrValueList.size(); i++) {
			if (!attrValueList.get(i).equals("")) {
				isTextPresent = true;
				break;
			}
		}
		// Execution starts here
		final ArrayList<String> values = new ArrayList<>();
		// Index i ties the three lists together. comparatorList sets the count, so attrValueList
		// and attributeList need at least as many entries.
		for (int i = 0; i < comparatorList.size(); i++) {
			String comparator = comparatorList.get(i);
			String attributeValue;
			if (isTextPresent && attrValueList.get(i).equals("")) {
				// The placeholder keeps the position in values equal to i, so the marker #valueI
				// is still bound to values.get(i) even when earlier entries were skipped.
				values.add("");
				// adding empty string in case other fields have some values
			} else {
				// A user '*' wildcard becomes the SQL '%' wildcard.
				attributeValue = attrValueList.get(i).replace("*", "%");
				String attributeName = targetAttributes.get(attributeList.get(i));
				// Both column and value are wrapped in UPPER, so matching ignores case.
				sqlQuery.append(" UPPER ( ").append(attributeName).append(" ) ");
				if (comparator.equalsIgnoreCase("EQUALS")) {
					values.add(attributeValue);
					sqlQuery.append("= UPPER(#value").append(i).append(")");
				} else if (comparator.equalsIgnoreCase("NOT_EQUALS")) {
					values.add(attributeValue);
					sqlQuery.append("<> UPPER(#value").append(i).append(")");
				} else if (comparator.equalsIgnoreCase("BEGINS_WITH")) {
					// Embedded wildcards are stripped before the single trailing one is added:
					// "ab*" becomes "ab%", then "ab", then "ab%".
					attributeValue = attributeValue.replace("%", "");
					values.add(attributeValue + "%");
					sqlQuery.append("like UPPER(#value").append(i).append(")");
				} else if (comparator.equalsIgnoreCase("ENDS_WITH")) {
					attributeValue = attributeValue.replace("%", "");
					values.add("%" + attributeValue);
					sqlQuery.append("like UPPER(#value").append(i).append(")");
				} else if (comparator.equalsIgnoreCase("CONTAINS")) {
					// Unlike the other LIKE forms, CONTAINS keeps embedded wildcards: "ab*"
					// becomes "ab%" and is bound as "%ab%%".
					values.add("%" + attributeValue + "%");
					sqlQuery.append("like UPPER(#value").append(i).append(")");
				} else if (comparator.equalsIgnoreCase("NOT_BEGINS_WITH")) {
					attributeValue = attributeValue.replace("%", "");
					values.add(attributeValue + "%");
					sqlQuery.append("not like UPPER(#value").append(i).append(")");
				} else if (comparator.equalsIgnoreCase("NOT_ENDS_WITH")) {
					attributeValue = attributeValue.replace("%", "");
					values.add("%" + attributeValue);
					sqlQuery.append("not like UPPER(#value").append(i).append(")");
				} else if (comparator.equalsIgnoreCase("NOT_CONTAINS")) {
					attributeValue = attributeValue.replace("%", "");
					values.add("%" + attributeValue + "%");
					sqlQuery.append("not like UPPER(#value").append(i).append(")");
				}
				// "OR " follows every clause except the one at the last index. If the last entry
				// is skipped, the text ends in "OR ", which the block below trims.
				if (comparatorList.size() - 1 != i) {
					sqlQuery.append("OR ");
				}
			}
		}

		// Remove OR when last attribute value is ignored in the query
		if (sqlQuery != null && sqlQuery.toString().endsWith("OR ")) {
			// Deletes exactly the three characters of the trailing "OR ".
			int i = sqlQuery.toString().lastIndexOf("OR ");
			sqlQuery.delete(i, i + 3);
		}

		// With no clause at all, for example an empty comparatorList, the saved query is returned
		// unchanged with an empty values list.
		if (sqlQuery.length() > 0) {
			// Append the prepared where clause with look up query string
			if (lookupQueryString != null && lookupQueryString.toString().toUpperCase().contains("ORDER BY")) {
				// lastIndexOf puts the filter before the final ORDER BY. The minus one inserts
				// before the preceding character. For "SELECT A AS X FROM T ORDER BY A", ORDER BY
				// is at 21, so the insertion at 20 gives "... FROM T WHERE (...) ORDER BY A".
				int startIndex = lookupQueryString.toString().toUpperCase().lastIndexOf("ORDER BY");
				StringBuilder stringBuilder = new StringBuilder(lookupQueryString.toString());
				startIndex = startIndex - 1;
				// WHERE is searched only in the text before ORDER BY, and the parentheses keep the
				// OR chain from mixing with existing AND conditions.
				stringBuilder.insert(startIndex, (lookupQueryString.toUpperCase().substring(0, startIndex).contains("WHERE")
						? " AND  (" : " WHERE (") + sqlQuery.toString() + ")");
				lookupQueryString = stringBuilder.toString();
			} else if (lookupQueryString != null && lookupQueryString.toUpperCase().contains("WHERE")) {
				// The parentheses stop the OR chain from widening the conditions already present.
				lookupQueryString = lookupQueryString + " AND  (" + sqlQuery + ")";
			} else {
				lookupQueryString = lookupQueryString + " WHERE " + sqlQuery;
			}
		}

		// The Query carries the SQL with its #valueN markers together with values in matching
		// order. executeQuery(Query) relies on that pairing.
		Query query = new Query();
		query.setValues(values);
		query.setQuery(lookupQueryString);
		return query;
	}

	/**
	 * Method to execute the query
	 * 
	 * @param sqlQuery
	 * @return resultSet of DatabaseRecord type
	 */
	public List<DatabaseRecord> executeQuery(String sqlQuery) {
		// Runs the text as literal SQL with no parameter binding.
		Session session = Platform.getToplinkSession();
		List<DatabaseRecord> resultSet = session.executeSelectingCall(new SQLCall(sqlQuery));

		// replaceDependentAttributeValues turns unset markers into '%', and this second try clears
		// only those exact quoted '%' literals. A '%' anywhere else still triggers the retry.
		if (resultSet == null || resultSet.isEmpty()) {
			// No rows: retry with '%' literals replaced by empty strings
			if (sqlQuery.contains("%")) {
				sqlQuery = sqlQuery.replaceAll("'%'", "''");
				resultSet = session.executeSelectingCall(new SQLCall(sqlQuery));
			}
		}

		// The result may be null or empty; callers check for both.
		return resultSet;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.iam.platform.utils.lookup.plugin.CustomizableLookupQuery#
	 * prepareTargetAttributes
	 * (oracle.iam.platform.utils.lookup.vo.AbstractLookupQueryVO)
	 */
	@Override
	public Map<String, String> prepareTargetAttributes(AbstractLookupQueryVO lookupQueryVO) {
		if (lookupQueryVO == null) {
			return null;
		}
		String lookupQueryString = lookupQueryVO.getLookupQueryString();

		if (lookupQueryString == null) {
			return null;
		}
		// parsing the select list of the lookup query into alias to column mappings
		lookupQueryString = lookupQueryString.toString().trim().substring(7).toUpperCase();
		String[] array = lookupQueryString.toString().split(",");
		Map<String, String> prepareMap = new HashMap<String, String>();
		boolean isFromPresent = false;
		// Example: "select usr_key as KEY, usr_login as LOGIN from usr" yields {KEY=USR_KEY,
		// LOGIN=USR_LOGIN}. The second item contains FROM, so only "LOGIN" is kept and the loop
		// stops.
		for (int i = 0; i < array.length; i++) {
			// "AS " is matched after upper-casing. An item without an alias maps its column to
			// itself.
			String[] prepare = array[i].split("AS ");
			if (prepare.length > 1) {
				if (prepare[1].trim().contains("FROM")) {
					// Only the text before FROM is kept, and the loop ends on this item, so the
					// table list is never parsed as columns.
					String[] searchString = prepare[1].trim().split("FROM");
					prepare[1] = searchString[0];
					isFromPresent = true;
				}
				// If an alias appears twice, the later column overwrites the earlier one.
				prepareMap.put(prepare[1].trim(), prepare[0].trim());

			} else if (prepare.length == 1) {
				if (prepare[0].trim().contains("FROM")) {
					String[] searchString = prepare[0].trim().split("FROM");
					prepare[0] = searchString[0];
					isFromPresent = true;
				}

				prepareMap.put(prepare[0].trim(), prepare[0].trim());
			}
			if (isFromPresent) {
				break;
			}
		}
		return prepareMap;
	}

	/**
	 * Method to execute the query
	 * 
	 * @param query
	 * @return resultSet of List<DatabaseRecord> type
	 */
	public List<DatabaseRecord> executeQuery(Query query) {
		String sqlQuery = query.getQuery();
		List<DatabaseRecord> resultSet = null;
		Session session = Platform.getToplinkSession();
		SQLCall sqlCall = new SQLCall(sqlQuery);
		DataReadQuery queryRead = new DataReadQuery();
		// Binding is used only when values exist. Otherwise the string overload runs the raw SQL
		// and does its own retry.
		if (query.getValues() != null && query.getValues().size() > 0) {
			queryRead.setCall(sqlCall);
			for (int i = 0; i < query.getValues().size(); i++) {
				// adding parameters in the query to use
				queryRead.addArgument("value" + i, String.class);
			}
			// With all parameters bound, the values reach the database as bind parameters rather
			// than as text in the SQL.
			queryRead.bindAllParameters();
		} else {
			return executeQuery(query.getQuery());
		}

		// The values list is passed positionally as the arguments declared above.
		resultSet = (Vector<DatabaseRecord>) session.executeQuery(queryRead, query.getValues());

		if (resultSet == null || resultSet.isEmpty()) {
			// No rows: retry with '%' literals replaced by empty strings
			if (sqlQuery.contains("%")) {
				// Only the SQL text's '%' literals change; bound values such as "%ab%" are passed
				// again unchanged.
				sqlQuery = sqlQuery.replaceAll("'%'", "''");
				sqlCall = new SQLCall(sqlQuery);
				// Always true here, because this path is reached only with a non-empty values
				// list.
				if (query.getValues().size() > 0) {
					queryRead = new DataReadQuery();
					queryRead.setCall(sqlCall);
					for (int i = 0; i < query.getValues().size(); i++) {
						queryRead.addArgument("value" + i, String.class);
					}
					queryRead.bindAllParameters();
				}

				resultSet = (Vector<DatabaseRecord>) session.executeQuery(queryRead, query.getValues());
			}
		}

		return resultSet;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.iam.platform.utils.lookup.plugin.CustomizableLookupQuery#getLookupResults
	 * (java.lang.String)
	 */
	@Override
	public List<Map<String, Object>> getLookupResults(String sqlQuery) {

		// executeQuery(String) has already retried once with '%' literals cleared. This check runs
		// the same replacement again on the caller's text if the result is still empty.
		List<DatabaseRecord> resultSet = executeQuery(sqlQuery);
		if ((resultSet == null || resultSet.isEmpty()) && sqlQuery.contains("%")) {
			sqlQuery = sqlQuery.replaceAll("'%'", "''");
			resultSet = executeQuery(sqlQuery);
		}

		// converting database records to map instances
		List<Map<String, Object>> lookupResults = Collections.emptyList();
		if (resultSet != null && !resultSet.isEmpty()) {
			lookupResults = new ArrayList<Map<String, Object>>(resultSet.size());
			for (DatabaseRecord record : resultSet) {

				Vector values = record.getValues();
				Vector<DatabaseField> databaseFields = record.getFields();
				Map<String, Object> recordEntry = new HashMap<String, Object>();
				// Field at position count pairs with the value at the same position. If a field
				// name repeats within a record, the last value wins.
				for (int count = 0; count < databaseFields.size(); count++) {
					DatabaseField databaseFiled = databaseFields.get(count);
					recordEntry.put(databaseFiled.getName(), values.get(count));
				}
				lookupResults.add(recordEntry);
			}
		}
		return lookupResults;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.iam.platform.utils.lookup.plugin.CustomizableLookupQuery#getLookupResults
	 * (oracle.iam.platform.utils.vo.Query)
	 */
	@Override
	public List<Map<String, Object>> getLookupResults(Query sqlQuery) {

		// No extra retry here beyond the one inside executeQuery(Query).
		List<DatabaseRecord> resultSet = executeQuery(sqlQuery);

		// converting database records to map instances
		List<Map<String, Object>> lookupResults = Collections.emptyList();
		if (resultSet != null && !resultSet.isEmpty()) {
			lookupResults = new ArrayList<Map<String, Object>>(resultSet.size());
			for (DatabaseRecord record : resultSet) {

				Vector values = record.getValues();
				Vector<DatabaseField> databaseFields = record.getFields();
				Map<String, Object> recordEntry = new HashMap<String, Object>();
				for (int count = 0; count < databaseFields.size(); count++) {
					DatabaseField databaseFiled = databaseFields.get(count);
					recordEntry.put(databaseFiled.getName(), values.get(count));
				}
				lookupResults.add(recordEntry);
			}
		}
		return lookupResults;
	}

	/**
	 * Returns the display field value of the lookup row whose save field matches the given value.
	 */
	public String getDisplayFieldNameValue(AbstractLookupQueryVO lookupQueryVO, String saveFieldValue) {
		if (lookupQueryVO == null) {
			return null;
		}
		String lookupQuery = lookupQueryVO.getLookupQueryString();

		// get target attibutes
		Map<String, String> targetAttributes = prepareTargetAttributes(lookupQueryVO);

		// using the target attributes under selected to prepare where clause
		// for attribute "SaveField"
		String saveFieldColumnName = targetAttributes.get(lookupQueryVO.getSaveFieldName().toUpperCase());
		if (saveFieldColumnName != null) {
			saveFieldColumnName = saveFieldColumnName.toUpperCase();
		}

		if (lookupQuery == null) {
			return null;
		}

		// quotes are doubled so the value stays inside its SQL literal
		String escapedSaveFieldValue = saveFieldValue == null ? null : saveFieldValue.replace("'", "''");

		// Append the prepared where clause to the look up query
		if (lookupQuery != null && lookupQuery.toString().toUpperCase().contains("ORDER BY")) {
			int startIndex = lookupQuery.toString().toUpperCase().lastIndexOf("ORDER BY");
			StringBuilder stringBuilder = new StringBuilder(lookupQuery.toString());
			startIndex = startIndex - 1;
			stringBuilder.insert(startIndex, (lookupQuery.toUpperCase().substring(0, startIndex).contains("WHERE")
					? " AND  (" : " WHERE (") + saveFieldColumnName + "='" + escapedSaveFieldValue + "')");
			lookupQuery = stringBuilder.toString();
		} else if (lookupQuery != null && lookupQuery.toUpperCase().contains("WHERE")) {
			lookupQuery = lookupQuery + " AND  (" + saveFieldColumnName + "='" + escapedSaveFieldValue + "')";

		} else {
			lookupQuery = lookupQuery + " WHERE " + saveFieldColumnName + "='" + escapedSaveFieldValue + "'";
		}

		// Execution starts here
		Session session = Platform.getToplinkSession();
		List<DatabaseRecord> resultSet = session.executeSelectingCall(new SQLCall(lookupQuery));
		if (resultSet == null || resultSet.isEmpty()) {
			// No rows: retry with '%' literals replaced by empty strings
			if (lookupQuery.contains("%")) {
				lookupQuery = lookupQuery.replaceAll("'%'", "''");
				resultSet = session.executeSelectingCall(new SQLCall(lookupQuery));
			}
		}
		if (resultSet != null && !resultSet.isEmpty()) {
			// Only the first row is used, read by the upper-cased display field name. A missing
			// row or a null value gives null.
			Object value = resultSet.get(0).get(lookupQueryVO.getDisplayFieldName().toUpperCase());
			if (value != null) {
				return value.toString();
			}
		} else {
			return null;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.iam.platform.utils.lookup.plugin.CustomizableLookupQuery#getDependentAttributes
	 * (oracle.iam.platform.utils.lookup.vo.AbstractLookupQueryVO)
	 */
	@Override
	public Map<String, DependentAttributeVO> getDependentAttributes(AbstractLookupQueryVO lookupQueryVO) {
		if (lookupQueryVO == null) {
			return null;
		}
		String lookupQueryString = lookupQueryVO.getLookupQueryString();

		if (lookupQueryString == null) {
			return null;
		}

		// Each '$' starts a dependent-attribute marker such as '$Requester.act_key'.
		int firstIndex = lookupQueryString.indexOf("$");
		StringBuilder lookupQuery = new StringBuilder(lookupQueryString);
		Map<String, DependentAttributeVO> dependentAttr = new HashMap<String, DependentAttributeVO>();
		String resolved;
		while (firstIndex != -1) {
			resolved = null;
			String source = null;
			DependentAttributeVO dIndexDetails = new DependentAttributeVO();
			dIndexDetails.setFirstIndex(firstIndex);
			// Replacing the character with blank space
			lookupQuery.setCharAt(firstIndex, ' ');
			int lastIndex = lookupQuery.length();
			resolved = lookupQueryString.substring(firstIndex + 1, lastIndex);
			// Each '$' must be followed by a '.' and later a single quote; otherwise substring
			// throws StringIndexOutOfBoundsException.
			lastIndex = resolved.indexOf("'");
			// Example: with '$' at 40 in "'$Requester.act_key'", the quote lies 17 characters into
			// the remainder, so lastIndex is 58, the position of the closing quote.
			dIndexDetails.setLastIndex(firstIndex + lastIndex + 1);
			lookupQueryString = lookupQuery.toString();
			source = resolved.substring(0, resolved.indexOf("."));
			dIndexDetails.setSource(source);
			// firstIndex is reused here as the dot's position within resolved, then reset to the
			// next '$' at the end of the loop.
			firstIndex = resolved.indexOf(".");
			resolved = resolved.substring(firstIndex + 1, lastIndex);
			// The key is the text between the dot and the quote. When a name repeats, the first
			// occurrence's source and span are kept.
			if (!dependentAttr.containsKey(resolved)) {
				dependentAttr.put(resolved, dIndexDetails);
			}
			firstIndex = lookupQueryString.indexOf("$");
		}
		return dependentAttr;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.iam.platform.utils.lookup.plugin.CustomizableLookupQuery#replaceDependentAttributeValues
	 * (java.lang.String, java.util.Map, java.util.Map)
	 */
	@Override
	public String replaceDependentAttributeValues(String sqlQuery,
			Map<String, DependentAttributeVO> dependentAttributeMap, Map<String, String> replaceValueMap) {

		// A null or empty value map returns the query unchanged, with its markers still in place.
		if (replaceValueMap != null && !replaceValueMap.isEmpty()) {
			Map<String, String> dependentAttributeDetails = new HashMap<String, String>();

			// Spans are cut from sqlQuery by the stored positions, so it needs the same layout
			// that getDependentAttributes scanned. In the example above the cut text is
			// $Requester.act_key.
			for (Map.Entry<String, DependentAttributeVO> dependentEntry : dependentAttributeMap.entrySet()) {
				DependentAttributeVO dependentAttr = dependentEntry.getValue();
				String dependentAttrName = sqlQuery.substring(dependentAttr.getFirstIndex(),
						dependentAttr.getLastIndex());
				// All spans are collected before any replacement, because replacing changes
				// lengths and would shift the positions of later markers.
				dependentAttributeDetails.put(dependentAttrName, replaceValueMap.get(dependentEntry.getKey()));
			}

			if (dependentAttributeDetails != null) {
				String value = null;
				for (String dependentAttrName : dependentAttributeDetails.keySet()) {

					if ((dependentAttributeDetails.get(dependentAttrName) != null)
							&& (!dependentAttributeDetails.get(dependentAttrName).isEmpty())) {
						// quotes are doubled so the value stays inside its SQL literal
						value = dependentAttributeDetails.get(dependentAttrName).replace("'", "''");
					} else {
						// Inside the surrounding quotes this produces the literal '%', which is
						// what the executeQuery retry looks for.
						value = "%";
					}
					// String.replace substitutes every occurrence, so markers merged into one map
					// entry are all replaced.
					sqlQuery = sqlQuery.replace(dependentAttrName, value);
				}
			}

			return sqlQuery;
		} else {

			return sqlQuery;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.iam.platform.utils.lookup.plugin.CustomizableLookupQuery#getDependentAttributeRequestorInformation
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public String getDependentAttributeRequestorInformation(final String requestorUserKey,
			final String dependentAttrName) {

		// This null is returned on each handled lookup failure and when the user has no such
		// attribute.
		String dependentAttrValue = null;
		Identity identity = null;
		UserManagerInternal userManagerInternal = Platform
				.getService(UserManagerInternal.class);
		Set<String> retAttrs = new HashSet<>();
		// Only the requested attribute is fetched.
		retAttrs.add(dependentAttrName);

		try {
			identity = userManagerInternal.getDetails(requestorUserKey, retAttrs, false);
		} catch (final AccessDeniedException ade) {
			return dependentAttrValue;

		} catch (final NoSuchUserException nsue) {
			return dependentAttrValue;

		} catch (final UserLookupException ule) {
			return dependentAttrValue;
		}
		// Yields null when the user has no value for this attribute.
		dependentAttrValue = identity.getAttribute(dependentAttrName) == null ? null
				: identity.getAttribute(dependentAttrName).toString();

		// Logs the key, the attribute name and the resolved value at INFO.
		LogConfig.LOGGER.logp(Level.INFO, this.getClass().getName(), "getDependentAttributeRequestorInformation",
				"Requester Information :requestorUserKey " + requestorUserKey + " dependentAttrName " + dependentAttrName
						+ " dependentAttrValue: " + dependentAttrValue);
		return dependentAttrValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.iam.platform.utils.lookup.plugin.CustomizableLookupQuery#getDependentAttributeOrganizationData(java
	 * .lang.String, java.lang.String)
	 */
	@Override
	public String getDependentAttributeOrganizationData(final String userKey, final String dependentAttrName) {

		String dependentAttrValue = null;
		Identity identity = null;
		UserManagerInternal userManagerInternal = Platform
				.getService(UserManagerInternal.class);
		Set<String> retAttrs = new HashSet<>();
		// Takes two steps: first the user's act_key, then the requested attribute of that
		// organization.
		retAttrs.add("act_key");

		try {
			identity = userManagerInternal.getDetails(userKey, retAttrs, false);
		} catch (final AccessDeniedException ade) {
			return dependentAttrValue;
		} catch (final NoSuchUserException nsue) {
			return dependentAttrValue;
		} catch (final UserLookupException ule) {
			return dependentAttrValue;
		}

		// User Org Key
		final String org_key = identity.getAttribute("act_key").toString();

		OrganizationManagerInternal orgManagerInternal = Platform
				.getService(OrganizationManagerInternal.class);
		Set<String> orgRetAttrs = new HashSet<>();
		orgRetAttrs.add(dependentAttrName);
		Identity identityOrg = null;
		try {
			// The organization lookup asks for only the requested attribute; either handled
			// exception yields null.
			identityOrg = orgManagerInternal.getDetails(org_key, orgRetAttrs, false);
		} catch (final OrganizationManagerException ome) {
			return dependentAttrValue;
		} catch (final AccessDeniedException ade) {
			return dependentAttrValue;
		}

		dependentAttrValue = identityOrg.getAttribute(dependentAttrName) == null ? null
				: identityOrg.getAttribute(dependentAttrName).toString();
		LogConfig.LOGGER.logp(Level.INFO, this.getClass().getName(), "getDependentAttributeOrganizationData",
				"Organization Data: userKey " + userKey + " dependentAttrName " + dependentAttrName + " dependentAttrValue: "
						+ dependentAttrValue);
		return dependentAttrValue;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.iam.platform.utils.lookup.plugin.CustomizableLookupQuery#getDependentAttributeResourceObjectInformation
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public String getDependentAttributeResourceObjectInformation(final String objectKey, final String dependentAttrName) {
		String dependentAttrValue = null;
		tcResultSet resultSet = null;
		// A null key returns null without calling the object service.
		if (objectKey != null) {
			tcObjectOperationsIntf objectOperationsIntf = Platform.getService(
					tcObjectOperationsIntf.class);
			Map<String, String> objectMap = new HashMap<>();
			// Filters the object search by its key column.
			objectMap.put("Objects.Key", objectKey);

			try {
				resultSet = objectOperationsIntf.findObjects(objectMap);
				// Reads the named column from the result set's current row. An unknown column
				// raises tcColumnNotFoundException, which yields null.
				dependentAttrValue = resultSet.getStringValue(dependentAttrName);
			} catch (final tcAPIException e) {
				return dependentAttrValue;
			} catch (final tcColumnNotFoundException e) {
				return dependentAttrValue;

			}
			// Logged only after a successful read; failures return before this point.
			LogConfig.LOGGER.logp(Level.INFO, this.getClass().getName(), "getDependentAttributeResourceObjectInformation",
					"Resource Object Information: objectKey " + objectKey + " dependentAttrName " + dependentAttrName
							+ " dependentAttrValue: " + dependentAttrValue);
		}

		return dependentAttrValue;
	}

  /**
   * Returns the column names of the result of the given query.
   */
    public List<String> getColumnNames(String query) throws Exception {
      Connection con          = null;
      Statement  stmt         = null;
      ResultSet rs            = null;
      List<String> columnNames = new ArrayList<>();
      try
      {
        // oim datasource connection
        con = Platform.getOperationalDS().getConnection();
        stmt = con.createStatement();
        // The whole query is executed, but only its metadata is read; no rows are fetched.
        rs = stmt.executeQuery(query);
        ResultSetMetaData rsMetadata = rs.getMetaData();
        int size = rsMetadata.getColumnCount();
        // JDBC column indexes start at 1, and names are added in select-list order.
        for (int i = 1; i <= size; i++){
          String columnName = rsMetadata.getColumnName(i);
          columnNames.add(columnName);
        }
      } finally {
        if(null != rs){
          rs.close();
        }
        if(null != stmt){
          stmt.close();
        }
        if(null!= con){
          con.close();
        }
      }
      return columnNames;
    }
}

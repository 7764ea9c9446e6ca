/*
 * Turns entity searches and single-entry lookups into identity-connector searches against a
 * directory and returns the matches as data-provider results. Both entry points follow the same
 * path. They map the entity type to "User" or "Group", pick the IT resource for that type, build a
 * ResourceConfig and ConnectorFacade, assemble a filter and a set of attributes to return, run the
 * connector search, and convert each returned ConnectorObject into a result carrying "dn" and
 * "orclguid". search accepts a SearchCriteria tree, which is turned recursively into a filter
 * expression string, while lookup builds a single equality filter directly. The class keeps no
 * mutable shared state, and any exception inside search or lookup becomes a FAILURE result instead
 * of propagating.
 */
package oracle.iam.ssointg.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import oracle.iam.connectors.icfcommon.ResourceConfig;
import oracle.iam.connectors.icfcommon.util.ConnectorFacadeOperationsUtil;
import oracle.iam.platform.entitymgr.provider.ldap.vo.LDAPDataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult.Status;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;
import oracle.iam.ssointg.api.SSOIntegrationConstants;

import org.identityconnectors.framework.api.ConnectorFacade;
import org.identityconnectors.framework.common.objects.AttributeBuilder;
import org.identityconnectors.framework.common.objects.AttributeUtil;
import org.identityconnectors.framework.common.objects.ConnectorObject;
import org.identityconnectors.framework.common.objects.ObjectClass;
import org.identityconnectors.framework.common.objects.OperationOptions;
import org.identityconnectors.framework.common.objects.filter.Filter;
import org.identityconnectors.framework.common.objects.filter.FilterBuilder;

public class ConnectorLDAPUtil  {

	/**
	 * Pattern for dates used as filter values: a 14-digit year-to-second string, to which
	 * formatInputDateToLDAPFormat appends "Z".
	 */
	public static final String DATE_FORMAT = "yyyyMMddHHmmss";

	/**
	 * Dates are formatted in GMT so that the appended "Z" correctly marks them as UTC.
	 */
	public static final String TIME_ZONE = "GMT";
	private static final String CLASS_NAME = "oracle.iam.ssointg.util.ConnectorLDAPUtil";
	
	/**
	 * Passes null requested attributes, so only the default recon attributes, plus the AD extras,
	 * come back.
	 */
	public static DataProviderSearchResult search(String entityType, SearchCriteria criteria) {
		return search(entityType, criteria, null);
	}
	
    /**
     * Returns a SUCCESS result wrapping one entry per matched object, or a FAILURE result holding
     * the exception if any step throws. An entity type that getObjectType does not recognise
     * yields null, which fails at the Group check below and so ends in the FAILURE result.
     */
    public static DataProviderSearchResult search(String entityType, SearchCriteria criteria, Collection<String> reqAttrs) 
    {
        String METHOD_NAME = "search{String, SearchCriteria, Collection<String>}";
        __.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        DataProviderSearchResult result = null;
        try
        {
            // getSearchFilter without an object class uses the criteria as given; the expression
            // is a string that getFilter parses further down.
            String filterExpression = getSearchFilter(criteria);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: Search Filter Expression: " + filterExpression);
			String objectType = getObjectType(entityType);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: ObjectType: " + objectType);
            String appInstanceName = SSOIntegrationUtil.getSSOApplicationName(); 
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: AppInstanceName: " + appInstanceName);
			String itResourceName = null;
			//For Group ObjectType we will call SSOITResourceforGroup
			if(objectType.equals("Group")){
				itResourceName = SSOIntegrationUtil.getSSOITResourceNameForGroup(); 
			}else{
				itResourceName = SSOIntegrationUtil.getSSOITResourceName();	
			}
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: IT Resource Names: " + itResourceName);
            // The configuration is resolved from the IT resource chosen above, the SSO application
            // instance and the database handle; the facade, the filter parsing and the default
            // attributes all depend on it.
            ResourceConfig resourceConfig = ConnectorFacadeOperationsUtil.getResourceConfig(itResourceName, null, appInstanceName, SSOIntegrationUtil.getDatabase());
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: ResourceConfig: " + resourceConfig);
            ConnectorFacade facade = ConnectorFacadeOperationsUtil.getConnectorFacade(resourceConfig);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: Connector facade: " + facade);
            // ObjectClass from connector base on Object type
            ObjectClass objectClass = ConnectorFacadeOperationsUtil.getObjectClass(objectType);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: ObjectClass: " + objectClass);
            // The expression string is parsed against this resource's configuration, so its syntax
            // must match what ConnectorFacadeOperationsUtil expects.
            Filter filter = ConnectorFacadeOperationsUtil.getFilter(resourceConfig, filterExpression);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: Filter obj: " + filter);
            
            // Requested attributes plus the default recon attributes of the ResourceConfig
            Set<String> retAttrs = new HashSet<String>();
            // A set is used so that attributes asked for both here and in the default recon list
            // are requested only once.
            if (reqAttrs != null && !reqAttrs.isEmpty()) {
                retAttrs.addAll(reqAttrs);
            }
            
            Collection<String> defaultRetAttrs = ConnectorFacadeOperationsUtil.getDefaultReconAttrs(resourceConfig, objectType);
            
            if (defaultRetAttrs != null && !defaultRetAttrs.isEmpty()) {
            	retAttrs.addAll(defaultRetAttrs);
            }
            
            // For AD the DN is read from "distinguishedName", and its presence in retAttrs is what
            // makes the converter read that attribute instead of "dn".
            if(SSOIntegrationUtil.getDirectoryType().equals(SSOIntegrationConstants.DirectoryType.AD)){
            	retAttrs.add("distinguishedName");
            	retAttrs.add("cn");
            }
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: return Attrs: " + retAttrs);
            OperationOptions ooptions = ConnectorFacadeOperationsUtil.getOperationOptions(retAttrs);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: IperationOptions: " + ooptions);
            // calling the Connector, method : search()
            List<ConnectorObject> connectorObjects = ConnectorFacadeOperationsUtil.search(facade, objectClass, filter, ooptions);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: List<ConnectorObject>: " + connectorObjects);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: connectorObjects.size: " + connectorObjects.size());
            // The same retAttrs set is passed on, because the converter chooses its DN attribute
            // by checking which names it contains.
            List<DataProviderResult> resultList = getSearchResultListFromConnectorObject(resourceConfig, objectType, connectorObjects, retAttrs);
            result = new LDAPDataProviderSearchResult(DataProviderResult.Status.SUCCESS, resultList, null);
            
        } catch (Exception e) {
            // Errors are returned as a failure result instead of being thrown
        	e.printStackTrace();
            // Callers must check the status of the result, since the exception is carried inside
            // it rather than thrown.
            result = new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null, e);
        }
        return result;
    }
    
	/**
	 * Finds a single entry whose name equals id. One match is returned as that entry's lookup
	 * result, and no match gives FAILURE with the id. If two or more entries match, neither branch
	 * below runs and null is returned. Any exception is returned as FAILURE carrying the
	 * exception.
	 */
	public static DataProviderLookupResult lookup(String entityType, String id, Set<String> reqAttrs) 
	{
	    final String METHOD_NAME = "lookup";
	    DataProviderLookupResult result = null;
	    boolean isDN = false;
	    try 
	    {
            try {
            		new LdapName(id);
                    isDN = true;
            } catch(InvalidNameException ine) {
                isDN = false;
            }
            
            String dn = id;
            
            // "__NAME__" is the connector framework's name attribute; AD entries are matched on
            // "distinguishedName" instead.
            String filterAttrName = "__NAME__";
            if(SSOIntegrationUtil.getDirectoryType().equals(SSOIntegrationConstants.DirectoryType.AD)){
            	filterAttrName = "distinguishedName";
            }
		    String objectType = getObjectType(entityType);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: ObjectType: " + objectType);
            String appInstanceName = SSOIntegrationUtil.getSSOApplicationName(); 
            __.LOGGER.logp(Level.FINE,CLASS_NAME, "search{String, SearchCriteria, Collection<String>}", "Debug: AppInstanceName: " + appInstanceName);
			String itResourceName = null;
			//For Group ObjectType we will call SSOITResourceforGroup
			if(objectType.equals("Group")){
				itResourceName = SSOIntegrationUtil.getSSOITResourceNameForGroup(); 
			}else{
				itResourceName = SSOIntegrationUtil.getSSOITResourceName();	
			}
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: IT Resource Names: " + itResourceName);
		    ResourceConfig resourceConfig = ConnectorFacadeOperationsUtil.getResourceConfig(itResourceName, null, appInstanceName, SSOIntegrationUtil.getDatabase());
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: ResourceConfig: " + resourceConfig);
		    ConnectorFacade facade = ConnectorFacadeOperationsUtil.getConnectorFacade(resourceConfig);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: Connector facade: " + facade);

		    // create ObjectClass from connector base on Object type
		    ObjectClass objectClass = ConnectorFacadeOperationsUtil.getObjectClass(objectType);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: ObjectClass: " + objectClass);
		    // The equality filter is built directly, not through getSearchFilter, so id goes to
		    // the connector without quote doubling or expression parsing.
		    Filter filter = FilterBuilder.equalTo(AttributeBuilder.build(filterAttrName, dn));
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: Filter obj: " + filter);
	
		    // Requested attributes plus the default recon attributes of the ResourceConfig
		    Set<String> retAttrs = new HashSet<String>();
		    if (reqAttrs != null && !reqAttrs.isEmpty()) {
		        retAttrs.addAll(reqAttrs);
		    }
		    
		    Collection<String> defaultRetAttrs = ConnectorFacadeOperationsUtil.getDefaultReconAttrs(resourceConfig, objectType);
		    
		    if (defaultRetAttrs != null && !defaultRetAttrs.isEmpty()) {
		        retAttrs.addAll(defaultRetAttrs);
		    }
		    
		    // For AD the extras match the filter attribute. Other directories request "dn", which
		    // is the attribute the converter reads when "distinguishedName" is absent.
		    if(SSOIntegrationUtil.getDirectoryType().equals(SSOIntegrationConstants.DirectoryType.AD)){
            	retAttrs.add("distinguishedName");
            	retAttrs.add("cn");
            }else{
            	retAttrs.add("dn");
            }
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: return Attrs: " + retAttrs);
            
		    OperationOptions ooptions = ConnectorFacadeOperationsUtil.getOperationOptions(retAttrs);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: OperationOptions: " + ooptions);
		    // calling the Connector, method : search()
		    List<ConnectorObject> connectorObjects = ConnectorFacadeOperationsUtil.search(facade, objectClass, filter, ooptions);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: List<ConnectorObject>: " + connectorObjects);
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "Debug: connectorObjects.size: " + connectorObjects.size());
            __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "ConnectorLDAPUtil.Lookup connectorObjects.size = " + connectorObjects.size());
            
		    List<DataProviderResult> resultList = getSearchResultListFromConnectorObject(resourceConfig, objectType, connectorObjects, retAttrs);
		    __.LOGGER.logp(Level.FINE,CLASS_NAME, METHOD_NAME, "ConnectorLDAPUtil.Lookup resultList.size = " + resultList.size());
             // The cast holds because getSearchResultListFromConnectorObject only creates
             // DataProviderLookupResult instances.
             if (resultList.size() == 1) {
                 result = (DataProviderLookupResult)resultList.get(0);
             }
             else if (resultList.isEmpty()) {
                 // The FAILURE result carries the requested id and no data, so callers can tell
                 // which lookup missed.
                 result = new DataProviderLookupResult(DataProviderResult.Status.FAILURE, id, null, null);
             }
	    } catch (Exception e) {
	        // Errors are returned as a failure result instead of being thrown
	    	e.printStackTrace();
             result = new DataProviderLookupResult(DataProviderResult.Status.FAILURE, id, null, null, e);
	    }
         return result;

	}
	
	/*
	 * Builds the filter expression without an object class restriction
	 */
	public static String getSearchFilter(SearchCriteria inCriteria) {
		// With a null object class, the overload below adds no objectclass clause.
		String entityIdentifierObjectClass = null;
		return getSearchFilter(inCriteria, entityIdentifierObjectClass);
	}
	
	/**
	 * A non-empty objectClass wraps the criteria as (inCriteria AND objectclass EQUAL
	 * objectClass). For example, with "person" the expression becomes "(" + the inner filter + the
	 * AND token + EQUAL_TO('objectclass','person') + ")". A null or empty objectClass leaves
	 * inCriteria as it is.
	 */
	public static String getSearchFilter(SearchCriteria inCriteria, String objectClass) {
	
		SearchCriteria sc = null;
		if (objectClass != null && !objectClass.isEmpty()) {
			sc = new SearchCriteria("objectclass", objectClass, Operator.EQUAL);
		}
	
		SearchCriteria sCriteria = null;
	
		if (sc != null) {
			sCriteria = new SearchCriteria(inCriteria, sc, Operator.AND);
		}
		else {
			sCriteria = inCriteria;
		}
	
		// This null set is passed down unchanged through every recursive call.
		Set<String> mlAttributes = null;
		return getSearchFilter(sCriteria, mlAttributes);
	
	}
	
	
	/**
	 * Converts one criteria node into filter text, recursing into either argument when it is
	 * itself a SearchCriteria. Leaf filters take the form TOKEN('attr','value'), negations wrap
	 * their filter in the NOT token, and AND/OR join both sides in parentheses. RAW_LDAP_QUERY,
	 * IN_HIERARCHY and any other operator append nothing, so that node becomes an empty string.
	 * The first argument must be non-null.
	 */
	private static String getSearchFilter(SearchCriteria criteria, Set<String> mlAttrs) {
		StringBuilder sb = new StringBuilder();
		Object arg1 = criteria.getFirstArgument();
		Object arg2 = criteria.getSecondArgument();
		Operator op = criteria.getOperator();
	
		String arg1Str;
		String arg2Str;
	
		if (arg1 instanceof SearchCriteria) {
			arg1Str = getSearchFilter((SearchCriteria) arg1, mlAttrs);
		}
		else {
			arg1Str = arg1.toString();
		}
	
		if (arg2 instanceof SearchCriteria) {
			arg2Str = getSearchFilter((SearchCriteria) arg2, mlAttrs);
		}
		else if (arg2 instanceof Date) {
			arg2Str = formatInputDateToLDAPFormat((Date) arg2);
		}
		else if (arg2 == null) {
			arg2Str = null;
		}
		else {
			arg2Str = arg2.toString();
			/*
			 * A collection on the rhs is left as it is, unless the query is raw LDAP
			 */
			if (op != Operator.RAW_LDAP_QUERY && arg2 instanceof Collection<?>) {
				// Do nothing
			}
			else {
				arg2Str = swapDNGUID(arg1Str, arg2Str);
			}
			// A quote in the value is doubled, so it stays inside the quoted value of the expression
			arg2Str = arg2Str.replace("'", "''");
		}
		if (op == Operator.AND) {
			sb.append("(" + arg1Str + ConnectorFacadeOperationsUtil.ConnectorSearchFilter.AND.getId() + arg2Str + ")");
		}
		else if (op == Operator.OR) {
			sb.append("(" + arg1Str + ConnectorFacadeOperationsUtil.ConnectorSearchFilter.OR.getId() + arg2Str + ")");
		}
		else if (op == Operator.NOT) {
			// NOT combines both arguments with the AND token and negates the result, giving
			// NOT((arg1 AND arg2)).
			sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.NOT.getId()+"((" + arg1Str + ConnectorFacadeOperationsUtil.ConnectorSearchFilter.AND.getId() + arg2Str + "))");
		}
		else if (op == Operator.EQUAL) {
			// A null value becomes a wildcard, e.g. attribute "mail" gives EQUAL_TO('mail','*'),
			// which matches any entry that has the attribute.
			if (arg2Str == null) {
				sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.EQUAL_TO.getId() + "('" + arg1Str + "','" + "*" + "')");
			}
			else {
				sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.EQUAL_TO.getId()+"('" + arg1Str + "','" + arg2Str + "')");
			}
		}
		else if (op == Operator.GREATER_EQUAL) {
			sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.GREATER_THAN_OR_EQUAL_TO.getId()+"('" + arg1Str + "','" + arg2Str + "')");
		}
		else if (op == Operator.GREATER_THAN) {
			sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.GREATER_THAN.getId()+"('" + arg1Str + "','" + arg2Str + "')");
		}
		else if (op == Operator.LESS_EQUAL) {
			sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.LESS_THAN_OR_EQUAL_TO.getId()+"('" + arg1Str + "','" + arg2Str + "')");
		}
		else if (op == Operator.LESS_THAN) {
			sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.LESS_THAN.getId()+"('" + arg1Str + "','" + arg2Str + "')");
		}
		else if (op == Operator.NOT_EQUAL) {
			// The same wildcard case negated, matching entries that lack the attribute.
			if (arg2Str == null) {
				sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.NOT.getId()+"("+ ConnectorFacadeOperationsUtil.ConnectorSearchFilter.EQUAL_TO.getId() + "('" + arg1Str + "','" + "*" + "'))");
			}
			else {
				sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.NOT.getId()+"("+ConnectorFacadeOperationsUtil.ConnectorSearchFilter.EQUAL_TO.getId()+"('" + arg1Str + "','" + arg2Str + "'))");
			}
		}
		else if (op == Operator.CONTAINS) {
			sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.CONTAINS.getId()+"('" + arg1Str + "','" + arg2Str + "')");
		}
		else if (op == Operator.DOES_NOT_CONTAIN) {
			sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.NOT.getId()+"("+ConnectorFacadeOperationsUtil.ConnectorSearchFilter.CONTAINS.getId()+"('" + arg1Str + "','" + arg2Str + "'))");
		}
		else if (op == Operator.BEGINS_WITH) {
			sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.STARTS_WITH.getId()+"('" + arg1Str + "','" + arg2Str + "')");
		}
		else if (op == Operator.DOES_NOT_BEGIN_WITH) {
			sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.NOT.getId()+"("+ConnectorFacadeOperationsUtil.ConnectorSearchFilter.STARTS_WITH.getId()+"('" + arg1Str + "','" + arg2Str + "'))");
		}
		else if (op == Operator.ENDS_WITH) {
			sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.ENDS_WITH.getId()+"('" + arg1Str + "','" + arg2Str + "')");
		}
		else if (op == Operator.DOES_NOT_END_WITH) {
			sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.NOT.getId()+"("+ConnectorFacadeOperationsUtil.ConnectorSearchFilter.ENDS_WITH.getId()+"('" + arg1Str + "','" + arg2Str + "'))");
		}
		else if (op == Operator.IN) {
			// IN uses the raw second argument rather than arg2Str, so it must be a Collection of
			// strings. Its String.valueOf form is quoted whole, e.g. values x and y in a list give
			// CONTAINS_ALL_VALUES('memberof','[x, y]'), with any quotes doubled.
			@SuppressWarnings("unchecked")
			Collection<String> values = swapDNGUID(arg1Str, (Collection<String>) arg2);
			sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.CONTAINS_ALL_VALUES.getId()+"('" + arg1Str + "','" + String.valueOf(values).replace("'", "''") + "')");
		}
		else if (op == Operator.RAW_LDAP_QUERY) {
			// do nothing
		}
		else if (op == Operator.IN_HIERARCHY) {
			// do nothing
		}
	
		return sb.toString();
	}

	
	private static StringBuffer notFilter(StringBuffer filter) {
		StringBuffer sb = new StringBuffer();
		sb.append(ConnectorFacadeOperationsUtil.ConnectorSearchFilter.NOT.getId()).append("(").append(filter).append(")");
		return sb;
	}
	
	
	// The value is returned unchanged
	private static String preProcessAttributeValue(String attrName, String attrValue, StringBuilder sb) {
		return attrValue;
	}
	
	
	// The value is returned unchanged
	private static String swapDNGUID(String arg1Str, String arg2Str) {
		return arg2Str;
	}
	
	
	// The values are returned unchanged
	private static Collection<String> swapDNGUID(String arg1Str, Collection<String> collection) {
		return collection;
	}
	
	
	/**
	 * Formats the date's millisecond time in GMT with the DATE_FORMAT pattern and appends "Z". If
	 * formatting throws, including for a null date, the error is logged as SEVERE and an empty
	 * string is returned, so the filter gets an empty value.
	 */
	private static String formatInputDateToLDAPFormat(Date inputDate) {
	
		String dateFormat = null; 
	
		if (dateFormat == null) {
			dateFormat = DATE_FORMAT;
		}
	
		SimpleDateFormat ldapDateFormat = initLDAPDateFormat(dateFormat);
	
		String formattedDate = "";
	
		try {
			formattedDate = ldapDateFormat.format(inputDate.getTime()) + "Z";
		}
		catch (Exception e) {
			__.LOGGER.logp(Level.SEVERE, ConnectorLDAPUtil.class.getName(), "formatInputDateToLDAPFormat", "IAM-0042003", e);
		}
		return formattedDate;
	
	}
	
	
	/**
	 * A new SimpleDateFormat is built per call because the class is not thread-safe, so no shared
	 * instance is kept.
	 */
	private static SimpleDateFormat initLDAPDateFormat(String dateFormatlocal) {

		SimpleDateFormat ldapDateFormat = new SimpleDateFormat(dateFormatlocal); 

		ldapDateFormat.setTimeZone(TimeZone.getTimeZone(TIME_ZONE));
		return ldapDateFormat;
	}
	

	/**
	 * Maps "User" and "Account" to "User", and "Role" and "Group" to "Group". Any other type
	 * returns null, and a null entityType makes the string switch throw NullPointerException.
	 */
	public static String getObjectType(String entityType) {
		String objectType = null;
		switch(entityType) {
			case "User": objectType = "User";
				break;
			case "Account": objectType = "User";
				break;
			case "Role": objectType = "Group";
				break;
			case "Group": objectType = "Group";
								break;
			default : objectType = null;
		}
		return objectType;
	}

 
	/**
	 * Builds one SUCCESS lookup result per connector object, keyed by its DN, with data holding
	 * only "dn" and "orclguid" (taken from "__UID__"). Other returned attributes are not copied.
	 * An empty object list gives an empty result list.
	 */
	private static List<DataProviderResult> getSearchResultListFromConnectorObject(ResourceConfig resourceConfig, String objectType, List<ConnectorObject> connectorObjects, Collection<String> reqAttrsSet) throws Exception{
		final String METHOD_NAME = "getSearchResultListFromConnectorObject";
		List<DataProviderResult> resultList = new ArrayList<DataProviderResult>();
		for(ConnectorObject cobject : connectorObjects) {
			Status status = Status.SUCCESS;
			HashMap<String, Object> data = new HashMap<String, Object>(); 
			String id = null;
			String dn = null;
			// The DN attribute is chosen by which name the caller put in the requested set:
			// "distinguishedName" for AD, "dn" otherwise.
			if(reqAttrsSet.contains("distinguishedName")){
				dn = AttributeUtil.getStringValue(cobject.getAttributeByName("distinguishedName"));
			}else{
				dn = AttributeUtil.getStringValue(cobject.getAttributeByName("dn"));
			}
			String orclGuid = AttributeUtil.getStringValue(cobject.getAttributeByName("__UID__"));
			id = dn;
			data.put("dn", dn);
			data.put("orclguid", orclGuid);
			resultList.add(new DataProviderLookupResult(status, id, data, null));
		}
		
		return resultList;
	}
	
	/**
     * Method to derive the DN
     *
     * @param rdnAttrName  AttrName
     * @param rdnAttrValue AttrValue
     * @param containerDN  containerDN
     * @return DN
     */
    public static String getDNValue(String rdnAttrName, String rdnAttrValue, String containerDN) {
        // Builds "rdnAttrName=rdnAttrValue," followed by the container DN after
        // getDNWithoutITResourceKey processes it. The DN is built when any one argument is
        // non-null, and StringBuffer appends a null part as the text "null". Only when all three
        // are null does the method return null.
        String dn = null;

        if (rdnAttrName != null || rdnAttrValue != null || containerDN != null) {
            StringBuffer str = new StringBuffer();
            str.append(rdnAttrName);
            str.append("="); // NO I18N
            str.append(rdnAttrValue);
            str.append(","); // NO I18N
            str.append(SSOIntegrationUtil.getDNWithoutITResourceKey(containerDN));
            dn = str.toString();
        }
        return dn;
    }
	
}

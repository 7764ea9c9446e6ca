/*
 * Looks up provisioning metadata (application types, application instances, account attributes,
 * complex account attributes and allowed attribute values) and turns each returned row map into a
 * PathElement for the policy engine. Every public method follows the same pattern. It records the
 * current OIM user and logs an OIMInternalClient in as admin. It then queries
 * ProvisioningServiceInternal and converts the rows through Utils.getPathElement. In finally it
 * passes the client and the recorded user to logout. Caught exceptions are only logged as
 * warnings, so callers get an empty or partial result instead of an exception, and
 * findAccountAttributes reuses findApplicationInstances to expand an application type into its
 * instances.
 */
package oracle.iam.policyengine.impl.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.exception.PolicyTypeManagerException;
import oracle.iam.policyengine.vo.PathElement;
import oracle.iam.policyengine.vo.PolicyConstants;
import oracle.iam.provisioning.api.ProvisioningConstants.AccountSearchAttribute;
import oracle.iam.provisioning.api.ProvisioningServiceInternal;

public class ProvServiceUtils {

	/**
	 * Shared logger; every method reports a caught exception here at warning level, using only its
	 * message.
	 */
	public static final Logger logger = SuperLogger.getLogger();

	/**
	 * Closes a session opened by one of the lookups: signs the client back in as the user recorded
	 * before loginAsAdmin, logs a failure of that step as a warning, and calls logout in finally
	 * so it runs even when the sign-in fails.
	 */
	private static void logout(OIMInternalClient oimClient, String loggedInUser) {
		try {
			oimClient.signatureLogin(loggedInUser);
		} catch (Exception e) {
			logger.warning(e.getMessage());
		} finally {
			oimClient.logout();
		}
	}
	
    public static void findAccountComplexAttributes(String appInstanceName, String dataValue, List<PathElement> elements, Map<String,Object> controls) {		
		
		// Recorded before the admin login so logout can sign this identity back in afterward.
		String loggedInUser = ContextManager.getOIMUser();
		OIMInternalClient oimClient = new OIMInternalClient();		
		
		try {
			oimClient.loginAsAdmin();		
			// Tracks names already added, so when several rows report the same attribute name only
			// the first becomes a PathElement.
			Set<String> seen = new HashSet<String>();
			
			SearchCriteria crit;
			
			// A null or "*" instance name both become an EQUAL match on "*", giving the same
			// criterion; a name such as "HR" matches only that instance.
			if (appInstanceName != null && !appInstanceName.equalsIgnoreCase("*")) {
				crit = new SearchCriteria(AccountSearchAttribute.APPINST_NAME.getId(),
						appInstanceName, Operator.EQUAL);
			}
			else {
				crit = new SearchCriteria(AccountSearchAttribute.APPINST_NAME.getId(), "*", Operator.EQUAL);
			}
			
			ProvisioningServiceInternal provServiceInt = oimClient.getService(ProvisioningServiceInternal.class);
			
			List<Map<String,Object>> list = provServiceInt.findAccountComplexAttributes(crit, dataValue); 
			
			for (int i=0; i<list.size(); i++) {
				Map<String,Object> attribute = list.get(i);
				String name = (String)attribute.get("name"); 
				if (!seen.contains(name)) {
					String displayName = (String)attribute.get("displayName");
					seen.add(name);				
					String type = (String)attribute.get("type"); 
					String eType = (String)attribute.get("entityType");
					String dataType = (String)attribute.get("dataType");					
					elements.add(Utils.getPathElement(name, eType, displayName, PolicyConstants.OperatorType.getType(dataType), PolicyConstants.PathElemType.getType(type)));
				}
			}
			
		} catch (Exception e) {
			logger.warning(e.getMessage());
		} finally {
			ProvServiceUtils.logout(oimClient, loggedInUser);
		}		
    }	
    
	public static void findAccountAttributes(String appInstanceName, String appTypeName, List<PathElement> elements, Map<String,Object> controls) {		
		
		String loggedInUser = ContextManager.getOIMUser();
		OIMInternalClient oimClient = new OIMInternalClient();		
		
		try {
			oimClient.loginAsAdmin();
			Set<String> seen = new HashSet<String>();
			ProvisioningServiceInternal provServiceInt = oimClient.getService(ProvisioningServiceInternal.class);
			
			List<Map<String,Object>> list;
			
			// Three cases, with a null instance name counted as "*": both wildcards query all
			// instances at once; a concrete type with a wildcard instance expands the type into
			// its instances; any concrete instance name is queried directly and appTypeName is
			// then ignored. appTypeName must be non-null, or equalsIgnoreCase throws and the
			// exception is only logged.
			if (appTypeName.equalsIgnoreCase("*") && (appInstanceName == null || appInstanceName.equalsIgnoreCase("*"))) {
				SearchCriteria crit = new SearchCriteria(AccountSearchAttribute.APPINST_NAME.getId(), "*", Operator.EQUAL);
				list = provServiceInt.findAccountAttributes(crit);
			}
			else if (!appTypeName.equalsIgnoreCase("*") && (appInstanceName == null || appInstanceName.equalsIgnoreCase("*"))) {
				// Runs its own admin session through findApplicationInstances, then queries each
				// instance name separately and concatenates the rows; names repeated across
				// instances are dropped by seen below.
				List<PathElement> appInstPes = ProvServiceUtils.findApplicationInstances(null, appTypeName);
				list = new LinkedList<Map<String,Object>>();
				for (PathElement pe : appInstPes) {
					SearchCriteria crit = new SearchCriteria(AccountSearchAttribute.APPINST_NAME.getId(), pe.getName(), Operator.EQUAL);
					List<Map<String,Object>> tmp = provServiceInt.findAccountAttributes(crit);
					list.addAll(tmp);
				}				
			}
			else {				
				SearchCriteria crit = new SearchCriteria(AccountSearchAttribute.APPINST_NAME.getId(), appInstanceName, Operator.EQUAL);
				list = provServiceInt.findAccountAttributes(crit);
			}			
			
			// GET_ACCOUNT_ATTRIBUTES
			for (int i=0; i<list.size(); i++) {
				Map<String,Object> attribute = list.get(i);
				String name = (String)attribute.get("name"); 
				if (!seen.contains(name)) {
					seen.add(name);
					String displayName = (String)attribute.get("displayName");
					String type = (String)attribute.get("type"); 
					String eType = (String)attribute.get("entityType");
					// Complex attributes are recognised either as account entities of type complex
					// or as complexAttribute entities; both get entity type complexAttribute with
					// the LIST operator and COMPLEX element type, and their dataType is not read.
					if ((eType.equalsIgnoreCase("account") && type.equalsIgnoreCase("complex")) || (eType.equalsIgnoreCase("complexAttribute"))) {
						eType = "complexAttribute";
						elements.add(Utils.getPathElement(name, eType, displayName, PolicyConstants.OperatorType.LIST, PolicyConstants.PathElemType.COMPLEX));
					}
					else {  
						String dataType = (String)attribute.get("dataType");					
						elements.add(Utils.getPathElement(name, eType, displayName, PolicyConstants.OperatorType.getType(dataType), PolicyConstants.PathElemType.getType(type)));
					}
				}
			}
			
		} catch (Exception e) {
			logger.warning(e.getMessage());
		} finally {
			ProvServiceUtils.logout(oimClient, loggedInUser);
		}		
    }	    
    
    public static void findApplicationAppinstanceAttributes(String dataValue, List<PathElement> elements, Map<String,Object> controls) {
		
		String loggedInUser = ContextManager.getOIMUser();
		OIMInternalClient oimClient = new OIMInternalClient();
		
		try {
			oimClient.loginAsAdmin();
			Set<String> seen = new HashSet<String>();
			// Selects application instances whose appType contains dataValue.
			SearchCriteria crit = new SearchCriteria("appType", dataValue, Operator.CONTAINS);
			
			ProvisioningServiceInternal provServiceInt = oimClient.getService(ProvisioningServiceInternal.class);
			
			List<Map<String,Object>> list = provServiceInt.findApplicationInstanceAttributes(crit);
			for (int i=0; i<list.size(); i++) {
				Map<String,Object> attribute = list.get(i);
				String name = (String)attribute.get("name"); 
				if (!seen.contains(name))  {
					seen.add(name);
					String displayName = (String)attribute.get("displayName");				
					String type = (String)attribute.get("type"); 
					String eType = (String)attribute.get("entityType");	
					// An attribute named catalog in any letter case is tagged with entity type
					// catalog instead of the reported one; every element here gets the STRING
					// operator whatever its data type.
					if (name.equalsIgnoreCase("catalog")) {
						eType = "catalog";;
					}
					elements.add(Utils.getPathElement(name, eType, displayName, PolicyConstants.OperatorType.STRING, PolicyConstants.PathElemType.getType(type)));
				}
			}
			
		} catch (Exception e) {
			logger.warning(e.getMessage());
		} finally {
			ProvServiceUtils.logout(oimClient, loggedInUser);
		}		
    }
	
	public static List<PathElement> getAllowedComplexAttributeValues(String complexMVAName, String appTypeName, String attributeName, List<PathElement> pathElements) throws PolicyTypeManagerException {
		
		String loggedInUser = ContextManager.getOIMUser();
		OIMInternalClient oimClient = new OIMInternalClient();
		
		List<PathElement> elements = new LinkedList<PathElement>();
		
		try {
			oimClient.loginAsAdmin();			
			ProvisioningServiceInternal provServiceInt = oimClient.getService(ProvisioningServiceInternal.class);			
									
			Set<String> seen = new HashSet<String>();			
			List<String> appInstList = new ArrayList<String>();
			
			// The wildcard widens the search to every instance whose appType contains appTypeName;
			// any other value is used as the single instance name.
			String appInstName = Utils.getEntityType(pathElements, "appInstance");
	
			if (appInstName.equals("*")) {
				SearchCriteria crit = new SearchCriteria("appType", appTypeName, Operator.CONTAINS);
				List<Map<String,Object>> list = provServiceInt.findApplicationInstances(crit);

				for (int i=0; i<list.size(); i++) {
					Map<String,Object> attribute = list.get(i);
					String name = (String)attribute.get("name");
					appInstList.add(name);
				}
			}
			else {
				appInstList.add(appInstName);
			}
			
			for (int i=0; i<appInstList.size(); i++) {			
				// Each key/value pair of each row becomes one VALUE element whose name is the key
				// and whose entity type and display name are both the value, e.g. {code=US} yields
				// name code with type and label US; no duplicates are removed.
				List<Map<String,Object>> list = provServiceInt.findAccountAttributeValues(appInstList.get(i), complexMVAName, attributeName);
					
				for (int j=0; j<list.size(); j++) {
					Map<String,Object> attribute = list.get(j);
				
					for (String key : attribute.keySet()) {
						// A non-String value throws ClassCastException, which is caught and
						// logged, and the elements gathered before it are still returned.
						String value = (String)attribute.get(key);
						elements.add(Utils.getPathElement(key, value, value, PolicyConstants.OperatorType.STRING, PolicyConstants.PathElemType.VALUE));
					}
				}
			}
		} catch (Exception e) {
			logger.warning(e.getMessage());
		} finally {
			logout(oimClient, loggedInUser);
		}
		
		return elements;		
	}		
	
	public static List<PathElement> findApplicationTypes(SearchCriteria searchCriteria) {
		String loggedInUser = ContextManager.getOIMUser();
		OIMInternalClient oimClient = new OIMInternalClient();
		
		List<PathElement> elements = new LinkedList<PathElement>();
		
		try {
			
			oimClient.loginAsAdmin();
			// The default lists every application type through a CONTAINS "*" filter; a non-null
			// searchCriteria replaces it entirely.
			SearchCriteria crit = new SearchCriteria("appType", "*", Operator.CONTAINS);
			if (searchCriteria != null) {
				crit = searchCriteria;
			}
			
			ProvisioningServiceInternal provServiceInt = oimClient.getService(ProvisioningServiceInternal.class);
			
			List<Map<String,Object>> list = provServiceInt.findApplicationTypes(crit);	
			
			for (int i=0; i<list.size(); i++) {
				Map<String,Object> attribute = list.get(i);
				String name = (String)attribute.get("name"); 
				String displayName = (String)attribute.get("displayName");
								
				// Unlike the attribute lookups, rows are not deduplicated; each becomes a VALUE
				// element tagged appType.
				elements.add(Utils.getPathElement(name, "appType", displayName, PolicyConstants.OperatorType.STRING, PolicyConstants.PathElemType.VALUE));
			}
		} catch (Exception e) {
			logger.warning(e.getMessage());
		} finally {
			logout(oimClient, loggedInUser);
		}
		
		return elements;
	}
	
	public static List<PathElement> findApplicationInstances(SearchCriteria searchCriteria, String appTypeName) throws PolicyTypeManagerException {
		
		String loggedInUser = ContextManager.getOIMUser();
		OIMInternalClient oimClient = new OIMInternalClient();
		
		List<PathElement> elements = new LinkedList<PathElement>();
		
		try {			
			oimClient.loginAsAdmin();
			// A non-null searchCriteria replaces this filter, so appTypeName then has no effect;
			// findAccountAttributes passes null to filter by type.
			SearchCriteria crit = new SearchCriteria("appType", appTypeName, Operator.CONTAINS);
			
			if (searchCriteria != null) {
				crit = searchCriteria;
			}
			
			ProvisioningServiceInternal provServiceInt = oimClient.getService(ProvisioningServiceInternal.class);			
			
			List<Map<String,Object>> list = provServiceInt.findApplicationInstances(crit);
			for (int i=0; i<list.size(); i++) {
				Map<String,Object>attribute = list.get(i);
				String name = (String)attribute.get("name");
				String displayName = (String)attribute.get("displayName");
				
				// Each instance becomes a VALUE element tagged appInstance, and
				// findAccountAttributes uses its name as an APPINST_NAME search value.
				elements.add(Utils.getPathElement(name, "appInstance", displayName, PolicyConstants.OperatorType.STRING, PolicyConstants.PathElemType.VALUE));				
			}			
			
		} catch (Exception e) {
			logger.warning(e.getMessage());
		} finally {
			logout(oimClient, loggedInUser);
		}
		
		return elements;

	}			
}

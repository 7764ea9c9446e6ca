/*
 * Helpers for the "Organization" entity. They read the org hierarchy through EntityManager
 * capabilities (children, descendants, and ancestors), and ancestor chains are kept in the shared
 * Cache under keys "Organization_Chain." plus the org key. They map an org name or a user to an
 * org key, and validate password policy keys, search base DNs and certifier user keys, raising
 * ValidationFailedException with IAM error codes. updateOrganizationHierarchy first builds an
 * Oracle NUMBER array through getOrganizationKeyArrays, then passes it to a stored procedure
 * through the TopLink session.
 */
package oracle.iam.identity.orgmgmt.utils;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.sql.DataSource;

import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.OrganizationAlreadyDeletedException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserSearch;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.spi.entity.BulkAncestorsEntitiesFindable;
import oracle.iam.platform.entitymgr.spi.entity.BulkDescendentEntitiesFindable;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.SubEntitiesFindable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.utils.cache.Cache;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.eclipse.persistence.queries.StoredProcedureCall;
import org.eclipse.persistence.sessions.Session;
import org.opends.sdk.DN;
import org.opends.sdk.LocalizedIllegalArgumentException;

public class OrganizationManagerUtils {

	/**
	 * Returns the ids of direct children from the SubEntitiesFindable capability. On
	 * NoSuchEntityException or the platform UnsupportedOperationException, the failure is logged
	 * and the list is returned as collected, so a failed lookup looks the same as an org with no
	 * children.
	 */
	public static List<String> getSubOrganizationIds(final String orgId) { 

		List<String> result = new ArrayList<String>();
		final EntityManager entityMgr = Platform
				.getService(EntityManager.class);

		try {
			SubEntitiesFindable subEntitiesFindable = (SubEntitiesFindable) entityMgr
					.getEntityCapability("Organization",
							SubEntitiesFindable.class);

			DataProviderSearchResult dpsr = subEntitiesFindable
					.findSubEntities(orgId);

			List<DataProviderResult> dprList = dpsr.getResultSet();

			for (DataProviderResult dpr : dprList) {
				String subId = dpr.getId();
				result.add(subId);
			}
		} catch (NoSuchEntityException ex) {

			__.LOGGER.logp(Level.SEVERE, "OrganizationManagerUtils", "getSubOrganizationIds", ex.getLocalizedMessage(), ex);

		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException ex) {

			__.LOGGER.logp(Level.SEVERE, "OrganizationManagerUtils", "getSubOrganizationIds", ex.getLocalizedMessage(), ex);

		}
		return result;
	}
	/**
	 * Wraps the single key in a one-element array so that single and bulk calls share one query
	 * path.
	 */
	public static List<String> getDescendentOrgIds(final String orgId) { 
		
		String[] orgIds = new String[1];
		orgIds[0] = orgId;
		return getDescendentOrgIds(orgIds);
	}

	/**
	 * Returns one flat list of descendant ids for all given keys together; it does not record
	 * which input key each id descends from. Errors are handled as in getSubOrganizationIds:
	 * logged, and the list so far is returned.
	 */
	public static List<String> getDescendentOrgIds(final String[] orgKeys) { 

		List<String> result = new ArrayList<String>();
		final EntityManager entityMgr = Platform
				.getService(EntityManager.class);

		try {
			BulkDescendentEntitiesFindable descendentsFindable = (BulkDescendentEntitiesFindable) entityMgr
					.getEntityCapability("Organization",
							BulkDescendentEntitiesFindable.class);

			DataProviderSearchResult dpsr = descendentsFindable
					.findDescendentsBulk(orgKeys);

			List<DataProviderResult> dprList = dpsr.getResultSet();

			for (DataProviderResult dpr : dprList) {
				String subId = dpr.getId();
				result.add(subId);
			}
		} catch (NoSuchEntityException ex) {

			__.LOGGER.logp(Level.SEVERE, "OrganizationManagerUtils", "getDescendentOrgIds", ex.getLocalizedMessage(), ex);

		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException ex) {

			__.LOGGER.logp(Level.SEVERE, "OrganizationManagerUtils", "getDescendentOrgIds", ex.getLocalizedMessage(), ex);

		}
		return result;
	}


	/**
	 * Fetches only the user organization attribute. The result stays "-1" when no user is returned
	 * or when any of the three caught lookup exceptions is logged.
	 */
	public static String getOrgKeyForUser(final String userId) {

		String result = "-1";
		final UserManagerInternal userManager = Platform
				.getService(UserManagerInternal.class);
		final Set<String> userAttributes = new HashSet<String>();

		userAttributes
				.add(UserManagerConstants.AttributeName.USER_ORGANIZATION
						.getId());

		User user = null;
		try {
			user = userManager.getDetails(String.valueOf(userId),
					userAttributes, false);

			if (user != null) {
				result = user
						.getAttribute(
								UserManagerConstants.AttributeName.USER_ORGANIZATION
										.getId()).toString();
			}

		} catch (AccessDeniedException ex) {
			__.LOGGER.logp(Level.SEVERE, "OrganizationManagerUtils", "getOrgKeyForUser", ex.getLocalizedMessage(), ex);
		} catch (UserLookupException ex) {
			__.LOGGER.logp(Level.SEVERE, "OrganizationManagerUtils", "getOrgKeyForUser", ex.getLocalizedMessage(), ex);
		} catch (NoSuchUserException ex) {
			__.LOGGER.logp(Level.SEVERE, "OrganizationManagerUtils", "getOrgKeyForUser", ex.getLocalizedMessage(), ex);
		}

		return result;
	}


	/**
	 * Calls the two-argument form with no deletion check, so the key of an org whose status is
	 * "Deleted" is still returned.
	 */
	public static String getOrgKey (String orgName) 
			throws NoSuchOrganizationException, OrganizationManagerException {

		return getOrgKey(orgName, false);
	}


	/**
	 * Looks up an org by exact name and returns its key. Any search failure becomes
	 * OrganizationManagerException IAM-3051212. No match becomes NoSuchOrganizationException
	 * IAM-3051008, with the name as error data. When checkDeleteStatus is true, a match whose
	 * status is "Deleted" raises OrganizationAlreadyDeletedException IAM-3051028.
	 */
	public static String getOrgKey (String orgName, boolean checkDeleteStatus) 
			throws NoSuchOrganizationException, OrganizationManagerException,
			OrganizationAlreadyDeletedException {

		__.LOGGER.entering(OrganizationManagerUtils.class.getName(), "getOrgKey", orgName);

		List <Entity> matchedOrgs = new ArrayList<Entity>();

		try{
			EntityManager m_entityManager = Platform.getService(EntityManager.class);

			// Only name and status are fetched; the status is needed for the deletion check below.
			HashSet <String> attrs = new HashSet<String>();
			attrs.add("Organization Name");
			attrs.add("Organization Status");

			matchedOrgs = m_entityManager.findEntities("Organization",
					new SearchCriteria("Organization Name", orgName,
							SearchCriteria.Operator.EQUAL), attrs, 1, 100, null, null);

		}catch(Exception e){
			// The full stack trace is logged only at FINE; the SEVERE entry carries just the
			// message.
			if(__.LOGGER.isLoggable(Level.FINE)) {
				__.LOGGER.logp(Level.FINE, OrganizationManagerUtils.class.getName(), "getOrgKey",  "Error while searching for an organization." ,e);	
			}

			__.LOGGER.logp(Level.SEVERE, OrganizationManagerUtils.class.getName(), "getOrgKey",  "IAM-3051212", e.getMessage());

			OrganizationManagerException orgEx= new OrganizationManagerException(e.getMessage());
			orgEx.setErrorCode("IAM-3051212");
			throw orgEx;
		}	

		Entity retEntity = null;

		//handle no organization exception here
		if (matchedOrgs.size() == 0) {
			NoSuchOrganizationException ex = new NoSuchOrganizationException(LRB.DEFAULT.getString("IAM-3051008", new Object[] {orgName}));
			ex.setErrorCode("IAM-3051008");
			ex.setErrorData(new Serializable[] {orgName});
			throw ex;
		}

		// If several orgs share the name, the first match in the order returned wins.
		retEntity = matchedOrgs.get(0);

		String entityId = null;

		if (retEntity != null) {

			String status = (String) retEntity.getAttribute("Organization Status");

			if (checkDeleteStatus) {
				if ("Deleted".equals(status)) {

					String message = OrgMgrUtil.buildExceptionMessage("IAM-3051028", null);

					OrganizationAlreadyDeletedException ex = new OrganizationAlreadyDeletedException(message);
					ex.setErrorCode("IAM-3051028");
					throw ex;
				}
			}

			entityId = retEntity.getID();
		}	
		__.LOGGER.exiting(OrganizationManagerUtils.class.getName(), "getOrgKey", entityId);
		return entityId;
	}

	/**
	 * Returns null, not an empty list, for null or empty input. Otherwise it returns the union of
	 * every key's chain, de-duplicated through a HashSet, so order is not kept. Example: chains
	 * [P,R] and [Q,R] give the three ids P, Q and R in no fixed order.
	 */
	public static List<String> getOrganizationChainForOrgs(List<String> orgKeys){

		if (orgKeys == null || orgKeys.isEmpty()) {
			return null;
		}

		int length = orgKeys.size();
		String[] orgArray = new String[orgKeys.size()];
		for (int i = 0; i < length; i++) {
			orgArray[i] = orgKeys.get(i);
		}

		Set<String> orgs = new HashSet<String>();
		for (List<String> chain : getOrgChainsForOrgIds(orgArray).values()) {
			orgs.addAll(chain);
		}
		List<String> orgChain = new ArrayList<String>();
		orgChain.addAll(orgs);
		return orgChain;
	}

	/**
	 * Maps each input key to its ancestor list. Cache hits are used as they are. Misses get an
	 * empty placeholder and are fetched together in one findAncestorsBulk call. At the end, every
	 * entry in the result, hits included, is written back to the cache.
	 */
	public static Map<String, List<String>> getOrgChainsForOrgIds(String[] orgKeys) {

		Map<String, List<String>> result = new HashMap<String, List<String>>();
		Cache cache = Cache.getInstance();

		List<String> keysMissingFromCache = new ArrayList();
		for (String orgKey : orgKeys) {
			List<String> orgKeyList = (List) cache.getFromCache("Organization_Chain." + orgKey);

			if (orgKeyList != null) {
				result.put(orgKey, orgKeyList);
			} else {
				// The placeholder keeps the key present, so ancestors found below are appended to
				// this same list. A key with no ancestors is therefore cached as an empty list and
				// is not queried again.
				result.put(orgKey, new ArrayList());
				keysMissingFromCache.add(orgKey);
			}

		}

		if (keysMissingFromCache.isEmpty()) {
			return result;
		}

		// Reassigns the parameter so that the bulk query covers only the keys missing from the
		// cache.
		orgKeys = keysMissingFromCache.toArray(new String[keysMissingFromCache.size()]);

		EntityManager entityMgr = Platform.getService(EntityManager.class);
		try {
			BulkAncestorsEntitiesFindable subEntitiesFindable = (BulkAncestorsEntitiesFindable) entityMgr.getEntityCapability("Organization", BulkAncestorsEntitiesFindable.class);

			DataProviderSearchResult dpsr = subEntitiesFindable.findAncestorsBulk(orgKeys);
			List<DataProviderResult> dprList = dpsr.getResultSet();

			for (DataProviderResult dpr : dprList) {

				// In each row, the id is an ancestor, and the value stored under that id is the
				// requested org it belongs to. Rows are grouped by that org. Example: rows (P for
				// A) and (R for A) make A map to [P,R].
				DataProviderLookupResult dplr = (DataProviderLookupResult) dpr;
				String subId = dplr.getId();
				String leafOrgId = (String) dplr.get(subId);

				// Because every requested key already has a placeholder, a new list is made only
				// when the provider returns an org that was not requested.
				if (!result.containsKey(leafOrgId)) {
					List<String> parents = new ArrayList();
					parents.add(subId);
					result.put(leafOrgId, parents);
				} else {
					((List) result.get(leafOrgId)).add(subId);
				}
			}
		}
		catch (NoSuchEntityException ex) {

			__.LOGGER.logp(Level.SEVERE, "OrganizationManagerUtils", "getOrgChainsForOrgIds", ex.getLocalizedMessage(), ex);
		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException ex) {

			__.LOGGER.logp(Level.SEVERE, "OrganizationManagerUtils", "getOrgChainsForOrgIds",	ex.getLocalizedMessage(), ex);
		}

		// This also runs after a logged lookup failure, so the empty placeholders for the missed
		// keys are cached too.
		Iterator keyIterator = result.keySet().iterator();
		while (keyIterator.hasNext()) {
			String orgKey = (String) keyIterator.next();
			cache.putInCache("Organization_Chain." + orgKey, result.get(orgKey), "Organization_Chain");
		}
		return result;
	}

	/**
	 * A null or empty id passes. Otherwise a policy whose PWR_KEY equals the id must exist, or
	 * IAM-3051052 is raised with the id as error data.
	 */
	public static void validatePasswordPolicy(String id) throws ValidationFailedException {

		PasswordMgmtService pwdMgmt = Platform.getService(PasswordMgmtService.class);
		if(id != null && !id.equals("")) {
			List<PasswordPolicyInfo> pwdPolicy = pwdMgmt.search(new SearchCriteria("PWR_KEY", id, SearchCriteria.Operator.EQUAL));
			if(pwdPolicy.size() == 0) {
				String message = LRB.DEFAULT.getString("IAM-3051052", new Object [] {id});
				__.LOGGER.logp(Level.FINE, "OrganizationManagerUtils", "validatePasswordPolicy", message);
				ValidationFailedException valEx = new ValidationFailedException(message);
				valEx.setErrorCode("IAM-3051052");
				valEx.setErrorData(new Object [] {id});
				throw valEx;
			}
		}
	}

	/**
	 * Checks DN syntax first (IAM-3050199). With a parent org, it reads the parent's
	 * ruleAttribute, takes the search base of that rule for entityType, and requires the new DN to
	 * equal that base or lie beneath it (IAM-3050200). Example: "ou=a,dc=x" under parent base
	 * "dc=x" passes, and "dc=y" fails. A parent with no rule, or a rule with no search base,
	 * passes.
	 */
	public static void validateSearchBaseDN(String searchBaseDN, String parentOrgKey, String ruleAttribute, String entityType)
	{
		if (!isValidDN(searchBaseDN)) {
			String message = LRB.DEFAULT.getString("IAM-3050199", new Object[] {searchBaseDN});
			ValidationFailedException valEx = new ValidationFailedException(message);
			valEx.setErrorCode("IAM-3050199");
			valEx.setErrorData(new String[] {searchBaseDN});
			throw valEx;
		}else {
			if (parentOrgKey != null) {
				Set<String> retAttrs = new HashSet<String>();
				retAttrs.add(ruleAttribute);

				Entity parentOrg = null;
				try {
					parentOrg = OrgMgrUtil.findEntity(parentOrgKey, retAttrs);
				} catch (OrganizationManagerException e) {

					// The parent lookup error is rethrown as a ValidationFailedException that
					// keeps the original error code and data.
					ValidationFailedException vfe = new ValidationFailedException(e.getMessage());
					vfe.copyErrorInfo(e);
					throw vfe;
				}
				String parentSearchRuleString = (String)parentOrg.getAttribute(ruleAttribute);

				if(parentSearchRuleString != null) {

					String parentSearchBaseDN = SearchRuleUtils.getSearchRule(parentSearchRuleString, entityType).getSearchBase();

					if (parentSearchBaseDN != null) {
						if (!isChildDnInScopeOfParentDn(searchBaseDN, parentSearchBaseDN)) {
							String message = LRB.DEFAULT.getString("IAM-3050200", new Object[] {searchBaseDN,parentSearchBaseDN});
							ValidationFailedException valEx = new ValidationFailedException(message);
							valEx.setErrorCode("IAM-3050200");
							valEx.setErrorData(new String [] {searchBaseDN, parentSearchBaseDN});
							throw valEx;

						}
					}

				}
			}
		}
	}

	/**
	 * Checks syntax only, by parsing with JNDI LdapName; no directory is contacted.
	 */
	public static boolean isValidDN(String dn) {

		boolean isDN = false;
		try {
			new LdapName(dn);
			isDN = true;
		} catch (InvalidNameException ine) {
			isDN = false;
		}
		return isDN;
	}

	/**
	 * Parses with the OpenDS DN class. It returns false when either name is null or fails to
	 * parse, and true when the child equals the parent or lies beneath it.
	 */
	public static boolean isChildDnInScopeOfParentDn(String childName, String parentName) {

		if (childName == null || parentName == null) {
			return false;
		}
		try {
			DN parentDn = DN.valueOf(parentName);
			DN childDn = DN.valueOf(childName);
			return childDn.isSubordinateOrEqualTo(parentDn);

		} catch (LocalizedIllegalArgumentException ex) {
			//invalid dn format
			return false;
		}
	}

	public static boolean isDynamicRuleAttribute(String attributeName){

		// Constant-first equals, so a null name gives false; only these two rule attributes count
		// as dynamic.
		if(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE.equals(attributeName) || OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE.equals(attributeName)){
			return true;
		}
		return false;
	}

	/**
	 * Does nothing for null or empty input. Otherwise it converts the keys into an Oracle NUMBER
	 * array and passes it as p_arOrgKeys to OIM_UTILS.REFRESH_ORG_HIERARCHY.
	 */
	public static void updateOrganizationHierarchy(List<String> organizationIDList) throws Exception{
		if(organizationIDList!=null && !organizationIDList.isEmpty()){
			Session mysession = (Session)Platform.getToplinkSession();
			ARRAY orgKeysArray = getOrganizationKeyArrays(organizationIDList);
			StoredProcedureCall spCall = new StoredProcedureCall();
			spCall.setProcedureName("OIM_UTILS.REFRESH_ORG_HIERARCHY");
			spCall.addNamedArgumentValue("p_arOrgKeys", orgKeysArray);
			mysession.executeNonSelectingCall(spCall);
		}
	}

	/**
	 * Each key is parsed with Long.parseLong, so a non-numeric key throws NumberFormatException
	 * before any array is built. The array is typed as OIM_TYP_NUMBERARR against a connection from
	 * the operational data source, and that connection is closed in finally on every path.
	 */
	private static ARRAY getOrganizationKeyArrays(List<String> organizationIDList) throws Exception{
		final String NUMBER_ARR = "OIM_TYP_NUMBERARR";
		ARRAY orgKeysArray;
		Connection conn = null;
		try {

			DataSource operationalDB=Platform.getOperationalDS(); 
			conn = operationalDB.getConnection();    

			//construct number array of the organization keys

			int j = 0;
			Long outputArray[] = new Long[organizationIDList.size()];
			for (j = 0; j < organizationIDList.size(); j++) 
				outputArray[j] = Long.parseLong(organizationIDList.get(j));

			// The Oracle ArrayDescriptor and ARRAY constructors are given the unwrapped
			// OracleConnection.
			Connection metaDataConn = conn.unwrap(OracleConnection.class);
			if(metaDataConn==null){
				throw new Exception("Could not get DB connection from repository");
			}
			ArrayDescriptor arrayDescriptor = 
					ArrayDescriptor.createDescriptor(NUMBER_ARR.toUpperCase(), metaDataConn);
			orgKeysArray = new ARRAY(arrayDescriptor, metaDataConn, outputArray);
		} catch (Exception e) {
			throw e;
		}finally{
			if(conn!=null){
				conn.close(); 		
			}

		}	 	

		return orgKeysArray;
	}

	/**
	 * Validates certifier userkey
	 * @param usr_key
	 * @throws ValidationFailedException
	 */
	public static void validateCertifierUserKey(String usr_key) throws ValidationFailedException
	{

		// A null or empty key passes without a lookup. A key with no matching user raises
		// IAM-3059002, with the key as error data.
		if(usr_key != null && !usr_key.equals("")) {
			UserSearch searcher = new UserSearch();
			try
			{
				boolean userExist = searcher.isUserKeyExist(usr_key);
				if(userExist == false)
				{
					String message = LRB.DEFAULT.getString("IAM-3059002", new Object [] {usr_key});
					__.LOGGER.logp(Level.SEVERE, "OrganizationManagerUtils", "validateCertifierUserKey", message);
					ValidationFailedException valEx = new ValidationFailedException(message);
					valEx.setErrorCode("IAM-3059002");
					valEx.setErrorData(new Object [] {usr_key});
					throw valEx;
				}

			}
			catch(ValidationFailedException e)
			{
				// Rethrowing here keeps the IAM-3059002 error from being caught by the generic
				// handler below. That handler maps any other failure to IAM-3059003, carrying the
				// original message.
				throw e;
			}
			catch(Exception e)
			{
				String message = LRB.DEFAULT.getString("IAM-3059003");
				__.LOGGER.logp(Level.SEVERE, "OrganizationManagerUtils", "validateCertifierUserKey", message);
				ValidationFailedException valEx= new ValidationFailedException(e.getMessage());
				valEx.setErrorCode("IAM-3059003");
				throw valEx;
			}
		}
	}
}

/*
 * Runs searches for roles, role categories, role members, pending role grants and user role
 * memberships through the EntityManager held in m_entityMgr. Each public search first reads the
 * optional paging and sort settings STARTROW, ENDROW, SORTEDBY and SORTORDER from configParams,
 * keeps its own defaults for any that are missing, and logs and ignores errors while reading them.
 * The member and membership searches then validate the criteria with checkSearchable and rewrite
 * attribute names to column names with convertSearchCriteria. They then call a Role capability or,
 * in two of them when the DB data provider is not in use, the RoleUser relation's navigation
 * capability. Each returned row is rebuilt as an Entity keyed by attribute names, and failures
 * reach callers wrapped in RoleMemberException or UserMembershipException.
 */
package oracle.iam.identity.rolemgmt.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.MembersLookupable;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.utils.RuleBasedLookupable;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.UnsearchableAttributeException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.NavigatableWithCriteria;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationSearchable;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public class RoleManagerSearch {
	/**
	 * Obtained from Platform once per instance and used by every instance method. The static
	 * helpers convertSearchCriteria and checkSearchable do not use it.
	 */
	EntityManager m_entityMgr = Platform.getService(EntityManager.class);
    /**
     * Used as the class name in debug output. Begin, end and error logging use
     * getClass().getName() instead.
     */
    private static final String CLASS_NAME = "oracle.iam.identity.rolemgmt.impl.RoleManagerSearch";



	/**
	 * Searches Role entities, sorted by role name unless configParams supplies SORTEDBY. Paging,
	 * sort order and error handling are those of searchEntity.
	 */
	public List<Entity> search(
	 SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) {
			
		return searchEntity("Role",
				RoleManagerConstants.ROLE_NAME, criteria, retAttrs, configParams);
	}
	
	/**
	 * Searches RoleCategory entities, sorted by category name unless configParams supplies
	 * SORTEDBY. Otherwise it behaves like search.
	 */
	public List<Entity> searchRoleCategory(
	 SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) {
		
		return searchEntity("RoleCategory", 
				RoleManagerConstants.ROLE_CATEGORY_NAME, criteria, retAttrs, configParams);
	}
	
	
	/**
	 * Finds entities of entityType with EntityManager.findEntities and returns its list as given.
	 * sortedby is the sort attribute unless configParams overrides it. The six exception kinds
	 * caught below are logged and rethrown unchanged. Because the method has no throws clause,
	 * they reach callers as unchecked exceptions.
	 */
	public List<Entity> searchEntity(String entityType, String sortedby, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) {
		
		String METHOD_NAME="searchEntity";
		
		RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME,new Object[] {criteria,retAttrs, configParams});
		List<Entity> matchedEntities = new ArrayList<Entity>();	
		List<Entity> retEntities = new ArrayList<Entity>();
		
		// Row defaults: start at row 1, and maxIndex is -1, since new Long(-1).intValue() yields
		// -1. These values go to findEntities whenever STARTROW or ENDROW is absent.
		int minIndex = 1;
		int maxIndex = new Long(-1).intValue();
		boolean isAscending = false;
		Searchable.SortOrder order = null; 



		// With a null or empty map, parsing is skipped, so order stays null here and is set to
		// DESCENDING below.
		if (configParams != null && configParams.size() > 0) {
			try {
				
				// Each key is used only when its value is non-null and its string form is
				// non-empty. extractIntFromObject turns the row values into ints.
				if (configParams.get("STARTROW") != null
						&& !configParams.get("STARTROW").toString().equals("")) {
					minIndex = RoleManagerUtils.extractIntFromObject(configParams.get("STARTROW"));
				}
				if (configParams.get("ENDROW") != null && !configParams.get("ENDROW").toString().equals("")) {
					maxIndex = RoleManagerUtils.extractIntFromObject(configParams.get("ENDROW"));
				}
				// SORTEDBY replaces the default sort attribute passed in by search or
				// searchRoleCategory.
				if (configParams.get("SORTEDBY") != null && !configParams.get("SORTEDBY").toString().equals("")) {
					sortedby = configParams.get("SORTEDBY").toString();
				}
				// The == test compares references. Only the Searchable.SortOrder.ASCENDING
				// constant itself turns on ascending order. Any other value, such as the string
				// "ASCENDING", leaves isAscending false.
				if (configParams.get("SORTORDER") != null
						&& !configParams.get("SORTORDER").toString().equals("") 
						&& configParams.get("SORTORDER") == Searchable.SortOrder.ASCENDING) {
					isAscending = true;
				}
			} 
			catch (Exception e) {
				// A failure in any step is logged and then ignored. Values read before the failure
				// are kept and later keys are not read, so the search still runs with the partial
				// settings.
				if (RoleManagerUtils.isLoggable(Level.FINE)) {
					RoleManagerUtils.logger(
							Level.FINE,
							getClass().getName(),
							METHOD_NAME,
							"Error while setting search configuration parameters",
							e);
				}
				RoleManagerUtils.logger(Level.SEVERE,getClass().getName(), METHOD_NAME, "IAM-3051203", e.getMessage());
			}
			
			// Set whenever configParams is non-empty, but the check below overwrites it unless
			// isAscending was set.
			order=Searchable.SortOrder.ASCENDING;		
		}
		// Net effect: the order is ASCENDING only when SORTORDER is the ASCENDING constant. With
		// no configParams, an empty map, or any other SORTORDER the search is DESCENDING. For
		// example, configParams {STARTROW=1} gives rows from 1, sorted by sortedby, DESCENDING.
		if (!isAscending) {
			order=Searchable.SortOrder.DESCENDING;
		}
		
		// findEntities always receives a set, empty when the caller passed null.
		if (retAttrs == null) {
			retAttrs = new HashSet<String>();
		}
		
		try {
				
			RoleManagerUtils.logger(Level.INFO,getClass().getName(), METHOD_NAME, "IAM-3056013", entityType);

			// The row window, sort attribute and order are passed straight through. Attribute
			// names in criteria are not converted to columns here, unlike in the member searches.
			matchedEntities = m_entityMgr.findEntities(entityType,
					criteria, retAttrs, minIndex, maxIndex, sortedby,
					order);
		} 
		catch (NoSuchEntityException e) {
			// Each catch follows the same pattern: a FINE log with the exception when FINE is
			// enabled, then a SEVERE log with code IAM-3056012, the entity type and the message,
			// then a rethrow of the same exception.
			if (RoleManagerUtils.isLoggable(Level.FINE)) {
				RoleManagerUtils.logger(Level.FINE,getClass().getName(),METHOD_NAME,"Error while searching for " + entityType + "s.",	e);
			}
			RoleManagerUtils.logger(Level.SEVERE,getClass().getName(), METHOD_NAME, "IAM-3056012", new Object[]{entityType,e.getMessage()});
			throw e;
		} 
		catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			if (RoleManagerUtils.isLoggable(Level.FINE)) {
				RoleManagerUtils.logger(Level.FINE,getClass().getName(),METHOD_NAME,"Error while searching for " + entityType + "s.",	e);
			}
			RoleManagerUtils.logger(Level.SEVERE,getClass().getName(), METHOD_NAME, "IAM-3056012", new Object[]{entityType,e.getMessage()});
			throw e;
		} 
		catch (UnknownAttributeException e) {
			if (RoleManagerUtils.isLoggable(Level.FINE)) {
				RoleManagerUtils.logger(Level.FINE,getClass().getName(),METHOD_NAME,"Error while searching for " + entityType + "s.",e);
			}
			RoleManagerUtils.logger(Level.SEVERE,getClass().getName(), METHOD_NAME, "IAM-3056012", new Object[]{entityType,e.getMessage()});
			throw e;
		} 
		catch (UnsearchableAttributeException e) {
			if (RoleManagerUtils.isLoggable(Level.FINE)) {
				RoleManagerUtils.logger(Level.FINE,getClass().getName(),METHOD_NAME,"Error while searching for " + entityType + "s.",e);
			}
			RoleManagerUtils.logger(Level.SEVERE,getClass().getName(), METHOD_NAME, "IAM-3056012", new Object[]{entityType,e.getMessage()});
			throw e;
		} 
		catch (InvalidDataTypeException e) {
			if (RoleManagerUtils.isLoggable(Level.FINE)) {
				RoleManagerUtils.logger(Level.FINE,getClass().getName(),METHOD_NAME,"Error while searching for " + entityType + "s.",e);
			}
			RoleManagerUtils.logger(Level.SEVERE,getClass().getName(), METHOD_NAME, "IAM-3056012", new Object[]{entityType,e.getMessage()});
			throw e;
		} 
		catch (InvalidDataFormatException e) {
			if (RoleManagerUtils.isLoggable(Level.FINE)) {
				RoleManagerUtils.logger(Level.FINE,getClass().getName(),METHOD_NAME,"Error while searching for " + entityType + "s.",e);
			}
			RoleManagerUtils.logger(Level.SEVERE,getClass().getName(), METHOD_NAME, "IAM-3056012", new Object[]{entityType,e.getMessage()});
			throw e;
		}
	
		RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, retEntities);
		return matchedEntities;
	}



	// ****************************************************************************
	// The front end method for role members search
	// ****************************************************************************
	public List<Entity> searchRoleMembers(String roleKey, SearchCriteria criteria,
				 Set<String> retAttrs, Map<String, Object> configParams, 
				 MembersLookupable.MemberShipType memberShipType, boolean isUnassigned)
				 throws RoleMemberException {
		  
				 	 		  
		// Lists users of role roleKey, filtered by criteria and limited to memberShipType, or to
		// unassigned users when isUnassigned is true. Defaults are rows from 1 with ENDROW -1,
		// sort by usr_key, ascending. Only the Searchable.SortOrder.DESCENDING constant as
		// SORTORDER flips both the database and the directory order. criteria must be non-null,
		// because checkSearchable reads its arguments directly and the resulting exception is
		// wrapped like any other.
		String METHOD_NAME="searchRoleMembers";

		RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME,new Object[] {criteria,retAttrs,configParams});

		List<Entity> users = new ArrayList<Entity>();	
		int minIndex = 1;
		int maxIndex = new Long(-1).intValue();
		String sortedby="usr_key";//default
		MembersLookupable.SortOrder order = MembersLookupable.SortOrder.ASCENDING;//default
		Navigatable.SortOrder orderLDAP = Navigatable.SortOrder.ASCENDING;//default
				
		// Parsing matches searchEntity. Blank or missing keys keep the defaults, and a failure is
		// logged at SEVERE with IAM-3051203 and otherwise ignored.
		if (configParams != null && configParams.size() > 0) {
			try {
				
				if (configParams.get("STARTROW") != null
						&& !configParams.get("STARTROW").toString().equals("")) {
					minIndex = RoleManagerUtils.extractIntFromObject(configParams.get("STARTROW"));
				}
				if (configParams.get("ENDROW") != null
						&& !configParams.get("ENDROW").toString().equals("")) {
					maxIndex = RoleManagerUtils.extractIntFromObject(configParams.get("ENDROW"));
				}
				if (configParams.get("SORTEDBY") != null
						&& !configParams.get("SORTEDBY").toString().equals("")) {
					sortedby = configParams.get("SORTEDBY").toString();
				}
				// Unlike searchEntity, the default here is ascending, and the == test looks for
				// the DESCENDING constant.
				if (configParams.get("SORTORDER") != null
						&& !configParams.get("SORTORDER").toString().equals("")
						&& configParams.get("SORTORDER") == Searchable.SortOrder.DESCENDING) {
					order = MembersLookupable.SortOrder.DESCENDING;
					orderLDAP =  Navigatable.SortOrder.DESCENDING;
				}
			} 
			catch (Exception e) {
				if (RoleManagerUtils.isLoggable(Level.FINE)) {
					RoleManagerUtils.logger(
							Level.FINE,
							getClass().getName(),
							METHOD_NAME,
							"Error while setting search configuration parameters",
							e);
				}
				RoleManagerUtils.logger(Level.SEVERE,getClass().getName(), METHOD_NAME, "IAM-3051203", e.getMessage());
			}					
		}
		
		try {
		
			// Requested attribute names are translated to User column names, because both
			// providers below work on columns.
			Set<String> retAttrsColumns = m_entityMgr.getTargetFields("User", retAttrs);
								
			// The sort attribute goes through the same translation in a one-element set, and the
			// first element of the result is used as the sort column.
			Set<String> sortByColumnSet = new HashSet<String>();
			sortByColumnSet.add(sortedby);
			sortByColumnSet = m_entityMgr.getTargetFields("User", sortByColumnSet);
			
			String sortByColumn = sortByColumnSet.iterator().next();
			
			// A null sort column fails with IAM-3050009. This exception is thrown inside the try,
			// so the catch at the end wraps it in a second RoleMemberException before the caller
			// sees it.
			if (sortByColumn==null || sortByColumnSet.size()==0)
			{
		        String message =LRB.DEFAULT.getString("IAM-3050009");  
	        	RoleMemberException re = new RoleMemberException(message);
	         	re.setErrorCode("IAM-3050009");
	         	throw re;
			}
			
				EntityDefinition userEntityDefinition = m_entityMgr.getEntityDefinition("User");
				// Runs on attribute names before convertSearchCriteria, since the User definition
				// is keyed by attribute names. An unknown or unsearchable attribute ends the
				// search with an exception.
				checkSearchable(criteria, userEntityDefinition);
				// Attribute-to-column map over the User attribute names. It is used both to
				// rewrite criteria and, in the DB branch, to re-key the attribute definitions.
				Map<String, String> attributesAndColumnsMap = m_entityMgr.mapEntityAttributes("User",userEntityDefinition.getAttributeNames());
				
				criteria = convertSearchCriteria(criteria, attributesAndColumnsMap);
				
				// With the DB provider, members come from the Role entity's MembersLookupable
				// capability. Otherwise they come from the RoleUser relation's
				// NavigatableWithCriteria capability.
				if (Utils.isDBDataProvider())
				{
					MembersLookupable membersLookupable = (MembersLookupable)m_entityMgr.getEntityCapability("Role", MembersLookupable.class);			
						
					Map user_attributesDef = userEntityDefinition.getAttributeDefinitions();
					
					// Re-keys each User attribute definition by its column name, so the provider
					// can find definitions from the column names it works with. Two attributes
					// with the same column leave only one definition under that key.
					Map<String, AttributeDefinition> user_attributesDefKeyAsColumn = new HashMap<String, AttributeDefinition>();
					
					for (Object attributeName : user_attributesDef.keySet()) {					
						
						user_attributesDefKeyAsColumn.put( attributesAndColumnsMap.get(attributeName), (AttributeDefinition)user_attributesDef.get(attributeName));
					}
					
					DataProviderSearchResult dpsr=membersLookupable.searchMembers(roleKey, criteria, retAttrsColumns, minIndex, maxIndex, sortByColumn, order, user_attributesDefKeyAsColumn, memberShipType, isUnassigned);	
											
					// A non-SUCCESS status exposes the provider's error text only in the debug
					// log. Callers see IAM-3056033 nested inside the RoleMemberException from the
					// outer catch.
					if (!dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) 
					{
						String err=dpsr.getError();
						
						RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, err);
						
						String message = LRB.DEFAULT.getString("IAM-3056033");
						RoleMemberException re = new RoleMemberException(message);
						re.setErrorCode("IAM-3056033");
						throw re;				
					} 
					
					List<DataProviderResult> results=dpsr.getResultSet();
					RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "results.size() = " + results.size());
									
					String userKey;
					
					// Each row is cast to DataProviderLookupResult. Its id becomes the user key,
					// and its column data is mapped back to User attribute names before the Entity
					// is built.
					for(DataProviderResult dpr : results) 
					{
						 DataProviderLookupResult dplr = (DataProviderLookupResult)dpr;
						 userKey = ((String)dplr.getId());
						 HashMap<String, Object> data = dplr.getResult();
						 HashMap<String, Object> dataWithAttrs = RoleManagerUtils.mapColumns2Attributes("User",data);
						 Entity user = new Entity("User", userKey, false, dataWithAttrs);
						 users.add(user);	
					}		
				} //DB
				else
				{
					NavigatableWithCriteria navigatableWithCriteria = (NavigatableWithCriteria)m_entityMgr.getRelationCapability("RoleUser", NavigatableWithCriteria.class);
									
					// Translates the requested membership to the relation's own enumeration; see
					// getMemberShipType.
					NavigatableWithCriteria.MemberShipType type = getMemberShipType(memberShipType, isUnassigned);
						
					// Row bounds are widened to long for the navigation call. The default -1 stays
					// -1.
					long start = new Long(minIndex);
					long end = new Long(maxIndex);

					// Starts from roleKey as Entity1 of RoleUser, using the column-level
					// attributes, the sort column, the directory sort order and the converted
					// criteria prepared above.
					RelationshipNavigateResult result = navigatableWithCriteria.navigateWithCriteria(roleKey, Navigatable.EntityType.Entity1, retAttrsColumns, 1,start, end, sortByColumn, orderLDAP, type, criteria);
					
					// This failure raises UserMembershipException, but the outer catch turns it
					// into a RoleMemberException like every other error in this method.
					if (!result.getStatus().equals(ProviderResult.Status.SUCCESS)) 
					{
		        		String err=result.getError();
		        		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, err);

		        		String message = LRB.DEFAULT.getString("IAM-3056033");
		        		UserMembershipException ex = new UserMembershipException(message);
		        		ex.setErrorCode("IAM-3056033");
		        		throw ex;		        		
					}
					
					// Users are added in the order of getRelationList. Their column values are
					// looked up by id in getRelationData.
					List<String> entityIDs = result.getRelationList();
					HashMap<String, HashMap<String, Object>> rDataMap = result.getRelationData();
					
					String entityId;
					
					RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "results.size() = " + entityIDs.size());
										
					for (Iterator entityIDsIterator = entityIDs.iterator(); entityIDsIterator.hasNext();) 
					{
						entityId = (String) entityIDsIterator.next();
			        	HashMap<String, Object> dataWithAttrs = new HashMap<String, Object>();
			        	HashMap<String, Object> data = rDataMap.get(entityId);
			        	// An id with no data still yields an Entity, with an empty attribute map.
			        	if (data != null)
			        	{
			        		dataWithAttrs = RoleManagerUtils.mapColumns2Attributes("User",data);
			        	}
			        	
			       	 	Entity  user = new Entity("User", entityId, false, dataWithAttrs);
						users.add(user);	
					}	
				}// LDAP
			
			} 
			catch (Exception e) {
				// Every exception, including the coded ones thrown above, becomes the cause of a
				// new RoleMemberException.
				throw new RoleMemberException(e);
			}
		
			RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, users.size());
			return users;
	  }
	

	// ****************************************************************************
	// Search the dates for pending members.
	// ****************************************************************************	
	public List<Relation> searchPendingMembers(String entityKey, String entityType, Set<String> retAttrs, Map<String, Object> configParams, SearchCriteria searchCriteria)
				 throws RoleMemberException {
		  
		// Finds PendingRoleUser relations for one user or role whose grant start date is set and
		// later than now, optionally narrowed by searchCriteria. An entityType of "User" filters
		// on the user key; any other value filters on the role key. Criteria attributes and the
		// sort attribute go to findRelations as given, without the checks and column mapping used
		// by the member searches.
		String METHOD_NAME="searchRoleMembers";
        // With the LDAP provider, the key is replaced by the Utils hash key for the user or the
        // role before it is used in the criteria.
        if (Utils.isLDAPDataProvider()) {
            if (entityType.equals("User")) {
                entityKey = (String) Utils.getUserHashKey(entityKey);
            } else {
                entityKey = (String) Utils.getRoleHashKey(entityKey);
            }
        }
		List<Entity> users = new ArrayList<Entity>();	
		int minIndex = 1;
		int maxIndex = new Long(-1).intValue();
		String sortedby="usr_key";//default
		RelationSearchable.SortOrder order = RelationSearchable.SortOrder.ASCENDING;//default
		
		Map<String,Object> controls = new HashMap<String,Object>();
			
		SearchCriteria criteria = null;
		// sc1 is built for the role key and replaced when entityType is "User". entityType must be
		// non-null, because equals is called on it.
		SearchCriteria sc1 = new SearchCriteria(RoleManagerConstants.PENDING_ROLE_GRANT_ROLE_KEY, entityKey, SearchCriteria.Operator.EQUAL);
		if (entityType.equals("User"))
		{
			sc1 =  new SearchCriteria(RoleManagerConstants.PENDING_ROLE_GRANT_USER_KEY, entityKey, SearchCriteria.Operator.EQUAL);
		}
		// The resulting tree is ((key EQUAL entityKey) AND (start date NOT_EQUAL null)) AND (start
		// date GREATER_THAN now). Grants with no start date, or with a start date at or before
		// now, are therefore excluded.
		SearchCriteria sc2 = new SearchCriteria(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE, null, SearchCriteria.Operator.NOT_EQUAL);
		criteria = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
		
		// The current time is read once, while the criteria is built, and every grant is compared
		// with that instant.
		Calendar cal = Calendar.getInstance();
		Date currentDate = cal.getTime();
		
		SearchCriteria sc3 = new SearchCriteria(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE, currentDate, SearchCriteria.Operator.GREATER_THAN);
		criteria = new SearchCriteria(criteria, sc3, SearchCriteria.Operator.AND);
		
		// Caller criteria are joined with AND at the outermost level, so they can only narrow the
		// result.
		if (searchCriteria != null)
		{
			criteria = new SearchCriteria(criteria, searchCriteria, SearchCriteria.Operator.AND);
		}		
		
		if (configParams != null && configParams.size() > 0) {
			try {
				
				if (configParams.get("STARTROW") != null
						&& !configParams.get("STARTROW").toString().equals("")) {
					minIndex = RoleManagerUtils.extractIntFromObject(configParams.get("STARTROW"));
				}
				if (configParams.get("ENDROW") != null
						&& !configParams.get("ENDROW").toString().equals("")) {
					maxIndex = RoleManagerUtils.extractIntFromObject(configParams.get("ENDROW"));
				}
				if (configParams.get("SORTEDBY") != null
						&& !configParams.get("SORTEDBY").toString().equals("")) {
					sortedby = configParams.get("SORTEDBY").toString();
				}
				// The cast throws ClassCastException when SORTORDER is not a Searchable.SortOrder.
				// The catch logs it and keeps the rows and sort attribute already read.
				if (configParams.get("SORTORDER") != null
						&& !configParams.get("SORTORDER").toString().equals("")
						&& Searchable.SortOrder.DESCENDING==(Searchable.SortOrder)configParams.get("SORTORDER") ) {
					order = RelationSearchable.SortOrder.DESCENDING;					
				}
			}
			catch (Exception e) {
				if (RoleManagerUtils.isLoggable(Level.FINE)) {
					RoleManagerUtils
					.logger(
							Level.FINE,
							getClass().getName(),
							METHOD_NAME,
							"Error while setting search configuration parameters",
							e);
				}
				RoleManagerUtils.logger(Level.SEVERE,getClass().getName(), METHOD_NAME, "IAM-3051203", e.getMessage());
			}			
		}
		
		List<Relation> relations = null;
				
		try {
						
			// controls is an empty map here. Any exception from findRelations is wrapped in
			// RoleMemberException.
			relations = m_entityMgr.findRelations("PendingRoleUser",criteria, retAttrs, minIndex, maxIndex, sortedby, order,  controls);
		}
		catch (Exception e) {
			throw new RoleMemberException(e);
		}
		
		RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, users.size());
		
		return relations;
	  }
	
	
	
	// ****************************************************************************
	// Lookup for direct role members
	// ****************************************************************************	
	public List<Entity> searchDirectRoleMembers(String roleKey, SearchCriteria criteria,
			 Set<String> retAttrs, Map<String,Object> configParams) throws RoleMemberException {
										
		// Lists direct members of roleKey through the Role entity's RuleBasedLookupable
		// capability. Parsing, sort-column translation, criteria check, criteria conversion and
		// row-to-Entity mapping are the same as in the DB branch of searchRoleMembers, but there
		// is no provider branch and no membership type.
		String METHOD_NAME="searchDirectRoleMembers";
		
		RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME,new Object[] {criteria,retAttrs,configParams});
		
		List<Entity> users = new ArrayList<Entity>();	
		int minIndex = 1;
		int maxIndex = new Long(-1).intValue();
		String sortedby="usr_key";//default
		RuleBasedLookupable.SortOrder order = RuleBasedLookupable.SortOrder.ASCENDING;//default
		
		if (configParams != null && configParams.size() > 0) {
			try {
				
				if (configParams.get("STARTROW") != null
						&& !configParams.get("STARTROW").toString().equals("")) {
					minIndex = RoleManagerUtils.extractIntFromObject(configParams.get("STARTROW"));
				}
				if (configParams.get("ENDROW") != null
						&& !configParams.get("ENDROW").toString().equals("")) {
					maxIndex = RoleManagerUtils.extractIntFromObject(configParams.get("ENDROW"));
				}
				if (configParams.get("SORTEDBY") != null
						&& !configParams.get("SORTEDBY").toString().equals("")) {
					sortedby = configParams.get("SORTEDBY").toString();
				}
				// As in searchRoleMembers, only the DESCENDING constant changes the ascending
				// default.
				if (configParams.get("SORTORDER") != null
						&& !configParams.get("SORTORDER").toString().equals("")
						&& configParams.get("SORTORDER") == Searchable.SortOrder.DESCENDING) {
					order = RuleBasedLookupable.SortOrder.DESCENDING;
				}
			} 
			catch (Exception e) {
				if (RoleManagerUtils.isLoggable(Level.FINE)) 
				{
					RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
							"Error while setting search configuration parameters", e);
				}
				RoleManagerUtils.logger(Level.SEVERE,getClass().getName(), METHOD_NAME, "IAM-3051203", e.getMessage());
			}					
		}
		
		try {
		
			Set<String> retAttrsColumns = m_entityMgr.getTargetFields("User", retAttrs);
								
			Set<String> sortByColumnSet = new HashSet<String>();
			sortByColumnSet.add(sortedby);
			sortByColumnSet = m_entityMgr.getTargetFields("User", sortByColumnSet);
			
			String sortByColumn = sortByColumnSet.iterator().next();
			
			// A null sort column fails with IAM-3050009. The catch at the end rewraps it, so
			// callers get a RoleMemberException whose cause carries the code.
			if (sortByColumn==null || sortByColumnSet.size()==0)
			{
		        String message =LRB.DEFAULT.getString("IAM-3050009");  
	        	RoleMemberException re = new RoleMemberException(message);
	         	re.setErrorCode("IAM-3050009");
	         	throw re;
			}
						
			EntityDefinition userEntityDefinition = m_entityMgr.getEntityDefinition("User");
			
			checkSearchable(criteria, userEntityDefinition);
						
			Map<String, String> attributesAndColumnsMap = m_entityMgr.mapEntityAttributes("User",userEntityDefinition.getAttributeNames());

			// Definitions re-keyed by column are built from the same attributesAndColumnsMap that
			// converts the criteria, so both agree on column names.
			Map user_attributesDef = userEntityDefinition.getAttributeDefinitions();
			
			Map<String, AttributeDefinition> user_attributesDefKeyAsColumn = new HashMap<String, AttributeDefinition>();
			
			for (Object attributeName : user_attributesDef.keySet()) {					
				
				user_attributesDefKeyAsColumn.put( attributesAndColumnsMap.get(attributeName), (AttributeDefinition)user_attributesDef.get(attributeName));
			}
			
			criteria = convertSearchCriteria(criteria, attributesAndColumnsMap);
	
			RuleBasedLookupable ruleBasedLookupable = (RuleBasedLookupable)m_entityMgr.getEntityCapability("Role", RuleBasedLookupable.class);			
						
			// Return fields, sort column and criteria all reach the provider as column names,
			// together with the attribute definitions keyed by column.
			DataProviderSearchResult dpsr=ruleBasedLookupable.searchDirectRoleMembers(roleKey, criteria, retAttrsColumns, minIndex, maxIndex, sortByColumn, order,user_attributesDefKeyAsColumn);	
										
			// A non-SUCCESS status is logged only at debug level with the provider's error text
			// and reported as IAM-3056033.
			if (!dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) 
			{
				String err=dpsr.getError();
				
				RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, err);
				
				String message = LRB.DEFAULT.getString("IAM-3056033");
				RoleMemberException re = new RoleMemberException(message);
				re.setErrorCode("IAM-3056033");
				throw re;			
			} 
					
			List<DataProviderResult> results=dpsr.getResultSet();
			
			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "results.size() = " + results.size());
		
			
			String userKey;
			// Each row's id becomes the user key, and its columns are mapped back to User
			// attribute names.
			for(DataProviderResult dpr : results) {
				
					 DataProviderLookupResult dplr = (DataProviderLookupResult)dpr;
					 userKey = ((String)dplr.getId());
					 HashMap<String, Object> data = dplr.getResult();
					 HashMap<String, Object> dataWithAttrs = RoleManagerUtils.mapColumns2Attributes("User",data);
					 Entity  user = new Entity("User", userKey, false, dataWithAttrs);
					 users.add(user);	
		        }			
	         
		} 
		catch (Exception e) {
			// Every exception, the coded ones included, is wrapped as the cause of a new
			// RoleMemberException.
			throw new RoleMemberException(e);
		}
		
		RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, users.size());
		return users;
	}


	
	// ****************************************************************************
	// Lookup for dynamic role members
	// ****************************************************************************	
	public List<Entity> searchDynamicMembers(String roleKey, SearchCriteria criteria,
			 Set<String> retAttrs, Map<String,Object> configParams) throws RoleMemberException {
										
		// Follows the same steps as searchDirectRoleMembers but calls
		// RuleBasedLookupable.searchDynamicMembers. The two methods differ only in that call and
		// in the method name they log.
		String METHOD_NAME="searchDynamicMembers";

		RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME,new Object[] {criteria,retAttrs,configParams});
		
		List<Entity> users = new ArrayList<Entity>();	
		int minIndex = 1;
		int maxIndex = new Long(-1).intValue();
		String sortedby="usr_key";//default
		RuleBasedLookupable.SortOrder order = RuleBasedLookupable.SortOrder.ASCENDING;//default
		
		if (configParams != null && configParams.size() > 0) {
			try {
				
				if (configParams.get("STARTROW") != null
						&& !configParams.get("STARTROW").toString().equals("")) {
					minIndex = RoleManagerUtils.extractIntFromObject(configParams.get("STARTROW"));
				}
				if (configParams.get("ENDROW") != null
						&& !configParams.get("ENDROW").toString().equals("")) {
					maxIndex = RoleManagerUtils.extractIntFromObject(configParams.get("ENDROW"));
				}
				if (configParams.get("SORTEDBY") != null
						&& !configParams.get("SORTEDBY").toString().equals("")) {
					sortedby = configParams.get("SORTEDBY").toString();
				}
				if (configParams.get("SORTORDER") != null
						&& !configParams.get("SORTORDER").toString().equals("")
						&& configParams.get("SORTORDER") == Searchable.SortOrder.DESCENDING) {
					order = RuleBasedLookupable.SortOrder.DESCENDING;
				}
			} 
			catch (Exception e) {
				if (RoleManagerUtils.isLoggable(Level.FINE)) {
					RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
							"Error while setting search configuration parameters", e);
				}
				RoleManagerUtils.logger(Level.SEVERE,getClass().getName(), METHOD_NAME, "IAM-3051203", e.getMessage());
			}					
		}
		
		try {
		
			Set<String> retAttrsColumns = m_entityMgr.getTargetFields("User", retAttrs);
								
			Set<String> sortByColumnSet = new HashSet<String>();
			sortByColumnSet.add(sortedby);
			sortByColumnSet = m_entityMgr.getTargetFields("User", sortByColumnSet);
			
			String sortByColumn = sortByColumnSet.iterator().next();
			
			// A null sort column fails with IAM-3050009, which the catch at the end rewraps.
			if (sortByColumn==null || sortByColumnSet.size()==0)
			{
		        String message =LRB.DEFAULT.getString("IAM-3050009");  
	        	RoleMemberException re = new RoleMemberException(message);
	         	re.setErrorCode("IAM-3050009");
	         	throw re;
			}
						
			EntityDefinition userEntityDefinition = m_entityMgr.getEntityDefinition("User");
			
			checkSearchable(criteria, userEntityDefinition);
						
			Map<String, String> attributesAndColumnsMap = m_entityMgr.mapEntityAttributes("User",userEntityDefinition.getAttributeNames());

			Map user_attributesDef = userEntityDefinition.getAttributeDefinitions();
			
			Map<String, AttributeDefinition> user_attributesDefKeyAsColumn = new HashMap<String, AttributeDefinition>();
			
			for (Object attributeName : user_attributesDef.keySet()) {					
				
				user_attributesDefKeyAsColumn.put( attributesAndColumnsMap.get(attributeName), (AttributeDefinition)user_attributesDef.get(attributeName));
			}
			
			criteria = convertSearchCriteria(criteria, attributesAndColumnsMap);
	
			RuleBasedLookupable ruleBasedLookupable = (RuleBasedLookupable)m_entityMgr.getEntityCapability("Role", RuleBasedLookupable.class);			
						
			// Receives column-level return fields, sort column and criteria, plus attribute
			// definitions keyed by column.
			DataProviderSearchResult dpsr=ruleBasedLookupable.searchDynamicMembers(roleKey, criteria, retAttrsColumns, minIndex, maxIndex, sortByColumn, order,user_attributesDefKeyAsColumn);	
										
			if (!dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) 
			{
				String err=dpsr.getError();
				
				RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, err);
				String message = LRB.DEFAULT.getString("IAM-3056033");
				RoleMemberException re = new RoleMemberException(message);
				re.setErrorCode("IAM-3056033");
				throw re;				
			} 
					
			List<DataProviderResult> results=dpsr.getResultSet();
			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "results.size() = " + results.size());
				
			
			String userKey;
			// Each row becomes a User Entity keyed by the row id, with attribute names restored by
			// mapColumns2Attributes.
			for(DataProviderResult dpr : results) {
				
					 DataProviderLookupResult dplr = (DataProviderLookupResult)dpr;
					 userKey = ((String)dplr.getId());
					 HashMap<String, Object> data = dplr.getResult();
					 HashMap<String, Object> dataWithAttrs = RoleManagerUtils.mapColumns2Attributes("User",data);
					 Entity user = new Entity("User", userKey, false, dataWithAttrs);
					 users.add(user);	
		        }			
	         
		} 
		catch (Exception e) {
			// All failures reach callers as a RoleMemberException whose cause is the original
			// exception.
			throw new RoleMemberException(e);
		}
		
		RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, users.size());
		return users;
	}

	//##################################################################
	/**
	 * Search User Memberships
	 * @param userKey
	 * @param criteria
	 * @param retAttrs
	 * @param configParams
	 * @param memberShipType
	 * @param isUnassigned
	 * @return the roles the user is a member of
	 */
	public List<Entity> searchUserMemberships(String userKey, SearchCriteria criteria,
			 Set<String> retAttrs, Map<String,Object> configParams,
			 MembersLookupable.MemberShipType memberShipType, boolean isUnassigned) throws UserMembershipException {
	
		
		// Works like searchRoleMembers from the user side. Names and criteria are resolved against
		// the Role definition, the default sort is ROLE_KEY, and the LDAP branch starts from
		// userKey as Entity2 of RoleUser.
		String METHOD_NAME="searchUserMemberships";
		
		RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME,new Object[] {criteria,retAttrs, configParams});
		
		List<Entity> roles = new ArrayList<Entity>();	
		int minIndex = 1;
		int maxIndex = new Long(-1).intValue();
		String sortedby=RoleManagerConstants.ROLE_KEY;//default
		MembersLookupable.SortOrder order = MembersLookupable.SortOrder.ASCENDING;//default
		Navigatable.SortOrder orderLDAP = Navigatable.SortOrder.ASCENDING;//default
		
		if (configParams != null && configParams.size() > 0) {
			try {
				
				if (configParams.get("STARTROW") != null
						&& !configParams.get("STARTROW").toString().equals("")) {
					minIndex = RoleManagerUtils.extractIntFromObject(configParams.get("STARTROW"));
				}
				if (configParams.get("ENDROW") != null
						&& !configParams.get("ENDROW").toString().equals("")) {
					maxIndex = RoleManagerUtils.extractIntFromObject(configParams.get("ENDROW"));
				}
				if (configParams.get("SORTEDBY") != null
						&& !configParams.get("SORTEDBY").toString().equals("")) {
					sortedby = configParams.get("SORTEDBY").toString();
				}
				// Only the DESCENDING constant flips both the database and the directory order
				// from their ascending defaults.
				if (configParams.get("SORTORDER") != null
						&& !configParams.get("SORTORDER").toString().equals("")
						&& configParams.get("SORTORDER") == Searchable.SortOrder.DESCENDING) {
					order = MembersLookupable.SortOrder.DESCENDING;
					orderLDAP =  Navigatable.SortOrder.DESCENDING;
				}
			} 
			catch (Exception e) {
				if (RoleManagerUtils.isLoggable(Level.FINE)) {
					RoleManagerUtils.logger(Level.FINE, getClass().getName(), METHOD_NAME,
							"Error while setting search configuration parameters", e);
				}
				RoleManagerUtils.logger(Level.SEVERE,getClass().getName(), METHOD_NAME, "IAM-3051203", e.getMessage());
			}					
		}
		
		try {
		
			Set<String> retAttrsColumns = m_entityMgr.getTargetFields("Role", retAttrs);
								
			Set<String> sortByColumnSet = new HashSet<String>();
			sortByColumnSet.add(sortedby);
			sortByColumnSet = m_entityMgr.getTargetFields("Role", sortByColumnSet);
			
			String sortByColumn = sortByColumnSet.iterator().next();
			
			// IAM-3056007 is thrown inside the try. The catch at the end replaces it with a new
			// exception that carries code IAM-3056033 and the original message.
			if (sortByColumn==null || sortByColumnSet.size()==0)
			{
		        String message =LRB.DEFAULT.getString("IAM-3056007");  
				UserMembershipException ex = new UserMembershipException(message);
				ex.setErrorCode("IAM-3056007");
				throw ex;
			}
						
			// userEntityDefinition holds the Role definition here, so criteria are checked and
			// mapped against Role attributes.
			EntityDefinition userEntityDefinition = m_entityMgr.getEntityDefinition("Role");
			
			checkSearchable(criteria, userEntityDefinition);
						
			Map<String, String> attribuesAndColumnsMap = m_entityMgr.mapEntityAttributes("Role",userEntityDefinition.getAttributeNames());
			
			criteria = convertSearchCriteria(criteria, attribuesAndColumnsMap);		
			
			if (Utils.isDBDataProvider())
			{
					MembersLookupable membersLookupable = (MembersLookupable)m_entityMgr.getEntityCapability("Role", MembersLookupable.class);			
								
					// Unlike searchMembers, this call receives no attribute definitions.
					DataProviderSearchResult dpsr=membersLookupable.searchUserMemberships(userKey, criteria, retAttrsColumns, minIndex, maxIndex, sortByColumn, order,memberShipType, isUnassigned);	
											
					if (!dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS)) 
					{
						String err=dpsr.getError();
						
						RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, err);
						String message = LRB.DEFAULT.getString("IAM-3056033");
						UserMembershipException ex = new UserMembershipException(message);
						ex.setErrorCode("IAM-3056033");
						throw ex;						
					} 
							
					List<DataProviderResult> results=dpsr.getResultSet();					
					RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "results.size() = " + results.size());
						
					
					String roleKey;
					// Each row's id becomes the role key, and its columns are mapped back to Role
					// attribute names.
					for(DataProviderResult dpr : results) {
						
							 DataProviderLookupResult dplr = (DataProviderLookupResult)dpr;
							 roleKey = ((String)dplr.getId());
							 HashMap<String, Object> data = dplr.getResult();
							 HashMap<String, Object> dataWithAttrs = RoleManagerUtils.mapColumns2Attributes("Role",data);
							 Entity role = new Entity("Role", roleKey, false, dataWithAttrs);
							 roles.add(role);
			        }			
	         
			 } //DB
			 else
			 {
					NavigatableWithCriteria navigatableWithCriteria = (NavigatableWithCriteria)m_entityMgr.getRelationCapability("RoleUser", NavigatableWithCriteria.class);
					
					NavigatableWithCriteria.MemberShipType type = getMemberShipType(memberShipType, isUnassigned);
						
					long start = new Long(minIndex);
					long end = new Long(maxIndex);
					
					// userKey is passed as Entity2, just as searchRoleMembers passes roleKey as
					// Entity1. The ids returned are role keys.
					RelationshipNavigateResult result = navigatableWithCriteria.navigateWithCriteria(userKey, Navigatable.EntityType.Entity2, retAttrsColumns, 1,start, end, sortByColumn, orderLDAP, type, criteria);
					
					if (!result.getStatus().equals(ProviderResult.Status.SUCCESS)) 
					{
			        		String err=result.getError();
			        		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, err);
			        		String message = LRB.DEFAULT.getString("IAM-3056033");
			        		UserMembershipException ex = new UserMembershipException(message);
			        		ex.setErrorCode("IAM-3056033");
			        		throw ex;		        		
					}
					
					List<String> entityIDs = result.getRelationList();
					HashMap<String, HashMap<String, Object>> rDataMap = result.getRelationData();
										
					String entityId;
					
					RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "results.size() = " + entityIDs.size());
										
					for (Iterator entityIDsIterator = entityIDs.iterator(); entityIDsIterator.hasNext();) 
					{
			        	entityId =(String)entityIDsIterator.next();
			        	HashMap<String, Object> data = rDataMap.get(entityId);
			        	HashMap<String, Object> dataWithAttrs = RoleManagerUtils.mapColumns2Attributes("Role",data);
			        	Entity  role = new Entity("Role", entityId, false, dataWithAttrs);
						roles.add(role);	
					}	
			 }// LDAP
				
		} 
		catch (Exception e) {
			// Every failure becomes a UserMembershipException with code IAM-3056033, even when a
			// different code was set above. Only the original message is carried over.
			UserMembershipException ex = new UserMembershipException(e.getMessage());
			ex.setErrorCode("IAM-3056033");
			throw ex;				
		}
		
		RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, roles.size());
		return roles;
	}

	
	
	
	/**
	 * Maps the MembersLookupable membership type to the NavigatableWithCriteria one.
	 * DIRECT_AND_INDIRECT and INDIRECT map to the values of the same name, and any other value
	 * gives DIRECT. isUnassigned overrides every case with UNASSIGNED; for example, (INDIRECT,
	 * true) gives UNASSIGNED. memberShipType must be non-null, since equals is called on it.
	 */
	private NavigatableWithCriteria.MemberShipType getMemberShipType(
			MembersLookupable.MemberShipType memberShipType, boolean isUnassigned) {
		NavigatableWithCriteria.MemberShipType type = NavigatableWithCriteria.MemberShipType.DIRECT;

		if (memberShipType.equals(MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT))
		{
			type = NavigatableWithCriteria.MemberShipType.DIRECT_AND_INDIRECT;
		}
		else if (memberShipType.equals(MembersLookupable.MemberShipType.INDIRECT))
		{
			type = NavigatableWithCriteria.MemberShipType.INDIRECT;
		}
		
		if (isUnassigned) type = NavigatableWithCriteria.MemberShipType.UNASSIGNED;
		
		return type;
	}	


    
	//******************************************************************************************
	// Recursively change attribute names to column names for searching criteria object
	//******************************************************************************************
	public static SearchCriteria convertSearchCriteria(SearchCriteria filter, Map<String, String> attrMap) 
	{	
		// Builds a new tree in which each attribute name in first-argument position is replaced by
		// its column from attrMap, keeping operators and second-argument values. For example, (a
		// EQUAL "x") AND (b EQUAL "y") with a→col_a and b→col_b becomes (col_a EQUAL "x") AND
		// (col_b EQUAL "y"). A name missing from attrMap yields null for that node, so callers run
		// checkSearchable first. filter must be non-null.
		SearchCriteria result = null;
		
	    Object arg1 = filter.getFirstArgument();
	    Object arg2 = filter.getSecondArgument();
	    
		// The second argument is converted first, because both branches that build a new node
		// reuse it.
		if (arg2 instanceof SearchCriteria)
	    {
	    	arg2 = convertSearchCriteria((SearchCriteria)arg2, attrMap);
	    }
		
		if (arg1 instanceof SearchCriteria)
	    {
			arg1 = convertSearchCriteria((SearchCriteria)arg1, attrMap);
			result = new SearchCriteria (arg1, arg2, filter.getOperator());  
	    } 
		else if (arg1 instanceof String) 
		{	
			// The containsKey test leaves result null for an attribute name that has no mapping.
			if (attrMap.containsKey(arg1)) 
			{
				result = new SearchCriteria(attrMap.get(arg1), arg2, filter.getOperator() );
			}			
		}
		else
		{
			// A first argument that is neither a criteria nor a string makes this node return
			// filter itself, unconverted.
			result = filter; 
		}
		
        return result;
   }

	
	
	//***********************************************************************************
	// To check that searching criteria contains only attributes from entity definition
	//***********************************************************************************
	public static void checkSearchable(SearchCriteria filter, EntityDefinition eDef)
	throws oracle.iam.identity.exception.UnknownAttributeException, oracle.iam.identity.exception.UnsearchableAttributeException
	{
	    // Walks the same tree shape as convertSearchCriteria. Each attribute name in
	    // first-argument position must exist in eDef and be searchable. Second arguments are
	    // checked only when they are nested criteria, so plain values are never inspected. The
	    // exceptions thrown are the identity-layer types, written out in full because platform
	    // classes with the same simple names are imported.
	    Object arg1 = filter.getFirstArgument();
	    Object arg2 = filter.getSecondArgument();
	    
	    if (arg1 instanceof SearchCriteria)
	    {
	      checkSearchable((SearchCriteria)arg1, eDef);
	    } 
		else if (arg1 instanceof String) 
		{		
			
	      AttributeDefinition aDef = (AttributeDefinition)eDef.getAttributeDefinition((String)arg1);	      
	      if (aDef == null)
	      {
	    	  // The message and error code depend on the entity type. User uses message
	    	  // IAM-3050009 with code IAM-3050157, and Role uses IAM-3056007 with IAM-3056008. Any
	    	  // other type gets an empty message and a null code.
	    	  String message = "";
	    	  String errCode = null;
	    	  if (eDef.getEntityType().equals("User"))
	    	  {
	    		  message =LRB.DEFAULT.getString("IAM-3050009");
	    		  errCode = "IAM-3050157";
	    	  }
	    	  else if (eDef.getEntityType().equals("Role"))
	    	  {
	    		  message =LRB.DEFAULT.getString("IAM-3056007"); 
	    		  errCode = "IAM-3056008";
	    	  }
	          oracle.iam.identity.exception.UnknownAttributeException e = new oracle.iam.identity.exception.UnknownAttributeException(message + " " + arg1, errCode);
	          // The attribute name is attached as the error parameter as well as appended to the
	          // message.
	          e.setParameters(new String[] { arg1.toString() });
	          throw e;
	      }
	      // An attribute that is defined but not searchable fails with code IAM-3050149 and
	      // message IAM-3050010.
	      if (!aDef .isSearchable())
	      {
	    	String message =LRB.DEFAULT.getString("IAM-3050010");  
	    	oracle.iam.identity.exception.UnsearchableAttributeException e = new oracle.iam.identity.exception.UnsearchableAttributeException(message + " " + arg1, "IAM-3050149");
	        e.setParameters(new String[] { arg1.toString() });
	        throw e;
	      }
	    }
	    
	    // Checked after the first argument, so the first bad name found, reading left to right, is
	    // the one reported.
	    if (arg2 instanceof SearchCriteria) {
	      checkSearchable((SearchCriteria)arg2, eDef);
	    }
	}	
	
	
	
	

}

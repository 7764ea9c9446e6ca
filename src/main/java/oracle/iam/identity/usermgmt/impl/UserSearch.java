package oracle.iam.identity.usermgmt.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.igf.ids.EntityNotFoundException;
import oracle.iam.identity.exception.InvalidAttributeValueException;
import oracle.iam.identity.exception.InvalidSearchOperatorException;
import oracle.iam.identity.exception.NoSuchEntityException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.UnknownAttributeException;
import oracle.iam.identity.exception.UnsearchableAttributeException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The Class UserSearch.
 */
public class UserSearch {

	/**
	 * Resolved once per instance when the object is constructed, so every search in this instance
	 * goes through the same entity manager service.
	 */
	EntityManager  	 m_entityMgr 	= Platform.getService(EntityManager.class);
	
	
	/*******
	 * Checks if is user exist.
	 *
	 * @param uid is the uid for user.
	 * @return boolean
	 * @throws NoSuchEntityException the no such entity exception
	 * @throws InvalidSearchOperatorException the invalid search operator exception
	 * @throws UnknownAttributeException the unknown attribute exception
	 * @throws UnsearchableAttributeException the unsearchable attribute exception
	 * @throws InvalidAttributeValueException the invalid attribute value exception
	 * 
	 */

	public boolean isUserExist(String uid)  
			throws NoSuchEntityException,
			InvalidSearchOperatorException,
			UnknownAttributeException,
			UnsearchableAttributeException,
			InvalidAttributeValueException{
		

    	final String METHOD = "isUserExist";
    	Log.LOGGER.entering(getClass().getName(), METHOD,uid);		
        // search criteria
        List<Entity> matchedUsers = new ArrayList<Entity>();

        // The login is upper-cased before matching, so a lookup is case-insensitive only if stored
        // logins are also kept in upper case.
        SearchCriteria criterion1 = new SearchCriteria(
        		"User Login", 
        		uid.toUpperCase(), 
        		SearchCriteria.Operator.EQUAL);
        
        //search retATTRS set to be minimised
        HashSet<String> attrs = new HashSet<String>();
        // A single cheap attribute is requested because only the count of matches matters, not
        // their contents.
        attrs.add("First Name");
        
        try {
            Log.LOGGER.logp(Level.INFO, getClass().getName(),
                    METHOD, "IAM-3050004", new Object[] { uid });
            // Rows 1 to 100 are fetched with no sort; any non-empty result counts as existing, so
            // duplicate logins still return true.
            matchedUsers = m_entityMgr.findEntities("User", criterion1, attrs, 1, 100, null, null);
        }  catch(oracle.iam.platform.entitymgr.NoSuchEntityException nsee) {
        	
            Log.LOGGER.logp(Level.INFO, getClass().getName(),
                    METHOD, "IAM-3050002", nsee );        	
		    // Each entity-manager exception is logged and rethrown as the identity-layer exception
		    // of matching meaning, so callers never see platform exception types.
		    throw new NoSuchEntityException(
		    		LRB.DEFAULT.getString("IAM-3050005"),
		    		"IAM-3050005");            
            
        } catch(oracle.iam.platform.entitymgr.UnsupportedOperationException uoe) {

            Log.LOGGER.logp(Level.INFO, getClass().getName(),
                    METHOD, "IAM-3050002", uoe );                    	
		    InvalidSearchOperatorException err = new InvalidSearchOperatorException(
		    		LRB.DEFAULT.getString("IAM-3050008",
		    				new Object[] { SearchCriteria.Operator.EQUAL }),
		    				"IAM-3050008");
		    // The operator is attached as a parameter as well as in the message, so callers can
		    // rebuild the localized text themselves.
		    err.setParameters(new String[] { SearchCriteria.Operator.EQUAL
		    		.toString() });
		    throw err;
        } catch(oracle.iam.platform.entitymgr.UnknownAttributeException uae ) {
            Log.LOGGER.logp(Level.INFO, getClass().getName(),
                    METHOD, "IAM-3050002", uae );                    	
		    throw new UnknownAttributeException(
		    		LRB.DEFAULT.getString("IAM-3050009"),
		    		"IAM-3050009");        	
		    
        } catch(oracle.iam.platform.entitymgr.UnsearchableAttributeException ase ) {
            Log.LOGGER.logp(Level.INFO, getClass().getName(),
                    METHOD, "IAM-3050002", ase );                    	
		    throw new UnsearchableAttributeException(
		    		LRB.DEFAULT.getString("IAM-3050010"),
		    		"IAM-3050010");        	
        } catch(InvalidDataTypeException idte ) {
            Log.LOGGER.logp(Level.INFO, getClass().getName(),
                    METHOD, "IAM-3050002", idte );                    	
		    throw new InvalidAttributeValueException(
		    		LRB.DEFAULT.getString("IAM-3050011"),
		    		"IAM-3050011");        	
        } catch(InvalidDataFormatException idfe) {
            Log.LOGGER.logp(Level.INFO, getClass().getName(),
                    METHOD, "IAM-3050002", idfe );                    	
		    throw new InvalidAttributeValueException(
		    		LRB.DEFAULT.getString("IAM-3050012"),
		    		"IAM-3050012");        	
        }        
       
        boolean isExist=false;
        
        // Zero matches means absent; any other count, including more than one, means present.
        if (matchedUsers.size()==0 ){
        	Log.LOGGER.exiting(getClass().getName(), METHOD, false);
        	isExist = false;
        } else {
        	Log.LOGGER.exiting(getClass().getName(), METHOD, true);
        	isExist=true;
        }

		return isExist;  	
	}
	
	/*******
	 * Checks if is user exist.
	 *
	 * @param key user key
	 * @return boolean
	 * @throws NoSuchEntityException the no such entity exception
	 * @throws InvalidSearchOperatorException the invalid search operator exception
	 * @throws UnknownAttributeException the unknown attribute exception
	 * @throws UnsearchableAttributeException the unsearchable attribute exception
	 * @throws InvalidAttributeValueException the invalid attribute value exception
	 * 
	 */
	public boolean isUserKeyExist(String key)  
			throws NoSuchEntityException,
			InvalidSearchOperatorException,
			UnknownAttributeException,
			UnsearchableAttributeException,
			InvalidAttributeValueException{
		

    	// The method name logged here is the same one used by the login check, so log entries from
    	// the two methods share one name.
    	final String METHOD = "isUserExist";
    	Log.LOGGER.entering(getClass().getName(), METHOD,key);		
        Entity matchedUser=null;

        //search retATTRS set to be minimised
        HashSet<String> attrs = new HashSet<String>();
        attrs.add("First Name");
        try {
            Log.LOGGER.logp(Level.INFO, getClass().getName(),
                    METHOD, "IAM-3050004", new Object[] { key });
            // This looks up by entity key directly rather than by criteria, so it returns at most
            // one entity.
            matchedUser = m_entityMgr.findEntity("User", key, attrs);
        }  catch(oracle.iam.platform.entitymgr.NoSuchEntityException nsee) {
        	
            Log.LOGGER.logp(Level.INFO, getClass().getName(),
                    METHOD, "IAM-3050110", nsee );        	
		    throw new NoSuchEntityException(
		    		LRB.DEFAULT.getString("IAM-3050005"),
		    		"IAM-3050005");            
            
        } catch(oracle.iam.platform.entitymgr.UnsupportedOperationException uoe) {

            Log.LOGGER.logp(Level.SEVERE, getClass().getName(),
                    METHOD, "IAM-3050110", uoe );                    	
		    InvalidSearchOperatorException err = new InvalidSearchOperatorException(
		    		LRB.DEFAULT.getString("IAM-3050008",
		    				new Object[] { SearchCriteria.Operator.EQUAL }),
		    				"IAM-3050008");
		    err.setParameters(new String[] { SearchCriteria.Operator.EQUAL
		    		.toString() });
		    throw err;
        } catch(oracle.iam.platform.entitymgr.UnknownAttributeException uae ) {
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(),
                    METHOD, "IAM-3050110", uae );                    	
		    throw new UnknownAttributeException(
		    		LRB.DEFAULT.getString("IAM-3050009"),
		    		"IAM-3050009");        	
		    
        } catch(InvalidDataTypeException idte ) {
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(),
                    METHOD, "IAM-3050110", idte );                    	
		    throw new InvalidAttributeValueException(
		    		LRB.DEFAULT.getString("IAM-3050011"),
		    		"IAM-3050011");        	
        } catch(InvalidDataFormatException idfe) {
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(),
                    METHOD, "IAM-3050110", idfe );                    	
		    throw new InvalidAttributeValueException(
		    		LRB.DEFAULT.getString("IAM-3050012"),
		    		"IAM-3050012");        	
        }
        catch(ProviderException pe) {
            // A provider failure is logged and raised rather than reporting the user as absent;
            // only a user the provider did not find is reported as absent.
            Log.LOGGER.logp(Level.WARNING, getClass().getName(),
                    METHOD, "IAM-3050110", pe );   
            if (!"USER_NOT_FOUND".equals(pe.getMessage()) && !(pe.getCause() instanceof EntityNotFoundException)) {
                throw new RuntimeException(pe);
            }
        }
       

        boolean isExist=false;
        
        // A null result from the lookup is reported as false.
        if (matchedUser!=null ){
        	isExist=true;
        }

        Log.LOGGER.exiting(getClass().getName(), METHOD, isExist);

		return isExist;  	
	}	

    /**
     * Returns all users matching the search criteria, with only the
     * attributes in retAttrs set.
     * 
     * @param criteria
     *            This is the search criteria based on which search is formed
     * @param retAttrs
     *            Only the retAttrs will be returned
     * @param configParams
     *            Setting information in the form map
     * @param userSearchObligations
     *            Obligations passed on to the entity manager
     * @return the matching users; an empty list if the search fails
     */

    public List<Entity> search(SearchCriteria criteria, 
    		Set<String> retAttrs, HashMap<String, Object> configParams, HashMap<String, Object> userSearchObligations) {
    	
       	final String METHOD = "search";
    	Log.LOGGER.entering(getClass().getName(), METHOD,
    			new Object[] {criteria, retAttrs, configParams});
    	
    	List<Entity>	matchedUsers = new ArrayList<Entity>();
		List<Entity> users = new ArrayList<Entity>();   	

        // Defaults: start at row 1, an end row of -1 meaning no upper bound, no sort attribute.
        int minIndex = 1;   // first row
        int maxIndex = -1;  // no limit
        String sortedby = null;
        boolean isAscending = false;
        Searchable.SortOrder order = null;
        
        if (configParams != null && configParams.size() > 0) {
			try {
				if (configParams.get("STARTROW")!= null
						&& !configParams.get("STARTROW")
								.toString().equals("")) {
					// STARTROW and ENDROW must be Integer values; a value of another type, such as
					// a numeric string, fails the cast and jumps to the catch below, which leaves
					// the later settings at their defaults.
					minIndex = (Integer) configParams.get("STARTROW");
				}

				if (configParams.get("ENDROW")!= null
						&& !configParams
								.get("ENDROW").toString().equals("")) {
					maxIndex = (Integer) configParams.get("ENDROW");
				}

				if (configParams.get("SORTEDBY")!= null
						&& !configParams.get("SORTEDBY").toString().equals("")) {
					sortedby = configParams.get("SORTEDBY").toString();
				}
				
				// The sort order is compared by identity with the enum constant, so only an actual
				// SortOrder.ASCENDING value sets ascending; the string "ASCENDING" does not.
				if (configParams.get("SORTORDER") != null
						&& !configParams.get("SORTORDER").toString().equals("")
								&& configParams.get("SORTORDER") 
								== Searchable.SortOrder.ASCENDING) {	
					isAscending = true;
				}
			} catch (Exception e) {
				if (Log.LOGGER.isLoggable(Level.FINE)) {
                    Log.LOGGER.logp(Level.FINE, getClass().getName(), METHOD,
                            "Error while setting search configuration parameters",
                            e);
                }
                Log.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD,
                        "IAM-3051203", e.getMessage());
			}	
			// Overwritten below whenever isAscending is false, so this assignment only survives
			// for an ascending request.
			order = Searchable.SortOrder.ASCENDING;
        }
		
        // Without an explicit ascending request, including when configParams is null or empty,
        // results come back in descending order.
        if (!isAscending) {
        	order = Searchable.SortOrder.DESCENDING;
        }	
		
		
        // A null attribute set is replaced with an empty one so the entity manager always receives
        // a set.
        if(retAttrs == null){
        	retAttrs = new HashSet<String>();
        }
       
        try {
        	Log.LOGGER.logp(Level.INFO, getClass().getName(), METHOD, "IAM-3050013");
            // Checked search failures are logged and swallowed, so the caller gets an empty list
            // and cannot tell "no users" apart from "search failed".
            matchedUsers = m_entityMgr.findEntities("User", criteria, retAttrs, minIndex, maxIndex, sortedby, order, userSearchObligations);
			
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException nsee) {
            if (Log.LOGGER.isLoggable(Level.FINE)) {
                Log.LOGGER.logp(Level.FINE, getClass().getName(), METHOD,
                        "Error while searching for users.", nsee);
            }
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD,
                    "IAM-3051212", nsee.getMessage());
        } catch (oracle.iam.platform.entitymgr.UnsupportedOperationException uoe) {
            if (Log.LOGGER.isLoggable(Level.FINE)) {
                Log.LOGGER.logp(Level.FINE, getClass().getName(), METHOD,
                        "Error while searching for users.", uoe);
            }
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD,
                    "IAM-3051212", uoe.getMessage());
        } catch (oracle.iam.platform.entitymgr.UnknownAttributeException uae) {
            if (Log.LOGGER.isLoggable(Level.FINE)) {
                Log.LOGGER.logp(Level.FINE, getClass().getName(), METHOD,
                        "Error while searching for users.", uae);
            }
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD,
                    "IAM-3051212", uae.getMessage());
        } catch (oracle.iam.platform.entitymgr.UnsearchableAttributeException use) {
            if (Log.LOGGER.isLoggable(Level.FINE)) {
                Log.LOGGER.logp(Level.FINE, getClass().getName(), METHOD,
                        "Error while searching for users.", use);
            }
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD,
                    "IAM-3051212", use.getMessage());
        } catch (InvalidDataTypeException idte) {
            if (Log.LOGGER.isLoggable(Level.FINE)) {
                Log.LOGGER.logp(Level.FINE, getClass().getName(), METHOD,
                        "Error while searching for users.", idte);
            }
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD,
                    "IAM-3051212", idte.getMessage());
        } catch (InvalidDataFormatException idfe) {
            if (Log.LOGGER.isLoggable(Level.FINE)) {
                Log.LOGGER.logp(Level.FINE, getClass().getName(), METHOD,
                        "Error while searching for users.", idfe);
            }
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD,
                    "IAM-3051212", idfe.getMessage());
        }catch (RuntimeException e) {
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD,
            "Error while searching for users. Trace for issue 13707234:", e);
            throw e;
        }

    	Log.LOGGER.exiting(getClass().getName(), METHOD, users);
    	
        return matchedUsers;
    
    }

    /**
     * Returns all users matching the search criteria, with only the
     * attributes in retAttrs set.
     * 
     * @param criteria
     *            This is the search criteria based on which search is formed
     * @param retAttrs
     *            Only the retAttrs will be returned
     * @param configParams
     *            Setting information in the form map
     * @return the matching users; an empty list if the search fails
     */

    public List<Entity> search(SearchCriteria criteria, 
    		Set<String> retAttrs, HashMap<String, Object> configParams) {
    	
    	// Delegates with no search obligations.
    	return search(criteria, retAttrs, configParams, null);
    	
    }

    /**
     * Returns all users matching the search criteria as User objects, with
     * only the attributes in retAttrs set.
     * 
     * @param criteria
     *            This is the search criteria based on which search is formed
     * @param retAttrs
     *            Only the retAttrs will be returned
     * @param configParams
     *            Setting information in the form map
     * @return the matching users
     */

    public List<User> searchUsers(SearchCriteria criteria, Set<String> retAttrs,
    		HashMap<String, Object> configParams) {
        
    	User user;
    	String userKey;
        List<User> users = new ArrayList<User>();
        List<Entity> matchedUsers = search(criteria, retAttrs, configParams);
        
        // The list from search is never null in the shown code; this branch only guards against
        // it.
        if(matchedUsers == null){
        	
        	return users;
        	
        } else {
        	
        	// Each entity becomes a User holding its key plus only the requested attributes; with
        	// a null retAttrs only the key is set.
        	for (Entity entity: matchedUsers) {
        		
        	   userKey = entity.getID();
        		
        	   user = new User(userKey);
        	   if (retAttrs != null) {
        		   for (String key : retAttrs){
        			   // An attribute that was requested but not returned by the entity is copied
        			   // as whatever getAttribute yields for it.
        			   user.setAttribute( key, entity.getAttribute(key));
        		   }
        	   }
        	   
        	   users.add(user);
        		
        	}
	
		}
		return users;
	}
    
    /**
     * This Method will find the direct reports of the input user.
     * @param userKey the User key of the User for whom the result has to be found.
     * @return HashMap<String, Identity> 
     */

	public HashMap<String, Identity> findDirectReports(String userKey) {
    	// Defaults to including deleted users.
    	return findDirectReports(userKey,true);
    }
    
    /**
     * This Method will find the direct reports of the input user.
     * @param userKey the User key of the User for whom the result has to be found.
     * @param isIncludeDeleted whether deleted users are included
     * @return HashMap<String, Identity> 
     */

	public HashMap<String, Identity> findDirectReports(String userKey, boolean isIncludeDeleted) {

        SearchCriteria sc;
        List<Entity> matchedUsers = new ArrayList<Entity>();
        
        try {
        	//search retATTRS set to be minimised
            HashSet<String> attrs = new HashSet<String>();
            attrs.add("usr_manager_key");
            
            sc = new SearchCriteria("usr_manager_key", userKey, SearchCriteria.Operator.EQUAL);
            // The deleted-status filter is added only when deleted users are excluded and the data
            // provider is not LDAP; with an LDAP provider, deleted users are returned even when
            // isIncludeDeleted is false.
            if (isIncludeDeleted == false && !Utils.isLDAPDataProvider()){
                sc = new SearchCriteria(sc,
                		new SearchCriteria("Status",
                		"Deleted",
                		SearchCriteria.Operator.NOT_EQUAL),
                		SearchCriteria.Operator.AND);
            }
            // Rows from 1 with an end row of -1, so all direct reports are fetched, unsorted.
            matchedUsers = m_entityMgr.findEntities("User", 
            			sc, attrs, 1, -1, null, null);
        } catch (Exception e) {
            if (Log.LOGGER.isLoggable(Level.FINE)) {
                Log.LOGGER.logp(Level.FINE, getClass().getName(),
                        "findDirectReports",
                        "Error while searching for direct reports.", e);
            }
            Log.LOGGER.logp(Level.SEVERE, getClass().getName(),
            	"findDirectReports",
            	"IAM-3051214", e.getMessage());
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }
        
        HashMap<String, Identity> directReports = new HashMap<String, Identity>();
        for (Entity entity : matchedUsers) {
                // Only the keys carry meaning; every value in the map is null.
                directReports.put(entity.getID().toString(), null);
        }
        return directReports;
    }
    
    /**
     * Method returns user key of the user as per the requested search criteria
     * @param attributeName
     * @param attributeValue
     * @return the user key
     * @throws UserLookupException
     * @throws NoSuchUserException
     * @throws SearchKeyNotUniqueException
     */

    public String findUser(String attributeName, Object attributeValue)
    throws UserLookupException,
    	   NoSuchUserException,
    	   SearchKeyNotUniqueException {
        // An exact-match search on one attribute, asking only for the user key.
        SearchCriteria criteria = new SearchCriteria(attributeName, attributeValue,
                SearchCriteria.Operator.EQUAL);
        List<User> users = new ArrayList<User>();
        Set<String> searchSet = new HashSet<String>();
        searchSet.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        try {
            // searchUsers swallows most search errors and returns an empty list, so those surface
            // below as no such user rather than as a lookup exception; only unchecked errors reach
            // this catch.
            users = searchUsers(criteria, searchSet, null);
        } catch(Exception e) {
            throw new UserLookupException(e, "IAM-3050030");
        }
        // More than one match is rejected before the empty check, so only a unique match returns a
        // key.
        if(users.size() > 1) {
            String errCode = "IAM-3054134";
            Object[] errData = new Object[2];
            errData[0] = attributeName;
            errData[1] = attributeValue;
            String error = LRB.DEFAULT.getString(errCode, errData);
            SearchKeyNotUniqueException exception = new SearchKeyNotUniqueException(error);
            exception.setErrorCode(errCode);
            // String.valueOf keeps a null attribute value from breaking the error parameters; it
            // becomes the text "null".
            exception.setParameters(new String[] {attributeName, String.valueOf(attributeValue)});
            throw exception;
        }
        if(users.size() == 0) {
            String errCode = "IAM-3054135";
            Object[] errData = new Object[2];
            errData[0] = attributeName;
            errData[1] = attributeValue;
            String error = LRB.DEFAULT.getString(errCode, errData);
            NoSuchUserException exception = new NoSuchUserException(UserManagerUtils.getErrorMessage(error, errCode, errData), errCode);
            exception.setParameters(new String[] {attributeName, String.valueOf(attributeValue)});
            throw exception;
        }
        // Exactly one user remains at this point.
        return users.get(0).getEntityId();
    }
    
}

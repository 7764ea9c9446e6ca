package oracle.iam.certification.impl.support.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.dao.CustomAccessReviewerDao;
import oracle.iam.certification.impl.support.CustomAccessReviewerHelper;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CustomAccessReviewerInfo;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.dao.DataAccessException;

public class  CustomAccessReviewerDBHelperImpl implements CustomAccessReviewerHelper {

	protected  Logger logger = SuperLogger.getLogger();
	final private static String CLASSNAME = "CustomAccessReviewerDBHelperImpl";
	private static final String LOOKUP_PATH_SEPARATOR = "@";
			
	private CustomAccessReviewerDao customAccessReviewerDao;
	
	public CustomAccessReviewerDBHelperImpl() {
		super();
	}

	@Override
	public Set<String> findAllReviewerLogins (String mapName) {
		
		// Returns the DAO result unchanged, which may be null.
		return customAccessReviewerDao.getAllReviewerLogins(mapName);
		
	}
	
	@Override
	public Set<Long> findUserIdsByReviewerLogin (String reviewerLogin, CustomAccessReviewerHelper.FilterMode  filterMode, Set<Long> userIdFilterSet, String mapName) {
		Set<Long> userIdSet = customAccessReviewerDao.getUserIdsByReviewerLogin(reviewerLogin, mapName);

		
		// NOFILTER returns the DAO set as is; the other modes change that set in place, so the
		// caller gets the same instance either way.
		if (filterMode.equals(FilterMode.NOFILTER)) {
			return userIdSet;
		}
		// EXCLUDE removes the filter ids and INCLUDE keeps only them; a null filter set throws
		// NullPointerException in both modes, and any other mode returns the set unchanged.
		if (filterMode.equals(FilterMode.EXCLUDE)) {
			userIdSet.removeAll(userIdFilterSet);
		} else if (filterMode.equals(FilterMode.INCLUDE)) { 
			userIdSet.retainAll(userIdFilterSet);
		} 
		
		return userIdSet;
	}
	
	/* 
	 * Method : Removes from the user the access that the CURRENT REVIEWER may not review
	 * Inclusion Data : 	
	 *               An access is to be included in REVIEW if:
	 *               1.) The CAR mapping record contains reviewerId = CAR.REVIEWER_ID for the CURRENT REVIEWER
	 *               2.) SPECIAL CASE == Default Reviewer is the CURRENT REVIEWER
	 *               
	 * Exclusion Data : The following accesses will be excluded from a REVIEW
	 * 				 1.) The access impacted has a CAR mapping record BUT CAR.REVIEWER_ID != the CURRENT REVIEWER 
	 * 					The  ACCESS_TYPE dictates the ITEM to be excluded
	 * 				 2.) If an account is excluded, all entitlements belonging to that account are excluded.
	 * As a default case none of the data outlined above applies - in default case the item is returned
	 */
	@Override
	public void filterUserAccess (User loadedUser, Long reviewerId, CertificationCreationContext context)  {
	    String METHODNAME = "filterUserAccess";
	        logger.entering(CLASSNAME, "filterUserAccess");
	        
		if (loadedUser == null) {
			logger.warning("CustomAccessReviewerDBHelperImpl:filterUserAccess loadedUser was null. Exiting.");
			logger.exiting(CLASSNAME, "filterUserAccess");
			return;
		}

		//Get the CAR map name
		String mapName = context.getCustomAccessReviewerMapName();
		
		MTSRMStopWatches stopWatches = new MTSRMStopWatches("Filtering user access for user:"+loadedUser.getUserName()+" and reviewer id: "+ reviewerId);
        SRMStopWatch filterUserRolesSW = stopWatches.getStopWatch("Filter User Roles");
        SRMStopWatch filterUserAccountsSW = stopWatches.getStopWatch("Filter User Accounts");
        SRMStopWatch filterUserEntitlementsSW = stopWatches.getStopWatch("Filter User Entitlements");
        SRMStopWatch  getEntriesByUserTypeSW = stopWatches.getStopWatch("Get entries by access type User");
        SRMStopWatch  getEntriesByRoleTypeSW = stopWatches.getStopWatch("Get entries by access type Role");
        SRMStopWatch  getEntriesByAccountTypeSW = stopWatches.getStopWatch("Get entries by access type Account");
        SRMStopWatch  getEntriesByEntitlementTypeSW = stopWatches.getStopWatch("Get entries by access type Entitlement");
   
		boolean fullAccessReviewer = false;
		boolean fullAccessAsDefaultReviewer = false;
		boolean fullAccessAsAlternateReviewer = false;
		//SPECIAL CASE : Id DEFAULT REVIEWER is the CURRENT and the user is the default reviewers
		//reviewer of user access set :
		//DEFAULT_REVIEWER_ID = reviewerId AND userId = USER_ID
		//OR 
		//REVIEWER_ID = reviewerId on record in CAR entry
		//REVIEWER is the ID of the INCLUDED access
		
		boolean userTypeReviewer = false;
		int totalUserTypeEntriesByUser = 0;
		int totalRoleTypeEntriesByUser = 0;
		int totalAccountTypeEntriesByUser = 0;
		int totalEntitlementTypeEntriesByUser = 0;
		
		// The second argument selects the CAR access type: 1 user, 2 role, 3 account, 4
		// entitlement, matching decodeAccessType and createEntityNameSet.
		getEntriesByUserTypeSW.resume();
		//Check if there is a CAR entry for the USER
		List<CustomAccessReviewerInfo> userTypeReviewers = 	customAccessReviewerDao.getEntriesByUserLogin(loadedUser.getUserName(),
					1, mapName);
		// The DAO result may be null; sizes fall back to 0 so the stop watches can always be
		// suspended.
		totalUserTypeEntriesByUser = null != userTypeReviewers ? userTypeReviewers.size():0;
		getEntriesByUserTypeSW.suspend(totalUserTypeEntriesByUser);
		

		getEntriesByRoleTypeSW.resume();
		//Get the role type CAR entries for the user
		List<CustomAccessReviewerInfo> roleTypeCustomReviewers = 
				customAccessReviewerDao.getEntriesByUserLogin(loadedUser.getUserName(), 2, mapName);	
		totalRoleTypeEntriesByUser = null != roleTypeCustomReviewers ? roleTypeCustomReviewers.size():0;
		getEntriesByRoleTypeSW.suspend(totalRoleTypeEntriesByUser);
		
		getEntriesByAccountTypeSW.resume();
		//Get the account type CAR entries for the user
		List<CustomAccessReviewerInfo> accountTypeCustomReviewers = 
				customAccessReviewerDao.getEntriesByUserLogin(loadedUser.getUserName(), 3, mapName);
		totalAccountTypeEntriesByUser = null != accountTypeCustomReviewers ? accountTypeCustomReviewers.size():0;
		getEntriesByAccountTypeSW.suspend(totalAccountTypeEntriesByUser);

		getEntriesByEntitlementTypeSW.resume();
		//Get the entitlement type CAR entries for the user
		List<CustomAccessReviewerInfo> entitlementTypeCustomReviewers = 
				customAccessReviewerDao.getEntriesByUserLogin(loadedUser.getUserName(), 4, mapName);
		
		totalEntitlementTypeEntriesByUser = null != entitlementTypeCustomReviewers ? entitlementTypeCustomReviewers.size():0;
		getEntriesByEntitlementTypeSW.suspend(totalEntitlementTypeEntriesByUser);
		
		List<CustomAccessReviewerInfo> currentReviewerEntries = new ArrayList<CustomAccessReviewerInfo>();
		List<CustomAccessReviewerInfo> otherReviewerEntries = new ArrayList<CustomAccessReviewerInfo>();
		
		// Only user type entries are split here; entries of the other types are split per type in
		// populateInclusionAndExclusionSets.
		filterCAREntriesByReviewerId(reviewerId, userTypeReviewers, currentReviewerEntries, otherReviewerEntries);
		
		//If the CURRENT reviewer IS the DEFAULT REVIEWER - set flag to true
		if (null != context.getDefaultReviewerIdUsersMap() && null != context.getDefaultReviewerIdUsersMap().get(reviewerId) ) {
			Set<Long> defaultReviewerUserIds = context.getDefaultReviewerIdUsersMap().get(reviewerId);
			if (null != defaultReviewerUserIds && defaultReviewerUserIds.contains(loadedUser.getId()) ) {
				logger.fine("--> Reviewer Id: "+reviewerId+ " can potentially review all access for user: "+loadedUser.getUserName()+"as a Default Reviewer.");
					fullAccessReviewer = true;
					fullAccessAsDefaultReviewer = true;
			}
		}
		
		//Get the alternate reviewer details
		if (null != context.getAlternateReviewerId() && context.getAlternateReviewerId().equals(reviewerId) && null != context.getUserIdsForAlternateReviewer() 
				&& context.getUserIdsForAlternateReviewer().contains(loadedUser.getId())) { 
			logger.fine("--> Reviewer Id: "+reviewerId+ " can potentially review all access for user: "+loadedUser.getUserName()+"as an Alternate Reviewer.");
			fullAccessReviewer = true;
			fullAccessAsAlternateReviewer = true;				
		}
		
		// Only reached when there are no user type entries and no default or alternate grant;
		// fullAccessReviewer is false here, so the inner check on the default and alternate flags
		// never sets it and this block changes no state.
		if (currentReviewerEntries.isEmpty() && otherReviewerEntries.isEmpty() && !fullAccessReviewer ) {
				//No current and other reviewer entries found - was this user an accesstype determiner in a CAR entry( if the user was a default or alternate reviewer they would have a fullAccessreviewer flag=true
				List<CustomAccessReviewerInfo> allAccessTypeEntries = new ArrayList<CustomAccessReviewerInfo>();
				// addAll throws NullPointerException if the DAO returned null for any of these
				// lists, unlike the null-tolerant size counts above.
				allAccessTypeEntries.addAll(roleTypeCustomReviewers);
				allAccessTypeEntries.addAll(accountTypeCustomReviewers);
				allAccessTypeEntries.addAll(entitlementTypeCustomReviewers);
				
				boolean accessTypeReviewer = false;
				
				for (CustomAccessReviewerInfo entry: allAccessTypeEntries) {
					if (entry.getReviewerId().equals(reviewerId)) {
						accessTypeReviewer = true;
						break;
					}
				}
				//If user was NOT an access type NOR were they a Default or Alternate reviewer then the user is NOT a user that should be reviewed by the current reviewer.
				if (!accessTypeReviewer) {
					if (fullAccessAsDefaultReviewer || fullAccessAsAlternateReviewer) {
						logger.fine("--> Reviewer Id: "+reviewerId+ " can potentially review all access for user: "+loadedUser.getUserName()+"as a Default Reviewer.");
						//If the user was a default or alternate reviewer - it is possible they have ACCESS that is excluded from this review. By setting the fullAccessReviewer flag we bypass filtering of the access
						//in loadedUser.
						fullAccessReviewer = true;
					}
				}
		}
		
		
		// A user type entry naming this reviewer grants full access, the same as being the default
		// or alternate reviewer for this user.
		if (null != currentReviewerEntries && !currentReviewerEntries.isEmpty()) {
			//If this reviewer is in the user type then they are going to review ALL access Associated with the User - do not
			//Need to process further
			fullAccessReviewer = true;
			logger.fine("--> Reviewer Id: "+reviewerId+ " can potentially review all access for user: "+loadedUser.getUserName());
		}

		
		if (null != loadedUser.getRoles() && !loadedUser.getRoles().isEmpty()) {
            filterUserRolesSW.resume();
			Set<String> roleExclusionSet = new HashSet<String>();
			Set<String> roleInclusionSet = new HashSet<String>();
			
			//Get the role mappings for the user
			int accessType = 2;
			
			logger.fine("--> Filtering roles for user: "+loadedUser.getUserName());
			populateInclusionAndExclusionSets(loadedUser, reviewerId, roleExclusionSet, roleInclusionSet, accessType, roleTypeCustomReviewers);
			
			//Remove the roles that are mapped only to other reviewers
			if (!roleExclusionSet.isEmpty () || !fullAccessReviewer ) {
				List<Role> exclusionAllowedRoles = new ArrayList<Role>();

				for (Role role : loadedUser.getRoles()) {
					// Role names are matched against CAR role names by catalog display name when
					// present, else by role name; the log helper prints getName only, so logged
					// names may differ from matched ones.
					String roleName = (role.getCatalog() != null) ? role.getCatalog().getEntityDisplayName() : role.getName();
					//Skip the role if it is mapped to another reviewer and not to the current one
					
					if (roleExclusionSet.contains(roleName) && !roleInclusionSet.contains(roleName)) {
						continue;
					} else {
						exclusionAllowedRoles.add(role);						
					}								
				}
				
				if (logger.isLoggable(Level.FINE)) {
			logger.fine("----->[Role Exclusion] Allowing following roles for user : "+loadedUser.getUserName()+" and reviewer id: "+reviewerId+" : "+ collectRoleNames(exclusionAllowedRoles));
				}
				
				//END for role 
				loadedUser.setRoles(exclusionAllowedRoles);
			}
			
			//If this is NOT a FULL ACCESS REVIEWER only the roles in the inclusion list are kept
			if ((!roleInclusionSet.isEmpty() || !fullAccessReviewer) && !fullAccessReviewer) {
				
				logger.fine("--> Reviewer Id: "+reviewerId+ " can NOT review all ROLE access for user: "+loadedUser.getUserName());

				
				
				//Only include access as per the inclusion lists
				List<Role> inclusionAllowedRoles = new ArrayList<Role>();
			
				for (Role role: loadedUser.getRoles()) {
					//Check if role is in the inclusionList
					String roleName = (role.getCatalog() != null) ? role.getCatalog().getEntityDisplayName() : role.getName();
					if (roleInclusionSet.contains(roleName)) { 
						inclusionAllowedRoles.add(role);
					} //END role in inclusion set
				}
				if (logger.isLoggable(Level.FINE)) {
				logger.fine("----->[Role Inclusion] Allowing following roles for user : "+loadedUser.getUserName()+" and reviewer id: "+reviewerId+" : "+ collectRoleNames(inclusionAllowedRoles));
				}
				//END for role 
				loadedUser.setRoles(inclusionAllowedRoles);
			}

			// Roles are counted after filtering, while accounts below are counted before
			// filtering.
			filterUserRolesSW.suspend(loadedUser.getRoles().size());
			if (logger.isLoggable(Level.FINE)) {
			logger.fine("----->[Final Role Filtering] Allowed roles for user : "+loadedUser.getUserName()+" and reviewer id: "+reviewerId+" : "+ collectRoleNames(loadedUser.getRoles()));
			}

		} //END if roles exists
		
		
       		
		
		
		
		if (null != loadedUser.getAccounts() && !loadedUser.getAccounts().isEmpty()) {
	
			Set<String> accountExclusionSet = new HashSet<String>();
			Set<String> accountInclusionSet = new HashSet<String>();
			Set<String> entitlementExclusionSet = new HashSet<String>();
			Set<String> entitlementInclusionSet = new HashSet<String>();
			
			logger.fine("--> Filtering accounts for user: "+loadedUser.getUserName());
			
			populateInclusionAndExclusionSets(loadedUser, reviewerId, accountExclusionSet, accountInclusionSet, 3, accountTypeCustomReviewers);

			populateInclusionAndExclusionSets(loadedUser, reviewerId, entitlementExclusionSet, entitlementInclusionSet, 4,  entitlementTypeCustomReviewers);
			
			Map<String, Set<String>> accountEntitlementInclusionInfoMap = new HashMap<String, Set<String>>();
			//Process the inclusionset entitlements to determine the account that need to be included. If the entitlement for an account need to 
			//be included then the account need to be included
			//Transform the following String(APP_INSTANCE_NAME@ACCOUNT_NAME@ENTITLEMENT_DISPLAY_NAME) into a Map
			//key = accountpath value =set of entitlements belonging to that account
			populateAccountEntitlementInfoMap(entitlementInclusionSet, accountEntitlementInclusionInfoMap);
			
			Map<String, Set<String>> accountEntitlementExclusionInfoMap = new HashMap<String, Set<String>>();
			//Process the exclusionSet entitlements the same way
			//Transform the following String(APP_INSTANCE_NAME@ACCOUNT_NAME@ENTITLEMENT_DISPLAY_NAME) into a Map
			//key = accountpath value =set of entitlements belonging to that account
			populateAccountEntitlementInfoMap(entitlementExclusionSet, accountEntitlementExclusionInfoMap);
			
			
			//Filter the entitlements of each account of the user
			for (Account account : loadedUser.getAccounts()) {
			  
			    // The app instance key prefers the catalog display name and falls back to the app
			    // instance display name; CAR entries must use the same form or no key will match.
			    String appInstanceName = (account.getAppInstance().getCatalog() != null) ? account.getAppInstance().getCatalog().getEntityDisplayName() : account.getAppInstanceDisplayName();
			    String accountLookupName = appInstanceName+LOOKUP_PATH_SEPARATOR+account.getName();
				// String concatenation with null yields the literal text "null", which is how
				// createEntityNameSet renders a CAR entry whose account name is null, so this key
				// matches entries that apply to every account of the app instance.
				String nullAccountLookupName = appInstanceName+LOOKUP_PATH_SEPARATOR+null;
				
				//There may be CAR entries with a null account name.
				//The result is that we have potentially 2 set values for Exclusion and Inclusion for both accountLookup name and nullAccountLookupName
				//In order to reconcile this we pool the data into ONE values set.
				 
				Set<String> entitlementExclusionSetForAccount = new HashSet<String>();

				Set<String> entitlementInclusionSetForAccount = new HashSet<String>();
				if (null != accountEntitlementExclusionInfoMap.get(accountLookupName)) {
					entitlementExclusionSetForAccount.addAll(accountEntitlementExclusionInfoMap.get(accountLookupName));
				}
				
				if (null != accountEntitlementExclusionInfoMap.get(nullAccountLookupName)) {
					entitlementExclusionSetForAccount.addAll(accountEntitlementExclusionInfoMap.get(nullAccountLookupName));
				}
				
				if (null != accountEntitlementInclusionInfoMap.get(accountLookupName)) {
					entitlementInclusionSetForAccount.addAll(accountEntitlementInclusionInfoMap.get(accountLookupName));
				}
				
				if (null != accountEntitlementInclusionInfoMap.get(nullAccountLookupName)) {
					entitlementInclusionSetForAccount.addAll(accountEntitlementInclusionInfoMap.get(nullAccountLookupName));
				}
			
				
				// Accounts without attribute values are skipped for entitlement filtering but
				// still go through the account filtering below.
				if  (null!= account.getAttributeValues() && !account.getAttributeValues().isEmpty()) {
				    filterUserEntitlementsSW.resume();
				   
					// Entitlement exclusion runs before inclusion; an entitlement kept here is one
					// not excluded or explicitly included for this reviewer, so an inclusion entry
					// overrides an exclusion for the same name.
					if (null != entitlementExclusionSetForAccount && !entitlementExclusionSetForAccount.isEmpty()) {
						List<AccountAttributeValue> allowedEntitlements = new ArrayList<AccountAttributeValue>();
						for (AccountAttributeValue attributeValue : account.getAttributeValues()) {
							String attributeValueName = (attributeValue.getCatalog() != null) ? attributeValue.getCatalog().getEntityDisplayName() : attributeValue.getAttributeValue();
							if (
									//Entitlement NOT excluded
									(null != entitlementExclusionSetForAccount && !entitlementExclusionSetForAccount.contains(attributeValueName) ) 
									|| 
									(null != entitlementInclusionSetForAccount && entitlementInclusionSetForAccount.contains(attributeValueName))
									) {
										allowedEntitlements.add(attributeValue);
							} 
						}	
						if (logger.isLoggable(Level.FINE)) {
					logger.fine("---> [Entitlement Exclusion] Allowing following entitlemnets in account: "+accountLookupName+" for user: "+loadedUser.getUserName()+" and reviewer id : "+reviewerId+" : "+ collectEntitlementNames(allowedEntitlements));
						}
						account.setAttributeValues(allowedEntitlements);
							
						//If this is NOT a full access reviewer then only allow the entitlements that explicitly
						//have been mapped to the user
					}
					
					// Even a full access reviewer skips this step, keeping every entitlement not
					// removed by exclusion; a limited reviewer keeps only the entitlements mapped
					// to it when any are mapped for this account.
					if (null != entitlementInclusionSetForAccount && !entitlementInclusionSetForAccount.isEmpty()  && !fullAccessReviewer) {
						//If we get here then only include entitlements that exist in  entitlementInclusionSet
						logger.fine("--> Reviewer Id: "+reviewerId+ " can NOT review all ENTITLEMENT access for user: "+loadedUser.getUserName() + " in account "+ accountLookupName);
	
						
						List<AccountAttributeValue> allowedEntitlements = new ArrayList<AccountAttributeValue>();
						for (AccountAttributeValue attributeValue : account.getAttributeValues()) {
							String attributeValueName = (attributeValue.getCatalog() != null) ? attributeValue.getCatalog().getEntityDisplayName() : attributeValue.getAttributeValue();
							if (null != entitlementInclusionSetForAccount && entitlementInclusionSetForAccount.contains(attributeValueName)) {
								allowedEntitlements.add(attributeValue);
							}
						}	
						
						if (logger.isLoggable(Level.FINE)) {
					logger.fine("---> [Entitlement Inclusion] Allowing following entitlemnets in account: "+accountLookupName+" for user: "+loadedUser.getUserName()+" and reviewer id : "+reviewerId+" : "+ collectEntitlementNames(allowedEntitlements));
						}
						account.setAttributeValues(allowedEntitlements);
					}
					

					filterUserEntitlementsSW.suspend(account.getAttributeValues().size());
					if (logger.isLoggable(Level.FINE)) {
					logger.fine("----->[Final Entitlement Filtering] Allowed entitlements in account: ["+accountLookupName+"] for user : "+loadedUser.getUserName()+" and reviewer id: "+reviewerId+" : "+ collectEntitlementNames(account.getAttributeValues()));
					}
					
				}  //		END entitlement exists
				
				
				
			} //END for Account
			//Filter the accounts to be displayed to user
			
			filterUserAccountsSW.resume();
			//Remove the accounts mapped only to other reviewers, unless an entitlement of the account is mapped to the current reviewer
			int totalUserAccountsSize = loadedUser.getAccounts().size();
			// The exclusion pass runs whenever there is anything to exclude, any entitlement
			// inclusion, or the reviewer lacks full access; an account survives if it is not
			// excluded, or is explicitly included, or holds an entitlement included for this
			// reviewer.
			if (!accountExclusionSet.isEmpty() || !entitlementInclusionSet.isEmpty() || !fullAccessReviewer) {
				List<Account> allowedAccounts = new ArrayList<Account>();

				for (Account account : loadedUser.getAccounts()) {
				  
				    String appInstanceName = (account.getAppInstance().getCatalog() != null) ? account.getAppInstance().getCatalog().getEntityDisplayName() : account.getAppInstanceDisplayName();
				    String accountLookupName = appInstanceName+LOOKUP_PATH_SEPARATOR+account.getName();
					
					String nullAccountLookupName = appInstanceName+LOOKUP_PATH_SEPARATOR+null;
					//there may be entitlements for this account in the ENTITLEMENT inclusion set.
					boolean accountRequiredForEntitlement = accountEntitlementInclusionInfoMap.containsKey(accountLookupName) ||
							accountEntitlementInclusionInfoMap.containsKey(nullAccountLookupName);
					if (accountExclusionSet.contains(accountLookupName) && !accountRequiredForEntitlement && !accountInclusionSet.contains(accountLookupName)
							&& !accountInclusionSet.contains(nullAccountLookupName)) {

						continue;
					} else {
						allowedAccounts.add(account);						
					}
				}
				if (logger.isLoggable(Level.FINE)) {
				logger.fine("---> [Account Exclusion] Allowing following accounts for user: "+loadedUser.getUserName()+" and reviewer id : "+reviewerId+" : "+ collectAccountNames(allowedAccounts));
				}
				loadedUser.setAccounts(allowedAccounts);
			}
			
			//If this is NOT a FULL ACCESS REVIEWER only the accounts in the inclusion lists are kept
			if (  (!accountInclusionSet.isEmpty() || !entitlementInclusionSet.isEmpty() || !fullAccessReviewer) && !fullAccessReviewer ) {
				
				logger.fine("--> Reviewer Id: "+reviewerId+ " can NOT review all ACCOUNT access for user: "+loadedUser.getUserName());

				
				
				//Only include access as per the inclusion lists
				List<Account> allowedAccounts = new ArrayList<Account>();
				for (Account account : loadedUser.getAccounts()) {
				  
				    String appInstanceName = (account.getAppInstance().getCatalog() != null) ? account.getAppInstance().getCatalog().getEntityDisplayName() : account.getAppInstanceDisplayName();
				    String accountLookupName = appInstanceName+LOOKUP_PATH_SEPARATOR+account.getName();
				    String nullAccountLookupName = appInstanceName+LOOKUP_PATH_SEPARATOR+null;
					
					boolean accountRequiredForEntitlement = accountEntitlementInclusionInfoMap.containsKey(accountLookupName) ||
							accountEntitlementInclusionInfoMap.containsKey(nullAccountLookupName);
					if ( accountInclusionSet.contains(accountLookupName) || accountInclusionSet.contains(nullAccountLookupName) || accountRequiredForEntitlement ) { //account inside inclusionset
						allowedAccounts.add(account);
					}
				}	
				
				if (logger.isLoggable(Level.FINE)) {
			logger.fine("---> [Account Inclusion] Allowing following accounts for user: "+loadedUser.getUserName()+" and reviewer id : "+reviewerId+" : "+ collectAccountNames(allowedAccounts));
				}
				loadedUser.setAccounts(allowedAccounts);
			} //end filter accounts based on inclusion 
			
			// Suspended even when no filtering step ran, matching the resume above.
			filterUserAccountsSW.suspend(totalUserAccountsSize);
			if (logger.isLoggable(Level.FINE)) {			
			logger.fine("----->[Final account Filtering] Allowed accounts for user : "+loadedUser.getUserName()+" and reviewer id: "+reviewerId+" : "+ collectAccountNames(loadedUser.getAccounts()));
			}
			
		
		} //account exists to filter
		
		logger.fine(stopWatches.preetyPrintAllThreadsStopWatches());
		
		logger.exiting(CLASSNAME, "filterUserAccess");			
	} //END filterUserAccess
	
	
	/**
	 * Takes the entitlement "full path inclusion or exclusion data" and populates the accountEntitlementInfoMap
	 * @param entitlementNameSet The full entitlement path. Eg: appInstance@account@entitlement
	 * @param accountEntitlementInfoMap Is updated with the accountPath -> set(entitlementNames)
	 */
	private static void populateAccountEntitlementInfoMap (Set<String> entitlementNameSet, Map<String, Set<String>> accountEntitlementInfoMap) {
		
		if (null != entitlementNameSet && !entitlementNameSet.isEmpty()) {
		
			for (String entitmentToBeIncluded: entitlementNameSet) {
				// Each entry is split at its first and last "@", so an account name may contain
				// "@" while app instance and entitlement names may not; an entry without two
				// separators throws StringIndexOutOfBoundsException.
				int firstSeparator = entitmentToBeIncluded.indexOf("@");
				int lastSeparator = entitmentToBeIncluded.lastIndexOf("@");
				String[] entitlementInfo = new String[] {entitmentToBeIncluded.substring(0, firstSeparator),
						entitmentToBeIncluded.substring(firstSeparator + 1, lastSeparator),
						entitmentToBeIncluded.substring(lastSeparator + 1)};
				// Example: "AD@jdoe@Admins" gives account path "AD@jdoe" and entitlement "Admins";
				// "AD@null@Admins" gives "AD@null", the key the account loops look up as
				// nullAccountLookupName.
				String accountPath = entitlementInfo[0] + "@" + entitlementInfo[1];
				
				String entitlementName = entitlementInfo[2];
				if (accountEntitlementInfoMap.get(accountPath) == null) {
					accountEntitlementInfoMap.put(accountPath,  new HashSet<String>());
				}
				accountEntitlementInfoMap.get(accountPath).add(entitlementName);								
			}
		}
	}
	
	/**
	 * Updates the respective exclusion and inclusion sets with the CAR entries of the given access type
	 * for the user, split by whether they belong to the reviewer or not.
	 * @param loadedUser  The user vo to be reviewed
	 * @param reviewerId The reviewerId in question
	 * @param entityExclusionSet receives the entries of the access type set up for other reviewers and not the current
	 * @param entityInclusionSet receives the entries of the access type to be included in the review for the reviewerId
	 * @param accessType the access type of the entries
	 * @param customReviewers the CAR entries of the access type for the user
	 */
	private void populateInclusionAndExclusionSets(User loadedUser, Long reviewerId,  Set<String> entityExclusionSet,   Set<String> entityInclusionSet,  int accessType, List<CustomAccessReviewerInfo> customReviewers) {
		String accessTypeName = decodeAccessType(accessType);
			if (null != customReviewers && !customReviewers.isEmpty()) {
				logger.fine("----> Found "+customReviewers.size()+" "+accessTypeName+" type mappings for user: "+loadedUser.getUserName());
				List<CustomAccessReviewerInfo> entriesForCurrentReviewer = new ArrayList<CustomAccessReviewerInfo>();
				List<CustomAccessReviewerInfo> entriesForOtherReviewers = new ArrayList<CustomAccessReviewerInfo>();
				filterCAREntriesByReviewerId(reviewerId, customReviewers, entriesForCurrentReviewer, entriesForOtherReviewers);
				
				//Entries mapped to other reviewers go to the exclusion set
				if (null != entriesForOtherReviewers && !entriesForOtherReviewers.isEmpty()) {
					logger.fine("----> Found "+entriesForOtherReviewers.size()+" "+accessTypeName+" type mappings which are not related to reviewer id "+reviewerId+" for user: "+loadedUser.getUserName());
					entityExclusionSet.addAll(createEntityNameSet(entriesForOtherReviewers,accessType));
				}
				
				//Entries mapped to the current reviewer go to the inclusion set
				if (null != entriesForCurrentReviewer && !entriesForCurrentReviewer.isEmpty()) {
					logger.fine("----> Found "+entriesForCurrentReviewer.size()+" "+accessTypeName+"s for user: "+loadedUser.getUserName()+" and reviewer id: "+reviewerId);
					entityInclusionSet.addAll(createEntityNameSet(entriesForCurrentReviewer,accessType));
				}
				
			} else {
				//If reviewer entries do not exist for the access type we interprate
				//that this access is NOT mapped to ANY reviewer and thus can be reviewed
				//by ALL Reviewers.

				logger.fine("----> All "+accessTypeName+"s for user: "+loadedUser.getUserName()+" will be reviewed by reviewer id: "+reviewerId);
			}	
			logger.log(Level.FINE, "---> "+accessTypeName+" Exclusion set"  +" : "+Arrays.toString(entityExclusionSet.toArray()));
			logger.log(Level.FINE, "---> "+accessTypeName+" Inclusion set"  +" : "+Arrays.toString(entityInclusionSet.toArray()));				
	}
	
	private static String decodeAccessType(int accessType) {
		switch (accessType) {
		case 2: return "Role"; 
		case 3: return "Account";
		case 4: return "Entitlement";		
		}
		// Unknown access types give an empty name, used only in log text.
		return "";
	}
	
	public void setCustomAccessReviewerDao(
			CustomAccessReviewerDao customAccessReviewerDao) {
		this.customAccessReviewerDao = customAccessReviewerDao;
	}
	
	
	private Set<String> createEntityNameSet(List<CustomAccessReviewerInfo> customAccessReviewers, int accessType) {
		Set<String> nameSet = new HashSet<String>();
		
		for (CustomAccessReviewerInfo carInfo : customAccessReviewers) {
			switch (accessType) {
				// Access types outside 2 to 4 add nothing, so the set stays empty.
				case 2 : nameSet.add(carInfo.getRoleName()); break;
				// Account names are keyed as app instance "@" account; a null account name becomes
				// "null", which the lookups rely on for app-wide entries.
				case 3 : nameSet.add(carInfo.getAppInstanceName()+"@"+carInfo.getAccountName()); break;
				// Entitlement keys have three "@"-separated parts, the form
				// populateAccountEntitlementInfoMap splits.
				case 4 : nameSet.add(carInfo.getAppInstanceName()+"@"+carInfo.getAccountName()+"@"+carInfo.getEntitlementName()); break;
			}
		}				
		return nameSet;
	}
	
	/**
	 * 
	 * Method to Filter CAR entries by ReviewerId. 
	 *     
	 * @param reviewerId
	 * @param allCustomAccessReviewerEntries
	 * @param entriesForCurrentReviewer
	 * @param entriesForOtherReviewers
	 */
	private static void filterCAREntriesByReviewerId(Long reviewerId,  List<CustomAccessReviewerInfo> allCustomAccessReviewerEntries, List<CustomAccessReviewerInfo> entriesForCurrentReviewer, 
			List<CustomAccessReviewerInfo>  entriesForOtherReviewers) {
		//Check if any REVIEWER ENTRIES exist for this user
		if (null != allCustomAccessReviewerEntries && !allCustomAccessReviewerEntries.isEmpty()) {
			
			for (CustomAccessReviewerInfo carInfo : allCustomAccessReviewerEntries) {
				//Check if reviewer is the one we are concerned about
				if (carInfo.getReviewerId().equals(reviewerId)) {
					// Either output list may be null, and entries for it are then dropped.
					if (null != entriesForCurrentReviewer) {
						entriesForCurrentReviewer.add(carInfo);
					}
					
				} else {
					if (null != entriesForOtherReviewers) {
						entriesForOtherReviewers.add(carInfo);							
					}
				}
						
						
			}//END for each of the CAR entries related to a user
		}
	}

	
	
	private static String collectAccountNames(List<Account> allowedAccounts) {
			String result="";
			if ( null != allowedAccounts && !allowedAccounts.isEmpty()) {
				String[] accountNames = new String[allowedAccounts.size()];
				for (int i=0; i<allowedAccounts.size(); i++) {
					// Logs use the app instance name, not the catalog display name used for
					// matching, so logged keys may not equal lookup keys.
					accountNames[i] = 	allowedAccounts.get(i).getAppInstanceName()+"@"+allowedAccounts.get(i).getName();
				}
				result = Arrays.toString(accountNames);
			}
			return result;
	}
	

	private static String collectEntitlementNames(List<AccountAttributeValue> allowedEntitlements) {
		String result="";
		if ( null != allowedEntitlements && !allowedEntitlements.isEmpty()) {
			String[] entitlementNames = new String[allowedEntitlements.size()];
			for (int i=0; i< allowedEntitlements.size(); i++) {
				AccountAttributeValue attributeValue = allowedEntitlements.get(i);
				entitlementNames[i] = 	(attributeValue.getCatalog() != null) ? attributeValue.getCatalog().getEntityDisplayName() : attributeValue.getAttributeValue();
			}
			result = Arrays.toString(entitlementNames); 
		}
		return result;
}

	private static String collectRoleNames(List<Role> allowedRoles) {
			String result="";
			if ( null != allowedRoles && !allowedRoles.isEmpty()) {
				String[] roleNames = new String[allowedRoles.size()];
				for (int i=0;i<allowedRoles.size(); i++) {
					roleNames[i] = 	allowedRoles.get(i).getName();
				}
				result = Arrays.toString(roleNames); 
			}
		return result;
	}	


	@Override
	public List<String> findCustomAccessReviewerMapName(String mapName) throws DataAccessException {
		List<String> mapNames = customAccessReviewerDao.findCustomAccessReviewerMapName(mapName);
		// A null DAO result becomes an immutable empty list, so callers must not add to it.
		if (mapNames == null) {
			return Collections.emptyList();
		} else {
			return mapNames;
		}
	}
	
	@Override
	public String findDefaultReviewer(String mapName) throws Exception {
		return this.customAccessReviewerDao.findDefaultReviewer(mapName);
	}
	
	@Override
	public String findAlternateReviewer(String mapName) throws Exception {
		return this.customAccessReviewerDao.findAlternateReviewer(mapName);
	}
	
	@Override
	public Set<Long> getAllUsersForFullReview(String mapName){
		return this.customAccessReviewerDao.getAllUsersForFullReview(mapName);			
	}


}

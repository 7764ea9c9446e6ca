/*
 * Looks up users for the common layer by combining the platform user manager, the configuration
 * service and two DAOs. A single user is fetched by key or login through getDetails, while lists
 * of users are fetched through IN searches on the user key, one ListBatcher batch at a time, with
 * certifiable configured attributes added to a fixed attribute set. Risk filtering, risk updates
 * and stale-risk queries go straight to userDao. All collaborators are set through setters; the
 * user, role and config managers fall back lazily to Platform.getService when unset, but the DAOs
 * and organization service have no fallback and must be set before the methods that use them.
 * Lookup and search failures are logged at FINE and turn into a null user or a partial list rather
 * than an exception.
 */
package oracle.iam.oimcommon.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.impl.dao.RoleGrantDao;
import oracle.iam.oimcommon.impl.dao.UserDao;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.utils.ValueObjectsConverter;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.UserRoleAssignment;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

public class UserServiceImpl implements UserService {
    private Logger logger = SuperLogger.getLogger();
    private UserManager userManager;
    private RoleManager roleManager;
    private UserDao userDao;
    private RoleGrantDao roleGrantDao;
    private OrganizationService organizationService;
    private ConfigManager configManager;
    /**
     * Passed to ListBatcher as the batch size, so no single IN search in getUsers is built from
     * more than the batch the batcher hands back for this limit.
     */
    private final int BATCH_SIZE = 500;

    /**
     * Each of these four filters only forwards the ids and a fixed pair of arguments to userDao;
     * the returned set is whatever the DAO yields for that pair, and nothing here checks userIds
     * for null or empty.
     */
    public Set<Long> filterHighRiskSummaryUserIds(Set<Long> userIds) {
        return userDao.filterUserIdsByRisk(userIds, 0,
                RiskConstants.RISK_LEVEL_HIGH);
    }

    public Set<Long> filterHighRiskRoleUserIds(Set<Long> userIds) {
        return userDao.filterUserIdsByRisk(userIds, 1, 1);
    }

    public Set<Long> filterHighRiskResourceUserIds(Set<Long> userIds) {
        return userDao.filterUserIdsByRisk(userIds, 3, 1);
    }

    public Set<Long> filterHighRiskEntitlementUserIds(Set<Long> userIds) {
        return userDao.filterUserIdsByRisk(userIds, 2, 1);
    }

    /**
     * The true flag makes getDetails treat the string as a login name rather than a user key.
     */
    public User getUserByUsername(String userName) {
        return getUser(userName, true);
    }

    public User getUser(Long userId) {
        // A null key returns null without calling the user manager; otherwise the key is sent as
        // its decimal string with the username flag off.
        if (userId != null) {
            return getUser(userId.toString(), false);
        }
        return null;
    }

    /**
     * Returns a User object with the entire list of attributes in the API
     * spec for getDetails.
     * 
     * @param userId
     *            userId or userName
     * @param isUserName -
     *            whether input is a username or a userkey
     */
    private User getUser(String userId, boolean isUserName) {
        oracle.iam.identity.usermgmt.vo.User oimUser = null;
        User user = null;
        try {
            // Requests the full fixed attribute set from getAllUserAttributes, but none of the
            // certifiable extras that getUsers adds.
            oimUser = getUserManager().getDetails(userId, getAllUserAttributes(), isUserName);
            // A null extra-attribute set is passed, so only the fixed attributes are carried into
            // the converted User.
            user = ValueObjectsConverter.convertUser(oimUser, null);
        } catch (AccessDeniedException ade) {
            logger.log(Level.FINE, " AccessDeniedException : while trying to find userId: " + userId);
        } catch (NoSuchUserException nse) {
            logger.log(Level.FINE, " NoSuchUserException : while trying to find userId: " + userId);
        } catch (UserLookupException usle) {
            logger.log(Level.FINE, " UserLookupException : while trying to find userId: " + userId);
        }
        return user;
    }
    
    public List<Organization> getOrganizationsByUser(User user) {
    	
    	List<Organization> result = new ArrayList<Organization>();
        
        // A null user throws NullPointerException here; otherwise the list holds zero or one
        // organization, fetched through organizationService, which must already be set because it
        // has no lazy fallback.
        if (user.getOrganizationId() != null) {
        	Organization organization = organizationService.getOrganization(user.getOrganizationId());
        	result.add(organization);
        }
        return result;
    	
    }


    /**
     * Builds a full user collection from the user ids, searching in batches.
     * Certifiable UDF attributes are included.
     */
    public List<User> getUsers(List<Long> userIds) {
        List<User> users = new ArrayList<User>();
        List<User> batchOfUsers = new ArrayList<User>();
        // Null or empty input returns a new empty mutable list without touching the user manager.
        if (userIds == null || userIds.isEmpty()) {
            return users;
        }
        ListBatcher batcher = new ListBatcher(userIds, BATCH_SIZE);
        while (batcher.hasValues()) {
            List<Long> batchOfUserIds = batcher.getValues();
            // One IN criterion on the user key per batch, so each search covers only the ids of
            // the current batch.
            SearchCriteria sc = 
                new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), 
                                   batchOfUserIds, SearchCriteria.Operator.IN);
            try {
                // Both attribute sets are rebuilt, and the configuration read again, for every
                // batch; getAllUserAttributes returns a fresh set each call, so adding the extras
                // here never alters a shared set.
                Set<String> allUserAttrs = getAllUserAttributes();
                Set<String> udfAttrs = getUDFAttrs(allUserAttrs);
                // The search asks for the fixed attributes plus the certifiable extras, while the
                // converter receives only the extras so it knows which additional values to map.
                allUserAttrs.addAll(udfAttrs);
                List<oracle.iam.identity.usermgmt.vo.User> oimUsers = 
                    getUserManager().search(sc, allUserAttrs, null);
                batchOfUsers = ValueObjectsConverter.convertUsers(oimUsers, udfAttrs);
                users.addAll(batchOfUsers);
            } catch (AccessDeniedException ade) {
                logger.log(Level.FINE, " AccessDeniedException : while trying to find userId: ");
                return users;
            } catch (UserSearchException use) {
                logger.log(Level.FINE, " UserSearchException : while trying to find userId: ");
                return users;
            }
            // Reached only after a batch succeeds; the loop ends once the batcher reports no more
            // values.
            batcher.next();
        }
        return users;    
    }
    
    /**
     * Returns the names of USER attributes marked certifiable that are not in the given fixed set;
     * for example a certifiable attribute already in the fixed set is skipped, while a certifiable
     * one outside it is added.
     */
    private Set<String> getUDFAttrs(Set<String> allUserAttrs) {
        Set<String> udfAttrList = new HashSet<String>();
        try {
            // The raw Map from the config manager is iterated as String to AttributeDefinition
            // entries without a checked cast.
            Map attrMap = getConfigManager().getAttributes(Constants.Entity.USER);
            Set<Map.Entry<String, AttributeDefinition>> attrSet = attrMap.entrySet();
            for (Map.Entry<String, AttributeDefinition> e : attrSet) {                    
                String k = e.getKey();
                AttributeDefinition attrDef = e.getValue();
                if (attrDef.isCertifiable() && !allUserAttrs.contains(k)) {
                    udfAttrList.add(k);
                }
            }
        } catch (Exception e) {
            logger.info("Error:" + e.getMessage());
        }
        return udfAttrList;
    }
    
    /**
     * Applies the same certifiable-and-not-fixed rule as getUDFAttrs but returns the definitions
     * instead of their names, and likewise yields an empty or partial set on failure.
     */
    public Set<AttributeDefinition> getUserUDFAttributes() {
        Set<String> allUserAttrs = getAllUserAttributes();
        Set<AttributeDefinition> udfAttrSet = new HashSet<AttributeDefinition>();
        try {
            Map attrMap = getConfigManager().getAttributes(Constants.Entity.USER);
            Set<Map.Entry<String, AttributeDefinition>> attrSet = attrMap.entrySet();
            for (Map.Entry<String, AttributeDefinition> e : attrSet) {
                AttributeDefinition attrDef = e.getValue();
                String k = e.getKey();
                if (attrDef.isCertifiable() && !allUserAttrs.contains(k)) {
                    udfAttrSet.add(attrDef);
                }
            }
        } catch (Exception e) {
            logger.info("Error:" + e.getMessage());
        }
        return udfAttrSet;
    }

    public List<UserRoleAssignment> getUserRoleAssignments(User user) {
        List<UserRoleAssignment> userRoleAssignments = new ArrayList<UserRoleAssignment>();

        // A null user yields an empty list; otherwise the single user id is wrapped in a list for
        // the DAO's JDBC lookup.
        if (user != null) {
            List<Long> userIds = new ArrayList<Long>();
            userIds.add(user.getId());
            List<RoleGrant> userRoles = roleGrantDao.findRoleGrantsJDBC(userIds);
            userRoleAssignments = ValueObjectsConverter.convertUserRoleAssignments(userRoles);
        }
        return userRoleAssignments;
    }


    /**
     * A new mutable set is built on every call, which getUsers relies on when it adds the extra
     * attribute names to it.
     */
    public Set<String> getAllUserAttributes() {
        Set<String> userAttributes = new HashSet<String>();
        userAttributes.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        userAttributes.add(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
        userAttributes.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        userAttributes.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
        userAttributes.add(UserManagerConstants.AttributeName.STATUS.getId());
        userAttributes.add(UserManagerConstants.AttributeName.EMAIL.getId());
        userAttributes.add(UserManagerConstants.AttributeName.FIRSTNAME.getId());
        userAttributes.add(UserManagerConstants.AttributeName.LASTNAME.getId());
        userAttributes.add(UserManagerConstants.AttributeName.MIDDLENAME.getId());
        userAttributes.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
        userAttributes.add(UserManagerConstants.AttributeName.EMPTYPE.getId());
        userAttributes.add(UserManagerConstants.AttributeName.PHONE_NUMBER.getId());
        userAttributes.add(UserManagerConstants.AttributeName.EMPLOYEE_NUMBER.getId());
        userAttributes.add(UserManagerConstants.AttributeName.USER_UPDATE.getId());
        userAttributes.add(UserManagerConstants.AttributeName.USER_CREATEBY.getId());
        userAttributes.add(UserManagerConstants.AttributeName.USER_UPDATEBY.getId());
        userAttributes.add(UserManagerConstants.AttributeName.USER_CREATED.getId());
        userAttributes.add(UserManagerConstants.AttributeName.DEPARTMENT_NUMBER.getId());
        userAttributes.add(UserManagerConstants.AttributeName.LOCALITY_NAME.getId());
        userAttributes.add(UserManagerConstants.AttributeName.POSTAL_CODE.getId());
        userAttributes.add(UserManagerConstants.AttributeName.STATE.getId());
        userAttributes.add(UserManagerConstants.AttributeName.STREET.getId());
        userAttributes.add(UserManagerConstants.AttributeName.USER_COUNTRY.getId());
        userAttributes.add(UserManagerConstants.AttributeName.LOCALE.getId());
        userAttributes.add(UserManagerConstants.AttributeName.TITLE.getId());
        userAttributes.add(UserManagerConstants.AttributeName.GENERATION_QUALIFIER.getId());
        userAttributes.add(UserManagerConstants.AttributeName.COMMONNAME.getId());
        userAttributes.add(UserManagerConstants.AttributeName.HIRE_DATE.getId());
        userAttributes.add(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
        // The four risk attributes are requested by literal name rather than through
        // UserManagerConstants.
        userAttributes.add("Summary Risk");
        userAttributes.add("Role Summary Risk");
        userAttributes.add("Account Summary Risk");
        userAttributes.add("Entitlement Summary Risk");
        return userAttributes;
    }
    
    public void updateUserRiskAttributes(final List<User> users) {
        // Passes the list straight to userDao; unlike getUserIdsWithStaleSummaryRisk there is no
        // null check on the DAO here.
        userDao.updateUserRiskAttributes(users);
    }

    public List<Long> getUserIdsWithStaleSummaryRisk(Date lastUpdateDate, boolean activeUsersOnly) {
        // Starts as the immutable empty list, which is what callers receive when userDao is unset.
        List<Long> result = Collections.emptyList();
        if (userDao != null) {
            result = userDao.getUserIdsWithStaleSummaryRisk(lastUpdateDate, activeUsersOnly);
        } else {
            logger.severe("getUserIdsWithStaleSummaryRisk: Unable to use userDao. userDao is null. Returning empty list.");
        }
        return result;
    }

    /**
     * A null accounts list throws NullPointerException in the loop below.
     */
    public Map<Account, User> getAccountGlobalUserMap(List<Account> accounts) {
        List<Long> accountIds = new ArrayList<Long>();
        for (Account account : accounts) {
            accountIds.add(account.getId());
        }
        // The DAO maps account ids to user ids; the users are then loaded in batches through
        // getUsers and indexed by id so that each account can be matched.
        Map<Long, Long> accountIdUserIdMap = userDao.getAccountIdGlobalUserIdMap(accountIds);
        List<User> users = getUsers(new ArrayList<Long>(accountIdUserIdMap.values()));
        Map<Long, User> userIdUserMap = new HashMap<Long, User>();
        Map<Account, User> accountUserMap = new HashMap<Account, User>();
        for (User user : users) {
            userIdUserMap.put(user.getId(), user);
        }
        // An account gets a null user when the DAO returned no user id for it, or when that user
        // was not found because getUsers stopped early or the search left it out.
        for (Account account : accounts) {
            Long userId = accountIdUserIdMap.get(account.getId());
            accountUserMap.put(account, userIdUserMap.get(userId));
        }
        return accountUserMap;
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    /**
     * The user manager is looked up lazily by its internal interface and cast to the public one; a
     * value set through setUserManager takes precedence.
     */
    public UserManager getUserManager() {
        if (userManager == null) {
            userManager = (UserManager) Platform.getService(UserManagerInternal.class);
        }
        return userManager;
    }

    public void setRoleManager(RoleManager roleManager) {
        this.roleManager = roleManager;
    }

    /**
     * Same lazy lookup as getUserManager; no method shown here reads the role manager.
     */
    public RoleManager getRoleManager() {
        if (roleManager == null) {
            roleManager = (RoleManager) Platform.getService(RoleManagerInternal.class);
        }
        return roleManager;
    }

    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }

    public void setRoleGrantDao(RoleGrantDao roleGrantDao) {
        this.roleGrantDao = roleGrantDao;
    }

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }


    /**
     * Used by both certifiable-attribute methods; it is resolved on first use when no config
     * manager was injected.
     */
    public ConfigManager getConfigManager() {
        if (configManager == null) {
            configManager = (ConfigManager) Platform.getService(ConfigManagerInternal.class);
        }
        return configManager;
    }
    
    public void setOrganizationService(OrganizationService organizationService) {
    	this.organizationService = organizationService;
    }

    /**
     * Returns the injected service as is, which is null if setOrganizationService was never
     * called.
     */
    public OrganizationService getOrganizationService() {
        return this.organizationService;
    }

}

/*
 * Static helpers for user management that sit between the legacy tc* operation interfaces, the
 * EntityManager and ConfigManager services, and callers that want plain maps and Identity objects.
 * Result-set helpers walk tcResultSet rows into one HashMap per row, renaming columns through the
 * two static key maps filled once in the static initializer. Lookups run findUser → findEntity →
 * getUserFromEntity, and searches run findUsers → findEntities, decrypting encrypted attributes
 * through decryptSecretAttribute. Display names resolve through generateDisplayName →
 * generateDisplayNameMap → generateSingleFullName. Further helpers check attribute uniqueness and
 * manager status, unwrap bulk orchestration parameters, and flush per-user entries from the shared
 * Cache singleton.
 */
package oracle.iam.identity.usermgmt.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcGroupNotFoundException;
import Thor.API.Exceptions.tcUserNotFoundException;
import Thor.API.Operations.tcGroupOperationsIntf;
import Thor.API.Operations.tcProvisioningOperationsIntf;
import Thor.API.Operations.tcUserOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.crypto.tcCryptoException;
import com.thortech.xl.crypto.tcCryptoUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;

import oracle.i18n.text.OraPersonName;
import oracle.i18n.text.OraPersonNameFormat;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchGroupException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.UnsearchableAttributeException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.LocaleOperationException;
import oracle.iam.platform.utils.LocaleUtil;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.userpreferences.UserDetailsException;
import oracle.iam.platform.utils.userpreferences.UserDetailsProvider;
import oracle.igf.ids.EntityNotFoundException;

public class UserMgrUtil {
    //To hold and fetch all static data for User.   
    // Cache configuration
    private static Cache cache = Cache.getInstance();
    // Map to return resources with keys matching resources API output
    private static HashMap<String, String> m_resourceKeyMap = new HashMap<String, String>();
    // Map to return groups keys matching groups API output
    private static HashMap<String, String> m_groupKeyMap = new HashMap<String, String>();
    /**
     * Plugin ID passed with the UserDetailsProvider interface name when getUserPreferences asks
     * the plugin registry for a provider instance.
     */
    private static final String preferencesPluginID = "oracle.iam.identity.usermgmt.impl.UserDetailsProviderImpl";

    static {
        // Runs once at class load, before any static method can read the maps. Most resource
        // entries map a column to itself, so the output key equals the column name.
        m_resourceKeyMap.put("Users-Object Instance For User.Key", "Users-Object Instance For User.Key");
        m_resourceKeyMap.put("Users-Object Instance For User.Offlined Date", "Users-Object Instance For User.Offlined Date");
        m_resourceKeyMap.put("Users-Object Instance For User.Offlined Action", "Users-Object Instance For User.Offlined Action");
        m_resourceKeyMap.put("Object Instance.Key", "Object Instance.Key");
        m_resourceKeyMap.put("Object Instance.Status", "Object Instance.Status");
        m_resourceKeyMap.put("Objects.Key", "Objects.Key");
        m_resourceKeyMap.put("Objects.Name", "Objects.Name");
        m_resourceKeyMap.put("Objects.Type", "Objects.Type");
        m_resourceKeyMap.put("Process Instance.Key", "Process Instance.Key");
        m_resourceKeyMap.put("Process Instance.Create", "Process Instance.Create");
        // An empty value suppresses the column, so neither the process instance update date nor
        // its status appear in getResources output.
        m_resourceKeyMap.put("Process Instance.Update Date", "");
        m_resourceKeyMap.put("Process Instance.Status", "");
        m_resourceKeyMap.put("Process Instance.Descriptive Data", "Process Instance.Descriptive Data");
        m_resourceKeyMap.put("Process Instance.Tasks Archived", "Process Instance.Tasks Archived");
        m_resourceKeyMap.put("Objects.Object Status.Status", "Objects.Object Status.Status");
        // The form key, form entries and object form name columns are suppressed the same way. The
        // process form name column just below is still returned.
        m_resourceKeyMap.put("Objects.Object Form Key", "");
        m_resourceKeyMap.put("Object Instance.Object Form Entries", "");
        m_resourceKeyMap.put("Objects.Object Form Name", "");
        m_resourceKeyMap.put("Process.Process Definition.Process Form Key", "");
        m_resourceKeyMap.put("Process Instance.Process Form Entries", "");
        m_resourceKeyMap.put("Process.Process Definition.Process Form Name", "Process.Process Definition.Process Form Name");
        m_resourceKeyMap.put("Users-Object Instance For User.Service Account Flag", "Users-Object Instance For User.Service Account Flag");
        m_resourceKeyMap.put("REQUEST_KEY", "REQUEST_KEY");
        
        // Each group column maps to a lower-case output key that getGroupDetails uses when it
        // builds a role map.
        m_groupKeyMap.put("Groups.Key", "groupkey");
        m_groupKeyMap.put("Groups.Group Name", "groupname");
        m_groupKeyMap.put("Groups.Note", "groupnote");
        // An empty mapping, like the suppressed resource columns. getGroupDetails adds the
        // membership type itself under the literal "Membership Type" key.
        m_groupKeyMap.put("Membership Type", "");
        m_groupKeyMap.put("Groups.Creation Date", "groupcreationdate");
        m_groupKeyMap.put("Groups-Users.Creation Date", "groupusercreationdate");
}
    /*******************************************************************************
     *  OIM CORE UTILITY FUNCTIONS section start
     *  
     *  This section describes common oim core utility methods which are used in different part of
     *  User Management API's.
     */
    /**
     * This method is used to get user resources
     * @param userKey
     * @return List
     */
    public static List<HashMap<String, Object>> getResources(String userKey) throws AccessDeniedException, UserManagerException {
        // Builds one map per provisioned-resource row for the user. Only columns kept by
        // m_resourceKeyMap are copied, then the status is replaced when an offline action is
        // pending. Parsing userKey happens inside the try block, so a non-numeric key also ends up
        // as the UserManagerException thrown at the end.
        Log.LOGGER.entering("oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getResources", new Object[] { userKey });
        // Get the logged on user id from the context
        String loggedUser = null;
        if (ContextManager.getOIMUser() != null) {
            loggedUser = ContextManager.getOIMUser().toString();
        }
        // Get logged user key from context
        String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        List<HashMap<String, Object>> resources = new ArrayList<HashMap<String, Object>>();
        try {
            tcUserOperationsIntf moUserUtility = Platform.getService(tcUserOperationsIntf.class);
            // getObjects takes the numeric user key. The result set is a cursor, read row by row
            // below.
            tcResultSet resultSet = moUserUtility.getObjects(Long.parseLong(userKey));
            int rowCount = resultSet.getRowCount();
            String[] columnNames = resultSet.getColumnNames();
            for (int i = 0; i < rowCount; i++) {
                // goToRow moves the cursor, and getStringValue reads from the current row, so it
                // must run before the column loop or every map would repeat the same row.
                resultSet.goToRow(i);
                HashMap<String, Object> resource = new HashMap<String, Object>();
                for (int j = 0; j < columnNames.length; j++) {
                    // A null here means the column is not in the map; an empty string means it is
                    // mapped but suppressed. Both are skipped.
                    String key = m_resourceKeyMap.get(columnNames[j]);
                    if (key != null && !(key.equals(""))) {
                        String value = resultSet.getStringValue(columnNames[j]);
                        // A missing archive flag is normalised so callers get a number string,
                        // e.g. null or "" becomes "0", while a stored "1" stays "1".
                        if (key.equals("Process Instance.Tasks Archived") && (value == null || value.equals(""))) {

                            value = "0";
                        }
                        resource.put(key, value);
                    }
                }
                // A non-empty offlined date means an action is queued for this resource, and the
                // queued action replaces the status copied from the result set. For example,
                // action "disable" turns the status into "disable_in_queue". An unknown action, or
                // an empty date, leaves the status unchanged.
                if (resource.containsKey("Users-Object Instance For User.Offlined Date")) {
                    String offlinedDate = (String) resource.get("Users-Object Instance For User.Offlined Date");
                    if (offlinedDate != null && !(offlinedDate.equals(""))) {
                        String offlinedAction = (String) resource.get("Users-Object Instance For User.Offlined Action");
                        if (offlinedAction != null && offlinedAction.equals("provision")) {
                            resource.put("Objects.Object Status.Status", "provisioning_in_queue");
                        } else if (offlinedAction != null && offlinedAction.equals("enable")) {
                            resource.put("Objects.Object Status.Status", "enable_in_queue");
                        } else if (offlinedAction != null && offlinedAction.equals("disable")) {
                            resource.put("Objects.Object Status.Status", "disable_in_queue");
                        } else if (offlinedAction != null && offlinedAction.equals("revoke")) {
                            resource.put("Objects.Object Status.Status", "revoke_in_queue");
                        }
                    }
                }

                resources.add(resource);
            }
        } catch (Exception e) {
            // The full stack trace is logged only at FINE; at SEVERE only the message goes out
            // under IAM-3051207. Every failure, whether parsing, service lookup or a result-set
            // error, is rethrown as a UserManagerException carrying IAM-3051206.
            if (Log.LOGGER.isLoggable(Level.FINE)) {
                Log.LOGGER.logp(Level.FINE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getResources", "Error while fetching resource details for a user", e);
            }
            Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getResources", "IAM-3051207", e.getMessage());
            UserManagerException ume = new UserManagerException(LRB.DEFAULT.getString("IAM-3051206"));
            ume.setErrorCode("IAM-3051206");
            throw ume;
        }

        return resources;
    }
    
    public static Map<String,Object> getPermissionsforSelectedResource(String[] userKeys,String resourceInstanceKey,String[] actionsArray) throws UserManagerException {
        if (Log.LOGGER.isLoggable(Level.FINE)) {
            Log.LOGGER.entering("oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getResources", new Object[] { userKeys });
        }
        // Holds one Boolean per action type. For each action, findObjects lists the resources the
        // action applies to for these users, and the action is true when any returned row's
        // user-object instance key equals resourceInstanceKey, ignoring case. For example, with
        // actions {"enable", "revoke"} where only the enable query returns a row with that key,
        // the result is {enable=true, revoke=false}. An empty actionsArray gives an empty map.
        Map<String,Object> permissionsForActionsMap=new HashMap<String,Object>();
        try
        {
            tcProvisioningOperationsIntf moUserUtility = Platform.getService(tcProvisioningOperationsIntf.class);
            List<HashMap<String,Object>> resources=new ArrayList<HashMap<String,Object>>();
        
            for(String actionType:actionsArray)
            {
            tcResultSet resourceResultset =moUserUtility.findObjects(actionType, userKeys, "U", new String[]{}, new String[]{},
                    new HashMap(), true);
            // Rows come back with their raw column names as keys, which is why the lookup below
            // uses the full column name "Users-Object Instance For User.Key".
            resources=getResourcesFromResultSet(resourceResultset);
                for(HashMap<String,Object> resource:resources){
                    // The instance key is compared as a string with equalsIgnoreCase, so numeric
                    // keys match exactly as the strings stored in the result set.
                    if(resource.containsKey("Users-Object Instance For User.Key") &&
                        resource.get("Users-Object Instance For User.Key").toString().equalsIgnoreCase(resourceInstanceKey)) {
                        permissionsForActionsMap.put(actionType, true);
                    }
                }
                // Writing false only when no match stored true keeps an earlier true for this
                // action. A repeated action name reuses the same map entry.
                if(!(permissionsForActionsMap.containsKey(actionType))) {
                    permissionsForActionsMap.put(actionType, false);
                }
            }
        }catch(Exception e ){
            // Any failure from the service or the result set is logged and turned into a
            // UserManagerException built from the IAM-3051206 message.
            if (Log.LOGGER.isLoggable(Level.FINE)) {
                Log.LOGGER.logp(Level.FINE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getResources", "Error while fetching resource details for a user", e);
            }
            Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getResources", "IAM-3051207", e.getMessage());
            throw new UserManagerException(LRB.DEFAULT.getString("IAM-3051206"));
        }
        return permissionsForActionsMap;
    }
    /**
     * This method converts resultset to list
     * @param resourceResultset
     * @return
     */
    @SuppressWarnings("unchecked")
    private static List<HashMap<String,Object>> getResourcesFromResultSet(tcResultSet resourceResultset) throws tcAPIException, tcColumnNotFoundException{
        // Unlike getResources, no renaming or filtering is done: every non-empty column name
        // becomes a key. The creation column is kept as a Timestamp, and all other columns are
        // read as strings.
        List<HashMap<String,Object>> resources = new ArrayList<HashMap<String,Object>>();
        int rowCount = resourceResultset.getRowCount();
        String[] columnNames = resourceResultset.getColumnNames();
        for (int i = 0; i < rowCount; i++) {
            // The cursor has to be positioned on row i before any getter reads a column value.
            resourceResultset.goToRow(i);
            HashMap<String, Object> resource = new HashMap<String, Object>();
            int index;
            for (index = 0; index < columnNames.length; index++) {
                String key = columnNames[index];
                if(key!= null && !(key.equals(""))){
                    // The creation column is matched ignoring case but stored under the column's
                    // own spelling.
                    if(key.equalsIgnoreCase("Process Instance.Create")){
                        resource.put(key,resourceResultset.getTimestamp(columnNames[index]));
                    }
                    else if(key.equalsIgnoreCase("Users-Object Instance For User.Key")){
                        // A case-variant spelling of the instance-key column is stored under the
                        // exact key that getPermissionsforSelectedResource looks up.
                        resource.put("Users-Object Instance For User.Key",resourceResultset.getStringValue(columnNames[index]));
                        }
                    else{
                        resource.put(key,resourceResultset.getStringValue(columnNames[index]));
                    }
                }
            }
            resources.add(resource);
        }
        return resources;
 }
    
    /**
     * Removes the membership of the User in this Role.
     *
     * @param userKey the User key
     * @param roleKey the Role key
     * @exception NoSuchUserException if the User does not exist
     * @exception NoSuchGroupException if the Role does not exist
     * @exception AccessDeniedException if the caller is not authorized to
     *  perform this operation
     * @exception UserManagerException if an unexpected error occurs
     */
    public static void removeRoleMembership(String userKey, String roleKey)
            throws NoSuchUserException, NoSuchGroupException, AccessDeniedException, UserManagerException {
        if (Log.LOGGER.isLoggable(Level.FINE)) {
            Log.LOGGER.entering("oracle.iam.identity.usermgmt.impl.UserMgrUtil", "removeRoleMembership", new Object[] { userKey, roleKey });
        }

        // Get the logged on user id from the context
        String loggedUser = null;
        if (ContextManager.getOIMUser() != null) {
            loggedUser = ContextManager.getOIMUser().toString();
        }

        // Both keys are parsed before the try block, so a non-numeric key escapes as
        // NumberFormatException rather than one of the declared exceptions.
        tcGroupOperationsIntf moGroupUtility = Platform.getService(tcGroupOperationsIntf.class);

        long plGroupKey = Long.parseLong(roleKey);
        long plUserKey = Long.parseLong(userKey);

        try {
            // Arguments go group first, then user. Each tc exception below is mapped to the
            // matching identity exception, with the numeric key as its parameter.
            moGroupUtility.removeMemberUser(plGroupKey, plUserKey);
        } catch (tcUserNotFoundException e) {
            // A missing user is reported as NoSuchUserException with code IAM-3050006 and the user
            // key as its only parameter.
            String message = LRB.DEFAULT.getString("IAM-3050006", new Object[] { plUserKey });
            Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "removeRoleMembership", message, e);
            NoSuchUserException exception = new NoSuchUserException(message, e.getCause(), "IAM-3050006");
            exception.setParameters(new String[] { Long.toString(plUserKey) });
            throw exception;
        } catch (tcGroupNotFoundException e) {
            // A missing role is reported as NoSuchGroupException with code IAM-3052000 and the
            // role key as its parameter.
            String message = LRB.DEFAULT.getString("IAM-3052000", new Object[] { plGroupKey });
            Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "removeRoleMembership", message, e);
            NoSuchGroupException exception =
                new NoSuchGroupException(message, e.getCause(), "IAM-3052000");
            exception.setParameters(new String[] { Long.toString(plGroupKey) });
            throw exception;
        } catch (tcAPIException e) {
            // Any other API failure becomes a UserManagerException with code IAM-3052001 and two
            // parameters, user key then role key.
            String message =
                LRB.DEFAULT.getString("IAM-3052001", new Object[] { plUserKey, plGroupKey });
            Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "removeRoleMembership", message, e);
            UserManagerException ume = new UserManagerException(message, e.getCause());
            ume.setErrorCode("IAM-3052001");
            ume.setParameters(new String[] { Long.toString(plUserKey), Long.toString(plGroupKey) });
            throw ume;
        }

        // Reached only when removal succeeds, since every catch branch throws.
        Log.LOGGER.exiting("oracle.iam.identity.usermgmt.impl.UserMgrUtil", "removeRoleMembership");
    }

    /*******************************************************************************
     *  OIM CORE UTILITY FUNCTIONS section end
     */

    /*******************************************************************************
     *  API UTILITY FUNCTIONS section start
     *  
     *  This section describes common api utility methods which are used in different part of
     *  User Management API's.
     */

    /**
     *  This method is used to get user group details
     * @param userKey
     * @return List
     */
    public static List<HashMap<String, Object>> getGroupDetails(String userKey)
            throws NoSuchUserException, NoSuchGroupException, UserManagerException {
        if (Log.LOGGER.isLoggable(Level.FINE)) {
            Log.LOGGER.entering("oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getGroupDetails", new Object[] { userKey });
        }
        String loggedUser = null;
        if (ContextManager.getOIMUser() != null) {
            loggedUser = ContextManager.getOIMUser().toString();
        }
        // Parsed outside the try block, so a non-numeric userKey raises NumberFormatException
        // before any service call.
        long uKey = Long.parseLong(userKey);
        List<HashMap<String, Object>> groups = new ArrayList<HashMap<String, Object>>();
        // This first map is replaced at the top of each row iteration. Each row gets its own map,
        // and a user with no roles gets an empty list.
        HashMap<String, Object> group = new HashMap<String, Object>();
        tcUserOperationsIntf moUserUtility = Platform.getService(tcUserOperationsIntf.class);
        tcGroupOperationsIntf moGroupUtility = Platform.getService(tcGroupOperationsIntf.class);

        try {
            // getGroups returns the user's role rows, which the code below splits into direct and
            // indirect by asking the group service about each one.
            tcResultSet resultSet = moUserUtility.getGroups(uKey);
            int rowCount = resultSet.getRowCount();
            String membershipType = null;

            for (int j = 0; j < rowCount; j++) {
                resultSet.goToRow(j);
                group = new HashMap<String, Object>();
                // Stored under the mapped keys "groupkey" and "groupname" from m_groupKeyMap.
                group.put(m_groupKeyMap.get("Groups.Key"), resultSet.getStringValue("Groups.Key"));
                group.put(m_groupKeyMap.get("Groups.Group Name"), resultSet.getStringValue("Groups.Group Name"));
                try {
                    //This column does not exist in case of indirect roles.
                    //We will populate only direct roles
                    Timestamp ts = resultSet.getTimestamp("Groups-Users.Creation Date");
                    // The Timestamp is turned into a plain Date with the same milliseconds before
                    // it is stored under "groupusercreationdate".
                    long milliSec = ts.getTime();
                    Object value = new Date(milliSec);
                    group.put(m_groupKeyMap.get("Groups-Users.Creation Date"), value);
                } catch (tcColumnNotFoundException e) {
                    //No effect
                    Log.LOGGER.logp(Level.FINE, "UserMgrUtil", "getGroupDetails",  
                                                "The Groups-Users.Creation Date is not present as this is an indirect role");
                }
                // The role key is read again as a string and parsed so it can be passed to
                // isUserGroupMember. This is one extra service call per row.
                long groupKey = Long.parseLong(resultSet.getStringValue("Groups.Key"));
                // isUserGroupMember decides the label: true gives "Direct Role" and false gives
                // "Indirect Role".
                if (moGroupUtility.isUserGroupMember(groupKey, uKey)) {
                    membershipType = "Direct Role";
                } else {
                    membershipType = "Indirect Role";
                }
                group.put("Membership Type", membershipType);

                groups.add(group);
            }
        } catch (tcGroupNotFoundException e) {
            // A missing group becomes NoSuchGroupException IAM-3051210, with the user key and the
            // message text extracted by UserManagerUtils as its parameters.
            NoSuchGroupException exception = new NoSuchGroupException(e.getMessage(), "IAM-3051210");
            exception.setParameters(new String[] { userKey, UserManagerUtils.extractErrorMessage(e.getMessage()) });
            throw exception;
        } catch (tcUserNotFoundException e) {
            // A missing user and a general API failure both carry IAM-3051211 with the user key.
            // The API-failure exception is built with no message text.
            NoSuchUserException exception = new NoSuchUserException(e.getMessage(), "IAM-3051211");
            exception.setParameters(new String[] { userKey });
            throw exception;
        } catch (tcAPIException e) {
            UserManagerException ume = new UserManagerException();
            ume.setErrorCode("IAM-3051211");
            ume.setParameters(new String[] { userKey });
            throw ume;
        } catch (Exception e) {
            // Anything else, including runtime errors such as a parse failure on the role key, is
            // logged and rethrown as UserManagerException IAM-3051211 with a localised message.
            if (Log.LOGGER.isLoggable(Level.FINE)) {
                Log.LOGGER.logp(Level.FINE, "UserMgrUtil", "getGroupDetails",  "Error while fetching role details of a user", e);
            }
            Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getGroupDetails", "IAM-3051210", new Object[] { userKey,
                                                                                                                                    e.getMessage() });
            String msg = LRB.DEFAULT.getString("IAM-3051211", new Object[] { userKey });
            UserManagerException ume = new UserManagerException(msg);
            ume.setErrorCode("IAM-3051211");
            ume.setParameters(new String[] { userKey });
            throw ume;
        }
        if (Log.LOGGER.isLoggable(Level.FINE)) {
            Log.LOGGER.exiting("oracle.iam.identity.usermgmt.impl.UserMgrUtil", "getGroupDetails", groups);
        }
        return groups;
    }

    public static Entity findEntity(String id, Set<String> attrs, boolean isUserLogin) throws UserSearchException, NoSuchUserException,
                                                                                              UserLookupException {

        // Login mode: id is a user login, not a key. Without this flag, the call falls through to
        // the key-based overload at the end of the method.
        if (isUserLogin) {

            // A null or empty login is reported as a missing user (IAM-3050023) before any search
            // runs.
            if (id == null || id.equals("")) {
                NoSuchUserException exception =
                    new NoSuchUserException(LRB.DEFAULT.getString("IAM-3050023", new Object[] { id }),
                                            "IAM-3050023");
                exception.setParameters(new String[] { id });
                throw exception;
            }

            // A login containing "*" is refused with IAM-3050211 before it can reach the search
            // criteria.
            if (id.contains("*")) {
                NoSuchUserException exception =
                    new NoSuchUserException(LRB.DEFAULT.getString("IAM-3050211"), "IAM-3050211");
                Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "findEntity", "userlogin contains *", exception);
                throw exception;
            }

            // The login is upper-cased before the equality search, so "jdoe" is searched as
            // "JDOE".
            SearchCriteria filter =
                new SearchCriteria("User Login", id.toUpperCase(),
                                   SearchCriteria.Operator.EQUAL);
            List<Entity> matchedUsers = findEntities(filter, attrs);
            Entity retEntity = null;
            // Exactly one match is accepted. Zero matches, or more than one, leave retEntity null
            // and produce the same not-found error.
            if (matchedUsers.size() == 1) {
                retEntity = matchedUsers.get(0);
            }

            if (retEntity == null) {
                NoSuchUserException exception =
                    new NoSuchUserException(LRB.DEFAULT.getString("IAM-3050023", new Object[] { id }),
                                            "IAM-3050023");
                exception.setParameters(new String[] { id });
                throw exception;
            }

            return retEntity;
        }
        return findEntity(id, attrs);
    }

    /**
     * This method is used for entity lookup
     * 
     * @param id the user key
     * @param attrs the name of attributes to read
     * @return the entity of the user
     * 
     * @throws NoSuchUserException
     * @throws UserLookupException
     */
    public static Entity findEntity(String id, Set<String> attrs) throws NoSuchUserException, UserLookupException {
        // Looks the user up by key through EntityManager and turns provider failures into identity
        // exceptions. The ProviderException catch must stay ahead of the general Exception catch,
        // or not-found cases would be reported as lookup errors.
        String entityType = "User";
        Entity entity = null;
        try {
            EntityManager entityMgr = Platform.getService(EntityManager.class);
            entity = entityMgr.findEntity(entityType, id, attrs);
        } catch (ProviderException pe) {
            // Check if the exception occurred due to invalid id 
            if (pe.getMessage() != null && pe.getMessage().equals("USER_NOT_FOUND")) {
                String[] errData = { id };
                String msg = LRB.DEFAULT.getString("IAM-3050021", errData);
                String formattedMsg = UserManagerUtils.getErrorMessage(msg, "IAM-3050021", errData);
                NoSuchUserException exception = new NoSuchUserException(formattedMsg, "IAM-3050021");
                exception.setParameters(errData);
                throw exception;
            } else if (pe.getCause() != null && pe.getCause() instanceof EntityNotFoundException) {
                String[] errData = { id };
                String msg = LRB.DEFAULT.getString("IAM-3050021", errData);
                String formattedMsg = UserManagerUtils.getErrorMessage(msg, "IAM-3050021", errData);
                NoSuchUserException exception = new NoSuchUserException(formattedMsg, "IAM-3050021");
                exception.setParameters(errData);
                throw exception;
            }

            // Any other provider failure becomes UserLookupException IAM-3052200 with entity type
            // and id as parameters, and the original exception attached as cause.
            String message =
                LRB.DEFAULT.getString("IAM-3052200", new Object[] { entityType, id });
            Log.LOGGER.logp(Level.INFO, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "lookup", message, pe);
            UserLookupException exception = new UserLookupException(message, pe, "IAM-3052200");
            exception.setParameters(new String[] { entityType, id });
            throw exception;
        } catch (Exception e) {
            // Non-provider exceptions, such as a service-lookup failure, get the same IAM-3052200
            // handling.
            String message =
                LRB.DEFAULT.getString("IAM-3052200", new Object[] { entityType, id });
            Log.LOGGER.logp(Level.INFO, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "lookup", message, e);
            UserLookupException exception = new UserLookupException(message, e, "IAM-3052200");
            exception.setParameters(new String[] { entityType, id });
            throw exception;
        }
        // Should not get here when entity equals null, but
        // checking just to be safe.
        if (entity == null) {
            // A null result is reported with the same IAM-3050021 error as the provider's
            // not-found signal.
            String[] errData = { id };
            String message = LRB.DEFAULT.getString("IAM-3050021", errData);
            String formattedMsg = UserManagerUtils.getErrorMessage(message, "IAM-3050021", errData);
            NoSuchUserException exception = new NoSuchUserException(formattedMsg, "IAM-3050021");
            exception.setParameters(errData);
            throw exception;
        }

        return entity;
    }

    /**
     * Returns a record of the user, if one exists, for the specified key.
     * The Identity object that is returned contains the attributes
     * identified by attrs set and their corresponding values.
     * 
     * @param id the user key
     * @param attrs the name of attributes to read
     * @return Identity object containing the attribute information
     * 
     * @throws NoSuchUserException if the user does not exist.
     * @throws UserLookupException if an unexpected error occurs.
     */
    public static Identity findUser(String id, Set<String> attrs) throws NoSuchUserException, UserLookupException {
        // Fetches the entity by key, then copies the requested attributes into an Identity.
        // Passing null attrs to getUserFromEntity asks for every configured user attribute.
        Entity entity = findEntity(id, attrs);
        Identity user = getUserFromEntity(entity, attrs);
        return user;
    }
    public static Identity findUser (String id, Set<String> attrs, boolean isUserLogin)throws NoSuchUserException, UserLookupException, UserSearchException
    {
        // Same as the two-argument form, but isUserLogin=true treats id as a login and adds that
        // overload's login checks and UserSearchException.
        Entity entity = findEntity(id, attrs, isUserLogin);
        Identity user = getUserFromEntity(entity, attrs);
        return user;
    }
    /**
     * Builds a user object from the given entity with the specific set of attributes.
     * 
     * @param entity the user entity
     * @param attrs the set of attributes to be returned
     * @return the user object based on the specific set of attributes
     * @throws NoSuchUserException if the user does not exist
     * @throws UserLookupException if an unexpected error occurs
     */
    @SuppressWarnings("unchecked")
    public static Identity getUserFromEntity(Entity entity, Set<String> attrs) throws NoSuchUserException,
                                                                                      UserLookupException {
        AttributeDefinition ad;
        Identity user = null;
        try {
            // The full user attribute map serves only as the default attribute list when attrs is
            // null. Per-attribute definitions are fetched one at a time in the loop.
            ConfigManagerInternal configManager = Platform.getService(ConfigManagerInternal.class);
            Map<String, AttributeDefinition> attributes =
                configManager.getAttributes(Constants.Entity.USER);
            // Foreign search attributes are excluded from definition lookup and decryption below,
            // and their values are copied as read.
            Set<String> summaryAttrs = new HashSet<String>();
            Utils.insertForeignSearchAttrs(summaryAttrs, "User");
            //if the returnattributes are not specified then return all the attributes.
            if (attrs == null) {
                attrs = new HashSet(attributes.keySet());
            }
            // The Identity is created as a User with the entity's ID. Later attributes are set on
            // it in attrs order.
            user = new User(entity.getID());
            for (String attrName : attrs) {
                // An attribute the entity does not hold is still set, with the value returned by
                // getAttribute.
                Object value = entity.getAttribute(attrName);
                if (!(summaryAttrs.contains(attrName))) {
                    try {
                        // A NoSuchAttributeException means the name has no user attribute
                        // definition, so the raw value is kept. Any other failure, such as a
                        // crypto error, is logged as a warning (IAM-3050145) and the undecrypted
                        // value is stored.
                        ad = configManager.getAttribute(Constants.Entity.USER, attrName);
                        value = decryptSecretAttribute(value, ad);
                    } catch (NoSuchAttributeException ex) {
                        //do nothing
                    } catch (Exception e) {
                        String message = LRB.DEFAULT.getString("IAM-3050145",
                                                               new Object[] { attrName, entity.getID() });
                        Log.LOGGER.logp(Level.WARNING, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "findUser", message, e);
                    }
                }
                user.setAttribute(attrName, value);
            }
        } catch (NoSuchEntityException ne) {
            // ConfigManager failures are logged at SEVERE but not rethrown, so execution moves on
            // to the user-key step after the try block.
            String message =
                LRB.DEFAULT.getString("IAM-3051017", new Object[] { Constants.Entity.USER });
            Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "findUser", message, ne);
        } catch (ConfigManagerException ce) {
            String message = LRB.DEFAULT.getString("IAM-3051235");
            Log.LOGGER.logp(Level.SEVERE, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "findUser", message, ce);
        }

        // The user key is copied from the entity whether or not attrs listed it.
        user.setAttribute(UserManagerConstants.AttributeName.USER_KEY.getId(),
                          entity.getAttribute(UserManagerConstants.AttributeName.USER_KEY.getId()));

        return user;
    }

    /**
     * This method searches entities using search criteria and in the range provided.
     * @param filter
     * @param attrs
     * @return the entities matching the search criteria
     */
    public static List<Entity> findEntities(SearchCriteria filter, Set<String> attrs, long start, long end)
            throws UserSearchException {
        // Results are sorted ascending by user login. start and end are 1-based, and an end below
        // start returns every record from start on. The list stays empty until the search
        // succeeds.
        String entityType = "User";
        String sortAttrName = UserManagerConstants.AttributeName.USER_LOGIN.getId();
        Searchable.SortOrder order = Searchable.SortOrder.ASCENDING;
        List<Entity> entities = Collections.emptyList();
        try {
            EntityManager entityMgr = Platform.getService(EntityManager.class);
            entities = entityMgr.findEntities(entityType, filter, attrs, start, end, sortAttrName, order);
        } catch (Exception e) {
            // Every search failure becomes a UserSearchException with code IAM-3052201 and the
            // entity type as its parameter, with the cause attached.
            String message =
                LRB.DEFAULT.getString(LRB.DEFAULT.getString("IAM-3052201", new Object[] { entityType }));
            Log.LOGGER.logp(Level.INFO, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "search", message, e);
            UserSearchException exception = new UserSearchException(message, e, "IAM-3052201");
            exception.setParameters(new String[] { entityType });
            throw exception;
        }
        return entities;
    }

    /**
     * This method searches entities using search criteria
     * @param filter
     * @param attrs
     * @return the entities matching the search criteria
     */
    public static List<Entity> findEntities(SearchCriteria filter, Set<String> attrs) throws UserSearchException {
        // With start 1 and end -1, the end is below the start, so the full result set is returned.
        long start = 1;
        long end = -1;
        return findEntities(filter, attrs, start, end);
    }

    /**
     * Searches for users whose attributes match the search criteria specified
     * by the filter. The attrs parameter indicates which attributes should the
     * results include.
     * 
     * @param filter the search criteria to match
     * @param attrs the set of attributes to be returned
     * @param start the first 1-based record to be returned
     * @param end the last 1-based record to be returned. If end < start then
     *  include all records starting from start.
     * @return the Identity records
     * @throws UserSearchException if an unexpected error occurs
     */
    public static List<Identity> findUsers(SearchCriteria filter, Set<String> attrs, long start, long end)
            throws UserSearchException {
        // Unlike getUserFromEntity, attrs is iterated directly with no null-means-all fallback,
        // and foreign search attributes are not excluded from definition lookup.
        List<Entity> entities = findEntities(filter, attrs, start, end);
        List<Identity> users = new ArrayList<Identity>(entities.size());
        AttributeDefinition ad;
        // Output keeps the order of the sorted entities, one User per entity.
        for (Entity entity : entities) {
            Identity user = new User(entity.getID());
            for (String attrName : attrs) {
                Object value = entity.getAttribute(attrName);
                try {
                    // The definition lookup and decryption run for each attribute of each entity.
                    // A missing definition keeps the raw value; other failures are logged as
                    // warnings (IAM-3050145) and the raw value is kept.
                    ConfigManagerInternal configManager = Platform.getService(ConfigManagerInternal.class);
                    ad = configManager.getAttribute(Constants.Entity.USER, attrName);
                    value = decryptSecretAttribute(value, ad);
                } catch (NoSuchAttributeException ex) {
                    //do nothing
                } catch (Exception e) {
                    String message = LRB.DEFAULT.getString("IAM-3050145", 
                                                           new Object[] { attrName, 
                                                                          entity.getID() });
                    Log.LOGGER.logp(Level.WARNING, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", "findUsers", 
                                                message, e);
                }
                user.setAttribute(attrName, value);
            }
            // The user key is always added, even when attrs did not ask for it.
            user.setAttribute(UserManagerConstants.AttributeName.USER_KEY.getId(),
                              entity.getAttribute(UserManagerConstants.AttributeName.USER_KEY.getId()));
            users.add(user);
        }
        return users;
    }

    /**
     * decrypt attribute value
     * @param value
     * @param ad
     * @return
     * @throws tcCryptoException
     */
    public static Object decryptSecretAttribute(Object value, AttributeDefinition ad) throws tcCryptoException {
        // Decryption happens only when the definition is marked ENCRYPT and its display type is
        // not SECRET. ad must be non-null because both of its getters are called unconditionally.
        boolean isSecret =
            Constants.Encryption.ENCRYPT.toString().equals(ad.getEncryption()) &&
            !Constants.DisplayType.SECRET.toString().equals(ad.getDisplayType()); //password attributes need not be decrypted in this scenario.
        if (isSecret && value != null) {
            // Only String values are decrypted through tcCryptoUtil with the named key. Null or
            // non-String values come back unchanged.
            if (value instanceof String) {
                value = tcCryptoUtil.decrypt((String) value, "DBSecretKey");
            }
        }
        return value;
    }

    /** A convenience method that returns the users that matched the search criteria.
     * 
     * @param filter the search criteria to match
     * @param attrs the set of attributes to be returned
     * @return the Identity records
     * @throws UserSearchException if an unexpected error occurs
     */
    public static List<Identity> findUsers(SearchCriteria filter, Set<String> attrs) throws UserSearchException {
        // The range 1 to -1 returns every match, sorted by login.
        long start = 1;
        long end = -1;
        return findUsers(filter, attrs, start, end);
    }

    /**
     * This method generates full name for First Name and Last Name
     * @param firstName
     * @param lastName
     * @return String
     */
    public static String generateSingleFullName(String firstName, String lastName) {
        // Formats with OraPersonNameFormat style 2 under the JVM default locale, unlike the
        // three-argument overload, which uses the configured default locale code.
        OraPersonName name = new OraPersonName(firstName, lastName);
        OraPersonNameFormat formatter =
            OraPersonNameFormat.getInstance(2, Locale.getDefault());
        String formattedName = formatter.format(name);
        return formattedName;
    }

    /**
     * This method generates display name
     * @param params
     * @return String
     */
    @SuppressWarnings("unchecked")
    public static String generateDisplayName(Map<String, Object> params) throws LocaleOperationException {
        final String METHOD_NAME = "generateDisplayName";
        String baseValue = "base";
        Map<String, String> displayNameValueMap = new HashMap<String, String>();
        String displayName = null;

        // A null orchestration means a generated name is returned without being flagged in
        // inter-event data.
        displayNameValueMap = generateDisplayNameMap(params, null);

        // Returns only the "base" entry, or null when no display name could be resolved from the
        // given or composed names.
        if (null != displayNameValueMap && !displayNameValueMap.isEmpty() && displayNameValueMap.containsKey(baseValue)) {
            displayName = displayNameValueMap.get(baseValue);
        }
        return displayName;
    }

    public static Map<String, String> generateDisplayNameMap(Map<String, Object> params, Orchestration orchestration)
            throws LocaleOperationException {
        // Resolves the display name in order: a HashMap with non-blank "base", then a non-blank
        // String, then a localised HashMap value, then a name composed from first, middle and last
        // name. The result holds a "base" entry plus trimmed non-blank locale entries when the
        // input was a map.
        final String METHOD_NAME = "generateDisplayNameMap";
        Object displayNameObject = null;
        String firstNameKey = "First Name";
        String middleNameKey = "Middle Name";
        String lastNameKey = "Last Name";
        String displayNameKey = "Display Name";
        String baseValue = "base";
        Map<String, String> displayNameValueMap = new HashMap<String, String>();

        Object displayName = params.get(displayNameKey);
        if (null != displayName) {
            // Only a HashMap instance is considered. If its "base" value is non-blank, that same
            // map object is returned to the caller as the result, not a copy.
            if (displayName instanceof HashMap) {
                if (((Map<String, String>)displayName).containsKey(baseValue)) {
                    if (null != ((Map<String, String>)displayName).get(baseValue)) {
                        if (!(((Map<String, String>)displayName).get(baseValue).toString().trim().equals(""))) {
                            displayNameObject = displayName;
                            displayNameValueMap = (Map<String, String>)displayName;
                        }
                    }
                }
            }

            // A String display name is trimmed and stored under "base", e.g. "  Ann Lee " becomes
            // "Ann Lee".
            if (displayName instanceof String) {
                if (!(((String)displayName).trim().equals(""))) {
                    displayNameObject = (String)displayName;
                    displayNameValueMap.put(baseValue, displayNameObject.toString().trim());
                }
            }
        }

        if (null == displayNameObject) {
            // Reached when no usable base was found, for example a map whose "base" is blank but
            // whose locale entries are filled.
            if (displayName != null && displayName instanceof HashMap && ((Map)displayName).size() > 0) {
                String localeCode = null;
                try {
                    // The checked LocaleOperationException is wrapped in the unchecked
                    // SuperRuntimeException here, even though the method declares
                    // LocaleOperationException.
                    localeCode = LocaleUtil.getDefaultLanguage();
                } catch (LocaleOperationException e) {
                    throw new SuperRuntimeException(e.getMessage(), e);
                }
                // When the default language has a value, it becomes the base. A blank value there
                // leaves base unset, and the blank check further down then composes the name from
                // its parts.
                if (((Map)displayName).containsKey(localeCode) && ((Map)displayName).get(localeCode) != null) {
                    displayNameObject = ((Map)displayName).get(localeCode);
                    if (null != displayNameObject && !(displayNameObject.toString().trim().equals(""))) {
                        displayNameValueMap.put(baseValue, displayNameObject.toString().trim());
                    }
                    // Every non-blank locale entry is copied, trimmed, under its own key, so the
                    // "base" key of the input map is copied as well when it is non-blank.
                    Set keys = ((Map)displayName).keySet();
                    for (Object key: keys) {
                        Object value = ((Map)displayName).get(key);
                        if (null != value && !(value.toString().trim().equals(""))) {
                            displayNameValueMap.put(key.toString(), value.toString().trim());
                        }
                    }
                } else {
                    // Only non-blank entries are collected, with their untrimmed values; trimming
                    // happens when the chosen value is stored.
                    HashMap<String, Object> nonNullmlsMap = new HashMap<String, Object>();
                    ArrayList<String> keyList = new ArrayList<String>();
                    Set keys = ((Map)displayName).keySet();
                    for (Object key: keys) {
                        Object value = ((Map)displayName).get(key);
                        if (null != value && !(value.toString().trim().equals(""))) {
                            nonNullmlsMap.put(key.toString(), value.toString());
                            keyList.add(key.toString());
                        }
                    }
                    // range counts the non-blank entries. When it is zero, displayNameObject stays
                    // null and the name-composition step runs.
                    int range = nonNullmlsMap.size();                    
                    if (range > 0) {
                        // no value for the default language; pick any non-empty localized value
                        Random random = new Random();
                        // The pick is random, so an input such as {fr="A", de="B"} with no
                        // default-language entry can yield base "A" on one call and "B" on
                        // another. With one entry, such as {fr="Jean Dupont"}, base is always
                        // "Jean Dupont".
                        int randomNumber = random.nextInt(range);
                        String keyName = keyList.get(randomNumber);
                        displayNameObject = nonNullmlsMap.get(keyName);
                        if (null != displayNameObject && !(displayNameObject.toString().trim().equals(""))) {
                            displayNameValueMap.put(baseValue, displayNameObject.toString().trim());
                            Set keyset = ((Map)displayName).keySet();
                            for (Object key: keyset) {
                                Object value = ((Map)displayName).get(key);
                                if (null != value && !(value.toString().trim().equals(""))) {
                                    displayNameValueMap.put(key.toString(), value.toString().trim());
                                }
                            }
                        }
                    }
                }
            }

            // Also covers a blank default-language value left in displayNameObject above.
            if (null == displayNameObject || displayNameObject.toString().trim().equals("")) {
                Map<String, String> fNameValueMap = new HashMap<String, String>();
                Map<String, String> lNameValueMap = new HashMap<String, String>();
                Map<String, String> mNameValueMap = new HashMap<String, String>();
                String firstName = null;
                String middleName = null;
                String lastName = null;
                
                // Each name part may be a String, null, or a HashMap whose "base" value is used.
                // Any other type leaves that part null.
                if (params.get(firstNameKey) instanceof String || params.get(firstNameKey) == null) { 
                    firstName = (String)params.get(firstNameKey); 
                } else {
                    if (params.get(firstNameKey) instanceof HashMap) {
                        fNameValueMap = (HashMap<String, String>)params.get(firstNameKey);
                        firstName = fNameValueMap.get(baseValue);
                    }                    
                }
                
                if (params.get(middleNameKey) instanceof String || params.get(middleNameKey) == null ) {
                    middleName = (String)params.get(middleNameKey);
                } else {
                    if (params.get(middleNameKey) instanceof HashMap) {
                        mNameValueMap = (HashMap<String, String>)params.get(middleNameKey);
                        middleName = mNameValueMap.get(baseValue);
                    }  
                }
                
                if (params.get(lastNameKey) instanceof String || params.get(lastNameKey) == null) {
                    lastName = (String)params.get(lastNameKey);
                } else {
                    if (params.get(lastNameKey) instanceof HashMap) {
                        lNameValueMap = (HashMap<String, String>)params.get(lastNameKey);
                        lastName = lNameValueMap.get(baseValue);
                    }
                }                
               
                try {                    
                    // Uses the three-part formatter under the configured default locale. Only a
                    // non-blank result is stored, and only then is the orchestration flagged with
                    // DisplayNameAutoGenerated.
                    displayNameObject = generateSingleFullName(firstName, middleName, lastName);
                    if (null != displayNameObject && !(displayNameObject.toString().trim().equals(""))) {
                        displayNameValueMap.put(baseValue, displayNameObject.toString().trim());
                        if (orchestration != null) {
                            Utils.addToInterEventData(orchestration, "DisplayNameAutoGenerated", 
                            UserManagerConstants.AttributeValues.AUTO_GENERATED_TRUE.getId());  
                        }                        
                    }
                } catch (LocaleOperationException e) {
                    // Formatting failures are logged as a warning with IAM-3050091 and rethrown
                    // unchanged.
                    String message = LRB.DEFAULT.getString("IAM-3050091");
                    Log.LOGGER.logp(Level.WARNING, "oracle.iam.identity.usermgmt.impl.UserMgrUtil", METHOD_NAME, 
                                                message, e);
                    throw e;
                }
                
            }            
        }
        
        return displayNameValueMap;
    }
    
    public static boolean isAttrValueEmpty(Object valObject) {
        
        
        
        // Empty means null, a blank string form, or a map with no non-blank value. For example,
        // {en=" ", fr="x"} is not empty and an empty map is empty. A Map argument must be a
        // HashMap holding String values, or the casts fail.
        boolean isEmpty = true;
        
        if (valObject == null) {
            isEmpty = true;
        } else {
            if (valObject instanceof Map) {
                HashMap<String, Object> mlsMap = (HashMap)valObject;
                for (String localeCode: mlsMap.keySet()) {
                    String value = (String)mlsMap.get(localeCode);
                    if (value != null) {
                        if (value.trim().isEmpty()) {
                            isEmpty = true;
                        } else {
                            isEmpty = false;
                            break;
                        }                        
                    }
                }
            } else {
                // Any non-map value is judged by its trimmed toString, so the Integer 0 counts as
                // not empty.
                isEmpty = valObject.toString().trim().isEmpty();    
            }
        }
        return isEmpty;
    }
    
    
    public static boolean convertNullToEmpty(Object valObject) {
        
        
        
        // Returns false for null and true for any other value.
        boolean convertedToEmpty = true;
        
        if (valObject == null) {
            convertedToEmpty = false;
        }
        if (valObject != null) {
            if (valObject instanceof Map) {
                HashMap<String, Object> mlsMap = (HashMap)valObject;
                for (String localeCode: mlsMap.keySet()) {
                    String value = (String)mlsMap.get(localeCode);
                    value = value != null ? value : "";
                }   
            }
        }
        return convertedToEmpty;
    }
    
    public static String getErrorMessage(String code, String message, String[] attrs) {
        // Takes the code first, but UserManagerUtils.getErrorMessage takes the message first, so
        // the first two arguments are swapped here.
        return UserManagerUtils.getErrorMessage(message, code, attrs);
    }
    
    public static Boolean checkUniqueAttrValue(Object attr, Object value) {
        // Checks uniqueness without a tenant filter, across all users that are not deleted.
        return checkUniqueAttrValue(null, attr, value);
    }
    
    public static Boolean checkUniqueAttrValue(String tenantName, Object attr, Object value) {
        // Only login and key are requested, since just the number of matches matters.
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        
        List<Entity> entities = findUniqueAttrEntities(tenantName, attr, value, retAttrs);
        
        // TRUE only when the search returns an empty, non-null list. A null result, or any match,
        // gives FALSE.
        if (entities != null && entities.size() == 0) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }    
    
    
    public static  List<Entity> findUniqueAttrEntities(String tenantName, Object attr, Object value, Set<String> retAttrs) {
        // Builds the criteria (attr = value) AND (status != deleted), and wraps them in a
        // tenant-name equality when tenantName is non-empty. Deleted users therefore never block a
        // value from being reused.
        UserSearch search = new UserSearch();
        
        SearchCriteria sc = new SearchCriteria(attr, value, SearchCriteria.Operator.EQUAL);
        
        SearchCriteria deleteUserCriteria = new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(),
                                                               UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId(),
                                                               SearchCriteria.Operator.NOT_EQUAL);
        
        sc = new SearchCriteria(deleteUserCriteria, sc, SearchCriteria.Operator.AND);

        if (tenantName != null && !"".equals(tenantName)) {
            SearchCriteria tenantCriteria = new SearchCriteria(UserManagerConstants.AttributeName.TENANT_NAME.getId(), 
                                                               tenantName, SearchCriteria.Operator.EQUAL);
            // The tenant filter becomes the outer AND, so with tenant t1 the search reads
            // TENANT_NAME = t1 AND (status != deleted AND attr = value).
            sc = new SearchCriteria(tenantCriteria, sc, SearchCriteria.Operator.AND);
        }
       
        
        return  search.search(sc, retAttrs, null);
        
    } 
    
   public static void validateManagerLoginIsActive(String ManagerId) throws UserManagerException{
        
        // Boolean.valueOf is true only for the text "true" in any case, so a missing or other
        // value keeps the strict Active-only check. With "true", a Disabled manager is accepted as
        // well.
        boolean appsMode = Boolean.valueOf(Utils.getSystemProperty("AllowDisabledManagers"));
        if(appsMode)
          UserMgrUtil.validateUserIsActiveOrDisabled(ManagerId);
        else
          UserMgrUtil.validateUserIsActive(ManagerId);
   }
    
    public static String getUserStatus(String managerId) {
        // Returns "" when no user matches. The search asks for records 1 to 100 by key with no
        // sort, and when several entities match, the status of the last one in the list is
        // returned.
        String managerStatus="";
        try {
            EntityManager em = Platform.getService(EntityManager.class);
            Set retAttrs = new HashSet();
            retAttrs.add("usr_key");
            retAttrs.add("Status");
            
            List<Entity> matchedUsers;
            matchedUsers =
                    em.findEntities("User", new SearchCriteria("usr_key",
                                                               managerId, SearchCriteria.Operator.EQUAL),
                                    retAttrs, 1, 100, null, null);
            if(matchedUsers.size() > 0){
               for(Entity entity : matchedUsers) {
                   managerStatus=(String)entity.getAttribute("Status");
               }        
            }
            return managerStatus;
        } catch (InvalidDataTypeException e) {
            throw new ValidationFailedException(e);
        } catch (InvalidDataFormatException e) {
            throw new ValidationFailedException(e);
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
            throw new ValidationFailedException(e);
        } catch (UnknownAttributeException e) {
            throw new ValidationFailedException(e);
        } catch (UnsearchableAttributeException e) {
            throw new ValidationFailedException(e);
        } catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
            throw new ValidationFailedException(e);            
        }
    }
    
    public static String getUserDisplayName(String userId) {
        // Looks the user up by key, asking only for the key and display name. The cast to User
        // holds because getUserFromEntity builds a User.
        String displayName = "";
        try {
            Set retAttrs = new HashSet();
            retAttrs.add("usr_key");
            retAttrs.add("Display Name");
            User user = (User)findUser(userId, retAttrs);
            displayName = user.getDisplayName();
            return displayName;
        } catch (NoSuchUserException e) {
            // Lookup failures are logged at SEVERE and rethrown wrapped in
            // ValidationFailedException, so callers do not see the checked user exceptions.
            Log.LOGGER.log(Level.SEVERE, e.getMessage());
            throw new ValidationFailedException(e);
        }catch (UserLookupException e) {
            Log.LOGGER.log(Level.SEVERE, e.getMessage());
            throw new ValidationFailedException(e);
        }
    }
    
    public static String getUserLoginFromId(String userId) throws UserLookupException, NoSuchUserException{
        // Returns the login attribute for a user key. A missing user or lookup failure propagates
        // unchanged to the caller.
        String userLogin = "";
        Set<String> attrs = new HashSet<String>();
        attrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        try {
            attrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
            User user = (User)findUser(userId, attrs);
            userLogin = (String)user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        } catch (NoSuchUserException e) {
            throw e;
        }catch (UserLookupException e) {
            throw e;
        }
        return userLogin;
    }
    
    private static boolean isValidLong(String value) {
        boolean isValid = false;
        try {
            Long.decode(value);
            isValid = true;
        }
        catch (Exception e) {
            
        }
        
        return isValid;
    }

    private static void validateUserIsActive(String managerId)
    throws UserManagerException {
    try {
      EntityManager em = Platform.getService(EntityManager.class);
      Set retAttrs = new HashSet();
      retAttrs.add("usr_key");
      retAttrs.add("Status");

      Entity matchedUser = null;
      matchedUser = em.findEntity("User", managerId, retAttrs);
      
      if (matchedUser != null) {
          Entity entity = matchedUser;
          // The status comparison is exact and case-sensitive, so "active" would fail.
          if (!entity.getAttribute("Status").equals("Active")) {
              UserManagerException ume = 
                            new UserManagerException(LRB.DEFAULT.getString("IAM-3050102", new Object[] {managerId, entity.getAttribute("Status")}));
              ume.setErrorCode("IAM-3050102");              
              ume.setParameters(new String[] { managerId, entity.getAttribute("Status").toString() });
              throw ume;
          }
      }
    } catch (InvalidDataTypeException e) {
      throw new ValidationFailedException(e);
    } catch (InvalidDataFormatException e) {
      throw new ValidationFailedException(e);
    } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
      throw new ValidationFailedException(e);
    } catch (UnknownAttributeException e) {
      throw new ValidationFailedException(e);      
    } catch (ProviderException e) {
      throw new ValidationFailedException(e);      
    } catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
      throw new ValidationFailedException(e);      
    }
    } 
    
        
        private static void validateUserIsActiveOrDisabled(String managerId)
        throws UserManagerException {
        // Same lookup as validateUserIsActive, but "Disabled" is accepted alongside "Active". Any
        // other status string raises IAM-3050102.
        try {
          EntityManager em = Platform.getService(EntityManager.class);
          Set retAttrs = new HashSet();
          retAttrs.add("usr_key");
          retAttrs.add("Status");
    
          Entity matchedUser = null;
          matchedUser = em.findEntity("User", managerId, retAttrs);
          
          if (matchedUser != null) {
              Entity entity = matchedUser;
              if (!entity.getAttribute("Status").equals("Active") && !entity.getAttribute("Status").equals("Disabled")) {
                  UserManagerException ume = 
                                new UserManagerException(LRB.DEFAULT.getString("IAM-3050102", new Object[] {managerId, entity.getAttribute("Status")}));
                  ume.setErrorCode("IAM-3050102");              
                  ume.setParameters(new String[] { managerId, entity.getAttribute("Status").toString() });
                  throw ume;
              }
          }
        } catch (InvalidDataTypeException e) {
          throw new ValidationFailedException(e);
        } catch (InvalidDataFormatException e) {
          throw new ValidationFailedException(e);
        } catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
          throw new ValidationFailedException(e);
        } catch (UnknownAttributeException e) {
          throw new ValidationFailedException(e);      
        } catch (ProviderException e) {
          throw new ValidationFailedException(e);      
        } catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
          throw new ValidationFailedException(e);      
        }
    } 
    /**
     * This method generates full name for First Name, Middle Name and Last Name.
     * @param firstName
     * @param middleName
     * @param lastName
     * @return String
     * @throws LocaleOperationException 
     */
    public static String generateSingleFullName(String firstName, String middleName, String lastName) throws LocaleOperationException {
        // Null parts are still put into the map handed to OraPersonName, so a missing middle name
        // is passed as null under its field code.
        HashMap<Integer, String> nameFields = new HashMap<Integer, String>();
        nameFields.put(3, lastName);
        nameFields.put(2, firstName);
        nameFields.put(4, middleName);


        OraPersonName name = new OraPersonName(nameFields);

        // The formatting locale comes from the configured default locale code via LocaleUtil, and
        // failures there raise LocaleOperationException.
        OraPersonNameFormat formatter =
            OraPersonNameFormat.getInstance(2,
                                            LocaleUtil.getLocaleFromCode(LocaleUtil.getDefaultLocaleCode()));


        String formattedName = formatter.format(name);
        return formattedName;
    }    

    public static Map<String,Object> getUserPreferences(String oimuser){
        // Asks the plugin registry for the UserDetailsProvider registered under
        // preferencesPluginID, then reads that user's details from it.
        UserDetailsProvider provider = null;
        try {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            provider = (UserDetailsProvider) pluginRegistry.getPluginInstance(UserDetailsProvider.class.getName(), preferencesPluginID);
        } catch (PluginException e) {
            Log.LOGGER.log(Level.SEVERE, e.getMessage());
        }
        
        Map<String,Object> userdetails = new HashMap<String,Object>();
        
        try {
            // If getUserDetails throws UserDetailsException, only the user name is logged and the
            // empty map created above is returned.
            userdetails = provider.getUserDetails(oimuser);
        } catch (UserDetailsException e) {
            Log.LOGGER.log(Level.SEVERE, oimuser);
        }
        
        return userdetails;
    }
    
    /*******************************************************************************
     *  API UTILITY FUNCTIONS section end
     */

    public static void updateStatusInCache(String entityId) {

        // The "UserStatus" cache entry maps an entity ID to a list whose first element is the user
        // name. The method writes a fresh list holding that name plus the deleted status, then
        // puts the whole map back. A missing map or missing entry leaves the cache untouched.
        Cache cache = Cache.getInstance();
        Map<String, List<String>> userStatusMap =
            (Map<String, List<String>>)cache.getFromCache("UserStatus");
        if (userStatusMap != null) {    
            List<String> userDetailsList = userStatusMap.get(entityId);
            if (userDetailsList != null) {
                String userName = userDetailsList.get(0);
                userDetailsList = new ArrayList<String>();
                userDetailsList.add(userName);
                UserManagerConstants.AttributeValues values = UserManagerConstants.AttributeValues.USER_STATUS_DELETED;
                userDetailsList.add(UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId());
                userStatusMap.put(entityId, userDetailsList);
                // The updated map is stored again under key "UserStatus" in group "UserStatus" so
                // the cache holds the changed value.
                cache.putInCache("UserStatus", userStatusMap, "UserStatus");

            }
        }

    }

    public static HashMap<String, Object>[] getParamsList(HashMap<String, ? extends Serializable>[] bulkParams) {
        // Returns one plain map per bulk entry, in the same order. ContextAware values are
        // unwrapped to their object values, and other values are copied as references. An empty
        // input gives an empty array.
        HashMap<String, Object>[] paramsList = new HashMap[bulkParams.length];    
        int i = 0;
        for (HashMap<String, ? extends Serializable> ctxParams : bulkParams) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            for (String key: ctxParams.keySet()) {
                Object value = ctxParams.get(key);
                if (value instanceof ContextAware) {
                    value = ((ContextAware)value).getObjectValue();                    
                }
                params.put(key, value);
            }
            paramsList[i] = params;
            i++;
        }
        return paramsList;
    }
    
    public static Collection<? extends FailedRecord> getFailedRecords(BulkOrchestration bulkOrch, FailedResult[] failedResults) {
        ArrayList<FailedRecord> failedList = new ArrayList<FailedRecord>();
        // Each failed result becomes a FailedRecord for a single-entity orchestration that keeps
        // the bulk operation, its sync flag and its target type but targets only the failed ID,
        // paired with the failure reason.
        for (FailedResult fr: failedResults) {
            OrchestrationTarget target = bulkOrch.getTarget();
            target = new EntityOrchestration(target.getType(),fr.getId());
            Orchestration orch = new Orchestration(bulkOrch.getOperation(), bulkOrch.isSync(), target);
            FailedRecord failedRecord = new FailedRecord(orch, fr.getReason());
            failedList.add(failedRecord);
        }
        return failedList;
    }
    
    public static void flushUserCaches(AbstractGenericOrchestration orchestration){
        
            // Only MODIFY operations on the "User" entity type, with the type compared ignoring
            // case, flush caches. Each target ID is flushed separately.
            OrchestrationTarget target = orchestration.getTarget();
            String operation = orchestration.getOperation();
            String entityType = target.getType();
            String[] entityIds = target.getAllEntityId();
    
            Cache cache = Cache.getInstance();
            if(operation.equals(UserManagerConstants.Operations.MODIFY.toString()) && entityType.equalsIgnoreCase("User")){
                
                for(String userID:entityIds){
                    // flush user cache
                    flushCacheOfUser(userID );
                }
            }
    
    }
    
    public static void flushCacheOfUser(String userKey){
            // The login is looked up before any flush. If that lookup fails, the exception is
            // caught and nothing is flushed for this user.
            Cache cache = Cache.getInstance();
            try{
                // get user login
                String usrLogin = getUserLoginFromId(userKey).toUpperCase();
                // Flushes the whole group for this user key. Single entries are then removed by
                // key, e.g. user key 42 with login jdoe gives "User.key.42" and "User.login.JDOE".
                cache.flushGroup("User" + "." + userKey);  

                // flush User_Organization_Membership cache as well
                cache.flushEntry("User_Organization_Membership" + "." + userKey);
                    
                String cachedEntityIdEntryKey = "User" + "." + "key" + "." + userKey;
                // remove user 
                cache.flushEntry(cachedEntityIdEntryKey);
                    
                // The entry key is the query text with the upper-cased login appended after a
                // space, e.g. "...USR_STATUS!='Deleted' JDOE".
                String cacheUsrKey = "RecordExists. select usr_key from usr where USR_LOGIN=?" + " and USR_STATUS!='Deleted' " + usrLogin;
                // remove usr 
                cache.flushEntry(cacheUsrKey);
                    
                cache.flushEntry("User" + "." + "login" + "." + usrLogin);
            }
            catch(Exception e){
                LRB.DEFAULT.getString("IAM-3050002", new Object[]{ userKey });
            }                   
    
    }
    
    public static Collection<String> getIds(Entity[] entities) {
        // Returns the entity IDs in array order.
        ArrayList<String> ids = new ArrayList<String>();
        for (Entity entity: entities) {
            ids.add(entity.getID());
        }
        return ids;
    }
    
    public static HashMap<String,Object>[] getArrayOfHashMap(HashMap<String,Object> args, ArrayList<String> userKeys) {
        // Returns null when args is null. Otherwise it builds one map with ContextAware values
        // unwrapped and fills an array sized to userKeys, where every slot refers to that same map
        // object. With three keys, all three slots share one map, so a change through one slot
        // shows in all of them.
        HashMap<String,Object>[] parameters = null;
        if (args != null) {
            HashMap<String,Object> parameter = new HashMap<String,Object>();
            for (Map.Entry<String, Object> entry : args.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                if (val instanceof ContextAware) {
                    val = ((ContextAware) val).getObjectValue();
                }
                parameter.put(key, val);
            }
            
            
            parameters = new HashMap[userKeys.size()];
            for (int i=0; i<parameters.length; i++) {
                parameters[i]=parameter;
            }
        }
        return parameters;
    }
    
    public static HashMap<String, Object> getAttributeValuesFromInterEventData(Orchestration orchestration, List<String> names,String state){
        // Reads the Identity stored under state in the inter-event data, passes it through
        // Utils.getNonMLSIdentity, and copies each named attribute; a name the identity lacks maps
        // to null. Without inter-event data, an empty map is returned. The stored value must be an
        // Identity.
        HashMap<String,Serializable> interEventData = orchestration.getInterEventData();
        Object value = null;
        HashMap<String, Object> attrValue = new HashMap<String, Object>();
        if (interEventData != null) {
            Object userStates = interEventData.get(state);
            Identity userState = Utils.getNonMLSIdentity((Identity)userStates);
            for(String name: names){
                value = userState.getAttribute(name);
                attrValue.put(name,value);
            }
        }
        return attrValue;
    }
    public static HashMap<String, Object> getAttributeValuesFromInterEventData(BulkOrchestration orchestration, List<String> names,String state, int index){
        // The bulk form expects an Identity array under state and reads the entry at index, e.g.
        // index 2 reads the third user's stored state. Index must be within that array's bounds.
        HashMap<String,Serializable> interEventData = orchestration.getInterEventData();
        Object value = null;
        HashMap<String, Object> attrValue = new HashMap<String, Object>();

        if (interEventData != null) {
            Object userStates = interEventData.get(state);
            Identity[] oldUserStates = (Identity[]) userStates;
            Identity userState = Utils.getNonMLSIdentity(oldUserStates[index]);
            for(String name: names){
                value = userState.getAttribute(name);
                attrValue.put(name,value);
            }
        }
        return attrValue;
    }
}

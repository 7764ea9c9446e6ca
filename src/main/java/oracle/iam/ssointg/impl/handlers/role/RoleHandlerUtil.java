/*
 * Pushes IAM roles into the target LDAP through the SSO application instance and keeps the IAM
 * role records in step with the directory. createRole provisions a role to the directory. It then
 * passes the resulting process instance key to updateLDAPAttrsForRoleInOIM, which reads the
 * process form, picks out the GUID, builds the DN with getLdapDnForRoleFromUDTable and writes both
 * onto the IAM role. The two relationship methods fetch both roles and ask the provisioning
 * service to link or unlink them. grantRole maps a role to its single entitlement and grants it on
 * the user's directory account, and the directory type from EntityUtil decides which form field
 * suffixes and recon attribute names apply.
 */
package oracle.iam.ssointg.impl.handlers.role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.AccountNotFoundException;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementAlreadyProvisionedException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.ImproperAccountStateException;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.ssointg.api.SSOIntegrationConstants;
import oracle.iam.ssointg.exception.EntitlementNotFoundException;
import oracle.iam.ssointg.exception.RoleGrantFailedException;
import oracle.iam.ssointg.exception.SSOAccountNotFoundException;
import oracle.iam.ssointg.util.SSOIntegrationUtil;
import oracle.iam.ssointg.util.__;

public class RoleHandlerUtil {
    /**
     * Used as the source class in every log record and in every event failure built here.
     */
    private static final String CLASS_NAME = "oracle.iam.ssointg.impl.handlers.role.RoleHandlerUtil";

    /*--------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
    Method name : createRole
    Arguments   : String
    Returns     : long
    Throws      : Exception
    Description : Creates the role in the target LDAP and stores its LDAP DN and LDAP GUID on the IAM role
    --------------------------------------------------------------------------------------------------------
    ---------------------------------------------------------------------------------------------------------*/
    public static long createRole(String roleKey) throws Exception {
        final String METHOD_NAME = "createRole";
        // Stays -1 only until provisioning returns; every path out of the try other than a normal
        // finish throws, so callers get either the key returned by provisionRoleToOrg or an
        // exception.
        long processInstanceKey = -1L;

        String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
        __.LOGGER.logp(Level.INFO, CLASS_NAME, "createRole", "role key = " + roleKey);
        __.LOGGER.logp(Level.INFO, CLASS_NAME, "createRole", "Application Instance Name = "+appInstanceName);
        
        ApplicationInstanceService applicationInstanceService = Platform.getService(oracle.iam.provisioning.api.ApplicationInstanceService.class);
        ProvisioningService provSvc = Platform.getService(ProvisioningService.class);
        RoleManager roleMgr = Platform.getService(RoleManager.class);
        try {
            ApplicationInstance appInstance = applicationInstanceService.findApplicationInstanceByName(appInstanceName);
            Role role = roleMgr.getDetails(roleKey, null);
            __.LOGGER.logp(Level.INFO, CLASS_NAME, "createRole", "Invoking ProvisioningService.provisionRoleToOrg for role:" + role.getEntityId());
            // Provisioning must run before the update below, because the returned key names the
            // process instance whose form data the next step reads for the GUID, name and
            // container.
            processInstanceKey = provSvc.provisionRoleToOrg(appInstanceName, role);

            __.LOGGER.logp(Level.INFO, CLASS_NAME, "createRole", "Creation of role in LDAP successful for role:" + role.getEntityId());
            // Failures in this step are not among the types the catch below lists;
            // updateLDAPAttrsForRoleInOIM wraps its own errors with code IAM-70700012, and those
            // reach the caller unchanged.
            updateLDAPAttrsForRoleInOIM(processInstanceKey, role, appInstance);
            __.LOGGER.logp(Level.INFO, CLASS_NAME, "createRole", "Update LDAP DN and LDAP GUID successful for role:" + role.getEntityId());
        }
        catch(ApplicationInstanceNotFoundException | GenericAppInstanceServiceException |GenericProvisioningException | NoSuchRoleException | RoleLookupException e) {
            __.LOGGER.log(Level.SEVERE, e.getMessage());
            Object[] params = {roleKey};
            // Only the listed lookup and provisioning exceptions are wrapped, under code
            // IAM-70700002 with the role key as the sole message parameter; any other exception
            // leaves the method as thrown.
            throw SSOIntegrationUtil.createEventFailedException("IAM-70700002", null, CLASS_NAME,  e, params);
        }
        return processInstanceKey;
    }

    /*--------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
    Method name : updateLDAPAttrsForRoleInOIM
    Arguments   : long, Role, ApplicationInstance
    Returns     : void
    Throws      : void
    Description : updates the role in IAM with LDAP DN and LDAP GUID attribues
    --------------------------------------------------------------------------------------------------------
    ---------------------------------------------------------------------------------------------------------*/
    public static void updateLDAPAttrsForRoleInOIM(long processInstanceKey, Role role, ApplicationInstance appInstance) {
        final String METHOD_NAME = "updateLDAPAttrsForRole";
        try {
            // Only the first row of the process form data is used; an empty list makes get(0)
            // throw, and the catch-all below turns that into the IAM-70700012 failure.
            Map<String, Object> processFormData = (Map<String, Object>)ProvisioningUtil.getProcessFormData(appInstance, processInstanceKey).get(0);
            // The GUID field is matched by how its key ends, and that ending depends on the
            // directory type chosen in getGuidFieldNameSuffixForRoleForm.
            String guidSuffix = getGuidFieldNameSuffixForRoleForm();
            String guidVal = null;
            String dn = null;
            String container = null;
            String directoryType = EntityUtil.getDirectoryType();

            // Scans every key; if several end with the suffix, the one the map visits last wins,
            // and if none does guidVal stays null and null is written as the GUID.
            for(String key :processFormData.keySet()) {
                if(key.endsWith(guidSuffix)) {
                    guidVal = (String)processFormData.get(key);
                }
            }            
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "guid for role = " + guidVal);
            dn = getLdapDnForRoleFromUDTable(directoryType, processFormData);
            
            __.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, " Updating Role " + role.getEntityId() + " LDAP DN to " +dn); 
            __.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, " Updating Role " + role.getEntityId() + " LDAP GUID to " + guidVal); 
            HashMap<String, Object> params = new HashMap();
            params.put("LDAP GUID", guidVal);
            params.put("LDAP DN", dn);

            EntityManager entityMgr = Platform.getService(EntityManager.class);
            // Both attributes go to the Role entity in one modifyEntity call keyed by the role's
            // entity id, so DN and GUID are set together.
            entityMgr.modifyEntity("Role", role.getEntityId(), params);
            __.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, "LDAP DN and GUID successful for Role " + role.getEntityId());
        }
        catch(Exception e) {
            __.LOGGER.log(Level.SEVERE, e.getMessage());
            // Unlike createRole, the message parameters carry the role's entity id and the caught
            // exception itself.
            Object[] params = {role.getEntityId(), e};
            throw SSOIntegrationUtil.createEventFailedException("IAM-70700012", null, CLASS_NAME, e, params);
        }
    }

    /*--------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
    Method name : getLdapDnForRoleFromUDTable
    Arguments   : String, Map
    Returns     : String
    Throws      : void
    Description : generates and returns the LDAP DN for a role based on the directory type
    --------------------------------------------------------------------------------------------------------
    ---------------------------------------------------------------------------------------------------------*/
    public static String getLdapDnForRoleFromUDTable(String directoryType, Map<String, Object> processFormData) {
        String dn = null;
        String container = null;
        // AD forms use different field endings from other directories, so this branch picks which
        // pair of endings identifies the role name and its container.
        if(directoryType.equals(SSOIntegrationConstants.DirectoryType.AD.getValue())) {
            for(String key :processFormData.keySet()) {
                // A key ending with the AD org suffix is excluded, so that field is never taken as
                // the role name even when it also ends with the name suffix.
                if(key.endsWith(SSOIntegrationConstants.ORCLNAMESUFFIX_AD) && !key.endsWith(SSOIntegrationConstants.ORCLORGSUFFIX_AD)) {
                    dn = (String)processFormData.get(key);
                }
                else if(key.endsWith(SSOIntegrationConstants.ORCLCONTAINER_AD)) {
                    container = (String)processFormData.get(key);
                }
            }
        }
        else {
            // Every directory type other than AD, OUD included, reads the generic UD group-name
            // and org-name fields.
            for(String key :processFormData.keySet()) {
                if(key.endsWith(SSOIntegrationConstants.UDGROUPNAME)) {
                    dn = (String)processFormData.get(key);
                }
                else if(key.endsWith(SSOIntegrationConstants.UDORGNAME)) {
                    container = (String)processFormData.get(key);
                }
            }
        }
        // The form data must hold a container entry, since container is dereferenced here. When
        // the value holds a '~', everything up to and including the first '~' is dropped, e.g.
        // "x~ou=roles,dc=corp" becomes "ou=roles,dc=corp".
        if(container.indexOf('~') >= 0) {
            container = container.substring(container.indexOf('~')+1);
        }
        // Joins name and container into a DN: with name Admins and the container above the result
        // is "cn=Admins,ou=roles,dc=corp". If no name field matched, dn is still null and the text
        // reads "cn=null,...".
        dn = "cn=" + dn + "," + container;
        return dn;
    }

    /*--------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
    Method name : addRoleRelationship
    Arguments   : String, String
    Returns     : void
    Throws      : Exception
    Description : Creates a role-role relationship in the target LDAP
    --------------------------------------------------------------------------------------------------------
    ---------------------------------------------------------------------------------------------------------*/
    public static void addRoleRelationship(String parentRoleKey, String childRoleKey) throws Exception {
        final String METHOD_NAME = "addRoleRelationship";
        
        __.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, "parentRoleKey = " + parentRoleKey);
        __.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, "childRoleKey = " + childRoleKey);
        
        ProvisioningService provSvc = Platform.getService(oracle.iam.provisioning.api.ProvisioningService.class);
        RoleManager roleMgr = Platform.getService(RoleManager.class);

        try{
            String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
            // Each role is fetched with only its LDAP DN attribute requested, and then both are
            // handed to the provisioning service.
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(RoleManagerConstants.ROLE_LDAP_DN);
            Role parentRole = roleMgr.getDetails(parentRoleKey, retAttrs);
            Role childRole = roleMgr.getDetails(childRoleKey, retAttrs);
            __.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, "Invoking ProvisioningService.addRoleRelationship");
            // Argument order matters: the parent role goes first, matching the roleParentKey and
            // roleChildKey order used by RoleHierarchyLDAPPostProcessHandler.
            provSvc.addRoleRelationship(appInstanceName, parentRole, childRole);
            __.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,  "Adding role relationship successful in target LDAP. Parent role: " + parentRoleKey +
                ". Child Role: " + childRoleKey);
        }
        catch(Exception e){
            // Rethrows unchanged; wrapping into an event failure is left to the caller, as
            // RoleHierarchyLDAPPostProcessHandler does.
            throw e;
        }
    }

    /*--------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
    Method name : removeRoleRelationship
    Arguments   : String, String
    Returns     : void
    Throws      : Exception
    Description : Deletes a role-role relationship in the target LDAP
    --------------------------------------------------------------------------------------------------------
    ---------------------------------------------------------------------------------------------------------*/
    public static void removeRoleRelationship(String parentRoleKey, String childRoleKey) throws Exception{
        final String METHOD_NAME = "removeRoleRelationship";
        
        __.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, "parentRoleKey = " + parentRoleKey);
        __.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, "childRoleKey = " + childRoleKey);
        
        ProvisioningService provSvc = Platform.getService(oracle.iam.provisioning.api.ProvisioningService.class);
        RoleManager roleMgr = Platform.getService(RoleManager.class);

        try{
            String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(RoleManagerConstants.ROLE_LDAP_DN);
            Role parentRole = roleMgr.getDetails(parentRoleKey, retAttrs);
            Role childRole = roleMgr.getDetails(childRoleKey, retAttrs);
            __.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, "Invoking ProvisioningService.removeRoleRelationship");
            // Uses the same LDAP-DN-only role lookup as addRoleRelationship but asks the
            // provisioning service to remove the link.
            provSvc.removeRoleRelationship(appInstanceName, parentRole, childRole);
            __.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME,  "Adding role relationship successful in target LDAP. Parent role: " + parentRoleKey +
                ". Child Role: " + childRoleKey);
        }
        catch(Exception e){
            // As in addRoleRelationship, errors propagate unchanged for the caller to wrap.
            throw e;
        }
    }

    /*--------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
    Method name : grantRole
    Arguments   : string, string
    Returns     : EntitlementInstance
    Throws      : RoleGrantFailedException
    Description : Creates an entitlement instance for an OIM role and grants it to a user.
    --------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------*/
    public static EntitlementInstance grantRole(String roleKey, String userKey) throws RoleGrantFailedException{
        final String METHOD_NAME = "grantRole";
        Role role = null;
        // Starts empty so the log parameters have a value even when the role lookup fails before a
        // name is known.
        String roleName = "";
        EntitlementInstance grantEntitlementInstance = null;
        
        RoleManager roleManager = Platform.getService(RoleManager.class);
        ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
        
        Set<String> retAttrs = new HashSet<String>();
        // Only key and name are fetched; the name is what the entitlement lookup below is keyed
        // on.
        retAttrs.add(RoleManagerConstants.ROLE_KEY);
        retAttrs.add(RoleManagerConstants.ROLE_NAME);
        
        try {
            role = roleManager.getDetails(String.valueOf(roleKey), retAttrs);
            roleName = role.getName();
        }
        catch(NoSuchRoleException | RoleLookupException e){
            // roleName is still its initial value here; the ROLE_LOOKUP_FAILED type tells callers
            // which step broke.
            Object[] params = {roleName, userKey};
            __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "IAM-70700104", params);
            throw new RoleGrantFailedException(e, RoleGrantFailedException.Type.ROLE_LOOKUP_FAILED);
        }
        
        List<Entitlement> entitlements = new ArrayList<Entitlement>();
        try {
            // Entitlements are looked up by role name, not by role key.
            entitlements = SSOIntegrationUtil.getEntitlementForRole(roleName);
        }
        catch(EntitlementNotFoundException | ApplicationInstanceNotFoundException | GenericAppInstanceServiceException |GenericProvisioningException e){
            Object[] params = {roleName, userKey};
            __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "IAM-70700105", params);
            throw new RoleGrantFailedException(e, RoleGrantFailedException.Type.ENTITLEMENT_LOOKUP_FAILED);
        }
        // Exactly one entitlement must map to the role. Zero raises NO_ENTITLEMENT_FOUND_FOR_ROLE
        // and two or more raise MANY_ENTITLEMENTS_FOUND_FOR_ROLE, so the grant below has a single
        // target.
        if(entitlements.size() == 0) {
            Object[] params = {roleName, userKey};
            __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "IAM-70700105", params);
            throw new RoleGrantFailedException(RoleGrantFailedException.Type.NO_ENTITLEMENT_FOUND_FOR_ROLE);
        }
        else if(entitlements.size() > 1) {
            Object[] params = {roleName, userKey};
            __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "IAM-70700109", params);
            throw new RoleGrantFailedException(RoleGrantFailedException.Type.MANY_ENTITLEMENTS_FOUND_FOR_ROLE);
        }
        
        // Wraps the sole entitlement and marks it as an Add action; the account key is attached
        // once the account is found.
        grantEntitlementInstance = new EntitlementInstance(entitlements.get(0));
        grantEntitlementInstance.setAction(EntitlementInstance.ACTION.Add);
        
        Account targetAccount = null;

        try {
            // Finds the user's account on the SSO target directory, which is the account the
            // entitlement is granted on.
            targetAccount = SSOIntegrationUtil.getTargetLDAPAccountProvisionedToUser(userKey);
        }
        catch(ApplicationInstanceNotFoundException | GenericAppInstanceServiceException |GenericProvisioningException | UserNotFoundException |SSOAccountNotFoundException e){
            Object[] params = {roleName, userKey};
            __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "IAM-70700106", params);
            throw new RoleGrantFailedException(e, RoleGrantFailedException.Type.ACCOUNT_LOOKUP_FAILED);
        }
        // The account ID string is parsed as the numeric account key; a non-numeric ID raises
        // NumberFormatException, which none of the catches here maps to a
        // RoleGrantFailedException.
        long accountKey = Long.parseLong(targetAccount.getAccountID());
        grantEntitlementInstance.setAccountKey(accountKey);
        
        try{
            provisioningService.grantEntitlement(grantEntitlementInstance);
        }
        catch(AccountNotFoundException | EntitlementAlreadyProvisionedException | oracle.iam.provisioning.exception.EntitlementNotFoundException |GenericProvisioningException | ImproperAccountStateException e){
            // Logs the entitlement key and account key alongside role name and user key so a
            // failed grant can be tied to one account.
            Object[] params = {grantEntitlementInstance.getEntitlement().getEntitlementKey(), accountKey, roleName, userKey};
            __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "IAM-70700107", params);
            throw new RoleGrantFailedException(e, RoleGrantFailedException.Type.ENTITLEMENT_GRANT_FAILED);
        }
        // The returned object is the one that was granted, with its entitlement, Add action and
        // account key filled in.
        return grantEntitlementInstance;
    }
    /**
     * Picks the ending of the process-form key that holds the role GUID. AD and OUD have their own
     * suffixes, and every other directory type falls back to ORCLGUIDSUFFIX;
     * updateLDAPAttrsForRoleInOIM matches form keys against this value.
     */
    public static String getGuidFieldNameSuffixForRoleForm() {
        final String METHOD_NAME = "getGuidFieldNameSuffixForRoleForm";
        String guidSuffix = null;
        String directoryType = EntityUtil.getDirectoryType();
        if(directoryType.equals(SSOIntegrationConstants.DirectoryType.AD.getValue())) {
            guidSuffix = SSOIntegrationConstants.ORCLGUIDSUFFIX_AD;
        }
        else if(directoryType.equals(SSOIntegrationConstants.DirectoryType.OUD.getValue())) {
            guidSuffix = SSOIntegrationConstants.NSUNIQUEID;
        }
        else {
            guidSuffix = SSOIntegrationConstants.ORCLGUIDSUFFIX;
        }
        return guidSuffix;
    }
    
    /**
     * Makes the same three-way choice by directory type for the attribute that role reconciliation
     * uses as the GUID, defaulting to the OID constant for any type other than AD or OUD.
     */
    public static String getGuidAttributeNameForRoleRecon() {
        final String METHOD_NAME = "getGuidAttributeNameForRoleRecon";
        String reconGuidField = null;
        String directoryType = EntityUtil.getDirectoryType();
        
        if(directoryType.equals(SSOIntegrationConstants.DirectoryType.AD.getValue())) {
            reconGuidField = SSOIntegrationConstants.ROLERECONGUIDATTR_AD;
        }
        else if(directoryType.equals(SSOIntegrationConstants.DirectoryType.OUD.getValue())) {
            reconGuidField = SSOIntegrationConstants.ROLERECONGUIDATTR_OUD;
        }
        else {
            reconGuidField = SSOIntegrationConstants.ROLERECONGUiDATTR_OID;
        }
        return reconGuidField;
    }
}

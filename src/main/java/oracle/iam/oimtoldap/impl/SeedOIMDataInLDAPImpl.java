/*
 * Copies existing users, roles, role hierarchy and role membership into LDAP by creating LDAP-side
 * entities and relations through the platform EntityManager. createRoleInLDAP and createUserInLDAP
 * read the stored record and copy the non-null attributes that the LDAP entity definition
 * declares. They then create the LDAP entity and write its LDAP GUID and DN back onto the Role or
 * User record. addRoleHierarchyInLDAP and addRoleMembershipInLDAP read those stored GUIDs to
 * address the LDAP entries, so the roles and users must have been created in LDAP first. Each
 * method can skip records flagged by isOOTBRole or isOOTBUser, and it wraps exceptions from its
 * work in its own exception type.
 */
package oracle.iam.oimtoldap.impl;

import com.thortech.xl.crypto.tcCryptoUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleCategoryManagerInternal;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleCategory;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.ldapsync.impl.eventhandlers.role.util.LDAPRoleHandlerUtil;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.CommonNameGenerationUtil;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.oimtoldap.api.SeedOIMDataInLDAP;
import oracle.iam.oimtoldap.exception.LDAPRoleCreationException;
import oracle.iam.oimtoldap.exception.LDAPRoleHierarchyCreationException;
import oracle.iam.oimtoldap.exception.LDAPRoleMembershipCreationException;
import oracle.iam.oimtoldap.exception.LDAPUserCreationException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;

public class SeedOIMDataInLDAPImpl implements SeedOIMDataInLDAP {


    /*
     Performs role creation in ldap by create an entity of type LDAPRole.
     */
    @Override
    public void createRoleInLDAP(String roleKey,
                                 boolean skipOOTBRoles) throws LDAPRoleCreationException {
        try {
            // The check runs before any lookup, so a skipped role is not read at all and gets no
            // LDAP GUID or DN.
            if (skipOOTBRoles && LDAPRoleHandlerUtil.isOOTBRole(roleKey)) {
                return;
            }

            EntityManager mgr = Platform.getService(EntityManager.class);

            RoleManagerInternal roleMgr = Platform.getService(RoleManagerInternal.class);
            RoleCategoryManagerInternal roleCatMgr = Platform.getService(RoleCategoryManagerInternal.class);

            Role roleData = roleMgr.getDetails(roleKey, null);
            HashMap<String, Object> params = roleData.getAttributes();

            HashMap<String, Object> attrs = new HashMap<String, Object>();

            //get the entityDefn of LDAPRole.
            EntityDefinition entity = mgr.getEntityDefinition("LDAPRole");

            // Get the list of all LDAPRole attributes
            Set<String> entAttrs = entity.getAttributeNames();

            // An attribute is copied only when the LDAPRole definition declares it and the role
            // has a non-null value for it. LDAP GUID and LDAP DN are excluded because they are
            // read from the created entry and written back afterwards.
            Iterator i = entAttrs.iterator();
            while (i.hasNext()) {
                String entAttr = (String) i.next();
                if (!entAttr.equals("LDAP GUID") && !entAttr.equals("LDAP DN")) {
                    if (params.get(entAttr) != null) {
                        // The role stores its category as a Long key, but the LDAP attribute
                        // receives the category name; if no category is found, the attribute is
                        // left out rather than copied as a number.
                        if (entAttr.equals(RoleManagerConstants.ROLE_CATEGORY_KEY)) {
                            Set<String> retAttr = new HashSet<>();
                            retAttr.add(RoleManagerConstants.ROLE_CATEGORY_NAME);
                            String categoryKey = ((Long) params.get(entAttr)).toString();
                            RoleCategory roleCategory = roleCatMgr.getDetails(categoryKey, retAttr);
                            if (roleCategory != null) {
                                String categoryName = (String) roleCategory.getAttribute(RoleManagerConstants.ROLE_CATEGORY_NAME);
                                attrs.put(RoleManagerConstants.ROLE_CATEGORY_KEY, categoryName);

                            }
                            continue;

                        }
                        attrs.put(entAttr, params.get(entAttr));
                    }
                }
            }
            // The container is built from the attribute map before being added to that same map,
            // so it sees the role attributes but not itself.
            LDAPContainer container = new LDAPContainer(LDAPContainer.Type.ROLE, attrs);
            attrs.put("container", container);

            // After creation, the new entry's GUID and DN are saved on the Role record, which is
            // where addRoleHierarchyInLDAP and addRoleMembershipInLDAP read the GUID from.
            Entity result = mgr.createEntity("LDAPRole", attrs);
            params = new HashMap<String, Object>();
            params.put("LDAP GUID", result.getAttribute("LDAP GUID"));
            params.put("LDAP DN", result.getAttribute("LDAP DN"));
            mgr.modifyEntity("Role", roleKey, params);
        } catch (Exception e) {
            // Any failure, including one in the write-back after the LDAP entry exists, surfaces
            // as LDAPRoleCreationException with the cause attached.
            throw new LDAPRoleCreationException(e);
        }
    }

    /*
     Performs user creation in ldap by create an entity of type LDAPUser.
     */
    @Override
    public void createUserInLDAP(String userKey,
                                 boolean skipOOTBUsers) throws LDAPUserCreationException {
        try {
            if (skipOOTBUsers && LDAPUserHandlerUtil.isOOTBUser(userKey)) {
                return;
            }

            UserManagerInternal usrManager = Platform.getService(UserManagerInternal.class);

            User userData = usrManager.getDetails(userKey, null, false);

            EntityManager mgr = Platform.getService(EntityManager.class);

            HashMap<String, Object> params = userData.getAttributes();
            // Status is read here, before the loop, and checked only after the LDAP entry has been
            // created.
            String status = (String) params.get(UserManagerConstants.AttributeName.STATUS.getId());
            HashMap<String, Object> attrs = new HashMap<String, Object>();
            //get the entityDefn of LDAPUser.
            EntityDefinition entity = mgr.getEntityDefinition("LDAPUser");

            // Get the list of all LDAPUser attributes
            Set<String> entAttrs = entity.getAttributeNames();

            Iterator<String> i = entAttrs.iterator();

            while (i.hasNext()) {
                String entAttr = i.next();
                if (entAttr.equals("LDAP GUID") || entAttr.equals("LDAP DN"))
                    continue;
                // The password is first taken as stored on the User entity. If the user details
                // also carry a password, the decrypted value from the branch below overwrites it,
                // because that branch runs later in the same pass.
                if (entAttr.equals("usr_password")) {
                	Entity userEntity = mgr.findEntity("User", userKey);
                    if (userEntity.getAttribute(entAttr) != null) {
                        String encpassword=userEntity.getAttribute("usr_password").toString();
                        if (encpassword != null && !encpassword.equals("")) {
                        	attrs.put(entAttr, encpassword);
                        }  
                    }
                   
            	}
                if (params.get(entAttr) != null) {
                    // The manager is stored as a Long user key, but LDAP receives the manager's
                    // LDAP DN; if the manager is not found, the attribute is left out.
                    if (entAttr.equals("usr_manager_key")) {
                        Set<String> retAttr = new HashSet<>();
                        retAttr.add("LDAP DN");
                        String managerKey = ((Long) params.get(entAttr)).toString();
                        Entity userEntity = mgr.findEntity("User", managerKey, retAttr);
                        if (userEntity != null) {
                            String managerDN = (String) userEntity.getAttribute("LDAP DN");
                            attrs.put("usr_manager_key", managerDN);
                        }
                        continue;
                        
                    }else if (entAttr.equals("usr_password")) {
                    	// The stored password is decrypted under the DBSecretKey key name and
                    	// copied only when the result is non-empty.
                    	String pwd =tcCryptoUtil.decrypt((String)params.get(entAttr), "DBSecretKey");
                    	if (pwd != null && !pwd.equals("")) {
                    		//Updating user password to the same as password in IDM itself
                    		attrs.put(entAttr, pwd);
                        }
                    	continue;
            	    }
            	    attrs.put(entAttr, params.get(entAttr));
                }
            }

            // When no common name was copied, one is generated from the collected attributes and
            // added before the container is built, so the container sees it.
            String commonName = (String) attrs.get(UserManagerConstants.AttributeName.COMMONNAME.getId());

            if (commonName == null) {
                CommonNameGenerationUtil commonNameGenerationUtil = CommonNameGenerationUtil.getInstance();
                commonName = commonNameGenerationUtil.generateCommonName(attrs);
                attrs.put(UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName);
            }


            Entity result = null;
            LDAPContainer container = new LDAPContainer(LDAPContainer.Type.USER, attrs);
            attrs.put("container", container);
            HashMap<String, Object> controls=new HashMap<String, Object>();
            result = mgr.createEntity("LDAPUser", attrs,controls);
            // The GUID, DN and common name of the created entry are written back to the User
            // record, so the stored common name matches LDAP even when it was generated here.
            params = new HashMap<String, Object>();
            params.put("LDAP GUID", result.getAttribute("LDAP GUID"));
            params.put("LDAP DN", result.getAttribute("LDAP DN"));

            params.put(UserManagerConstants.AttributeName.COMMONNAME.getId(),
                       result.getAttribute(UserManagerConstants.AttributeName.COMMONNAME.getId()));

            mgr.modifyEntity("User", userKey, params);

            // A disabled user is first created in LDAP and only then disabled.
            if (null != status && status.equals(UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId())) {
                LDAPUserHandlerUtil.disableUser(userKey);
            }
        } catch (Exception e) {
            throw new LDAPUserCreationException(e);
        }
    }

    @Override
    public void addRoleHierarchyInLDAP(String parentRoleKey, String subRoleKey,
                                       boolean skipOOTBData) throws LDAPRoleHierarchyCreationException {
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        HashMap<String, Entity> participants = new HashMap<String, Entity>();
        try {
            // The relation is skipped if either role passes the isOOTBRole check.
            if (skipOOTBData && (LDAPRoleHandlerUtil.isOOTBRole(parentRoleKey) ||
                                                         LDAPRoleHandlerUtil.isOOTBRole(subRoleKey))) {
                return;
            }

            // Both roles must already carry an LDAP GUID from createRoleInLDAP. The relation is
            // addressed through LDAPRole references built from those GUIDs rather than by loading
            // the LDAP entries.
            Entity role = entityMgr.findEntity("Role", parentRoleKey);
            String roleParentGUID = (String) role.getAttribute("LDAP GUID");
            Entity ldaprole = new Entity("LDAPRole", roleParentGUID, false, null, null);
            participants.put("parentRole", ldaprole);

            Entity childRole = entityMgr.findEntity("Role", subRoleKey);
            String roleChildGUID = (String) childRole.getAttribute("LDAP GUID");
            Entity ldapchildrole = new Entity("LDAPRole", roleChildGUID, false, null, null);
            participants.put("childRole", ldapchildrole);

            // parentRole and childRole are the participant names under which the LDAPRoleRole
            // relation is added.
            entityMgr.addRelation("LDAPRoleRole", participants, new HashMap<String, Object>());
        } catch (Exception e) {
            throw new LDAPRoleHierarchyCreationException(e);
        }
    }


    @Override
    public void addRoleMembershipInLDAP(String roleKey, String userKey,
                                        boolean skipOOTBData) throws LDAPRoleMembershipCreationException {
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        HashMap<String, Entity> participants = new HashMap<String, Entity>();
        try {

            // Skipped when either the role or the user is flagged by its check.
            if (skipOOTBData &&
                (LDAPRoleHandlerUtil.isOOTBRole(roleKey) || LDAPUserHandlerUtil.isOOTBUser(userKey))) {
                return;
            }
            Entity role = entityMgr.findEntity("Role", roleKey);
            String roleGUID = (String) role.getAttribute("LDAP GUID");
            Entity ldaprole = new Entity("LDAPRole", roleGUID, false, null, null);
            // Participant keys are the lower-case names role and user; the user, like the role,
            // must already carry an LDAP GUID from createUserInLDAP.
            participants.put("Role".toLowerCase(), ldaprole);

            Entity user = entityMgr.findEntity("User", userKey);
            String userGUID = (String) user.getAttribute("LDAP GUID");
            Entity ldapuser = new Entity("LDAPUser", userGUID, false, null, null);
            participants.put("User".toLowerCase(), ldapuser);

            entityMgr.addRelation("LDAPRoleUser", participants, new HashMap<String, Object>());
        } catch (Exception e) {
            throw new LDAPRoleMembershipCreationException(e);
        }
    }
}

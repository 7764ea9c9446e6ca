/*
 * Creates LDAP entries for roles that have neither an LDAP GUID nor an LDAP DN, leaving out the
 * keys from LDAPRoleHandlerUtil.getOOTBRoles. Each search result is passed to the seeding service
 * one role at a time. A role whose creation fails is logged and its key is appended to the same
 * exclusion list, so later searches skip it. The task throws once that list reaches 100 keys;
 * otherwise it repeats the search until no rows come back.
 */
package oracle.iam.oimtoldap.scheduletasks.role;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.ldapsync.impl.eventhandlers.role.util.LDAPRoleHandlerUtil;
import oracle.iam.oimtoldap.api.SeedOIMDataInLDAP;
import oracle.iam.oimtoldap.exception.LDAPRoleCreationException;
import oracle.iam.oimtoldap.scheduletasks.__;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.scheduler.vo.TaskSupport;

public class SeedOIMRolesInLDAP extends TaskSupport {

    @Override
    public void execute(HashMap hashMap) throws Exception {

        RoleManagerInternal roleManager = Platform.getService(RoleManagerInternal.class);
        SeedOIMDataInLDAP seedToLDap = Platform.getService(SeedOIMDataInLDAP.class);

        if (OIMEnv.isLDAPDataProvider()) {
            __.LOGGER.log(Level.WARNING, "DBModeOnlyJob", "Schedule task in not applicable in LDAP mode.");
            return;
        }
        SearchCriteria criteria1 = new SearchCriteria(RoleManagerConstants.ROLE_LDAP_GUID,null,SearchCriteria.Operator.EQUAL);
        SearchCriteria criteria2 = new SearchCriteria(RoleManagerConstants.ROLE_LDAP_DN,null,SearchCriteria.Operator.EQUAL);
        // A role is selected only when both attributes are null; a role with just one of them set
        // is not picked up.
        SearchCriteria criteria1and2 = new SearchCriteria(criteria1, criteria2, SearchCriteria.Operator.AND);

        SearchCriteria criteria;
        List<Long> ootbRoleKeys = LDAPRoleHandlerUtil.getOOTBRoles();
        // The NOT_IN term is added only when the list has entries, so an empty list leaves the
        // plain GUID-and-DN query.
        if (! ootbRoleKeys.isEmpty()) {
            SearchCriteria criteria3 = new SearchCriteria(RoleManagerConstants.ROLE_KEY, ootbRoleKeys, SearchCriteria.Operator.NOT_IN);
            criteria = new SearchCriteria(criteria1and2, criteria3, SearchCriteria.Operator.AND);
        } else {
            criteria = criteria1and2;
        }

        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(RoleManagerConstants.ROLE_NAME);
        retAttrs.add(RoleManagerConstants.ROLE_KEY);

        HashMap<String, Object> configParams = new HashMap<String, Object>();
        // These bounds are never advanced, so every search asks for the first 100 matches; the
        // loop moves on only because the result set changes between searches, and it ends when a
        // search returns no rows.
        Integer startRow = Integer.valueOf(1);
        Integer endRow = Integer.valueOf(100);
        configParams.put("STARTROW", startRow);
        configParams.put("ENDROW", endRow);
        configParams.put("SORTEDBY", RoleManagerConstants.ROLE_KEY);

     
        List<Role> roles = roleManager.search(criteria,retAttrs,configParams);

        do {
            for (Role role : roles) {
                try {
                    seedToLDap.createRoleInLDAP(role.getEntityId(),false);
                } catch (LDAPRoleCreationException e) {
                    String msg = "Role creation with key " +
                        role.getEntityId() + " failed in LDAP";

                    __.LOGGER.log(Level.WARNING, msg, e.toString());
                    // The failed key joins the list that already holds the out-of-the-box keys, so
                    // the list grows across passes and feeds the NOT_IN filter rebuilt below.
                    ootbRoleKeys.add(Long.valueOf(role.getEntityId()));
                }
            }
            // The count includes the starting out-of-the-box keys as well as failures: with 5 such
            // keys, 95 failures reach 100, and the task logs at SEVERE and throws.
            if (ootbRoleKeys.size() >= 100) {
                Exception e = new Exception("Fatal error: too many roles failed to sync to the LDAP server");
                __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
                throw e;
            }
 
            // Keep failed roles out of the next search so they are not picked up again
            if (! ootbRoleKeys.isEmpty()) {
                // The filter is rebuilt from criteria1and2 each time instead of being wrapped
                // around the previous criteria, so it holds the current key list exactly once.
                SearchCriteria criteria3 = new SearchCriteria(RoleManagerConstants.ROLE_KEY, ootbRoleKeys,SearchCriteria.Operator.NOT_IN);
                criteria = new SearchCriteria(criteria1and2, criteria3, SearchCriteria.Operator.AND);
            } 
            roles = roleManager.search(criteria,retAttrs,configParams);

        } while (roles.size() > 0);
        
    }

    @Override
    public HashMap getAttributes() {
        return null;
    }

    @Override
    public void setAttributes() {
    }
}

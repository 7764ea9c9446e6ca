/*
 * Copies user-to-role memberships from the role manager into LDAP as a scheduled task, and returns
 * at once when LDAP is already the data provider. execute reads roles in pages of 100 sorted by
 * role key and fetches each role's members. For each member it passes the role key and user key to
 * the LDAP seeding service. A failed membership is logged and skipped, and the loop ends when a
 * page comes back empty.
 */
package oracle.iam.oimtoldap.scheduletasks.membership;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.oimtoldap.api.SeedOIMDataInLDAP;
import oracle.iam.oimtoldap.exception.LDAPRoleMembershipCreationException;
import oracle.iam.oimtoldap.scheduletasks.__;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.scheduler.vo.TaskSupport;

public class SeedRoleMembershipInLDAP extends TaskSupport {

    @Override
    public void execute(HashMap hashMap) throws Exception {

        RoleManagerInternal roleManager = Platform.getService(RoleManagerInternal.class);
        SeedOIMDataInLDAP seedToLDap = Platform.getService(SeedOIMDataInLDAP.class);
        
        // The mode check comes before any search, so in LDAP mode no roles are read and nothing is
        // written.
        if (OIMEnv.isLDAPDataProvider()) {
            __.LOGGER.log(Level.WARNING, "DBModeOnlyJob", "Schedule task in not applicable in LDAP mode.");
            return;
        }
     
        SearchCriteria criteria = new SearchCriteria(RoleManagerConstants.ROLE_NAME, "*",SearchCriteria.Operator.EQUAL);
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(RoleManagerConstants.ROLE_KEY);

        HashMap<String, Object> configParams = new HashMap<String, Object>();
        Integer startRow = Integer.valueOf(1);
        // The window advances by 100 after each page: 1-100, then 101-200 and so on; a stable sort
        // on role key keeps consecutive pages from overlapping.
        Integer endRow = Integer.valueOf(100);
        configParams.put("STARTROW", startRow);
        configParams.put("ENDROW", endRow);
        configParams.put("SORTEDBY", RoleManagerConstants.ROLE_KEY);

     
        List<Role> roles = roleManager.search(criteria, retAttrs, configParams);

        
        do {
            for (Role role : roles) {
                // Only the entity keys of the returned users are used, each paired with the
                // current role key.
                List<User> users = roleManager.getRoleMembers(role.getEntityId(), false);
                for (User user : users) {
                    try {
                        seedToLDap.addRoleMembershipInLDAP(role.getEntityId(), user.getEntityId(),true);
                    } catch (LDAPRoleMembershipCreationException e) {
                        String msg = "Role memebership creation with role key " +
                            role.getEntityId() + " and user key " +
                            user.getEntityId() + " failed in LDAP";

                        __.LOGGER.log(Level.WARNING, msg, e.toString());
                    }
                }
            }
            startRow = startRow + 100;
            endRow = endRow + 100;
            configParams.put("STARTROW", startRow);
            configParams.put("ENDROW", endRow);
            roles = roleManager.search(criteria, retAttrs, configParams);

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

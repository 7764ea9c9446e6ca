/*
 * Copies role parent-to-child links from the role manager into LDAP as a scheduled task, and does
 * nothing when LDAP is already the data provider. execute reads roles in pages of 100 sorted by
 * role key. For each role it fetches the children and passes each parent and child key pair to the
 * LDAP seeding service. A failed link is logged and skipped, and paging stops at the first empty
 * page.
 */
package oracle.iam.oimtoldap.scheduletasks.hierarchy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.oimtoldap.api.SeedOIMDataInLDAP;
import oracle.iam.oimtoldap.exception.LDAPRoleHierarchyCreationException;
import oracle.iam.oimtoldap.scheduletasks.__;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.scheduler.vo.TaskSupport;

public class SeedRoleHierarchyInLDAP extends TaskSupport {

    @Override
    public void execute(HashMap hashMap) throws Exception {

        RoleManagerInternal roleManager = Platform.getService(RoleManagerInternal.class);
        SeedOIMDataInLDAP seedToLDap = Platform.getService(SeedOIMDataInLDAP.class);
        if(OIMEnv.isLDAPDataProvider()){
            __.LOGGER.log(Level.WARNING,"DBModeOnlyJob","Schedule task in not applicable in LDAP mode.");
            return;
        }
        SearchCriteria criteria = new SearchCriteria(RoleManagerConstants.ROLE_NAME,"*", SearchCriteria.Operator.EQUAL);
         Set<String> retAttrs = new HashSet<String>();
         retAttrs.add(RoleManagerConstants.ROLE_KEY);

         HashMap<String, Object> configParams = new HashMap<String, Object>();
         // Windows run 1-100, then 101-200, 201-300 and so on; sorting by role key gives each
         // query the same order, so consecutive windows line up without gaps or repeats.
         Integer startRow = Integer.valueOf(1);
         Integer endRow = Integer.valueOf(100);    
         configParams.put("STARTROW", startRow);
         configParams.put("ENDROW", endRow);
         configParams.put("SORTEDBY", RoleManagerConstants.ROLE_KEY);

 
        List<Role> roles = roleManager.search(criteria,retAttrs,configParams);

     
        do {
            for (Role role : roles) {
                List<Role> children = roleManager.getRoleChildren(role.getEntityId(),false);
                for (Role child : children) {
                    // Only LDAPRoleHierarchyCreationException is caught, so one bad link does not
                    // stop the page; any other exception from either service leaves execute and
                    // ends the run.
                    try {
                        seedToLDap.addRoleHierarchyInLDAP(role.getEntityId(), child.getEntityId(),true);
                    } catch (LDAPRoleHierarchyCreationException e) {
                        String msg = "Role hierarchy creation with parent key "
                            + role.getEntityId() + " and sub role key " +
                            child.getEntityId() + " failed in LDAP";

                        __.LOGGER.log(Level.WARNING, msg, e.toString());
                    }
                }
            }
            // Both bounds move by the page size together and are written back into the same
            // configParams map that the next search reads.
            startRow = startRow + 100;
            endRow = endRow + 100;     
            configParams.put("STARTROW", startRow);
            configParams.put("ENDROW", endRow);     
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

/*
 * Creates LDAP entries for users whose LDAP DN and LDAP GUID are both null, leaving out the keys
 * from LDAPUserHandlerUtil.getOOTBUserKeys. Each search result goes to the seeding service one
 * user at a time. A user whose creation fails is logged and its key is added to the exclusion list
 * used by the next search. The task throws once that list reaches 100 keys and otherwise repeats
 * the search until it returns no users. It does nothing in LDAP mode.
 */
package oracle.iam.oimtoldap.scheduletasks.user;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.oimtoldap.api.SeedOIMDataInLDAP;
import oracle.iam.oimtoldap.exception.LDAPUserCreationException;
import oracle.iam.oimtoldap.scheduletasks.__;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.scheduler.vo.TaskSupport;

public class SeedOIMUsersInLDAP extends TaskSupport {

    @Override
    public void execute(HashMap hashMap) throws Exception {

        UserManagerInternal usrManager = Platform.getService(UserManagerInternal.class);
        SeedOIMDataInLDAP seedToLDap = Platform.getService(SeedOIMDataInLDAP.class);

        if (OIMEnv.isLDAPDataProvider()) {
            __.LOGGER.log(Level.WARNING, "DBModeOnlyJob", "Schedule task in not applicable in LDAP mode.");
            return;
        }

        SearchCriteria criteria1 = new SearchCriteria("LDAP DN",null,SearchCriteria.Operator.EQUAL);
        SearchCriteria criteria2 = new SearchCriteria("LDAP GUID",null,SearchCriteria.Operator.EQUAL);
        // Both attributes must be null for a user to match, so a user with only one of them set is
        // never selected.
        SearchCriteria criteria1and2 = new SearchCriteria(criteria1, criteria2, SearchCriteria.Operator.AND);

        SearchCriteria criteria;
        List<Long> ootbUserKeys = LDAPUserHandlerUtil.getOOTBUserKeys();
        // Without out-of-the-box keys the NOT_IN term is omitted, since the query then needs only
        // the DN and GUID test.
        if (! ootbUserKeys.isEmpty()) {
            SearchCriteria criteria3 = new SearchCriteria("usr_key", ootbUserKeys,SearchCriteria.Operator.NOT_IN);
            criteria = new SearchCriteria(criteria1and2, criteria3, SearchCriteria.Operator.AND);
        } else {
            criteria = criteria1and2;
        }
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add("User Login");
        retAttrs.add("usr_key");
        retAttrs.add("LDAP GUID");
        retAttrs.add("LDAP DN");

        HashMap<String, Object> configParams = new HashMap<String, Object>();
        Integer startRow = Integer.valueOf(1);
        // The window stays at rows 1-100 sorted by usr_key for every search; the loop ends only
        // when a search returns no rows.
        Integer endRow = Integer.valueOf(100);
        configParams.put("STARTROW", startRow);
        configParams.put("ENDROW", endRow);
        configParams.put("SORTEDBY", "usr_key");

     
        List<User> users = usrManager.search(criteria,retAttrs,configParams);

        do {
            for (User user : users) {
                try {
                    // Only the entity key of each returned user is passed on.
                    seedToLDap.createUserInLDAP(user.getEntityId(),false);
                } catch (LDAPUserCreationException e) {
                    String msg = "User creation with key " +
                        user.getEntityId() + " failed in LDAP";

                    __.LOGGER.log(Level.WARNING, msg, e.toString());
                    // Failed keys share the list with the out-of-the-box keys, so the list grows
                    // across passes.
                    ootbUserKeys.add(Long.valueOf(user.getEntityId()));
                }
            }
            // The limit counts both kinds of key: with 10 out-of-the-box keys, the 90th failure
            // triggers the SEVERE log and the throw.
            if (ootbUserKeys.size() >= 100) {
                Exception e = new Exception("Fatal error: too many users failed to sync to the LDAP server");
                __.LOGGER.log(Level.SEVERE, e.getMessage(), e);
                throw e;
            }
 
            // Keep failed users out of the next search so they are not picked up again
            if (! ootbUserKeys.isEmpty()) {
                SearchCriteria criteria3 = new SearchCriteria("usr_key", ootbUserKeys,SearchCriteria.Operator.NOT_IN);
                criteria = new SearchCriteria(criteria1and2, criteria3, SearchCriteria.Operator.AND);
            } 
            users = usrManager.search(criteria,retAttrs,configParams);

        } while (users.size() > 0);



    }

    @Override
    public HashMap getAttributes() {
        return null;
    }

    @Override
    public void setAttributes() {
    }
}

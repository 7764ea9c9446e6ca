/*
 * Answers three lookups that the user name policies rely on, each querying platform services
 * directly with no shared state. isUserExists searches User entities by upper-cased login and
 * weighs deleted matches against the XL.UserIDReuse system property. getUsersCount counts users
 * whose first and last names both match. isUserNameReserved asks the attribute reservation utility
 * about the login. Failures in the first and last become UserNameGenerationException, which
 * isUserNameExistingOrReserved turns into "taken".
 */
package oracle.iam.identity.usermgmt.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.exception.UserNameGenerationException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * This utility class provides methods for user name policy
 */
public class UserNamePolicyUtil {

    /**
     * Tells if a user with the given login exists. A deleted user only counts when the system property
     * <code>XL.UserIDReuse</code> is not true.
     */
    public static boolean isUserExists(final String userName) throws UserNameGenerationException {

        boolean result = false;

        try {
            final EntityManager ENTITY_MANAGER = Platform.getService(EntityManager.class);
            Set            retAttrs            = new HashSet();
            retAttrs.add("usr_key");
            retAttrs.add("Status");

            // The login is upper-cased for the EQUAL search, in the same way the UserLoginStore
            // cache keys are upper-cased. Only usr_key and Status are requested, since Status is
            // all the loop reads.
            final List<Entity> matchedUsers = ENTITY_MANAGER.findEntities("User",
                                                                          new SearchCriteria("User Login",
                                                                              userName.toUpperCase(),
                                                                              SearchCriteria.Operator.EQUAL),
                                                                              retAttrs, 1L, 100L, null, null);

            if ((matchedUsers != null) && (matchedUsers.size() > 0)) {
                final SystemConfigurationService scs =
                    Platform.getService(SystemConfigurationService.class);
                SystemProperty prop = scs.getSystemProperty("XL.UserIDReuse");

                for (final Entity entity : matchedUsers) {

                    // Any match that is not Deleted returns true at once. For matches [Deleted,
                    // Active] with reuse on, the first sets false and the second returns true.
                    if (!entity.getAttribute("Status").equals("Deleted")) {
                       result = true;
                       return result;
                    } else {
                        String value = prop.getPtyValue();
                        value  = value.toLowerCase();

                        // The value is lower-cased, then parsed with Boolean.valueOf, so "TRUE"
                        // makes a deleted login reusable. Any other value, such as "yes", keeps it
                        // taken.
                        if (!Boolean.valueOf(value)) {
                            result = true;
                            return result;
                        } else {
                            result = false;
                        }
                    }
                }

                // False here only when every match is Deleted and XL.UserIDReuse parses as true.
                return result;
            }
            return false;
        } catch (Exception e) {
            final UserNameGenerationException exp = new UserNameGenerationException(e.getMessage(), "IAM-3050154");
            exp.setParameters(new String[] { UserManagerUtils.extractErrorMessage(e.getMessage()) });
            throw exp;
        }
    }

    /**
     * This method returns the number of users with the same first and last names
     *
     * @param userAttributes
     * @return number of matching users, 0 if the search fails
     */
    public static int getUsersCount(final Map<String, String> userAttributes) throws UserNameGenerationException {

        final EntityManager ENTITY_MANAGER = Platform.getService(EntityManager.class);

        // A missing First Name gives a null criterion value. Last Name is upper-cased with no null
        // check, so callers need to supply it.
        SearchCriteria criteria1 =
            new SearchCriteria("First Name",
                               (userAttributes.get("First Name") != null) ?
                               userAttributes.get("First Name").toUpperCase() :
                               null, SearchCriteria.Operator.EQUAL);
        SearchCriteria criteria2 =
            new SearchCriteria("Last Name", userAttributes.get("Last Name").toUpperCase(),
                               SearchCriteria.Operator.EQUAL);

        Set retAttrs = new HashSet();
        retAttrs.add("usr_key");
        retAttrs.add("Status");

        int result = 0;

        try {
            // Both criteria are ANDed. Any search failure leaves result at 0 rather than throwing.
            final List<Entity> matchedUsers =
                ENTITY_MANAGER.findEntities("User", new SearchCriteria(criteria1, criteria2,
                                                                       SearchCriteria.Operator.AND), retAttrs, 1L, -1L, null,
                                                                           null);
            result = matchedUsers.size();
        } catch (Exception e) {}

        return result;
    }

    /**
     * Delegates to the reservation utility for the "User Login" attribute. Any exception is
     * rethrown as IAM-3050155.
     */
    public static boolean isUserNameReserved(final String userName) throws UserNameGenerationException {

        boolean result = false;

        try {
            final UserAttributeReservationUtil uarUtil = UserAttributeReservationUtil.getInstance();
            result = uarUtil.isUserNameReserved("User Login", userName);
            return result;
        } catch (Exception e) {
            final UserNameGenerationException exp = new UserNameGenerationException(e.getMessage(), "IAM-3050155");
            exp.setParameters(new String[] { UserManagerUtils.extractErrorMessage(e.getMessage()) });
            throw exp;
        }
    }
}

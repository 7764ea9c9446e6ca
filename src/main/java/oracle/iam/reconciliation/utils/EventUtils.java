package oracle.iam.reconciliation.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.reconciliation.vo.Role;
import oracle.iam.reconciliation.vo.User;

/**
 * The users and roles that reconciliation events refer to, as the event management service gives
 * them.
 */
public final class EventUtils {

    private static final Logger LOGGER = SuperLogger.getLogger();

    private EventUtils() {
    }

    /** The user of the key; null when there is none. */
    public static User getUserByKey(long usrKey) {
        try {
            oracle.iam.identity.usermgmt.vo.User user =
                Platform.getService(UserManager.class).getDetails(String.valueOf(usrKey), null, false);
            // The key is kept as given; only the login comes from the details.
            return new User(usrKey, user.getLogin());
        } catch (Exception e) {
            // Every failure, a missing user included, is logged at INFO and turned into null, so
            // callers must check for null.
            LOGGER.log(Level.INFO, "IAM-5010000", e);
            return null;
        }
    }

    /** The role of the key; null when there is none. */
    public static Role getRoleByKey(long ugpKey) {
        try {
            oracle.iam.identity.rolemgmt.vo.Role role =
                Platform.getService(RoleManager.class).getDetails(String.valueOf(ugpKey), null);
            return new Role(ugpKey, role.getName());
        } catch (Exception e) {
            // Same as for users: every failure is logged and becomes null.
            LOGGER.log(Level.INFO, "IAM-5010000", e);
            return null;
        }
    }
}

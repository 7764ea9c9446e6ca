/*
 * Looks users up through the platform's EntityManager, either with an equality search on the login
 * or by entity key. Each result is returned as UserInfo with the entity key added to its
 * attributes. getUserAndManagerInfo chains two lookups: the user by login, then the manager by
 * key.
 */
package oracle.iam.passwordmgmt.domain.repository;

import java.util.List;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.passwordmgmt.exception.UserNotFoundException;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Finds users in the platform's user entities (the database mode).
 */
public class DBUserRepository implements UserRepository {

    public UserInfo getUserInfo(String userLogin) {
        return getUserInfo(userLogin, true);
    }

    public UserInfo getUserInfo(String userID, boolean isUserLogin) {
        EntityManager entityManager = Platform.getService(EntityManager.class);
        Entity user;
        if (isUserLogin) {
            List<Entity> users = entityManager.findEntities("User", new SearchCriteria(
                    UserManagerConstants.AttributeName.USER_LOGIN.getId(), userID, SearchCriteria.Operator.EQUAL),
                    null, 0, -1, null, null);
            // Only a single match counts, so finding no user or several users with this login both
            // end as not found.
            user = users.size() == 1 ? users.get(0) : null;
        } else {
            try {
                user = entityManager.findEntity("User", userID);
            } catch (NoSuchEntityException e) {
                // A missing key is treated like a missing login, so both paths throw the same
                // exception below.
                user = null;
            }
        }
        if (user == null)
            throw new UserNotFoundException("IAM-3050008", userID, new Object[] { userID });
        UserInfo info = new UserInfo(user.getAttributes());
        // Stores the entity's ID under the user-key attribute, so callers can read the key from
        // the attributes.
        info.getAttributes().put(UserManagerConstants.AttributeName.USER_KEY.getId(), user.getID());
        return info;
    }

    public UserInfo getUserAndManagerInfo(String userLogin) {
        UserInfo info = getUserInfo(userLogin);
        if (info.getManagerKey() != null) {
            // The manager is looked up by key (false), not by login; if the manager can't be
            // found, this also throws UserNotFoundException.
            UserInfo manager = getUserInfo(info.getManagerKey(), false);
            info.setManagerLoginID(manager.getLoginID());
            info.setManagerEmailID(manager.getUserEmailID());
        }
        return info;
    }
}

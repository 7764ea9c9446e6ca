package oracle.iam.identity.usermgmt.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RecursiveProxyException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.exception.UserModifyException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.annotations.Service;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The user service: reads and searches users, changes them (modify, enable, disable, delete,
 * reset password) through orchestrations that the user event handlers carry out, and keeps the
 * proxies that act for a user. A user is named by key or, where <code>isUserLogin</code> is
 * true, by login.
 */
@Service
public interface UserManager {

    /**
     * With isUserLogin true, userId is read as the login, otherwise as the key. retAttrs names the
     * attributes returned.
     */
    User getDetails(String userId, Set<String> retAttrs, boolean isUserLogin)
        throws NoSuchUserException, UserLookupException, AccessDeniedException;

    /** The one user whose attribute holds the value (by key where the attribute is usr_key). */
    User getDetails(String attributeName, Object attributeValue, Set<String> retAttrs)
        throws NoSuchUserException, UserLookupException, AccessDeniedException;

    /** The users that match the criteria; configParams may hold STARTROW, ENDROW, SORTEDBY and SORTORDER. */
    List<User> search(SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams)
        throws UserSearchException, AccessDeniedException;

    /** The login of the user with the given key. */
    String getUserLogin(String userKey) throws UserManagerException, AccessDeniedException;

    void modify(User user)
        throws ValidationFailedException, UserModifyException, NoSuchUserException, AccessDeniedException;

    /**
     * One isUserLogin flag applies to every id in the list, so keys and logins cannot be mixed.
     */
    void enable(ArrayList<String> userIds, boolean isUserLogin)
        throws ValidationFailedException, UserManagerException, AccessDeniedException;

    /**
     * One isUserLogin flag applies to every id in the list.
     */
    void disable(ArrayList<String> userIds, boolean isUserLogin)
        throws ValidationFailedException, UserManagerException, AccessDeniedException;

    /**
     * One isUserLogin flag applies to every id in the list.
     */
    void delete(ArrayList<String> userIds, boolean isUserLogin)
        throws ValidationFailedException, UserManagerException, AccessDeniedException;

    void resetPassword(String userId, boolean isUserLogin, Map<String, Object> controls)
        throws NoSuchUserException, UserManagerException, AccessDeniedException;

    /** Makes the proxy user act for the user over the period; gives back the key of the proxy. */
    String addProxyForUser(String userId, String proxyUserId, Date startDate, Date endDate, boolean isUserLogin)
        throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException;

    void updateProxyForUser(long proxyKey, Map<String, Object> attributes)
        throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException;

    /**
     * Takes the same update as the long-key overload, with the proxy key given as text.
     */
    void updateProxyForUser(String proxyKey, Map<String, Object> attributes)
        throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException;

    void removeProxy(String userId, long proxyKey, Map<String, Object> bpelMap, boolean isUserLogin)
        throws NoSuchUserException, UserManagerException, AccessDeniedException;

    /**
     * Unlike the long-key overload, this one takes no bpelMap and declares no NoSuchUserException.
     */
    void removeProxy(String userId, String proxyKey, boolean isUserLogin)
        throws UserManagerException, AccessDeniedException;

    void removeAllProxiesForUser(String userId, boolean isUserLogin)
        throws NoSuchUserException, UserManagerException, AccessDeniedException;

    /**
     * Unlike getCurrentProxies, this does not declare NoSuchUserException.
     */
    List<Proxy> getAllProxies(String userId, boolean isUserLogin) throws UserManagerException, AccessDeniedException;

    /**
     * This is the only proxy listing that declares NoSuchUserException; getAllProxies and
     * getPastProxies do not.
     */
    List<Proxy> getCurrentProxies(String userId, boolean isUserLogin)
        throws NoSuchUserException, UserManagerException, AccessDeniedException;

    List<Proxy> getPastProxies(String userId, boolean isUserLogin) throws UserManagerException, AccessDeniedException;
}

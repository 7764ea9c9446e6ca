/*
 * Implements the user service over the platform's entity manager and orchestration engine, both
 * fetched from Platform in the constructor. Reads resolve a user through findEntity, by key or by
 * upper-cased login, then pass the view check before the attributes are copied into a User. Every
 * change resolves its users first, checks each against an authorization action (a self action
 * where the caller acts on himself), and then runs an orchestration through orchestrate and run,
 * which turn a failed or compensated process into an exception. Proxy operations add the original
 * user's key and login from proxyParams to the parameters.
 */
package oracle.iam.identity.usermgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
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
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.passwordmgmt.domain.repository.DBUserRepository;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.api.PolicyConstants.Actions;
import oracle.iam.platform.authopss.api.PolicyConstants.UserActions;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;

/**
 * The user service. Users are read through the entity manager; every change is an orchestration
 * of the "User" entity that the kernel hands to the user event handlers (validation,
 * pre-process, action, post-process), and a failed one comes back as an identity exception.
 */
public class UserManagerImpl implements UserManager, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String ENTITY = "User";

    /**
     * Transient, so neither service reference is written when the manager is serialized.
     */
    protected transient EntityManager m_entityMgr;

    protected transient OrchestrationEngine m_orchEngine;

    public UserManagerImpl() {
        m_entityMgr = Platform.getService(EntityManager.class);
        m_orchEngine = Platform.getService(OrchestrationEngine.class);
    }

    /** Whether the caller must be allowed to see a user before the service gives it out. */
    protected boolean isAuthorizationCheckRequired() {
        // Consulted by every access check and by search; a subclass returning false skips all
        // authorization, and search then keeps every match.
        return true;
    }

    public User getDetails(String userId, Set<String> retAttrs, boolean isUserLogin)
        throws NoSuchUserException, UserLookupException, AccessDeniedException {
        // The user is resolved before the access check, so an unknown user gives
        // NoSuchUserException even to a caller who may not view users. The attribute map is copied
        // into a new HashMap, so changes to the returned User's map do not reach the entity's.
        Entity entity = findEntity(userId, retAttrs, isUserLogin);
        checkAccess(entity.getID());
        return new User(entity.getID(), new HashMap<String, Object>(entity.getAttributes()));
    }

    public User getDetails(String attributeName, Object attributeValue, Set<String> retAttrs)
        throws NoSuchUserException, UserLookupException, AccessDeniedException {
        // A usr_key lookup takes the key path, which reads the user directly; any other attribute
        // is searched for an exact match.
        if (AttributeName.USER_KEY.getId().equals(attributeName)) {
            return getDetails(String.valueOf(attributeValue), retAttrs, false);
        }
        List<Entity> found = m_entityMgr.findEntities(ENTITY, new SearchCriteria(attributeName, attributeValue,
                                                      SearchCriteria.Operator.EQUAL), retAttrs, 1, -1, null, null);
        // Zero matches and several matches both count as no such user, under the same error code
        // as the key lookup.
        if (found.size() != 1) {
            throw noSuchUser("IAM-3050021", String.valueOf(attributeValue));
        }
        checkAccess(found.get(0).getID());
        return new User(found.get(0).getID(), new HashMap<String, Object>(found.get(0).getAttributes()));
    }

    public List<User> search(SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams)
        throws UserSearchException, AccessDeniedException {
        // Defaults are rows from 1 with end -1, sorted ascending by login; STARTROW "11", ENDROW
        // "20" and SORTORDER "desc" give start 11, end 20 and DESCENDING. A non-numeric row value
        // or an unknown sort order throws here, outside the try below, so it is not turned into a
        // UserSearchException.
        long start = 1;
        long end = -1;
        String sortedBy = AttributeName.USER_LOGIN.getId();
        Searchable.SortOrder order = Searchable.SortOrder.ASCENDING;
        if (configParams != null) {
            if (configParams.get("STARTROW") != null) {
                start = Long.parseLong(configParams.get("STARTROW").toString());
            }
            if (configParams.get("ENDROW") != null) {
                end = Long.parseLong(configParams.get("ENDROW").toString());
            }
            if (configParams.get("SORTEDBY") != null) {
                sortedBy = configParams.get("SORTEDBY").toString();
            }
            if (configParams.get("SORTORDER") != null) {
                order = Searchable.SortOrder.valueOf(configParams.get("SORTORDER").toString().toUpperCase());
            }
        }
        List<Entity> entities;
        try {
            // Only runtime exceptions from the entity manager are wrapped, under error code
            // IAM-3052201 with the entity name as parameter.
            entities = m_entityMgr.findEntities(ENTITY, criteria, retAttrs, start, end, sortedBy, order);
        } catch (RuntimeException e) {
            String message = LRB.DEFAULT.getString("IAM-3052201", new Object[] { ENTITY });
            UserSearchException exception = new UserSearchException(message, e, "IAM-3052201");
            exception.setParameters(new String[] { ENTITY });
            throw exception;
        }
        List<User> users = new ArrayList<User>(entities.size());
        for (Entity entity : entities) {
            // Users the caller may not view are left out rather than refused, so the list can be
            // shorter than the requested row range.
            if (!isAuthorizationCheckRequired() || isAllowed(entity.getID(), UserActions.VIEW_SEARCH)) {
                users.add(new User(entity.getID(), new HashMap<String, Object>(entity.getAttributes())));
            }
        }
        return users;
    }

    /** The login as stored for the user who signs in under the given login (in any case). */
    public String getUserLogin(String userLogin) throws UserManagerException, AccessDeniedException {
        // Only the login attribute is fetched; the lookup takes the login path, so the value is
        // upper-cased for the search, and no access check is made.
        Set<String> attrs = Collections.singleton(AttributeName.USER_LOGIN.getId());
        return (String) findEntity(userLogin, attrs, true).getAttribute(AttributeName.USER_LOGIN.getId());
    }

    public void modify(User user)
        throws ValidationFailedException, UserModifyException, NoSuchUserException, AccessDeniedException {
        // The existence check comes first, so an unknown key fails with NoSuchUserException before
        // authorization is asked.
        findEntity(user.getEntityId(), null, false);
        checkAccess(Collections.singletonList(user.getEntityId()), UserActions.MODIFY, null);
        try {
            orchestrate(UserManagerConstants.Operations.MODIFY.toString(), user.getEntityId(), user.getAttributes());
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (UserManagerException e) {
            UserModifyException ume = new UserModifyException(e.getMessage(), e.getCause(), e.getErrorCode());
            ume.setParameters(e.getParameters());
            throw ume;
        }
    }

    public void enable(ArrayList<String> userIds, boolean isUserLogin)
        throws ValidationFailedException, UserManagerException, AccessDeniedException {
        // Enable, disable and delete each delegate to changeStatus, pairing the operation name
        // with the authorization action of the same kind.
        changeStatus(UserManagerConstants.Operations.ENABLE.toString(), userIds, isUserLogin, UserActions.ENABLE);
    }

    public void disable(ArrayList<String> userIds, boolean isUserLogin)
        throws ValidationFailedException, UserManagerException, AccessDeniedException {
        changeStatus(UserManagerConstants.Operations.DISABLE.toString(), userIds, isUserLogin, UserActions.DISABLE);
    }

    public void delete(ArrayList<String> userIds, boolean isUserLogin)
        throws ValidationFailedException, UserManagerException, AccessDeniedException {
        changeStatus(UserManagerConstants.Operations.DELETE.toString(), userIds, isUserLogin, UserActions.DELETE);
    }

    public void resetPassword(String userId, boolean isUserLogin, Map<String, Object> controls)
        throws NoSuchUserException, UserManagerException, AccessDeniedException {
        Entity user = findEntity(userId, null, isUserLogin);
        checkAccess(Collections.singletonList(user.getID()), UserActions.RESET_PASSWORD, null);
        // The controls are copied, so the parameter added below never changes the caller's map.
        Map<String, Object> params = controls == null ? new HashMap<String, Object>()
                                                      : new HashMap<String, Object>(controls);
        // the reset-password handlers read the user and the manager from parameter "userInfo"
        params.put("userInfo", new DBUserRepository().getUserAndManagerInfo(
                       (String) user.getAttribute(AttributeName.USER_LOGIN.getId())));
        // an administrator's reset: the password fields handler forces a change at next logon for it
        ContextManager.pushContext();
        // The context pushed above is popped in finally, so the initiator value set here holds
        // only for this orchestration, even when it fails.
        try {
            ContextManager.setValue("passwordchangeinitiator", new ContextAwareString("Admin"));
            orchestrate(UserManagerConstants.Operations.RESET_PASSWORD.toString(), user.getID(), params);
        } finally {
            ContextManager.popContext();
        }
    }

    public String addProxyForUser(String userId, String proxyUserId, Date startDate, Date endDate,
                                  boolean isUserLogin)
        throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException {
        Set<String> attrs = Collections.singleton(AttributeName.USER_LOGIN.getId());
        // isUserLogin applies to both users; only the login is fetched, which proxyParams and the
        // proxy login parameter need.
        Entity user = findEntity(userId, attrs, isUserLogin);
        Entity proxyUser = findEntity(proxyUserId, attrs, isUserLogin);
        // Authorization is checked on the original user only: SELF_ADD_PROXY when the caller is
        // that user, MODIFY otherwise.
        checkAccess(Collections.singletonList(user.getID()), UserActions.MODIFY, UserActions.SELF_ADD_PROXY);
        Map<String, Object> params = proxyParams(user);
        params.put("pxyProxyUserEntityId", proxyUser.getID());
        params.put("pxyProxyUserLogin", proxyUser.getAttribute(AttributeName.USER_LOGIN.getId()));
        params.put("proxystartdate", startDate);
        params.put("proxyenddate", endDate);
        Object result = orchestrate("ADD_PROXY", user.getID(), params);
        // The action's result is turned into the proxy key string; a null result stays null.
        return result == null ? null : result.toString();
    }

    public void updateProxyForUser(long proxyKey, Map<String, Object> attributes)
        throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException {
        updateProxyForUser(String.valueOf(proxyKey), attributes);
    }

    /** The attributes name the original user by "pxyOriginalUserEntityId" (or "pxyoriginaluserkey"). */
    public void updateProxyForUser(String proxyKey, Map<String, Object> attributes)
        throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException {
        // The original user's key comes from the attributes, the first name taking precedence over
        // the second.
        Object userKey = attributes.get("pxyOriginalUserEntityId");
        if (userKey == null) {
            userKey = attributes.get("pxyoriginaluserkey");
        }
        Map<String, Object> params = proxyParams(findEntity(String.valueOf(userKey), null, false));
        checkAccess(Collections.singletonList(String.valueOf(userKey)), UserActions.MODIFY, UserActions.SELF_MODIFY_PROXY);
        // Order matters: the caller's attributes are laid over proxyParams, so they can replace
        // its two entries, and proxykey is put last so the given key always wins. Attributes
        // {pxyoriginaluserkey=5, pxd_end_date=d} with key "12" give pxyOriginalUserEntityId,
        // pxyOrigUserLogin, pxyoriginaluserkey=5, pxd_end_date=d and proxykey="12".
        params.putAll(attributes);
        params.put("proxykey", proxyKey);
        orchestrate("UPDATE_PROXY", String.valueOf(userKey), params);
    }

    public void removeProxy(String userId, long proxyKey, Map<String, Object> bpelMap, boolean isUserLogin)
        throws NoSuchUserException, UserManagerException, AccessDeniedException {
        Entity user = findEntity(userId, null, isUserLogin);
        checkAccess(Collections.singletonList(user.getID()), UserActions.MODIFY, UserActions.SELF_DELETE_PROXY);
        Map<String, Object> params = proxyParams(user);
        // Values from bpelMap go over proxyParams, and proxykey is set last as the decimal string
        // of the key.
        if (bpelMap != null) {
            params.putAll(bpelMap);
        }
        params.put("proxykey", String.valueOf(proxyKey));
        orchestrate("REMOVE_PROXY", user.getID(), params);
    }

    public void removeProxy(String userId, String proxyKey, boolean isUserLogin)
        throws UserManagerException, AccessDeniedException {
        // A key that is not a decimal long throws NumberFormatException before any lookup.
        removeProxy(userId, Long.parseLong(proxyKey), null, isUserLogin);
    }

    public void removeAllProxiesForUser(String userId, boolean isUserLogin)
        throws NoSuchUserException, UserManagerException, AccessDeniedException {
        Entity user = findEntity(userId, null, isUserLogin);
        // Removing all proxies is checked with the same actions as removing one.
        checkAccess(Collections.singletonList(user.getID()), UserActions.MODIFY, UserActions.SELF_DELETE_PROXY);
        orchestrate("REMOVE_ALL_PROXIES", user.getID(), proxyParams(user));
    }

    @SuppressWarnings("unchecked")
    public List<Proxy> getAllProxies(String userId, boolean isUserLogin)
        throws UserManagerException, AccessDeniedException {
        Entity user = findEntity(userId, null, isUserLogin);
        // The list is whatever the GET_ALL_PROXIES action returns, and a null result becomes an
        // empty list.
        checkAccess(Collections.singletonList(user.getID()), UserActions.VIEW_SEARCH, UserActions.SELF_VIEW_PROXY);
        Object result = orchestrate("GET_ALL_PROXIES", user.getID(), proxyParams(user));
        return result == null ? new ArrayList<Proxy>() : (List<Proxy>) result;
    }

    /** The proxies whose period has begun and not ended. */
    public List<Proxy> getCurrentProxies(String userId, boolean isUserLogin)
        throws NoSuchUserException, UserManagerException, AccessDeniedException {
        // One instant serves the whole loop. A proxy counts as current when it has started by now
        // (no start date counts as started) and ends after now (no end date never ends), so a
        // proxy ending exactly now is left out and one starting exactly now is kept.
        Date now = new Date();
        List<Proxy> current = new ArrayList<Proxy>();
        for (Proxy proxy : getAllProxies(userId, isUserLogin)) {
            Date start = (Date) proxy.getAttribute("pxd_start_date");
            Date end = (Date) proxy.getAttribute("pxd_end_date");
            if ((start == null || !start.after(now)) && (end == null || end.after(now))) {
                current.add(proxy);
            }
        }
        return current;
    }

    /** The proxies whose period has ended. */
    public List<Proxy> getPastProxies(String userId, boolean isUserLogin)
        throws UserManagerException, AccessDeniedException {
        Date now = new Date();
        List<Proxy> past = new ArrayList<Proxy>();
        for (Proxy proxy : getAllProxies(userId, isUserLogin)) {
            Date end = (Date) proxy.getAttribute("pxd_end_date");
            // Only a proxy with an end date at or before now is past; one with no end date never
            // is, and one not yet started with no end date appears in neither list.
            if (end != null && !end.after(now)) {
                past.add(proxy);
            }
        }
        return past;
    }

    private Map<String, Object> proxyParams(Entity user) {
        // The login comes from the entity when it was fetched; otherwise the whole user is loaded
        // again by key to read it.
        Object login = user.getAttribute(AttributeName.USER_LOGIN.getId());
        if (login == null) {
            login = m_entityMgr.findEntity(ENTITY, user.getID()).getAttribute(AttributeName.USER_LOGIN.getId());
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pxyOriginalUserEntityId", user.getID());
        params.put("pxyOrigUserLogin", login);
        return params;
    }

    private void changeStatus(String operation, ArrayList<String> userIds, boolean isUserLogin, Actions action)
        throws ValidationFailedException, UserManagerException, AccessDeniedException {
        List<String> keys = new ArrayList<String>(userIds.size());
        for (String userId : userIds) {
            // Every id is resolved before anything else, so one unknown user fails the call before
            // any check or change.
            keys.add(findEntity(userId, null, isUserLogin).getID());
        }
        // Access is checked for all users before any orchestration, and the first refused user
        // stops the whole call.
        checkAccess(keys, action, null);
        try {
            // A single user goes through orchestrate; several go into one bulk orchestration whose
            // parameter array holds one empty map per user, in the order of the keys.
            if (keys.size() == 1) {
                orchestrate(operation, keys.get(0), new HashMap<String, Object>());
                return;
            }
            EntityOrchestration target = new EntityOrchestration(ENTITY, keys.toArray(new String[keys.size()]));
            BulkOrchestration orchestration = new BulkOrchestration(operation, true, target);
            HashMap<?, ?>[] params = new HashMap<?, ?>[keys.size()];
            for (int i = 0; i < params.length; i++) {
                params[i] = new HashMap<String, Serializable>();
            }
            orchestration.setBulkParameters(params);
            run(orchestration);
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        }
    }

    /** Runs an orchestration of the operation on one user; gives back the result of its action. */
    private Object orchestrate(String operation, String userKey, Map<String, Object> attributes)
        throws UserManagerException {
        Orchestration orchestration = new Orchestration(operation, true, new EntityOrchestration(ENTITY, userKey));
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            // Each value passes through UserManagerUtils.getSerializable before it becomes an
            // orchestration parameter.
            orchestration.addParameter(entry.getKey(), UserManagerUtils.getSerializable(entry.getValue()));
        }
        return run(orchestration);
    }

    private Object run(Orchestration orchestration) throws UserManagerException {
        OrchestrationResult result = m_orchEngine.orchestrate(orchestration);
        // A compensated process counts as failed. A kernel validation failure is rethrown as it is
        // for callers to convert; any other reason becomes a UserManagerException with its message
        // and error information, and a null message when the engine gives no reason.
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()
            || OrchestrationEngine.ProcessStatus.COMPENSATED == result.getProcessStatus()) {
            Throwable reason = m_orchEngine.getFailureReason(result.getProcessId());
            if (reason instanceof oracle.iam.platform.kernel.ValidationFailedException) {
                throw (oracle.iam.platform.kernel.ValidationFailedException) reason;
            }
            UserManagerException e = new UserManagerException(reason == null ? null : reason.getMessage(), reason);
            e.copyErrorInfo(reason instanceof Exception ? (Exception) reason : null);
            throw e;
        }
        // On success the result of the operation's action is returned; callers handle a null
        // result.
        return result.getResult();
    }

    /** The user by key, or by login (compared in upper case; a login must match exactly one user). */
    private Entity findEntity(String userId, Set<String> attrs, boolean isUserLogin)
        throws NoSuchUserException {
        Entity entity = null;
        if (isUserLogin) {
            // A null or empty login skips the search and fails at once. The login is upper-cased
            // for an exact match, so "jdoe" searches for "JDOE"; zero or several matches both give
            // IAM-3050023.
            if (userId != null && userId.length() > 0) {
                SearchCriteria filter = new SearchCriteria(AttributeName.USER_LOGIN.getId(), userId.toUpperCase(),
                                                           SearchCriteria.Operator.EQUAL);
                List<Entity> found = m_entityMgr.findEntities(ENTITY, filter, attrs, 1, -1, null, null);
                entity = found.size() == 1 ? found.get(0) : null;
            }
            if (entity == null) {
                throw noSuchUser("IAM-3050023", userId);
            }
            return entity;
        }
        try {
            entity = m_entityMgr.findEntity(ENTITY, userId, attrs);
        } catch (NoSuchEntityException e) {
            entity = null;
        }
        if (entity == null) {
            throw noSuchUser("IAM-3050021", userId);
        }
        return entity;
    }

    private static NoSuchUserException noSuchUser(String errorCode, String userId) {
        // The user id is both the message argument and the exception's parameters.
        String[] errData = { userId };
        NoSuchUserException e = new NoSuchUserException(
            UserManagerUtils.getErrorMessage(LRB.DEFAULT.getString(errorCode, (Object[]) errData), errorCode, errData),
            errorCode);
        e.setParameters(errData);
        return e;
    }

    private void checkAccess(String userKey) throws AccessDeniedException {
        // Applies the view action only; used by the single-user reads, with its own error code
        // IAM-3054126.
        if (isAuthorizationCheckRequired() && !isAllowed(userKey, UserActions.VIEW_SEARCH)) {
            AccessDeniedException ade = new AccessDeniedException(LRB.DEFAULT.getString("IAM-3054126"));
            ade.setErrorCode("IAM-3054126");
            throw ade;
        }
    }

    /**
     * Refuses the operation unless the signed-in user may take it on each of the users: on himself by
     * the self action, where the operation has one, on another by the administrator's action.
     */
    private void checkAccess(List<String> userKeys, Actions action, Actions selfAction) throws AccessDeniedException {
        if (!isAuthorizationCheckRequired()) {
            return;
        }
        // The signed-in user's key is read once. With caller key "7", keys ["7", "9"], MODIFY and
        // SELF_ADD_PROXY, user 7 is checked for SELF_ADD_PROXY and user 9 for MODIFY; without a
        // self action every user is checked for the main action.
        String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        for (String userKey : userKeys) {
            Actions taken = selfAction != null && userKey.equals(loggedUserKey) ? selfAction : action;
            if (!isAllowed(userKey, taken)) {
                // The error data carry the caller, the refused action, the user key and "user", so
                // the message names what was refused.
                Object[] data = { ContextManager.getOIMUser(), taken, userKey, ENTITY.toLowerCase() };
                AccessDeniedException ade = new AccessDeniedException(LRB.DEFAULT.getString("IAM-3054101", data));
                ade.setErrorCode("IAM-3054101");
                ade.setErrorData(data);
                throw ade;
            }
        }
    }

    /** Whether the signed-in user may take the action on the user. */
    private boolean isAllowed(String userKey, Actions action) {
        AuthorizationService authz = Platform.getService(AuthorizationService.class);
        // Asks the authorization service, looked up on each call, whether the signed-in user may
        // take the action on the user resource of that key; a null result counts as refused.
        AuthorizationResult result = authz.hasAccess(
            (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()), PolicyConstants.Resources.USER,
                                                     userKey, action);
        return result != null && result.isAllowed();
    }
}

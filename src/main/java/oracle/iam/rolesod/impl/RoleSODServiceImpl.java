/*
 * Reads, stores and annotates role SOD conflict records through the persistence session, and each
 * service method first checks the logged-in user's permission on the request involved. The two
 * read methods select RoleSODConflict records by request ID, the second also by requested role and
 * user. Both then fill in each record's user and role GUIDs through the user and role manager
 * services. The two write methods run a callback in a new transaction, take a unit of work from
 * getUnitOfWork and write their changes, marking the transaction rollback-only on failure. Each
 * service method logs failures with getPrintableStackTrace and wraps them in
 * RoleSODServiceException.
 */
package oracle.iam.rolesod.impl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.Request;
import oracle.iam.rolesod.api.RoleSODService;
import oracle.iam.rolesod.exception.AccessDeniedException;
import oracle.iam.rolesod.exception.RoleSODServiceException;
import oracle.iam.rolesod.resources.LRB;
import oracle.iam.rolesod.vo.RoleSODConflict;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.TransactionDefinition;

public class RoleSODServiceImpl implements RoleSODService {
    @Override
    public RoleSODConflict[] getSODConflicts(final String requestID) throws RoleSODServiceException,
                                                                            AccessDeniedException {
        try {
            // The refusal is thrown inside the try block, so the catch below sees it like any
            // other failure.
            if (!checkPermissionsOnRequest(requestID)) {
                RoleSODLogger.LOGGER.log(Level.SEVERE, "IAM-2070011");
                throw new AccessDeniedException(LRB.DEFAULT.getString("IAM-2070011"));
            }
            // This overload reads straight from the session and returns every conflict of the
            // request, whatever its user or role.
            final Session session = Platform.getToplinkSession();
            final ExpressionBuilder builder = new ExpressionBuilder();
            final Expression expression = builder.get("requestID").equal(requestID);
            final Vector<RoleSODConflict> conflicts =
                session.readAllObjects(RoleSODConflict.class, expression);
            // A null result is passed back as null rather than as an empty array, while an empty
            // Vector yields an empty array.
            if (conflicts == null) {
                return null;
            }
            UserManagerInternal usrMgmt =
                Platform.getService(UserManagerInternal.class);
            RoleManagerInternal roleMgmt =
                Platform.getService(RoleManagerInternal.class);
            // Each conflict triggers up to three lookups, one for the user and one for each role
            // key, so 10 conflicts can cost 30 service calls. A null key skips its lookup and
            // leaves that GUID field untouched.
            for (RoleSODConflict roleSODConflict : conflicts) {
                Long userKey = roleSODConflict.getUserKey();
                if (userKey != null) {
                    final String userGUID = getUserGUID(userKey, usrMgmt);
                    roleSODConflict.setUserGUID(userGUID);
                }
                Long requestedRoleKey = roleSODConflict.getRequestedRole();
                if (requestedRoleKey != null) {
                    final String roleGUID = getRoleGUID(requestedRoleKey, roleMgmt);
                    roleSODConflict.setRequestedRoleGUID(roleGUID);
                }
                Long conflictingRoleKey = roleSODConflict.getConflictingWith();
                if (conflictingRoleKey != null) {
                    final String roleGUID = getRoleGUID(conflictingRoleKey, roleMgmt);
                    roleSODConflict.setConflictingRoleGUID(roleGUID);
                }
            }
            return conflicts.toArray(new RoleSODConflict[conflicts.size()]);
        } catch (Exception ex) {
            // Any Exception from the check, the read or a GUID lookup is logged with its full
            // stack trace text and rethrown as RoleSODServiceException.
            RoleSODLogger.LOGGER.log(Level.SEVERE, "IAM-2070012",
                       new Object[] { getPrintableStackTrace(ex) });
            throw new RoleSODServiceException(ex);
        }
    }

    @Override
    public void storeSODConflicts(final RoleSODConflict[] conflicts) throws RoleSODServiceException,
                                                                            AccessDeniedException {
        final OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        // The propagation is set before executeTransaction so that the callback runs in a
        // transaction of its own, and its rollback does not undo the caller's work.
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {
            public void processWithoutResult(final TransactionStatus txStatus) throws Throwable {
                try {
                    // Permission is checked against each distinct request among the conflicts; an
                    // empty array throws ArrayIndexOutOfBoundsException, which becomes a rollback.
                    if (!checkPermissionsOnRequest(conflicts[0].getRequestID())) {
                        RoleSODLogger.LOGGER.log(Level.SEVERE, "IAM-2070011");
                        throw new AccessDeniedException(LRB.DEFAULT.getString("IAM-2070011"));
                    }
                    // The set is seeded with the first request ID, already checked above, and
                    // Set.add returns false for a repeat, which short-circuits the check. For
                    // request IDs R1, R1, R2 the check runs twice: once for R1 before the loop and
                    // once for R2 inside it.
                    final Set<String> checkedRequests = new HashSet<String>();
                    checkedRequests.add(conflicts[0].getRequestID());
                    for (final RoleSODConflict conflict : conflicts) {
                        if (checkedRequests.add(conflict.getRequestID()) &&
                            !checkPermissionsOnRequest(conflict.getRequestID())) {
                            RoleSODLogger.LOGGER.log(Level.SEVERE, "IAM-2070011");
                            throw new AccessDeniedException(LRB.DEFAULT.getString("IAM-2070011"));
                        }
                    }
                    final Session session = Platform.getToplinkSession();
                    final UnitOfWork work = getUnitOfWork(session);
                    // writeChanges sends the registered conflicts to the database within the
                    // current transaction, and the commit is left to the surrounding transaction.
                    work.registerAllObjects(Arrays.asList(conflicts));
                    work.writeChanges();
                } catch (Exception e) {
                    // Marking the transaction rollback-only before rethrowing keeps anything
                    // already written in this transaction from being committed.
                    txStatus.setRollbackOnly();
                    RoleSODLogger.LOGGER.log(Level.SEVERE, "IAM-2070019",
                               new Object[] { getPrintableStackTrace(e) });
                    throw new RoleSODServiceException(e);
                }
            }
        });
    }

    /**
     * Reuses the unit of work already active on the session, so the work joins whatever that unit
     * tracks, and acquires a new one only when none is active.
     */
    private static UnitOfWork getUnitOfWork(final Session session) {
        UnitOfWork work = session.getActiveUnitOfWork();
        if (work == null) {
            work = session.acquireUnitOfWork();
        }
        return work;
    }

    @Override
    public RoleSODConflict[] getSODConflicts(final String requestID, final long userKey,
                                             final long roleKey) throws RoleSODServiceException,
                                                                        AccessDeniedException {
        try {
            if (!checkPermissionsOnRequest(requestID)) {
                RoleSODLogger.LOGGER.log(Level.SEVERE, "IAM-2070011");
                throw new AccessDeniedException(LRB.DEFAULT.getString("IAM-2070011"));
            }
            final Session session = Platform.getToplinkSession();
            // Unlike the request-only overload, this one reads through the unit of work instead of
            // directly from the session.
            final UnitOfWork work = getUnitOfWork(session);
            final ExpressionBuilder builder = new ExpressionBuilder();
            final Expression expression1 = builder.get("requestID").equal(requestID);
            final Expression expression2 = builder.get("requestedRole").equal(roleKey);
            Expression expression3 = null;
            // A user key of -1 selects conflicts that have no user
            if (userKey == -1L) {
                expression3 = builder.get("userKey").equal((Object)null);
            } else {
                expression3 = builder.get("userKey").equal(userKey);
            }
            // The three filters are combined with AND. For request R1, role key 5 and user key -1,
            // the query selects conflicts of R1 whose requested role is 5 and whose user key is
            // null, because equal with null becomes IS NULL.
            Expression expression = expression1.and(expression2);
            expression = expression.and(expression3);
            final Vector<RoleSODConflict> conflicts =
                work.readAllObjects(RoleSODConflict.class, expression);
            if (conflicts == null) {
                return null;
            }
            final UserManagerInternal usrMgmt =
                Platform.getService(UserManagerInternal.class);
            final RoleManagerInternal roleMgmt =
                Platform.getService(RoleManagerInternal.class);
            // The GUIDs are filled in the same way as in the request-only overload, with up to
            // three lookups per conflict.
            for (final RoleSODConflict roleSODConflict : conflicts) {
                final Long userKeyTmp = roleSODConflict.getUserKey();
                if (userKeyTmp != null) {
                    final String userGUID = getUserGUID(userKeyTmp, usrMgmt);
                    roleSODConflict.setUserGUID(userGUID);
                }
                final Long requestedRoleKey = roleSODConflict.getRequestedRole();
                if (requestedRoleKey != null) {
                    final String roleGUID = getRoleGUID(requestedRoleKey, roleMgmt);
                    roleSODConflict.setRequestedRoleGUID(roleGUID);
                }
                final Long conflictingRoleKey = roleSODConflict.getConflictingWith();
                if (conflictingRoleKey != null) {
                    final String roleGUID = getRoleGUID(conflictingRoleKey, roleMgmt);
                    roleSODConflict.setConflictingRoleGUID(roleGUID);
                }
            }
            return conflicts.toArray(new RoleSODConflict[conflicts.size()]);
        } catch (Exception ex) {
            RoleSODLogger.LOGGER.log(Level.SEVERE, "IAM-2070012",
                       new Object[] { getPrintableStackTrace(ex) });
            throw new RoleSODServiceException(ex);
        }
    }

    /**
     * Any non-null, non-empty permission string grants access and its content is not examined, so
     * null or "" gives false.
     */
    private boolean checkPermissionsOnRequest(final String requestID) throws Exception {
        final RequestRepository requestRepository = RequestRepository.getInstance();
        final Request request = requestRepository.getRequest(requestID);
        final RequestEngine engine = RequestEngine.getfeatureEngine();
        final String permission = engine.loginUserPermissionsOnRequest(request);
        if (permission != null && !permission.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Asks the role service for the role's LDAP GUID attribute alone, looked up by role key, and
     * casts the value to String.
     */
    private String getRoleGUID(final long roleKey, final RoleManagerInternal roleMgmt) throws Exception {
        final Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(RoleManagerConstants.ROLE_LDAP_GUID);
        final Role role = roleMgmt.getDetails(RoleManagerConstants.ROLE_KEY, Long.valueOf(roleKey), retAttrs);
        return (String)role.getAttribute(RoleManagerConstants.ROLE_LDAP_GUID);
    }

    /**
     * The same lookup for users, keyed by the usr_key attribute and returning only the LDAP GUID.
     */
    private String getUserGUID(final long userKey, final UserManagerInternal usrMgmt) throws Exception {
        final Set<String> retAttrs = new HashSet<String>();
        retAttrs.add("LDAP GUID");
        final User usr = usrMgmt.getDetails("usr_key", Long.valueOf(userKey), retAttrs);
        return (String)usr.getAttribute("LDAP GUID");
    }

    @Override
    public void updateApproverComment(final String requestID, final String approverComment) throws RoleSODServiceException,
                                                                                                  AccessDeniedException {
        final OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {
            public void processWithoutResult(final TransactionStatus txStatus) throws Throwable {
                try {
                    if (!checkPermissionsOnRequest(requestID)) {
                        RoleSODLogger.LOGGER.log(Level.SEVERE, "IAM-2070011");
                        throw new AccessDeniedException(LRB.DEFAULT.getString("IAM-2070011"));
                    }
                    final Session session = Platform.getToplinkSession();
                    final ExpressionBuilder builder = new ExpressionBuilder();
                    final Expression expression =
                        builder.get("requestID").equal(requestID);
                    final Vector<RoleSODConflict> conflicts =
                        session.readAllObjects(RoleSODConflict.class, expression);
                    final UnitOfWork uow = getUnitOfWork(session);
                    // Registering the objects returns working clones. The comment must be set on
                    // those clones so that the unit of work detects the change and writes it.
                    final Vector<RoleSODConflict> conflictsClone = uow.registerAllObjects(conflicts);
                    if (conflicts == null) {
                        return;
                    }
                    // Every conflict of the request gets the same approverComment. With no
                    // conflicts nothing changes, and writeChanges has nothing to send.
                    for (final RoleSODConflict roleSODConflict : conflictsClone) {
                        roleSODConflict.setApproverComment(approverComment);
                    }
                    uow.writeChanges();
                } catch (Exception ex) {
                    txStatus.setRollbackOnly();
                    RoleSODLogger.LOGGER.log(Level.SEVERE, "IAM-2070020",
                               new Object[] { getPrintableStackTrace(ex) });
                    throw new RoleSODServiceException(ex);
                }
            }
        });
    }

    /**
     * Renders the exception and its cause chain as one string, so that it can be passed as a log
     * parameter.
     */
    public static String getPrintableStackTrace(final Exception e) {
        final StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}

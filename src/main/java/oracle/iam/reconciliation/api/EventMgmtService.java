package oracle.iam.reconciliation.api;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import oracle.iam.reconciliation.exception.EventManagementException;
import oracle.iam.reconciliation.vo.Account;
import oracle.iam.reconciliation.vo.Organization;
import oracle.iam.reconciliation.vo.ReconEvent;
import oracle.iam.reconciliation.vo.ReconEventData;
import oracle.iam.reconciliation.vo.ReconHistory;
import oracle.iam.reconciliation.vo.ReconSearchCriteria;
import oracle.iam.reconciliation.vo.ReconTargetAttribute;
import oracle.iam.reconciliation.vo.Role;
import oracle.iam.reconciliation.vo.RoleHierarchy;
import oracle.iam.reconciliation.vo.RoleMember;
import oracle.iam.reconciliation.vo.User;

/**
 * The management of reconciliation events: their search, what matching found for them and what
 * they are linked to, their data and history, actions taken on events in bulk, and the creation
 * or link of the user, account or other entity an event stands for.
 */
public interface EventMgmtService {

    /** The number of events that the criteria find. */
    long getSearchCount(ReconSearchCriteria srchCrit);

    /** A page of the events that the criteria find, in the order of the attributes given. */
    List<ReconEvent> search(ReconSearchCriteria searchParams, Vector order, boolean ascOrderFlag, int minIndex, int size);

    /** Assigns the event to a user or a role to act on it by hand. */
    @Deprecated
    boolean assignEvent(long eventid, String usrLogin, long usrKey, long grpKey);

    /** Runs the action named on the events given (or on those the action selects when none are given). */
    void performBulkAction(String actionName, HashMap actionParams, List reconEvents) throws EventManagementException;

    /** Runs the action named on the events given (or on those the action selects when none are given). */
    void performBulkAction(String actionName, HashMap actionParams, List reconEvents, String actionPerformed)
        throws EventManagementException;

    /**
     * Every user that matching found for the event, as against the one it is linked to. The event
     * is known only by its key.
     */
    List<User> getMatchedUsersForEvent(long eventid);

    /**
     * The user the event is linked to, rather than one that matching merely found.
     */
    User getLinkedUserForEvent(long eventid);

    /**
     * The organization the event is linked to, rather than one that matching merely found.
     */
    Organization getLinkedOrgForEvent(long eventid);

    /**
     * The account the event is linked to, rather than one that matching merely found.
     */
    Account getLinkedAccountForEvent(long eventid);

    /**
     * Every organization that matching found for the event.
     */
    List<Organization> getMatchedOrgsForEvent(long eventid);

    /**
     * Every account that matching found for the event.
     */
    List<Account> getMatchedAccountsForEvent(long eventid);

    /**
     * The history of what has been done with the event, by its key.
     */
    List<ReconHistory> getReconHistoryForEvent(long eventid);

    /** The data that the event brought: its attributes, child table rows and values by locale. */
    ReconEventData getReconEventData(ReconEvent evt) throws EventManagementException;

    /** The mapped attributes of the event with the values of its staging row. */
    List<ReconTargetAttribute> getTargetAttrDetailsCollection(ReconEvent evt);

    /** Creates the user of the event. */
    void createUser(long eventId, String modifiersName, String linkSrc, String actionPerformed)
        throws EventManagementException;

    /** Creates the account of the event for the owner (user or organization) given. */
    void createAccount(long eventId, long ownerKey, String ownerType, String modifiersName, String linkSrc,
                       String actionPerformed, boolean ServiceAccount) throws EventManagementException;

    /** Links the event to the user of the key given. */
    void establishUserLink(long eventId, long usrKey, String modifiersName, String linkSrc, String actionPerformed)
        throws EventManagementException;

    /** Links the event to the account (process instance) of the key given. */
    void establishAccountLink(long eventId, long orcKey, String modifiersName, String linkSrc, String actionPerformed)
        throws EventManagementException;

    /**
     * These role lookups follow the user, organization and account lookups above: matched roles,
     * role members and role hierarchies, by event key.
     */
    List<Role> getMatchedRolesForEvent(long EventID);

    List<RoleMember> getMatchedRoleMembersForEvent(long EventID);

    List<RoleHierarchy> getMatchedRoleHierarchiesForEvent(long EventID);

    /**
     * The role, role member or role hierarchy the event is linked to, as against those that
     * matching found.
     */
    Role getLinkedRoleForEvent(long eventId);

    RoleMember getLinkedRoleMemberForEvent(long eventId);

    RoleHierarchy getLinkedRoleHierarchyForEvent(long eventId);

    /** Links the event to the entity (user, organization or role) of the key given. */
    void establishLink(long eventId, long key, String linkSrc, String actionPerformed);
}

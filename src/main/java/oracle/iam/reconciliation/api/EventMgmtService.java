package oracle.iam.reconciliation.api;

import java.util.HashMap;
import java.util.List;

import oracle.iam.reconciliation.exception.EventManagementException;

/**
 * The management of reconciliation events: actions taken on events in bulk, and the links of an
 * event to the user or the account it stands for.
 */
public interface EventMgmtService {

    /** Runs the action named on the events given (or on those the action selects when none are given). */
    void performBulkAction(String actionName, HashMap actionParams, List reconEvents, String actionPerformed)
        throws EventManagementException;

    /** Links the event to the account (process instance) of the key given. */
    void establishAccountLink(long eventId, long orcKey, String modifiersName, String linkSrc, String actionPerformed)
        throws EventManagementException;

    /** Links the event to the entity (user, organization or role) of the key given. */
    void establishLink(long eventId, long key, String linkSrc, String actionPerformed);
}

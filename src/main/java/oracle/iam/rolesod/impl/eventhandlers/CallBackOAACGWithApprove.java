/*
 * Post-process handler that tells OAACG that all SoD conflicts found for the request were
 * approved. It inherits applicability, conflict lookup and the web-service call from
 * CallBackOAACG. The bulk execute returns null, and cancel, compensate and initialize do nothing.
 */
package oracle.iam.rolesod.impl.eventhandlers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.rolesod.utils.RoleSODUtils;
import oracle.iam.rolesod.vo.RoleSODConflict;

public class CallBackOAACGWithApprove extends CallBackOAACG implements PostProcessHandler, ConditionalEventHandler {
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {}

    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
    try {
            RoleSODConflict[] conflicts = getSODIssueIDS(orchestration);
            // With no conflicts there is nothing to report, so an empty result is returned without
            // calling OAACG.
            if ((conflicts == null) || (conflicts.length == 0)) {
                RoleSODLogger.LOGGER.log(Level.INFO, "IAM-2070006");
                return new EventResult();
            }  
            String approverComment = "";
            String[] issueIDs = new String[conflicts.length];
            int i = 0;
            // Issue IDs are collected in conflict order, and the comment sent is the last
            // conflict's approver comment. For example, comments "a" then "b" send "b".
            for (RoleSODConflict roleSODConflict : conflicts) {
                    issueIDs[(i++)] = roleSODConflict.getIssueID();
                    approverComment = roleSODConflict.getApproverComment();
            }
            
            RoleSODLogger.LOGGER.log(Level.INFO, "IAM-2070009", new Object[] { Arrays.asList(issueIDs).toString() });            
            callOAACGWithDecsion(issueIDs, "APPROVED", approverComment);
        } catch (Exception e) {
            // Any failure, including one from the web-service call, is logged with its stack trace
            // and rethrown as EventFailedException, carrying the original message and cause.
            RoleSODLogger.LOGGER.log(Level.SEVERE, "IAM-2070007", new Object[] { RoleSODUtils.getPrintableStackTrace(e) });
            throw new EventFailedException(null, e.getMessage(), null, null, e);
        }
        return new EventResult();
    }

    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return null;
    }

    public void initialize(HashMap<String, String> parameters) {}
}

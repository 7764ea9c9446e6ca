/*
 * Finalization handler that tells OAACG the SoD conflicts of a request were rejected. It narrows
 * the inherited applicability to Assign Roles, Create User and Self Assign Roles requests and to
 * targets that carry roles. finalize then looks up the conflicts and sends their issue IDs with a
 * REJECTED decision through CallBackOAACG. The bulk finalize and initialize do nothing.
 */
package oracle.iam.rolesod.impl.eventhandlers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.OAACGConfig;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.FinalizationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.Request;
import oracle.iam.rolesod.utils.RoleSODUtils;
import oracle.iam.rolesod.vo.RoleSODConflict;

public class CallBackOAACGWithReject extends CallBackOAACG implements FinalizationHandler, ConditionalEventHandler {
    /**
     * Uses the same gate as the base class, with two more conditions. The request's model must be
     * one of the three role-granting models. The target must be BulkRequest or RoleUser, or User
     * with a Roles parameter; any other target type, or a failed request lookup, gives false.
     */
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        OAACGConfig oaacgConf = Platform.getConfiguration().getOAACGConfig();
        if (oaacgConf.isSodEnabled()) {
            long requestKey = getRequestKey();
            if (requestKey == -1)
                return false;
            try {
                RequestRepository requestRepository = RequestRepository.getInstance();
                Request request = requestRepository.getRequest(requestKey);
                if (!(request.getRequestModelName().equals("Assign Roles") || request.getRequestModelName().equals("Create User") || request.getRequestModelName().equals("Self Assign Roles")))
                    return false;
                if (orchestration.getTarget().getType().equalsIgnoreCase("BulkRequest"))
                    return true;
                if (orchestration.getTarget().getType().equalsIgnoreCase("RoleUser"))
                    return true;
                if (orchestration.getTarget().getType().equalsIgnoreCase("User"))
                    if ( orchestration.getParameters().get("Roles") == null)
                        return false;
                    else 
                        return true;
                return false;
            } catch (RequestServiceException e) {
                return false;
            }
        } else
            return false;
    }   
    public void finalize(long processId, long eventId, Orchestration orchestration) {
        try {
            // getRequestKey reads the context again at finalization time, so the key comes from
            // whatever context is current then.
            long requestKey = getRequestKey();
            RequestRepository requestRepository = RequestRepository.getInstance();
            Request request = requestRepository.getRequest(requestKey); 
            RoleSODConflict[] conflicts = getSODIssueIDS(orchestration);
            // No conflicts means no call to OAACG; the handler only logs and returns.
            if ((conflicts == null) || (conflicts.length == 0)) {
                RoleSODLogger.LOGGER.log(Level.INFO, "IAM-2070006");
                return;
            }
            String approverComment = "";
            String[] issueIDs = new String[conflicts.length];
            int i = 0;
            // As in the approve handler, the last conflict's approver comment is the one sent
            // alongside all the issue IDs.
            for (RoleSODConflict roleSODConflict : conflicts) {
                    issueIDs[(i++)] = roleSODConflict.getIssueID();
                    approverComment = roleSODConflict.getApproverComment();
            }
            RoleSODLogger.LOGGER.log(Level.INFO, "IAM-2070010", new Object[] { Arrays.asList(issueIDs).toString() });            
            callOAACGWithDecsion(issueIDs, "REJECTED", approverComment);
        } catch (Exception e) {
            // Failures are logged with the stack trace and rethrown as EventFailedException, with
            // the original exception as the cause.
            RoleSODLogger.LOGGER.log(Level.SEVERE,  "IAM-2070007", new Object[] { RoleSODUtils.getPrintableStackTrace(e) });
            throw new EventFailedException(null, e.getMessage(), null, null, e);
        }
    }
    public void finalize(long processId, long eventId, BulkOrchestration orchestration) {}
    public void initialize(HashMap<String, String> parameters) {}
}

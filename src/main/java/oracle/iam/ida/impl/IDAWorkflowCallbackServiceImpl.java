/*
 * Applies workflow task events (assign, complete, expire, escalate, proxy, claim, route, release)
 * to policy violations, their task records and their remediators. Each callback works through
 * three internal managers that are looked up from the Platform on first use and cached in fields.
 * Callbacks whose effect depends on status read the violation by id first, then update its status
 * and action, then the task records or the remediator. Every callback logs and rethrows
 * InvalidArgumentException unchanged and turns any other exception into an IDAEngineException
 * built by IDAUtil; exit is traced only on success.
 */
package oracle.iam.ida.impl;

import java.util.List;
import java.util.logging.Logger;

import oracle.iam.ida.api.IDAWorkflowCallbackService;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.internal.api.PolicyViolationManagerInternal;
import oracle.iam.ida.internal.api.RemediatorManagerInternal;
import oracle.iam.ida.internal.api.TaskPolicyViolationManagerInternal;
import oracle.iam.ida.internal.impl.IDAUtil;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.TaskPolicyViolation;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

public class IDAWorkflowCallbackServiceImpl implements IDAWorkflowCallbackService {

    private static final String CLASSNAME = IDAWorkflowCallbackServiceImpl.class.getName();
    private Logger logger = SuperLogger.getLogger();

    private PolicyViolationManagerInternal policyViolationManagerInternal;
    private TaskPolicyViolationManagerInternal taskPolicyViolationManagerInternal;
    private RemediatorManagerInternal remediationManagerInternal;

    /**
     * Looks the manager up from the Platform only while the field is null and reuses it
     * afterwards; the next two getters follow the same pattern.
     */
    private PolicyViolationManagerInternal getPolicyViolationManagerInternal() {
        if (policyViolationManagerInternal == null) {
            policyViolationManagerInternal =
                    Platform.getService(PolicyViolationManagerInternal.class);
        }
        return policyViolationManagerInternal;
    }

    private TaskPolicyViolationManagerInternal getTaskPolicyViolationManagerInternal() {
        if (taskPolicyViolationManagerInternal == null) {
            taskPolicyViolationManagerInternal =
                    Platform.getService(TaskPolicyViolationManagerInternal.class);
        }
        return taskPolicyViolationManagerInternal;
    }

    private RemediatorManagerInternal getRemediatorManagerInternal() {
        if (remediationManagerInternal == null) {
            remediationManagerInternal =
                    Platform.getService(RemediatorManagerInternal.class);
        }
        return remediationManagerInternal;
    }

    @Override
    public void assignPolicyViolationCallback(String policyViolationId, String taskIdentifier, String remediator, String remediatorType) throws Exception {
        String METHODNAME = "assignPolicyViolationCallback";
        logger.entering(CLASSNAME, METHODNAME);
        try {
            //Build the TaskPolicyViolation to create
            TaskPolicyViolation taskPolicyViolation = new TaskPolicyViolation();
            // The task record is built before the violation is read, but it is created only when
            // the violation exists; an unknown id leaves no task record and no remediator.
            taskPolicyViolation.setPolicyViolationId(policyViolationId);
            taskPolicyViolation.setTaskId(taskIdentifier);
            taskPolicyViolation.setTaskStatus(TaskPolicyViolation.TASK_ASSIGNED_STATUS);
            //Get the policyViolation to check its status
            PolicyViolation violation = getPolicyViolationManagerInternal().getDetails(policyViolationId, null);
            if (violation != null) {
                //If the policy violation is not yet assigned, mark it ASSIGNED
                if (!PolicyViolation.Status.ASSIGNED.equals(violation.getStatus())) {
                    // The violation is rewritten only when it is not already ASSIGNED, so a second
                    // task for the same violation adds its own task record without changing the
                    // violation. Any other status, CLOSED included, becomes ASSIGNED.
                    violation.setAction(PolicyViolation.Action.ASSIGN);
                    violation.setStatus(PolicyViolation.Status.ASSIGNED);
                    getPolicyViolationManagerInternal().modify(violation);
                }
                // The record carries TASK_ASSIGNED_STATUS, which completePolicyViolationCallback
                // later looks for when it completes the task.
                getTaskPolicyViolationManagerInternal().create(taskPolicyViolation);
                // assign the remediator to the policyViolation
                getRemediatorManagerInternal().assignRemediator(remediator, remediatorType, policyViolationId);
            }
        } catch (InvalidArgumentException iae) {
            // Log and rethrow
            logger.throwing(CLASSNAME, METHODNAME, iae);
            throw iae;
        } catch (Exception e) {
            IDAEngineException ex =
                IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }
        logger.exiting(CLASSNAME, METHODNAME);
    }

    @Override
    public void completePolicyViolationCallback(String policyViolationId, String taskIdentifier) throws Exception {
        String METHODNAME = "completePolicyViolationCallback";
        logger.entering(CLASSNAME, METHODNAME);
        try {
            // get the policyViolation and call modify only if the policyViolation status is not CLOSED
            PolicyViolation violation = getPolicyViolationManagerInternal().getDetails(policyViolationId, null);
            // An unknown violation id changes nothing, not even the task records.
            if (violation != null) {
                // A CLOSED violation keeps its status, but its task records are still completed
                // below.
                if (!PolicyViolation.Status.CLOSED.equals(violation.getStatus())) {
                    violation.setAction(PolicyViolation.Action.COMPLETE);
                    violation.setStatus(PolicyViolation.Status.REMEDIATION_COMPLETED);
                    getPolicyViolationManagerInternal().modify(violation);
                }
                // modify the status of the task policyViolation to completed
                SearchCriteria sc = new SearchCriteria(TaskPolicyViolation.ATTRIBUTE.TASK_ID.getId(), taskIdentifier, SearchCriteria.Operator.EQUAL);
                // Task records are found by task id alone, so every record with that task id is
                // updated, whichever violation it refers to.
                List<TaskPolicyViolation> pvTasks = getTaskPolicyViolationManagerInternal().search(sc, null, null);
                for (TaskPolicyViolation taskPV : pvTasks) {
                    // Only records still in assigned status are changed, so repeating the callback
                    // does not modify them again.
                    if (TaskPolicyViolation.TASK_ASSIGNED_STATUS.equals(taskPV.getTaskStatus())) {
                        taskPV.setTaskStatus(TaskPolicyViolation.TASK_COMPLETED_STATUS);
                        getTaskPolicyViolationManagerInternal().modify(taskPV);
                    }
                }
            }
        } catch (InvalidArgumentException iae) {
            // Log and rethrow
            logger.throwing(CLASSNAME, METHODNAME, iae);
            throw iae;
        } catch (Exception e) {
            IDAEngineException ex =
                IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }
        logger.exiting(CLASSNAME, METHODNAME);
    }

    @Override
    public void expirePolicyViolationCallback(String policyViolationId, String taskIdentifier) throws Exception {
        String METHODNAME = "expirePolicyViolationCallback";
        logger.entering(CLASSNAME, METHODNAME);
        try {
            // get the policyViolation and call modify only if the policyViolation status is not CLOSED
            PolicyViolation violation = getPolicyViolationManagerInternal().getDetails(policyViolationId, null);
            if (violation != null) {
                // Any status other than CLOSED, including REMEDIATION_COMPLETED, becomes EXPIRED;
                // task records and the remediator are not touched.
                if (!PolicyViolation.Status.CLOSED.equals(violation.getStatus())) {
                    violation.setAction(PolicyViolation.Action.EXPIRE);
                    violation.setStatus(PolicyViolation.Status.EXPIRED);
                    getPolicyViolationManagerInternal().modify(violation);
                }
            }
        } catch (InvalidArgumentException iae) {
            // Log and rethrow
            logger.throwing(CLASSNAME, METHODNAME, iae);
            throw iae;
        } catch (Exception e) {
            IDAEngineException ex =
                IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }
        logger.exiting(CLASSNAME, METHODNAME);
    }

    @Override
    public void escalatePolicyViolationCallback(String policyViolationId, String taskIdentifier, String remediator) throws Exception {
        String METHODNAME = "escalatePolicyViolationCallback";
        logger.entering(CLASSNAME, METHODNAME);
        // Only the remediator changes, always with type User; the violation's status and task
        // records stay as they are. The claim callback below follows the same path.
        try {
            // Assign the remediator to the policyViolation
            getRemediatorManagerInternal().assignRemediator(remediator, "User", policyViolationId);
        } catch (InvalidArgumentException iae) {
            // Log and rethrow
            logger.throwing(CLASSNAME, METHODNAME, iae);
            throw iae;
        } catch (Exception e) {
            IDAEngineException ex =
                IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }
        logger.exiting(CLASSNAME, METHODNAME);
    }

    @Override
    public void proxyPolicyViolationCallback(String policyViolationId, String taskIdentifier, String remediator, String remediatorType) throws Exception {
        String METHODNAME = "proxyPolicyViolationCallback";
        logger.entering(CLASSNAME, METHODNAME);
        try {
            // If the task of the policyViolation is already assigned, assign only the remediator
            // Else assign the policyViolation and the task to the remediator
            SearchCriteria sc =
                new SearchCriteria(TaskPolicyViolation.ATTRIBUTE.TASK_ID.getId(), taskIdentifier, SearchCriteria.Operator.EQUAL);
            // Finding any task record with this task id means only the remediator is replaced.
            // With no record, the full assign path runs, which also creates the task record and
            // may mark the violation ASSIGNED.
            List<TaskPolicyViolation> pvTasks = getTaskPolicyViolationManagerInternal().search(sc, null, null);

            if (pvTasks != null && pvTasks.size() > 0) {
                getRemediatorManagerInternal().assignRemediator(remediator, remediatorType, policyViolationId);
            } else {
                assignPolicyViolationCallback(policyViolationId, taskIdentifier, remediator, remediatorType);
            }
        } catch (InvalidArgumentException iae) {
            // Log and rethrow
            logger.throwing(CLASSNAME, METHODNAME, iae);
            throw iae;
        } catch (Exception e) {
            IDAEngineException ex =
                IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }
        logger.exiting(CLASSNAME, METHODNAME);
    }

    @Override
    public void claimPolicyViolationCallback(String policyViolationId, String taskIdentifier, String remediator) throws Exception {
        String METHODNAME = "claimPolicyViolationCallback";
        logger.entering(CLASSNAME, METHODNAME);
        try {
            // assign the new remediator
            getRemediatorManagerInternal().assignRemediator(remediator, "User", policyViolationId);
        } catch (InvalidArgumentException iae) {
            // Log and rethrow
            logger.throwing(CLASSNAME, METHODNAME, iae);
            throw iae;
        } catch (Exception e) {
            IDAEngineException ex =
                IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }
        logger.exiting(CLASSNAME, METHODNAME);
    }

    @Override
    public void routePolicyViolationCallback(String policyViolationId, String taskIdentifier, String remediator) throws Exception {
        String METHODNAME = "routePolicyViolationCallback";
        logger.entering(CLASSNAME, METHODNAME);
        // The status change is guarded by the null and CLOSED checks, but the remediator
        // assignment is not, so it runs even for an unknown or CLOSED violation. Unlike the other
        // status changes, no action is set here.
        try {
            // get the policyViolation and call modify only if the policyViolation status is not CLOSED
            PolicyViolation violation = getPolicyViolationManagerInternal().getDetails(policyViolationId, null);
            if (violation != null) {
                if (!PolicyViolation.Status.CLOSED.equals(violation.getStatus())) {
                    violation.setStatus(PolicyViolation.Status.REMEDIATION_UNDER_REVIEW);
                    getPolicyViolationManagerInternal().modify(violation);
                }
            }
            // assign the new remediator
            getRemediatorManagerInternal().assignRemediator(remediator, "User", policyViolationId);
        } catch (InvalidArgumentException iae) {
            // Log and rethrow
            logger.throwing(CLASSNAME, METHODNAME, iae);
            throw iae;
        } catch (Exception e) {
            IDAEngineException ex =
                IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }
        logger.exiting(CLASSNAME, METHODNAME);
    }

    @Override
    public void releasePolicyViolationCallback(String policyViolationId, String taskIdentifier, String remediator) throws Exception {
        String METHODNAME = "releasePolicyViolationCallback";
        logger.entering(CLASSNAME, METHODNAME);
        // Status and task records are left as they are; only the remediator assignment is reset,
        // by passing null as the remediator with type User.
        try {
            // unassign the remediator for this policyViolation
            getRemediatorManagerInternal().assignRemediator(null, "User", policyViolationId);
        } catch (InvalidArgumentException iae) {
            // Log and rethrow
            logger.throwing(CLASSNAME, METHODNAME, iae);
            throw iae;
        } catch (Exception e) {
            IDAEngineException ex =
                IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }
        logger.exiting(CLASSNAME, METHODNAME);
    }

}

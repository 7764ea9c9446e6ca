// Stand-in for the host platform's implementation of the legacy role (group) operations (Thor.API.Operations.tcGroupOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;

import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.result;
import static Thor.API.Operations.LegacyStore.update;

/**
 * The legacy role operations on the access policies of roles: a role's policies are its rows of
 * POG (policy, role), named and ordered by POL where it has them. The members of roles are the platform's role
 * grants (RoleUser relations of its entity store), which these operations add and delete, through the kernel's RoleUser
 * orchestration (its handlers grant, audit and flag the user for the evaluation of access policies), but don't read.
 */
public class tcGroupOperationsImpl implements tcGroupOperationsIntf {

    public tcResultSet getAssignedProvisionPolicies(long groupKey) throws tcAPIException {
        return result(query("SELECT POG.POL_KEY AS \"Access Policies.Key\", POL.POL_NAME AS \"Access Policies.Name\", "
                + "POL.POL_PRIORITY AS \"Access Policies.Priority\" FROM POG LEFT JOIN POL ON POG.POL_KEY = POL.POL_KEY "
                + "WHERE POG.UGP_KEY = ? ORDER BY POG.POL_KEY", groupKey));
    }

    /** Assigns the policies to the role; a policy it already has stays once. */
    public void addProvisionPolicies(long groupKey, long[] policyKeys) throws tcAPIException {
        for (long policyKey : policyKeys) {
            update("INSERT INTO POG (POL_KEY, UGP_KEY) SELECT ?, ? FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM POG WHERE "
                    + "POL_KEY = ? AND UGP_KEY = ?)", policyKey, groupKey, policyKey, groupKey);
        }
    }

    public void removeProvisionPolicies(long groupKey, long[] policyKeys) throws tcAPIException {
        for (long policyKey : policyKeys) {
            update("DELETE FROM POG WHERE POL_KEY = ? AND UGP_KEY = ?", policyKey, groupKey);
        }
    }

    /**
     * Grants the role to the user: the kernel's RoleUser CREATE of the two. A role that doesn't exist, or one the
     * user already holds, is refused, as is a grant that the orchestration fails.
     */
    public void addMemberUser(long groupKey, long userKey) throws tcAPIException {
        if (query("SELECT UGP_KEY FROM UGP WHERE UGP_KEY = ?", groupKey).isEmpty()) {
            throw new tcAPIException("Role " + groupKey + " not found");
        }
        if (!query("SELECT UGP_KEY FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?", groupKey, userKey).isEmpty()) {
            throw new tcAPIException("User " + userKey + " already holds role " + groupKey);
        }
        orchestrate("CREATE", groupKey, userKey);
    }

    /** Revokes the user's grant of the role: the kernel's RoleUser DELETE of the two; a user without it fails. */
    public void removeMemberUser(long groupKey, long userKey) throws tcAPIException {
        if (query("SELECT UGP_KEY FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?", groupKey, userKey).isEmpty()) {
            throw new tcAPIException("User " + userKey + " has no grant of role " + groupKey);
        }
        orchestrate("DELETE", groupKey, userKey);
    }

    /** Runs the kernel's RoleUser orchestration of the operation for the role and the user; its failure is refused. */
    private static void orchestrate(String operation, long groupKey, long userKey) throws tcAPIException {
        Orchestration orchestration = new Orchestration(operation, true, new EntityOrchestration("RoleUser"));
        orchestration.addParameter("roleKey", String.valueOf(groupKey));
        orchestration.addParameter("userKey", String.valueOf(userKey));
        orchestration.setTargetUserIds(new String[] { String.valueOf(userKey) });
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result;
        try {
            result = engine.orchestrate(orchestration);
        } catch (RuntimeException e) {
            throw new tcAPIException(e.getMessage(), e);
        }
        if (result.getProcessStatus() != OrchestrationEngine.ProcessStatus.COMPLETED) {
            Throwable reason = engine.getFailureReason(result.getProcessId());
            throw new tcAPIException(reason == null ? "Role " + groupKey + " " + operation + " of user " + userKey + ": "
                    + result.getProcessStatus() : reason.getMessage(), reason);
        }
    }

    public boolean isUserGroupMember(long groupKey, long userKey) throws tcAPIException {
        // Throws for every role and user in this stub, where the platform answers whether the user
        // is a member of the role.
        throw new tcAPIException("The members of roles are the platform's role grants, not read by the legacy operations");
    }
}

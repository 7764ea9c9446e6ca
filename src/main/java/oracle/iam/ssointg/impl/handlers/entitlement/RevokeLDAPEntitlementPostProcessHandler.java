/*
 * Handles the post-process event for an entitlement revoked from a user, mirroring the
 * provisioning handler but removing a role grant. When connector-based OAM integration is enabled,
 * it reads the entitlement instance from the orchestration parameters and takes the role unique
 * name from its entitlement code. It finds that role through the RoleManager service and revokes
 * it from the beneficiary user. A missing role, a duplicated role, or a search, validation or
 * revoke error ends in a thrown event-failed exception, whose first code differs from the
 * provisioning handler's.
 */
package oracle.iam.ssointg.impl.handlers.entitlement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.ssointg.util.SSOIntegrationUtil;
import oracle.iam.ssointg.util.__;

/**
 * Conditional post-process handler whose real work is in the single-orchestration execute; the
 * bulk, cancel, initialize and compensate callbacks return fixed values or do nothing.
 */
public class RevokeLDAPEntitlementPostProcessHandler
    implements PostProcessHandler, ConditionalEventHandler {
    public RevokeLDAPEntitlementPostProcessHandler() {
        super();
    }

    /**
     * Does its work only when isApplicable returns true; otherwise it returns the empty
     * EventResult unchanged. A successful revoke returns that same empty result, so callers see
     * failure only through the thrown exception.
     */
    public EventResult execute(long processId, long eventId,
                               Orchestration orchestration) {
        String METHOD_NAME = "execute";
        String userId = "";
        String accountId = "";
        long entKey = 0;
        // Parameters are read by key and cast: an absent key yields null, and a value of another
        // type makes the cast throw ClassCastException.
        HashMap orchParameters = orchestration.getParameters();
        EventResult eventResult = new EventResult();


            if (this.isApplicable(orchestration)) {
                accountId = (String)orchParameters.get("AccountKey");
                userId = (String)orchParameters.get("BeneficiaryKey");
                // Revocation carries an EntitlementInstance parameter, not a plain Entitlement, so
                // the key and code are reached through getEntitlement.
                EntitlementInstance objEntitlementInstance =
                    (EntitlementInstance)orchParameters.get("EntitlementInstance");
                // If the EntitlementInstance parameter is absent, this call throws
                // NullPointerException before any role lookup.
                entKey = objEntitlementInstance.getEntitlement().getEntitlementKey();

                String entitlementName =
                    objEntitlementInstance.getEntitlement().getEntitlementCode();
                // The name derived from the code must match exactly one role for the revoke to go
                // ahead.
                String roleNameFromEntitlementName =
                    SSOIntegrationUtil.parseEntitlementName(entitlementName);
                RoleManager roleManager =
                    Platform.getService(RoleManager.class);

                // Exact-equality search on role unique name that requests only the role key,
                // because revocation needs only the role's entity id.
                SearchCriteria criteria =
                    new SearchCriteria(RoleManagerConstants.ROLE_UNIQUE_NAME,
                                       roleNameFromEntitlementName,
                                       SearchCriteria.Operator.EQUAL);
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add(RoleManagerConstants.ROLE_KEY);
                try {
                    List<Role> roles =
                        roleManager.search(criteria, retAttrs, null);
                    // With zero matches there is no grant to remove, so the event fails with the
                    // entitlement key as message parameter and the process and event ids as
                    // additional parameters.
                    if (roles.size() == 0) {
                        Object[] params = { entKey };
                        Object[] additionalParams =
                        { processId, eventId };
                        __.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                       "execute",
                                       " No roles found with name " +
                                       roleNameFromEntitlementName +
                                       " where entitlement code was " +
                                       entitlementName);
                        throw SSOIntegrationUtil.createEventFailedException("IAM-70700006",
                                                                      "IAM-70700100",
                                                                      this.getClass().getName(),
                                                                      null,
                                                                      params,
                                                                      additionalParams);
                    } else if (roles.size() > 1) {
                        // Two or more roles with the same name, for example a search returning 2,
                        // fail the event under the second code rather than revoking an arbitrary
                        // one.
                        __.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                       "execute",
                                       " Multiple roles found with name " +
                                       roleNameFromEntitlementName +
                                       " where entitlement code was " +
                                       entitlementName);
                        Object[] params = { entKey };
                        Object[] additionalParams =
                        { processId, eventId };
                        throw SSOIntegrationUtil.createEventFailedException("IAM-70700006",
                                                                      "IAM-70700101",
                                                                      this.getClass().getName(),
                                                                      null,
                                                                      params,
                                                                      additionalParams);
                    } else {
                        //single role
                        Role role = roles.get(0);
                        // revokeRoleGrant takes a set of user keys; this set holds only the
                        // beneficiary key.
                        Set<String> userKeys = new HashSet<String>();
                        userKeys.add(userId);
                        roleManager.revokeRoleGrant(role.getEntityId(),
                                                    userKeys);
                    }
                } catch (RoleSearchException | ValidationFailedException |RoleGrantRevokeException e) {
                    // Search, validation and revoke errors are rethrown as an event-failed
                    // exception that carries the entitlement key, user key and role name, with the
                    // caught exception as cause.
                    __.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                   "execute", e.getMessage());
                    e.printStackTrace();
                    Object[] exceptionParams =
                    { entKey, userId, roleNameFromEntitlementName };
                    throw SSOIntegrationUtil.createEventFailedException("IAM-70700006",
                                                                  null,
                                                                  this.getClass().getName(),
                                                                  e,
                                                                  exceptionParams);
                }
            }
        return eventResult;
    }

    /**
     * Bulk orchestrations get a null result; only single orchestrations are processed.
     */
    public BulkEventResult execute(long processId, long eventId,
                                   BulkOrchestration orchestration) {
        return null;
    }

    public boolean cancel(long processId, long eventId,
                          AbstractGenericOrchestration orchestration) {
        // Returning false reports that this handler does not cancel events.
        return false;
    }

    public void initialize(HashMap<String, String> parameters) {

    }

    /**
     * Empty, so a revoke already done by execute is not reversed here.
     */
    public void compensate(long processId, long eventId,
                           AbstractGenericOrchestration orchestration) {

    }

    /**
     * Gate used by execute: true only when SSOIntegrationUtil reports connector-based OAM
     * integration, whatever orchestration is passed in.
     */
    @Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        boolean isOAMConnectorIntegrationEnabled = SSOIntegrationUtil.isConnectorBasedOAMIntegration();
        return isOAMConnectorIntegrationEnabled;
    }
}

/*
 * Handles the post-process event for an entitlement provisioned to a user. When connector-based
 * OAM integration is enabled, it turns the entitlement code into a role unique name, looks up that
 * role through the RoleManager service and grants the one matching role to the beneficiary user.
 * Inputs come from the orchestration parameters. A missing role, a duplicated role, or a search,
 * validation or grant error ends in a thrown event-failed exception instead of a result.
 */
package oracle.iam.ssointg.impl.handlers.entitlement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.RoleGrantException;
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
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.ssointg.util.SSOIntegrationUtil;
import oracle.iam.ssointg.util.__;

/**
 * Conditional post-process handler whose real work is in the single-orchestration execute; the
 * other callbacks return fixed values or do nothing.
 */
public class ProvisionLDAPEntitlementPostProcessHandler
    implements PostProcessHandler, ConditionalEventHandler {
    public ProvisionLDAPEntitlementPostProcessHandler() {
        super();
    }


    /**
     * Does its work only when isApplicable returns true; otherwise it returns the empty
     * EventResult created below unchanged. A successful grant returns that same empty result, so
     * failure shows only as a thrown exception.
     */
    public EventResult execute(long processId, long eventId,
                               Orchestration orchestration) {
        String METHOD_NAME = "execute";
        String userId = "";
        String accountId = "";
        long entKey = 0;
        Entitlement objEntitlement = null;
        // Raw parameter map read by key below: an absent key yields null, and a value of another
        // type makes the cast throw ClassCastException.
        HashMap orchParameters = orchestration.getParameters();

        EventResult eventResult = new EventResult();

        if (this.isApplicable(orchestration)) {
            accountId = (String)orchParameters.get("AccountKey");
            userId = (String)orchParameters.get("BeneficiaryKey");
            // If the Entitlement parameter is absent, the getEntitlementKey call on the next line
            // throws NullPointerException.
            objEntitlement = (Entitlement)orchParameters.get("Entitlement");
            entKey = (long)objEntitlement.getEntitlementKey();
            String entitlementName = objEntitlement.getEntitlementCode();

            // The role name must match exactly one role for the grant to go ahead.
            String roleNameFromEntitlementName =
                SSOIntegrationUtil.parseEntitlementName(entitlementName);
            RoleManager roleManager =
                Platform.getService(RoleManager.class);

            // Exact-equality search on role unique name that requests only the role key, because
            // the grant needs only the role's entity id.
            SearchCriteria criteria =
                new SearchCriteria(RoleManagerConstants.ROLE_UNIQUE_NAME,
                                   roleNameFromEntitlementName,
                                   SearchCriteria.Operator.EQUAL);
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(RoleManagerConstants.ROLE_KEY);

            try {
                List<Role> roles = roleManager.search(criteria, retAttrs, null);
                // With zero matches there is nothing to grant, so the event fails with the
                // entitlement key as message parameter and the process and event ids as additional
                // parameters.
                if (roles.size() == 0) {
                    Object[] params = { entKey };
                    Object[] additionalParams = { processId, eventId };
                    __.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                               METHOD_NAME, " No roles found with name " +
                               roleNameFromEntitlementName +
                               " where entitlement code was " +
                               entitlementName);
                    throw SSOIntegrationUtil.createEventFailedException("IAM-70700005",
                                                                  "IAM-70700100",
                                                                  this.getClass().getName(),
                                                                  null, params,
                                                                  additionalParams);
                } else if (roles.size() > 1) {
                    // Two or more roles with the same name, for example a search returning 2, also
                    // fail the event, under the second code, so no arbitrary role is picked.
                    __.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                   METHOD_NAME,
                                   " Multiple roles found with name " +
                                   roleNameFromEntitlementName +
                                   " where entitlement code was " +
                                   entitlementName);
                    Object[] params = { entKey };
                    Object[] additionalParams = { processId, eventId };
                    throw SSOIntegrationUtil.createEventFailedException("IAM-70700005",
                                                                  "IAM-70700101",
                                                                  this.getClass().getName(),
                                                                  null, params,
                                                                  additionalParams);
                } else {
                    //single role
                    Role role = roles.get(0);
                    // grantRole takes a set of user keys; this set holds only the beneficiary key
                    // from the orchestration.
                    Set<String> userKeys = new HashSet<String>();
                    userKeys.add(userId);
                    roleManager.grantRole(role.getEntityId(), userKeys);
                }
            } catch (RoleSearchException | ValidationFailedException |
                     RoleGrantException e) {
                // Search, validation and grant errors are rethrown as an event-failed exception
                // that carries the entitlement key, user key and role name, with the caught
                // exception as cause.
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                               METHOD_NAME, e.getMessage());
                e.printStackTrace();
                Object[] exceptionParams =
                { entKey, userId, roleNameFromEntitlementName };
                throw SSOIntegrationUtil.createEventFailedException("IAM-70700005",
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
     * Empty, so a role grant already made by execute is not reversed here.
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

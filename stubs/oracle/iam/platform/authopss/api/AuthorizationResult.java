// Stand-in for the host platform's AuthorizationResult: the result of an authorization check: the decision, its obligations by name, and on a denial who was denied what.
package oracle.iam.platform.authopss.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.authopss.vo.Obligation;

/**
 * The result of an authorization check: the decision, its obligations by name, and on a denial who was denied what.
 */
public class AuthorizationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Who was denied which action on which entity.
     */
    public static class DenyResult implements Serializable {

        private static final long serialVersionUID = 1L;

        private String actorId;
        private PolicyConstants.Actions deniedAction;
        private PolicyConstants.Resources targetEntityType;
        private String targetEntityId;

        public DenyResult(String actorId, PolicyConstants.Actions deniedAction,
                PolicyConstants.Resources targetEntityType, String targetEntityId) {
            this.actorId = actorId;
            this.deniedAction = deniedAction;
            this.targetEntityType = targetEntityType;
            this.targetEntityId = targetEntityId;
        }

        public String getActorId() {
            return actorId;
        }

        public PolicyConstants.Actions getDeniedAction() {
            return deniedAction;
        }

        public PolicyConstants.Resources geTtargetEntityType() {
            return targetEntityType;
        }

        public String getTargetEntityId() {
            return targetEntityId;
        }
    }

    private boolean allowed;
    private Map<String, Obligation> obligations = new HashMap<String, Obligation>();
    private DenyResult denyResult;

    public AuthorizationResult(boolean allowed, DenyResult denyResult) {
        this.allowed = allowed;
        this.denyResult = denyResult;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean hasObligations() {
        return !obligations.isEmpty();
    }

    public Obligation getObligation(String name) {
        return obligations.get(name);
    }

    public void addObligation(Obligation obligation) {
        obligations.put(obligation.getName(), obligation);
    }

    public DenyResult getDenyResult() {
        return denyResult;
    }
}

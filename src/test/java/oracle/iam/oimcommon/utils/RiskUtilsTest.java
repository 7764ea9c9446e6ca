/*
 * Builds policy violation causes, each naming a remediation entity by type, id and parent id with
 * a status, and checks the risk that RiskUtils.computeSodRisk derives for one entity from a risk
 * configuration. A cause counts only when its type, id and parent all match the query, and the
 * highest configured level among those causes wins. When no cause counts, the result is -1.
 */
package oracle.iam.oimcommon.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.ida.vo.PolicyViolationCauseDetails;

import org.junit.Test;

/**
 * The SoD risk of an assignment: the highest level configured for the statuses of the policy
 * violation causes that name it.
 */
public class RiskUtilsTest {

    private static PolicyViolationCause cause(String type, String id, String parentId, PolicyViolationCause.Status status) {
        PolicyViolationCause cause = new PolicyViolationCause();
        // Ids are set as strings while computeSodRisk takes Long ids; the expected results show 7L
        // matching "7" and 40L matching "40".
        cause.setRemediationEntityType(type);
        cause.setRemediationEntityId(id);
        cause.setRemediationEntityParentId(parentId);
        cause.setStatus(status);
        // Each cause gets an empty details object rather than none.
        cause.setCause(new PolicyViolationCauseDetails());
        return cause;
    }

    @Test
    public void theHighestLevelAmongTheCausesOfTheSameEntityAndParentCounts() {
        RiskConfiguration config = new RiskConfiguration();
        config.setSodActiveViolationRiskLevel(3);
        config.setSodAcceptedRiskLevel(2);
        config.setSodFixedManuallyRiskLevel(1);
        config.setSodRemediationRequestedRiskLevel(2);
        PolicyViolationCause accepted = cause("Account", "7", "40", PolicyViolationCause.Status.RISK_ACCEPTED);
        PolicyViolationCause otherParent = cause("Account", "7", "41", PolicyViolationCause.Status.ACTIVE);
        PolicyViolationCause otherType = cause("Role", "7", "40", PolicyViolationCause.Status.ACTIVE);
        PolicyViolationCause fixed = cause("Account", "7", "40", PolicyViolationCause.Status.MANUALLY_FIXED);

        // Only fixed (level 1) and accepted (level 2) match Account 7 under parent 40. otherParent
        // differs in parent and otherType in type, so their ACTIVE level 3 is ignored, and the
        // result is max(1, 2) = 2.
        assertEquals(Integer.valueOf(2), RiskUtils.computeSodRisk("Account", 7L, 40L, Arrays.asList(fixed, accepted, otherParent, otherType), config));
        // A lone fixed cause gives its configured level, 1.
        assertEquals(Integer.valueOf(1), RiskUtils.computeSodRisk("Account", 7L, 40L, Arrays.asList(fixed), config));
        // Asked with no parent id, the accepted cause under parent 40 does not count, so the
        // result is -1.
        assertEquals(Integer.valueOf(-1), RiskUtils.computeSodRisk("Account", 7L, null, Arrays.asList(accepted), config));
        // An empty cause list with no configuration also yields -1 rather than an exception.
        assertEquals(Integer.valueOf(-1), RiskUtils.computeSodRisk("Account", 7L, 40L, Collections.<PolicyViolationCause>emptyList(), null));
    }
}

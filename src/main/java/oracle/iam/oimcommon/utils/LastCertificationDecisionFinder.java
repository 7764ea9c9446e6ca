/*
 * Finds, among a list of last certification decisions, the one whose user, role, account and
 * attribute value ids all match the item asked about, preferring the latest sign-off date. Each
 * public lookup passes its ids to one private search, with null for the ids that don't apply, so a
 * matching decision must have null in those fields too. When nothing matches, the never-acted-on
 * status constant is returned instead.
 */
package oracle.iam.oimcommon.utils;

import java.util.List;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.User;

/**
 * Looks up, among the last certification decisions it is given, the one that applies to a role
 * grant, an account or an account's entitlement. Where several apply, the latest signed off wins;
 * where none does, the item was never acted on.
 */
public class LastCertificationDecisionFinder {

    /**
     * May be null, which the search treats like an empty list.
     */
    private final List<LastCertDecision> decisions;

    public LastCertificationDecisionFinder(List<LastCertDecision> decisions) {
        this.decisions = decisions;
    }

    public Integer findLastRoleCertificationDecision(RoleGrant roleGrant) {
        return find(roleGrant.getUserId(), roleGrant.getRoleId(), null, null);
    }

    public Integer findLastCertificationDecision(User user, Account account) {
        return find(user.getId(), null, account.getId(), null);
    }

    public Integer findLastCertificationDecision(User user, Account account,
                                                 AccountAttributeValue accountAttributeValue) {
        return find(user.getId(), null, account.getId(), accountAttributeValue.getId());
    }

    private Integer find(Long userId, Long roleId, Long accountId, Long attributeValueId) {
        LastCertDecision latest = null;
        if (decisions != null) {
            for (LastCertDecision decision : decisions) {
                // Decisions whose last decision is null are skipped, so they can never hide an
                // older decision that has a real value.
                if (same(userId, decision.getIamUserId()) && same(roleId, decision.getIamRoleId())
                    && same(accountId, decision.getIamAccountId())
                    && same(attributeValueId, decision.getIamAttributeValueId())
                    && decision.getLastDecision() != null
                    && (latest == null || later(decision, latest))) {
                    latest = decision;
                }
            }
        }
        return latest == null ? CertificationConstants.STATUS_NEVER_ACTED_ON : latest.getLastDecision();
    }

    private static boolean same(Long a, Long b) {
        // Two nulls match, but null against an id does not, which is why a role lookup never picks
        // up a decision that carries an account id.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A null sign-off date counts as older than any set date: a dated match always replaces an
     * undated latest, an undated match never replaces a dated one, and among equal dates the first
     * one found is kept because after is strict.
     */
    private static boolean later(LastCertDecision a, LastCertDecision b) {
        return b.getSignOffDate() == null
               || (a.getSignOffDate() != null && a.getSignOffDate().after(b.getSignOffDate()));
    }
}

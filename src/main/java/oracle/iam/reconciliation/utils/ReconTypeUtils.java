package oracle.iam.reconciliation.utils;

import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ReconType;
import oracle.iam.reconciliation.dao.event.ReconBatch;

/**
 * What a batch of account reconciliation brings (groups, their hierarchy or memberships).
 */
public final class ReconTypeUtils {

    private ReconTypeUtils() {
    }

    /**
     * The id of the {@link ReconType} that the name of the batch's profile ends with, spaces left
     * out (such as "AD Group Membership"); empty when it names none (a batch of plain accounts).
     */
    public static String getReconTypeForBatch(ReconBatch batch, Profile profile) {
        // Spaces are dropped here and case is ignored below, so "AD Group Membership" is compared
        // as "ADGroupMembership".
        String name = profile.getName().replace(" ", "");
        // The first match wins, so a type whose id ends another type's id must come before that
        // type.
        for (ReconType type : new ReconType[] { ReconType.GroupHierarchy, ReconType.GroupMembership, ReconType.Group }) {
            if (name.toLowerCase().endsWith(type.getId().toLowerCase())) {
                return type.getId();
            }
        }
        return "";
    }
}

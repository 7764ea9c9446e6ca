package oracle.iam.reconciliation.utils;

import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ReconType;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;

/**
 * What a batch of account reconciliation brings (groups, their hierarchy or memberships).
 */
public final class ReconTypeUtils {

    private ReconTypeUtils() {
    }

    /**
     * The id of the {@link ReconType} that the entity type of the batch's events names; empty when
     * they name none (a batch of plain accounts).
     */
    public static String getReconTypeForBatch(ReconBatch batch, Profile profile) {
        for (ReconEvent event : batch.getReconEventList()) {
            for (ReconType type : ReconType.values()) {
                if (type.getId().equalsIgnoreCase(event.getReEntityType())) {
                    return type.getId();
                }
            }
        }
        return "";
    }
}

package oracle.iam.certification.plugins;

import java.util.Map;
import java.util.Set;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationDefinition;

/**
 * A plug-in that picks the reviewers of a certification's items.
 */
public interface CertificationCustomReviewer {

    /**
     * The name shown for this reviewer plug-in.
     */
    String getDisplayName();

    /**
     * Hands the plug-in the metadata of the certification being created.
     */
    void setMetadataMap(Map metadataMap);

    /**
     * Groups the given items by reviewer: for users and for roles, each reviewer id with the ids
     * of the items that reviewer certifies.
     */
    Map<CertificationConstants.ReviewerIdType, Map<Long, Set<Long>>> getCustomReviewerMap(
            CertificationDefinition definition, Set<Long> itemIds);
}

// Stand-in for the host platform's Previewable: a relationship provider that previews the relations that membership rules would make.
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.List;
import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;

/**
 * A relationship provider that previews the relations that membership rules would make.
 */
public interface Previewable extends RelationshipProvider {

    RelationshipNavigateResult navigatePreview(List<SearchRule> searchRules, SearchCriteria obligation,
            Set<String> attributes, int depth, long start, long end, String sortAttribute, Navigatable.SortOrder order);
}

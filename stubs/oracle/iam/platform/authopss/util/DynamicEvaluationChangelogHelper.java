// Stand-in for the host platform's DynamicEvaluationChangelogHelper: records the entities whose dynamic memberships are to be evaluated again, by relation type.
package oracle.iam.platform.authopss.util;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records the entities whose dynamic memberships are to be evaluated again, by relation type.
 */
public class DynamicEvaluationChangelogHelper {

    /**
     * The memberships that an entry asks to evaluate again.
     */
    public enum RelationType {
        ORG_USER, ROLE_USER, USER_ROLE
    }

    private static final Map<RelationType, Set<String>> CHANGELOG = new EnumMap<RelationType, Set<String>>(
            RelationType.class);

    public static synchronized void createChangelogEntry(String entityId, RelationType relationType) {
        entries(relationType).add(entityId);
    }

    public static synchronized void deleteProcessedEntry(List<String> entityIds, RelationType relationType) {
        entries(relationType).removeAll(entityIds);
    }

    private static Set<String> entries(RelationType relationType) {
        Set<String> entries = CHANGELOG.get(relationType);
        if (entries == null) {
            entries = new LinkedHashSet<String>();
            CHANGELOG.put(relationType, entries);
        }
        return entries;
    }
}

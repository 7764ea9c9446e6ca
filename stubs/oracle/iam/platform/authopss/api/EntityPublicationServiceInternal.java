// Stand-in for the host platform's EntityPublicationServiceInternal: the internal entity publication service: also publishes entities by rule and refreshes what depends on an entity.
package oracle.iam.platform.authopss.api;

import java.util.List;

/**
 * The internal entity publication service: also publishes entities by rule and refreshes what depends on an entity.
 */
public interface EntityPublicationServiceInternal extends EntityPublicationService {

    void refreshObject(String entityId, PolicyConstants.Resources entityType);

    void autoPublish(String entityId, List<String> scopeIds, PolicyConstants.Resources entityType);
}

// Stand-in for the host platform's IDependentDataProvider: a plug-in that names the entities that depend on an entity, so publishing it publishes them too.
package oracle.iam.platform.authopss.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A plug-in that names the entities that depend on an entity, so publishing it publishes them too.
 */
public interface IDependentDataProvider {

    Map<String, Set<String>> getDependentData(List<String> entityIds);

    Set<String> getDependentData(String entityId);

    PolicyConstants.Resources getDependentEntityType();
}

// Stand-in for the host platform's EntityPublicationService: the service that publishes entities to organizations.
package oracle.iam.platform.authopss.api;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.authopss.vo.EntityPublicationSearchCriteria;
import oracle.iam.platform.authopss.vo.OperationContext;

/**
 * The service that publishes entities to organizations.
 */
public interface EntityPublicationService {

    List<EntityPublication> addEntityPublications(List<EntityPublication> entityPublications);

    List<EntityPublication> addEntityPublications(List<EntityPublication> entityPublications,
            boolean publishDependentData);

    boolean removeEntityPublications(List<EntityPublication> entityPublications);

    boolean removeEntityPublications(List<EntityPublication> entityPublications, boolean unpublishDependentData);

    boolean updateEntityPublications(List<EntityPublication> entityPublications);

    List<EntityPublication> listEntityPublications(PolicyConstants.Resources entityType, String entityId,
            Map<String, Object> paramsMap);

    List<EntityPublication> listEntityPublications(PolicyConstants.Resources entityType, String entityId,
            Map<String, Object> paramsMap, OperationContext opContext);

    List<EntityPublication> listEntityPublicationsInScope(PolicyConstants.Resources entityType, String scopeId,
            Map<String, Object> paramsMap);

    List<EntityPublication> listEntityPublicationInScope(PolicyConstants.Resources entityType, String entityId,
            String scopeId, boolean includeHierarchy, Map<String, Object> paramsMap);

    List<EntityPublication> search(EntityPublicationSearchCriteria criteria, Map<String, Object> paramsMap);
}

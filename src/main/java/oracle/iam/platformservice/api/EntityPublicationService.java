/*
 * Declares the handling of entity publications: adding, updating and removing them in lists, and
 * reading them. Reads go per entity, per scope, per entity within a scope, or by
 * EntityPublicationSearchCriteria. Only listEntityPublicationInScope takes includeHierarchy, and
 * no method declares a checked exception.
 */
package oracle.iam.platformservice.api;

import java.util.List;
import java.util.Map;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.authopss.vo.EntityPublicationSearchCriteria;
import oracle.iam.platform.authopss.vo.OperationContext;

/**
 * Service for the publications of entities (roles, application instances, entitlements) to organizations.
 */
public interface EntityPublicationService {

    List<EntityPublication> addEntityPublications(List<EntityPublication> entityPublications);

    boolean removeEntityPublications(List<EntityPublication> entityPublications);

    boolean updateEntityPublications(List<EntityPublication> updatedEntityPublications);

    List<EntityPublication> listEntityPublications(PolicyConstants.Resources entityType, String entityId, Map<String, Object> paramsMap);

    /**
     * This is the same lookup as the overload above, with an OperationContext added.
     */
    List<EntityPublication> listEntityPublications(PolicyConstants.Resources entityType, String entityId, Map<String, Object> paramsMap, OperationContext opContext);

    List<EntityPublication> listEntityPublicationsInScope(PolicyConstants.Resources entityType, String scopeId, Map<String, Object> paramsMap);

    List<EntityPublication> search(EntityPublicationSearchCriteria criteria, Map<String, Object> paramsMap);

    List<EntityPublication> listEntityPublicationInScope(PolicyConstants.Resources entityType, String entityId, String scopeId, boolean includeHierarchy, Map<String, Object> paramsMap);

    /**
     * Add and remove each have a second overload whose boolean says whether dependent data is
     * published or unpublished along with the entries.
     */
    List<EntityPublication> addEntityPublications(List<EntityPublication> entityPublications, boolean publishDependentData);

    boolean removeEntityPublications(List<EntityPublication> entityPublications, boolean unpublishDependentData);
}

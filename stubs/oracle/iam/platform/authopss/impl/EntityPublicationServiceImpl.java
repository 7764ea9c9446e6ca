// Stand-in for the host platform's entity publication service: keeps the publications of entities to organizations in memory.
package oracle.iam.platform.authopss.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.authopss.vo.EntityPublicationSearchCriteria;
import oracle.iam.platform.authopss.vo.OperationContext;

/**
 * The entity publication service of the stand-in platform: it keeps the publications of
 * entities to organizations in memory, one for each entity and organization.
 */
public class EntityPublicationServiceImpl implements EntityPublicationServiceInternal {

    /** One store for every instance: the registry makes one for each interface it serves. */
    private static final List<EntityPublication> publications = new ArrayList<EntityPublication>();

    public List<EntityPublication> addEntityPublications(List<EntityPublication> entityPublications) {
        return addEntityPublications(entityPublications, false);
    }

    public synchronized List<EntityPublication> addEntityPublications(List<EntityPublication> entityPublications,
            boolean publishDependentData) {
        removeEntityPublications(entityPublications);
        publications.addAll(entityPublications);
        return entityPublications;
    }

    public boolean removeEntityPublications(List<EntityPublication> entityPublications) {
        return removeEntityPublications(entityPublications, false);
    }

    public synchronized boolean removeEntityPublications(List<EntityPublication> entityPublications,
            boolean unpublishDependentData) {
        boolean removed = false;
        for (EntityPublication publication : entityPublications) {
            for (Iterator<EntityPublication> it = publications.iterator(); it.hasNext();) {
                if (same(it.next(), publication)) {
                    it.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    public synchronized boolean updateEntityPublications(List<EntityPublication> entityPublications) {
        boolean existed = removeEntityPublications(entityPublications);
        publications.addAll(entityPublications);
        return existed;
    }

    public synchronized List<EntityPublication> listEntityPublications(PolicyConstants.Resources entityType,
            String entityId, Map<String, Object> paramsMap) {
        List<EntityPublication> result = new ArrayList<EntityPublication>();
        for (EntityPublication publication : publications) {
            if (publication.getEntityTypeAsEnum() == entityType && publication.getEntityId().equals(entityId)) {
                result.add(publication);
            }
        }
        return result;
    }

    public List<EntityPublication> listEntityPublications(PolicyConstants.Resources entityType, String entityId,
            Map<String, Object> paramsMap, OperationContext opContext) {
        return listEntityPublications(entityType, entityId, paramsMap);
    }

    public synchronized List<EntityPublication> listEntityPublicationsInScope(PolicyConstants.Resources entityType,
            String scopeId, Map<String, Object> paramsMap) {
        List<EntityPublication> result = new ArrayList<EntityPublication>();
        for (EntityPublication publication : publications) {
            if (publication.getEntityTypeAsEnum() == entityType && publication.getScopeId().equals(scopeId)) {
                result.add(publication);
            }
        }
        return result;
    }

    public synchronized List<EntityPublication> listEntityPublicationInScope(PolicyConstants.Resources entityType,
            String entityId, String scopeId, boolean includeHierarchy, Map<String, Object> paramsMap) {
        List<EntityPublication> result = new ArrayList<EntityPublication>();
        for (EntityPublication publication : listEntityPublicationsInScope(entityType, scopeId, paramsMap)) {
            if (entityId == null || publication.getEntityId().equals(entityId)) {
                result.add(publication);
            }
        }
        return result;
    }

    /**
     * The criteria are ignored and every stored publication is returned, whereas the platform's
     * service returns only the publications that match the criteria.
     */
    public synchronized List<EntityPublication> search(EntityPublicationSearchCriteria criteria,
            Map<String, Object> paramsMap) {
        return new ArrayList<EntityPublication>(publications);
    }

    /**
     * The stand-in derives nothing from an entity's publications, so there is nothing to refresh.
     */
    public void refreshObject(String entityId, PolicyConstants.Resources entityType) {
    }

    public void autoPublish(String entityId, List<String> scopeIds, PolicyConstants.Resources entityType) {
        List<EntityPublication> added = new ArrayList<EntityPublication>();
        for (String scopeId : scopeIds) {
            added.add(new EntityPublication(entityId, entityType, Long.valueOf(scopeId), false));
        }
        addEntityPublications(added);
    }

    private static boolean same(EntityPublication a, EntityPublication b) {
        return a.getEntityTypeAsEnum() == b.getEntityTypeAsEnum() && a.getEntityId().equals(b.getEntityId())
                && a.getScopeId().equals(b.getScopeId());
    }
}

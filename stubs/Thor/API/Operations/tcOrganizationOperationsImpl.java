// Stand-in for the host platform's implementation of the legacy organization operations (Thor.API.Operations.tcOrganizationOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcOrganizationNotFoundException;
import Thor.API.tcResultSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;

/**
 * The legacy organization operations on the platform's store of organizations, the entity
 * manager's "Organization" entities: an organization is created, changed, deleted, enabled and
 * disabled there; its resource objects and administrators are not kept.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class tcOrganizationOperationsImpl implements tcOrganizationOperationsIntf {

    private static final String ENTITY = "Organization";
    private static final String STATUS = "Organization Status";

    private static EntityManager store() {
        return Platform.getService(EntityManager.class);
    }

    public long createOrganization(Map attributes) {
        return Long.parseLong(store().createEntity(ENTITY, new HashMap<String, Object>(attributes)).getID());
    }

    public void updateOrganization(long organizationKey, Map attributes) throws tcOrganizationNotFoundException {
        try {
            store().modifyEntity(ENTITY, String.valueOf(organizationKey), new HashMap<String, Object>(attributes));
        } catch (NoSuchEntityException e) {
            throw new tcOrganizationNotFoundException(e.getMessage());
        }
    }

    public void deleteOrganization(long organizationKey) throws tcOrganizationNotFoundException {
        updateOrganization(organizationKey, Collections.singletonMap(STATUS, "Deleted"));
    }

    public void enableOrganization(long organizationKey) throws tcOrganizationNotFoundException {
        updateOrganization(organizationKey, Collections.singletonMap(STATUS, "Active"));
    }

    public void disableOrganization(long organizationKey) throws tcOrganizationNotFoundException {
        updateOrganization(organizationKey, Collections.singletonMap(STATUS, "Disabled"));
    }

    public tcResultSet getObjects(long organizationKey) throws tcAPIException {
        throw new tcAPIException("The resource objects of organizations are not kept");
    }

    public tcResultSet getAdministrators(long organizationKey) throws tcAPIException {
        throw new tcAPIException("The administrators of organizations are not kept");
    }

    public long provisionObject(long organizationKey, long objectKey, Map attributes) throws tcAPIException {
        throw new tcAPIException("The resource objects of organizations are not kept");
    }
}

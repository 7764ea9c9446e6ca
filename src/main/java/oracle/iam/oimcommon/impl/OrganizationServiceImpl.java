/*
 * Reads organizations, their member user ids, their certifier user id and the role ids available
 * to them from the platform OrganizationManager, and turns organization records into this module's
 * Organization value objects through ValueObjectsConverter. Every query reaches the manager
 * through getOrganizationManager(), which looks the service up from Platform on first use unless a
 * setter supplied one; the publication and admin role services follow the same lazy pattern.
 * getOrganizationsByRole joins the two services: a role's publication scopes give organization
 * ids, which are then searched in batches through getOrganizations(List). Most failures are logged
 * and swallowed, so callers see null, an empty list or a partial list instead of an exception.
 */
package oracle.iam.oimcommon.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants.AttributeName;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.utils.ValueObjectsConverter;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platformservice.api.AdminRoleService;
import oracle.iam.platformservice.api.EntityPublicationService;

public class OrganizationServiceImpl implements OrganizationService {
    /*
     * Logging related
     */
    private Logger logger = SuperLogger.getLogger();
    /**
     * Stays null until the first getOrganizationManager() call or an explicit setter call, so code
     * here reads it through the getter and never the field.
     */
    private OrganizationManager organizationManager;
    private AdminRoleService adminRoleService;
    private EntityPublicationService entityPublicationService;

    /**
     * Slice size handed to ListBatcher, which bounds how many ids go into each IN search.
     */
    private final int BATCH_SIZE = 500;

    public OrganizationServiceImpl() {
    }


    /**
     * Retrieve a list of all organizations
     *
     * @return List<Organization>
     */
    public List<Organization> getOrganizations() {
        try {
            // The criteria match names beginning with "%", and the row set is limited to
            // getAllAttributes(). A null return means the search failed, which is distinct from an
            // empty list for no organizations.
            return ValueObjectsConverter.convertOrganizations(getOrganizationManager().search(getOrgnizationSearchCriteriaForAll(), getAllAttributes(), null));
        } catch (OrganizationManagerException ex) {
            logger.log(Level.FINE, " OrganizationManagerException : while trying to find organizations ");
        } catch (AccessDeniedException ex) {
            logger.log(Level.FINE, " AccessDeniedException : while trying to find organizations ");
        }
        return null;
    }

    /**
     * Retrieve the organizations with the given ids, searched in batches
     *
     * @param organizationIds - List<Long>
     * @return List<Organization>
     */
    public List<Organization> getOrganizations(List<Long> organizationIds) {

        List<Organization> orgList = new ArrayList<Organization>();
        // Returning early also keeps getOrgnizationSearchCriteriaByIds from ever being asked for
        // criteria on an empty list, where it would yield null.
        if (organizationIds == null || organizationIds.isEmpty()) {
            return orgList;
        }

        ListBatcher<Long> batcher = new ListBatcher<Long>(organizationIds, BATCH_SIZE);
        // Each pass takes the current slice, searches it and advances with next() only after the
        // slice succeeds.
        while (batcher.hasValues()) {
            List<Long> batchOfIds = batcher.getValues();
            try {
                List<Organization> batchOfOrgs = ValueObjectsConverter.convertOrganizations(
                        getOrganizationManager().search(getOrgnizationSearchCriteriaByIds(batchOfIds), getAllAttributes(), null));
                orgList.addAll(batchOfOrgs);
            } catch (OrganizationManagerException ex) {
                logger.log(Level.FINE, " OrganizationManagerException : while trying to find organizations ");
                // The loop stops at the first failing slice, yet organizations from earlier slices
                // are still returned, so a caller cannot tell a partial result from a full one.
                break;
            } catch (AccessDeniedException ex) {
                logger.log(Level.FINE, " AccessDeniedException : while trying to find organizations ");
                break;
            }
            batcher.next();
        }
        return orgList;
    }


    /**
     * Search Organizations for a given role
     *
     * @param roleId - Long
     * @return List<Organization>
     */
    public List<Organization> getOrganizationsByRole(Long roleId) {

        // find organization from publication
        List<EntityPublication> entityPublications =
                getEntityPublicationService().listEntityPublications(PolicyConstants.Resources.ROLE, String.valueOf(roleId), null);
        // A role with no publications yields Collections.emptyList(), which is immutable, unlike
        // the mutable list getOrganizations(List) returns.
        if (entityPublications != null && !entityPublications.isEmpty()) {
            // -- get organizations
            List<Long> organizationIds = new ArrayList<Long>();
            for (EntityPublication entityPublication : entityPublications) {
                // Each publication's scope id is taken as an organization id; duplicates are
                // passed on to the search unchanged.
                organizationIds.add(entityPublication.getScopeIdAsLong());
            }
            if (!organizationIds.isEmpty()) {
                List<Organization> organizations = getOrganizations(organizationIds);
                return organizations;
            }
        }

        return Collections.emptyList();
    }

    /**
     * Returns null for a null or empty list, so callers must check the list first, as
     * getOrganizations(List) does.
     */
    private SearchCriteria getOrgnizationSearchCriteriaByIds(List<Long> organizationIds) {
        SearchCriteria sc = null;
        if (organizationIds != null && !organizationIds.isEmpty()) {
            sc = new SearchCriteria(AttributeName.ID_FIELD.getId(), organizationIds, SearchCriteria.Operator.IN);
        }
        return sc;
    }

    private SearchCriteria getOrgnizationSearchCriteriaForAll() {
        // Used by getOrganizations() to fetch every organization rather than a filtered set.
        SearchCriteria sc = new SearchCriteria(AttributeName.ORG_NAME.getId(), "%", SearchCriteria.Operator.BEGINS_WITH);
        return sc;
    }

    /**
     * For a given list of organizations find the users that belong to
     *
     * @param organizationIds
     * @return ids of the member users of all given organizations
     */
    public List<Long> getUserIdsByOrganizations(List<Long> organizationIds) {

        List<Long> userIds = new ArrayList<Long>();
        if (organizationIds != null) {
            for (Long orgId : organizationIds) {
                // Results are concatenated without removing duplicates, so a user who belongs to
                // two of the organizations appears twice, unlike getRoleIdsByOrganizations, which
                // collects into a set.
                userIds.addAll(getUserIdsByOrganization(orgId));
            }
        }
        return userIds;
    }

    private List<Long> getUserIdsByOrganization(Long orgId) {
        List<Long> userIds = new ArrayList<Long>();
        if (orgId != null) {
            try {
                // Member keys arrive as strings and are parsed with Long.valueOf; a
                // NumberFormatException from a non-numeric key is not caught here and reaches the
                // caller.
                List<String> userKeys = getOrganizationManager().getOrganizationMemberIds(String.valueOf(orgId));
                if (userKeys != null) {
                    for (String userKey : userKeys) {
                        userIds.add(Long.valueOf(userKey));
                    }
                }
            } catch (OrganizationManagerException oex) {
                // A failure for one organization gives an empty list for it, so
                // getUserIdsByOrganizations continues with the remaining ids.
                logger.log(Level.FINE, " OrganizationManagerException : while trying to find users by organizationid: " + orgId);
            } catch (AccessDeniedException aex) {
                logger.log(Level.FINE, " AccessDeniedException : while trying to find users by organizationid: " + orgId);
            }
        }
        return userIds;
    }

    /**
     * The result holds zero or one id, the organization's certifier user key; a null orgId or a
     * missing certifier both give an empty list.
     */
    public List<Long> getOrganizationManagersAsList(Long orgId) {
        List<Long> userIds = new ArrayList<Long>();
        if (orgId != null) {
            try {


                Set<String> returnAttributes = new HashSet<String>();
                // Only the certifier attribute is requested, keeping the details lookup to the one
                // value used below.
                returnAttributes.add(AttributeName.ORG_CERTIFIER_USER_KEY.getId());


                oracle.iam.identity.orgmgmt.vo.Organization oimOrg = getOrganizationManager().getDetails(String.valueOf(orgId), returnAttributes, false);
                if (oimOrg != null && oimOrg.getAttribute(AttributeName.ORG_CERTIFIER_USER_KEY.getId()) != null) {
                    // The raw attribute value is converted to Long by ValueObjectsConverter before
                    // being added.
                    Long certifierId = ValueObjectsConverter.getAttribute(oimOrg.getAttribute(AttributeName.ORG_CERTIFIER_USER_KEY.getId()), Long.class);
                    userIds.add(certifierId);
                    logger.fine("found certifier user Id " + certifierId + "for org id:" + orgId);
                } else {
                    logger.fine("no certifier user for org id:" + orgId);
                }

            } catch (OrganizationManagerException oex) {
                // Only OrganizationManagerException is caught here; other exceptions from
                // getDetails propagate.
                logger.log(Level.FINE, " OrganizationManagerException : while trying to find certifier user for organizationid: " + orgId);
            }
        } else
            logger.fine("org id is null");
        return userIds;
    }

    /**
     * Search a given organization.
     *
     * @param organizationId - Long
     * @return Organization
     */
    public Organization getOrganization(Long organizationId) {
        try {
            // String.valueOf turns a null id into the text "null", which is what getDetails then
            // receives; any caught failure makes this method return null.
            return ValueObjectsConverter.convertOrganization(getOrganizationManager().getDetails(String.valueOf(organizationId), getAllAttributes(),
                    false));
        } catch (OrganizationManagerException oex) {
            logger.log(Level.FINE, " OrganizationManagerException : while trying to find organizationid: " + organizationId);
        } catch (AccessDeniedException aex) {
            logger.log(Level.FINE, " AccessDeniedException : while trying to find organizationid: " + organizationId);
        }
        return null;
    }

    /**
     * Find roles for given organizations
     *
     * @param organizationIds - List<Long>
     * @return List<Long>
     */
    public List<Long> getRoleIdsByOrganizations(List<Long> organizationIds) {

        // The set removes role ids shared by several organizations; the returned list follows
        // HashSet iteration order, so its order is unspecified.
        Set<Long> roleIds = new HashSet<Long>();
        if (organizationIds != null) {
            for (Long id : organizationIds) {
                List<Long> orgRoleIds = getRoleIdsByOrganization(id);
                roleIds.addAll(orgRoleIds);
            }
        }
        return new ArrayList<Long>(roleIds);
    }

    /**
     * Find role Ids for an organization
     *
     * @param organizationId
     * @return ids of the roles available to the organization
     */
    public List<Long> getRoleIdsByOrganization(Long organizationId) {

        List<Long> roleIds = new ArrayList<Long>();
        List<oracle.iam.identity.rolemgmt.vo.Role> roles = null;
        Set<String> returnAttributes = new HashSet<String>();
        returnAttributes.add(RoleManagerConstants.ROLE_KEY);
        try {
            // A null organizationId makes toString() throw NullPointerException, which neither
            // catch clause handles; getRoleIdsByOrganizations passes list elements through without
            // a null check.
            roles =
                    getOrganizationManager().getRolesAvailableToOrganization(organizationId.toString(), null, returnAttributes, null);
            if (roles != null) {
                logger.fine("found " + roles.size() + " roles for orgnization:" + organizationId);
                for (oracle.iam.identity.rolemgmt.vo.Role r : roles) {
                    // Role entity ids come back as strings and are parsed with Long.parseLong into
                    // the result.
                    roleIds.add(Long.parseLong(r.getEntityId()));
                }
            } else
                logger.warning("no roles found for orgnization:" + organizationId);
        } catch (AccessDeniedException e) {
            // Any exception here comes from the roles lookup before the loop starts, so after
            // logging the method returns an empty list.
            logger.severe("Access denied while getting roles from organization" + e);
        } catch (OrganizationManagerException e) {
            logger.severe("OrganizationManagerException while getting roles from organization" + e);

        }

        return roleIds;
    }


    /**
     * @return Set<String> - the organization attributes retrieved for the value objects
     */
    public Set<String> getAllAttributes() {
        // A new set is built on each call, so callers may change the returned set without
        // affecting later searches.
        Set<String> allAttributes = new HashSet<String>();
        allAttributes.add(AttributeName.ID_FIELD.getId());
        allAttributes.add(AttributeName.ORG_NAME.getId());
        allAttributes.add(AttributeName.ORG_PARENT_KEY.getId());
        allAttributes.add(AttributeName.ORG_STATUS.getId());
        allAttributes.add(AttributeName.ORG_TYPE.getId());
        allAttributes.add(AttributeName.ORG_PARENT_NAME.getId());
        return allAttributes;
    }


    public void setOrganizationManager(OrganizationManager organizationManager) {
        this.organizationManager = organizationManager;
    }

    public OrganizationManager getOrganizationManager() {
        if (organizationManager == null) {
            // The lookup is by the internal interface, and the result is cast to the public
            // OrganizationManager type that the rest of this class uses.
            organizationManager = (OrganizationManager) Platform.getService(OrganizationManagerInternal.class);
        }
        return organizationManager;
    }

    public void setAdminRoleService(AdminRoleService adminRoleService) {
        this.adminRoleService = adminRoleService;
    }

    public AdminRoleService getAdminRoleService() {
        if (adminRoleService == null) {
            // Resolved from Platform on first access unless injected through setAdminRoleService.
            adminRoleService = Platform.getService(AdminRoleService.class);
        }
        return adminRoleService;
    }

    public void setEntityPublicationService(EntityPublicationService entityPublicationService) {
        this.entityPublicationService = entityPublicationService;
    }

    public EntityPublicationService getEntityPublicationService() {
        if (entityPublicationService == null) {
            // Looked up lazily like the other services, so getOrganizationsByRole reaches Platform
            // only on its first call when nothing was injected.
            entityPublicationService = Platform.getService(EntityPublicationService.class);
        }
        return entityPublicationService;
    }
}

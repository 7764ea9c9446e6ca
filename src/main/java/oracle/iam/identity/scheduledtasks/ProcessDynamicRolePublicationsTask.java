/*
 * Scheduled task that reconciles role publications for organizations that have an available-roles
 * rule. It pages through those organizations in batches. For each one it evaluates the rule to get
 * the roles that should be published and reads the role publications already scoped to it. It then
 * adds publications for the missing roles and removes publications for roles that are neither
 * applicable nor still found by a role search. The three internal services are looked up once per
 * run and passed to the helpers, and for each organization the add step runs before the cleanup
 * step.
 */
package oracle.iam.identity.scheduledtasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.scheduler.vo.TaskSupport;

public class ProcessDynamicRolePublicationsTask extends TaskSupport {
    /**
     * Job parameter holding the page size; when it is missing, zero or negative, the size falls
     * back to 500.
     */
    private static final String BATCH_SIZE = "Batch Size" ; 
    private static final int DEFAULT_BATCH_SIZE = 500;
  public void execute(HashMap attributes) {
    // In DB data-provider mode the task logs a warning and processes nothing.
    if (OIMEnv.isDBDataProvider()) {
      __.LOGGER.logp(Level.WARNING, getClass().getName(), "execute", "Schedule task in not applicable in DB mode.", new Object[0]);
      return;
    } 
    OrganizationManagerInternal orgMgr = Platform.getService(OrganizationManagerInternal.class);
    EntityPublicationServiceInternal entityPubService = Platform.getService(EntityPublicationServiceInternal.class);
    RoleManagerInternal roleManagerService = Platform.getService(RoleManagerInternal.class);
    boolean hasData = true;
    int startIndex = 0;
    int endIndex = 0;
    int currentPage = 0;
    int batchSize = DEFAULT_BATCH_SIZE;

    //Use batch size to process organizations
    if (null != attributes.get(BATCH_SIZE)) {
        // A non-numeric value throws NumberFormatException here, before the loop, so it escapes
        // execute.
        batchSize = Integer.valueOf(attributes.get(BATCH_SIZE).toString());
        if(batchSize <= 0) {
            batchSize = DEFAULT_BATCH_SIZE;
        }
    }

    while (hasData) {      
        // Rows are 1-based and inclusive: with a batch size of 500, page 0 asks for rows 1 to 500
        // and page 1 for rows 501 to 1000.
        startIndex = (currentPage * batchSize) + 1;
        endIndex = (currentPage * batchSize) + batchSize;
        ++currentPage;
        try {
                SearchCriteria searchCriteria = getRuleSearchCriteria();
                HashSet<String> retAttrs = getSearchOrgAttributes();
                Map<String, Object> configParams = getBatchConfigParams(startIndex, endIndex);
                // The flag is cleared before the search so that an exception thrown by the search
                // leaves it false; otherwise a search that keeps failing would keep the loop
                // advancing to further pages.
                hasData = false;
                List<Organization> ruleOrgs = orgMgr.search(searchCriteria, retAttrs, configParams);
                // A short page, or a failing search, ends the loop. If processing an organization
                // throws, the rest of that page is logged and skipped and the loop moves on.
                hasData = ruleOrgs != null && ruleOrgs.size() >= batchSize;
                for (Organization org : ruleOrgs) {
                    List<Role> applicableRoles = getApplicableRoles(orgMgr, org);
                    List<EntityPublication> existingEntityPub = getExistingRolePublications(org, entityPubService);
                    handleMissingPublications(org.getEntityId(), applicableRoles, existingEntityPub, entityPubService);
                    cleanupUnapplicablePublications(org.getEntityId(), applicableRoles, existingEntityPub, entityPubService, roleManagerService);
                }
            } catch (Exception e) {
                // The failure is logged under a localized message key, and whether the loop goes
                // on depends on the value hasData had reached before the exception.
                __.LOGGER.logp(Level.SEVERE, getClass().getName(), "execute", LRB.DEFAULT.getString("IAM-3053015"), e); 
            }
    }
  }
  
  /**
   * Returns null; setAttributes below does nothing.
   */
  public HashMap getAttributes() {
    return null;
  }
  
  public void setAttributes() {}

  private SearchCriteria getRuleSearchCriteria() {
      // Matches organizations whose available-roles rule attribute is not equal to null.
      SearchCriteria criteria = new SearchCriteria(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE, null, SearchCriteria.Operator.NOT_EQUAL);
      return criteria;
  }

  private HashSet<String> getSearchOrgAttributes() {
      HashSet<String> searchAttributes = new HashSet<String>();
      // Requests only act_key; the loop reads just each organization's entity id.
      searchAttributes.add("act_key");
      return searchAttributes;
  }

  private Map<String, Object> getBatchConfigParams(int startIndex, int endIndex){
      HashMap<String, Object> map = new HashMap<>();
      map.put("STARTROW", startIndex);
      map.put("ENDROW", endIndex);

      return map;
  }

  /**
   * Removes the roles that are already published from the caller's list in place, then publishes
   * the rest. For example, applicable {R1, R2, R3} with R2 published adds R1 and R3. Nothing is
   * added when the rule yields no roles.
   */
  private void handleMissingPublications(String orgKey, List<Role> applicableRoles, List<EntityPublication> existingEntityPub, EntityPublicationServiceInternal entityPubService) {
      if (applicableRoles != null && applicableRoles.size() > 0) {
          List<Role> alreadyPublishedRoles = mapEntityPubToRoleList(existingEntityPub);
          // Matching uses Role.equals between the searched roles and roles built only from
          // publication entity ids.
          applicableRoles.removeAll(alreadyPublishedRoles);
          List<EntityPublication> entityPubsToAdd = mapRoleToEntityPubList(orgKey, applicableRoles);

          if (entityPubsToAdd.size() > 0) {
              entityPubService.addEntityPublications(entityPubsToAdd);
          }
      }
  }


  private List<Role> getApplicableRoles(OrganizationManagerInternal orgMgr, Organization org) throws OrganizationManagerException {
      String orgKey = org.getEntityId();
      SearchRule availableRolesRule = orgMgr.getAvailableRolesRule(orgKey);
      Set<String> roleRetAttrs = new HashSet<String>();
      roleRetAttrs.add(RoleManagerConstants.ROLE_KEY);
      // Evaluates the organization's rule and returns the matching roles with only the role key
      // filled in.
      List<Role> applicableRoles = orgMgr.previewDynamicAvailableRoles(orgKey, availableRolesRule, roleRetAttrs, null);
      return applicableRoles;
  }

  private List<EntityPublication> getExistingRolePublications(Organization org, EntityPublicationServiceInternal entityPubService) {
      // Lists the role publications scoped to this organization.
      List<EntityPublication> existingEntityPub = entityPubService.listEntityPublicationInScope(PolicyConstants.Resources.ROLE, null, org.getEntityId(), false, null);
      return existingEntityPub;
  }

    /**
     * Wraps each publication's entity id in a Role; a null list gives an empty result.
     */
    private List<Role> mapEntityPubToRoleList(List<EntityPublication> existingEntityPub) {
        List<Role> alreadyPublishedRoles = new ArrayList<Role>();
        if (existingEntityPub != null) {
            for(EntityPublication ep: existingEntityPub) {
                Role role = new Role(ep.getEntityId());
                alreadyPublishedRoles.add(role);
            }
        }
        return alreadyPublishedRoles;
    }


  private List<EntityPublication> mapRoleToEntityPubList(String orgKey, List<Role> applicableRoles) {
      List<EntityPublication> entityPubsToAdd = new ArrayList<EntityPublication>();
      if ((applicableRoles != null) && !applicableRoles.isEmpty()) {
          for (Role role : applicableRoles) {
              String roleId = role.getEntityId();
              // The organization key is parsed as a Long, so a non-numeric key throws
              // NumberFormatException and aborts the rest of the page.
              entityPubsToAdd.add(new EntityPublication(roleId, PolicyConstants.Resources.ROLE, Long.valueOf(orgKey), false));
          }
      }
      return entityPubsToAdd;
  }

  /**
   * Removes only the publications whose roles are outside the applicable list and no longer found
   * by a role-key search. For example, with R1, R2 and R4 published, R1 applicable and R2 still
   * found by the search, only R4's publication is removed.
   */
  private void cleanupUnapplicablePublications(String orgKey, List<Role> applicableRoles, List<EntityPublication> existingEntityPub, EntityPublicationServiceInternal entityPubService, RoleManagerInternal roleManager) throws Exception {
      if (existingEntityPub != null && existingEntityPub.size() > 0) {
          List<Role> alreadyPublishedRoles = mapEntityPubToRoleList(existingEntityPub);
          alreadyPublishedRoles.removeAll(applicableRoles);
          List<Role> validRoles = filterValidRoles(alreadyPublishedRoles, roleManager);
          alreadyPublishedRoles.removeAll(validRoles);
          List<EntityPublication> entityPubsToRemove = filterEntityPublications(existingEntityPub,
                  alreadyPublishedRoles);

          if (entityPubsToRemove.size() > 0) {
              entityPubService.removeEntityPublications(entityPubsToRemove);
          }
      }
  }

    /**
     * Collapses duplicate role ids into one key each.
     */
    private Set<String> getRoleKeysSet(List<Role> alreadyPublishedRoles) {
        Set<String> roleKeys = new HashSet<String>();
        for(Role role : alreadyPublishedRoles) {
            roleKeys.add(role.getEntityId());
        }
        return roleKeys;
    }


    /**
     * Returns those of the given roles that a ROLE_KEY IN search still finds, requesting only the
     * key attribute.
     */
    private List<Role> filterValidRoles(List<Role> alreadyPublishedRoles, RoleManagerInternal roleManager) throws RoleSearchException {
      Set<String> roleKeys = getRoleKeysSet(alreadyPublishedRoles);
      SearchCriteria criteria = new SearchCriteria(RoleManagerConstants.ROLE_KEY, roleKeys, SearchCriteria.Operator.IN);
      Set<String> roleRetAttrs = new HashSet<String>();
      roleRetAttrs.add(RoleManagerConstants.ROLE_KEY);
      List<Role> validRoles = roleManager.search(criteria, roleRetAttrs, null);
      return validRoles;
  }

  /**
   * Keeps the original publication objects whose entity id forms a Role contained in the list,
   * again matching through Role.equals, so the removal call receives them unchanged.
   */
  private List<EntityPublication> filterEntityPublications(List<EntityPublication> existingEntityPub, List<Role> unapplicableRoles) {
      List<EntityPublication> finalEntityPub = new ArrayList<EntityPublication>();
      for(EntityPublication ep: existingEntityPub) {
          Role role = new Role(ep.getEntityId());
          if (unapplicableRoles.contains(role)) {
              finalEntityPub.add(ep);
          }
      }
      return finalEntityPub;
  }

}

/*
 * Serves role lookups and updates. Role details, searches and membership go through a RoleManager,
 * while grants, categories, item risks and catalog data go to injected DAOs and a catalog utility.
 * getRole, getRoles and getRoleByRoleName convert the manager's roles to local value objects and
 * then enrich them in place through setCatalogOnRoles. The checked role-manager exceptions caught
 * here are logged and turned into null or empty results instead of being rethrown. The DAOs and
 * catalog utility have no fallback, so their setters must run before any method that uses them;
 * only the role manager is resolved lazily.
 */
package oracle.iam.oimcommon.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.certification.impl.IDCCatalogUtil;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.impl.dao.CatalogDao;
import oracle.iam.oimcommon.impl.dao.RoleDao;
import oracle.iam.oimcommon.impl.dao.RoleGrantDao;
import oracle.iam.oimcommon.utils.ValueObjectsConverter;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.UserRoleAssignment;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * This RoleServiceImpl is an implementation for services related to Role.
 * @see oracle.iam.oimcommon.api.RoleService
 */
public class RoleServiceImpl implements RoleService {

  private Logger logger = SuperLogger.getLogger();
  /**
   * Read through getRoleManager rather than directly, so an unset field is resolved from the
   * platform on first use.
   */
  private RoleManager roleManager;
  /**
   * This field and the three below stay null until their setters run; the methods that dereference
   * them then throw NullPointerException.
   */
  private RoleGrantDao roleGrantDao;
  private CatalogDao catalogDao;
  private RoleDao roleDao;
  private IDCCatalogUtil idcCatalogUtil;

  /**
   * Fetches the role with the attribute set from getAllRoleAttributes and converts it. It then
   * wraps the role in a one-element list so the shared catalog enrichment can be reused; that
   * enrichment mutates the role itself. Access-denied, missing-role and lookup failures are logged
   * at FINE and yield null.
   */
  public Role getRole(Long roleId) {
    try {
      Role role =
        ValueObjectsConverter.convertRole(getRoleManager().getDetails(String.valueOf(roleId),
                                                                      getAllRoleAttributes()));
      List<Role> rolesForCatalog = new ArrayList<Role>();
      rolesForCatalog.add(role);
      setCatalogOnRoles(rolesForCatalog);
      return role;
    } catch (AccessDeniedException e) {
      logger.log(Level.FINE, " AccessDeniedException : while trying to find roleId: " + roleId);
    } catch (NoSuchRoleException e) {
      logger.log(Level.FINE, " NoSuchRoleException : while trying to find roleId: " + roleId);
    } catch (RoleLookupException e) {
      logger.log(Level.FINE, " RoleLookupException : while trying to find roleId: " + roleId);
    }
    return null;
  }

  // Always reports the same fixed status.
  public long getRoleStatus(Long roleId) {
    return 1L;
  }

  public String getRoleCategoryName(Long roleCategoryId) {
    return roleDao.getRoleCategoryName(roleCategoryId);
  }

  public void updateRoleGrantRiskAttributes(List<RoleGrant> guRolesToUpdate) {
    roleGrantDao.updateRoleGrantRiskAttributes(guRolesToUpdate);
  }
    
    public void updateRoleGrantOpenSod(long userId, long roleId, boolean openSod) {
        roleGrantDao.updateRoleGrantOpenSod(userId,roleId, openSod);
    }

  public Map<Long, String> getRoleCatMap() {
    return roleDao.getRoleCatMap();
  }

  /**
   * Returns null, not an empty list, when roleId is null, when the manager returns null, or after
   * a caught exception.
   */
  public List<User> getUsersByRole(Long roleId) {
    List<User> roleMembers = null;
    if (roleId != null) {
      List<oracle.iam.identity.usermgmt.vo.User> users = null;
      try {
        users = getRoleManager().getRoleMembers(roleId.toString(), false);
        if (users != null) {
          roleMembers = ValueObjectsConverter.convertUsers(users, null);
        }
      } catch (AccessDeniedException e) {
        logger.severe("access denied while trying find users for role key:" + roleId);
      } catch (RoleMemberException e) {
        logger.severe("RoleMemberException while trying find users for role key:" + roleId);
      }
    }
    return roleMembers;
  }

  /**
   * Unlike getUsersByRole, this returns an empty list in the failure and no-member cases. That
   * list is immutable, so callers must not add to it.
   */
  public List<Long> getUserIdsByRole(Long roleId) {
    List<Long> roleMemberIds = Collections.emptyList();
    if (roleId != null) {
      List<oracle.iam.identity.usermgmt.vo.User> users = null;
      try {
        users = getRoleManager().getRoleMembers(roleId.toString(), false);
        if (users != null && !users.isEmpty()) {
          roleMemberIds = new ArrayList<>();
          for (oracle.iam.identity.usermgmt.vo.User member : users) {
            // A member without an id adds a null entry, so the result has one element per member.
            roleMemberIds.add(member.getId() != null ? Long.valueOf(member.getId()) : null);
          }
        }
      } catch (AccessDeniedException e) {
        logger.severe("access denied while trying find members for role key:" + roleId);
      } catch (RoleMemberException e) {
        logger.severe("RoleMemberException while trying find members for role key:" + roleId);
      }
    }
    return roleMemberIds;
  }

  @Override
  public List<UserRoleAssignment> getRoleUserAssignments(Role role) {
    // A null role yields an empty list; otherwise the DAO result is returned as is.
    List<UserRoleAssignment> roleMembers = new ArrayList<UserRoleAssignment>();
    if (role != null) {
      roleMembers = roleGrantDao.findRoleMembersJDBC(role.getId());
    }
    return roleMembers;
  }

  @Override
  public Map<Long, List<RoleGrant>> getRoleGrantsMap(List<Long> userIds) {
    List<RoleGrant> roleGrants = roleGrantDao.findRoleGrantsJDBC(userIds);
    Map<Long, Role> idRoleMap = new HashMap<Long, Role>();
    Map<Long, List<RoleGrant>> userIdRoleGrantMap = new HashMap<Long, List<RoleGrant>>();
    for (RoleGrant roleGrant : roleGrants) {
      List roGrnt = userIdRoleGrantMap.get(roleGrant.getUserId());
      Role role = idRoleMap.get(roleGrant.getRoleId());
      // A cached null is indistinguishable from a miss, so a role whose lookup returned null is
      // fetched again for every grant that names it.
      if (role == null) {
        role = getRole(roleGrant.getRoleId());
        idRoleMap.put(roleGrant.getRoleId(), role);
      }
      roleGrant.setRole(role);
      if (roGrnt == null) {
        roGrnt = new ArrayList<RoleGrant>();
        userIdRoleGrantMap.put(roleGrant.getUserId(), roGrnt);
      }
      roGrnt.add(roleGrant);
    }
    return userIdRoleGrantMap;
  }

  public List<Catalog> findCatalogs(List<Long> roleIds) {
    // Uses the platform utils OIMType, whereas setDefaultItemRisksInCatalog passes the catalog
    // value-object OIMType's value.
    return idcCatalogUtil.findCatalogs(OIMType.Role, roleIds);
  }

  public void setDefaultItemRisksInCatalog(Integer defaultRoleRiskLevel) {
    catalogDao.setItemRisks(defaultRoleRiskLevel, oracle.iam.catalog.vo.OIMType.Role.getValue());
  }

  /**
   * Only these attributes are requested from the role manager by getRole, getRoles and
   * getRoleByRoleName. A new set is built on each call.
   */
  private Set<String> getAllRoleAttributes() {
    Set<String> roleAttributes = new HashSet<String>();
    roleAttributes.add(RoleManagerConstants.RoleAttributeName.KEY.getId());
    roleAttributes.add(RoleManagerConstants.RoleAttributeName.NAME.getId());
    roleAttributes.add(RoleManagerConstants.RoleAttributeName.OWNER_KEY.getId());
    roleAttributes.add(RoleManagerConstants.RoleAttributeName.DISPLAY_NAME.getId());
    roleAttributes.add(RoleManagerConstants.RoleAttributeName.DESCRIPTION.getId());
    roleAttributes.add(RoleManagerConstants.RoleAttributeName.CREATE_DATE.getId());
    roleAttributes.add(RoleManagerConstants.RoleAttributeName.UPDATE_DATE.getId());
    roleAttributes.add(RoleManagerConstants.RoleAttributeName.UPDATED_BY.getId());
    roleAttributes.add(RoleManagerConstants.RoleAttributeName.DATA_LEVEL.getId());
    roleAttributes.add(RoleManagerConstants.RoleAttributeName.CATEGORY_KEY.getId());

    return roleAttributes;
  }

  @Override
  public List<Role> getRoles(List<Long> roleIds) {
    // An IN search over the given keys. If the search fails, the empty list created below is
    // returned.
    SearchCriteria roleCriteria =
      new SearchCriteria(RoleManagerConstants.ROLE_KEY, roleIds, SearchCriteria.Operator.IN);
    List<oracle.iam.identity.rolemgmt.vo.Role> roles = null;
    List<Role> rolesToReturn = new ArrayList<Role>();
    try {
      roles = getRoleManager().search(roleCriteria, getAllRoleAttributes(), null);
      rolesToReturn = ValueObjectsConverter.convertRoles(roles);
      setCatalogOnRoles(rolesToReturn);
    } catch (AccessDeniedException e) {
      logger.severe("access denied while trying to search roles by ids:" + e);
    } catch (RoleSearchException e) {
      logger.severe("exception while trying to search roles by ids:" + e);
    }
    return rolesToReturn;
  }

  @Override
  public Role getRoleByRoleName(String roleName) {
    // An EQUAL search on the role name. The first match is returned, or null when nothing matched
    // or the search failed.
    SearchCriteria roleCriteria =
      new SearchCriteria(RoleManagerConstants.ROLE_NAME, roleName, SearchCriteria.Operator.EQUAL);
    List<oracle.iam.identity.rolemgmt.vo.Role> roles = null;
    List<Role> rolesToReturn = new ArrayList<Role>();
    try {
      roles = getRoleManager().search(roleCriteria, getAllRoleAttributes(), null);
      rolesToReturn = ValueObjectsConverter.convertRoles(roles);
      setCatalogOnRoles(rolesToReturn);
    } catch (AccessDeniedException e) {
      logger.severe("access denied while trying to search roles by ids:" + e);
    } catch (RoleSearchException e) {
      logger.severe("exception while trying to search roles by ids:" + e);
    }
    return rolesToReturn.isEmpty() ? null : rolesToReturn.get(0);
  }

  /**
   * Indexes roles by id, fetches their catalog entries in one call and copies catalog, item risk,
   * certifiable UDF values and a newer update date onto each matching role. Roles sharing an id
   * collapse to the last one, so only that instance is enriched. Roles with no catalog entry are
   * left unchanged.
   */
  private void setCatalogOnRoles(List<Role> rolesForCatalog) {
    if (rolesForCatalog != null) {
      Map<Long, Role> roleIdRoleMap = new HashMap<Long, Role>();
      for (Role role : rolesForCatalog) {
        roleIdRoleMap.put(role.getId(), role);
      }
      List<Catalog> catalogs = findCatalogs(new ArrayList<Long>(roleIdRoleMap.keySet()));
      if (catalogs != null) {
        for (Catalog catalog : catalogs) {
          // A fresh map per catalog, so no two roles share a UDF map.
          Map<String, Object> roleUDFMap = new HashMap<String, Object>();
          // The catalog's entity key is parsed as a long role id. Catalogs for ids not in the map
          // are skipped.
          Role role = roleIdRoleMap.get(Long.parseLong(catalog.getEntityKey()));
          if (role != null) {
            role.setCatalog(catalog);
            role.setItemRisk(catalog.getItemRisk());
            for (MetaData metadata : catalog.getMetadata()) {
              // Only metadata whose definition is both UDF and certifiable, and whose value is
              // non-null, is kept. It is keyed by the definition's database column name.
              if (metadata.getMetaDataDefinition().isUdf() &&
                  metadata.getMetaDataDefinition().isCertifiable() && metadata.getValue() != null) {
                roleUDFMap.put(metadata.getMetaDataDefinition().getDbColumnName(),
                               metadata.getValue());
              }
            }
            role.setUdfAttributeMap(roleUDFMap);
            // Keeps the later of the two dates. A role updated on day 3 whose catalog entry
            // changed on day 5 ends with day 5; a role with no date takes the catalog's date.
            if(role.getUpdateDate() == null || role.getUpdateDate().before(catalog.getUpdateDate())) {
                role.setUpdateDate(catalog.getUpdateDate());
            }
          }
        }
      }
    }
  }

  @Override
  public Set<Long> filterRolesByItemRisk(List<Long> roleIds, Integer itemRisk) {
    // A null list yields null rather than an empty set. itemRisk is passed through without checks.
    if (roleIds == null) {
      logger.warning("roleIds is null");

      return null;
    }
    return roleDao.getFilteredRoleIdsByItemRisk(roleIds, itemRisk);

  }

  /**
   * A manager set here is used instead of the platform lookup in getRoleManager.
   */
  public void setRoleManager(RoleManager roleManager) {
    this.roleManager = roleManager;
  }

  public RoleManager getRoleManager() {
    if (roleManager == null) {
      // Resolved as the internal role manager service and cast to RoleManager, then kept for later
      // calls.
      roleManager = (RoleManager) Platform.getService(RoleManagerInternal.class);
    }
    return roleManager;
  }

  public RoleGrantDao getRoleGrantDao() {
    return roleGrantDao;
  }

  public void setRoleGrantDao(RoleGrantDao roleGrantDao) {
    this.roleGrantDao = roleGrantDao;
  }

  public void setCatalogDao(CatalogDao catalogDao) {
    this.catalogDao = catalogDao;
  }

  public void setRoleDao(RoleDao roleDao) {
    this.roleDao = roleDao;
  }

  public void setIdcCatalogUtil(IDCCatalogUtil idcCatalogUtil) {
    this.idcCatalogUtil = idcCatalogUtil;
  }

  public IDCCatalogUtil getIdcCatalogUtil() {
    return idcCatalogUtil;
  }
}

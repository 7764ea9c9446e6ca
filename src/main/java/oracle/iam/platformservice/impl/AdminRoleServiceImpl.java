/*
 * Exposes admin-role and capability operations by forwarding each call to the platform-layer
 * AdminRoleService of the same name. That service is looked up from Platform on every call instead
 * of being held in a field. Lookups, searches and membership changes pass their arguments straight
 * through. createAdminRole, modifyAdminRole, removeAdminRole and removeAdminRoles first read the
 * "Workflow Policies Enabled" system property and throw RuntimeException when it is not true.
 */
package oracle.iam.platformservice.impl;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.AdminRole;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.authopss.vo.AdminRoleVO;
import oracle.iam.platform.authopss.vo.Capability;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platformservice.api.AdminRoleService;
import oracle.iam.platformservice.resources.LRB;

/**
 * <p/>
 * <b>Title:</b> <br/>AdminRoleServiceImpl<br/><br/>
 * <b>Description:</b> <br/>
 * A Class should be used directly to modify the Admin roles entities without knowing the actual implementation
 *                      <br/><br/>
 */
public class AdminRoleServiceImpl implements AdminRoleService {

    /**
     * Parsed with Boolean.parseBoolean, so only "true" in any letter case enables role changes;
     * "yes" or "1" disable them.
     */
    public static final String SYS_PROP_IS_WF_POLICY_ENABLED = "Workflow Policies Enabled";

    @Override
    public List<AdminRole> getAdminRoles() {
        // Fully qualified because this class implements a different interface with the same simple
        // name.
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.getAdminRoles();
    }

    @Override
    public List<AdminRole> getScopedAdminRoles() {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.getScopedAdminRoles();
    }

    @Override
    public List<AdminRole> getGlobalAdminRoles() {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.getGlobalAdminRoles();
    }

    @Override
    public AdminRole getAdminRole(String roleName) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.getAdminRole(roleName);
    }

    @Override
    public AdminRole getAdminRoleForID(String roleId) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.getAdminRoleForID(roleId);
    }

    @Override
    public AdminRoleMembership addAdminRoleMembership(AdminRoleMembership membership) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        // Returns whatever the platform service hands back, which callers should use instead of
        // the membership they passed in.
        AdminRoleMembership persistedEntity = adminRoleService.addAdminRoleMembership(membership);
        return persistedEntity;
    }

    @Override
    public boolean removeAdminRoleMembership(AdminRoleMembership membership) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        // Passes the platform service's result through unchanged.
        boolean isDeleteSuccess = adminRoleService.removeAdminRoleMembership(membership);
        return isDeleteSuccess;
    }

    @Override
    public List<AdminRoleMembership> listUsersMembership(List<String> lstUserId, String roleName, String scopeId, boolean includeHierarchy, Map<String, Object> paramsMap) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.listUsersMembership(lstUserId, roleName, scopeId, includeHierarchy, paramsMap);
    }

    @Override
    public List<AdminRoleMembership> listUsersMembership(String userId, String roleName, String scopeId, boolean includeHierarchy, Map<String, Object> paramsMap) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.listUsersMembership(userId, roleName, scopeId, includeHierarchy, paramsMap);
    }


    @Override
    public List<AdminRoleMembership> listMembershipsInScope(String scopeId, String roleName, boolean includeHierarchy, Map<String, Object> paramsMap) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.listMembershipsInScope(scopeId, roleName, includeHierarchy, paramsMap);
    }

    @Override
    public boolean updateRoleMemberships(AdminRoleMembership roleMembership) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.updateRoleMemberships(roleMembership);
    }

    @Override
    public List<AdminRole> getAdminRolesForUser(String userId, Map<String, Object> paramsMap) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.getAdminRolesForUser(userId, paramsMap);
    }

    @Override
    public List<AdminRole> getAdminRolesForUser(String userId, Map<String, Object> paramsMap, SearchCriteria criteria) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.getAdminRolesForUser(userId, paramsMap, criteria);
    }

    @Override
    public List<AdminRoleMembership> listMembershipsForUserByRoleName(String userId, List<String> roleNames) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.listMembershipsForUserByRoleName(userId, roleNames);
    }

    @Override
    public List<AdminRole> getAdminRoles(String scopeId) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.getAdminRoles(scopeId);
    }

    @Override
    public List<Capability> getCapabilitiess(PolicyConstants.Resources resourceType, PolicyConstants.Actions action) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.getCapabilitiess(resourceType, action);
    }

    @Override
    public List<Capability> getCapabilitiess(PolicyConstants.Resources resourceType) {
        return getCapabilities(resourceType, Capability.Type.ADMIN);
    }

    @Override
    public List<Capability> getCapabilities(PolicyConstants.Resources resourceType, Capability.Type capType) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.getCapabilities(resourceType, capType);
    }

    @Override
    public List<Capability> getCapabilitiess(String adminRoleName) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.getCapabilitiess(adminRoleName);
    }

    @Override
    public boolean removeAdminRole(AdminRole adminRole) {
        // If the property is not true, the call fails with the localized message keyed IAM-1070061
        // and the platform service is never reached.
        if (!isWorkflowPolicyEnabled()) {
            throw new RuntimeException(LRB.DEFAULT.getString("IAM-1070061"));
        }
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.removeAdminRole(adminRole);
    }

    @Override
    public List<AdminRole> search(SearchCriteria sc, Map<String, Object> controlParams) throws Exception {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.search(sc, controlParams);
    }

    @Override
    public AdminRoleVO createAdminRole(AdminRoleVO compAdminRole) {
        // Same workflow-policy gate as removeAdminRole, applied before a role is created.
        if (!isWorkflowPolicyEnabled()) {
            throw new RuntimeException(LRB.DEFAULT.getString("IAM-1070061"));
        }
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.createAdminRole(compAdminRole);
    }

    @Override
    public boolean removeAdminRoles(List<String> roleIds) {
        // Gate applied once for the whole list, so either no id is passed on or all of them are.
        if (!isWorkflowPolicyEnabled()) {
            throw new RuntimeException(LRB.DEFAULT.getString("IAM-1070061"));
        }
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.removeAdminRoles(roleIds);
    }

    @Override
    public AdminRoleVO getAdminRoleVO(String adminRoleId) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.getAdminRoleVO(adminRoleId);
    }

    @Override
    public void modifyAdminRole(AdminRoleVO compAdminRole) {
        // Same gate before a modification is forwarded.
        if (!isWorkflowPolicyEnabled()) {
            throw new RuntimeException(LRB.DEFAULT.getString("IAM-1070061"));
        }
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        adminRoleService.modifyAdminRole(compAdminRole);
    }

    /**
     * Reads the property on every call, so a change to it affects the next guarded operation. The
     * result is true only when the property value parses as true; a null value gives false.
     */
    private boolean isWorkflowPolicyEnabled() {

        boolean workflowPolicyEnabled = false;
        SystemConfigurationService scs = Platform.getService(SystemConfigurationService.class);
        try {
            SystemProperty prop = scs.getSystemProperty(SYS_PROP_IS_WF_POLICY_ENABLED);
            workflowPolicyEnabled = Boolean.parseBoolean(prop.getPtyValue());
        } catch (SystemConfigurationServiceException e) {
            // A configuration-service failure is logged at SEVERE and rethrown as RuntimeException
            // with the message keyed IAM-1070062; the original exception is not attached as its
            // cause.
            __.LOGGER.log(Level.SEVERE,"IAM-1070062", e);
            throw new RuntimeException(LRB.DEFAULT.getString("IAM-1070062"));
        }
        return workflowPolicyEnabled;
    }

    @Override
    public List<AdminRoleMembership> listUsersMembership(String userId, String roleName, String scopeId, Map<String, Object> paramsMap) {
        oracle.iam.platform.authopss.api.AdminRoleService adminRoleService = Platform.getService(oracle.iam.platform.authopss.api.AdminRoleService.class);
        return adminRoleService.listUsersMembership(userId, roleName, scopeId, paramsMap);
    }
}

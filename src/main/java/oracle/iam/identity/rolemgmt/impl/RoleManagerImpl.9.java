package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.Previewable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.OIMEnv;

import org.apache.commons.collections.CollectionUtils;

public class RoleManagerImpl extends RoleManagerCommon implements RoleManager, Serializable {
    protected String CLASS_NAME; // for logging service details

    @Override
    public List<User> getDirectRoleMembers(String roleKey, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "getDirectRoleMembers";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleKey });
        hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        List<User> directUsers = new ArrayList<User>();
        try {
            if(OIMEnv.isDBDataProvider()){
                if (retAttrs == null) {
                    retAttrs = RoleManagerUtils.getEntityAttributes("User");
                }
                if(!retAttrs.contains("usr_key"))
                    retAttrs.add("usr_key");
                SearchCriteria obligation = null;
                if (retAttrs.isEmpty()) {
                    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
                    return directUsers;
                }
                SearchCriteria activeUsers = RoleManagerUtils.appendActiveUsersCriteria(obligation, true);
                String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
                if (retAttrs.contains(pwdAttr)) {
                    retAttrs.remove(pwdAttr);
                }
                RoleManagerSearch searcher = new RoleManagerSearch();
                List<Entity> memberUsers = searcher.searchDirectRoleMembers(roleKey, activeUsers, retAttrs, configParams);
                directUsers = getUsers(memberUsers, retAttrs, false);
            } else {
                SearchRule userMembershipRule = getRoleManagerInternal().getUserMembershipRule(roleKey);
                if (userMembershipRule == null) {
                    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
                    return directUsers;
                }
                directUsers = previewDynamicUserMembership(roleKey, userMembershipRule, retAttrs, configParams);
            }
        } catch (AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            throw new RoleMemberException(e);
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(directUsers.size()));
        return directUsers;
    }

    @Override
    public List<User> getDynamicRoleMembers(String roleKey) throws AccessDeniedException, RoleMemberException {
        return getDynamicRoleMembers(roleKey, null, null, null);
    }

    @Override
    public List<User> getDynamicRoleMembers(String roleKey, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException {
        return getDynamicRoleMembers(roleKey, null, retAttrs, configParams);
    }

    @Override
    public List<User> getDynamicRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "getDynamicRoleMembers";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleKey });
        hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        List<User> dynamicUsers = new ArrayList<User>();
        try {
            if(OIMEnv.isDBDataProvider()){
                if (retAttrs == null) {
                    retAttrs = RoleManagerUtils.getEntityAttributes("User");
                }
                if(!retAttrs.contains("usr_key"))
                    retAttrs.add("usr_key");
                SearchCriteria obligation = null;
                if (retAttrs.isEmpty()) {
                    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
                    return dynamicUsers;
                }
                SearchCriteria activeUsers = RoleManagerUtils.appendActiveUsersCriteria(obligation, true);
                if (criteria != null)
                    activeUsers = new SearchCriteria(criteria, activeUsers, SearchCriteria.Operator.AND);
                String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
                if (retAttrs.contains(pwdAttr)) {
                    retAttrs.remove(pwdAttr);
                }
                RoleManagerSearch searcher = new RoleManagerSearch();
                List<Entity> memberUsers = searcher.searchDynamicMembers(roleKey, activeUsers, retAttrs, configParams);
                dynamicUsers = getUsers(memberUsers, retAttrs, false);
            } else {
                SearchRule userMembershipRule = getRoleManagerInternal().getUserMembershipRule(roleKey);
                if (userMembershipRule == null) {
                    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
                    return dynamicUsers;
                }
                dynamicUsers = previewDynamicUserMembership(roleKey, userMembershipRule, retAttrs, configParams);
            }
        } catch (AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            throw new RoleMemberException(e);
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(dynamicUsers.size()));
        return dynamicUsers;
    }

    @Override
    public List<User> getStaticRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
            throws AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "getStaticRoleMembers";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleKey });
        hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        List<User> staticUsers = new ArrayList<User>();
        if (retAttrs == null) {
            retAttrs = RoleManagerUtils.getEntityAttributes("User");
        }
        if(!retAttrs.contains("usr_key"))
            retAttrs.add("usr_key");
        SearchCriteria obligation = null;
        if (retAttrs.isEmpty()) {
            RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
            return staticUsers;
        }
        SearchCriteria activeUsers = RoleManagerUtils.appendActiveUsersCriteria(obligation, true);
        if (criteria != null)
            criteria = new SearchCriteria(criteria, activeUsers, SearchCriteria.Operator.AND);
        else
            criteria = activeUsers;
        String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
        if (retAttrs.contains(pwdAttr)) {
            retAttrs.remove(pwdAttr);
        }
        RoleManagerSearch searcher = new RoleManagerSearch();
        List<Entity> memberUsers = searcher.searchDirectRoleMembers(roleKey, criteria, retAttrs, configParams);
        staticUsers = getUsers(memberUsers, retAttrs, false);
        return staticUsers;
    }

    @Override
    public List<User> previewDynamicUserMembership(String roleKey, SearchRule userMembershipRule, Set<String> retAttrs, Map<String, Object> configParams)
            throws ValidationFailedException, AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "previewDynamicUserMembership";
        String targetEntity = "User";
        String targetRelationship = "RoleUser";
        List<User> users = new ArrayList<User>();
        SearchCriteria obligation = null;
        SearchCriteria activeUsers = null;
        boolean isFromRuleEngine = false;

        if(null != configParams && configParams.containsKey("fromRuleEngine"))
            isFromRuleEngine = true;

        if(!isFromRuleEngine) {
            if (retAttrs == null || retAttrs.size() == 0)
                retAttrs = RoleManagerUtils.getEntityAttributes(targetEntity);
    
            try {
                RoleManagerUtils.validateSearchAttributes(null, retAttrs, configParams, "User", true,
                        "RoleUser");
            } catch (Exception e) {
                String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
                RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, errorCode, e);
                String message = LRB.DEFAULT.getString(errorCode);
                Serializable[] errorData = new String[] { roleKey };
                RoleMemberException rme = new RoleMemberException(e);
                rme.setErrorCode(errorCode);
                rme.setErrorData(errorData);
                rme.setErrorMessage(message);
                throw rme;
            }
    
            if(!retAttrs.contains("usr_key"))
                retAttrs.add("usr_key");
            if(roleKey != null) {
                try {
                    Utils.getEntityId("Role", roleKey, false);
                } catch(Exception e) {
                	throw new RoleMemberException(e.getMessage(), e);
                }
            }
    
            if (roleKey != null)
                hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
            if (retAttrs.isEmpty()) {
                RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
                return users;
            }
    
            activeUsers = RoleManagerUtils.appendActiveUsersCriteria(null, true);
            userMembershipRule = SearchRuleUtils.convertRuleForEntityAttrs(userMembershipRule, "User");
            userMembershipRule = SearchRuleUtils.addSearchCriteria(userMembershipRule, activeUsers,
                    SearchCriteria.Operator.AND);
    
            String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
            if (retAttrs.contains(pwdAttr)) {
                retAttrs.remove(pwdAttr);
            }
        }
        try {

            Previewable previewable = (Previewable)m_entityManager.getRelationCapability(targetRelationship, Previewable.class);
            Set<String> lookupablePhysicalAttrs = RoleManagerUtils.mapAttributes2Columns(targetEntity, retAttrs);
            userMembershipRule = SearchRuleUtils.convertSearchRuleLogToPhy(userMembershipRule, targetEntity);
            List<SearchRule> userMembershipRules = new ArrayList<SearchRule>();

            if (OIMEnv.isLDAPDataProvider()) {
                userMembershipRule.setSearchDepth(SearchRule.SearchDepth.SUBTREE_SCOPE);
                userMembershipRules.add(userMembershipRule);
            } else
                userMembershipRules.add(userMembershipRule);

            long minIndex = 1, maxIndex = -1;
            Navigatable.SortOrder order = Navigatable.SortOrder.ASCENDING;
            String sortedby= "Display Name"; // default

            if (configParams != null && configParams.size() > 0) {
                try {
                    if (configParams.get("STARTROW") != null && !configParams.get("STARTROW").toString().equals(""))
                        minIndex = RoleManagerUtils.extractLongFromObject(configParams.get("STARTROW"));
                    if (configParams.get("ENDROW") != null && !configParams.get("ENDROW").toString().equals(""))
                        maxIndex = RoleManagerUtils.extractLongFromObject(configParams.get("ENDROW"));
                    if (configParams.get("SORTEDBY") != null && !configParams.get("SORTEDBY").toString().equals(""))
                        sortedby = configParams.get("SORTEDBY").toString();
                    if (configParams.get("SORTORDER") != null && !configParams.get("SORTORDER").toString().equals("")) {
                        if (configParams.get("SORTORDER") == Searchable.SortOrder.ASCENDING)
                            order = Navigatable.SortOrder.ASCENDING;
                        else if (configParams.get("SORTORDER") == Searchable.SortOrder.DESCENDING)
                            order = Navigatable.SortOrder.DESCENDING;
                    }
                } catch(Exception e) {
                    if (RoleManagerUtils.isLoggable(Level.FINE))
                        RoleManagerUtils.logger(Level.FINE, this.getClass().getName(), METHOD_NAME,
                                "Error while setting search configuration parameters", e);
                    RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                            "IAM-3051203", e.getMessage());
                }
            }
            sortedby = RoleManagerUtils.mapAttribute2Column(targetEntity, sortedby);
            RelationshipNavigateResult result = previewable.navigatePreview(userMembershipRules, 
                    obligation, lookupablePhysicalAttrs, 1, minIndex, maxIndex, sortedby, order);
            if (result.getStatus() == ProviderResult.Status.FAILURE) {
                Throwable e = result.getReason();
                RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                throw new RoleMemberException(e);
            }

            for (String key: result.getRelationList()) {
                // attributes are not mapped for rule engine callers
                HashMap<String, Object> logicalAttrs = null;
                if(!isFromRuleEngine) {
                    HashMap<String, Object> physicalAttrs = (HashMap<String, Object>) result.getRelationData().get(key);
                    logicalAttrs = RoleManagerUtils.mapColumns2Attributes(targetEntity, physicalAttrs);
                }
                users.add(new User(key, logicalAttrs));
            }

        } catch(Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(users.size()));
        return users;
    }

    @Override
    public Map<String, List<User>> previewDynamicUserMembershipChanges(String roleKey,
                               SearchRule userMembershipRule, Set<String> retAttrs, Map<String, Object> configParams) throws ValidationFailedException,
                               AccessDeniedException, RoleMemberException, UserSearchException {

         // by default return only the user key
         if (retAttrs == null) {
            retAttrs = new HashSet<String>();
            retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
         }
        Map<String, List<User>> result = new HashMap<String, List<User>>(2);

        RoleManagerInternal rmi = getRoleManagerInternal();

        // set start row = 1 & end row = -1 to get a list of all the members; Filter will be applied later
        Map<String, Object> sortParams = null;
        if(configParams != null) {
            sortParams = new HashMap<String, Object>(configParams);
            sortParams.put("STARTROW", 1);
            sortParams.put("ENDROW", -1L);
        }
        
        List<User> currentMembers = new ArrayList<User>();
        if(roleKey != null) {
            currentMembers = rmi.getDynamicRoleMembers(roleKey, retAttrs, sortParams);
        }

        if(configParams != null) {
            sortParams.put("ENDROW", Integer.MAX_VALUE);
        }
        List<User> wouldBeMembers = rmi.previewDynamicUserMembership(roleKey, userMembershipRule,
                                                                retAttrs, sortParams);       
        List<String> currentMemberIds = new ArrayList<String>();
        for(User user: currentMembers)
            currentMemberIds.add(user.getEntityId());
        List<String> wouldBeMemberIds = new ArrayList<String>();
        for(User user: wouldBeMembers)
            wouldBeMemberIds.add(user.getEntityId());

        Collection<String> intersection = CollectionUtils.intersection(currentMemberIds, wouldBeMemberIds);
        Collection<String> addedIds = CollectionUtils.subtract(wouldBeMemberIds, intersection);
        Collection<String> removedIds = CollectionUtils.subtract(currentMemberIds, intersection);
        
        List<User> membersToAdd = new ArrayList<User>();
        List<User> membersToRemove = new ArrayList<User>();
        List<User> membersToRetain = new ArrayList<User>();
        int start = 0;
        
        if(!addedIds.isEmpty()) {
            int end = addedIds.size();
            if(configParams != null) {
                start = getMinIndexFromConfigParams(start, configParams);
                end = getMaxIndexFromConfigParams(end, configParams);
                if(end > addedIds.size())
                    end = addedIds.size();
            }
            if(start < addedIds.size()) {
                addedIds=((ArrayList)addedIds).subList(start, end);
                
                for(User user: wouldBeMembers) {
                    if(addedIds.contains(user.getEntityId()))
                        membersToAdd.add(user);
                } 
            }
        }

        if(!removedIds.isEmpty()) {
            int end = removedIds.size();
            if(configParams != null) {
                start = getMinIndexFromConfigParams(start, configParams);
                end = getMaxIndexFromConfigParams(end, configParams);
                if(end > removedIds.size())
                    end = removedIds.size();
            }
            if(start < removedIds.size()) {
                removedIds=((ArrayList)removedIds).subList(start, end);
                for(User user: currentMembers) {
                    if(removedIds.contains(user.getEntityId()))
                        membersToRemove.add(user);
                } 
            }
        }

        if(!intersection.isEmpty()) {
            int end = intersection.size();
            if(configParams != null) {
                start = getMinIndexFromConfigParams(start, configParams);
                end = getMaxIndexFromConfigParams(end, configParams);
                if(end > intersection.size())
                    end = intersection.size();
            }
            if(start < intersection.size()) {
                intersection=((ArrayList)intersection).subList(start, end);
                for(User user: currentMembers) {
                    if(intersection.contains(user.getEntityId()))
                        membersToRetain.add(user);
                } 
            }
        }
        result.put("Would Be Added", membersToAdd);
        result.put("Would Be Removed", membersToRemove);
        result.put("Would Be Retained", membersToRetain);

        return result;
    }

    private int getMinIndexFromConfigParams(int defaultValue, Map<String, Object> configParams) {
        int minIndex = defaultValue;
        if (configParams != null && configParams.size() > 0) {
            if (configParams.get("STARTROW") != null && !configParams.get("STARTROW").toString().equals(""))
                minIndex = (Integer) configParams.get("STARTROW");
        }
        if (minIndex > 0)// to begin with 0 always
            minIndex--;
        return minIndex;
    }

    private int getMaxIndexFromConfigParams(int defaultValue, Map<String, Object> configParams) {
        int maxIndex = defaultValue;
        if (configParams != null && configParams.size() > 0) {
            if (configParams.get("ENDROW") != null && !configParams.get("ENDROW").toString().equals(""))
                maxIndex = (Integer) configParams.get("ENDROW");
        }
        return maxIndex;
    }
}

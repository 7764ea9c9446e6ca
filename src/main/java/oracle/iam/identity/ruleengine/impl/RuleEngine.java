package oracle.iam.identity.ruleengine.impl;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.RuleEngineException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.OrgUserRelationship;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.cache.Cache;

public class RuleEngine {

    private static volatile RuleEngine obj = null;
    private Properties queries = null;
    private static final String RULE_ENGINE_QUERIES = "META-INF/RuleEngineQueries.sql";

    private static RoleManagerInternal m_roleManager = null;
    private static UserManagerInternal m_userManager = null;
    private static OrganizationManagerInternal m_orgManager = null;
    private static EntityManager m_entityManager = null;

    private static final String INIT_ERR_CODE = "IAM-3058000";
    private static final String UNSUPPORTED_RELATIONSHIP_TYPE_ERR_CODE = "IAM-3058001";
    private static final String EMPTY_ENTITY_ID_ERR_CODE = "IAM-3058002";

    final static String AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY = "$AutorolesEngine$.AutoRoleAssignmentRules";
    final static String AUTO_ROLE_ASSIGNMENT_ROLES_WITH_RULES_CACHE_KEY = "$AutorolesEngine$.RolesWithRules";

    /**
     * This is a lazily created singleton that uses double-checked locking. If construction fails,
     * the error is logged and null is returned, and later calls try again.
     */
    public static RuleEngine getRuleEngine() {
        if (obj != null) {
            return obj;
        }
        synchronized (RuleEngine.class) {
            if (obj == null) {
                try {
                    obj = new RuleEngine();
                } catch (Exception ex) {
                    __.LOGGER.log(Level.SEVERE, INIT_ERR_CODE, getStackTrace(ex));
                }
            }
        }
        return obj;
    }

    /**
     * The queries resource must be on the class loader path, because a missing resource leaves the
     * stream null and load throws. The manager services are static but are assigned here, so they
     * are set only once the singleton is built.
     */
    private RuleEngine() throws Exception {
        InputStream queriesIS = this.getClass().getClassLoader().getResourceAsStream(RULE_ENGINE_QUERIES);
        queries = new Properties();
        queries.load(queriesIS);
        queriesIS.close();
        m_roleManager = Platform.getService(RoleManagerInternal.class);
        m_orgManager = Platform.getService(OrganizationManagerInternal.class);
        m_userManager = Platform.getService(UserManagerInternal.class);
        m_entityManager = Platform.getService(EntityManager.class);
    }

    /**
     * Provides list of containing entities for which the given entity should be a member, and
     * list of containing entities for which the given entity should not be a member.
     * The containing entities are candidates which may or may not
     * be evaluated depending upon which summary entity attributes are changed.
     * 
     * @param relationshipType              RoleUser (Roles......users), OrganizationUser (Organizations......user) or OrganizationRole (Organizations.....Roles).
     * @param identity                      The identity contains the entity id and attribute values after changes committed.
     * @param isContainingEntity            true if the identity is the containing entity of the relationship.
     * @return RelationshipChanges.
     * @throws RuleEngineException
     */
    public RelationshipChanges getRelationshipChanges(String relationshipType,
            Identity identity, boolean isContainingEntity)
            throws RuleEngineException {
        return getRelationshipChangesInScope(relationshipType, identity, null, isContainingEntity);
    }

    /**
     * Provides list of containing entities for which the given entity should be a member, and
     * list of containing entities for which the given entity should not be a member.
     * The containing entities are candidates which may or may not
     * be evaluated depending upon which summary entity attributes are changed.
     *
     * @param relationshipType              RoleUser (Roles......users), OrganizationUser (Organizations......user) or OrganizationRole (Organizations.....Roles).
     * @param identity                      The identity contains the entity id and attribute values after changes committed.
     * @param scopeList                     List of orgs containing the user.
     * @param isContainingEntity            true if the identity is the containing entity of the relationship.
     * @return RelationshipChanges.
     * @throws RuleEngineException
     */
    public RelationshipChanges getRelationshipChangesInScope(String relationshipType,
            Identity identity, List<Organization> scopeList, boolean isContainingEntity)
            throws RuleEngineException {
        return getRelationshipChangesInScope(relationshipType, identity, scopeList, isContainingEntity, null);
    }

    /**
     * Provides list of containing entities for which the given entity should be a member, and
     * list of containing entities for which the given entity should not be a member.
     * The containing entities are candidates which may or may not
     * be evaluated depending upon which summary entity attributes are changed.
     *
     * @param relationshipType              RoleUser (Roles......users), OrganizationUser (Organizations......user) or OrganizationRole (Organizations.....Roles).
     * @param identity                      The identity contains the entity id and attribute values after changes committed.
     * @param scopeList                     List of orgs containing the user.
     * @param isContainingEntity            true if the identity is the containing entity of the relationship.
     * @param membershipRules               Rules to be evaluated.
     * @return RelationshipChanges.
     * @throws RuleEngineException
     */
    public RelationshipChanges getRelationshipChangesInScope(String relationshipType,
            Identity identity, List<Organization> scopeList, boolean isContainingEntity, Map<String, SearchRule> membershipRules)
            throws RuleEngineException {

        String METHOD_NAME = "getRelationshipChangesInScope";

        // relationshipType must not be null, because the check calls equals on it and a null would
        // throw a NullPointerException instead of the unsupported-type error.
        if (!isValidRelationshipType(relationshipType)) {
            String errorCode = UNSUPPORTED_RELATIONSHIP_TYPE_ERR_CODE;
            String errorMessage = LRB.DEFAULT.getString(errorCode);
            __.LOGGER.log(Level.SEVERE, errorCode);
            throw new RuleEngineException(errorMessage);
        }

        // A null identity or a null entity id is rejected with the empty-entity error code.
        if ((identity != null) && identity.getEntityId() != null) {
            String entityId = identity.getEntityId();
            HashMap<String, Object> entityAttributes = identity.getAttributes();

            RoleManagerUtils.debug(METHOD_NAME, "entityId = " + entityId);
            RoleManagerUtils.debug(METHOD_NAME, "entityAttributes = " + entityAttributes);
            RoleManagerUtils.debug(METHOD_NAME, "isContainingEntity = " + isContainingEntity);

            Set<String> entitiesToAdd = new HashSet<String>();
            Set<String> entitiesToRemove = new HashSet<String>();

            // Role-user memberships are managed by the LDAP repository itself, so nothing to compute here.
            if (dynamicMembershipManagedByRepository(relationshipType)) {
                return new RelationshipChanges(entitiesToAdd, entitiesToRemove);
            }

            try {
                // With no changed attributes, both sets stay empty and nothing is added or
                // removed.
                if ((entityAttributes != null) && !entityAttributes.isEmpty()) {

                    if (isContainingEntity) {
                        SearchRule rule = null;
                        Object searchRule = entityAttributes.get(SearchRuleUtils.getRuleAttributeName(relationshipType));

                        if (searchRule instanceof String) {
                            rule = SearchRuleUtils.getSearchRule((String) searchRule, getContainedEntityType(relationshipType));
                        } else {
                            rule = (SearchRule) searchRule;
                        }

                        // Restrict the rule evaluation to active users.
                        SearchCriteria activeUsers = RoleManagerUtils.appendActiveUsersCriteria(null, true);
                        if (rule != null) {

                            // When the rule attribute is stored as a string, it is parsed for the
                            // contained entity type. The rule is then rewritten to user attributes
                            // and ANDed with the active-user filter, so inactive users never
                            // become members.
                            rule = SearchRuleUtils.convertRuleForEntityAttrs(rule, "User");

                            searchRule = SearchRuleUtils.addSearchCriteria(rule, activeUsers, SearchCriteria.Operator.AND);

                        }
                        RoleManagerUtils.debug(METHOD_NAME, "Rule = " + rule);
                        // If the identity carries no rule, searchRule still holds the raw
                        // attribute value, which may be null. For RoleUser, a null rule evaluates
                        // to an empty list.
                        List<Identity> dynamicIdentitiesToAdd = evaluateMembershipRule(relationshipType, (SearchRule) searchRule, entityId, true);
                        RoleManagerUtils.debug(METHOD_NAME, "dynamicIdentitiesToAdd.size() = " + dynamicIdentitiesToAdd.size());

                        for (Identity dynamicIdentityToAdd : dynamicIdentitiesToAdd) {
                            entitiesToAdd.add(dynamicIdentityToAdd.getEntityId());
                        }
                        // For the containing side, every current dynamic member (or, for
                        // OrganizationUser, every member) is put on the remove list. The
                        // intersection step further down keeps the members that still match.
                        entitiesToRemove = calculateEntitiesToRemoveFromContaining(relationshipType, entityId);
                    } else {
                        // When the caller passes no rules, all rules for the relationship type are
                        // loaded here. The caller's map is never modified.
                        if (membershipRules == null) {
                            membershipRules = getMembershipRules(relationshipType, identity, scopeList);
                        }
                        Map<String, SearchRule> relevantMembershipRules = new HashMap<String, SearchRule>();

                        SearchCriteria entitySearchCriteria = getSearchCriteria(relationshipType, entityId);

                        Set<String> entityAttributesSet = entityAttributes.keySet();
                        // The changed attribute names are widened with their configured summary
                        // attributes, so that a rule written against a summary attribute is still
                        // found to be affected.
                        Set<String> combinedSummaryEntityAttributes = new HashSet<String>();
                        combinedSummaryEntityAttributes.addAll(entityAttributesSet);

                        for (String attrName : entityAttributesSet) {
                            AttributeDefinition ad = null;
                            // When the attribute definition cannot be found, the lookup failure is
                            // swallowed and the attribute counts by its own name only.
                            try {
                                ConfigManager c = Platform.getService(ConfigManager.class);
                                ad = c.getAttribute(Constants.Entity.valueOf(getContainedEntityType(relationshipType).toUpperCase()), attrName);
                            } catch (Exception e) {
                                // do nothing
                            }
                            if (ad != null) {
                                combinedSummaryEntityAttributes.addAll(ad.getSummaryAttrs());
                            }
                        }

                        for (String containingEntityId : membershipRules.keySet()) {

                            SearchRule membershipRule = membershipRules.get(containingEntityId);

                            String membershipRuleStr = membershipRule.toString();

                            for (String attrName : combinedSummaryEntityAttributes) {
                                // A rule is evaluated only when it mentions a changed attribute or
                                // one of that attribute's summary attributes. For
                                // OrganizationUser, a change to the user's organization attribute
                                // always forces evaluation, because a move between organizations
                                // can change membership even when the rule never names that
                                // attribute.
                                if (SearchRuleUtils.ruleContainsAttribute(membershipRuleStr, attrName) || forceRuleEvaluation(relationshipType, attrName)) {
                                    /*
                                     * It is sufficient to add this membership
                                     * rule because determining existing
                                     * memberships is impacted by this rule
                                     * alone.
                                     */
                                    relevantMembershipRules.put(containingEntityId, membershipRule);

                                    /*
                                     * Should be evaluated against only this
                                     * entity for extreme efficiency.
                                     */
                                    SearchRule updatedSearchRule = SearchRuleUtils.addSearchCriteria(membershipRule,
                                            entitySearchCriteria, SearchCriteria.Operator.AND);

                                    // If this relationship is OrganizationUser,
                                    // then the rule is converted to user object
                                    // from organization.
                                    if ("OrganizationUser".equalsIgnoreCase(relationshipType)) {
                                        updatedSearchRule = SearchRuleUtils.convertRuleForEntityAttrs(updatedSearchRule, "User");
                                    }
                                    // Because the rule was narrowed to this one entity, the result
                                    // holds at most this entity, and an empty list means it no
                                    // longer matches.
                                    List<Identity> identitiesToAdd = evaluateMembershipRule(relationshipType, updatedSearchRule, containingEntityId, false);

                                    // Check whether the given entity is among the evaluated members.
                                    Iterator<Identity> li = identitiesToAdd.iterator();
                                    boolean isUserPresent = false;
                                    while (li.hasNext()) {
                                        // The entity is added only when it appears among the
                                        // evaluated members. If it does not appear, this
                                        // containing entity still sits in relevantMembershipRules,
                                        // so the removal step can drop an existing dynamic
                                        // membership.
                                        if (li.next().getEntityId().equals(entityId)) {
                                            isUserPresent = true;
                                            break;
                                        }
                                    }

                                    if (isUserPresent) {
                                        entitiesToAdd.add(containingEntityId);
                                    }
                                    // Once one attribute in the combined set matches this rule,
                                    // the rule has been evaluated, so the scan of the remaining
                                    // attributes for it stops.
                                    break;
                                }
                            }
                        }

                        entitiesToRemove = calculateContainingEntitiesToRemoveFromEntity(relationshipType, entityId,
                                relevantMembershipRules);
                    }
                }
            } catch (Exception e) {
                throw new RuleEngineException(e);
            }

            // Memberships that the evaluation both adds and removes are dropped from both sides,
            // so an entity that still matches keeps its membership and no remove-then-add churn is
            // reported. For example, if add is {A, B} and remove is {B, C}, the result is add {A}
            // and remove {C}.
            Set<String> commonEntities = new HashSet<String>(entitiesToAdd);
            commonEntities.retainAll(entitiesToRemove);
            entitiesToRemove.removeAll(commonEntities);
            entitiesToAdd.removeAll(commonEntities);

            RoleManagerUtils.debug(METHOD_NAME, "entitiesToAdd.size() = " + entitiesToAdd.size());
            RoleManagerUtils.debug(METHOD_NAME, "entitiesToAdd = " + entitiesToAdd);
            RoleManagerUtils.debug(METHOD_NAME, "entitiesToRemove.size() = " + entitiesToRemove.size());
            RoleManagerUtils.debug(METHOD_NAME, "entitiesToRemove = " + entitiesToRemove);
            return new RelationshipChanges(entitiesToAdd, entitiesToRemove);
        } else {
            String errorCode = EMPTY_ENTITY_ID_ERR_CODE;
            String errorMessage = LRB.DEFAULT.getString(errorCode);
            __.LOGGER.log(Level.SEVERE, errorCode);
            throw new RuleEngineException(errorMessage);
        }
    }

    /**
     * Maps the relationship type to the type of entity that is contained in that relationship
     * target end. 
     * 
     * @param relationshipType - String
     * @return entityType - user/role
     */
    private String getContainedEntityType(String relationshipType) {
        String entityType = "User";
        if (relationshipType.equals("RoleUser")) {
            entityType = "User";
        } else if (relationshipType.equals("OrganizationUser")) {
            entityType = "User";
        } else if (relationshipType.equals("OrganizationRole")) {
            entityType = "Role";
        }
        return entityType;
    }

    /**
     * Gets a list of entities that the given entity should be removed from. These memberships are
     * always evaluated whenever the get relationship changes for containing entity for given
     * entity is invoked.
     * 
     * @param relationshipType - String
     * @param entityId - String - The given entity (role, user, organization)
     * @return entitiesToRemove - Set<String>
     * @throws Exception
     */
    private Set<String> calculateEntitiesToRemoveFromContaining(String relationshipType, String entityId) throws Exception {
        String METHOD_NAME = "calculateEntitiesToRemoveFromContaining";
        Set<String> entitiesToRemove = new HashSet<String>();

        // Find the actual list of users that are dynamically members of this
        // role. Only these users should be removed.
        if (relationshipType.equals("RoleUser")) {
            List<User> dynamicUsersToRemove = m_roleManager.getDynamicRoleMembers(entityId);
            RoleManagerUtils.debug(METHOD_NAME, "dynamicUsersToRemove.size() = " + dynamicUsersToRemove.size());

            for (User dynamicUserToRemove : dynamicUsersToRemove) {
                entitiesToRemove.add(dynamicUserToRemove.getEntityId());
            }
        } else if (relationshipType.equals("OrganizationUser")) {
            // This is a NOT_EQUAL null on usr_key, which acts as a match-all filter, so every
            // member of the organization is returned.
            SearchCriteria sc = new SearchCriteria("usr_key", null, SearchCriteria.Operator.NOT_EQUAL);
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add("usr_key");
            List<User> usersToRemove = m_orgManager.getOrganizationMembers(entityId, retAttrs, sc, null);
            RoleManagerUtils.debug(METHOD_NAME, "usersToRemove.size() = " + usersToRemove.size());

            for (User userToRemove : usersToRemove) {
                entitiesToRemove.add(userToRemove.getEntityId());
            }
        } else if (relationshipType.equals("OrganizationRole")) {
            // Do nothing.
        }

        RoleManagerUtils.debug(METHOD_NAME, "entitiesToRemove = " + entitiesToRemove);
        return entitiesToRemove;
    }

    /**
     * Gets a list of containing entities from which the given entity should be removed. This list
     * is evaluated only if the relevant summary entity attributes are found to be changed.
     * 
     * @param relationshipType
     * @param entityId - String - The given entity (role, user, organization)
     * @param relevantMembershipRules
     * @return entitiesToRemove - Set<String>
     * @throws Exception
     */
    private Set<String> calculateContainingEntitiesToRemoveFromEntity(String relationshipType, String entityId,
            Map<String, SearchRule> relevantMembershipRules) throws Exception {
        Set<String> entitiesToRemove = new HashSet<String>();

        if (relationshipType.equals("RoleUser")) {
            Set<String> roleRetAttrs = new HashSet<String>();
            roleRetAttrs.add(RoleManagerConstants.ROLE_KEY);

            Set<String> roleGrantRetAttrs = new HashSet<String>();
            roleGrantRetAttrs.add(RoleManagerConstants.ROLE_GRANT_RULE_BASED);

            List<RoleGrant> roleGrants = m_roleManager.getUserRoleGrants(entityId,
                    new SearchCriteria(RoleManagerConstants.ROLE_NAME, "*", SearchCriteria.Operator.BEGINS_WITH), null, false, roleGrantRetAttrs, roleRetAttrs, null);

            for (RoleGrant grant : roleGrants) {
                // Only rule-based grants (the flag value "1") of roles whose rules were
                // re-evaluated are candidates for removal. Directly assigned grants are never
                // removed here.
                if ("1".equals(grant
                        .getAttribute(RoleManagerConstants.ROLE_GRANT_RULE_BASED))
                        && relevantMembershipRules != null
                        && relevantMembershipRules.keySet().contains(grant.getID1())) {
                    entitiesToRemove.add(grant.getID1());
                }
            }

        } else if (relationshipType.equals("OrganizationUser")) {
            Set<String> orgIDs = new HashSet<String>();

            // For OrganizationUser, relevantMembershipRules must not be null.
            for (String orgID : relevantMembershipRules.keySet()) {
                orgIDs.add(orgID);
            }

            // When no organization rule was relevant, no query is made and nothing is removed.
            if (!orgIDs.isEmpty()) {
                SearchCriteria sc = Utils.generateInCriteria(orgIDs, "act_key");
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add("act_key");
                List<OrgUserRelationship> ourList = m_orgManager.getUserMembershipRelations(entityId,
                        retAttrs,
                        sc, null);

                for (OrgUserRelationship our : ourList) {
                    // Only dynamic organization memberships are removed. Static ones are kept.
                    if ((our.getRelationType() == OrgUserRelationship.RelationType.DYNAMIC)) {
                        entitiesToRemove.add(our.getID1());
                    }
                }
            }

        } else if (relationshipType.equals("OrganizationRole")) {
            // Do nothing.
        }

        return entitiesToRemove;
    }

    /**
     * Gets the membership rules for a relationship type.
     * 
     * @param relationshipType
     * @param identity
     * @param scopeList
     * @return Map<String, SearchRule>
     * @throws RuleEngineException
     */
    public Map<String, SearchRule> getMembershipRules(String relationshipType, Identity identity,
            List<Organization> scopeList) throws RuleEngineException {
        Map<String, SearchRule> membershipRules = new HashMap<String, SearchRule>();
        String METHOD_NAME = "getMembershipRules";

        String targetRuleAttribute = SearchRuleUtils.getRuleAttributeName(relationshipType);

        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(targetRuleAttribute);

        // A NOT_EQUAL null filter on the rule attribute selects only the entities that have a
        // rule.
        SearchCriteria sc = new SearchCriteria(targetRuleAttribute, null, SearchCriteria.Operator.NOT_EQUAL);

        if (relationshipType.equals("RoleUser")) {
            try {
                Set<String> tmpRetAttrs = new HashSet<String>();
                tmpRetAttrs.add(RoleManagerConstants.ROLE_KEY);

                // roles with rules
                Cache cache = Cache.getInstance();
                List<Role> roles = (List<Role>) cache.getFromCache(AUTO_ROLE_ASSIGNMENT_ROLES_WITH_RULES_CACHE_KEY);
                // An empty cached list is treated the same as a missing one and triggers a fresh
                // search, so a system with no rule-bearing roles queries the store on every call.
                if (roles == null || roles.size() == 0) {
                    roles = m_roleManager.search(sc, tmpRetAttrs, null);
                    cache.putInCache(AUTO_ROLE_ASSIGNMENT_ROLES_WITH_RULES_CACHE_KEY, roles, "RuleDefinition");
                }

                /*
                 * For each role, use the cached rule if present; otherwise
                 * fetch the rule attribute alone and cache it.
                 */
                for (Role role : roles) {
                    String roleKey = role.getEntityId();

                    // Cached rules are stored unconverted, so the conversion to user attributes is
                    // repeated on every read.
                    SearchRule rule = (SearchRule) cache.getFromCache(AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY + roleKey);
                    if (rule != null) {

                        rule = SearchRuleUtils.convertRuleForEntityAttrs(rule, "User");
                        membershipRules.put(roleKey, rule);
                        continue;
                    }

                    role = m_roleManager.getDetails(roleKey, retAttrs);
                    SearchRule searchRule = (SearchRule) role.getAttribute(targetRuleAttribute);

                    if (searchRule != null) {
                        SearchRule searchRuleConverted = SearchRuleUtils.convertRuleForEntityAttrs(searchRule, "User");
                        // A rule whose second argument is null or prints as "[-1]" is logged and
                        // skipped. It is neither used nor cached, so it is fetched again on the
                        // next call.
                        if ((searchRule.getSecondArgument() != null)
                                && !(searchRule.getSecondArgument().toString().equals("[-1]"))) {
                            membershipRules.put(roleKey, searchRuleConverted);
                            cache.putInCache(AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY + roleKey, searchRule, "RuleDefinition");

                        } else {
                            __.LOGGER.logp(Level.WARNING, this.getClass().toString(), METHOD_NAME, "IAM-3058116",
                                    new Object[] { searchRule.getFirstArgument(), searchRule.getSecondArgument(), searchRule });
                        }
                    }
                }
            } catch (Exception e) {
                throw new RuleEngineException(e);
            }
        } else if (relationshipType.equals("OrganizationUser")) {
            try {
                List<Organization> orgs = m_orgManager.search(sc, retAttrs, null);
                String orgId = null;
                if (identity != null) {
                    if (identity.getAttribute("act_key") != null) {
                        orgId = identity.getAttribute("act_key").toString();
                    }
                }
                SearchRule searchRule;
                for (Organization org : orgs) {
                    String orgKey = org.getEntityId();
                    searchRule = (SearchRule) org.getAttribute(targetRuleAttribute);
                    membershipRules.put(orgKey, searchRule);

                }
                // The identity's own organization, taken from act_key, is excluded from
                // OrganizationUser candidates. Removing a null key is harmless.
                membershipRules.remove(orgId);
            } catch (Exception e) {
                throw new RuleEngineException(e);
            }
        } else if (relationshipType.equals("OrganizationRole")) {
            try {
                List<Organization> orgs = m_orgManager.search(sc, retAttrs, null);

                SearchRule searchRule;

                for (Organization org : orgs) {
                    String orgKey = org.getEntityId();
                    searchRule = (SearchRule) org.getAttribute(targetRuleAttribute);
                    membershipRules.put(orgKey, searchRule);
                }
            } catch (Exception e) {
                throw new RuleEngineException(e);
            }
        }
        return membershipRules;
    }

    /**
     * Gets the search criteria for use in getting rule change candidates.
     * 
     * @param relationshipType
     * @param entityId
     * @return
     */
    private SearchCriteria getSearchCriteria(String relationshipType, String entityId) {
        String keyAttrName = null;

        if (relationshipType.equals("RoleUser")) {
            keyAttrName = "usr_key";
        } else if (relationshipType.equals("OrganizationUser")) {
            keyAttrName = "usr_key";
        } else if (relationshipType.equals("OrganizationRole")) {
            keyAttrName = RoleManagerConstants.ROLE_KEY;
        }

        // An unsupported relationship type would leave keyAttrName null. Callers have already
        // validated the type before this point.
        SearchCriteria searchCriteria = new SearchCriteria(keyAttrName, entityId, SearchCriteria.Operator.EQUAL);

        return searchCriteria;
    }

    /**
     * Checks if ldap is the configured datasource and if the current relationship type is user-role.
     * 
     * @param relationshipType
     * @return boolean
     */
    private boolean dynamicMembershipManagedByRepository(String relationshipType) {
        // Only RoleUser on an LDAP data provider is delegated to the repository. Organization
        // relationships are always computed here.
        if (Utils.isLDAPDataProvider() && relationshipType.equals("RoleUser")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if this relationship type is valid.
     * 
     * @param relationshipType
     * @return boolean
     */
    private boolean isValidRelationshipType(String relationshipType) {
        if (relationshipType.equals("RoleUser")
                || relationshipType.equals("OrganizationUser")
                || relationshipType.equals("OrganizationRole")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if a dynamic membership relationship exists.
     * 
     * @param relationshipType
     * @param containingEntityId
     * @param entityId
     * @return
     * @throws Exception 
     */
    private boolean doesDynamicMembershipExist(String relationshipType, String containingEntityId,
            String entityId) throws Exception {
        // OrganizationRole always reports false.
        boolean doesDynamicMembershipExist = false;

        if (relationshipType.equals("RoleUser")) {
            doesDynamicMembershipExist = m_roleManager.isRoleDynamicallyGranted(containingEntityId, entityId);
        } else if (relationshipType.equals("OrganizationUser")) {
            doesDynamicMembershipExist = m_orgManager.isUserMemberOf(containingEntityId, entityId);
        } else if (relationshipType.equals("OrganizationRole")) {
            // Do nothing.
        }

        return doesDynamicMembershipExist;
    }

    /**
     * Evaluates membership rules for a relationship type.
     * 
     * @param relationshipType - String - RoleUser (Roles......users), OrganizationUser (Organizations......user) or OrganizationRole (Organizations.....Roles).
     * @param rule - SearchRule
     * @param entityId - String
     * @param includeStaticMembers
     * @return members matching the rule
     * @throws ValidationFailedException
     * @throws RuleEngineException
     */
    private <T extends Identity> List<T> evaluateMembershipRule(String relationshipType, SearchRule rule, String entityId,
            boolean includeStaticMembers) throws ValidationFailedException,
            RuleEngineException {

        List<T> membersToAdd = new ArrayList<T>();
        if (relationshipType.equals("RoleUser")) {
            if (rule == null) {
                return membersToAdd;
            }

            try {
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add("usr_key");

                Map<String, Object> configParams = new HashMap<String, Object>();
                // This flag tells the downstream evaluation that the call comes from the rule
                // engine.
                configParams.put("fromRuleEngine", "true");

                membersToAdd = (List<T>) m_roleManager.previewDynamicUserMembership(entityId, rule, retAttrs, configParams);
            } catch (Exception e) {
                throw new RuleEngineException(e);
            }
        } else if (relationshipType.equals("OrganizationUser")) {
            try {
                Map<String, Object> configParams = new HashMap<String, Object>();
                configParams.put("fromRuleEngine", "true");
                
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add("usr_key");

                // includeStaticMembers matters only for OrganizationUser. It is true when a
                // containing entity is evaluated and false when a single contained entity is
                // checked.
                membersToAdd = (List<T>) OrgMgrUtil.evaluateUserMembership(rule, retAttrs, configParams, entityId, includeStaticMembers);
            } catch (Exception e) {
                throw new RuleEngineException(e);
            }
        } else if (relationshipType.equals("OrganizationRole")) {
            try {
                // OrganizationRole passes the rule through even when it is null.
                membersToAdd = (List<T>) m_orgManager.previewDynamicAvailableRoles(entityId, rule, null, null);
            } catch (Exception e) {
                throw new RuleEngineException(e);
            }
        }
        return membersToAdd;
    }

    private static String getStackTrace(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }
    /**
     * This returns true only for OrganizationUser paired with the user organization attribute id.
     * The relationship type is compared case-insensitively, while the attribute name is compared
     * exactly.
     */
    private static boolean forceRuleEvaluation(String relationshipType, String attrName) {
        if ("OrganizationUser".equalsIgnoreCase(relationshipType)
                && attrName.equals(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId())) {
            return true;
        }
        return false;
    }

}

/*
 * Applies an organization's new rules after the rule-setting event: it rebuilds the rule-based
 * available-role relationship and its role publications, and it either evaluates the user
 * membership rule now or records a changelog entry for later. execute reads the orchestration
 * parameters once. When both rule keys are present, it runs the available-roles path before the
 * user-membership path. The available-roles path takes a snapshot of the publications of the
 * currently related roles before it replaces the relationship, then swaps those publications for
 * ones built from the new role list. The user-membership path leaves its computed user sets in the
 * orchestration's inter-event data and flushes the membership cache after applying them.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.ldap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.ruleengine.impl.RuleEngine;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.util.DynamicEvaluationChangelogHelper;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.relation.AvailableRolesReplaceable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.cache.Cache;

/**
 * This handler performs following steps 
 * a.replace the rule based available role
 * memberships of the organization and their publications
 * b.evaluate the user membership rule, or record a changelog entry
 * so that it is evaluated later
 * c.clear user organization membership cache after evaluation
 * 
 * To evaluate memberships later pass the orchestration parameter
 * evaluateOrgUserRuleLater with the value true.
 */
public class SetOrganizationRulePostProcessHandler implements PostProcessHandler {
    
    /**
     * Error code for failures on the user-membership path; it is logged and also carried by the
     * event-failed exception.
     */
    static final String errCode = "IAM-3051328";
    /**
     * Error code attached when any failure on the available-roles path is wrapped; that path does
     * not log first.
     */
    private static final String ERR_CODE_ARR = "IAM-3051321";
    /**
     * Row bound of -1, passed with 1 to findRelation when reading the organization's role
     * relations.
     */
    private final static long ALL_ROWS = -1;

    public SetOrganizationRulePostProcessHandler() {
        super();
    }

    /**
     * Single-event entry point: it takes the org key from the orchestration target and runs each
     * rule path whose key appears in the parameters. It returns an EventResult with nothing set,
     * and failures leave as event-failed exceptions thrown by the paths.
     */
    public EventResult execute(long processId, long eventId,
        Orchestration orchestration) {
        final String METHOD_NAME = "execute";
        EventResult result = new EventResult();
        RoleManagerUtils.loggerBegin(this.getClass().getName(),
            METHOD_NAME, new Object[] { Long.valueOf(processId),
                                        Long.valueOf(eventId) });

        String orgKey = orchestration.getTarget().getEntityId();
        //Retrieving parameters from orchestration
        HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);

        //Handling the logic corresponding to available role relationship rule
        if (params.containsKey(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE)) {
            // The available roles rule is processed first: when both rule parameters are present,
            // the user membership rule is processed after it in this event.
            processAvailableRolesRule(orgKey, params);
        }
        // Checked independently of the available-roles key, so one event can carry either rule or
        // both.
        if (params.containsKey(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE)) {
            //Handling the logic corresponding to user membership rule
            processUserMembershipRule(orgKey, params, orchestration);
        }

        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
                                   result);
        return result;
    }

    /**
     *  Handles the user membership rule part
     */
    private void processUserMembershipRule(String orgKey,
                                        HashMap<String, Object> params,
                                        Orchestration orch) {
        final String METHOD_NAME = "processUserMembershipRule";
        // Boolean.valueOf on a String yields true only for "true" in any letter case and false for
        // null, so an absent evaluateOrgUserRuleLater parameter means the rule is evaluated in
        // this event. The value is cast to String before the try block.
        Boolean evaluateMemebrshipsLater =
            Boolean.valueOf((String)params.get("evaluateOrgUserRuleLater"));
        try {
            if (evaluateMemebrshipsLater == null ||
                evaluateMemebrshipsLater) {
                // Deferred case: only an ORG_USER changelog entry is written for the org; no
                // memberships change and no cache is flushed here.
                DynamicEvaluationChangelogHelper.createChangelogEntry(orgKey,
                    DynamicEvaluationChangelogHelper.RelationType.ORG_USER);

            } else {
                // Immediate case: memberships are computed and applied inside this event.
                callRuleEngine(orgKey, orch);
            }
        } catch (Exception e) {
            // Any failure, deferred or immediate, is logged at SEVERE and rethrown as an event
            // failure carrying the org key as error data.
            Object[] errData = new Object[] { orgKey };
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
                                    METHOD_NAME, errCode, e);
            // The caught exception itself is passed on as the cause.
            throw Utils.createEventFailedException(e, METHOD_NAME,
                                                 errCode, errData);
        }
    }
    

    /**
     *  Computes the change in org, user membership, applies it and keeps the
     *  changed users in the inter event data.
     */
    private void callRuleEngine(String entityId,
                             Orchestration orchestration) throws Exception {

        final String METHOD_NAME = "callRuleEngine";
        // Parameters are read again through Utils.getParameters and become the attributes of the
        // Organization value object handed to the rule engine.
        HashMap<String, Object> params =
            Utils.getParameters(orchestration);
        RuleEngine rengine = RuleEngine.getRuleEngine();
        Organization org = new Organization(entityId, params);
        // Asks the rule engine for the OrganizationUser delta of this org, which splits into user
        // keys to add and user keys to remove.
        RelationshipChanges relationshipChanges =
            rengine.getRelationshipChanges("OrganizationUser", org, true);
        Set<String> usersToAdd = relationshipChanges.getEntitiesToAdd();
        Set<String> usersToRemove = relationshipChanges.getEntitiesToRemove();

        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                               "Users to add = " + usersToAdd);
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
                               "Users to remove = " + usersToRemove);

        HashMap<String, Serializable> interEventDataMap =
            orchestration.getInterEventData();
        // Inter-event data may be absent, so a new map is created and set on the orchestration
        // before the sets are stored where later handlers in the orchestration can read them.
        if (interEventDataMap == null) {
            interEventDataMap = new HashMap<String, Serializable>();
            orchestration.setInterEventData(interEventDataMap);
        }
        // The HashSet casts give the map the Serializable values it needs and hold only when the
        // rule engine returns HashSet instances; the sets are stored before assignment is
        // attempted.
        interEventDataMap.put("usersToAdd", (HashSet<String>)usersToAdd);
        interEventDataMap.put("usersToRemove",
                              (HashSet<String>)usersToRemove);
        // Applies both sets to the org as User members in one call.
        OrgMgrUtil.assignAndRemoveEntityToOrg(entityId, usersToAdd,
                                              usersToRemove,
                                              "User");
        Cache cache = Cache.getInstance();
        // The flush is reached only after the assignment succeeds, so cached user-organization
        // memberships are dropped once the change is in place.
        cache.flushCategory("User_Organization_Membership");
    }


    /**
     * Replaces the organization's rule-based available roles with the roles the new rule matches
     * and rebuilds their publications; any exception leaves as an event failure with ERR_CODE_ARR.
     */
    private void processAvailableRolesRule(String orgKey,
                                         HashMap<String, Object> params) {
        OrganizationManagerInternal orgManager
            = Platform.getService(OrganizationManagerInternal.class);
        // If the rule is null, roles stays empty and the relation-delete branch below runs.
        SearchRule availableRolesRule = (SearchRule)params.get(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE);
        List<Role> roles = new ArrayList<Role>();
        // Publications are captured before the relationship changes, because
        // loadExistingRolesPublication filters them against the current role relations and would
        // no longer match the old roles once those are replaced.
        try {
            // Load publications of the current rule based roles
            List<EntityPublication> existingRolesPublications 
                = loadExistingRolesPublication(orgKey);
            
            //Get the available role for current SeachRule
            if(availableRolesRule != null) {
                // Only the role key is requested, since role keys are all that the relationship
                // and publications below use.
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add(RoleManagerConstants.ROLE_KEY);
                    roles = orgManager.previewDynamicAvailableRoles(orgKey, availableRolesRule, retAttrs, null);
                }
            EntityManager entityMgr =
                Platform.getService(EntityManager.class);
            // The org key is repeated once per role, so orgKeys and roleKeys form index-aligned
            // pairs: with roles R1, R2 and R3 for org 10, orgKeys is [10, 10, 10] and roleKeys is
            // [R1, R2, R3].
            if (roles.size() > 0) {
                List<String> orgKeys = new ArrayList<String>(roles.size());
                for (int i = 0; i < roles.size(); i++) {
                    orgKeys.add(orgKey);
                }
                List<String> roleKeys = new ArrayList<String>();
                for (int i = 0; i < roles.size(); i++) {
                    Role role = roles.get(i);
                    roleKeys.add(role.getEntityId());
                }

                List<HashMap<String, Object>> attrsMapList =
                    new ArrayList<HashMap<String, Object>>(roleKeys.size());
                for (int i = 0; i < roleKeys.size(); i++) {
                    HashMap<String, Object> attrsMap =
                        new HashMap<String, Object>();
                    attrsMap.put("oum_rule_based",
                                 new Long(1));

                    attrsMapList.add(attrsMap);
                }

                // The OrganizationRole relation is reached through its AvailableRolesReplaceable
                // capability, which receives the paired key lists.
                AvailableRolesReplaceable replaceable =
                    (AvailableRolesReplaceable)entityMgr.getRelationCapability("OrganizationRole",
                                                                               AvailableRolesReplaceable.class);
                replaceable.replaceAvailableRoles(orgKeys, roleKeys);

            } else {
                // Taken when the rule is null or previews no roles: deleteRelations runs on
                // OrganizationRole for this org alone, with one empty role key and an empty
                // timestamp list.
                List<String> orgKeys = new ArrayList<String>(1);
                orgKeys.add(orgKey);
                List<String> roleKeys = new ArrayList<String>(1);
                roleKeys.add("");
                List<Date> timestamps = new ArrayList<Date>(1);
                entityMgr.deleteRelations("OrganizationRole",
                                          orgKeys, roleKeys, timestamps);
                }
            
            // Replace publications
            handlePublication(orgKey, existingRolesPublications, roles);
        } catch (Exception ex) {
            // If the publication step is what failed, the relationship change above has already
            // been made when this exception is thrown.
            throw Utils.createEventFailedException(ex, "processAvailableRolesRule",
                                                 ERR_CODE_ARR);
        }
    }


    public BulkEventResult execute(long processId, long eventId,
                                   BulkOrchestration orchestration) {
        // Bulk orchestrations are rejected; rules are set on one organization per event.
        throw new UnsupportedOperationException("Cannot set User membership rule on organizations in bulk");
    }

    /**
     * Compensation does nothing, so a later failure in the orchestration does not undo
     * relationship, publication or membership changes made here.
     */
    public void compensate(long processId, long eventId,
                           AbstractGenericOrchestration orchestration) {
    }

    public boolean cancel(long processId, long eventId,
                          AbstractGenericOrchestration orchestration) {
        // Every cancel request is answered with false.
        return false;
    }

    public void initialize(HashMap<String, String> parameters) {
    }

    /**
     * Loads the publications of the roles available to the organization.
     * We match the current available role relationship with the
     * roles in entity publication and drop those which are not matching.
     * @param orgKey Org to be processed
     * @return List of EntityPublication
     * @throws Exception If any failure occurs.
     */
    private List<EntityPublication> loadExistingRolesPublication(String orgKey)
        throws Exception {
        // Reads the role publications scoped to the org, then keeps only those whose role is
        // currently related to it.
        EntityPublicationServiceInternal entityPubService =
            Platform.getService(EntityPublicationServiceInternal.class);
        List<EntityPublication> existingEntityPub =
            entityPubService.listEntityPublicationInScope(PolicyConstants.Resources.ROLE,
                                                          null, orgKey, false,
                                                          null);

        List<Role> dynamicRoles = new ArrayList<Role>();

        EntityManager m_entityManager =
            Platform.getService(EntityManager.class);
        Entity orgEntity =
            m_entityManager.findEntity("Organization",
                                       orgKey);
        // Each relation's "role" participant supplies a role key that is wrapped in a Role for the
        // comparison below.
        List<Relation> relations =
            m_entityManager.findRelation(orgEntity,
                                         "roles", null, 1, ALL_ROWS, null,
                                         null);
        for (Relation relation : relations) {
            Entity roleEntity =
                (Entity)relation.getParticipants().get("role");
            String roleKey = (String)roleEntity.getID();
            Role role = new Role(roleKey);
            dynamicRoles.add(role);
        }

        List<EntityPublication> finalEntityPub =
            new ArrayList<EntityPublication>();
        for (EntityPublication ep : existingEntityPub) {
            Role role = new Role(ep.getEntityId());
            // Matching depends on how Role defines equality, and the contains call scans the
            // related-role list once per publication.
            if (dynamicRoles.contains(role)) {
                finalEntityPub.add(ep);
            }
        }
        return finalEntityPub;
    }

    /**
     * Removes the snapshot publications, then adds one ROLE publication scoped to the org for each
     * new role.
     */
    private void handlePublication(String orgKey,
                                   List<EntityPublication> existingRolesPublications,
                                   List<Role> newRoles) {
        EntityPublicationServiceInternal entityPubService =
            Platform.getService(EntityPublicationServiceInternal.class);

        // Removal comes before addition, so a role kept by the new rule has its snapshot
        // publication removed before its replacement is added.
        if (existingRolesPublications != null &&
            existingRolesPublications.size() > 0) {
            entityPubService.removeEntityPublications(existingRolesPublications);
        }
        if (newRoles != null) {
            List<EntityPublication> entityPubsToAdd =
                new ArrayList<EntityPublication>();
            for (Role role : newRoles) {
                String roleId = role.getEntityId();
                // Long.valueOf needs a numeric org key; a non-numeric key throws
                // NumberFormatException, which the caller wraps as an event failure.
                entityPubsToAdd.add(new EntityPublication(roleId,
                                                          PolicyConstants.Resources.ROLE,
                                                          Long.valueOf(orgKey),
                                                          false));
            }
            // The add call is skipped when there are no new roles.
            if (entityPubsToAdd.size() > 0) {
                entityPubService.addEntityPublications(entityPubsToAdd);
            }
        }
    }
}

package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import oracle.iam.exception.OIMError;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.utils.OrganizationManagerUtils;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.ApprovalObligation;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.OrganizationScopeObligation;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

public class RequestEngine {

    /**
     * The check methods return DIRECT_ALLOWED or NO_ACCESS for a beneficiary, and REQUEST_ALLOWED
     * or NO_ACCESS for bulk checks.
     */
    public static enum AuthzResult {
        DIRECT_ALLOWED, REQUEST_ALLOWED, NO_ACCESS
    }

    /**
     * Applies only to role CREATE and MODIFY. Without an organization scope obligation there is
     * nothing to compare, so the check passes.
     */
    private void doAuthzCheckforRoleOrg(List<RequestEntity> targetEntities,
                                        AuthorizationResult authorizationResult,
                                        RequestEntity entity) throws OrganizationManagerException,
                                                                     OIMServiceException {

        OIMServiceException hierarchyErrorException = null;
        OIMServiceException nameErrorException = null;

        if (entity.getRequestEntityType().equals(OIMType.Role) &&
            (entity.getOperation().equals("CREATE") ||
             entity.getOperation().equals("MODIFY"))) {
            OrganizationScopeObligation roleOrgObligation =
                (OrganizationScopeObligation)authorizationResult.getObligation(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId());

            if (null == roleOrgObligation)
                return;

            Set<String> orgsWithHierarchy = roleOrgObligation.getOrganizationsWithHierarchy();
            Set<String> orgsWithDirectAccess = roleOrgObligation.getOrganizationsWithOutHierarchy();
            // Orgs granted only without hierarchy: the direct set minus the hierarchical set.
            // Example: hierarchical {A} and direct {A, B} give {B}.
            Set<String> orgsWithoutHierarchy = new HashSet();
            orgsWithoutHierarchy.addAll(orgsWithDirectAccess);
            orgsWithoutHierarchy.removeAll(orgsWithHierarchy);

            Set<String> orgsInReqWithHierarchy = new HashSet();
            Set<String> orgsInReqWithoutHierarchy = new HashSet();
            setOrgHierarchicalDetails(targetEntities, orgsInReqWithHierarchy,
                                      orgsInReqWithoutHierarchy);


            Set<String> allOrgsWithSubOrgs = getAllOrgs(orgsWithHierarchy,
                                                        orgsWithoutHierarchy);
            Set<String> allOrgsWithSubOrgsInReq = getAllOrgs(orgsInReqWithHierarchy,
                                                             orgsInReqWithoutHierarchy);

            // retainAll mutates the request's hierarchical set, so it must run after getAllOrgs
            // has expanded that set on the previous statement. What remains is the orgs published
            // with hierarchy where the requester only holds access without hierarchy.
            orgsInReqWithHierarchy.retainAll(orgsWithoutHierarchy);
            // Leaves the requested orgs, including descendants of hierarchically published ones,
            // that fall outside the requester's expanded scope. Example: scope is A with
            // hierarchy, where A has child A1, plus B directly; publishing to C leaves {C} here.
            allOrgsWithSubOrgsInReq.removeAll(allOrgsWithSubOrgs);

            if (!orgsInReqWithHierarchy.isEmpty() ||
                !allOrgsWithSubOrgsInReq.isEmpty()) {

                // A null list means no org name could be read, including an empty set, so no
                // exception is built for that case.
                String orgListErrMsg =
                    getOrgErrMsgDetails(allOrgsWithSubOrgsInReq);
                if (null != orgListErrMsg) {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050154",
                                             orgListErrMsg);
                    nameErrorException =
                            new OIMServiceException("IAM-2050154", LRB.DEFAULT.getString("IAM-2050154",
                                                                                         new Object[] { orgListErrMsg }),
                                                                   new Serializable[] { orgListErrMsg });
                }
                orgListErrMsg = getOrgErrMsgDetails(orgsInReqWithHierarchy);

                if (null != orgListErrMsg) {
                    RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050155",
                                             orgListErrMsg);
                    hierarchyErrorException =
                            new OIMServiceException("IAM-2050155", LRB.DEFAULT.getString("IAM-2050155",
                                                                                         new Object[] { orgListErrMsg }),
                                                                   new Serializable[] { orgListErrMsg });
                    // Both errors travel in the name exception when both exist. It is thrown
                    // first, so the hierarchy exception is thrown on its own only when no name
                    // error was built.
                    if (null != nameErrorException)
                        nameErrorException.addError((OIMError)hierarchyErrorException.getErrors().get(0));
                }
            }
            if (null != nameErrorException)
                throw nameErrorException;
            if (null != hierarchyErrorException)
                throw hierarchyErrorException;
        }
    }

    /**
     * Fills the two sets with the org keys of each "Organizations Published To" entry in the
     * request, split by its Hierarchical Scope child.
     */
    private void setOrgHierarchicalDetails(List<RequestEntity> targetEntities,
                                           Set<String> orgsInReqWithHierarchy,
                                           Set<String> orgsInReqWithoutHierarchy) {

        final String ORG_PUBLISHED_TO = "Organizations Published To";
        final String OrgKey = "Organization Key";
        final String HIERARCHICAL_SCOPE = "Hierarchical Scope";
        final String OPERATION = "Operation";
        final String ADD_OPERATION = "ADD";
        for (RequestEntity targetEntity : targetEntities) {
            List<RequestEntityAttribute> requestEntityAttributes =
                targetEntity.getEntityData();

            for (RequestEntityAttribute requestEntityAttribute :
                 requestEntityAttributes) {
                if (ORG_PUBLISHED_TO.equals(requestEntityAttribute.getName())) {
                    List<RequestEntityAttribute> childAttributes =
                        requestEntityAttribute.getChildAttributes();
                    if (null != childAttributes) {
                        String orgKey = null;
                        Boolean isHierarchicalScope = null;
                        String op = null;
                        for (int i = 0; i < childAttributes.size(); i++) {
                            RequestEntityAttribute attribute =
                                childAttributes.get(i);
                            if (OrgKey.equals(attribute.getName()))
                                orgKey = (String)attribute.getValue();
                            // Boolean.valueOf is true only for "true" in any case; any other
                            // value, or no value, means without hierarchy.
                            if (HIERARCHICAL_SCOPE.equals(attribute.getName()))
                                if (attribute.getValue() != null)
                                    isHierarchicalScope =
                                            Boolean.valueOf(attribute.getValue().toString());
                                else
                                    isHierarchicalScope = Boolean.FALSE;

                            if (OPERATION.equals(attribute.getName()))
                                op = (String)attribute.getValue();
                        }
                        // This continue moves to the next attribute of the entity. Entries whose
                        // operation is anything other than ADD (case-insensitive) are ignored, and
                        // a missing operation counts as an add.
                        if (null != op && !ADD_OPERATION.equalsIgnoreCase(op))
                            continue;
                        if (Boolean.TRUE.equals(isHierarchicalScope))
                            orgsInReqWithHierarchy.add(orgKey);
                        else
                            orgsInReqWithoutHierarchy.add(orgKey);
                    }
                }
            }
        }

    }

    /**
     * Builds a new set holding the hierarchical orgs, every descendant of each, and the
     * non-hierarchical orgs; the arguments are not changed.
     */
    private Set<String> getAllOrgs(Set<String> orgsWithHierarchy,
                                   Set<String> orgsWithoutHierarchy) {
        Set<String> allOrgsWithSubOrgs = new HashSet();
        allOrgsWithSubOrgs.addAll(orgsWithHierarchy);
        for (String orgKey : orgsWithHierarchy) {
            List<String> organizations =
                OrganizationManagerUtils.getDescendentOrgIds(orgKey);
            allOrgsWithSubOrgs.addAll(organizations);
        }
        allOrgsWithSubOrgs.addAll(orgsWithoutHierarchy);
        return allOrgsWithSubOrgs;
    }

    /**
     * Joins the names of the given orgs with ", ". Example: Sales and HR give "Sales, HR". Orgs
     * whose details are refused are logged at INFO and left out, and null is returned when no name
     * was added.
     */
    private String getOrgErrMsgDetails(Set<String> orgSet) throws OrganizationManagerException {
        OrganizationManager orgMgr =
            Platform.getService(OrganizationManager.class);
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
        String orgListErrMsg = "";
        for (String orgkey : orgSet) {
            Organization organization;
            String orgName = "";
            try {
                organization = orgMgr.getDetails(orgkey, retAttrs, false);
                orgName =
                        String.valueOf(organization.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId()));
                orgListErrMsg = orgListErrMsg + orgName + ", ";
            } catch (oracle.iam.platform.authz.exception.AccessDeniedException ade) {
                RequestLogger.LOGGER.log(Level.INFO, ade.getMessage(),
                                         ade);
            }
        }
        // Drops the trailing ", ".
        if (orgListErrMsg.length() > 2)
            return orgListErrMsg.substring(0, orgListErrMsg.length() - 2);
        return null;
    }


    /**
     * Only entitlement REVOKE and MODIFY take the given key as sub type.
     */
    private void updateEntitySubType(RequestBeneficiaryEntity entity,
                                     String entitlementKey) {
        if (entity.getRequestEntityType().equals(OIMType.Entitlement) &&
            (entity.getOperation().equals("REVOKE") ||
             (entity.getOperation().equals("MODIFY")))) {
            entity.setEntitySubType(entitlementKey);
        }
    }

    /**
     * For a DELETE of a role or user, the sub type becomes the display name looked up by key;
     * other types and operations are left unchanged.
     */
    private void updateEntitySubType(RequestEntity entity, String entityKey) {
        if (entity.getOperation().equals("DELETE")) {
            RequestUtil reqUtil = RequestUtil.getInstance();
            if (entity.getRequestEntityType().equals(OIMType.Role)) {
                String displayName = reqUtil.getRoleDisplayName(entityKey);
                entity.setEntitySubType(displayName);
            } else if (entity.getRequestEntityType().equals(OIMType.User)) {

                String displayName = reqUtil.getUserDisplayName(entityKey);
                entity.setEntitySubType(displayName);
            }

        }

    }

    /**
     * Reads the first target entity only. Returns the first attribute value, as a string, whose
     * data-set reference is the manager key (case-insensitive) and is non-null, or null if none
     * matches.
     */
    private Serializable getManagerId(List<RequestEntity> targetEntities,
                                      RequestDataSet requestDataSet) {
        Serializable value = null;
        for (RequestEntityAttribute attr :
             targetEntities.get(0).getEntityData()) {
            AttributeReference attrRef = getAttributeReference(attr.getName(),
                                                               requestDataSet);
            if (attrRef != null &&
                attrRef.getAttrRef().equalsIgnoreCase(UserManagerConstants.AttributeName.MANAGER_KEY.getId()) &&
                attr.getValue() != null) {
                value = attr.getValue().toString();
                break;
            }
        }
        return value;
    }

    /**
     * Reads the first target entity only and stops at the first attribute referencing the user
     * organization, even when its value is null. A single value gives a one-element list, or an
     * empty list when null; a multi-valued attribute returns its own value list. No match gives
     * null.
     */
    private List<Serializable> getOrganization(List<RequestEntity> targetEntities,
                                               RequestDataSet requestDataSet) {
        List<Serializable> value = null;
        for (RequestEntityAttribute attr :
             targetEntities.get(0).getEntityData()) {
            AttributeReference attrRef = getAttributeReference(attr.getName(),
                                                               requestDataSet);
            if (attrRef != null &&
                attrRef.getAttrRef().equalsIgnoreCase(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId())) {
                if (!attr.isMultiValued()) {
                    value = new ArrayList();
                    if (attr.getValue() != null)
                        value.add(attr.getValue().toString());
                } else
                    value = attr.getValues();
                break;
            }
        }
        return value;
    }

    /**
     * Checks whether the requester may perform each entity's operation for the beneficiaries.
     * Entities are taken from the first beneficiary only and grouped by type, with one
     * authorization call per type. Entities that another entity in the request depends on are
     * skipped.
     */
    private AuthzResult performBulkHasAccessRelationChecks(List<Beneficiary> beneficiaries,
                                                           String requesterKey) throws oracle.iam.platform.authopss.exception.AccessDeniedException,
                                                                                       RequestServiceException {
        RequestUtil util = RequestUtil.getInstance();
        AuthorizationService authzService =
            Platform.getService(AuthorizationService.class);
        AuthorizationResult authzResult = null;
        List<String> userKeys = new ArrayList<String>();
        for (Beneficiary beneficiary : beneficiaries) {
            userKeys.add(beneficiary.getBeneficiaryKey());
        }

        Map<OIMType, List<String>> authzResourceMap =
            new HashMap<OIMType, List<String>>();
        Map<OIMType, String> entityTypeOperationMap =
            new HashMap<OIMType, String>();

        Set<String> dependencyEntitySet = new HashSet<String>();

        for (RequestBeneficiaryEntity entity :
             beneficiaries.get(0).getTargetEntities()) {
            if (!authzResourceMap.containsKey(entity.getRequestEntityType())) {
                authzResourceMap.put(entity.getRequestEntityType(),
                                     new ArrayList<String>());
                authzResourceMap.get(entity.getRequestEntityType()).add(entity.getEntityKey());
                // The operation is recorded from the first entity of each type only; later
                // entities of that type are checked under it.
                entityTypeOperationMap.put(entity.getRequestEntityType(),
                                           entity.getOperation());
            } else {
                authzResourceMap.get(entity.getRequestEntityType()).add(entity.getEntityKey());
            }
            RequestBeneficiaryEntity dependentEntity = entity.getDependsOnEntity();
            if (dependentEntity != null) {
                String dependentEntitykey = dependentEntity.getEntityKey();
                String dependentEntityOperation =
                    dependentEntity.getOperation();
                String dependentEntityType =
                    dependentEntity.getRequestEntityType().getValue();
                // The dependency key is entity key, then operation, then type value. The lookup
                // further down builds the same concatenation, so both must keep this order.
                dependencyEntitySet.add(dependentEntitykey +
                                        dependentEntityOperation +
                                        dependentEntityType);
            }
        }
        Map<String, String> entityInstanceKeyMap = null;
        for (Iterator<OIMType> iterator = authzResourceMap.keySet().iterator();
             iterator.hasNext(); ) {
            OIMType entityType = iterator.next();
            List<String> entityKeys = authzResourceMap.get(entityType);

            PolicyConstants.Resources authzResourceType =
                util.getAuthzResourceTypeForEntitytype(entityType.getValue());
            String operation = entityTypeOperationMap.get(entityType);
            // The action is looked up by the operation, a space and the type's string form.
            PolicyConstants.Actions authzAction =
                util.getAuthzAction(operation + " " + entityType);
            // entities another entity in the request depends on are left out of the check
            if (!dependencyEntitySet.isEmpty()) {
                List<String> deleteEntityList = new ArrayList<String>();
                for (String entityKey : entityKeys) {
                    String key =
                        entityKey + operation + entityType.getValue();
                    if (dependencyEntitySet.contains(key)) {
                        deleteEntityList.add(entityKey);
                    }
                }
                // Removal edits the list held in authzResourceMap. A type whose keys were all
                // removed gets no check at all.
                entityKeys.removeAll(deleteEntityList);
                if (entityKeys.isEmpty())
                    continue;
            }
            // One beneficiary and one entity use the single check; anything larger uses the bulk
            // call with every beneficiary key.
            if (userKeys.size() <= 1 && entityKeys.size() <= 1) {
                String authorizationEntityKey =
                    util.getAuthorizationEntityKey(entityKeys.get(0),
                                                   entityType, operation);
                // Reassigned for each type, so the value left after the loop is the one applied to
                // sub types below.
                entityInstanceKeyMap =
                        getEntityInstanceKeyMap(entityType, operation, entityKeys,
                                                authorizationEntityKey);
                authzResult =
                        authzService.hasAccessRelationship(requesterKey, PolicyConstants.Resources.USER,
                                                           userKeys.get(0), authzResourceType,
                                                           authorizationEntityKey, authzAction);
            } else {
                List<String> authorizationEntityKeys =
                    util.getAuthorizationEntityKeys(entityKeys, entityType,
                                                    operation);
                entityInstanceKeyMap =
                        RequestUtil.getEntityInstanceKeyMap(entityType, operation,
                                                            entityKeys, authorizationEntityKeys);
                authzResult =
                        authzService.bulkHasAccessRelationship(requesterKey, PolicyConstants.Resources.USER,
                                                               userKeys, authzResourceType,
                                                               authorizationEntityKeys, authzAction,
                                                               false);
            }
            // A null result counts as allowed. The first denied type ends the check with
            // NO_ACCESS.
            if (authzResult != null && !authzResult.isAllowed()) {
                return AuthzResult.NO_ACCESS;
            }
        }
        //updating entity sub type from entity key map
        updateEntitySubType(beneficiaries, entityInstanceKeyMap);
        return AuthzResult.REQUEST_ALLOWED;
    }

    /**
     * Sets the sub type of every beneficiary entity whose key is in the map; the overload applies
     * it only to entitlement REVOKE and MODIFY.
     */
    private void updateEntitySubType(List<Beneficiary> beneficiaries,
                                     Map<String, String> entityInstanceKeyMap) {
        if (entityInstanceKeyMap == null || entityInstanceKeyMap.isEmpty())
            return;
        else {
            for (Beneficiary beneficiary : beneficiaries) {
                for (RequestBeneficiaryEntity entity :
                     beneficiary.getTargetEntities()) {
                    String entitlementKey =
                        entityInstanceKeyMap.get(entity.getEntityKey());
                    if (entitlementKey != null) {
                        updateEntitySubType(entity, entitlementKey);
                    }
                }
            }
        }
    }

    /**
     * Only an entitlement REVOKE gets a map, from its single entity key to the authorization key;
     * every other case returns null, so no sub type is set.
     */
    private Map<String, String> getEntityInstanceKeyMap(OIMType entityType,
                                                        String operation,
                                                        List<String> entityKeys,
                                                        String authorizationEntityKey) {
        Map<String, String> entityInstanceKeyMap = null;
        if (operation.equals("REVOKE") &&
            entityType.equals(OIMType.Entitlement)) {
            entityInstanceKeyMap = new HashMap<String, String>();
            entityInstanceKeyMap.put(entityKeys.get(0),
                                     authorizationEntityKey);
        }
        return entityInstanceKeyMap;
    }

    /**
     * Checks the same action for every entity, one call per entity type. DELETE sub types are set
     * before any check, so they change even when NO_ACCESS is returned.
     */
    private AuthzResult performBulkHasAccessChecks(List<RequestEntity> targetEntities,
                                                   String requesterKey,
                                                   PolicyConstants.Actions authzAction) throws oracle.iam.platform.authopss.exception.AccessDeniedException {

        Map<String, List<String>> authzResourceMap =
            new HashMap<String, List<String>>();
        RequestUtil util = RequestUtil.getInstance();
        AuthorizationService authzService =
            Platform.getService(AuthorizationService.class);
        AuthorizationResult authzResult = null;
        for (RequestEntity entity : targetEntities) {
            if (!authzResourceMap.containsKey(entity.getEntityType())) {
                authzResourceMap.put(entity.getEntityType(),
                                     new ArrayList<String>());
                authzResourceMap.get(entity.getEntityType()).add(entity.getEntityKey());
            } else {
                authzResourceMap.get(entity.getEntityType()).add(entity.getEntityKey());
            }
            updateEntitySubType(entity, entity.getEntityKey());
        }

        for (Iterator<String> iterator = authzResourceMap.keySet().iterator();
             iterator.hasNext(); ) {
            String entityType = iterator.next();
            List<String> entityKeys = authzResourceMap.get(entityType);

            PolicyConstants.Resources authzResourceType =
                util.getAuthzResourceTypeForEntitytype(entityType);
            // More than one key of a type uses the bulk call.
            if (entityKeys.size() > 1) {
                authzResult =
                        authzService.bulkHasAccess(requesterKey, authzResourceType,
                                                   entityKeys, authzAction);
            } else {
                authzResult =
                        authzService.hasAccess(requesterKey, authzResourceType, entityKeys.get(0),
                                               authzAction);
            }
            if (authzResult != null && !authzResult.isAllowed()) {
                return AuthzResult.NO_ACCESS;
            }
        }
        return AuthzResult.REQUEST_ALLOWED;
    }

    /**
     * Non-create requests and Resource requests return DIRECT_ALLOWED without a check. Otherwise
     * the beneficiary, not the requester, must be able to view or search the first target entity.
     */
    public AuthzResult performAuthzCheckForBeneficiary(Beneficiary beneficiary,
                                                       RequestModel model) throws OIMServiceException {


        RequestUtil util = RequestUtil.getInstance();

        PolicyConstants.Resources authzResourceType =
            util.getAuthzResourceTypeForEntitytype(model.getEntityType());

        if (!model.isCreateRequest())
            return AuthzResult.DIRECT_ALLOWED;

        if (model != null && "Resource".equals(model.getEntityType())) {
            return AuthzResult.DIRECT_ALLOWED;
        }
        if (beneficiary.getBeneficiaryKey() == null) {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050145");
            OIMServiceException oimSrvcException =
                    new OIMServiceException("IAM-2050145",
                                            LRB.DEFAULT.getString("IAM-2050145"), null);
            throw oimSrvcException;
        }

        // Only the first target entity must carry a key; its absence is reported with the
        // beneficiary's display name.
        if (beneficiary.getTargetEntities() != null &&
            beneficiary.getTargetEntities().get(0).getEntityKey() == null) {
            String beneficiaryDisplayName =
                RequestUtil.getInstance().getUserDisplayName(beneficiary.getBeneficiaryKey());
            Serializable[] params = { beneficiaryDisplayName };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050146", params);
            OIMServiceException oimSrvcException =
                new OIMServiceException("IAM-2050146", LRB.DEFAULT.getString("IAM-2050146", params), params);
            throw oimSrvcException;
        }
        AuthorizationService authzService =
            Platform.getService(AuthorizationService.class);
        try {
            AuthorizationResult authzResult = null;
            authzResult =
                    authzService.hasAccess(beneficiary.getBeneficiaryKey(), authzResourceType,
                                           beneficiary.getTargetEntities().get(0).getEntityKey(),
                                           PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY);
            if (authzResult != null && !authzResult.isAllowed()) {
                return AuthzResult.NO_ACCESS;
            }
        } catch (oracle.iam.platform.authopss.exception.AccessDeniedException ade) {


            // A denial from the service is rethrown as IAM-2050144 with the beneficiary key and
            // the entity type and key.
            Serializable[] params =
            { beneficiary.getBeneficiaryKey(), beneficiary.getTargetEntities().get(0).getEntityType(),
              beneficiary.getTargetEntities().get(0).getEntityKey() };
            RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050144", params),
                                     ade);
            OIMServiceException oimSrvcException =
                new OIMServiceException("IAM-2050144",
                                        LRB.DEFAULT.getString("IAM-2050144", params), params,
                                        ade);
            throw oimSrvcException;
        }
        return AuthzResult.DIRECT_ALLOWED;
    }

    /**
     * True only when the result carries an approval obligation that requires approval; a null
     * result or no obligations give false.
     */
    private boolean isApprovalRequired(AuthorizationResult authzResult) {

        if (null != authzResult && authzResult.hasObligations()) {
            ApprovalObligation approvalObligation =
                (ApprovalObligation)authzResult.getObligation(PolicyConstants.Obligations.APPROVAL_REQUIRED.getId());
            return approvalObligation == null ? false :
                   approvalObligation.approvalRequired();
        }
        return false;
    }
}

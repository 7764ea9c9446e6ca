/*
 * Implements the organization-management API by turning each request into a kernel orchestration
 * (CREATE, MODIFY, DELETE, DISABLE, ENABLE, SET_MEMBERSHIP_RULE and bulk forms) or into
 * entity-manager searches and relationship navigations. Public methods usually resolve an id or
 * name to an organization key, check authorization with the platform authorization service, then
 * build and run the orchestration or query. Kernel error codes are then translated into the API's
 * specific exceptions. Reads go through performSearch and getDetails, which turn stored rule
 * strings into SearchRule objects; search also ANDs an organization-scope obligation from
 * authorization into the caller's criteria. State is limited to the service references captured at
 * construction and the platform Cache, whose organization-chain, user-membership and
 * rule-definition categories are flushed after the changes that affect them.
 */
package oracle.iam.identity.orgmgmt.impl;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.OrganizationAlreadyDeletedException;
import oracle.iam.identity.exception.OrganizationBulkValidationFailedException;
import oracle.iam.identity.exception.OrganizationCreateException;
import oracle.iam.identity.exception.OrganizationDeleteException;
import oracle.iam.identity.exception.OrganizationDeleteSubOrgsExistException;
import oracle.iam.identity.exception.OrganizationDeleteSubOrgsUsersExistException;
import oracle.iam.identity.exception.OrganizationDeleteUsersExistException;
import oracle.iam.identity.exception.OrganizationDisableException;
import oracle.iam.identity.exception.OrganizationDisableSubOrgsExistException;
import oracle.iam.identity.exception.OrganizationDisableSubOrgsUsersExistException;
import oracle.iam.identity.exception.OrganizationDisableUsersExistException;
import oracle.iam.identity.exception.OrganizationEnableException;
import oracle.iam.identity.exception.OrganizationEntityOperationException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.OrganizationModificationException;
import oracle.iam.identity.exception.OrganizationOrphanedPublishedEntitiesException;
import oracle.iam.identity.exception.OrganizationStatusChangeException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.utils.OrganizationManagerUtils;
import oracle.iam.identity.orgmgmt.vo.OrgUserRelationship;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.orgmgmt.vo.OrganizationManagerBulkResult;
import oracle.iam.identity.orgmgmt.vo.OrganizationManagerResult;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.AuthorizationUtils;
import oracle.iam.identity.utils.EntityIds;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.OrganizationScopeObligation;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.Capability;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareDate;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextAwareTimestamp;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.Previewable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platformservice.api.EntityPublicationService;

/**
 * This class defines the implementation of OrganizationManager interface.
 */
public class OrganizationManagerImpl implements OrganizationManager {

    /**
     * Kernel engine that runs the orchestrations built in this class; after a run, its
     * getFailureReason and getActionResult are read back using the process id held in the result.
     */
    private OrchestrationEngine m_orchEngine;
    /**
     * User manager used to read a user's home organization and to search users when listing
     * organization members.
     */
    private UserManagerInternal m_userManager;
    /**
     * Entity manager used for direct organization lookups, organization searches, entity
     * definitions, target-field mapping and relationship capabilities such as Navigatable and
     * Previewable.
     */
    private EntityManager       m_entityManager;
    /**
     * Authorization service consulted before each guarded operation whenever
     * isAuthorizationCheckRequired returns true; single checks use hasAccess and the bulk path
     * uses bulkHasAccess.
     */
    private AuthorizationService  m_authOpssService = null;
    /**
     * Role manager, used here only to search the roles found to be available to an organization.
     */
    private RoleManagerInternal m_roleManager;
    
    /**
     * Largest number of user keys sent in one user search by getOrganizationMembers; for 12000
     * members the keys go out in batches of 5000, 5000 and 2000, and getSplitQueryCriteria further
     * cuts each batch into IN lists of at most 1000 keys.
     */
    private final int USERS_BATCH_SIZE = 5000; 

    /**
     * All collaborators are looked up from the Platform service registry once, when the instance
     * is built, and reused by every later call; none of them is replaced afterwards.
     */
    public OrganizationManagerImpl() {

        // Initialize the EntityManager implementation
        m_entityManager = Platform.getService(EntityManager.class);

        // Initialize the Orchestration Engine implementation
        m_orchEngine = Platform.getService(OrchestrationEngine.class);

        // Initialize the UserManager implementation
        m_userManager = Platform.getService(UserManagerInternal.class);

        // Initialize the AuthorizationService implementation
        m_authOpssService = Platform.getService(AuthorizationService.class);

        //Initialize the RoleManager Implementation
        m_roleManager = Platform.getService(RoleManagerInternal.class);

    }

    /**
     * Fills in the Top organization as parent when a request carries none, while leaving an
     * existing organization's stored parent alone on modify. Every exception, including a failed
     * lookup of the current organization or of the Top key, is swallowed, and the request then
     * goes on unchanged.
     */
    private void setParentOrgToTopIfNotSet(Organization organization) {
        
        try {

            // get the current org by using entityId attribute value or default
            // parent (Top) org
            String entityId = organization.getEntityId();
            // A null entity id is the create case; the lookup of a current organization is skipped
            // and the method goes straight to defaulting the parent.
            if (entityId != null) {   
                
                // Only the parent key is requested, so the lookup reads a single attribute.
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add(OrganizationManagerConstants.PARENT_ORG_KEY);

                try {
                    
                    // try to get organization from entityId attribute
                    Organization currentOrg = getDetails(organization.getEntityId(), retAttrs , false); 
                    // getDetails applies its own view authorization filtering, so the parent
                    // attribute can be missing from currentOrg even when one is stored; that
                    // missing entry also leads to the early return below.
                    if (currentOrg != null) {
                        
                        // get parent, if parent of current org
                        // already set and not being changed now
                        Long parentKey = (Long) currentOrg.getAttribute(OrganizationManagerConstants.PARENT_ORG_KEY);
                        // The return is taken when the stored parent exists or was not returned, and
                        // the request does not touch the parent. A modify that omits the parent then
                        // keeps the current one instead of being moved under Top.
                        if ((parentKey != null || !currentOrg.getAttributes().containsKey(OrganizationManagerConstants.PARENT_ORG_KEY))
                                && !organization.getAttributes().containsKey(OrganizationManagerConstants.PARENT_ORG_KEY)) {
                            
                            // Example: a modify of organization 20, stored under parent 5, that
                            // changes only the name returns here, and the orchestration then
                            // carries no parent attribute at all.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // the stored parent could not be read, so it is left as is
                    return;
                }
            }

            // if Top org request, then nothing needs to be done
            String topKey = OrganizationManagerUtils.getOrgKey("Top");
            // The Top organization itself never gets a parent. Example: a request whose parent
            // entry is present but null fails the containsKey test above, falls through to here,
            // and has the null replaced by the Top key.
            if (!topKey.equals(organization.getEntityId())) {
                
                // The parent is read from the request itself; an explicit null and a missing entry
                // are treated the same here, and Long.parseLong of the Top key failing would end
                // in the outer catch.
                Object parentKey = organization.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
                if (parentKey == null) {
                    
                    // set default parent (Top) if null, and only if not Top
                    // organization request
                    organization.setAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId(), Long.parseLong(topKey));
                }
            }
        } catch (Exception e) {
            // do nothing 
        }
    }

    /**
     * Defaults the parent, authorizes CREATE against the parent organization, runs the CREATE
     * orchestration with the request's attributes and returns the orchestration result as text.
     * Validation failures and failed runs both surface as OrganizationCreateException.
     */
    @Override
    public String create(Organization orgData) throws OrganizationCreateException, AccessDeniedException {
        
        //set parent to Top if not set
        setParentOrgToTopIfNotSet(orgData);

        //perform authorization check
        if (isAuthorizationCheckRequired()) {
             
            // The login name appears only in the denial message; the user key from the context
            // preferences is what the authorization service checks.
            String loggedUser    = ContextManager.getOIMUser();
            String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

            //get the parent org key for authorization call
            Object parentOrgKey = orgData.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
            Map<String, Object> envMap = new HashMap<String, Object>();
 
            // A null parent leaves the environment map empty, so the check is then made without
            // any organization context.
            if (parentOrgKey != null) {
            	// The parent key is passed as a one-element string list; for example parent 5L is
            	// sent as ["5"].
            	envMap.put(PolicyConstants.ResourceSecurityAttributes.RESOURCE_ORGANIZATION_DIRECT.getId(), 
            			Collections.singletonList(parentOrgKey.toString()));
            }
            
            //perform authorization check
            AuthorizationResult authzResult = 
            		m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
            							 null, PolicyConstants.OrganizationActions.CREATE, envMap);
            
            // A denial is logged at FINE and thrown with code IAM-3054100, and the same arguments
            // are set as error data so a caller can rebuild the localized text.
            if(!authzResult.isAllowed()){
                
                String message = 
                    OrgMgrUtil.buildExceptionMessage("IAM-3054100",
                                                     new Object[] { loggedUser, 
                                                        OrganizationManagerConstants.Privilege.CREATE.getId().toLowerCase(), 
                                                        "Organization".toLowerCase() });
                 Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                              "create", message);
                 
                 AccessDeniedException ade = new AccessDeniedException(message);
                 ade.setErrorCode("IAM-3054100");
                 ade.setErrorData(new Object[] { loggedUser, 
                                                 OrganizationManagerConstants.Privilege.CREATE.getId().toLowerCase(), 
                                                 "Organization".toLowerCase() });
                 throw ade;
            }
        }
        Log.LOGGER.log(Level.FINER, "Create an Organization");

        // Orchestrate CREATE Organization Operation

        // Create the OrchestrationTarget
        OrchestrationTarget target = new EntityOrchestration("Organization");

        // Create the Create Orchestration
        Orchestration orchChange = new Orchestration("CREATE", true, target);

        // The attribute map is read after setParentOrgToTopIfNotSet has run, so a defaulted parent
        // key is part of what the orchestration receives.
        HashMap<String, Object> attributes = orgData.getAttributes();

        // As each attribute is copied into the orchestration parameters, Booleans become "1" or
        // "0" and a Long parent key becomes its string form.
        addAttributesToOrchestration(orchChange, attributes, "create");

        OrchestrationResult result = null;

        try {
            // orchestrate either throws ValidationFailedException for a rejected request or
            // returns a result whose status still has to be checked for FAILED.
            result = m_orchEngine.orchestrate(orchChange);

            if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
                // The failure reason is fetched by process id and flattened into one message by
                // getKernelErrors.
                Throwable e = m_orchEngine.getFailureReason(result.getProcessId());
                OrganizationCreateException oce = new OrganizationCreateException(getKernelErrors(e), e);

                throw oce;
            }

            // The RuleDefinition cache category is flushed only after a create that did not fail
            // or throw.
            Cache systemCache = Cache.getInstance();

            // Flush the rule definition cache.
            systemCache.flushCategory("RuleDefinition");

            // The orchestration result is returned through toString; a null result gives null
            // rather than the text "null".
            return (result.getResult() == null) ? null : result.getResult().toString();
        }

        catch (ValidationFailedException e) {
            // Only the message and the validation exception as cause are carried over; its error
            // code is not set on the new exception.
            OrganizationCreateException orgEx = new OrganizationCreateException(e.getMessage(), e);
            throw orgEx;
        }
    }

    /**
     * Example: localized messages ["m0", "m1", "m2"] with additional message "extra" give "m1: m2:
     * extra"; an additional message of one character or fewer is left out. Any other throwable
     * contributes just its localized message, and a null message is appended as the text "null" by
     * StringBuilder.
     */
    private String getKernelErrors(Throwable e) {
        
        // Kernel exceptions carry an array of error strings. They are
        // concatenated into a single string so that one nested exception
        // can be used.
        StringBuilder errorMessage = new StringBuilder();

        if (e instanceof EventFailedException) {
            EventFailedException efe = (EventFailedException) e ;
            
            // An array of one element or none adds nothing in the loop, since counting starts at
            // the second element.
            String[] messages = efe.getLocalizedMessages();
            
            // The first string in the array is skipped.
            for (int i = 1; i < messages.length; i++) {
                errorMessage.append(messages[i]).append(": ");
            }

            // Append the additional message as well.
            String additionalMessage = ((EventFailedException) e).getAdditionalMessage();

            if (additionalMessage != null && (additionalMessage.length() > 1)) {
                errorMessage.append(additionalMessage);
            }
        }

        else {
            // Other exceptions simply use the getLocalizedMessage() method
            // of the Throwable.
            errorMessage.append(e.getLocalizedMessage());
        }

        return errorMessage.toString();
    }

    //  Orchestrate DELETE Organization Operation
    @Override
    public void delete(String orgID, Map<String, Object> controlParams) throws OrganizationDeleteException,
                                                                NoSuchOrganizationException,
                                                                OrganizationAlreadyDeletedException,
                                                                OrganizationDeleteSubOrgsExistException,
                                                                OrganizationDeleteSubOrgsUsersExistException,
                                                                OrganizationDeleteUsersExistException,
                                                                OrganizationOrphanedPublishedEntitiesException,
                                                                AccessDeniedException {
        
        // Two control flags are read: isOrgName says orgID is a name, and
        // ignoreOrphanedPublishedEntities is forwarded to the orchestration. Both default to
        // false; a null map or a missing entry keeps the default, while a value that is not a
        // Boolean fails the cast.
        boolean isOrgName = false;
        boolean ignoreOrphanedPublishedEntities = false;
        if (controlParams != null) {
            
            Boolean b = (Boolean)controlParams.get("isOrgName");
            if (b != null) {
                
                isOrgName = b;
            }
            b = (Boolean)controlParams.get("ignoreOrphanedPublishedEntities");
            if (b != null) {
                ignoreOrphanedPublishedEntities = b;
            }
        }
        // orgKey and name both start as the raw input, so error messages show the input if
        // resolution fails; for a name input the name is never read again.
        String orgKey = orgID;
        String name = orgID;
        try {
            
            // Ensure that we have Organziation Key here
            orgKey = Utils.getEntityId("Organization", orgKey, isOrgName);        
            // With a key input, getOrganizationName both fetches the display name and throws
            // OrganizationAlreadyDeletedException for a Deleted status; with a name input that
            // case is left to the orchestration's IAM-3051028 code.
            if (!isOrgName) {
                //only in case of key, get name
                //getOrganization name also checks if the organization is already deleted
                name = getOrganizationName(orgKey, true);
            }
        } catch (OrganizationAlreadyDeletedException e) {
            // These two are rethrown unchanged so a caller can tell a missing or already deleted
            // organization apart from other resolution failures.
            throw e;
        } catch(NoSuchOrganizationException e) {
            throw e;
        } catch (Exception ex) {
            
            // Any other resolution failure becomes IAM-3051055, with the name, or the raw input if
            // the name was never read, as error data.
            String message = OrgMgrUtil.buildExceptionMessage("IAM-3051055",
                                                      new Object[] { name });
            
            OrganizationDeleteException ode = new OrganizationDeleteException(message);
            ode.setErrorCode("IAM-3051055");
            ode.setErrorData(new Serializable[] { name });
            throw ode;
        }
        //perform authorization check
        if (isAuthorizationCheckRequired()) {
            
            String loggedUser    = ContextManager.getOIMUser();
            String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()); 
            
            //perform authorization check
            AuthorizationResult authzResult = 
            		m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
            							 orgKey, PolicyConstants.OrganizationActions.DELETE);
            
            // DELETE is checked on the organization's own key; a denial gives IAM-3054101 with
            // user, action, name and resource type as error data.
            if(!authzResult.isAllowed()){
                
                String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", 
                                                                  new Object[] { loggedUser, 
                                                                                 PolicyConstants.OrganizationActions.DELETE, 
                                                                                 name, 
                                                                                 "Organization".toLowerCase() });
                 Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                              "delete", message);
                 
                 AccessDeniedException ade = new AccessDeniedException(message);
                 ade.setErrorCode("IAM-3054101");
                 ade.setErrorData(new Object[] { loggedUser, 
                                                 PolicyConstants.OrganizationActions.DELETE, 
                                                 name, 
                                                 "Organization".toLowerCase() });
                 throw ade;
            }
        }
       
        // Create the OrchestrationTarget
        OrchestrationTarget target = new EntityOrchestration("Organization", orgKey);

        // Create the DELETE Orchestration
        Orchestration orchChange = new Orchestration("DELETE", true, target);
        // The flag travels as the context-aware string "TRUE" or "FALSE" built by
        // getContextAwareXXX, not as a Boolean.
        String ignore = ignoreOrphanedPublishedEntities ? "TRUE" : "FALSE";
        orchChange.addParameter("ignoreOrphanedPublishedEntities", getContextAwareXXX(ignore));

        OrchestrationResult result = null;

        try {
            
            result = m_orchEngine.orchestrate(orchChange);
        }
        
        catch (ValidationFailedException e) {
            
            // Kernel validation codes map to specific exceptions: IAM-3051028 already deleted,
            // IAM-3051031 sub-organizations and users exist, IAM-3051029 sub-organizations exist,
            // IAM-3051030 users exist; any other code becomes a plain OrganizationDeleteException.
            String errorCode = e.getErrorCode();
            if ("IAM-3051028".equals(errorCode)) {
                OrganizationAlreadyDeletedException ex = null;
                ex = new OrganizationAlreadyDeletedException(e.getMessage(), e);        
                throw ex;
            } else if ("IAM-3051031".equals(errorCode)) {
                OrganizationDeleteSubOrgsUsersExistException ex = null;
                ex = new OrganizationDeleteSubOrgsUsersExistException(e.getMessage(), e);
                throw ex;
            } else if ("IAM-3051029".equals(errorCode)) {
                OrganizationDeleteSubOrgsExistException ex = null;
                ex = new OrganizationDeleteSubOrgsExistException(e.getMessage(), e);
                throw ex;
                
            } else if ("IAM-3051030".equals(errorCode)) {
                OrganizationDeleteUsersExistException ex = null;
                ex = new OrganizationDeleteUsersExistException(e.getMessage(), e);
                throw ex;
            }

            OrganizationDeleteException ex = new OrganizationDeleteException(e.getMessage(), e);
            throw ex; 
        }

        // Reached only when orchestrate returned normally; a FAILED status is reported with the
        // kernel messages and the failure reason as cause.
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            
            Throwable throwable = m_orchEngine.getFailureReason(result.getProcessId());

            throw new OrganizationDeleteException(getKernelErrors(throwable), throwable);
        }

        // Flush organization chain and membership caches.
        Cache cache = Cache.getInstance();
        // The chain and membership categories are flushed only after a delete that did not fail,
        // so later getUserMemberships calls rebuild their cached key lists.
        cache.flushCategory("Organization_Chain");
        cache.flushCategory("User_Organization_Membership");
		
		
		// The publication refresh runs after the delete orchestration has succeeded; a failure
		// here is only logged at WARNING and the delete still counts as done.
		try {
			EntityPublicationServiceInternal publicationSercive = Platform.getService(EntityPublicationServiceInternal.class);
            publicationSercive.refreshObject(orgKey, PolicyConstants.Resources.ORGANIZATION);
		} catch (Exception e) {
			Log.LOGGER.logp(Level.WARNING, this.getClass().getName(), "delete", "entity-publication cache refresh failed for orgKey: "+ orgKey + " deletion");
		}
    }

    @Override
    public void delete(String attributeName,
                       Object attributeValue) throws OrganizationDeleteException, NoSuchOrganizationException, OrganizationAlreadyDeletedException,
                        OrganizationDeleteSubOrgsExistException,OrganizationDeleteSubOrgsUsersExistException,
                        OrganizationDeleteUsersExistException,AccessDeniedException, OrganizationOrphanedPublishedEntitiesException, SearchKeyNotUniqueException { 
        
        try {
            // findOrganization turns the attribute/value pair into a key, so the delete runs in
            // key mode, which also checks the Deleted status through getOrganizationName.
            String orgKey = OrgMgrUtil.findOrganization(attributeName, attributeValue);
            delete(orgKey, false);
        } catch (OrganizationAlreadyDeletedException e) {
            throw e;
        } catch (OrganizationManagerException e) {
            // Other OrganizationManagerException failures are rewrapped with the original's cause
            // rather than the original, and without its error code.
            OrganizationDeleteException ode = new OrganizationDeleteException(e.getMessage(), e.getCause());
            throw ode;
        }        
    }

    @Override
    public void delete(String orgID, 
    				   boolean isOrgName) throws OrganizationDeleteException, NoSuchOrganizationException,
    		   									 OrganizationAlreadyDeletedException,OrganizationDeleteSubOrgsExistException,
    		   									 OrganizationDeleteSubOrgsUsersExistException, AccessDeniedException,
    		   									 OrganizationDeleteUsersExistException, OrganizationOrphanedPublishedEntitiesException {
        // Builds a control map holding only isOrgName, so ignoreOrphanedPublishedEntities stays
        // false on this path.
        Map<String, Object> controlParams = new HashMap<String,Object>();
        controlParams.put("isOrgName", isOrgName);
        delete(orgID, controlParams);
    }

    /**
     * Orchestrate disable Organization Operation
     *
     * @param orgID
     * @param isOrgName
     * @throws OrganizationDisableException
     * @throws NoSuchOrganizationException
     * @throws OrganizationAlreadyDeletedException
     */
    @Override
    public void disable(String orgID, boolean isOrgName) throws OrganizationDisableException, NoSuchOrganizationException,
                                                                OrganizationAlreadyDeletedException,
                                                                OrganizationDisableSubOrgsExistException,
                                                                OrganizationDisableSubOrgsUsersExistException,
                                                                OrganizationDisableUsersExistException,
                                                                AccessDeniedException {
        
        // Resolution follows delete: with a key input getOrganizationName rejects an organization
        // whose status is Deleted.
        String orgKey = orgID;
        String name = orgID;
        try {
            // Ensure that we have Organziation Key here
            orgKey = Utils.getEntityId("Organization", orgKey, isOrgName);
            if (!isOrgName) {
                //only in case of key, get name
                //getOrganization name also checks if the organization is already deleted
                name = getOrganizationName(orgKey, true);
            }
        } catch (OrganizationAlreadyDeletedException e) {
            // The error code is set to IAM-3051032, the same code the DISABLE orchestration uses
            // below for an already deleted organization, so both paths report one code.
            e.setErrorCode("IAM-3051032");
            throw e;
        } catch(NoSuchOrganizationException e) {
            throw e;
        } catch (OrganizationManagerException e) {
            // Other manager exceptions and any unexpected exception both become
            // OrganizationDisableException with the original as cause.
            OrganizationDisableException ode = new OrganizationDisableException(e.getMessage(), e);
            throw ode;
   
        } catch (Exception ex) {
        OrganizationDisableException ode = new OrganizationDisableException(ex.getMessage(), ex);
        throw ode;
     }

        //perform authorization check
        if (isAuthorizationCheckRequired()) {
            
            String loggedUser    = ContextManager.getOIMUser();
            String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
            
            //perform authorization check
            AuthorizationResult authzResult = 
            		m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, 
            							orgKey, PolicyConstants.OrganizationActions.MODIFY);
            
            // Disabling is authorized as MODIFY on the organization; there is no separate disable
            // action in the check.
            if(!authzResult.isAllowed()){
                
                String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", new Object[] { loggedUser, 
                                                                    PolicyConstants.OrganizationActions.MODIFY, 
                                                                    name,
                                                                    PolicyConstants.Resources.ORGANIZATION });

                Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                               "disable", message);
                
                AccessDeniedException ade = new AccessDeniedException(message);
                ade.setErrorCode("IAM-3054101");
                ade.setErrorData(new Object[] { loggedUser, 
                                                PolicyConstants.OrganizationActions.MODIFY, 
                                                name,
                                                PolicyConstants.Resources.ORGANIZATION });
                throw ade;
            }
        }

        // Create the OrchestrationTarget
        OrchestrationTarget target = new EntityOrchestration("Organization", orgKey);

        // Create the DISABLE Orchestration
        Orchestration orchChange = new Orchestration("DISABLE", true, target);
        
        OrchestrationResult result = null;

        try {
            
            result = m_orchEngine.orchestrate(orchChange);
        } catch (ValidationFailedException e) {
            
            // DISABLE codes: IAM-3051032 already deleted, IAM-3051035 sub-organizations and users
            // exist, IAM-3051033 sub-organizations exist, IAM-3051034 users exist; anything else
            // becomes a plain OrganizationDisableException.
            String errorCode = e.getErrorCode();
            if ("IAM-3051032".equals(errorCode)) {
                OrganizationAlreadyDeletedException ex =  null;
                ex = new OrganizationAlreadyDeletedException(e.getMessage(), e);
                throw ex;
            } else if ("IAM-3051035".equals(errorCode)) {
                OrganizationDisableSubOrgsUsersExistException ex =  null;
                ex = new OrganizationDisableSubOrgsUsersExistException(e.getMessage(), e);
                throw ex;
            } else if ("IAM-3051033".equals(errorCode)) {
                OrganizationDisableSubOrgsExistException ex =  null;
                ex = new OrganizationDisableSubOrgsExistException(e.getMessage(), e);
                throw ex;
            } else if ("IAM-3051034".equals(errorCode)) {
                OrganizationDisableUsersExistException ex =  null;
                ex = new OrganizationDisableUsersExistException(e.getMessage(), e);
                throw ex;
            }
            
            OrganizationDisableException ex = new OrganizationDisableException(e.getMessage(), e);
            throw ex; 
        }

        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            
            Throwable e = m_orchEngine.getFailureReason(result.getProcessId());
            
            throw new OrganizationDisableException(getKernelErrors(e), e);
        }

        // Flush organization chain and membership caches.
        Cache cache = Cache.getInstance();
        // Disable flushes the same cache categories as delete but makes no entity-publication
        // refresh.
        cache.flushCategory("Organization_Chain");
        cache.flushCategory("User_Organization_Membership");
    }

    @Override
    public void disable(String attributeName, Object attributeValue) throws OrganizationDisableException, NoSuchOrganizationException,
                                                              OrganizationAlreadyDeletedException, OrganizationDisableSubOrgsExistException,
                                                              OrganizationDisableSubOrgsUsersExistException, OrganizationDisableUsersExistException,
                                                              AccessDeniedException, SearchKeyNotUniqueException {
        
        try {
            // Key mode again; copyErrorInfo keeps the original error code and data on the
            // rewrapped exception, which the delete-by-attribute variant does not do.
            String orgKey = OrgMgrUtil.findOrganization(attributeName, attributeValue);            
            disable(orgKey, false); //findOrganization returns orgKey
        } catch (OrganizationAlreadyDeletedException e) {
            throw e;
        } catch (OrganizationManagerException e) {
            OrganizationDisableException ode = new OrganizationDisableException(e.getMessage(), e.getCause());
            ode.copyErrorInfo(e);
            throw ode;
        }
    }

    /**
     * Orchestrate 'enable Organization' Operation
     *
     * @param orgID
     * @param isOrgName
     * @throws OrganizationEnableException
     * @throws NoSuchOrganizationException
     * @throws OrganizationAlreadyDeletedException
     */
    @Override
    public void enable(String orgID, boolean isOrgName) throws OrganizationEnableException, NoSuchOrganizationException,
                                                               OrganizationAlreadyDeletedException, AccessDeniedException {
        //Ensure that we have organization key here
        String orgKey = orgID;
        String name = orgID;
        try {
            // With a name input the name lookup is skipped, so a Deleted organization is then
            // detected only through the orchestration's IAM-3051038 code.
            orgKey = Utils.getEntityId("Organization", orgKey, isOrgName);
            
            if (!isOrgName) {
                name = getOrganizationName(orgKey, true);
            }
        } catch (OrganizationAlreadyDeletedException e) {
            throw e;
        } catch (NoSuchOrganizationException e) {
            throw e;
        } catch (Exception e) {
            OrganizationEnableException oee = new OrganizationEnableException(e.getMessage(), e); 
            throw oee;
        }
        
        //perform authorization check
        if (isAuthorizationCheckRequired()) {
            
            String loggedUser    = ContextManager.getOIMUser();
            String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
            
            //perform authorization check
            AuthorizationResult authzResult = 
            		m_authOpssService.hasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION, 
            							orgKey, PolicyConstants.OrganizationActions.MODIFY);
            
            if(!authzResult.isAllowed()){
                
                // The denial message names the lowercased status-modify privilege id, while the
                // authorization call itself checked the MODIFY action.
                String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", new Object[] { loggedUser, 
                                                                    OrganizationManagerConstants.Privilege.MODIFY_ORGANIZATION_STATUS.getId().toLowerCase(), 
                                                                    name, 
                                                                    "Organization".toLowerCase() });
                
                Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                               "enable", message);
                
                AccessDeniedException ade = new AccessDeniedException(message);
                ade.setErrorCode("IAM-3054101");
                ade.setErrorData(new Object[] { loggedUser, 
                                                OrganizationManagerConstants.Privilege.MODIFY_ORGANIZATION_STATUS.getId().toLowerCase(), 
                                                name, 
                                                "Organization".toLowerCase() });
                throw ade;
            }
        }

        // Create the OrchestrationTarget
        OrchestrationTarget target = new EntityOrchestration("Organization", orgKey);

        // Create the ENABLE Orchestration
        Orchestration orchChange = new Orchestration("ENABLE", true, target);

        OrchestrationResult result = null;

        try {
            result = m_orchEngine.orchestrate(orchChange);
        } catch (ValidationFailedException e) {
            
            String errorcode = e.getErrorCode();
            // IAM-3051038 becomes OrganizationAlreadyDeletedException whose message is the
            // ORG_ALREADY_DELETED enum name and whose error code is kept; the validation exception
            // is not attached as cause.
            if("IAM-3051038".equals(errorcode)) {
                OrganizationAlreadyDeletedException ex = null;
                ex = new OrganizationAlreadyDeletedException(OrganizationManagerConstants.ErrorCodes.ORG_ALREADY_DELETED.name());
                ex.setErrorCode(errorcode);
                throw ex;
                
            }
            OrganizationEnableException ex = new OrganizationEnableException(e.getMessage(), e);
            throw ex; 
        }

        // Enable finishes here on success; unlike disable and delete, it flushes no cache.
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            Throwable e = m_orchEngine.getFailureReason(result.getProcessId());
            
            throw new OrganizationEnableException(getKernelErrors(e), e);
        }
    }

    @Override
    public void enable(String attributeName, Object attributeValue) throws OrganizationEnableException,
                                                               OrganizationAlreadyDeletedException, NoSuchOrganizationException,  AccessDeniedException, SearchKeyNotUniqueException {
        try {
            String orgKey = OrgMgrUtil.findOrganization(attributeName, attributeValue);
            enable(orgKey, false); //findOrganization returns orgKey
        } catch (OrganizationAlreadyDeletedException e) {
            throw e;
        } catch (OrganizationManagerException e) {
            // Wraps the manager exception itself as cause, without copying its error code.
            OrganizationEnableException oee = new OrganizationEnableException(e.getMessage(), e); 
            throw oee;
        }
    }

    /**
     * Orchestrate ENABLE Organization Operation in bulk.
     *
     * @param orgIDs
     * @param isOrgName
     * @throws OrganizationStatusChangeException
     * @throws NoSuchOrganizationException
     */
    @Override
    public OrganizationManagerBulkResult enable(Set<String> orgIDs, boolean isOrgName) throws OrganizationStatusChangeException,
                                                                                              NoSuchOrganizationException,
                                                                                              AccessDeniedException {
        
        // The bulk enable and disable forms pass isOrgName through a one-entry control map, so
        // ignoreOrphanedPublishedEntities is false for them.
        return changeOrganizationStatus(OrganizationManagerConstants.Operations.ENABLE, orgIDs, isOrgName);
    }

    /**
     * Orchestrate DISABLE Organization Operation in bulk.
     *
     * @param orgIDs
     * @param isOrgName
     * @throws OrganizationStatusChangeException
     * @throws NoSuchOrganizationException
     */
    @Override
    public OrganizationManagerBulkResult disable(Set<String> orgIDs, boolean isOrgName) throws OrganizationStatusChangeException,
                                                                                               NoSuchOrganizationException,
                                                                                               AccessDeniedException {
        
        OrganizationManagerBulkResult ombr = changeOrganizationStatus(OrganizationManagerConstants.Operations.DISABLE, orgIDs, isOrgName);
        
        return ombr;
    }

    /**
     * Orchestrate DELETE Organization Operation in bulk.
     *
     * @param orgIDs
     * @param isOrgName
     * @throws OrganizationStatusChangeException
     * @throws NoSuchOrganizationException
     */
    @Override
    public OrganizationManagerBulkResult delete(Set<String> orgIDs, boolean isOrgName) throws OrganizationStatusChangeException,
                                                                                             NoSuchOrganizationException,
                                                                                             AccessDeniedException {
        // Same adapter as the single delete: only isOrgName is put in the map.
        Map<String, Object> controlParams = new HashMap<String,Object>();
        controlParams.put("isOrgName", isOrgName);
        return delete(orgIDs, controlParams);
    }
    
    @Override
    public OrganizationManagerBulkResult delete(Set<String> orgIDs, Map<String,Object> controlParams) throws OrganizationStatusChangeException,
                                                                                             NoSuchOrganizationException,
                                                                                             AccessDeniedException {

        // The caller's control map goes straight to changeOrganizationStatus, which reads both
        // isOrgName and ignoreOrphanedPublishedEntities from it.
        return changeOrganizationStatus(OrganizationManagerConstants.Operations.DELETE, orgIDs, controlParams);
    }
    
    /**
     * This method allows us to add attributes to an orchestration.
     *
     * @param orchChange
     * @param attributes
     */
    private void addAttributesToOrchestration(Orchestration orchChange, HashMap<String, Object> attributes, String context) {
        // Every key in the map becomes one orchestration parameter, including keys whose value is
        // null.
        Set<String> keys = attributes.keySet();

        for (String key : keys) {
            Log.LOGGER.log(Level.FINER, "Attribute to " + context + " - ", key);
            
            // getSerializable turns a Long parent key into text and casts everything else, so a
            // value that is not Serializable fails here with ClassCastException.
            Serializable value = getSerializable(key, attributes.get(key));

            if (value instanceof Boolean) {
                // Example: a Boolean true is added as "1" and false as "0".
                value = ((Boolean) value).booleanValue() ? "1" : "0";
            }

            orchChange.addParameter(key, value);
        }
    }

    private Serializable getSerializable(String key, Object o) {
        if (o == null)
            return null;

        // Only the parent-key attribute gets this conversion; a Long under any other name passes
        // through unchanged. Example: parent key 42L becomes "42".
        if (key.equals(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId()) && o instanceof Long) {
            o = o.toString();
        }

        return (Serializable) o;
    }

    /**
     * This method converts an object to a ContextAware object.
     * If the Object sent into this method is null, null is returned.
     * Strings, Integers, Dates, HashMaps and Timestamps are wrapped in the
     * matching ContextAware type; any other object is converted to a
     * ContextAwareString of its string form.
     * 
     * @param o -
     *        An arbitrary object.
     * @return A new ContexAware object representing the object provided.
     */
    private ContextAware getContextAwareXXX(Object o) {
        
        ContextAware ctxAware = null;
        if (o == null)
            return null;

        // Types are tested in order, so the first matching branch wins; a Long or Boolean, for
        // instance, matches none of the specific types and becomes a ContextAwareString of its
        // text.
        if (o instanceof String) {
            o = new ContextAwareString((String) o);
        } else if (o instanceof Integer) {
            o = new ContextAwareNumber(((Integer) o).intValue());
        } else if (o instanceof Date) {
            o = new ContextAwareDate((Date) o);
        } else if (o instanceof HashMap) {
            o = new ContextAwareHashMap((HashMap) o);
        } else if(o instanceof Timestamp){
        	o = new ContextAwareTimestamp((Timestamp) o);
        } else {
            o = new ContextAwareString(o.toString());
        }

        return (ContextAware) o;
    }

    /**
     * Orchestrate MODIFY Organization Operation.
     *
     * @param org
     * @throws NoSuchOrganizationException
     * @throws OrganizationModificationException
     */
    @Override
    public String modify(Organization org) throws NoSuchOrganizationException, OrganizationModificationException, AccessDeniedException {
        
        // Runs before the key check. When the org has an entity id and a stored parent, a modify
        // without a parent keeps the stored parent rather than defaulting to Top. It is skipped
        // when the org has no entity id.
        if (org.getEntityId() != null) {
            setParentOrgToTopIfNotSet(org);
        }

        // The key comes from the entity id when one is set; otherwise the organization name
        // attribute is resolved in name mode.
        String orgKey = org.getEntityId();
        String orgName = null;
                
        try {
            // The name is read even when the key is known, for use in denial messages; it is null
            // when the request does not carry the name.
            orgName = (String) org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());

            // Example: an Organization built with key "20" is checked for existence in key mode
            // and keeps "20"; one with no key and name "Sales" takes the key found for that name.
            if (orgKey != null) {                
                // throws exception if organization does not exist with supplied key
                Utils.getEntityId("Organization", orgKey, false);
            }
            else {
                // throws exception if organization does not exist with supplied name
                orgKey = Utils.getEntityId("Organization", orgName, true);
            }

        } catch (NoSuchOrganizationException e) {
            throw e;
        } catch (Exception e) {
            OrganizationModificationException ome = new OrganizationModificationException(e.getMessage(), e);
            throw ome;
        }
        
        // Reached only if resolution returned null; the modify is rejected with IAM-3051044 and no
        // message arguments.
        if (orgKey == null) {

            // create a Modification exception here.
            String message = OrgMgrUtil.buildExceptionMessage("IAM-3051044", null);

            OrganizationModificationException ome = new OrganizationModificationException(message);
            ome.setErrorCode("IAM-3051044");
            throw ome;
        }

        // This is the request's own attribute map, read after any parent defaulting; it feeds both
        // the orchestration and the cache-flush decisions below.
        HashMap<String, Object> attributes = org.getAttributes();
        
        //perform authorization check
        if (isAuthorizationCheckRequired()) {
            
            String loggedUser    = ContextManager.getOIMUser();
            String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
            
            //perform authorization check
            AuthorizationResult authzResult = 
            		m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
            							orgKey, PolicyConstants.OrganizationActions.MODIFY);
            
            if(!authzResult.isAllowed()){
                
                String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", 
                                                                  new Object[] { loggedUser, 
                                                                                 PolicyConstants.OrganizationActions.MODIFY, 
                                                                                 orgName,
                                                                                 "Organization".toLowerCase() });
                
                Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                               "modify", message);
                
                AccessDeniedException ade = new AccessDeniedException(message);
                ade.setErrorCode("IAM-3054101");
                ade.setErrorData(new Object[] { loggedUser, 
                                                PolicyConstants.OrganizationActions.MODIFY, 
                                                orgName,
                                                "Organization".toLowerCase() });
                throw ade;
            }

            //Check if modify is changing the parent.
            Object parentOrgKey = org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
            // originalParentKey stays null when no stored parent could be read; the change-parent
            // check below then does not run.
            Object originalParentKey = null;
          
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(OrganizationManagerConstants.PARENT_ORG_KEY);
            // The current parent is read without attribute filtering. If it cannot be read while
            // a parent is requested, the modify fails.
            try {
                Entity currentOrg = m_entityManager.findEntity("Organization", orgKey, retAttrs);
                if(currentOrg != null) {
                    originalParentKey = currentOrg.getAttribute(OrganizationManagerConstants.PARENT_ORG_KEY);  
                }  
            } catch(Exception e) {
                if (parentOrgKey != null) {
                    throw new OrganizationModificationException(e.getMessage(), e);
                }
            
            }
            //if you are changing the parentOrgKey and it is different from the existing perform authz check
            if (parentOrgKey != null && originalParentKey != null && 
                    !originalParentKey.equals(parentOrgKey)) { 
                
                // The request may carry the parent as a Long or as text while the stored value is
                // read as a Long, so both are compared as text. Example: requested "5" against
                // stored 5L is unequal as objects but equal as text, so no CHANGE_PARENT check;
                // requested 7 against stored 5 needs CHANGE_PARENT.
                String parent = parentOrgKey.toString();
                // The cast expects the entity manager to return the stored parent as a Long; any
                // other type ends in ClassCastException.
                Long origParent = (Long)originalParentKey;
                
                if (!parent.equals(origParent.toString())) {
                    
                    AuthorizationResult authzResult1 = 
                        m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
                        							orgKey, PolicyConstants.OrganizationActions.CHANGE_PARENT);
                    
                    // A CHANGE_PARENT denial reports the MODIFY action in its message and error
                    // data.
                    if(!authzResult1.isAllowed()){
                        
                        String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", 
                                                                          new Object[] { loggedUser, 
                                                                                         PolicyConstants.OrganizationActions.MODIFY, 
                                                                                         orgName,
                                                                                         "Organization".toLowerCase() });
                         Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                                      "modify", message);
                         
                         AccessDeniedException ade = new AccessDeniedException(message);
                         ade.setErrorCode("IAM-3054101");
                         ade.setErrorData(new Object[] { loggedUser, 
                                                         PolicyConstants.OrganizationActions.MODIFY, 
                                                         orgName,
                                                         "Organization".toLowerCase() });
                         throw ade;
                    } 
                }
            }
        }

        // Create the OrchestrationTarget
        OrchestrationTarget target = new EntityOrchestration("Organization", orgKey);

        // Create the MODIFY Orchestration
        Orchestration orchChange = new Orchestration("MODIFY", true, target);

        // Parameters are added only after every check has passed, so nothing reaches the kernel
        // for a denied request.
        addAttributesToOrchestration(orchChange, attributes, "modify");

        OrchestrationResult orchResult = null;

        try {
            orchResult = m_orchEngine.orchestrate(orchChange);

            if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
                
                Throwable e = m_orchEngine.getFailureReason(orchResult.getProcessId());

                throw new OrganizationModificationException(getKernelErrors(e), e);
            }

            Cache cache = Cache.getInstance();

            // Flushes depend on which keys the request carried, not on whether the values actually
            // differ; a parent defaulted to Top earlier also counts as carried.
            if (attributes.containsKey(OrganizationManagerConstants.AttributeName.ORG_NAME.getId())) {
                // Organization name changed: flush the rule definition cache.
                cache.flushCategory("RuleDefinition");
            }

            if (attributes.containsKey(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId())) {
                // Parent of an organization is changed, so the organization
                // chain cache is flushed.
                cache.flushCategory("Organization_Chain");
            }
			
			// Invalidate entity publication cache only when name or type of the organization has changed.
			if(attributes.containsKey(OrganizationManagerConstants.AttributeName.ORG_NAME.getId()) || attributes.containsKey(OrganizationManagerConstants.AttributeName.ORG_TYPE.getId())) {
				// The refresh runs inside the same try as the orchestration; an exception from it
				// is not one of the caught types, so it propagates to the caller after the modify
				// has run.
				EntityPublicationServiceInternal publicationSercive = Platform.getService(EntityPublicationServiceInternal.class);                  
				publicationSercive.refreshObject(orgKey, PolicyConstants.Resources.ORGANIZATION);
			}
			
            // Returns the orchestration result as text, or null when there is none.
            return (orchResult.getResult() == null) ? null : orchResult.getResult().toString();
        }

        catch (ValidationFailedException e) {
            OrganizationModificationException ome = new OrganizationModificationException(e.getMessage(), e);
            throw ome;
        }
    }

    @Override
    public String modify(String attributeName, Object attributeValue,
                         HashMap<String, Object> attributes) throws OrganizationManagerException, AccessDeniedException, SearchKeyNotUniqueException {

		String result = null;
		// The attribute lookup yields a key; the given attributes are handed to a new Organization
		// with that key, so modify takes its key path.
		String orgKey = OrgMgrUtil.findOrganization(attributeName, attributeValue);

		Organization modifyOrg = new Organization(orgKey, attributes);
		result = modify(modifyOrg);
		
		return result;
     }

    @Override
    public List<Organization> search(SearchCriteria criteria, Set<String> retAttrs,
                                     Map<String, Object> params) throws OrganizationManagerException, AccessDeniedException {

        // orgscope collects the organization-scope obligation from authorization; when set, it
        // narrows the caller's criteria to the organizations the user may see.
        OrganizationScopeObligation orgscope = null;
        String loggedUser = ContextManager.getOIMUser();
        String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

        SearchCriteria authorizedCriteria = criteria;
       
        //perform authorization check
        if(isAuthorizationCheckRequired()){

            List<Capability> capabilities = null;
            // INTENT, when present, is cast to a List of Capability; each entry is checked on its
            // own and the search goes on only if every checked entry is allowed.
            if (params != null && params.size() > 0 && params.containsKey("INTENT")) {
                capabilities = (List<Capability>)params.get("INTENT");
            }
            AuthorizationResult authzResult = null;
	    	if (capabilities != null && !capabilities.isEmpty()) {
	    	    //The caller has provided the intent, so build the authz context accordingly
	    		for (Capability cap : capabilities) {
	    			// Look up the appropriate values for the resources and actions to be
	    			// passed to the AuthorizationService.
	    			String resType = cap.getResourceName();
	    			String actionName = cap.getActionName();
	    			// Entries with a null resource name or action name are skipped without any
	    			// check.
	    			if (resType != null && actionName!= null) {
		    			// The capability's resource and action names are mapped to the
		    			// PolicyConstants enums before the access call.
		    			PolicyConstants.Resources resource = PolicyConstants.lookupInternalResources(resType); 
		    			PolicyConstants.Actions acts = PolicyConstants.lookupActions(resource.getId(), actionName);
			    		authzResult = m_authOpssService.hasAccess(loggedUserKey, resource, acts);
	                    if(!authzResult.isAllowed()){
	                        String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", 
	                                                                          new Object[] { loggedUser, 
	                                                                                         actionName, 
	                                                                                         resType });                  
	                        Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
	                                      "search", message);                 
	                        AccessDeniedException ade = new AccessDeniedException(message);
	                        ade.setErrorCode("IAM-3054101");
	                        ade.setErrorData(new Object[] { loggedUser, 
	                        								actionName, 
	                        								resType });
	                        throw ade;
	                    } 
		                if(authzResult.hasObligations()){
		                    OrganizationScopeObligation o = (OrganizationScopeObligation)authzResult.getObligation(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId());
		                    // Obligations from several capabilities are merged with join into the
		                    // first one found.
		                    if (o != null && orgscope != null) {
		                    	//this is when there are multiple capabilities
		                    	orgscope.join(o);
		                    }
		                    else if( o != null ) {
		                    	orgscope = o;
		                    }
		                }
	    			}
	    		}
	    	} else {
	    		//No intent is passed
	    		authzResult = m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
	    				PolicyConstants.OrganizationActions.VIEW_SEARCH);

	            // Without an intent a single VIEW_SEARCH check on the organization resource
	            // decides access.
	            if(!authzResult.isAllowed()){

	                String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", 
	                                                                  new Object[] { loggedUser, 
	                                                                                 PolicyConstants.OrganizationActions.VIEW_SEARCH.getId(), 
	                                                                                 PolicyConstants.Resources.ORGANIZATION.getId() });
	                
	                 Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
	                              "search", message);                 
	                 AccessDeniedException ade = new AccessDeniedException(message);
	                 ade.setErrorCode("IAM-3054101");
	                 ade.setErrorData(new Object[] { loggedUser, 
	                                                 PolicyConstants.OrganizationActions.VIEW_SEARCH.getId(), 
	                                                 PolicyConstants.Resources.ORGANIZATION.getId() });
	                 throw ade;
	            }
	            
	            if(authzResult.hasObligations()){
	                orgscope = (OrganizationScopeObligation)authzResult.getObligation(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId());
	            }
		}
	
     }

        if (orgscope != null) {
            SearchCriteria oblCrit = orgscope.getSearchCriteria("Organization");
            // When the obligation's second argument is a HashSet, its values are cleaned in place
            // by removing every ':', ']' and '['. Example: "[12]:" becomes "12".
            if ( oblCrit.getSecondArgument() instanceof HashSet) {
            	HashSet<String> s = (HashSet<String>)(oblCrit.getSecondArgument());
            	//Strip off any extra characters from the attributes
            	HashSet<String> s1 = new HashSet<String>();
            	for(String val : s) {
            		// replaceAll takes a regular expression: ':' and a lone ']' match themselves,
            		// while '[' is escaped because it would open a character class.
            		val = val.replaceAll(":","");
            		val = val.replaceAll("]","");
            		val = val.replaceAll("\\[","");
            		s1.add(val);
            	}
            	// The set is cleared and refilled rather than replaced, so the object held by the
            	// criteria carries the cleaned values; values that collapse to the same text, such
            	// as "[1]" and "1", end up as one entry.
            	s.clear();
            	s.addAll(s1);
            }
            
            // The caller's criteria and the obligation's criteria are ANDed; without an obligation
            // the caller's criteria are used as given.
            authorizedCriteria = new SearchCriteria(criteria, orgscope.getSearchCriteria("Organization"),
                                                    SearchCriteria.Operator.AND);         
        }

        List<Organization> result = performSearch(authorizedCriteria, retAttrs, params);

        // If authz filters records out then the search may return
        // in 0 search results which we should log since it could
        // help the admin understand why results are not returned.
        if (result == null || result.isEmpty()) {

            // An empty result is returned as is; the FINE log records the final criteria,
            // including any scope added above.
            Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                          "search", "No records are returned [" + result + 
                          "]. authorizedCriteria = " + authorizedCriteria.toString() +
                          " retAttrs = " + retAttrs + " params = " + params);
        }

        return result;
    }

    /**
     * Runs the entity-manager search and converts each Entity into an Organization, reading paging
     * and sorting from params. With no requested attributes it returns every attribute of the
     * Organization definition plus the foreign search attributes.
     */
    private List<Organization> performSearch(SearchCriteria authorizedCriteria, Set<String> retAttrs,
                                              Map<String, Object> params) throws OrganizationManagerException {

        if (retAttrs == null || retAttrs.size() == 0) {
            
            // Fetch the default set of attributes if not provided by the user
            // Specify the attributes you are looking for
            EntityDefinition entityDef = null;
            
            try {
                entityDef = m_entityManager.getEntityDefinition("Organization");
            } catch (NoSuchEntityException e) {
                
                String message = LRB.DEFAULT.getString("IAM-3050030");
                Log.LOGGER.logp(Level.WARNING, this.getClass().getName(),
                              "lookup", e.getMessage(), e);
                OrganizationManagerException orgMgrEx = new OrganizationManagerException(message, e.getCause());
                orgMgrEx.setErrorCode("IAM-3050030");
                throw orgMgrEx;
            }

            Set<String> attrs = entityDef.getAttributeNames();
            // The definition's names are copied into a new set before the foreign search
            // attributes are added to it.
            retAttrs = new HashSet<String>(attrs);

            Utils.insertForeignSearchAttrs(retAttrs, "Organization");
        }

        List<Entity> entities = null;
        // Defaults: start row 1, end row -1 (the value used as ALL_ROWS elsewhere in this class),
        // sorted by Organization Name.
        int minIndex = 1;
        int maxIndex = -1;
        String sortedby = "Organization Name";
        boolean isAscending = false;
        
        Searchable.SortOrder order = null;
        
        if (params != null && params.size() > 0) {
            
            try {
                
                if (params.get("STARTROW") != null && !params.get("STARTROW").toString().equals("")) {
                    // The cast expects an Integer; a Long or a string throws, is logged as
                    // IAM-3051312, and the keys after it in this block keep their defaults.
                    minIndex = (Integer) params.get("STARTROW");
                }
                
                if (params.get("ENDROW") != null && !params.get("ENDROW").toString().equals("")) {
                    maxIndex = (Integer) params.get("ENDROW");
                }
                
                if (params.get("SORTEDBY") != null && !params.get("SORTEDBY").toString().equals("")) {
                    sortedby = params.get("SORTEDBY").toString();
                }
                
                // SORTORDER counts as ascending only when it is the ASCENDING enum constant
                // itself, compared by identity; any other value, such as the string "ASCENDING",
                // leaves it descending.
                if (params.get("SORTORDER") != null && !params.get("SORTORDER").toString().equals("")
                        && params.get("SORTORDER") == Searchable.SortOrder.ASCENDING) {
                    isAscending = true;
                }
            } catch (Exception e) {
                Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                              "search", "IAM-3051312", e.getMessage());
            }

            // This is overwritten below unless SORTORDER was ascending, so the order ends as
            // ASCENDING only in that case and DESCENDING otherwise, also when params is null or
            // empty.
            order = Searchable.SortOrder.ASCENDING;
        }

        if (!isAscending) {
            order = Searchable.SortOrder.DESCENDING;
        }

        try {
            // The entity manager receives its own copy of the attribute names.
            Set<String> retAttrs1 = new HashSet<String>(retAttrs);
               
            entities = m_entityManager.findEntities("Organization", authorizedCriteria, retAttrs1, minIndex, maxIndex, sortedby, order);

            List<Organization> orgs = new ArrayList<Organization>(entities.size());
            // Copy of the retAttrs set used to read the attributes of each entity.
            Set<String> lookupableAttrs = new HashSet<String>(retAttrs);

            for (Entity entity : entities) {
                String entityID = entity.getID();
                Organization org = new Organization(entityID);

                for (String attr : lookupableAttrs) {
                    Object value = entity.getAttribute(attr);
                    
                    // Membership and available roles rules are returned as SearchRule objects.
                    if (attr.equalsIgnoreCase(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE)) {
                        // The stored rule text is parsed against the User entity for membership
                        // rules and the Role entity for available-roles rules; attribute names are
                        // matched ignoring case.
                        value = SearchRuleUtils.getSearchRule((String) value, "User");
                    } else if (attr.equalsIgnoreCase(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE)) {
                        value = SearchRuleUtils.getSearchRule((String) value,"Role");                   
                    }

                    org.setAttribute(attr, value);
                }
                
                // act_key is copied onto every result whether or not it was requested, taking
                // whatever value the entity returned for it.
                org.setAttribute("act_key", entity
                        .getAttribute("act_key"));

                orgs.add(org);
            }

            return orgs;

        } catch (Exception e) {
            
            // Any failure in the search or the conversion is logged at SEVERE and rethrown as
            // IAM-3051005 with the original as cause.
            Log.LOGGER.log(Level.SEVERE, "IAM-3051005", e);
            
            OrganizationManagerException orgMgrEx = new OrganizationManagerException(LRB.DEFAULT.getString("IAM-3051005"), e);
            orgMgrEx.setErrorCode("IAM-3051005");
            throw orgMgrEx;
        }
    }

    @Override
    public Organization getDetails(String orgID, Set<String> retAttrs, boolean isOrgName) throws OrganizationManagerException, AccessDeniedException {
        // The three-argument form passes no operation context to the authorization filtering.
        return getDetails(orgID, retAttrs, isOrgName, null);
    }

    @Override
    public Organization getDetails(String orgID, Set<String> retAttrs, boolean isOrgName, OperationContext opContext)
                                                                         throws OrganizationManagerException, AccessDeniedException {        
        Log.LOGGER.entering(this.getClass().getName(), "getDetails", new Object[]{orgID, retAttrs});
        
        // Resolves the id, filters the requested attributes by view authorization and reads the
        // entity; rule attributes come back as SearchRule objects.
        String orgKey = orgID;
        String orgName = orgID;
        try {
            
            orgKey = Utils.getEntityId("Organization", orgID, isOrgName); 
            if (!isOrgName) {
                
                // getOrganizationName is called without the Deleted check, so details of a deleted
                // organization can still be read; the name is used only in a denial message.
                orgName = getOrganizationName(orgKey, false);          
            }       
        } catch (NoSuchOrganizationException e) {
            throw e;
        }  catch (Exception e) {
            throw new OrganizationManagerException(OrganizationManagerConstants.ErrorCodes.ORG_ENABLE_FAILED.toString(), e); 
     }

        if (retAttrs == null || retAttrs.size() == 0) {
            
            // Fetch the default set of attributes if not provided by the user
            // Specify the attributes you are looking for
            EntityDefinition entityDef = null;
            
            try {
                entityDef = m_entityManager.getEntityDefinition("Organization");
            }
            catch (NoSuchEntityException e) {
                
                String message = LRB.DEFAULT.getString("IAM-3050030");
                Log.LOGGER.logp(Level.WARNING, this.getClass().getName(),
                              "getDetails", e.getMessage(), e);
                OrganizationManagerException orgMgrEx = new OrganizationManagerException(message, e.getCause());
                orgMgrEx.setErrorCode("IAM-3050030");
                throw orgMgrEx;
            }

            Set<String> attrs = entityDef.getAttributeNames();            
            retAttrs = new HashSet<String>(attrs);            
            Utils.insertForeignSearchAttrs(retAttrs, "Organization");            
        }

        if (isAuthorizationCheckRequired()) {
            try {              
                // getAuthorizedLookupableAttrs returns the attributes the user may view; retainAll
                // narrows retAttrs in place, which is the caller's own set when one was passed. An
                // AccessDeniedException from it means no view access and is rethrown with
                // IAM-3054101.
                Set<String> authorizedRetAttrs = AuthorizationUtils.getAuthorizedLookupableAttrs(null, 
                                                                                                 orgKey, 
                                                                                                 PolicyConstants.Resources.ORGANIZATION, 
                                                                                                 retAttrs, 
                                                                                                 opContext); 
                retAttrs.retainAll(authorizedRetAttrs);
            }
            catch ( AccessDeniedException noAccessEx ) {
                                
                String loggedUser    = ContextManager.getOIMUser();
                String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", 
                                                                  new Object[] { loggedUser, 
                                                                                 "view", 
                                                                                 orgName, 
                                                                                 "Organization".toLowerCase() });
                
                Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                          "view", message);
                
                AccessDeniedException ade = new AccessDeniedException(message);
                ade.setErrorCode("IAM-3054101");
                ade.setErrorData(new Object[] { loggedUser, 
                                                "view", 
                                                orgName, 
                                                "Organization".toLowerCase() });
                throw ade;
            }
        }        
        Entity entity = null;
        
        try {
            entity = m_entityManager.findEntity("Organization", orgKey, retAttrs);
        } catch(ProviderException pe) {
            
            // The provider signals a missing organization through the exact message
            // ORGANIZATION_NOT_FOUND, which maps to NoSuchOrganizationException with IAM-3051008;
            // other provider errors map to IAM-3051005.
            if(pe.getMessage() != null && pe.getMessage().equals("ORGANIZATION_NOT_FOUND")) {
                
                NoSuchOrganizationException ex = new NoSuchOrganizationException(LRB.DEFAULT.getString("IAM-3051008", new Object[] { orgKey }));
                ex.setErrorCode("IAM-3051008");
                ex.setErrorData(new Serializable[] { orgKey });
                throw ex;                
            } 
            Log.LOGGER.log(Level.SEVERE, "IAM-3051005", pe);
            
            String message = LRB.DEFAULT.getString("IAM-3051005");
            
            OrganizationManagerException orgMgrEx = new OrganizationManagerException(message, pe);
            orgMgrEx.setErrorCode("IAM-3051005");
            throw orgMgrEx;            
        } catch (Exception e) {
            
            Log.LOGGER.log(Level.SEVERE, "IAM-3051005", e);
            
            OrganizationManagerException orgMgrEx = new OrganizationManagerException(LRB.DEFAULT.getString("IAM-3051005"), e);
            orgMgrEx.setErrorCode("IAM-3051005");
            throw orgMgrEx;
        }

        String entityID = entity.getID();
        Organization org = new Organization(entityID);

        // Each attribute left after filtering is read from the entity and set on the result under
        // the same name.
        for (String attr : retAttrs) {
            Object value = entity.getAttribute(attr);
           
            // The membership rule is matched exactly by the ORG_MEMBERSHIP_RULE id, while the
            // available-roles rule is matched ignoring case.
            if(OrganizationManagerConstants.AttributeName.ORG_MEMBERSHIP_RULE.getId().equals(attr)) {     
                value = SearchRuleUtils.getSearchRule((String) value, "User");            
            }
            else if (attr.equalsIgnoreCase(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE)) {
                value = SearchRuleUtils.getSearchRule((String) value, "Role");
            }           
            org.setAttribute(attr, value);
        }     
       
        Log.LOGGER.exiting(this.getClass().getName(), "getDetails", new Object[]{org});
        return org;
    }

    @Override
    public Organization getDetails(String attributeName, Object attributeValue,
                                   Set<String> retAttrs) throws OrganizationManagerException, AccessDeniedException, NoSuchOrganizationException, SearchKeyNotUniqueException {
        
        // Resolves by attribute, then reads in key mode with the caller's attribute set.
        String orgKey = OrgMgrUtil.findOrganization(attributeName, attributeValue);
        
        return getDetails(orgKey, retAttrs, false);       
    }

    @Override
    public String setUserMembershipRule(String orgKey, SearchRule userMembershipRule, boolean evaluateMembershipLater)
                                                                                throws OrganizationManagerException, AccessDeniedException {
       
        try {
            // Resolved in key mode; any failure, a missing organization included, becomes a
            // generic OrganizationManagerException.
            orgKey = Utils.getEntityId("Organization", orgKey, false);
        } catch (Exception ex) {
            throw new OrganizationManagerException(ex);
        }
        
        //perform authorization check
        if (isAuthorizationCheckRequired()) {
            
            String loggedUser    = ContextManager.getOIMUser();
            String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
            
            //perform authorization check
            AuthorizationResult authzResult = 
            		m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
            							orgKey, PolicyConstants.OrganizationActions.MODIFY);
            
            if(!authzResult.isAllowed()){
                
                String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", 
                                                                  new Object[] { loggedUser, 
                                                                                 PolicyConstants.OrganizationActions.MODIFY, 
                                                                                 orgKey,
                                                                                 PolicyConstants.Resources.ORGANIZATION });
                 Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                              "setUserMembershipRule", message);
                 
                 AccessDeniedException ade = new AccessDeniedException(message);
                 ade.setErrorCode("IAM-3054101");
                 ade.setErrorData(new Object[] { loggedUser, 
                                                 PolicyConstants.OrganizationActions.MODIFY, 
                                                 orgKey,
                                                 PolicyConstants.Resources.ORGANIZATION });
                 throw ade;
            }
        }

        // retrieve current membership rule to pass it as the old rule value
        Set<String> retAttrs = new HashSet<String>();
        // The current rule is read through getDetails, which makes its own view authorization
        // check after the MODIFY check above.
        retAttrs.add(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE);
        
        Organization organization = getDetails(orgKey, retAttrs, false);
        String oldRuleValue = null;

        Object oldRuleObject = organization.getAttribute(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE);

        // Anything other than a SearchRule, including no value, leaves oldRuleValue null, and null
        // is then passed as the old rule parameter.
        if (oldRuleObject instanceof SearchRule) {
            oldRuleValue = SearchRuleUtils.getSearchRuleString((SearchRule)oldRuleObject, "User");
        }

        OrchestrationTarget target = new EntityOrchestration("Organization", orgKey);
        Orchestration orchestration = new Orchestration("SET_MEMBERSHIP_RULE", true, target);
        // The old rule goes as text, the new one as the SearchRule object, and the deferral flag
        // as the string "true" or "false".
        orchestration.addParameter(OrganizationManagerConstants.OLD_RULE_VALUE, oldRuleValue);
        orchestration.addParameter(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE, userMembershipRule);
        orchestration.addParameter("evaluateOrgUserRuleLater", String.valueOf(evaluateMembershipLater));
        
        OrchestrationResult orchResult = null;

        try {
            // Any exception from the orchestration, validation failures included, is wrapped in
            // OrganizationManagerException.
            orchResult = m_orchEngine.orchestrate(orchestration);
        } catch (Exception ex) {
            throw new OrganizationManagerException(ex);
        }
        
        return orchResult.getResult() == null ? null : orchResult.getResult().toString();
    }

    @Override
    public String setUserMembershipRule(String orgKey, SearchRule userMembershipRule)
                                                                                throws OrganizationManagerException, AccessDeniedException {
        // The two-argument form passes true, deferring membership evaluation.
        return setUserMembershipRule(orgKey, userMembershipRule, true);
    }

    @Override
    public SearchRule getUserMembershipRule(String orgKey) throws OrganizationManagerException, AccessDeniedException {        
        try {
            orgKey = Utils.getEntityId("Organization", orgKey, false);
        } catch (Exception ex) {
            throw new OrganizationManagerException(ex);
        }
        
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE);
        
        //perform authorization check
        if (isAuthorizationCheckRequired()) {
            
            String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
            
            //perform authorization check
            AuthorizationResult authzResult = 
            		m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
            							orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);
                        
            // Reading the rule needs VIEW_SEARCH on the organization; a denial uses IAM-3054125
            // with only the key as data.
            if(!authzResult.isAllowed()){
                
                String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", 
                                                                  new Object[] { orgKey });
                Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                              "getUserMembershipRule", message);                 
                 AccessDeniedException ade = new AccessDeniedException(message);
                 ade.setErrorCode("IAM-3054125");
                 ade.setErrorData(new Object[] { orgKey });
                 throw ade;
            }
        }
        
        // Returns null when the organization has no rule or the stored value is not a SearchRule.
        Organization organization = getDetails(orgKey, retAttrs, false);        
        Object userMembershipRule = organization.getAttribute(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE);
        
        SearchRule searchRule = null;
        if (userMembershipRule != null && userMembershipRule instanceof SearchRule) {
            searchRule = (SearchRule) userMembershipRule;
        }
        return searchRule;               
    }

    @Override
    public boolean isUserMemberOf(String orgKey, String userKey) throws OrganizationManagerException, AccessDeniedException {
        
        try {
            // Both ids are resolved as keys; either one failing gives
            // OrganizationManagerException.
            orgKey  = Utils.getEntityId("Organization", orgKey, false);
            userKey = Utils.getEntityId("User", userKey, false);
        } catch (Exception ex) {
            throw new OrganizationManagerException(ex);
        }
        
        boolean result = false;
        
        //perform authorization check
        if (isAuthorizationCheckRequired()) {
            
            String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
            
            //perform authorization check
            AuthorizationResult authzResult = 
            		m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
            							orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);
                        
            if(!authzResult.isAllowed()){
                
                String message = OrgMgrUtil.buildExceptionMessage("IAM-3054125", 
                                                                  new Object[] { orgKey });
                Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                              "isUserMemberOf", message);                 
                 AccessDeniedException ade = new AccessDeniedException(message);
                 ade.setErrorCode("IAM-3054125");
                 ade.setErrorData(new Object[] { orgKey });
                 throw ade;
            }
        }
        
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());

        // Memberships come from getUserMemberships, which runs the organization search with its
        // authorization scope, so an organization outside that scope can be missing from the list.
        List<Organization> orgList = getUserMemberships(userKey, retAttrs, null, null);
        if (orgList != null) {
            
            for (Organization organization : orgList) {
                
                String id = organization.getEntityId();
                // Keys are compared exactly, case included, and the loop stops at the first match.
                if (id.equals(orgKey)) {
                    result = true;
                    break;
                }
            }
        }
        
        return result;
    }

    /**
     * Reads STARTROW as an Integer, keeping defaultValue for a null or empty map, a missing or
     * blank entry, or a value that fails the cast, which is logged.
     */
    private long getMinIndexFromConfigParams(long defaultValue, Map<String, Object> configParams) {
        
        long minIndex = defaultValue;
        if (configParams != null && configParams.size() > 0) {
            
            try {                
                if (configParams.get("STARTROW") != null && !configParams.get("STARTROW").toString().equals("")) {
                    minIndex = (Integer) configParams.get("STARTROW");
                }
            } catch (Exception e) {
                Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                              "search", "IAM-3051312", e.getMessage());
            }                    
        }
        return minIndex;
    }

    /**
     * Same reading as the start-row helper, for ENDROW.
     */
    private long getMaxIndexFromConfigParams(long defaultValue, Map<String, Object> configParams) {
        
        long minIndex = defaultValue;
        if (configParams != null && configParams.size() > 0) {
            
            try {                
                if (configParams.get("ENDROW") != null && !configParams.get("ENDROW").toString().equals("")) {
                    minIndex = (Integer) configParams.get("ENDROW");
                }
            } catch (Exception e) {
                Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                              "search", "IAM-3051312", e.getMessage());
            }                    
        }
        return minIndex;
    }

    /**
     * SORTEDBY is taken as its string form; the default is kept when it is missing or blank.
     */
    private String getSortedByFromConfigParams(String defaultValue, Map<String, Object> configParams) {
        
        String sortedByAttributeName = defaultValue;
        if (configParams != null && configParams.size() > 0) {
            
            try {                
                if (configParams.get("SORTEDBY") != null && !configParams.get("SORTEDBY").toString().equals("")) {
                    sortedByAttributeName = configParams.get("SORTEDBY").toString();
                }
            } catch (Exception e) {
                Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                              "search", "IAM-3051312", e.getMessage());
            }                    
        }
        
        return sortedByAttributeName;        
    }

    /**
     * Returns ASCENDING only when SORTORDER is the ASCENDING constant by identity; every other
     * case, including a null or empty map, gives DESCENDING, so defaultValue is not what comes
     * back.
     */
    private Navigatable.SortOrder getSortedOrderFromConfigParams(Navigatable.SortOrder defaultValue, Map<String, Object> configParams) {
        
        Navigatable.SortOrder sortOrder = defaultValue;
        boolean isAscending = false;

        if (configParams != null && configParams.size() > 0) {
                
            try {                
                if (configParams.get("SORTORDER") != null && !configParams.get("SORTORDER").toString().equals("")
                        && configParams.get("SORTORDER") == Navigatable.SortOrder.ASCENDING) {
                    isAscending = true;
                }
            } catch (Exception e) {
                
                Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                              "search", "IAM-3051312", e.getMessage());
            }        
            
            sortOrder = Navigatable.SortOrder.ASCENDING;
        }

        if (!isAscending) {
            sortOrder = Navigatable.SortOrder.DESCENDING;
        }
        
        return sortOrder;
    }

    @Override
    public List<User> getOrganizationMembers(String orgKey, Set<String> retAttrs, SearchCriteria sc,
                                             Map<String, Object> configParams) throws OrganizationManagerException, AccessDeniedException {

    	// Lists an organization's users either through the user organization attribute (static
    	// members) or through the OrganizationUser relationship, then reads user details in
    	// batches.
    	try {
            orgKey = Utils.getEntityId("Organization", orgKey, false);
        } catch (Exception ex) {
            throw new OrganizationManagerException(ex);
        }

    	List<User> result    = new ArrayList<User>();
    	
        //perform authorization check
        if (isAuthorizationCheckRequired()) {

            String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

            //perform authorization check
            AuthorizationResult authzResult = 
            		m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
            							  orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);

            if(!authzResult.isAllowed()){

                String message = 
                    OrgMgrUtil.buildExceptionMessage("IAM-3054125", 
                                                     new Object[] { orgKey });
                Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                              "getOrganizationMembers", message);
                AccessDeniedException ade = new AccessDeniedException(message);
                ade.setErrorCode("IAM-3054125");
                ade.setErrorData(new Object[] { orgKey });
                throw ade;
            }
        }

        // staticMembersOnly may be a Boolean or a string, since it is read through its text;
        // "true" in any case counts. It is removed from the caller's map before that map is handed
        // to the user search.
        Boolean onlyStatic = false;

        if (configParams != null && configParams.get("staticMembersOnly") != null) {
            onlyStatic = Boolean.valueOf(String.valueOf(configParams.get("staticMembersOnly")));
            configParams.remove("staticMembersOnly");
        }

        try {
            if(onlyStatic){
                // We want to consider only the static members of the Organization.
                // So we form a SearchCriteria on usr_org. 

                SearchCriteria homeOrgCriteria = new SearchCriteria(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId(), orgKey, SearchCriteria.Operator.EQUAL);

                    // Static members are users whose organization attribute equals this key; a
                    // caller criteria is ANDed with it.
                    if (sc != null) {
                    sc = new SearchCriteria(sc, homeOrgCriteria, SearchCriteria.Operator.AND);
                }
                else {
                    sc = homeOrgCriteria;
                }

                // Static mode returns the user manager's result directly, using the caller's
                // paging and sorting from configParams.
                return m_userManager.search(sc, retAttrs, (HashMap) configParams);
            }

        final int ALL_ROWS = -1;
        // Navigating from the organization side (Entity1) with depth 0 and rows 1 to ALL_ROWS
        // yields every related user key.
        Navigatable navigatable = m_entityManager.getRelationCapability("OrganizationUser", Navigatable.class);

        // Fetch the data
        
        RelationshipNavigateResult rnr = 
            navigatable.navigate(orgKey,
                                 Navigatable.EntityType.Entity1,               // specify from which side of the
                     // relationship to search the related entries
                                 null,                                         // Relation attributes
                                 0,                                            // Depth of navigation
                                 1,                                            // Start Row (index is starting with 1)
                                 ALL_ROWS,                                     // End Row
                                 null,                                         // the sortby attribute for participating entities
                                 null);                                        // sort order

        if (rnr.getStatus() == ProviderResult.Status.FAILURE) {
            
            Throwable e = rnr.getReason();

            throw new OrganizationManagerException(e);
        }

        // No related users gives an empty list without any user search.
        if (rnr.getRelationList().size() == 0) {
                       
            return result;
        }

        List<String> usrKeys = rnr.getRelationList();
        // A null attribute set is replaced by an empty one before being passed to the user
        // searches.
        if (retAttrs == null) {
            retAttrs = new HashSet<String>();
        }
        
        SearchCriteria usrSearchCriteria = null;
        if (usrKeys != null) {
        	ArrayList<String> keysInBatch = null;
        	List<User> subResult = null;
        	while (usrKeys.size() > 0) {
            	// Example with 12000 keys: the first pass takes keys 0 to 4999 and keeps 5000 to
            	// 11999, the second takes the next 5000, the third takes the last 2000 and clears
            	// the list, ending the loop. Each batch is copied, so trimming usrKeys does not
            	// change it.
            	keysInBatch = new ArrayList<String>(usrKeys.subList(0, usrKeys.size()>=USERS_BATCH_SIZE?USERS_BATCH_SIZE:usrKeys.size()));
            	if (usrKeys.size() > USERS_BATCH_SIZE) {
                    usrKeys = new ArrayList<String>(usrKeys.subList(USERS_BATCH_SIZE, usrKeys.size()));
                } else {
                    usrKeys.clear();
                }
                // Each batch becomes an OR of IN lists of at most 1000 keys, ANDed with the
                // caller's criteria when given.
                usrSearchCriteria = getSplitQueryCriteria(keysInBatch);
                if (sc != null) {
                    usrSearchCriteria = new SearchCriteria(
                            usrSearchCriteria, sc,
                            SearchCriteria.Operator.AND);
                }

               // The same configParams, paging included, go to each batch search, and batch
               // results are appended in batch order.
               subResult = m_userManager.search(usrSearchCriteria, retAttrs,
                        (HashMap)configParams);

               if (subResult != null && subResult.size() > 0) {
                    result.addAll(subResult);
                }
            }
        }

        } catch(Exception ex) {
            // Every failure inside, including the navigation failure thrown above, is wrapped
            // again in OrganizationManagerException.
            throw new OrganizationManagerException(ex);
        }
    
        return result;
    }

    @Override
    public List<String> getOrganizationMemberIds(String orgKey) throws OrganizationManagerException, AccessDeniedException {
        try {
            orgKey = Utils.getEntityId("Organization", orgKey, false);
        } catch (Exception ex) {
            throw new OrganizationManagerException(ex);
        }

        List<String> result    = new ArrayList<String>();
    	
        //perform authorization check
        if (isAuthorizationCheckRequired()) {

            String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

            //perform authorization check
            AuthorizationResult authzResult = 
            		m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
            							  orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);

            if(!authzResult.isAllowed()){

                String message = 
                    OrgMgrUtil.buildExceptionMessage("IAM-3054125", 
                                                     new Object[] { orgKey });
                Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                              "getOrganizationMemberIds", message);
                AccessDeniedException ade = new AccessDeniedException(message);
                ade.setErrorCode("IAM-3054125");
                ade.setErrorData(new Object[] { orgKey });
                throw ade;
            }
        }

        try {
            final int ALL_ROWS = -1;
            Navigatable navigatable = m_entityManager.getRelationCapability("OrganizationUser", Navigatable.class);

            // Fetch the data

            RelationshipNavigateResult rnr =
                navigatable.navigate(orgKey,
                                     Navigatable.EntityType.Entity1,               // specify from which side of the
                         // relationship to search the related entries
                                     null,                                         // Relation attributes
                                     0,                                            // Depth of navigation
                                     1,                                            // Start Row (index is starting with 1)
                                     ALL_ROWS,                                     // End Row
                                     null,                                         // the sortby attribute for participating entities
                                     null);                                        // sort order

            if (rnr.getStatus() == ProviderResult.Status.FAILURE) {

                Throwable e = rnr.getReason();

                throw new OrganizationManagerException(e);
            }

            if (rnr.getRelationList().size() > 0) {
                // The key list from navigation is returned as is; with no related users the empty
                // list created earlier is returned.
                result = rnr.getRelationList();
            }
            
            return result;

        } catch(Exception ex) {
            throw new OrganizationManagerException(ex);
        }
    }

    @Override
    public List<Organization> getUserMemberships(String userKey, Set<String> retAttrs, SearchCriteria sc,
                                                 Map<String, Object> configParams) throws OrganizationManagerException,
                                                                                          AccessDeniedException {
        try {
            Map<String, Object> controls = new HashMap<String, Object>();
            controls.put("isNameAttribute", false);
            controls.put("includeDeletedUsers",!isAuthorizationCheckRequired() && Utils.isDBDataProvider());
        } catch (Exception ex) {
            throw new OrganizationManagerException(ex);
        }

        List<Organization> result = new ArrayList<Organization>();

        //Get the home organization of the user
        String homeOrgKey = null;
        try {

            Set<String> userRetAttrs= new HashSet<String>();
            userRetAttrs.add(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
            // The user's home organization is read first; failing to read the user aborts the
            // whole call.
            User user = m_userManager.getDetails(userKey, userRetAttrs, false);
            homeOrgKey = String.valueOf(user.getAttribute(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()));
        } catch (Exception ex) {
            throw new OrganizationManagerException(ex);
        }


        Cache cache = Cache.getInstance();
        // Organization keys per user are cached under "User_Organization_Membership." plus the
        // user key, in the category that delete, disable and bulk changes flush.
        List<String> orgKeyList = (List<String>) cache.getFromCache("User_Organization_Membership." + userKey);

        if (orgKeyList == null) {
            orgKeyList = new ArrayList<String>();

            try {
                
                // On a cache miss the relationship is navigated from the user side (Entity2),
                // collecting every organization key.
                Navigatable navigatable = m_entityManager.getRelationCapability("OrganizationUser", Navigatable.class);

                // Fetch the data
                RelationshipNavigateResult rnr = 
                    navigatable.navigate(userKey,
                                         Navigatable.EntityType.Entity2,               // specify from which side of the
                                                                 // relationship to search the related entries
                                         null,                                         // Relation attributes
                                         0,                                            // Depth of navigation
                                         1,                                            // Start Row (index is starting with 1)
                                         -1,                                           // End Row
                                         null,                                         // the sortby attribute for participating entities
                                         null);                                        // sort order

                if (rnr.getStatus() == ProviderResult.Status.FAILURE) {                    
                    Throwable e = rnr.getReason();                    
                    throw new OrganizationManagerException(e);
                }
                
                List<String> relations = rnr.getRelationList();

                // When the home organization is not among the stored relations, a relation is
                // created for it and its key goes first in the list; the cached entry is flushed
                // because a relation changed.
                if (homeOrgKey != null && (relations == null || relations.isEmpty() || !relations.contains(homeOrgKey.toString()))) {

                        OrgMgrUtil.addHomeOrgRelationForUser(userKey, homeOrgKey.toString());

                    orgKeyList.add(homeOrgKey.toString());

                    cache.flushEntry("User_Organization_Membership." + userKey);
                }

                // The related keys follow the home key when one was added; they do not include it,
                // as the check above just showed.
                for (String orgKey : rnr.getRelationList()) {
                    orgKeyList.add(orgKey);
                }

            } catch (Exception ex) {
                throw new OrganizationManagerException(ex);
            }

            // Only a list built without error reaches the cache.
            cache.putInCache("User_Organization_Membership." + userKey, orgKeyList,
                             "User_Organization_Membership");
        }

        if (retAttrs == null) {
            retAttrs = new HashSet<String>();
        }

        // Memberships become an IN criteria on the organization id, ANDed with the caller's
        // criteria, and go through search so the organization-scope authorization applies too.
        SearchCriteria orgSearchCriteria = Utils.generateInCriteria(orgKeyList, OrganizationManagerConstants.AttributeName.ID_FIELD.getId());

        if (sc != null) {
            
            orgSearchCriteria = new SearchCriteria(orgSearchCriteria, sc, SearchCriteria.Operator.AND);            
        }

        try {
            
            result = search(orgSearchCriteria, retAttrs, configParams);
        
            //sort it with homeOrg first          
            if (configParams != null && sc == null && configParams.get("SORTEDBY") == null 
                && String.valueOf(configParams.get("homeOrgFirst"))
                .equalsIgnoreCase("TRUE")) {
                
                // homeOrgFirst reorders only when configParams is given with no criteria and no
                // SORTEDBY. Example: results [B, H, C] with home H at index 1 become [H, B, C]; if
                // H is already first or absent, nothing changes. Keys are compared ignoring case.
                Organization homeOrg = null;
                int i = 0;
                int size = result.size();
                for (i = 0; i < size; i++) {
                    if (result.get(i).getEntityId().equalsIgnoreCase(homeOrgKey)) {
                        homeOrg = result.get(i);
                        break;
                    }
                }
                if (homeOrg != null && i > 0) {                    
                    result.set(i, result.get(0));
                    result.set(0, homeOrg);
                }
            }
        } catch (Exception ex) {
            
            throw new OrganizationManagerException(ex);
        }

        return result;
    }

    //  Previews the users matching a membership rule for an organization
    @Override
    public List<User> previewDynamicUserMembership(String orgKey, SearchRule userMembershipRule, Set<String> retAttrs,
                                                   Map<String, Object> configParams) throws OrganizationManagerException,
                                                                                            AccessDeniedException {

        //check if the org is deleted or not
        try {
            // The organization is read first; a Deleted status returns an empty list, and any read
            // failure, a missing organization included, is wrapped.
            Set<String> validationAttrs = new HashSet<String>();
            validationAttrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
            validationAttrs.add(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());

            Entity org = OrgMgrUtil.findEntity(orgKey, validationAttrs);
            String status = (String)org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());

            if (OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED.getId().equalsIgnoreCase(status))
                return new ArrayList<User>();
        } catch (Exception ex) {
            throw new OrganizationManagerException(ex);
        }
        
        // A null rule previews nothing and returns an empty list.
        if (userMembershipRule == null)
        {
            return new ArrayList<User>() ;
        }
        
        //With an LDAP provider, a rule without a search base is rebuilt
        //from its string form.
        if(Utils.isLDAPDataProvider()) {
        	// Under an LDAP provider, a rule without a search base is rebuilt by turning it into
        	// its string form and parsing it back for the User entity.
        	String searchBaseDN = userMembershipRule.getSearchBase();
        	if(searchBaseDN == null) {
        		String stringifiedRule = SearchRuleUtils.getSearchRuleString(userMembershipRule, "User");
        		userMembershipRule = SearchRuleUtils.getSearchRule(stringifiedRule, "User");
        	}
        }
        
        //Scope the user membership rule to organization subtree
        userMembershipRule = OrgMgrUtil.getScopedUserMembershipRule(orgKey, userMembershipRule);

        String targetEntity = "User";
        String targetRelationship = "OrganizationUser";

        List<User> users = new ArrayList<User>();

        // Default attributes are all User attributes; the user key is added when missing so each
        // preview row has its key.
        if (retAttrs == null || retAttrs.size() == 0) {
            retAttrs = RoleManagerUtils.getEntityAttributes(targetEntity);
        }

        // make sure to return user key
        if (!retAttrs.contains(UserManagerConstants.AttributeName.USER_KEY.getId())) {
            retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        }

        // make a copy of retAttrs because some attributes may have to be removed
        // from this set
        Set<String> lookupableAttrs = new HashSet<String>(retAttrs);

        // remove password from the attributes/columns being looked up
        String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
        // The password is removed from both the caller's set and the working copy, so it is not
        // requested from the store.
        if (retAttrs.contains(pwdAttr)) {
            retAttrs.remove(pwdAttr);
            lookupableAttrs.remove(pwdAttr);
        }

        try{
            
             Previewable previewable = m_entityManager.getRelationCapability(targetRelationship, Previewable.class);

            // Return values are column(s) of the underlying target table. Therefore
            // map the "retAttrs" to
            // database fields (column names)
            Set<String> lookupablePhysicalAttrs = RoleManagerUtils.mapAttributes2Columns(targetEntity, lookupableAttrs);

            // Unless fromRuleEngine reads as "true" in any case, the rule's entity-attribute
            // operators are converted first; in every case the rule is then mapped from logical
            // attribute names to physical ones.
            if (configParams == null || configParams.get("fromRuleEngine")==null || !Boolean.valueOf(configParams.get("fromRuleEngine").toString())) {
                //not from ruleengine, convert entity attrs 'operator' to logical operators
                userMembershipRule = SearchRuleUtils.convertRuleForEntityAttrs(userMembershipRule, "User");
            }
            userMembershipRule = SearchRuleUtils.convertSearchRuleLogToPhy(userMembershipRule, targetEntity);
           
           List<SearchRule> userMembershipRules = new ArrayList<SearchRule>();
           userMembershipRules.add(userMembershipRule);
           
           // Paging defaults to rows 1 to -1 and sorting to no column, with an order that is
           // DESCENDING unless SORTORDER is the ASCENDING constant.
           long minIndex = getMinIndexFromConfigParams(1, configParams);
           long maxIndex = getMaxIndexFromConfigParams(-1, configParams);

           String sortAttributeName = getSortedByFromConfigParams(null, configParams);
           Navigatable.SortOrder sortOrder = getSortedOrderFromConfigParams(null, configParams);           
           String sortByColumn = null;
           
           if (sortAttributeName != null) {
               
               // A sort attribute is mapped to its target column; if no column comes back, the
               // preview fails with IAM-3050009.
               Set<String> sortByColumnSet = new HashSet<String>();
               sortByColumnSet.add(sortAttributeName);
               sortByColumnSet = m_entityManager.getTargetFields(targetEntity, sortByColumnSet);               
               sortByColumn = sortByColumnSet.iterator().next();
               
               if (sortByColumn == null || sortByColumnSet.size() == 0) {
                   
                   String message = OrgMgrUtil.buildExceptionMessage("IAM-3050009", null);
                   
                   OrganizationManagerException ome = new OrganizationManagerException(message);
                   ome.setErrorCode("IAM-3050009");
                   throw ome;
               }
           }            
            // The preview evaluates the rule against users and returns their primary keys with the
            // requested physical columns for each key.
            RelationshipNavigateResult result = previewable.navigatePreview(userMembershipRules,
                                                                       null, // Relation attributes
                                                                       lookupablePhysicalAttrs,
                                                                       0, // Depth of navigation
                                                                       minIndex, // Start Row (index is starting with 1)
                                                                       maxIndex, // End Row
                                                                       sortByColumn, // the sortby attribute for participating entities
                                                                       sortOrder); // sort order

            if (result.getStatus() == ProviderResult.Status.FAILURE) {            
                Throwable e = result.getReason();                
                throw new OrganizationManagerException(e);
            }

            if (result.getRelationList().size() == 0) {            
                return users;
            }

            // The result holds the primary keys and, per key, the
            // requested attributes.
            for (String key : result.getRelationList()) {
               
                // Each key's column map, read from getRelationData under the same key, is turned
                // back into attribute names before the User is built.
                HashMap physicalAttrs = (HashMap) result.getRelationData().get(key);

                // Return values are identified by the column name of the physical
                // data store. Map it to the attribute name known by the
                // application
                HashMap logicalAttrs = 
                    RoleManagerUtils.mapColumns2Attributes(targetEntity, physicalAttrs);

                users.add(new User(key, logicalAttrs));
            }

          return users;
        } catch(Exception e){
            // Every failure during preview, the sort-column error above included, is rewrapped
            // here, so IAM-3050009 reaches the caller as the cause of a new exception.
            throw new OrganizationManagerException(e);
        }

    }

    @Override
    public SearchRule getAvailableRolesRule(String orgKey) throws OrganizationManagerException, AccessDeniedException {
        // Outside an LDAP provider this and the other role-availability calls below throw
        // UnsupportedOperationException with message IAM-3051323; under LDAP they return null or
        // false as shown.
        if(!Utils.isLDAPDataProvider()) {
            throw new UnsupportedOperationException(LRB.DEFAULT.getString("IAM-3051323"));
        }
        return null;
    }

    @Override
    public String setAvailableRolesRule(String orgKey, SearchRule searchRule) throws OrganizationManagerException,
                                                                               AccessDeniedException {
        
        if(!Utils.isLDAPDataProvider()) {
            throw new UnsupportedOperationException(LRB.DEFAULT.getString("IAM-3051323"));
        }
        return null;
    }

    @Override
    public List<Organization> getOrganizationsRoleIsAvailableTo(String roleKey, SearchCriteria sc, Set<String> retAttrs,
                                                                Map<String, Object> configParams) throws OrganizationManagerException,
                                                                                                    AccessDeniedException {
        
        if(!Utils.isLDAPDataProvider()) {
            throw new UnsupportedOperationException(LRB.DEFAULT.getString("IAM-3051323"));
        }
        return null;
    }

    @Override
    public List<Role> getRolesAvailableToOrganization(String orgKey, SearchCriteria sc,
                                                      Set<String> retAttrs, Map<String, Object> configParams) throws OrganizationManagerException,
                                                                                                               AccessDeniedException {
        // Lists roles available to an organization: roles published into its scope plus, under
        // LDAP, roles linked through its roles relation, then searched through the role manager.
        try {
            orgKey = Utils.getEntityId("Organization", orgKey, false);
        } catch (Exception ex) {
            throw new OrganizationManagerException(ex);
        }
       
        List<Role> availableRoles = new ArrayList<Role>();

        //perform authorization check
        if (isAuthorizationCheckRequired()) {

            String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

            //perform authorization check
            AuthorizationResult authzResult = 
            		m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
            							  orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);

            if(!authzResult.isAllowed()){

                String message = 
                    OrgMgrUtil.buildExceptionMessage("IAM-3054125", 
                                                     new Object[] { orgKey });
                Log.LOGGER.logp(Level.FINE, UserManagerUtils.class.getName(),
                              "getRolesAvailableToOrganization", message);
                AccessDeniedException ade = new AccessDeniedException(message);
                ade.setErrorCode("IAM-3054125");
                ade.setErrorData(new Object[] { orgKey });
                throw ade;
            }
        } 

        try {
            List<String> roleKeys = new ArrayList<String>();
            // Roles published into the organization's scope are collected first, in the order the
            // publication service returns them.
            EntityPublicationService eps = Platform.getService(EntityPublicationService.class);
            List<EntityPublication> epList = eps.listEntityPublicationsInScope(PolicyConstants.Resources.ROLE, orgKey, null);

            for (EntityPublication ep : epList) {
                String roleKey = ep.getEntityId();
                roleKeys.add(roleKey);
            }

            if (Utils.isLDAPDataProvider()) {
                Entity orgEntity = m_entityManager.findEntity("Organization", orgKey);
                List<Relation> relations = m_entityManager.findRelation(orgEntity, "roles", null, 1, -1, null, null);

                for (Relation relation : relations) {
                    
                    Entity roleEntity = (Entity) relation.getParticipants().get("role");
                    String roleKey = roleEntity.getID();
                    
                    // A role found in both sources is listed once; contains on the list scans it
                    // for each role.
                    if (!roleKeys.contains(roleKey)) {
                        roleKeys.add(roleKey);
                    }
                }
            }

            if (retAttrs == null) {
                retAttrs = new HashSet<String>();
            }

            // With no role keys the empty list is returned without a role search; otherwise an IN
            // criteria on the role key, ANDed with the caller's criteria, goes to the role
            // manager.
            if (roleKeys.size() > 0) {
                SearchCriteria roleSearchCriteria = Utils.generateInCriteria(roleKeys, RoleManagerConstants.ROLE_KEY);

                if (sc != null) {
                    roleSearchCriteria = new SearchCriteria(roleSearchCriteria, sc, SearchCriteria.Operator.AND);
                }

                try {
                    availableRoles = m_roleManager.search(roleSearchCriteria, retAttrs, configParams);
                } catch (Exception ex) {
                    // The inner wrap is caught by the outer handler and wrapped again, so a role
                    // search failure arrives nested two levels deep.
                    throw new OrganizationManagerException(ex);
                }
            }
            return availableRoles;
        } catch(Exception ex) {
            throw new OrganizationManagerException(ex);
        }
    }

    @Override
    public List<Role> previewDynamicAvailableRoles(String orgKey, SearchRule searchRule, Set<String> retAttrs,
                                                                                   Map<String, Object> configParams) throws OrganizationManagerException,
                                                                                                                            AccessDeniedException {
        
        if(!Utils.isLDAPDataProvider()) {
            throw new UnsupportedOperationException(LRB.DEFAULT.getString("IAM-3051323"));
        }
        return null;
    }

    @Override
    public boolean isRoleAvailableTo(String orgKey, String roleKey) throws OrganizationManagerException,
                                                                           AccessDeniedException {
        if(!Utils.isLDAPDataProvider()) {
            throw new UnsupportedOperationException(LRB.DEFAULT.getString("IAM-3051323"));
        }
        return false;
    }

    @Override
    public boolean isRoleDynamicallyAvailableTo(String orgKey, String roleKey) throws OrganizationManagerException,
                                                                                      AccessDeniedException {
        
        if(!Utils.isLDAPDataProvider()) {
            throw new UnsupportedOperationException(LRB.DEFAULT.getString("IAM-3051323"));
        }
        return false;
    }

    @Override
    public List<Organization> getChildOrganizations(String orgKey, Set<String> retAttrs,
                                                    Map<String, Object> configParams) throws OrganizationManagerException,
                                                                                             AccessDeniedException {        
        // A null key lists the top-level organizations; a key lists that organization's direct
        // children. Authorization is checked only when a key is given.
        if (orgKey != null) {
            try {
                orgKey = Utils.getEntityId("Organization", orgKey, false);
            } catch (Exception ex) {
                throw new OrganizationManagerException(ex);
            }
            
            //perform authorization check
            if (isAuthorizationCheckRequired()) {

                String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

                //perform authorization check
                AuthorizationResult authzResult = 
                		m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
                							  orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);

                if(!authzResult.isAllowed()){

                    String message = 
                        OrgMgrUtil.buildExceptionMessage("IAM-3054125", 
                                                         new Object[] { orgKey });
                    Log.LOGGER.logp(Level.FINE, UserManagerUtils.class.getName(),
                                  "getChildOrganizations", message);
                    AccessDeniedException ade = new AccessDeniedException(message);
                    ade.setErrorCode("IAM-3054125");
                    ade.setErrorData(new Object[] { orgKey });
                    throw ade;
                }
            }
        }

        List<Organization> results = new ArrayList<Organization>();

        // * Deleted organizations will not be considered.
        // * Organizations that will show up will be the ones in the search that
        //   satisfy the above search as well as
        //     * whose parent is the organization specified.
        //     * whose parent is not present in the search.
        SearchCriteria deletedSearchCriteria = new SearchCriteria("Organization Status", "Deleted", SearchCriteria.Operator.NOT_EQUAL);
        if (orgKey != null) {
            // Children are non-deleted organizations whose parent_key equals the key, with paging
            // and sorting from configParams.
            SearchCriteria parentSearchCriteria = new SearchCriteria("parent_key", orgKey, SearchCriteria.Operator.EQUAL);
            parentSearchCriteria = new SearchCriteria(parentSearchCriteria, deletedSearchCriteria, SearchCriteria.Operator.AND);
            results = search(parentSearchCriteria, retAttrs, configParams);
        } else {
            
            // Finding top-level organizations needs every organization's parent, so the parent key
            // is added to the requested attributes and, when the caller had not asked for it,
            // removed again before the paged search.
            boolean removeParentKeyAttributeFromRetAttrs = false;
            if (retAttrs != null && !retAttrs.contains(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId())) {
                retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
                removeParentKeyAttributeFromRetAttrs = true;
            }
            // We need a complete list of orgs to compute the parent subset.
            results = search(deletedSearchCriteria, retAttrs, null);


            // The first search has no paging, so every visible non-deleted organization is known.
            List<String> visibleOrgKeys = new ArrayList<String>(results.size());
            for (Organization organization : results) {

                visibleOrgKeys.add(organization.getEntityId());
            }

            Set<String> topLevelKeys = new HashSet<String>();
            // An organization is top level when it has no parent or its parent is not among the
            // visible ones. Example: A (no parent), B (parent A) and C (parent X, not visible)
            // give top-level keys A and C.
            for (Organization organization : results) {
                Object o = organization.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
                if (o == null) {
                    topLevelKeys.add(organization.getEntityId());
                } else {
                    String parentKey = o.toString();
                    // visibleOrgKeys is a list, so each contains scans all results.
                    if (!visibleOrgKeys.contains(parentKey)) {
                        topLevelKeys.add(organization.getEntityId());
                    }
                }
            }

            // We have now computed all the keys that represent the top level of the hierarchy.
            // The elements in this list are not guaranteed to be in any sorted order.
            // We need to scope the input search criteria here so that paging and sorting can be applied on this list.
            if (configParams == null) {
                // Without configParams the top-level organizations are picked from the first
                // result, keeping its order, and the parent key stays in their attributes.
                List<Organization> topLevelOrgs = new ArrayList<Organization>();
                for (int i = 0; i < results.size(); i++) {
                    Organization organization = results.get(i);
                    if (topLevelKeys.contains(organization.getEntityId())) {
                        topLevelOrgs.add(organization);
                    }
                }
                results = topLevelOrgs;
            } else {
                // With configParams a second search on the top-level ids applies the caller's
                // paging and sorting.
                SearchCriteria pagingCriteria = new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(), topLevelKeys, 
                    SearchCriteria.Operator.IN);
                pagingCriteria = new SearchCriteria(pagingCriteria, deletedSearchCriteria, SearchCriteria.Operator.AND);
                if (removeParentKeyAttributeFromRetAttrs) {
                    retAttrs.remove(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
                }
                results = search(pagingCriteria, retAttrs, configParams);
            }
        }
        return results;
    }

    /**
     * Returns users whose act_key equals the organization key, ANDed with the caller's criteria
     * when given, as found by the user manager; a search failure is wrapped.
     */
    private List<User> getStaticOrganizationMembers(String orgKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams)


															   throws OrganizationManagerException, AccessDeniedException {

    	List<User> result = new ArrayList<User>();

        SearchCriteria userSearchCriteria = new SearchCriteria("act_key", orgKey, SearchCriteria.Operator.EQUAL);

        if ( sc != null) {

            userSearchCriteria = new SearchCriteria(userSearchCriteria, sc, SearchCriteria.Operator.AND);
        }

        try {
            result = m_userManager.search(userSearchCriteria, retAttrs, (HashMap) configParams);
        }
        
        catch (UserSearchException ex) {
            throw new OrganizationManagerException(ex);
        }

        return result;
    }

	/**
	 * Reads the name and status of an organization by key; with checkDeleteStatus set, a Deleted
	 * status raises OrganizationAlreadyDeletedException with IAM-3051028. Entity-manager
	 * exceptions map to OrganizationEntityOperationException codes, and a provider message
	 * ORGANIZATION_NOT_FOUND maps to NoSuchOrganizationException.
	 */
	private String getOrganizationName (String orgKey, boolean checkDeleteStatus) throws OrganizationManagerException, OrganizationAlreadyDeletedException {

		String orgName = null;

		try {
			
			Set<String> retAttrs = new HashSet<String>();
			retAttrs.add("Organization Name");
			retAttrs.add("Organization Status");

			//find the organization always, or get the status as well
			Entity organizationEntity = m_entityManager.findEntity("Organization", orgKey,
																  retAttrs);

			orgName = (String) organizationEntity.getAttribute("Organization Name");
			if (checkDeleteStatus) {

				String status = (String) organizationEntity.getAttribute("Organization Status");

				// The status is compared with the literal "Deleted", case sensitive.
				if ("Deleted".equals(status)){
					String message = OrgMgrUtil.buildExceptionMessage("IAM-3051028", null);
					OrganizationAlreadyDeletedException ex = new OrganizationAlreadyDeletedException(message);
					ex.setErrorCode("IAM-3051028");
					throw ex;
				}
			}

			return orgName;
			
		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) 	{
            
			Log.LOGGER.logp(Level.INFO, this.getClass().getName(),
						  "getOrganizationName", "IAM-3051009", e);
			// An unsupported operation from the entity manager is reported with IAM-3050008 and
			// the EQUAL operator as message argument.
			OrganizationEntityOperationException orgEx = new OrganizationEntityOperationException(LRB.DEFAULT.getString("IAM-3050008"
																					, new Object[] { SearchCriteria.Operator.EQUAL }
																					));
			orgEx.setErrorCode("IAM-3050008");
			throw orgEx;			
		} catch (InvalidDataTypeException e) {			
			Log.LOGGER.logp(Level.INFO, this.getClass().getName(),
							  			  "getOrganizationName", "IAM-3051010", e);			
			OrganizationEntityOperationException orgEx = new OrganizationEntityOperationException(LRB.DEFAULT.getString("IAM-3051010"), e);
			orgEx.setErrorCode("IAM-3051010");
			throw orgEx;
		} catch (InvalidDataFormatException e) {
			
			Log.LOGGER.logp(Level.INFO, this.getClass().getName(),
						              "getOrganizationName", "IAM-3051011", e);
			
			OrganizationEntityOperationException orgEx = new OrganizationEntityOperationException(LRB.DEFAULT.getString("IAM-3051011"));
			orgEx.setErrorCode("IAM-3051011");
			throw orgEx;
		} catch (NoSuchEntityException e) {

			Log.LOGGER.logp(Level.INFO, this.getClass().getName(),
						  			   "getOrganizationName", "IAM-3051012", e);

			OrganizationEntityOperationException orgEx = new OrganizationEntityOperationException(LRB.DEFAULT.getString("IAM-3050012"));
			orgEx.setErrorCode("IAM-3050012");
			throw orgEx;

		} catch (UnknownAttributeException e) {
			// An unknown attribute is reported with the same IAM-3050012 code as a missing entity.
			OrganizationEntityOperationException orgEx = new OrganizationEntityOperationException(LRB.DEFAULT.getString("IAM-3050012"));
			orgEx.setErrorCode("IAM-3050012");
			throw orgEx;
		} catch(ProviderException e){				
				Log.LOGGER.logp(Level.INFO, this.getClass().getName(),
						  "getOrganizationName", "IAM-3050002", e);
				if(e.getMessage() !=null && e.getMessage().equals("ORGANIZATION_NOT_FOUND")){
                    
					NoSuchOrganizationException ex = new NoSuchOrganizationException(LRB.DEFAULT.getString("IAM-3051008" , 
                                                                                       new Object[] { orgKey } ));
					ex.setErrorCode("IAM-3051008");
					ex.setErrorData(new Serializable[] { orgKey });
					throw ex;
				}
				else{
				OrganizationEntityOperationException orgEx = new OrganizationEntityOperationException(LRB.DEFAULT.getString("IAM-3050002"));
				orgEx.setErrorCode("IAM-3050002");
				throw orgEx;
				}
		}
	}

    /**
     * Orchestrate Organization Operation in bulk.
     *
     * @param operation
     * @param orgIDs
     * @param isOrgName
     * @return OrganizationManagerBulkResult
     * @throws OrganizationStatusChangeException
     * @throws NoSuchOrganizationException
     */
    private OrganizationManagerBulkResult changeOrganizationStatus(OrganizationManagerConstants.Operations operation, Set<String> orgIDs,
                                                                   boolean isOrgName) throws OrganizationStatusChangeException,
                                                                                             NoSuchOrganizationException,
                                                                                             AccessDeniedException {
        // Turns the boolean flag into a control map holding only isOrgName.
        Map<String, Object> controlParams = new HashMap<String, Object>();
        controlParams.put("isOrgName", isOrgName);
        return changeOrganizationStatus(operation, orgIDs, controlParams);
    }
    /**
     * Runs one bulk orchestration for many organizations and reports per-key success and failure.
     * If bulk validation rejects some keys, the accepted ones are orchestrated again on their own.
     */
    private OrganizationManagerBulkResult changeOrganizationStatus(OrganizationManagerConstants.Operations operation, Set<String> orgIDs,
                                                                   Map<String,Object> controlParams) throws OrganizationStatusChangeException,
                                                                                             NoSuchOrganizationException,
                                                                                             AccessDeniedException {
        boolean isOrgName = false;
        boolean ignoreOrphanedPublishedEntities = false;
        if (controlParams != null) {
        	Boolean b = (Boolean)controlParams.get("isOrgName");
            if (b != null) {
                isOrgName = b;
            }
            b = (Boolean)controlParams.get("ignoreOrphanedPublishedEntities");
            if (b != null) {
                ignoreOrphanedPublishedEntities = b;
            }
        }


        EntityIds entityIds = null;
        try {
            // getEntityIds resolves every id; the valid ids feed the authorization check and all
            // ids feed the orchestration target.
            entityIds = Utils.getEntityIds("Organization", orgIDs, isOrgName);
        }
        catch (NoSuchOrganizationException ex){
            throw ex;
        }
        catch (Exception ex) {
            throw new OrganizationStatusChangeException(ex);
        }
        //perform authorization check
        if (isAuthorizationCheckRequired()) {

            String loggedUser    = ContextManager.getOIMUser();
            String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

            AuthorizationResult authzResult;
            // DELETE is authorized as DELETE and every other operation as MODIFY; one bulk check
            // covers all valid ids, and a denied result rejects the whole request.
            if (operation.equals(OrganizationManagerConstants.Operations.DELETE)){

                authzResult =
                        m_authOpssService.bulkHasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION,
                                                        new ArrayList<String>(entityIds.getValidIds()), PolicyConstants.OrganizationActions.DELETE);
            }
            else {
                authzResult =
                        m_authOpssService.bulkHasAccess(loggedUserKey, PolicyConstants.Resources.ORGANIZATION,
                                                        new ArrayList<String>(entityIds.getValidIds()), PolicyConstants.OrganizationActions.MODIFY);
            }
            if(!authzResult.isAllowed()){

                String message =
                        OrgMgrUtil.buildExceptionMessage("IAM-3054101",
                                                         new Object[] { loggedUser,
                                                                        operation.toString(),
                                                                        entityIds.getAllIds(),
                                                                        "Organization".toLowerCase() });
                Log.LOGGER.logp(Level.FINE, UserManagerUtils.class.getName(),
                               operation.toString().toLowerCase(), message);
                AccessDeniedException ade = new AccessDeniedException(message);
                ade.setErrorCode("IAM-3054101");
                ade.setErrorData(new Object[] { loggedUser,
                        operation.toString(),
                        entityIds.getAllIds(),
                        "Organization".toLowerCase() });
                throw ade;
            }
        }

        // All ids, not only the valid ones, become the orchestration target.
        String[] orgKeyArray = entityIds.getAllIds().toArray(new String[entityIds.getAllIds().size()]);

        // Create the OrchestrationTarget
        OrchestrationTarget target = new EntityOrchestration("Organization", orgKeyArray);

        // Create the Organization Orchestration
        BulkOrchestration orchChange = new BulkOrchestration(operation.toString(), true, target);
            // Only DELETE carries per-key parameters: one map holding the current time under
            // __TIMESTAMP__ and the orphaned-entities flag, shared by reference by every entry of
            // the array.
            if (operation.equals(OrganizationManagerConstants.Operations.DELETE)) {
                //the same parameter map is used for every organization key.
                HashMap<String, ContextAware>[] params = new HashMap[orgKeyArray.length];
                HashMap<String, ContextAware> param = new HashMap<String, ContextAware>();
                param.put("__TIMESTAMP__", getContextAwareXXX(new Date()));
                String ignore = ignoreOrphanedPublishedEntities ? "TRUE" : "FALSE";
                param.put("ignoreOrphanedPublishedEntities", getContextAwareXXX(ignore));
                for(int i = 0; i < orgKeyArray.length; i ++){
                        params[i] = param;
                }
                orchChange.setBulkParameters(params);
            }

        OrchestrationResult result = null;
        Map<String, ValidationFailedException> failedValidationResults = new HashMap<String, ValidationFailedException>();
        List<String> succeededValidationResults = new ArrayList<String>();

        try {
                    
            // A normal return means every key passed validation, so all ids count as validated
            // successes and the caches are flushed.
            result = m_orchEngine.orchestrate(orchChange);

            // When orchestration succeeds, all orgs were successfully validated and orchestrated
            succeededValidationResults.addAll(entityIds.getAllIds());
        
            // Flush organization chain and membership caches.
            Cache cache = Cache.getInstance();
            cache.flushCategory("Organization_Chain");
            cache.flushCategory("User_Organization_Membership");
        } catch (OrganizationBulkValidationFailedException obvfe) {

            // The operation failed, see if some of the items were succesfully validated
            Throwable cause = obvfe.getCause();
            // A missing organization found during bulk validation is rethrown as
            // NoSuchOrganizationException and fails the whole call.
            if (cause instanceof NoSuchOrganizationException) {
                throw (NoSuchOrganizationException) obvfe.getCause();
            }

            if (obvfe.getFailures().size() != 0) {
                failedValidationResults = obvfe.getFailures();            
            }
            // If no key passed validation, a FAILURE result holding only the per-key validation
            // failures is returned without running anything.
            if (obvfe.getSuccesses().size() == 0) {
                
                // We have no records to re-orchestrate
                OrganizationManagerBulkResult bulkResult = new OrganizationManagerBulkResult("FAILURE");
                bulkResult.setFailedResults(failedValidationResults);
                return bulkResult;
            }

            // At least 1 succeeded, see if we can still re-orchestrate
            succeededValidationResults = obvfe.getSuccesses();
            // The keys that passed are run again as a new bulk orchestration; a validation failure
            // in that second run fails the whole call, with its error info copied.
            try {                
                // The second run passes the orphaned-published-entities flag, as the first did.
                result = reorchestrateOrgStatusChange(operation, succeededValidationResults, ignoreOrphanedPublishedEntities);
            } catch (ValidationFailedException vfe) {
                          
                OrganizationStatusChangeException osce = new OrganizationStatusChangeException(vfe.getMessage(), vfe.getCause());
                osce.copyErrorInfo(vfe);
                throw osce;
            }    
        } catch (ValidationFailedException e) {
            
            // Other validation failures carry their error info over to
            // OrganizationStatusChangeException; the cause passed on is the validation exception's
            // own cause.
            OrganizationStatusChangeException osce = new OrganizationStatusChangeException(e.getMessage(), e.getCause());
            osce.copyErrorInfo(e);
           
            throw osce;
        }   

        // A FAILED process from either run raises an exception built from the kernel messages.
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            
            Throwable e = m_orchEngine.getFailureReason(result.getProcessId());

            Log.LOGGER.logp(Level.SEVERE, 
                           this.getClass().getName(), operation.toString().toLowerCase(), 
                           e.getMessage(), e.getCause());
            
            throw new OrganizationStatusChangeException(getKernelErrors(e), e.getCause());
        }

        // If it was a deletion operation then this needs to be handled differently.
        if (operation.equals(OrganizationManagerConstants.Operations.DELETE)) {
            
            // DELETE reports every validated key as succeeded and does not ask the kernel for an
            // action result.
            OrganizationManagerBulkResult bulkResult = new OrganizationManagerBulkResult("SUCCESS");
            bulkResult.setFailedResults(failedValidationResults);
            bulkResult.setSucceededResults(succeededValidationResults);
            return bulkResult;
        }

        // Other operations compare the validated keys with the kernel's action result to find keys
        // whose action did not complete.
        return getBulkResult(result, failedValidationResults, succeededValidationResults);
    }

    /**
     * Re-orchestrates the operation in bulk for the organizations that
     * passed validation.
     *
     * @param operation
     * @param orgKeys
     * @param ignoreOrphanedPublishedEntities
     * @return
     * @throws ValidationFailedException
     */
    private OrchestrationResult reorchestrateOrgStatusChange(OrganizationManagerConstants.Operations operation, List<String> orgKeys,
                                                             boolean ignoreOrphanedPublishedEntities) throws ValidationFailedException {

        // Builds the same bulk orchestration as the first run but only for the given keys, with a
        // fresh timestamp for DELETE.
        String[] orgKeyArray = orgKeys.toArray(new String[orgKeys.size()]);

        // Create the OrchestrationTarget
        OrchestrationTarget target = new EntityOrchestration("Organization", orgKeyArray);

        // Create the Organization Orchestration
        BulkOrchestration orchChange = new BulkOrchestration(operation.toString(), true, target);
            if (operation.equals(OrganizationManagerConstants.Operations.DELETE)) {
                //the same parameter map is used for every organization key.
                HashMap<String, ContextAware>[] params = new HashMap[orgKeyArray.length];
                    HashMap<String, ContextAware> param = new HashMap<String, ContextAware>();
                    param.put("__TIMESTAMP__", getContextAwareXXX(new Date()));
                    String ignore = ignoreOrphanedPublishedEntities ? "TRUE" : "FALSE";
                    param.put("ignoreOrphanedPublishedEntities", getContextAwareXXX(ignore));
                for(int i = 0; i < orgKeyArray.length; i ++){
                    params[i] = param;
                }
                orchChange.setBulkParameters(params);
            }
        OrchestrationResult result = null;
        // Exceptions from orchestrate, another bulk validation failure included, go straight to
        // the caller.
        result = m_orchEngine.orchestrate(orchChange);
        return result;
    }

    /**
     * Turns each failed key into a FAILURE OrganizationManagerResult carrying the validation
     * exception's error code; outResults is filled in place, and an entry with the same key is
     * replaced.
     */
    private void toOrganizationManagerResults(Map<String, ValidationFailedException> inResults,
                                              Map<String, OrganizationManagerResult> outResults ) {
        
        for (Map.Entry<String, ValidationFailedException> inResult : inResults.entrySet()) {
            
            String key = inResult.getKey();
            ValidationFailedException value = inResult.getValue();
            outResults.put(key, new OrganizationManagerResult(key, "FAILURE", value.getErrorCode()));
        }
    }

    /**
     * Example: validated keys [1, 2, 3] with an action result [1, 3] give succeeded [1, 3] and a
     * failure for 2, a ValidationFailedException with message FAILURE, added to the earlier
     * validation failures.
     */
    private OrganizationManagerBulkResult getBulkResult(OrchestrationResult result, 
                                                        Map<String, ValidationFailedException> failedValidationResults, 
                                                        List<String> succededValidationResults) {
        
        List<String> succeededActionResults = new ArrayList<String>();
        List<String> failedActionResults = new ArrayList<String>();

        Object object = m_orchEngine.getActionResult(result.getProcessId());
        // If the action result is not a List, no key counts as succeeded or failed by action, and
        // only the validation failures are reported.
        if (object instanceof List<?>) {
            succeededActionResults.addAll((List<String>) object);

            // Remove all successful and it should leave the failures in failedActionResults
            failedActionResults = new ArrayList<String>(succededValidationResults);
            failedActionResults.removeAll(succeededActionResults);
        }

        Map<String, ValidationFailedException> failedResults = new HashMap<String, ValidationFailedException>();
        failedResults.putAll(failedValidationResults);

        // Add failed action entries
        for (String entityId : failedActionResults) {            
            ValidationFailedException failedResult = new ValidationFailedException("FAILURE");
            failedResults.put(entityId, failedResult);
        }
        
        // The overall status is SUCCESS whenever this point is reached, even if every key is
        // listed as failed.
        OrganizationManagerBulkResult bulkResult = new OrganizationManagerBulkResult("SUCCESS");
        bulkResult.setFailedResults(failedResults);
        bulkResult.setSucceededResults(succeededActionResults);
        
        return bulkResult;
    }
    
    /**
     * Every authorization check in this class is guarded by this call; a subclass can override it
     * to return false and skip them all.
     */
    protected boolean isAuthorizationCheckRequired() {
        return true;
    }
    
    @Override
    public void setUdfInMds() {
        Log.LOGGER.fine("setUdfInMds");
       
        // Asks Utils to update the Organization entity definition; nothing else is changed here.
        Utils.updateEntityDefinition(Constants.Entity.ORGANIZATION);       
    }

    @Override
    public boolean hasStaticUserMembers(String orgKey) throws OrganizationManagerException {

        // Asks for rows 1 to 2 of static members with only the user key, so at most two users are
        // read to test for any; getOrganizationMembers makes the authorization check.
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());

        HashMap<String,Object> configParam = new HashMap<String,Object>();
        configParam.put("staticMembersOnly", true);
        configParam.put("STARTROW", 1);
        configParam.put("ENDROW", 2);

        List<User> result = getOrganizationMembers(orgKey, retAttrs, null, configParam);

        return result.size() > 0;
    }

    @Override
    public List<OrgUserRelationship> getUserMembershipRelations(String userKey, Set<String> retAttrs, SearchCriteria sc,
                                                                                   Map<String, Object> configParams) throws OrganizationManagerException,
                                                                                                                            AccessDeniedException {
        // Lists a user's organization memberships with the relation type read from oum_rule_based.
        // The organization search calls performSearch directly after one VIEW_SEARCH check, so no
        // organization-scope obligation is applied.
        String loggedUser    = ContextManager.getOIMUser();
        String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        
        List<OrgUserRelationship> result = new ArrayList<OrgUserRelationship>();

        Map<String, Object> controls = new HashMap<String, Object>();
        controls.put("isNameAttribute", false);
        controls.put("includeDeletedUsers",!isAuthorizationCheckRequired() && Utils.isDBDataProvider());

        try {
                      
            // The return list will be in order that the fetched rows were processed.
            List<String> orgKeyList = new ArrayList<String>();
            
            Navigatable navigatable = 
                m_entityManager.getRelationCapability("OrganizationUser", Navigatable.class);

            // Also fetch the rule based flag of each relation.
            Set<String> attrSetForRelation = new HashSet<String>();
            // oum_rule_based comes back per organization in the relation data, keyed by
            // organization key.
            attrSetForRelation.add("oum_rule_based");
            // Fetch the data
            RelationshipNavigateResult rnr = 
                navigatable.navigate(userKey,
                                     Navigatable.EntityType.Entity2,                    // specify from which side of the
                                                                     // relationship to search the related entries
                                     attrSetForRelation,                                // Relation attributes
                                     0,                                                 // Depth of navigation
                                     1,                                                 // Start Row (index is starting with 1)
                                     -1,                                                // End Row
                                     null,                                              // the sortby attribute for participating entities
                                     null);                                             // sort order

            if (rnr.getStatus() == ProviderResult.Status.FAILURE) {
                Throwable e = rnr.getReason();                 
                throw new OrganizationManagerException(e);
            }

            // Relation data keyed by organization key
            HashMap<String, HashMap<String, Object>> relations = rnr.getRelationData();

            Set<String> userRetAttrs= new HashSet<String>();
            userRetAttrs.add(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
            User user = m_userManager.getDetails(userKey, userRetAttrs, false);
            String homeOrgKey = String.valueOf(user.getAttribute(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()));
            boolean isEmptyRelationship = false;
            // A relation whose oum_rule_based parses to 0 ends the scan and keeps a home relation
            // from being added; each value is expected to be a numeric string.
            boolean ishomeOrgPresent = false;
            for (Map.Entry<String, HashMap<String, Object>> relation : relations.entrySet()) {
                HashMap<String, Object> relationValue = relation.getValue();
                if (Integer.parseInt((String)relationValue.get("oum_rule_based")) == 0 ) {
                    ishomeOrgPresent = true;
                    break;
                }
            }
        
        // if home org is not present in relationship for this user, then set it appropriately.
            
            if (relations == null || relations.isEmpty() || (!relations.containsKey(homeOrgKey) && !ishomeOrgPresent)) {

                // A home relation is added when there are no relations, or when the home key is
                // not among them and none has oum_rule_based 0. Example: relations {7: "1"} with
                // home 3 add relation 3, and the list becomes just [3].
                isEmptyRelationship = true;
                Set<String> orgsToAdd = new HashSet<String>();
                orgsToAdd.add(homeOrgKey);
                OrgMgrUtil.addHomeOrgRelationForUser(userKey, homeOrgKey);
                
                Cache cache = Cache.getInstance();
                cache.flushEntry("User_Organization_Membership." + userKey);
                orgKeyList.add(homeOrgKey);
            } 

            // Otherwise every related key is used, in the map's iteration order.
            if (!isEmptyRelationship) {
                orgKeyList.addAll(relations.keySet());
            }

            if (retAttrs == null) {
                retAttrs = new HashSet<String>();
            }

            SearchCriteria orgSearchCriteria = 
                new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(), 
                                   orgKeyList, SearchCriteria.Operator.IN);

            if ( sc != null) {
                orgSearchCriteria =
                        new SearchCriteria(orgSearchCriteria, sc,
                                           SearchCriteria.Operator.AND);
            }

            //perform authorization check
            if (isAuthorizationCheckRequired()) {

                //perform authorization check
                AuthorizationResult authzResult = 
                		m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
                									PolicyConstants.OrganizationActions.VIEW_SEARCH);

                if(!authzResult.isAllowed()){

                	String message = OrgMgrUtil.buildExceptionMessage("IAM-3054101", 
    		                                                          new Object[] { loggedUser, 
    		                                                                         PolicyConstants.OrganizationActions.VIEW_SEARCH.getId(), 
    		                                                                         PolicyConstants.Resources.ORGANIZATION.getId() });                    
                    Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                                  "search", message);                      
                    AccessDeniedException ade = new AccessDeniedException(message);
                    ade.setErrorCode("IAM-3054101");
                    ade.setErrorData(new Object[] { loggedUser, 
                    								PolicyConstants.OrganizationActions.VIEW_SEARCH.getId(), 
                    								PolicyConstants.Resources.ORGANIZATION.getId() });
                    throw ade;
                } 
            }
            
            // performSearch applies paging and sorting from configParams.
            List<Organization> orgLookup = performSearch(orgSearchCriteria, retAttrs, configParams);

            if (orgLookup != null && !orgLookup.isEmpty()) {

                for (Organization org: orgLookup) {
                    OrgUserRelationship our = new OrgUserRelationship(org.getEntityId(), user.getEntityId());

                    our.setOrganization(org);
                    our.setUser(user);
                    
                    // When the home relation was just added, relation types are left unset, since
                    // the relation map read earlier does not include it.
                    if (!isEmptyRelationship) {
                        Map<String, Object> attrMap = relations.get(org.getEntityId());
                        if (attrMap != null) {
                            String temp =  (String)attrMap.get("oum_rule_based");
                            our.setRelationType(temp);
                        }
                    }
                    
                    result.add(our);
                }
            }
            

        } catch (Exception ex) {            
            
            throw new OrganizationManagerException(ex);
        }

        return result;

    }

    @Override
    public List<OrgUserRelationship> getOrganizationMembersRelations(String orgKey, Set<String> retAttrs,
                                                                  SearchCriteria sc, Map<String, Object> configParams) throws OrganizationManagerException,
                                                                                                                           AccessDeniedException {
        Organization org = null;
        try {
            orgKey = Utils.getEntityId("Organization", orgKey, false);
            // The full organization is loaded with getDetails and passed on; a failure to resolve
            // or load it is wrapped in OrganizationManagerException.
            org = getDetails(orgKey, null, false);
        } catch (Exception ex) {
            throw new OrganizationManagerException(ex);
        }

        List<OrgUserRelationship> result = new ArrayList<OrgUserRelationship>();

        //perform authorization check
        if (isAuthorizationCheckRequired()) {

            String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

            //perform authorization check
            AuthorizationResult authzResult = 
            		m_authOpssService.hasAccess(loggedUserKey,PolicyConstants.Resources.ORGANIZATION, 
            		orgKey, PolicyConstants.OrganizationActions.VIEW_SEARCH);

            if(!authzResult.isAllowed()){

                String message = 
                    OrgMgrUtil.buildExceptionMessage("IAM-3054125", 
                                                     new Object[] { orgKey });
                Log.LOGGER.logp(Level.FINE, this.getClass().getName(),
                              "getOrganizationMembers", message);
                AccessDeniedException ade = new AccessDeniedException(message);
                ade.setErrorCode("IAM-3054125");
                ade.setErrorData(new Object[] { orgKey });
                throw ade;
            }
        }
        
        if (null == retAttrs) {
            retAttrs = new HashSet<String>();
        }

        // An empty attribute set means all User attributes; usr_key is added when missing and the
        // password is removed.
        if (retAttrs.size() == 0) {
            EntityDefinition userEntDef = OrgMgrUtil.getEntityDefinition("User");
            retAttrs.addAll(userEntDef.getAttributeNames());
        }

        // make sure to return user key
        if (!retAttrs.contains("usr_key")) {
            retAttrs.add("usr_key");
        }

        // remove password from the attributes/columns being looked up
        String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
        if (retAttrs.contains(pwdAttr)) {
            retAttrs.remove(pwdAttr);
        }

        try {            
            // OrgMgrUtil.getOrganizationMembers builds the relation objects from the loaded
            // organization; the last argument is passed as null.
            result = OrgMgrUtil.getOrganizationMembers(org, sc, retAttrs, configParams, null);
            
        } catch(Exception ex) {
            throw new OrganizationManagerException(ex);
        }

        return result;
    
}

    /**
     * Splits a key list into IN criteria of at most 1000 keys joined by OR. Example: 2500 keys
     * give IN(0 to 999) OR IN(1000 to 1999) OR IN(2000 to 2499); 1000 keys or fewer give one IN.
     */
    private SearchCriteria getSplitQueryCriteria(List usrKeys) {

        SearchCriteria subUsrSearchCriteria = 
            new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), usrKeys, SearchCriteria.Operator.IN);

        final int MAX_IN_OPERATOR_LIST_SIZE = 1000;
        if (usrKeys.size() > MAX_IN_OPERATOR_LIST_SIZE) {
            List<String> subList = usrKeys.subList(0, MAX_IN_OPERATOR_LIST_SIZE);
            subUsrSearchCriteria = 
                new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), subList, SearchCriteria.Operator.IN);

            while (usrKeys.size() > MAX_IN_OPERATOR_LIST_SIZE) {
                // Each pass narrows usrKeys to the rest of the previous list; subList returns
                // views of the caller's list, not copies.
                usrKeys = usrKeys.subList(MAX_IN_OPERATOR_LIST_SIZE, usrKeys.size());
                subList = usrKeys.subList(0, usrKeys.size() < MAX_IN_OPERATOR_LIST_SIZE ? 
                                            usrKeys.size() : MAX_IN_OPERATOR_LIST_SIZE);
                SearchCriteria criteria1 = 
                    new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), subList, SearchCriteria.Operator.IN);
                subUsrSearchCriteria = new SearchCriteria(subUsrSearchCriteria, criteria1, SearchCriteria.Operator.OR);
            }

        }
        return subUsrSearchCriteria;
    }    
}

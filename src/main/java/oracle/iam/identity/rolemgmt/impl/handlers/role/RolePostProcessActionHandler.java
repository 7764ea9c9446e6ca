/*
 * Runs follow-up work after a role is created, modified, has its membership rule changed, or is
 * deleted. The single-role execute reads the orchestration parameters and, for CREATE and MODIFY,
 * publishes or refreshes the role in reconciliation context, adds or removes parent-role links,
 * and applies access policies, organization publishing and the membership rule. For every
 * supported operation it then grants, revokes or updates user memberships. On MODIFY_RULE it
 * either returns rule-engine membership changes as child orchestrations or records a changelog
 * entry, and on DELETE it clears the role's changelog entry. The bulk execute covers only CREATE
 * publishing, MODIFY parent links and DELETE changelog cleanup. Failures are logged and rethrown
 * as validation or EventFailedException errors carrying error codes.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.ruleengine.impl.RuleEngine;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.util.DynamicEvaluationChangelogHelper;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Holds no per-event state apart from the error-code field; every call reads what it needs from
 * the orchestration passed in, plus the two static members below.
 */
public class RolePostProcessActionHandler extends RoleHandler implements PostProcessHandler {

    /**
     * Error code used whenever an unexpected exception is logged and rewrapped as an
     * EventFailedException in compensate, in both execute methods and in the MODIFY_RULE failure
     * path; it is protected, so a subclass can assign its own code.
     */
    protected String errCode = "IAM-3056112";
    /**
     * Chooses how parent-role links are applied. When true, execute returns relationship child
     * orchestrations as immediate changes; when false, which is its value here since nothing in
     * this class assigns it, links are written at once through addRemoveRoleRelationship.
     */
    private static boolean USE_ORCHESTRATION_FOR_ADD_ROLE_RELATIONSHIP = false;
    /**
     * Operation names that compensate and both execute methods accept; any other name is rejected
     * with error IAM-3056116. The contains check is case-sensitive, so only these exact upper-case
     * names pass, even though later branches compare names ignoring case.
     */
    private static Set<String> operationsSupported;

    static{
        // Filled once when the class loads, so the set is complete before any handler method can
        // run.
        operationsSupported = new HashSet<String>();
        operationsSupported.add("CREATE");
        operationsSupported.add("MODIFY");
        operationsSupported.add("MODIFY_RULE");
        operationsSupported.add("DELETE");
    }

    /**
     * Initializes the event handler.
     * <p>
     * Called for handler initialization.
     * </p>
     * @param phashMap                    Map of properties set at the handler
     *                                    registration or at task configuration.
     */
    public void initialize(HashMap<String, String> phashMap) {



    }


    /**
     * Cancels the Target Object Process.
     *
     * @param pProcessId                   Process ID that identifies the identity
     *                                    process.
     * @param pEventId                     Unique Event ID that identifies the
     *                                    event instance.
     * @param pOrchestration               The orchestration for the event.
     *
     * @return true if processId can be cancelled; otherwise false
     */
    public boolean cancel(long pProcessId, long pEventId,
                          AbstractGenericOrchestration pOrchestration) {


        // Cancellation is never supported: the process id, event id and orchestration are ignored,
        // and false is always returned.
        return false;
    }


    /**
     * Compensates the operations done as part of the orchestration.
     *
     * @param pProcessId                   Process ID that identifies the identity
     *                                    process.
     * @param pEventId                     Unique Event ID that identifies the
     *                                    event instance..
     * @param pOrchestration               The orchestration for the event.
     */
    public void compensate(long pProcessId, long pEventId,
                           AbstractGenericOrchestration pOrchestration) {
        // The method name labels the begin/end trace lines and the wrapped exception, so log
        // entries can be matched to this step.
        final String METHOD_NAME = "compensate";
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[]{pProcessId, pEventId});
        try {
            // The target is cast to OrchestrationTarget; any exception raised inside this try is
            // logged at SEVERE and rethrown through the catch below with errCode.
            OrchestrationTarget target = (OrchestrationTarget)pOrchestration.getTarget();

            String entityType = target.getType();
            String operation = pOrchestration.getOperation();

            String entityId = target.getEntityId();
            // Read as well as the single id, because a bulk orchestration carries several entity
            // ids on the same target.
            String[] entityIds = target.getAllEntityId();
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityId = " + entityId);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityIds = " + entityIds);

            // Rejects an unsupported operation before any service is looked up.
            if(operationsSupported.contains(operation)==false){
                throw RoleManagerUtils.createValidationFailedException("IAM-3056116", new Object[]{operation});
            }

            EntityManager entityMgr = Platform.getService(EntityManager.class);

            if(operation.equalsIgnoreCase("CREATE") || operation.equalsIgnoreCase("MODIFY") || operation.equalsIgnoreCase("DELETE")){
            }
        }
        catch (Exception e) {
            // Logged at SEVERE before wrapping, so the original stack trace stays in the log even
            // though the caller only sees the EventFailedException.
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode) ;
        }
        // The end trace is written only when the try block finished without an exception.
        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME) ;
    }



    /**
    * Executes the Target Object Process.
    * <br />Publishes the role and updates role parents, access policies, memberships and membership rules.
    *
    * @param pProcessId                   Process ID that identifies the identity
    *                                    process.
    * @param pEventId                     Unique Event ID that identifies the
    *                                    event instance.
    * @param pOrchestration               The orchestration for the event.
    *
    * @return The result of the event and any immediate
    *        changes performed as a result of the original orchestration
     */
    public EventResult execute(long pProcessId, long pEventId,
                               Orchestration pOrchestration) {
        // The method name tags every trace, log entry and wrapped exception raised by this method.
        final String METHOD_NAME = "execute";
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { pProcessId, pEventId });

        // Starts empty. Immediate changes are set only on the orchestration path for parent links
        // or when MODIFY_RULE evaluates the rule at once, and those two paths never run in the
        // same call.
        EventResult result = new EventResult() ;
        try{
            // Only the target's type, operation and single entity id are used here; the bulk
            // overload handles several ids.
            OrchestrationTarget target = (OrchestrationTarget)pOrchestration.getTarget();

            String entityType = target.getType();
            String operation = pOrchestration.getOperation();
            String entityId = target.getEntityId();

            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityId = " + entityId);

            // The check runs before the parameters are read, so an unsupported operation does no
            // work at all.
            if(operationsSupported.contains(operation)==false){
                throw RoleManagerUtils.createValidationFailedException("IAM-3056116", new Object[]{operation});
            }
            // Later steps take their inputs from this map; several keys are removed as they are
            // consumed, while the access-policy check below looks at the orchestration's own
            // parameters instead.
            HashMap<String, Object> params = RoleManagerUtils.getParameters(pOrchestration);
            // Role Parents is removed for every supported operation but used only in the
            // CREATE/MODIFY branch. It holds either a List of parent role keys or a Map whose ADD
            // and DELETE lists name parents to link and unlink.
            Serializable parents = (Serializable)params.remove("Role Parents");
            // CREATE and MODIFY share publication, parent-link and policy handling; MODIFY_RULE
            // and DELETE skip straight to the membership and changelog steps.
            if(operation.equalsIgnoreCase("CREATE") || operation.equalsIgnoreCase("MODIFY")) {
                RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "params = " + params);

               // Publish role in recon context

               if ("CREATE".equalsIgnoreCase(operation) && ContextManager.ContextTypes.RECON.equals(ContextManager.getContextType())) {
                    // Only in reconciliation context is a newly created role auto-published, with
                    // the current subject's key recorded as its creator.
                    String roleCreator = Utils.getSubjectKey();
                    EntityPublicationServiceInternal publicationSercive = Platform.getService(EntityPublicationServiceInternal.class);
                    // A one-element list, because the publication service takes a list of role ids
                    // and this path handles a single role.
                    List<String> roleids = new ArrayList<String>(1);
                    roleids.add(entityId);
                    publicationSercive.autoPublish(roleCreator, roleids, PolicyConstants.Resources.ROLE);
                }

                // update role in recon context
                 if ("MODIFY".equalsIgnoreCase(operation) && ContextManager.ContextTypes.RECON.equals(ContextManager.getContextType())) {
                    // In reconciliation context, a modify that touches the name, display name,
                    // description, category name or category key refreshes the role's publication
                    // entry. Any failure is only logged at WARNING, so a refresh problem never
                    // fails the event.
                    try {
                        if (params.containsKey(RoleManagerConstants.ROLE_NAME) ||
                            params.containsKey(RoleManagerConstants.ROLE_DISPLAY_NAME) ||
                            params.containsKey(RoleManagerConstants.ROLE_DESCRIPTION) || params.containsKey(RoleManagerConstants.ROLE_CATEGORY_NAME) ||
                                params.containsKey(RoleManagerConstants.ROLE_CATEGORY_KEY)) {
                            EntityPublicationServiceInternal publicationSercive = Platform.getService(EntityPublicationServiceInternal.class);
                            publicationSercive.refreshObject(entityId, PolicyConstants.Resources.ROLE);
                        }
                    } catch (Exception e) {
                        // Logs the role id with the warning, but the exception itself is not
                        // passed on, so the event carries on as if the refresh had worked.
                        RoleManagerUtils.logger(Level.WARNING, this.getClass().getName(), METHOD_NAME, "entity-publication cache refresh failed for roleID: " + entityId + " modification");
                    }
                }

                // Stores a request-flow marker in the context, so code that runs later in the same
                // context can tell the change came from a request.
                if(Utils.isRequestFlow()){
                    ContextManager.setValue("InitiatedFromRequestFlow", new ContextAwareString("true"), true);
                }
                // new add or remove roleparent
                String roleParentKey = RoleManagerUtils.getRoleParentKey(params);
                String roleParentKeyOperation = RoleManagerUtils.getRoleParentKeyOperation(params);
                // The single id is wrapped in an array so the same relationship helpers serve both
                // the single and the bulk execute.
                String[] entityIds = new String[]{entityId};
                // Calling orchestrations now or in the next post process
                if(USE_ORCHESTRATION_FOR_ADD_ROLE_RELATIONSHIP){
                    List<Orchestration> childOrchestrations = new ArrayList<Orchestration> ();
                    // Here parents is read only as a List. Each parent yields one child
                    // orchestration per entity using the event's own operation; with no parents,
                    // the fallback uses the parent-key operation and key.
                    List<String> roleParents = (List<String>) parents;
                    if(roleParents != null && roleParents.size()>0){
                        Iterator<String> iter = roleParents.iterator();
                        while(iter.hasNext()) {
                            String roleParent = iter.next();
                            childOrchestrations.addAll(getAddRoleRelationshipOrchestration(operation, entityIds, roleParent));
                        }
                    }else{
                        childOrchestrations.addAll(getAddRoleRelationshipOrchestration(roleParentKeyOperation, entityIds, roleParentKey));
                    }
                    result.setImmediateChanges(childOrchestrations);
                }else{
                    // Direct path. A List passes each parent with the event operation and the
                    // parent-key operation. A Map passes ADD entries with a null key operation and
                    // DELETE entries with "DELETE". For example, {ADD:[r1], DELETE:[r2]} leads to
                    // calls (op, [id], r1, null) and then (op, [id], r2, "DELETE"), so links are
                    // added before any are removed.
                    if(parents != null){
                        // A Role Parents value that is neither a List nor a Map matches neither
                        // branch, so no parent link is changed.
                        if(parents instanceof List){
                            List<String> roleParents = (List<String>)parents;
                            Iterator<String> iter = roleParents.iterator();
                            while(iter.hasNext()) {
                                String roleParent = iter.next();
                                addRemoveRoleRelationship(operation, entityIds, roleParent, roleParentKeyOperation);
                            }
                        }else if(parents instanceof Map){
                            Map<String, List<String>> roleParents = (Map<String, List<String>>)parents;
                            List<String> addRoleParents = roleParents.get("ADD");
                            List<String> removeRoleParents = roleParents.get("DELETE");
                            if(addRoleParents != null && addRoleParents.size()>0){
                                Iterator<String> iter = addRoleParents.iterator();
                                while(iter.hasNext()) {
                                    String roleParent = iter.next();
                                    addRemoveRoleRelationship(operation, entityIds, roleParent, null);
                                }
                            }
                            if(removeRoleParents != null && removeRoleParents.size()>0){
                                Iterator<String> iter = removeRoleParents.iterator();
                                while(iter.hasNext()) {
                                    String roleParent = iter.next();
                                    addRemoveRoleRelationship(operation, entityIds, roleParent, "DELETE");
                                }
                            }
                        }
                    }else{
                        // With no Role Parents entry, the single key and operation read from
                        // params are used, whatever value they hold.
                        addRemoveRoleRelationship(operation, entityIds, roleParentKey, roleParentKeyOperation);
                    }
                }

                // assign accessPolicies, entityPublication and membership rule
                if(pOrchestration.getParameters().containsKey("Access Policies") || pOrchestration.getParameters().containsKey("Organizations Published To")||
                   pOrchestration.getParameters().containsKey(RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE.getId())) {

                    // Reached when any of Access Policies, Organizations Published To or the user
                    // membership rule appears in the orchestration's parameters. All three values
                    // are then taken out of params, and a missing one is passed on as null.
                    Serializable accessPolicies = (Serializable)params.remove("Access Policies");
                    Serializable entityPubs = (Serializable)params.remove("Organizations Published To");
                    SearchRule userMembershipRule = (SearchRule)params.remove(RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE.getId());
                    // Evaluate Rule counts only when it is a Boolean. A String "true", for
                    // example, falls into the else branch and leaves evaluateRule false.
                    Boolean evaluateRule = false;
                    Object evaluate = params.remove("Evaluate Rule");
                    if(evaluate != null && evaluate instanceof Boolean){
                        evaluateRule = (Boolean)evaluate;
                    }else{
                        evaluateRule = false;
                    }
                    // Catalog attributes are passed on to performRoleOperations unchanged.
                    Catalog catalogAttributes = (Catalog)params.remove("Catalog Attributes");
                    Set<String> retAttrs = new HashSet<String>();
                    retAttrs.add(RoleManagerConstants.ROLE_NAME);
                    retAttrs.add(RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE.getId());
                    // Only the name and the user membership rule are loaded; the name is needed
                    // for the error message, and the role object goes to performRoleOperations.
                    Role role = RoleManagerUtils.getRole(target.getEntityId(), retAttrs);
                    String roleName = (String)role.getAttribute((String)RoleManagerConstants.ROLE_NAME);
                    // performRoleOperations returns accumulated error text. Any non-empty text
                    // aborts the event with IAM-3056171, naming the role and the errors.
                    String errors = RoleManagerUtils.performRoleOperations(pOrchestration, role, accessPolicies, entityPubs, userMembershipRule, evaluateRule, catalogAttributes);
                    if(errors != null && !errors.isEmpty()){
                        RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), "execute()", "IAM-3056171", new Object[]{roleName, errors.toString()});
                        throw RoleManagerUtils.createValidationFailedException("IAM-3056171",
                                                                               new Object[]{roleName, errors});
                    }
                    // the members of a role whose access policies changed are evaluated again
                    if (accessPolicies != null) {
                        // Runs only when an Access Policies value was present and only after
                        // performRoleOperations reported no errors, so members are flagged for
                        // re-evaluation once the new policies are in place.
                        evaluateAccessPolicies(target.getEntityId(), pOrchestration);
                    }
                }
            }

            // Parsing and assigning role memberships
            String roleName = null;
            // Read with get, not remove. It holds either a List of RoleGrant entries, all treated
            // as adds, or a Map with ADD, UPDATE and DELETE lists. The role name is resolved only
            // when there are memberships, because it appears only in their error messages.
            Serializable members = (Serializable)params.get("Role Memberships");
            // get role name for error messages
            if(members!=null){
                // The role name is taken from inter-event data when an earlier handler stored it,
                // which avoids a lookup; only when it is missing is the role read by key.
                HashMap<String, Serializable> ied = pOrchestration.getInterEventData();
                if(ied != null){
                    roleName = (String)ied.get("Role Name");
                }
                if(roleName == null){
                    roleName = getRoleName(target.getEntityId());
                }
            }
            // grantMembership returns an empty string when members is null, so this call is
            // harmless for operations that carry no memberships.
            String error = grantMembership(target.getEntityId(), members, roleName);
            // Any collected membership error fails the event: MODIFY reports IAM-3056217 and every
            // other operation IAM-3056216, with the combined error text as the argument.
            if(!error.isEmpty()){
                String errorCode = "IAM-3056216";
                if ("MODIFY".equalsIgnoreCase(operation)){
                    errorCode = "IAM-3056217";
                }
                throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[]{error});
            }

            // Handling membership rule
            if (operation.equalsIgnoreCase("MODIFY_RULE")) {
                // Changes from MODIFY_RULE are gathered here and returned as immediate changes
                // only when the rule is evaluated now.
                List<Orchestration> consequences = new ArrayList<Orchestration>();
                // The new rule may be a SearchRule or its String form; callRuleEngine accepts
                // either.
                Object userMembershipRule = params.get(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
                // Boolean.valueOf yields true only for the text "true" in any case, so a missing
                // flag or any other text means the rule is evaluated now.
                Boolean evaluateMembershipLater = Boolean.valueOf((String)params.get("evaluateRoleUserRuleLater"));
                // The flag is removed from the orchestration's own parameters once it has been
                // read.
                pOrchestration.getParameters().remove("evaluateRoleUserRuleLater");
                RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "userMermbershipRule = " + userMembershipRule);

                // clean changelog if exists
                cleanChangeLog(entityId);

                // The role's existing changelog entry is cleared first. After that, immediate
                // evaluation leaves no entry, while deferred evaluation leaves exactly one new
                // entry.
                try {
                    if (evaluateMembershipLater==false) {
                        consequences.addAll(callRuleEngine(entityId, userMembershipRule));
                        result.setImmediateChanges(consequences);
                    } else {
                        //create changelog entry
                        DynamicEvaluationChangelogHelper.createChangelogEntry(entityId, DynamicEvaluationChangelogHelper.RelationType.ROLE_USER);
                    }
                } catch(Exception e) {
                    // One level of cause is unwrapped so the log and the new EventFailedException
                    // refer to the underlying failure. That EventFailedException then passes
                    // unchanged through the outer catch.
                    Throwable ex = e;
                    if (e.getCause() != null)
                        ex = e.getCause();
                    String newErrorCode = errCode;
                    RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, newErrorCode, ex);
                    throw RoleManagerUtils.createEventFailedException(ex, METHOD_NAME, newErrorCode) ;
                }
            }
            // make changes in changlog
            else if(operation.equalsIgnoreCase("DELETE")){
                // A deleted role has no membership rule left to evaluate, so its pending changelog
                // entry is removed.
                cleanChangeLog(entityId);
            }
         }
        catch(EventFailedException e) {
            // Failures that are already EventFailedExceptions are rethrown as they are, so they
            // are not logged or wrapped a second time.
            throw e;
        }
        catch (Exception e) {
            // Any other exception is logged at SEVERE and rewrapped with errCode.
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode) ;
        }

        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
        return result;
   }

    /**
     * Deletes the ROLE_USER changelog entry for one role. The helper takes a list, so the single
     * key is wrapped; the bulk DELETE path calls this once per role.
     */
    private void cleanChangeLog(String entityId) throws Exception {
       List<String> entityIds = new ArrayList<String>();
       entityIds.add(entityId);
       DynamicEvaluationChangelogHelper.deleteProcessedEntry(entityIds, DynamicEvaluationChangelogHelper.RelationType.ROLE_USER);
    }

    /**
    * Executes the Target Object Process for a bulk orchestration.
    * <br />Publishes created roles, updates role parents on modify and cleans the changelog on delete.
    *
    * @param pProcessId                   Process ID that identifies the identity
    *                                    process.
    * @param pEventId                     Unique Event ID that identifies the
    *                                    event instance.
    * @param pOrchestration               The orchestration for the event.
    *
    * @return The result of the event and any immediate
    *        changes performed as a result of the original orchestration
    *
    * @see oracle.iam.platform.kernel.vo.BulkOrchestration
     */
    public BulkEventResult execute(long pProcessId, long pEventId,
                                          BulkOrchestration pOrchestration) {
        // The distinct method name separates bulk traces and errors from those of the single-role
        // execute.
        final String METHOD_NAME = "execute (bulk)";
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] {pProcessId, pEventId});
        BulkEventResult result = new BulkEventResult();
        try{
            OrchestrationTarget target = (OrchestrationTarget)pOrchestration.getTarget();

            String entityType = target.getType();
            String operation = pOrchestration.getOperation();

            // All role ids of the bulk event; every branch below applies its work to each of them.
            String[] entityIds = target.getAllEntityId();
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityIds = " + entityIds);

            // MODIFY_RULE passes this check but has no branch below, so a bulk MODIFY_RULE returns
            // an empty result.
            if(operationsSupported.contains(operation)==false){
                throw RoleManagerUtils.createValidationFailedException("IAM-3056116", new Object[]{operation});
            }

            if(operation.equalsIgnoreCase("CREATE")){

               // In reconciliation context every created role is published in a single autoPublish
               // call, with the current subject recorded as creator.
               if ("CREATE".equalsIgnoreCase(operation) && ContextManager.ContextTypes.RECON.equals(ContextManager.getContextType())) {
                    String roleCreator = Utils.getSubjectKey();
                    List<String> roleids = new ArrayList<String>();
                    for (String entityId : entityIds) {
                        roleids.add(entityId);
                    }
                    EntityPublicationServiceInternal publicationSercive = Platform.getService(EntityPublicationServiceInternal.class);
                    publicationSercive.autoPublish(roleCreator, roleids, PolicyConstants.Resources.ROLE);
                }

            }else if(operation.equalsIgnoreCase("MODIFY")){
                HashMap<String, Object>[] paramsList =
                    RoleManagerUtils.getParameters(pOrchestration);
                // Only the first parameter map is read. Its parent key and operation are applied
                // to every entity, so for ids [a, b] and parent p, both a and b are linked to or
                // unlinked from p.
                HashMap<String, Object> params = paramsList[0];
                RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "params = " + params);

                // new add or remove roleparent
                String roleParentKey = RoleManagerUtils.getRoleParentKey(params);
                String roleParentKeyOperation = RoleManagerUtils.getRoleParentKeyOperation(params);
                // Calling orchestrations now or in the next post process
                if(USE_ORCHESTRATION_FOR_ADD_ROLE_RELATIONSHIP){
                    // Orchestration path: one relationship child orchestration per entity id,
                    // which is empty when there is no usable parent key.
                    result.setImmediateChanges(getAddRoleRelationshipOrchestration(operation, entityIds, roleParentKey));
                }else{
                    // Direct path: the links for all entity ids are changed in a single call.
                    addRemoveRoleRelationship(operation, entityIds, roleParentKey, roleParentKeyOperation);
                }
            }else if(operation.equalsIgnoreCase("DELETE")){
                for (String entityId : entityIds) {
                    // Each deleted role's changelog entry is cleared separately.
                    cleanChangeLog(entityId);
                }
            }
         }
        catch(EventFailedException e) {
            throw e;
        }
        catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode) ;
        }

        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
        return result;

    }

    /**
     * Builds one role relationship orchestration per entity for the given parent role.
     *
     * @param operation     relationship operation
     * @param entityIds     child role keys
     * @param roleParentKey parent role key
     * @return the orchestrations, empty if there is no parent role key
     */
    public List<Orchestration> getAddRoleRelationshipOrchestration(String operation, String[] entityIds, String roleParentKey) throws Exception{
        // Returns an empty list when the parent key is null or the literal text "null", so callers
        // can pass an unset key without checking it first.
        final String METHOD_NAME = "getAddRoleRelationshipOrchestration";
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, roleParentKey);
        List<Orchestration> orchestrations = new ArrayList<Orchestration>();
        // The text "null" is rejected as well, since a key carried through string parameters can
        // hold that text instead of a null reference.
        if(roleParentKey != null && !roleParentKey.equals("null")){
            for(int i=0; i<entityIds.length; i++){
                String entityId = entityIds[i];
                // One orchestration per child role: for example, three entity ids and parent P
                // give three orchestrations, each linking one child to P with the given operation.
                Orchestration orch = RoleManagerUtils.getRoleRelationshipOrchestration(roleParentKey, entityId, operation, true);
                orchestrations.add(orch);
            }
            RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, roleParentKey);
        }

        // Possibly empty, never null.
        return orchestrations;
    }


    /*
    entityId: role Id (roleKey)
    newUserMermbershipRule: SearchRule object or its string form
    */
    public List<Orchestration> callRuleEngine(String entityId, Object newUserMermbershipRule) throws Exception {
        // Builds the RoleUser grants and revokes implied by a new user membership rule and returns
        // them as orchestrations; nothing is applied here.
        final String METHOD_NAME = "callRuleEngine";
        // An in-memory Role that carries only its key and the new rule is what the rule engine is
        // asked about; it is not saved.
        Role role = new Role(entityId);
        // A rule given as text is parsed as a search rule over User entities before use.
        if (newUserMermbershipRule instanceof String) {
            newUserMermbershipRule = SearchRuleUtils.getSearchRule((String)newUserMermbershipRule, "User");
        }
        role.setAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE, newUserMermbershipRule);
        RuleEngine rengine = RuleEngine.getRuleEngine();
        // The engine returns the sets of user keys to add to and remove from the role for this
        // rule.
        RelationshipChanges relationshipChanges =  rengine.getRelationshipChanges("RoleUser", role, true);
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "relationshipChanges = " + relationshipChanges);
        Set<String> userKeysToAdd = relationshipChanges.getEntitiesToAdd();
        Set<String> userKeysToRemove = relationshipChanges.getEntitiesToRemove();
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityId = " + entityId);
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "userKeysToAdd = " + userKeysToAdd);
        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "userKeysToRemove = " + userKeysToRemove);

        List<Orchestration> consequences = new ArrayList<Orchestration>();

        if (!userKeysToAdd.isEmpty()) {
            // Each orchestration is built while an ADMIN context is pushed, and that context is
            // popped right after.
            ContextManager.pushContext((Map)null, ContextManager.ContextTypes.ADMIN, null);
            ArrayList<Long> ruleKeys = new ArrayList<Long>();
            ArrayList<String> roleKeys = new ArrayList<String>();
            // Builds lists parallel to the user keys: every user gets this role's key and rule key
            // 1. For users {u1, u2} and role R: userKeys [u1, u2], roleKeys [R, R], ruleKeys [1,
            // 1]. Because every entry is the same, the set's iteration order does not matter.
            for (String roleKey: userKeysToAdd){
                roleKeys.add(entityId);
                ruleKeys.add(new Long(1));
            }
            OrchestrationTarget target = new EntityOrchestration("RoleUser");
            Orchestration orch = new Orchestration("CREATE",
                                                   true,
                                                   target);
            orch.setTargetUserIds(userKeysToAdd.toArray(new String[userKeysToAdd.size()]));
            orch.addParameter("userKeys", new ArrayList(userKeysToAdd));
            orch.addParameter("roleKeys", new ArrayList(roleKeys));
            orch.addParameter(RoleManagerConstants.ROLE_GRANT_RULE_KEY, ruleKeys);
            // Asks for access-policy evaluation as part of each grant.
            orch.addParameter("evaluate_policies", new Boolean(true));
            consequences.add(orch);
            ContextManager.popContext();
        }

        // Removals mirror the additions, but as a DELETE RoleUser orchestration.
        if(!userKeysToRemove.isEmpty()){
            ContextManager.pushContext((Map)null, ContextManager.ContextTypes.ADMIN, null);
            ArrayList<Long> ruleKeys = new ArrayList<Long>();
            ArrayList<String> roleKeys = new ArrayList<String>();
            for (String roleKey: userKeysToRemove){
                roleKeys.add(entityId);
                ruleKeys.add(new Long(1));
            }
            OrchestrationTarget target = new EntityOrchestration("RoleUser");
            Orchestration orch = new Orchestration("DELETE",
                                                   true,
                                                   target);
            orch.setTargetUserIds(userKeysToRemove.toArray(new String[userKeysToRemove.size()]));
            orch.addParameter("userKeys", new ArrayList(userKeysToRemove));
            orch.addParameter("roleKeys", new ArrayList(roleKeys));
            orch.addParameter(RoleManagerConstants.ROLE_GRANT_RULE_KEY, ruleKeys);
            orch.addParameter("evaluate_policies", new Boolean(true));
            consequences.add(orch);
            ContextManager.popContext();
        }

        // Holds zero, one or two orchestrations: at most one CREATE and one DELETE.
        return consequences;
    }

    private String grantMembership(String roleKey, Serializable members, String roleName) throws Exception{
        // Collects the error text of every failed step; the text stays empty when all steps
        // succeed or when members is null.
        StringBuilder sb = new StringBuilder();
        RoleManager roleMgr = Platform.getService(RoleManager.class);
        List<String> addUserKeys = new ArrayList<String>();
        List<String> updateUserKeys = new ArrayList<String>();
        List<String> deleteUserKeys = new ArrayList<String>();
        // Read once, so every grant and revoke in this call uses the same request-flow decision.
        boolean isRequest = Utils.isRequestFlow();
        // With no members nothing is called, and the empty string signals success.
        if(members!=null) {

            List<Map<String, Serializable>> addRelationshipAttrsList = new ArrayList<Map<String,Serializable>>();
            List<Map<String, Serializable>> updateRelationshipAttrsList = new ArrayList<Map<String,Serializable>>();
            if(members instanceof List){
                // A plain List means every entry is a new grant, with start and end dates kept in
                // a list that runs in step with the user keys.
                parseRoleGrant((List<RoleGrant>)members, addUserKeys, addRelationshipAttrsList);
            }else if(members instanceof Map){
                // For a Map, each of ADD, UPDATE and DELETE may be absent; parseRoleGrant leaves
                // the lists empty for a null entry. Deletes need no attributes, so no attribute
                // list is passed for them.
                List<RoleGrant> addMembers = ((Map<String, List<RoleGrant>>)members).get("ADD");
                List<RoleGrant> updateMembers = ((Map<String, List<RoleGrant>>)members).get("UPDATE");
                List<RoleGrant> deleteMembers = ((Map<String, List<RoleGrant>>)members).get("DELETE");
                parseRoleGrant(addMembers, addUserKeys, addRelationshipAttrsList);
                parseRoleGrant(updateMembers, updateUserKeys, updateRelationshipAttrsList);
                parseRoleGrant(deleteMembers, deleteUserKeys, null);
            }

            // Display names are looked up only for error messages, but the lookups run even when
            // no error happens later.
            List<String> addUserDispNames = getUserDispNames(addUserKeys);
            List<String> updateUserDispNames = getUserDispNames(updateUserKeys);
            List<String> deleteUserDispNames = getUserDispNames(deleteUserKeys);

            // In REQUEST context, request variants are raised for adds, then deletes, then
            // updates. Each of the three has its own try, so a failure in one is logged and
            // recorded while the others still run.
            if (ContextManager.getContextType()!=null && ContextManager.getContextType() == ContextManager.ContextTypes.REQUEST) {
                // Only the returned request id is logged; the grant itself is left to the raised
                // request.
                try {
                    if (!addUserKeys.isEmpty()) {
                        String reqId = roleMgr.grantRoleRequest(roleKey, addUserKeys, addRelationshipAttrsList);
                        RoleManagerUtils.logger(Level.INFO, this.getClass().getName(), "grantMembership", "IAM-3056201",
                                          new Object[]{reqId});
                    }

                } catch (Exception e) {
                    String message = LRB.DEFAULT.getString("IAM-3056205", new Object[]{roleName, addUserDispNames, e});
                    RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), "grantMembership", message);
                    sb.append(message).append("\n");
                }
                try {
                    if (!deleteUserKeys.isEmpty()) {

                        String reqId = roleMgr.revokeRoleGrantRequest(roleKey, new HashSet(deleteUserKeys));
                        RoleManagerUtils.logger(Level.INFO, this.getClass().getName(), "grantMembership", "IAM-3056204",
                                          new Object[]{reqId});
                    }

                } catch (Exception e) {
                    String message = LRB.DEFAULT.getString("IAM-3056206",
                                                        new Object[] { roleName, deleteUserDispNames, e });
                    RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), "grantMembership", message);
                    sb.append(message).append("\n");
                }
                try {
                    if(!updateUserKeys.isEmpty()){
                        // Index i pairs each update key with the attribute map built for it at the
                        // same position by parseRoleGrant. One try covers the whole loop, so the
                        // first failing update stops the remaining ones.
                        for (int i=0; i<updateUserKeys.size(); i++) {
                            Map<String, Object> relationshipAttrs = new HashMap<String, Object>();
                            // The entries are copied into a new Map<String, Object>, the type the
                            // role manager call takes.
                            relationshipAttrs.putAll(updateRelationshipAttrsList.get(i));

                            roleMgr.setPendingRoleUserRelationshipAttributesRequest(roleKey, updateUserKeys.get(i), relationshipAttrs);

                        }
                    }
                } catch (Exception e) {
                    String message = LRB.DEFAULT.getString("IAM-3056207", new Object[] { roleName, updateUserDispNames, e });
                    RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), "grantMembership", message);
                    sb.append(message).append("\n");
                }

            } else {
                // Outside REQUEST context, each step runs under a pushed ADMIN context that is
                // popped in finally, even when the call throws.
                if(!addUserKeys.isEmpty()) {
                    try {
                        // Pushing the ADMIN context before the try block means the finally block
                        // always has a context to pop.
                        ContextManager.pushContext((Map)null, ContextManager.ContextTypes.ADMIN, null);
                        RoleManagerResult grantResult = null;
                        // In a request flow grantRole is used; otherwise grantRoleDirect is called
                        // with true as its last argument.
                        if(isRequest){
                            grantResult = roleMgr.grantRole(roleKey, addUserKeys, addRelationshipAttrsList);
                        }else{
                            grantResult = roleMgr.grantRoleDirect(roleKey, addUserKeys, addRelationshipAttrsList, true);
                        }
                        // Process error results if any.
                        String errMsg = checkForFailedGrantResults(roleName, addUserDispNames, grantResult, "IAM-3056205");
                        if (errMsg!=null)
                            sb.append(errMsg);
                    } catch (Exception e) {
                        String message = LRB.DEFAULT.getString("IAM-3056205",
                                                               new Object[] { roleName, addUserDispNames, e });
                        RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), "grantMembership", message);
                        sb.append(message).append("\n");
                    }finally {
                        ContextManager.popContext();
                    }
                }
                // Revokes follow the same pattern as grants, choosing between revokeRoleGrant and
                // revokeRoleGrantDirect on the request-flow flag.
                if(!deleteUserKeys.isEmpty()) {
                    try {
                        ContextManager.pushContext((Map)null, ContextManager.ContextTypes.ADMIN, null);
                        RoleManagerResult grantResult = null;
                        // The delete keys are copied into a HashSet, so duplicate user keys are
                        // revoked only once.
                        if(isRequest){
                            grantResult = roleMgr.revokeRoleGrant(roleKey, new HashSet(deleteUserKeys));
                        }else{
                            grantResult = roleMgr.revokeRoleGrantDirect(roleKey, new HashSet(deleteUserKeys), true);
                        }
                        // Process error results if any.
                        String errMsg = checkForFailedGrantResults(roleName, deleteUserDispNames, grantResult, "IAM-3056206");
                        if (errMsg!=null)
                            sb.append(errMsg);
                    } catch (Exception e) {
                        String message = LRB.DEFAULT.getString("IAM-3056206",
                                                               new Object[] { roleName, deleteUserDispNames, e });
                        RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), "grantMembership", message);
                        sb.append(message).append("\n");
                    }finally {
                        ContextManager.popContext();
                    }
                }
                if(!updateUserKeys.isEmpty()) {
                    // Unlike the REQUEST-context branch, each update has its own try and context
                    // push, so one failing user does not stop the rest.
                    for (int i=0; i<updateUserKeys.size(); i++) {
                        try {
                            // A new ADMIN context is pushed for every update and popped in that
                            // iteration's finally block.
                            ContextManager.pushContext((Map)null, ContextManager.ContextTypes.ADMIN, null);
                            Map<String, Object> relationshipAttrs = new HashMap<String, Object>();
                            relationshipAttrs.putAll(updateRelationshipAttrsList.get(i));
                            RoleManagerResult grantResult = roleMgr.setPendingRoleUserRelationshipAttributes(roleKey, updateUserKeys.get(i), relationshipAttrs);
                            // Process error results if any.
                            String errMsg = checkForFailedGrantResults(roleName, updateUserDispNames, grantResult, "IAM-3056207");
                            if (errMsg!=null)
                                sb.append(errMsg);
                        } catch (Exception e) {
                            String message = LRB.DEFAULT.getString("IAM-3056207",
                                                                   new Object[] { roleName, updateUserDispNames, e });
                            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), "grantMembership", message);
                            sb.append(message).append("\n");
                        } finally {
                            ContextManager.popContext();
                        }
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * Fills users with each grant's getID2 value and, when an attribute list is given, appends a
     * map of dates in the same order. A null members list leaves both untouched.
     */
    private void parseRoleGrant(List<RoleGrant> members, List<String> users, List<Map<String, Serializable>> relationshipAttrsList){
        // A missing ADD, UPDATE or DELETE entry arrives as null and is simply skipped.
        if(members!=null){
            Iterator<RoleGrant> iter = members.iterator();
            while(iter.hasNext()) {
                RoleGrant rg = iter.next();
                // Each grant adds exactly one key, so the key list and the attribute list always
                // stay the same length and in the same order.
                users.add(rg.getID2());
                // Passing null skips attribute collection; the delete path uses this.
                if (relationshipAttrsList != null) {

                    Map<String, Serializable> relationshipAttrs = new HashMap<String, Serializable>();
                    //grab other attributes
                    Map<String, Object> roleGrantAttrs = rg.getAttributes();
                    // startDate is added only when the grant's attributes contain it.
                    if(roleGrantAttrs.containsKey(RoleManagerConstants.ROLE_GRANT_START_DATE))
                        relationshipAttrs.put("startDate", (Serializable)rg.getAttribute(RoleManagerConstants.ROLE_GRANT_START_DATE));
                    // endDate is always added, even when its value is null. For example, a grant
                    // with only an end date gives {endDate=...}, and one with neither date gives
                    // {endDate=null}.
                    relationshipAttrs.put("endDate", (Serializable)rg.getAttribute(RoleManagerConstants.ROLE_GRANT_END_DATE));
                    relationshipAttrsList.add(relationshipAttrs);
                }
            }
        }
    }

    private String checkForFailedGrantResults(String roleKey, List<String> userKeys, RoleManagerResult grantResult,
                                              String errCode) {
        // Returns a message when at least one failed entry is neither an existing grant nor a
        // pending one; otherwise returns null, including when there are no failures at all.
        Map<String, String> failedGrants = grantResult.getFailedResults();
        // A null or empty failure map counts as full success.
        if (failedGrants!=null && failedGrants.size()>0) {
            RoleManagerInternal rmi = Platform.getService(RoleManagerInternal.class);
            boolean areFailedGrantsValid = true;
            for (String grant: failedGrants.keySet()){
                // Each failure key is split at the comma; the first part is passed as the role and
                // the second as the user to the grant checks.
                String[] role_user = grant.split(",");
                try {
                    // A failure is tolerated when that role is already granted to that user or a
                    // grant is pending, as happens when the grant existed before the call.
                    if (!rmi.isRoleGranted(role_user[0], role_user[1],false)
                            && !rmi.isPendingRoleGrant(role_user[0], role_user[1]))
                        areFailedGrantsValid = false;
                } catch (Exception e){
                    // A failure of the check itself is treated like a real grant failure.
                    areFailedGrantsValid = false;
                }
            }
            // A single failure that cannot be explained makes the whole failure map appear in the
            // message, together with the roleKey argument and the user list.
            if (!areFailedGrantsValid){
                String message = LRB.DEFAULT.getString(errCode, new Object[] { roleKey, userKeys, failedGrants });
                RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), "checkForFailedGrantResults", message);
                return message;
            }
        }
        // Null tells the caller there is nothing to append.
        return null;
    }

    private List<String> getUserDispNames(List<String> userKeys) throws Exception{
        // Returns names in the order of the fetched entity map, not in the order of the keys;
        // duplicate keys give a single name.
        List<String> userDispNames = new ArrayList<String>();
        // An empty key list returns an empty list without any lookup.
        if(userKeys.size()>0){
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
            // Only the display name attribute is fetched for the given users.
            Map<String, Entity> users = Utils.getEntities("User", new HashSet(userKeys), retAttrs, null);
            // A user that is not found adds no name, so the list can be shorter than the key list.
            for(Entity u:users.values()) {
                userDispNames.add((String)u.getAttribute(UserManagerConstants.AttributeName.DISPLAYNAME.getId()));
            }
        }

        return userDispNames;
    }

    private String getRoleName(String roleKey){
        // Loads only the role name attribute for the given key.
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(RoleManagerConstants.ROLE_NAME);
        Role role = RoleManagerUtils.getRole(roleKey, retAttrs);
        // The name attribute is cast to String; it gives the role name used in membership error
        // messages when the inter-event data holds none.
        String roleName = (String)role.getAttribute((String)RoleManagerConstants.ROLE_NAME);

        return roleName;
    }

    /**
     * Marks the members of the role for the evaluation of their access policies (through the access
     * policies' internal service), once the role's access policies changed.
     */
    public void evaluateAccessPolicies(String entityId, Orchestration orchestration) throws Exception {
        // Delegates to the internal access policy service, which flags the members of the role
        // with the given key for policy evaluation.
        Platform.getService(AccessPolicyServiceInternal.class).setPolicyEvaluationRequiredForRoleMembers(entityId);
    }
}

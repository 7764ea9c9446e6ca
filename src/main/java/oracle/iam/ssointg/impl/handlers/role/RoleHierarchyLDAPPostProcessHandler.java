/*
 * Orchestration post-process handler that mirrors IAM role hierarchy changes into the target LDAP.
 * The single-event execute reads the parent and child role keys from the orchestration parameters
 * and skips any pair for which isOOTBRole reports true. Otherwise it calls RoleHandlerUtil to add
 * the link on CREATE or remove it on DELETE, turning any failure into an event failure.
 * isApplicable decides from the current context type whether the handler runs at all, while the
 * bulk execute and cancel do no work.
 */
package oracle.iam.ssointg.impl.handlers.role;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.ldapsync.impl.eventhandlers.role.util.LDAPRoleHandlerUtil;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.ssointg.util.SSOIntegrationUtil;
import oracle.iam.ssointg.util.__;

/**
 * Holds no fields, so one instance can serve any number of events; all input comes from the
 * orchestration passed to each call.
 */
public class RoleHierarchyLDAPPostProcessHandler implements PostProcessHandler,ConditionalEventHandler {
    public RoleHierarchyLDAPPostProcessHandler() {
    }

    /*--------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
    Method name : execute
    Arguments   : long, long, Orchestration
    Returns     : EventResult
    Throws      : 
    Description : Executes creation/deletion of role-role relationships in target LDAP.
    --------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------*/
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        final String METHOD_NAME = "execute";
        __.LOGGER.entering(this.getClass().getName(), "execute");
        OrchestrationTarget target = orchestration.getTarget();
        // The target's type is read only for the debug log; it is replaced by a fixed value
        // further down.
        String relationType = target.getType();
        String operation = orchestration.getOperation();
        RoleManagerUtils.debug(this.getClass().getName(), "execute", "entity type = " + relationType);
        RoleManagerUtils.debug(this.getClass().getName(), "execute", "operation = " + operation);
        
        relationType = "RoleRole";          //Set the relation type value to a string representing role-role relationship.
    
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        // Both keys come from the orchestration parameters and are passed to RoleHandlerUtil in
        // parent, child order.
        String parentRoleKey = (String)contextParams.get("roleParentKey");
        String childRoleKey = (String)contextParams.get("roleChildKey");
        
        RoleManagerUtils.debug(this.getClass().getName(), "execute", "parentRoleKey = " + parentRoleKey);
        RoleManagerUtils.debug(this.getClass().getName(), "execute", "childRoleKey = " + childRoleKey);
    
        try{
            // When isOOTBRole is true for either role, the event returns at once without any LDAP
            // call, so such relationships change only in IAM.
            if(LDAPRoleHandlerUtil.isOOTBRole(parentRoleKey) || LDAPRoleHandlerUtil.isOOTBRole(childRoleKey)){
                return new EventResult();
            }
            
            // Operation names are compared without regard to case; any operation other than CREATE
            // or DELETE falls through and returns an empty result with no directory change.
            if(operation.equalsIgnoreCase("CREATE")){
                RoleHandlerUtil.addRoleRelationship(parentRoleKey, childRoleKey);
            }
            else if(operation.equalsIgnoreCase("DELETE")){
                RoleHandlerUtil.removeRoleRelationship(parentRoleKey, childRoleKey);
            }
        }
        catch (Exception e) {
            // Failures from the role check, the role lookups or the LDAP call are logged at SEVERE
            // and rethrown as an event failure with code IAM-70700010 and the operation and both
            // keys as message parameters.
            __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, e.getMessage());
            Object[] params = {operation, parentRoleKey, childRoleKey};
            throw SSOIntegrationUtil.createEventFailedException("IAM-70700010", null, 
                                                                this.getClass().getName(), e, params);
        }
        // Reached after either relationship call finishes or when the operation matched neither
        // branch.
        return new EventResult();
    }

    /*--------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
    Method name : execute
    Arguments   : long, long, BulkOrchestration
    Returns     : BulkEventResult
    Throws      : 
    Description : not supported for LDAP Roles
    --------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------*/
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        final String METHOD_NAME = "execute (bulk)"; 
        // Bulk events are only logged at SEVERE and answered with null; no relationship is changed
        // for them.
        __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "Bulk orchestration not supported for LDAP Role Hierarchy");
        return null;
    }

    /*--------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
    Method name : cancel
    Arguments   : long, long, AbstractGenericOrchestration
    Returns     : boolean
    Throws      :
    Description : dummy method
    --------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------*/
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        // Always reports that nothing was cancelled.
        return false;
    }
    
    /*--------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
    Method name : compensate
    Arguments   : long, long, AbstractGenericOrchestration
    Returns     : void
    Throws      : 
    Description : dummy method
    --------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------*/
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    /*--------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
    Method name : initialize
    Arguments   : HashMap
    Returns     : void
    Throws      : 
    Description : dummy method
    --------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------*/
    public void initialize(HashMap<String, String> parameters) {
    }

    /*--------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
    Method name : isApplicable
    Arguments   : AbstractGenericOrchestration
    Returns     : boolean
    Throws      : 
    Description : checks whether the LDAP handler applies in the current context
    --------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------*/
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        // The decision rests entirely on SSOIntegrationUtil.isLDAPHandlerApplicable, given the
        // context type read from ContextManager at the moment of the check.
        ContextManager.ContextTypes ctxType = ContextManager.getContextType();
        return SSOIntegrationUtil.isLDAPHandlerApplicable(ctxType);
    }
}

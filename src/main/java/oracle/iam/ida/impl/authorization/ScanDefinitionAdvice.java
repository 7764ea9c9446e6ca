package oracle.iam.ida.impl.authorization;

import java.lang.reflect.Method;
import java.util.logging.Level;

import oracle.iam.ida.api.ScanDefinitionManager;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.vo.ScanDefinition;
import oracle.iam.platform.authopss.api.PolicyConstants;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * Advises the scan definition-related functionality.
 */
public class ScanDefinitionAdvice
    extends AuthorizationAdviceBase
    implements MethodBeforeAdvice {


    private static final String CLASSNAME = ScanDefinitionAdvice.class.getName();

    /**
     * Authorization Engine.
     */
    private IDAAuthorizationEngine authorizationEngine;

    private final Class targetClass = ScanDefinitionManager.class;

    //
    // MethodBeforeAdvice implementation.
    //

    /**
     * Invoked before a concrete method is executed.
     * <p><p>
     * Access denied if <i>LoginUser</i> does not have the authorization to execute this method.
     *
     * @exception InvalidArgumentException if an argument has an unexpected value
     */
    public void before(final Method method, final Object [] args, final Object target)
        throws Throwable {

        final String METHODNAME = "before";

        // Log ENTRY
        if (IDAAuthorizationUtil.logger.isLoggable(Level.FINER)) {
            final String [] logArgs = {
                target.getClass().getName(),
                method.getName()};
            IDAAuthorizationUtil.logger.entering(CLASSNAME, METHODNAME, logArgs);
        }

        // Check if intercepting interface is right.
        checkAdviceTargetType(target, targetClass);

        // Check for target method: what entity (1) must be on and (2) what operation on the entity must be authorized to the
        // <i>LoginUser</i>?
        final String scanDefinitionId;
        final PolicyConstants.IdentityAuditScanDefinitionActions action;

        final String targetMethodName = method.getName();
        // create and search act on no existing definition, so they are checked with a null entity
        // ID at the type level.
        if ("create".equals(targetMethodName)) {
            // Operation on scan definition.
            scanDefinitionId = null;
            action = PolicyConstants.IdentityAuditScanDefinitionActions.CREATE;
        }
        else if ("delete".equals(targetMethodName)) { // delete(String scanDefinitionId)
            // Operation on scan definition.
            scanDefinitionId = (String)checkAdviceArgumentRuntimeType(method, args, /*arg0*/ 0, true, String.class);
            action = PolicyConstants.IdentityAuditScanDefinitionActions.DELETE;
        }
        else if ("getDetails".equals(targetMethodName)) { // getDetails(String scanDefinitionId)
            // Operation on scan definition.
            scanDefinitionId = (String)checkAdviceArgumentRuntimeType(method, args, /*arg0*/ 0, true, String.class);
            action = PolicyConstants.IdentityAuditScanDefinitionActions.VIEW_SEARCH;
        }
        else if ("modify".equals(targetMethodName)) { // modify(ScanDefinition scanDefn)
            // Operation on scan definition.
            final ScanDefinition scanDef = (ScanDefinition)checkAdviceArgumentRuntimeType(method, args, /*arg0*/ 0, true, ScanDefinition.class);
            // The ID comes from the definition being modified, so modify is authorized against the
            // stored entity it targets.
            scanDefinitionId = scanDef.getEntityId();
            action = PolicyConstants.IdentityAuditScanDefinitionActions.MODIFY;
        }
        else if ("search".equals(targetMethodName)) {
            // Operation on scan definition.
            scanDefinitionId = null;
            action = PolicyConstants.IdentityAuditScanDefinitionActions.VIEW_SEARCH;
        }
        else { // unexpected method
            final String [] errData = {
                targetClass.getName(),
                method.getName()
            };
            final InvalidArgumentException ex = new InvalidArgumentException("IAM-8140008", errData);
            IDAAuthorizationUtil.logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }

        // Check authorization.
        final PolicyConstants.Resources targetEntityType = PolicyConstants.Resources.IDENTITY_AUDIT_SCAN_DEFINITION;
        // All branches end at this single check, with scanDefinitionId and action set by exactly
        // one of them.
        this.authorizationEngine.loginUserHasAccess(targetEntityType, scanDefinitionId, action);

        // Log EXIT
        IDAAuthorizationUtil.logger.exiting(CLASSNAME, METHODNAME);
    }

    /// Implementation details /////////////////////////////////////////////////////////////////////

    // AuthorizationAdviceBase

    @Override
    String getClassName() {
        return CLASSNAME;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // JavaBeans property setters

    /**
     * Sets the authorization Engine.
     *
     * @param authEngine        a stateless object capable of authorization
     */
    public void setAuthorizationEngine(IDAAuthorizationEngine authEngine) {
        this.authorizationEngine = authEngine;
    }
}

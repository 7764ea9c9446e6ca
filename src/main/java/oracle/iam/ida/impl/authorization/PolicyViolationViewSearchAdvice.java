/*
 * Spring before-advice for PolicyViolationManager that authorizes reads of policy violations
 * before the advised method runs. Any method whose name starts with get is checked against the
 * violation ID in argument 0. search accepts at most one of entity ID, scan token and request ID
 * as equality criteria. A scan token or request ID makes the engine supply an obligation, which
 * replaces the pseudo-attribute in the criteria written back into args. Otherwise a single
 * VIEW_SEARCH check is made against the violation entity or the type as a whole.
 */
package oracle.iam.ida.impl.authorization;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.ida.api.PolicyViolationManager;
import oracle.iam.ida.exception.AccessDeniedException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * View/Search authorization to the IdentityAuditPolicyViolation-related functionality.
 */
public final class PolicyViolationViewSearchAdvice
    extends AuthorizationAdviceBase
    implements MethodBeforeAdvice {

    /**
     * This class name.
     */
    private static String CLASSNAME = PolicyViolationViewSearchAdvice.class.getName();

    /**
     * Authorization engine.
     */
    private IDAAuthorizationEngine authorizationEngine;

    //
    // MethodBeforeAdvice
    //

    /**
     * Invoked before method from PolicyViolationManager class executed.
     *
     * @exception InvalidArgumentException if an argument is null or an unexpected value
     */
    public void before(
        final Method    method,
        final Object [] args,
        final Object    target)
        throws AccessDeniedException,
               InvalidArgumentException {

        // Method name reported in the entering, exiting and throwing log records.
        final String METHODNAME = "before";

        // Log ENTRY
        if (IDAAuthorizationUtil.logger.isLoggable(Level.FINER)) {
            // Assembled only when FINER logging is on.
            final String [] logArgs = {
                target.getClass().getName(),
                method.getName()
            };
            IDAAuthorizationUtil.logger.entering(CLASSNAME, METHODNAME, logArgs);
        }

        final Class targetClass = PolicyViolationManager.class;
        // Rejects advice applied to anything that is not a PolicyViolationManager.
        checkAdviceTargetType(target, targetClass);
        final String methodName = method.getName();
        // Matches by prefix, so every get* method is assumed to take a policy violation ID string
        // as argument 0.
        if (methodName.startsWith("get")) {

            // Check authorization.
            final String policyViolationId = (String)checkAdviceArgumentRuntimeType(method, args, /*arg0*/ 0, true, String.class);
            final PolicyConstants.Resources targetEntityType = PolicyConstants.Resources.IDENTITY_AUDIT_POLICY_VIOLATION;
            final PolicyConstants.Actions action = PolicyConstants.IdentityAuditPolicyViolationActions.VIEW_SEARCH;
            // Returns nothing, so denial must come back as an exception from the engine.
            this.authorizationEngine.loginUserHasAccess(targetEntityType, policyViolationId, action);
        }
        else if ("search".equals(methodName)) {

            // Get the SearchCriteria.
            final SearchCriteria searchCriteria = (SearchCriteria)checkAdviceArgumentRuntimeType(method, args, /*arg0*/ 0, false, SearchCriteria.class);

            // Get the policy violation ID and the scan token and the request ID from the SearchCriteria.
            String policyViolationId = IDAAuthorizationUtil.findAttributeInEqualsCriterion(
                searchCriteria, PolicyViolation.Attribute.ENTITY_ID.attributeName);
            // Pseudo-attribute values are null unless present as equality criteria.
            final String scanToken = IDAAuthorizationUtil.findAttributeInEqualsCriterion(
                searchCriteria, PolicyViolation.SearchPseudoAttribute.SCAN_TOKEN.attributeName);
            final String requestId = IDAAuthorizationUtil.findAttributeInEqualsCriterion(
                searchCriteria, PolicyViolation.SearchPseudoAttribute.REQUEST_ID.attributeName);

            // Custom validations.
            if ((null != policyViolationId && null != scanToken) ||
                (null != scanToken && null != requestId) ||
                (null != requestId && null != policyViolationId)) {

                // Rejects criteria naming any two of the three selectors. For example, an entity
                // ID plus a request ID is refused, while a scan token alone passes.
                final Serializable[] params = {
                    PolicyViolation.Attribute.ENTITY_ID.attributeName,
                    PolicyViolation.SearchPseudoAttribute.SCAN_TOKEN.attributeName,
                    PolicyViolation.SearchPseudoAttribute.REQUEST_ID.attributeName,
                    searchCriteria};
                final InvalidArgumentException ex = new InvalidArgumentException("IAM-8140010", params);
                // Logged through getClassName() before the same exception is thrown.
                IDAAuthorizationUtil.logger.throwing(getClassName(), METHODNAME, ex);
                throw ex;
            }

            // Check authorization.
            if (null != scanToken) {

                // Supply the obligation: policyViolationIds or unmatchedPolicyViolationIds.
                final Map<String, List<String>> obligationData =
                    this.authorizationEngine.createPolicyViolationObligationDataByScanToken(scanToken);
                // The engine's map must hold this key, or the isEmpty call below throws
                // NullPointerException. The map must also accept put.
                final String pvEntityIdAttrName = PolicyViolation.Attribute.ENTITY_ID.attributeName;
                // An empty ID list is replaced by IDs that match no entity, so a scan token with
                // no authorized violations yields an empty search result.
                if (obligationData.get(pvEntityIdAttrName).isEmpty()) {
                    obligationData.put(pvEntityIdAttrName, IDAAuthorizationUtil.unmatchedUUIDStyleEntityIdList);
                }

                // Replace the pseudo-attribute with the obligation criteria.
                final SearchCriteria obligation = IDAAuthorizationUtil.createSearchCriteriaFromObligationData(obligationData);
                // The scan-token pseudo-attribute is swapped for the obligation criteria;
                // assigning args[0] below makes the advised search use them.
                final SearchCriteria replacement = IDAAuthorizationUtil.replaceEqualsCriterion(
                        searchCriteria, PolicyViolation.SearchPseudoAttribute.SCAN_TOKEN.attributeName, obligation);

                // Update the argument.
                args[/*arg0*/ 0] = replacement;
            }
            else if (null != requestId) {

                // Supply the obligation: policyViolationIds or unmatchedPolicyViolationIds.
                final Map<String, List<String>> obligationData =
                    this.authorizationEngine.createPolicyViolationObligationDataByRequestId(requestId);
                final String pvEntityIdAttrName = PolicyViolation.Attribute.ENTITY_ID.attributeName;
                // Same empty-list handling for the request-ID obligation.
                if (obligationData.get(pvEntityIdAttrName).isEmpty()) {
                    obligationData.put(pvEntityIdAttrName, IDAAuthorizationUtil.unmatchedUUIDStyleEntityIdList);
                }

                // Replace the pseudo-attribute with the obligation criteria.
                final SearchCriteria obligation = IDAAuthorizationUtil.createSearchCriteriaFromObligationData(obligationData);
                // The request-ID pseudo-attribute is replaced by the obligation criteria built
                // from the engine's data.
                final SearchCriteria replacement = IDAAuthorizationUtil.replaceEqualsCriterion(
                        searchCriteria, PolicyViolation.SearchPseudoAttribute.REQUEST_ID.attributeName, obligation);

                // Update the argument.
                args[/*arg0*/ 0] = replacement;
            }
            else {
                // Authorize the operation using the available data.
                final PolicyConstants.Resources targetEntityType = PolicyConstants.Resources.IDENTITY_AUDIT_POLICY_VIOLATION;
                // Both the resource and the action stay fixed on this path; only the entity ID
                // varies.
                final PolicyConstants.Actions action = PolicyConstants.IdentityAuditPolicyViolationActions.VIEW_SEARCH;
                if (null != policyViolationId) {
                    final String argumentValue = policyViolationId;
                    // Only 32 hex characters count as an entity ID. "*" and other values fall back
                    // to a type-level check, and non-wildcard values are also logged as warnings.
                    if (!policyViolationId.matches("[0-9a-fA-F]+") || 32 != policyViolationId.length()) {
                        policyViolationId = null; // not an entity ID
                    }
                    if (null == policyViolationId && !"*".equals(argumentValue)) {
                        IDAAuthorizationUtil.logger.logp(Level.WARNING, CLASSNAME, METHODNAME, "Expected a value with entity ID syntax, got {0}", argumentValue);
                    }
                }
                // A null ID here means no entity was named or the value lacked ID syntax; the
                // check then covers the policy violation type as a whole.
                this.authorizationEngine.loginUserHasAccess(targetEntityType, policyViolationId, action);
            }
        }
        else {
            final String [] errData = {
                targetClass.getName(),
                method.getName()
            };
            // Error data names PolicyViolationManager and the intercepted method.
            final InvalidArgumentException ex = new InvalidArgumentException("IAM-8140008", errData);
            IDAAuthorizationUtil.logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }

        // Log EXIT
        IDAAuthorizationUtil.logger.exiting(CLASSNAME, METHODNAME);
    }

    /// Implementation details /////////////////////////////////////////////////////////////////////

    @Override
    String getClassName() {
        // Class name used by AuthorizationAdviceBase and the throwing log records.
        return CLASSNAME;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // JavaBeans property setters

    /**
     * Sets the authorization engine.
     * @param authorizationEngine authorization engine
     */
    public void setAuthorizationEngine(IDAAuthorizationEngine authorizationEngine) {
        // Must be set before any advised call, since each branch of before dereferences it.
        this.authorizationEngine = authorizationEngine;
    }
}

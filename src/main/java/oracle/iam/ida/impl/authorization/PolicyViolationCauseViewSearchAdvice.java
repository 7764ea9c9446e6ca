/*
 * Guards the two read operations of PolicyViolationCauseManager as Spring before-advice: it runs
 * ahead of each advised call, checks the target type, and either lets the call proceed, rejects it
 * with InvalidArgumentException, or leaves denial to the authorization engine. getDetails is
 * checked directly against the cause ID in argument 0. search reads equality values for the policy
 * violation ID, scan token and request ID from the SearchCriteria and validates how they combine.
 * It then either rewrites the criteria through the shared args array or falls back to a plain
 * VIEW_SEARCH check. The engine must be injected through the setter before the first call.
 */
package oracle.iam.ida.impl.authorization;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.ida.api.PolicyViolationCauseManager;
import oracle.iam.ida.exception.AccessDeniedException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * View/Search authorization to the IdentityAuditPolicyViolationCause-related functionality.
 */
public final class PolicyViolationCauseViewSearchAdvice
    extends AuthorizationAdviceBase
    implements MethodBeforeAdvice {

    /**
     * This class name.
     */
    private static String CLASSNAME = PolicyViolationCauseViewSearchAdvice.class.getName();

    /**
     * Authorization engine.
     */
    private IDAAuthorizationEngine authorizationEngine;

    //
    // MethodBeforeAdvice
    //

    /**
     * {@inheritDoc}
     *
     * @exception InvalidArgumentException if an argument has an unexpected value
     */
    public void before(
        final Method    method,
        final Object [] args,
        final Object    target)
        throws AccessDeniedException,
               InvalidArgumentException {

        // Used as the method name in the entering, exiting and throwing log records.
        final String METHODNAME = "before";

        // Log ENTRY
        if (IDAAuthorizationUtil.logger.isLoggable(Level.FINER)) {
            // Built only when FINER is enabled, so the array and class-name lookups cost nothing
            // on the normal path.
            final String [] logArgs = {
                target.getClass().getName(),
                method.getName()
            };
            IDAAuthorizationUtil.logger.entering(CLASSNAME, METHODNAME, logArgs);
        }

        // Every advised call must come from a PolicyViolationCauseManager; the same class also
        // names the target in the unexpected-method error below.
        final Class targetClass = PolicyViolationCauseManager.class;
        checkAdviceTargetType(target, targetClass);
        final String methodName = method.getName();
        // Only getDetails and search are accepted; any other method name ends in the final else
        // and throws.
        if ("getDetails".equals(methodName)) {

            // Check authorization.
            final String policyViolationCauseId = (String)checkAdviceArgumentRuntimeType(method, args, /*arg0*/ 0, true, String.class);
            // getDetails is authorized on the individual cause entity, so the engine sees the
            // cause ID, not a policy violation ID.
            final PolicyConstants.Resources targetEntityType = PolicyConstants.Resources.IDENTITY_AUDIT_POLICY_VIOLATION_CAUSE;
            final PolicyConstants.Actions action = PolicyConstants.IdentityAuditPolicyViolationCauseActions.VIEW_SEARCH;
            // The result is not inspected, so a denial must surface as an exception from the
            // engine, such as the declared AccessDeniedException.
            this.authorizationEngine.loginUserHasAccess(targetEntityType, policyViolationCauseId, action);
        }
        else if ("search".equals(methodName)) {

            // Get the SearchCriteria.
            final SearchCriteria searchCriteria = (SearchCriteria)checkAdviceArgumentRuntimeType(method, args, /*arg0*/ 0, false, SearchCriteria.class);

            // Get the policy violation ID and the scan token and the request ID from the SearchCriteria.
            String policyViolationId = IDAAuthorizationUtil.findAttributeInEqualsCriterion(
                searchCriteria, PolicyViolationCause.Attribute.POLICY_VIOLATION_ID.attributeName);
            // Scan token and request ID are pseudo-attributes, not stored fields. Each is found
            // only as an equality criterion and is null when absent.
            final String scanToken = IDAAuthorizationUtil.findAttributeInEqualsCriterion(
                searchCriteria, PolicyViolationCause.SearchPseudoAttribute.SCAN_TOKEN.attributeName);
            final String requestId = IDAAuthorizationUtil.findAttributeInEqualsCriterion(
                searchCriteria, PolicyViolationCause.SearchPseudoAttribute.REQUEST_ID.attributeName);

            // Custom validations.
            if (null != scanToken && null != requestId) {
                // Rejects criteria holding both pseudo-attributes; the message parameters name the
                // two attributes and carry the whole criteria.
                final Serializable[] params = {
                    PolicyViolationCause.SearchPseudoAttribute.SCAN_TOKEN.attributeName,
                    PolicyViolationCause.SearchPseudoAttribute.REQUEST_ID.attributeName,
                    searchCriteria};
                final InvalidArgumentException ex = new InvalidArgumentException("IAM-8140021", params);
                // Logged with getClassName() before throwing so the caller still receives the same
                // exception instance.
                IDAAuthorizationUtil.logger.throwing(getClassName(), METHODNAME, ex);
                throw ex;
            }
            // A scan token is only usable together with an explicit policy violation ID, because
            // the authorization below tests that single ID against the token's authorized set.
            if (null != scanToken && null == policyViolationId) {
                final Serializable[] params = {
                    PolicyViolationCause.SearchPseudoAttribute.SCAN_TOKEN.attributeName,
                    PolicyViolationCause.Attribute.POLICY_VIOLATION_ID.attributeName,
                    searchCriteria};
                final InvalidArgumentException ex = new InvalidArgumentException("IAM-8140029", params);
                IDAAuthorizationUtil.logger.throwing(getClassName(), METHODNAME, ex);
                throw ex;
            }
            // Same rule for a request ID, reported with the same message key as the scan-token
            // case.
            if (null != requestId && null == policyViolationId) {
                final Serializable[] params = {
                    PolicyViolationCause.SearchPseudoAttribute.REQUEST_ID.attributeName,
                    PolicyViolationCause.Attribute.POLICY_VIOLATION_ID.attributeName,
                    searchCriteria};
                final InvalidArgumentException ex = new InvalidArgumentException("IAM-8140029", params);
                IDAAuthorizationUtil.logger.throwing(getClassName(), METHODNAME, ex);
                throw ex;
            }

            // Check authorization.
            if (null != scanToken) {

                // The criteria are rewritten step by step; each replaceEqualsCriterion result
                // feeds the next replacement.
                SearchCriteria replacement = searchCriteria;

                // Replace the policy violation ID with an unmatched one if it is not authorized.
                final PolicyViolationCause.SearchPseudoAttribute searchAttribute = PolicyViolationCause.SearchPseudoAttribute.SCAN_TOKEN;
                final List<String> authorizedPolicyViolationIds =
                    this.authorizationEngine.findAuthorizedPolicyViolationIdsBySearchAttribute(searchAttribute, scanToken);
                // If the requested violation is not among those the login user may see for this
                // scan token, its ID criterion is swapped for one that matches no entity. The
                // search then returns nothing instead of failing. For example, IDs [A, B] with a
                // requested C yield an empty result.
                if (!authorizedPolicyViolationIds.contains(policyViolationId)) {
                    final String pvIdAttrName = PolicyViolationCause.Attribute.POLICY_VIOLATION_ID.attributeName;
                    final SearchCriteria unmatchedPVIdCriteria = IDAAuthorizationUtil.createUnmatchedEntityIdCriterion(pvIdAttrName);
                    replacement = IDAAuthorizationUtil.replaceEqualsCriterion(replacement, pvIdAttrName, unmatchedPVIdCriteria);
                }

                // Replace the pseudo-attribute with the name attribute and a wildcard value.
                final SearchCriteria dummy = new SearchCriteria(PolicyViolationCause.Attribute.NAME.attributeName, "*", SearchCriteria.Operator.EQUAL);
                // Removes the scan-token pseudo-attribute, which the manager's search would not
                // recognize, and substitutes NAME = "*" so the criteria keep a criterion in its
                // place.
                replacement = IDAAuthorizationUtil.replaceEqualsCriterion(replacement, searchAttribute.attributeName, dummy);

                // Update the argument.
                args[/*arg0*/ 0] = replacement;
            }
            else if (null != requestId) {

                // Mirrors the scan-token branch, using the request ID to obtain the authorized
                // violation IDs.
                SearchCriteria replacement = searchCriteria;

                // Replace the policy violation ID with an unmatched one if it is not authorized.
                final PolicyViolationCause.SearchPseudoAttribute searchAttribute = PolicyViolationCause.SearchPseudoAttribute.REQUEST_ID;
                final List<String> authorizedPolicyViolationIds =
                    this.authorizationEngine.findAuthorizedPolicyViolationIdsBySearchAttribute(searchAttribute, requestId);
                if (!authorizedPolicyViolationIds.contains(policyViolationId)) {
                    final String pvIdAttrName = PolicyViolationCause.Attribute.POLICY_VIOLATION_ID.attributeName;
                    final SearchCriteria unmatchedPVIdCriteria = IDAAuthorizationUtil.createUnmatchedEntityIdCriterion(pvIdAttrName);
                    // An unauthorized violation ID is again neutralized rather than rejected, so
                    // the call yields an empty result.
                    replacement = IDAAuthorizationUtil.replaceEqualsCriterion(replacement, pvIdAttrName, unmatchedPVIdCriteria);
                }

                // Replace the pseudo-attribute with the name attribute and a wildcard value.
                final SearchCriteria dummy = new SearchCriteria(PolicyViolationCause.Attribute.NAME.attributeName, "*", SearchCriteria.Operator.EQUAL);
                // The request-ID pseudo-attribute is replaced the same way; assigning args[0]
                // below makes the advised search run with the rewritten criteria.
                replacement = IDAAuthorizationUtil.replaceEqualsCriterion(replacement, searchAttribute.attributeName, dummy);

                // Update the argument.
                args[/*arg0*/ 0] = replacement;
            }
            else {
                // Authorize the operation using the available data.
                final PolicyConstants.Resources targetEntityType;
                // Assigned once in each branch below; a null entityId asks for type-level access
                // rather than access to one entity.
                final String entityId;
                final PolicyConstants.Actions action;
                // A policy violation ID moves the check to the parent policy violation resource;
                // without one, the check is type-level on policy violation causes.
                if (null != policyViolationId) {
                    final String argumentValue = policyViolationId;
                    // Only a 32-character hex string is treated as an entity ID. For example, "*"
                    // becomes null silently, "abc" becomes null with a warning, and a 32-hex value
                    // is checked as that entity.
                    if (!policyViolationId.matches("[0-9a-fA-F]+") || 32 != policyViolationId.length()) {
                        policyViolationId = null; // not an entity ID
                    }
                    // The wildcard is an accepted way to mean any violation, so only other non-ID
                    // values are reported.
                    if (null == policyViolationId && !"*".equals(argumentValue)) {
                        IDAAuthorizationUtil.logger.logp(Level.WARNING, CLASSNAME, METHODNAME, "Expected a value with entity ID syntax, got {0}", argumentValue);
                    }
                    targetEntityType = PolicyConstants.Resources.IDENTITY_AUDIT_POLICY_VIOLATION;
                    entityId = policyViolationId;
                    action = PolicyConstants.IdentityAuditPolicyViolationActions.VIEW_SEARCH;
                }
                else {
                    targetEntityType = PolicyConstants.Resources.IDENTITY_AUDIT_POLICY_VIOLATION_CAUSE;
                    entityId = null;
                    action = PolicyConstants.IdentityAuditPolicyViolationCauseActions.VIEW_SEARCH;
                }
                // Authorizes with the resource, entity ID and action chosen above; the criteria
                // are passed through unchanged on this path.
                this.authorizationEngine.loginUserHasAccess(targetEntityType, entityId, action);
            }
        }
        else {
            // Error data names the expected manager class and the method that was intercepted.
            final String [] errData = {
                targetClass.getName(),
                method.getName()
            };
            final InvalidArgumentException ex = new InvalidArgumentException("IAM-8140008", errData);
            IDAAuthorizationUtil.logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }

        // Log EXIT
        IDAAuthorizationUtil.logger.exiting(CLASSNAME, METHODNAME);
    }

    /// Implementation details /////////////////////////////////////////////////////////////////////

    // AuthorizationAdviceBase

    @Override
    String getClassName() {
        // Supplies the class name that AuthorizationAdviceBase and the search validation logging
        // use.
        return CLASSNAME;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // JavaBeans property setters

    /**
     * Sets the authorization engine.
     * @param authorizationEngine authorization engine
     */
    public void setAuthorizationEngine(IDAAuthorizationEngine authorizationEngine) {
        // Every authorization path in before uses this engine. Until the setter runs the field is
        // null, and the first engine call fails with NullPointerException.
        this.authorizationEngine = authorizationEngine;
    }
}

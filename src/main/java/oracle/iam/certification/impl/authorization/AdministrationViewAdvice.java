/*
 * Demands the view certification configuration action before each intercepted administration call,
 * through the base class check.
 */
package oracle.iam.certification.impl.authorization;

import oracle.iam.platform.authopss.api.PolicyConstants;

public class AdministrationViewAdvice extends AdministrationAdviceBase {
    @Override
    PolicyConstants.CertificationActions getAuthorizationAction ( ) {
        return PolicyConstants.CertificationActions.VIEW_CERTIFICATION_CONFIGURATION;
    }
}

/*
 * Demands the update certification configuration action before each intercepted administration
 * call, through the base class check.
 */
package oracle.iam.certification.impl.authorization;

import oracle.iam.platform.authopss.api.PolicyConstants;

public class AdministrationUpdateAdvice extends AdministrationAdviceBase {
    @Override
    PolicyConstants.CertificationActions getAuthorizationAction ( ) {
        return PolicyConstants.CertificationActions.UPDATE_CERTIFICATION_CONFIGURATION;
    }
}

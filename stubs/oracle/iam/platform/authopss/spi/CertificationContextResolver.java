// Stand-in for the host platform's CertificationContextResolver: a plug-in that resolves the role a user plays on a certification.
package oracle.iam.platform.authopss.spi;

import oracle.iam.platform.authopss.api.PolicyConstants;

/**
 * A plug-in that resolves the role a user plays on a certification.
 */
public interface CertificationContextResolver {

    PolicyConstants.OperationContextAppRoles getCertificationContextAppRole(String subjectId,
            PolicyConstants.Resources entityType, String entityId);

    boolean hasProvisionedByRequestViewAccess(String requestID);

    boolean hasCertificationViewAccess(String certificationId);
}

/*
 * Declares context checks for certification access: the operation-context application role an
 * actor holds on a target entity, and whether a login may view provisioning requests or
 * certifications.
 */
package oracle.iam.certification.impl.authorization;

import oracle.iam.platform.authopss.api.PolicyConstants;

/**
 * Helper for context-dependent certification access checks.
 *
 */
 
public interface CertificationContextHelper {
    PolicyConstants.OperationContextAppRoles getCertificationContextAppRole(String targetEntityId, PolicyConstants.Resources targetEntityType, String actorId);

    boolean hasProvisioningRequestViewAccess(String userLogin);
    
    boolean hasCertificationViewAccess(String userLogin);
}

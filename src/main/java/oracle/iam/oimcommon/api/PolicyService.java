/*
 * Contract for loading policies and the attribute definitions of a policy for a resource type.
 * loadPolicy returns a List for one id, while getPolicyById returns a single Policy.
 */
package oracle.iam.oimcommon.api;

import java.util.Map;
import oracle.iam.oimcommon.vo.AttributeDefinition;

import java.util.List;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.oimcommon.vo.Policy;
import oracle.iam.oimcommon.vo.Role;

/**
 * PolicyService.
 */
public interface PolicyService {

    List<Policy> loadPoliciesByRole(Role role, CertificationCreationContext context);

    Policy getPolicyById(Long policyId);

    List<Policy> loadPolicy(Long policyId, CertificationCreationContext context);

    /**
     * Keyed by String, with AttributeDefinition from oimcommon.vo, not the configservice type that
     * UserService uses.
     */
    Map<String, AttributeDefinition> getAttributeMap(Long policyId, Long resourceTypeId);
}

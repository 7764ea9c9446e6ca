package oracle.iam.oimcommon.api;

import java.util.List;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.oimcommon.vo.Policy;
import oracle.iam.oimcommon.vo.Role;

/**
 * PolicyService.
 */
public interface PolicyService {

    List<Policy> loadPoliciesByRole(Role role, CertificationCreationContext context);
}

package oracle.iam.certification.api;

import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.vo.RiskConfiguration;

/**
 * CertificationAdministrationService.
 */
public interface CertificationAdministrationService {

    RiskConfiguration loadRiskConfiguration() throws CertificationEngineException;
}
